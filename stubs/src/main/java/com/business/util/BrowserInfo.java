/* Stand-in for the business library's BrowserInfo (not available): written from this project's callers. */
package com.business.util;

import javax.servlet.http.HttpServletRequest;

/**
 * The browser family named by a request's User-Agent. The download code sends a raw GB2312 file
 * name to types 2 and 5 (old Netscape and old Opera) and a UTF-8 URL-encoded one to the others,
 * which every current browser reads.
 */
public class BrowserInfo
{
	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_IE = 1;
	public static final int TYPE_NETSCAPE = 2;
	public static final int TYPE_FIREFOX = 3;
	public static final int TYPE_CHROME = 4;
	public static final int TYPE_OPERA = 5;
	public static final int TYPE_SAFARI = 6;
	public static final int TYPE_EDGE = 7;

	private final int m_nType;

	public BrowserInfo(HttpServletRequest request)
	{
		m_nType = parse(request.getHeader("User-Agent"));
	}

	public int getType()
	{
		return m_nType;
	}

	private static int parse(String strAgent)
	{
		if (strAgent == null) return TYPE_UNKNOWN;
		if (strAgent.indexOf("Edg/") >= 0 || strAgent.indexOf("Edge/") >= 0) return TYPE_EDGE;
		if (strAgent.indexOf("OPR/") >= 0) return TYPE_CHROME;	// Opera on Chromium
		if (strAgent.indexOf("Opera") >= 0) return TYPE_OPERA;
		if (strAgent.indexOf("MSIE") >= 0 || strAgent.indexOf("Trident/") >= 0) return TYPE_IE;
		if (strAgent.indexOf("Firefox/") >= 0) return TYPE_FIREFOX;
		if (strAgent.indexOf("Chrome/") >= 0 || strAgent.indexOf("CriOS/") >= 0) return TYPE_CHROME;
		if (strAgent.indexOf("Safari/") >= 0) return TYPE_SAFARI;
		if (strAgent.indexOf("Netscape") >= 0
			|| (strAgent.startsWith("Mozilla/") && strAgent.indexOf("compatible") < 0 && strAgent.indexOf("Gecko") < 0))
			return TYPE_NETSCAPE;
		return TYPE_UNKNOWN;
	}
}
