/* Stand-in for the COM bridge library's Dispatch (not available); skeleton until the Word/COM documents issue fills it. */
package com.jacob.com;

public class Dispatch {

	/** COM invoke kind: call a method. */
	public static final int Method = 1;

	/** COM invoke kind: read a property. */
	public static final int Get = 2;

	protected Dispatch() {
		throw new UnsupportedOperationException("not written yet");
	}

	public static Variant call(Dispatch objDispatch, String strName, Object... args) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static Variant callN(Dispatch objDispatch, String strName, Object[] args) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static Variant get(Dispatch objDispatch, String strName) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static void put(Dispatch objDispatch, String strName, Object objValue) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static Variant invoke(Dispatch objDispatch, String strName, int nKind, Object[] args,
			int[] argErrors) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void safeRelease() {
		throw new UnsupportedOperationException("not written yet");
	}
}
