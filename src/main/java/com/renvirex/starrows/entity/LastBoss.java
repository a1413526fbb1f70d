/*
 * Boss king whose HP, team and attack range are set by the caller and who fights with a
 * KingBowUltimate. It draws its current HP as text, takes its sprite from a shared region, and on
 * death ends the match as a victory, just like the opposing king.
 */
package com.renvirex.starrows.entity;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.MainState;
import com.renvirex.starrows.entity.bow.KingBowUltimate;
import com.renvirex.starrows.structure.Structure;
import com.renvirex.starrows.utils.HistoricMatch;
import com.renvirex.starrows.utils.Save;
import com.renvirex.starrows.utils.Utils;

public class LastBoss extends King
{
	/**
	 * Shared by all instances and null until loadImage has run, so loadImage must be called before
	 * any boss is drawn.
	 */
	private static TextureAtlas.AtlasRegion spritesheet;

	@SuppressWarnings("unused")
	protected LastBoss()
	{
	}

	public LastBoss(Vector2 position, int hp, short team, int attackMin, int attackMax)
	{
		super(position, new Stats(hp, 0, 150), new KingBowUltimate(attackMin, attackMax), Game.teams.getById(team));
	}

	public static void loadImage(TextureAtlas atlas)
	{
		spritesheet = atlas.findRegion("graphics/spritesheets/emperor");
	}

	@Override
	public void drawGUI(SpriteBatch batch, BitmapFont font)
	{
		// Converts the world position to screen space, a little below the boss, and divides the
		// text width by the zoom level so the number keeps its on-screen size.
		font.draw(batch, Integer.toString(stats.hpCur), Utils.absoluteToScreenX( position.x ), Utils.absoluteToScreenY(position.y-5), 26/Game.zoomLevel, Align.center, true);
	}

	@Override
	protected TextureAtlas.AtlasRegion getTextureLoaded(TextureAtlas atlas)
	{
		return spritesheet;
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
