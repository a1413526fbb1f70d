/*
 * Shared palette of libGDX Color constants with RGBA components from 0 to 1. The final modifier
 * fixes only the reference, so callers copy a constant with set() instead of changing its fields,
 * as the skill emitter does.
 */
package com.renvirex.starrows.graphics;

import com.badlogic.gdx.graphics.Color;

public class Colors {
	public static final Color DARK_PINK = new Color(1f, 0.4f, 0.4f, 1f);
	public static final Color DARK_GREEN = new Color(0f, 0.8f, 0f, 1f);
	public static final Color DARK_RED = new Color(0.8f, 0f, 0f, 1f);
	public static final Color HIDDEN_COLOR = new Color(0f, 0f, 0f, 0.5f);
	public static final Color HALF_HIDDEN_COLOR = new Color(1f, 1f, 1f, 0.8f);
	public static final Color CYAN_TRANSPARENT = new Color(0.9f, 0.9f, 1f, 0.8f);
	public static final Color HALF_TRANSPARENT = new Color(1f, 1f, 1f, 0.5f);
	public static final Color QUART_TRANSPARENT = new Color(1f, 1f, 1f, 0.75f);
	/**
	 * Purple is given in 0–255 byte units and divided by 255f to bring it into the 0–1 range.
	 */
	public static final Color PURPLE = new Color(160 / 255f, 32 / 255f, 240 / 255f, 1f);
	public static final Color LIGHT_RED = new Color(1f, 0.1f, 0.1f, 1);
	public static final Color LIGHT_GREEN = new Color(0.2f, 1f, 0.2f, 0.4f);
	public static final Color DESERT = new Color(0.82f, 0.68f, 0.43f, 0.6f); // dark gold
}
