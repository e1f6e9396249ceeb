/* Stand-in for the business library's signed-on user (com.business.b2c.yh.User): written from this project's callers. */
package com.business.b2c.yh;

import com.business.b2c.B2CFactory;
import com.ecommerce.encryption.EncryptionManager;

/**
 * A user of the project's USERS table as the sign-on service sees it: its id, login names,
 * stored password and whether it is active; and, once signed on, its session.
 */
public class User
{
	private String m_strProvider;
	private long m_lID;
	private String[] m_arrayLoginName;
	private String m_strPassword;
	private boolean m_bActive;
	private long m_lSessionID = -1;

	User(String strProvider, long lID, String[] arrayLoginName, String strPassword, boolean bActive)
	{
		m_strProvider = strProvider;
		m_lID = lID;
		m_arrayLoginName = arrayLoginName;
		m_strPassword = strPassword;
		m_bActive = bActive;
	}

	public long getID()
	{
		return m_lID;
	}

	public String[] getLoginName()
	{
		return m_arrayLoginName;
	}

	boolean isActive()
	{
		return m_bActive;
	}

	void setSessionID(long lSessionID)
	{
		m_lSessionID = lSessionID;
	}

	/**
	 * Compares the password as the project stores it (EncryptionManager).
	 */
	public boolean checkPassword(String strPassword)
	{
		return strPassword != null && m_strPassword != null && m_strPassword.equals(EncryptionManager.encrypt(strPassword));
	}

	/**
	 * Ends this user's sign-on session; true if there was one.
	 */
	public boolean logout()
	{
		return m_lSessionID > 0 && B2CFactory.getLogin(m_strProvider, null).logout(m_lSessionID);
	}
}
