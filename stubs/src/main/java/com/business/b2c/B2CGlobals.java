/* Stand-in for the business library's global settings holder (B2CGlobals); skeleton until the issue that owns it fills it. */
package com.business.b2c;

import java.util.Locale;

public class B2CGlobals
{
	public static Locale getLocale()
	{
		throw new UnsupportedOperationException("not written yet");
	}
}
