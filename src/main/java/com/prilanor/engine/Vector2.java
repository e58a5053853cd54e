/*
 * A mutable 2D vector whose instance methods change it in place, while the static Sub writes into
 * a result the caller supplies, so nothing is allocated.
 */
package com.prilanor.engine;

/**
 * A point or direction in the game's native coordinates.
 */
public class Vector2 {
    public static final Vector2 Zero = new Vector2();

    public float X;
    public float Y;

    public Vector2() {
    }

    public Vector2(float x, float y) {
        X = x;
        Y = y;
    }

    public void copyFromVector(Vector2 source) {
        X = source.X;
        Y = source.Y;
    }

    public void Add(Vector2 other) {
        X += other.X;
        Y += other.Y;
    }

    public void Sub(Vector2 other) {
        X -= other.X;
        Y -= other.Y;
    }

    public void Mul(float factor) {
        X *= factor;
        Y *= factor;
    }

    public float Length() {
        return (float) Math.sqrt(X * X + Y * Y);
    }

    /**
     * Scales to length 1; a zero vector stays zero.
     */
    public void Normalize() {
        // A zero length is skipped to avoid dividing by zero; (3, 4) has length 5 and becomes
        // (0.6, 0.8).
        float length = Length();
        if (length > 0) {
            X /= length;
            Y /= length;
        }
    }

    /**
     * result = a - b; result may be a or b.
     */
    public static void Sub(Vector2 a, Vector2 b, Vector2 result) {
        // Each output component is written only after the same components of a and b are read,
        // which is why aliasing works: Sub(v, w, v) leaves v minus w in v.
        result.X = a.X - b.X;
        result.Y = a.Y - b.Y;
    }
}
