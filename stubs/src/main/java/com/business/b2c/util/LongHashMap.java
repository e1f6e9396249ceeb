/* Stand-in for the business library's LongHashMap (not available): written from this project's callers. */
package com.business.b2c.util;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A map keyed by long, handed on to java.util.HashMap.
 */
public class LongHashMap implements Serializable
{
	private static final long serialVersionUID = 1L;
	private HashMap m_mapData;

	public LongHashMap()
	{
		m_mapData = new HashMap();
	}

	public LongHashMap(int nInitialCapacity)
	{
		m_mapData = new HashMap(nInitialCapacity > 0 ? nInitialCapacity : 16);
	}

	public boolean containsKey(long lKey)
	{
		return m_mapData.containsKey(Long.valueOf(lKey));
	}

	public Object get(long lKey)
	{
		return m_mapData.get(Long.valueOf(lKey));
	}

	public Object put(long lKey, Object objValue)
	{
		return m_mapData.put(Long.valueOf(lKey), objValue);
	}
}
