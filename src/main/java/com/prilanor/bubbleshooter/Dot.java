/*
 * Models one bubble of a hex-offset grid as it goes from the launcher through flight and snapping
 * to fading out. Each frame, update switches on status. In EBubble_Shot it moves along direction
 * and asks gameLoop for a collision, then moveToIndex turns a hit into an EBubble_Move glide to
 * its cell, and arriving there triggers match checks and re-anchors the shot and next dots.
 * removeDot starts an EBubble_Removing fade whose start is staggered by gameLoop.updateTimer.
 * checkFall marks every dot reachable through neighbors, so reset must clear the flag before each
 * pass.
 */
package com.prilanor.bubbleshooter;

import android.graphics.Point;

import com.prilanor.engine.CRectangle;
import com.prilanor.engine.Color;
import com.prilanor.engine.SpriteBatch;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

import java.util.Vector;

public class Dot
{
    //-----------------------------------------------
	// Zugriff auf MainGame
	MainActivity	mainGame;
	SpriteBatch 	spriteBatch;

    //-----------------------------------------------
	Texture2D	texture;
	boolean		isCoin;
	/**
	 * Units per second; update scales it by deltatime, and moveToIndex doubles it for the snap
	 * glide.
	 */
	final float speed = 2000.0f;
	
	int	type;

	public CRectangle	clipRect;
	
	/**
	 * Set true when the dot becomes a next dot or a field dot, and cleared only by reset; the
	 * removal branch of update reads it on lastShotDot.
	 */
	boolean	isThere = false;
	
	

    //-----------------------------------------------
	int	xIndex = 0;
	int	yIndex = 0;
	
	/**
	 * 1 when a static dot sits on an odd row, whose stored pos.X lacks the half-cell shift;
	 * removeDot adds dotOrigin.X back for such dots when placing coin stars.
	 */
	int	mod2	= 0;
	
	Vector2 movePos		= new Vector2(); 
	Vector2 moveSpeed 	= new Vector2(); 
	Vector2 pos			= new Vector2(); 
	Vector2 oldPos		= new Vector2(); 

	
	//------------------------------------------------
	// AlphaWerte
	float	alpha;
	/**
	 * Fade value that can start above 1.0 to delay the fade; alpha follows it during removal
	 * unless held at 0.
	 */
	float	intalpha = 1.0f;

	//------------------------------------------------
	// Zusatzvariablen
	
	EBubbleStatus	status	= EBubbleStatus.EBubble_Static;
	
	Vector2			direction = new Vector2();

	Vector2			tmpVector = new Vector2();
	
	boolean			checkFall = false;
	/**
	 * When true, reaching the target cell skips checkTypeAndRemove but still recalculates the
	 * danger zone and offsets.
	 */
	boolean			dontCheckType = false;
	
	boolean			pop = false;
	
	Color tmpColor= new Color(Color.White);


	public Dot(MainActivity mainGame) 
	{
		super();
		
		this.mainGame = mainGame;
		
		spriteBatch	= MainActivity.spriteBatch;

		alpha = 0;

		mod2 = 0;
		pop = false;
		isThere		= false;
		checkFall   = false;
	}

	/**
	 * Depth-first marking: the flag is set before recursing, so cycles in the grid stop at an
	 * already visited dot.
	 */
	public void checkFall() 
	{
		if(checkFall)
			return;
		
		checkFall = true;


		Vector<Dot> neighbors = getNeighbors(this);
		
		for(int i =  0; i < neighbors.size();i++)
		{
			Dot tmpDot = neighbors.elementAt(i);
			
			if(tmpDot != null)
			{
				tmpDot.checkFall();
			}
		}
	}
	
	Point getPoint(int x, int y) 
	{
		// Odd rows hold one cell fewer. With fieldWidth 9, even rows allow x 0..8 and odd rows
		// allow x 0..7. y has no upper bound check here.
		int mod2 = y % 2;
		
		if(y < 0)
			return null;
		
		if(x < 0)
			return null;
		
		if(x > mainGame.gameLoop.fieldWidth - (mod2 == 0 ? 1 : 2))
			return null;
		
		return new Point(x, y);
	}


	/**
	 * Returns up to six in-range cells using the same parity rule as getNeighbors, with getPoint
	 * dropping coordinates left of, right of or above the field.
	 */
	Vector<Point> getNeighborsIndizes(int x, int y) 
	{
		Vector<Point> result;
		Point tmpPoint;
		
		result = new Vector<Point>();
		
		tmpPoint = getPoint(x - 1, y);
		
		if (tmpPoint != null) {
			result.addElement(tmpPoint);
		}
		
		tmpPoint = getPoint(x + 1, y);
		
		if (tmpPoint != null) {
			result.addElement(tmpPoint);
		}

		tmpPoint = getPoint(x, y - 1);
		
		if (tmpPoint != null) {
			result.addElement(tmpPoint);
		}
		
		tmpPoint = getPoint(x, y + 1);
		
		if (tmpPoint != null) {
			result.addElement(tmpPoint);
		}

		if ((y % 2) == 1) {
			tmpPoint = getPoint(x + 1, y - 1);
			
			if (tmpPoint != null) {
				result.addElement(tmpPoint);
			}
			
			tmpPoint = getPoint(x + 1, y + 1);
			
			if (tmpPoint != null) {
				result.addElement(tmpPoint);
			}
		} else {
			tmpPoint = getPoint(x - 1, y - 1);
			
			if (tmpPoint != null) {
				result.addElement(tmpPoint);
			}
			
			tmpPoint = getPoint(x - 1, y + 1);
			
			if (tmpPoint != null) {
				result.addElement(tmpPoint);
			}
		}

		return result;
	}
	

	/**
	 * Always adds six entries without range checks, so callers such as checkFall must handle null
	 * results from getDotFromCell.
	 */
	Vector<Dot> getNeighbors(Dot dot) 
	{
    	Vector<Dot> 	result	= new Vector<Dot>();
		
		result.addElement(mainGame.gameLoop.getDotFromCell(dot.xIndex - 1, dot.yIndex));
		result.addElement(mainGame.gameLoop.getDotFromCell(dot.xIndex + 1, dot.yIndex));

		result.addElement(mainGame.gameLoop.getDotFromCell(dot.xIndex, dot.yIndex - 1));
		result.addElement(mainGame.gameLoop.getDotFromCell(dot.xIndex, dot.yIndex + 1));

		// Odd rows are shifted right by half a cell, so their diagonal neighbors lie at x+1: for
		// (3,1) these are (4,0) and (4,2), while the even cell (3,2) gets (2,1) and (2,3).
		if ((dot.yIndex % 2) == 1) {
			result.addElement(mainGame.gameLoop.getDotFromCell(dot.xIndex + 1, dot.yIndex - 1));
			result.addElement(mainGame.gameLoop.getDotFromCell(dot.xIndex + 1, dot.yIndex + 1));
		} else {
			result.addElement(mainGame.gameLoop.getDotFromCell(dot.xIndex - 1, dot.yIndex - 1));
			result.addElement(mainGame.gameLoop.getDotFromCell(dot.xIndex - 1, dot.yIndex + 1));

		}

		return result;
	}

	/**
	 * Clears the visited flag so the next checkFall pass can reach this dot again.
	 */
	public void reset() 
	{
		isThere = false;
		checkFall = false;
	}

    /**
     * shotDotPos is shifted by the field offsets so pos lives in the same space as grid dots, the
     * same adjustment update repeats after calcYOffset.
     */
    void setShotDot() 
    {
    	pos.copyFromVector(mainGame.gameLoop.shotDotPos);


        pos.X -= mainGame.gameLoop.xOffset;
        pos.Y -= mainGame.gameLoop.yOffset;

        mainGame.gameLoop.shotDot = this;

    	mod2 	= 0;
		pop		= false;


	}

	void setType(int type) 
	{
		this.type = type;

		// The special types (bombType to splashType) are items. Any other code must be a valid
		// index into the current theme's texture array.
		if (type == mainGame.gameLoop.bombType)
		{
			texture = mainGame.gameLoop.bombTexture;
		} 
		else if(type == mainGame.gameLoop.colorChangerType)
		{
			texture = mainGame.gameLoop.colorChangerTexture;
		}
		else if(type == mainGame.gameLoop.deathType)
		{
			texture = mainGame.gameLoop.deathTexture;
		}
		
		else if(type == mainGame.gameLoop.stoneType)
		{
			texture = mainGame.gameLoop.stoneTexture;
		}
		
		else if(type == mainGame.gameLoop.cleanerType)
		{
			texture = mainGame.gameLoop.cleanerItemTexture;
		}
		
		else if(type == mainGame.gameLoop.addType)
		{
			texture = mainGame.gameLoop.addItemTexture;
		}
		
		else if(type == mainGame.gameLoop.splashType)
		{
			texture = mainGame.gameLoop.splashItemTexture;
		}
		
		else
		{
			if(mainGame.theme == 0)
				texture = mainGame.gameLoop.bubbleTextures[type];
			else
				texture = mainGame.gameLoop.sbubbleTextures[type];
		}
	}

	/**
	 * Only types and textures are exchanged; both dots keep their positions and other state.
	 */
	void changeNextAndShotDot() 
	{
		int temp = mainGame.gameLoop.shotDot.type;
		
		mainGame.gameLoop.shotDot.setType(mainGame.gameLoop.nextDot.type);

		mainGame.gameLoop.nextDot.setType(temp);
	}

	void setNextDot(int type) 
	{
		pop		= false;
		intalpha 		= 1.0f;
		
		setType(type);
		
		isThere 		= true;
		isCoin			= false;
		checkFall		= false;
		
		pos.copyFromVector(mainGame.gameLoop.nextDotPos);


        pos.X -= mainGame.gameLoop.xOffset;
        pos.Y -= mainGame.gameLoop.yOffset;
        
        status			= EBubbleStatus.EBubble_Static;

        // Added to bubbleList while still static, so update returns at once until the dot is shot.
        mainGame.gameLoop.bubbleList.add(this);
        
        dontCheckType = false;
    	mod2 	= 0;
	}

	/**
	 * calcPos at the end places the dot at xIndex*bubbleWidth, yIndex*bubbleHeight, so cell (2,3)
	 * with 40x35 cells lands at (80,105), and sets mod2 for odd rows.
	 */
	public void createNewDot(int type, int xIndex, int yIndex) 
	{
		pop		= false;
		
		isCoin	= false;
    	mod2 	= 0;
		
		intalpha 		= 1.0f;

		setType(type);

		isThere 		= true;
		
		this.xIndex 	= xIndex;
		this.yIndex 	= yIndex;

		checkFall		= false;
		
		status			= EBubbleStatus.EBubble_Static;

		mainGame.gameLoop.setInFieldPos(this);
		
		mainGame.gameLoop.bubbleList.add(this);
		
        dontCheckType = false;

		calcPos();
	}

	/**
	 * Removal order sets each fade start: intalpha grows by the current updateTimer, which then
	 * rises by 0.05. With updateTimer at 0.10, intalpha goes from 1.0 to 1.10, so at the fade rate
	 * of 2 per second its pop plays 0.05 s later than a dot starting at 1.0.
	 */
	public void removeDot() 
	{

		mainGame.gameLoop.removeInFieldPos(this);
		
		status = EBubbleStatus.EBubble_Removing;
		
		mainGame.gameLoop.fallingDots.add(this);
		intalpha += mainGame.gameLoop.updateTimer;
		mainGame.gameLoop.updateTimer += 0.05f;
		
        mainGame.gameLoop.removeBubbleList.add(this);
        
		if(isCoin)
		{
			mainGame.gameLoop.currentCoins += 10;
			
			// Eight stars at angles i * pi/4 cover the full circle in 45-degree steps.
			for(int i = 0; i < 8; i++)
			{
				new CStar(
						mainGame.gameLoop.particles,
						mainGame, 
						pos.X + mainGame.gameLoop.xOffset + (mod2 == 0 ? 0 : mainGame.gameLoop.dotOrigin.X),
						pos.Y,
						mainGame.gameLoop.coinDot, i * 0.7853982f, false);
			}
			// Zero lets the next update play the pop and end the fade at once, skipping the
			// stagger.
			intalpha = 0;
		}
		isCoin = false;
	}

	public void shot(Vector2 direction) 
	{
		this.direction.copyFromVector(direction);

		status = EBubbleStatus.EBubble_Shot;

	}

	public void update(float deltatime) 
	{
		boolean isLastDot = false;
		
		if(status == EBubbleStatus.EBubble_Static)
			return;

		// In this branch alpha is only copied from intalpha, so when isLastDot is set, a type-0
		// dot in the last shot dot's cell stays at alpha 0 for the rest of the fade.
		if(status == EBubbleStatus.EBubble_Removing)
		{
			if(type == 0)
			{
				if(mainGame.gameLoop.lastShotDot != null && mainGame.gameLoop.lastShotDot.isThere)
				{
					if(mainGame.gameLoop.lastShotDot.xIndex == xIndex && mainGame.gameLoop.lastShotDot.yIndex == yIndex)
					{
						alpha = 0;
						isLastDot = true;
					}
				}
			}
			
			// The pop plays once, on the first frame the staggered intalpha has come down to 1.0.
			if(!pop &&  intalpha <= 1.0f)
			{
				mainGame.gameLoop.popSnd.play();				
				pop = true;
			}
			
			intalpha -= deltatime * 2.0f;

			if(intalpha <= 0) 
			{
				status = EBubbleStatus.EBubble_Static;
			}
			
			if(!isLastDot)
			{
				alpha = intalpha;
			}
		}
		
		else if(status == EBubbleStatus.EBubble_Shot)
		{
			// oldPos keeps the position from before this step, and moveToIndex restores it so the
			// snap starts from before the step that produced the hit.
			oldPos.copyFromVector(pos);
			
			tmpVector.copyFromVector(direction);
			tmpVector.Mul(deltatime * speed);
			
			pos.Add(tmpVector);

			
			// Hitting a side wall clamps X and mirrors the horizontal direction, giving bank
			// shots.
			if(pos.X >= mainGame.gameLoop.Right)	
			{
				pos.X = mainGame.gameLoop.Right;
				direction.X = -direction.X;
			}
			
			else if(pos.X < 0) {
				pos.X = 0;
				direction.X = -direction.X;
			}
			
			if(pos.Y < 0) {
				pos.Y = 0;
				// Status turns static before reporting, so the collision check below cannot report
				// this dot a second time in the same frame.
				status = EBubbleStatus.EBubble_Static;
				
				mainGame.gameLoop.shotDotCollided(this, null);
			}

	
			Dot hitDot = mainGame.gameLoop.checkCollision(this);

			if( hitDot != null && status == EBubbleStatus.EBubble_Shot )
			{
				mainGame.gameLoop.shotDotCollided(this, hitDot);
			}
		}
		
		else if(status == EBubbleStatus.EBubble_Move)
		{
			// Each axis steps toward movePos and is clamped, so a large deltatime never
			// overshoots: X from 100 toward 130 at 2400 per second with deltatime 0.02 would reach
			// 148 and is set to 130.
			if(movePos.X > pos.X)
			{
				pos.X += moveSpeed.X * deltatime;
				
				if(movePos.X < pos.X)
					pos.X = movePos.X;
			}
			
			else if(movePos.X < pos.X)
			{
				pos.X += moveSpeed.X * deltatime;
				
				if(movePos.X > pos.X)
					pos.X = movePos.X;
			}
			
			if(movePos.Y > pos.Y)
			{
				pos.Y += moveSpeed.Y * deltatime;
				
				if(movePos.Y < pos.Y)
					pos.Y = movePos.Y;
			}
			
			else if(movePos.Y < pos.Y)
			{
				pos.Y += moveSpeed.Y * deltatime;
				
				if(movePos.Y > pos.Y)
					pos.Y = movePos.Y;
			}
			
			if(movePos.X == pos.X && movePos.Y == pos.Y)
			{
				// movePos includes the half-cell shift for odd rows; it is removed from pos here
				// and mod2 records it, matching the layout calcPos produces.
				mod2 					= yIndex % 2;
				
				if(mod2 == 1)
					pos.X -= mainGame.gameLoop.bubbleWidth / 2;
				
				status = EBubbleStatus.EBubble_Static;
				
				if(!dontCheckType)
					mainGame.gameLoop.checkTypeAndRemove(this);
				
				mainGame.gameLoop.calcDangerZone();
				mainGame.gameLoop.calcYOffset();
				
		        // calcYOffset may have changed the field offset, so the shot and next dots are
		        // re-anchored to stay fixed relative to the launcher positions.
		        mainGame.gameLoop.shotDot.pos.copyFromVector(mainGame.gameLoop.shotDotPos);
		        mainGame.gameLoop.shotDot.pos.X -= mainGame.gameLoop.xOffset;
		        mainGame.gameLoop.shotDot.pos.Y -= mainGame.gameLoop.yOffset;

		        mainGame.gameLoop.nextDot.pos.copyFromVector(mainGame.gameLoop.nextDotPos);
		        mainGame.gameLoop.nextDot.pos.X -= mainGame.gameLoop.xOffset;
		        mainGame.gameLoop.nextDot.pos.Y -= mainGame.gameLoop.yOffset;
			}
		}
	}

	public void calcPos() {
		mod2 = yIndex % 2;
		
		pos.X = xIndex * mainGame.gameLoop.bubbleWidth;
		pos.Y = yIndex * mainGame.gameLoop.bubbleHeight;
	}

	/**
	 * The glide restarts from oldPos toward the cell position, and moveSpeed is the unit direction
	 * times 4000: from (0,0) to (30,40) it becomes (2400,3200).
	 */
	public void moveToIndex() 
	{
		
		pos.copyFromVector(oldPos);
		
		int mod2 = yIndex % 2;
		
		movePos.X = xIndex * mainGame.gameLoop.bubbleWidth + (mod2 == 0 ? 0 : mainGame.gameLoop.bubbleWidth / 2);
		movePos.Y = yIndex * mainGame.gameLoop.bubbleHeight;
		
		Vector2.Sub(movePos, pos, moveSpeed);
		moveSpeed.Normalize();
		moveSpeed.Mul(speed * 2);
		
		status			= EBubbleStatus.EBubble_Move;
	}
}
