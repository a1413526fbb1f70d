package com.renvirex.starrows;

import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.renvirex.starrows.android.com.renvirex.starrows.android.utils.ActionResolverAndroid;
import com.renvirex.starrows.android.com.renvirex.starrows.android.utils.SoundPlayerAndroid;

/**
 * Starts the game on Android, with the Android platform services.
 */
public class AndroidLauncher extends AndroidApplication {

	private SoundPlayerAndroid soundPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		config.useAccelerometer = false;
		config.useCompass = false;
		soundPlayer = new SoundPlayerAndroid();
		// Built here, on the UI thread, which the resolver's dialogs are posted to.
		initialize(new MainState(new ActionResolverAndroid(this), soundPlayer), config);
	}

	@Override
	protected void onDestroy() {
		soundPlayer.onDestroy();
		super.onDestroy();
	}
}
