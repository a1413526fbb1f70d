/*
 * Plays sounds at a given volume and releases them through onDestroy.
 */
package com.renvirex.starrows.utils;

import com.badlogic.gdx.audio.Sound;

public interface SoundPlayer
{

	void play(Sound sound, float volume);

	void onDestroy();

}
