/*
 * Provides a game screen whose update, reset and content loading do nothing, and whose draw only
 * opens and closes the shared sprite batch with no drawing between those calls. It keeps the game
 * object and the shared sprite batch for later use.
 */
package com.prilanor.bubbleshooter;

import com.prilanor.engine.Color;
import com.prilanor.engine.ContentManager;
import com.prilanor.engine.GameScreen;
import com.prilanor.engine.SpriteBatch;

public class CTutorialScreen extends GameScreen {
    SpriteBatch spriteBatch;
    MainActivity mainGame;


    boolean isDrag = false;

    public CTutorialScreen(MainActivity mainGame) {
        this.mainGame = mainGame;
        spriteBatch = MainActivity.spriteBatch;
    }

    @Override
    public void update(float deltaTime) {


    }

    public void reset() {

    }

    @Override
    public void draw(Color color) {


        spriteBatch.Begin();

        spriteBatch.End();

    }

    @Override
    public void LoadContent(ContentManager content) {

    }
}
