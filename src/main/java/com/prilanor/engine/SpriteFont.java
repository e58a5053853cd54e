/*
 * Loads a TrueType asset into an anti-aliased Paint at one fixed size and measures text with that
 * same Paint.
 */
package com.prilanor.engine;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * A TrueType font from the assets, sized in native units.
 */
public class SpriteFont {
    // Fits a line into the 96 px HUD.
    private static final float TEXT_SIZE = 64;

    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float Height;

    public static SpriteFont loadSpriteFont(Context context, ContentManager content, String name) {
        SpriteFont font = new SpriteFont();
        // name is given without extension; ".ttf" is appended before the asset is opened.
        font.paint.setTypeface(Typeface.createFromAsset(context.getAssets(), name + ".ttf"));
        font.paint.setTextSize(TEXT_SIZE);
        // Read after setTextSize, so Height is the line spacing at the fixed size.
        font.Height = font.paint.getFontSpacing();
        return font;
    }

    public Vector2 MeasureString(String text) {
        // The width comes from the Paint, and the height is always that one stored line spacing.
        return new Vector2(paint.measureText(text), Height);
    }
}
