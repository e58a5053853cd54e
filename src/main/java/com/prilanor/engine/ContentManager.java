/*
 * Decodes PNG assets into Texture2D objects and shrinks the bitmap when the activity's
 * textureScaleFactor is below 1. The texture keeps the unscaled size, so drawing code keeps
 * working in native units. LoadManagedTexture2D adds a cache keyed by name on top of
 * LoadTexture2D.
 */
package com.prilanor.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Loads textures from assets/<name>.png at the activity's textureScaleFactor.
 */
public class ContentManager {
    private final Context context;
    private final HashMap<String, Texture2D> textures = new HashMap<String, Texture2D>();

    public ContentManager(Context context) {
        this.context = context;
    }

    /**
     * Gives null when the file is missing. The Texture2D keeps the image's own size as its native
     * size, while the bitmap may be loaded smaller.
     */
    public Texture2D LoadTexture2D(String name) {
        Bitmap bitmap;
        try (InputStream in = context.getAssets().open(name + ".png")) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scale = ((GameActivity) context).textureScaleFactor;
        // Example: a 200x100 image at factor 0.5 becomes a 100x50 bitmap in a Texture2D still
        // sized 200x100. Factors of 1 or more leave the bitmap as decoded, and Math.max keeps a
        // very small image at least 1 pixel wide and high.
        if (scale < 1) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
                    Math.max(1, Math.round(height * scale)), true);
        }
        return new Texture2D(bitmap, width, height);
    }

    /**
     * Loads each name once and hands out the same texture again; a missing file stays null.
     */
    public Texture2D LoadManagedTexture2D(String name) {
        // containsKey is used instead of a null check, so a missing file is tried only once and
        // its null stays cached.
        if (!textures.containsKey(name)) {
            textures.put(name, LoadTexture2D(name));
        }
        return textures.get(name);
    }
}
