/*
 * A snapshot of one frame's primary touch: a down flag and a single position.
 */
package com.prilanor.engine;

/**
 * The touch input of one frame in native coordinates. Only the primary pointer is kept; after it
 * lifted, Position still gives where it lifted.
 */
public class TouchState {
    private final boolean touched;
    private final Vector2 position;

    TouchState(boolean touched, float x, float y) {
        this.touched = touched;
        position = new Vector2(x, y);
    }

    public boolean AnyTouch() {
        return touched;
    }

    /**
     * index is ignored, and every call returns the one Vector2 this state holds, so a caller's
     * change to it shows in later calls.
     */
    public Vector2 Position(int index) {
        return position;
    }
}
