/*
 * Sits in the activity's gameFrame, copies the shared frame bitmap on every invalidate and
 * converts touch events into native coordinates. The game loop pulls one TouchState per frame
 * through takeTouchState, while onTouchEvent updates the fields between frames; both run on the
 * main thread.
 */
package com.prilanor.engine;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the engine's frame bitmap and collects the touches for the next frame.
 */
class GameView extends View {
    private final GameActivity activity;
    private float touchX;
    private float touchY;
    private boolean down;
    // A touch that went down and up between two frames is still seen down for one frame.
    private boolean downSinceSnapshot;

    GameView(GameActivity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * The touches of now; clears the latched down.
     */
    TouchState takeTouchState() {
        // Example: a tap that went down and up between two frames gives one state with a touch and
        // then one without, so CButtonContainer still sees the release.
        TouchState state = new TouchState(down || downSinceSnapshot, touchX, touchY);
        downSinceSnapshot = false;
        return state;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The inverse of the frame canvas transform: with scalefactor 1.6 and X 192, pixel 100
        // maps to native 352.
        touchX = event.getX(0) * activity.scalefactor + activity.tileSafeArea.X;
        touchY = event.getY(0) * activity.scalefactor + activity.tileSafeArea.Y;
        // Only pointer index 0 is tracked, so a second finger going down or up falls into default
        // and changes nothing.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down = true;
                downSinceSnapshot = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                down = false;
                break;
            default:
                break;
        }
        // Returning true keeps the rest of the gesture coming after ACTION_DOWN.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn at 0,0 without scaling, since the frame bitmap already has the screen's size.
        canvas.drawBitmap(activity.frame, 0, 0, null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // This fires when onCreate adds the view, so the listener must be set by then.
        activity.listener.newSufaceCreated();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        activity.listener.surfaceChanged();
    }
}
