/*
 * A production structure that spawns one mage per cycle. It picks MageChaos when the team's hero
 * commander is KANJA and Mage otherwise, and passes each one the current treeLevel. After each
 * spawn the level rises and the displayed name shows it; rebuildAI resets both. The base delay of
 * 24 halves to 12 on LAVA weather maps.
 */
package com.renvirex.starrows.structure;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.Mage;
import com.renvirex.starrows.entity.MageChaos;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.gui.menu.HeroBean;
import com.renvirex.starrows.gui.menu.MapBean;

public class MageTree extends ProductionStructure {

	private static final String baseName = "Wizard Tree";
	private static final String description = "Summons a wizard every 24 seconds." + "\n(time is halved on Lava environments)\n";
	private static final int BASE_SPAWN_DELAY = 24, COST = 2000, MAX_LIFE = 400;
	private static Sprite spriteLoaded;

	/**
	 * Number of mages spawned since construction or the last rebuildAI. It is passed as the level
	 * of the next mage.
	 */
	private short treeLevel = 0;

	protected MageTree() {
		super();
	}

	public MageTree(Team team) {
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
		spriteLoaded = atlas.createSprite(getCorrectPath() + "mageTree");
	}

	@Override
	protected float getBaseSpawnDelay() {
		// Evaluated on each call, so it follows the current map's weather.
		if (Game.map.getWeather() == MapBean.Weather.LAVA)
			return BASE_SPAWN_DELAY / 2f;
		else
			return BASE_SPAWN_DELAY;
	}

	@Override
	public void spawn() {
		// The commander's hero is looked up at every spawn, so a change of commander affects the
		// next mage.
		if (team.getHeroCommander().getHeroBean().getId() == HeroBean.Hero.KANJA) {
			Game.entityHandler.add(new MageChaos(new Vector2(sprite.getX() + sprite.getWidth() / 2
					- 12, sprite.getY() - 12 - 1), team, treeLevel));
		} else {
			Game.entityHandler.add(new Mage(new Vector2(sprite.getX() + sprite.getWidth() / 2 - 12,
					sprite.getY() - 12 - 1), team, treeLevel));
		}

		// After the first spawn the level is 1 and the name reads "Wizard Tree(1)", with no space
		// before the bracket.
		treeLevel++;
		name = baseName + "(" + treeLevel + ")";
	}

	@Override
	public Structure copy() {
		Structure cp = new MageTree(team);
		cp.move(sprite.getX(), sprite.getY());
		return cp;
	}

	@Override
	protected String setName() {
		return baseName;
	}

	@Override
	public void rebuildAI() {
		// The superclass reset runs first, and then the level and name go back to their starting
		// values.
		super.rebuildAI();
		treeLevel = 0;
		name = baseName;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	protected int getMaxLife() {
		return MAX_LIFE;
	}

}
