/*
 * Adds nothing to CTutorialScreen; the constructor only passes the game activity up to it.
 */
package com.prilanor.bubbleshooter;

/**
 * The how-to-play screen. The game never switches to GMODE_HOWTOPLAY, so it is the empty screen
 * CTutorialScreen is.
 */
public class CHelpScreen extends CTutorialScreen {
    public CHelpScreen(MainActivity mainGame) {
        super(mainGame);
    }
}
