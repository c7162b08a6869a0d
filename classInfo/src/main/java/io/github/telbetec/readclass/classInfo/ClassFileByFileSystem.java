package io.github.telbetec.readclass.classInfo;

import io.github.telbetec.readclass.classInfo.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * Looks up classes as files below the classPath directory.
 */
public class ClassFileByFileSystem implements ClassFile {
	private String classPath;

	private static final String classSuffix = ".class";
	@Override
	public Set < String > getInnerClasseNames(String enclosingClassName) {
		// Matches every file in the class's directory whose path starts with "<path>/Outer$" and
		// has no further '$': direct nested classes, anonymous ones included, as in the zip.
		File enclosingClassPrefixFile = new File(classPath, enclosingClassName);
		String enclosingClassNamePrefix = enclosingClassPrefixFile.getAbsolutePath() + "$";
		final File parentFile = enclosingClassPrefixFile.getParentFile();

		Set < String > innerClasseNames = new HashSet < >();
		// listFiles() returns null when the directory is missing: then there are none.
		File[] files = parentFile.listFiles();
		if (files == null) {
			return innerClasseNames;
		}
		for (File file : files) {
			String absolutePath = file.getAbsolutePath();
			if (absolutePath.startsWith(enclosingClassNamePrefix) && absolutePath.indexOf('$', enclosingClassNamePrefix.length() + 1) == -1) {
				// classPath is made absolute by the constructor. Example: classPath "/root" and class
				// "a/b/Outer" give "/a/b/Outer$Inner", keeping the leading separator.
				String innerClasseName = absolutePath.substring(classPath.length());
				if (innerClasseName.endsWith(classSuffix)) {
					innerClasseName = innerClasseName.substring(0, innerClasseName.length() - classSuffix.length());
					innerClasseNames.add(innerClasseName);
				}
			}
		}

		return innerClasseNames;
	}

	public ClassFileByFileSystem(String classPath) {
		this.classPath = new File(classPath).getAbsolutePath();
	}

	@Override
	public boolean hasClassFile(String className) {
		return getClassFile(className).exists();
	}
	private File getClassFile(String className) {
		return new File(classPath, className + ".class");
	}
	@Override
	public byte[] loadClassFileData(String className) {
		File classFile = getClassFile(className);

		if (classFile.exists()) {
			// 读取文件内容到字节数组中
			try {
				InputStream fileInputStream = new FileInputStream(classFile);
				return Util.readStream(fileInputStream, true);
			} catch (Throwable e) {
				// Read failures are printed and end in null, the same as a missing file.
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public void close() throws Exception {

	}
}
