/* Stand-in for the organisation library's Organization (not available); skeleton until the user-management issue fills it. */
package cn.net.nvq.base;

public class Organization {

	public Organization(String strProvider, long lId) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String getDownNameDescription(String strDownName, long lRootId) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String getDownNameTitle(String strDownName, long lRootId) {
		throw new UnsupportedOperationException("not written yet");
	}

	public Organization addDown(String strDownName, String strName) {
		throw new UnsupportedOperationException("not written yet");
	}

	public Organization addDown(String strDownName, String strName, boolean bFlag) {
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean addDown(String strDownName, long lChildId) {
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean addDown(String strDownName, long lChildId, Object objExtra) {
		throw new UnsupportedOperationException("not written yet");
	}

	public Organization addDownUser(String strLoginName, String strPassword, String strUserName, boolean bIsDeptEntity) {
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean addRootUser(String strDownName, long lRootId, String strTitle, String strDescription) {
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean checkPassword(String strPassword) {
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean copy(long lFromId) {
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean delete() {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] getAllLoginName() {
		throw new UnsupportedOperationException("not written yet");
	}

	public Organization[] getDown(String strDownName, boolean bFlag) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] getDownName() {
		throw new UnsupportedOperationException("not written yet");
	}

	public String getErrorMessage() {
		throw new UnsupportedOperationException("not written yet");
	}

	public Organization getFactOrg() {
		throw new UnsupportedOperationException("not written yet");
	}

	public long getID() {
		throw new UnsupportedOperationException("not written yet");
	}

	public String getName() {
		throw new UnsupportedOperationException("not written yet");
	}

	public Organization getOrganization(String strLoginName) {
		throw new UnsupportedOperationException("not written yet");
	}

	public Organization getOrganization(long lId) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String getPasswordData() {
		throw new UnsupportedOperationException("not written yet");
	}

	public String getProp(String strName) {
		throw new UnsupportedOperationException("not written yet");
	}

	public long[] getRootUserID(String strDownName) {
		throw new UnsupportedOperationException("not written yet");
	}

	public int getStatus() {
		throw new UnsupportedOperationException("not written yet");
	}

	public Organization getUpOrganization() {
		throw new UnsupportedOperationException("not written yet");
	}

	public Organization getUpOrganization(String strDownName, boolean bFlag) {
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean isDeptEntity() {
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean isVirtual() {
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean isVirtualUser() {
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean move(String strDownName, long lNewParentId) {
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean reload() {
		throw new UnsupportedOperationException("not written yet");
	}

	public void reloadRootUser() {
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean removeDown(String strDownName, long lChildId) {
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean removeRootUser(String strDownName) {
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean removeRootUser(String strDownName, long lRootId) {
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean save() {
		throw new UnsupportedOperationException("not written yet");
	}

	public Organization[] searchByName(String strName, boolean bFlag) {
		throw new UnsupportedOperationException("not written yet");
	}

	public Organization[] searchUser(String strName, String strLoginName) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void setDeptCode(String strDeptCode) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void setIsDeptEntity(boolean bIsDeptEntity) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void setIsVisible(boolean bIsVisible) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void setLastModifiedDate(String strTimeStamp) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void setLastModifyedBy(long lUserId) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void setLicenseNumber(long lLicenseNumber) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void setLoginName(String[] strLoginNames) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void setName(String strName) {
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean setPassword(String strPassword) {
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean setPassword(String strLoginName, String strPassword) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void setPasswordData(String strPasswordData) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void setProp(String strName, String strValue) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void setSortBy(String strSortBy) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void setStatus(int nStatus) {
		throw new UnsupportedOperationException("not written yet");
	}
}
