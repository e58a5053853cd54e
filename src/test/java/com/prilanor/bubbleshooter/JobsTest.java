/*
 * Each test plays one job of the game end to end through the harness gestures, then checks the
 * activity's fields: mode, coins, panels, level flags, saved files and started intents.
 * Coordinates are the native centres of buttons, and the harness runs frames after every gesture,
 * so each check sees the game after it reacted. Coin checks start from the 400 starting coins and
 * rely on StandInStore being emptied before each test. Tests that need a product add it before
 * start, so the game finds it when it loads.
 */
package com.prilanor.bubbleshooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.MotionEvent;

import com.android.billingclient.api.StandInStore;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * One test a job of the game (JOBS.md J1 to J17), played through MainActivity.
 */
public class JobsTest extends GameHarness {

    @Test
    public void j01_splashThenMenuWithTheStartingCoins() {
        // launch leaves out start's licence handling, and the splash still gives way to the menu
        // within 31 frames.
        launch();
        frames(1);
        assertEquals(EGMODE.GMODE_SPLASHSCREEN, game.GameMode);
        frames(30);
        assertEquals(EGMODE.GMODE_MENU, game.GameMode);
        assertEquals(10, game.levels);
        assertEquals(400, game.coins);
        // coinsString is the shown text and must match the count.
        assertEquals("400", game.coinsString);
        // On a fresh install only the first level is open.
        assertFalse(game.level.get(0).locked);
        assertTrue(game.level.get(1).locked);
    }

    @Test
    public void j02_levelChooserOpensOnlyOpenLevelsAndGoesBack() {
        start();
        tap(MENU_PLAY);
        assertTrue(game.menuScreen.blevelChooser);
        // Level 2 is locked, so its tile neither opens the start panel nor closes the chooser.
        tap(tile(1));
        assertTrue(game.menuScreen.blevelChooser);
        assertFalse(game.startPanel.bshowStartPanel);
        // Dragging 800 units down ends with the scroll clamped at maxOffset.
        drag(768, 700, 768, 1500);
        assertEquals(game.menuScreen.maxOffset, game.menuScreen.offset.Y, 0);
        back();
        assertFalse(game.menuScreen.blevelChooser);
        tap(MENU_PLAY);
        // (1197, 48) closes the chooser, as back did.
        tap(1197, 48);
        assertFalse(game.menuScreen.blevelChooser);
        tap(MENU_PLAY);
        tap(tile(0));
        // The start panel opens over the menu; the level has not started yet.
        assertTrue(game.startPanel.bshowStartPanel);
        assertEquals(EGMODE.GMODE_MENU, game.GameMode);
    }

    @Test
    public void j03_startPanelBoostersCostCoinsOrOpenTheShop() {
        start();
        startLevelPanel();
        assertEquals("Level 1", game.startPanel.startPanelLevelHeadlineString);
        // All three boosters are chosen for 700; dropping the middle one gives 500, so it costs
        // 200.
        tap(528, 990);
        tap(785, 990);
        tap(1041, 990);
        assertEquals("700", game.startPanel.coinsPerGameString);
        tap(785, 990);
        assertEquals("500", game.startPanel.coinsPerGameString);
        // 500 is more than the 400 coins, so Play opens the shop instead of starting.
        tap(START_PLAY);
        assertTrue(game.purchasePanel.bshow);
        back();
        assertFalse(game.purchasePanel.bshow);
        // (1174, 471) closes the start panel back to the chooser.
        tap(1174, 471);
        assertTrue(game.menuScreen.blevelChooser);
        tap(tile(0));
        // With only the third booster chosen, starting leaves 300 of the 400 coins, so it costs
        // 100, and it turns on addActive but not the cleaner.
        tap(1041, 990);
        tap(START_PLAY);
        assertEquals(EGMODE.GMODE_GAME, game.GameMode);
        assertEquals(300, game.coins);
        assertTrue(game.gameLoop.addActive);
        assertFalse(game.gameLoop.cleanerActive);
    }

    private void startLevelPanel() {
        tap(MENU_PLAY);
        tap(tile(0));
    }

    @Test
    public void j04_aimShootSwitchAndPop() {
        start();
        startLevel(0);
        CGameLoopScreen loop = game.gameLoop;
        // Forces two different colours, so the swap shows in the types.
        loop.nextDot.setType(loop.shotDot.type == 1 ? 2 : 1);
        int shot = loop.shotDot.type;
        // A tap at (500, 1700) swaps the shot and next bubbles instead of shooting.
        tap(500, 1700);
        assertEquals(shot, loop.nextDot.type);
        assertEquals(shot == 1 ? 2 : 1, loop.shotDot.type);
        // Holding for ten frames shows the aim arrow, and the release fires.
        press(500, 1200);
        frames(10);
        assertTrue(loop.startArrowAlpha > 0);
        touch(MotionEvent.ACTION_UP, 500, 1200);
        seconds(1);
        assertEquals(1, loop.shotsPerformed);
        Dot landed = loop.lastShotDot;
        // The landed bubble either popped at once or sits in the cell it reports.
        assertTrue(landed.status == EBubbleStatus.EBubble_Removing || cell(landed.xIndex, landed.yIndex) == landed);
        int before = loop.bubbleList.size();
        shoot();
        // The harness shot aims at a reachable match when there is one, and a pop must score at
        // least 300 and shrink the list.
        assertTrue(loop.score >= 300);
        assertTrue(loop.bubbleList.size() < before);
    }

    @Test
    public void j05_itemPanelBuysTheCleanerIntoTheShot() {
        start();
        startLevel(0);
        CGameLoopScreen loop = game.gameLoop;
        // (1119, 1795) opens the cleaner panel; buying at (849, 1468) takes all 400 coins.
        tap(1119, 1795);
        assertTrue(loop.cleanerPanelActive);
        tap(849, 1468);
        assertFalse(loop.specialPanelActive);
        assertEquals(0, game.coins);
        // Tapping the item again loads the cleaner into the shot bubble.
        tap(1119, 1795);
        assertEquals(loop.cleanerType, loop.shotDot.type);
        Dot red = loop.getDotFromCell(0, 2);
        int colour = red.type;
        shootAt(red);
        // After the cleaner hits, only the shot and next bubbles may still have the colour that
        // was hit.
        for (Dot dot : loop.bubbleList) {
            assertTrue(dot.type != colour || dot == loop.shotDot || dot == loop.nextDot);
        }
        // With no coins left, another purchase opens the shop instead.
        tap(1033, 1943);
        tap(849, 1468);
        assertTrue(game.purchasePanel.bshow);
        back();
        // (1173, 1242) closes the panel without buying anything.
        tap(1173, 1242);
        assertFalse(loop.specialPanelActive);
        assertFalse(loop.addActive);
    }

    @Test
    public void j06_pauseFreezesAndResumesOrLeavesToTheChooser() {
        start();
        startLevel(0);
        CGameLoopScreen loop = game.gameLoop;
        tap(PAUSE);
        assertTrue(loop.showPause);
        // A tap while paused must not shoot.
        tap(768, 500);
        assertEquals(0, loop.shotsPerformed);
        // (768, 792) resumes; back both opens and closes the pause menu, and (768, 1006) leaves to
        // the chooser.
        tap(768, 792);
        assertFalse(loop.showPause);
        back();
        assertTrue(loop.showPause);
        back();
        assertFalse(loop.showPause);
        tap(PAUSE);
        tap(768, 1006);
        assertEquals(EGMODE.GMODE_MENU, game.GameMode);
        assertTrue(game.menuScreen.blevelChooser);
    }

    @Test
    public void j07_wonLevelGivesStarsUnlocksTheNextAndOffersIt() throws Exception {
        start();
        startLevel(0);
        // playToEnd shoots until bGameOver, so a loss on the first level would fail the levelLose
        // check.
        playToEnd();
        CGameOverPanel panel = game.gameOverPanel;
        assertTrue(panel.bGameoverPanel);
        assertFalse(panel.levelLose);
        assertEquals("WELL DONE!", panel.gameoverPanelLevelHeadlineString);
        CLevel level = game.level.get(0);
        assertTrue(level.completed);
        assertTrue(level.stars > 0);
        // The level keeps the final score of the game, and the win unlocks the next level.
        assertEquals(game.gameLoop.score, level.score);
        assertFalse(game.level.get(1).locked);
        // Stars count up on the panel over time; three seconds are enough to reach the level's
        // stars.
        assertTrue(panel.currentStars < level.stars);
        seconds(3);
        assertEquals(level.stars, panel.currentStars);
        // Progress is already in svs.xml under the save path when the level ends.
        String save = new String(Files.readAllBytes(new File(game.getSavePath("svs.xml")).toPath()));
        assertTrue(save.contains("completed=\"true\""));
        // On the game-over panel, the START_PLAY spot offers the next level.
        tap(START_PLAY);
        assertTrue(game.startPanel.bshowStartPanel);
        assertEquals("Level 2", game.startPanel.startPanelLevelHeadlineString);
    }

    @Test
    public void j08_progressAndSettingsSurviveARestart() {
        start();
        // Mutes the sound and picks theme 1 before playing, so both settings must outlast the
        // restart.
        tap(MENU_SOUND);
        tap(761, 1089);
        startLevel(0);
        playToEnd();
        // (576, 1446) on the game-over panel goes to the chooser.
        tap(576, 1446);
        assertTrue(game.menuScreen.blevelChooser);
        int coins = game.coins;
        int stars = game.level.get(0).stars;
        // restart destroys the activity, so these values can only come from saved data.
        restart();
        assertEquals(coins, game.coins);
        assertEquals(stars, game.level.get(0).stars);
        assertTrue(game.level.get(0).completed);
        assertFalse(game.level.get(1).locked);
        assertTrue(game.noSound);
        assertEquals(1, game.theme);
    }

    @Test
    public void j09_soundButtonMutesAndThemeSwitchesBubbles() {
        start();
        tap(MENU_SOUND);
        assertTrue(game.noSound);
        tap(MENU_SOUND);
        assertFalse(game.noSound);
        // (761, 1089) switches the theme to 1.
        tap(761, 1089);
        assertEquals(1, game.theme);
        startLevel(0);
        Dot dot = game.gameLoop.getDotFromCell(0, 0);
        // A bubble uses the very texture object that the theme's array holds for its type.
        assertSame(game.gameLoop.sbubbleTextures[dot.type], dot.texture);
    }

    @Test
    public void j10_dailyRewardPaysTheFirstDayOnce() {
        start();
        CRewardClass reward = game.menuScreen.rewardClass;
        // A fresh install has the first day's reward waiting.
        assertTrue(reward.bRewardIndicatorActive);
        tap(MENU_REWARDS);
        assertTrue(reward.bRewardPanelActive);
        seconds(1);
        // The first day pays 10 coins: 400 becomes 410 within a second of opening.
        assertEquals(410, game.coins);
        tap(768, 1459);
        assertFalse(reward.bRewardPanelActive);
        // Opening the panel a second time pays nothing, so the coins stay at 410.
        tap(MENU_REWARDS);
        seconds(1);
        back();
        assertFalse(reward.bRewardPanelActive);
        assertEquals(410, game.coins);
    }

    @Test
    public void j11_coinShopShowsPricesAndCreditsAPaidPackOnce() {
        // Added before start, so the price is known when the game loads products; the 800-coin
        // pack has none, so its label stays "buy".
        StandInStore.addProduct("id_400coins", "400 coins", "0,99 EUR");
        start();
        assertEquals("0,99 EUR", game.coins400_SKU_Cost);
        assertEquals("buy", game.coins800_SKU_Cost);
        tap(HUD_ADD_COINS);
        assertTrue(game.purchasePanel.bshow);
        // With no payment queued, the purchase flow adds nothing.
        tap(1072, 767);
        assertEquals(400, game.coins);
        // A paid flow credits 400 coins once, and heldCount must be 0 afterwards.
        StandInStore.payNextFlow();
        tap(1072, 767);
        frames(10);
        assertEquals(800, game.coins);
        assertEquals(0, StandInStore.heldCount());
        // (1159, 576) closes the shop.
        tap(1159, 576);
        assertFalse(game.purchasePanel.bshow);
    }

    @Test
    public void j12_removeAdsIsBoughtAndKept() {
        StandInStore.addProduct("id_removead", "No ads", "1,99 EUR");
        start();
        StandInStore.payNextFlow();
        // (768, 1260) buys the ad remover, and the purchase also credits 400 coins, as the 800
        // shows.
        tap(768, 1260);
        frames(10);
        assertTrue(game.isAdRemoverPurchased);
        assertEquals(800, game.coins);
        restart();
        assertTrue(game.isAdRemoverPurchased);
        // After the restart, the kept purchase means no full-screen ad loads even at index 2, the
        // third level.
        reach(2);
        startLevel(2);
        assertNull(game.interstitial);
    }

    @Test
    public void j13_rewardFilmAddsCoinsAndReloads() {
        start();
        // The film pays 100 at once (400 becomes 500), and a new one is ready within 31 seconds.
        assertTrue(game.isRewardAdLoaded());
        tap(HUD_FILM);
        assertEquals(500, game.coins);
        assertFalse(game.isRewardAdLoaded());
        seconds(31);
        assertTrue(game.isRewardAdLoaded());
    }

    @Test
    public void j14_fullScreenAdLoadsFromLevelThreeAndShowsAtTheEndOfLevelSix() throws Exception {
        start();
        // An empty buyDialog file, as written after the rating dialog was accepted in j15, keeps
        // the rating dialog away at the level end.
        game.openFileOutput("buyDialog", 0).close();
        reach(5);
        // Level 2 is below the ad threshold, so nothing loads.
        startLevel(1);
        assertNull(game.interstitial);
        tap(PAUSE);
        tap(768, 1006);
        // Level 6 loads the ad at its start; at the level end the interstitial is cleared and
        // adTimer is set.
        startLevel(5);
        assertNotNull(game.interstitial);
        playToEnd();
        assertNull(game.interstitial);
        assertTrue(game.adTimer > 0);
    }

    @Test
    @Config(qualifiers = "de-w180dp-h320dp-xhdpi")
    public void j15_ratingDialogAtLevelEndFromLevelFourInGerman() {
        // The qualifier gives a German locale, and index 3 is the fourth level, the first to ask
        // for a rating.
        start();
        reach(3);
        startLevel(3);
        playToEnd();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Magst Du unser Spiel"));
        // Accepting opens the store page and writes buyDialog, after which initBuyDialog returns
        // false.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        frames(2);
        assertEquals("market://details?id=com.prilanor.bubbleshooter",
                shadowOf(game).getNextStartedActivity().getDataString());
        assertTrue(game.getFileStreamPath("buyDialog").exists());
        assertFalse(game.initBuyDialog());
    }

    @Test
    public void j16_linksOpenTheirPagesAndTheLicenceShows() {
        // launch only, so the licence dialog is still open for the check.
        launch();
        AlertDialog licence = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(licence.isShowing());
        licence.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        frames(1);
        // Once the licence is accepted, it does not show on the next start.
        restart();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        String[] pages = {"http://www.facebook.example/gamemaker", "market://search?q=pub:SampleStudio",
            "market://details?id=com.example.marblepowerblast", "market://details?id=com.example.wordmesh"};
        // The buttons are in the same order as pages, and each tap must start exactly that page.
        float[][] buttons = {{968, 1512}, {1168, 1512}, {556, 1815}, {974, 1815}};
        for (int i = 0; i < pages.length; i++) {
            tap(buttons[i]);
            assertEquals(pages[i], shadowOf(game).getNextStartedActivity().getDataString());
        }
        // (368, 1512) shows the licence again.
        tap(368, 1512);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void j17_backOnTheMainMenuClosesTheGame() {
        start();
        // Back on the main menu, with no panel open, finishes the activity.
        back();
        assertTrue(game.isFinishing());
    }
}
