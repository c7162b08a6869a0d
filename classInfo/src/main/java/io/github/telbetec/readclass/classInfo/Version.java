package io.github.telbetec.readclass.classInfo;

public class Version {

	/**
	 * The same string as the version in the pom.
	 */
	public static String getVersion() {
		return "1.0.0";
	}
}
