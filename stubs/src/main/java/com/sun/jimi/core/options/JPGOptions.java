/* Stand-in for the image codec library's JPGOptions (not available): written from this project's
 * callers. The JPEG quality, 0 (smallest file) to 100 (best picture), that JimiWriter encodes with. */
package com.sun.jimi.core.options;

public class JPGOptions {

	/** -1: not set, the encoder's default quality. */
	private int m_nQuality = -1;

	public JPGOptions() {
	}

	/** Values outside 0..100 are refused. */
	public void setQuality(int nQuality) {
		if (nQuality < 0 || nQuality > 100) {
			throw new IllegalArgumentException("JPEG quality must be 0..100: " + nQuality);
		}
		m_nQuality = nQuality;
	}

	public int getQuality() {
		return m_nQuality;
	}
}
