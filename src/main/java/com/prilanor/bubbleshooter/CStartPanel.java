/*
 * Shows a pre-level panel for a chosen level with its number, earned stars and three booster
 * buttons the player can toggle before playing. showStartPanel opens the panel and clears earlier
 * choices, updateStartPanel reacts to a released touch, and drawStartPanel renders only while the
 * panel is shown. Toggling a booster recomputes the coin total through calcCoinsPerGame, which
 * leaves out boosters the game loop already has active. Pressing play copies the choices into the
 * game loop, charges the total and switches to game mode, or opens the purchase panel when coins
 * fall short. LoadContent must run before drawing, since every texture field starts null.
 */
package com.prilanor.bubbleshooter;

import com.prilanor.engine.CRectangle;
import com.prilanor.engine.Color;
import com.prilanor.engine.ContentManager;
import com.prilanor.engine.GameActivity;
import com.prilanor.engine.SpriteBatch;
import com.prilanor.engine.SpriteEffects;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

public class CStartPanel {
SpriteBatch spriteBatch;
Texture2D starTexture;
Vector2 startPanelPos = new Vector2(325,420);
Texture2D startPanelTexture;
String startPanelLevelHeadlineString="Level 1";
Vector2 startPanelLevelHeadLinePos = new Vector2(0,419);
Texture2D buttonCloseTexture;
Vector2 buttonClosePos = new Vector2(1128,425);
CRectangle buttonCloseRect    =new CRectangle(buttonClosePos,92,92);
Texture2D startPanelStar;

Texture2D buttonBuyCleanerTexture;
Vector2 buttonBuyCleanerPos = new Vector2(428,862);
CRectangle buttonBuyCleanerRect = new CRectangle(buttonBuyCleanerPos,200,256);
int cleanerCost = 400;
/**
 * Built once from cleanerCost when the object is created, so changing cleanerCost later leaves the
 * displayed price unchanged; the splash and add price strings work the same way.
 */
String cleanerCostString = Integer.toString(cleanerCost);
Vector2 cleanerCoinsTextPos = new Vector2(516,1041);
Texture2D buttonBuyCleanerSelectedTexture;

Texture2D buttonBuySplashTexture;
Vector2 buttonBuySplashPos = new Vector2(685,862);
CRectangle buttonBuySplashRect = new CRectangle(buttonBuySplashPos,200,256);
int splashCost = 200;
String splashCostString = Integer.toString(splashCost);
Vector2 splashCoinsTextPos = new Vector2(775,1041);
Texture2D buttonBuySplashSelectedTexture;

Texture2D buttonBuyAddTexture;
Vector2 buttonBuyAddPos = new Vector2(941,862);
CRectangle buttonBuyAddRect = new CRectangle(buttonBuyAddPos,200,256);
int addCost = 100;
String addCostString = Integer.toString(addCost);
Vector2 addCoinsTextPos = new Vector2(1030,1041);
Texture2D buttonBuyAddSelectedTexture;

Vector2 coinsPerGamePos = new Vector2(800,1217);
int coinsPerGame =0;
String coinsPerGameString="0";



Vector2 star1Pos = new Vector2(485,575);
Vector2 star2Pos = new Vector2(690,535);
Vector2 star3Pos = new Vector2(899,569);
MainActivity mainGame;
/**
 * Zero-based index into mainGame.level; the headline shows it plus one, so index 0 reads as "Level
 * 1".
 */
int startpanelIndex=0;
Texture2D startPanelButtonPlayTexture;
Vector2 startPanelButtonPlayPos = new Vector2(685,1310);
CRectangle startPanelButtonPlayRect= new CRectangle(startPanelButtonPlayPos,200,200);
/**
 * Visibility flag; drawStartPanel and updateStartPanel both return at once while it is false.
 */
boolean bshowStartPanel=false;
boolean cleanerSelected=false;
boolean addSelected=false;
boolean splashSelected=false;
public CStartPanel( MainActivity mainGame)
{
    this.mainGame = mainGame;
    spriteBatch = GameActivity.spriteBatch;

}
void drawStartPanel(Color color)
{
    if (!bshowStartPanel)
        return;

    spriteBatch.Draw(mainGame.menuScreen.globalCoinsTexture, mainGame.menuScreen.globalCoinsPos, color);
    spriteBatch.DrawString(mainGame.stdFont, mainGame.coinsString, mainGame.menuScreen.globalCoinsTextPos, color);
    if (mainGame.isInappBillingAvailable())
    spriteBatch.Draw(mainGame.menuScreen.buttonAddCoins, mainGame.menuScreen.buttonAddCoinsPos, color);
    if (mainGame.isRewardAdLoaded())
        if (mainGame.menuScreen.rewardCoins100 != null)
            spriteBatch.Draw(mainGame.menuScreen.rewardCoins100, mainGame.menuScreen.rewardCoins100Pos, color);

    spriteBatch.Draw(startPanelTexture,startPanelPos,color);
    spriteBatch.Draw(buttonCloseTexture,buttonClosePos,color);
    spriteBatch.DrawString(mainGame.stdFont,startPanelLevelHeadlineString,startPanelLevelHeadLinePos,color,0,Vector2.Zero,1.5f,SpriteEffects.None,0 );



    // Each threshold adds one star, so 2 stars draws star2 and star1 but not star3, and 0 draws
    // none.
    int stars = mainGame.level.get(startpanelIndex).stars;
    if(stars>2)
        spriteBatch.Draw(starTexture,star3Pos,color);
    if(stars>1)
        spriteBatch.Draw(starTexture,star2Pos,color);
    if(stars>0)
        spriteBatch.Draw(starTexture,star1Pos,color);

    // A booster shows its selected texture and hides its price when it is already active in the
    // game loop or picked on this panel; the splash and add buttons follow the same rule.
    if(!mainGame.gameLoop.cleanerActive && !cleanerSelected) {
          spriteBatch.Draw(buttonBuyCleanerTexture, buttonBuyCleanerPos, color);
          spriteBatch.DrawString(mainGame.stdFont, cleanerCostString, cleanerCoinsTextPos, color);
    }
    else
          spriteBatch.Draw(buttonBuyCleanerSelectedTexture,buttonBuyCleanerPos,color);

    if(!mainGame.gameLoop.splashActive && !splashSelected) {
            spriteBatch.Draw(buttonBuySplashTexture, buttonBuySplashPos, color);
            spriteBatch.DrawString(mainGame.stdFont, splashCostString, splashCoinsTextPos, color);
    } else
            spriteBatch.Draw(buttonBuySplashSelectedTexture,buttonBuySplashPos,color);

    if(!mainGame.gameLoop.addActive && !addSelected) {
            spriteBatch.Draw(buttonBuyAddTexture, buttonBuyAddPos, color);
            spriteBatch.DrawString(mainGame.stdFont, addCostString, addCoinsTextPos, color);
    } else
            spriteBatch.Draw(buttonBuyAddSelectedTexture, buttonBuyAddPos, color);
    spriteBatch.DrawString(mainGame.stdFont,coinsPerGameString,coinsPerGamePos,color);

    spriteBatch.Draw(startPanelButtonPlayTexture,startPanelButtonPlayPos,color);
}
/**
 * Sums the costs of the picked boosters that are not already active, so an active booster is never
 * charged twice; with cleaner and add picked and none active the total is 400 + 100 = 500.
 */
void calcCoinsPerGame()
{
    coinsPerGame =0;
    if(cleanerSelected)
        if(!mainGame.gameLoop.cleanerActive)
            coinsPerGame +=cleanerCost;
    if(splashSelected)
        if(!mainGame.gameLoop.splashActive)
            coinsPerGame +=splashCost;

    if(addSelected)
        if(!mainGame.gameLoop.addActive)
            coinsPerGame+=addCost;
    coinsPerGameString = Integer.toString(coinsPerGame);
    }


void showStartPanel(int startpanelIndex)
{
    this.startpanelIndex = startpanelIndex;

    startPanelLevelHeadlineString="Level " + Integer.toString(startpanelIndex+1);
    // Centers the headline horizontally, scaling the measured width by 1.5 to match the draw scale
    // in drawStartPanel; with a 1000-wide screen and a 100-wide string, X = (1000 - 150) / 2 =
    // 425.
    startPanelLevelHeadLinePos.X = (mainGame.screenSize.X-mainGame.stdFont.MeasureString(startPanelLevelHeadlineString).X*1.5f)/2.f;

    // Clears the total and the three choices so a reopened panel does not carry over the previous
    // level's boosters or price.
    coinsPerGame=0;
    coinsPerGameString="0";
    bshowStartPanel =true;

    cleanerSelected = false;
    addSelected =false;
    splashSelected = false;
}

void updateStartPanel(float deltaTime)
{
    if(!bshowStartPanel)
        return;
    // Back closes the panel and returns to the level chooser, but there is no return, so a touch
    // released in the same frame is still handled below.
    if(mainGame.isPressedBack()) {
        bshowStartPanel = false;
        mainGame.menuScreen.blevelChooser=true;
        mainGame.switchGameMode(EGMODE.GMODE_MENU);
    }

    // Acts only on release, when the previous frame had a touch and the current one has none; the
    // position comes from the previous state because the current one has no touch.
    if(!mainGame.currentToucheState.AnyTouch()&&mainGame.previousToucheState.AnyTouch())
    {
        Vector2 touchPosition = mainGame.previousToucheState.Position(0);
        // The regions are tested as an else-if chain, so a single release triggers at most one
        // button, in the order shown.
        if(buttonBuyCleanerRect.Intersects(touchPosition))
        {
//cleaner
            if(!mainGame.gameLoop.cleanerActive) {
                // Reached only while the cleaner is inactive; if it is already active, the else
                // branch plays the error sound and the choice stays unchanged.
                cleanerSelected = !(cleanerSelected);
                calcCoinsPerGame();
            }
            else
                mainGame.purchasePanel.wrongSnd.play();

        }
        else if(buttonBuySplashRect.Intersects(touchPosition))
        {
//splash
            if(!mainGame.gameLoop.splashActive) {
                splashSelected = !(splashSelected);
                calcCoinsPerGame();
            }
            else
                mainGame.purchasePanel.wrongSnd.play();

        }
        else if(buttonBuyAddRect.Intersects(touchPosition))
        {
//add
            if(!mainGame.gameLoop.addActive) {
                addSelected = !(addSelected);

                calcCoinsPerGame();
            }
            else
                mainGame.purchasePanel.wrongSnd.play();


        }
        else if(buttonCloseRect.Intersects(touchPosition))
        {
            bshowStartPanel =false;
            mainGame.menuScreen.blevelChooser=true;
            mainGame.switchGameMode(EGMODE.GMODE_MENU);
        }
        else if(startPanelButtonPlayRect.Intersects(touchPosition))
        {               //transfer boosters to gameloop

                    //decoins
            if(coinsPerGame<=mainGame.coins) {
                // Runs only when the player can afford coinsPerGame; picked boosters are switched
                // on in the game loop, and flags that are already true stay true.
                if (cleanerSelected)
                    mainGame.gameLoop.cleanerActive = true;
                if (splashSelected)
                    mainGame.gameLoop.splashActive = true;
                if (addSelected)
                    mainGame.gameLoop.addActive = true;

                bshowStartPanel = false;
                // The chosen level becomes current before the game loop is reset and the mode
                // switches, and the coins are subtracted afterwards.
                mainGame.currentLevelIndex = startpanelIndex;
                mainGame.gameLoop.reset();
                mainGame.switchGameMode(EGMODE.GMODE_GAME);
                mainGame.subCoins(coinsPerGame);
                // A full-screen ad is loaded only if ads were not removed, no coins were bought,
                // the ad timer has run out and the level index is at least 2, which is the third
                // level or later.
                if(!mainGame.isAdRemoverPurchased&&!mainGame.coinsPurchased&&mainGame.adTimer<=0&&mainGame.currentLevelIndex>=2)
                    mainGame.loadFullScreenAd();
            }
            else
                mainGame.purchasePanel.showPanel();

        }
        else if( mainGame.isInappBillingAvailable()&&mainGame.menuScreen.buttonAddCoinsRect.Intersects(touchPosition))
        {
            // Opens the purchase panel only when in-app billing is available, the same condition
            // drawStartPanel uses to show this button.
            mainGame.purchasePanel.showPanel();
        }
        else if (mainGame.isRewardAdLoaded()&&mainGame.menuScreen.rewardCoins100!=null)
        {
            // Tested last, so it is reached only if no panel button matched; it needs a loaded
            // reward ad and a loaded reward texture, as in drawStartPanel.
            if (mainGame.menuScreen.rewardCoins100Rect.Intersects(touchPosition))
                mainGame.showRewardAd();
        }

    }

}
/**
 * Loads every texture the panel draws and must run before drawStartPanel; each button has a normal
 * texture and a selected texture.
 */
public void LoadContent(ContentManager  content)
{
    starTexture = content.LoadManagedTexture2D("gfx/star");
    startPanelTexture = content.LoadManagedTexture2D("gfx/startPanel");
    buttonCloseTexture = content.LoadManagedTexture2D("gfx/buttonClose");
    startPanelStar=content.LoadManagedTexture2D("gfx/startPanelStar");
    buttonBuyCleanerTexture=content.LoadManagedTexture2D("gfx/buttonBuyCleaner");
    buttonBuySplashTexture=content.LoadManagedTexture2D("gfx/buttonBuySplash");
    buttonBuyAddTexture=content.LoadManagedTexture2D("gfx/buttonBuyAdd");

    buttonBuyCleanerSelectedTexture=content.LoadManagedTexture2D("gfx/buttonBuyCleaner1");
    buttonBuySplashSelectedTexture=content.LoadManagedTexture2D("gfx/buttonBuySplash1");
    buttonBuyAddSelectedTexture=content.LoadManagedTexture2D("gfx/buttonBuyAdd1");
    startPanelButtonPlayTexture = content.LoadManagedTexture2D("gfx/startPanelButtonPlay");
}



}
