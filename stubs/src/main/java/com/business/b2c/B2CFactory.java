/* Stand-in for the business library's factory of per-provider managers (B2CFactory): written from this project's callers. */
package com.business.b2c;

import com.business.b2c.cp.ProductMgr;
import com.business.b2c.dl.Login;
import com.business.b2c.lb.CatalogMgr;
import com.business.b2c.util.LogMgr;
import com.business.b2c.yh.UserMgr;

import java.util.HashMap;
import java.util.Map;

/**
 * One set of managers per provider name, made on first use and kept for the life of the
 * application. A null provider name is the same provider as "".
 */
public class B2CFactory
{
	private static final Map g_mapCoreUserMgr = new HashMap();
	private static final Map g_mapUserMgr = new HashMap();
	private static final Map g_mapLogin = new HashMap();
	private static final Map g_mapLogMgr = new HashMap();
	private static final Map g_mapCacheManager = new HashMap();
	private static final Map g_mapProductMgr = new HashMap();
	private static final Map g_mapCatalogMgr = new HashMap();

	private static String key(String strProvider)
	{
		return strProvider == null ? "" : strProvider.trim();
	}

	/** The managers' user store of the administration users. */
	public static synchronized UserMgr getCoreUserMgr(String strProvider)
	{
		UserMgr mgr = (UserMgr) g_mapCoreUserMgr.get(key(strProvider));
		if (mgr == null)
		{
			mgr = new UserMgr(key(strProvider));
			g_mapCoreUserMgr.put(key(strProvider), mgr);
			getCacheManager(strProvider);
		}
		return mgr;
	}

	/** The user store of the members (front) users. */
	public static synchronized UserMgr getUserMgr(String strProvider)
	{
		UserMgr mgr = (UserMgr) g_mapUserMgr.get(key(strProvider));
		if (mgr == null)
		{
			mgr = new UserMgr(key(strProvider));
			g_mapUserMgr.put(key(strProvider), mgr);
			getCacheManager(strProvider);
		}
		return mgr;
	}

	/** The sign-on service of the provider. */
	public static synchronized Login getLogin(String strProvider, UserMgr objUserMgr)
	{
		Login login = (Login) g_mapLogin.get(key(strProvider));
		if (login == null)
		{
			login = new Login(key(strProvider));
			g_mapLogin.put(key(strProvider), login);
		}
		return login;
	}

	public static synchronized LogMgr getLogMgr(String strProvider, UserMgr objUserMgr)
	{
		LogMgr mgr = (LogMgr) g_mapLogMgr.get(key(strProvider));
		if (mgr == null)
		{
			mgr = new LogMgr(key(strProvider));
			g_mapLogMgr.put(key(strProvider), mgr);
		}
		return mgr;
	}

	private static DatabaseCacheManager getCacheManager(String strProvider)
	{
		DatabaseCacheManager mgr = (DatabaseCacheManager) g_mapCacheManager.get(key(strProvider));
		if (mgr == null)
		{
			mgr = new DatabaseCacheManager(key(strProvider));
			g_mapCacheManager.put(key(strProvider), mgr);
		}
		return mgr;
	}

	/** The cache managers of every provider in use. */
	public static synchronized DatabaseCacheManager[] getAllCacheManager()
	{
		return (DatabaseCacheManager[]) g_mapCacheManager.values().toArray(new DatabaseCacheManager[0]);
	}

	/** The sign-on services of every provider in use. */
	public static synchronized Login[] getAllLogin()
	{
		return (Login[]) g_mapLogin.values().toArray(new Login[0]);
	}

	public static synchronized ProductMgr getProductMgr(String strProvider, UserMgr objUserMgr)
	{
		ProductMgr mgr = (ProductMgr) g_mapProductMgr.get(key(strProvider));
		if (mgr == null)
		{
			mgr = new ProductMgr();
			g_mapProductMgr.put(key(strProvider), mgr);
		}
		return mgr;
	}

	public static synchronized CatalogMgr getCatalogMgr(String strProvider, UserMgr objUserMgr)
	{
		CatalogMgr mgr = (CatalogMgr) g_mapCatalogMgr.get(key(strProvider));
		if (mgr == null)
		{
			mgr = new CatalogMgr();
			g_mapCatalogMgr.put(key(strProvider), mgr);
		}
		return mgr;
	}
}
