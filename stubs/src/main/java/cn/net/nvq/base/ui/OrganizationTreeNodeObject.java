/* Stand-in for the organisation library's OrganizationTreeNodeObject (not available); skeleton until the user-management issue fills it. */
package cn.net.nvq.base.ui;

import com.business.b2c.util.LongList;

public class OrganizationTreeNodeObject {

	public OrganizationTreeNodeObject() {
		throw new UnsupportedOperationException("not written yet");
	}

	public OrganizationTreeNodeObject(boolean bFlag) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void setChecker(NodeChecker objChecker) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void setDownName(String strDownName) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void setIsShowAll(boolean bIsShowAll) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void setRootIds(LongList lstRootIds) {
		throw new UnsupportedOperationException("not written yet");
	}
}
