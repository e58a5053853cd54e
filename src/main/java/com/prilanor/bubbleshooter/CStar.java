/*
 * A star particle that flies from its start point at 200 units per second along the given angle.
 * It grows from scale 0 by 1 per second and fades by 1 alpha per second until it marks itself
 * gone. Its tracked position is kept separate from the drawn position, which can add the game
 * loop's vertical offset.
 */
package com.prilanor.bubbleshooter;

import com.prilanor.engine.Color;
import com.prilanor.engine.MathHelper;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

import java.util.Vector;

/**
 * 
 * Star Particle 
 */
public class CStar extends CParticle
{	

	MainActivity mainGame;
	
	boolean noYOffset=false;
	Vector2 velocity = new Vector2();
	/**
	 * This position has no vertical offset. position is rebuilt from it every frame, so the offset
	 * is never accumulated.
	 */
	Vector2 intpos = new Vector2();
	
	CStar(Vector<CParticle> partileList,MainActivity context, float xPos, float yPos, Texture2D texture, float angle, boolean bnoYOffset)
	{

		super(partileList, texture);
		mainGame=context;
		
		origin.X = texture.halfWidth;
		origin.Y = texture.halfHeight;

		position.X = xPos;
		position.Y = yPos;
		
		intpos.copyFromVector(position);
		
		MathHelper.getSinCos(angle, 200, velocity);
		scale = 0f;
		
		noYOffset=bnoYOffset;
	}
	
	void update(float elapsed)
	{
		super.update(elapsed);
		
		intpos.X+=velocity.X*elapsed;
		intpos.Y+=velocity.Y*elapsed;
		
		scale += 1*elapsed;
		
		alpha -= elapsed;
	
		// Alpha is clamped at zero, and isThere is cleared so the particle counts as finished.
		if(alpha <= 0f)
		{
			alpha = 0f;
			isThere = false;
		}
		
		position.copyFromVector(intpos);
		
		if(!noYOffset) position.Y+=mainGame.gameLoop.currentYOffset;
	}
	void draw(Color color)
	{	
		super.draw(color);
	}

}
