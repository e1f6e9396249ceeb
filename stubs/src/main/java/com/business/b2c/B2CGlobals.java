/* Stand-in for the business library's global settings holder (B2CGlobals): written from this project's callers. */
package com.business.b2c;

import java.util.Locale;

/**
 * Settings shared by the whole library.
 */
public class B2CGlobals
{
	/**
	 * The library's locale, used for date texts.
	 */
	public static Locale getLocale()
	{
		return Locale.CHINA;
	}
}
