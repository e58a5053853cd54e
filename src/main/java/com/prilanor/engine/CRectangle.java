package com.prilanor.engine;

/**
 * An axis-aligned rectangle in native coordinates. It keeps its own copies of the values it was
 * built from.
 */
public class CRectangle {
    public float X;
    public float Y;
    public float Width;
    public float Height;

    public CRectangle() {
    }

    public CRectangle(float x, float y, float width, float height) {
        X = x;
        Y = y;
        Width = width;
        Height = height;
    }

    public CRectangle(Vector2 position, float width, float height) {
        this(position.X, position.Y, width, height);
    }

    /**
     * True when the point lies inside, the left and top edges included.
     */
    public boolean Intersects(Vector2 point) {
        // Example: with X 10 and Width 20, x 10 is inside and x 30 is not, so two rectangles
        // sharing an edge never both contain a point on it.
        return point.X >= X && point.X < X + Width && point.Y >= Y && point.Y < Y + Height;
    }
}
