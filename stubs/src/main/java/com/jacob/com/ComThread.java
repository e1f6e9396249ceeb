/* Stand-in for the COM bridge library's ComThread (not available); skeleton until the Word/COM documents issue fills it. */
package com.jacob.com;

public class ComThread {

	public static void Release() {
		throw new UnsupportedOperationException("not written yet");
	}
}
