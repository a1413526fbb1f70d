package com.renvirex.starrows.gui.menu;

import static com.renvirex.starrows.GameTestSupport.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.MainState;
import com.renvirex.starrows.utils.BeansLists;
import com.renvirex.starrows.utils.Save;
import java.lang.reflect.Constructor;
import org.junit.Before;
import org.junit.Test;

public class MenuTest {
	private MainState main;

	@Before
	public void toMainMenu() {
		main = boot();
		run(() -> main.setScreen(MainState.STATE.MENU));
	}

	private void shows(Class<?> screen) {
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
	@SuppressWarnings("unchecked")
	public void optionsAreSavedAndStillSetAfterARestart() throws Exception {
		clickWhenShown("Options");
		SelectBox<String> graphics = (SelectBox<String>) besideLabel("Graphics:");
		SelectBox<String> fps = (SelectBox<String>) besideLabel("Display FPS counter:");
		Save.Graphics oldGraphics = Save.getInstance().graphics;
		boolean oldFps = Save.getInstance().showFPS;
		try {
			run(() -> {
				graphics.setSelectedIndex(0);
				fps.setSelectedIndex(oldFps ? 0 : 1);
			});
			clickWhenShown("Back");
			shows(MainMenu.class);
			Constructor<Save> restart = Save.class.getDeclaredConstructor();
			restart.setAccessible(true);
			Save reloaded = onRender(restart::newInstance);
			assertEquals(Save.Graphics.LOW, reloaded.graphics);
			assertEquals(!oldFps, reloaded.showFPS);
		} finally {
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
			for (int best : new int[] {9, 11}) {
				run(() -> {
					prefs.putInteger("max_difficulty_beaten_map" + map.getPath(), best).flush();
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
		assertTrue(onRender(() -> Game.camera.position.y) > startY);
		assertEquals(2, (int) onRender(() -> Game.teams.size));
		assertSame(BeansLists.getInstance().mapBeanList.first().getPath(), onRender(() -> Game.map.mapBean.getPath()));
		run(() -> Game.timer = Game.BENCHMARK_DURATION + 1);
		frames(5);
		run(() -> Gdx.input.getInputProcessor().touchDown(240, 400, 0, 0));
		shows(MainMenu.class);
	}
}
