package com.renvirex.starrows.gui.menu;

/**
 * A player slot of a map: its base position on the 1000 unit map scale and its number.
 */
public class PlayerMap {
	public float x;
	public float y;
	public int number;

	public PlayerMap() {
	}

	public PlayerMap(float x, float y, int number) {
		this.x = x;
		this.y = y;
		this.number = number;
	}
}
