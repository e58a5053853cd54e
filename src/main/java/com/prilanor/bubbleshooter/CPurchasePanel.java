/*
 * A modal panel that sells five coin packages through in-app billing and, when a rewarded ad is
 * ready, also offers the menu screen's free-coins icon. LoadContent must run before update or
 * draw, because it loads the textures and the click sound, builds the close and buy-button hit
 * boxes and centres each price string in its button. update acts once per finger release, in
 * priority order: close, then the five purchases, then the ad. showPanel sets the visibility flag,
 * and update and draw do not check that flag themselves.
 */
package com.prilanor.bubbleshooter;

import com.prilanor.engine.CRectangle;
import com.prilanor.engine.CSound;
import com.prilanor.engine.Color;
import com.prilanor.engine.ContentManager;
import com.prilanor.engine.GameActivity;
import com.prilanor.engine.MiscHelper;
import com.prilanor.engine.SpriteBatch;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

public class CPurchasePanel
{
	MainActivity mainGame;
	
	/**
	 * Set only by showPanel when billing is available, and cleared by a back press or the close
	 * button.
	 */
	boolean bshow = false;
	SpriteBatch spriteBatch;

	Texture2D purchasePanelTexture,buttonCloseTexture;

	Vector2 tmpVector = new Vector2();
	
	/**
	 * Top-left of the panel on screen. Every hit box and text position is offset from it, but only
	 * in LoadContent, so a later change does not move them.
	 */
	Vector2 purchasePanelPos = new Vector2(318, 520);
	Vector2 buttonClosePos;
	CRectangle buttonCloseRect;
	
	/**
	 * Full-width area of each package row, 900 by 145, stacked at the same 145 pitch as the buy
	 * buttons.
	 */
	CRectangle[] skuItemRect = new CRectangle[5];
	
	/**
	 * Index order is the 400, 800, 2400, 8000 and 24000 coin packages, and update and
	 * setInAppTextPos depend on that same order.
	 */
	CRectangle[] buttonSkuBuyRect = new CRectangle[5];	
	Vector2[] buttonSkuBuyTextPos = new Vector2[5];

	CSound wrongSnd;
	/**
	 * Created in LoadContent and overwritten every frame with the half-alpha backdrop colour.
	 */
	Color tmpColor;
	
	
	public CPurchasePanel(MainActivity Context) 
	{
		mainGame = Context;
		spriteBatch = GameActivity.spriteBatch;
	}
	void update(float elapsed)
	{
		if(mainGame.isPressedBack()) bshow = false;
		
		// A release is a frame with no touch that follows a frame with a touch, so one tap
		// triggers one action, not one per held frame.
		if( !mainGame.currentToucheState.AnyTouch() && mainGame.previousToucheState.AnyTouch()){
			Vector2 touchPos = mainGame.getCurrentTouchPos();

		
			// The else-if chain lets a single release do at most one thing, and the close button
			// wins over anything overlapping it.
			if(buttonCloseRect.Intersects(touchPos)) bshow = false;
			else if(buttonSkuBuyRect[0].Intersects(touchPos)) mainGame.buyItem(mainGame.coins400_SKU);
			else if(buttonSkuBuyRect[1].Intersects(touchPos)) mainGame.buyItem(mainGame.coins800_SKU);
			else if(buttonSkuBuyRect[2].Intersects(touchPos)) mainGame.buyItem(mainGame.coins2400_SKU);
			else if(buttonSkuBuyRect[3].Intersects(touchPos)) mainGame.buyItem(mainGame.coins8000_SKU);
			else if(buttonSkuBuyRect[4].Intersects(touchPos)) mainGame.buyItem(mainGame.coins24000_SKU);
			else if(mainGame.isRewardAdLoaded() && mainGame.menuScreen.rewardCoins100 != null && mainGame.menuScreen.rewardCoins100Rect.Intersects(touchPos))
			{
				// The check uses the same two conditions as the icon's drawing in draw, so the
				// icon cannot be tapped while it is hidden.
				mainGame.showRewardAd();
			}
			
			
		}
	}
	void showPanel()
	{
		// When billing is unavailable the panel stays hidden and the wrong sound plays, which
		// needs LoadContent to have created wrongSnd.
		if (mainGame.isInappBillingAvailable()) bshow = true;
		else wrongSnd.play();
	}
	void draw(Color tint)
	{
		// tmpColor becomes a variant of tint with alpha 0.5, so the backdrop stretched over the
		// full screen area is drawn half-transparent.
		MiscHelper.getNewColorFromAlpha(tint, tmpColor, 0.5f);
		spriteBatch.Draw(mainGame.gameLoop.hudBack, mainGame.gameLoop.screenSize, tmpColor);
		
		spriteBatch.Draw(purchasePanelTexture, purchasePanelPos, tint);
		spriteBatch.Draw(buttonCloseTexture, buttonClosePos, tint);
		
		if(mainGame.isRewardAdLoaded() && mainGame.menuScreen.rewardCoins100 != null)
			spriteBatch.Draw(mainGame.menuScreen.rewardCoins100, mainGame.menuScreen.rewardCoins100Pos, tint);
		
		// These positions were centred once, in setInAppTextPos, so a cost string that changes
		// later keeps its old offset until that method runs again.
		spriteBatch.DrawString(mainGame.stdFont, mainGame.coins400_SKU_Cost, buttonSkuBuyTextPos[0], tint);
		spriteBatch.DrawString(mainGame.stdFont, mainGame.coins800_SKU_Cost, buttonSkuBuyTextPos[1], tint);
		spriteBatch.DrawString(mainGame.stdFont, mainGame.coins2400_SKU_Cost, buttonSkuBuyTextPos[2], tint);
		spriteBatch.DrawString(mainGame.stdFont, mainGame.coins8000_SKU_Cost, buttonSkuBuyTextPos[3], tint);
		spriteBatch.DrawString(mainGame.stdFont, mainGame.coins24000_SKU_Cost, buttonSkuBuyTextPos[4], tint);
		
	}
		public void LoadContent(ContentManager Content)
		{
			wrongSnd = new CSound(mainGame,"snd/wrong");

			tmpColor = new Color();
			
			buttonCloseTexture = Content.LoadManagedTexture2D("gfx/buttonClose");
			// The close button sits 795 right of and 10 below the panel corner, which is (1113,
			// 530) for the default position.
			buttonClosePos = new Vector2(purchasePanelPos.X + 795, purchasePanelPos.Y+10);
			// The hit box is exactly the texture's size at the button's draw position.
			buttonCloseRect = new CRectangle(buttonClosePos,buttonCloseTexture.Width,buttonCloseTexture.Height);
			
			purchasePanelTexture = Content.LoadManagedTexture2D("gfx/purchaseCoinsPanel");
			
			for (int i = 0; i < 5; i++) 
			{
				// Row i starts 175 below the panel top at a 145 pitch, so row 0 is at y 695 and
				// row 4 is at y 1275.
				skuItemRect[i] = new CRectangle(purchasePanelPos.X,purchasePanelPos.Y+175+(i*145),900,145);
				// Each buy button is 200 by 73, 654 from the panel's left edge and 36 below its
				// row's top. For row 0 that is (972, 731).
				buttonSkuBuyRect[i] = new CRectangle(purchasePanelPos.X+654,purchasePanelPos.Y+211+(i*145),200,73);
				buttonSkuBuyTextPos[i] = new Vector2();
			}		
			// This must run after the loop, since it writes into the vectors created there and
			// reads the button rectangles.
			setInAppTextPos();
				
		}
		void setInAppTextPos()
		{
			// Centring uses button origin plus half the spare space. Text 80 wide in the 200-wide
			// button at x 972 gives 972 + 60 = 1032. Text wider than the button gets a negative
			// offset and overhangs both sides equally.
			buttonSkuBuyTextPos[0].X = buttonSkuBuyRect[0].X + ((buttonSkuBuyRect[0].Width-mainGame.stdFont.MeasureString(mainGame.coins400_SKU_Cost).X )/2);
			buttonSkuBuyTextPos[0].Y = buttonSkuBuyRect[0].Y + ((buttonSkuBuyRect[0].Height-mainGame.stdFont.MeasureString(mainGame.coins400_SKU_Cost).Y )/2);

			buttonSkuBuyTextPos[1].X = buttonSkuBuyRect[1].X + ((buttonSkuBuyRect[1].Width-mainGame.stdFont.MeasureString(mainGame.coins800_SKU_Cost).X )/2);
			buttonSkuBuyTextPos[1].Y = buttonSkuBuyRect[1].Y + ((buttonSkuBuyRect[1].Height-mainGame.stdFont.MeasureString(mainGame.coins800_SKU_Cost).Y )/2);

			buttonSkuBuyTextPos[2].X = buttonSkuBuyRect[2].X + ((buttonSkuBuyRect[2].Width-mainGame.stdFont.MeasureString(mainGame.coins2400_SKU_Cost).X )/2);
			buttonSkuBuyTextPos[2].Y = buttonSkuBuyRect[2].Y + ((buttonSkuBuyRect[2].Height-mainGame.stdFont.MeasureString(mainGame.coins2400_SKU_Cost).Y )/2);

			buttonSkuBuyTextPos[3].X = buttonSkuBuyRect[3].X + ((buttonSkuBuyRect[3].Width-mainGame.stdFont.MeasureString(mainGame.coins8000_SKU_Cost).X )/2);
			buttonSkuBuyTextPos[3].Y = buttonSkuBuyRect[3].Y + ((buttonSkuBuyRect[3].Height-mainGame.stdFont.MeasureString(mainGame.coins8000_SKU_Cost).Y )/2);

			buttonSkuBuyTextPos[4].X = buttonSkuBuyRect[4].X + ((buttonSkuBuyRect[4].Width-mainGame.stdFont.MeasureString(mainGame.coins24000_SKU_Cost).X )/2);
			buttonSkuBuyTextPos[4].Y = buttonSkuBuyRect[4].Y + ((buttonSkuBuyRect[4].Height-mainGame.stdFont.MeasureString(mainGame.coins24000_SKU_Cost).Y )/2);
		}		

	
	

}
