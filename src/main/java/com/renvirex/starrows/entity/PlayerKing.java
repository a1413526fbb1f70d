/*
 * King of the team whose id is 0. Its death ends the match as a defeat: defeat sound, Game.defeat
 * set, buttons hidden, defeat recorded. At difficulty 10 or higher, once the game timer passes 11,
 * it fires a one-time event.
 */
package com.renvirex.starrows.entity;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.MainState;
import com.renvirex.starrows.entity.bow.KingBowUltimate;
import com.renvirex.starrows.gui.NumberList;
import com.renvirex.starrows.structure.Structure;
import com.renvirex.starrows.utils.HistoricMatch;
import com.renvirex.starrows.utils.Save;
import com.renvirex.starrows.utils.Utils;

public class PlayerKing extends King
{
	/**
	 * Makes the event in doExtraStuffOnPerf run only once per king.
	 */
	private boolean hasSaidKing = false;

	@SuppressWarnings("unused")
	protected PlayerKing()
	{
	}

	public PlayerKing(Vector2 position)
	{
		super(position, new Stats(9999, 0, 200), Game.teams.getById(0));
	}

	@Override
	public void die()
	{
		super.die();

		stats.hpCur = 0;
		MainState.getSoundManager().stopMainMusic();
		Game.getSoundManager().playDefeat();
		Game.defeat = true;
		if(Save.getInstance().enableVibration)
		{
			Gdx.input.vibrate(1000);
		}
		for(Structure s : Game.entityHandler.structureList)
		{
			s.showButtons(false);
		}
		Game.getGameGUI().getConstructionButton().setVisible(false);
		Game.getGameGUI().getPauseButton().setVisible(false);
		Utils.addHistoricGame(HistoricMatch.Result.DEFEAT);
	}

	@Override
	protected void doExtraStuffOnPerf()
	{
		super.doExtraStuffOnPerf();
		// At difficulty 12 or above the flag is set but neither branch runs.
		if(Game.difficulty >= 10 && !hasSaidKing && Game.timer > 11 )
		{
			hasSaidKing = true;
			if(Game.difficulty == 10)
			{
				Game.player.team.king.addText("These are no ordinary troops...\nOur enemy is the Emperor!");
				Game.player.team.king.addText("You're our only hope, "+Game.player.heroBean.getName()+"!");
			}

			else if(Game.difficulty == 11)
			{
				Game.player.team.king.addText("There is nothing we can do, but I will not be defeated without putting up a fight!");
				Game.particleManager.playKingUltra(this);
				// The heal amount is computed before hpCur is overwritten. For example, with hpMax
				// 100 and hpCur 80 it shows 220, and HP becomes 300.
				Game.getGameGUI().getDamageList().add(stats.hpMax*3-stats.hpCur, position.x, position.y, NumberList.TYPE.HEAL);
				stats.hpCur = stats.hpMax*3;
				bow = new KingBowUltimate(bow.attackMin/3, bow.attackMax/3);
				// The new bow is a fresh object, so it has to be linked to this king again.
				bow.setOwner(this);
			}
		}
	}
}
