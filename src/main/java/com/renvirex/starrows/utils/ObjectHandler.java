/*
 * Keeps every live game entity in one list, alongside indexes of characters, structures by team,
 * healing fountains and heroes, and each frame updates, prunes and depth-sorts that list. The add
 * methods keep those indexes and the map's collision list in step with entities, and update undoes
 * the same bookkeeping once an entity is no longer alive, so an entity kind must be registered and
 * removed in both places. Drawing walks entities in the order that the last update's sort left
 * them.
 */
package com.renvirex.starrows.utils;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.Renderable;
import com.renvirex.starrows.entity.Character;
import com.renvirex.starrows.entity.Entity;
import com.renvirex.starrows.entity.Hero;
import com.renvirex.starrows.entity.King;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.gui.menu.HeroBean;
import com.renvirex.starrows.map.Map;
import com.renvirex.starrows.map.Tile;
import com.renvirex.starrows.multiplayer.Client;
import com.renvirex.starrows.projectile.Projectile;
import com.renvirex.starrows.structure.HealingFountain;
import com.renvirex.starrows.structure.Structure;

import java.util.Comparator;
import java.util.Iterator;

public class ObjectHandler implements Renderable
{
	public Array<Entity> entities;
	public transient CharacterArray characterList;
	public transient Array<Structure> structureList;
	public transient ObjectMap<Team, Array<Structure>> structuresByTeam;
	public transient Array<HealingFountain> healingFountains;
	public transient Comparator<Entity> entityComparator;
	public Array<Hero> heroList;
	public Array<HeroBean.ActiveSkill> activeSkills = new Array<HeroBean.ActiveSkill>();
	
	private transient Map map;
	private float eachSecond = 0;
	
	/**
	 * Leaves every collection except activeSkills null and sets no comparator or map, so update
	 * and add need those filled by other means first; loadTransient supplies only the comparator
	 * and map.
	 */
	public ObjectHandler() {
		
	}
	

	public ObjectHandler(Map map)
	{
		entities = new Array<Entity>(1024);
		characterList = new CharacterArray();
		structureList = new Array<Structure>(128);
		structuresByTeam = new ObjectMap<Team, Array<Structure>>();
		healingFountains = new Array<HealingFountain>();
		heroList = new Array<Hero>(64);

		loadTransient(map);
		// Gives each team in Game.teams an empty structure list up front; add and update skip the
		// per-team step for a structure whose team has no entry.
		for (Team team : Game.teams)
		{
			structuresByTeam.put(team, new Array<Structure>());
		}
	}
	
	
	public void loadTransient(Map map) {
		entityComparator = new Comparator<Entity>()
		{
			@Override
			public int compare(Entity entity1, Entity entity2)
			{
				// Entities flagged above sort after the rest and so are drawn on top; otherwise
				// the higher y sorts first, e.g. y 10 before y 5, so entities lower on screen are
				// drawn over them.
				if (entity1.isAbove() && !entity2.isAbove())
				{
					return 1;	
				}
				if (entity2.isAbove() && !entity1.isAbove())
				{
					return -1;
				}
				return entity2.getPosition().y < entity1.getPosition().y ? -1
						: entity2.getPosition().y == entity1.getPosition().y ? 0
								: 1;
			}
		};
		
		this.map = map;
	}
	
	
	public void update(float delta)
	{
		// The timer advances only when Game.lanaya is set or this instance is the online host;
		// after more than 1.22 has built up it resets to 0, dropping the overshoot.
		if (Game.lanaya != null || (Game.isOnline && Game.isHost()))
		{
			eachSecond += delta;
			
			if (eachSecond > 1.22f)
			{
				eachSecond = 0;
				if (Game.lanaya != null)
				{
					Game.lanaya.doEachSeconds();					
				}
			}
		}

		// Time stop takes effect only if some hero in heroList is actually using it; the first
		// such hero decides which team is slowed and by how much.
		boolean isTime = Hero.getAllActiveSkillsBeingUsed().
				contains(HeroBean.ActiveSkill.TIME_STOP, true);
		Hero hero = null;
		if (isTime)
		{
			for (Hero candidate : heroList)
			{
				if (candidate.isUsingActiveSkill() && candidate.getHeroBean().getActiveSkill() == HeroBean.ActiveSkill.TIME_STOP)
				{
					hero = candidate;
					break;
				}
			}
			if (hero == null)
			{
				isTime = false;
			}
		}
		
		
		Iterator<Entity> entityIterator = entities.iterator();
		
		while (entityIterator.hasNext())
		{
			Entity entity = entityIterator.next();
			
			if (isTime)
			{
				if (entity.getTeam() != hero.getTeam())
				{
					// Entities not on the caster's team get a scaled delta, e.g. at level 3 a
					// 0.016 frame becomes 0.004; a level outside 1 to 3 matches no case, so that
					// entity is not updated this frame.
					switch (hero.getEvolutionLevel()) {
					case 1:
						entity.update(delta/1.5f);
						break;
					case 2:
						entity.update(delta/2.5f);
						break;
					case 3:
						entity.update(delta/4f);
						break;
					}
				} else
				{
					entity.update(delta);
				}
			} else
			{
				entity.update(delta);
			}
			
			if (!entity.isAlive())
			{
				if (entity instanceof Character)
				{
					// During a cutscene, dead characters stay in every list, entities included,
					// until an update outside the cutscene removes them.
					if (Game.isCutscene())
						continue;
					characterList.remove((Character) entity);
					if (entity instanceof Hero) {
						Hero deadHero = (Hero) entity;
						// Only illusions leave heroList, so other dead heroes can still be found
						// by getHeroByID.
						if (deadHero.isIllusion)
							heroList.removeValue(deadHero, true);
					}
				} else if (entity instanceof Structure)
				{
					Structure structure = (Structure) entity;
					// Mirrors add(Structure): the hitbox, structureList, the team list and the
					// fountain list all drop the structure.
					map.collisionList.removeValue(structure.getHitbox(), true);
					structureList.removeValue(structure, true);
					Array<Structure> teamStructures = structuresByTeam.get(structure.team);
					if (teamStructures != null) teamStructures.removeValue(structure, true);
					if (entity instanceof HealingFountain)
					{
						healingFountains.removeValue((HealingFountain) entity, true);
					}
				} else if (entity instanceof Projectile)
				{
					((Projectile) entity).free();
				}
				// Removing through the iterator is what allows entries to be dropped while walking
				// the Array.
				entityIterator.remove();
			}
		}
		// Sorting after removals means draw and drawDebug see only survivors, in depth order.
		this.entities.sort(entityComparator);
	}
	
	
	@Override
	public void draw(SpriteBatch batch)
	{
		for (Entity entity : entities)
		{
			entity.draw(batch);
		}
	}
	
	
	public void drawHidden(SpriteBatch batch)
	{
		for (Character character : characterList)
		{
			character.draw(batch, true);
		}
	}


	@Override
	public void drawDebug(ShapeRenderer shapeRenderer)
	{
		for (Entity entity : entities)
		{
			entity.drawDebug(shapeRenderer);
		}
	}
	
	
	public void add(Character character)
	{
		// An index of -1 makes the character go through put without an index.
		add(character, false, -1);
	}
	
	
	public void add(Character character, boolean admin, int index)
	{
		boolean must = false;
		// Heroes and kings are always added locally, even when online and not admin.
		if (character instanceof Hero || character instanceof King)
		{
			must = true;
		}
		
		if (!Game.isOnline || admin || must)
		{
			if (index < 0)
			{
				characterList.put(character);
			} else
			{
				characterList.put(character, index);
			}
			
			entities.add(character);			
		} else
		{
			// Other characters when online and not admin: the host sends them through Client and
			// adds nothing locally, and a non-host drops them.
			if (Game.isHost())
			{
				Client.getInstance().sendCharacter(character);				
			}
		}
	}
	
	
	public void add(Projectile projectile)
	{
		entities.add(projectile);
	}
	
	
	public void add(Structure structure)
	{
		entities.add(structure);
		structureList.add(structure);
		map.addStructureCollision(structure);
		Array<Structure> teamStructures = structuresByTeam.get(structure.team);
		if (teamStructures != null) teamStructures.add(structure);
		if (structure instanceof HealingFountain)
		{
			healingFountains.add((HealingFountain) structure);
		}
	}


	public Hero getHeroByID(int id)
	{
		for (int i = 0; i < heroList.size; i++)
		{
			Hero hero = heroList.get(i);
			if (hero != null && hero.heroId == id)
				return hero;
		}
		return null;
	}


	/**
	 * @param pos The position of the structure you're looking for.
	 * @return If there is a structure of this position
	 */
	public boolean structureContains(Vector2 pos)
	{
		// The cast truncates toward zero, so a coordinate between minus one tile and zero maps to
		// tile 0 and passes the bounds check.
		final int posX = (int) (pos.x / Map.BOX_SIZE);
		final int posY = (int) (pos.y / Map.BOX_SIZE);
		
		if (posX >= 0 && posY >= 0 && posX < Game.map.widthInTiles && posY < Game.map.heightInTiles)
		{
			Tile tile = Game.map.tiles[posX][posY];
			// Only structures of the tile's team are tested, so a tile with no team returns false
			// even if some hitbox covers pos.
			if (tile.team != null)
			{
				Array<Structure> structures = structuresByTeam.get(tile.team);
				for (int i = 0; i < structures.size; i++)
				{
					Structure structure = structures.get(i);
					if (structure != null)
					{
						if (structure.getHitbox().contains(pos))
							return true;
					}
				}
			}
		}
		
		return false;
	}
}
