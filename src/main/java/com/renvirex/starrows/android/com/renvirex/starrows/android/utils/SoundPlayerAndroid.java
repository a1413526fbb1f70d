/*
 * Plays sounds on a dedicated background thread by posting each request to that thread's looper,
 * so callers do not wait on audio. The message hook is empty, so only posted runnables do work,
 * and onDestroy stops the thread.
 */
package com.renvirex.starrows.android.com.renvirex.starrows.android.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.badlogic.gdx.audio.Sound;
import com.renvirex.starrows.utils.SoundPlayer;

public class SoundPlayerAndroid implements SoundPlayer {

    private final HandlerThread handlerThread = new HandlerThread("libGDX Sound Management");
    private final Handler handler;

    public SoundPlayerAndroid() {
        // Must start before getLooper(), which waits until the thread's looper exists.
        handlerThread.start();

        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage (Message message) {

            }
        };
    }

    @Override
    public void play(final Sound sound, final float volume) {
        // Near-silent requests are dropped without posting; for example, a volume of 0.005 plays
        // nothing.
        if (volume > 0.01f) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    sound.play(volume);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Pending plays are discarded, and later posts to this looper are not run.
        handlerThread.quit();
    }
}
