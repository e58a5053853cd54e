/*
 * Runs the end-of-level panel. showGameOverPanel records the result, formats and centres the
 * texts, adds the level's coins to the total and saves, then may open a buy dialog or a
 * full-screen ad. While bGameoverPanel is true, the per-frame update reveals earned stars one per
 * second with sound and particles, and it handles the back key and touch releases on the menu,
 * play/next and replay buttons. drawGameOverPanel renders the panel using layout positions owned
 * by startPanel, so LoadContent and showGameOverPanel must run before drawing shows anything.
 */
package com.prilanor.bubbleshooter;

import com.prilanor.engine.CRectangle;
import com.prilanor.engine.CSound;
import com.prilanor.engine.Color;
import com.prilanor.engine.ContentManager;
import com.prilanor.engine.GameActivity;
import com.prilanor.engine.SpriteBatch;
import com.prilanor.engine.SpriteEffects;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

public class CGameOverPanel {
    MainActivity mainGame;
    Texture2D buttonMenuTexture, buttonReplayTexture;
    Texture2D endPanelTexture;
    CSound starSnd;
    /**
     * On a loss the main play button replays the level; on a win it advances, and a separate
     * replay button is shown.
     */
    boolean levelLose = false;
    /**
     * stars is the target count earned; currentStars is how many have been revealed so far, and
     * drawing follows currentStars.
     */
    int stars;
    String coinsEarnedString = "0";
    String gameoverPanelLevelHeadlineString = "";
    Vector2 gameoverPanelLevelHeadLinePos = new Vector2(0, 419);
    String highscoreString = "0";
    Vector2 gameoverPanelHighscorePos = new Vector2(0, 1034);
    String scoreString = "0";
    Vector2 gameoverPanelScorePos = new Vector2(0,864);
    Vector2 buttonMenuTexturePos = new Vector2(512, 1382);
    /**
     * The rectangle is built from the position at construction: a 128 by 128 square whose corner
     * is at (512, 1382).
     */
    CRectangle buttonMenuTextureRect = new CRectangle(buttonMenuTexturePos,128,128);
    int currentStars = 0;
    float nextStarTimer;
    final float starTimer = 1.0f;
    /**
     * True when the current index is at or past levels - 1, which hides the next-level button and
     * disables the play button after a win.
     */
    boolean lastLevel = false;
    Color tmpColor;
    SpriteBatch spriteBatch;
public void LoadContent(ContentManager contentManager)
{
starSnd = new CSound(mainGame, "snd/star");
    tmpColor = new Color();
    endPanelTexture = contentManager.LoadManagedTexture2D("gfx/endPanel");
buttonReplayTexture = contentManager.LoadManagedTexture2D("gfx/buttonReplay");
buttonMenuTexture = contentManager.LoadManagedTexture2D( "gfx/buttonMen");
}
    public CGameOverPanel(MainActivity _mainGame )
    {
      mainGame = _mainGame;
        // Caches the shared static sprite batch once, at construction.
        spriteBatch = GameActivity.spriteBatch;
    }

    boolean bGameoverPanel = false;
//update game over panel
    void update(float elapsedTime)
    {
        if(bGameoverPanel == false)
            return;
        // Stars appear one at a time, one second apart; showGameOverPanel sets the timer to
        // starTimer, so the first star also waits a second.
        if(currentStars < stars)
        {
            nextStarTimer -=elapsedTime;
            if(nextStarTimer<=0)
            {
//show next star with particles and sound

                nextStarTimer = starTimer;
                performeNextStar();
            }
        }
        // The back key leaves for the level chooser with the same steps as the menu button.
        if(mainGame.isPressedBack())
        {
// goto menu page
            bGameoverPanel = false;
            mainGame.startPanel.bshowStartPanel = false;
            mainGame.menuScreen.showLevelChooser();
            mainGame.switchGameMode(EGMODE.GMODE_MENU);
        }
// check which button was released
        if(mainGame.currentToucheState.AnyTouch() == false && mainGame.previousToucheState.AnyTouch() == true)
        {
           Vector2 touchPosition = mainGame.previousToucheState.Position(0);
            if(buttonMenuTextureRect.Intersects(touchPosition))
            {
                bGameoverPanel = false;
                mainGame.startPanel.bshowStartPanel = false;
                mainGame.menuScreen.showLevelChooser();
                mainGame.switchGameMode(EGMODE.GMODE_MENU);
            }
            else if(mainGame.startPanel.startPanelButtonPlayRect.Intersects(touchPosition))
            {
//to next level
                if(lastLevel && !levelLose)
                    return;
                if(!levelLose)
                {
                   // The index is advanced before showStartPanel so that the start panel describes
                   // the new level.
                   mainGame.currentLevelIndex++;
                   mainGame.startPanel.showStartPanel(mainGame.currentLevelIndex);
                   bGameoverPanel = false;
                }
                else
                {
//replay
                    bGameoverPanel = false;
                    // The loop is reset before the mode switch so play restarts from a fresh
                    // board.
                    mainGame.gameLoop.reset();
                    mainGame.switchGameMode(EGMODE.GMODE_GAME);
                }

            }
//replay button on panel
            else if(replayPanelButtonPlayRect.Intersects(touchPosition) && levelLose == false)
            {
                bGameoverPanel = false;
                mainGame.gameLoop.reset();
                mainGame.switchGameMode(EGMODE.GMODE_GAME);
            }

        }

    }
    /**
     * Increments first, so each case matches the star just revealed. Eight particles burst from
     * the star's centre at angles i * PI/4, that is 0, 45, through 315 degrees. A count above
     * three still plays the sound but spawns nothing.
     */
    private void performeNextStar() {
        currentStars++;
        starSnd.play();
        switch (currentStars) {
            case 1: {
                for (int i = 0; i < 8; i++) {
                    new CStar(mainGame.gameLoop.particles, mainGame,
                            mainGame.startPanel.star1Pos.X + mainGame.startPanel.starTexture.halfWidth,
                            mainGame.startPanel.star1Pos.Y + mainGame.startPanel.starTexture.halfHeight,
                            mainGame.gameLoop.coinDot, i * (float) (Math.PI / 4)
                            , true);
                }
                break;
            }
            case 2: {
                for (int i = 0; i < 8; i++) {
                    new CStar(mainGame.gameLoop.particles, mainGame,
                            mainGame.startPanel.star2Pos.X + mainGame.startPanel.starTexture.halfWidth,
                            mainGame.startPanel.star2Pos.Y + mainGame.startPanel.starTexture.halfHeight,
                            mainGame.gameLoop.coinDot, i * (float) (Math.PI / 4)
                            , true);
                }
                break;
            }
            case 3: {
                for (int i = 0; i < 8; i++) {
                    new CStar(mainGame.gameLoop.particles, mainGame,
                            mainGame.startPanel.star3Pos.X + mainGame.startPanel.starTexture.halfWidth,
                            mainGame.startPanel.star3Pos.Y + mainGame.startPanel.starTexture.halfHeight,
                            mainGame.gameLoop.coinDot, i * (float) (Math.PI / 4)
                            , true);
                }
                break;
            }
        }
    }
    Vector2 replayPanelButtonPlayPos = new Vector2 (932, 1382);
    CRectangle replayPanelButtonPlayRect = new CRectangle(replayPanelButtonPlayPos,128,128);
    void  showGameOverPanel(boolean levelLose, int coins, int stars, int score, int highscore)
    {

        bGameoverPanel = true;
        // The buy dialog is offered only from level index 3 up while bShowBuyDialog is set; if it
        // opens, the ad below is skipped.
        boolean isInitBuyDialog = false;
        if(mainGame.bShowBuyDialog && mainGame.currentLevelIndex >= 3)
            isInitBuyDialog = mainGame.initBuyDialog();
        // With levels = 20, index 19 counts as last.
        lastLevel = mainGame.currentLevelIndex >= mainGame.levels - 1;
        // Resetting the timer and currentStars restarts the star animation on every call.
        nextStarTimer = starTimer;
        this.levelLose = levelLose;
        currentStars = 0;
        this.stars = stars;
        highscoreString = Integer.toString(highscore);
        scoreString = Integer.toString(score);
        coinsEarnedString = Integer.toString(coins);
        if(levelLose)
        {
            gameoverPanelLevelHeadlineString = "YOU LOSE!";
        }
        else
        {
            gameoverPanelLevelHeadlineString = "WELL DONE!";
        }
        // Credits gameLoop.currentCoins, not the coins argument, which only feeds the displayed
        // text.
        mainGame.coins += mainGame.gameLoop.currentCoins;
        // The headline is drawn at scale 1.5, so its measured width is scaled to centre it: for a
        // screen 1080 wide and text 400 wide, X = (1080 - 600) / 2 = 240.
        gameoverPanelLevelHeadLinePos.X = (mainGame.screenSize.X - mainGame.stdFont.MeasureString(gameoverPanelLevelHeadlineString).X *1.5f)/2.0f;
        gameoverPanelHighscorePos.X = (mainGame.screenSize.X - mainGame.stdFont.MeasureString(highscoreString).X)/2.0f;
        gameoverPanelScorePos.X = (mainGame.screenSize.X - mainGame.stdFont.MeasureString(scoreString).X)/2.0f;
        // Saving after the coins are credited makes the new total persist.
        mainGame.saveGameState();
// A full-screen ad needs no open buy dialog, neither purchase made, an expired adTimer and a level
// index of at least 5.
if(!isInitBuyDialog && (!mainGame.isAdRemoverPurchased && !mainGame.coinsPurchased))
{
    if(mainGame.adTimer <= 0 && mainGame.currentLevelIndex >= 5)
    {
        mainGame.showFullScreenAd();
    }
}

    }

    void drawGameOverPanel(Color color)
    {
        if(bGameoverPanel == false)
            return;
        spriteBatch.Draw(endPanelTexture, mainGame.startPanel.startPanelPos, color);
        spriteBatch.DrawString(mainGame.stdFont, gameoverPanelLevelHeadlineString, gameoverPanelLevelHeadLinePos, color,0,Vector2.Zero,1.5f,SpriteEffects.None,0);
        spriteBatch.DrawString(mainGame.stdFont,highscoreString, gameoverPanelHighscorePos, color);
       spriteBatch.DrawString(mainGame.stdFont, scoreString, gameoverPanelScorePos, color);
        // Each star is drawn once currentStars reaches its number, so revealed stars stay visible.
        if(currentStars > 2)
        {
            spriteBatch.Draw(mainGame.startPanel.starTexture, mainGame.startPanel.star3Pos, color);
        }
        if(currentStars > 1)
        {
            spriteBatch.Draw(mainGame.startPanel.starTexture, mainGame.startPanel.star2Pos, color);
        }
        if(currentStars > 0)
        {
            spriteBatch.Draw(mainGame.startPanel.starTexture, mainGame.startPanel.star1Pos, color);
        }
spriteBatch.DrawString(mainGame.stdFont, coinsEarnedString, mainGame.startPanel.coinsPerGamePos, color);
// After a loss the replay texture takes the main play button's place, matching update, where that
// rectangle replays.
if(levelLose)
{
    spriteBatch.Draw(buttonReplayTexture, mainGame.startPanel.startPanelButtonPlayPos, color);
}
else
{
    spriteBatch.Draw(buttonReplayTexture, replayPanelButtonPlayRect, color);
    if(!lastLevel)
    spriteBatch.Draw(mainGame.startPanel.startPanelButtonPlayTexture, mainGame.startPanel.startPanelButtonPlayPos, color);
}
spriteBatch.Draw(buttonMenuTexture, buttonMenuTexturePos, color);
    }
}
