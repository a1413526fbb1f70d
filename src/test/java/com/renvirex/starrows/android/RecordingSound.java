/*
 * Builds a Sound as a java.lang.reflect.Proxy whose play calls record into thread-safe fields,
 * which the test thread reads after waiting on the latch.
 */
package com.renvirex.starrows.android;

import com.badlogic.gdx.audio.Sound;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/** A Sound whose play(volume) records the volume and the thread it ran on. */
class RecordingSound {
	final List<Float> volumes = new CopyOnWriteArrayList<>();
	/**
	 * Count of one, so the first play releases it, and that is what the tests wait on.
	 */
	final CountDownLatch played = new CountDownLatch(1);
	volatile Thread thread;

	final Sound sound = (Sound) Proxy.newProxyInstance(Sound.class.getClassLoader(), new Class<?>[] {Sound.class},
			(proxy, method, args) -> {
				if (method.getName().equals("play")) {
					volumes.add((Float) args[0]);
					thread = Thread.currentThread();
					played.countDown();
				}
				// Sound's play methods return a sound id as a long, so they get a primitive 0; a
				// null there would fail unboxing in the proxy.
				return method.getReturnType() == long.class ? 0L : null;
			});
}
