/*
 * Base for the game's screens: each loads its content, advances by deltaTime seconds and draws
 * with a tint colour.
 */
package com.prilanor.engine;

/**
 * One of the game's screens.
 */
public abstract class GameScreen {
    public abstract void update(float deltaTime);

    public abstract void draw(Color color);

    public abstract void LoadContent(ContentManager content);
}
