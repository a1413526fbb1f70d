/*
 * A costly production structure that adds one GoldSoldier directly to the game's entity handler on
 * each spawn cycle, instead of going through the soldier factory, on a 60-second base delay. It
 * can be bought only when the inherited check passes and the owning team's upgradeLevel is exactly
 * 2.
 */
package com.renvirex.starrows.structure;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.GoldSoldier;
import com.renvirex.starrows.entity.team.Team;

public class GoldArchery extends ProductionStructure {

	private static final String description = "Produces one Golden Archer every 60 seconds.";
	private static final int BASE_SPAWN_DELAY = 60, COST = 22500, MAX_LIFE = 3000;
	private static Sprite spriteLoaded;

	protected GoldArchery() {
		super();
	}

	@Override
	public void loadTransient() {
		float x = sprite.getX();
		float y = sprite.getY();
		sprite.set(spriteLoaded);
		sprite.setPosition(x, y);
	}

	public GoldArchery(Team team) {
		super(spriteLoaded, team, COST);
	}

	public static void loadImage(TextureAtlas atlas) {
		spriteLoaded = atlas.createSprite(getCorrectPath() + "goldArchery");
	}

	@Override
	public void spawn() {
		// The x is the sprite centre with no offset, unlike the archeries' minus 12. The y is 13
		// units below the sprite's bottom edge.
		Game.entityHandler.add(new GoldSoldier(new Vector2(sprite.getX() + sprite.getWidth() / 2,
				sprite.getY() - 12 - 1), team));
	}

	@Override
	public Structure copy() {
		Structure cp = new GoldArchery(team);
		cp.move(sprite.getX(), sprite.getY());
		return cp;
	}

	@Override
	protected String setName() {
		return "Heavy Golden Archery";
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
	public boolean isBuyable() {
		// Both conditions must hold. The equality test means an upgradeLevel above 2 also fails.
		return super.isBuyable() && team.upgradeLevel == 2;
	}
}
