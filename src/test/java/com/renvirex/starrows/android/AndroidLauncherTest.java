/*
 * Creates the launcher activity under Robolectric, with initialize overridden to capture the
 * listener instead of starting libGDX. It checks that onCreate builds a MainState and installs the
 * Android ActionResolver in MainState's static field. It then plays a RecordingSound through the
 * game's SoundPlayerAndroid and checks that the player's thread ends once the activity is
 * destroyed.
 */
package com.renvirex.starrows.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.renvirex.starrows.AndroidLauncher;
import com.renvirex.starrows.MainState;
import com.renvirex.starrows.R;
import com.renvirex.starrows.android.com.renvirex.starrows.android.utils.ActionResolverAndroid;
import com.renvirex.starrows.android.com.renvirex.starrows.android.utils.SoundPlayerAndroid;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {

	/** Stops where libGDX would start its graphics, which need the device's EGL. */
	public static class Launcher extends AndroidLauncher {
		/**
		 * Set by initialize during create(), and stays null if onCreate never calls it.
		 */
		ApplicationListener game;

		@Override
		public void initialize(ApplicationListener listener, AndroidApplicationConfiguration config) {
			game = listener;
		}
	}

	@Test
	public void onCreateHandsLibGdxTheGameWithTheAndroidServices() throws Exception {
		ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).create();
		ApplicationListener game = controller.get().game;
		assertTrue(game instanceof MainState);
		assertTrue(MainState.actionResolver instanceof ActionResolverAndroid);
		assertEquals("Starrows", controller.get().getString(R.string.app_name));
		// The sound player is read from MainState's soundPlayer field; setAccessible lets the test
		// read it whatever its access.
		Field field = MainState.class.getDeclaredField("soundPlayer");
		field.setAccessible(true);
		SoundPlayerAndroid soundPlayer = (SoundPlayerAndroid) field.get(game);

		RecordingSound sound = new RecordingSound();
		soundPlayer.play(sound.sound, 1f);
		// The latch is released only when the proxy's play actually runs, so the five-second wait
		// covers the hand-off to the player's thread.
		assertTrue(sound.played.await(5, TimeUnit.SECONDS));
		controller.destroy();
		// Destroying the activity should end the sound thread; join waits up to five seconds
		// before checking that it is gone.
		sound.thread.join(5000);
		assertFalse("the sound thread ends with the activity", sound.thread.isAlive());
	}
}
