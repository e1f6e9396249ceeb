/* Stand-in for the business library's ChineseComparator (not available): written from this project's callers. */
package com.business.util;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/** Orders text in the Chinese collation order (java.text.Collator for Locale.CHINA); null first. */
public class ChineseComparator implements Comparator<Object>
{
	private final Collator m_objCollator = Collator.getInstance(Locale.CHINA);

	public int compare(Object obj1, Object obj2)
	{
		if (obj1 == null || obj2 == null) return obj1 == null ? (obj2 == null ? 0 : -1) : 1;
		return m_objCollator.compare(obj1.toString(), obj2.toString());
	}
}
