/*
 * Runs the in-game screen of a bubble shooter on a hex grid whose odd rows are shifted half a
 * bubble right and hold one cell fewer: it aims and fires the shot bubble from touch input, then
 * resolves what a landed bubble does. Bubbles come from a fixed pool of Dot objects reused through
 * their isThere flag; bubbleList holds those in play, bubbleRows indexes settled ones by cell, and
 * fallingDots holds ones on their way out. Each frame, update reads input, advances bubbles,
 * decides win or loss and scrolls currentYOffset toward the target yOffset that calcYOffset and
 * calcDangerZone move, and draw renders that same state in layers. LoadContent must run before
 * reset, because it allocates the pool and sets the positions that reset reads.
 */
package com.prilanor.bubbleshooter;

import android.graphics.Point;

import com.prilanor.engine.CRectangle;
import com.prilanor.engine.CSound;
import com.prilanor.engine.Color;
import com.prilanor.engine.ContentManager;
import com.prilanor.engine.GameActivity;
import com.prilanor.engine.GameScreen;
import com.prilanor.engine.MiscHelper;
import com.prilanor.engine.SpriteBatch;
import com.prilanor.engine.SpriteEffects;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

import java.util.Iterator;
import java.util.Vector;

public class CGameLoopScreen extends GameScreen {

	
	//textures
	Texture2D gameBackTexture;
	Texture2D bottomBackTexture;
	Texture2D buttonMainMenuTexture;
	Texture2D buttonPauseTexture;
	Texture2D buttonResumeTexture;	
	Texture2D startArrowTexture;
	Texture2D startBubbleBackTexture;
	Texture2D nextBubbleBackTexture;
	/**
	 * Indexed by colour type, bubbleCount entries each; sbubbleTextures is a second set loaded
	 * from the sbubble files, except that index 0 reuses the plain bubble0 texture.
	 */
	Texture2D[] bubbleTextures;
	Texture2D[] sbubbleTextures;
	Texture2D stoneTexture;
	Texture2D bombTexture;
	Texture2D colorChangerTexture;
	Texture2D deathTexture;
	Texture2D circleTexture;
	Texture2D specialButtonCloseTexture;
	Texture2D specialButtonBuyTexture;
	Texture2D purchaseSpecialPanelTexture;
	Texture2D specialButtonAddTexture;
	Texture2D specialButtonCleanerTexture;
	Texture2D specialButtonSplashTexture;
	Texture2D specialTextAddTexture;
	Texture2D specialTextCleanerTexture;
	Texture2D specialTextSplashTexture;
	Texture2D cleanerItemTexture;
	Texture2D addItemTexture;
	Texture2D splashItemTexture;
	Texture2D underLayItemTexture;
	Texture2D coinDot;
	Vector2 coindDotOrigin;
	
	Texture2D hudBack;
	
	CRectangle hudBackRect;
	
	Texture2D barTexture;
	Vector2 barTexturePos;
	
	//next
	 Vector2 nextBubbleBackOrigin;
	 
	
	//button pause/resume
	CRectangle buttonPauseRect;
	Vector2 buttonPausePos;
	CRectangle buttonResumeRect;
	Vector2 buttonResumePos;
	CRectangle buttonMainMenuRect;
	Vector2 buttonMainPos;
	Texture2D buttonSwitchTexture;
	Vector2 buttonSwitchPos;
	CRectangle buttonSwitchRectangle;
	
	
	Vector2 cleanerItemBack;
	Vector2 addItemBack;
	Vector2 splashItemBack;
	
	
	Vector2 cleanerItem;
	Vector2 addItem;
	Vector2 splashItem;
	
	CRectangle cleanerItemRect;
	CRectangle addItemRect;
	CRectangle splashItemRect;
	
	
	Vector2 bottomBackPos;
	boolean showPause = false;
	float fadePauseScreenAlpha;
	/**
	 * Set to the shot dot once it has landed in shotDotCollided and cleared by reset.
	 */
	Dot lastShotDot = null;
	
	String scoreString;
	Vector2 scorePos;
	
	Vector2 levelStringPos;
	
	
	/**
	 * Type codes of special bubbles, kept above the colour range 1..bubbleCount that
	 * getAllTypesInGame accepts, so a special is never dealt as a random colour.
	 */
	final int bombType = 100;
	final int colorChangerType = 101;
	final int deathType = 102;
	final int stoneType = 103;
	final int cleanerType = 104;
	final int addType = 105;
	final int splashType = 106;
	
	/**
	 * Y of the launcher, 300 pixels above the bottom of the safe area; the bottom bar starts here
	 * and the lose check measures against it.
	 */
	float shotYPos ;
	
	/**
	 * Opacity of the aiming arrow, kept in 0..1; zero means no aim has built up, which item and
	 * switch buttons require before they react.
	 */
	float startArrowAlpha = 0;
	float startAngleRotation = 0;

	Vector2 startArrowOrigin;
	
	MainActivity mainGame;
	SpriteBatch spriteBatch;

	
	CRectangle tmpRect = new CRectangle();
	
	CRectangle screenSize;
	 float gameOverAlpha = 0;
	
	boolean bGameOver = false;
	
	//sounds
	CSound deathSnd;
	CSound lostSnd;
	CTimedSound popSnd;
	
	/**
	 * Number of colour textures LoadContent loads, and the highest colour type that can be dealt
	 * as a shot.
	 */
	int bubbleCount = 10;
	
	Vector2 startBubbleBackOrigin;
	
	Vector2  circleOrigin = new Vector2();
	
	/**
	 * Dots on their way out; update returns them all to the pool at once, when none is still in
	 * the removing state.
	 */
	Vector<Dot> fallingDots = new Vector<Dot>();
	
	/**
	 * Fixed pool allocated in LoadContent; a dot is in use while its isThere flag is set, and
	 * getFreeDot hands out the first free one.
	 */
	int dotsArraySize = 1000;
	Dot[] dotsArray;
	/**
	 * Horizontal pixel offset that centres the field in the safe area, including half a bubble
	 * because bubbles are drawn around their centres.
	 */
	float xOffset = 0;
	 /**
	  * Target top of the field that currentYOffset scrolls toward; calcYOffset derives it from
	  * startYOffset.
	  */
	 float yOffset = 0;  //base offset because of UI
    float startYOffset = 0;
	/**
	 * Moved toward yOffset at 1000 pixels per second by update; all field drawing and the lose
	 * check use it.
	 */
	float currentYOffset = 0; //current updated offest
	int score=0;
	int dangerZone = 10; //the lower position mitwhich a full scroll down happen
	int currentCoins = 0;
	
	Vector<CParticle> particles = new Vector<CParticle>();
	/**
	 * Dots in play; the shot and next dots appear here too, which is why loops over it skip or
	 * special-case them.
	 */
	Vector<Dot> bubbleList = new Vector<Dot>();
	
	/**
	 * Removals queued here are applied by update after its loops over bubbleList have finished.
	 */
	Vector<Dot> removeBubbleList = new Vector<Dot>();
	
	/**
	 * Cells in an even row; odd rows, shifted half a bubble right, hold fieldWidth - 1.
	 */
	int fieldWidth = 9;
	/**
	 * Rows are 112 pixels apart rather than 128, so the offset hex rows overlap.
	 */
	int bubbleWidth  = 128; 
    int bubbleHeight = 112; 
    /**
     * Basis of the contact test: two centres closer than 0.8 times this, 102.4 pixels, collide.
     */
    int bubbleSize  = 128;
    int Top = 0;
    int Left = 0;  
    int Right = 0;
    
    /**
     * Settled dots by row, each array fieldWidth long with null for an empty cell; the list index
     * is the dot's yIndex.
     */
    Vector<Dot[]> bubbleRows = new Vector<Dot[]>();
	
    /**
     * shotDot sits on the launcher or flies, and nextDot waits beside it at nextDotPos.
     */
    Dot shotDot = null;
    Dot nextDot = null;
    Vector2 shotDotPos = new Vector2();
    Vector2 nextDotPos = new Vector2();
    Vector2 dotOrigin = new Vector2();
    
    CLevel currentcLevel = null;
    
    /**
     * addJocker asks the next calcYOffset to lower the scroll limit one row per step;
     * addJockerHack counts those rows and is reset once the field is pulled down again.
     */
    int addJockerHack = 0;
    boolean addJocker = false;
   
    /**
     * Counts down calls to calcDangerZone; every fifth call moves the field down a row.
     */
    int nextDangerDrop = 5;
    
    /**
     * Set by reset when the loaded field ends above the scroll limit; calcYOffset then leaves
     * yOffset at startYOffset.
     */
    boolean dontScollDown = false;
    
    /**
     * Bought special items; each one is cleared when a shot of its type is fired, so it has to be
     * bought again.
     */
    boolean cleanerActive = false;
    boolean addActive = false;
    boolean splashActive =false;
    
	/**
	 * Scratch objects reused every frame to avoid allocation; checkCollision and shotDotCollided
	 * overwrite tmpVec and tmpVec2 as well.
	 */
	Color tmpColor = new Color(Color.White);
    Vector2 tmpVec = new Vector2();
    Vector2 tmpVec2 = new Vector2();
    
    float updateTimer = 0;

	/**
	 * Which purchase panel is open; each opener sets one of the three together with
	 * specialPanelActive, which blocks play input while true.
	 */
	boolean splashPanelActive = false;
	boolean addPanelActive = false;
	boolean cleanerPanelActive = false;
	boolean specialPanelActive = false;
	
	/**
	 * Fixed screen coordinates for the purchase panel; the close and buy hit boxes are built from
	 * the same positions.
	 */
	Vector2 purchaseSpecialPanelPos = new Vector2(325,1190);
	Vector2 specialTextGlobalCoinsPos = new Vector2(445,1190);
	Vector2 specialButtonClosePos = new Vector2(1127,1196); 
	Vector2 specialButtonBuyPos = new Vector2(749,1432); 
	CRectangle specialButtonCloseRect = new CRectangle(specialButtonClosePos,92,92);
	CRectangle specialButtonBuyRect = new CRectangle(specialButtonBuyPos,200,73);
	Vector2 specialInfoTextPos= new Vector2(651,1279);
	Vector2 specialButtonPos= new Vector2(354,1271);
	Vector2 specialCoinsPos= new Vector2(452,1453) ;
	
	/**
	 * gameOver rates stars by shotsPerformed divided by bubbleStartCount.
	 */
	int shotsPerformed = 0;
	int bubbleStartCount = 0;
	
	/**
	 * Set once a shot has been resolved; the next normal update moves the next dot to the launcher
	 * and deals a new one.
	 */
	boolean addNewDot = false;
	
	/**
	 * Per-bubble scores: normalScore for matched, hit or exploded bubbles, comboScore for each
	 * bubble that drops in checkFall.
	 */
	final int normalScore = 100;
	final int comboScore = 500;
    
	/**
	 * Only keeps references; textures, positions and the dot pool are created in LoadContent.
	 */
	CGameLoopScreen(MainActivity mg)
	{
		mainGame = mg;
		spriteBatch = GameActivity.spriteBatch;
	}
	
	
	/**
	 * Returns startDot followed by every dot reachable from it through chains of same-type
	 * neighbours, so the result never has fewer than one entry.
	 */
	Vector<Dot> getAllAdjacentBubblesFromSameType(Dot startDot)
	{
		Vector<Dot> allneighbors = new Vector<Dot>();
		allneighbors.add(startDot);
		
		getAdjacentSameBubbles(allneighbors,startDot);
		
		return allneighbors;
	}
	
	/**
	 * Depth-first walk over the hex neighbours: each neighbour of the same type that is not yet
	 * listed is added and then walked from in turn. The contains check stops cells from being
	 * revisited. Every dot recursed into has the original type, so comparing with startDot stays
	 * correct at any depth. Recursion depth grows with the cluster size.
	 */
	void getAdjacentSameBubbles(Vector<Dot> tmpNeighbors, Dot startDot)
	{
		int xIndex = startDot.xIndex;
		int yIndex = startDot.yIndex;
		
		
		// Odd rows are shifted half a bubble right, so their diagonal neighbours above and below
		// sit at x and x + 1, while even rows use x - 1 and x. For cell (3,1) the six neighbours
		// are (2,1), (4,1), (3,0), (4,0), (3,2) and (4,2).
		int mod2 = yIndex % 2;
		
		Dot neighborDot;
		
		neighborDot = getDotFromCell(xIndex - 1, yIndex);
		if (neighborDot != null && neighborDot.type ==  startDot.type)
		if(!tmpNeighbors.contains(neighborDot))
		{
			tmpNeighbors.add(neighborDot);
			getAdjacentSameBubbles(tmpNeighbors,neighborDot);
		}
			
		neighborDot = getDotFromCell(xIndex + 1, yIndex);
		if (neighborDot != null && neighborDot.type ==  startDot.type)
		if(!tmpNeighbors.contains(neighborDot))
		{
			tmpNeighbors.add(neighborDot);
			getAdjacentSameBubbles(tmpNeighbors,neighborDot);
		}
	    
		neighborDot = getDotFromCell(xIndex, yIndex -1);
		if (neighborDot != null && neighborDot.type ==  startDot.type)
		if(!tmpNeighbors.contains(neighborDot))
		{
			tmpNeighbors.add(neighborDot);
			getAdjacentSameBubbles(tmpNeighbors,neighborDot);
		}
			
		neighborDot = getDotFromCell(xIndex, yIndex + 1);
		if (neighborDot != null && neighborDot.type ==  startDot.type)
		if(!tmpNeighbors.contains(neighborDot))
		{
			tmpNeighbors.add(neighborDot);
			getAdjacentSameBubbles(tmpNeighbors,neighborDot);
		}
	    
		
		if (mod2 == 1)
		{
			neighborDot = getDotFromCell(xIndex + 1 , yIndex - 1);
			if (neighborDot != null && neighborDot.type ==  startDot.type)
			if(!tmpNeighbors.contains(neighborDot))
			{
				tmpNeighbors.add(neighborDot);
				getAdjacentSameBubbles(tmpNeighbors,neighborDot);
			}
	    	
			neighborDot = getDotFromCell(xIndex + 1 , yIndex + 1 );
			if (neighborDot != null   && neighborDot.type ==  startDot.type)
			if(!tmpNeighbors.contains(neighborDot))
			{
				tmpNeighbors.add(neighborDot);
				getAdjacentSameBubbles(tmpNeighbors,neighborDot);
			}
		}
		else
		{
			neighborDot = getDotFromCell(xIndex -1 , yIndex - 1 );
			if (neighborDot != null && neighborDot.type ==  startDot.type)
			if(!tmpNeighbors.contains(neighborDot))
			{
				tmpNeighbors.add(neighborDot);
				getAdjacentSameBubbles(tmpNeighbors,neighborDot);
			}
	    	
			neighborDot = getDotFromCell(xIndex -1 , yIndex + 1 );
			if (neighborDot != null  && neighborDot.type ==  startDot.type)
			if(!tmpNeighbors.contains(neighborDot))
			{
				tmpNeighbors.add(neighborDot);
				getAdjacentSameBubbles(tmpNeighbors,neighborDot);
			}
		}
	}
	
	
	/**
	 * Same walk as getAdjacentSameBubbles without the type test, collecting every occupied cell
	 * connected to startDot; startDot itself is added only when a neighbour reaches back to it.
	 */
	void getAdjacentBubbles(Vector<Dot> tmpNeighbors, Dot startDot)
	{
		int xIndex = startDot.xIndex;
		int yIndex = startDot.yIndex;
		
		
		int mod2 = yIndex % 2;
		
		Dot neighborDot;
		
		neighborDot = getDotFromCell(xIndex - 1, yIndex);
		if(neighborDot != null)
		if(!tmpNeighbors.contains(neighborDot))
		{
			tmpNeighbors.add(neighborDot);
			getAdjacentBubbles(tmpNeighbors,neighborDot);
		}
			
		neighborDot = getDotFromCell(xIndex + 1, yIndex);
		if(neighborDot != null)
		if(!tmpNeighbors.contains(neighborDot))
		{
			tmpNeighbors.add(neighborDot);
			getAdjacentBubbles(tmpNeighbors,neighborDot);
		}
	    
		neighborDot = getDotFromCell(xIndex, yIndex -1);
		if(neighborDot != null)
		if(!tmpNeighbors.contains(neighborDot))
		{
			tmpNeighbors.add(neighborDot);
			getAdjacentBubbles(tmpNeighbors,neighborDot);
		}
			
		neighborDot = getDotFromCell(xIndex, yIndex + 1);
		if(neighborDot != null)
		if(!tmpNeighbors.contains(neighborDot))
		{
			tmpNeighbors.add(neighborDot);
			getAdjacentBubbles(tmpNeighbors,neighborDot);
		}
	    
		
		if (mod2 == 1)
		{
			neighborDot = getDotFromCell(xIndex + 1 , yIndex - 1);
			if(neighborDot != null)
			if(!tmpNeighbors.contains(neighborDot))
			{
				tmpNeighbors.add(neighborDot);
				getAdjacentBubbles(tmpNeighbors,neighborDot);
			}
	    	
			neighborDot = getDotFromCell(xIndex + 1 , yIndex + 1 );
			if(neighborDot != null)
			 if(!tmpNeighbors.contains(neighborDot))
			{
				tmpNeighbors.add(neighborDot);
				getAdjacentBubbles(tmpNeighbors,neighborDot);
			}
		}
		else
		{
			neighborDot = getDotFromCell(xIndex -1 , yIndex - 1 );
			if(neighborDot != null)
			if(!tmpNeighbors.contains(neighborDot))
			{
				tmpNeighbors.add(neighborDot);
				getAdjacentBubbles(tmpNeighbors,neighborDot);
			}
	    	
			neighborDot = getDotFromCell(xIndex -1 , yIndex + 1 );
			if(neighborDot != null)
			if(!tmpNeighbors.contains(neighborDot))
			{
				tmpNeighbors.add(neighborDot);
				getAdjacentBubbles(tmpNeighbors,neighborDot);
			}
		}
	}
	
	/**
	 * Starts the current level from scratch: clears flags, pool and lists, loads the level at
	 * mainGame.currentLevelIndex, places the field vertically and deals the first shot and next
	 * dots.
	 */
	void reset()
	{
		specialPanelActive = false;
		splashPanelActive = false;
		addPanelActive= false;
		cleanerPanelActive = false;
		
		shotsPerformed = 0;
		
		currentCoins = 0;
		addJockerHack = 0;
		addJocker = false;
		addNewDot = false;
		// The danger countdown restarts at 5, and dangerZone starts at 6 rows of clearance between
		// the field and the launcher.
		nextDangerDrop = 5;
		dangerZone = 6;
		lastShotDot = null;
		
		mainGame.Renderer.setClearColor(0.2082353f,0.17999999f,0.37411764f,1f);
		
		// Every pool dot is released before loading, so getFreeDot hands out from index 0 again.
		clearDotArray();
		removeBubbleList.clear();
		bubbleList.clear();
		fallingDots.clear();
		
		if(nextDot != null)
			nextDot.isThere = false;
		if(shotDot != null)
			shotDot.isThere = false;
	
		Right = (fieldWidth - 1) * bubbleWidth;
		

		gameOverAlpha = 0;
		bGameOver = false;
		fadePauseScreenAlpha = 0;
		showPause = false;
		
		score = 0;
		// Refreshes scoreString and its centred position for the zeroed score.
		addScore(0);
		// Emptied before Load, so only rows present after loading are counted below.
		bubbleRows.clear();
		
		
		currentcLevel = mainGame.level.get(mainGame.currentLevelIndex);
		currentcLevel.Load();
		// Occupied cells after loading; gameOver divides shotsPerformed by this.
		bubbleStartCount = 0;
		for(Dot[] row : bubbleRows)
			{
			for(int ii=0; ii < fieldWidth; ii++)
				if(row[ii] != null)
					bubbleStartCount++;
			
			}
		
		currentYOffset = mainGame.tileSafeArea.Y + bubbleHeight;
		startYOffset = mainGame.tileSafeArea.Y + bubbleHeight;
		
		 // Pixel gap between the bottom of the lowest row and the launcher.
		 float tmpDangerCheck= (shotYPos) - (startYOffset + (bubbleRows.size() * bubbleHeight) + dotOrigin.Y);
		
		// If the gap is under dangerZone rows, the field is lifted by the shortfall. With
		// dangerZone 6 the required gap is 672 pixels, so a gap of 500 moves startYOffset and
		// yOffset up by 172.
		if(tmpDangerCheck < dangerZone * bubbleHeight)
		{
			yOffset = startYOffset -=  ((dangerZone * bubbleHeight) - tmpDangerCheck);
		}
		else
		{
			yOffset = startYOffset = currentYOffset;
		}
		 // A field ending above the ninth row below the safe top is left where it is; otherwise
		 // calcYOffset may pull it down to that line.
		 if(yOffset + (bubbleRows.size() * bubbleHeight) < mainGame.tileSafeArea.Y + bubbleHeight + (8 * bubbleHeight )){
 			  dontScollDown = true;
 		  }
 		  else
 		  {
 			 dontScollDown = false;
 		  }
		 
		 calcYOffset();
		
		// Colours still on the board, with repeats, so both first dots match existing bubbles.
		Vector<Integer> list = getAllTypesInGame();
		
		
		// The first dot becomes the shot dot on the launcher, and the second waits as the next
		// dot.
		nextDot = getFreeDot();
		nextDot.setNextDot( list.get(MainActivity.randomNext(list.size())));
		nextDot.setShotDot();
		
		nextDot = getFreeDot();
		nextDot.setNextDot( list.get(MainActivity.randomNext(list.size())));

	}
	
	
	/**
	 * Recomputes the target yOffset from startYOffset. Unless dontScollDown is set, the field
	 * bottom is not left above a limit of safe top + one row + (8 - addJockerHack) rows; if it
	 * ends above, startYOffset moves down so the bottom lands on the limit. Example: 4 rows,
	 * startYOffset 200, safe top 0, no hack: the bottom at 648 is above the limit at 1008, so
	 * startYOffset becomes 560.
	 */
	void calcYOffset()
	{
		yOffset = startYOffset;
		if(dontScollDown)
			return;
		 
		 float tmpMAxYDrawPos = mainGame.tileSafeArea.Y + bubbleHeight + ((8 - addJockerHack) * bubbleHeight);
		 float tmpPosYOffset = yOffset + (bubbleRows.size() * bubbleHeight);
		  
		  if(tmpPosYOffset < tmpMAxYDrawPos)
		  {
			  
			  // After an add item, each recursive call lowers the limit by one more row until the
			  // field bottom reaches it; only then is addJocker cleared, and yOffset stays at
			  // startYOffset.
			  if(addJocker)
			  {
				  addJockerHack++;
				  calcYOffset();
			  	addJocker = false;
				  
			  }
			  else
			  {
				  addJockerHack = 0;
				  yOffset = startYOffset +=  tmpMAxYDrawPos - tmpPosYOffset;
			  }
		  } 
		  
	}
	
	/**
	 * Always starts a fresh level and reports false; no stored state is read.
	 */
	boolean loadGameState()
	{
	reset();
	return false;
	
	}	

	/**
	 * Needs dotsArray, so LoadContent must have run first.
	 */
	void clearDotArray()
	{
		for(int ii=0; ii < dotsArraySize; ii++)
		{
			 dotsArray[ii].isThere = false;
		}
	}

/**
 * Linear scan for the first dot whose isThere is false; returns null when all 1000 are in use. The
 * slot is not marked here, so two calls without using the first result return the same dot.
 */
Dot getFreeDot()
{
	for(int ii=0; ii < dotsArraySize; ii++)
		{
			 if(! dotsArray[ii].isThere)
				 return dotsArray[ii];
		
		}
	
	return null;
	
}

		/**
		 * Draws back to front in one sprite batch: background and bar, launcher backs, live
		 * bubbles, falling bubbles, item buttons, HUD and aim arrow, then the overlays for game
		 * over, level and score, pause, purchase panel and particles.
		 */
		@Override
		public void draw(Color tint) 
		{	
			spriteBatch.Begin();
			
			spriteBatch.Draw(gameBackTexture, Vector2.Zero, tint);
			spriteBatch.Draw(bottomBackTexture,bottomBackPos,tint);
			
			tmpVec.X = barTexturePos.X;
			// The bar sits just above the top row and scrolls with the field.
			tmpVec.Y = currentYOffset - dotOrigin.Y - 15;
			
			spriteBatch.Draw(barTexture,tmpVec,null,tint,0.0f,Vector2.Zero,1.0f,SpriteEffects.None, 0);
			
			//draw startBubbleBack
			spriteBatch.Draw(startBubbleBackTexture,shotDotPos, null,tint,0.0f,startBubbleBackOrigin,1.0f,SpriteEffects.None, 0);
			spriteBatch.Draw(nextBubbleBackTexture,nextDotPos, null,tint,0.0f,nextBubbleBackOrigin,1.0f,SpriteEffects.None, 0);
			
			Iterator<Dot> it = bubbleList.iterator();
			
			Dot dot;
			
			while(it.hasNext())
			{
				dot = it.next();
				
				// The next dot and a resting shot dot are drawn at their fixed launcher spots, not
				// at their field positions.
				if (dot == nextDot)
				{
					spriteBatch.Draw(dot.texture, nextDotPos, null,tint,0.0f,dotOrigin,1.0f,SpriteEffects.None, 0);
					continue;
				}
				else if (dot == shotDot && dot.status == EBubbleStatus.EBubble_Static)
				{
					//a resting shot dot sits on the launcher
					spriteBatch.Draw(dot.texture, shotDotPos, null,tint,0.0f,dotOrigin,1.0f,SpriteEffects.None, 0);
					continue;
				}
				
				// Odd rows get their half-bubble shift at draw time; adding the animated
				// currentYOffset to the field position gives the screen centre.
				tmpVec.X = dot.pos.X + xOffset + ((dot.mod2 == 0 )?0:dotOrigin.X);
				tmpVec.Y = dot.pos.Y + currentYOffset;
				
				//only draw dots inside the visible area
				if(tmpVec.Y > mainGame.tileSafeArea.Y - dotOrigin.Y && tmpVec.Y < mainGame.screenSize.Y - mainGame.tileSafeArea.Y + dotOrigin.Y)
				{
					spriteBatch.Draw(dot.texture, tmpVec, null,tint,0.0f,dotOrigin,1.0f,SpriteEffects.None, 0);
					
					// Coin bubbles get an overlay, except when theme is 1.
					if(dot.isCoin && mainGame.theme != 1)
						spriteBatch.Draw(coinDot, tmpVec, null,tint,0.0f,coindDotOrigin,1.0f,SpriteEffects.None, 0);
				}
						
			}

			for (Dot fDot : fallingDots) {
				if (fDot.alpha > 0 ) {
					
					tmpVec.X = fDot.pos.X + xOffset + ((fDot.mod2 == 0) ? 0: dotOrigin.X);
					tmpVec.Y = fDot.pos.Y + currentYOffset;
					
					// While alpha is above 1 the bubble itself shows; from 1 down to 0 a circle is
					// drawn instead, its colour derived from the tint and alpha, and its scale
					// growing as 1 - alpha, so at alpha 0.25 the scale is 0.75.
					if(fDot.alpha > 1)
						spriteBatch.Draw(fDot.texture, tmpVec,null,tint,0.0f,dotOrigin,1.0f,SpriteEffects.None, 0);
					else
					{
						MiscHelper.getNewColorFromAlpha(tint, tmpColor, fDot.alpha);
						spriteBatch.Draw(circleTexture,tmpVec,null,tmpColor,0.0f,circleOrigin,1-fDot.alpha,SpriteEffects.None, 0);
					}
					

				}
			}


			
			spriteBatch.Draw(underLayItemTexture,cleanerItemBack,null,tint,0.0f,circleOrigin,1.0f,SpriteEffects.None, 0);
			spriteBatch.Draw(underLayItemTexture,addItemBack,null,tint,0.0f,circleOrigin,1.0f,SpriteEffects.None, 0);
			spriteBatch.Draw(underLayItemTexture,splashItemBack,null,tint,0.0f,circleOrigin,1.0f,SpriteEffects.None, 0);
			
			
			// Items not yet bought are drawn at half opacity.
			MiscHelper.getNewColorFromAlpha(tint, tmpColor, 0.5f);
			spriteBatch.Draw(cleanerItemTexture,cleanerItem,null,(cleanerActive)?tint:tmpColor,0.0f,circleOrigin,1.0f,SpriteEffects.None, 0);
			spriteBatch.Draw(addItemTexture,addItem,null,(addActive)?tint:tmpColor,0.0f,circleOrigin,1.0f,SpriteEffects.None, 0);
			spriteBatch.Draw(splashItemTexture,splashItem,null,(splashActive)?tint:tmpColor,0.0f,circleOrigin,1.0f,SpriteEffects.None, 0);
			
			
			spriteBatch.Draw(buttonSwitchTexture,buttonSwitchPos,tint);
			
			
			MiscHelper.getNewColorFromAlpha(tint, tmpColor, 0.5f);
			spriteBatch.Draw(hudBack,hudBackRect,tmpColor);
			
			MiscHelper.getNewColorFromAlpha(tint, tmpColor, startArrowAlpha);
			spriteBatch.Draw(startArrowTexture, shotDotPos , null,tmpColor,startAngleRotation,startArrowOrigin,1.0f,SpriteEffects.None, 0);
			
			
			// Game over dims the whole screen and draws the game-over and start panels on top.
			if(bGameOver)
			{
				
				
				MiscHelper.getNewColorFromAlpha(tint, tmpColor, 0.5f);
					spriteBatch.Draw(mainGame.gameLoop.hudBack, screenSize, tmpColor);
				
				MiscHelper.getNewColorFromAlpha(tint, tmpColor, gameOverAlpha);
				
				mainGame.gameOverPanel.drawGameOverPanel(tint);
				mainGame.startPanel.drawStartPanel(tint);
			}
			
			// The level number is shown one-based.
			if(!mainGame.startPanel.bshowStartPanel)
			{
				spriteBatch.DrawString(mainGame.stdFont, "Level " + Integer.toString(mainGame.currentLevelIndex + 1), levelStringPos, tint);
				
				
				//pause button
				spriteBatch.Draw(buttonPauseTexture, buttonPausePos , tint);
				
				spriteBatch.DrawString(mainGame.stdFont, scoreString, scorePos, tint);
				
				
				
			}
			
			if(showPause)
			{
			
				MiscHelper.getNewColorFromAlpha(tint, tmpColor, 0.5f);
				spriteBatch.Draw(mainGame.gameLoop.hudBack, screenSize, tmpColor);
				
				spriteBatch.Draw(buttonMainMenuTexture, buttonMainPos, tint);
				spriteBatch.Draw(buttonResumeTexture, buttonResumePos,tint);
			}
			
			drawSpecialPanel(tint);
			
			//draw particle
			for (CParticle pParticles : particles) {
					    	pParticles.draw(tint);
						
			}		

			spriteBatch.End();
		}

		/**
		 * One frame: pause handling, particles, aiming and firing, bubble updates, end checks,
		 * dealing the next dot and scrolling. Touch actions fire on release, that is when the
		 * previous frame was touched and this one is not.
		 */
		@Override
		public void update(float dt) {

			popSnd.update(dt);
			
			updateTimer = 0;
			
			// While paused, only the back key and the resume and menu buttons are handled;
			// everything else is frozen.
			if(showPause)
			{
				if(mainGame.isPressedBack()) 
				{
					showPause = false;
				}
				
				if(!mainGame.currentToucheState.AnyTouch() && mainGame.previousToucheState.AnyTouch())
				{
					 Vector2 tmpMousePos = mainGame.getCurrentTouchPos();
					 
					 if(buttonResumeRect.Intersects(tmpMousePos))
					 {
						 showPause = false;
					 }
					 else if(buttonMainMenuRect.Intersects(tmpMousePos))
					 {
						 // The menu button leaves the level: the start panel is hidden, the level
						 // chooser opened and the game mode switched to the menu.
						 mainGame.startPanel.bshowStartPanel = false;
						 mainGame.menuScreen.showLevelChooser();
						 mainGame.switchGameMode(EGMODE.GMODE_MENU);
					 }
				}
				return;
			}
			else
			{
				// The back key opens the pause overlay during play.
				if(mainGame.isPressedBack()) 
				{
					showPause = true;
				}
				
			}
			
			   // Particles reporting isThere false are dropped through the iterator, which allows
			   // removal during the loop.
			   Iterator<CParticle> partIt = particles.iterator();
			   CParticle itParticle;
				while(partIt.hasNext())
				{
					itParticle = partIt.next();
					itParticle.update(dt);
					
					if(!itParticle.isThere)
						partIt.remove();
						
					
				}
		
				// Play input is ignored after game over and while a purchase panel is open.
				if(bGameOver == false && !specialPanelActive)
			{
					 if(!mainGame.currentToucheState.AnyTouch() && mainGame.previousToucheState.AnyTouch())
					 {
				    	 Vector2 mouse = mainGame.currentToucheState.Position(0);
					   
						 if(buttonPauseRect.Intersects(mouse))
						 {
							  showPause = true;
							  return;
						 }
						 
						 // A touch raises startArrowAlpha only above the aim line, so item
						 // releases are checked only when it is zero. An unbought item opens its
						 // purchase panel, while a bought one turns the waiting shot dot into that
						 // special.
						 if(startArrowAlpha == 0)
						 {
						
							 if(cleanerItemRect.Intersects(mouse))
							 {
								 if(!cleanerActive)
									showCleanerPanel();
								 else
								 {
									 shotDot.setType(cleanerType);
								 }
								 return;
							 }
							 if(addItemRect.Intersects(mouse))
							 {
								 if(!addActive)
									showAddPanel();
								 else
								 {
									 shotDot.setType(addType);
								 }
								 return;
							 }
							 if(splashItemRect.Intersects(mouse))
							 {
								 if(!splashActive)
									showSplashPanel();
								 else
								 {
									 shotDot.setType(splashType);
								 }
								 return;
							 }
						 
						 }
						
						if(shotDot.status == EBubbleStatus.EBubble_Static)
						{
						
							tmpVec.copyFromVector(mouse);
							
						// A release at least one bubble height above the launcher fires along the
						// normalised vector from launcher to finger. Lower releases can only hit
						// the switch button, which also needs startArrowAlpha at zero and swaps
						// the next and shot dots.
						if(tmpVec.Y <  shotDotPos.Y - bubbleHeight)
						{
							 Vector2.Sub(tmpVec,shotDotPos,tmpVec);
							 tmpVec.Normalize();
							 shotDot.shot(tmpVec);
							 shotsPerformed++;
						    
						    //a used special item has to be bought again
						     if(shotDot.type == cleanerType)
						    	 cleanerActive = false;
						     else if(shotDot.type == addType)
						    	 addActive = false;
						     else if(shotDot.type == splashType)
						    	 splashActive = false;
						    
						 }
						 else if(buttonSwitchRectangle.Intersects(mouse) && startArrowAlpha == 0)
						 {
							 nextDot.changeNextAndShotDot();
						}
						}
					 }
					 else if(mainGame.currentToucheState.AnyTouch())
					 { 
					 Vector2 mpos = mainGame.currentToucheState.Position(0);
						
					 //aim only when touching above the bottom bar
					 if(mpos.Y <  (mainGame.tileSafeArea.Y + mainGame.tileSafeArea.Height) - 350)
					 {
						 // The angle is offset by 1.5π so that straight up gives one full turn:
						 // for (0, -100), atan2 is -π/2, and -π/2 - 1.5π = -2π.
						 Vector2.Sub(mpos,shotDotPos, tmpVec);
						 
						 startAngleRotation = (float) ((Math.atan2(tmpVec.Y,tmpVec.X) - (Math.PI * 1.5)));
					
					 // The arrow fades in over one second of holding, and in the branch below it
					 // fades out five times faster, in 0.2 seconds.
					 if(startArrowAlpha < 1)
						{
						startArrowAlpha +=dt;
					
						if(startArrowAlpha > 1)
							startArrowAlpha = 1;
						}
					 }
					}
					 else
					 {
						 if(startArrowAlpha > 0)
							{
							startArrowAlpha-=dt * 5;
							
						
							if(startArrowAlpha < 0)
								startArrowAlpha = 0;
							}
					 }
			}
			
			// Stays true only when bubbleList holds nothing but the shot and next dots, which
			// means the field has been cleared.
			boolean tmpCheckStatic = true;	
			for (Dot dot : bubbleList) {

				dot.update(dt);

				//check if only the shot and the next dot are left
				if (dot == shotDot || dot == nextDot)
					continue;

				tmpCheckStatic = false;
			}
			
			//update falling dots
			boolean doneFalling = true;
			// Any falling dot still in the removing state keeps the whole batch out of the pool
			// until it finishes.
			for (Dot dot : fallingDots){
				dot.update(dt);
				if(dot.status ==  EBubbleStatus.EBubble_Removing)
					doneFalling = false;
			}
			
			// All falling dots are freed together and the list is emptied.
			if (doneFalling == true) {
				Iterator<Dot> it = fallingDots.iterator();
				while (it.hasNext()) {
					Dot tmpDot = it.next();
					tmpDot.isThere = false;
				}
				fallingDots.clear();
					
			}

			// Queued removals are applied here, because removing from bubbleList inside a for-each
			// over it would throw ConcurrentModificationException.
			for (Dot dot : removeBubbleList)
				bubbleList.remove(dot);

			removeBubbleList.clear();
			
			//game over
		if(bGameOver == true)
		{
			// After game over the overlay fades in over 0.25 seconds, the panels and scroll keep
			// moving, and the rest of the frame is skipped.
			if(gameOverAlpha < 1)
			{
				gameOverAlpha += 4 * dt;
				if(gameOverAlpha >= 1)
					gameOverAlpha = 1;
			}
			
					mainGame.startPanel.updateStartPanel(dt);
					
				mainGame.gameOverPanel.update(dt);
				
			//update scroll!
					if(currentYOffset < yOffset){
				currentYOffset += 1000 * dt;
				if(currentYOffset > yOffset)
					currentYOffset = yOffset;
					}
					else if(currentYOffset > yOffset)
					{
						currentYOffset -= 1000 * dt;
						if(currentYOffset < yOffset)
						currentYOffset = yOffset;
					}
		
			
			return;
		}
		else if(specialPanelActive)
		{
			// An open purchase panel takes the remaining input and halts the end checks, dealing
			// and scrolling.
			updateSpecialPanel(dt);
			return;
		}

					
			//check if all are static
			if (tmpCheckStatic == true)
			{
				// A cleared field ends the level as a win.
				gameOver(false);
				
				return;
			}
			else if(doneFalling == true && 	currentYOffset == yOffset && (int) ((bubbleRows.size() - 1) * bubbleHeight + dotOrigin.Y + currentYOffset)  > bottomBackPos.Y)
			{
				// Lost when nothing is falling, the scroll has settled, and the lowest row's lower
				// edge, (rows - 1) * 112 + dotOrigin.Y below currentYOffset, passes the top of the
				// bottom bar.
				gameOver(true);
				
				lostSnd.play();
			    return;
			}


			// Dealing waits for the update after the shot resolved: the next dot moves to the
			// launcher and a pool dot becomes the new next dot, coloured from the board; with no
			// colour left, setNextDot is skipped.
			if (addNewDot) {
				
				//done shotting, now add next
				nextDot.setShotDot();

				nextDot = getFreeDot();
				
				 Vector<Integer> list = getAllTypesInGame();
			if(list.size() != 0)
				nextDot.setNextDot(list.get(MainActivity.randomNext(list.size())));
				
				addNewDot = false;
				startAngleRotation = 0;
			}
				
			
			//update scroll!
			if(currentYOffset < yOffset){
				// currentYOffset approaches yOffset at 1000 pixels per second and is clamped so it
				// never overshoots; at dt 0.016 it moves 16 pixels.
				currentYOffset += 1000 * dt;
				if(currentYOffset > yOffset)
					currentYOffset = yOffset;
			}
			else if(currentYOffset > yOffset)
			{
				currentYOffset -= 1000 * dt;
				if(currentYOffset < yOffset)
					currentYOffset = yOffset;
			}

			// Play time advances only in normal frames, not while paused, in a panel or after game
			// over.
			mainGame.gameTime += dt;
		}
		
		/**
		 * Each opener sets its own flag plus specialPanelActive, which update checks to route
		 * input to updateSpecialPanel.
		 */
		void showSplashPanel()
		{
			splashPanelActive = true;
			specialPanelActive = true;
		}
		void showCleanerPanel()
		{
			cleanerPanelActive = true;
			specialPanelActive = true;
		}
		void showAddPanel()
		{
			addPanelActive = true;
			specialPanelActive = true;
		}
		
		
		/**
		 * Handles a release on the open purchase panel: close clears all four flags, and buy goes
		 * to the item whose panel is open.
		 */
		void updateSpecialPanel(float dt)
		{
			if(!specialPanelActive)
				return;	
			
			if(!mainGame.currentToucheState.AnyTouch() && mainGame.previousToucheState.AnyTouch())
					 {
				Vector2 mouse = mainGame.currentToucheState.Position(0);
				
				
				if(specialButtonCloseRect.Intersects(mouse))
						{
							splashPanelActive = false;
							cleanerPanelActive = false;
							addPanelActive= false;
							specialPanelActive = false;
						}
				else if (specialButtonBuyRect.Intersects(mouse))
					{
							if(splashPanelActive)
							{
								buySplash();
							}
							else if(addPanelActive)
							{
								buyAdd();
							}
							else if(cleanerPanelActive)
							{
								buyCleaner();
							}
					}
					 }
		}
					 
		
		/**
		 * Draws the panel, the close and buy buttons and the player's coins, then the icon, text
		 * and price of the item the panel is for.
		 */
		void drawSpecialPanel(Color tint)
		{
			if(!specialPanelActive)
				return;	
			
			spriteBatch.Draw(purchaseSpecialPanelTexture,purchaseSpecialPanelPos,tint);
			//close
			spriteBatch.Draw(specialButtonCloseTexture,specialButtonClosePos,tint);
			//coins
			spriteBatch.DrawString(mainGame.stdFont, mainGame.coinsString, specialTextGlobalCoinsPos, tint);
			//buybutton
			spriteBatch.Draw(specialButtonBuyTexture,specialButtonBuyPos,tint);
			
				if(splashPanelActive)
				{
					spriteBatch.Draw(specialButtonSplashTexture,specialButtonPos,tint);
					spriteBatch.Draw(specialTextSplashTexture,specialInfoTextPos,tint);
					spriteBatch.DrawString(mainGame.stdFont, mainGame.startPanel.splashCostString, specialCoinsPos, tint);
				}
				else if(addPanelActive)
				{
					spriteBatch.Draw(specialButtonAddTexture,specialButtonPos,tint);
					spriteBatch.Draw(specialTextAddTexture,specialInfoTextPos,tint);
					spriteBatch.DrawString(mainGame.stdFont, mainGame.startPanel.addCostString, specialCoinsPos, tint);
				
				}
				else if(cleanerPanelActive)
				{
					spriteBatch.Draw(specialButtonCleanerTexture,specialButtonPos,tint);
					spriteBatch.Draw(specialTextCleanerTexture,specialInfoTextPos,tint);
					spriteBatch.DrawString(mainGame.stdFont, mainGame.startPanel.cleanerCostString, specialCoinsPos, tint);
				}
			
		}
	
	
		/**
		 * With enough coins the item is unlocked, the panel closed and the price subtracted;
		 * otherwise the coin purchase panel is shown and this panel stays open.
		 */
		void buyCleaner()
		{
			if(mainGame.coins >= mainGame.startPanel.cleanerCost)
				{
					cleanerActive = true;
					cleanerPanelActive = false;
					specialPanelActive = false;
					mainGame.subCoins(mainGame.startPanel.cleanerCost);
				}
				else
				{
					mainGame.purchasePanel.showPanel();
				}
		}
		
		
		/**
		 * Unlocks the add item on the same terms as buyCleaner, with its own price.
		 */
		void buyAdd()
		{
			if(mainGame.coins >= mainGame.startPanel.addCost)
				{
					addActive = true;
					addPanelActive = false;
					specialPanelActive = false;
					mainGame.subCoins(mainGame.startPanel.addCost);
				}
				else
				{
					mainGame.purchasePanel.showPanel();
				}
		}
		
		
		/**
		 * Unlocks the splash item on the same terms, with its own price.
		 */
		void buySplash()
		{
			if(mainGame.coins >= mainGame.startPanel.splashCost)
				{
				splashActive = true;
				splashPanelActive = false;
				specialPanelActive = false;
				mainGame.subCoins(mainGame.startPanel.splashCost);
				}
				else
				{
					mainGame.purchasePanel.showPanel();
				}
		}
		
	/**
	 * Collects the colour type of every settled board dot, skipping the shot and next dots, dots
	 * being removed, and types outside 1..bubbleCount. Repeats are kept, so a random pick favours
	 * common colours: with three red bubbles and one blue, red comes up three times in four.
	 * Returns an empty list when no colour is left.
	 */
	private Vector<Integer> getAllTypesInGame()
		{
		Vector<Integer> allTypes = new Vector<Integer>();
		
		for(Dot dot : bubbleList)
		{
			if(dot == shotDot || dot == nextDot ||  dot == null || dot.status == EBubbleStatus.EBubble_Removing || dot.type <= 0 || dot.type > bubbleCount)
				continue;
			
			allTypes.add(dot.type);
		}
		
		
		return allTypes;
		
		
		}
	
	
	/**
	 * Ends the level: counts an attempt while the level is uncompleted, rates a win in stars,
	 * keeps the best score and star count on the level, and opens the game-over panel.
	 */
	private void gameOver(boolean lost)
	{
		bGameOver = true;
		
		if(!currentcLevel.completed)
			currentcLevel.needToComplete++;
		
		int tmpLevelStars = 0;
		
		if(!lost)
		{
			// Stars come from shots per starting bubble: up to 0.35 gives 3, up to 0.7 gives 2, up
			// to 0.9 gives 1, and more gives 0. Example: 12 shots for 40 bubbles is 0.3, three
			// stars. A loss always rates 0, and with no starting bubbles the quotient is infinite
			// or NaN, fails every test and also rates 0.
			float starFact =  ( shotsPerformed / (float)(bubbleStartCount));
			
			if(starFact <= 0.35f)
				tmpLevelStars = 3;
			else if(starFact <= 0.7)
				tmpLevelStars = 2;
			else if(starFact <= 0.9)
				tmpLevelStars = 1;
			
			currentcLevel.completed = true;
			// Runs after completed is set, so the unlock check sees this level as done.
			mainGame.checkLevelLock();
		}
		
		// The level keeps only its best score and star count.
		if(currentcLevel.score < score)
			currentcLevel.score = score;
		
		
		if(currentcLevel.stars < tmpLevelStars)
			currentcLevel.stars = tmpLevelStars;
		
		
		mainGame.gameOverPanel.showGameOverPanel(lost, currentCoins, tmpLevelStars, score, currentcLevel.score);
		
	}
	
		
	/**
	 * Loads sounds and textures and derives every screen position from the safe area; it also
	 * allocates the dot pool, so it must run before reset.
	 */
	@Override
	public void LoadContent(ContentManager Content) 
	{



		//sound
		popSnd = new CTimedSound(new CSound(mainGame,"snd/pop"));
		popSnd.minTime = 0.025f;
		
		deathSnd = new CSound(mainGame,"snd/death");
		lostSnd = new CSound(mainGame,"snd/lost");
		
		screenSize = new CRectangle(0, 0, mainGame.screenSize.X, mainGame.screenSize.Y);
		
		specialButtonBuyTexture = Content.LoadManagedTexture2D("gfx/buttonBuy");
		purchaseSpecialPanelTexture = Content.LoadManagedTexture2D("gfx/purchaseSpecialPanel");
		specialButtonCloseTexture = Content.LoadManagedTexture2D("gfx/buttonClose");
		specialButtonAddTexture = Content.LoadManagedTexture2D("gfx/buttonBuyAdd");
		specialButtonSplashTexture = Content.LoadManagedTexture2D("gfx/buttonBuySplash");
		specialButtonCleanerTexture = Content.LoadManagedTexture2D("gfx/buttonBuyCleaner");
		specialTextAddTexture = Content.LoadManagedTexture2D("gfx/textSpecialAdd");
		specialTextSplashTexture = Content.LoadManagedTexture2D("gfx/textSpecialSplash");
		specialTextCleanerTexture = Content.LoadManagedTexture2D("gfx/textSpecialColor");
		coinDot = Content.LoadManagedTexture2D("gfx/bubbleCoin");
		coindDotOrigin = new Vector2(coinDot.Width/2,coinDot.Height/2);
		
		levelStringPos = new Vector2(mainGame.tileSafeArea.X + 60,mainGame.tileSafeArea.Y + 10);
		
		//HUD
		
		hudBack = Content.LoadTexture2D("gfx/hudBack");
		
		hudBackRect = new CRectangle(0, 0, 1536,96);
		
		startArrowTexture = Content.LoadTexture2D("gfx/startArrow");
		startArrowOrigin = new Vector2(startArrowTexture.halfWidth,startArrowTexture.halfHeight);
		
		//startbackground
		startBubbleBackTexture = Content.LoadTexture2D("gfx/startBubbleBack");
		startBubbleBackOrigin = new Vector2(startBubbleBackTexture.halfWidth,startBubbleBackTexture.halfHeight);
		
		//next
		nextBubbleBackTexture = Content.LoadTexture2D("gfx/nextBubbleBack");
		nextBubbleBackOrigin = new Vector2(nextBubbleBackTexture.halfWidth,nextBubbleBackTexture.halfHeight);
		
				
		gameBackTexture = Content.LoadTexture2D("gfx/gameBack01");
		bottomBackTexture = Content.LoadTexture2D("gfx/bottomBar");
		
		barTexture = Content.LoadTexture2D("gfx/bar");
		
		barTexturePos = new Vector2((mainGame.screenSize.X - barTexture.Width)/2,0);
		
		buttonPauseTexture = Content.LoadTexture2D("gfx/buttonPause");
		
		buttonPausePos = new Vector2(mainGame.screenSize.X - mainGame.tileSafeArea.X - buttonPauseTexture.Width - 60,10);
		
		// The pause hit box is a 150-pixel square starting 38 pixels left of the button, at the
		// top edge of the screen.
		buttonPauseRect = new CRectangle(buttonPausePos.X - 38, 0 , 150, 150);
		
		buttonResumeTexture = Content.LoadTexture2D("gfx/startPanelButtonPlay");
		
		buttonResumePos = new Vector2((mainGame.screenSize.X - buttonResumeTexture.Width) / 2,692);
		 
		buttonResumeRect = new CRectangle(buttonResumePos,buttonResumeTexture.Width,buttonResumeTexture.Height);
		
		buttonMainMenuTexture = Content.LoadTexture2D("gfx/buttonMen");
		buttonMainPos = new Vector2((mainGame.screenSize.X - buttonMainMenuTexture.Width) / 2, 942);
		buttonMainMenuRect = new CRectangle(buttonMainPos,buttonMainMenuTexture.Width,buttonMainMenuTexture.Height);		
		
		//score
		scoreString = "0";
		scorePos = new Vector2(0, 10);
		
		 int startIndex = 0;
		
		 bubbleTextures = new Texture2D[bubbleCount];
		 sbubbleTextures = new Texture2D[bubbleCount];
		 
		// One plain and one alternate texture per colour index 0..bubbleCount - 1; index 0 has no
		// alternate and reuses bubble0.
		for(int ii=startIndex; ii < bubbleCount ;ii++)
		{
			String Index = Integer.toString(ii);
			 bubbleTextures[(ii - startIndex)] = Content.LoadManagedTexture2D("gfx/bubble" + Index);
			 
			 if(ii == 0)
			 {
				 sbubbleTextures[(ii - startIndex)] = Content.LoadManagedTexture2D("gfx/bubble" + Index);
			 }
			 else
			 {
			 sbubbleTextures[(ii - startIndex)] = Content.LoadManagedTexture2D("gfx/sbubble" + Index);
			}
			 
		}
		
		
		//bubbletype stone / splash / ...
		stoneTexture = Content.LoadManagedTexture2D("gfx/stone");
		bombTexture = Content.LoadManagedTexture2D("gfx/bomb");
		deathTexture = Content.LoadManagedTexture2D("gfx/death");
		colorChangerTexture = Content.LoadManagedTexture2D("gfx/color");
		circleTexture = Content.LoadManagedTexture2D("gfx/circle");
		
		circleOrigin.X = circleTexture.halfWidth;
		circleOrigin.Y = circleTexture.halfHeight;
		
		// Every bubble is drawn centred on half the size of bubble0.
		dotOrigin.X = bubbleTextures[0].halfWidth;
		dotOrigin.Y = bubbleTextures[0].halfHeight;
		
		dotsArray = new Dot[dotsArraySize];
		
		for(int ii=0; ii < dotsArraySize ;ii++)
		{
			 dotsArray[ii] = new Dot(mainGame);
		}

		yOffset = mainGame.tileSafeArea.Y + bubbleHeight;
		
		// Centres the fieldWidth * bubbleWidth field in the safe area: with a 1536-pixel safe
		// width at X 0 and a 64-pixel dotOrigin, the margin is (1536 - 1152) / 2 = 192, so xOffset
		// is 256.
		xOffset = mainGame.tileSafeArea.X + dotOrigin.X + ((mainGame.tileSafeArea.Width - (fieldWidth * bubbleWidth)) / 2);
		
		// The launcher sits 300 pixels above the safe-area bottom, centred horizontally; the next
		// dot is 463 pixels to its left at the same height.
		shotYPos = (mainGame.tileSafeArea.Y + mainGame.tileSafeArea.Height) - 300;
		
		 shotDotPos.X = mainGame.tileSafeArea.Width / 2;
		 shotDotPos.X +=  mainGame.tileSafeArea.X;
		 
		 nextDotPos.X = shotDotPos.X - 463; 
		 
		 shotDotPos.Y = shotYPos;
		 nextDotPos.Y = shotDotPos.Y;
		 
		 buttonSwitchTexture = Content.LoadTexture2D("gfx/buttonSwitch");
		 buttonSwitchPos = new  Vector2(437, shotYPos - (buttonSwitchTexture.Height / 2));
		 
		 // The switch hit area spans X 0..917 and is 300 tall, starting one bubble height above
		 // the launcher; update checks it only for releases too low to fire.
		 buttonSwitchRectangle = new CRectangle(0, shotYPos  - bubbleHeight, 917,300);
		 
		 //bottom
		 bottomBackPos = new  Vector2(0, shotYPos);
		
		 //items
		 
		 cleanerItemTexture = Content.LoadManagedTexture2D("gfx/cleaner"); 
		 addItemTexture = Content.LoadManagedTexture2D("gfx/add");
		 splashItemTexture = Content.LoadManagedTexture2D("gfx/splash");
		 
		 underLayItemTexture = Content.LoadManagedTexture2D("gfx/specialBack");
		
		 // Item buttons are placed relative to the launcher, and their 128-pixel square hit boxes
		 // start at their positions minus circleOrigin.
		 cleanerItem = new Vector2(shotDotPos.X + 351,shotDotPos.Y + 47);
		 addItem = new Vector2(shotDotPos.X + 265,shotDotPos.Y + 195);
		 splashItem = new Vector2(shotDotPos.X + 437,shotDotPos.Y + 195);
		
		 
		 
		 cleanerItemRect = new CRectangle(cleanerItem.X - circleOrigin.X ,cleanerItem.Y  - circleOrigin.Y, 128,128);
		 addItemRect = new CRectangle(addItem.X - circleOrigin.X ,addItem.Y  - circleOrigin.Y, 128,128);
		 splashItemRect = new CRectangle(splashItem.X - circleOrigin.X ,splashItem.Y  - circleOrigin.Y, 128,128);
		 
		 // Each underlay is shifted from its item by the difference between the item's half size
		 // and the underlay's, since both are drawn with circleOrigin.
		 cleanerItemBack = new Vector2(cleanerItem.X +  cleanerItemTexture.halfWidth - underLayItemTexture.halfWidth, cleanerItem.Y + cleanerItemTexture.halfHeight - underLayItemTexture.halfHeight);
		 addItemBack = new Vector2(addItem.X +  addItemTexture.halfWidth - underLayItemTexture.halfWidth, addItem.Y + addItemTexture.halfHeight  - underLayItemTexture.halfHeight);
		 splashItemBack = new Vector2(splashItem.X +  splashItemTexture.halfWidth - underLayItemTexture.halfWidth, splashItem.Y + splashItemTexture.halfHeight  - underLayItemTexture.halfHeight);
	}
	
	
	/**
	 * Adds to the score without letting it drop below zero, then re-centres the score text
	 * horizontally by its measured width.
	 */
	public void addScore(int addScore)
	{
		score+=addScore;
	
		if (score < 0)
			score = 0;
		
		scoreString = Integer.toString(score);
		
		scorePos.X = (mainGame.screenSize.X - mainGame.stdFont.MeasureString(scoreString).X) /2;
		
	}
	
	
	public void initStartGame()
	{
		reset();
	}
	
	/**
	 * Appends empty rows until the dot's yIndex exists, then stores the dot in its cell, replacing
	 * any previous occupant.
	 */
	public void setInFieldPos(Dot dot){
		
		
		while(dot.yIndex > bubbleRows.size() - 1)
		{
			Dot[] newRow = new Dot[fieldWidth];
		
			for(int ii=0; ii < fieldWidth; ii++)
				newRow[ii] = null;
			
			bubbleRows.add(newRow);
			}
		
		Dot[] row = bubbleRows.get(dot.yIndex);
		row[dot.xIndex] = dot;
	}
	
	
	/**
	 * Clears the dot's cell; a dot whose row lies beyond bubbleRows, for example after trailing
	 * rows were trimmed, is ignored.
	 */
	public void removeInFieldPos(Dot dot){
		
		if(dot.yIndex < bubbleRows.size())
		{
		Dot[] currentRow = bubbleRows.get(dot.yIndex);
		currentRow[dot.xIndex] = null;
		}
		
	}


	/**
	 * Returns the first settled dot whose centre lies within 0.8 * bubbleSize of the tester's:
	 * first in the three rows from yIndex + 1 and the columns xIndex - 1..xIndex + 1, then across
	 * all of bubbleList except the shot and next dots. Odd-row candidates are shifted half a
	 * bubble right before measuring. Returns null when nothing is near.
	 */
	public Dot checkCollision(Dot tester)
	{
		
		//this fixes falling through when collision on fast tick
		//increase if really fast devices are needed
		int startY = tester.yIndex + 1;
		 int startX = tester.xIndex - 1;
		
		 for(int yy=0; yy < 3 ; yy++)
		 {
			 if(startY + yy > 0 && startY + yy < bubbleRows.size())
				{
					 Dot[] tmpRow = bubbleRows.get(startY + yy);
					
				 for(int xx=0; xx < 3; xx++)
				 {
					 if(startX + xx < 0 || startX + xx >= fieldWidth)
						 	 break;
					 
					 Dot test = tmpRow[startX + xx];
					 
					 if(test == null)
						 continue;
					
						 tmpVec.copyFromVector(tester.pos);
						 tmpVec2.copyFromVector(test.pos);
						 
						 if(test.mod2 != 0)
							 tmpVec2.X += bubbleWidth / 2;
						
						tmpVec.Sub(tmpVec2);
						
						if(tmpVec.Length() <= bubbleSize * 0.8f)
						{
						return test;
						}
				 }
				}
		 }
		
		//check the other falling bubbles (if moving fast)
		for(Dot test : bubbleList) {
				if(test == shotDot || test == nextDot || test == null)
					continue;
				
					tmpVec.copyFromVector(tester.pos);
					tmpVec2.copyFromVector(test.pos);
					
					if(test.mod2 != 0)
						tmpVec2.X += bubbleWidth / 2;
					
				   tmpVec.Sub(tmpVec2);
					
					if(tmpVec.Length() <= bubbleSize * 0.8f)
					{
					return test;
					}
			}
		return null;
	}
	
	
	/**
	 * Pixel position of a cell relative to the field, odd rows shifted half a bubble right: cell
	 * (2,3) gives (2 * 128 + 64, 3 * 112) = (320, 336).
	 */
	Vector2 getPosFromTile(int xIndex, int yIndex){
		
		
		int mod2 = yIndex % 2;
		
		float x = xIndex * bubbleWidth;
		float y = yIndex * bubbleHeight;
		
		Vector2 pos = new Vector2(x,y);
		
		if(mod2 == 1)
			pos.X += bubbleWidth / 2;
		
		return pos;
	}
	
	/**
	 * Returns the dot in a cell, or null for an empty cell or an index outside the field: with
	 * fieldWidth 9, x must be 0..8 in even rows and 0..7 in odd rows, and rows past bubbleRows
	 * count as empty.
	 */
	Dot getDotFromCell(int xIndex, int yIndex)
	{
		int mod2 = yIndex % 2;
		
		if(yIndex < 0)
			return null;
		
		if(xIndex < 0)
			return null;
		
			if(xIndex > fieldWidth - ((mod2 == 0)?1:2))
				return null;
		
		if(bubbleRows.size() >= yIndex + 1)
			return bubbleRows.get(yIndex)[xIndex];
		else
			return null;
	}
	
	 /**
	  * Fractional cell coordinates with 0.5 added on both axes, so that truncating to int rounds
	  * to the nearest cell.
	  */
	 Vector2 getTileFromPos(Vector2 pos)
	{
		
		return new Vector2(pos.X / bubbleWidth + 0.5f, pos.Y / bubbleHeight + 0.5f);

	}
	
	//get all free (neighbor) slot indizes
	public void shotDotCollided(Dot dot, Dot collidedDot)
	{
		
		// A type 0 bubble that is hit is removed and scored, and the shot is not placed; the
		// method returns before the landing logic.
		if(collidedDot != null && collidedDot.type == 0)
		{
			collidedDot.removeDot();
			addScore(normalScore);
			
			return;
		}
		
		
		// Rounds the shot position to a cell: Y is rounded, X is truncated, and odd rows shift X
		// back by half a cell. Example: (300, 330) gives row (int)(2.95 + 0.5) = 3, which is odd,
		// so X is 2.34 - 0.5 = 1.84, giving cell (1,3).
		Vector2 tile = getTileFromPos(dot.pos); //shot dot :: move dot
		tile.X -= 0.5f;
		
		int yPos = (int) tile.Y;
		
		if(yPos % 2 == 1)
			tile.X -= 0.5f;
		
		int xPos = (int) tile.X;
		
		// The candidates are that cell and its neighbours; occupied ones are skipped, and the free
		// cell whose position is nearest the shot wins.
		Vector<Point> possibleIndizes = dot.getNeighborsIndizes(xPos, yPos);
		possibleIndizes.add(new Point(xPos, yPos));
		
		Point bestIndiz = null;
		float bestDistaince = 9999;
		
		
		for(Point pos : possibleIndizes)
		{
			Dot tmpDot = getDotFromCell(pos.x,pos.y);
			
			//skip occupied cells
			if(tmpDot != null && (collidedDot == null || tmpDot.type != 0 || tmpDot != collidedDot))
				continue;
			
			tmpVec.copyFromVector(dot.pos);
			tmpVec2.copyFromVector( getPosFromTile(pos.x,pos.y));
			tmpVec.Sub(tmpVec2);
			

			float dist = tmpVec.Length();

			if (dist < bestDistaince) {
				bestDistaince = dist;
				bestIndiz = pos;
				}		
		}
		
					// The shot becomes a settled dot in the chosen cell and is entered into
					// bubbleRows.
					dot.status = EBubbleStatus.EBubble_Static;
					dot.yIndex = bestIndiz.y;
					dot.xIndex = bestIndiz.x;
					dot.moveToIndex();
					
					setInFieldPos(dot);
					
					// Special shots vanish on landing and act on what they hit: splash clears the
					// hit dot's neighbours, add lifts the field a row and widens the danger zone,
					// and cleaner removes every board dot of the hit dot's type.
					if(dot.type == addType ||  dot.type == splashType || dot.type == cleanerType)
					{
						dot.removeDot();
						
					//splash
					if(dot.type == splashType && collidedDot != null)
					{
						Vector<Dot> splashNeighbours = collidedDot.getNeighbors(collidedDot);
						for(Dot sDot : splashNeighbours)
						{
							if(sDot == null)
								continue;
						
						sDot.removeDot();
						addScore(normalScore);
							}
						}
					//add
					else if(dot.type == addType)
					{
						nextDangerDrop = 5;
						dangerZone++;
						
						startYOffset -=  (bubbleHeight);
						
						addJocker = true;
						
					}
					//cleaner
					else if(collidedDot != null)
					{
						// Cleaner scores 100 plus 10 per matched dot for each dot removed: five
						// matches give 150 each, 750 in all.
						Vector<Dot> neighbours = getAllDotsFromType(collidedDot);
						
						for(int ii=neighbours.size() - 1; ii >= 0 ;ii-- )
						{
							Dot sDot = neighbours.elementAt(ii);
							
							if(sDot != null)
							{
								sDot.removeDot();
								addScore(normalScore + (10*neighbours.size()));
							}
							
						}
						
					}
					
					// Bubbles cut loose by the removal drop, then the scroll target is recomputed.
					checkFall();
					
					calcYOffset();
					}
					else
					{	
					
					// A normal shot checks its new neighbours: a bomb explodes along with any bomb
					// neighbours, a colour changer recolours itself and its neighbours to the
					// shot's type, and a death bubble ends the level as lost.
					Vector<Dot> neighbours = dot.getNeighbors(dot);
					for(Dot sDot : neighbours)
					{
						if(sDot == null)
							continue;
					
					
					if(sDot.type == bombType)
					{
						//hack to stick in field, before activating the bomb
						dot.pos.copyFromVector(dot.movePos);
						
						performeBombType(sDot);
						dot.removeDot();
						addScore(normalScore);
						
						checkFall();
						
						calcYOffset();
					}
					else if (sDot.type == colorChangerType)
					{
						Vector<Dot> cDots = sDot.getNeighbors(sDot);
						
						for(Dot cDot : cDots)
						{
							if(cDot == null)
								continue;
							cDot.setType(dot.type);
						}
							
							sDot.setType(dot.type);
					
							dot.dontCheckType = true;
					}
					else if(sDot.type == deathType)
					{
						deathSnd.play();
						sDot.removeDot();
									 this.gameOver(true);
					}
					}
					
					} //endof normal dot
					
					// Runs for every placed shot, special or normal, so each landing leads to a
					// new deal.
					lastShotDot = dot;
					addNewDot = true;
	}
	
	
	/**
	 * Removes the bomb and each neighbour at normalScore apiece; a neighbouring bomb is handled by
	 * a recursive call, so chains explode. The neighbour list is taken before the bomb is removed,
	 * and no fall check happens here.
	 */
	void performeBombType(Dot bombDot)
	{
		//remove current (not check fall)
		Vector<Dot> bombList = bombDot.getNeighbors(bombDot);
		bombDot.removeDot();
		addScore(normalScore);
		
		for(Dot dot : bombList)
			if(dot != null)
			{
			
			if(dot.type == bombType)
			{
				performeBombType(dot);
			}
			else
			{
				dot.removeDot();
				addScore(normalScore);
			}
			}
	
	}
	
	/**
	 * All board dots sharing the given dot's type, skipping the shot and next dots and those being
	 * removed; an empty list means the colour is gone.
	 */
	private Vector<Dot> getAllDotsFromType(Dot dot)
	{
		Vector<Dot> list = new Vector<Dot>();
		
		for(Dot testdot : bubbleList) {
					
					if(testdot == shotDot || testdot == nextDot)
					continue;
				
				if(testdot.status ==  EBubbleStatus.EBubble_Removing)
					continue;
		
		if(testdot.type == dot.type)
			list.add(testdot);
				}
	
		return list;
	}
	
	/**
	 * Runs Dot.checkFall from each top-row dot; every dot whose checkFall flag is still false
	 * afterwards is removed for comboScore. Flags are then cleared for the next call, and empty
	 * rows are trimmed from the bottom up to the first occupied row, so gaps higher up keep later
	 * rows' indices.
	 */
	public void checkFall()
	{
		//check(current) top row
		for(int ii=0; ii < fieldWidth; ii++)
		{
			Dot dot = getDotFromCell(ii, 0);
			if(dot != null)
				dot.checkFall();
		}
		
		//now remove all unused bubbles
		int size = bubbleRows.size();
		for(int ii=0; ii < fieldWidth; ii++)
		{
			for(int yy=0; yy < size ; yy++)
			{
				Dot dot = getDotFromCell(ii, yy);
				
				if(dot != null && !dot.checkFall)
					{
					dot.removeDot();
					addScore(comboScore);
					
					}
				}
		}
		
		//reset
		for(Dot dot : bubbleList)
		dot.checkFall = false;
		
		
		//check and remove empty rows
		for(int yy=bubbleRows.size() - 1; yy >= 0 ; yy--) {
			boolean nothingfound = true;
			
			for(int ii=0; ii < fieldWidth ; ii++)
			{
				if (getDotFromCell(ii, yy) != null)
					nothingfound = false;
				}
			
			if(nothingfound == true)
				bubbleRows.remove(yy);
			else
				break;
			}
	
	}
	
	
	
	/**
	 * A connected run of three or more same-type dots is removed at normalScore each, while a
	 * smaller group stays. Falls are checked either way, and if the next dot's colour no longer
	 * exists on the board it is repainted with one that does.
	 */
	public void checkTypeAndRemove(Dot startDot)
	{
		Vector<Dot> neighbours = this.getAllAdjacentBubblesFromSameType(startDot);
	
		if(neighbours.size() > 2)
		{
		
			for(Dot dot : neighbours){
				dot.removeDot();
				addScore(normalScore);
			
			}
		}
		
		checkFall();
		
		//check if next wants to be changed //no more any bubble in that tpye
		if(getAllDotsFromType(nextDot).size() == 0)
		{
			Vector<Integer> list = getAllTypesInGame();
			if(list.size() > 0)
				nextDot.setType(list.get(MainActivity.randomNext(list.size())));
			
			
		}
	}
	
	/**
	 * Every fifth call resets the countdown, narrows the danger zone by a row and moves the field
	 * down 112 pixels; starting from 5, the counter reaches 0 on the fifth call.
	 */
	public void calcDangerZone()
	{
		nextDangerDrop--;
		
		if(nextDangerDrop <= 0)
		{
			nextDangerDrop = 5;
			
			dangerZone--;
			
			startYOffset +=  (bubbleHeight);
		}
	}
	
	
	/**
	 * Does nothing, and loadGameState likewise starts a fresh level.
	 */
	void saveGameState()
	{}
}
