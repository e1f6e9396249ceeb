/* Stand-in for the business library's ParamUtils (not available): written from this project's callers. */
package com.business.util;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import com.oreilly.servlet.MultipartRequest;

/**
 * Reads request parameters, request attributes and session attributes as typed values.
 * With emptyOk true a missing value reads as ""; with false an empty value reads as null.
 */
public class ParamUtils
{
	public static String getParameter(HttpServletRequest request, String strName)
	{
		return request.getParameter(strName);
	}

	public static String getParameter(HttpServletRequest request, String strName, boolean bEmptyOk)
	{
		return emptyOk(request.getParameter(strName), bEmptyOk);
	}

	public static String getParameter(MultipartRequest multi, String strName, boolean bEmptyOk)
	{
		return emptyOk(multi.getParameter(strName), bEmptyOk);
	}

	/** All values, never null: an empty array when absent. */
	public static String[] getParameters(HttpServletRequest request, String strName)
	{
		String[] arrValue = request.getParameterValues(strName);
		return arrValue == null ? new String[0] : arrValue;
	}

	/** All values, never null; with false the empty ones are dropped. */
	public static String[] getParameters(HttpServletRequest request, String strName, boolean bEmptyOk)
	{
		return values(request.getParameterValues(strName), bEmptyOk);
	}

	public static String[] getParameters(MultipartRequest multi, String strName, boolean bEmptyOk)
	{
		return values(multi.getParameterValues(strName), bEmptyOk);
	}

	public static boolean getBooleanParameter(HttpServletRequest request, String strName, boolean bDefault)
	{
		return toBoolean(request.getParameter(strName), bDefault);
	}

	public static boolean getBooleanParameter(MultipartRequest multi, String strName, boolean bDefault)
	{
		return toBoolean(multi.getParameter(strName), bDefault);
	}

	public static int getIntParameter(HttpServletRequest request, String strName, int nDefault)
	{
		return (int)toLong(request.getParameter(strName), nDefault, true);
	}

	public static int getIntParameter(MultipartRequest multi, String strName, int nDefault)
	{
		return (int)toLong(multi.getParameter(strName), nDefault, true);
	}

	public static long getLongParameter(HttpServletRequest request, String strName, long lDefault)
	{
		return toLong(request.getParameter(strName), lDefault, false);
	}

	public static long getLongParameter(MultipartRequest multi, String strName, long lDefault)
	{
		return toLong(multi.getParameter(strName), lDefault, false);
	}

	/** Every value parsed, lDefault for an unparsable one; an empty array when absent. */
	public static long[] getLongParameters(HttpServletRequest request, String strName, long lDefault)
	{
		String[] arrValue = getParameters(request, strName);
		long[] arrResult = new long[arrValue.length];
		for (int i = 0; i < arrValue.length; i++)
			arrResult[i] = toLong(arrValue[i], lDefault, false);
		return arrResult;
	}

	/** A request attribute as text. */
	public static String getAttribute(HttpServletRequest request, String strName, boolean bEmptyOk)
	{
		Object obj = request.getAttribute(strName);
		return emptyOk(obj == null ? null : obj.toString(), bEmptyOk);
	}

	/** A request attribute as a boolean: a Boolean, or text "1", "true", "on", "yes". */
	public static boolean getBooleanAttribute(HttpServletRequest request, String strName, boolean bDefault)
	{
		Object obj = request.getAttribute(strName);
		if (obj instanceof Boolean) return ((Boolean)obj).booleanValue();
		return toBoolean(obj == null ? null : obj.toString(), bDefault);
	}

	/** A session attribute as text; no session counts as a missing attribute. */
	public static String getSessionAttribute(HttpServletRequest request, String strName, boolean bEmptyOk)
	{
		HttpSession session = request.getSession(false);
		Object obj = session == null ? null : session.getAttribute(strName);
		return emptyOk(obj == null ? null : obj.toString(), bEmptyOk);
	}

	private static String emptyOk(String strValue, boolean bEmptyOk)
	{
		if (strValue == null) return bEmptyOk ? "" : null;
		if (!bEmptyOk && strValue.length() == 0) return null;
		return strValue;
	}

	private static String[] values(String[] arrValue, boolean bEmptyOk)
	{
		if (arrValue == null) return new String[0];
		if (bEmptyOk) return arrValue;
		List lstValue = new ArrayList();
		for (int i = 0; i < arrValue.length; i++)
			if (arrValue[i] != null && arrValue[i].length() > 0) lstValue.add(arrValue[i]);
		return (String[])lstValue.toArray(new String[lstValue.size()]);
	}

	private static boolean toBoolean(String strValue, boolean bDefault)
	{
		if (strValue == null || strValue.trim().length() == 0) return bDefault;
		strValue = strValue.trim();
		return "true".equalsIgnoreCase(strValue) || "1".equals(strValue)
			|| "on".equalsIgnoreCase(strValue) || "yes".equalsIgnoreCase(strValue);
	}

	private static long toLong(String strValue, long lDefault, boolean bInt)
	{
		if (strValue == null) return lDefault;
		try
		{
			return bInt ? Integer.parseInt(strValue.trim()) : Long.parseLong(strValue.trim());
		}
		catch (NumberFormatException e)
		{
			return lDefault;
		}
	}
}
