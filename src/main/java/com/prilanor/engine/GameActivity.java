/*
 * Owns the engine's frame. onCreate derives a scale from native units to pixels, builds an
 * offscreen screen-sized bitmap whose canvas draws in native units, and creates the sprite batch,
 * the content manager and the view. Each Choreographer frame runs step, which loads content once,
 * moves the touch states on, measures the elapsed time and calls the listener's Update and Draw;
 * after that the view copies the bitmap to the screen. A subclass must call setScaleToWidth,
 * setNativeResolution and setContentView with a gameFrame, and set showLicenseScreenOnStart,
 * before super.onCreate, because onCreate reads all of them.
 */
package com.prilanor.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Choreographer;
import android.view.View;
import android.widget.FrameLayout;

import com.prilanor.bubbleshooter.R;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;
import java.util.Vector;

/**
 * The game's activity: sets up the native coordinate space, runs the loop on Choreographer frames
 * and keeps the input of each frame.
 */
public class GameActivity extends Activity {
    /**
     * Static, so layout and screen code can draw without a reference to the activity; every
     * onCreate replaces it.
     */
    public static SpriteBatch spriteBatch;
    public static boolean onSDCard;
    public static String SDCardDirectory = "";
    private static final Random random = new Random();

    public ContentManager Content;
    public GameRenderer Renderer;
    public Locale locale;
    public String language;
    /** Native units per screen pixel. */
    public float scalefactor;
    /**
     * ContentManager reads this whenever it loads a texture, so set it before the first frame,
     * when LoadContent runs.
     */
    public float textureScaleFactor = 1;
    /** The part of the native space the screen shows. */
    public CRectangle tileSafeArea;
    /**
     * Both fields start as the same idle state, so the first frame never sees a release.
     */
    public TouchState currentToucheState = new TouchState(false, 0, 0);
    public TouchState previousToucheState = currentToucheState;
    public boolean noSound;
    public int soundChannels = 16;
    public boolean isAdRemoverPurchased;
    public boolean showLicenseScreenOnStart;
    public boolean buttonLicenseNeeded;

    /**
     * Must be set before the view is attached and before the first frame, since GameView and step
     * call it without a null check.
     */
    GameListener listener;
    /**
     * The bitmap that the whole game draws into; GameView only copies it to the screen.
     */
    Bitmap frame;
    SoundPool soundPool;
    private Canvas frameCanvas;
    private GameView view;
    private boolean scaleToWidth;
    private float nativeWidth;
    private float nativeHeight;
    private boolean contentLoaded;
    private boolean backPressed;
    private long lastFrameTime;

    private final Choreographer.FrameCallback frameCallback = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            // Choreographer callbacks fire once, so each frame posts the next one, and onPause
            // removes the pending callback to stop the loop.
            Choreographer.getInstance().postFrameCallback(this);
            step();
        }
    };

    public void setScaleToWidth(boolean scaleToWidth) {
        this.scaleToWidth = scaleToWidth;
    }

    public void setNativeResolution(float w, float h) {
        nativeWidth = w;
        nativeHeight = h;
    }

    public void setGameListener(GameListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CFileSystem.init(this);
        locale = getResources().getConfiguration().getLocales().get(0);
        language = locale.getLanguage();

        // Scale by one side and centre the other: a 720x1280 screen shows X=192, Width=1152.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        if (scaleToWidth) {
            // In width mode the whole native width fits, and the shown height may be larger or
            // smaller than nativeHeight. A negative Y in tileSafeArea means the screen also shows
            // space above the native area.
            scalefactor = nativeWidth / width;
            float shown = height * scalefactor;
            tileSafeArea = new CRectangle(0, (nativeHeight - shown) / 2, nativeWidth, shown);
        } else {
            scalefactor = nativeHeight / height;
            float shown = width * scalefactor;
            tileSafeArea = new CRectangle((nativeWidth - shown) / 2, 0, shown, nativeHeight);
        }
        frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frameCanvas = new Canvas(frame);
        // The canvas scale undoes scalefactor and the translation moves the safe area's corner to
        // pixel 0,0, so everything drawn later uses native coordinates.
        frameCanvas.scale(1 / scalefactor, 1 / scalefactor);
        frameCanvas.translate(-tileSafeArea.X, -tileSafeArea.Y);

        spriteBatch = new SpriteBatch(frameCanvas);
        Content = new ContentManager(this);
        Renderer = new GameRenderer();
        // The view is created only after scalefactor and tileSafeArea exist, because its touch
        // handling reads both.
        view = new GameView(this);
        ((FrameLayout) findViewById(R.id.gameFrame)).addView(view);
        createBuyDialog();
        // buttonLicenseNeeded is set whenever the option is on, whether or not the dialog shows
        // now; the dialog appears only while the private file "license" is missing.
        if (showLicenseScreenOnStart) {
            buttonLicenseNeeded = true;
            if (!getFileStreamPath("license").exists()) {
                showLicenseScreen();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CDailyReward.update();
        // Time spent paused does not count as a frame's time.
        resetUpdateTimer();
        // Restarts the frame loop that onPause stopped.
        Choreographer.getInstance().postFrameCallback(frameCallback);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Choreographer.getInstance().removeFrameCallback(frameCallback);
    }

    /**
     * One step of the loop. Content is loaded on the first frame, after the subclass has set
     * textureScaleFactor.
     */
    private void step() {
        if (!contentLoaded) {
            contentLoaded = true;
            listener.LoadContent(Content);
            // Loading can take long, so the timer is reset to keep that time out of the first
            // frame's deltaTime.
            resetUpdateTimer();
        }
        // The old current state becomes previous before the new snapshot is taken, which lets
        // CButtonContainer detect a release as a previous touch followed by none.
        previousToucheState = currentToucheState;
        currentToucheState = view.takeTouchState();
        long now = SystemClock.uptimeMillis();
        // Example: frames at 1000 ms and 1016 ms give a deltaTime of 0.016 s.
        float deltaTime = (now - lastFrameTime) / 1000f;
        lastFrameTime = now;
        listener.Update(deltaTime);
        // onBackPressed and step both run on the main thread, so a press cannot land between
        // Update and this reset and get lost.
        backPressed = false;
        // Every frame starts from the clear colour, so Draw has to redraw everything.
        frameCanvas.drawColor(Renderer.clearColor);
        listener.Draw();
        // invalidate makes GameView's onDraw copy the finished bitmap to the screen.
        view.invalidate();
    }

    public void resetUpdateTimer() {
        lastFrameTime = SystemClock.uptimeMillis();
    }

    /**
     * True through the one Update after Back was pressed.
     */
    public boolean isPressedBack() {
        return backPressed;
    }

    @Override
    public void onBackPressed() {
        // The screens handle Back; the activity does not close by itself.
        backPressed = true;
    }

    public void Exit() {
        finish();
    }

    public void hideBar() {
        // Sticky immersive mode with the status and navigation bars hidden; the layout flags keep
        // the view's size stable while the bars come and go.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    public void hideAd() {
        // This engine shows no ad view, so there is nothing to hide.
    }

    public static int randomNext(int n) {
        // Returns a value from 0 to n-1; n must be positive or nextInt throws.
        return random.nextInt(n);
    }

    /**
     * The file names of an asset folder, or of that folder under SDCardDirectory on external
     * storage when onSDCard is set, sorted by name.
     */
    public Vector<String> getFileList(String folder) {
        Vector<String> files = new Vector<String>();
        if (onSDCard) {
            // The parts are joined as given, so a non-empty SDCardDirectory needs its own trailing
            // slash.
            files.addAll(Arrays.asList(new File(Environment.getExternalStorageDirectory() + "/" + SDCardDirectory
                    + folder).list()));
        } else {
            try {
                files.addAll(Arrays.asList(getAssets().list(folder)));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Sorted in String order, so "level10" comes before "level2".
        Collections.sort(files);
        return files;
    }

    public String getLoadPath(String name) {
        return new File(getFilesDir(), name).getAbsolutePath();
    }

    public String getSavePath(String name) {
        return new File(getFilesDir(), name).getAbsolutePath();
    }

    /**
     * The licence and privacy note; OK writes the private file "license", so it is not shown at
     * start again.
     */
    public void showLicenseScreen() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.license_text)
                .setPositiveButton(R.string.license_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Only the file's existence matters, as checked in onCreate; its
                            // content is never read.
                            openFileOutput("license", MODE_PRIVATE).close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .show();
    }

    public void showFaceBookSite() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.example/gamemaker")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the rating dialog while it was never answered (the private file "buyDialog" is
     * missing).
     */
    public boolean initBuyDialog() {
        if (getFileStreamPath("buyDialog").exists()) {
            return false;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showBuyDialog();
            }
        });
        // True means the dialog was requested, not that the user answered it.
        return true;
    }

    public void createBuyDialog() {
    }

    public void showBuyDialog() {
    }

    /**
     * GameView fills each snapshot with the last touch position in native units, even when no
     * finger is down.
     */
    public Vector2 getCurrentTouchPos() {
        return currentToucheState.Position(0);
    }
}
