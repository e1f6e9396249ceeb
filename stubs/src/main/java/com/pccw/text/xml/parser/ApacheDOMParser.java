/* Stand-in for the XML reader library's ApacheDOMParser (not available); skeleton until the XML reader issue fills it. */
package com.pccw.text.xml.parser;

import java.io.InputStream;

public class ApacheDOMParser {

	public ApacheDOMParser(InputStream in) {
		throw new UnsupportedOperationException("not written yet");
	}

	public Element getRoot() {
		throw new UnsupportedOperationException("not written yet");
	}
}
