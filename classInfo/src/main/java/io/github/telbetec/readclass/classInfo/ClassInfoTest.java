/*
 * Turns a class into text for manual checks and for callers. It opens a directory or zip source,
 * loads the named class's bytes, and feeds them through ASM's ClassReader into
 * ClassAttributeVisitor, then returns or prints the string that visitor builds. The path-based
 * ReaderClassTelbeTec goes through a static ClassFileByZipFileCache with room for 20 files,
 * created on first use, and leaves the cached handle open. The overloads that take a handle close
 * it afterwards unless told not to. getUserAndroidJar reads a jar path from the default shared
 * preferences.
 */
package io.github.telbetec.readclass.classInfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import io.github.telbetec.util.ContextUtil;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.net.URISyntaxException;

import telbetec.org.objectweb.asm.ClassReader;

public class ClassInfoTest {
	public static final String ProjectPath = "/storage/emulated/0/AppProjects1/.project/SampleDev-WearOs/ReaderClassFile";
	public static final String curBinPath = "/storage/emulated/0/AppProjects1/.project/SampleDev-WearOs/ReaderClassFile/bin/release";
	
	private static final boolean EnableCache = true;
	
	/**
	 * Shared by every path-based ReaderClassTelbeTec call and created on the first one.
	 */
	private static ClassFileByZipFileCache mClassFileByZipFileCache;
 
	private static void printReadResult(String className, String mFileName) throws URISyntaxException {

		// Dots become slashes and ".class" is appended, so "java.util.Map" becomes
		// "java/util/Map.class".
		className = className.replace('.', '/');
		if (!className.endsWith(".class")) {
			className = className + ".class";
		}
		String readResult = "";
		System.out.println("输出结果");
		System.out.println(readResult);
		System.out.println("输出结束");
		System.out.println();
	}

	private static void printClassSource(String className, String mFileName) {
		ClassFile classFile = null;
		try {
			if (className.endsWith(".class")) {
				// The suffix is dropped before dots are replaced, so "java.io.File.class" becomes
				// "java/io/File" rather than "java/io/File/class".
				className = className.substring(0, className.length() - 6);
			}
			className = className.replace('.', '/');
			// A directory is read through the file-system source; anything else is opened as a zip
			// archive.
			if (new File(mFileName).isDirectory()) {
				classFile = new ClassFileByFileSystem(mFileName);
			} else {
				classFile = new ClassFileByZipFile(mFileName);
			}

			byte[] classData = classFile.loadClassFileData(className);
			String valueString = null;
			if (classData != null) {
				ClassReader classReader = new ClassReader(classData);
				ClassAttributeVisitor classInfoVisitor = new ClassAttributeVisitor(classFile);

				// SKIP_FRAMES tells ASM not to visit stack map frames.
				classReader.accept(classInfoVisitor, ClassReader.SKIP_FRAMES);
				valueString = classInfoVisitor.getInfoValue();
			}

			System.out.println("\n\n源码为:\n" + valueString);
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			// The source opened here is closed in every case, including after a failure.
			if (classFile != null) {
				try {
					classFile.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	public static void main(String[] args) throws Throwable {
		System.out.println("");
	}

	public static void Test2() throws Exception {

		String mFileName = "/storage/emulated/0/.MyFiles/.aide/android-30.jar";
		String className = "com/mfcx/test/OptimizeTesting";
		
		className = "android/R";

		className = "java/lang/Float";

		className = "java.lang.annotation.RetentionPolicy";

		className = "java/lang/annotation/ElementType";

		className = "java/util/Comparator";
		className = "java/util/Map";
		className = "java/util/Collection";

		className = "com/aide/engine/EngineSolution.class";
		className = "androidx.lifecycle.LiveData";
		className = "a/b/a/d/i";

		className = "abcd/wu";
		className = "java.util.zip.ZipFile";

		className = "java.io.File";
		className = "java/util/Collections";

		className = "java/util/Map";


		className = "java.nio.file.StandardOpenOption";

		className = "java.util.function.Consumer";
		className = "java/util/Set";

		className = "java/util/List";
		className = "android/view/MenuItem";


		mFileName = "/storage/emulated/0/AppProjects1/.project/SampleDev-WearOs/AIDE+/appBase/libs/classes3.2.210316_compileOnly.jar";

		className = "com.aide.ui.build.packagingservice.ExternalPackagingService";

		className = "abcd.po";
		// Prints every signature held locally, then checks two signatures written with spaces;
		// hasDefaultMethod strips spaces, so "? super T" is compared as "?superT".
		for (String sign : DefaultMethodAllowedList.mDefaultMethods) {
			System.out.println(sign);
		}
		System.out.println("有无: " + DefaultMethodAllowedList.hasDefaultMethod("java.util.function.Consumer<T>.andThen(java.util.function.Consumer<? super T>)"));

		System.out.println("有无2: " + DefaultMethodAllowedList.hasDefaultMethod("java.util.Map<K,V>.ofEntries<K,V>(java.util.Map.Entry<?extends K,?extends V>...)"));
		System.out.println("ok");
	}

	public static Reader TestReadClass(String zipFilePath, String className) {
		try {
			return ReaderClassTelbeTec(zipFilePath, className);
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getUserAndroidJar() {
		Context context = ContextUtil.getContext();

		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		// When the "user_androidjar" preference is unset, falls back to android.jar under the
		// app's no-backup directory.
		return defaultSharedPreferences.getString("user_androidjar", context.getNoBackupFilesDir().getAbsolutePath() + "/.aide/android.jar");
	}

	public static Reader ReaderClassTelbeTec(String zipFilePath, String className) throws IOException {
		if (mClassFileByZipFileCache == null) {
			mClassFileByZipFileCache = new ClassFileByZipFileCache(20);
		}
		ClassFileByZipFile classFileByZipFile = mClassFileByZipFileCache.getClassFileByZipFile(zipFilePath);
		// false keeps the handle open because the cache owns it and may hand it out again.
		return ReaderClassTelbeTec(classFileByZipFile, className, false);
	}

	public static StringReader ReaderClassTelbeTec(ClassFileByZipFile classFile, String className) {
		// Closes the handle after one read, so it suits a handle the caller will not reuse.
		return ReaderClassTelbeTec(classFile, className, true);
	}

	public static StringReader ReaderClassTelbeTec(ClassFileByZipFile classFile, String className, boolean closed) {
		try {
			if (className.endsWith(".class")) {
				// Only the lowercase suffix is stripped, and dots are not converted: the name must
				// already use slashes because it is looked up as an entry path.
				className = className.substring(0, className.length() - 6);
			}
			if (!classFile.hasClassFile(className)) {
				// A missing entry yields a readable message rather than null.
				return new StringReader("Not found ClassFile " + className + ".class");
			}
			byte[] classData = classFile.loadClassFileData(className);

			String valueString = null;
			if (classData != null) {
				ClassReader mReader = new ClassReader(classData);
				ClassAttributeVisitor classInfo = new ClassAttributeVisitor(classFile);
				mReader.accept(classInfo, ClassReader.SKIP_FRAMES);
				valueString = classInfo.getInfoValue();
			}

			// Null comes back when the bytes could not be loaded, when the visitor produced no
			// text, or after any exception below.
			if (valueString == null) {
				return null;
			}
			return new StringReader(valueString);

		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			// Runs on every return path, including the not-found message.
			if (closed) {
				try {
					classFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
}
