/*
 * Pairs a bitmap with a native size given by the caller, not read from the bitmap, and precomputes
 * the half sizes.
 */
package com.prilanor.engine;

import android.graphics.Bitmap;

/**
 * A loaded image. Width and Height are in native units, whatever scale the bitmap was loaded at.
 */
public class Texture2D {
    public final Bitmap bitmap;
    public final int Width;
    public final int Height;
    public final float halfWidth;
    public final float halfHeight;

    public Texture2D(Bitmap bitmap, int width, int height) {
        this.bitmap = bitmap;
        Width = width;
        Height = height;
        // Float division keeps odd sizes exact: a width of 5 gives 2.5.
        halfWidth = width / 2f;
        halfHeight = height / 2f;
    }
}
