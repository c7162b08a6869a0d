package io.github.telbetec.readclass.classInfo;

import io.github.telbetec.readclass.classInfo.attribute.BaseAttribute;
import io.github.telbetec.readclass.classInfo.attribute.ClassAttribute;
import io.github.telbetec.readclass.classInfo.signature.SignatureResolve;
import io.github.telbetec.readclass.classInfo.util.AccessFlags;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import telbetec.org.objectweb.asm.AnnotationVisitor;
import telbetec.org.objectweb.asm.Label;
import telbetec.org.objectweb.asm.MethodVisitor;
import telbetec.org.objectweb.asm.Opcodes;
import telbetec.org.objectweb.asm.Type;
import telbetec.org.objectweb.asm.signature.SignatureReader;
import telbetec.org.objectweb.asm.util.Textifier;
import telbetec.org.objectweb.asm.util.TraceMethodVisitor;

/**
 * Renders one method or constructor as a declaration, annotations above it; read through
 * getInfoValue after visitEnd. While method code is enabled, the instructions are handed on to a
 * Textifier and printed as comments in the body.
 */
public class MethodAttributeVisitor extends MethodVisitor implements BaseAttribute, Comparable<MethodAttributeVisitor> {

	private static final String CONSTRUCTOR_NAME = "<init>";

	protected final ClassAttributeVisitor classAttributeVisitor;
	protected final AccessFlags accessFlags;
	protected final String name;
	protected final String descriptor;
	protected final String signature;
	protected final String[] exceptions;

	protected final List<AnnotationAttributeVisitor> annotations = new ArrayList<>();
	/**
	 * Parameter names from the MethodParameters attribute, in order.
	 */
	private List<String> parameterNames;
	/**
	 * Local variable names by slot, the first name seen for each.
	 */
	private final Map<Integer, String> localVariableNames = new HashMap<>();
	private final Textifier textifier;
	private boolean hasCode;
	/**
	 * Stays null for a method that is not printed.
	 */
	private String valueString;

	public MethodAttributeVisitor(ClassAttributeVisitor classAttributeVisitor, AccessFlags accessFlags, String name, String descriptor, String signature, String[] exceptions) {
		super(Opcodes.ASM9);
		this.classAttributeVisitor = classAttributeVisitor;
		this.accessFlags = accessFlags;
		this.name = name;
		this.descriptor = descriptor;
		this.signature = signature;
		this.exceptions = exceptions;
		if (!DefaultMethodAllowedList.getDisableMethodCode()) {
			this.textifier = new Textifier();
			this.mv = new TraceMethodVisitor(textifier);
		} else {
			this.textifier = null;
		}
	}

	private boolean isConstructor() {
		return CONSTRUCTOR_NAME.equals(name);
	}

	@Override
	public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
		AnnotationAttributeVisitor annVisitor = new AnnotationAttributeVisitor(classAttributeVisitor, descriptor);
		annotations.add(annVisitor);
		return annVisitor;
	}

	@Override
	public void visitParameter(String name, int access) {
		if (parameterNames == null) {
			parameterNames = new ArrayList<>();
		}
		parameterNames.add(name);
		super.visitParameter(name, access);
	}

	@Override
	public void visitCode() {
		hasCode = true;
		super.visitCode();
	}

	@Override
	public void visitLocalVariable(String name, String descriptor, String signature, Label start, Label end, int index) {
		localVariableNames.putIfAbsent(index, name);
		super.visitLocalVariable(name, descriptor, signature, start, end, index);
	}

	@Override
	public void visitEnd() {
		super.visitEnd();
		ClassAttribute.ClassType classType = classAttributeVisitor.getClassType();
		boolean inInterface = classType.isInterface() || classType.isAnnotation();
		// A method with a body in an interface is printed only when the allowed list names it,
		// while default methods are disabled.
		if (classType.isInterface() && !accessFlags.isAbstract()
		    && DefaultMethodAllowedList.getDisableDefaultMethod()
		    && !DefaultMethodAllowedList.hasDefaultMethod(getDefaultMethodKey())) {
			return;
		}

		SignatureResolve signatureResolve = resolve(new SignatureResolve(accessFlags.getFlags()).setConvert(classAttributeVisitor));
		String declaration = signatureResolve.getDeclaration();
		int parametersStart = declaration.indexOf('(');

		StringBuilder methodBuilder = new StringBuilder();
		FieldAttributeVisitor.appendAnnotations(methodBuilder, annotations, classAttributeVisitor.currentIndent);
		methodBuilder.append(AccessFlags.toModifiersString(accessFlags.getMethodModifiers(inInterface)));
		if (parametersStart > 0) {
			// Formal type parameters
			methodBuilder.append(declaration, 0, parametersStart);
			methodBuilder.append(' ');
		}
		if (isConstructor()) {
			methodBuilder.append(classAttributeVisitor.getSimpleClassName());
		} else {
			methodBuilder.append(signatureResolve.getReturnType());
			methodBuilder.append(' ');
			methodBuilder.append(name);
		}
		appendParameters(methodBuilder, declaration.substring(parametersStart + 1, declaration.length() - 1));
		appendExceptions(methodBuilder, signatureResolve.getExceptions());
		appendCode(methodBuilder);
		valueString = methodBuilder.toString();
	}

	/**
	 * Reads the signature, or else the descriptor, which SignatureReader takes in the same form.
	 */
	private SignatureResolve resolve(SignatureResolve signatureResolve) {
		new SignatureReader(signature != null ? signature : descriptor).accept(signatureResolve);
		return signatureResolve;
	}

	/**
	 * The form of DefaultProvider's entries: the class, '.', the name, the method's type parameter
	 * names, and the parameter types as full names, e.g.
	 * "java.util.Map<K,V>.ofEntries<K,V>(java.util.Map.Entry<?extendsK,?extendsV>...)" once the
	 * spaces are dropped.
	 */
	private String getDefaultMethodKey() {
		SignatureResolve signatureResolve = resolve(new SignatureResolve(accessFlags.getFlags()));
		String declaration = signatureResolve.getDeclaration();
		return classAttributeVisitor.getAttribute().getClassSignatureSummary()
		 + "." + name
		 + signatureResolve.getFormalTypeParameterString()
		 + declaration.substring(declaration.indexOf('('));
	}

	/**
	 * Writes "(Type name, ...)". The types split at the commas outside of type arguments; a
	 * synthetic leading parameter (an inner class's outer instance) is in the descriptor only, so
	 * the names line up from the end.
	 */
	private void appendParameters(StringBuilder methodBuilder, String parameters) {
		List<String> parameterTypes = new ArrayList<>();
		int depth = 0, typeStart = 0;
		for (int index = 0; index < parameters.length(); index++) {
			char c = parameters.charAt(index);
			if (c == '<') {
				depth++;
			} else if (c == '>') {
				depth--;
			} else if (c == ',' && depth == 0) {
				parameterTypes.add(parameters.substring(typeStart, index));
				typeStart = index + 2;
			}
		}
		if (!parameters.isEmpty()) {
			parameterTypes.add(parameters.substring(typeStart));
		}

		Type[] argumentTypes = Type.getArgumentTypes(descriptor);
		int offset = Math.max(0, argumentTypes.length - parameterTypes.size());
		methodBuilder.append('(');
		for (int index = 0; index < parameterTypes.size(); index++) {
			if (index != 0) {
				methodBuilder.append(", ");
			}
			methodBuilder.append(parameterTypes.get(index));
			methodBuilder.append(' ');
			methodBuilder.append(parameterName(argumentTypes, index + offset));
		}
		methodBuilder.append(')');
	}

	/**
	 * From the MethodParameters attribute, else the local variable table (slot 0 is this in an
	 * instance method, long and double take two slots), else arg0, arg1, ...
	 */
	private String parameterName(Type[] argumentTypes, int argumentIndex) {
		if (parameterNames != null && argumentIndex < parameterNames.size() && parameterNames.get(argumentIndex) != null) {
			return parameterNames.get(argumentIndex);
		}
		int slot = accessFlags.isStatic() ? 0 : 1;
		for (int index = 0; index < argumentIndex && index < argumentTypes.length; index++) {
			slot += argumentTypes[index].getSize();
		}
		String localVariableName = localVariableNames.get(slot);
		return localVariableName != null ? localVariableName : "arg" + argumentIndex;
	}

	private void appendExceptions(StringBuilder methodBuilder, String signatureExceptions) {
		if (signatureExceptions != null) {
			methodBuilder.append(" throws ");
			methodBuilder.append(signatureExceptions);
		} else if (exceptions != null && exceptions.length > 0) {
			methodBuilder.append(" throws ");
			for (int index = 0; index < exceptions.length; index++) {
				if (index != 0) {
					methodBuilder.append(", ");
				}
				methodBuilder.append(classAttributeVisitor.convert(exceptions[index]));
			}
		}
	}

	/**
	 * ';', or while method code is enabled a body with the Textifier's lines as comments.
	 */
	private void appendCode(StringBuilder methodBuilder) {
		if (textifier == null || !hasCode) {
			methodBuilder.append(';');
			return;
		}
		StringWriter code = new StringWriter();
		textifier.print(new PrintWriter(code));
		methodBuilder.append(" {\n");
		for (String line : code.toString().split("\n")) {
			methodBuilder.append(classAttributeVisitor.currentIndent);
			methodBuilder.append(ClassAttributeVisitor.indentation);
			methodBuilder.append("//");
			methodBuilder.append(line);
			methodBuilder.append('\n');
		}
		methodBuilder.append(classAttributeVisitor.currentIndent);
		methodBuilder.append('}');
	}

	@Override
	public String getInfoValue() {
		return valueString;
	}

	/**
	 * Constructors first, then by name, then by descriptor.
	 */
	@Override
	public int compareTo(MethodAttributeVisitor other) {
		if (isConstructor() != other.isConstructor()) {
			return isConstructor() ? -1 : 1;
		}
		int compare = name.compareTo(other.name);
		return compare != 0 ? compare : descriptor.compareTo(other.descriptor);
	}
}
