/* Stand-in for the COM bridge library's ComFailException (not available): written from this project's callers. */
package com.jacob.com;

public class ComFailException extends RuntimeException {

	public ComFailException(String strMessage) {
		super(strMessage);
	}
}
