/* Stand-in for the business library's StringList (not available): written from this project's callers. */
package com.business.b2c.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

/**
 * A java.util.List of String. Whatever is added (a StringBuffer, an Object from an Enumeration) is
 * kept as its text, so getString(i) always gives a String.
 */
public class StringList extends ArrayList
{
	private static final long serialVersionUID = 1L;

	public StringList()
	{
		super();
	}

	public StringList(int nInitialCapacity)
	{
		super(nInitialCapacity);
	}

	/**
	 * Copies the array; null gives an empty list.
	 */
	public StringList(String[] arrayItem)
	{
		super(arrayItem == null ? 0 : arrayItem.length);
		if (arrayItem != null)
		{
			for (int i = 0; i < arrayItem.length; i++)
				add(arrayItem[i]);
		}
	}

	public StringList(Collection c)
	{
		super(c.size());
		for (Iterator it = c.iterator(); it.hasNext();)
			add(it.next());
	}

	private static Object toText(Object o)
	{
		return (o == null || o instanceof String) ? o : o.toString();
	}

	public boolean add(Object o)
	{
		return super.add(toText(o));
	}

	public void add(int nIndex, Object o)
	{
		super.add(nIndex, toText(o));
	}

	public Object set(int nIndex, Object o)
	{
		return super.set(nIndex, toText(o));
	}

	public String getString(int nIndex)
	{
		return (String) get(nIndex);
	}

	/**
	 * Sorts in place in natural String order.
	 */
	public void sort()
	{
		Collections.sort(this);
	}

	public String[] toStringArray()
	{
		return (String[]) toArray(new String[size()]);
	}

	public Object clone()
	{
		return new StringList(this);
	}
}
