package com.renvirex.starrows.gui.menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

/**
 * The frame drawn behind the map preview: a dark rectangle a few pixels larger than its bounds.
 */
public class RectangleBackground extends Image {
	private static final float BORDER = 3;

	public RectangleBackground(Skin skin) {
		super(skin.newDrawable("white", Color.DARK_GRAY));
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		Color color = getColor();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		getDrawable().draw(batch, getX() - BORDER, getY() - BORDER, getWidth() + 2 * BORDER, getHeight() + 2 * BORDER);
	}
}
