/*
 * Catalogue of structures offered to the local player, one sample instance each, all built for the
 * player's team, in a fixed order. HealingFountain2 is added only with the GIANT passive, and
 * HallOfDefenders only offline and when the current map path is not "TheVillage".
 */
package com.renvirex.starrows.structure;

import com.badlogic.gdx.utils.Array;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.gui.menu.HeroBean;

public class StructureList extends Array<Structure>{
	
	public StructureList() {
		add(new StrategicMap(Game.player.team));
		add(new BasicArchery(Game.player.team));
		add(new HealingFountain(Game.player.team));
		if (Game.player != null && Game.player.getHeroBean().getPassiveSkill() == HeroBean.PassiveSkill.GIANT)
			add(new HealingFountain2(Game.player.team));
		add(new MageTree(Game.player.team));
		add(new Archery(Game.player.team));
		add(new Merchant(Game.player.team));
		add(new Warehouse(Game.player.team));
		add(new GoldArchery(Game.player.team));
		if (!Game.isOnline && (Game.map == null || !Game.map.mapBean.getPath().equals("TheVillage")))
			add(new HallOfDefenders(Game.player.team));
	}

}
