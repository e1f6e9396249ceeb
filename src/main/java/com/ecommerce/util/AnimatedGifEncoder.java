/* Animated GIF writer used by ImageUtils and ConvertImg; skeleton until the image issue writes it. */
package com.ecommerce.util;

import java.awt.image.BufferedImage;

public class AnimatedGifEncoder {

	public AnimatedGifEncoder() {
		throw new UnsupportedOperationException("not written yet");
	}

	public void start(String strFile) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void addFrame(BufferedImage image) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void finish() {
		throw new UnsupportedOperationException("not written yet");
	}
}
