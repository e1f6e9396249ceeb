/* Stand-in for the business library's ObjectComparator (not available): written from this project's callers. */
package com.business.util;

import java.lang.reflect.Method;
import java.util.Comparator;

/**
 * Orders objects by the value of a getter, called reflectively. The getter is looked up on the
 * class of the prototype object. Values are compared as valueType: String by text, anything else
 * through Comparable. Null values come first. With bDescending the order is reversed.
 */
public class ObjectComparator implements Comparator<Object>
{
	private final Method m_objGetter;
	private final Class m_clsValueType;
	private final boolean m_bDescending;

	public ObjectComparator(Object objPrototype, String strGetterName, Class clsValueType, boolean bDescending)
	{
		try
		{
			m_objGetter = objPrototype.getClass().getMethod(strGetterName);
		}
		catch (NoSuchMethodException e)
		{
			throw new IllegalArgumentException("没有方法：" + objPrototype.getClass().getName() + "." + strGetterName + "()", e);
		}
		m_clsValueType = clsValueType;
		m_bDescending = bDescending;
	}

	public int compare(Object obj1, Object obj2)
	{
		int nResult = compareValues(value(obj1), value(obj2));
		return m_bDescending ? -nResult : nResult;
	}

	private int compareValues(Object obj1, Object obj2)
	{
		if (obj1 == null || obj2 == null) return obj1 == null ? (obj2 == null ? 0 : -1) : 1;
		if (m_clsValueType == String.class || !(obj1 instanceof Comparable))
			return obj1.toString().compareTo(obj2.toString());
		return ((Comparable)obj1).compareTo(obj2);
	}

	private Object value(Object obj)
	{
		if (obj == null) return null;
		try
		{
			return m_objGetter.invoke(obj);
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException("无法调用：" + m_objGetter, e);
		}
	}
}
