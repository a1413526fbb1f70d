package com.renvirex.starrows.utils;

import com.esotericsoftware.kryo.Kryo;
import org.objenesis.strategy.StdInstantiatorStrategy;

/**
 * The one Kryo that writes and reads the quicksave. Entities have protected no-arg
 * constructors, which Kryo can't call through reflection, so Objenesis builds those.
 */
public class KryoSingleton {
	private static Kryo kryo;

	public static Kryo getInstanceKryo() {
		if (kryo == null) {
			kryo = new Kryo();
			Kryo.DefaultInstantiatorStrategy strategy = new Kryo.DefaultInstantiatorStrategy();
			strategy.setFallbackInstantiatorStrategy(new StdInstantiatorStrategy());
			kryo.setInstantiatorStrategy(strategy);
		}
		return kryo;
	}
}
