/*
 * A cheaper production structure that creates one soldier per spawn cycle, just below and slightly
 * left of its sprite's centre, on a 14-second base delay. As with the other structures, loadImage
 * must run before the team constructor so the static sprite is set. On a fresh build, onBuild
 * presets the spawn timer so the first soldier comes sooner.
 */
package com.renvirex.starrows.structure;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.entity.SoldierFactory;
import com.renvirex.starrows.entity.team.Team;

public class BasicArchery extends ProductionStructure {

	private static final String description = "Produces one archer every 14 seconds.\nThe first archer is trained faster.";
	private static final int BASE_SPAWN_DELAY = 14, COST = 700, MAX_LIFE = 650;
	private static Sprite spriteLoaded;

	protected BasicArchery() {
		super();
	}

	public BasicArchery(Team team) {
		super(spriteLoaded, team, COST);
	}

	@Override
	public void loadTransient() {
		float x = sprite.getX();
		float y = sprite.getY();
		sprite.set(spriteLoaded);
		sprite.setPosition(x, y);
	}

	public static void loadImage(TextureAtlas atlas) {
		spriteLoaded = atlas.createSprite(getCorrectPath() + "basicArchery");
	}

	@Override
	public void spawn() {
		// The soldier is centred 12 units left of the sprite's middle and placed 13 units below
		// its bottom edge.
		SoldierFactory.createSoldier(new Vector2(sprite.getX() + sprite.getWidth() / 2 - 12,
				sprite.getY() - 12 - 1), team);
	}

	@Override
	public Structure copy() {
		Structure cp = new BasicArchery(team);
		cp.move(sprite.getX(), sprite.getY());
		return cp;
	}

	@Override
	protected String setName() {
		return "Basic archery";
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	protected int getMaxLife() {
		return MAX_LIFE;
	}

	@Override
	protected float getBaseSpawnDelay() {
		return BASE_SPAWN_DELAY;
	}

	@Override
	public void onBuild(boolean loaded) {
		super.onBuild(loaded);
		if (!loaded) {
			// Applied only when the structure was not loaded. The timer starts at 75% of
			// spawnDelay, which is 10.5 for a delay of 14.
			spawner = spawnDelay * 0.75f;
		}
	}

}
