/*
 * A production structure that, each time the inherited spawn cycle fires, uses the soldier factory
 * to create three soldiers side by side just below the sprite's bottom edge, grouped around its
 * horizontal centre. The shared static sprite must be set by loadImage before the team constructor
 * runs, because that constructor passes it to the superclass. loadTransient later re-applies the
 * loaded image to an existing instance and keeps its current position.
 */
package com.renvirex.starrows.structure;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.entity.SoldierFactory;
import com.renvirex.starrows.entity.team.Team;

public class Archery extends ProductionStructure {

	private static final String description = "Produces three archers every 20 seconds.";
	private static final int BASE_SPAWN_DELAY = 20, COST = 4250, MAX_LIFE = 1000;
	private static Sprite spriteLoaded;

	protected Archery() {
		super();
	}

	public Archery(Team team) {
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
		spriteLoaded = atlas.createSprite(getCorrectPath() + "archery");
	}

	@Override
	public void spawn() {
		// The x offsets are centre minus 12, minus 24 and plus 0, so the soldiers form a row. For
		// example, a sprite at x=100 with width 64 puts them at x 120, 108 and 132, and all of
		// them at the sprite's y minus 13.
		SoldierFactory.createSoldier(new Vector2(sprite.getX() + sprite.getWidth() / 2 - 12,
				sprite.getY() - 12 - 1), team);
		SoldierFactory.createSoldier(new Vector2(sprite.getX() + sprite.getWidth() / 2 - 24,
				sprite.getY() - 12 - 1), team);
		SoldierFactory.createSoldier(new Vector2(sprite.getX() + sprite.getWidth() / 2,
				sprite.getY() - 12 - 1), team);
	}

	@Override
	public Structure copy() {
		// The copy is a fresh instance for the same team, moved to this sprite's position.
		Structure cp = new Archery(team);
		cp.move(sprite.getX(), sprite.getY());
		return cp;
	}

	@Override
	protected String setName() {
		return "Archery";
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

}
