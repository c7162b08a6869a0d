package io.github.telbetec.readclass.classInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Test input: the fixture classes that the build compiles into target/test-classes.
 */
final class Fixtures {
	static final String PACKAGE = "io/github/telbetec/readclass/classInfo/fixture/";
	static final File CLASSES = new File("target/test-classes").getAbsoluteFile();

	static byte[] bytes(String simpleName) throws IOException {
		return Files.readAllBytes(new File(CLASSES, PACKAGE + simpleName + ".class").toPath());
	}

	/**
	 * A jar of entries and their bytes: name, bytes, name, bytes, ...
	 */
	static File jar(File jar, Object... entries) throws IOException {
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(jar))) {
			for (int index = 0; index < entries.length; index += 2) {
				zip.putNextEntry(new ZipEntry((String) entries[index]));
				zip.write((byte[]) entries[index + 1]);
				zip.closeEntry();
			}
		}
		return jar;
	}

	/**
	 * A jar of the named fixture classes, under their own entry names.
	 */
	static File fixtureJar(File jar, String... simpleNames) throws IOException {
		Object[] entries = new Object[simpleNames.length * 2];
		for (int index = 0; index < simpleNames.length; index++) {
			entries[index * 2] = PACKAGE + simpleNames[index] + ".class";
			entries[index * 2 + 1] = bytes(simpleNames[index]);
		}
		return jar(jar, entries);
	}

	static String text(Reader reader) throws IOException {
		StringBuilder text = new StringBuilder();
		char[] buffer = new char[4096];
		for (int length; (length = reader.read(buffer)) != -1; ) {
			text.append(buffer, 0, length);
		}
		reader.close();
		return text.toString();
	}

	interface Job {
		void run() throws Throwable;
	}

	/**
	 * What the job prints to System.out, with '\n' line ends.
	 */
	static String printed(Job job) throws Throwable {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			job.run();
		} finally {
			System.setOut(out);
		}
		return printed.toString("UTF-8").replace(System.lineSeparator(), "\n");
	}
}
