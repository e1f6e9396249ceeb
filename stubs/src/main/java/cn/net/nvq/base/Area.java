/* Stand-in for the organisation library's Area (not available); skeleton until the area issue fills it. */
package cn.net.nvq.base;

public class Area {

	public Area() {
		throw new UnsupportedOperationException("not written yet");
	}

	public Area(long lId) {
		throw new UnsupportedOperationException("not written yet");
	}

	public Area[] getDownArea() {
		throw new UnsupportedOperationException("not written yet");
	}

	public Area[] getDownValidArea() {
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean isValidArea() {
		throw new UnsupportedOperationException("not written yet");
	}
}
