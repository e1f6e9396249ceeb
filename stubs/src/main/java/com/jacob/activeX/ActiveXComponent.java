/* Stand-in for the COM bridge library's ActiveXComponent (not available: it starts an office
 * program through COM on Windows): written from this project's callers. The programs here are
 * plain Java stand-ins: "Word.Application" and "WPS.Application" (WordApplication: documents kept
 * in memory as text with bookmarks, read from and written to plain files) and
 * "Excel.Application" (ExcelApplication: workbooks in memory). Any other program id fails as on a
 * machine where that program is not installed. */
package com.jacob.activeX;

import com.jacob.com.ComFailException;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

public class ActiveXComponent extends Dispatch {

	/** The program's application object. */
	private final Dispatch m_objApplication;

	/** Starts the program named by its COM program id (case-insensitive). */
	public ActiveXComponent(String strProgId) {
		String strId = strProgId == null ? "" : strProgId.trim();
		if ("Word.Application".equalsIgnoreCase(strId)) {
			m_objApplication = new WordApplication("Microsoft Word");
		} else if ("WPS.Application".equalsIgnoreCase(strId)) {
			m_objApplication = new WordApplication("WPS");
		} else if ("Excel.Application".equalsIgnoreCase(strId)) {
			m_objApplication = new ExcelApplication();
		} else {
			throw new ComFailException("Can't get object clsid from progid: " + strProgId);
		}
	}

	public Dispatch getObject() {
		return m_objApplication;
	}

	public Variant getProperty(String strName) {
		return Dispatch.get(m_objApplication, strName);
	}

	public void setProperty(String strName, Variant objValue) {
		Dispatch.put(m_objApplication, strName, objValue);
	}

	public Variant invoke(String strName, Variant[] args) {
		return Dispatch.callN(m_objApplication, strName, args);
	}

	/** A call on the component is a call on its application object. */
	protected Variant invokeMember(String strName, int nKind, Object[] args) {
		return Dispatch.invoke(m_objApplication, strName, nKind, args, null);
	}

	protected void putMember(String strName, Object objValue) {
		Dispatch.put(m_objApplication, strName, objValue);
	}
}
