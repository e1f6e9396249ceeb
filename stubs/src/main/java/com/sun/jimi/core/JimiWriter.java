/* Stand-in for the image codec library's JimiWriter (not available); skeleton until the image issue fills it. */
package com.sun.jimi.core;

import com.sun.jimi.core.options.JPGOptions;

import java.awt.Image;
import java.awt.image.ImageProducer;

public class JimiWriter {

	public void setSource(Image image) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void setSource(ImageProducer producer) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void setOptions(JPGOptions options) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void putImage(String strFile) throws JimiException {
		throw new UnsupportedOperationException("not written yet");
	}
}
