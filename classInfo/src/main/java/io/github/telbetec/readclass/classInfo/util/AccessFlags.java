package io.github.telbetec.readclass.classInfo.util;

import io.github.telbetec.readclass.classInfo.ClassAttributeVisitor;

import java.util.LinkedHashSet;
import java.util.Set;

import telbetec.org.objectweb.asm.Opcodes;

/**
 * The access flags of a class, field or method, and their modifiers in Java's order.
 */
public class AccessFlags {

	private int flags;

	public AccessFlags(int flags) {
		this.flags = flags;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	private boolean is(int flag) {
		return (flags & flag) != 0;
	}

	public boolean isPrivate() {
		return is(Opcodes.ACC_PRIVATE);
	}

	public boolean isStatic() {
		return is(Opcodes.ACC_STATIC);
	}

	public boolean isAbstract() {
		return is(Opcodes.ACC_ABSTRACT);
	}

	public boolean isSynthetic() {
		return is(Opcodes.ACC_SYNTHETIC);
	}

	public boolean isBridge() {
		return is(Opcodes.ACC_BRIDGE);
	}

	public boolean isEnum() {
		return is(Opcodes.ACC_ENUM);
	}

	public boolean isInterface() {
		return is(Opcodes.ACC_INTERFACE);
	}

	/**
	 * A top-level class: public, abstract and final. An interface or annotation type takes no
	 * abstract, an enum neither abstract nor final.
	 */
	public Set<String> getClassModifiers() {
		return classModifiers(false);
	}

	/**
	 * A nested class also takes protected, private and static.
	 */
	public Set<String> getInnerClassModifiers() {
		return classModifiers(true);
	}

	private Set<String> classModifiers(boolean inner) {
		Set<String> modifiers = new LinkedHashSet<>();
		add(modifiers, Opcodes.ACC_PUBLIC, "public");
		if (inner) {
			add(modifiers, Opcodes.ACC_PROTECTED, "protected");
			add(modifiers, Opcodes.ACC_PRIVATE, "private");
		}
		if (!isInterface() && !isEnum()) {
			add(modifiers, Opcodes.ACC_ABSTRACT, "abstract");
		}
		if (inner) {
			add(modifiers, Opcodes.ACC_STATIC, "static");
		}
		if (!isEnum()) {
			add(modifiers, Opcodes.ACC_FINAL, "final");
		}
		return modifiers;
	}

	public Set<String> getFieldModifiers() {
		Set<String> modifiers = new LinkedHashSet<>();
		add(modifiers, Opcodes.ACC_PUBLIC, "public");
		add(modifiers, Opcodes.ACC_PROTECTED, "protected");
		add(modifiers, Opcodes.ACC_PRIVATE, "private");
		add(modifiers, Opcodes.ACC_STATIC, "static");
		add(modifiers, Opcodes.ACC_FINAL, "final");
		add(modifiers, Opcodes.ACC_TRANSIENT, "transient");
		add(modifiers, Opcodes.ACC_VOLATILE, "volatile");
		return modifiers;
	}

	/**
	 * A method of an interface or annotation type takes no abstract; one with a body there that is
	 * neither static nor private is marked default.
	 */
	public Set<String> getMethodModifiers(boolean inInterface) {
		Set<String> modifiers = new LinkedHashSet<>();
		add(modifiers, Opcodes.ACC_PUBLIC, "public");
		add(modifiers, Opcodes.ACC_PROTECTED, "protected");
		add(modifiers, Opcodes.ACC_PRIVATE, "private");
		if (!inInterface) {
			add(modifiers, Opcodes.ACC_ABSTRACT, "abstract");
		} else if (!isAbstract() && !isStatic() && !isPrivate()) {
			modifiers.add("default");
		}
		add(modifiers, Opcodes.ACC_STATIC, "static");
		add(modifiers, Opcodes.ACC_FINAL, "final");
		add(modifiers, Opcodes.ACC_SYNCHRONIZED, "synchronized");
		add(modifiers, Opcodes.ACC_NATIVE, "native");
		add(modifiers, Opcodes.ACC_STRICT, "strictfp");
		return modifiers;
	}

	private void add(Set<String> modifiers, int flag, String modifier) {
		if (is(flag)) {
			modifiers.add(modifier);
		}
	}

	public static String toModifiersString(Set<String> modifiers) {
		return ClassAttributeVisitor.modifiersToString(modifiers);
	}
}
