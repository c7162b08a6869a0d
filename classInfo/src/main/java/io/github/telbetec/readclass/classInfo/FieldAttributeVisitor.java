/*
 * Collects a field's annotations while ASM visits the field, then on visitEnd joins the
 * annotations, modifiers, type, name and any constant value into one declaration ending in ';'.
 * The annotation visitors are handed out by visitAnnotation and read only in visitEnd, so they
 * must be finished before visitEnd runs. Until then, and for a synthetic field, getInfoValue
 * returns null. appendAnnotations is shared with MethodAttributeVisitor.
 */
package io.github.telbetec.readclass.classInfo;

import io.github.telbetec.readclass.classInfo.attribute.BaseAttribute;
import io.github.telbetec.readclass.classInfo.signature.SignatureResolve;
import io.github.telbetec.readclass.classInfo.util.AccessFlags;

import java.util.ArrayList;
import java.util.List;

import telbetec.org.objectweb.asm.AnnotationVisitor;
import telbetec.org.objectweb.asm.FieldVisitor;
import telbetec.org.objectweb.asm.Opcodes;
import telbetec.org.objectweb.asm.signature.SignatureReader;

/**
 * Renders one field as a declaration line, annotations above it; read through getInfoValue after
 * visitEnd.
 */
public class FieldAttributeVisitor extends FieldVisitor implements BaseAttribute {

	protected final ClassAttributeVisitor classAttributeVisitor;
	protected final AccessFlags accessFlags;
	protected final String name;
	protected final String descriptor;
	protected final String signature;
	protected final Object value;

	/**
	 * Kept in the order ASM reports the annotations, which is the order they are printed.
	 */
	protected final List<AnnotationAttributeVisitor> annotations = new ArrayList<>();
	/**
	 * Stays null for a synthetic field, which is not printed.
	 */
	private String valueString;

	public FieldAttributeVisitor(ClassAttributeVisitor classAttributeVisitor, int access, String name, String descriptor, String signature, Object value) {
		super(Opcodes.ASM9);
		this.classAttributeVisitor = classAttributeVisitor;
		this.accessFlags = new AccessFlags(access);
		this.name = name;
		this.descriptor = descriptor;
		this.signature = signature;
		this.value = value;
	}

	public boolean isEnumField() {
		return accessFlags.isEnum();
	}

	@Override
	public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
		AnnotationAttributeVisitor annVisitor = new AnnotationAttributeVisitor(classAttributeVisitor, descriptor);
		annotations.add(annVisitor);
		return annVisitor;
	}

	@Override
	public void visitEnd() {
		if (accessFlags.isSynthetic()) {
			return;
		}
		StringBuilder fieldBuilder = new StringBuilder();
		// Each annotation is followed by a newline and the current indent, so the modifiers start
		// at the member's column.
		appendAnnotations(fieldBuilder, annotations, classAttributeVisitor.currentIndent);

		fieldBuilder.append(AccessFlags.toModifiersString(accessFlags.getFieldModifiers()));

		SignatureResolve signatureResolve = new SignatureResolve(0).setConvert(classAttributeVisitor);
		// acceptType reads a single type: the generic signature when there is one, such as
		// List<String>, else the plain descriptor.
		new SignatureReader(signature != null ? signature : descriptor).acceptType(signatureResolve);
		fieldBuilder.append(signatureResolve.getDeclaration());
		fieldBuilder.append(' ');
		fieldBuilder.append(name);

		// constantValue first turns the int back into a boolean or char. A null result from
		// parserBasicValue leaves out the " = ..." part.
		String constant = ClassAttributeVisitor.parserBasicValue(constantValue(), false);
		if (constant != null) {
			fieldBuilder.append(" = ");
			fieldBuilder.append(constant);
		}
		fieldBuilder.append(';');
		valueString = fieldBuilder.toString();
	}

	/**
	 * A boolean or char constant is stored as an int: 0/1 read false/true, a char's number reads as
	 * the char.
	 */
	private Object constantValue() {
		if (value instanceof Integer) {
			if ("Z".equals(descriptor)) {
				// Example: a boolean constant stored as 1 becomes true, 0 becomes false.
				return ((Integer) value) != 0;
			}
			if ("C".equals(descriptor)) {
				// Example: 65 with descriptor "C" becomes 'A'.
				return (char) ((Integer) value).intValue();
			}
		}
		// Any other type, and null for a field without a constant, passes through unchanged.
		return value;
	}

	/**
	 * Each annotation on a line of its own, the next line indented to the member's level.
	 */
	static void appendAnnotations(StringBuilder builder, List<AnnotationAttributeVisitor> annotations, String indent) {
		// An empty list appends nothing, so the declaration starts directly with the modifiers.
		for (AnnotationAttributeVisitor annotation : annotations) {
			builder.append(annotation.getInfoValue());
			builder.append('\n');
			builder.append(indent);
		}
	}

	@Override
	public String getInfoValue() {
		return valueString;
	}
}
