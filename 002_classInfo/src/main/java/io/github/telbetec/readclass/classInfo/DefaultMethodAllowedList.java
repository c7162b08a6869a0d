package io.github.telbetec.readclass.classInfo;

import io.github.telbetec.util.ContextUtil;

/**
 * Holds static switches shared by the whole process, read through the getters below.
 */
public class DefaultMethodAllowedList {

	/**
	 * Both flags start true, so default methods and method code count as disabled until a setter
	 * changes them.
	 */
	private static boolean isDisableDefaultMethod = true;
	private static boolean isDisableMethodCode = true;

	@Deprecated
	private static final boolean isMainProcess = ContextUtil.getPackageName().equals(ContextUtil.getProcessName());


	@Deprecated
	public static void addDefaultMethod(String methodSignature) {
	}
	public static boolean getDisableDefaultMethod() {
		return isDisableDefaultMethod;
	}
	public static boolean getDisableMethodCode() {
		return isDisableMethodCode;
	}
	@Deprecated
	public static boolean hasDefaultMethod(String methodSignature) {
		return false;
	}
	public static void setDisableDefaultMethod(boolean isDisableDefaultMethod) {
		DefaultMethodAllowedList.isDisableDefaultMethod = isDisableDefaultMethod;
	}
	public static void setDisableMethodCode(boolean isDisableMethodCode) {
		DefaultMethodAllowedList.isDisableMethodCode = isDisableMethodCode;
	}
}
