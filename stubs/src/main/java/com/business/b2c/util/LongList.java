/* Stand-in for the business library's LongList (not available): written from this project's callers. */
package com.business.b2c.util;

import java.io.Serializable;

/**
 * A growable list of primitive longs. remove(int) removes by index, remove(long) by value.
 */
public class LongList implements Serializable
{
	private static final long serialVersionUID = 1L;
	private long[] m_arrayData;
	private int m_nSize;

	public LongList()
	{
		this(10);
	}

	public LongList(int nInitialCapacity)
	{
		m_arrayData = new long[nInitialCapacity > 0 ? nInitialCapacity : 1];
		m_nSize = 0;
	}

	public boolean add(long lValue)
	{
		if (m_nSize == m_arrayData.length)
		{
			long[] arrayNew = new long[m_arrayData.length * 2];
			System.arraycopy(m_arrayData, 0, arrayNew, 0, m_nSize);
			m_arrayData = arrayNew;
		}
		m_arrayData[m_nSize++] = lValue;
		return true;
	}

	public long get(int nIndex)
	{
		if (nIndex < 0 || nIndex >= m_nSize)
			throw new IndexOutOfBoundsException("Index: " + nIndex + ", Size: " + m_nSize);
		return m_arrayData[nIndex];
	}

	public int size()
	{
		return m_nSize;
	}

	public void clear()
	{
		m_nSize = 0;
	}

	public boolean contains(long lValue)
	{
		return indexOf(lValue) >= 0;
	}

	private int indexOf(long lValue)
	{
		for (int i = 0; i < m_nSize; i++)
		{
			if (m_arrayData[i] == lValue)
				return i;
		}
		return -1;
	}

	/**
	 * Removes the element at nIndex and returns it.
	 */
	public long remove(int nIndex)
	{
		long lOld = get(nIndex);
		System.arraycopy(m_arrayData, nIndex + 1, m_arrayData, nIndex, m_nSize - nIndex - 1);
		m_nSize--;
		return lOld;
	}

	/**
	 * Removes the first element equal to lValue; false when there is none.
	 */
	public boolean remove(long lValue)
	{
		int nIndex = indexOf(lValue);
		if (nIndex < 0)
			return false;
		remove(nIndex);
		return true;
	}

	/**
	 * Each element narrowed to int.
	 */
	public int[] toIntArray()
	{
		int[] arrayResult = new int[m_nSize];
		for (int i = 0; i < m_nSize; i++)
			arrayResult[i] = (int) m_arrayData[i];
		return arrayResult;
	}
}
