/* Stand-in for the COM bridge library's ActiveXComponent (not available); skeleton until the Word/COM documents issue fills it. */
package com.jacob.activeX;

import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

public class ActiveXComponent extends Dispatch {

	public ActiveXComponent(String strProgId) {
		throw new UnsupportedOperationException("not written yet");
	}

	public Dispatch getObject() {
		throw new UnsupportedOperationException("not written yet");
	}

	public Variant getProperty(String strName) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void setProperty(String strName, Variant objValue) {
		throw new UnsupportedOperationException("not written yet");
	}

	public Variant invoke(String strName, Variant[] args) {
		throw new UnsupportedOperationException("not written yet");
	}
}
