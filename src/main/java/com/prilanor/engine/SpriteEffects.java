/*
 * Sprite effect options for drawing; None is the only value defined.
 */
package com.prilanor.engine;

public enum SpriteEffects {
    None
}
