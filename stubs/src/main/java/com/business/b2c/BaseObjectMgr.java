/* Stand-in for the business library's base class of business object managers (BaseObjectMgr); skeleton until the business objects issue fills it. */
package com.business.b2c;

public class BaseObjectMgr
{
	public String getErrorMessage()
	{
		throw new UnsupportedOperationException("not written yet");
	}
}
