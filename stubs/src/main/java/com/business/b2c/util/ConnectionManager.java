/* Stand-in for the business library's ConnectionManager (not available): written from this project's callers. */
package com.business.b2c.util;

import com.ecommerce.db.pool.DBPoolManager;
import com.ecommerce.util.Configuration;
import com.ecommerce.util.ECException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * JDBC connections by provider name, from the project's own connection pool (DBPoolManager).
 * Each provider gets one pool, named "PROVIDER_" + provider name, set up on first use from these
 * config.properties keys, each one falling back to the base.db key of the same suffix:
 * <ul>
 * <li>&lt;provider&gt;.db.driver (base.db.driver)</li>
 * <li>&lt;provider&gt;.db.url (base.db.url)</li>
 * <li>&lt;provider&gt;.db.username (base.db.username)</li>
 * <li>&lt;provider&gt;.db.password (base.db.password)</li>
 * <li>&lt;provider&gt;.db.pool.size (base.db.pool.size)</li>
 * <li>&lt;provider&gt;.db.pool.timeout (base.db.pool.timeout)</li>
 * </ul>
 * As for the project's own pools, all four of driver, url, username and password must be set.
 * close() on a connection hands it back to the pool.
 */
public class ConnectionManager
{
	private static final Logger logger = Logger.getLogger(ConnectionManager.class);
	private static final String POOL_PREFIX = "PROVIDER_";
	/** Providers whose pool has been set up. */
	private static final HashSet g_setProvider = new HashSet();

	private static String getSetting(String strProvider, String strSuffix)
	{
		return Configuration.get(strProvider + ".db." + strSuffix, Configuration.get("base.db." + strSuffix, ""));
	}

	/**
	 * A pooled connection for the named provider. The caller must close() it.
	 */
	public static Connection getConnection(String strProvider) throws SQLException
	{
		String strPoolName = POOL_PREFIX + strProvider;
		try
		{
			synchronized (g_setProvider)
			{
				if (!g_setProvider.contains(strProvider))
				{
					logger.info("初始化数据提供者连接池：" + strProvider);
					DBPoolManager.remove(strPoolName);
					DBPoolManager.init(strPoolName,
							getSetting(strProvider, "driver"),
							getSetting(strProvider, "url"),
							getSetting(strProvider, "username"),
							getSetting(strProvider, "password"),
							Configuration.get(strProvider + ".db.pool.size", Configuration.get("base.db.pool.size", -1)),
							Configuration.get(strProvider + ".db.pool.timeout", Configuration.get("base.db.pool.timeout", -1L)));
					g_setProvider.add(strProvider);
				}
			}
			return DBPoolManager.get(strPoolName).getConnection();
		}
		catch (ECException e)
		{
			throw new SQLException("数据提供者" + strProvider + "：" + e.getMessage(), "08001", e);
		}
	}

	/**
	 * Drops the connections of every provider pool; the next getConnection opens new ones.
	 */
	public static void shutdown()
	{
		synchronized (g_setProvider)
		{
			for (Iterator it = g_setProvider.iterator(); it.hasNext();)
				DBPoolManager.reset(POOL_PREFIX + it.next());
		}
	}
}
