/*
 * Runs a text script against MainActivity as a player would: each line is split into an action and
 * its numbers, run in order, and followed by a report of opened pages, a showing dialog or the
 * activity finishing. Time moves only in frames, which advance the main looper 16 ms at a time
 * with the choreographer paused, so the same script always plays the same way. Touches and back
 * presses go to a showing dialog before the game, and screenshots draw the dialog over the game's
 * view into a PNG under target/play.
 */
package com.prilanor.bubbleshooter;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/**
 * The game's start here: plays MainActivity as a player would, from a script of one action a
 * line (mvn test -Dtest=Play -Dscript=FILE). Coordinates are the game's native 1536x2048 ones.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
    /**
     * Used both as the choreographer's frame delay and as the looper step, so each step runs one
     * frame.
     */
    private static final int FRAME_MS = 16;

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Test
    public void play() throws Exception {
        String script = System.getProperty("script");
        // With no script property, it waits three seconds, saves a screenshot named start and
        // prints the state.
        List<String> lines = script == null
                ? Arrays.asList("wait 3", "screenshot start", "state")
                : Files.readAllLines(Paths.get(script));
        start();
        for (String line : lines) {
            // Splitting on runs of whitespace allows extra spaces; a blank line becomes one empty
            // word and is skipped, like a line starting with #.
            String[] w = line.trim().split("\\s+");
            if (w[0].isEmpty() || w[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            switch (w[0]) {
                // wait takes seconds: 1.5 becomes round(1500 / 16) = 94 frames.
                case "wait": frames(Math.round(Float.parseFloat(w[1]) * 1000 / FRAME_MS)); break;
                // A tap is a drag with both points equal, which sends no moves.
                case "tap": touch(num(w[1]), num(w[2]), num(w[1]), num(w[2])); break;
                case "drag": touch(num(w[1]), num(w[2]), num(w[3]), num(w[4])); break;
                case "back": back(); break;
                // pause runs no frames; resume runs one afterwards.
                case "pause": controller.pause(); break;
                case "resume": controller.resume(); frames(1); break;
                // Destroys the activity and starts a new one, so a script can check what outlasts
                // a restart.
                case "restart": controller.pause().stop().destroy(); start(); break;
                case "screenshot": screenshot(w[1]); break;
                case "state":
                    // gameLoop may not exist yet, and then its score prints as 0.
                    System.out.println("mode=" + activity.GameMode + " coins=" + activity.coins
                            + " level=" + activity.currentLevelIndex
                            + " score=" + (activity.gameLoop == null ? 0 : activity.gameLoop.score));
                    break;
                // An unknown action stops the run and names the offending line.
                default: throw new IllegalArgumentException("unknown action: " + line);
            }
            report();
        }
    }

    private void start() {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(FRAME_MS));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        frames(1);
    }

    private void frames(int count) {
        for (int i = 0; i < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
        }
    }

    private static float num(String s) {
        return Float.parseFloat(s);
    }

    /** Down at the first point, a few frames of moves to the second, then up there. */
    private void touch(float x1, float y1, float x2, float y2) {
        long down = SystemClock.uptimeMillis();
        send(down, MotionEvent.ACTION_DOWN, x1, y1);
        frames(1);
        // Equal points make a tap with no moves; otherwise there are ten moves, one frame each.
        int steps = (x1 == x2 && y1 == y2) ? 0 : 10;
        for (int i = 1; i <= steps; i++) {
            // Step i lies i/10 of the way: from 100 to 600, step 1 is at 150.
            send(down, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
            frames(1);
        }
        send(down, MotionEvent.ACTION_UP, x2, y2);
        frames(1);
    }

    /** A touch goes to the window in front: an open dialog (centred on the screen), else the game. */
    private void send(long downTime, int action, float x, float y) {
        // Native to view pixels: subtract the safe-area offset, then divide by scalefactor.
        float px = (x - activity.tileSafeArea.X) / activity.scalefactor;
        float py = (y - activity.tileSafeArea.Y) / activity.scalefactor;
        Dialog dialog = showingDialog();
        if (dialog != null) {
            View root = activity.getWindow().getDecorView();
            View view = dialog.getWindow().getDecorView();
            // A dialog is centred, so its coordinates start half the size difference in: a
            // 720-wide window and a 600-wide dialog shift x by 60.
            px -= (root.getWidth() - view.getWidth()) / 2f;
            py -= (root.getHeight() - view.getHeight()) / 2f;
        }
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, px, py, 0);
        if (dialog != null) {
            dialog.dispatchTouchEvent(event);
        } else {
            activity.dispatchTouchEvent(event);
        }
        // The event is recycled after dispatch, so nothing may keep it.
        event.recycle();
    }

    private static Dialog showingDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the most recent dialog is checked; an older one still showing behind it is not
        // found.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Back goes to the window in front: an open dialog, else the game. */
    private void back() {
        Dialog dialog = showingDialog();
        if (dialog != null) {
            // A showing dialog takes the back press, so it does not reach the game.
            dialog.onBackPressed();
        } else {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        frames(1);
    }

    /** Says what a player would notice besides the game's screen: a page opened, a dialog, the end. */
    private void report() {
        Intent started;
        // Drains every activity started since the last report, so each one prints once.
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            System.out.println("  opened: " + started.getData());
        }
        Dialog dialog = showingDialog();
        // Only alert dialogs have their message printed.
        if (dialog instanceof AlertDialog) {
            System.out.println("  dialog: " + shadowOf((AlertDialog) dialog).getMessage());
        }
        if (activity.isFinishing()) {
            System.out.println("  the game closed");
        }
    }

    private void screenshot(String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap has the window's size in view pixels, not native units.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = showingDialog();
        if (dialog != null) {
            View view = dialog.getWindow().getDecorView();
            // The same centring as send, so the dialog appears where a player sees it.
            canvas.translate((root.getWidth() - view.getWidth()) / 2f, (root.getHeight() - view.getHeight()) / 2f);
            view.draw(canvas);
        }
        // The path is relative to the working directory; the folder is created when missing, and
        // an existing file is overwritten.
        File file = new File("target/play/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + file.getPath());
    }
}
