/*
 * Warehouse building with base cost 10000 and 500 max life. It keeps the team's warehouses counter
 * in step: a new build increments it and die decrements it, while a structure loaded from a save
 * leaves it unchanged. All instances share one sprite set by loadImage, which must run before
 * construction because the constructor passes that sprite to Structure. loadTransient restores the
 * image after loading while keeping the position.
 */
package com.renvirex.starrows.structure;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.team.Team;

public class Warehouse extends Structure
{
	/**
	 * Base price, before faction correction and the STEAM_SALES discount.
	 */
	public final static int COST                               = 10000;
	private final static String DESCRIPTION                    = "Decreases hire time by 30%. Decreases hero respawn time by 20%.\nDecreases heroes skill's cooldown by 20%.";
	private final static int MAX_LIFE                          = 500;
	private final static String SHORT_DESCRIPTION              = "Decreases hire time and respawn time.";
	private static Sprite spriteLoaded;

	protected Warehouse() { }

	@Override
	public void loadTransient()
	{
		// sprite.set also copies position, so the saved coordinates are put back afterwards.
		float x = sprite.getX();
		float y = sprite.getY();
		sprite.set(spriteLoaded);
		sprite.setPosition(x, y);
	}

	public Warehouse(Team team)
	{
		super(spriteLoaded, team, COST);
	}

	public static void loadImage(TextureAtlas atlas)
	{
		spriteLoaded = atlas.createSprite(getCorrectPath() + "warehouse");
	}

	@Override
	public void die()
	{
		super.die();
		team.warehouses--;
	}

	@Override
	public Structure copy()
	{
		Structure structure = new Warehouse(team);
		// Copying cost overrides the value the constructor just recomputed from COST and the
		// faction, so the copy keeps the exact price.
		structure.cost = cost;
		structure.move(sprite.getX(), sprite.getY());
		return structure;
	}

	@Override
	public void onBuild(boolean loaded)
	{
		super.onBuild(loaded);
		// The count is increased only for a new structure, not for one loaded from a save.
		if (!loaded)
			team.warehouses++;
	}

	@Override
	public boolean isBuyable()
	{
		// At most 4 warehouses per player team
		short warehouseCount = 0;
		// Counts the player's team in the entity handler's list, whatever this instance's own team
		// is; the purchase stays allowed while fewer than 4 are found.
		for (Structure structure : Game.entityHandler.structureList)
		{
			if (structure.getTeam() == Game.player.getTeam() && structure instanceof Warehouse)
				warehouseCount++;
		}
		return warehouseCount < 4;
	}

	@Override
	public String getDescription()
	{
		return DESCRIPTION;
	}

	@Override
	protected int getMaxLife()
	{
		return MAX_LIFE;
	}

	@Override
	public String getShortDescription()
	{
		return SHORT_DESCRIPTION;
	}

	@Override
	protected String setName()
	{
		return "Warehouse";
	}
}
