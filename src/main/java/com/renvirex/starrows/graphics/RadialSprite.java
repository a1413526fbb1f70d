/*
 * Draws a texture region clipped to a pie sector, as a triangle fan: a center vertex plus rim
 * vertices on an ellipse whose radii are half the draw size times the scale. The setters only
 * store state. Each draw rebuilds the vertex array from the current angle, origin and scale. It
 * then sends the fan to a PolygonBatch as indexed triangles, or to any other batch as one quad per
 * segment.
 */
package com.renvirex.starrows.graphics;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;

/**
 * Drawable that draws its region as a pie sector of the set angle (in degrees), starting at
 * the top and turning clockwise: the active-skill cooldown ring.
 */
public class RadialSprite extends BaseDrawable {
	/**
	 * A full circle uses all 36 segments of 10 degrees each; smaller angles use proportionally
	 * fewer.
	 */
	private static final int SEGMENTS = 36;
	private final TextureRegion region;
	private float angle;
	private float originX, originY;
	private float scaleX = 1, scaleY = 1;
	private boolean visible = true;
	/**
	 * Five floats per vertex (x, y, packed color, u, v), for the center plus up to 37 rim points.
	 */
	private final float[] vertices = new float[(SEGMENTS + 2) * 5];
	private final short[] triangles = new short[SEGMENTS * 3];

	public RadialSprite(TextureRegion region) {
		this.region = region;
		setMinWidth(region.getRegionWidth());
		setMinHeight(region.getRegionHeight());
		// The fan indices never change: segment i joins the center (vertex 0) to rim vertices i +
		// 1 and i + 2, so 37 is the highest index used.
		for (int i = 0; i < SEGMENTS; i++) {
			triangles[i * 3] = 0;
			triangles[i * 3 + 1] = (short) (i + 1);
			triangles[i * 3 + 2] = (short) (i + 2);
		}
	}

	public float getWidth() {
		return region.getRegionWidth();
	}

	public float getHeight() {
		return region.getRegionHeight();
	}

	public void setOrigin(float originX, float originY) {
		this.originX = originX;
		this.originY = originY;
	}

	public void setScale(float scaleX, float scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

	@Override
	public void draw(Batch batch, float x, float y, float width, float height) {
		if (!visible || angle <= 0) {
			return;
		}
		Texture texture = region.getTexture();
		float color = batch.getColor().toFloatBits();
		// The origin is given in region pixels and is rescaled to the draw size; the scale changes
		// only the rim radius, not where the center sits.
		float ox = originX * width / getWidth(), oy = originY * height / getHeight();
		// The angle is clamped to 360 and needs at least one segment: 90 degrees gives ceil(36 *
		// 90 / 360) = 9, 100 gives 10, and 0.5 gives 1.
		int count = Math.max(1, MathUtils.ceil(SEGMENTS * Math.min(angle, 360) / 360f));
		put(0, x + ox, y + oy, 0.5f, 0.5f, color);
		for (int i = 0; i <= count; i++) {
			// Rim point i starts at 90 degrees (the top) and drops by angle * i / count, which
			// turns clockwise; with angle 90 and count 9 it steps by 10 degrees down to 0 (the
			// right).
			float a = MathUtils.degreesToRadians * (90 - Math.min(angle, 360) * i / count);
			float dx = MathUtils.cos(a) / 2, dy = MathUtils.sin(a) / 2;
			// The v coordinate is flipped against y, so a rim point above the center samples above
			// the region's middle.
			put(i + 1, x + ox + dx * width * scaleX, y + oy + dy * height * scaleY, 0.5f + dx, 0.5f - dy, color);
		}
		if (batch instanceof PolygonBatch) {
			((PolygonBatch) batch).draw(texture, vertices, 0, (count + 2) * 5, triangles, 0, count * 3);
		} else {
			// A SpriteBatch draws quads: each sector triangle is sent as a quad with a repeated corner.
			float[] quad = new float[20];
			for (int i = 0; i < count; i++) {
				System.arraycopy(vertices, 0, quad, 0, 5);
				System.arraycopy(vertices, (i + 1) * 5, quad, 5, 10);
				System.arraycopy(vertices, (i + 2) * 5, quad, 15, 5);
				batch.draw(texture, quad, 0, 20);
			}
		}
	}

	private void put(int index, float x, float y, float u, float v, float color) {
		// Maps the 0 to 1 sector coordinates into the region's own u..u2 and v..v2 range of the
		// texture.
		int i = index * 5;
		vertices[i] = x;
		vertices[i + 1] = y;
		vertices[i + 2] = color;
		vertices[i + 3] = region.getU() + (region.getU2() - region.getU()) * u;
		vertices[i + 4] = region.getV() + (region.getV2() - region.getV()) * v;
	}
}
