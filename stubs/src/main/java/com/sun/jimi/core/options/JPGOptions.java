/* Stand-in for the image codec library's JPGOptions (not available); skeleton until the image issue fills it. */
package com.sun.jimi.core.options;

public class JPGOptions {

	public JPGOptions() {
		throw new UnsupportedOperationException("not written yet");
	}

	public void setQuality(int nQuality) {
		throw new UnsupportedOperationException("not written yet");
	}
}
