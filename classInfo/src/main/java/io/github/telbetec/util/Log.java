/*
 * Forwards a debug message and its tag straight to Android's log.
 */
package io.github.telbetec.util;

public class Log {

	public static void d(String tag, String message) {
		android.util.Log.d(tag, message);
	}
}
