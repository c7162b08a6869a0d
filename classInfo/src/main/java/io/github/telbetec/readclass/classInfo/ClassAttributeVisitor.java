/*
 * Renders a compiled class as Java-like source text, driven by an ASM ClassReader. visit builds
 * the ClassAttribute and seeds innerClassMap from classFile's listing, visitField, visitMethod and
 * visitAnnotation collect child visitors, visitInnerClass marks nested entries as seen, and
 * visitEnd assembles the text that getInfoValue later returns. Inner classes are parsed
 * recursively by nested instances of this visitor, created while the outer one prints. Every
 * visitor under one top class shares the same imports and simpleNames maps and the top class's
 * addedInnerClass set. visit must run before any other method, since most of them read
 * classAttribute.
 */
package io.github.telbetec.readclass.classInfo;

import io.github.telbetec.readclass.classInfo.attribute.BaseAttribute;
import io.github.telbetec.readclass.classInfo.attribute.ClassAttribute;
import io.github.telbetec.readclass.classInfo.signature.ClassNameConvert;
import io.github.telbetec.readclass.classInfo.util.AccessFlags;
import io.github.telbetec.readclass.classInfo.util.MethodUtil;
import io.github.telbetec.readclass.classInfo.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import telbetec.org.objectweb.asm.ClassReader;
import telbetec.org.objectweb.asm.ClassVisitor;
import telbetec.org.objectweb.asm.Opcodes;

/**
 * Comparable orders visitors by simple class name, which printInnerClass uses to sort nested
 * classes.
 */
public class ClassAttributeVisitor extends ClassVisitor implements BaseAttribute, ClassNameConvert, Comparable<ClassAttributeVisitor> {

	// 该类文件可能存在的问题描述
	private StringBuilder mErrorInfo;
	/**
	 * Only the top class's set is used; it holds internal names already registered, so a name
	 * repeated in several class files of one tree is handled once.
	 */
	protected Set < String > addedInnerClass;//child add
	// 转换后的类信息
	protected final ClassFile classFile;
	/**
	 * Points to this instance for the outermost visitor; nested visitors inherit their outer's
	 * value.
	 */
	protected final ClassAttributeVisitor topClass;
	/**
	 * Cache from a class name to its fully dotted form, shared across the whole nesting tree, so
	 * an entry made by an inner visitor also applies to its outer ones.
	 */
	private final Map < String, String > simpleNames;
	// 导入的类
	private final Map < String, String > imports;
	// 外部类
	protected final ClassAttributeVisitor external;
	// 当前类自身的类信息
	protected ClassAttribute classAttribute;
	// 注解
	protected List < AnnotationAttributeVisitor > annotations;
	// 类字段的信息
	protected List < FieldAttributeVisitor > fields;
	// 方法信息
	protected List < MethodAttributeVisitor > methods;
	// 内部类
	protected Map < String, InnerClass > innerClassMap;
	/**
	 * Filled by printInnerClass with the nested visitors whose entries were marked visited.
	 */
	protected List < ClassAttributeVisitor > innerClassAttributeVisitors;
	protected AccessFlags accessFlags;
	// 内部类
	private final String innerClassName;
	/**
	 * Grows by one tab per nesting level: "\t" for the top class, "\t\t" for its direct inner
	 * classes; members use it, while the header and closing brace use the outer's indent.
	 */
	public final String currentIndent;
	public static final String indentation = "\t";
	/**
	 * 用来存储InnerClass访问标记
	 */
	protected int innerClassAccess;
	/**
	 * Set by visitEnd; null before that.
	 */
	private String valueString;

	/**
	 * topClass
	 */
	public ClassAttributeVisitor(ClassFile classFile) {
		// Nested visitors reuse this API level through external.api.
		super(Opcodes.ASM9);
		this.classFile = classFile;

		this.topClass = this;

		this.imports = new HashMap < >();

		this.simpleNames = new HashMap < >();

		this.external = null;
		this.currentIndent = indentation;
		this.innerClassName = null;
	}

	/**
	 * InnerClass
	 */
	protected ClassAttributeVisitor(ClassAttributeVisitor external, String innerClassName, int innerClassAccess) {
		super(external.api);
		this.external = external;

		// Nested visitors hold the same map instances, so imports found while rendering inner
		// classes land in the top class's import block.
		topClass = external.topClass;
		imports = this.external.imports;
		simpleNames = this.external.simpleNames;

		this.innerClassName = innerClassName;

		this.classFile = external.classFile;
		this.currentIndent = external.currentIndent + indentation;
		// -1 is passed for entries seeded by visit, which makes visit keep the class file's own
		// access.
		this.innerClassAccess = innerClassAccess;
	}

	public boolean isInner() {
		return external != null;
	}

	public ClassAttributeVisitor getExternal() {
		return external;
	}

	public ClassAttribute getAttribute() {
		return classAttribute;
	}

	public String getFullClassName() {
		return classAttribute.getFullClassName();
	}

	public String getSimpleClassName() {
		return classAttribute.getSimpleClassName();
	}

	@Override
	public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
		//innerclass 获得的access 优先

		if (isInner() && innerClassAccess >= 0) {
			// Access taken from the outer class's InnerClasses entry replaces the class file's
			// own, because only that entry carries flags such as private or static for a nested
			// class.
			access = innerClassAccess;
		}
		accessFlags = new AccessFlags(access);

		// Must exist before visitField, visitMethod or visitInnerClass run, since they read the
		// class name and type from it.
		classAttribute = new ClassAttribute(this,
		                                    accessFlags,
		                                    name, signature, superName, interfaces);

		/*
		 * innerClassMap处理
		 * 通过反编译生成的class文件，InnerClass会遗漏，
		 * 因此，提前获得内部类的方法实现并不缺点，反而能提前有个大致了解
		 */
		Set < String > innerClasseNames = classFile.getInnerClasseNames(name);
		if (innerClassMap == null) {
			innerClassMap = new HashMap < >();
		}

		for (String innerClasseName : innerClasseNames) {
			// Listing names may carry the ".class" suffix, which is stripped so they match
			// internal names.
			if (innerClasseName.endsWith(".class")) {
				innerClasseName = innerClasseName.substring(0, innerClasseName.length() - ".class".length());
			}
			String mSimpleName = getSimpleName(innerClasseName);
			// Simple names starting with a digit are skipped, e.g. "a/b/Outer$1" gives "1", so
			// anonymous classes are not seeded.
			if (startsWithNumber(mSimpleName)) {
				continue;
			}
			// Seeded with access -1; visitInnerClass later overwrites it with the real flags.
			InnerClass innerClass = new InnerClass(innerClasseName, -1);
			// Keyed by simple name, the same key used by visitInnerClass and by the name clash
			// check in addConvertClassName.
			innerClassMap.put(innerClass.getSimpleClassName(), innerClass);
		}
	}

	@Override
	public FieldAttributeVisitor visitField(int access, String name, String descriptor, String signature, Object value) {
		// Kept in visit order; printField renders them.
		FieldAttributeVisitor field = new FieldAttributeVisitor(this,
		                                                        access, name, descriptor, signature, value);
		if (fields == null) {
			fields = new ArrayList < >();
		}
		fields.add(field);
		return field;
	}

	/**
	 * 删除静态代码块
	 * 删除合成桥接构造函数
	 */
	@Override
	public MethodAttributeVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
		// Returning null tells ASM to skip the method, so static initializers never reach the
		// output.
		if ("<clinit>".equals(name)) {
			return null;
		}

		// The constructor of java/lang/Object is dropped.
		if ("java/lang/Object".equals(getFullClassName())
		    && "<init>".equals(name)) {
			return null;
		}

		AccessFlags accessFlags = new AccessFlags(access);
		if (getClassType().isEnum()) {

			// Matches the compiler-generated enum values(), whose descriptor starts with "()[L"
			// plus this class's internal name.
			if ("values".equals(name)
			    && descriptor.startsWith("()[L" + getFullClassName())) {
				return null;
			}
			// Matches the generated valueOf(String).
			if ("valueOf".equals(name)
			    && descriptor.contains("(Ljava/lang/String;)L")) {
				return null;
			}

			// Private enum constructors are dropped as well.
			if (accessFlags.isPrivate() && "<init>".equals(name)) {
				return null;
			}
		}

		// Methods that are both synthetic and bridge are left out.
		if (accessFlags.isSynthetic() && accessFlags.isBridge()) {
			return null;
		}

		// Static of and copyOf are skipped only on java/util/Set and java/util/List.
		if (accessFlags.isStatic()
		    && ("of".equals(name) || "copyOf".equals(name))
		    && ("java/util/Set".equals(getFullClassName())
		    || "java/util/List".equals(getFullClassName()))) {
			return null;
		}

		if (methods == null) {
			methods = new ArrayList < >();
		}
		MethodAttributeVisitor methodInfoVisitor = new MethodAttributeVisitor(
		 this, accessFlags, name, descriptor, signature, exceptions);

		methods.add(methodInfoVisitor);

		return methodInfoVisitor;
	}

	@Override
	public AnnotationAttributeVisitor visitAnnotation(String descriptor, boolean visible) {
		// Annotations are printed before the class header, in visit order.
		if (annotations == null) {
			annotations = new ArrayList < >();
		}
		AnnotationAttributeVisitor annVisitor = new AnnotationAttributeVisitor(
		 this, descriptor);

		annotations.add(annVisitor);
		return annVisitor;
	}

	/**
	 * 由于缺失内部类文件
	 * InnerClass属性也会非常了，
	 *
	 * topClass目前不考虑将InnerClass服务
	 */
	@Override
	public void visitInnerClass(String name, String outerName, String innerName, int access) {
		// name是内部类可能和全类名相同
		if (topClass.addedInnerClass == null) {
			// Created lazily on the top class because every visitor in the tree writes to it.
			topClass.addedInnerClass = new HashSet < >();
		}

		// A name already registered anywhere in the tree returns here.
		if (topClass.addedInnerClass.contains(name)) {
			return;
		}

		String fullClassName = getFullClassName();
		// Accepts only direct members: for "a/Outer", "a/Outer$In" passes, while "a/Outer$In$Deep"
		// fails because a '$' follows; a null outerName rejects the entry.
		if ((name != null && outerName != null) &&
		    //子类情况
		    (name.startsWith(fullClassName)
		    // 排除外部类与内部类
		    && name.indexOf('$', fullClassName.length() + 1) <= 0)) {

			// The entry for this class itself refines the flags. Marking it visited is what makes
			// the outer visitor's printInnerClass keep it.
			if (fullClassName.equals(name)) {
				if (this.isInner()) {
					// 内部类visitEnd之前会完善InnerClass自身信息
					classAttribute.updateFlags(access);

					// The outer map is keyed by simple name, which is where printInnerClass found
					// the entry that created this visitor.
					InnerClass innerClass = getExternal().innerClassMap.get(getSimpleClassName());
					// 内部类不需要折叠在内部类中
					innerClass.setVisitInnerClass(true);
				}
				// The class's own entry is never added to addedInnerClass.
				return;
			}
			/**
			 * 禁止数字开头的内部类
			 * innerClass可能为空东西，且没有内部类重要
			 */
			String innerClassName = getSimpleName(name);
			// Same digit rule as in visit, so anonymous classes stay out here too.
			if (startsWithNumber(innerClassName)) {
				return;
			}

			// Registered before the lookup, so the same entry in later class files returns early
			// above.
			topClass.addedInnerClass.add(name);

			InnerClass innerClass = innerClassMap.get(innerClassName);

			if (innerClass == null) {

				// 不存在则添加旧的
				innerClass = new InnerClass(name, access);
				// Used when the directory listing in visit did not yield this class.
				innerClassMap.put(innerClass.getSimpleClassName(), innerClass);
			}
			// Replaces the -1 placeholder with the flags from the attribute.
			innerClass.setAccess(access);
			innerClass.setVisitInnerClass(true);
			return;
		}
	}

	@Override
	public void visitEnd() {
		// Output order: annotations, header, fields, methods, inner classes, a blank line, the
		// closing brace.
		StringBuilder mClassStringBuilder = new StringBuilder();
		// 记录注解

		printAnnotation(mClassStringBuilder);

		if (external != null) {
			// The header takes the outer's indent; a top class header has none.
			mClassStringBuilder.append(external.currentIndent);
		}
		mClassStringBuilder.append(classAttribute.toAttributeString());
		// 记录成员

		printField(mClassStringBuilder);
		printMethod(mClassStringBuilder);
		// Nested classes are parsed here, so their imports reach the shared map before the import
		// block below is built.
		printInnerClass(mClassStringBuilder);
		mClassStringBuilder.append("\n");
		// 组内结束
		if (external != null) {
			mClassStringBuilder.append(external.currentIndent);
		}
		mClassStringBuilder.append("}\n");

		// An inner visitor stops with only its body; the outer one fetches it through
		// getInfoValue.
		if (isInner()) {
			valueString = mClassStringBuilder.toString();
			return;
		}
		// 在顶层inner类输出，未内部引用推测导入的类
		StringBuilder mImportStringBuilder = new StringBuilder();
		String packageName = classAttribute.getPackageName();
		if (packageName != null && packageName.length() > 0) {
			mImportStringBuilder.append("package ");
			mImportStringBuilder.append(packageName);
			mImportStringBuilder.append(";\n");
		}

		mImportStringBuilder.append("\n");

		// The map values are dotted import names, sorted case-insensitively.
		List < String > mImportList = new ArrayList < >(imports.values());
		importSort(mImportList);
		for (String className : mImportList) {
			mImportStringBuilder.append("import " + className + ";");
			mImportStringBuilder.append("\n");
		}
		mImportStringBuilder.append("\n");
		// 错误信息
		if (topClass.mErrorInfo != null) {
			mImportStringBuilder.append(topClass.mErrorInfo);
		}

		mImportStringBuilder.append(mClassStringBuilder);

		valueString = mImportStringBuilder.toString();
	}

	/**
	 * Only the collected child lists are cleared; innerClassMap and the rendered text stay.
	 */
	public void release() {
		// 释放所有内部类信息
		if (annotations != null) {
			annotations.clear();
		}
		if (fields != null) {
			fields.clear();
		}
		if (methods != null) {
			methods.clear();
		}

		if (innerClassAttributeVisitors != null) {
			innerClassAttributeVisitors.clear();
		}
	}

	/**
	 * 输出注解
	 */
	public void printAnnotation(StringBuilder mStringBuilder) {
		if (annotations == null) {
			return;
		}
		// Each annotation goes on its own line with the same indent as the header.
		for (BaseAttribute annVisitor : this.annotations) {
			if (external != null) {
				mStringBuilder.append(external.currentIndent);
			}
			String mInfoValue = annVisitor.getInfoValue();
			mStringBuilder.append(mInfoValue);
			mStringBuilder.append("\n");
		}
	}

	/**
	 * 输出成员变量
	 */
	public void printField(StringBuilder mStringBuilder) {
		if (fields == null) {
			return;
		}

		// Enum constants are printed first, joined by ",\n" and closed by ';'; fields A, B, x give
		// "\tA,\n\tB;" followed by x on its own line.
		if (classAttribute.getClassType() == ClassAttribute.ClassType.Enum) {
			int mAddEnumCount = 0;
			for (int index = 0; index < fields.size(); index++) {
				FieldAttributeVisitor classFieldInfo = fields.get(index);
				if (classFieldInfo.isEnumField()) {
					if (mAddEnumCount != 0) {
						mStringBuilder.append(",\n");
					}
					// The constant is removed so the loop below does not print it again; index--
					// offsets the shift of later elements.
					fields.remove(index);
					index--;
					mStringBuilder.append(currentIndent);
					mStringBuilder.append(classFieldInfo.name);
					mAddEnumCount++;
				}
			}
			// An enum without constants still gets an indent before the ';'.
			if (mAddEnumCount == 0) {
				mStringBuilder.append(currentIndent);
			}
			mStringBuilder.append(';');
		}
		int arraySize = fields.size();
		for (int index = 0; index < arraySize; index++) {
			FieldAttributeVisitor classFieldInfo = fields.get(index);
			String valueString = classFieldInfo.getInfoValue();
			// Fields whose text is null are left out.
			if (valueString != null) {
				mStringBuilder.append('\n');
				mStringBuilder.append(currentIndent);
				mStringBuilder.append(valueString);
			}
		}
	}

	/**
	 * 输出定义的方法
	 */
	public void printMethod(StringBuilder mStringBuilder) {
		if (methods == null) {
			return;
		}
		// Sorts the list in place using MethodAttributeVisitor's ordering.
		Collections.sort(methods);

		if (classAttribute.getClassType() == ClassAttribute.ClassType.Annotation) {
			// 预留注解属性赋值的信息处理
		}
		int arraySize = methods.size();
		for (int index = 0; index < arraySize; index++) {
			MethodAttributeVisitor methodInfo = methods.get(index);
			String valueString = methodInfo.getInfoValue();
			// Methods whose text is null are left out.
			if (valueString != null) {
				mStringBuilder.append('\n');
				mStringBuilder.append(currentIndent);
				mStringBuilder.append(valueString);
			}
		}
	}

	public void printInnerClass(StringBuilder mStringBuilder) {
		// 需要初始化该类信息就读取该类
		if (innerClassMap != null && !innerClassMap.isEmpty()) {
			// Replaced on each call, so the list only holds visitors from this pass.
			innerClassAttributeVisitors = new ArrayList < >();
			for (InnerClass innerClass : innerClassMap.values()) {
				String name = innerClass.getName();
				int access = innerClass.getAccess();
				// 创建ClassVisitor读出的class文件
				byte[] classArray = classFile.loadClassFileData(name);
				// Entries whose class file cannot be loaded are skipped.
				if (classArray == null) {
					continue;
				}
				if (innerClassAttributeVisitors == null) {
					innerClassAttributeVisitors = new ArrayList < >();
				}

				// Each nested visitor is parsed at once, so nesting depth follows the class
				// nesting.
				ClassAttributeVisitor innerClassVisitor = new ClassAttributeVisitor(this, name, access);

				ClassReader mClassReader = new ClassReader(classArray);
				// EXPAND_FRAMES makes ASM pass stack map frames in expanded form to the method
				// visitors.
				mClassReader.accept(innerClassVisitor, ClassReader.EXPAND_FRAMES);

				// 大多数匿名内部类/局部内部类没有处理价值,除非被访问过了
				if (innerClass.isVisitInnerClass()) {
					innerClassAttributeVisitors.add(innerClassVisitor);
				}

			}
		}

		// Still null only when innerClassMap was null or empty.
		if (innerClassAttributeVisitors == null) {
			// 内部类已经添加了
			return;
		}

		Collections.sort(innerClassAttributeVisitors);
		int arraySize = innerClassAttributeVisitors.size();
		for (int index = 0; index < arraySize; index++) {
			ClassAttributeVisitor innerClassInfoVisitor = innerClassAttributeVisitors.get(index);
			mStringBuilder.append('\n');
			// The nested text is already indented by its own visitor.
			mStringBuilder.append(innerClassInfoVisitor.getInfoValue());
		}
	}

	/**
	 * 获取并生成类的修饰符
	 * 顺序有问题
	 */
	public static String modifiersToString(Set < String > modifiers) {
		// Each modifier is followed by a space in the set's iteration order, e.g. "public static
		// ".
		StringBuilder mBuilder = new StringBuilder();
		for (String modifier : modifiers) {
			mBuilder.append(modifier);
			mBuilder.append(" ");
		}
		return mBuilder.toString();
	}

	public ClassAttribute.ClassType getClassType() {
		return classAttribute.getClassType();
	}

	/**
	 * Example: "Ljava/util/Map$Entry;" gives "java.util.Map.Entry"; no import is recorded.
	 */
	public static String convertClassName(String className) {
		if (className == null) {
			return null;
		}
		className = ClassAttributeVisitor.compatibleClassName(className);
		return className
		 .replace('/', '.')
		 .replace('$', '.');
	}

	// 兼容[类型的L描述 返回类名
	private static String compatibleClassName(String className) {
		if (className == null) {
			return null;
		}
		int classNameLength = className.length();
		// Names of two chars or fewer are returned unchanged; "[Ljava/lang/String;" keeps its form
		// because it does not start with 'L'.
		if (classNameLength > 2) {
			int beginIndex = 0, endIndex = classNameLength;
			if (className.charAt(0) == 'L'
			 && className.charAt(endIndex - 1) == ';') {
				beginIndex = 1;
				endIndex--;
			}
			className = className.substring(beginIndex, endIndex);
		}
		return className;
	}

	/**
	 * 简单类名可能重名问题处理
	 * 根据传入的类全名
	 * 获得处理后的类名
	 */
	public static String addConvertClassName(Map < String, String > mImports, String className) {
		// Example: "java/util/Map$Entry" gives key "Map" and import "java.util.Map"; if the key is
		// new or maps to that import, "Map.Entry" is returned, otherwise "java.util.Map.Entry".
		if (className == null) {
			return null;
		}

		className = compatibleClassName(className);
		className = className.replace('/', '.');

		String simpleClassName = className;
		/**
		 * 简单类名
		 **/
		int simpleClassNameStart = className.lastIndexOf('.');
		final char DOLLAR = '$';
		if (simpleClassNameStart > 0) {
			simpleClassName = className.substring(simpleClassNameStart + 1);
		}
		String importValue = className;
		String descriptorKey = simpleClassName;
		// Only a '$' after the first char of the simple name marks a nested class.
		int importValueEnd = simpleClassName.indexOf(DOLLAR);
		if (importValueEnd > 0) {
			// 内部类 , 去除简单内部类名
			importValue = className.substring(0, className.indexOf(DOLLAR));
			className = className.replace(DOLLAR, '.');
			descriptorKey = simpleClassName.substring(0, importValueEnd);
			simpleClassName = simpleClassName.replace(DOLLAR, '.');
		}

		String existenceOldImport = mImports.get(descriptorKey);
		if (existenceOldImport == null) {
			mImports.put(descriptorKey, importValue);
			className = simpleClassName;
		} else if (existenceOldImport.equals(importValue)) {
			className = simpleClassName;
		}
		return className;
	}

	/**
	 * 简单类名可能重名问题处理
	 * 根据传入的类全名
	 * 获得处理后的类名
	 */
	public static String addConvertClassName_原始(Map < String, String > mImports, String className) {
		// Same contract as addConvertClassName above, but the nested check looks for '$' anywhere
		// in the name and the import stored is the name cut at its first '$'.
		if (className == null) {
			return null;
		}

		className = compatibleClassName(className);
		className = className.replace('/', '.');

		String simpleClassName = className;
		/**
		 * 简单类名
		 **/
		int mSimpleNameStart = className.lastIndexOf('.');
		if (mSimpleNameStart > 0) {
			simpleClassName = className.substring(++mSimpleNameStart);
		}
		String descriptorKey = simpleClassName;
		String fullClassName = className;
		if (className.contains("$")) {
			int mIndex = className.indexOf('$');
			className = className.substring(0, mIndex);

			fullClassName = fullClassName.replace('$', '.');
			simpleClassName = simpleClassName.replace('$', '.');

			mIndex = simpleClassName.indexOf('.');
			// 内部类全名，得出去除简单内部类
			descriptorKey = simpleClassName.substring(0, mIndex);
		}

		String existenceOldImport = mImports.get(descriptorKey);
		if (existenceOldImport == null) {
			mImports.put(descriptorKey, className);
			className = simpleClassName;
		} else if (existenceOldImport.equals(className)) {
			className = simpleClassName;
		} else {
			// On a clash the full dotted name is returned.
			className = fullClassName;
		}
		return className;
	}

	@Override
	public String convert(String className) {
		// Hook from ClassNameConvert; it routes names through the instance method so nested class
		// clashes are checked before importing.
		return addConvertClassName(className);
	}

	private String addConvertClassName(String className) {
		// innerClassMap is null only before visit, when names go straight to the import map.
		if (this.innerClassMap != null) {
			// 方法外部类可能存在的内部类
			String needConvertSimpleName = simpleNames.get(className);
			if (needConvertSimpleName != null) {
				return needConvertSimpleName;
			}
			needConvertSimpleName = getSimpleName(className);
			// 简单类名是java关键字时,通常是不导入的
			if (MethodUtil.isJavaKeyword(needConvertSimpleName)) {
				return convertClassName(className);
			}
			// One-char simple names are written fully dotted and cached.
			if (needConvertSimpleName.length() < 2) {
				String convertClassName = convertClassName(className);
				simpleNames.put(className, convertClassName);
				return convertClassName;
			}

			// A simple name equal to a nested class of this class is written fully dotted, so the
			// reference is not read as the nested class.
			if (this.innerClassMap.containsKey(needConvertSimpleName)) {
				/**
				 * 当xxx存在xxx$1时，应该加上xxx的包名
				 */
				String convertClassName = convertClassName(className);
				simpleNames.put(className, convertClassName);
				return convertClassName;
			}
		}

		return ClassAttributeVisitor.addConvertClassName(imports, className);
	}

	// 获得简单类名
	private String getSimpleName(String className) {
		// Example: "Lpkg/Outer$Inner;" gives "Inner"; a name without '/' is returned whole, '$'
		// included.
		String mSimpleName = ClassAttributeVisitor.compatibleClassName(className);
		// 解析方法外部类可能存在的内部类
		int mSimpleNameStart = mSimpleName.lastIndexOf('/');
		mSimpleName = mSimpleName.replace('/', '.');

		if (mSimpleNameStart <= 0) {
			return mSimpleName;
		}

		mSimpleName = mSimpleName.substring(++mSimpleNameStart);
		int mSimpleNameEnd = mSimpleName.lastIndexOf("$");
		if (mSimpleNameEnd <= 0) {
			return mSimpleName;
		}
		mSimpleName = mSimpleName.substring(++mSimpleNameEnd);

		return mSimpleName;
	}

	@Override
	public String getInfoValue() {
		return valueString;
	}

	@Override
	public int compareTo(ClassAttributeVisitor c) {
		return this.getSimpleClassName()
		 .compareTo(c.getSimpleClassName());
	}

	/**
	 * Returns false for null; only ASCII digits count.
	 */
	public static boolean startsWithNumber(String s) {
		if (Objects.nonNull(s)) {
			char mStartChar = s.charAt(0);
			if (mStartChar >= '0'
			 && mStartChar <= '9') {
				return true;
			}
		}
		return false;
	}

	public static void importSort(List < String > list) {
		// Case-insensitive, so "a.B" and "A.b" compare as equal.
		Collections.sort(list, new Comparator < String >() {
			@Override
			public int compare(String paramT1, String paramT2) {
				if (paramT1 == null || paramT2 == null) {
					return -1;
				}
				return paramT1.compareToIgnoreCase(paramT2);
			}
		});
	}
	
	public static String parserBasicValue(Object value, boolean basicTypeDefaultValue) {
		if (Objects.isNull(value)) {
			return null;
		}
		if (value instanceof Number) {
			StringBuilder stringBuilder = new StringBuilder();

			if (!value.toString().contains("Infinity")) {
				if (value instanceof Long) {
					stringBuilder.append(value + "L");
				} else if (value instanceof Double) {
					stringBuilder.append(value + "d");
				} else if (value instanceof Float) {
					stringBuilder.append(value + "f");
				} else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
					int valueInteger = ((Number) value).intValue();
					if (valueInteger < 0) {
						stringBuilder.append('-');
						valueInteger = -valueInteger;
					}
					stringBuilder.append("0x" + Integer.toHexString(valueInteger));
					stringBuilder.append(" /*" + value + "*/");
				}
			} else {
				// Infinite doubles and floats are written with plain toString, with no suffix.
				stringBuilder.append(value);
			}
			return stringBuilder.toString();

		} else if (value instanceof Character) {
			StringBuilder stringBuilder = new StringBuilder("'");
			char character = (Character) value;
			if (character == '\n') {
				value = "\\n";
			} else if (character == '\'' || character == '\\') {
				value = "\\" + character;
			} else if (Character.isISOControl(character)) {
				// Other control chars become a four-digit hex escape, such as a tab.
				value = String.format("\\u%04x", (int) character);
			}
			stringBuilder.append(value);
			stringBuilder.append("'");
			return stringBuilder.toString();
		} else if (value instanceof String) {
			// With basicTypeDefaultValue false, the text "null" yields null instead of a quoted
			// literal.
			if (!basicTypeDefaultValue
			 && (value == null || "null".equals(value))) {
				return null;
			}
			String mString = StringToUnicode((String) value);

			StringBuilder stringBuilder = new StringBuilder("\"");

			stringBuilder.append(mString);
			stringBuilder.append("\"");

			return stringBuilder.toString();
		} else {
			// Anything else, arrays included, goes to parserBasicArrayValue.
			return parserBasicArrayValue(value);
		}
	}
	// 保存数组 字段初始值默认值
	private static String parserBasicArrayValue(Object value) {
		// If Util.basicTypes yields an Object[], the elements are joined as "{1,2,3}"; otherwise
		// the original value is turned into text with String.valueOf.
		Object mValue = Util.basicTypes(value);

		String valueString;
		// 是数组
		if (mValue instanceof Object[]) {
			Object[] objectArrays = (Object[]) mValue;
			int arraySize = objectArrays.length;

			StringBuilder valueStringBuilder = new StringBuilder("{");

			for (int index = 0; index < arraySize; index++) {
				if (index != 0) {
					valueStringBuilder.append(',');
				}
				Object valueArray = objectArrays[index];
				String valueOf = String.valueOf(valueArray);
				valueStringBuilder.append(valueOf);
			}
			valueStringBuilder.append('}');
			valueString = valueStringBuilder.toString();
		} else {
			// 不安全
			valueString = String.valueOf(value);
		}

		return valueString;
	}

	public static boolean isLetterDigitOrChinese(String str) {
		String regex = "^[\u4E00-\u9FA5-\\x20-\\x7e]+$";
		// True only when every char of str is in the pattern's class; an empty string fails
		// because of the '+'.
		return str.matches(regex);
	}

	/**
	 * Quotes, backslashes and newlines are backslash-escaped. Characters failing the pattern are
	 * written as hex code escapes, one per UTF-16 unit.
	 */
	public static String StringToUnicode(String valueString) {
		// With no quantifier, only a one-char string that is in the class can return early; the &&
		// part leaves out quote and backslash.
		String regex = "^[\u4E00-\u9FA5-\\x20-\\x7e&&[^\"\\\\]]";
		if (valueString.matches(regex)) {
			return valueString;
		}
		StringBuilder mStringBuilder = new StringBuilder();
		// Java字符串切分按每个字符
		for (String split : valueString.split("")) {
			if ("\"".equals(split)) {
				mStringBuilder.append("\\");
				mStringBuilder.append(split);
			} else if ("\\".equals(split)) {
				mStringBuilder.append("\\\\");
			} else if ("\n".equals(split)) {
				mStringBuilder.append("\\n");
			} else if (!split.matches(regex)) {
				char[] stringCharArray = split.toCharArray();
				for (int stringCharIndex = 0, length = stringCharArray.length, unicode = 0;
				 stringCharIndex < length;
				 stringCharIndex++) {
					unicode = stringCharArray[stringCharIndex];
					mStringBuilder.append(String.format("\\u%04x", unicode));
				}
			} else {
				mStringBuilder.append(split);
			}

		}
		return mStringBuilder.toString();
	}
}
