/*
 * Provides two helpers. One is a path-based class reader that accepts only names ending in
 * ".class" and delegates to ClassInfoTest's cached reader. The other is a bytecode rewrite that
 * replaces one string constant, wherever any method loads it, with the running app's package name.
 * The stream overload buffers the class, rewrites it, and falls back to the unmodified bytes or
 * stream when a step fails.
 */
package io.github.telbetec.readclass.classInfo;

import io.github.telbetec.readclass.classInfo.util.Util;
import io.github.telbetec.util.ContextUtil;
import io.github.telbetec.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;

import telbetec.org.objectweb.asm.ClassReader;
import telbetec.org.objectweb.asm.ClassVisitor;
import telbetec.org.objectweb.asm.ClassWriter;
import telbetec.org.objectweb.asm.MethodVisitor;
import telbetec.org.objectweb.asm.Opcodes;

public class ClassInfoTest3{
	private static String version = Version.getVersion();

	static{
		Log.d("ClassInfoTest3 version: ", version);
	}
	
	public static Reader TestReadClass(String zipFilePath, String className){
		try{
			// Names without a ".class" suffix, in any letter case, return null without opening the
			// file.
			if(!className.toLowerCase().endsWith(".class")){
				return null;
			}
			
			return ClassInfoTest.ReaderClassTelbeTec(zipFilePath, className);
		}catch(Throwable e){
			e.printStackTrace(System.out);
		}
		return null;
	}
	
	public static InputStream modifyADRT(InputStream classFileBuffer){
		if(classFileBuffer == null){
			return classFileBuffer;
		}
		try{
			byte[] classFileByte = Util.readStream(classFileBuffer, false);
			try{
				// A failed rewrite is swallowed, leaving the original bytes to be returned in a
				// new stream.
				classFileByte = modifyADRT(classFileByte);
			}catch(Throwable e){}
			classFileBuffer.close();

			return new ByteArrayInputStream(classFileByte);
		}catch(Throwable e){
			// Reached when reading fails; reset is tried only on streams that support marks, then
			// the original stream is returned.
			if(classFileBuffer.markSupported()){
				try{
					classFileBuffer.reset();
				}catch(Throwable e1){}
			}
		}
		return classFileBuffer;
	}

	public static byte[] modifyADRT(byte[] classFileByte){
		ClassReader mClassReader = new ClassReader(classFileByte);
		// COMPUTE_FRAMES has the writer recompute stack map frames and maximums for the rewritten
		// methods.
		ClassWriter mClassWriter = new ClassWriter(ClassWriter.COMPUTE_FRAMES);
		ClassVisitor mClassVisitor = new ClassVisitor(Opcodes.ASM8, mClassWriter){

			@Override
			public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions){
				MethodVisitor mv = cv.visitMethod(access, name, descriptor, signature, exceptions);
				return new MethodVisitor(Opcodes.ASM8, mv){
					@Override
					public void visitLdcInsn(Object value){
						// Only an LDC whose value equals this exact string is replaced; every
						// other constant passes through unchanged.
						if("com.aide.ui".equals(value)){
							value = ContextUtil.getPackageName();
						}
						super.visitLdcInsn(value);
					}
				};
			}
		};
		mClassReader.accept(mClassVisitor, 0);
		return mClassWriter.toByteArray();
	}
}
