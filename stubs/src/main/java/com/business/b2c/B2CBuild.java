/* Stand-in for the business library's build information (B2CBuild): written from this project's callers. */
package com.business.b2c;

/**
 * Build information of the library.
 */
public class B2CBuild
{
	/** Revision of this stand-in: the lowest one the project accepts (Platform.MIN_BUSINESS_REVISION). */
	private static final int REVISION = 313;

	public static int getRevision()
	{
		return REVISION;
	}
}
