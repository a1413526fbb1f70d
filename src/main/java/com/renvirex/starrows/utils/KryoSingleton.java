package com.renvirex.starrows.utils;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoException;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import java.io.File;
import java.lang.reflect.Constructor;
import org.objenesis.instantiator.ObjectInstantiator;
import org.objenesis.strategy.InstantiatorStrategy;
import org.objenesis.strategy.StdInstantiatorStrategy;

/**
 * The one Kryo that writes and reads the quicksave and the match history. Entities have protected no-arg
 * constructors, which Kryo's ReflectASM can't call on the desktop, so the declared no-arg constructor
 * is made accessible and run; Objenesis builds only the classes that have none.
 */
public class KryoSingleton {
	private static Kryo kryo;

	public static Kryo getInstanceKryo() {
		if (kryo == null) {
			kryo = new Kryo();
			kryo.setInstantiatorStrategy(new InstantiatorStrategy() {
				@Override
				public <T> ObjectInstantiator<T> newInstantiatorOf(Class<T> type) {
					try {
						final Constructor<T> constructor = type.getDeclaredConstructor();
						constructor.setAccessible(true);
						return () -> {
							try {
								return constructor.newInstance();
							} catch (Exception e) {
								throw new KryoException(e);
							}
						};
					} catch (Exception e) {
						return new StdInstantiatorStrategy().newInstantiatorOf(type);
					}
				}
			});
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
