/*
 * Loads a mapping file into a table of entries keyed by control key, resolves request paths to
 * those entries, and can write the table back to disk. The constructor calls reload, which streams
 * the file through load and then records its modification time so that isModified can detect later
 * edits. load clears all state, then reads line by line: separator lines open and close groups,
 * comment lines go either to the open group or to the next entry, and other lines become entries.
 * Every lookup such as getNextPage, getPermissionKey or getClassName goes through getEntry's chain
 * of fallbacks. save keeps a dated backup, then writes the header comment and each group's text.
 */
package com.ecommerce.util;

import com.business.b2c.util.StringList;
import com.business.b2c.util.StringUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * 管理请求与跳转页面等的映射关系。
 */
public class MappingTable {

	private static final Logger logger = Logger.getLogger(MappingTable.class .getName());

	/** 变量符号，标识mapping中的一个变量开始。 */
	public static final char VARSPLIT = '%';

	/** 变量符号后边没加另一个符号分隔符 */
	public static final String VARSPLITERROR = "%%";

	/** 文件内注释分行时，注释分隔符数量。 */
	public static final int COMMENT_SEPARATE_LINE_CHAR_NUM = 87;

	/** Mapping文件对应实体。 */
	private File m_objMappingFile;

	/** mapping文件上次修改时间。 */
	private long m_lLastModified;

	/** 保存映射 映射的是条目映射对象 */
	private Hashtable m_mapMappingTable;

	/** 记录含变量的Mapping条目的正则模式。 */
	private HashMap m_mapDynamicEntryPattern;

	/** mapping文件开始注释行。 */
	private StringList m_lstComment;

	/** 条目分组信息。 */
	private List m_lstTableEntryGroup;

	/** 保存原始文件名及行号。 */
	private boolean m_bSaveOrigData;

	/**
	 * 默认构造方法。
	 * 
	 * @param file，mapping文件。
	 */
	public MappingTable(File file) throws IOException {
		this(file, false);
	}

	/**
	 * 构造方法。
	 * 
	 * @param file，mapping文件。
	 * @param bSaveOrig，存储条目时是否保存原始文件名及行号。
	 */
	public MappingTable(File file, boolean bSaveOrig) throws IOException {
		// The main table maps control key to entry; 2500 is only the initial capacity and does not
		// limit how many entries fit.
		this.m_mapMappingTable = new Hashtable(2500);
		// Maps a regular expression to the control key of the entry it stands for; getEntry and
		// hasEntry consult it last.
		this.m_mapDynamicEntryPattern = new java.util.HashMap();
		this.m_lstComment = new StringList();
		this.m_lstTableEntryGroup = new java.util.ArrayList();
		this.m_objMappingFile = file;
		// -1 never equals a value File.lastModified returns, so isModified reports a change until
		// a reload succeeds.
		this.m_lLastModified = -1;
		this.m_bSaveOrigData = bSaveOrig;

		// Reads the file at once, so construction fails with IOException when the file cannot be
		// read or its first line marks it as not a mapping file.
		this.reload();
	}

	/**
	 * 添加一行文件注释。开头的“#”或“# ”以及末尾的空白和“#”会被去掉。
	 * 
	 * @param comment，注释内容。
	 */
	public final void addComment(String comment) {
		int len;
		// Null or empty input is ignored. Example: "#  hello ##" loses "# " at the front, then the
		// trailing "##" and the space before them, leaving " hello"; only one leading space is
		// removed.
		if ((comment != null) && (len = comment.length()) > 0) {
			StringBuffer cm = new StringBuffer(comment);
			char ch = cm.charAt(0);
			if (ch == '#') {
				if ((len > 1) && (cm.charAt(1) == ' ')) {
					cm.delete(0, 2);
					len -= 2;
				} else {
					cm.delete(0, 1);
					len -= 1;
				}
			}

			// 清除末尾的空格、制表符及#号。
			while (len > 0) {
				ch = cm.charAt(len - 1);
				if ((ch == ' ') || (ch == '\t') || (ch == '#')) {
					cm.delete(len - 1, len);
					len--;
				} else {
					break;
				}
			}

			// A line made only of '#', spaces or tabs ends up empty and is dropped.
			if (cm.length() > 0) {
				this.m_lstComment.add(cm);
			}
		}
	}

	/**
	 * 添加Mapping文件条目。
	 * 
	 * @param entry，新条目。
	 */
	void addTableEntry(TableEntry entry) {
		// A second entry with the same control key replaces the first in the table; an earlier
		// pattern that differs stays mapped to the key.
		String key = entry.getControlKey();
		String dynamicKey = entry.getDynamicEntryPattern();

		this.m_mapMappingTable.put(key, entry);
		if (dynamicKey != null) {
			this.m_mapDynamicEntryPattern.put(dynamicKey, key);
		}
	}

	/**
	 * 添加一个空组，用于添加条目分组。
	 * 
	 * @param comment，该组的注释。
	 * 
	 * @return 返回新添加的组。
	 */
	public TableEntryGroup addTableEntryGroup(String comment) {
		// The new group is appended last, so save writes it after all existing groups.
		TableEntryGroup group = new TableEntryGroup(this);
		group.addComment(comment);
		m_lstTableEntryGroup.add(group);

		return group;
	}

	/**
	 * 删除指定的条目。
	 * 
	 * @param controlKey，控制KEY。
	 * @param dynamicKey，动态键值。
	 * 
	 * @return 成功删除返回true；否则返回false。
	 */
	boolean deleteTableEntry(String controlKey, String dynamicKey) {
		// Both removals are always attempted; the result is false when either map lacked its key,
		// even if the other removal succeeded.
		boolean result = m_mapMappingTable.remove(controlKey) != null;
		if ((dynamicKey != null)
				&& (m_mapDynamicEntryPattern.remove(dynamicKey) == null)) {
			result = false;
		}

		return result;
	}

	/**
	 * 删除指定的条目分组。
	 * 
	 * @param index
	 *            ，条目所在的索引位置。
	 * 
	 * @return 返回被删除的条目分组。
	 */
	public TableEntryGroup deleteTableEntryGroup(int index) {
		// An index outside the list throws IndexOutOfBoundsException from the list.
		return (TableEntryGroup) m_lstTableEntryGroup.remove(index);
	}

	/**
	 * 删除指定条目分组。
	 * 
	 * @param tableGroup，要删除的条目分组。
	 * @return 如果成功删除，返回被删除的条目分组；否则返回null。
	 */
	public TableEntryGroup deleteTableEntryGroup(TableEntryGroup tableGroup) {
		TableEntryGroup removed = null;

		if (tableGroup == null)
			return removed;

		// Removes the first group the list considers equal; false means it was not present.
		if (m_lstTableEntryGroup.remove(tableGroup))
			removed = tableGroup;

		return removed;
	}

	/**
	 * 获取对应的类名及方法名。
	 * 
	 * @param key，键值。
	 * 
	 * @return 类名及方法名，如果未找到条目则返回空。
	 */
	public String[] getClassAndMethodNames(String key) {
		TableEntry entry = getEntry(key);
		String[] sClassMethod = null;

		if (entry != null) {
			// Element 0 holds the class name and element 1 the method name, taken from whatever
			// entry getEntry's fallbacks resolve.
			sClassMethod = new String[2];
			sClassMethod[0] = entry.getClassName();
			sClassMethod[1] = entry.getMethodName();
		}

		return sClassMethod;
	}

	/**
	 * 获取对应的类名。
	 * 
	 * @param key，键值。
	 * 
	 * @return 类名，如果未找到条目则返回空。
	 */
	public String getClassName(String key) {
		TableEntry entry = getEntry(key);
		String className = null;

		if (entry != null) {
			className = entry.getClassName();
		}

		return className;
	}

	/**
	 * 获取所有的键值。
	 * 
	 * @return 键值集合。
	 */
	public Enumeration getControlKeys() {
		// Lists only literal control keys; regex patterns are not included.
		return this.m_mapMappingTable.keys();
	}

	/*
	 * 获取动态条目的名称。
	 * 
	 * @return 与路径匹配的动态条目的键值；未匹配时返回null。
	 */
	private String getDynamicEntryName(String pathKey) {

		// 获取动态条目名称。
		for (Iterator iter = this.m_mapDynamicEntryPattern.keySet().iterator(); iter.hasNext();) {
			// HashMap order is unspecified, so when several patterns match, which key is returned
			// is not defined. String.matches requires the whole path to match.
			String pattern = (String) iter.next();
			if (pathKey.matches(pattern)) {
				return (String) this.m_mapDynamicEntryPattern.get(pattern);
			}
		}

		return null;
	}

	/**
	 * 获取指定的条目。
	 * 
	 * @param key，键值。
	 * 
	 * @return 指定的条目，如果未找到则返回null。
	 */
	public TableEntry getEntry(String key) {
		if (key == null)
			return null;

		// Lookup order: exact key, first path segment with its trailing slash, last segment, then
		// dynamic patterns. Example: "/manage/ads/modifyadinfo" tries itself, "/manage/",
		// "/modifyadinfo", then each pattern.
		TableEntry entry = getEntryByControlKey(key);
		if (entry != null)
			return entry;

		// 按第一级路径查找，例如：/manage/ads/modifyadinfo 查找 /manage/。
		int slash = key.indexOf('/', 1);
		if (slash > 0) {
			entry = (TableEntry) m_mapMappingTable.get(key.substring(0, slash + 1));
		}

		// 找不到时只根据最后一级路径进行查找。
		if ((entry == null) && ((slash = key.lastIndexOf('/')) > 0)) {
			String lastKey = key.substring(slash);
			entry = (TableEntry) m_mapMappingTable.get(lastKey);
		}

		if (entry == null) {
			// 获取动态条目名称。
			String dynamicKey = getDynamicEntryName(key);
			if (dynamicKey != null) {
				entry = (TableEntry) m_mapMappingTable.get(dynamicKey);
			}
		}

		return entry;
	}

	/**
	 * 获取指定的条目。
	 * 
	 * @param key，键值。
	 * 
	 * @return 指定的条目，如果未找到则返回null。
	 */
	public final TableEntry getEntryByControlKey(String key) {
		return (TableEntry) m_mapMappingTable.get(key);
	}

	/**
	 * 获取错误码对应的代码。
	 * 
	 * @param pageKey，页面KEY值。
	 * @param key，错误码的名称。
	 * 
	 * @return 错误码；未找到条目时返回-1。
	 */
	public int getErrorCode(String pageKey, String key) {
		TableEntry currentEntry = getEntry(pageKey);
		// -1 only signals that no entry was found; otherwise the entry decides the code.
		if (currentEntry != null)
			return currentEntry.getErrorCode(key);
		else
			return -1;
	}

	/**
	 * 获取指定键值对应的错误页面。
	 * 
	 * @param key
	 *            ，键值。
	 * 
	 * @return 错误页面，如果未找到则返回null。
	 */
	public String getErrorPage(String key) {
		TableEntry entry = getEntry(key);
		if (entry != null)
			return entry.getErrorPage();
		else
			return null;
	}

	/**
	 * 获取方法名称。
	 * 
	 * @param key，键值。
	 * 
	 * @return 方法名称。
	 */
	public String getMethodName(String key) {
		String methodName = null;
		TableEntry entry = getEntry(key);
		if (entry != null)
			methodName = entry.getMethodName();

		return methodName;
	}

	/**
	 * 获取指定键值对应的跳转页面。
	 * 
	 * @param key
	 *            ，键值。
	 * 
	 * @return 跳转页面（全路径），如果未找到则返回null。
	 */
	public String getNextPage(String key) {
		return getNextPage(key, null);
	}

	/**
	 * 获取指定键值对应的跳转页面。
	 * 
	 * @param key
	 *            ，键值。
	 * @param forward
	 *            ，转向名称。
	 * 
	 * @return 跳转页面（全路径），如果未找到条目则返回null；
	 *         条目未直接定义该键值且无默认跳转页面时返回key。
	 */
	public String getNextPage(String key, String forward) {
		// A non-empty forward name is looked up on the resolved entry. Without one, an entry
		// stored under exactly this key returns its default page directly.
		TableEntry entry = getEntry(key);
		String nextPage = null;
		if (entry != null) {
			if ((forward != null) && (forward.length() != 0)) {
				nextPage = entry.getNextPage(forward);
				return nextPage;
			}

			// Only reached with a null or empty forward, which is passed on unchanged.
			boolean beContained = this.m_mapMappingTable.containsKey(key);
			if (beContained) {
				nextPage = entry.getNextPage(forward);
				return nextPage;
			}
		}

		// Here the entry was found only through a fallback, so the key's remainder after its first
		// segment is appended to the default page.
		if (entry != null) {
			nextPage = entry.getNextPage(null);
			if ((nextPage == null) || (nextPage.length() == 0)) {
				// With no default page the key itself is returned as the page.
				nextPage = key;
			} else {
				StringBuffer sb = new StringBuffer(nextPage);
				// Example: key "/manage/ads/list" resolved through "/manage/" with default page
				// "/jsp/manage/" gives idx 7 and rest "/ads/list"; the doubled slash is avoided,
				// giving "/jsp/manage/ads/list". A key with no slash after position 0 is appended
				// whole.
				int idx = key.indexOf('/', 1);
				String rest = (idx < 0) ? key : key.substring(idx);
				char chLast = nextPage.charAt(nextPage.length() - 1);
				if ((chLast == '/') && rest.startsWith("/"))
					sb.append(rest.substring(1));
				else
					sb.append(rest);

				nextPage = sb.toString();
			}
		}

		return nextPage;
	}

	/**
	 * 获取对应的权限串。
	 * 
	 * @param key
	 *            ，键值。
	 * 
	 * @return 权限串；未定义权限串的公共服务返回null；其他情况或未找到条目则返回"true"。
	 */
	public String getPermissionKey(String key) {
		String perm = null;

		TableEntry entry = getEntry(key);
		if (entry != null) {
			// A non-empty permission string wins; a public service without one yields null;
			// everything else, unknown keys included, yields "true".
			perm = entry.getPermissionKey();
			if ((perm != null) && (perm.length() > 0)) {
				return perm;
			}

			// 公共服务返回null。
			if (entry.isPublicService()) {
				return null;
			}
		}

		return "true";
	}

	/**
	 * 获取条目分组信息。
	 * 
	 * @return 返回条目分组。
	 */
	public TableEntryGroup[] getTableEntryGroup() {
		return (TableEntryGroup[]) m_lstTableEntryGroup.toArray(new TableEntryGroup[0]);
	}

	/**
	 * 获取条目分组信息。
	 * 
	 * @param groupName
	 *            ，分组名称。
	 * 
	 * @return 返回条目分组；未找到时返回null。
	 */
	public TableEntryGroup getTableEntryGroup(String groupName) {
		TableEntryGroup entryGroup;

		// Only a group whose comment is exactly one line equal to groupName matches; the first
		// such group is returned, and a null name never matches.
		for (int i = 0, len = m_lstTableEntryGroup.size(); i < len; i++) {
			entryGroup = (TableEntryGroup) m_lstTableEntryGroup.get(i);

			StringList comment = entryGroup.getComment();
			if ((comment.size() == 1) && comment.getString(0).equals(groupName)) {
				return entryGroup;
			}
		}

		return null;
	}

	/**
	 * 检查是否扫描到指定的条目。
	 * 
	 * @param key
	 *            ，键值。
	 * 
	 * @return 找到返回true；否则返回false。
	 */
	public boolean hasEntry(String key) {
		// Uses the same fallbacks as getEntry but only tests keys; the order differs, with the
		// first-segment check before the exact key, which does not change the boolean result.
		if (key == null)
			return false;

		// 按第一级路径查找，例如：/manage/ads/modifyadinfo 查找 /manage/。
		int slash = key.indexOf('/', 1);
		if ((slash > 0) && this.m_mapMappingTable.containsKey(key.substring(0, slash + 1))) {
			return true;
		}

		if (this.m_mapMappingTable.containsKey(key)) {
			return true;
		}

		// 找不到时只根据最后一级路径进行查找。
		if ((slash = key.lastIndexOf('/')) > 0) {
			String lastKey = key.substring(slash);
			if (this.m_mapMappingTable.containsKey(lastKey)) {
				return true;
			}
		}

		// 获取动态条目名称。
		String dynamicKey = getDynamicEntryName(key);
		if (dynamicKey == null) {
			return false;
		}

		return true;
	}

	/**
	 * 判断配置文件是否被修改过。
	 * 
	 * @return 返回true表示配置文件从上次加载之后有改动。
	 */
	public boolean isModified() {
		// Any difference counts, including an older time or a deleted file, for which
		// File.lastModified returns 0.
		if (m_lLastModified == m_objMappingFile.lastModified())
			return false;
		else
			return true;
	}

	/**
	 * 判断指定的条目是否公共权限，即权限串为"true"。
	 * 
	 * @param key
	 *            ，判断KEY。
	 * 
	 * @return 如果是返回true；否则返回false。
	 */
	public boolean isPublicPermission(String key) {
		// Also true for unknown keys, since getPermissionKey returns "true" for them.
		return "true".equals(getPermissionKey(key));
	}

	/**
	 * 判断指定的条目是否公共服务。
	 * 
	 * @param key
	 *            ，判断KEY。
	 * 
	 * @return 如果是返回true；否则返回false。
	 */
	public boolean isPublicService(String key) {
		// Unknown keys count as not public.
		TableEntry entry = getEntry(key);
		if (entry != null)
			return entry.isPublicService();
		else
			return false;
	}

	/**
	 * 返回存储条目时是否保存原始文件名及行号。
	 * 
	 * @return 是返回true；否则返回false。
	 */
	public boolean isSaveOrigData() {
		return this.m_bSaveOrigData;
	}

	/**
	 * 加载Mapping文件数据。
	 * 
	 * @param is，输入流。
	 * @throws ECException 不是Mapping文件时抛出。
	 */
	private synchronized void load(InputStream is) throws IOException, ECException {
		// synchronized so that two loads cannot interleave their clearing and filling of the
		// shared tables.
		ConfLineReader confReader = new ConfLineReader(is);
		int len;
		String line;
		int lineNo = 0;
		StringList comment = new StringList();

		int groupStatus = 0;
		TableEntryGroup tableGroup = null;
		this.m_lstComment.clear();
		m_lstTableEntryGroup.clear();
		this.m_mapMappingTable.clear();
		this.m_mapDynamicEntryPattern.clear();

		while ((len = confReader.readLine()) >= 0) {
			line = confReader.getString(len);
			// Only the very first line is checked: its first character is dropped, the rest
			// trimmed, and a match aborts the load with ECException.
			if ((lineNo == 0) && confReader.isCommentLine()) {
				// 首行为该标题的不是Mapping文件。
				line = line.substring(1).trim();
				if (line.equals("e-Commerce System")) {
					throw new ECException("非Mapping文件！");
				}
			}
			// lineNo is incremented before the entry is built, so entries receive 1-based line
			// numbers.
			lineNo++;

			// groupStatus 1 means inside a group header between two separator lines. The first
			// separator closes the previous group and opens a new one; the second returns to
			// status 0.
			if (confReader.isCommentSeparateLine()) {
				if (groupStatus == 0) {
					groupStatus = 1;
					if (tableGroup != null) {
						// A header block seen before any entry, with no entries of its own,
						// becomes the file comment; the field then refers to that group's comment
						// list.
						if ((this.m_mapMappingTable.size() == 0) && (tableGroup.getTableEntrySize() == 0)) {
							this.m_lstComment = tableGroup.getComment();
						} else {
							m_lstTableEntryGroup.add(tableGroup);
						}
					}

					tableGroup = new TableEntryGroup(this);
				} else {
					groupStatus = 0;
				}
			} else if (confReader.isCommentLine()) {
				// Inside a header the comment belongs to the group; otherwise it is held for the
				// next entry.
				if (groupStatus == 1) {
					tableGroup.addComment(line);
				} else {
					comment.add(line);
				}
			} else {
				// Any non-comment line, blank or not, ends a header, so a separator after a blank
				// line opens a new group instead of closing the old one.
				groupStatus = 0;

				if (line.length() > 0) {
					// Entries that appear before any separator get an implicit group.
					if (tableGroup == null) {
						tableGroup = new TableEntryGroup(this);
					}

					TableEntry entry = new TableEntry(tableGroup, line, comment
							.toStringArray(), this.m_bSaveOrigData, lineNo);
					String key = entry.getControlKey();
					// The bad line is logged and skipped; the pending comments are not cleared, so
					// they attach to the next valid entry.
					if ((key == null) || (key.length() == 0)) {
						key = "Mapping数据错误：" + line;
						logger.error(key);
						continue;
					}

					String dynamicKey = entry.getDynamicEntryPattern();

					// A later line with the same control key replaces the earlier entry in the
					// table.
					this.m_mapMappingTable.put(entry.getControlKey(), entry);
					if (dynamicKey != null) {
						this.m_mapDynamicEntryPattern.put(dynamicKey, entry
								.getControlKey());
					}

					comment.clear();
				}
			}
		}

		// The last open group is always kept as a group, so a file holding only a header block
		// keeps it as a group and not as the file comment.
		if (tableGroup != null) {
			m_lstTableEntryGroup.add(tableGroup);
		}
	}

	/**
	 * 重新读取并保存Mapping文件。
	 * 
	 * 用法：java com.ecommerce.util.MappingTable Mapping文件 [-orig]
	 * 
	 * @param args，Mapping文件全路径；-orig表示按条目原始数据保存。
	 * 
	 * @throws IOException
	 */
	public static void main(String[] args) throws IOException {
		if (args.length <= 0) {
			return;
		}

		String message;
		String fileName = null;
		boolean saveOrig = false;
		// "-orig" is accepted in any case and any position; the first other argument is the file
		// name and the rest are ignored.
		for (int i = 0; i < args.length; i++) {
			if ("-orig".equalsIgnoreCase(args[i])) {
				saveOrig = true;
			} else if (fileName == null) {
				fileName = args[i];
			}
		}

		if (fileName == null) {
			return;
		}

		File file = new File(fileName);
		if (!file.exists()) {
			System.out.println("Mapping文件不存在：" + file.getAbsolutePath());
			System.exit(1);
			return;
		}

		// A config.properties beside the mapping file configures the platform first; a failure
		// there is logged and processing continues.
		File homeFile = file.getParentFile();
		if (homeFile != null) {
			File cfgFile = new File(homeFile, "config.properties");

			if (cfgFile.exists()) {
				// 加载同目录下的平台配置。
				Platform.setConfigFile(cfgFile.getAbsolutePath());
				try {
					Platform.load();
				} catch (ECException ex) {
					logger.error("初始化核心平台失败：" + ex.getMessage());
				}
			}
		}

		// This call lies outside the try block, so an unreadable file ends main with the
		// IOException.
		MappingTable mapTable = new MappingTable(file, saveOrig);

		System.out.println("Mapping文件：" + file.getAbsolutePath());
		try {
			// Rereads the file and writes it back; the outcome is printed, and exceptions are
			// printed and logged instead of propagating.
			mapTable.reload();
			boolean result = mapTable.save();
			message = (saveOrig ? "按条目原始数据保存Mapping文件：" : "保存Mapping文件：");
			message += file.getAbsolutePath() + (result ? "成功" : "失败") + '！';
			System.out.println(message);
		} catch (Exception ex) {
			System.err.println("处理异常：" + ex.getMessage());
			logger.error("处理异常！", ex);
		}
	}

	/**
	 * 解析原始数据，生成TableEntry表，并记录含变量条目的匹配模式。
	 * 
	 * @param rawTable，原始数据表。
	 * @param keyPrefix，键值前缀，仅处理以此开头的键值；为null时处理全部。
	 * @return 解析得到的TableEntry表。
	 */
	protected Hashtable parseRawTable(Hashtable rawTable, String keyPrefix) {
		// Clears all existing patterns, so afterwards only patterns from keys processed here
		// remain. Each raw value is a comma-separated token list.
		Hashtable table = new Hashtable(rawTable.size());
		m_mapDynamicEntryPattern.clear();

		String key;

		for (Enumeration items = rawTable.keys(); items.hasMoreElements();) {
			boolean hasPath = false, hasParam = false, hasMethod = false, pubSSL = false, pubLogin = true;
			int loginFlagIndex = -1;
			int securityFlagIndex = -1;
			String className = null;
			String methodName = null;
			String nextPage = "";
			String errorPage = null;
			StringList comments = new StringList();
			key = (String) items.nextElement();

			// When keyPrefix is set, keys not starting with it are skipped and get neither an entry
			// nor a pattern.
			if ((keyPrefix != null) && !key.startsWith(keyPrefix))
				continue;

			StringTokenizer st = new StringTokenizer(((String) rawTable.get(key)), ",");
			final int count = st.countTokens();
			if (count <= 0)
				continue;

			String tmp;
			Hashtable codes = null;
			Hashtable forwards = null;
			String[] data = new String[count];

			// First pass classifies tokens: '/' marks a path, then '=' a parameter, then '.' a
			// method-like token; "null" and empty become null, true/false/1/0 are the login flag
			// normalised to "1"/"0", and ssl/nossl the security flag. A repeated flag keeps the
			// last index.
			for (int i = 0; i < count; i++) {
				tmp = st.nextToken().trim();
				data[i] = tmp;
				String lowerToken = tmp.toLowerCase();

				if (lowerToken.indexOf('/') >= 0) {
					hasPath = true;
				} else if (lowerToken.indexOf('=') >= 0) {
					hasParam = true;
				} else if (lowerToken.indexOf('.') >= 0) {
					hasMethod = true;
				} else if (lowerToken.equals("null")) {
					data[i] = null;
				} else if (lowerToken.equals("true") || lowerToken.equals("false")
						|| lowerToken.equals("1") || lowerToken.equals("0")) {
					loginFlagIndex = i;
					if (lowerToken.equals("true"))
						data[i] = "1";
					else if (lowerToken.equals("false"))
						data[i] = "0";
				} else if (lowerToken.equals("ssl")) {
					securityFlagIndex = i;
					data[i] = "1";
				} else if (lowerToken.equals("nossl")) {
					securityFlagIndex = i;
					data[i] = "0";
				} else if (lowerToken.length() == 0) {
					data[i] = null;
				}
			}

			// Second pass assigns tokens by position. Example: "Cmd, save, 1, /jsp/ok.jsp" has the
			// login flag at 2, so data[1] becomes the method, position 2 sets pubLogin true, and
			// case 3 takes data[3] as the next page.
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < count; i++) {
				int eq, qm;
				// Flag tokens occupy their position; pubLogin defaults to true and pubSSL to false
				// when the flag is absent.
				if (i == loginFlagIndex) {
					pubLogin = "1".equals(data[i]);
				} else if (i == securityFlagIndex) {
					pubSSL = "1".equals(data[i]);
				} else if ((loginFlagIndex >= 0) && (i == loginFlagIndex + 1)
						&& ((data[i] == null) || (data[i].indexOf('/') < 0))) {
					if (data[i] != null) {
						sb.append(data[i]);
					}
				} else if ((data[i] != null) && ((eq = data[i].indexOf('=')) > 0)
						&& (((qm = data[i].indexOf('?')) < 0) || (qm > eq))) {
					String param = data[i].substring(0, eq).trim();
					String value = data[i].substring(eq + 1).trim();
					// A value of "null" in any case stores an empty forward.
					if ("null".equalsIgnoreCase(value))
						value = "";

					if (param.length() > 0) {
						if (forwards == null) {
							forwards = new Hashtable();
						}
						int colon;
						// The form "name:code=value" also records an error code. Example:
						// "err:101=/jsp/err.jsp" stores err->101 in codes and err->/jsp/err.jsp in
						// forwards. A non-numeric code is logged, and the parameter is kept without
						// a code.
						if ((colon = param.indexOf(':')) >= 0) {
							String paramName = param.substring(0, colon).trim().toLowerCase();
							if (codes == null) {
								codes = new Hashtable();
							}
							String codeS = param.substring(colon + 1).trim();
							try {
								int code = Integer.parseInt(codeS);
								codes.put(paramName, new Integer(code));
							} catch (Exception ex) {
								logger.fatal("跳转错误代码错误：" + param + "=" + value);
							}

							param = paramName;
						} else {
							param = param.toLowerCase();
						}

						forwards.put(param, value);
					}
				} else {
					// Example: "ShopCommand, list, /jsp/list.jsp, /jsp/err.jsp" with no flags
					// gives class ShopCommand, method list, next page /jsp/list.jsp (case 2, since
					// data[1] has no '/'), and error page /jsp/err.jsp (case 3).
					switch (i) {
					case 0: {
						if ((data[0] != null) && (data[0].indexOf('/') >= 0)) {
							nextPage = data[0];
						} else {
							className = data[0];
						}

						break;
					}

					case 1: {
						// When either flag sits after position 1, data[1] is always the method
						// name.
						if (((loginFlagIndex >= 0) && (loginFlagIndex > 1))
								|| ((securityFlagIndex >= 0) && (securityFlagIndex > 1))) {
							methodName = data[1];
						} else if (count == 2) {
							nextPage = data[1];
						} else if ((loginFlagIndex == 0)
								&& ((data[1] == null) || (data[1].indexOf('/') < 0))) {
							if (data[1] != null) {
								if (sb.length() > 0)
									sb.append(',');
								sb.append(data[1]);
							}
						} else if ((loginFlagIndex < 0) && (className != null)) {
							methodName = data[1];
						} else if ((nextPage != null)
								&& (nextPage.length() <= 0)) {
							nextPage = data[1];
						} else {
							errorPage = data[1];
						}

						break;
					}

					case 2: {
						// If position 1 was already a path, position 2 is the error page;
						// otherwise it is the next page.
						if ((data[1] != null) && (data[1].indexOf('/') >= 0)) {
							errorPage = data[2];
						} else {
							nextPage = data[2];
						}

						break;
					}

					case 3: {
						if (loginFlagIndex == 2) {
							if ((data[2] != null) && (data[2].indexOf('/') >= 0)) {
								if (data[3] != null) {
									if (sb.length() > 0)
										sb.append(',');
									sb.append(data[3]);
								}
							} else {
								nextPage = data[3];
							}
						} else {
							errorPage = data[3];
						}

						break;
					}
					default: {
						// Tokens from position 4 on are appended to sb only when the list has no
						// path, parameter or dotted token and no class or method was set;
						// otherwise they fill the next page, then the error page.
						if (!hasPath && !hasParam && !hasMethod
								&& (className == null) && (methodName == null)) {
							if (data[i] != null) {
								if (sb.length() > 0)
									sb.append(',');
								sb.append(data[i]);
							}
						} else if ((nextPage != null)
								&& (nextPage.length() == 0)) {
							nextPage = data[i];
						} else if (errorPage == null) {
							errorPage = data[i];
						} else {
							// Once nextPage and errorPage are both set, any further positional
							// token aborts the whole parse with IllegalArgumentException.
							StringBuffer stringBuf = new StringBuffer();
							stringBuf.append("mapping-file ");
							stringBuf.append(m_objMappingFile != null ? m_objMappingFile.getAbsolutePath() : "");
							stringBuf.append("有错误：");
							stringBuf.append(key);
							stringBuf.append(" -> ");
							stringBuf.append((String) rawTable.get(key));
							stringBuf.append(" count=");
							stringBuf.append(count);
							stringBuf.append(" 第");
							stringBuf.append(i);
							stringBuf.append("个值有误！");

							tmp = stringBuf.toString();
							logger.fatal(tmp);
							throw new IllegalArgumentException(tmp);
						}
						break;
					}
					}
				}
			}

			if (className == null) {
				className = "NullCommand";
			}

			if (methodName == null) {
				methodName = "forward";
			}

			// Only an empty next page gets the default; one set to null by a "null" token, as in
			// "Cmd, run, null", stays null.
			if ((nextPage != null) && (nextPage.length() == 0)) {
				nextPage = "/jsp/common/ok.jsp";
			}

			TableEntry entry = new TableEntry(
				key, className, methodName, pubSSL, pubLogin, sb.toString(), nextPage, errorPage, forwards, codes, comments
			);

			// 检查是否存在可配置参数。
			int pos, varEnd;
			if (key.indexOf(VARSPLIT) >= 0) {
				// 变量不能连着写，如：/common/%var1%%var2%
				if (key.indexOf(VARSPLITERROR) >= 0) {
					logger.fatal("配置错误！两个变量间需要有分隔。" + key);
				}

				String tmpKey = key;
				// Backslashes and dots are escaped so they match literally in the regular
				// expression.
				tmpKey = StringUtils.replace(tmpKey, "\\", "\\\\");
				tmpKey = StringUtils.replace(tmpKey, ".", "\\.");

				for (pos = tmpKey.indexOf(VARSPLIT); pos >= 0;) {
					varEnd = tmpKey.indexOf(VARSPLIT, pos + 1);
					// An unmatched '%' ends substitution and leaves the rest of the key as is.
					if (varEnd <= pos)
						break;

					// 替换变量后内容为正则形式。
					tmpKey = StringUtils.replace(tmpKey, tmpKey.substring(
							pos, varEnd + 1), ".*");

					// 从替换后的位置继续查找下一个变量。
					pos = tmpKey.indexOf(VARSPLIT, pos + 2);
				}

				// 合并连续的通配部分。
				do {
					// Each loop repeats until a pass no longer shortens the string.
					pos = tmpKey.length();
					tmpKey = StringUtils.replace(tmpKey, ".*/.*", ".*");
				} while (pos != tmpKey.length());
				do {
					pos = tmpKey.length();
					tmpKey = StringUtils.replace(tmpKey, "/.*/", "/.*");
				} while (pos != tmpKey.length());

				tmpKey = StringUtils.replace(tmpKey, "//", "/");
				// A key ending in '/' also matches deeper paths: "/cat/%c%/" gives "/cat/.*" after
				// merging, then "/cat/.*.*".
				if (key.charAt(key.length() - 1) == '/') {
					tmpKey += ".*";
				}
				this.m_mapDynamicEntryPattern.put(tmpKey, key);
			}

			table.put(key, entry);
		}

		return table;
	}

	/**
	 * 加载Mapping文件数据。
	 * 
	 * @throws IOException
	 */
	public void reload() throws IOException {
		try {
			InputStream is = new FileInputStream(this.m_objMappingFile);
			// The stream is closed even when load throws. Because load clears the tables first, a
			// failure leaves only what was read before it.
			try {
				load(is);
			} finally {
				is.close();
			}

			// Recorded only after a successful load, so after a failure isModified keeps reporting
			// a change.
			m_lLastModified = m_objMappingFile.lastModified();
			logger.info(m_objMappingFile.getAbsolutePath() + "加载完成，有效Mapping数量："
					+ this.m_mapMappingTable.size() + "分组数量："
					+ m_lstTableEntryGroup.size());
		} catch (IOException ioe) {
			String msg = "读取Mapping文件";
			msg += (m_objMappingFile != null ? m_objMappingFile.getAbsolutePath() : "");
			msg += "异常：";
			msg += ioe.getMessage();
			logger.error(msg);

			throw ioe;
		} catch (ECException ex) {
			logger.error("加载Mapping文件：" + m_objMappingFile.getAbsolutePath()
					+ "失败：" + ex.getMessage());
			// ECException is passed to callers as an IOException carrying the same message.
			throw new IOException(ex.getMessage());
		}
	}

	/**
	 * 保存Mapping文件数据。
	 * 
	 * @return 保存成功返回true；否则返回false。
	 */
	public synchronized boolean save() {
		OutputStream os = null;
		try {
			// The backup name is the path followed by the file's modification date as
			// ".yyyy-MM-dd"; it is made by renaming only when that backup does not yet exist,
			// otherwise the file is just overwritten.
			if (m_objMappingFile.exists()) {
				// 保存之前做个备份文件。
				DateFormat dateform = new SimpleDateFormat(
						".yyyy-MM-dd");
				String path = m_objMappingFile.getAbsolutePath();
				File bakFile = new File(path
						+ dateform
								.format(new Date(m_objMappingFile.lastModified())));
				if (!bakFile.exists()) {
					m_objMappingFile.renameTo(bakFile);
				}
			}

			// Opening the stream creates the file or truncates it before anything is written.
			os = new FileOutputStream(m_objMappingFile);
			// The file is written in UTF-8, the encoding load reads. The file comment block is
			// framed by two lines of 87 '#' and followed by a blank line, then each group's text is
			// written.
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
					os, "UTF-8"));

			int len = 0;

			// 写注释信息。
			if ((len = m_lstComment.size()) > 0) {
				int i = 0;

				// 首端线。
				for (i = 0; i < COMMENT_SEPARATE_LINE_CHAR_NUM; i++)
					writer.write('#');
				writer.newLine();

				for (i = 0; i < len; i++) {
					writer.write("# ");
					writer.write(m_lstComment.getString(i));
					writer.newLine();
				}

				// 末端线。
				for (i = 0; i < COMMENT_SEPARATE_LINE_CHAR_NUM; i++)
					writer.write('#');
				writer.newLine();

				writer.newLine();
			}

			// 写配置信息。
			for (int i = 0, size = m_lstTableEntryGroup.size(); i < size; i++) {
				// Each group's text is followed by a line break.
				writer.write(m_lstTableEntryGroup.get(i).toString());
				writer.newLine();
			}

			writer.flush();

			return true;
		} catch (IOException ex) {
			String msg = "保存Mapping文件异常";
			if (m_objMappingFile != null) {
				msg += "：";
				msg += m_objMappingFile.getAbsolutePath();
			} else {
				msg += "。";
			}

			logger.error(msg, ex);
			System.err.println(msg + "\r\n" + ex.getMessage());
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (Exception ex) {
				}
			}
		}

		return false;
	}

	/**
	 * 设置注释信息，原有注释信息会被清除。
	 * 
	 * @param comment
	 *            ，注释信息。
	 */
	public void setComment(StringList comment) {
		// Each line passes through addComment, so leading "#" or "# ", trailing spaces, tabs and
		// '#' are stripped, and lines left empty are dropped; null just clears.
		this.m_lstComment.clear();
		if (comment != null) {
			for (int i = 0, len = comment.size(); i < len; i++) {
				addComment(comment.getString(i));
			}
		}
	}

	/**
	 * 设置条目存储时是否保存原始文件名及行号。
	 * 
	 * @param saveOrigData
	 *            ，是否保存原始数据。
	 */
	public void setSaveOrigData(boolean saveOrigData) {
		this.m_bSaveOrigData = saveOrigData;
	}

	/**
	 * 所有条目信息。
	 * 
	 * @return 字符串形式的说明信息。
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		Enumeration items = this.m_mapMappingTable.keys();
		while (items.hasMoreElements()) {
			String key = (String) items.nextElement();
			// Every key comes from the table itself, so getEntry finds it on the exact-key step
			// and never returns null here; the lines follow Hashtable order.
			TableEntry entry = getEntry(key);
			sb.append(key);
			sb.append(" = ");
			sb.append(entry.getClassName());
			sb.append(", ");
			sb.append(entry.getMethodName());
			sb.append(", ");
			sb.append(entry.isPublicService());
			sb.append(", ");
			sb.append(entry.getNextPage());
			sb.append('\n');
		}

		return sb.toString();
	}
}
