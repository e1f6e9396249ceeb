/* Stand-in for the XML reader library's Element (not available); skeleton until the XML reader issue fills it. */
package com.pccw.text.xml.parser;

import java.util.Vector;

public class Element {

	public Element getElement(String strTagName) {
		throw new UnsupportedOperationException("not written yet");
	}

	public Vector getElements(String strTagName) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String getValue() {
		throw new UnsupportedOperationException("not written yet");
	}
}
