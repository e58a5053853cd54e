/*
 * Offers a sprite-batch style API on a Canvas. Each Draw maps the texture's native size, or a
 * given rectangle, to a destination RectF and draws the bitmap through one reused Paint, while
 * tint turns the game's premultiplied Color into the Paint's alpha and a LightingColorFilter. The
 * rotating overloads save the canvas matrix, translate, rotate and scale around the origin, draw,
 * and then restore. The constructor is package-private and takes the frame canvas, so GameActivity
 * is the one that creates it.
 */
package com.prilanor.engine;

import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Draws on the frame's canvas, whose matrix maps native coordinates to screen pixels. Every draw
 * goes straight to the canvas, so Begin and End only mark a batch.
 */
public class SpriteBatch {
    private final Canvas canvas;
    /**
     * One Paint serves every draw, so tint's settings last only until the next draw; bitmap
     * filtering smooths scaled images.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every draw to avoid allocating a rectangle per sprite.
     */
    private final RectF destination = new RectF();
    private final Rect source = new Rect();

    SpriteBatch(Canvas canvas) {
        this.canvas = canvas;
    }

    public void Begin() {
    }

    public void End() {
    }

    public void Draw(Texture2D texture, Vector2 position, Color color) {
        // Width and Height are native sizes, so a bitmap loaded smaller is stretched back to them.
        destination.set(position.X, position.Y, position.X + texture.Width, position.Y + texture.Height);
        canvas.drawBitmap(texture.bitmap, null, destination, tint(color));
    }

    public void Draw(Texture2D texture, CRectangle destinationRectangle, Color color) {
        destination.set(destinationRectangle.X, destinationRectangle.Y,
                destinationRectangle.X + destinationRectangle.Width,
                destinationRectangle.Y + destinationRectangle.Height);
        canvas.drawBitmap(texture.bitmap, null, destination, tint(color));
    }

    /**
     * Draws the texture, or its sourceRectangle part (native units), rotated (radians) and scaled
     * around origin, which lands on position.
     */
    public void Draw(Texture2D texture, Vector2 position, CRectangle sourceRectangle, Color color, float rotation,
            Vector2 origin, float scale, SpriteEffects effects, float depth) {
        Rect src = null;
        float width = texture.Width;
        float height = texture.Height;
        // The source rectangle is given in native units and converted to bitmap pixels. Example: a
        // 256-wide texture loaded as a 128-pixel bitmap gives f = 0.5, so a source X of 64 reads
        // from pixel 32.
        if (sourceRectangle != null) {
            // The bitmap may be loaded smaller than its native size.
            float f = texture.bitmap.getWidth() / (float) texture.Width;
            source.set(Math.round(sourceRectangle.X * f), Math.round(sourceRectangle.Y * f),
                    Math.round((sourceRectangle.X + sourceRectangle.Width) * f),
                    Math.round((sourceRectangle.Y + sourceRectangle.Height) * f));
            src = source;
            width = sourceRectangle.Width;
            height = sourceRectangle.Height;
        }
        canvas.save();
        transform(position, rotation, scale);
        // After transform the canvas origin sits at position, so shifting the destination by
        // -origin puts origin on position, and rotation and scale turn around it. Example: origin
        // (16,16) centres a 32x32 sprite on position.
        destination.set(-origin.X, -origin.Y, width - origin.X, height - origin.Y);
        canvas.drawBitmap(texture.bitmap, src, destination, tint(color));
        canvas.restore();
    }

    /**
     * position is the top-left of the text.
     */
    public void DrawString(SpriteFont font, String text, Vector2 position, Color color) {
        DrawString(font, text, position, color, 0, Vector2.Zero, 1, SpriteEffects.None, 0);
    }

    public void DrawString(SpriteFont font, String text, Vector2 position, Color color, float rotation,
            Vector2 origin, float scale, SpriteEffects effects, float depth) {
        Paint textPaint = font.paint;
        // A fully transparent colour gives 0 here, so unpremultiplied never divides by zero.
        textPaint.setColor(color.a > 0 ? unpremultiplied(color) : 0);
        canvas.save();
        transform(position, rotation, scale);
        // drawText places the baseline; ascent is negative.
        canvas.drawText(text, -origin.X, -origin.Y - textPaint.ascent(), textPaint);
        canvas.restore();
    }

    /**
     * Translating first makes rotation and scale pivot at position rather than at the native
     * origin.
     */
    private void transform(Vector2 position, float rotation, float scale) {
        canvas.translate(position.X, position.Y);
        canvas.rotate((float) Math.toDegrees(rotation));
        canvas.scale(scale, scale);
    }

    /**
     * The game's colours are premultiplied: alpha fades, and r, g, b divided by alpha tint.
     */
    private Paint tint(Color color) {
        // Example: a fade of 0.5 sets the alpha to 128.
        paint.setAlpha(Math.round(color.a * 255));
        // When r, g and b all equal a, the unpremultiplied colour is white, which would leave the
        // bitmap unchanged, so no filter is set. A colour with zero alpha also skips the filter,
        // because unpremultiplied would divide by zero.
        if (color.a > 0 && (color.r != color.a || color.g != color.a || color.b != color.a)) {
            // LightingColorFilter reads only the colour's r, g and b.
            paint.setColorFilter(new LightingColorFilter(unpremultiplied(color), 0));
        } else {
            paint.setColorFilter(null);
        }
        return paint;
    }

    /**
     * The Android colour of a premultiplied game colour; alpha must be above 0.
     */
    private static int unpremultiplied(Color color) {
        // Example: (0.25, 0.5, 0.5, 0.5) gives argb(128, 128, 255, 255).
        return android.graphics.Color.argb(Math.round(color.a * 255), Math.round(color.r / color.a * 255),
                Math.round(color.g / color.a * 255), Math.round(color.b / color.a * 255));
    }
}
