/* What the stand-in office programs (WordApplication, ExcelApplication) share: the application
 * object's Visible and Quit, and the errors of a member called once the program has quit or once
 * its object (a document, a workbook) was closed. */
package com.jacob.activeX;

import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

abstract class OfficeApplication extends Dispatch {

	/** The program's name, the Source of its errors. */
	final String m_strSource;

	private boolean m_bVisible = false;

	private boolean m_bQuit = false;

	OfficeApplication(String strSource) {
		m_strSource = strSource;
	}

	/** Closes what is still open without saving: nobody is there to answer the prompt. */
	abstract void closeAll();

	/** The member name in lower case, once the program is known to be still running. */
	String running(String strName) {
		if (m_bQuit) {
			throw fail(strName, m_strSource, "RPC 服务器不可用。");
		}
		return strName.toLowerCase();
	}

	/** The same, once the object the member belongs to is known to be still open. */
	String member(String strName, boolean bClosed) {
		String strKey = running(strName);
		if (bClosed) {
			throw fail(strName, m_strSource, "对象已被删除。");
		}
		return strKey;
	}

	/** Visible and Quit; a program answers its own members before handing on here. */
	protected Variant invokeMember(String strName, int nKind, Object[] args) {
		String strKey = running(strName);
		if ("visible".equals(strKey)) {
			return new Variant(Boolean.valueOf(m_bVisible));
		}
		if ("quit".equals(strKey)) {
			closeAll();
			m_bQuit = true;
			return null;
		}
		return super.invokeMember(strName, nKind, args);
	}

	protected void putMember(String strName, Object objValue) {
		if ("visible".equals(running(strName))) {
			m_bVisible = toBoolean(objValue);
			return;
		}
		super.putMember(strName, objValue);
	}
}
