/*
 * Adds nothing to CTutorialScreen; the constructor only passes the game activity up to it.
 */
package com.prilanor.bubbleshooter;

/**
 * The end screen. The game never switches to GMODE_ENDSCREEN, so it is the empty screen
 * CTutorialScreen is.
 */
public class CEndScreen extends CTutorialScreen {
    public CEndScreen(MainActivity mainGame) {
        super(mainGame);
    }
}
