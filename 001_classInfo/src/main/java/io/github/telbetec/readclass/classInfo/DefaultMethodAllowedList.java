package io.github.telbetec.readclass.classInfo;

import io.github.telbetec.util.ContextUtil;

import java.util.HashSet;
import java.util.Set;

public class DefaultMethodAllowedList{
	/**
	 * Evaluated when the class is first loaded, so ContextUtil must already work. It sizes the
	 * set: 50 in the main process, 300 in other processes.
	 */
	private static final boolean isMainProcess = ContextUtil.getPackageName().equals(ContextUtil.getProcessName());

	/**
	 * 默认方法签名集合
	 */
	public static final Set<String> mDefaultMethods = new HashSet<>(isMainProcess? 50: 300);

	private static boolean isDisableDefaultMethod = true;


	public static boolean getDisableDefaultMethod(){
		return isDisableDefaultMethod;
	}

	public static void setDisableDefaultMethod(boolean isDisable){
		isDisableDefaultMethod = isDisable;
	}

	/**
	 * Static fields initialize in source order, so this runs after mDefaultMethods exists.
	 */
	private static final DefaultMethodAllowedProvider allowedListContentProvider
		= DefaultMethodAllowedProvider.get()
		.addProvider(new DefaultProvider());

	public static void addDefaultMethod(String defaultMethodSign){
		if(defaultMethodSign != null){
			//  去空格
			defaultMethodSign = defaultMethodSign.replaceAll(" ", "");
			boolean add = mDefaultMethods.add(defaultMethodSign);
			// Forwarded to the provider only when the signature is new locally, so duplicates are
			// not sent again.
			if(add && allowedListContentProvider != null){
				allowedListContentProvider.addDefaultMethod(defaultMethodSign);
			}
		}
	}

	public static boolean hasDefaultMethod(String defaultMethodSign){
		if(defaultMethodSign != null){
			//  去空格
			defaultMethodSign = defaultMethodSign.replaceAll(" ", "");
		}
		boolean contains = mDefaultMethods.contains(defaultMethodSign);
		// A local miss falls back to the provider. A null provider counts as not found.
		if(!contains){
			// 如果不含，则进入provider查找
			boolean hasDefaultMethod = allowedListContentProvider != null && allowedListContentProvider.hasDefaultMethod(defaultMethodSign);
			return hasDefaultMethod;
		}
		return contains;
	}

}
