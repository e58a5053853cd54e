/*
 * A mutable colour value whose copy constructor gives callers their own instance to change.
 */
package com.prilanor.engine;

/**
 * A tint with channels from 0 to 1. The game's colours are premultiplied: fading scales every
 * channel, alpha included.
 */
public class Color {
    /**
     * A shared static with public fields, so copy it before changing any channel.
     */
    public static final Color White = new Color(1, 1, 1, 1);

    public float r;
    public float g;
    public float b;
    public float a;

    public Color() {
    }

    public Color(float r, float g, float b, float a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }

    public Color(Color source) {
        this(source.r, source.g, source.b, source.a);
    }
}
