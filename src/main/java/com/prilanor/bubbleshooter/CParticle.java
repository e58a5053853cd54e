/*
 * A textured sprite with its own position, origin, rotation, scale and alpha; draw multiplies that
 * alpha into the screen's fade colour.
 */
package com.prilanor.bubbleshooter;

import com.prilanor.engine.Color;
import com.prilanor.engine.GameActivity;
import com.prilanor.engine.MiscHelper;
import com.prilanor.engine.SpriteEffects;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

import java.util.Vector;

public class CParticle {

	boolean isThere = true;
	float alpha = 1.0f;
	float rotation = 0;
	float scale = 1;
	Vector2 position = new Vector2();
	Vector2 origin = new Vector2();
	Color drawColor = new Color ();
	
	Texture2D texture;

	void update(float deltaTime) {

	}

	void draw(Color alpha) {
		MiscHelper.getNewColorFromAlpha(alpha, drawColor, this.alpha);
		// drawColor is reused on every call, so drawing allocates no new Color.
		GameActivity.spriteBatch.Draw(texture, position, null, drawColor, rotation, origin, scale,SpriteEffects.None, 0);
	}

	/**
	 * Adds itself to the given pool, so callers do not add it again.
	 */
	CParticle(Vector<CParticle> particlePool, Texture2D texture) {
		this.texture = texture;
		particlePool.add(this);
	}

}
