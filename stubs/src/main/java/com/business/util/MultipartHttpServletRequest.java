/* Stand-in for the business library's MultipartHttpServletRequest (not available): written from this project's callers. */
package com.business.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import com.oreilly.servlet.MultipartRequest;

/**
 * A request whose parameters are the fields of a parsed multipart form; a name the form lacks
 * is looked up on the original request. Everything else is the original request's.
 */
public class MultipartHttpServletRequest extends HttpServletRequestWrapper
{
	private final MultipartRequest m_objMulti;

	public MultipartHttpServletRequest(MultipartRequest multi, HttpServletRequest request)
	{
		super(request);
		m_objMulti = multi;
	}

	public String getParameter(String strName)
	{
		String strValue = m_objMulti.getParameter(strName);
		return strValue != null ? strValue : super.getParameter(strName);
	}

	public String[] getParameterValues(String strName)
	{
		String[] arrValue = m_objMulti.getParameterValues(strName);
		return arrValue != null ? arrValue : super.getParameterValues(strName);
	}

	public Enumeration<String> getParameterNames()
	{
		return Collections.enumeration(names());
	}

	public Map<String, String[]> getParameterMap()
	{
		Map<String, String[]> map = new LinkedHashMap<String, String[]>();
		for (String strName : names())
			map.put(strName, getParameterValues(strName));
		return Collections.unmodifiableMap(map);
	}

	private Set<String> names()
	{
		Set<String> set = new LinkedHashSet<String>();
		for (Enumeration e = m_objMulti.getParameterNames(); e.hasMoreElements();)
			set.add((String)e.nextElement());
		for (Enumeration<String> e = super.getParameterNames(); e.hasMoreElements();)
			set.add(e.nextElement());
		return set;
	}
}
