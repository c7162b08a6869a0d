/*
 * Checks a name against a fixed set of Java reserved words, which also holds the literals true,
 * false and null.
 */
package io.github.telbetec.readclass.classInfo.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class MethodUtil {

	private static final Set<String> javaKeywords = new HashSet<>(Arrays.asList(
		"abstract", "assert", "boolean", "break", "byte", "case", "catch", "char", "class", "const",
		"continue", "default", "do", "double", "else", "enum", "extends", "final", "finally", "float",
		"for", "goto", "if", "implements", "import", "instanceof", "int", "interface", "long", "native",
		"new", "package", "private", "protected", "public", "return", "short", "static", "strictfp",
		"super", "switch", "synchronized", "this", "throw", "throws", "transient", "try", "void",
		"volatile", "while", "true", "false", "null"));

	/**
	 * An exact, case-sensitive HashSet lookup; a null name gives false.
	 */
	public static boolean isJavaKeyword(String name) {
		return javaKeywords.contains(name);
	}
}
