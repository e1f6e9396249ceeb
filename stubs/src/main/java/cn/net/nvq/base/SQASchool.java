/* Stand-in for the organisation library's SQASchool (not available); skeleton until the user-management issue fills it. */
package cn.net.nvq.base;

public class SQASchool extends Organization {

	public SQASchool(long lId) {
		super(null, lId);
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean setArea(int nAreaId) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void setFactID(long lFactId) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void setIsSQASchoolManager(boolean bIsManager) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void setIsSQASchoolSZX(boolean bIsSZX) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void setIsVirtual(boolean bIsVirtual) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void setIsVirtualUser(boolean bIsVirtualUser) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void setIsYXJDOrganization(boolean bIsYXJD) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void setSetting(String strKey, String strValue) {
		throw new UnsupportedOperationException("not written yet");
	}
}
