/* Stand-in for the business library's record of an earlier active login (LoginInfo); skeleton until the sign-in issue fills it. */
package com.business.b2c.dl;

public class LoginInfo
{
	public String getLoginIP()
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public String getLoginTimeStr()
	{
		throw new UnsupportedOperationException("not written yet");
	}
}
