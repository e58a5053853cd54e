package com.prilanor.bubbleshooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.StandInStore;
import com.prilanor.engine.CDailyReward;
import com.prilanor.engine.Vector2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The rules the jobs rest on, each through the game's own code.
 */
public class RulesTest extends GameHarness {
    /**
     * Nine type-1 bubbles in the even-numbered fields, so as an even row it fills x 0 to 8, and as
     * an odd row it would be empty.
     */
    static final String ROW_OF_ONES = "1,,1,,1,,1,,1,,1,,1,,1,,1";

    @Test
    public void levelFileRowsTakeAlternateFieldsWithGapsAndLetters() throws Exception {
        start();
        // Row 0 reads fields 0, 2 and 4 (1, 2, b), skipping the 9. Row 1 reads fields 1 and 3 (c,
        // D), and row 2 is empty. Row 3 gives s then 0, and row 4 gives a gap then 3 at x 1. The
        // letters b, c, D and s become 100 to 103.
        field(0, "1,9,2,,b", "7,c,,D,S", "", ",s,,0", ",,3");
        int[][] expected = {{0, 0, 1}, {1, 0, 2}, {2, 0, 100}, {0, 1, 101}, {1, 1, 102}, {0, 3, 103}, {1, 3, 0},
            {1, 4, 3}};
        for (int[] e : expected) {
            assertEquals(e[2], cell(e[0], e[1]).type);
        }
        // Past a row's last field, or at an empty field, there is no bubble at all.
        assertNull(cell(3, 0));
        assertNull(cell(2, 1));
        assertNull(cell(0, 2));
        assertNull(cell(0, 4));
    }

    @Test
    public void coinBubblesComeFromLevelIndexTwoUpToHalfTheIndex() throws Exception {
        start();
        // Rows 0 and 2 hold type 1 at x 0 to 8; odd row 1 holds type 2 and odd row 3 type 0, each
        // at x 0 to 7.
        String[] rows = {ROW_OF_ONES, ",2,,2,,2,,2,,2,,2,,2,,2", ROW_OF_ONES, ",0,,0,,0,,0,,0,,0,,0,,0"};
        field(1, rows);
        int most = 0;
        // Level index 1 never gets a coin bubble, whatever a reset draws.
        for (int load = 0; load < 20; load++) {
            game.gameLoop.reset();
            assertEquals(0, coins());
        }
        // At level index 9 a reset lays at most 9 / 2 = 4 coin bubbles, and over twenty resets at
        // least one reset lays some.
        field(9, rows);
        for (int load = 0; load < 20; load++) {
            game.gameLoop.reset();
            most = Math.max(most, coins());
            assertTrue(coins() <= 4);
        }
        assertTrue(most > 0);
        // The count varies from reset to reset, so reset until some coin is on the field.
        while (coins() == 0) {
            game.gameLoop.reset();
        }
        Dot coin = null;
        for (Dot dot : game.gameLoop.bubbleList) {
            // A type-0 bubble is never made a coin.
            assertFalse(dot.isCoin && dot.type == 0);
            coin = dot.isCoin ? dot : coin;
        }
        // Popping one coin bubble banks 10 coins for the level and spawns 8 particles; winning the
        // level then leaves the game total at 410.
        coin.removeDot();
        assertEquals(10, game.gameLoop.currentCoins);
        assertEquals(8, game.gameLoop.particles.size());
        clearFieldAndEnd();
        assertEquals(410, game.coins);
    }

    private int coins() {
        int coins = 0;
        for (Dot dot : game.gameLoop.bubbleList) {
            coins += dot.isCoin ? 1 : 0;
        }
        return coins;
    }

    /** Leaves only the shot and the next bubble, which wins the level on the next frame. */
    private void clearFieldAndEnd() {
        CGameLoopScreen loop = game.gameLoop;
        loop.bubbleList.retainAll(Arrays.asList(loop.shotDot, loop.nextDot));
        loop.bubbleRows.clear();
        frames(2);
    }

    @Test
    public void threeOfAColourPopAndWhatNoLongerHangsFalls() throws Exception {
        start();
        // Row 0 is 1, 1, 2, 2; odd row 1 puts 1 at x 0 and 3 at x 1; row 2 puts 4 at x 0.
        field(0, "1,,1,,2,,2", ",1,,3", "4");
        CGameLoopScreen loop = game.gameLoop;
        // The 2s at x 2 and 3 are only two, so nothing pops and the score stays 0.
        loop.checkTypeAndRemove(cell(2, 0));
        assertNotNull(cell(2, 0));
        assertEquals(0, loop.score);
        // The 1 at (0,1) joins (0,0) and (1,0), and the three pop for 100 each. The 4 at (0,2)
        // below them goes too, and the score gains a further 500. The 3 at (1,1) stays, still
        // touching (2,0).
        loop.checkTypeAndRemove(cell(0, 1));
        assertNull(cell(0, 0));
        assertNull(cell(1, 0));
        assertNull(cell(0, 1));
        assertNull(cell(0, 2));
        assertNotNull(cell(1, 1));
        assertEquals(3 * 100 + 500, loop.score);
    }

    @Test
    public void shotBouncesOffTheSideWallAndSticksToTheGrid() throws Exception {
        start();
        field(0, ROW_OF_ONES);
        Dot shot = game.gameLoop.shotDot;
        shot.setType(2);
        tap(200, 1300);
        assertTrue(shot.direction.X < 0);
        // Step one frame at a time, for at most 60, until the wall turns the shot's X direction.
        for (int i = 0; i < 60 && shot.direction.X < 0; i++) {
            frames(1);
        }
        assertTrue(shot.direction.X > 0);
        // Row 0 is full, so the shot settles in row 1, in the cell it records, at X = column ×
        // 128.
        seconds(1);
        assertEquals(EBubbleStatus.EBubble_Static, shot.status);
        assertEquals(1, shot.yIndex);
        assertEquals(shot, cell(shot.xIndex, 1));
        assertEquals(shot.xIndex * 128, shot.pos.X, 0);

        // Reaching the top edge in the frame that it touches a bubble, the shot sticks once.
        field(0, "1");
        shot = game.gameLoop.shotDot;
        shot.setType(2);
        shot.pos.X = 80;
        shot.pos.Y = 10;
        shot.shot(new Vector2(0, -1));
        seconds(1);
        assertEquals(shot, cell(1, 0));
        assertNull(cell(0, 1));
    }

    @Test
    public void typeZeroBubblePopsAloneAndTheShotFliesOn() throws Exception {
        start();
        field(0, ROW_OF_ONES, ",,,0");
        // Field 3 of odd row 1 puts the type-0 bubble at (1,1), under row 0's ones.
        Dot zero = cell(1, 1);
        game.gameLoop.shotDot.setType(2);
        shootAt(zero);
        // Only the type-0 bubble pops, for 100; the type-2 shot survives and settles in row 1.
        assertEquals(100, game.gameLoop.score);
        assertFalse(game.gameLoop.bubbleList.contains(zero));
        assertEquals(2, game.gameLoop.lastShotDot.type);
        assertEquals(1, game.gameLoop.lastShotDot.yIndex);
    }

    @Test
    public void bombsExplodeTheirNeighboursAndChain() throws Exception {
        start();
        // Row 0 is 1, b, b, 1, 2, 2 at x 0 to 5. Clearing x 0 to 3 needs the second bomb to go off
        // too, and (4,0) stays because it is beside neither bomb.
        field(0, "1,,b,,b,,1,,2,,2");
        land(3, 0, 1, cell(0, 0));
        for (int x = 0; x < 4; x++) {
            assertNull(cell(x, 0));
        }
        assertNotNull(cell(4, 0));
        assertTrue(game.gameLoop.score >= 500);
    }

    @Test
    public void colourChangerTurnsItselfAndItsNeighboursToTheShotsColour() throws Exception {
        start();
        field(0, "1,,c,,2,,2,,4");
        // Row 0 is 1, c, 2, 2, 4. The type-5 shot turns (0,0), the changer at (1,0) and (2,0) to 5
        // and leaves (3,0) at 2. The new run of 5s pops nothing, as the score stays 0.
        land(5, 0, 1, cell(0, 0));
        for (int x = 0; x < 3; x++) {
            assertEquals(5, cell(x, 0).type);
        }
        assertEquals(2, cell(3, 0).type);
        assertEquals(0, game.gameLoop.score);
    }

    @Test
    public void deathBubbleLosesTheLevelThenReplayAndBack() throws Exception {
        start();
        // The d gives type 102 at (1,0); landing beside it ends the level as lost, and level 0
        // stays not completed.
        field(0, "1,,d,,2,,2");
        land(3, 0, 1, cell(0, 0));
        assertTrue(game.gameLoop.bGameOver);
        assertTrue(game.gameOverPanel.levelLose);
        assertEquals("YOU LOSE!", game.gameOverPanel.gameoverPanelLevelHeadlineString);
        assertFalse(game.level.get(0).completed);
        // Replaying lays the same field again, with the 102 back at (1,0).
        tap(START_PLAY);
        assertFalse(game.gameLoop.bGameOver);
        assertEquals(102, cell(1, 0).type);
        land(3, 0, 1, cell(0, 0));
        // Back after the second loss leads to the menu with the level chooser open.
        back();
        assertEquals(EGMODE.GMODE_MENU, game.GameMode);
        assertTrue(game.menuScreen.blevelChooser);
    }

    @Test
    public void itemsClearAColourSplashTheNeighboursAndAddARow() throws Exception {
        start();
        CGameLoopScreen loop = game.gameLoop;
        field(0, "1,,2,,1,,2,,1");
        // The cleaner removes all three 1s in row 0, even with 2s between them, at 100 plus 30
        // each, and leaves the 2s.
        land(loop.cleanerType, 0, 1, cell(0, 0));
        assertEquals(3 * (100 + 30), loop.score);
        assertNull(cell(0, 0));
        assertNull(cell(4, 0));
        assertEquals(2, cell(1, 0).type);

        // Row 0 is 1 at x 0 to 5; odd row 1 has 2, 3, 4 at x 0 to 2; row 2 has 5 at x 0 and 7 at x
        // 2.
        field(0, "1,,1,,1,,1,,1,,1", ",2,,3,,4", "5,,,,7");
        land(loop.splashType, 1, 2, cell(1, 1));
        // Around the hit bubble (1,1), the splash clears the side cells (0,1) and (2,1), the cells
        // above (1,0) and (2,0), and (2,2) below. (0,0) and (3,0) are not beside it and stay.
        for (int[] c : new int[][] {{0, 1}, {2, 1}, {1, 0}, {2, 0}, {2, 2}}) {
            assertNull(cell(c[0], c[1]));
        }
        assertNotNull(cell(0, 0));
        assertNotNull(cell(3, 0));
        // A splash shot that reaches the top edge without a hit bubble pops nothing.
        field(0, "1");
        loop.shotDot.setType(loop.splashType);
        tap(1200, 300);
        seconds(1);
        assertNotNull(cell(0, 0));
        assertEquals(0, loop.score);

        field(0, ROW_OF_ONES);
        int zone = loop.dangerZone;
        float y = loop.yOffset;
        // The add item lowers yOffset by 112, one row's step, and raises dangerZone by one.
        land(loop.addType, 0, 1, cell(0, 0));
        assertEquals(zone + 1, loop.dangerZone);
        assertEquals(y - 112, loop.yOffset, 0);
    }

    @Test
    public void fieldScrollsDownAsTheDangerZoneShrinksUntilTheLevelIsLost() throws Exception {
        start();
        String odd = ",2,,1,,2,,1,,2,,1,,2,,1";
        // Eight rows alternate even rows of 1s with odd rows of 2 and 1.
        field(0, ROW_OF_ONES, odd, ROW_OF_ONES, odd, ROW_OF_ONES, odd, ROW_OF_ONES, odd);
        CGameLoopScreen loop = game.gameLoop;
        float y = loop.currentYOffset;
        int zone = loop.dangerZone;
        // Four calls leave the zone unchanged. The fifth call below shrinks it by one, and half a
        // second later currentYOffset has moved down by 112.
        for (int i = 0; i < 4; i++) {
            loop.calcDangerZone();
        }
        assertEquals(zone, loop.dangerZone);
        loop.calcDangerZone();
        loop.calcYOffset();
        seconds(0.5f);
        assertEquals(zone - 1, loop.dangerZone);
        assertEquals(y + 112, loop.currentYOffset, 0);
        // Keep shrinking it, five calls per drop, for up to twenty drops, until the game is over.
        for (int drop = 0; drop < 20 && !loop.bGameOver; drop++) {
            for (int i = 0; i < 5; i++) {
                loop.calcDangerZone();
            }
            loop.calcYOffset();
            seconds(0.5f);
        }
        assertTrue(loop.bGameOver);
        assertTrue(game.gameOverPanel.levelLose);
    }

    @Test
    public void starsComeFromShotsPerStartingBubbleAndAreNeverLowered() {
        start();
        startLevel(0);
        CGameLoopScreen loop = game.gameLoop;
        // With 20 starting bubbles, 7 shots (0.35 per bubble) earn 3 stars, 8 to 14 shots earn 2,
        // 15 to 18 earn 1 and 19 earn none.
        int[][] cases = {{7, 3}, {8, 2}, {14, 2}, {15, 1}, {18, 1}, {19, 0}};
        for (int[] c : cases) {
            loop.reset();
            loop.bubbleStartCount = 20;
            loop.shotsPerformed = c[0];
            clearFieldAndEnd();
            assertEquals(c[1], game.gameOverPanel.stars);
        }
        // Level 0 keeps its best result, 3 stars, though later results were worse.
        assertEquals(3, game.level.get(0).stars);
    }

    @Test
    public void dailyRewardStreakCountsCalendarDays() throws Exception {
        start();
        // A first start begins a streak of 1.
        assertEquals(1, CDailyReward.rewardCount);
        File file = new File(game.getFilesDir(), "dailyReward");
        int today;
        // The file holds the day number the game wrote at this start, followed by the streak
        // count.
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            today = in.readInt();
        }
        // A file saying yesterday with a streak of 2 gives 3 today; claiming it brings the coins
        // to 450.
        streak(file, today - 1, 2);
        assertEquals(3, CDailyReward.rewardCount);
        tap(MENU_REWARDS);
        seconds(1);
        assertEquals(450, game.coins);
        // Starting again on the same day keeps the streak and shows no reward waiting, since
        // today's has been taken.
        restart();
        assertEquals(3, CDailyReward.rewardCount);
        assertFalse(game.menuScreen.rewardClass.bRewardIndicatorActive);
        // Yesterday with a streak of 6 gives 7, whose claim adds 200.
        streak(file, today - 1, 6);
        assertEquals(7, CDailyReward.rewardCount);
        tap(MENU_REWARDS);
        seconds(1);
        assertEquals(650, game.coins);
        // A streak whose last day is two days back starts over at 1.
        streak(file, today - 2, 7);
        assertEquals(1, CDailyReward.rewardCount);
    }

    /** The streak as the file keeps it, then a start. */
    private void streak(File file, int day, int count) throws Exception {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeInt(day);
            out.writeInt(count);
        }
        restart();
    }

    @Test
    public void saveKeepsEveryFieldAcrossARestart() {
        start();
        game.coins = 1234;
        game.currentLevelIndex = 2;
        game.coinsPurchased = true;
        game.isAdRemoverPurchased = true;
        game.gameTime = 77;
        CLevel level = game.level.get(1);
        level.stars = 2;
        level.score = 5000;
        level.needToComplete = 3;
        level.completed = true;
        restart();
        level = game.level.get(1);
        assertEquals(1234, game.coins);
        assertEquals(2, game.currentLevelIndex);
        assertTrue(game.coinsPurchased);
        assertTrue(game.isAdRemoverPurchased);
        assertEquals(77, game.gameTime, 0);
        assertEquals(2, level.stars);
        assertEquals(5000, level.score);
        assertEquals(3, level.needToComplete);
        assertTrue(level.completed);
        // With level 1 completed and currentLevelIndex 2, level 2 comes back unlocked and level 3
        // still locked.
        assertFalse(game.level.get(2).locked);
        assertTrue(game.level.get(3).locked);
    }

    @Test
    public void purchaseTheStoreStillHoldsIsCreditedOnceAtStartAndConsumed() {
        // The test buys with a client of its own before the game starts, so the store already
        // holds the purchase when the game first connects.
        StandInStore.addProduct("id_800coins", "800 coins", "1,99 EUR");
        StandInStore.payNextFlow();
        BillingClient client = BillingClient.newBuilder(RuntimeEnvironment.getApplication())
                .setListener((result, purchases) -> { }).enablePendingPurchases().build();
        client.querySkuDetailsAsync(SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList("id_800coins")).setType(BillingClient.SkuType.INAPP).build(),
                (result, details) -> client.launchBillingFlow(null,
                        BillingFlowParams.newBuilder().setSkuDetails(details.get(0)).build()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, StandInStore.heldCount());
        start();
        // At start the game finds the held purchase, credits its coins once and consumes it, so
        // the store holds none.
        seconds(1);
        assertEquals(1200, game.coins);
        assertEquals(0, StandInStore.heldCount());
    }

    @Test
    public void ratingDialogNoThanksIsRemembered() {
        start();
        // The first call shows the rating dialog and returns true.
        assertTrue(game.initBuyDialog());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you like our game ? please support us with a rating", shadowOf(dialog).getMessage());
        // Choosing the negative button opens nothing and is remembered, so the next call does not
        // show the dialog.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        frames(2);
        assertNull(shadowOf(game).getNextStartedActivity());
        assertFalse(game.initBuyDialog());
    }
}
