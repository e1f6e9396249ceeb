/* Stand-in for the business library's signed-on user (com.business.b2c.yh.User); skeleton until the sign-in issue fills it. */
package com.business.b2c.yh;

public class User
{
	public long getID()
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] getLoginName()
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean checkPassword(String strPassword)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean logout()
	{
		throw new UnsupportedOperationException("not written yet");
	}
}
