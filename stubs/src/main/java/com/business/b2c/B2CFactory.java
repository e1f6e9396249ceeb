/* Stand-in for the business library's factory of per-provider managers (B2CFactory): written from this project's callers. */
package com.business.b2c;

import com.business.b2c.cp.ProductMgr;
import com.business.b2c.dl.Login;
import com.business.b2c.lb.CatalogMgr;
import com.business.b2c.util.LogMgr;
import com.business.b2c.yh.UserMgr;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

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

	/** The manager of that provider in the map, made by create on first use. */
	private static synchronized Object get(Map map, String strProvider, Function<String, Object> create)
	{
		return map.computeIfAbsent(strProvider == null ? "" : strProvider.trim(), create);
	}

	/** The managers' user store of the administration users. */
	public static UserMgr getCoreUserMgr(String strProvider)
	{
		get(g_mapCacheManager, strProvider, DatabaseCacheManager::new);
		return (UserMgr) get(g_mapCoreUserMgr, strProvider, UserMgr::new);
	}

	/** The user store of the members (front) users. */
	public static UserMgr getUserMgr(String strProvider)
	{
		get(g_mapCacheManager, strProvider, DatabaseCacheManager::new);
		return (UserMgr) get(g_mapUserMgr, strProvider, UserMgr::new);
	}

	/** The sign-on service of the provider. */
	public static Login getLogin(String strProvider, UserMgr objUserMgr)
	{
		return (Login) get(g_mapLogin, strProvider, Login::new);
	}

	public static LogMgr getLogMgr(String strProvider, UserMgr objUserMgr)
	{
		return (LogMgr) get(g_mapLogMgr, strProvider, LogMgr::new);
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

	/** The data item manager of the provider; the acting user (may be null) makes no difference to it. */
	public static ProductMgr getProductMgr(String strProvider, UserMgr objUserMgr)
	{
		return (ProductMgr) get(g_mapProductMgr, strProvider, ProductMgr::new);
	}

	/** The category manager of the provider; the acting user (may be null) makes no difference to it. */
	public static CatalogMgr getCatalogMgr(String strProvider, UserMgr objUserMgr)
	{
		return (CatalogMgr) get(g_mapCatalogMgr, strProvider, CatalogMgr::new);
	}
}
