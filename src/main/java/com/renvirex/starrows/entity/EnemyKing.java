/*
 * Opposing king, built with the team entry whose id is 1. Its death ends the match as a victory:
 * it plays the victory sound, sets Game.victory, optionally vibrates, hides all structure buttons
 * and the pause and construction buttons, and records a victory.
 */
package com.renvirex.starrows.entity;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.MainState;
import com.renvirex.starrows.structure.Structure;
import com.renvirex.starrows.utils.HistoricMatch;
import com.renvirex.starrows.utils.Save;
import com.renvirex.starrows.utils.Utils;

public class EnemyKing extends King
{
	@SuppressWarnings("unused")
	protected EnemyKing()
	{
	}

	public EnemyKing(Vector2 position)
	{
		super(position, new Stats(9999, 0, 200), Game.teams.getById(1));
	}

	@Override
	public void die()
	{
		super.die();

		// Sets hpCur to exactly 0, whatever it held when die was reached.
		stats.hpCur = 0;
		MainState.getSoundManager().stopMainMusic();
		MainState.getSoundManager().playVictory();
		Game.victory = true;
		if(Save.getInstance().enableVibration)
		{
			Gdx.input.vibrate(1000);
		}
		for(Structure s : Game.entityHandler.structureList )
		{
			s.showButtons(false);
		}
		Game.getGameGUI().getPauseButton().setVisible(false);
		Game.getGameGUI().getConstructionButton().setVisible(false);

		Utils.addHistoricGame(HistoricMatch.Result.VICTORY);
	}
}
