package io.github.telbetec.readclass.classInfo;

import java.io.BufferedReader;
import java.io.Reader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The host app's part: prints what ClassInfoTest3.TestReadClass returns for each class named in
 * -Dclass (comma-separated) from the jar in -Djar. Robolectric stands in for the app.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadClassExample {

	@Test
	public void print() throws Exception {
		String jar = System.getProperty("jar");
		for (String className : System.getProperty("class").split(",")) {
			Reader reader = ClassInfoTest3.TestReadClass(jar, className);
			System.out.println("// " + className);
			if (reader == null) {
				System.out.println("null");
				continue;
			}
			try (BufferedReader lines = new BufferedReader(reader)) {
				for (String line = lines.readLine(); line != null; line = lines.readLine()) {
					System.out.println(line);
				}
			}
		}
	}
}
