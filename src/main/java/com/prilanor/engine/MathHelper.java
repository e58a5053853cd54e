/*
 * Static float helpers for clamping a value and for turning an angle in radians and a length into
 * a vector.
 */
package com.prilanor.engine;

public class MathHelper {
    /**
     * Limits value to min..max; where min lies above max, max wins.
     */
    public static float Clamp(float value, float min, float max) {
        return Math.min(max, Math.max(min, value));
    }

    /**
     * result = (cos(angle), sin(angle)) * length.
     */
    public static void getSinCos(float angle, float length, Vector2 result) {
        // Angle 0 points along +X, and since native Y grows downward, positive angles turn
        // clockwise on screen.
        result.X = (float) Math.cos(angle) * length;
        result.Y = (float) Math.sin(angle) * length;
    }
}
