/*
 * A base class for Robolectric tests that drive MainActivity as a player would. It launches the
 * activity with the choreographer paused, moves time in 16 ms frames on the main looper, and turns
 * native game coordinates into view touches through the activity's tileSafeArea and scalefactor.
 * Gestures, level setup and an automatic shooter are all built on frames and touch. Every gesture
 * ends by running frames, so the game has handled it before a test checks state. launch or start
 * must come first, because game and controller are null until then.
 */
package com.prilanor.bubbleshooter;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.android.billingclient.api.StandInStore;
import com.prilanor.engine.GameActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Starts MainActivity as the game joins it, on a small 9:16 phone screen, and plays it through
 * the game's view in native coordinates, one frame at a time on the main looper's clock.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w180dp-h320dp-xhdpi")
public abstract class GameHarness {
    // Native centres of the controls the tests touch.
    static final float[] MENU_PLAY = {768, 775};
    static final float[] MENU_SOUND = {568, 1512};
    static final float[] MENU_REWARDS = {768, 1512};
    static final float[] HUD_ADD_COINS = {528, 48};
    static final float[] HUD_FILM = {692, 48};
    static final float[] START_PLAY = {785, 1410};
    static final float[] PAUSE = {1247, 47};

    ActivityController<MainActivity> controller;
    MainActivity game;
    /**
     * Shared by the DOWN, MOVE and UP events of one gesture so they form a single gesture; press
     * sets it anew.
     */
    private long downTime;

    @Before
    public void emptyStore() {
        // Runs before each test, so products and payments set up by an earlier test do not carry
        // over.
        StandInStore.reset();
    }

    @After
    public void levelsFromAssets() {
        // onSDCard is static and field sets it, so it is reset after each test; otherwise later
        // tests would still load levels from external storage.
        GameActivity.onSDCard = false;
    }

    /** Starts the game, accepts the licence note where it shows, and runs it to the main menu. */
    void start() {
        launch();
        // The licence dialog may not show, as on a restart after it was accepted, so both null and
        // a hidden dialog are allowed.
        AlertDialog licence = ShadowAlertDialog.getLatestAlertDialog();
        if (licence != null && licence.isShowing()) {
            licence.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        // 30 frames of 16 ms, 480 ms in all, take the game past the splash into the menu, as j01
        // checks.
        frames(30);
    }

    void launch() {
        // With the choreographer paused, frames come only when the looper clock moves, and the 16
        // ms delay matches the step in frames, so each step runs one frame.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        game = controller.get();
    }

    void restart() {
        // Tears the activity down fully, so the new one starts from what the game saved.
        controller.pause().stop().destroy();
        start();
    }

    void frames(int count) {
        for (int i = 0; i < count; i++) {
            // Moves the main looper's clock one frame and runs everything due by then, including
            // the frame callback.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    void seconds(float s) {
        // Rounded to whole frames: 0.5 s is 31.25 frames, so 31; 1 s is 62.5, which rounds to 63.
        frames(Math.round(s * 1000 / 16));
    }

    void tap(float[] point) {
        tap(point[0], point[1]);
    }

    void tap(float x, float y) {
        drag(x, y, x, y);
    }

    void drag(float x1, float y1, float x2, float y2) {
        press(x1, y1);
        // A tap sends no moves; a drag moves in ten even steps, one frame each, so the game sees
        // the finger travel.
        int steps = x1 == x2 && y1 == y2 ? 0 : 10;
        for (int i = 1; i <= steps; i++) {
            // Step i lies i/10 of the way: from y 700 to 1500, step 1 is at 780.
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
            frames(1);
        }
        touch(MotionEvent.ACTION_UP, x2, y2);
        frames(2);
    }

    /** A finger goes down and stays for a frame. */
    void press(float x, float y) {
        downTime = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x, y);
        frames(1);
    }

    void touch(int action, float x, float y) {
        // Native to view pixels: subtract the safe-area offset, then divide by scalefactor; with
        // offset 0 and scalefactor 4, native x 768 becomes 192.
        game.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action,
                (x - game.tileSafeArea.X) / game.scalefactor, (y - game.tileSafeArea.Y) / game.scalefactor, 0));
    }

    void back() {
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        frames(2);
    }

    /** The centre of level tile index in the chooser (all ten fit on the screen). */
    static float[] tile(int index) {
        // Five tiles a row, 208 apart: index 7 is column 2, row 1, at (768, 789).
        return new float[] {352 + (index % 5) * 208, 581 + (index / 5) * 208};
    }

    /** Marks the levels before index as completed, as a player who got there. */
    void reach(int index) {
        for (int i = 0; i < index; i++) {
            // Only the flags are set here; checkLevelLock then works out which levels are locked.
            game.level.get(i).completed = true;
        }
        game.checkLevelLock();
    }

    /** Play, the level's tile, then Play on its start panel. */
    void startLevel(int index) {
        // The chooser may already be open, as after leaving a level through the pause menu.
        if (!game.menuScreen.blevelChooser) {
            tap(MENU_PLAY);
        }
        tap(tile(index));
        tap(START_PLAY);
        seconds(0.5f);
    }

    /** Shoots at the screen position of a field bubble, aiming no lower than the game fires. */
    void shootAt(Dot target) {
        float[] p = onScreen(target);
        // The y value is capped one bubble height plus one above the launcher: with a launcher at
        // y 1800 and a height of 100, a target at 1900 is aimed at 1699.
        tap(p[0], Math.min(p[1], game.gameLoop.shotDotPos.Y - game.gameLoop.bubbleHeight - 1));
        seconds(1);
    }

    private float[] onScreen(Dot dot) {
        CGameLoopScreen loop = game.gameLoop;
        // Rows with a non-zero mod2 are shifted by dotOrigin.X, and every row takes the field
        // offsets xOffset and currentYOffset.
        return new float[] {dot.pos.X + loop.xOffset + (dot.mod2 == 0 ? 0 : loop.dotOrigin.X),
            dot.pos.Y + loop.currentYOffset};
    }

    /**
     * Shoots as a player until the level ends: each shot at the lowest bubble of its colour that
     * it can reach in a straight line, else at the lowest bubble.
     */
    void playToEnd() {
        // Stops after 100 shots even if the level has not ended.
        for (int shot = 0; shot < 100 && !game.gameLoop.bGameOver; shot++) {
            shoot();
        }
        seconds(0.5f);
    }

    void shoot() {
        CGameLoopScreen loop = game.gameLoop;
        Dot target = null;
        for (Dot dot : loop.bubbleList) {
            // Skips the shot and next bubbles and any bubble that is not static, such as one being
            // removed.
            if (dot != loop.shotDot && dot != loop.nextDot && dot.status == EBubbleStatus.EBubble_Static
                    && (target == null || rank(dot) > rank(target))) {
                target = dot;
            }
        }
        shootAt(target);
    }

    private int rank(Dot dot) {
        // A reachable bubble of the shot's colour gets 1000 more, so while yIndex stays below
        // 1000, a reachable match in row 2 (1002) beats any other bubble in row 9 (9); within a
        // group, the higher yIndex wins.
        return (dot.type == game.gameLoop.shotDot.type && reachable(dot) ? 1000 : 0) + dot.yIndex;
    }

    /** No other bubble lies within a bubble's width of the straight line from the launcher. */
    private boolean reachable(Dot target) {
        CGameLoopScreen loop = game.gameLoop;
        float[] t = onScreen(target);
        // Points on the segment are the launcher plus along times (dx, dy), with along from 0 to
        // 1.
        float dx = t[0] - loop.shotDotPos.X;
        float dy = t[1] - loop.shotDotPos.Y;
        for (Dot dot : loop.bubbleList) {
            if (dot == target || dot == loop.shotDot || dot == loop.nextDot) {
                continue;
            }
            float[] p = onScreen(dot);
            // Projects the bubble onto the line and clamps to the segment, so a bubble behind the
            // launcher or past the target is measured from the nearer end.
            float along = Math.max(0, Math.min(1, ((p[0] - loop.shotDotPos.X) * dx + (p[1] - loop.shotDotPos.Y) * dy)
                    / (dx * dx + dy * dy)));
            // Any other bubble closer than 110 native units to the segment blocks the shot.
            if (Math.hypot(loop.shotDotPos.X + along * dx - p[0], loop.shotDotPos.Y + along * dy - p[1]) < 110) {
                return false;
            }
        }
        return true;
    }

    /**
     * Loads the level of that index from rows in the level file format, through the game's own
     * loader (levels on external storage), and plays it.
     */
    void field(int index, String... rows) throws IOException {
        // The game reads levels under SDCardDirectory on external storage, so the file is written
        // to test/level under the level's own file name.
        File folder = new File(Environment.getExternalStorageDirectory(), "test/level");
        folder.mkdirs();
        try (FileWriter out = new FileWriter(new File(folder, game.level.get(index).level))) {
            out.write(String.join("\n", rows));
        }
        GameActivity.onSDCard = true;
        GameActivity.SDCardDirectory = "test/";
        game.currentLevelIndex = index;
        // The index is set first, so reset and the mode switch play the level it names.
        game.gameLoop.reset();
        game.switchGameMode(EGMODE.GMODE_GAME);
        seconds(0.5f);
    }

    /** The field bubble at a cell, or null. */
    Dot cell(int x, int y) {
        return game.gameLoop.getDotFromCell(x, y);
    }

    /** Lands the shot dot in a cell next to the bubble it hit, as a shot's flight ends, and lets it settle. */
    void land(int type, int x, int y, Dot hit) {
        Dot shot = game.gameLoop.shotDot;
        shot.setType(type);
        shot.pos.copyFromVector(game.gameLoop.getPosFromTile(x, y));
        // oldPos is set equal to pos, as for a bubble at rest in that cell.
        shot.oldPos.copyFromVector(shot.pos);
        shot.status = EBubbleStatus.EBubble_Shot;
        // Calls the game's collision handling directly, without a flight, so a test decides
        // exactly where the shot lands and what it hit.
        game.gameLoop.shotDotCollided(shot, hit);
        seconds(1);
    }
}
