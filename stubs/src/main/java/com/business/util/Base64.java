/* Stand-in for the business library's Base64 (not available): written from this project's callers. */
package com.business.util;

/** Base64 text of bytes, standard alphabet, no line breaks (hands on to java.util.Base64). */
public class Base64
{
	public static String encodeBytes(byte[] arrData)
	{
		return java.util.Base64.getEncoder().encodeToString(arrData);
	}
}
