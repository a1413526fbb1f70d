/*
 * Static helpers for the game: they convert between world, screen and stage coordinates using the
 * game camera and zoom level, and scale sizes against a 480 by 800 reference. They also save and
 * restore the quicksave and the match history with the shared Kryo instance, format times, build a
 * modal error dialog, clamp camera targets to the map and outline rectangles. saveLastGame and
 * loadLastGame must stay in step, because loading reads the same seven objects in the order saving
 * writes them. After reading, loading rebuilds the handler's character, structure and fountain
 * lists and its team links.
 */
package com.renvirex.starrows.utils;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.MainState;
import com.renvirex.starrows.Ressources;
import com.renvirex.starrows.entity.Character;
import com.renvirex.starrows.entity.Entity;
import com.renvirex.starrows.entity.Hero;
import com.renvirex.starrows.entity.King;
import com.renvirex.starrows.entity.Lanaya;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.entity.team.Teams;
import com.renvirex.starrows.gui.menu.AbstractMenu;
import com.renvirex.starrows.gui.menu.MapBean;
import com.renvirex.starrows.map.Map;
import com.renvirex.starrows.projectile.Projectile;
import com.renvirex.starrows.structure.HealingFountain;
import com.renvirex.starrows.structure.Structure;

import java.util.Calendar;

public class Utils {

	/**
	 * Step used by alignToGrid, so aligned values are multiples of 4.
	 */
	public static final int GRID = 4;
	/**
	 * Holds the last dialog made by createErrorDialog; its Ok listener sets it back to null.
	 */
	private static Dialog dialog;

	/**
	 * Created on first call to tmp() and then reused, so callers share one vector and must not
	 * keep its value across other calls.
	 */
	private static Vector2 tmp;
	private static Vector2 tmp2;

	/**
	 * Scales the offset from the camera centre by 1 / zoom; for example camera x 100, zoom 2 and x
	 * 300 give 200 / 2 + 100 = 200.
	 */
	public static float absoluteToScreenX(float x) {
		return (x - Game.camera.position.x) / Game.zoomLevel + Game.camera.position.x;
	}

	public static float absoluteToScreenY(float y) {
		return (y - Game.camera.position.y) / Game.zoomLevel + Game.camera.position.y;
	}

	/**
	 * Reduces to (x - camera x) / zoom + viewportWidth / 2, then scales by stage width over camera
	 * viewport width; camera x 240, viewport 480, zoom 1 and x 240 give 240 before scaling.
	 */
	public static float getAbsoluteXStage(float xPoint) {
		return ((-Game.camera.position.x * 2 + Game.zoomLevel * Game.camera.viewportWidth + xPoint * 2)
				/ (Game.zoomLevel * 2)) * (Game.getGameGUI().stage.getCamera().viewportWidth) / Game.camera.viewportWidth;
	}

	public static float getAbsoluteYStage(float yPoint) {
		return ((-Game.camera.position.y * 2 + Game.zoomLevel * Game.camera.viewportHeight + yPoint * 2)
				/ (Game.zoomLevel * 2)) * (Game.getGameGUI().stage.getCamera().viewportHeight) / Game.camera.viewportHeight;
	}

	/**
	 * @return width divided by its whole multiple of 480, or 480 below 960
	 */
	public static int getResizedWidth(int width) {
		// Width 1500 fits 480 three times, giving 1500 / 3 = 500; any width under 960 gives 480.
		if (width >= 480 * 2) {
			return width / (width / 480);
		}
		return 480;
	}

	/**
	 * @return height divided by its whole multiple of 800, or 800 below 1600
	 */
	public static int getResizedHeight(int height) {
		// Height 2000 holds 800 twice, giving 1000.
		if (height >= 800 * 2) {
			return height / (height / 800);
		}
		return 800;
	}

	/**
	 * @return screen height capped at 800
	 */
	public static int getHeightKeepRatio() {
		return Gdx.graphics.getHeight() <= 800 ? Gdx.graphics.getHeight() : 800;
	}

	/**
	 * @return minimum between width and 480
	 */
	public static int getMinimumWidth() {
		return Gdx.graphics.getWidth() < 480 ? Gdx.graphics.getWidth() : 480;
	}

	/**
	 * @return how many times 480 fits in the screen width, or 1 below 960
	 */
	public static int getWidthModifier() {
		if (Gdx.graphics.getWidth() >= 480 * 2) {
			return Gdx.graphics.getWidth() / 480;
		}
		return 1;
	}

	public static int getHeightKeepRatioGameGui() {
		return Gdx.graphics.getHeight() <= 800 ? Gdx.graphics.getHeight() : getResizedHeightGameGui(Gdx.graphics.getHeight());
	}

	public static int getResizedHeightGameGui(int height) {
		if (height >= 800 * 2) {
			// Height 1600 gives 666, below the 800 returned for smaller heights.
			return (int) (height / 2.4f);
		}
		return 800;
	}

	/**
	 * Adds this match to the history kept in Const.HISTORIC_FILE, written with the quicksave's Kryo.
	 */
	@SuppressWarnings("unchecked")
	public static void addHistoricGame(HistoricMatch.Result result) {
		Kryo kryo = KryoSingleton.getInstanceKryo();
		FileHandle file = Gdx.files.local(Const.HISTORIC_FILE);
		// Replaced entirely by the stored array when the file exists, so each call rewrites the
		// full history plus one new match.
		Array<HistoricMatch> matches = new Array<HistoricMatch>();
		if (file.exists()) {
			Input input = new Input(file.read());
			matches = kryo.readObject(input, Array.class);
			input.close();
		}
		matches.add(new HistoricMatch(result));
		// Writing with append false overwrites the file with the whole updated array.
		Output output = new Output(file.write(false));
		kryo.writeObject(output, matches);
		output.close();
	}

	public static float getTrueHeightRatio() {
		float ratio = Gdx.graphics.getHeight() / 800.0f;
		// Floored at 0.5, so a 300 pixel screen (0.375) still gives 0.5.
		return ratio < 0.5f ? 0.5f : ratio;
	}

	public static float getTrueHeightRatioAbove(float min) {
		float ratio = Gdx.graphics.getHeight() / 800.0f;
		return ratio < min ? min : ratio;
	}

	public static int getStartingGold(short diff) {
		// Difficulties 0 and 11 give no gold, and 0 is caught before the division; difficulty 3
		// gives 1000.
		return diff == 11 || diff == 0 ? 0 : 3000 / diff;
	}

	public static void saveLastGame() {
		Gdx.app.log("QuickSave", "Saving... (quicksave.aro)");

		Save.getInstance().save();

		// Walks backwards so removeIndex does not shift unvisited entries; projectiles leave the
		// live game as well as the file.
		for (int i = Game.entityHandler.entities.size - 1; i >= 0; i--) {
			if (Game.entityHandler.entities.get(i) instanceof Projectile) {
				Game.entityHandler.entities.removeIndex(i);
			}
		}

		Kryo kryo = KryoSingleton.getInstanceKryo();
		Output output = new Output(Gdx.files.local(Const.SAVE_FILE).write(false));
		// Write order here is the read order in loadLastGame: teams, map bean, weather, entity
		// handler, difficulty, timer, end flag.
		kryo.writeObject(output, Game.teams.toArray(Team.class));
		kryo.writeObject(output, Game.map.mapBean);
		kryo.writeObject(output, Game.map.getWeather());
		kryo.writeObject(output, Game.entityHandler);
		kryo.writeObject(output, Short.valueOf(Game.difficulty));
		kryo.writeObject(output, Float.valueOf(Game.timer));
		kryo.writeObject(output, Boolean.valueOf(Game.isAboutToEnd));
		output.close();

		Gdx.app.log("QuickSave", "Save complete");
	}

	public static void loadLastGame(OrthographicCamera camera) {
		Gdx.app.log("QuickSave", "Loading... (quicksave.aro)");

		Kryo kryo = KryoSingleton.getInstanceKryo();
		Input input = new Input(Gdx.files.local(Const.SAVE_FILE).read());
		Game.teams = new Teams(kryo.readObject(input, Team[].class));
		Game.map = new Map(kryo.readObject(input, MapBean.class), kryo.readObject(input, MapBean.Weather.class), camera);
		Game.entityHandler = kryo.readObject(input, ObjectHandler.class);
		// Fresh lists, filled below from heroList and entities rather than taken from the file.
		Game.entityHandler.characterList = new CharacterArray();
		Game.entityHandler.structureList = new Array<Structure>();
		Game.entityHandler.healingFountains = new Array<HealingFountain>();

		// Heroes are loaded from heroList, and the entity pass skips them so none is loaded twice.
		for (Hero h : Game.entityHandler.heroList) {
			loadCharacter(h);
		}

		for (Entity e : Game.entityHandler.entities) {
			if (e instanceof Character) {
				if (!(e instanceof Hero)) {
					loadCharacter((Character) e);
				}
				if (e instanceof King) {
					King k = (King) e;
					// Restores the team's link back to its king.
					k.team.king = k;
				}
				if (e instanceof Lanaya) {
					Game.lanaya = (Lanaya) e;
				}
			} else if (e instanceof Structure) {
				Structure c = (Structure) e;
				// Points the structure at the team held by Game.teams with the same id, so it
				// shares that Team object.
				c.setTeam(Game.teams.getById(e.getTeam().id));
				Game.entityHandler.structureList.add(c);
				if (e instanceof HealingFountain) {
					Game.entityHandler.healingFountains.add((HealingFountain) e);
				}
			}
		}

		// Read only after the handler, matching the order they were written.
		Game.difficulty = kryo.readObject(input, Short.class);
		Game.timer = kryo.readObject(input, Float.class);
		Game.isAboutToEnd = kryo.readObject(input, Boolean.TYPE);
		input.close();

		Gdx.app.log("QuickSave", "Load complete");
	}

	@SuppressWarnings("rawtypes")
	private static void loadCharacter(Character c) {
		// Swaps the read team copy for the Game.teams instance with the same id.
		c.team = Game.teams.getById(c.team.id);
		c.stats.loadTransient(c);
		// A hero saved dead is out of entities; Hero.respawn puts it back in both lists.
		if (Game.entityHandler.entities.contains(c, true)) {
			Game.entityHandler.characterList.put(c);
		}
	}

	/**
	 * Example: 3725 seconds gives hours 1 and "1:", leaving 125, then minutes "02:" and seconds
	 * "05", so "1:02:05"; without hours the result is mm:ss, and fractions are truncated.
	 */
	public static String timerToString(double timer) {
		com.badlogic.gdx.utils.StringBuilder sBuilder = new com.badlogic.gdx.utils.StringBuilder(10);

		int hours = (int) (timer / 3600);
		if (hours > 0) {
			sBuilder.append(hours).append(':');
			timer -= hours * 3600;
		}
		int minutes = (int) (timer / 60);
		if (minutes < 10) {
			sBuilder.append(0);
		}
		sBuilder.append(minutes).append(':');
		int seconds = (int) (timer % 60);
		if (seconds < 10) {
			sBuilder.append(0);
		}
		sBuilder.append(seconds);

		return sBuilder.toString();
	}

	/**
	 * Builds a zero-padded HH:mm:ss string from the local clock.
	 */
	public static String getDate() {
		String hour = Integer.toString(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
		hour = hour.length() == 1 ? "0" + hour : hour;
		String minute = Integer.toString(Calendar.getInstance().get(Calendar.MINUTE));
		minute = minute.length() == 1 ? "0" + minute : minute;
		String second = Integer.toString(Calendar.getInstance().get(Calendar.SECOND));
		second = second.length() == 1 ? "0" + second : second;
		return hour + ":" + minute + ":" + second;
	}

	public static Dialog createErrorDialog(final AbstractMenu menu, String title, String text, Stage stage, Skin skin) {
		dialog = new Dialog(title, skin);
		// Shown before being filled; pack below sizes it to its content before it is positioned.
		dialog.show(stage);

		Label label = new Label(text, skin);
		label.setWrap(true);
		// Label width is two thirds of the stage and height a bit under a third, with wrapping on.
		dialog.getContentTable().add(label).width(stage.getWidth() / 1.5f).height(stage.getHeight() / 3.3f);

		Button button = new Button(skin);
		button.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Clearing the field and switching to the menu state happen on every Ok click.
				super.clicked(event, x, y);
				dialog = null;
				MainState.getInstance().setScreen(MainState.STATE.MENU);
			}
		});
		button.add("Ok");

		// Registers the button with a null result object.
		dialog.setObject(button, null);
		dialog.getButtonTable().add(button).width(Global.width / 2).height(Global.height / 13);

		dialog.setModal(true);
		dialog.setMovable(false);
		dialog.pack();

		dialog.setX(stage.getWidth() / 6);
		// Centres the packed dialog vertically; horizontally it starts at one sixth of the stage
		// width.
		dialog.setY((stage.getHeight() - dialog.getHeight()) / 2);

		// Called after the dialog is built.
		menu.toggleLoading(null);

		return dialog;
	}

	/**
	 * Per axis, keeps the target if half the zoomed screen fits inside the map on both sides;
	 * otherwise it clamps to the nearer edge. With width 480, zoom 1 and map width 2000, x 100
	 * becomes 240 and x 1900 becomes 1760. The result is written into targetPosition and returned.
	 */
	public static Vector2 computeCameraPosition(Vector2 absCoords, Vector2 targetPosition) {
		float width = Gdx.graphics.getWidth();
		float height = Gdx.graphics.getHeight();

		if (absCoords.x - Game.zoomLevel * (width / 2) > 0 && absCoords.x + Game.zoomLevel * (width / 2) < Game.map.getWidth()) {
			targetPosition.x = absCoords.x;
		} else if (absCoords.x - Game.zoomLevel * (width / 2) > 0) {
			targetPosition.x = Game.map.getWidth() - (width / 2) * Game.zoomLevel;
		} else {
			targetPosition.x = (width / 2) * Game.zoomLevel;
		}

		if (absCoords.y - Game.zoomLevel * (height / 2) > 0 && absCoords.y + Game.zoomLevel * (height / 2) < Game.map.getHeight()) {
			targetPosition.y = absCoords.y;
		} else if (absCoords.y - Game.zoomLevel * (height / 2) > 0) {
			targetPosition.y = Game.map.getHeight() - (height / 2) * Game.zoomLevel;
		} else {
			targetPosition.y = (height / 2) * Game.zoomLevel;
		}
		return targetPosition;
	}

	public static Vector2 tmp() {
		if (tmp == null) {
			tmp = new Vector2();
		}

		return tmp;
	}

	public static Vector2 tmp2() {
		if (tmp2 == null) {
			tmp2 = new Vector2();
		}

		return tmp2;
	}

	/**
	 * Rounds to the nearest multiple of GRID: 5.9 gives 4 and 6 gives 8, since Math.round takes
	 * 1.5 up.
	 */
	public static int alignToGrid(float n) {
		return Math.round(n / GRID) * GRID;
	}

	public static void drawRect(SpriteBatch spriteBatch, float x, float y, float width, float height, int thickness) {
		// Four strips of the white pixel texture, each thickness wide and drawn inward from the
		// edges; corner pixels are drawn twice.
		spriteBatch.draw(Ressources.INSTANCE.whitePx, x, y, width, thickness);
		spriteBatch.draw(Ressources.INSTANCE.whitePx, x, y, thickness, height);
		spriteBatch.draw(Ressources.INSTANCE.whitePx, x, y + height - thickness, width, thickness);
		spriteBatch.draw(Ressources.INSTANCE.whitePx, x + width - thickness, y, thickness, height);
	}

	public static boolean isMobile() {
		return Gdx.app.getType() == Application.ApplicationType.Android || Gdx.app.getType() == Application.ApplicationType.iOS;
	}

}
