/*
 * Builds the declaration header of a class that is being printed as source. The constructor
 * derives the package, the simple name, the kind and the extends/implements clause once, from the
 * internal name, the access flags, the optional generic signature, the superclass and the
 * interfaces. When a signature is present, a SignatureResolve parses it and its declaration text
 * supplies the clause. Otherwise the clause is assembled from superName and interfaces, with names
 * converted through the ClassAttributeVisitor. toAttributeString and getClassSignatureSummary
 * build their strings on first call and cache them, so flag changes made afterwards through
 * updateFlags don't reach a header that is already built.
 */
package io.github.telbetec.readclass.classInfo.attribute;

import io.github.telbetec.readclass.classInfo.ClassAttributeVisitor;
import io.github.telbetec.readclass.classInfo.signature.SignatureResolve;
import io.github.telbetec.readclass.classInfo.util.AccessFlags;

import java.util.Set;

import telbetec.org.objectweb.asm.Opcodes;
import telbetec.org.objectweb.asm.signature.SignatureReader;

/**
 * 类头 类签名处理
 */
public class ClassAttribute {

	public static final boolean classSignDeBug = false;

	/**
	 * Taken from the visitor at construction; an inner class gets an empty package name, and its
	 * header uses inner-class modifiers and the outer visitor's indent.
	 */
	protected final boolean isInnerClass;

	protected final String signature;
	protected final String superName;
	protected final String[] interfaces;

	protected final ClassAttributeVisitor classAttributeVisitor;

	public final SignatureResolve signatureResolve;

	public final AccessFlags accessFlags;
	public final ClassType classType;

	public final String packageName;
	public final String fullClassName;
	// 单独保留 SimpleClassName，这样才好处理内部类
	public String simpleClassName;

	/**
	 * A clause with a leading space, such as " extends Base implements A, B", appended after the
	 * simple name; it stays empty for annotations and for types with nothing to add.
	 */
	public final String extendsString;

	public ClassAttribute(ClassAttributeVisitor classAttributeVisitor, AccessFlags accessFlags, String name, String signature, String superName, String[] interfaces) {
		this.classAttributeVisitor = classAttributeVisitor;

		this.isInnerClass = classAttributeVisitor.isInner();

		this.fullClassName = name;
		this.signature = signature;
		this.superName = superName;
		this.interfaces = interfaces;

		this.accessFlags = accessFlags;

		// Example: a/b/Outer$Inner becomes a.b.Outer$Inner, the part after the last dot is
		// Outer$Inner, and cutting after the last '$' leaves Inner, with package a.b, or an empty
		// package for an inner class. A '$' at index 0 is kept.
		String className = fullClassName.replace('/', '.');
		// 处理包名和类名
		if (className.contains(".")) {
			int simpleClassNameStart = className.lastIndexOf(".");

			simpleClassName = className.substring(simpleClassNameStart + 1);

			if (!isInnerClass) {
				this.packageName = className.substring(0, simpleClassNameStart);
			}
			else {
				this.packageName = "";
			}
			// 预处理内部名
			simpleClassNameStart = simpleClassName.lastIndexOf('$');
			if (simpleClassNameStart > 0) {
				simpleClassName = simpleClassName.substring(simpleClassNameStart + 1);
			}
		}
		else {
			this.packageName = "";
			simpleClassName = fullClassName;
			// 预处理内部名
			int simpleClassNameStart = simpleClassName.lastIndexOf('$');
			if (simpleClassNameStart > 0) {
				simpleClassName = simpleClassName.substring(simpleClassNameStart + 1);
			}
		}

		// The resolver converts names through the same visitor; it is fed only when a signature
		// exists, and its declaration then becomes the clause.
		this.signatureResolve = new SignatureResolve(accessFlags.getFlags());
		this.signatureResolve.setConvert(classAttributeVisitor);

		if (this.signature != null) {
			SignatureReader signatureReader = new SignatureReader(this.signature);
			signatureReader.accept(signatureResolve);
		}

		// Must come after the interfaces are assigned, because the annotation check reads them.
		this.classType = createClassType();

		StringBuilder extendsStringBuilder = new StringBuilder();

		//有extends
		if (this.classType.isEnum() || this.classType.isInterface() || this.classType.isClass()) {
			if (this.signature != null) {
				extendsStringBuilder.append(signatureResolve.getDeclaration());

				int extendsStart;
				// Enums drop the inherited extends part: " extends X implements I" becomes "
				// implements I", and with no implements part everything from " extends " to the
				// end is removed.
				if (this.classType.isEnum() && (extendsStart = extendsStringBuilder.indexOf(" extends ")) >= 0) {
					int extendsEnd = extendsStringBuilder.lastIndexOf(" implements ");
					if (extendsEnd < extendsStart) {
						extendsEnd = extendsStringBuilder.length();
					}
					extendsStringBuilder.delete(extendsStart, extendsEnd);
				}
			}
			else {

				// 类型可能 简化
				if (this.superName != null && this.classType.isClass()) {

					boolean needConvert = true;
					// Reduces the superclass to its last path segment, cut at the first '$', so
					// p/Outer$Node becomes Outer. When that equals this class's simple name, the
					// static conversion is used instead of the visitor's.
					String superSimpleName = this.superName;
					if (superSimpleName.lastIndexOf('/') > 0) {
						superSimpleName = superName.substring(superName.lastIndexOf('/') + 1);
					}
					if (superSimpleName.indexOf('$') > 0) {
						superSimpleName = superSimpleName.substring(0, superSimpleName.indexOf('$'));
					}
					if (simpleClassName.equals(superSimpleName)) {
						needConvert = false;
					}

					extendsStringBuilder.append(" extends ");

					String convert = this.classAttributeVisitor.convert(superName);

					if (needConvert) {
						convert = this.classAttributeVisitor.convert(superName);
					}
					else {
						convert = ClassAttributeVisitor.convertClassName(superName);
					}
					extendsStringBuilder.append(convert);
				}

				// 如果是有 extends interface 的 接口
				if (this.interfaces != null && this.interfaces.length > 0) {

					// 接口继承
					if (this.classType.isInterface()) {
						extendsStringBuilder.append(" extends ");
					}
					else if (this.classType.isEnum() || this.classType.isClass()) {
						extendsStringBuilder.append(" implements ");
					}
					// Each interface is converted and followed by ", "; the trailing separator is
					// trimmed below, which relies on the array being non-empty, as checked above.
					for (String classType : this.interfaces) {
						classType = this.classAttributeVisitor.convert(classType);
						extendsStringBuilder.append(classType);
						extendsStringBuilder.append(", ");
					}
					extendsStringBuilder.setLength(extendsStringBuilder.length() - 2);
				}
			}
		}
		this.extendsString = extendsStringBuilder.toString();

	}

	/**
	 * Only the flags change; classType, computed in the constructor, is not recalculated.
	 */
	public void updateFlags(int flags) {
		this.accessFlags.setFlags(flags);

	}

	/**
	 * Enum is checked before interface; an interface becomes Annotation only through isAnnotation.
	 */
	private ClassType createClassType() {
		if (this.accessFlags.isEnum()) {
			return ClassType.Enum;
		}

		if (this.accessFlags.isInterface()) {

			if (isAnnotation()) {
				return ClassType.Annotation;
			}

			return ClassType.Interface;
		}

		return ClassType.Class;
	}

	// 拼接类头类签名部分
	private String createModifiers() {
		// 如果是接口需要补充public修饰符
		if (!this.accessFlags.isPrivate() && (this.classType.isInterface() || this.classType.isAnnotation())) {
			// This writes into the shared AccessFlags, so the added ACC_PUBLIC stays for every
			// later reader of those flags.
			this.accessFlags.setFlags(this.accessFlags.getFlags() | Opcodes.ACC_PUBLIC);
		}

		Set<String> classModifierSet = this.isInnerClass ? this.accessFlags.getInnerClassModifiers() : this.accessFlags.getClassModifiers();

		return AccessFlags.toModifiersString(classModifierSet);
	}

	private boolean isAnnotation() {
		// True only when the sole direct interface is java/lang/annotation/Annotation.
		return this.interfaces != null && this.interfaces.length == 1 && "java/lang/annotation/Annotation".equals(this.interfaces[0]);
	}

	private StringBuilder classSignatureSummary;

	/**
	 * Returns the converted full name followed, when a signature exists, by the formal type
	 * parameter names only, such as <K, V> without bounds; the text is cached after the first
	 * call.
	 */
	public String getClassSignatureSummary() {

		if (this.classSignatureSummary != null) {
			return this.classSignatureSummary.toString();
		}

		this.classSignatureSummary = new StringBuilder();
		this.classSignatureSummary.append(ClassAttributeVisitor.convertClassName(this.fullClassName));

		if (this.signature != null) {
			this.classSignatureSummary.append(this.signatureResolve.getFormalTypeParameterString());
			return this.classSignatureSummary.toString();
		}
		// 这里无法结合 interfaces，比如match接口

		return this.classSignatureSummary.toString();
	}

	public String getPackageName() {
		return this.packageName;
	}

	public String getFullClassName() {
		return this.fullClassName;
	}

	public String getSimpleClassName() {
		return this.simpleClassName;
	}

	public ClassType getClassType() {
		return this.classType;
	}

	public static enum ClassType {
		Enum("enum "),
		Class("class "),
		Interface("interface "),
		Annotation("@interface ");

		public final String type;

		ClassType(String type) {
			this.type = type;
		}

		public String getType() {
			return this.type;
		}

		public boolean isEnum() {
			return Enum == this;
		}

		public boolean isClass() {
			return Class == this;
		}

		public boolean isInterface() {
			return Interface == this;
		}

		public boolean isAnnotation() {
			return Annotation == this;
		}
	}

	private String classAttributeValue;

	/**拼接 类头类签名*/
	public String toAttributeString() {
		// 如果已经初始化，不需要处理了
		if (this.classAttributeValue == null) {
			splicing();
		}
		return this.classAttributeValue;
	}

	/**
	 * Emits an optional "//signature:" comment line, with the next line indented by the outer
	 * visitor's currentIndent for inner classes. Then come the modifiers, the kind keyword, the
	 * simple name, the clause and " {" plus a newline, e.g. "public class Inner extends Base {".
	 */
	private void splicing() {
		final StringBuilder mStringBuilder = new StringBuilder();
		if (this.signature != null) {
			mStringBuilder.append("//signature: ");
			mStringBuilder.append(this.signature);
			mStringBuilder.append("\n");
			if (this.isInnerClass) {
				ClassAttributeVisitor external = this.classAttributeVisitor.getExternal();
				mStringBuilder.append(external.currentIndent);
			}
		}

		// Modifiers are computed here rather than in the constructor, so flags set through
		// updateFlags before the first toAttributeString call are reflected.
		mStringBuilder.append(createModifiers());
		mStringBuilder.append(this.classType.getType());
		mStringBuilder.append(this.simpleClassName);
		mStringBuilder.append(this.extendsString);
		mStringBuilder.append(" {\n");

		this.classAttributeValue = mStringBuilder.toString();

	}
}
