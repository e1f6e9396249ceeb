/* Stand-in for the organisation library's SQASchool (not available): written from this project's
 * callers. A node of the organisation with the flags the relation-tree page sets; they are kept
 * as the node's attributes (ORGPROPS) and stored by save(). */
package cn.net.nvq.base;

public class SQASchool extends Organization {

	public SQASchool(long lId) {
		super(null, lId);
	}

	/**
	 * Puts the node in a region of the AREAS table.
	 * @return false when there is no such region
	 */
	public boolean setArea(int nAreaId) {
		if (new Area(nAreaId).getID() < 0) {
			m_strErrorMessage = "区域不存在：" + nAreaId;
			return false;
		}
		setProp("AREA_ID", String.valueOf(nAreaId));
		return true;
	}

	/**
	 * The real organisation this virtual user stands for (see Organization.getFactOrg).
	 */
	public void setFactID(long lFactId) {
		setProp("FACT_ID", String.valueOf(lFactId));
	}

	public void setIsSQASchoolManager(boolean bIsManager) {
		setFlag("IS_SQA_MANAGER", bIsManager);
	}

	public void setIsSQASchoolSZX(boolean bIsSZX) {
		setFlag("IS_SQA_SZX", bIsSZX);
	}

	public void setIsVirtual(boolean bIsVirtual) {
		setFlag("IS_VIRTUAL", bIsVirtual);
	}

	/**
	 * A node that is no virtual user stands for no other organisation.
	 */
	public void setIsVirtualUser(boolean bIsVirtualUser) {
		setFlag("IS_VIRTUAL_USER", bIsVirtualUser);
		if (!bIsVirtualUser)
			setProp("FACT_ID", null);
	}

	public void setIsYXJDOrganization(boolean bIsYXJD) {
		setFlag("IS_YXJD", bIsYXJD);
	}

	public void setSetting(String strKey, String strValue) {
		setProp(strKey, strValue);
	}

	private void setFlag(String strName, boolean bValue) {
		setProp(strName, bValue ? "1" : null);
	}
}
