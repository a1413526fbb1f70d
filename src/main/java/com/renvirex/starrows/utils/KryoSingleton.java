package com.renvirex.starrows.utils;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import java.io.File;
import org.objenesis.strategy.StdInstantiatorStrategy;

/**
 * The one Kryo that writes and reads the quicksave and the match history. Entities have protected no-arg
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
			// Java 17 won't open java.io.File to Kryo's field access; a texture's file is kept by
			// its path.
			kryo.addDefaultSerializer(File.class, new Serializer<File>() {
				@Override
				public void write(Kryo kryo, Output output, File file) {
					output.writeString(file.getPath());
				}

				@Override
				public File read(Kryo kryo, Input input, Class<File> type) {
					return new File(input.readString());
				}
			});
		}
		return kryo;
	}
}
