package io.github.telbetec.readclass.classInfo.attribute;

/**
 * A part of the rendered class; its text is ready once the visitor's visitEnd has run.
 */
public interface BaseAttribute {

	public String getInfoValue();
}
