package io.github.telbetec.readclass.classInfo;

/**
 * A nested class of the class being rendered, by internal name.
 */
public class InnerClass {

	private final String name;
	private int access;
	/**
	 * Set once an InnerClasses entry names it, which keeps it in its outer class's text.
	 */
	private boolean visitInnerClass;

	public InnerClass(String name, int access) {
		this.name = name;
		this.access = access;
	}

	public String getName() {
		return name;
	}

	public int getAccess() {
		return access;
	}

	public void setAccess(int access) {
		this.access = access;
	}

	/**
	 * After the last '/', then after the last '$': "a/B$C" gives "C".
	 */
	public String getSimpleClassName() {
		String simpleClassName = name.substring(name.lastIndexOf('/') + 1);
		return simpleClassName.substring(simpleClassName.lastIndexOf('$') + 1);
	}

	public boolean isVisitInnerClass() {
		return visitInnerClass;
	}

	public void setVisitInnerClass(boolean visitInnerClass) {
		this.visitInnerClass = visitInnerClass;
	}
}
