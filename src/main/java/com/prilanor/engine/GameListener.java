/*
 * Implemented by the game. GameActivity calls LoadContent once on the first frame, then Update and
 * Draw on every frame, while GameView reports when it is attached and when its size changes.
 */
package com.prilanor.engine;

/**
 * The engine's calls into the game.
 */
public interface GameListener {
    void LoadContent(ContentManager contentManager);

    void Update(float deltaTime);

    void Draw();

    void newSufaceCreated();

    void surfaceChanged();
}
