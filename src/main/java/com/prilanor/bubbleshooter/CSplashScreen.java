/*
 * A splash screen that draws one background image at the top-left corner. Once at least 0.1
 * seconds of update time have built up, it asks the main activity to load the game data on every
 * update until allLoaded becomes true.
 */
package com.prilanor.bubbleshooter;

import com.prilanor.engine.Color;
import com.prilanor.engine.ContentManager;
import com.prilanor.engine.GameScreen;
import com.prilanor.engine.SpriteBatch;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

public class CSplashScreen extends GameScreen
{
	Texture2D backGround;
	float loadGameData=0;
	 

	SpriteBatch spriteBatch;
 	MainActivity mainGame;
	 
	public CSplashScreen(MainActivity Context) 
	{
		mainGame = Context;
		spriteBatch = MainActivity.spriteBatch;	
	}
	public void draw(Color tint)
	{
		
		spriteBatch.Begin();
		
		spriteBatch.Draw(backGround, Vector2.Zero, tint);
		
		spriteBatch.End();
	}
	public void update(float delta)
	{
		loadGameData+=delta;
		
		if(loadGameData >= 0.1f && !mainGame.allLoaded) mainGame.loadGameData();
	}
	
	 public void LoadContent(ContentManager Content)
	 {
    	backGround = Content.LoadTexture2D("gfx/splashScreen");

	 }
}
