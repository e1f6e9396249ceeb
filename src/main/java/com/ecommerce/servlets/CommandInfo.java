/*
 * Records one request's ID, remote address, path info and start, completion and last-warning
 * times, as a node of LinkedListNode. IDs come from a static counter that is incremented under the
 * class lock, so the first request gets 1.
 */
package com.ecommerce.servlets;

import com.business.b2c.B2CGlobals;
import com.business.b2c.util.LinkedListNode;
import com.business.b2c.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

public class CommandInfo extends LinkedListNode {
	private static final long serialVersionUID = 1L;
	private static long g_lCurrentID = 0l;
	private long m_lID;
	private long m_lStartTime;
	private long m_lCompleteTime;
	private long m_lLastWarnTime;
	private String m_strURI;
	private String m_strIP;

	/**
	 * Only the ID is set; times stay 0 and URI and IP stay null.
	 */
	public CommandInfo(long id) {
		super(null, null, null);
		m_lID = id;
	}

	public CommandInfo(HttpServletRequest request) {
		super(null, null, null);
		m_lStartTime = System.currentTimeMillis();
		m_lCompleteTime = 0l;
		m_lLastWarnTime = 0l;
		// An included request records the included path info rather than the outer one.
		m_strURI = (String) request
				.getAttribute("javax.servlet.include.path_info");
		if (m_strURI == null)
			m_strURI = request.getPathInfo();
		m_strIP = request.getRemoteAddr();
		synchronized (CommandInfo.class) {
			m_lID = ++g_lCurrentID;
		}
	}

	public long getCompleteTime() {
		return m_lCompleteTime;
	}

	public String getCompleteTimeStr() {
		// A new formatter is built on each call because SimpleDateFormat is not thread-safe.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss.S", B2CGlobals.getLocale());
		return formatter.format(new Date(m_lCompleteTime));
	}

	public final long getID() {
		return m_lID;
	}

	public String getIP() {
		return m_strIP;
	}

	public long getLastWarnTime() {
		return m_lLastWarnTime;
	}

	/**
	 * While the completion time is still 0, the current time is used: start 1000 and now 4500 give
	 * 3500 ms.
	 */
	public long getProcessTime() {
		return (m_lCompleteTime > 0 ? m_lCompleteTime : System
				.currentTimeMillis())
				- m_lStartTime;
	}

	public String getProcessTimeStr() {
		return StringUtils.timeToStr((m_lCompleteTime > 0 ? m_lCompleteTime
				: System.currentTimeMillis())
				- m_lStartTime);
	}

	public long getStartTime() {
		return m_lStartTime;
	}

	public String getStartTimeStr() {
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss.S", B2CGlobals.getLocale());
		return formatter.format(new Date(m_lStartTime));
	}

	public String getURI() {
		return m_strURI;
	}

	public final void setCompleteTime(long complete) {
		m_lCompleteTime = complete;
	}

	public void setLastWarnTime(long warn) {
		m_lLastWarnTime = warn;
	}
}
