/* Stand-in for the image codec library's Jimi (not available); skeleton until the image issue fills it. */
package com.sun.jimi.core;

import java.awt.image.ImageProducer;
import java.io.InputStream;

public class Jimi {

	public static JimiWriter createJimiWriter(String strFile) throws JimiException {
		throw new UnsupportedOperationException("not written yet");
	}

	public static ImageProducer getImageProducer(InputStream in) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static ImageProducer getImageProducer(String strFile) {
		throw new UnsupportedOperationException("not written yet");
	}
}
