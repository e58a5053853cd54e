/*
 * Runs the menu screen in one of three modes, checked in this order by both draw and update: the
 * level chooser while blevelChooser is set, the start panel while
 * mainGame.startPanel.bshowStartPanel is set, and otherwise the main menu buttons. LoadContent
 * must run first, because it loads the textures, builds the HUD hit rectangles, the levelClickPos
 * array and rewardClass. A tap counts on release, when the current touch state has no touch but
 * the previous one had. drawLevelChooser rewrites levelClickPos from the scroll offset on each
 * frame, and updateLevelChooser hit-tests those rectangles, so taps match what was last drawn.
 */
package com.prilanor.bubbleshooter;

import com.prilanor.engine.CRectangle;
import com.prilanor.engine.Color;
import com.prilanor.engine.ContentManager;
import com.prilanor.engine.GameActivity;
import com.prilanor.engine.GameScreen;
import com.prilanor.engine.MathHelper;
import com.prilanor.engine.MiscHelper;
import com.prilanor.engine.SpriteBatch;
import com.prilanor.engine.SpriteEffects;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

public class CMenuScreen extends GameScreen{

	MainActivity mainGame;
	SpriteBatch spriteBatch;

	// Reward Items
	CRewardClass rewardClass;

	// hud
	Texture2D buttonAdBanner;
	Texture2D buttonBack;
	CRectangle buttonBackgroundRect;
	Vector2 buttonBackPos;
	CRectangle buttonBackRect;

	/**
	 * Height of the top HUD strip; icons are centred in it with Y += (96 - textureHeight) / 2, so
	 * a 64-pixel texture sits 16 pixels down.
	 */
	final int hudHeight = 96;

	Texture2D globalCoinsTexture;
	Vector2 globalCoinsPos;
	Vector2 globalCoinsTextPos;
	Texture2D buttonAddCoins;
	Vector2 buttonAddCoinsPos;
	CRectangle buttonAddCoinsRect;
	Texture2D rewardCoins100;
	Vector2 rewardCoins100Pos;
	CRectangle rewardCoins100Rect = null;
	/*
	 * levelchooser
	 */
	Texture2D background;
	Texture2D levelLock;
	Texture2D levelChooserBack;
	Texture2D[] starTextures = new Texture2D[4];
	Vector2 tmpVector = new Vector2();
	Vector2 tmpVector2 = new Vector2();
	Vector2 lastPos = new Vector2();
	boolean startMove = false;
	CRectangle[] levelClickPos;

	// main menu
	Texture2D gameLogoTexture;
	Texture2D buttonPlayTexture;
	Texture2D buttonThemeClassicTexture;
	Texture2D buttonThemeSymbolsTexture;
	Texture2D buttonRewardsTexture;
	Texture2D buttonPrivacyTexture;
	Texture2D buttonSoundOnTexture;
	Texture2D buttonSoundOffTexture;
	Texture2D buttonRemoveAds;
	Texture2D buttonPrilaNorTexture;
	Texture2D buttonFacebookTexture;

	/**
	 * Level grid layout: maxOffset is the top scroll limit, minOffset is recomputed in LoadContent
	 * from the level count, levelOffset is the cell pitch on both axes and maxW is the number of
	 * columns.
	 */
	int maxOffset = 485;
	int minOffset = 0;
	int levelOffset = 208;
	int maxW = 5;

	/**
	 * X is the grid's left margin; Y is the scroll position, kept within [minOffset, maxOffset].
	 */
	Vector2 offset = new Vector2(256, maxOffset);
	boolean blevelChooser = false;

	Color tmpColor = new Color();

	Vector2 gameLogo = new Vector2(389, 312);
	/**
	 * Moves the lower button rows up by 240 pixels from their base Y values.
	 */
	int buttonYOffset = -240;

	Vector2 buttonPlayPos = new Vector2(640, 287 + 360);
	CRectangle buttonPlay = new CRectangle(buttonPlayPos, 256, 256);

	Vector2 buttonThemePos = new Vector2(505, buttonYOffset + 1265);
	CRectangle buttonTheme = new CRectangle(buttonThemePos, 512, 128);

	Vector2 buttonRemoveAdsPos = new Vector2(512, buttonYOffset + 1436);
	CRectangle buttonRemoveAdsRect = new CRectangle(buttonRemoveAdsPos, 512, 128);

	Vector2 buttonPrivacyPos = new Vector2(1095, buttonYOffset + 1688);
	CRectangle buttonPrivacy = new CRectangle(buttonPrivacyPos, 180, 180);
	Vector2 buttonSoundPos = new Vector2(312, buttonYOffset + 1688);
	/**
	 * The hit area starts 26 pixels left of and above the drawn position, making a 180-pixel
	 * square around the icon.
	 */
	CRectangle buttonSound = new CRectangle(buttonSoundPos.X - 26, buttonSoundPos.Y - 26, 180, 180);
	Vector2 buttonRewardsPos = new Vector2(573, buttonYOffset + 1688);
	CRectangle buttonRewards = new CRectangle(buttonRewardsPos.X - 26, buttonRewardsPos.Y - 26, 180, 180);

	Vector2 buttonAdBannerPos = new Vector2(392, 287 + 1336);
	/**
	 * Fixed hit areas for the two banner images; update tests them only on the Android market and
	 * only when no other button matched.
	 */
	CRectangle marbleBanner = new CRectangle(415, 1674, 282, 282);
	CRectangle wordMeshBanner = new CRectangle(833, 1674, 282, 282);

	/**
	 * Built in LoadContent, with the same 26-pixel margin as the other bottom buttons.
	 */
	CRectangle buttonFacebook;
	Vector2 buttonFacebookPos = new Vector2(834, buttonYOffset + 1688);

	Vector2 buttonPrilaNorPos = new Vector2(1095, buttonYOffset + 1688);
	CRectangle buttonPrilaNor = new CRectangle(buttonPrilaNorPos.X - 26, buttonPrilaNorPos.Y - 26, 180, 180);

	CMenuScreen(MainActivity mainGame) {

		this.mainGame = mainGame;
		this.spriteBatch = GameActivity.spriteBatch;

	}

	/**
	 * Draws one cell per level and moves each level's click rectangle to the cell's current
	 * position; the rectangle keeps the 192x192 size set in LoadContent.
	 */
	void drawLevelChooser(Color alpha) {
		int i = 0;
		for (CLevel level : mainGame.level) {

			// Column is i % 5 and row is i / 5, each scaled by 208; level index 7 gives (416, 208)
			// before the offset is added.
			tmpVector.X = i % maxW;
			tmpVector.Y = i / maxW;
			tmpVector.Mul(levelOffset);

			tmpVector.Add(offset);

			levelClickPos[i].X = (int) tmpVector.X;
			levelClickPos[i].Y = (int) tmpVector.Y;

			// Only cells at least partly inside the screen vertically are drawn, but the click
			// rectangles are updated for every level.
			if (tmpVector.Y > -levelChooserBack.Height && tmpVector.Y < mainGame.screenSize.Y) {
				spriteBatch.Draw(levelChooserBack, tmpVector, alpha);

				String buffer = Integer.toString(i + 1);
				tmpVector2.copyFromVector(tmpVector);
				if (!level.locked) {
					// Centres the number at 1.5 times its measured width: (backWidth - textWidth *
					// 1.5) / 2.
					tmpVector2.X += (levelChooserBack.Width - (mainGame.stdFont.MeasureString(buffer).X * 1.5f)) / 2;
					tmpVector2.Y += 26;
					spriteBatch.DrawString(mainGame.stdFont, buffer, tmpVector2, alpha, 0, Vector2.Zero, 1.5f, SpriteEffects.None, 0);
				} else {
					tmpVector2.X += (levelChooserBack.Width - levelLock.Width) / 2;
					tmpVector2.Y += 26;
					spriteBatch.Draw(levelLock, tmpVector2, alpha);
				}

				// level.stars indexes the four star textures, so it must be 0 to 3.
				tmpVector.X += (levelChooserBack.Width - starTextures[level.stars].Width) / 2;
				tmpVector.Y += 136;
				spriteBatch.Draw(starTextures[level.stars], tmpVector, alpha);

			}

			i++;
		}

		spriteBatch.Draw(buttonBack, buttonBackPos, alpha);

		if (mainGame.isInappBillingAvailable()) {
			spriteBatch.Draw(buttonAddCoins, buttonAddCoinsPos, alpha);
		}

		
	}

	/**
	 * Tells a drag from a tap. While the touch is held over two frames, moveY is the movement
	 * since lastPos, and lastPos is updated at the end of every frame that does not return.
	 */
	void updateLevelChooser(float deltaTime) {

		if (mainGame.currentToucheState.AnyTouch() && mainGame.previousToucheState.AnyTouch()) {
			float moveY = mainGame.currentToucheState.Position(0).Y - lastPos.Y;

			// A drag starts only when one frame moves more than 10 pixels. The return skips the
			// lastPos update, so the next frame's moveY also includes this frame's movement.
			if (startMove == false && (moveY > 10 || moveY < -10)) {
				startMove = true;
				return;
			} else {

				if (startMove) {
					offset.Y += moveY;
					offset.Y = MathHelper.Clamp(offset.Y, minOffset, maxOffset);
				}

			}

		} else {

			// Acts on the release frame only when no drag happened. The position comes from the
			// previous state because the current state has no touch.
			if (!mainGame.currentToucheState.AnyTouch() && mainGame.previousToucheState.AnyTouch() && !startMove) {
				Vector2 toucheLocation = mainGame.previousToucheState.Position(0);

				if (buttonBackRect.Intersects(toucheLocation)) {
					blevelChooser = false;
					return;
				} else if (mainGame.isInappBillingAvailable() && buttonAddCoinsRect.Intersects(toucheLocation)) {
					mainGame.purchasePanel.showPanel();
					return;
				} else if (mainGame.isRewardAdLoaded() && rewardCoins100 != null && rewardCoins100Rect != null &&  rewardCoins100Rect.Intersects (toucheLocation) ) {					
					// Unlike the other branches, this one does not return, so it still resets
					// startMove and records lastPos.
					mainGame.showRewardAd ();
				} else {
					for (int i = 0; i < mainGame.levels; i++) {

						// A tap on a locked level is consumed without opening anything.
						if (levelClickPos[i].Intersects(toucheLocation)) {

							if (mainGame.level.get(i).locked == false) {
								mainGame.startPanel.showStartPanel(i);
								blevelChooser = false;
							}
							return;
						}

					}
				}
			}
			// Runs on the first frame of a touch and after every release that did not return, so
			// each new touch starts as a possible tap.
			startMove = false;

		}

		lastPos.Y = mainGame.currentToucheState.Position(0).Y;

	}
	
	@Override
	public void draw(Color alpha) {

		// The background and the HUD strip are drawn first in every mode; the strip uses half of
		// the screen's alpha.
		spriteBatch.Begin();

		spriteBatch.Draw(background, Vector2.Zero, alpha);
		MiscHelper.getNewColorFromAlpha(alpha, tmpColor, 0.5f);
		spriteBatch.Draw(mainGame.gameLoop.hudBack, buttonBackgroundRect, tmpColor);

		if (blevelChooser) {
			drawLevelChooser (alpha);

			spriteBatch.Draw(globalCoinsTexture, globalCoinsPos, alpha);
			spriteBatch.DrawString(mainGame.stdFont, mainGame.coinsString, globalCoinsTextPos, alpha);
			if (mainGame.isRewardAdLoaded() && rewardCoins100 != null) {
				spriteBatch.Draw(rewardCoins100, rewardCoins100Pos, alpha);
			}
	
			

		} else if (mainGame.startPanel.bshowStartPanel) {
			mainGame.startPanel.drawStartPanel(alpha);
			spriteBatch.Draw(buttonBack, buttonBackPos, alpha);
		} else {

			spriteBatch.Draw(gameLogoTexture, gameLogo, alpha);
			// Shown only on the Android market, which is the same condition under which update
			// tests the banner rectangles.
			if (mainGame.market == MainActivity.EMARKET.EMARKET_ANDROID) {
				spriteBatch.Draw(buttonAdBanner, buttonAdBannerPos, alpha);
			}
			spriteBatch.Draw(buttonPlayTexture, buttonPlayPos, alpha);

			spriteBatch.Draw(buttonRewardsTexture, buttonRewardsPos, alpha);

			if (mainGame.theme == 0) {
				spriteBatch.Draw(buttonThemeClassicTexture, buttonThemePos, alpha);
			} else {
				spriteBatch.Draw(buttonThemeSymbolsTexture, buttonThemePos, alpha);
			}

			if (mainGame.buttonLicenseNeeded) {
				spriteBatch.Draw(buttonPrivacyTexture, buttonPrivacyPos, alpha);
			}

				if (mainGame.noSound == false) {
					spriteBatch.Draw(buttonSoundOnTexture, buttonSoundPos, alpha);
				} else {
					spriteBatch.Draw(buttonSoundOffTexture, buttonSoundPos, alpha);
				}
			

			// Uses the same conditions that update checks before starting the ad-removal purchase.
			if ( !mainGame.isAdRemoverPurchased && mainGame.isInappBillingAvailable()) {
				spriteBatch.Draw (buttonRemoveAds, buttonRemoveAdsPos ,alpha);
			}
			

			spriteBatch.Draw(buttonPrilaNorTexture, buttonPrilaNorPos, alpha);
			spriteBatch.Draw(buttonFacebookTexture, buttonFacebookPos, alpha);
			if (mainGame.isInappBillingAvailable()) {
				spriteBatch.Draw(buttonAddCoins, buttonAddCoinsPos, alpha);
			}
			spriteBatch.Draw(globalCoinsTexture, globalCoinsPos, alpha);
			spriteBatch.DrawString(mainGame.stdFont, mainGame.coinsString, globalCoinsTextPos, alpha);
			if (mainGame.isRewardAdLoaded() && rewardCoins100 != null) {
				spriteBatch.Draw(rewardCoins100, rewardCoins100Pos, alpha);
			}
			// Drawn last in the main menu so that its panel covers the buttons.
			rewardClass.draw (alpha);
		}

		spriteBatch.End();
		
		
	}
	
	/**
	 * Scrolls the chooser so the current level's row is visible: offset.Y = -(row * 208) +
	 * tileSafeArea.Height / 3, clamped. For row 2 and a safe-area height of 900, that gives -416 +
	 * 300 = -116.
	 */
	void showLevelChooser() {

		tmpVector.Y = mainGame.currentLevelIndex / maxW;
		tmpVector.Mul(levelOffset);
		offset.Y = -tmpVector.Y;
		offset.Y = MathHelper.Clamp(offset.Y + mainGame.tileSafeArea.Height/3.0f, minOffset, maxOffset);
		blevelChooser = true;

	}

	
	@Override
	public void update(float deltaTime) {
		
		// When rewardClass reports true, it has taken the frame and no menu input is handled.
		if (rewardClass.update(deltaTime, null) == true) {
			return;
		}

		if (blevelChooser) {

			// Back closes the chooser, but updateLevelChooser still runs on this frame.
			if (mainGame.isPressedBack()) {
				blevelChooser = false;
			}

			updateLevelChooser(deltaTime);

		} else if (mainGame.startPanel.bshowStartPanel) {

			mainGame.startPanel.updateStartPanel(deltaTime);

			if (mainGame.currentToucheState.AnyTouch() == false && mainGame.previousToucheState.AnyTouch()) {
				Vector2 toucheLocation = mainGame.previousToucheState.Position(0);
				// Back on the start panel returns to the level chooser and scrolls it again to the
				// current level.
				if (buttonBackRect.Intersects(toucheLocation)) {
					mainGame.startPanel.bshowStartPanel = false;
					showLevelChooser ();
				}

			}

		} else {

			if (mainGame.isPressedBack()) {
				mainGame.Exit();
			}

			
			if (mainGame.currentToucheState.AnyTouch() == false && mainGame.previousToucheState.AnyTouch()) {
				// The main menu reads the tap from getCurrentTouchPos, while the other modes use
				// the previous state's position.
				Vector2 touchePosition = mainGame.getCurrentTouchPos();

				// The first match wins. Without the privacy button, this button and the privacy
				// button share X = 1095; LoadContent spreads them apart only when the privacy
				// button is needed.
				if (buttonPrilaNor.Intersects(touchePosition)) {
					mainGame.showMoreGames();
				} else if (buttonPlay.Intersects(touchePosition)) {
					showLevelChooser();
				} else if (mainGame.buttonLicenseNeeded && buttonPrivacy.Intersects(touchePosition)) {
					mainGame.showLicenseScreen();
				} else if (buttonSound.Intersects(touchePosition)) {
					mainGame.noSound = !mainGame.noSound;
					mainGame.saveConfig();
				} else if (buttonFacebook.Intersects(touchePosition)) {
					mainGame.showFaceBookSite();

				} else if (buttonRewards.Intersects(touchePosition)) {
					
					rewardClass.showPanel();	
					
				} else if (buttonTheme.Intersects(touchePosition)) {
					// Toggles between theme 0 and theme 1 and saves the choice.
					mainGame.theme++;

					if (mainGame.theme > 1) {
						mainGame.theme = 0;
					}
					mainGame.saveConfig();
				}
				// inappBilling
				else if (mainGame.isInappBillingAvailable()	&& buttonRemoveAdsRect.Intersects(touchePosition) && mainGame.isAdRemoverPurchased == false) {					
					// Shown and tested only while billing is available and the ad remover has not
					// been bought.
					mainGame.buyItem(mainGame.adRemoveSKU);	
				} else if (mainGame.isInappBillingAvailable() && buttonAddCoinsRect.Intersects(touchePosition)) {
					mainGame.purchasePanel.showPanel();
				}
				else if (mainGame.isRewardAdLoaded() && rewardCoins100 != null  && rewardCoins100Rect != null && rewardCoins100Rect.Intersects (touchePosition) ) {					
					mainGame.showRewardAd ();
				}
				else if (mainGame.market == MainActivity.EMARKET.EMARKET_ANDROID) {
					// Reached only when no button above matched the tap.
					if (marbleBanner.Intersects(touchePosition)) {
						mainGame.clickMarblePowerBlastBanner();
					}

					else if (wordMeshBanner.Intersects(touchePosition)) {
						mainGame.clickWordMeshBanner();
					}
				}
				

			}

		}

	}


	
	
	/**
	 * Each texture is loaded before any position that uses its Width or Height.
	 */
	@Override
	public void LoadContent(ContentManager content) {

		/*
		 * hud
		 */
		buttonAdBanner = content.LoadManagedTexture2D("gfx/buttonNewGames");
		buttonBack = content.LoadManagedTexture2D("gfx/buttonBack");
		// Places the back button 207 pixels in from the right edge of the safe area and centres it
		// in the HUD; its hit area extends 29 pixels beyond it on the left and top.
		buttonBackPos = new Vector2(mainGame.screenSize.X - mainGame.tileSafeArea.X - 207, mainGame.tileSafeArea.Y);
		buttonBackPos.Y += (hudHeight - buttonBack.Height) / 2;
		buttonBackRect = new CRectangle(buttonBackPos.X - 29, buttonBackPos.Y - 29, 150, 150);

		gameLogoTexture = content.LoadManagedTexture2D("gfx/gameLogo");

		buttonBackgroundRect = new CRectangle(0, 0, mainGame.screenSize.X, hudHeight);

		/*
		 * main menu
		 */
		buttonPlayTexture = content.LoadManagedTexture2D("gfx/buttonPlay");
		buttonThemeClassicTexture = content.LoadManagedTexture2D("gfx/buttonThemeClean");
		buttonThemeSymbolsTexture = content.LoadManagedTexture2D("gfx/buttonThemeSymbols");
		buttonSoundOnTexture = content.LoadManagedTexture2D("gfx/buttonSoundOn");
		buttonSoundOffTexture = content.LoadManagedTexture2D("gfx/buttonSoundOff");
		buttonRemoveAds = content.LoadManagedTexture2D("gfx/buttonRemoveAds");
		buttonPrilaNorTexture = content.LoadManagedTexture2D("gfx/buttonMore");
		buttonFacebookTexture = content.LoadManagedTexture2D("gfx/buttonFacebook");
		buttonRewardsTexture = content.LoadManagedTexture2D ("gfx/gui/buttonReward");
		buttonPrivacyTexture = content.LoadManagedTexture2D ("gfx/buttonPrivacy");
		buttonFacebook = new CRectangle(buttonFacebookPos.X - 26, buttonFacebookPos.Y - 26, 180, 180);

		buttonAddCoins = content.LoadManagedTexture2D("gfx/buttonAdCoins");
	
		globalCoinsTexture = content.LoadManagedTexture2D("gfx/hudIconCoin");
		
		globalCoinsPos = new Vector2(mainGame.tileSafeArea.X + 15, mainGame.tileSafeArea.Y);
		globalCoinsPos.Y += (hudHeight - globalCoinsTexture.Height) / 2;
		globalCoinsTextPos = new Vector2(mainGame.tileSafeArea.X + 130, mainGame.tileSafeArea.Y);
		globalCoinsTextPos.Y += (hudHeight - mainGame.stdFont.Height) / 2;
		
		rewardCoins100 = content.LoadManagedTexture2D ("gfx/buttonMovieReward");
		// When this texture does not load, the rectangle stays null, and both draw and update
		// check for that before using it.
		if (rewardCoins100 != null) {
			rewardCoins100Pos = new Vector2 (mainGame.tileSafeArea.X + 400, mainGame.tileSafeArea.Y);
			rewardCoins100Pos.Y += (hudHeight - rewardCoins100.Height) / 2;
			// The hit area covers the full HUD height at the button's X.
			rewardCoins100Rect = new CRectangle (rewardCoins100Pos.X , mainGame.tileSafeArea.Y, rewardCoins100.Width, hudHeight );
		}
		
		buttonAddCoinsPos = new Vector2(mainGame.tileSafeArea.X + 300, mainGame.tileSafeArea.Y);
		buttonAddCoinsPos.Y += (hudHeight - buttonAddCoins.Height) / 2;

		buttonAddCoinsRect = new CRectangle(buttonAddCoinsPos.X - 35, buttonAddCoinsPos.Y - 35, 143, 143);
		levelClickPos = new CRectangle[mainGame.levels];

		for (int i = 0; i < mainGame.levels; i++) {
			levelClickPos[i] = new CRectangle(0, 0, 192, 192);
		}

		// mainGame.levels is an int, so the division truncates, and rounding after adding 0.5 adds
		// one row. With 60 levels, 12 becomes 13 rows; on a 1920-pixel screen, minOffset = -(13 *
		// 208 - 1920) = -784.
		float buttonCount = (mainGame.levels / maxW);
		buttonCount = Math.round(buttonCount + 0.5f);
		minOffset = (int) (-(buttonCount * levelOffset - mainGame.screenSize.Y));

		background = content.LoadManagedTexture2D("gfx/back01");
		levelChooserBack = content.LoadManagedTexture2D("gfx/levelChooserBack");
		levelLock = content.LoadManagedTexture2D("gfx/levelLock");

		starTextures[0] = content.LoadManagedTexture2D("gfx/stars0");
		starTextures[1] = content.LoadManagedTexture2D("gfx/stars1");
		starTextures[2] = content.LoadManagedTexture2D("gfx/stars2");
		starTextures[3] = content.LoadManagedTexture2D("gfx/stars3");

		// Sets the first scroll position from the current level, without the safe-area third that
		// showLevelChooser adds.
		tmpVector.Y = mainGame.currentLevelIndex / maxW;
		tmpVector.Mul(levelOffset);
		offset.Y = -tmpVector.Y;
		offset.Y = MathHelper.Clamp(offset.Y, minOffset, maxOffset);
		
		rewardClass = new CRewardClass (mainGame);
		rewardClass.loadContent (content);
		
		// Must follow the creation of rewardClass, because onResume calls into it.
		onResume ();
		
		// With the privacy button shown, the five bottom buttons are spaced 200 pixels apart from
		// X = 304. Each hit rectangle is moved with its button so the 26-pixel margin is kept.
		if (mainGame.buttonLicenseNeeded) {
			buttonPrivacyPos.X = 304;
			buttonSoundPos.X = 504;			
			buttonRewardsPos.X= 704;		
			buttonFacebookPos.X = 904;
			buttonPrilaNorPos.X = 1104;

			buttonPrivacy.X = buttonPrivacyPos.X - 26;
			buttonSound.X = buttonSoundPos.X - 26;
			buttonRewards.X = buttonRewardsPos.X -26; 
			buttonFacebook.X = buttonFacebookPos.X - 26;
			buttonPrilaNor.X = buttonPrilaNorPos.X - 26;

		}
		
	}

	/**
	 * Forwards to rewardClass, so it needs LoadContent to have run first.
	 */
	public void onResume () {
		rewardClass.onResume ();
	}
	
}
