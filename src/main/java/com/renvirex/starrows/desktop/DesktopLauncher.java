/*
 * Runs the game in a 480 by 800 LWJGL3 window with desktop versions of the platform services. main
 * builds the window configuration and hands it, with a MainState from createMainState, to the
 * application; the nested resolver names a network interface and reports isRecent as true, and the
 * sound player plays sounds directly.
 */
package com.renvirex.starrows.desktop;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.renvirex.starrows.MainState;
import com.renvirex.starrows.utils.ActionResolver;
import com.renvirex.starrows.utils.SoundPlayer;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Starts the game on the desktop (LWJGL3) backend, with the desktop's platform services.
 */
public class DesktopLauncher {

	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Starrows");
		config.setWindowedMode(480, 800);
		new Lwjgl3Application(createMainState(), config);
	}

	/**
	 * Each call builds a new MainState with its own resolver and sound player.
	 */
	public static MainState createMainState() {
		return new MainState(new DesktopActionResolver(), new DesktopSoundPlayer());
	}

	static class DesktopActionResolver implements ActionResolver {
		/** The name of the first network interface that is up, the loopback one last. */
		@Override
		public String getWifiName() {
			try {
				String name = null;
				for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
					// Any up non-loopback interface replaces the name, and loopback is taken only
					// while nothing is kept. For lo, eth0 and wlan0, all up, the result is wlan0.
					if (ni.isUp() && (name == null || !ni.isLoopback())) {
						name = ni.getDisplayName();
					}
				}
				// Null when no interface is up.
				return name;
			} catch (SocketException e) {
				return null;
			}
		}

		@Override
		public boolean isRecent() {
			return true;
		}

		/** Only Android asks for an alert box. */
		@Override
		public void showAlertBox(String alertBoxTitle, String alertBoxMessage, String cancelText, String confirmText, Answer answer) {
		}
	}

	static class DesktopSoundPlayer implements SoundPlayer {
		@Override
		public void play(Sound sound, float volume) {
			sound.play(volume);
		}

		/**
		 * The player holds no state, so there is nothing to release.
		 */
		@Override
		public void onDestroy() {
		}
	}
}
