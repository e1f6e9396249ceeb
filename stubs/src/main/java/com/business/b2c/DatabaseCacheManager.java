/* Stand-in for the business library's per-provider cache manager (DatabaseCacheManager): written from this project's callers. */
package com.business.b2c;

import com.business.b2c.util.DatabaseCache;

/**
 * The database caches of one provider. This stand-in reads users straight from the project's own
 * tables and keeps no cache, so every kind of cache is absent.
 */
public class DatabaseCacheManager
{
	private String m_strProvider;

	DatabaseCacheManager(String strProvider)
	{
		m_strProvider = strProvider;
	}

	/**
	 * The cache of the given kind (0 user, 1 core user, 2 data, 3 relation, 4 catalog, 5 message),
	 * or null when the provider has none.
	 */
	public DatabaseCache getCache(int nType)
	{
		return null;
	}

	public String toString()
	{
		return "DatabaseCacheManager[" + m_strProvider + "]";
	}
}
