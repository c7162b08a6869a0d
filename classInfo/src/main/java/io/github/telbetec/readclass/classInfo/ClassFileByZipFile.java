/*
 * Opens one zip or jar file, records the path of every entry ending in ".class", and serves class
 * bytes looked up by an internal name such as "java/util/Map", to which ".class" is appended. The
 * set of entry names feeds getInnerClasseNames, which groups direct inner classes under each
 * enclosing name and memoizes each group. update reopens the file and resets both the name set and
 * those groups. close releases the ZipFile and nulls it, so lookups find nothing until update
 * reopens it.
 */
package io.github.telbetec.readclass.classInfo;

import io.github.telbetec.readclass.classInfo.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 处理jar内的
 */
public class ClassFileByZipFile implements ClassFile{
	/**
	 * The path given to the constructor, kept so update can reopen the same file and the cache can
	 * read its current timestamp.
	 */
	private final File file;
	private long lastModified;
	private ZipFile zipFile;
	/**
	 * Full entry paths ending in ".class", e.g. "java/util/Map$Entry.class"; names leave this set
	 * once getInnerClasseNames has grouped them.
	 */
	private Set<String> allClassNames = new HashSet<>();

	public ClassFileByZipFile(String zipFilePath) throws IOException {
		file = new File(zipFilePath);
		// Timestamp is read before the existence check. ClassFileByZipFileCache keeps it and calls
		// update() once the file's current time differs from it.
		this.lastModified = file.lastModified();
		
		// A missing path or a directory fails here with FileNotFoundException, before any ZipFile
		// is opened.
		if (!file.exists() || file.isDirectory()) {
			throw new FileNotFoundException(zipFilePath + " ZipFile not found or zipFile is a directory");
		}
		this.zipFile = new ZipFile(file);
		for (Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements(); ) {
			ZipEntry zipEntry = entries.nextElement();
			String name = zipEntry.getName();
			if (name.endsWith(".class")) {
				this.allClassNames.add(name);
			}
		}

	}
	
	
	/**
	 * Reopens the same file and rebuilds the entry list from its current contents. Close failures
	 * are ignored so that reopening still happens; a file that can't be opened throws.
	 */
	public void update() throws IOException {
		try {
			close();
		} catch (IOException e) {
			
		}
		this.lastModified = file.lastModified();
		this.zipFile = new ZipFile(file);
		

		// Cleared before refilling because earlier getInnerClasseNames calls may have removed
		// names from this set, and grouped them from the old contents.
		this.allClassNames.clear();
		this.innerClasseNamesMap.clear();
		for (Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements(); ) {
			ZipEntry zipEntry = entries.nextElement();
			String name = zipEntry.getName();
			if (name.endsWith(".class")) {
				this.allClassNames.add(name);
			}
		}		
	}

	public File getFile() {
		return file;
	}

	public long getLastModified() {
		return lastModified;
	}

	@Override
	public boolean hasClassFile(String className) {
		// After close the handle is null, so this reports false for every name.
		return getClassFile(className) != null;
	}

	@Override
	public byte[] loadClassFileData(String className) {
		if (zipFile == null) {
			return null;
		}
		try {
			ZipEntry classFile = getClassFile(className);
			if (classFile == null) {
				return null;
			}
			InputStream input = zipFile.getInputStream(classFile);
			return Util.readStream(input, true);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	private ZipEntry getClassFile(String className) {
		if (zipFile != null) {
			return zipFile.getEntry(className + ".class");
		}
		return null;
	}

	@Override
	public void close() throws IOException {
		if (zipFile == null) {
			return;
		}
		zipFile.close();
		// Nulling the handle makes a second close a no-op, which lets update call close without
		// checking first.
		zipFile = null;
	}

	public String getName() {
		return zipFile.getName();
	}


	/**
	 * Keyed by the normalized enclosing prefix ending in "$"; holds the direct inner-class entry
	 * names found for it, or an empty set when there were none.
	 */
	private Map<String, Set<String>> innerClasseNamesMap = new HashMap<>();

	@Override
	public Set<String> getInnerClasseNames(String enclosingClassName) {
		// Accepts "a/B", "a/B.class" or "a/B$" and reduces each to the prefix "a/B$".
		if (enclosingClassName.endsWith(".class")) {
			enclosingClassName = enclosingClassName.substring(0, enclosingClassName.length() - ".class".length());
		}

		if (!enclosingClassName.endsWith("$")) {
			enclosingClassName = enclosingClassName + "$";
		}

		Set<String> innerClasseNames = innerClasseNamesMap.get(enclosingClassName);
		if (innerClasseNames != null) {
			return innerClasseNames;
		}
		for (String className : allClassNames) {
			if (className.startsWith(enclosingClassName)) {
				// 只收集直接内部类(后面不再含有'$')
				if (className.indexOf('$', enclosingClassName.length() + 1) == -1) {
					if (innerClasseNames == null) {
						innerClasseNames = new HashSet<>();
					}
					innerClasseNames.add(className);
				}
			}
		}

		if (innerClasseNames == null) {
			innerClasseNames = Collections.emptySet();
			innerClasseNamesMap.put(enclosingClassName, innerClasseNames);
			return innerClasseNames;
		}

		// Grouped names leave the shared set, so later scans for other prefixes have fewer entries
		// to check; an enclosing name asked for again is answered from the map.
		allClassNames.removeAll(innerClasseNames);
		innerClasseNamesMap.put(enclosingClassName, innerClasseNames);
		return innerClasseNames;
	}


}
