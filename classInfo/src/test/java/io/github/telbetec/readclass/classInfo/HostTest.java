/*
 * Runs under Robolectric to check the calls that reach the host app: ClassInfoTest3.modifyADRT
 * rewrites the Adrt fixture so that it returns the app's package name,
 * ClassInfoTest.getUserAndroidJar reads a preference or falls back to a no-backup path, and Test2
 * followed by main print a known ending.
 */
package io.github.telbetec.readclass.classInfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.github.telbetec.readclass.classInfo.util.Util;

/**
 * The calls that reach the host app: its package name, its preferences, its log.
 */
@RunWith(RobolectricTestRunner.class)
public class HostTest {

	private static class DefiningClassLoader extends ClassLoader {
		DefiningClassLoader() {
			super(null);
		}

		Class<?> define(byte[] classFile) {
			// A null name lets defineClass take the class name from the rewritten bytes.
			return defineClass(null, classFile, 0, classFile.length);
		}
	}

	@Test
	public void modifyAdrtPutsThePackageNameInTheClass() throws Exception {
		byte[] rewritten = ClassInfoTest3.modifyADRT(Fixtures.bytes("Adrt"));

		Class<?> adrt = new DefiningClassLoader().define(rewritten);
		assertEquals(RuntimeEnvironment.getApplication().getPackageName(), adrt.getMethod("packageName").invoke(null));
		assertEquals("com.aide.ui.other", adrt.getMethod("other").invoke(null));

		// The stream overload must give the same bytes as the array overload, and input that is
		// not a class file comes back unchanged.
		assertArrayEquals(rewritten, Util.readStream(ClassInfoTest3.modifyADRT(new ByteArrayInputStream(Fixtures.bytes("Adrt"))), true));
		byte[] notAClass = "not a class".getBytes("UTF-8");
		assertArrayEquals(notAClass, Util.readStream(ClassInfoTest3.modifyADRT(new ByteArrayInputStream(notAClass)), true));
	}

	@Test
	public void userAndroidJarIsThePreferenceElseTheNoBackupPath() {
		Context context = RuntimeEnvironment.getApplication();
		// Without the preference, the path is the no-backup directory plus /.aide/android.jar.
		assertEquals(context.getNoBackupFilesDir().getAbsolutePath() + "/.aide/android.jar", ClassInfoTest.getUserAndroidJar());

		// commit() writes at once, so the next call reads the new value.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("user_androidjar", "/sdcard/android-35.jar").commit();
		assertEquals("/sdcard/android-35.jar", ClassInfoTest.getUserAndroidJar());
	}

	@Test
	public void test2FindsBothDefaultMethodsAndMainRuns() throws Throwable {
		String text = Fixtures.printed(() -> {
			ClassInfoTest.Test2();
			ClassInfoTest.main(new String[0]);
		});
		assertTrue(text, text.endsWith("有无: true\n有无2: true\nok\n\n"));
	}
}
