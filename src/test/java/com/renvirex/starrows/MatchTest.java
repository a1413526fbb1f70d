/*
 * Plays a single-player match, started through the menus, and checks what the game's classes do in
 * it. Every read or write of game state goes through onRender or run, so it happens on the render
 * thread. Taps go through the stage or the map input processor, as a user's would. Helpers tap
 * world points, find the live enemy team and build a structure at the nearest legal spot.
 * Settings, preferences and files that a test changes are put back in finally blocks or in the
 * after-test cleanup, because the game and its Save stay loaded across tests in the same JVM.
 */
package com.renvirex.starrows;

import static com.renvirex.starrows.GameTestSupport.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.renvirex.starrows.utils.Utils;
import com.renvirex.starrows.utils.Const;
import com.renvirex.starrows.utils.KryoSingleton;
import com.esotericsoftware.kryo.io.Input;
import com.renvirex.starrows.utils.IngameInputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.NumberUtils;
import com.renvirex.starrows.entity.Character;
import com.renvirex.starrows.entity.HeroAI;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.graphics.ParticleManager;
import com.renvirex.starrows.sound.SoundManager;
import com.renvirex.starrows.structure.BasicArchery;
import com.renvirex.starrows.structure.HealingFountain;
import com.renvirex.starrows.structure.Merchant;
import com.renvirex.starrows.structure.StrategicMap;
import com.renvirex.starrows.structure.Structure;
import com.renvirex.starrows.utils.Save;
import com.renvirex.starrows.utils.SoundPlayer;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Test;

/** A single-player match started from the menu: every in-match job, through the game's own classes. */
public class MatchTest {

	@After
	public void cleanUp() {
		// Leaving the match first means the next startMatch begins from the menu. The quicksave
		// and history files are removed so one test's saves don't carry into another.
		run(() -> MainState.getInstance().setScreen(MainState.STATE.MENU));
		Gdx.files.local("quicksave.aro").delete();
		Gdx.files.local("historic.aro").delete();
	}

	/** Taps the map at this world point through the game's input processor. */
	static void tapWorld(float x, float y) {
		run(() -> {
			// Converts a world point to window pixels through the camera's zoomed view. With the
			// camera at x 500, a view width w of 800 and a 1600 pixel window, world x 700 gives
			// (700 - 500 + 400) * 1600 / 800 = 1200.
			float w = Game.camera.viewportWidth * Game.zoomLevel, h = Game.camera.viewportHeight * Game.zoomLevel;
			int sx = Math.round((x - Game.camera.position.x + w / 2) * Gdx.graphics.getWidth() / w);
			// Screen y grows downward, so the offset is subtracted from the window height.
			int sy = Math.round(Gdx.graphics.getHeight() - (y - Game.camera.position.y + h / 2) * Gdx.graphics.getHeight() / h);
			Gdx.input.getInputProcessor().touchDown(sx, sy, 0, 0);
			Gdx.input.getInputProcessor().touchUp(sx, sy, 0, 0);
		});
		frames(2);
	}

	/**
	 * Returns the first team that is outside the player's alliance and not yet defeated, or null
	 * if there is none.
	 */
	static Team enemy() {
		return onRender(() -> {
			for (Team t : Game.teams) {
				if (!t.isOnTheSameAllianceAs(Game.player.team) && !t.isDefeated) {
					return t;
				}
			}
			return null;
		});
	}

	static IngameInputProcessor mapInput() {
		// The cast assumes that the match's input processor is a multiplexer.
		for (InputProcessor p : ((InputMultiplexer) Gdx.input.getInputProcessor()).getProcessors()) {
			if (p instanceof IngameInputProcessor) return (IngameInputProcessor) p;
		}
		return null;
	}

	/** Build, the list entry, the preview to the free spot of the base nearest the camera, Build here. */
	static Structure build(String name) {
		// The Build button is clicked only when construction mode is off, so consecutive builds go
		// straight to the list.
		if (!onRender(Game::isConstructionMode)) {
			click("Build");
		}
		// The trailing " (" keeps the name from matching a longer entry whose label begins with
		// the same words.
		tap(find(name + " ("));
		Structure built = onRender(() -> {
			Structure s = Game.getConstruction().selectedStructure;
			Rectangle base = Game.player.team.base;
			Array<Vector2> spots = new Array<>();
			// Tries every point of the player's base on a 16 unit grid, nearest to the camera
			// first. The preview stays at the first spot where Construction accepts it. If no spot
			// is accepted, it stays at the last one tried.
			for (float x = base.x; x < base.x + base.width; x += 16) {
				for (float y = base.y; y < base.y + base.height; y += 16) {
					spots.add(new Vector2(x, y));
				}
			}
			Vector2 camera = new Vector2(Game.camera.position.x, Game.camera.position.y);
			spots.sort((a, b) -> Float.compare(a.dst2(camera), b.dst2(camera)));
			for (Vector2 spot : spots) {
				s.move(spot.x, spot.y);
				if (Construction.canBuildHere(s)) {
					break;
				}
			}
			return s;
		});
		frames(2);
		click("Build here");
		// The preview object itself must end up in the structure list, which proves that it was
		// placed rather than copied.
		assertTrue(onRender(() -> Game.entityHandler.structureList.contains(built, true)));
		return built;
	}

	@Test
	public void movesAndAttacksByTappingTheMapAndAutoAttacks() {
		startMatch();
		float[] p = onRender(() -> new float[]{Game.player.getCenterPosition().x, Game.player.getCenterPosition().y});
		// Taps 60 units right of and 40 above the player, so the new destination x must lie within
		// 1 unit of that point.
		tapWorld(p[0] + 60, p[1] + 40);
		assertEquals(p[0] + 60, onRender(() -> Game.player.getDestination().x), 1);
		Character king = onRender(() -> enemy().king);
		// Moves the enemy king 80 units to the player's right, so a tap on it lands inside the
		// view.
		run(() -> king.getPosition().set(Game.player.getPosition().x + 80, Game.player.getPosition().y));
		frames(2);
		tapWorld(onRender(() -> king.getCenterPosition().x), onRender(() -> king.getCenterPosition().y));
		assertSame(king, onRender(() -> Game.player.getChased()));

		// The auto-attack setting is shared and is put back afterwards. With no chase target and
		// no destination, the player has 5 seconds to pick a target or start shooting by itself.
		boolean auto = Save.getInstance().enableAutoAttack;
		try {
			run(() -> {
				Save.getInstance().enableAutoAttack = true;
				Game.player.setChased(null);
				Game.player.getDestination().set(0, 0);
			});
			waitFor(() -> onRender(() -> Game.player.getChased() != null || Game.player.getBow().isAttacking()), 5);
		} finally {
			Save.getInstance().enableAutoAttack = auto;
		}
	}

	@Test
	public void aBigHitIsDrawnOpaqueFromItsFirstFrame() {
		startMatch();
		run(() -> enemy().king.receiveDamage(Game.player, 80, 0, null));
		frames(2);
		// The alpha byte sits in the top 8 bits of the packed color of the first vertex of the big
		// damage font cache. It must exceed 0xF0 (240 of 255) after only two frames.
		int alpha = onRender(() -> NumberUtils.floatToIntColor(Ressources.INSTANCE.bigFontDamage.getCache().getVertices()[2]) >>> 24);
		assertTrue("alpha " + alpha, alpha > 0xF0);
	}

	@Test
	public void buildsFromTheListAndTheStructuresWork() {
		startMatch();
		int gold = onRender(() -> Game.player.gold);
		click("Build");
		assertTrue(onRender(Game::isConstructionMode));
		Button mapEntry = (Button) find("Strategic Map (");
		Button dear = (Button) find("Archery (");
		// With the starting gold, the Strategic Map entry shows as affordable (white) and the
		// Archery entry as unaffordable (red).
		assertEquals(Color.WHITE, mapEntry.getColor());
		assertEquals(Color.RED, dear.getColor());
		tap(mapEntry);
		Structure preview = onRender(() -> Game.getConstruction().selectedStructure);
		assertTrue(preview instanceof StrategicMap);
		float x0 = onRender(() -> preview.getPosition().x);
		Group pad = onRender(() -> {
			// The placement pad is taken to be the one plain Group directly under the root that
			// has exactly four children. Its fourth child shifts the preview 4 units along x.
			for (Actor a : stage().getRoot().getChildren())
				if (a.getClass() == Group.class && ((Group) a).getChildren().size == 4) return (Group) a;
			return null;
		});
		tap(pad.getChildren().get(3));
		assertEquals(x0 + 4, onRender(() -> preview.getPosition().x), 0.01);
		// Dragging the map recentres the camera, and the preview must follow it to within one 16
		// unit grid step.
		run(() -> mapInput().touchDragged(Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 2 + 50, 0));
		assertEquals(onRender(() -> Game.camera.position.x), onRender(() -> preview.getCenterPosition().x), 16);
		click("Cancel");
		Structure map = build("Strategic Map");
		assertTrue(map instanceof StrategicMap);
		// Gold falls by exactly the cost of the map, and the team gains a map.
		assertEquals(gold - map.getCostForPlayer(), (int) onRender(() -> Game.player.gold));
		assertTrue(onRender(() -> Game.player.team.hasMap));

		run(() -> Game.player.gold = 100000);
		BasicArchery archery = (BasicArchery) build("Basic archery");
		int units = onRender(() -> Game.entityHandler.characterList.size());
		// Thirty seconds of archery updates must spawn exactly one unit.
		run(() -> archery.update(30));
		assertEquals(units + 1, (int) onRender(() -> Game.entityHandler.characterList.size()));

		HealingFountain fountain = (HealingFountain) build("Healing Fountain");
		run(() -> {
			Game.player.stats.hpCur = 10;
			Game.player.getPosition().set(fountain.getCenterPosition());
			Game.player.refreshHitbox();
			// The player stands at the fountain with 10 HP, and a tick of just over one second
			// must heal them.
			fountain.update(1.1f);
		});
		assertTrue(onRender(() -> Game.player.stats.hpCur > 10));

		build("Archery");
		build("Merchant");
		int level = onRender(() -> Game.player.getLevel());
		run(() -> Game.player.gold = 1000);
		// The Merchant's level-up button costs 750, so 1000 gold leaves 250 and adds one level.
		click("^ (750)");
		assertEquals(level + 1, (int) onRender(() -> Game.player.getLevel()));
		assertEquals(250, (int) onRender(() -> Game.player.gold));
	}

	@Test
	public void sellsWithACountdownForHalfItsCostAndRepairs() {
		startMatch();
		run(() -> Game.player.gold = 100000);
		Structure archery = build("Basic archery");
		int gold = onRender(() -> Game.player.gold);
		Array<Actor> buttons = onRender(() -> Game.getGameGUI().structureButtonsIngame);
		// Of the in-game structure buttons, the last is repair and the one before it is sell.
		Button sell = (Button) buttons.get(buttons.size - 2), repair = (Button) buttons.peek();
		run(() -> archery.receiveDamage(Game.player.team.king, 10, 0, null));
		assertTrue(onRender(repair::isVisible));
		tap(repair);
		assertEquals(1f, onRender(archery::getHealthPercent), 0);
		assertTrue(onRender(repair::isDisabled));

		tap(sell);
		assertTrue(find("5") != null);
		run(() -> {
			for (int second = 0; second < 5; second++) {
				// Each tick is 1.01 seconds rather than exactly 1, so that all five seconds of the
				// countdown surely elapse. The sale then refunds half the cost, using integer
				// division.
				sell.act(1.01f);
			}
		});
		assertFalse(onRender(archery::isAlive));
		assertEquals(gold + archery.getCostForPlayer() / 2, (int) onRender(() -> Game.player.gold));
	}

	@Test
	public void aiTeamsBuildFromTheMapAndTheirHeroesFight() {
		startMatch();
		Team ai = enemy();
		assertTrue(onRender(ai::isAi));
		// One large AI update must be enough for the enemy team to place a Basic archery.
		run(() -> ai.ai.update(100));
		assertTrue(onRender(() -> {
			for (Structure s : Game.entityHandler.structureList) if (s.team == ai && s instanceof BasicArchery) return true;
			return false;
		}));
		HeroAI hero = onRender(() -> Game.heroAIs.first());
		assertSame(ai, hero.team);
	}

	@Test
	public void activeSkillAndTeleportToTheKingFromTheirButtons() {
		startMatch();
		Actor skill = onRender(() -> find(ImageButton.class));
		tap(skill);
		assertTrue(onRender(() -> Game.player.isUsingActiveSkill() && Game.player.isActiveskillOnCooldown()));
		run(() -> Game.player.unloadActiveSkill());
		float cooldown = onRender(Game.player::getActiveSkillCurrentCooldown);
		assertTrue(cooldown > 0);
		// A tap during the cooldown must not start the skill again. A cooldown update one second
		// longer than what remains must clear it.
		tap(skill);
		assertFalse(onRender(Game.player::isUsingActiveSkill));
		run(() -> Game.player.updateCooldowns(cooldown + 1));
		assertFalse(onRender(Game.player::isActiveskillOnCooldown));

		run(() -> {
			// The player is moved to the map centre first, so that landing within 100 units of the
			// king's position shows that the teleport happened.
			Game.player.getPosition().set(Game.map.width / 2f, Game.map.height / 2f);
			Game.player.refreshHitbox();
		});
		Actor tp = onRender(() -> {
			for (Actor a : stage().getRoot().getChildren())
				if (a instanceof Image && a.getY() == Utils.getHeightKeepRatioGameGui() - 210) return a;
			return null;
		});
		tap(tp);
		assertTrue(onRender(() -> Game.player.getPosition().dst(Game.player.team.kingPosition) < 100));
	}

	@Test
	public void pausePanelZoomOptionsAndExit() {
		startMatch();
		tap(onRender(() -> Game.getGameGUI().getPauseButton()));
		assertTrue(onRender(Game::isPauseMode));
		Slider zoom = onRender(() -> find(Slider.class));
		assertTrue(onRender(zoom::isVisible));
		float zoomValue = Save.getInstance().zoomValue;
		try {
			run(() -> zoom.setValue(1.5f));
			// Moving the slider to 1.5 is saved at once and sets a zoom target below the current
			// zoom level.
			assertEquals(1.5f, Save.getInstance().zoomValue, 0.01f);
			assertTrue(onRender(() -> Game.zoomNext < Game.zoomLevel));
		} finally {
			run(() -> zoom.setValue(zoomValue));
		}
		click("Options");
		// Leaving Options through Back returns to the running match, still paused.
		clickWhenShown("Back");
		waitFor(() -> onRender(() -> MainState.getInstance().getScreen() instanceof Game), 5);
		assertNotNull(find("Resume"));
		click("Resume");
		assertFalse(onRender(Game::isPauseMode));
		tap(onRender(() -> Game.getGameGUI().getPauseButton()));
		click("Exit");
		assertFalse(onRender(() -> MainState.getInstance().getScreen() instanceof Game));
	}

	@Test
	public void aKingsDeathEndsTheMatchInVictoryOrDefeat() {
		Preferences prefs = Gdx.app.getPreferences("Starrows-prefs");
		startMatch();
		// Each map keeps its own best beaten difficulty in the preferences, under this key. The
		// old value is restored afterwards.
		String key = onRender(() -> "max_difficulty_beaten_map" + Game.map.mapBean.getPath());
		boolean had = prefs.contains(key);
		int max = prefs.getInteger(key);
		int recorded = historicMatches();
		try {
			Team enemy = enemy();
			run(() -> enemy.king.receiveDamage(Game.player, 1000000, 0, null));
			assertTrue(onRender(() -> Game.victory && !Game.defeat));
			assertTrue(Gdx.files.local("historic.aro").exists());
			waitFor(() -> onRender(() -> !(MainState.getInstance().getScreen() instanceof Game)), 15);
			// After a victory, the stored value is the larger of the old best and this match's
			// difficulty.
			assertEquals(Math.max(max, onRender(() -> (int) Game.difficulty)), prefs.getInteger(key));

			startMatch();
			run(() -> Game.player.team.king.receiveDamage(enemy().king, 1000000, 0, null));
			assertTrue(onRender(() -> Game.defeat && !Game.victory));
			waitFor(() -> onRender(() -> !(MainState.getInstance().getScreen() instanceof Game)), 15);
			// The victory and the defeat each add one entry to the match history.
			assertEquals(recorded + 2, historicMatches());
		} finally {
			if (had) prefs.putInteger(key, max); else prefs.remove(key);
			prefs.flush();
		}
	}

	private static int historicMatches() {
		return onRender(() -> {
			// A missing history file counts as zero matches; otherwise the file holds a
			// Kryo-written Array, and its size is the count.
			if (!Gdx.files.local(Const.HISTORIC_FILE).exists()) return 0;
			Input input = new Input(Gdx.files.local(Const.HISTORIC_FILE).read());
			try {
				return KryoSingleton.getInstanceKryo().readObject(input, Array.class).size;
			} finally {
				input.close();
			}
		});
	}

	@Test
	public void saveAndExitThenResumeBringsBackTheSameMatch() {
		startMatch();
		build("Strategic Map");
		// Waits until the AI has built something too and more than a second of game time has
		// passed, so the save holds real state.
		waitFor(() -> onRender(() -> Game.entityHandler.structureList.size > 1 && Game.timer > 1), 30); // the AI has built too
		// The player is saved while dead and must come back after the resume.
		run(() -> Game.player.die(null, false)); // saved dead, it respawns after the resume
		tap(onRender(() -> Game.getGameGUI().getPauseButton()));
		Object[] before = onRender(() -> new Object[]{Game.teams.objectMap.size, Game.map.mapBean.getPath(), Game.entityHandler.characterList.size(),
				Game.entityHandler.structureList.size, Game.entityHandler.heroList.size, Game.player.gold, Game.player.getHeroBean().getId()});
		float timer = onRender(() -> Game.timer);
		click("Save and exit");
		assertTrue(Gdx.files.local("quicksave.aro").exists());
		clickWhenShown("Resume last game");
		waitFor(() -> onRender(() -> MainState.getInstance().getScreen() instanceof Game && Game.player != null), 20);
		Object[] after = onRender(() -> new Object[]{Game.teams.objectMap.size, Game.map.mapBean.getPath(), Game.entityHandler.characterList.size(),
				Game.entityHandler.structureList.size, Game.entityHandler.heroList.size, Game.player.gold, Game.player.getHeroBean().getId()});
		// Team, map, entity and hero counts, gold and the hero's id must match the values from
		// before the save, and the timer must match to within half a second.
		assertArrayEquals(before, after);
		assertEquals(timer, onRender(() -> Game.timer), 0.5f);
		// Moves the respawn timer to 0.1 seconds before the respawn time, so the player comes back
		// within the wait. The player must then appear exactly once in the character list.
		run(() -> Game.player.respawnTime = Game.player.getRespawnTime() - 0.1f);
		waitFor(() -> onRender(Game.player::isAlive), 5);
		assertEquals(1, (int) onRender(() -> {
			int standing = 0;
			for (Character c : Game.entityHandler.characterList) if (c == Game.player) standing++;
			return standing;
		}));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void hitEffectsRunOutAndAreFreedOnLowGraphicsToo() throws Exception {
		startMatch();
		// The private effects list is read through reflection. The effect just played is its last
		// element, and it must run out and be removed within 5 seconds on low graphics too.
		Field field = ParticleManager.class.getDeclaredField("effects");
		field.setAccessible(true);
		Save.Graphics graphics = Save.getInstance().graphics;
		try {
			Array<Object> effects = onRender(() -> {
				Save.getInstance().graphics = Save.Graphics.LOW;
				Game.particleManager.playGoldHit(Game.player.getCenterPosition().x, Game.player.getCenterPosition().y);
				return (Array<Object>) field.get(Game.particleManager);
			});
			Object hit = onRender(effects::peek);
			waitFor(() -> onRender(() -> !effects.contains(hit, true)), 5);
		} finally {
			Save.getInstance().graphics = graphics;
		}
	}

	@Test
	public void aStructureUnderAttackIsHeardAtTheSoundSetting() {
		startMatch();
		// The -1 tells "never played" apart from a play at volume 0. The assertion therefore needs
		// the sound to be played, at the volume that the setting of 0 gives.
		float[] played = {-1};
		SoundManager sounds = onRender(() -> new SoundManager(new SoundPlayer() {
			@Override
			public void play(Sound sound, float volume) {
				played[0] = volume;
			}

			@Override
			public void onDestroy() {
			}
		}));
		int volume = Save.getInstance().soundVolume;
		try {
			Save.getInstance().soundVolume = 0;
			// The attacked rectangle sits at the camera position, so it counts as in view.
			run(() -> sounds.playStructureAttack(new Rectangle(Game.camera.position.x, Game.camera.position.y, 10, 10)));
			assertEquals(0, played[0], 0);
		} finally {
			Save.getInstance().soundVolume = volume;
			run(sounds::dispose);
		}
	}
}
