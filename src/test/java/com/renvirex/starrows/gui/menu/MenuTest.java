/*
 * Drives the real menus through clicks. Before each test, boot returns the MainState and the
 * screen is set to the main menu. Each test then clicks labelled buttons and waits for the
 * expected screen class. The tests cover navigation, the website link, the changelog after a
 * stored older version, custom rules reaching the match teams, options surviving a reload of Save,
 * map-beaten unlocks and the benchmark run. Several tests restore Gdx.net, stored preferences or
 * Save fields in finally blocks, and the custom-rule tests cancel those rules again.
 */
package com.renvirex.starrows.gui.menu;

import static com.renvirex.starrows.GameTestSupport.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.renvirex.starrows.entity.team.Faction;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.MainState;
import com.renvirex.starrows.utils.BeansLists;
import com.renvirex.starrows.utils.Save;
import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import org.junit.Before;
import org.junit.Test;

@SuppressWarnings("unchecked")
public class MenuTest {
	private MainState main;

	@Before
	public void toMainMenu() {
		main = boot();
		run(() -> main.setScreen(MainState.STATE.MENU));
	}

	private void shows(Class<?> screen) {
		// Polls for up to 10 seconds, since a screen change may land a frame or more after the
		// click.
		waitFor(() -> screen.isInstance(main.getScreen()), 10);
	}

	/** The widget that follows the label with this text in its table. */
	private static Actor besideLabel(String text) {
		return onRender(() -> {
			Array<Actor> children = ((Group) find(text)).getChildren();
			for (int i = 0; i < children.size; i++) {
				if (children.get(i) instanceof Label && ((Label) children.get(i)).getText().toString().equals(text)) {
					return children.get(i + 1);
				}
			}
			return null;
		});
	}

	@Test
	public void eachScreenOpensFromTheMainMenuAndLeadsBack() {
		shows(MainMenu.class);
		clickWhenShown("Options");
		shows(Options.class);
		clickWhenShown("Credits");
		shows(About.class);
		clickWhenShown("Back to options");
		shows(Options.class);
		clickWhenShown("Back");
		shows(MainMenu.class);
		clickWhenShown(" Online");
		shows(com.renvirex.starrows.gui.menu.multiplayer.MultiplayerMainMenu.class);
		clickWhenShown("Back");
		shows(MainMenu.class);
		clickWhenShown("New Game");
		shows(MapSelectionMenu.class);
		clickWhenShown("Start");
		shows(HeroSelectionMenu.class);
		clickWhenShown("Play as");
		shows(BlessingSelectionMenu.class);
		clickWhenShown("Back");
		shows(HeroSelectionMenu.class);
		clickWhenShown("Back");
		shows(MapSelectionMenu.class);
		clickWhenShown("Back");
		shows(MainMenu.class);
	}

	@Test
	public void websiteOpensTheGamesPage() {
		Net net = Gdx.net;
		String[] opened = new String[1];
		// Gdx.net is replaced by a proxy that keeps the URI of the last openURI call; boolean
		// methods answer true and all others return null.
		Gdx.net = (Net) Proxy.newProxyInstance(Net.class.getClassLoader(), new Class<?>[] {Net.class}, (proxy, method, args) -> {
			opened[0] = method.getName().equals("openURI") ? (String) args[0] : opened[0];
			return method.getReturnType() == boolean.class ? true : null;
		});
		try {
			clickWhenShown("Website");
			assertEquals("https://game.example", opened[0]);
		} finally {
			// Restored in finally, so later tests get the real Net even if the click or the assert
			// fails.
			Gdx.net = net;
		}
	}

	@Test
	public void anOlderStoredVersionShowsTheChangelogOnce() throws Exception {
		// Stores an older version and a name, then builds a fresh Save through its constructor so
		// they are read back as they would be at startup.
		Gdx.app.getPreferences("Starrows-prefs").putFloat("version", 3.5f).putString("multiplayer_name", "Kim");
		Constructor<Save> restart = Save.class.getDeclaredConstructor();
		restart.setAccessible(true);
		Save older = onRender(restart::newInstance);
		// versionChange flags that the stored version differs from the running one.
		assertTrue(older.versionChange);
		assertEquals("Kim", older.name); // the update keeps the stored settings
		run(() -> {
			// save writes the current version back; versionChange is then forced on so that the
			// new MainMenu shows the changelog.
			Save.getInstance().save();
			Save.getInstance().versionChange = true;
			main.setScreen(new MainMenu(main));
		});
		assertNotNull(find("Last update changelog"));
		// Showing the changelog clears the flag, so it appears only once.
		assertFalse(Save.getInstance().versionChange);
	}

	@Test
	public void customSlotsAndPositionsReachTheMatchTeams() {
		// The third hero of the list is chosen for the AI slot and compared by identity at the
		// end.
		HeroBean hero = BeansLists.getInstance().heroBeanList.get(2);
		clickWhenShown("New Game");
		shows(MapSelectionMenu.class);
		clickWhenShown("Custom Rules");
		try {
			clickWhenShown("AI #1");
			run(() -> {
				Window slot = find(Window.class);
				Slider strength = find(slot, Slider.class);
				// Sets strength 8 and the chosen hero; index 3 of the slot row's fourth child is
				// the choice the end check expects as Faction.WHITE.
				strength.setValue(8);
				((SelectBox<HeroBean>) find(strength.getParent(), SelectBox.class)).setSelected(hero);
				((SelectBox<?>) strength.getParent().getChildren().get(3)).setSelectedIndex(3);
			});
			clickWhenShown("Apply");
			run(() -> {
				Array<Actor> row = ((Group) find("Player")).getChildren();
				((SelectBox<?>) row.get(2)).setSelectedIndex(1);
			});
			clickWhenShown("Start");
			clickWhenShown("Play as");
			clickWhenShown("Begin");
			// Loading a match can be slow, so this waits up to 30 seconds for the Game screen and
			// its player.
			waitFor(() -> main.getScreen() instanceof Game && Game.player != null, 30);
			assertEquals(2, (int) onRender(() -> Game.player.team.id));
			Team ai = onRender(() -> Game.teams.getById(1));
			assertEquals(8, ai.AILevel);
			assertSame(hero, ai.commanderBean);
			assertSame(Faction.WHITE, ai.faction);
		} finally {
			// Returns to map selection and cancels custom rules, so later tests start a plain
			// game.
			run(() -> main.setScreen(MainState.STATE.MAP_SELECTION));
			clickWhenShown("Cancel");
		}
	}

	@Test
	public void aRandomHeroAppliedAtStrength11IsTheLastHero() {
		clickWhenShown("New Game");
		shows(MapSelectionMenu.class);
		clickWhenShown("Custom Rules");
		try {
			clickWhenShown("AI #1");
			// At strength 11 the AI's random hero is expected to resolve to the last hero of the
			// list.
			run(() -> find(find(Window.class), Slider.class).setValue(11));
			clickWhenShown("Apply");
			clickWhenShown("Start");
			shows(HeroSelectionMenu.class);
			assertSame(BeansLists.getInstance().heroBeanList.peek(), main.getTeams().get(1).commanderBean);
		} finally {
			run(() -> main.setScreen(MainState.STATE.MAP_SELECTION));
			clickWhenShown("Cancel");
		}
	}

	@Test
	public void startWorksAgainOnceCustomRulesWithoutOpponentsAreCancelled() {
		clickWhenShown("New Game");
		shows(MapSelectionMenu.class);
		clickWhenShown("Custom Rules");
		clickWhenShown("AI #1");
		// Index 1 of the slot's first select box leaves the match without opponents; Start must
		// work again once the rules are cancelled.
		run(() -> find(find(Window.class), SelectBox.class).setSelectedIndex(1));
		clickWhenShown("Apply");
		clickWhenShown("Cancel");
		clickWhenShown("Start");
		shows(HeroSelectionMenu.class);
	}

	@Test
	public void theHeroListListensOnceHoweverOftenItIsShown() {
		clickWhenShown("New Game");
		clickWhenShown("Start");
		clickWhenShown("Back");
		clickWhenShown("Start");
		shows(HeroSelectionMenu.class);
		int listeners = onRender(() -> {
			int count = 0;
			// Counts only ChangeListeners; showing the hero screen twice must not add a second
			// one.
			for (Object l : find(List.class).getListeners()) count += l instanceof ChangeListener ? 1 : 0;
			return count;
		});
		assertEquals(1, listeners);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void optionsAreSavedAndStillSetAfterARestart() throws Exception {
		clickWhenShown("Options");
		SelectBox<String> graphics = (SelectBox<String>) besideLabel("Graphics:");
		SelectBox<String> fps = (SelectBox<String>) besideLabel("Display FPS counter:");
		Save.Graphics oldGraphics = Save.getInstance().graphics;
		boolean oldFps = Save.getInstance().showFPS;
		try {
			run(() -> {
				// Index 0 is expected to be LOW graphics; in the FPS box index 0 is off and 1 is
				// on, and the test picks the opposite of the stored value.
				graphics.setSelectedIndex(0);
				fps.setSelectedIndex(oldFps ? 0 : 1);
			});
			clickWhenShown("Back");
			shows(MainMenu.class);
			// Leaving the options stores them, so a new Save built through its constructor reads
			// them as a restart would.
			Constructor<Save> restart = Save.class.getDeclaredConstructor();
			restart.setAccessible(true);
			Save reloaded = onRender(restart::newInstance);
			assertEquals(Save.Graphics.LOW, reloaded.graphics);
			assertEquals(!oldFps, reloaded.showFPS);
		} finally {
			// Puts the old options back and saves them, so the stored preferences are as they
			// were.
			run(() -> {
				Save.getInstance().graphics = oldGraphics;
				Save.getInstance().showFPS = oldFps;
				Save.getInstance().save();
			});
		}
	}

	@Test
	public void difficulty11AndTheLastHeroOpenOnlyOnceTheMapIsBeaten() {
		MapBean map = BeansLists.getInstance().mapBeanList.first();
		Preferences prefs = Gdx.app.getPreferences("Starrows-prefs");
		int beaten = Save.getInstance().getMaxDifficultyFromMap(map);
		int heroes = BeansLists.getInstance().heroBeanList.size;
		try {
			// A best of 10 or more raises the slider's maximum from 10 to 11, and a best of 11
			// shows every hero. So 9 keeps both locked, while 11 opens both.
			for (int best : new int[] {9, 11}) {
				run(() -> {
					prefs.putInteger("max_difficulty_beaten_map" + map.getPath(), best).flush();
					// lastMap 0 opens the map screen on the first map, whose record was just
					// written.
					Save.getInstance().lastMap = 0;
					main.setScreen(MainState.STATE.MENU);
				});
				clickWhenShown("New Game");
				shows(MapSelectionMenu.class);
				Slider slider = onRender(() -> find(Slider.class));
				assertEquals(best >= 10 ? 11 : 10, slider.getMaxValue(), 0);
				clickWhenShown("Start");
				shows(HeroSelectionMenu.class);
				int shown = onRender(() -> find(List.class).getItems().size);
				assertEquals(best >= 11 ? heroes : heroes - 1, shown);
			}
		} finally {
			// Writes back the record read at the start, so later tests see the map as it was.
			prefs.putInteger("max_difficulty_beaten_map" + map.getPath(), beaten).flush();
		}
	}

	@Test
	public void benchmarkPansOverTwoTeamsOnTheFirstMapThenATapLeadsToTheMenu() {
		clickWhenShown("Options");
		clickWhenShown("Benchmark test");
		waitFor(() -> main.getScreen() instanceof Game && Game.isBenchmarkMode(), 30);
		float startY = onRender(() -> Game.camera.position.y);
		frames(60);
		// The camera must have moved up over 60 frames, which shows that the benchmark pans.
		assertTrue(onRender(() -> Game.camera.position.y) > startY);
		assertEquals(2, (int) onRender(() -> Game.teams.size));
		assertSame(BeansLists.getInstance().mapBeanList.first().getPath(), onRender(() -> Game.map.mapBean.getPath()));
		// Pushing the timer past BENCHMARK_DURATION ends the run, after which a tap at 240,400
		// must lead to the main menu.
		run(() -> Game.timer = Game.BENCHMARK_DURATION + 1);
		frames(5);
		run(() -> Gdx.input.getInputProcessor().touchDown(240, 400, 0, 0));
		shows(MainMenu.class);
	}
}
