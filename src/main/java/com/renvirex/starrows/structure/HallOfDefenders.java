/*
 * A production structure that fills the team's defenders array one slot at a time.
 * computeNextBuild finds the lowest empty slot and its delay; spawn marks that slot, creates the
 * defender, and then picks the next slot. When every slot is true, res becomes -1 and isBuilding
 * is cleared, which stops production until restartBuilding recomputes and resets the timer.
 * onBuild sets team.hasDefenders on a fresh build, die clears it, and isBuyable reads it for the
 * player's team.
 */
package com.renvirex.starrows.structure;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.SoldierFactory;
import com.renvirex.starrows.entity.team.Team;

public class HallOfDefenders extends ProductionStructure {

	private static final String DESCRIPTION = "Summons defenders who will protect your king.";
	private static final String SHORT_DESCRIPTION = "Summons defenders.";

	private static final int COST = 10000, MAX_LIFE = 1000;
	private static Sprite spriteLoaded;
	/**
	 * Index of the next defender slot to fill, or -1 when no slot is free.
	 */
	private short res = 0;

	protected HallOfDefenders() {
		super();
	}

	public HallOfDefenders(Team team) {
		// The price is divided by Game.difficulty + 1 using integer division. For example,
		// difficulty 3 gives 10000 / 4 = 2500.
		super(spriteLoaded, team, COST / (Game.difficulty + 1));
	}

	@Override
	public void loadTransient() {
		float x = sprite.getX();
		float y = sprite.getY();
		sprite.set(spriteLoaded);
		sprite.setPosition(x, y);
	}

	public static void loadImage(TextureAtlas atlas) {
		spriteLoaded = atlas.createSprite(getCorrectPath() + "hallOfHeroes");
	}

	@Override
	public Structure copy() {
		Structure cp = new HallOfDefenders(team);
		cp.move(sprite.getX(), sprite.getY());
		return cp;
	}

	@Override
	public void spawn() {
		// This guard stops building instead of indexing the array with -1 when every slot is
		// already filled.
		if (res == -1) {
			isBuilding = false;
			return;
		}
		team.defenders[res] = true;
		SoldierFactory.createDefender(new Vector2(sprite.getX() + sprite.getWidth() / 2,
				sprite.getY() - 12 - 1), res, team);

		computeNextBuild();

		// Stops production straight after the last free slot has been filled.
		if (res == -1)
			isBuilding = false;
	}

	// Picks the first missing defender (-1 if none) and scales the delay with its index.
	private void computeNextBuild() {
		res = -1;
		for (short ii = 0; ii < team.defenders.length; ii++) {
			if (!team.defenders[ii]) {
				res = ii;
				break;
			}
		}

		// The delay grows with the square of index + 1. Slot 0 waits 1.13 and slot 2 waits 1.13 ×
		// 9 = 10.17; with res at -1 the factor is 0.
		spawnDelay = getBaseSpawnDelay() * (res + 1) * (res + 1);
	}

	@Override
	protected String setName() {
		return "Hall of Defense";
	}

	@Override
	protected float getBaseSpawnDelay() {
		return 1.13f;
	}

	@Override
	public void onBuild(boolean loaded) {
		super.onBuild(loaded);
		// Runs after super.onBuild so the first slot and its delay are in place. hasDefenders is
		// set only on a fresh build.
		computeNextBuild();
		if (!loaded)
			team.hasDefenders = true;
	}

	@Override
	public String getDescription() {
		return DESCRIPTION;
	}

	@Override
	public String getShortDescription() {
		return SHORT_DESCRIPTION;
	}

	@Override
	protected int getMaxLife() {
		return MAX_LIFE;
	}

	public void restartBuilding() {
		computeNextBuild();
		// Restarts the timer from zero. If no slot is free, res is -1 and the next spawn call
		// stops building again.
		spawner = 0;
		isBuilding = true;
	}

	@Override
	public void die() {
		super.die();
		team.hasDefenders = false;
	}

	@Override
	public boolean isBuyable() {
		// Reads the player's team flag, not the flag of this structure's team.
		return super.isBuyable() && !Game.player.team.hasDefenders;
	}

}
