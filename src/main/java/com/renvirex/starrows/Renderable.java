/*
 * Contract for objects drawn with a SpriteBatch and, in debug form, with a ShapeRenderer.
 */
package com.renvirex.starrows;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public interface Renderable {
	public void draw(SpriteBatch batch);
	public void drawDebug(ShapeRenderer shapeRenderer);
}
