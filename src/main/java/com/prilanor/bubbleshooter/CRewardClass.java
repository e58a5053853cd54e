/*
 * Follows the daily-reward streak count kept in CDailyReward. It shows a pulsing star on the
 * menu's rewards button when that count has grown, and a five-slot reward panel laid out from
 * "rewards.xml". onResume needs loadContent to have run first; it compares the stored count with
 * the current one, dims every slot, brightens the slots already earned and writes the count back.
 * showPanel opens the panel and, if a reward is pending, starts that slot's animation. The
 * per-frame timer then lights the slot, plays a sound and adds coins as the animation value
 * crosses 1. update returns true on every frame the panel is open.
 */
package com.prilanor.bubbleshooter;

import com.prilanor.engine.CDailyReward;
import com.prilanor.engine.CFile;
import com.prilanor.engine.CFileSystem;
import com.prilanor.engine.CLayoutObj;
import com.prilanor.engine.Color;
import com.prilanor.engine.ContentManager;
import com.prilanor.engine.GameActivity;
import com.prilanor.engine.MathHelper;
import com.prilanor.engine.MiscHelper;
import com.prilanor.engine.SpriteEffects;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

public class CRewardClass {

	MainActivity mainGame;
	CLayoutObj rewardPanel;
	
	CButtonContainer rewardPanelButtons; 
	CButton rewardPanelContinue; 
	
	CLayoutObj rewardPanelReward1; 
	CLayoutObj rewardPanelReward2; 
	CLayoutObj rewardPanelReward3; 
	CLayoutObj rewardPanelReward4; 
	CLayoutObj rewardPanelReward5;
	
	Texture2D rewardIndicator1,rewardIndicator2;
	Vector2 rewardIndicatorOrigin1,rewardIndicatorOrigin2;
	
	/**
	 * Set by onResume when the streak has grown and cleared by showPanel. While it is set, the
	 * newest slot stays dim and the star is drawn.
	 */
	public boolean bRewardIndicatorActive=false;
	public boolean bRewardPanelActive=false;
	
	/**
	 * Loops from 0 to 2 seconds. draw turns it into alpha 1 - t, clamped, so the pulse fades
	 * during the first second and is fully transparent during the second.
	 */
	public float fRewardIndicatorActive=0;
	/**
	 * The streak count last seen, kept in the "licencem" file. It chooses which slots are lit and
	 * how many coins the animation grants.
	 */
	public int lastRewardCount = 0;
	
	
	Color tmpColor = new Color();
	Vector2 tmpVector = new Vector2();
	Vector2 tmpVector2 = new Vector2();
	/**
	 * The slot being animated, together with its countdown. The countdown starts at 1.5 and drops
	 * by elapsed seconds.
	 */
	CLayoutObj indicateLayout=null;
	float indicateAlpha=0;
	
	public CRewardClass(MainActivity Context)
	{
		mainGame=Context;
	}
	
	public void loadContent(ContentManager Content )
	{
		rewardPanel = new CLayoutObj(mainGame);
		rewardPanel.load("rewards.xml", 0, 0, 0, 0);
		
		rewardPanelButtons = new CButtonContainer(mainGame);
		
		// Registering the continue button with the container lets the container's update return
		// this same object when the button is pressed.
		rewardPanelContinue = rewardPanelButtons.addButtonFromLayout(rewardPanel, "continue");
		
		rewardPanelReward1 = rewardPanel.getObjByName("reward1");
		rewardPanelReward2 = rewardPanel.getObjByName("reward2");
		rewardPanelReward3 = rewardPanel.getObjByName("reward3");
		rewardPanelReward4 = rewardPanel.getObjByName("reward4");
		rewardPanelReward5 = rewardPanel.getObjByName("reward5");
		
		rewardIndicator1 = Content.LoadManagedTexture2D("gfx/rewardStar1");
		rewardIndicatorOrigin1 = new Vector2(rewardIndicator1.halfWidth, rewardIndicator1.halfHeight);
		rewardIndicator2 = Content.LoadManagedTexture2D("gfx/rewardStar2");
		rewardIndicatorOrigin2 = new Vector2(rewardIndicator2.halfWidth, rewardIndicator2.halfHeight);
		
	}
	
	public boolean update(float elapsed,Object currentObj){
		// The star and slot timers advance every frame, even when the panel is closed.
		updateRewardButon(elapsed);
		
		if(bRewardPanelActive){
			
			CButton btn = rewardPanelButtons.update(elapsed, null);

			if(btn == rewardPanelContinue)
			{
				bRewardPanelActive = false;
			}	
			else if(mainGame.isPressedBack()) bRewardPanelActive = false;
			return true;
		}
		
		return false;
	}
	public void onResume()
	{
		loadRewardCount();
		
		// For example, a stored 2 and a current 3 turn the indicator on and set lastRewardCount to
		// 3.
		if(CDailyReward.rewardCount > lastRewardCount) bRewardIndicatorActive=true;
		lastRewardCount = CDailyReward.rewardCount;
		
		
		// All slots are dimmed first. Slots below the count are then lit, and the slot at the
		// count is lit only when no animation is pending, because a pending animation lights it
		// later along with its coins. A count of 0 leaves every slot dim, and counts above 5
		// behave like 5.
		rewardPanelReward1.setAlpha(0.5f);
		rewardPanelReward2.setAlpha(0.5f);
		rewardPanelReward3.setAlpha(0.5f);
		rewardPanelReward4.setAlpha(0.5f);
		rewardPanelReward5.setAlpha(0.5f);
		
		if (lastRewardCount == 1) 
		{
			if(!bRewardIndicatorActive) rewardPanelReward1.setAlpha(1);
		}
		else if (lastRewardCount == 2) 
		{
			rewardPanelReward1.setAlpha(1);
			if(!bRewardIndicatorActive) rewardPanelReward2.setAlpha(1);
		}
		else if (lastRewardCount == 3) 
		{
			rewardPanelReward1.setAlpha(1);
			rewardPanelReward2.setAlpha(1);
			 if(!bRewardIndicatorActive) rewardPanelReward3.setAlpha(1);
		}
		else if (lastRewardCount == 4) 
		{
			rewardPanelReward1.setAlpha(1);
			rewardPanelReward2.setAlpha(1);
			rewardPanelReward3.setAlpha(1);
			if(!bRewardIndicatorActive) rewardPanelReward4.setAlpha(1);
		}
		else if (lastRewardCount >= 5) 
		{
			rewardPanelReward1.setAlpha(1);
			rewardPanelReward2.setAlpha(1);
			rewardPanelReward3.setAlpha(1);
			rewardPanelReward4.setAlpha(1);
			if(!bRewardIndicatorActive) rewardPanelReward5.setAlpha(1);
		}
		
		// The count is written back on every resume, whether it changed or not.
		saveRewardCount();
		
	}
	private void saveRewardCount()
	{
		try
		{
			// Any exception is swallowed, and nothing is reported.
			CFile file = CFileSystem.openFileForWriting("licencem");
			file.writeInt(lastRewardCount);
			file.close();	
		}
		catch (Exception e) 
		{

		}
	}
	private void loadRewardCount()
	{
		try
		{
			CFile file = CFileSystem.openFileForReading("licencem");
			// If the read fails, lastRewardCount keeps its in-memory value, which is 0 before any
			// successful load.
			lastRewardCount = file.readInt();
			file.close();		
		}
		catch (Exception e) 
		{

		}
	}
	private void updateRewardButon(float elapsed)
	{
		
		if(bRewardIndicatorActive)
		{
			fRewardIndicatorActive+=elapsed;
			// The timer wraps back to 0 every 2 seconds, so the pulse repeats.
			if(fRewardIndicatorActive >= 2) fRewardIndicatorActive=0; 
		}
		if(indicateAlpha > 0)
		{
			// The value is taken before the decrement so the grant fires only on the one frame
			// that crosses 1. A long frame that drops 1.5 straight to 0 or below still grants.
			boolean bfullAlpha = (indicateAlpha >= 1);
			indicateAlpha-=elapsed;
			// Once the animation has faded out, the slot is dropped so draw stops drawing it.
			if(indicateAlpha <= 0) indicateLayout = null;
			
			if(bfullAlpha && indicateAlpha < 1)
			{
				// The grant is 10, 25, 50, 100 or 200 coins for counts 1 to 4 and 5 or more, and
				// nothing for a count of 0. It runs even if the panel was closed after showPanel.
				if (lastRewardCount == 1) 
				{
					rewardPanelReward1.setAlpha(1);
					mainGame.coinsAddSnd.sound.play();
					mainGame.coins+=10;
					mainGame.saveGameState();	
				}
				else if (lastRewardCount == 2) 
				{
					rewardPanelReward2.setAlpha(1);
					mainGame.coinsAddSnd.sound.play();
					mainGame.coins+=25;
					mainGame.saveGameState();	
				}
				else if (lastRewardCount == 3) 
				{
					rewardPanelReward3.setAlpha(1);
					mainGame.coinsAddSnd.sound.play();
					mainGame.coins+=50;
					mainGame.saveGameState();	
				}
				else if (lastRewardCount == 4) 
				{
					rewardPanelReward4.setAlpha(1);
					mainGame.coinsAddSnd.sound.play();
					mainGame.coins+=100;
					mainGame.saveGameState();	
				}
				else if (lastRewardCount >= 5) 
				{
					rewardPanelReward5.setAlpha(1);
					mainGame.coinsAddSnd.sound.play();
					mainGame.coins+=200;
					mainGame.saveGameState();	
				}
			}
		}
		
	}
	public void draw(Color color){
		if(bRewardIndicatorActive)
		{
			// The origin is half the texture, so the star is centred on the rewards button
			// position.
			GameActivity.spriteBatch.Draw(rewardIndicator1, mainGame.menuScreen.buttonRewardsPos ,null, color, 0f, rewardIndicatorOrigin1, 1f, SpriteEffects.None, 0);
			
			// At t = 0.25 the pulse has alpha 0.75 and scale 1.5 - 0.75 = 0.75. At t = 1.5 it has
			// alpha 0 and scale 1.5.
			float alpha = MathHelper.Clamp(1 - fRewardIndicatorActive, 0, 1);
			
			if(alpha <= 1)
			{
				MiscHelper.getNewColorFromAlpha(color, tmpColor, alpha);
				GameActivity.spriteBatch.Draw(rewardIndicator2, mainGame.menuScreen.buttonRewardsPos ,null, tmpColor, 0f, rewardIndicatorOrigin2, 1.5f-alpha, SpriteEffects.None, 0);
			}
		}
		
		if(bRewardPanelActive)
		{
			rewardPanel.drawAll( color);
			
			// Nothing extra is drawn while the countdown runs from 1.5 down to 1, which gives a
			// half-second hold before the slot pops.
			if(indicateLayout != null && indicateAlpha > 0 && indicateAlpha <= 1 )
			{
				MiscHelper.getNewColorFromAlpha(color, tmpColor, indicateAlpha);
				// Moving the draw point to the image centre and using half size as the origin
				// keeps the copy in the slot's place while it scales about its centre. At alpha
				// 0.5 the scale is 1 + 0.5 × 0.3 = 1.15, and it reaches 1.3 as the copy vanishes.
				tmpVector.copyFromVector(indicateLayout.pos);
				tmpVector.X+=indicateLayout.image.halfWidth;
				tmpVector.Y+=indicateLayout.image.halfHeight;
				tmpVector2.X=indicateLayout.image.halfWidth; 
				tmpVector2.Y=indicateLayout.image.halfHeight;
				
				GameActivity.spriteBatch.Draw(indicateLayout.image, tmpVector ,null, tmpColor, 0f, tmpVector2, 1+((1-indicateAlpha)*0.3f), SpriteEffects.None, 0);
			}
			
			
		}
	}
	
	public void showPanel()
	{
		bRewardPanelActive=true;
		if(bRewardIndicatorActive)
		{
			// Starting above 1 delays the grant by half a second, because the grant happens on the
			// crossing below 1.
			indicateAlpha = 1.5f;
			
			if (lastRewardCount == 1) indicateLayout = rewardPanelReward1;
			else if (lastRewardCount == 2) indicateLayout = rewardPanelReward2;
			else if (lastRewardCount == 3) indicateLayout = rewardPanelReward3;
			else if (lastRewardCount == 4) indicateLayout = rewardPanelReward4;
			else if (lastRewardCount >= 5) indicateLayout = rewardPanelReward5;
			// Clearing the flag means a later showPanel does not restart the animation or grant
			// the coins again.
			bRewardIndicatorActive=false;
		}
	}

}
