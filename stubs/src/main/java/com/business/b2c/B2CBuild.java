/* Stand-in for the business library's build information (B2CBuild); skeleton until the issue that owns it fills it. */
package com.business.b2c;

public class B2CBuild
{
	public static int getRevision()
	{
		throw new UnsupportedOperationException("not written yet");
	}
}
