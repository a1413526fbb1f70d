package com.renvirex.starrows;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.renvirex.starrows.desktop.DesktopLauncher;
import com.renvirex.starrows.utils.Save;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Boots the game once per test JVM as the desktop launcher does (LWJGL3, under Xvfb), and drives it
 * from the tests: code on the render thread, frames, and clicks through the current stage.
 */
public final class GameTestSupport {

	private static volatile Thread renderThread;
	private static Stage lastStage;

	private GameTestSupport() {
	}

	public static synchronized MainState boot() {
		if (MainState.getInstance() == null) {
			Thread thread = new Thread(() -> DesktopLauncher.main(new String[0]), "game");
			thread.setDaemon(true);
			thread.start();
			waitFor(() -> MainState.getInstance() != null && MainState.getInstance().getScreen() != null, 60);
		}
		onRender(() -> null);
		return MainState.getInstance();
	}

	/**
	 * Starts a single-player match from the main menu through the menus' own buttons (New Game,
	 * Start, Play as, Begin) with the first hero and blessing, and waits for the match to run.
	 */
	public static Game startMatch() {
		MainState main = boot();
		run(() -> {
			Save.getInstance().lastHero = 0;
			Save.getInstance().lastBlessing = 0;
			main.setScreen(MainState.STATE.MENU);
		});
		clickWhenShown("New Game");
		clickWhenShown("Start");
		clickWhenShown("Play as");
		clickWhenShown("Begin");
		waitFor(() -> main.getScreen() instanceof Game && Game.player != null, 30);
		frames(5);
		return (Game) main.getScreen();
	}

	/** Waits until an actor with this text is shown, then taps it. */
	public static void clickWhenShown(String text) {
		waitFor(() -> find(text) != null, 10);
		frames(2);
		click(text);
	}

	/** Runs the code on the render thread and returns its result. */
	public static <T> T onRender(Callable<T> code) {
		CompletableFuture<T> result = new CompletableFuture<>();
		if (Thread.currentThread() == renderThread) {
			try {
				return code.call();
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}
		Gdx.app.postRunnable(() -> {
			renderThread = Thread.currentThread();
			try {
				result.complete(code.call());
			} catch (Throwable e) {
				result.completeExceptionally(e);
			}
		});
		try {
			return result.get(60, TimeUnit.SECONDS);
		} catch (Exception e) {
			throw new AssertionError(e.getCause() != null ? e.getCause() : e);
		}
	}

	public static void run(Runnable code) {
		onRender(() -> {
			code.run();
			return null;
		});
	}

	/** Lets the game render this many frames. */
	public static void frames(int count) {
		for (int i = 0; i < count; i++) {
			onRender(() -> null);
		}
	}

	public static void waitFor(BooleanSupplier condition, float seconds) {
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out after " + seconds + " s");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * The stage that takes input now, a menu's or the match GUI's; while a loading overlay has
	 * turned input off, the last one that took it.
	 */
	public static Stage stage() {
		InputProcessor p = Gdx.input.getInputProcessor();
		if (p instanceof InputMultiplexer) {
			for (InputProcessor q : ((InputMultiplexer) p).getProcessors()) {
				if (q instanceof Stage) {
					p = q;
					break;
				}
			}
		}
		if (p instanceof Stage) {
			lastStage = (Stage) p;
		}
		return lastStage;
	}

	/** The visible actor whose own text, or whose child label's text, starts with this text. */
	public static Actor find(String text) {
		return onRender(() -> stage() == null ? null : find(stage().getRoot(), text));
	}

	private static Actor find(Actor actor, String text) {
		if (!actor.isVisible()) {
			return null;
		}
		if (actor instanceof TextButton && ((TextButton) actor).getText().toString().startsWith(text)) {
			return actor;
		}
		if (actor instanceof Group) {
			for (Actor child : ((Group) actor).getChildren()) {
				if (child instanceof Label && ((Label) child).getText().toString().startsWith(text)) {
					return actor;
				}
				Actor found = find(child, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The first widget of this type on the current stage; call it on the render thread. */
	public static <T extends Actor> T find(Class<T> type) {
		return find(stage().getRoot(), type);
	}

	/** The first widget of this type at or below the actor; call it on the render thread. */
	public static <T extends Actor> T find(Actor actor, Class<T> type) {
		if (type.isInstance(actor)) {
			return type.cast(actor);
		}
		if (actor instanceof Group) {
			for (Actor child : ((Group) actor).getChildren()) {
				T found = find(child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the actor with this text as a user does, through the stage; fails if there is none. */
	public static void click(String text) {
		Actor actor = find(text);
		if (actor == null) {
			throw new AssertionError("nothing to click reads " + text);
		}
		tap(actor);
	}

	/** Taps the middle of the actor, through the stage that holds it. */
	public static void tap(Actor actor) {
		run(() -> {
			Stage stage = actor.getStage();
			Vector2 point = stage.stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
			stage.touchDown((int) point.x, (int) point.y, 0, 0);
			stage.touchUp((int) point.x, (int) point.y, 0, 0);
		});
		frames(2);
	}
}
