/*
 * Answers whether a method signature is an allowed default method by checking a static in-memory
 * set first and the provider chain second. Signatures are compared with all spaces removed. Two
 * switches with getters and setters both start as true.
 */
package io.github.telbetec.readclass.classInfo;

import io.github.telbetec.util.ContextUtil;

import java.util.HashSet;
import java.util.Set;

public class DefaultMethodAllowedList{
	/**
	 * True when the package name equals the process name; it only picks the set's initial
	 * capacity, 50 here and 300 in other processes.
	 */
	@Deprecated
	private static final boolean isMainProcess = ContextUtil.getPackageName().equals(ContextUtil.getProcessName());

	/**
	 * 默认方法签名集合
	 */
	public static final Set<String> mDefaultMethods = new HashSet<>(isMainProcess? 50: 300);

	private static boolean isDisableDefaultMethod = true;
	private static boolean isDisableMethodCode = true;


	public static boolean getDisableDefaultMethod(){
		return isDisableDefaultMethod;
	}

	public static void setDisableDefaultMethod(boolean isDisable){
		isDisableDefaultMethod = isDisable;
	}

	public static boolean getDisableMethodCode(){
		return isDisableMethodCode;
	}

	public static void setDisableMethodCode(boolean isDisableMethodCode){
		DefaultMethodAllowedList.isDisableMethodCode = isDisableMethodCode;
	}

	/**
	 * Built during class initialization, after mDefaultMethods, from
	 * DefaultMethodAllowedProvider.get() with a DefaultProvider added.
	 */
	private static final DefaultMethodAllowedProvider allowedListContentProvider
		= DefaultMethodAllowedProvider.get()
		.addProvider(new DefaultProvider());

	@Deprecated
	public static void addDefaultMethod(String defaultMethodSign){
		if(defaultMethodSign != null){
			//  去空格
			defaultMethodSign = defaultMethodSign.replaceAll(" ", "");
			boolean add = mDefaultMethods.add(defaultMethodSign);
			// Forwarded only when the signature was new to the local set, so repeated adds reach
			// the provider once.
			if(add && allowedListContentProvider != null){
				allowedListContentProvider.addDefaultMethod(defaultMethodSign);
			}
		}
	}

	@Deprecated
	public static boolean hasDefaultMethod(String defaultMethodSign){
		if(defaultMethodSign != null){
			//  去空格
			defaultMethodSign = defaultMethodSign.replaceAll(" ", "");
		}
		boolean contains = mDefaultMethods.contains(defaultMethodSign);
		if(!contains){
			// 如果不含，则进入provider查找
			return allowedListContentProvider != null && allowedListContentProvider.hasDefaultMethod(defaultMethodSign);
		}
		return contains;
	}

}
