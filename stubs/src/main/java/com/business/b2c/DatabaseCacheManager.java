/* Stand-in for the business library's per-provider cache manager (DatabaseCacheManager); skeleton until the issue that owns it fills it. */
package com.business.b2c;

import com.business.b2c.util.DatabaseCache;

public class DatabaseCacheManager
{
	public DatabaseCache getCache(int nType)
	{
		throw new UnsupportedOperationException("not written yet");
	}
}
