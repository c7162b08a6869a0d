package io.github.telbetec.readclass.classInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.github.telbetec.readclass.classInfo.util.Util;
import telbetec.org.objectweb.asm.ClassReader;
import telbetec.org.objectweb.asm.ClassWriter;
import telbetec.org.objectweb.asm.Opcodes;

/**
 * Reading a class as the host app does: through ClassInfoTest3.TestReadClass and
 * ClassInfoTest's readers, from a jar or a classes folder.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadClassTest {
	private static final String SAMPLE = Fixtures.PACKAGE + "Sample.class";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void resetSwitches() {
		DefaultMethodAllowedList.setDisableDefaultMethod(true);
		DefaultMethodAllowedList.setDisableMethodCode(true);
	}

	private String read(File jar, String className) throws Exception {
		return Fixtures.text(ClassInfoTest3.TestReadClass(jar.getPath(), className));
	}

	@Test
	public void testReadClassRendersEachKindOfClass() throws Exception {
		File jar = Fixtures.fixtureJar(folder.newFile("fixture.jar"), "Sample", "Sample$Nested", "Sample$Inner$Deep", "Sample$Inner", "Color", "Marker", "Shape");

		String sample = read(jar, SAMPLE);
		assertTrue(sample, sample.startsWith("package io.github.telbetec.readclass.classInfo.fixture;\n"));
		assertTrue(sample, sample.contains("\nimport java.io.IOException;\n"));
		assertTrue(sample, sample.contains("\nimport java.util.Map;\n"));
		assertTrue(sample, sample.contains("public class Sample<T extends Comparable<T>> extends Object implements Shape {\n"));
		assertTrue(sample, sample.contains("\n\tpublic static final int COUNT = 0x2a /*42*/;"
			+ "\n\tpublic static final long BIG = 7L;"
			+ "\n\tpublic static final String NAME = \"sample\";"
			+ "\n\tpublic static final boolean ENABLED = true;"
			+ "\n\tpublic static final char LETTER = 'x';"
			+ "\n\tpublic static final String PATH = \"C:\\\\temp\\u0009\\\"x\\\"\";"
			+ "\n\tprotected List<String> names;"
			+ "\n\tprivate int[] values;"
			+ "\n\t@Deprecated\n\ttransient Map.Entry<String, T> entry;"
			+ "\n\tpublic Sample();"
			+ "\n\tpublic Sample(String name, long size, int count) throws IOException;"
			+ "\n\tpublic double area();"
			+ "\n\t@Marker(value=\"n\",codes={})\n\tpublic <E extends Number> E first(List<E> list);"
			+ "\n\t@Marker(value=\"m\",level=0x2 /*2*/,codes={1,2,3})\n\tpublic void load(String path) throws IOException, InterruptedException;"
			+ "\n\tpublic static int sum(String label, int... numbers);"
			+ "\n\tpublic class Inner extends Object {\n"
			+ "\n\t\tpublic Inner(Sample this$0);"
			+ "\n\t\tpublic void run();"
			+ "\n\t\tpublic class Deep extends Object {\n"
			+ "\n\t\t\tpublic Deep(Sample.Inner this$1);"
			+ "\n\t\t}\n"
			+ "\n\t}\n"
			+ "\n\tpublic static class Nested extends Object {\n"
			+ "\n\t\tpublic String text;"
			+ "\n\t\tpublic Nested();"
			+ "\n\t}\n\n}\n"));

		String color = read(jar, Fixtures.PACKAGE + "Color.class");
		assertTrue(color, color.contains("public enum Color {\n\tRED,\n\tGREEN,\n\tBLUE;\n\tprivate final String label;"));
		assertFalse(color, color.contains(" Color[] values()") || color.contains("valueOf") || color.contains("$VALUES"));

		String marker = read(jar, Fixtures.PACKAGE + "Marker.class");
		assertTrue(marker, marker.contains("@Retention(RetentionPolicy.RUNTIME)\n@Target(value={ElementType.METHOD,ElementType.TYPE})\n"
			+ "public @interface Marker {\n\n\tpublic int[] codes();\n\tpublic int level();\n\tpublic String value();\n}\n"));

		String shape = read(jar, Fixtures.PACKAGE + "Shape.class");
		assertTrue(shape, shape.contains("public interface Shape {\n\n\tpublic static final int SIDES = 0x4 /*4*/;\n\tpublic double area();\n}\n"));
	}

	@Test
	public void testReadClassAnswersOnlyClassNamesThatItHas() throws Exception {
		File jar = Fixtures.fixtureJar(folder.newFile("fixture.jar"), "Color");

		assertNull(ClassInfoTest3.TestReadClass(jar.getPath(), Fixtures.PACKAGE + "Color"));
		assertEquals("Not found ClassFile " + Fixtures.PACKAGE + "Missing.class", read(jar, Fixtures.PACKAGE + "Missing.class"));
	}

	@Test
	public void defaultMethodsFollowTheAllowedListAndItsSwitch() throws Exception {
		File jar = Fixtures.fixtureJar(folder.newFile("fixture.jar"), "Shape");
		String describe = "\n\tpublic default String describe();";

		assertFalse(read(jar, Fixtures.PACKAGE + "Shape.class").contains(describe));

		DefaultMethodAllowedList.addDefaultMethod("io.github.telbetec.readclass.classInfo.fixture.Shape.describe()");
		String shape = read(jar, Fixtures.PACKAGE + "Shape.class");
		assertTrue(shape, shape.contains(describe));
		assertFalse(shape, shape.contains("unit()"));

		DefaultMethodAllowedList.setDisableDefaultMethod(false);
		shape = read(jar, Fixtures.PACKAGE + "Shape.class");
		assertTrue(shape, shape.contains("\n\tpublic static Shape unit();"));
	}

	@Test
	public void allowedListIgnoresSpacesAndNull() {
		DefaultMethodAllowedList.addDefaultMethod(null);
		DefaultMethodAllowedList.addDefaultMethod("a.B<T>.sort(java.util.Comparator<? super T>)");

		assertTrue(DefaultMethodAllowedList.hasDefaultMethod("a.B<T>.sort(java.util.Comparator<?superT>)"));
		assertFalse(DefaultMethodAllowedList.hasDefaultMethod("a.B<T>.sort()"));
		assertFalse(DefaultMethodAllowedList.hasDefaultMethod(null));
	}

	@Test
	public void defaultMethodKeyMatchesDefaultProvidersEntries() throws Exception {
		byte[] map;
		try (InputStream input = ClassLoader.getSystemResourceAsStream("java/util/Map.class")) {
			map = Util.readStream(input, false);
		}
		File jar = Fixtures.jar(folder.newFile("map.jar"), "java/util/Map.class", map);

		String text = read(jar, "java/util/Map.class");
		assertTrue(text, text.contains(" Map<K, V> ofEntries(java.util.Map.Entry<? extends K, ? extends V>... entries);"));
		assertTrue(text, text.contains(" V getOrDefault(Object "));
	}

	@Test
	public void methodCodeSwitchShowsAndHidesBodies() throws Exception {
		File jar = Fixtures.fixtureJar(folder.newFile("fixture.jar"), "Sample");

		DefaultMethodAllowedList.setDisableMethodCode(false);
		String code = read(jar, SAMPLE);
		assertTrue(code, code.contains("\n\tpublic double area() {\n"));
		assertTrue(code, code.contains("\t\t//    LDC 42.0D\n\t\t//    DRETURN\n"));

		DefaultMethodAllowedList.setDisableMethodCode(true);
		code = read(jar, SAMPLE);
		assertTrue(code, code.contains("\n\tpublic double area();\n"));
		assertFalse(code, code.contains("DRETURN"));
	}

	private static byte[] classWithField(String name, String field, String innerClass) {
		ClassWriter writer = new ClassWriter(0);
		writer.visit(Opcodes.V1_8, Opcodes.ACC_PUBLIC, name, null, "java/lang/Object", null);
		if (innerClass != null) {
			writer.visitInnerClass(innerClass, name, innerClass.substring(name.length() + 1), Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC);
		}
		writer.visitField(Opcodes.ACC_PUBLIC, field, "I", null, null).visitEnd();
		writer.visitEnd();
		return writer.toByteArray();
	}

	@Test
	public void sharedCacheRereadsAJarThatChanged() throws Exception {
		File jar = Fixtures.jar(folder.newFile("changing.jar"), "a/Changing.class", classWithField("a/Changing", "before", null));
		jar.setLastModified(1_000_000_000L);
		assertTrue(Fixtures.text(ClassInfoTest.TestReadClass(jar.getPath(), "a/Changing.class")).contains("public int before;"));

		Fixtures.jar(jar, "a/Changing.class", classWithField("a/Changing", "after", "a/Changing$Added"),
			"a/Changing$Added.class", classWithField("a/Changing$Added", "added", null));
		jar.setLastModified(2_000_000_000L);
		String text = Fixtures.text(ClassInfoTest.ReaderClassTelbeTec(jar.getPath(), "a/Changing.class"));
		assertTrue(text, text.contains("public int after;"));
		assertTrue(text, text.contains("\tpublic static class Added extends Object {\n\n\t\tpublic int added;"));
	}

	@Test
	public void readerClosesTheCallersJarUnlessToldNotTo() throws Exception {
		File jar = Fixtures.fixtureJar(folder.newFile("fixture.jar"), "Color");
		ClassFileByZipFile classFile = new ClassFileByZipFile(jar.getPath());

		StringReader open = ClassInfoTest.ReaderClassTelbeTec(classFile, Fixtures.PACKAGE + "Color.class", false);
		assertTrue(Fixtures.text(open).contains("enum Color"));
		assertTrue(Fixtures.text(ClassInfoTest.ReaderClassTelbeTec(classFile, Fixtures.PACKAGE + "Color.class")).contains("enum Color"));
		assertNull(classFile.loadClassFileData(Fixtures.PACKAGE + "Color"));
	}

	@Test
	public void classesFolderGivesTheSameTextAsTheJar() throws Exception {
		File jar = Fixtures.fixtureJar(folder.newFile("fixture.jar"), "Sample", "Sample$Nested", "Sample$Inner$Deep", "Sample$Inner");
		ClassFile classFile = new ClassFileByFileSystem(Fixtures.CLASSES.getPath());
		ClassAttributeVisitor visitor = new ClassAttributeVisitor(classFile);

		new ClassReader(classFile.loadClassFileData(Fixtures.PACKAGE + "Sample")).accept(visitor, ClassReader.SKIP_FRAMES);

		assertEquals(read(jar, SAMPLE), visitor.getInfoValue());
	}
}
