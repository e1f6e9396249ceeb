/* Stand-in for the business library's IPLocalizer (not available): written from this project's callers.
 * There is no geolocation data here, so it only tells this machine and private networks from the
 * rest: {"本机",""}, {"局域网",""} or {"未知地区",""}. */
package com.business.util;

import java.net.InetAddress;

/** Location of an IP address as {region, area}; never null, always two elements. */
public class IPLocalizer
{
	public static String[] search(String strIP)
	{
		InetAddress addr = parse(strIP);
		if (addr != null && addr.isLoopbackAddress()) return new String[] {"本机", ""};
		if (addr != null && (addr.isSiteLocalAddress() || addr.isLinkLocalAddress())) return new String[] {"局域网", ""};
		return new String[] {"未知地区", ""};
	}

	/** The address of an IP literal; null for anything else, so no name is ever resolved. */
	private static InetAddress parse(String strIP)
	{
		if (strIP == null) return null;
		strIP = strIP.trim();
		if (strIP.startsWith("[") && strIP.endsWith("]")) strIP = strIP.substring(1, strIP.length() - 1);
		// a text with ':' is taken as an IPv6 literal, never resolved as a name
		if (strIP.indexOf(':') < 0 && IPAddressGroup.toLong(strIP) < 0) return null;
		try
		{
			return InetAddress.getByName(strIP);
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
