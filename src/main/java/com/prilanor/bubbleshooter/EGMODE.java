package com.prilanor.bubbleshooter;

/**
 * Top-level screen or phase, exactly one active at a time.
 */
public enum EGMODE 
{
	GMODE_START,			//Startbildschirm
	GMODE_GAME,				//Spielmodus
	GMODE_SHOP,				//Shop
	GMODE_MENU,				//Pause und Restartmenü
	GMODE_GAMEOVER,			//Verloren--> Restartbutton
	GMODE_HOWTOPLAY,		//Spielbeschreibung
	GMODE_TUTORIALPLAY,		//Tutorial
	GMODE_SPLASHSCREEN,		//SplashScreen
	GMODE_ENDSCREEN,		//Ende mit Dankeschön
	GMODE_END;
}
