/*
 * Checks that SoundPlayerAndroid plays on a thread other than the caller's and skips a sound below
 * its volume threshold: here 0.005 is dropped and 0.5 is played.
 */
package com.renvirex.starrows.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.renvirex.starrows.android.com.renvirex.starrows.android.utils.SoundPlayerAndroid;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SoundPlayerAndroidTest {

	@Test
	public void playsOffTheCallingThreadAndNothingBelowTheThreshold() throws Exception {
		SoundPlayerAndroid player = new SoundPlayerAndroid();
		RecordingSound sound = new RecordingSound();
		// 0.005 lies below the threshold, so this sound should never reach play.
		player.play(sound.sound, 0.005f);
		player.play(sound.sound, 0.5f);
		assertTrue(sound.played.await(5, TimeUnit.SECONDS));
		// Sounds run in order on one thread, so a quiet one played would have come first.
		assertEquals(List.of(0.5f), sound.volumes);
		assertNotSame(Thread.currentThread(), sound.thread);
		// Ends the player once the checks are done.
		player.onDestroy();
	}
}
