package io.github.telbetec.util;

import android.app.Application;
import android.content.Context;

/**
 * The running Application, found without the host handing a context in.
 */
public class ContextUtil {

	/**
	 * android.app.ActivityThread.currentApplication() through reflection, as the class is hidden.
	 */
	public static Context getContext() {
		try {
			return (Context) Class.forName("android.app.ActivityThread")
				.getMethod("currentApplication")
				.invoke(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("No running Application", e);
		}
	}

	public static String getPackageName() {
		return getContext().getPackageName();
	}

	public static String getProcessName() {
		return Application.getProcessName();
	}
}
