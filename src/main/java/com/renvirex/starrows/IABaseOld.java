/*
 * Runs a scripted build order for a computer-controlled base. Each frame, udpate adds the frame
 * time to a clock and places structures at fixed map positions once clock thresholds, divided by
 * Game.difficulty, are passed. Structures placed through addStructure are kept so that a dead one
 * can be rebuilt once per period. onHeroDies sets the clock back, which delays both schedules.
 */
package com.renvirex.starrows;

import com.badlogic.gdx.utils.Array;
import com.renvirex.starrows.structure.Archery;
import com.renvirex.starrows.structure.BasicArchery;
import com.renvirex.starrows.structure.GoldArchery;
import com.renvirex.starrows.structure.HealingFountain;
import com.renvirex.starrows.structure.MageTree;
import com.renvirex.starrows.structure.Merchant;
import com.renvirex.starrows.structure.StrategicMap;
import com.renvirex.starrows.structure.Structure;

public class IABaseOld
{
	/**
	 * Sum of every delta given to udpate, minus 50 for each onHeroDies call.
	 */
	private float totalTime;
	/**
	 * Count of structures placed by addStructure, which is also the step index for the switch in
	 * udpate.
	 */
	private int structureBuilt;
	private Array<Structure> structuresBought;

	public IABaseOld()
	{
		totalTime = 0;
		structureBuilt = 0;
		structuresBought = new Array<Structure>();
	}

	public void udpate(float delta)
	{
		totalTime += delta;

		// Fires on the frame the clock crosses a multiple of the period, because the remainder
		// then drops below delta. At difficulty 5 the period is 24, so a clock of 24.01 with a
		// delta of 0.016 fires. The break limits it to one rebuild per period.
		if(totalTime % (120 / Game.difficulty) < delta)
		{
			for(Structure s : structuresBought)
			{
				if(!s.isAlive())
				{
					s.rebuildAI();
					break;
				}
			}
		}

		// A step whose test fails does not advance, so the later steps never run. For example, at
		// difficulty 5 step 7 stalls and steps 8 to 12 are never built.
		switch(structureBuilt)
		{
		case 0:
			if(totalTime > (35 / Game.difficulty))
			{
				addStructure(new BasicArchery((short)1), 155.94827f, 1996.8105f);
				addStructure(new StrategicMap((short)1), 203.34485f, 2309.069f);
			}
			break;
		case 1:
			break;
		case 2:
			if(totalTime > (315 / Game.difficulty))
				addStructure(new MageTree((short)1), 340.425f, 2096.425f);
			break;
		case 3:
			if(totalTime > (630 / Game.difficulty))
				addStructure(new Archery((short)1), 35.013794f, 2337.2415f);
			break;
		case 4:
			if(totalTime > (835 / Game.difficulty))
			{
				addStructure(new Archery((short)1), 410f, 2357f);
				if(Game.difficulty > 5)
				{
					Structure fountain = new HealingFountain((short)1);
					Game.entityHandler.add(fountain);
					fountain.move(214f, 2390f, false);
					fountain.onBuild(false);

					Structure otherFountain = new HealingFountain((short)1);
					Game.entityHandler.add(otherFountain);
					otherFountain.move(335f, 2365f, false);
					otherFountain.onBuild(false);
				}
			}
			break;
		case 5:
			if(totalTime > (1080 / Game.difficulty))
				addStructure(new Merchant((short)1), 54.56892f, 2259.5173f);
			break;
		case 6:
			if(totalTime > (1250 / Game.difficulty))
				addStructure(new Merchant((short)1), 125.56897f, 2259.5173f);
			break;
		case 7:
			if(totalTime > (1480 / Game.difficulty) && Game.difficulty > 5)
				addStructure(new GoldArchery((short)1), 403f, 2062.5173f);
			break;
		case 8:
			if(totalTime > (1500 / Game.difficulty) && Game.difficulty > 3)
				addStructure(new Archery((short)1), 33.06897f, 2118.4482f);
			break;
		case 9:
			if(totalTime > (1550 / Game.difficulty) && Game.difficulty > 4)
				addStructure(new Archery((short)1), 150.06897f, 2118.4482f);
			break;
		case 10:
			if(totalTime > (1600 / Game.difficulty) && Game.difficulty > 6)
				addStructure(new MageTree((short)1), 355.425f, 2176.425f);
			break;
		case 11:
			if(totalTime > (1650 / Game.difficulty))
				addStructure(new BasicArchery((short)1), 95.94827f, 1996.8105f);
			break;
		case 12:
			if(totalTime > (1650 / Game.difficulty))
				addStructure(new BasicArchery((short)1), 35.948273f, 1996.8105f);
			break;
		}
	}

	public void onHeroDies()
	{
		totalTime -= 50;
	}

	private void addStructure(Structure s, float x, float y)
	{
		s.move(x, y, false);
		s.onBuild(false);
		structureBuilt++;
		structuresBought.add(s);
	}

}
