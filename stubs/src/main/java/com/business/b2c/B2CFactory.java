/* Stand-in for the business library's factory of per-provider managers (B2CFactory); skeleton until the sign-in issue fills it. */
package com.business.b2c;

import com.business.b2c.cp.ProductMgr;
import com.business.b2c.dl.Login;
import com.business.b2c.lb.CatalogMgr;
import com.business.b2c.util.LogMgr;
import com.business.b2c.yh.UserMgr;

public class B2CFactory
{
	public static UserMgr getCoreUserMgr(String strProvider)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public static UserMgr getUserMgr(String strProvider)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public static Login getLogin(String strProvider, UserMgr objUserMgr)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public static LogMgr getLogMgr(String strProvider, UserMgr objUserMgr)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public static DatabaseCacheManager[] getAllCacheManager()
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public static Login[] getAllLogin()
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public static ProductMgr getProductMgr(String strProvider, UserMgr objUserMgr)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public static CatalogMgr getCatalogMgr(String strProvider, UserMgr objUserMgr)
	{
		throw new UnsupportedOperationException("not written yet");
	}
}
