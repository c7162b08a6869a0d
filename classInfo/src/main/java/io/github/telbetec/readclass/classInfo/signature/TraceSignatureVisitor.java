package io.github.telbetec.readclass.classInfo.signature;

import telbetec.org.objectweb.asm.Opcodes;
import telbetec.org.objectweb.asm.signature.SignatureVisitor;

/**
 * Writes a generic signature as Java text: a class's type parameters, extends and implements
 * clauses, a method's type parameters and parameters, or a single type. The state is protected so
 * that SignatureResolve can change how class types are written.
 */
public class TraceSignatureVisitor extends SignatureVisitor {

	protected static final String COMMA_SEPARATOR = ", ";
	protected static final String EXTENDS_SEPARATOR = " extends ";
	protected static final String IMPLEMENTS_SEPARATOR = " implements ";

	protected final StringBuilder declaration;
	protected final boolean isInterface;

	protected boolean formalTypeParameterVisited;
	protected boolean interfaceBoundVisited;
	protected boolean parameterTypeVisited;
	protected boolean interfaceVisited;

	/**
	 * Bit stacks, one bit per type being written: in argumentStack a set bit means that the type
	 * arguments of that class type are open ('<' written), in arrayStack that the type is an
	 * array element.
	 */
	protected int argumentStack;
	protected int arrayStack;

	/**
	 * Written before the next class type or type variable.
	 */
	protected String separator = "";

	protected StringBuilder returnType;
	protected StringBuilder exceptions;

	public TraceSignatureVisitor(final int accessFlags) {
		super(Opcodes.ASM9);
		this.isInterface = (accessFlags & Opcodes.ACC_INTERFACE) != 0;
		this.declaration = new StringBuilder();
	}

	public TraceSignatureVisitor(final StringBuilder stringBuilder) {
		super(Opcodes.ASM9);
		this.isInterface = false;
		this.declaration = stringBuilder;
	}

	@Override
	public void visitFormalTypeParameter(final String name) {
		this.declaration.append(this.formalTypeParameterVisited ? COMMA_SEPARATOR : "<").append(name);
		this.formalTypeParameterVisited = true;
		this.interfaceBoundVisited = false;
	}

	@Override
	public SignatureVisitor visitClassBound() {
		this.separator = EXTENDS_SEPARATOR;
		startType();
		return this;
	}

	@Override
	public SignatureVisitor visitInterfaceBound() {
		this.separator = this.interfaceBoundVisited ? COMMA_SEPARATOR : EXTENDS_SEPARATOR;
		this.interfaceBoundVisited = true;
		startType();
		return this;
	}

	@Override
	public SignatureVisitor visitSuperclass() {
		endFormals();
		this.separator = EXTENDS_SEPARATOR;
		startType();
		return this;
	}

	@Override
	public SignatureVisitor visitInterface() {
		if (this.interfaceVisited) {
			this.separator = COMMA_SEPARATOR;
		} else {
			this.separator = this.isInterface ? EXTENDS_SEPARATOR : IMPLEMENTS_SEPARATOR;
			this.interfaceVisited = true;
		}
		startType();
		return this;
	}

	@Override
	public SignatureVisitor visitParameterType() {
		endFormals();
		if (this.parameterTypeVisited) {
			this.declaration.append(COMMA_SEPARATOR);
		} else {
			this.declaration.append('(');
			this.parameterTypeVisited = true;
		}
		startType();
		return this;
	}

	/**
	 * Closes the parameter list; the return type is written into its own builder.
	 */
	@Override
	public SignatureVisitor visitReturnType() {
		endFormals();
		if (this.parameterTypeVisited) {
			this.parameterTypeVisited = false;
		} else {
			this.declaration.append('(');
		}
		this.declaration.append(')');
		this.returnType = new StringBuilder();
		return new TraceSignatureVisitor(this.returnType);
	}

	/**
	 * Each exception type is written into one builder, joined by ", ".
	 */
	@Override
	public SignatureVisitor visitExceptionType() {
		if (this.exceptions == null) {
			this.exceptions = new StringBuilder();
		} else {
			this.exceptions.append(COMMA_SEPARATOR);
		}
		return new TraceSignatureVisitor(this.exceptions);
	}

	@Override
	public void visitBaseType(final char descriptor) {
		String baseType;
		switch (descriptor) {
			case 'V': baseType = "void"; break;
			case 'Z': baseType = "boolean"; break;
			case 'C': baseType = "char"; break;
			case 'B': baseType = "byte"; break;
			case 'S': baseType = "short"; break;
			case 'I': baseType = "int"; break;
			case 'F': baseType = "float"; break;
			case 'J': baseType = "long"; break;
			case 'D': baseType = "double"; break;
			default: throw new IllegalArgumentException("Not a base type: " + descriptor);
		}
		this.declaration.append(baseType);
		endType();
	}

	@Override
	public void visitTypeVariable(final String name) {
		this.declaration.append(this.separator).append(name);
		this.separator = "";
		endType();
	}

	@Override
	public SignatureVisitor visitArrayType() {
		startType();
		this.arrayStack |= 1;
		return this;
	}

	/**
	 * java.lang.Object is left out where Java leaves it implicit: as a bound or superclass, but not
	 * as a type argument or a method parameter.
	 */
	@Override
	public void visitClassType(final String name) {
		if (!"java/lang/Object".equals(name) || this.argumentStack % 2 != 0 || this.parameterTypeVisited) {
			this.declaration.append(this.separator).append(name.replace('/', '.'));
		}
		this.separator = "";
		this.argumentStack *= 2;
	}

	@Override
	public void visitInnerClassType(final String name) {
		if (this.argumentStack % 2 != 0) {
			this.declaration.append('>');
		}
		this.argumentStack /= 2;
		this.declaration.append('.');
		this.declaration.append(this.separator).append(name.replace('/', '.'));
		this.separator = "";
		this.argumentStack *= 2;
	}

	@Override
	public void visitTypeArgument() {
		openTypeArgument();
		this.declaration.append('?');
	}

	@Override
	public SignatureVisitor visitTypeArgument(final char tagWildcard) {
		openTypeArgument();
		if (tagWildcard == EXTENDS) {
			this.declaration.append("? extends ");
		} else if (tagWildcard == SUPER) {
			this.declaration.append("? super ");
		}
		startType();
		return this;
	}

	private void openTypeArgument() {
		if (this.argumentStack % 2 == 0) {
			this.argumentStack++;
			this.declaration.append('<');
		} else {
			this.declaration.append(COMMA_SEPARATOR);
		}
	}

	@Override
	public void visitEnd() {
		if (this.argumentStack % 2 != 0) {
			this.declaration.append('>');
		}
		this.argumentStack /= 2;
		endType();
	}

	public String getDeclaration() {
		return this.declaration.toString();
	}

	public String getReturnType() {
		return this.returnType == null ? null : this.returnType.toString();
	}

	public String getExceptions() {
		return this.exceptions == null ? null : this.exceptions.toString();
	}

	protected void endFormals() {
		if (this.formalTypeParameterVisited) {
			this.declaration.append('>');
			this.formalTypeParameterVisited = false;
		}
	}

	protected void startType() {
		this.arrayStack *= 2;
	}

	protected void endType() {
		if (this.arrayStack % 2 == 0) {
			this.arrayStack /= 2;
		} else {
			while (this.arrayStack % 2 != 0) {
				this.arrayStack /= 2;
				this.declaration.append("[]");
			}
		}
	}
}
