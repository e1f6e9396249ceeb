/* Stand-in for the COM bridge library's Variant (not available): written from this project's
 * callers. It holds one Java value: nothing (empty), a Boolean, a Number, a String or a Dispatch. */
package com.jacob.com;

public class Variant {

	/** The value; null while empty. */
	private Object m_objValue;

	/** An empty Variant. */
	public Variant() {
	}

	/** Callers pass a boolean, an int or a double; a Variant given is unwrapped. */
	public Variant(Object objValue) {
		m_objValue = toJava(objValue);
	}

	/** The Java value of a Variant, or the object itself when it is not one. */
	static Object toJava(Object objValue) {
		return objValue instanceof Variant ? ((Variant) objValue).m_objValue : objValue;
	}

	public void putString(String strValue) {
		m_objValue = strValue;
	}

	/** The value as a Java object: Boolean, Number, String, Dispatch, or null when empty. */
	public Object toJavaObject() {
		return m_objValue;
	}

	public boolean getBoolean() {
		if (m_objValue instanceof Boolean) {
			return ((Boolean) m_objValue).booleanValue();
		}
		throw new IllegalStateException("getBoolean() only legal on Variants of type VariantBoolean, not "
				+ typeName());
	}

	public Dispatch toDispatch() {
		if (m_objValue instanceof Dispatch) {
			return (Dispatch) m_objValue;
		}
		throw new IllegalStateException("toDispatch() only legal on Variants of type VariantDispatch, not "
				+ typeName());
	}

	private String typeName() {
		return m_objValue == null ? "VariantEmpty" : m_objValue.getClass().getSimpleName();
	}

	/** The value as text; "null" when empty. */
	public String toString() {
		return String.valueOf(m_objValue);
	}
}
