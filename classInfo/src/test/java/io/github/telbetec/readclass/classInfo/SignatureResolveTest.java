/*
 * Feeds generic signatures through ASM's SignatureReader into SignatureResolve and checks the
 * Java-like text it builds; the access flags given to its constructor change how the declaration
 * is written.
 */
package io.github.telbetec.readclass.classInfo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import io.github.telbetec.readclass.classInfo.signature.SignatureResolve;

import telbetec.org.objectweb.asm.Opcodes;
import telbetec.org.objectweb.asm.signature.SignatureReader;

public class SignatureResolveTest {

	private static SignatureResolve resolve(int access, String signature) {
		SignatureResolve signatureResolve = new SignatureResolve(access);
		new SignatureReader(signature).accept(signatureResolve);
		return signatureResolve;
	}

	@Test
	public void mainPrintsReturnTypeAndDeclaration() throws Throwable {
		assertEquals("null\n extends java.lang.Object implements java.io.Serializable, java.lang.Comparable<java.lang.String>, java.lang.CharSequence\n",
			Fixtures.printed(() -> SignatureResolve.main(new String[0])));
	}

	@Test
	public void boundsAreJoinedAndObjectIsLeftOutOfAnInterface() {
		// T has a class bound and then an interface bound, joined by " & "; V's empty class bound
		// (V::) leaves only its interface bounds.
		assertEquals("<T extends java.io.File & java.util.Collection, V extends java.util.List<java.lang.String> & java.util.RandomAccess> extends java.lang.Object",
			resolve(Opcodes.ACC_PUBLIC, "<T:Ljava/io/File;:Ljava/util/Collection;V::Ljava/util/List<Ljava/lang/String;>;:Ljava/util/RandomAccess;>Ljava/lang/Object;").getDeclaration());
		// With ACC_INTERFACE the Object superclass is left out and the interfaces follow
		// "extends".
		assertEquals("<T> extends java.lang.Runnable, java.util.function.Supplier<T>",
			resolve(Opcodes.ACC_INTERFACE, "<T:Ljava/lang/Object;>Ljava/lang/Object;Ljava/lang/Runnable;Ljava/util/function/Supplier<TT;>;").getDeclaration());
	}

	@Test
	public void methodHasParametersReturnTypeAndExceptions() {
		// ACC_VARARGS makes the last array parameter, [[Ljava/lang/String;, print as String[]...;
		// each ^ marks a thrown type.
		SignatureResolve method = resolve(Opcodes.ACC_VARARGS,
			"<T:Ljava/lang/Object;>([ILjava/util/List<[TT;>;[[Ljava/lang/String;)[TT;^Ljava/io/IOException;^TT;");
		assertEquals("<T extends java.lang.Object>(int[], java.util.List<T[]>, java.lang.String[]...)", method.getDeclaration());
		assertEquals("T[]", method.getReturnType());
		assertEquals("java.io.IOException, T", method.getExceptions());
		// Gives only the names of the formal type parameters, without their bounds.
		assertEquals("<T>", method.getFormalTypeParameterString());
	}
}
