/* Stand-in for the spreadsheet's COM automation objects (Microsoft Excel's "Excel.Application"),
 * reached through the COM bridge: not available here (needs Windows and the program). Workbooks
 * live in memory only: a new workbook has one sheet, a cell holds a number, a text or a formula.
 * Members: Application Visible, Workbooks, Quit; Workbooks Add; Workbook ActiveSheet, Close;
 * Worksheet Range (one cell, "A1"); Range Value, Formula. A value that reads as a number is kept as
 * one, and one starting with "=" is a formula, as when typed into the cell. A formula's value is
 * worked out on reading, from numbers, cell references, + - * / ^ and brackets; errors read as
 * #VALUE!, #DIV/0!, #NAME? or #REF! (a cell that refers back to itself). */
package com.jacob.activeX;

import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ExcelApplication extends OfficeApplication {

	private static final String SOURCE = "Microsoft Excel";

	/** A number as typed into a cell. */
	private static final Pattern NUMBER = Pattern.compile("[+-]?([0-9]+\\.?[0-9]*|\\.[0-9]+)([eE][+-]?[0-9]+)?");

	/** A cell address such as "A1" or "$B$12". */
	private static final Pattern CELL = Pattern.compile("\\$?([A-Za-z]{1,3})\\$?([1-9][0-9]*)");

	private final Workbooks m_objWorkbooks = new Workbooks();

	private final List<Workbook> m_lstWorkbook = new ArrayList<Workbook>();

	ExcelApplication() {
		super(SOURCE);
	}

	protected Variant invokeMember(String strName, int nKind, Object[] args) {
		if ("workbooks".equals(running(strName))) {
			return new Variant(m_objWorkbooks);
		}
		return super.invokeMember(strName, nKind, args);
	}

	/** On Quit, workbooks still open are dropped unsaved. */
	void closeAll() {
		for (Workbook objWorkbook : m_lstWorkbook) {
			objWorkbook.m_bClosed = true;
		}
		m_lstWorkbook.clear();
	}

	/** The Workbooks collection: Add. */
	private final class Workbooks extends Dispatch {

		protected Variant invokeMember(String strName, int nKind, Object[] args) {
			if ("add".equals(running(strName))) {
				Workbook objWorkbook = new Workbook();
				m_lstWorkbook.add(objWorkbook);
				return new Variant(objWorkbook);
			}
			return super.invokeMember(strName, nKind, args);
		}
	}

	/** A workbook of one sheet: ActiveSheet, Close. */
	private final class Workbook extends Dispatch {

		private final Worksheet m_objSheet = new Worksheet(this);

		private boolean m_bClosed = false;

		String alive(String strName) {
			return member(strName, m_bClosed);
		}

		protected Variant invokeMember(String strName, int nKind, Object[] args) {
			String strKey = alive(strName);
			if ("activesheet".equals(strKey)) {
				return new Variant(m_objSheet);
			}
			if ("close".equals(strKey)) {
				if (toBoolean(arg(args, 0, Boolean.FALSE))) {
					// A workbook made by Add has never been saved, so it has no file to save to.
					throw fail(strName, SOURCE, "工作簿没有文件名，不能保存。");
				}
				m_bClosed = true;
				m_lstWorkbook.remove(this);
				return null;
			}
			return super.invokeMember(strName, nKind, args);
		}
	}

	/** A sheet: Range of one cell. */
	private final class Worksheet extends Dispatch {

		private final Workbook m_objWorkbook;

		/** Cell contents by upper-case address: Double, String, or a Formula. */
		private final Map<String, Object> m_mapCell = new HashMap<String, Object>();

		Worksheet(Workbook objWorkbook) {
			m_objWorkbook = objWorkbook;
		}

		protected Variant invokeMember(String strName, int nKind, Object[] args) {
			if ("range".equals(m_objWorkbook.alive(strName))) {
				String strAddress = String.valueOf(arg(args, 0, "")).trim();
				Matcher matcher = CELL.matcher(strAddress);
				if (!matcher.matches()) {
					throw fail(strName, SOURCE, "只能取一个单元格：" + strAddress);
				}
				return new Variant(new Range(this, matcher.group(1).toUpperCase() + matcher.group(2)));
			}
			return super.invokeMember(strName, nKind, args);
		}

		/** The value a cell shows: a Double, a String, or null when empty. */
		Object value(String strCell, Set<String> setVisiting) {
			Object objContent = m_mapCell.get(strCell);
			if (!(objContent instanceof Formula)) {
				return objContent;
			}
			if (!setVisiting.add(strCell)) {
				return "#REF!";
			}
			try {
				return new Formula.Reader(((Formula) objContent).m_strText.substring(1), this, setVisiting).read();
			} finally {
				setVisiting.remove(strCell);
			}
		}
	}

	/** A formula as typed, "=..." */
	private static final class Formula {

		final String m_strText;

		Formula(String strText) {
			m_strText = strText;
		}

		/** Works a formula out: a Double, or the text of an error. */
		private static final class Reader {

			private final String m_strText;

			private final Worksheet m_objSheet;

			private final Set<String> m_setVisiting;

			private int m_nPos = 0;

			Reader(String strText, Worksheet objSheet, Set<String> setVisiting) {
				m_strText = strText;
				m_objSheet = objSheet;
				m_setVisiting = setVisiting;
			}

			Object read() {
				try {
					double dValue = sum();
					skip();
					if (m_nPos < m_strText.length()) {
						return "#NAME?";
					}
					return Double.isInfinite(dValue) || Double.isNaN(dValue) ? "#DIV/0!" : Double.valueOf(dValue);
				} catch (IllegalArgumentException e) {
					return e.getMessage();
				}
			}

			private void skip() {
				while (m_nPos < m_strText.length() && m_strText.charAt(m_nPos) == ' ') {
					m_nPos++;
				}
			}

			private boolean take(char c) {
				skip();
				if (m_nPos < m_strText.length() && m_strText.charAt(m_nPos) == c) {
					m_nPos++;
					return true;
				}
				return false;
			}

			private double sum() {
				double dValue = product();
				while (true) {
					if (take('+')) {
						dValue += product();
					} else if (take('-')) {
						dValue -= product();
					} else {
						return dValue;
					}
				}
			}

			private double product() {
				double dValue = power();
				while (true) {
					if (take('*')) {
						dValue *= power();
					} else if (take('/')) {
						double dDivisor = power();
						if (dDivisor == 0) {
							throw new IllegalArgumentException("#DIV/0!");
						}
						dValue /= dDivisor;
					} else {
						return dValue;
					}
				}
			}

			private double power() {
				double dValue = unary();
				while (take('^')) {
					dValue = Math.pow(dValue, unary());
				}
				return dValue;
			}

			private double unary() {
				if (take('-')) {
					return -unary();
				}
				if (take('+')) {
					return unary();
				}
				return operand();
			}

			private double operand() {
				if (take('(')) {
					double dValue = sum();
					if (!take(')')) {
						throw new IllegalArgumentException("#NAME?");
					}
					return dValue;
				}
				skip();
				Matcher matcher = CELL.matcher(m_strText);
				matcher.region(m_nPos, m_strText.length());
				if (matcher.lookingAt()) {
					m_nPos = matcher.end();
					Object objValue = m_objSheet.value(matcher.group(1).toUpperCase() + matcher.group(2),
							m_setVisiting);
					if (objValue == null) {
						return 0;
					}
					if (objValue instanceof Double) {
						return ((Double) objValue).doubleValue();
					}
					String strValue = objValue.toString();
					throw new IllegalArgumentException(strValue.startsWith("#") ? strValue : "#VALUE!");
				}
				int nStart = m_nPos;
				while (m_nPos < m_strText.length()
						&& (Character.isDigit(m_strText.charAt(m_nPos)) || m_strText.charAt(m_nPos) == '.')) {
					m_nPos++;
				}
				try {
					return Double.parseDouble(m_strText.substring(nStart, m_nPos));
				} catch (NumberFormatException e) {
					throw new IllegalArgumentException("#NAME?");
				}
			}
		}
	}

	/** One cell: Value, Formula. */
	private final class Range extends Dispatch {

		private final Worksheet m_objSheet;

		private final String m_strCell;

		Range(Worksheet objSheet, String strCell) {
			m_objSheet = objSheet;
			m_strCell = strCell;
		}

		protected Variant invokeMember(String strName, int nKind, Object[] args) {
			String strKey = m_objSheet.m_objWorkbook.alive(strName);
			if ("value".equals(strKey)) {
				return new Variant(m_objSheet.value(m_strCell, new HashSet<String>()));
			}
			if ("formula".equals(strKey)) {
				Object objContent = m_objSheet.m_mapCell.get(m_strCell);
				if (objContent instanceof Formula) {
					return new Variant(((Formula) objContent).m_strText);
				}
				return new Variant(objContent == null ? "" : objContent instanceof Double ? number((Double) objContent)
						: objContent);
			}
			return super.invokeMember(strName, nKind, args);
		}

		protected void putMember(String strName, Object objValue) {
			String strKey = m_objSheet.m_objWorkbook.alive(strName);
			if ("value".equals(strKey) || "formula".equals(strKey)) {
				m_objSheet.m_mapCell.put(m_strCell, content(objValue));
				return;
			}
			super.putMember(strName, objValue);
		}

		/** What a cell keeps for a value typed into it. */
		private Object content(Object objValue) {
			if (objValue == null || objValue.toString().length() == 0) {
				return null;
			}
			if (objValue instanceof Number) {
				return Double.valueOf(((Number) objValue).doubleValue());
			}
			String strValue = objValue.toString();
			if (strValue.startsWith("=")) {
				return new Formula(strValue);
			}
			return NUMBER.matcher(strValue.trim()).matches() ? Double.valueOf(strValue.trim()) : strValue;
		}

		private String number(Double objNumber) {
			double dValue = objNumber.doubleValue();
			return dValue == Math.rint(dValue) && Math.abs(dValue) < 1e15 ? String.valueOf((long) dValue) : objNumber
					.toString();
		}
	}
}
