/*
 * Turns one line of a mapping file of the form "controlKey=values" into a command class, method
 * name, SSL and public-service flags, permission keys, default next page, error page, forwards and
 * their HTTP error codes. It then answers per-request questions: fillAttribute copies %var% parts
 * of the URI into request attributes, the getNextPage overloads resolve a forward name to a page,
 * and the hasPermission overloads check the scheme, the session and PermissionManager. Both the
 * line parser and the field constructor end in setTableEntry, which normalizes every field and
 * builds the dynamic-entry pattern. When a line parses and an owner is given, the entry adds
 * itself to that TableEntryGroup. toString writes the entry back in mapping-file form, comments
 * first.
 */
package com.ecommerce.util;

import com.business.b2c.util.StringList;
import com.business.b2c.util.StringUtils;
import com.ecommerce.data.SessionUser;
import com.ecommerce.permission.Permission;
import com.ecommerce.permission.PermissionManager;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/** 本类主要是封装mapping-file中的一个变量行 
 */
public class TableEntry {
    /**
     * The logger name comes from loadClass, so a failed lookup surfaces during class
     * initialization as NoClassDefFoundError instead of a checked exception.
     */
    private static final Logger logger = Logger.getLogger(loadClass(
			"com.ecommerce.util.TableEntry").getName());
    
    /** 重定向页面的前缀字符串 */
    public static final String REDIRECT_PAGE_PREFIX = "redirect:";
    /**
     * Equals the length of "redirect:", which is 9 characters, so it has to change whenever
     * REDIRECT_PAGE_PREFIX changes.
     */
    public static final int REDIRECT_PAGE_PREFIX_LEN = 9;

    /**
     * Delimits configuration variables in page texts: replaceConfigVar replaces "$name$" with the
     * Configuration value for name.
     */
    public static final char CHAR_SPLIT_CONFIG_VAR = '$';

	//only one instance such empty map 
	private static final Hashtable EMPTYMAP;

	/** 此entry所属的组 */
	private TableEntryGroup m_objOwner;
		
	/** mapping文件中此行的原始记录 */
	private String m_strOrigData;
	
	/** 该条记录的控制键 */
	private String m_strControlKey;
    
    /** 是行号，若小于等于0的非法值，均置为－1，表示没有行号。 */
    private int m_nLineNumber = -1;
	
	/** 控制键中含'/'的个数*/
	private int m_nSlash = -1;
	
	/** 该Command的全限定类名 */
	private String m_strClassName;
	
	/** 该Command的逻辑方法名称 */
	private String m_strMethodName;
	
	/** 该Command是否必须用https协议访问
	 */
	private boolean m_bNeedSSL = false;
    
    /** m_bNeedSSL字段值是否来自mapping */
    private boolean m_bHasNeedSSLField = false;

	/** 该服务是否为是公共服务，若不是则需要登录后才能访问 */
	private boolean m_bPublicService = false;
	
	/** 下一页 */
	private String m_strNextPage;
	
	/** 该服务的操作权限。
	 * 它无论传的是什么值，在赋值后都会转化为标准格式的permission key串
	 * 当permission key=null 或者等于"null" 或长度为0，则记录为null,表示服务不干涉权限。
	 * 若为多个时，输出为逗号分隔的标准Permission key
	 */
	private String m_strPermissionKey;

    /**
     * The keys of m_strPermissionKey split on ',', '|' or ';' and trimmed, or null when there is
     * no key; the hasPermission overloads grant access as soon as any one key matches.
     */
    private String[] m_arrayPermissionKey;

	/** 错误页面，可以为空，以表示此逻辑无错误处理页面。
	 */
	private String m_strErrorPage;
	
	/** 动态表项的匹配模式：控制键中的%变量以.*替代 */
	private String m_strDynamicEntryPattern;
	/** 转向映射，键为小写的forward名称，值为转向页面 */
	private Hashtable m_mapForward;
	/** 所有结果转向名称键，经排序后的列表，不一定是所有m_mapForward中的元素，
	 * 只是最初构造时的记录。*/
	private StringList m_lstForwardName;
    
    /** 结果的键为forward的名称（忽略字母大小写），值为错误代码。 */
    private Hashtable m_mapErrorCode;
    
    /**
     * Holds comment lines with the leading "#" and trailing blanks already removed by addComment;
     * toString writes each one back with a "# " prefix.
     */
    private StringList m_lstComment = new StringList();

	/** 是否是动态表项 */
	private boolean m_bDynamicEntry;

	static {
		// A single instance is shared by every entry that has no forwards or error codes, so that
		// lookups never need a null check; anything put into it would show up in all of those
		// entries.
		EMPTYMAP = new Hashtable();
	}
	
	/**
	 * @param	objOwner	此entry所属的组，解析成功后此entry会被加入其中。
	 * @param	line	某行变量，格式："controlKey=className,methodName,..."
	 * 其controlKey，className，methodName，nextPage，errorPage中的字符型数据两边的空格会被去掉，
	 * forwardkey,forwardpage前后的空格也会被去掉。
	 */
	public TableEntry(TableEntryGroup objOwner, String line) {
		// Keeps no comments, does not keep the original line and stores line number -1.
		this(objOwner, line, null, false);
	}
	public TableEntry(TableEntryGroup objOwner, String line, String []arrayComment) {
		this(objOwner, line, arrayComment, false);
	}
	public TableEntry(TableEntryGroup objOwner, String line, String []arrayComment,
			boolean bKeepOrigData) {
		this(objOwner, line, arrayComment, bKeepOrigData, -1);
	}
    /**
     * @param line 若是空串或为null，则只加入arrayComment作注释
     * @param bKeepOrigData 是否保存line原始字符串。
     * 注：它的controlKey，className，methodName，nextPage，errorPage中的字符型数据两边的空格会被去掉，
     * forwardkey,forwardpage前后的空格也会被去掉。
     */    
    public TableEntry(TableEntryGroup objOwner, String line, String []arrayComment,
            boolean bKeepOrigData, int lineNumber) {
        // Stored as given; unlike setLineNumber, values of zero or below are not mapped to -1
        // here.
        m_nLineNumber = lineNumber;
        if (line != null && line.length() > 0) {
            // Only the first '=' splits key from values, so later '=' signs stay in the values,
            // where they mark forwards. A line without '=', or one that starts with it, is not
            // parsed, leaves every parsed field null, and still keeps its comments.
            int separater = line.indexOf('=');
            if (separater > 0 &&
                parse(line.substring(0, separater).trim(),
                    line.substring(separater + 1, line.length())) && objOwner != null) {
                // The owner is set only when parsing succeeded and an owner was given, so delete()
                // returns false for an entry whose line did not parse.
                m_objOwner = objOwner;
                objOwner.addTableEntry(this);
            }
            // The original line is kept even when parsing failed, and toString then writes it back
            // verbatim instead of rebuilding it.
            if (bKeepOrigData) {
                m_strOrigData = line;
            }
        }
        setComment(arrayComment);
    }
    
	/**
	 * @see setTableEntry
	 */
	public TableEntry (String strControlKey, String strClassName, String strMethodName,
			boolean bNeedSSL, boolean bIsPublicService, String strPermissionKey,
			String strNextPage, String strErrorPage, Hashtable mapForward,
			Hashtable mapErrorCode, StringList lstComment) {
		// Passes bHasNeedSSLField as false, so toString writes "SSL" only when SSL is needed. The
		// forward-name list is null, so getAllForwardName falls back to the keys of the map.
		setTableEntry(strControlKey, strClassName, strMethodName, bNeedSSL, false,
			bIsPublicService, strPermissionKey, strNextPage, strErrorPage, mapForward,
			null, mapErrorCode);
        setComment(lstComment);
	}
	/**
	 * 加入一行注释。
	 * <br>开头的'#'（及紧随其后的一个空格）会被去掉，
	 * 结尾的空格、制表符及'#'也会被去掉；结果为空则不加入。
	 */
	public final void addComment(String strComment) {
	    // Example: "# note ##  " loses "# " and then the trailing ' ', ' ', '#', '#' and ' ',
	    // which leaves "note". A line made only of '#' and blanks ends up empty and is not added.
	    int len = 0;
	    if (strComment != null && (len = strComment.length()) > 0) {
	        StringBuffer result = new StringBuffer(strComment);
	        if (result.charAt(0) == '#') {
	            if (len > 1 && result.charAt(1) == ' ') {
	                result.delete(0, 2);
	                len -= 2;
	            } else {
	                result.delete(0, 1);
	                --len;
	            }
	        }
	        // len always equals result.length(), so charAt(len - 1) is the current last character
	        // while the trailing characters are removed.
	        for (char ch; len > 0 && ((ch = result.charAt(len -1)) == ' ' ||
	                ch == '\t' || ch == '#'); --len) {
	            result.delete(len - 1, len);
	        }
	        if (result.length() > 0) {
	            m_lstComment.add(result);
	        }
	    }
	}
	/**
	 * 从所属的TableEntryGroup中删除此项。
	 * @return true if deleted this TableEntry, false if it has no owner
	 * or the owner did not delete it.
	 */
	public boolean delete() {
	    // Deletion counts as done only when deleteTableEntry returns a non-null value.
	    if (m_objOwner != null) {
	        if (m_objOwner.deleteTableEntry(this) == null) {
	            return false;
	        } else {
	            return true;
	        }
	    } else {
	        return false;
	    }
	}
	/**
	 * Fill the request's attributes of dynamic data (marked with '%') in
	 * the control key with the request path information.<br>
	 * For example, control key is "/do/order/%id%/submit" and the request Url is
	 * "/do/order/2343/submit", then the attribute "id" gets the value 2343.
	 */
	public void fillAttribute(javax.servlet.http.HttpServletRequest request,
		String requestURI) {
		int pos = m_strControlKey.indexOf('%');
		int start = 0;
		int matched = 0;
		int varEnd;
		// Walks the %name% variables of the control key from left to right. start is where the
		// literal text before the current variable begins in the key, and matched is how far the
		// URI has been consumed. Example: key "/do/order/%id%/submit" and URI
		// "/do/order/2343/submit" give pos 10, varEnd 13, separator "/submit", valueStart 10 and
		// end 14, so "id" gets "2343".
		while (pos >= 0 && (varEnd = m_strControlKey.indexOf('%', pos + 1)) >= pos) {
			String name = m_strControlKey.substring(pos + 1, varEnd);
            
            int nextVarStart = m_strControlKey.indexOf('%', varEnd + 1);
            if (nextVarStart < 0)  nextVarStart = m_strControlKey.length();
            // 变量之后、下一变量之前的分隔串
            String separator = m_strControlKey.substring(varEnd + 1, nextVarStart);
            int valueStart;
			// valueStart is the consumed URI length plus the literal text before this variable.
			// From the second variable on, that literal is the previous separator, because start
			// is then set just past the previous variable's closing '%'.
			if ((valueStart = matched + (pos - start)) >= requestURI.length()) return;
			int end;
			if ((end = requestURI.indexOf(separator, valueStart)) >= 0) {
				String var;
				// An empty separator (a variable at the end of the key) matches at valueStart, so
				// the value is the whole rest of the URI.
				if (end > 0 && separator.length() > 0) {
				    var = requestURI.substring(valueStart, end);
                } else {
				    var = requestURI.substring(valueStart);
                }
                // An empty value leaves any attribute already present under that name untouched.
                if (var.length() > 0) {
		    		request.setAttribute(name, var);
                }
			}
			// When the separator is missing from the rest of the URI, matching stops and later
			// variables are not filled.
			if (end < 0) return;
			matched = end;
			if (nextVarStart == m_strControlKey.length()) break;
			// When the rest of the URI, separator included, equals the end of the control key,
			// everything left is literal text and no variable remains to be filled.
			String rest = requestURI.substring(end);
			int tailStart;
			if ((tailStart = m_strControlKey.length() - rest.length()) >= 0 &&
				rest.equals(m_strControlKey.substring(tailStart, m_strControlKey.length()))) break;
			// Example with two variables: key "/a/%x%-%y%/b" and URI "/a/1-2/b". The first round
			// gives x = "1", and matched becomes 4. The second round has separator "/b" and
			// valueStart 4 + 1 = 5, so y = "2".
			pos = nextVarStart;
			start = varEnd + 1;
		}
	}
	/**
	 * forward mapping 的名字串，从小到大按字母序排列。
	 */	
	public String []getAllForwardName() {		
		// Parsed lines keep their forward names in mapping-file case, already sorted in
		// setTableEntry. Otherwise the keys of m_mapForward are returned and sorted as stored.
		if (m_lstForwardName != null) {
			return m_lstForwardName.toStringArray();
		}

        StringList list = new StringList(m_mapForward.size());
        Enumeration keyForwards = m_mapForward.keys();
        while (keyForwards.hasMoreElements()) {
            list.add(keyForwards.nextElement());
        }
        list.sort();
        return list.toStringArray();
	}
	
	/**
	 * @return 该TableEntry行中的类全名串，没有则为null
	 */
	public String getClassName() {
		return m_strClassName;
	}
    /**
     * @return 此跳转的注释。
     */
    public StringList getComment() {
        return (StringList)m_lstComment.clone();
    }	
	public String getControlKey() {
		return m_strControlKey;
	}
	/**
	 * @see com.ecommerce.util.TableEntry#m_strDynamicEntryPattern
	 */
	public String getDynamicEntryPattern() {
		return m_strDynamicEntryPattern;
	}
	/**
	 * 此结果所对应的错误代码
	 * @param forward association of the error code.
	 * @return The HTTP error code. If not specified, returns -1.
	 */
	public int getErrorCode(String forward) {
		Integer errorCode;
		// The forward name is looked up exactly as given. parse stores these keys in lower case,
		// but unlike getNextPage and hasForward this method does not lower-case the name.
		if (forward != null && (errorCode = (Integer)m_mapErrorCode.get(forward)) != null) {
			return errorCode.intValue();
		}
		return -1;
	}
	public String getErrorPage() {
		return m_strErrorPage;
	}
	/**
	 * Returns the last path segment with its leading '/'. "/do/order/submit" gives "/submit". A
	 * key whose last '/' is its first or last character, such as "/submit" or "/do/order/", comes
	 * back whole.
	 */
	public String getKey(){
		int pos;
		if ((pos = m_strControlKey.lastIndexOf('/')) > 0 &&
			pos < m_strControlKey.length() - 1)
			return m_strControlKey.substring(pos);
		return m_strControlKey;
	}
    /**
     * @return 是行号，若小于等于0，则表示没有行号，如方法调用创建生成此条目，而非来自mapping文件。
     */
    public int getLineNumber() {
        // Entries built from method calls instead of a mapping-file line carry -1 here.
        return m_nLineNumber;
    }
	/**
	 * @return 为空则表示没有方法名。
	 */
	public String getMethodName() {
		return m_strMethodName;
	}
    /**
     * The raw default page, with no forward lookup and no session-timeout handling.
     */
    String getNextPage() {
        return m_strNextPage;
    }
	/**
	 * 返回strForward对应的转向页面，找不到时返回默认的下一页。
	 * @param strForward forward名
	 * @return 跳转到的URL
	 */
	public String getNextPage(String strForward) {
		return getNextPage(strForward, true);
	}
	/**
     * 若控制键以'/'结尾且strForward为空，则把requestUrl中超出控制键层级的部分
     * 接在默认的下一页之后返回；否则返回strForward对应的页面。
	 */
	public String getNextPage(String requestUrl, String strForward) {
		if (requestUrl != null &&
			(strForward == null || strForward.length() == 0) &&
			m_strControlKey.charAt(m_strControlKey.length() - 1) == '/') {
			// A null forward skips the map lookup, so this returns m_strNextPage.
			String defaultPage = getNextPage(null);
			if (defaultPage == null || defaultPage.length() == 0) {
				// When there is no default page, the request URL itself is the result.
				return requestUrl;
			}
			StringBuffer sb = new StringBuffer(defaultPage);
			int k = 0;
			// The slash count of the control key is computed on the first call and cached, with -1
			// meaning that it has not been counted yet.
			if (m_nSlash < 0) {
				m_nSlash = 0;
				for (int i = 0; i < m_strControlKey.length(); ++i) {
					if (m_strControlKey.charAt(i) == '/') ++m_nSlash;
				}
			}
			// Finds in the URL the slash that matches the key's last slash. Example: key
			// "/do/files/" has 3 slashes, so for "/do/files/a/b.jsp" k stops at 9. A default page
			// of "/view/" then skips that slash, and "/view/" + "a/b.jsp" is built.
			int nSlash = m_nSlash;
			for (k = 0; nSlash > 0 && k < requestUrl.length(); ++k) {
				if (requestUrl.charAt(k) == '/' && --nSlash == 0) {
					break;
				}
			}
			// When the URL has fewer slashes than the key, only its last character is appended.
			if (k >= requestUrl.length()) {
				k = requestUrl.length() - 1;
			}
			if (defaultPage.charAt(defaultPage.length() - 1) == '/') ++k;
			sb.append(requestUrl.substring(k));
			if (sb.charAt(0) == '/' && (sb.length() < 2 || sb.charAt(1) != '/')) {
				sb.insert(0, '/');
			}
			return sb.toString();
		} else {
			return getNextPage(strForward);
		}
	}
	/**
	 * @param bDefaultPage 找不到strForward对应的页面时，是否返回默认页面
	 */
	public String getNextPage(String strForward, boolean bDefaultPage) {
		// Forward names are matched in lower case. A forward mapped to "null" in the file was
		// stored as "", and it counts as not found, so the default page is used instead.
		String strRedirecPage;
		if (strForward != null && strForward.length() > 0 &&
			(strRedirecPage = (String)m_mapForward.get(strForward.toLowerCase())) != null &&
			strRedirecPage.length() > 0) {
			return strRedirecPage;
		} else if (bDefaultPage) {
			// "session.timeout" is checked only after the map lookup fails, so a mapped forward of
			// that name takes precedence over the configured timeout page.
			if ("session.timeout".equals(strForward)) {
				return Configuration.get("system.http.session.timeout.redirect.page",
						"/ecAdminSessionTimeoutPage");
			} else {
				return m_strNextPage;
			}			
		} else {
			return null;
		}
	}
	/**
	 * 业务逻辑的权限key串，如permission1,permission2, …
	 * @return null-公共服务且没有权限key "true" - 没有权限限制。
	 */
	public String getPermissionKey() {
		// setTableEntry already turns empty or "null" keys into null. An entry that is not a
		// public service and has no keys therefore reports "true".
		if (m_strPermissionKey != null && m_strPermissionKey.length() > 0) {
			return m_strPermissionKey;
		} else {
			return isPublicService() ? null : "true";
		}
		
	}
	/**
	 * Return the owner of this TableEntry object.
	 * @return this instance of TableEntryGroup or null.
	 */
	public final TableEntryGroup getTableEntryGroup() {
		return m_objOwner;
	}
	public boolean hasForward(String forward) {
		if (forward != null && forward.length() > 0) {
			return m_mapForward.containsKey(forward.toLowerCase());
		} else {
			return false;
		}
	}
	/**
	 *	非公共服务时，user为null则无权限。否则，由单独的权限管理类PermissionManager
	 *决定是否有权限。<br>
	 * @return false 若无权限，若有权限，则true
	 */
	public boolean hasPermission(SessionUser user) {
		return hasPermission(null, user);
	}
	/**
	 * The checks run in a fixed order: scheme, then public service, then authenticated user, then
	 * permissions. For a public service with keys, any key present as a session attribute grants
	 * access. Otherwise the session must hold a SessionUser under "SuccessfullyAuthenticatedUser"
	 * for whom PermissionManager accepts at least one key. getSession() creates a session when
	 * none exists.
	 */
	public boolean hasPermission(HttpServletRequest request) {
		if (request == null) {
			return false;
		}
		if (m_bNeedSSL && !"https".equalsIgnoreCase(request.getScheme())) {
			return false;
		}
		SessionUser user;
		if (m_bPublicService) {
			if (m_arrayPermissionKey == null) {
				return true;
			}
			HttpSession session = request.getSession();
			for (int i = 0; i < m_arrayPermissionKey.length; ++i) {
				if (session.getAttribute(m_arrayPermissionKey[i]) != null) {
					return true;
				}
			}
			return false;
		}
		if ((user = (SessionUser)request.getSession().getAttribute(
			"SuccessfullyAuthenticatedUser")) == null) {
			return false;
		}
		if (m_arrayPermissionKey == null) {
			return true;
		}
		for (int i = 0; i < m_arrayPermissionKey.length; ++i) {
			if (PermissionManager.hasPermissionToApp(user, Permission.get(
				m_arrayPermissionKey[i]))) {
				return true;
			}
		}
		return false;
	}
	/**
	 * A null request skips the SSL check. Unlike the request-only variant, a public service with
	 * keys is decided by PermissionManager on the given user, and a null user is refused whenever
	 * keys exist.
	 */
	public boolean hasPermission(HttpServletRequest request, SessionUser user) {
		if (m_bNeedSSL && request != null && !"https".equalsIgnoreCase(request.getScheme())) {
			return false;
		}
		if (m_arrayPermissionKey == null && (m_bPublicService || user != null)) {
			return true;
		}
		if (user != null) {
			if (m_arrayPermissionKey == null) {
				return true;
			}
			for (int i = 0; i < m_arrayPermissionKey.length; ++i) {
				if (PermissionManager.hasPermissionToApp(user, Permission.get(
					m_arrayPermissionKey[i]))) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}
	/**
	 * @return 是否是动态表项(有变量)
	 * @see m_strDynamicEntryPattern
	 */
	public boolean isDynamicEntry() {
		return m_bDynamicEntry;
	}
	public boolean isNeedSSL() {
		return m_bNeedSSL;
	}
	/**
	 * @return 是否不要求任何关联permission
	 */
	public boolean isPublicPermission() {
		String strPermissionKey = getPermissionKey();
		// True when getPermissionKey returns "true", meaning a service that is not public and has
		// no keys, or a key literally written as "true".
		return "true".equals(strPermissionKey);
	}
	
	/**
	 * @return true-公共服务
	 */
	public boolean isPublicService() {
		return m_bPublicService;
	}
	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError, so callers need no checked-exception
	 * handling.
	 */
	static Class loadClass(String strClassName) {
		Class objClass;
		try {
			objClass = Class.forName(strClassName);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
		return objClass;
	}
	/**
     * 控制键不容许含有 '，'，'='字符。否则导致下次读时不能正确分解。
     * 注释中可以有这两个字符，但更好是不要有。
     */
	private boolean parse(String controlKey, String mapValue) {
		StringBuffer sbPermissionKey = new StringBuffer();
		int count;
		Hashtable mapForward = null;
        Hashtable mapErrorCode = null;
		StringList lstForwardName = new StringList();
		String strErrorPage = null;
		String className = null;
		String methodName = null;
		String nextPage = "";
		String []values;
        boolean isNeedSSL = false;
        // When no flag token is present, the service counts as public.
        boolean bIsPublicService = true;
		boolean bContainSlash = false, bContainEqual = false, bContainPoint = false;
        boolean bHasNeedSSLField = false;
		StringTokenizer st = new StringTokenizer(mapValue, ",");
		if ((count = st.countTokens()) <= 0) {
			return false;
		}
		values = new String[count];
		int iPublic = -1;
        int iNeedSSL = -1;
		int i;
		// 记录Token中包含字符的类别
		for (i = 0; i < count; i++) {
			String token = st.nextToken().trim();
			values[i] = token;
			token = token.toLowerCase();
			int pos = token.indexOf('/');
			if (pos >= 0) {
                bContainSlash = true;
                continue;
			} else if ((pos = token.indexOf('=')) >= 0) {
                bContainEqual = true;
                continue;
			} else if ((pos = token.indexOf('.')) >= 0) {
                bContainPoint = true;
                continue;
			} else if (token.equals("null")) {
                values[i] = null;
                continue;
			} else if (token.equals("true") || token.equals("false") ||
			        token.equals("1") || token.equals("0")) {
			    iPublic = i;
				values[i] = token.equals("true") ? "1" : token.equals("false") ? "0" : token;
			} else if (token.equals("ssl")) {
                values[i] = "1";
                iNeedSSL = i;
                bHasNeedSSLField = true;
            } else if (token.equals("nossl")) {
                values[i] = "0";
                iNeedSSL = i;
                bHasNeedSSLField = true;
			} else if (token.length() == 0) {
				values[i] = null;
			}
		}
		int eq, questionMark;
		// Example: "com.x.OrderCommand, submit, false, order.edit, /jsp/order.jsp, /jsp/err.jsp,
		// ok=/jsp/done.jsp". This yields class and method from positions 0 and 1, a non-public
		// service, permission "order.edit" from the slot right after the flag, a next page and an
		// error page from the default branch, and forward "ok".
		for (i = 0; i < count; i++) {
            if (i == iPublic) {
                bIsPublicService = "1".equals(values[i]);
            } else if (i == iNeedSSL) {
                isNeedSSL = "1".equals(values[i]);
            } else if (iPublic >= 0 && i == iPublic + 1 &&
                (values[i] == null || values[i].indexOf('/') < 0)) {
                if (values[i] != null) sbPermissionKey.append(values[i]);
			} else if (values[i] != null && (eq = values[i].indexOf('=')) > 0 &&
					((questionMark = values[i].indexOf('?')) < 0 || questionMark > eq)) {
                String forward = values[i].substring(0, eq).trim();
                String forwardValue = values[i].substring(eq + 1).trim();
                if ("null".equalsIgnoreCase(forwardValue)) {
                    forwardValue = "";
                }
				if (forward.length() > 0) {
					if (mapForward == null) {
						mapForward = new Hashtable();
					}
                    String mapKey;
                    int colon;
                    // "fail:404=/jsp/404.jsp" stores forward "fail" and error code 404. A code
                    // that is not a number is logged, but the forward itself is still kept.
                    if ((colon = forward.indexOf(':')) >= 0) {
                        mapKey = forward.substring(0, colon).trim().toLowerCase();
                        if (mapErrorCode == null) {
                            mapErrorCode = new Hashtable();
                        }
                        String strErrorCode = forward.substring(colon + 1).trim();
                        try {
                            mapErrorCode.put(mapKey, new Integer(strErrorCode));
                        } catch(Exception ex) {
                            logger.fatal("跳转错误代码错误：" + forward
                                + '=' + forwardValue);
                        }
                    } else {
                        mapKey = forward.toLowerCase();
                    }
					// The name list keeps the case written in the file, and the map key is
					// lower-cased.
					lstForwardName.add(colon >= 0 ? forward.substring(0, colon).trim() : forward);
					mapForward.put(mapKey, forwardValue);
					continue;
				}
			} else {
                switch(i) {
                    case 0:
                        // A first value containing '/' makes the line a pure forward. For example,
                        // "/a = /jsp/a.jsp" becomes NullCommand.forward with next page
                        // "/jsp/a.jsp".
                        if (values[0] == null || values[0].indexOf('/') < 0) {
                            className = values[0];
                        } else {
                            nextPage = values[0];
                        }
                        break;
                    case 1:
                        // When a flag comes after position 1, position 1 is the method name. With
                        // exactly two values, the second one is the next page.
                        if ((iPublic >= 0 && iPublic > 1) || (iNeedSSL >= 0 && iNeedSSL > 1)) {
                            methodName = values[1];
                        } else if (count == 2) {
                            nextPage = values[1];
                        } else if (iPublic == 0 && (values[1] == null || values[1].indexOf('/') < 0)) {
                            if (values[1] != null) {
                                if (sbPermissionKey.length() > 0) {
                                    sbPermissionKey.append(',');
                                }
                                sbPermissionKey.append(values[1]);
                            }
                        } else if (iPublic >= 0 || className == null) {
                            if (nextPage == null || nextPage.length() > 0) {
                                strErrorPage = values[1];
                            } else {
                                nextPage = values[1];
                            }
                        } else {
                            methodName = values[1];
                        }
                        break;
                    case 2:
                        // Position 2 is the next page unless position 1 already held a page, in
                        // which case it is the error page.
                        if (values[1] == null || values[1].indexOf('/') < 0) {
                            nextPage = values[2];
                        } else {
                            strErrorPage = values[2];
                        }
                        break;
                    case 3:
                        // With the flag at position 2, position 3 is the next page. If position 2
                        // held a page, position 3 is a further permission key.
                        if (iPublic == 2) {
                            if (values[2] == null || values[2].indexOf('/') < 0) {
                                nextPage = values[3];
                            } else {
                                if (values[3] != null) {
                                    if (sbPermissionKey.length() > 0) {
                                        sbPermissionKey.append(',');
                                    }
                                    sbPermissionKey.append(values[3]);
                                }
                            }
                        } else {
                            strErrorPage = values[3];
                        }
                        break;
                    default:
                        // On a line with no page, forward or dotted token and with no class or
                        // method yet, extra values are more permission keys. Otherwise they fill
                        // the next page first and then the error page. One more value throws
                        // IllegalArgumentException, which escapes the constructor.
                        if (!bContainSlash && !bContainEqual && !bContainPoint && 
                                className == null && methodName == null) {
                            if (values[i] != null) {
                                if (sbPermissionKey.length() > 0) {
                                    sbPermissionKey.append(',');
                                }
                                sbPermissionKey.append(values[i]);
                            }                          
                        } else if (nextPage != null && nextPage.length() == 0) {
                            nextPage = values[i];
                        } else if (strErrorPage == null) {
                            strErrorPage = values[i];
                        } else {
                            String msg = "mapping-file 有错误：" + controlKey + " -> " + mapValue +
                                " count=" + count + " 第" + i + "个值有误！";
                            logger.fatal(msg);
                            throw new IllegalArgumentException(msg);
                        }
                        break;
                }
            }
		}
		// Defaults are applied here: "NullCommand", "forward" and "/jsp/common/ok.jsp". A next
		// page written as "null" stays null instead.
		if (className == null) className = "NullCommand";
		if (methodName == null) methodName = "forward";
		if (nextPage != null && nextPage.length() == 0) nextPage = "/jsp/common/ok.jsp";
        setTableEntry(controlKey, className, methodName, isNeedSSL, bHasNeedSSLField,
            bIsPublicService, sbPermissionKey.toString(), nextPage, strErrorPage, mapForward,
            lstForwardName, mapErrorCode); 
        return true;
	}
    private final String replaceConfigVar(String text) {
        int startpos = -1, pos;
        StringBuffer sb = new StringBuffer();
        // Example: with home configured as "/site/", "$home$/a.jsp" builds "/site//a.jsp", and the
        // slash cleanup below then turns it into "/site/a.jsp".
        while ((pos = text.indexOf(CHAR_SPLIT_CONFIG_VAR, startpos + 1)) >= 0) {
            sb.append(text.subSequence(startpos + 1, pos));
            if ((startpos = text.indexOf(CHAR_SPLIT_CONFIG_VAR,  pos + 1)) > 0) {
                sb.append(Configuration.get(text.substring(pos +1, startpos), ""));
            } else {
                break;
            }
        }
        // Nothing was built, so text comes back as the same instance and without slash cleanup.
        if (sb.length() == 0) {
            return text;
        }
        sb.append(text.substring(startpos + 1));
		return StringUtils.replace(sb.toString(),
			new String[]{ "//", "\\\\", "\\/", "/\\"}, new String[]{"/", "\\", "/", "/"});
    }

	/**
	 * 重复调用，则以最后一次的为最终注释；为null时清空注释。
	 * @see addComment()
	 */
	public void setComment(StringList lstComment) {
	    // Each line goes through addComment, so stored comments are normalized the same way as
	    // comments read from a file.
	    m_lstComment.clear();
	    if (lstComment != null) {
	        for (int i = 0, size = lstComment.size(); i < size; ++i) {
	            addComment(lstComment.getString(i));
	        }
	    }
	}
	
	/**
	 * 重复调用，则以最后一次的为最终注释；为null时清空注释。
	 * @see addComment()
	 */
	public void setComment(String[] arrayComment) {
        m_lstComment.clear();
		if (arrayComment != null) {
		    for (String comment : arrayComment) {
				addComment(comment);
			}
		}
	}
    public void setLineNumber(int nLineNumber) {
	     // Zero and negative values are stored as -1, which means no line number.
	     m_nLineNumber = nLineNumber > 0 ? nLineNumber : -1;
	}
    
    /**
     * @see #TableEntry(String, String, String, boolean, boolean,
	 *        String, String, String, Hashtable, Hashtable, StringList)
	 */
	public void setTableEntry(String strControlKey, String strClassName,
            String strMethodName, boolean bNeedSSL, boolean bHasNeedSSLField,
			boolean bIsPublicService, String strPermissionKey, String strNextPage,
			String strErrorPage, Hashtable mapForward, StringList lstForwardName,
            Hashtable mapErrorCode) {
		// A null control key leaves the previous key and the dynamic flag unchanged, but the
		// pattern below is still rebuilt from the current key.
		if (strControlKey != null) {
			m_strControlKey = strControlKey;
			m_bDynamicEntry = m_strControlKey.indexOf('%') >= 0;
		}
		if (strClassName != null) {
			m_strClassName = strClassName.trim();
			if (m_strClassName.length() == 0) {
				 m_strClassName = null;
			}
		} else {
			m_strClassName = null;
		}
		if (strMethodName != null) {
			m_strMethodName = strMethodName.trim();
			if (m_strMethodName.length() == 0) {
				 m_strMethodName = null;
			} else {
				// Everything from '(' on is dropped, so "submit()" becomes "submit".
				int paren = m_strMethodName.indexOf('(');
				if (paren >= 0) {
					m_strMethodName = m_strMethodName.substring(0, paren);
					if (m_strMethodName.length() == 0) {
						 m_strMethodName = null;
					} else if (m_strMethodName.indexOf(')') >= 0) {
						logger.fatal("Mapping条目中的函数名不合法："
							+ strMethodName);
					}
				}
			}
		} else {
			m_strMethodName = null;
		}
        m_bNeedSSL = bNeedSSL;
        m_bHasNeedSSLField = bHasNeedSSLField;
		m_bPublicService = bIsPublicService;
		m_strPermissionKey = strPermissionKey;
        if (m_strPermissionKey != null) {
            m_strPermissionKey = strPermissionKey.trim();
            if (m_strPermissionKey.length() == 0 || 
                    m_strPermissionKey.equalsIgnoreCase("null")) {
                m_strPermissionKey = null;
                m_arrayPermissionKey = null;
            } else {
                StringBuffer sb = new StringBuffer();
                // Splits on ',', '|' or ';'. toString joins keys with " | ", and parse splits only
                // on ',', so written-back keys arrive here as one token and are split again.
                m_arrayPermissionKey = m_strPermissionKey.split(",|\\||;");
                for (int i = 0; i < m_arrayPermissionKey.length; ++i) {
                    if (i > 0) {
                        sb.append(',');
                    }
                    m_arrayPermissionKey[i] = m_arrayPermissionKey[i].trim();
                    sb.append(m_arrayPermissionKey[i]);
                }
                m_strPermissionKey = sb.toString();
            }
        } else {
            m_arrayPermissionKey = null;
        }
		m_strNextPage = strNextPage;
		if (m_strNextPage != null) {
			// The next page is trimmed and has $var$ substituted, and "null" becomes null. An
			// empty next page stays "", whereas an empty error page becomes null.
			m_strNextPage = replaceConfigVar(strNextPage.trim());
			if (m_strNextPage.equalsIgnoreCase("null")) {
				m_strNextPage = null;
			}
		}
		if (strErrorPage != null && strErrorPage.length() > 0) {
			m_strErrorPage = replaceConfigVar(strErrorPage.trim());
			if (m_strErrorPage.equalsIgnoreCase("null")) {
				m_strErrorPage = null;
			}
		} else {
			m_strErrorPage = null;
		}
		if (mapForward != null) {
			// Comparing with == works because replaceConfigVar returns the very same instance when
			// it builds nothing, so only values that changed are put back.
			m_mapForward = (Hashtable)mapForward.clone();
            String forwardValue, forwardValueNew;
			for (Enumeration entry = m_mapForward.keys(); entry.hasMoreElements();) {
				String key = (String)entry.nextElement();
                forwardValueNew = replaceConfigVar(forwardValue = (String)m_mapForward.get(key));
				if (forwardValue != forwardValueNew) {
					m_mapForward.put(key, forwardValueNew);
				}
			}
		} else {
			m_mapForward = EMPTYMAP;
		}
		if (lstForwardName != null) {
			m_lstForwardName = (StringList)lstForwardName.clone();
			m_lstForwardName.sort();
		}
		if (mapErrorCode != null) {
			// Unlike the forward map, the error-code map is stored as passed, without cloning.
			m_mapErrorCode = mapErrorCode;
		} else {
			m_mapErrorCode = EMPTYMAP;
		}
		if (m_strControlKey.indexOf('%') >= 0) {
			if (m_strControlKey.indexOf("%%") >= 0) {
				logger.fatal("配置错误！两个变量间需要有分隔。"
					+ m_strControlKey);
			}
			int varEnd = 0, pos;
			// Backslashes are escaped before dots, so the backslashes added for dots are not
			// doubled.
			String strForm = StringUtils.replace(m_strControlKey, "\\", "\\\\");
            strForm = StringUtils.replace(strForm, ".", "\\.");
			// After a replacement the ".*" sits at pos, so the next search starts at pos + 2.
			for (pos = strForm.indexOf('%'); pos >= 0 &&
				(varEnd = strForm.indexOf('%', pos + 1)) > pos;
				pos = strForm.indexOf('%', pos + 2)) {
				strForm = StringUtils.replace(strForm, strForm.substring(pos, varEnd + 1), ".*");
			}
            do {
                pos = strForm.length();
                strForm = StringUtils.replace(strForm, ".*/.*", ".*");
            } while (pos != strForm.length());
            do {
                pos = strForm.length();
                strForm = StringUtils.replace(strForm, "/.*/", "/.*");
            } while (pos != strForm.length());
			strForm = StringUtils.replace(strForm, "//", "/");
			// A control key ending in '/' also gets a trailing ".*" for any deeper path.
			if (m_strControlKey.charAt(m_strControlKey.length() - 1) == '/') {
				strForm += ".*";
			}
			m_strDynamicEntryPattern = strForm;
		} else {
			m_strDynamicEntryPattern = null;
		}
	}
	
	/**
	 * Rebuilds the line as "key = class, method[, SSL|NOSSL], public, keys, nextPage[, errorPage],
	 * name[:code]=page".
	 */
	public String toString() {
		StringBuffer strBuf = new StringBuffer(300);
		int size = m_lstComment.size();
		for (int i = 0; i < size; ++i) {
		    strBuf.append("# ").append(m_lstComment.get(i)).append("\r\n");
		}
        if (m_strOrigData == null) {
            strBuf.append(m_strControlKey).append(" = ");
            strBuf.append(m_strClassName).append(", ").append(m_strMethodName);
            // The SSL field is written when it came from the mapping or when SSL is needed, so a
            // "nossl" that was read from the file survives a round trip.
            if (m_bHasNeedSSLField || isNeedSSL()) {
                strBuf.append(", ");
                if (isNeedSSL()) {
                    strBuf.append("SSL");
                } else {
                    strBuf.append("NOSSL");
                }
            }
            // The boolean is written as "true" or "false", which parse reads back as the public
            // flag. A null next page leaves its field empty.
            strBuf.append(", ").append(m_bPublicService).append(", ");
            if (m_arrayPermissionKey != null) {
                for (int count = m_arrayPermissionKey.length, i = 0; i < count; ++i) {
                    if (i > 0) {
                        strBuf.append(" | ");
                    }
                    strBuf.append(m_arrayPermissionKey[i]);
                }
            }
            strBuf.append(", ");
            if (m_strNextPage != null) {
                strBuf.append(m_strNextPage);
            }
            String forward[] = getAllForwardName();
            if (m_strErrorPage != null) {
                strBuf.append(", ").append(m_strErrorPage);
            } else if (forward.length > 0) {
                strBuf.append(", ");
            }
            for (int i = 0; i < forward.length; ++i) {
                strBuf.append(", ").append(forward[i]);
                // Error codes and pages are looked up by the lower-cased name, which matches the
                // keys that parse stores.
                Integer nErrorCode = (Integer)m_mapErrorCode.get(forward[i].toLowerCase());
                if (nErrorCode != null) {
                    strBuf.append(':').append(nErrorCode);
                }
                strBuf.append('=').append((String)m_mapForward.
                    get(forward[i].toLowerCase()));
            }
        } else {
            strBuf.append(m_strOrigData);
        }
		return strBuf.toString();
	}
}
