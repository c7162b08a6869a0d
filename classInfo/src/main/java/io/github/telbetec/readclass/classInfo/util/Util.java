package io.github.telbetec.readclass.classInfo.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;

public class Util {

	/**
	 * Reads the stream to its end. It is closed afterwards only when close is true.
	 */
	public static byte[] readStream(InputStream input, boolean close) throws IOException {
		try {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int length;
			while ((length = input.read(buffer)) != -1) {
				output.write(buffer, 0, length);
			}
			return output.toByteArray();
		} finally {
			if (close) {
				input.close();
			}
		}
	}

	/**
	 * An array of primitives (int[], long[], ...) becomes an Object[] of the boxed values; anything
	 * else is returned as it is.
	 */
	public static Object basicTypes(Object value) {
		if (value == null || !value.getClass().isArray() || !value.getClass().getComponentType().isPrimitive()) {
			return value;
		}
		Object[] values = new Object[Array.getLength(value)];
		for (int index = 0; index < values.length; index++) {
			values[index] = Array.get(value, index);
		}
		return values;
	}
}
