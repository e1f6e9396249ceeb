/* Stand-in for a word processor's COM automation objects (Microsoft Word's "Word.Application", and
 * WPS's "WPS.Application", which follows the same object model), reached through the COM bridge:
 * not available here (needs Windows and the program). A document is kept in memory as its text and
 * its bookmarks. Its file is plain UTF-8 text in which a bookmark stands as
 * "[bookmark Name]text[/bookmark]" (bookmarks do not nest). Save and SaveAs in a document format
 * (FileFormat 0, 1, 12, 16) write that form back, in a text format (2, 7) the bare text, and in an
 * HTML format (8, 10) a plain HTML page with a paragraph per line.
 * Members: Application Visible, Documents, ActiveDocument, Selection, Quit; Documents Open;
 * Document Bookmarks, Save, SaveAs, Close; Bookmarks Exists, Item; Bookmark Range; Range Text;
 * Selection Find; Find Text, Execute (find, and replace one or all). */
package com.jacob.activeX;

import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class WordApplication extends OfficeApplication {

	/** A bookmark in the file: "[bookmark Name]text[/bookmark]". */
	private static final Pattern BOOKMARK = Pattern.compile("\\[bookmark ([^\\]\\s]+)\\](.*?)\\[/bookmark\\]",
			Pattern.DOTALL);

	private final Documents m_objDocuments = new Documents();

	/** The open documents; the last one is the active document. */
	private final List<Document> m_lstDocument = new ArrayList<Document>();

	WordApplication(String strSource) {
		super(strSource);
	}

	private Document active(String strName) {
		if (m_lstDocument.isEmpty()) {
			throw fail(strName, m_strSource, "没有打开的文档，此命令无效。");
		}
		return m_lstDocument.get(m_lstDocument.size() - 1);
	}

	protected Variant invokeMember(String strName, int nKind, Object[] args) {
		String strKey = running(strName);
		if ("documents".equals(strKey)) {
			return new Variant(m_objDocuments);
		}
		if ("activedocument".equals(strKey)) {
			return new Variant(active(strName));
		}
		if ("selection".equals(strKey)) {
			return new Variant(active(strName).m_objSelection);
		}
		return super.invokeMember(strName, nKind, args);
	}

	/** On Quit, open documents close without saving. */
	void closeAll() {
		while (!m_lstDocument.isEmpty()) {
			m_lstDocument.get(0).close();
		}
	}

	/** The Documents collection: Open. */
	private final class Documents extends Dispatch {

		protected Variant invokeMember(String strName, int nKind, Object[] args) {
			if ("open".equals(running(strName))) {
				return new Variant(open(String.valueOf(arg(args, 0, "")), toBoolean(arg(args, 2, Boolean.FALSE))));
			}
			return super.invokeMember(strName, nKind, args);
		}

		/** Opens the file (or URL, read-only); a file already open is made active again. */
		private Document open(String strPath, boolean bReadOnly) {
			boolean bUrl = strPath.indexOf("://") >= 0;
			String strFullName = bUrl ? strPath : new File(strPath).getAbsolutePath();
			for (Document objDocument : m_lstDocument) {
				if (strFullName.equals(objDocument.m_strFullName)) {
					m_lstDocument.remove(objDocument);
					m_lstDocument.add(objDocument);
					return objDocument;
				}
			}
			byte[] arrayContent;
			try {
				if (bUrl) {
					InputStream in = new URL(strPath).openStream();
					try {
						arrayContent = in.readAllBytes();
					} finally {
						in.close();
					}
				} else {
					File file = new File(strFullName);
					if (!file.isFile()) {
						throw fail("Open", m_strSource, "找不到文件：" + strFullName);
					}
					arrayContent = Files.readAllBytes(file.toPath());
				}
			} catch (IOException e) {
				throw fail("Open", m_strSource, "不能打开文件：" + strFullName + "（" + e.getMessage() + "）");
			}
			Document objDocument = new Document(strFullName, bUrl || bReadOnly, bUrl,
					new String(arrayContent, StandardCharsets.UTF_8));
			m_lstDocument.add(objDocument);
			return objDocument;
		}
	}

	/** A named range of the document's text. */
	private static final class Mark {
		final String m_strName;
		int m_nStart;
		int m_nEnd;

		Mark(String strName, int nStart, int nEnd) {
			m_strName = strName;
			m_nStart = nStart;
			m_nEnd = nEnd;
		}
	}

	/** An open document: its text, its bookmarks and its file. */
	private final class Document extends Dispatch {

		private String m_strFullName;

		private boolean m_bReadOnly;

		private boolean m_bUrl;

		private int m_nFormat = 0;

		private final StringBuilder m_sbText = new StringBuilder();

		/** Bookmarks by name; names are case-insensitive, as in the word processor. */
		private final Map<String, Mark> m_mapMark = new TreeMap<String, Mark>(String.CASE_INSENSITIVE_ORDER);

		private boolean m_bClosed = false;

		private final Selection m_objSelection = new Selection(this);

		Document(String strFullName, boolean bReadOnly, boolean bUrl, String strContent) {
			m_strFullName = strFullName;
			m_bReadOnly = bReadOnly;
			m_bUrl = bUrl;
			Matcher matcher = BOOKMARK.matcher(strContent);
			int nLast = 0;
			while (matcher.find()) {
				m_sbText.append(strContent, nLast, matcher.start());
				int nStart = m_sbText.length();
				m_sbText.append(matcher.group(2));
				m_mapMark.put(matcher.group(1), new Mark(matcher.group(1), nStart, m_sbText.length()));
				nLast = matcher.end();
			}
			m_sbText.append(strContent.substring(nLast));
		}

		/** The member name in lower case, once the document is known to be still open. */
		String alive(String strName) {
			return member(strName, m_bClosed);
		}

		protected Variant invokeMember(String strName, int nKind, Object[] args) {
			String strKey = alive(strName);
			if ("bookmarks".equals(strKey)) {
				return new Variant(new Bookmarks(this));
			}
			if ("save".equals(strKey)) {
				if (m_bReadOnly) {
					throw fail(strName, m_strSource, "文档为只读，不能保存：" + m_strFullName);
				}
				write(strName, m_strFullName, m_nFormat);
				return null;
			}
			if ("saveas".equals(strKey)) {
				Object objFile = arg(args, 0, null);
				if (objFile == null || objFile.toString().trim().length() == 0) {
					throw fail(strName, m_strSource, "没有指定文件名。");
				}
				String strFullName = new File(objFile.toString()).getAbsolutePath();
				int nFormat = toInt(arg(args, 1, Integer.valueOf(0)), 0);
				write(strName, strFullName, nFormat);
				m_strFullName = strFullName;
				m_nFormat = nFormat;
				m_bReadOnly = false;
				m_bUrl = false;
				return null;
			}
			if ("close".equals(strKey)) {
				// SaveChanges: true or -1 saves; false, 0 and -2 (ask) do not, nobody being there to
				// answer.
				Object objSave = arg(args, 0, Boolean.FALSE);
				if (objSave instanceof Boolean ? ((Boolean) objSave).booleanValue() : toInt(objSave, 0) == -1) {
					invokeMember("Save", nKind, new Object[0]);
				}
				close();
				return null;
			}
			return super.invokeMember(strName, nKind, args);
		}

		void close() {
			m_bClosed = true;
			m_lstDocument.remove(this);
		}

		/** Writes the document to the file in the format given. */
		private void write(String strName, String strFullName, int nFormat) {
			String strContent;
			if (nFormat == 0 || nFormat == 1 || nFormat == 12 || nFormat == 16) {
				strContent = marked();
			} else if (nFormat == 2 || nFormat == 7) {
				strContent = m_sbText.toString();
			} else if (nFormat == 8 || nFormat == 10) {
				strContent = html(new File(strFullName).getName());
			} else {
				throw fail(strName, m_strSource, "不能以此格式保存：" + nFormat);
			}
			try {
				Files.write(new File(strFullName).toPath(), strContent.getBytes(StandardCharsets.UTF_8));
			} catch (IOException e) {
				throw fail(strName, m_strSource, "不能保存文件：" + strFullName + "（" + e.getMessage() + "）");
			}
		}

		/** The text with its bookmarks, in the file form. */
		private String marked() {
			List<Mark> lstMark = new ArrayList<Mark>(m_mapMark.values());
			lstMark.sort(Comparator.comparingInt((Mark objMark) -> objMark.m_nStart).thenComparingInt(
					objMark -> objMark.m_nEnd));
			StringBuilder sb = new StringBuilder();
			int nLast = 0;
			for (Mark objMark : lstMark) {
				sb.append(m_sbText, nLast, objMark.m_nStart).append("[bookmark ").append(objMark.m_strName)
						.append(']').append(m_sbText, objMark.m_nStart, objMark.m_nEnd).append("[/bookmark]");
				nLast = objMark.m_nEnd;
			}
			return sb.append(m_sbText, nLast, m_sbText.length()).toString();
		}

		private String html(String strTitle) {
			StringBuilder sb = new StringBuilder("<html>\r\n<head>\r\n<meta charset=\"UTF-8\">\r\n<title>")
					.append(escape(strTitle)).append("</title>\r\n</head>\r\n<body>\r\n");
			for (String strLine : m_sbText.toString().split("\r\n|\r|\n", -1)) {
				sb.append("<p>").append(escape(strLine)).append("</p>\r\n");
			}
			return sb.append("</body>\r\n</html>\r\n").toString();
		}

		/**
		 * Replaces the text from nStart to nEnd. A bookmark boundary before the replaced part stays,
		 * one after it moves with the text, and one inside it goes to the end of the new text.
		 */
		void replace(int nStart, int nEnd, String strText) {
			m_sbText.replace(nStart, nEnd, strText);
			for (Mark objMark : m_mapMark.values()) {
				objMark.m_nStart = move(objMark.m_nStart, nStart, nEnd, strText.length());
				objMark.m_nEnd = move(objMark.m_nEnd, nStart, nEnd, strText.length());
			}
			m_objSelection.m_nStart = move(m_objSelection.m_nStart, nStart, nEnd, strText.length());
			m_objSelection.m_nEnd = move(m_objSelection.m_nEnd, nStart, nEnd, strText.length());
		}

		private int move(int nPos, int nStart, int nEnd, int nLength) {
			if (nPos <= nStart) {
				return nPos;
			}
			return nPos >= nEnd ? nPos + nLength - (nEnd - nStart) : nStart + nLength;
		}
	}

	private static String escape(String strText) {
		return strText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** The Bookmarks collection of a document: Exists, Item. */
	private final class Bookmarks extends Dispatch {

		private final Document m_objDocument;

		Bookmarks(Document objDocument) {
			m_objDocument = objDocument;
		}

		protected Variant invokeMember(String strName, int nKind, Object[] args) {
			String strKey = m_objDocument.alive(strName);
			if ("exists".equals(strKey)) {
				return new Variant(Boolean.valueOf(m_objDocument.m_mapMark.containsKey(String.valueOf(arg(args, 0, "")))));
			}
			if ("item".equals(strKey)) {
				Mark objMark = m_objDocument.m_mapMark.get(String.valueOf(arg(args, 0, "")));
				if (objMark == null) {
					throw fail(strName, m_strSource, "集合所要求的成员不存在。");
				}
				return new Variant(new Bookmark(m_objDocument, objMark));
			}
			return super.invokeMember(strName, nKind, args);
		}
	}

	/** One bookmark: Range. */
	private final class Bookmark extends Dispatch {

		private final Document m_objDocument;

		private final Mark m_objMark;

		Bookmark(Document objDocument, Mark objMark) {
			m_objDocument = objDocument;
			m_objMark = objMark;
		}

		protected Variant invokeMember(String strName, int nKind, Object[] args) {
			if ("range".equals(m_objDocument.alive(strName))) {
				return new Variant(new BookmarkRange(m_objDocument, m_objMark));
			}
			return super.invokeMember(strName, nKind, args);
		}
	}

	/** The text a bookmark holds: Text; setting it keeps the bookmark around the new text. */
	private final class BookmarkRange extends Dispatch {

		private final Document m_objDocument;

		private final Mark m_objMark;

		BookmarkRange(Document objDocument, Mark objMark) {
			m_objDocument = objDocument;
			m_objMark = objMark;
		}

		protected Variant invokeMember(String strName, int nKind, Object[] args) {
			if ("text".equals(m_objDocument.alive(strName))) {
				return new Variant(m_objDocument.m_sbText.substring(m_objMark.m_nStart, m_objMark.m_nEnd));
			}
			return super.invokeMember(strName, nKind, args);
		}

		protected void putMember(String strName, Object objValue) {
			if ("text".equals(m_objDocument.alive(strName))) {
				String strText = objValue == null ? "" : objValue.toString();
				int nStart = m_objMark.m_nStart;
				m_objDocument.replace(nStart, m_objMark.m_nEnd, strText);
				m_objMark.m_nStart = nStart;
				m_objMark.m_nEnd = nStart + strText.length();
				return;
			}
			super.putMember(strName, objValue);
		}
	}

	/** The selection in a document (at its start when opened): Find. */
	private final class Selection extends Dispatch {

		private final Document m_objDocument;

		int m_nStart = 0;

		int m_nEnd = 0;

		private final Find m_objFind;

		Selection(Document objDocument) {
			m_objDocument = objDocument;
			m_objFind = new Find(this);
		}

		protected Variant invokeMember(String strName, int nKind, Object[] args) {
			if ("find".equals(m_objDocument.alive(strName))) {
				return new Variant(m_objFind);
			}
			return super.invokeMember(strName, nKind, args);
		}
	}

	/**
	 * Find on the selection: Text, Execute. Execute takes by position FindText, MatchCase,
	 * MatchWholeWord, MatchWildcards, MatchSoundsLike, MatchAllWordForms, Forward, Wrap (0 stop at
	 * the end, otherwise go on from the other end), Format (plain text has none), ReplaceWith and
	 * Replace (0 none, 1 the first, 2 all), and answers whether the text was found. A found text
	 * becomes the selection. Whole words count only for a text of letters, digits and "_" alone;
	 * wildcards, sounds-like and word forms are not offered.
	 */
	private final class Find extends Dispatch {

		private final Selection m_objSelection;

		private String m_strText = "";

		Find(Selection objSelection) {
			m_objSelection = objSelection;
		}

		protected Variant invokeMember(String strName, int nKind, Object[] args) {
			String strKey = m_objSelection.m_objDocument.alive(strName);
			if ("text".equals(strKey)) {
				return new Variant(m_strText);
			}
			if ("execute".equals(strKey)) {
				return new Variant(Boolean.valueOf(execute(strName, args)));
			}
			return super.invokeMember(strName, nKind, args);
		}

		protected void putMember(String strName, Object objValue) {
			if ("text".equals(m_objSelection.m_objDocument.alive(strName))) {
				m_strText = objValue == null ? "" : objValue.toString();
				return;
			}
			super.putMember(strName, objValue);
		}

		private boolean execute(String strName, Object[] args) {
			String strFind = String.valueOf(arg(args, 0, m_strText));
			boolean bCase = toBoolean(arg(args, 1, Boolean.FALSE));
			boolean bWhole = toBoolean(arg(args, 2, Boolean.FALSE)) && isWord(strFind);
			if (toBoolean(arg(args, 3, Boolean.FALSE)) || toBoolean(arg(args, 4, Boolean.FALSE))
					|| toBoolean(arg(args, 5, Boolean.FALSE))) {
				throw fail(strName, m_strSource, "不支持通配符、同音和所有词形的查找。");
			}
			boolean bForward = toBoolean(arg(args, 6, Boolean.TRUE));
			boolean bWrap = toInt(arg(args, 7, Integer.valueOf(0)), 0) != 0;
			String strWith = String.valueOf(arg(args, 9, ""));
			int nReplace = toInt(arg(args, 10, Integer.valueOf(0)), 0);
			if (strFind.length() == 0) {
				return false;
			}
			Document objDocument = m_objSelection.m_objDocument;
			if (nReplace == 2) {
				// All: the whole text when wrapping, otherwise from the selection on in the search
				// direction.
				int nFrom = bWrap || !bForward ? 0 : m_objSelection.m_nStart;
				int nTo = bWrap || bForward ? objDocument.m_sbText.length() : m_objSelection.m_nEnd;
				boolean bFound = false;
				int nAt;
				while ((nAt = find(objDocument, nFrom, true, strFind, bCase, bWhole)) >= 0
						&& nAt + strFind.length() <= nTo) {
					objDocument.replace(nAt, nAt + strFind.length(), strWith);
					nFrom = nAt + strWith.length();
					nTo += strWith.length() - strFind.length();
					bFound = true;
				}
				return bFound;
			}
			int nAt = find(objDocument, bForward ? m_objSelection.m_nEnd : m_objSelection.m_nStart, bForward,
					strFind, bCase, bWhole);
			if (nAt < 0 && bWrap) {
				nAt = find(objDocument, bForward ? 0 : objDocument.m_sbText.length(), bForward, strFind, bCase,
						bWhole);
			}
			if (nAt < 0) {
				return false;
			}
			m_objSelection.m_nStart = nAt;
			m_objSelection.m_nEnd = nAt + strFind.length();
			if (nReplace == 1) {
				objDocument.replace(nAt, nAt + strFind.length(), strWith);
				m_objSelection.m_nStart = nAt;
				m_objSelection.m_nEnd = nAt + strWith.length();
			}
			return true;
		}

		/** Where the text is next found from nFrom on (or, backwards, before it); -1 if nowhere. */
		private int find(Document objDocument, int nFrom, boolean bForward, String strFind, boolean bCase,
				boolean bWhole) {
			String strText = objDocument.m_sbText.toString();
			int nLast = strText.length() - strFind.length();
			for (int i = bForward ? Math.max(nFrom, 0) : Math.min(nFrom - strFind.length(), nLast); bForward ? i <= nLast
					: i >= 0; i += bForward ? 1 : -1) {
				if (strText.regionMatches(!bCase, i, strFind, 0, strFind.length())
						&& (!bWhole || ((i == 0 || !isWordChar(strText.charAt(i - 1)))
								&& (i + strFind.length() == strText.length() || !isWordChar(strText.charAt(i
										+ strFind.length())))))) {
					return i;
				}
			}
			return -1;
		}
	}

	private static boolean isWordChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_';
	}

	private static boolean isWord(String strText) {
		for (int i = 0; i < strText.length(); i++) {
			if (!isWordChar(strText.charAt(i))) {
				return false;
			}
		}
		return strText.length() > 0;
	}
}
