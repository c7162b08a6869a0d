/*
 * Turns JVM generic signatures into Java-like declaration text through the ASM SignatureReader
 * callbacks, adjusting the inherited tracing visitor. Names pass through an optional
 * ClassNameConvert, successive bounds are joined with " & ", java.lang.Object is left out of
 * interface declarations, and the last array dimension of a varargs method becomes "...". Formal
 * type parameter names are collected as they are visited, for getFormalTypeParameterString. Return
 * and exception types are handed to nested resolvers, which write into the inherited returnType
 * and exceptions builders with the same converter.
 */
package io.github.telbetec.readclass.classInfo.signature;

import java.util.ArrayList;
import java.util.List;

import telbetec.org.objectweb.asm.Opcodes;
import telbetec.org.objectweb.asm.signature.SignatureReader;
import telbetec.org.objectweb.asm.signature.SignatureVisitor;

/**
 * 解析签名 attribute
 */
public class SignatureResolve extends TraceSignatureVisitor {

	public static void main(String[] args) {
		// Each assignment replaces the previous one, so only the last one is parsed: a class
		// signature with a superclass and three interfaces.
		String signature = "<T:Ljava/io/File;:Ljava/util/Collection;:Ljava/util/function/IntConsumer;V::Ljava/util/Map<Ljava/lang/String;Lzeroaicy/test/泛型多继承$泛型多继承3;>;>Ljava/lang/Object;";
		signature = "<D::Landroid/os/Parcelable;>Ljava/lang/Object;Landroid/os/Parcelable;";
		signature = "Landroid/hardware/camera2/CaptureResult$Key<[Landroid/util/Pair<Ljava/lang/Double;Ljava/lang/Double;>;>;";
		signature = "()Ljava/lang/Object;";
		signature = "<T:Ljava/lang/Object;:Ljava/lang/Comparable<-TT;>;>(Ljava/util/Collection<+TT;>;)TT;";
		signature = "Ljava/lang/Object;Ljava/io/Serializable;Ljava/lang/Comparable<Ljava/io/File;>;";
		signature = "Ljava/lang/Object;Ljava/io/Serializable;Ljava/lang/Comparable<Ljava/lang/String;>;Ljava/lang/CharSequence;";

		SignatureResolve baseTraceSignatureVisitor = new SignatureResolve(Opcodes.ACC_PUBLIC);

		new SignatureReader(signature).accept(baseTraceSignatureVisitor);

		System.out.println(baseTraceSignatureVisitor.getReturnType());
		System.out.println(baseTraceSignatureVisitor.getDeclaration());
	}

	private ClassNameConvert convert;
	private boolean isVarargs;

	public SignatureResolve(final int accessFlags) {
		super(accessFlags);
		// Only this constructor reads ACC_VARARGS; resolvers built from a StringBuilder keep
		// isVarargs false.
		this.isVarargs = (accessFlags & Opcodes.ACC_VARARGS) != 0;
	}

	public SignatureResolve(final StringBuilder stringBuilder) {
		super(stringBuilder);
	}

	public SignatureResolve setConvert(ClassNameConvert convert) {
		this.convert = convert;
		return this;
	}

	protected StringBuilder formalTypeParameter;
	protected List<String> formalTypeParameterList;

	@Override
	public void visitFormalTypeParameter(String name) {
		// Each new type parameter starts without a bound, so its first bound is written after "
		// extends " rather than joined with " & ".
		this.extendedObject = false;

		if (this.formalTypeParameterList == null) {
			this.formalTypeParameterList = new ArrayList<>();
		}

		this.formalTypeParameterList.add(name);
		super.visitFormalTypeParameter(name);
	}

	@Override
	protected void endFormals() {
		super.endFormals();

		// Cleared so that the superclass following the formals isn't taken for another bound.
		this.extendedObject = false;

	}

	/**
	 * Set once a class type has been written right after the extends separator, meaning the
	 * current type parameter already has a bound.
	 */
	private boolean extendedObject = false;

	// ---- ClassType

	@Override
	public void visitClassType(final String name) {
		// Once a bound has been written after " extends ", further bounds are joined with " & ".
		// For example, <T:Ljava/io/File;:Ljava/util/Collection;> reads T extends java.io.File &
		// java.util.Collection. A class type inside type arguments (odd argumentStack) is no bound.
		if (this.extendedObject && !this.interfaceVisited && this.argumentStack % 2 == 0
				&& (this.interfaceBoundVisited || COMMA_SEPARATOR.equals(this.separator) || EXTENDS_SEPARATOR.equals(this.separator))) {
			this.separator = " & ";
		}
		// In an interface's signature, java/lang/Object is dropped unless it sits inside type
		// arguments, comes after a method parameter has been visited, or has no separator in
		// front; <T:Ljava/lang/Object;> thus reads T with no bound.
		if (Object.class.getName().replace('.', '/').equals(name)
				&& this.isInterface) {
			boolean needObjectClass = this.argumentStack % 2 != 0
					|| this.parameterTypeVisited;
			needObjectClass |= this.separator.length() == 0;
			if (needObjectClass) {
				addClassType(name);
			}
		}
		else {
			addClassType(name);
		}
		// Clearing the separator and doubling argumentStack pushes a cleared bit for this class
		// type's own argument list.
		this.separator = "";
		this.argumentStack *= 2;
	}

	private void addClassType(String name) {

		if (this.separator.equals(EXTENDS_SEPARATOR)) {
			this.extendedObject = true;
		}

		this.declaration.append(this.separator);
		this.declaration.append(convertClassName(name));
	}

	/**
	 * Without a converter, java/util/Map$Entry becomes java.util.Map.Entry.
	 */
	private String convertClassName(String name) {
		if (this.convert != null) {
			return this.convert.convert(name);
		}
		return name.replace('/', '.')
				.replace('$', '.');
	}

	/**
	 * Goes straight to the inherited handling, so the name is neither converted nor subject to the
	 * Object and " & " rules of this class.
	 */
	public void visitUnconvertedClassType(final String name) {
		super.visitClassType(name);
	}

	@Override
	public void visitInnerClassType(String name) {
		if (this.argumentStack % 2 != 0) {
			this.extendedObject = false;
		}
		// Only names with a '$' past the first character are converted; other inner names pass
		// unchanged.
		String convertClassName = name.lastIndexOf('$') > 0 ? convertClassName(name) : name;
		super.visitInnerClassType(convertClassName);
	}

	@Override
	protected void endType() {
		// arrayStack is a bit stack, and each set low bit that is popped writes one dimension.
		// With varargs, the pop that leaves a zero low bit writes "..." instead of "[]", so a
		// String[][] varargs parameter reads String[]... ; an array inside type arguments (odd
		// argumentStack) keeps "[]", and visitParameterType turns an earlier parameter's "..."
		// back into "[]", since only the last parameter is the varargs one.
		if (this.arrayStack % 2 == 0) {
			this.arrayStack /= 2;
		}
		else {
			while (this.arrayStack % 2 != 0) {
				this.arrayStack /= 2;
				if (this.isVarargs && this.arrayStack % 2 == 0 && this.argumentStack % 2 == 0) {
					this.declaration.append("...");
				}
				else {
					this.declaration.append("[]");
				}
			}
		}
	}

	@Override
	public SignatureVisitor visitParameterType() {
		int length = this.declaration.length();
		if (this.isVarargs && this.declaration.lastIndexOf("...") == length - 3) {
			this.declaration.replace(length - 3, length, "[]");
		}
		return super.visitParameterType();
	}

	@Override
	public SignatureVisitor visitExceptionType() {
		super.visitExceptionType();

		// The inherited call writes the separator into exceptions. The nested resolver then writes
		// the type there with the same converter and, being built from a builder, never emits
		// "...".
		return new SignatureResolve(this.exceptions).setConvert(this.convert);
	}

	@Override
	public SignatureVisitor visitReturnType() {
		super.visitReturnType();

		// Same pattern as for exceptions, writing into the returnType builder.
		return new SignatureResolve(this.returnType).setConvert(this.convert);
	}

	/**
	 * Lists only the names: T and V give <T, V>. Returns an empty string when there are no
	 * formals, and caches the text after the first call.
	 */
	public String getFormalTypeParameterString() {
		if (this.formalTypeParameterList == null) {
			return "";
		}
		if (this.formalTypeParameter != null) {
			return this.formalTypeParameter.toString();
		}
		this.formalTypeParameter = new StringBuilder("<");
		for (String type : this.formalTypeParameterList) {
			this.formalTypeParameter.append(type);
			this.formalTypeParameter.append(", ");
		}
		this.formalTypeParameter.setLength(this.formalTypeParameter.length() - 2);
		this.formalTypeParameter.append(">");
		return this.formalTypeParameter.toString();
	}
}
