/*
 * Throttles a sound: play starts it only when the cooldown has run out, then sets the cooldown to
 * minTime, and update subtracts elapsed time.
 */
package com.prilanor.bubbleshooter;

import com.prilanor.engine.CSound;

public class CTimedSound {
float ftime = 0;
float minTime=.1f  ;
CSound sound;

public CTimedSound (CSound sound)
{
    this. sound =sound;
}
void play()
{
    if(ftime<=0 )
     {
         sound.play();
         ftime =minTime;
     }

}

void update(float deltaTime)
{
    if(ftime >0)
        ftime -=deltaTime;

}
}
