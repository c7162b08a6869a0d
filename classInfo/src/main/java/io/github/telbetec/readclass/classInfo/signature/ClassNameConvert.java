package io.github.telbetec.readclass.classInfo.signature;

/**
 * Turns an internal class name such as "java/util/Map$Entry" into the name written in the source.
 */
public interface ClassNameConvert {

	public String convert(String className);
}
