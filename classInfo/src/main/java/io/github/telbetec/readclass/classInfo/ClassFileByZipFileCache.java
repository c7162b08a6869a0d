/*
 * Keeps up to a fixed number of open ClassFileByZipFile handles keyed by path, in access order, so
 * the least recently used one is closed and dropped first. getClassFileByZipFile opens a file on a
 * miss and calls update when the file's timestamp differs from the one recorded here.
 */
package io.github.telbetec.readclass.classInfo;

import io.github.telbetec.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 *  LruCache 维护了zipfile文件句柄
 */
//ClassFileByZipFile LruCache
public class ClassFileByZipFileCache extends LinkedHashMap<String, ClassFileByZipFile> {
	// 上次修改时间
    private final Map<String, Long> lastModifiedMap = new HashMap<>();
    private static final int MAX_CACHE_SIZE = 10;
	/**
	 * The eviction limit; 10 with the no-argument constructor.
	 */
	private int maxCacheSize;
    public ClassFileByZipFileCache() {
        this(MAX_CACHE_SIZE);
    }

    public ClassFileByZipFileCache(int maxCacheSize) {
        // The third argument true makes get reorder entries by access, which removeEldestEntry
        // relies on for least-recently-used eviction.
        super(maxCacheSize, 0.75f, true);
		this.maxCacheSize = maxCacheSize;
    }

    @Override
    public ClassFileByZipFile put(String key, ClassFileByZipFile value) {
        Log.d("ZipFileCache","添加: " + key);
        return super.put(key, value);
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<String, ClassFileByZipFile> eldest) {
        // Evicts once the size passes the limit. With 10, the eleventh distinct path closes and
        // drops the least recently used one.
        boolean removeEldestEntry = size() > maxCacheSize;
        if(removeEldestEntry){
			Log.d("ZipFileCache","删除: " + eldest.getKey());
			try {
				eldest.getValue().close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
        return removeEldestEntry;
    }

    public ClassFileByZipFile getClassFileByZipFile(String zipFilePath) throws IOException {
        // A hit also moves this path to the most recently used end.
        ClassFileByZipFile classFileByZipFile = get(zipFilePath);
        if (classFileByZipFile == null) {
            // Throws when the path is missing or is a directory, leaving the cache unchanged.
            classFileByZipFile = new ClassFileByZipFile(zipFilePath);
            put(zipFilePath, classFileByZipFile);
			// Re-adding a path after eviction overwrites the timestamp left over from its earlier
			// entry.
			lastModifiedMap.put(zipFilePath, classFileByZipFile.getLastModified());
        }
		// 最后修改时间改变
		Long lastModified = lastModifiedMap.get(zipFilePath);
		// Fires when the file's current time differs from the recorded one, e.g. a jar rewritten
		// after it was cached; update reopens it and the new time is stored.
		if(lastModified == null || lastModified != classFileByZipFile.getFile().lastModified()){
			classFileByZipFile.update();
			lastModifiedMap.put(zipFilePath, classFileByZipFile.getLastModified());
		}
        return classFileByZipFile;
    }


    public void closeAll() throws IOException{
    	for(ClassFileByZipFile classFileByZipFile : values()){
			// A close that throws stops the loop before clear runs.
			classFileByZipFile.close();
    	}
    	clear();
    }
}
