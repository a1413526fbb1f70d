/*
 * Holds one scripted build order for a computer team and loads a map's orders from its ia.json,
 * sorted by start time, with a one-map cache.
 */
package com.renvirex.starrows;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.gui.menu.MapBean;
import com.renvirex.starrows.structure.Structure;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

public class AIBean {
	public static LinkedList<AIBean> cachedList;
	public static MapBean lastLoadedBean;
	public Structure structure;
	public int baseTime;
	public float x, y;
	/**
	 * team serves here as an index into Game.teams and is compared in AIBase with team.id - 1.
	 */
	public short difficulty, team;

	public AIBean(Structure structure, int baseTime, float x, float y, short difficulty, short team)
	{
		this.structure = structure;
		this.baseTime = baseTime;
		this.x = x;
		this.y = y;
		this.difficulty = difficulty;
		this.team = team;
	}

	public static LinkedList<AIBean> loadBeans(MapBean mapBean)
	{
		// The cache is matched by MapBean identity; the returned list is new but holds the same
		// AIBean and Structure objects as the cache.
		if(lastLoadedBean == mapBean)
		{
			return new LinkedList<AIBean>(cachedList);
		}
		JsonReader reader = new JsonReader();
		LinkedList<AIBean> structures = new LinkedList<AIBean>();
		try {
			JsonValue datas = reader.parse(Gdx.files.internal("maps/" + mapBean.getPath() + "/ia.json")).child();
			for (JsonValue data = datas; data != null; data = data.next)
			{
				// Each entry names a class in the structure package, built through its Team
				// constructor; a missing team key means index 1.
				Structure structure = (Structure) ClassReflection.forName("com.renvirex.starrows.structure." + data.getString("id")).getConstructor(Team.class).newInstance(Game.teams.get(data.getInt("team", 1)));
				structure.move(data.getFloat("x"), data.getFloat("y"), false);
				structures.add(new AIBean(structure, data.getInt("base_time"), data.getFloat("x"), data.getFloat("y"), data.getShort("min_difficulty_strict", (short) 0), data.getShort("team", (short) 1)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Ascending baseTime; the sort is stable, so equal times keep file order.
		Collections.sort(structures, new Comparator<AIBean>()
				{
			@Override
			public int compare(AIBean b1, AIBean b2)
			{
				return b1.baseTime > b2.baseTime ? 1 : b1.baseTime == b2.baseTime ? 0 : -1;
			}
		});

		cachedList = new LinkedList<AIBean>(structures);

		return structures;
	}
}
