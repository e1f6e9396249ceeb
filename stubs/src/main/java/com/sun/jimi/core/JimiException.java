/* Stand-in for the image codec library's JimiException (not available): written from this project's callers. */
package com.sun.jimi.core;

public class JimiException extends Exception {

	public JimiException(String strMessage) {
		super(strMessage);
	}

	public JimiException(String strMessage, Throwable cause) {
		super(strMessage, cause);
	}
}
