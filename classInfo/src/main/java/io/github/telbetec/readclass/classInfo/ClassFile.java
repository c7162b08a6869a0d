/*
 * Supplies class bytes and nested class names, which ClassAttributeVisitor uses to load and parse
 * inner classes.
 */
package io.github.telbetec.readclass.classInfo;

import java.util.Set;

public interface ClassFile extends AutoCloseable {


	public boolean hasClassFile(String className);
	public byte[] loadClassFileData(String className);

	public Set < String > getInnerClasseNames(String enclosingClassName);
}
