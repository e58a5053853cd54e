/*
 * Turns a 0 to 1 RGBA colour into the packed Android colour that step clears the frame to; the
 * colour is black until it is set.
 */
package com.prilanor.engine;

/**
 * Holds the colour the frame is cleared to before each Draw.
 */
public class GameRenderer {
    int clearColor = android.graphics.Color.BLACK;

    public void setClearColor(float r, float g, float b, float a) {
        // Example: 0.5 in a channel gives 127.5, which rounds to 128.
        clearColor = android.graphics.Color.argb(Math.round(a * 255), Math.round(r * 255), Math.round(g * 255),
                Math.round(b * 255));
    }
}
