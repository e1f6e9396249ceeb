/* Stand-in for the COM bridge library's Variant (not available); skeleton until the Word/COM documents issue fills it. */
package com.jacob.com;

public class Variant {

	public Variant() {
		throw new UnsupportedOperationException("not written yet");
	}

	/** Callers pass a boolean, an int or a double. */
	public Variant(Object objValue) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void putString(String strValue) {
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean getBoolean() {
		throw new UnsupportedOperationException("not written yet");
	}

	public Dispatch toDispatch() {
		throw new UnsupportedOperationException("not written yet");
	}

	public String toString() {
		throw new UnsupportedOperationException("not written yet");
	}
}
