/*
 * Serves as the base for web command objects: a command is built for a request and bound to the
 * servlet request, response, session and config through an init overload, then offers helpers to
 * subclasses. init stores these objects, reads the cookies and the signed-in user from the
 * session, and may parse a multipart upload and wrap the request so later parameter reads see the
 * form fields. The helpers copy parameters into objects, attributes or the session, forward or
 * redirect, stream files, write JSON, build absolute URLs and find the user's department. Helpers
 * that commit the response set the redirect flag that getIsRedirect exposes. Upload checks share
 * static extension lists built once when the class loads.
 */
package com.ecommerce.command;

import cn.net.nvq.base.Organization;

import com.business.b2c.util.StringList;
import com.business.b2c.util.StringUtils;
import com.business.util.BrowserInfo;
import com.business.util.FileOperation;
import com.business.util.MultipartHttpServletRequest;
import com.business.util.ParamUtils;
import com.business.util.Util;
import com.ecommerce.data.Role;
import com.ecommerce.data.SessionUser;
import com.ecommerce.data.User;
import com.ecommerce.servlets.CentralServlet;
import com.ecommerce.util.Configuration;
import com.ecommerce.util.JSONUtils;
import com.ecommerce.util.Platform;
import com.ecommerce.util.TableEntry;
import com.ecommerce.util.Utility;
import com.oreilly.servlet.MultipartRequest;
import com.oreilly.servlet.ServletUtils;
import com.oreilly.servlet.multipart.DefaultFileRenamePolicy;
import com.oreilly.servlet.multipart.FileRenamePolicy;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public class ParentCommand {
	  private static final Logger logger;
	  public static final String DEFAULT_JSON_CONTENT_TYPE = "application/json;charset=utf-8";
	  public static final String DEFAULT_JSON_PARAMETER_NAME = "json";
	  private static final int FILE_NAME_MAX_LENGTH_BYTE = 150;
	  /**
	   * Regexes matched against whole upload names, ignoring case. The static block fills this
	   * list with server script extensions plus any from system.upload.ext.deny. It is consulted
	   * only while g_lstExt is null.
	   */
	  private static StringList g_lstDenyExt = null;
	  /**
	   * Allow list. It stays null unless the platform was initialised at class load and
	   * system.upload.ext.allow is non-empty. When set, it replaces the deny list, and a name must
	   * match one of its patterns to pass.
	   */
	  private static StringList g_lstExt = null;
	  private static String m_strAppName;
	  private static String m_strProviderName;
	  /**
	   * Spring context shared by all commands. getBean creates it lazily under the class lock, and
	   * it stays null until a getBean call finds a contextConfigLocation.
	   */
	  private static ApplicationContext g_objSpringContext;
	  static Class parentCommandClass;
	  /**
	   * Page size from system.display.records.per.page, default 10, read in the constructor. It
	   * stays 0 when the platform was not initialised.
	   */
	  private int m_nItemsPerPage;
	  /**
	   * Set true by the helpers that write or dispatch the response: forward, sendRedirect,
	   * downloadFile and isReturnJSON. It marks the response as already handled by this command.
	   */
	  private boolean m_bIsRedirect = false;
	  /**
	   * Starts true. downloadFile clears it after setting its own short cache headers.
	   */
	  private boolean m_bIsNoCache = true;
	  private TableEntry m_objEntry;
	  private SessionUser m_objUser = null;
	  private HttpServletRequest m_objRequest;
	  /**
	   * Parsed upload for this request. Later getMultipartRequest calls return it whatever
	   * arguments they pass, so the first call decides the directory, size limit and encoding.
	   */
	  private MultipartRequest m_objMultiRequest = null;
	  private HttpServletResponse m_objResponse;
	  private HttpSession m_objSession;
	  private Cookie[] m_arrayCookie;
	  private ServletConfig m_objConfig;
	  private ServletContext m_objApplication;
	  private PageContext m_objPageContext;
	  private String m_strAppMapName;
	  /**
	   * Class objects filled on first use through loadClass, for the reflective setProp lookups.
	   */
	  static Class stringClass;
	  static Class stringArrayClass;

	  /**
	   * Runs the default constructor to get the configured page size, then the six-argument init
	   * with the source's objects. Both commands end up sharing one request, response, session,
	   * config and entry.
	   */
	  public ParentCommand(ParentCommand source)
	  {
	    this();
	    init(source.m_objRequest, source.m_objResponse, source.m_objSession, source.m_objConfig, source.m_objPageContext, source.m_objEntry);
	  }

	  public ParentCommand()
	  {
	    m_objUser = null;
	    m_objMultiRequest = null;
	    // Configuration is read only when the platform is initialised. Otherwise the page size
	    // stays 0 and the map name stays null.
	    if (Platform.isInit())
	    {
	      m_nItemsPerPage = Integer.parseInt(Configuration.get("system.display.records.per.page", "10"));
	      m_strAppMapName = Configuration.get("system.app.map.name");
	    }
	  }

	  /**
	   * Adds sid and newRoleId query parameters for the user's session. Example: url /a/list with
	   * session id 42 and role R1 gives /a/list?sid=42&newRoleId=R1. A sid already present (as
	   * Utility.hasSid reports) or the same newRoleId= pair is not added again. A null user or url
	   * returns url unchanged.
	   */
	  public String addLoginInfoToUrl(String url, SessionUser user)
	  {
	    if ((user != null) && (url != null) )
	    {
	    	StringBuffer urlBuffer = new StringBuffer(url);
	    	long sessionId = user.getUserSessionId(false);
	    	Role role = user.getCurrentRole();
	    	String roleId;
	    	// A user without a current role is logged at fatal level and still gets an empty
	    	// newRoleId value appended.
	    	if (role == null)
	    	{
	    		roleId = "";
	    		logger.fatal(new StringBuffer("用户没有分配角色：").append(user.getUserName()).append(" (").append(user.getLoginName()).append(") ID:").append(user.getUserId()).toString());
	    	}
	    	else roleId = role.getRoleId();

	    	// Session ids of 0 or below are not added.
	    	if ((sessionId > 0) && !Utility.hasSid(urlBuffer, sessionId))
	    	{
	    		// A '?' counts as the query start only past the first character. Without one, '?'
	    		// is appended; otherwise '&'.
	    		if (urlBuffer.indexOf("?") <= 0) urlBuffer.append('?'); else urlBuffer.append('&');
	    		urlBuffer.append("sid=").append(sessionId);
	    	}

	    	if (urlBuffer.indexOf(new StringBuffer("newRoleId=").append(roleId).toString()) < 0) 
	    	{
	    		if (urlBuffer.indexOf("?") <= 0) urlBuffer.append('?'); else urlBuffer.append('&');
	    		urlBuffer.append("newRoleId=").append(roleId);
	    	}
	    	return urlBuffer.toString();
	    }
	    return url;
	  }

	  /**
	   * Returns true when an upload name is acceptable. With an allow list the name must match an
	   * allow pattern; otherwise it must match no deny pattern. In both cases it must contain none
	   * of ; : backslash / * ? " < > |. Example with only the deny list: report.JSP fails on
	   * .+\.jsp (case is ignored), a:b.txt fails the character check, and notes.txt passes.
	   */
	  protected final boolean checkFileName(String fileName)
	  {
	    // with an allow list every name is rejected unless it matches; otherwise only denied extensions are rejected
	    boolean rejected = g_lstExt != null;
	    int i;
	    if (g_lstExt != null)
	    {
	    	for (i = 0; i < g_lstExt.size(); i++)
	    	{
	    		if (matchesFileName(fileName, g_lstExt.getString(i)))
	    		{
	    			rejected = false;
	    			break;
	    		}
	    	}
	    }
	    else
	    {
	    	for (i = 0; i < g_lstDenyExt.size(); i++)
	    	{
	    		if (matchesFileName(fileName, g_lstDenyExt.getString(i)))
	    		{
	    			rejected = true;
	    			break;
	    		}
	    	}
	    }
	    // The character test runs only on names the lists accepted, since a rejected name needs no
	    // further test.
	    if ((!(rejected)) && (fileName.matches("^.*[;:\\\\/*?\"<>|]+.*$"))) rejected = true;
	    return  !rejected;
	  }

	  /**
	   * Requires a match of the whole name, ignoring case. The pattern is compiled again on each
	   * call.
	   */
	  private static boolean matchesFileName(String name, String regex)
	  {
	    return Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(name).matches();
	  }

	  /**
	   * Turns a missing class into NoClassDefFoundError, an Error. This lets the static block and
	   * the lazy Class fields use it without handling checked exceptions.
	   */
	  static Class loadClass(String className)
	  {
	    try
	    {
	    	return Class.forName(className);
	    }
	    catch (ClassNotFoundException classnotfoundexception)
	    {
	    	throw new NoClassDefFoundError(classnotfoundexception.getMessage());
	    }
	  }

	  /**
	   * The shorter overloads fill in the bound request and response. They pass no forced name,
	   * type or error URL, keep the file, and check the referer.
	   */
	  protected boolean downloadFile(String filePath)
	  {
	    return downloadFile(m_objRequest, m_objResponse, filePath, null, null, null, false, true);
	  }

	  protected boolean downloadFile(String filePath, String fileName)
	  {
	    return downloadFile(m_objRequest, m_objResponse, filePath, fileName, null, null, false, true);
	  }

	  protected boolean downloadFile(String filePath, String fileName, String contentType)
	  {
	    return downloadFile(m_objRequest, m_objResponse, filePath, fileName, contentType, null, false, true);
	  }

	  protected boolean downloadFile(String filePath, String fileName, String contentType, String errorUrl)
	  {
	    return downloadFile(m_objRequest, m_objResponse, filePath, fileName, contentType, errorUrl, false, true);
	  }

	  protected boolean downloadFile(String filePath, String fileName, String contentType, String errorUrl, boolean deleteAfter)
	  {
	    return downloadFile(m_objRequest, m_objResponse, filePath, fileName, contentType, errorUrl, deleteAfter, true);
	  }

	  protected boolean downloadFile(HttpServletRequest request, HttpServletResponse response, String filePath, String fileName, String contentType, String errorUrl)
	  {
	    return downloadFile(request, response, filePath, fileName, contentType, errorUrl, false, true);
	  }

	  protected boolean downloadFile(HttpServletRequest request, HttpServletResponse response, String filePath, String fileName, String contentType, String errorUrl, boolean deleteAfter)
	  {
	    return downloadFile(request, response, filePath, fileName, contentType, errorUrl, deleteAfter, true);
	  }

	  /**
	   * Streams a server file as the response and returns true once it is sent or answered with
	   * 304. Null request or response fall back to the bound ones. The steps run in order: short
	   * cache headers, a 304 on an exact If-Modified-Since match, the referer check, content type
	   * from the extension, separator normalisation, name choice, an optional .gz suffix, then the
	   * body. A refusal or failure stores a message in the session, redirects to errorUrl or the
	   * default ecMsg page, and returns false.
	   */
	  public boolean downloadFile(HttpServletRequest request, HttpServletResponse response, String filePath, String fileName, String contentType, String errorUrl, boolean deleteAfter, boolean checkReferer)
	  {
	    int serverPort = 0;
	    String fileExt = null;
	    String path = null;
	    if (request == null) request = m_objRequest;
	    if (response == null) response = m_objResponse;
	    if (response != null)
	    {
	    	// The no-cache flag is cleared because the response now carries its own 10-second
	    	// max-age headers.
	    	m_bIsNoCache = false;
	    	response.setHeader("pragma", "max-age=10");
	    	response.setHeader("Cache-Control", "max-age=10");
	    }
	    if ((request != null) && (m_objSession == null))
	    {
	    	m_objSession = request.getSession();
	    }
	    // The request parameter show=true keeps the file inline by leaving out the
	    // Content-Disposition header.
	    boolean inline = (request == null) ? false : ParamUtils.getBooleanParameter(request, "show", false);
	    try
	    {
	    	// A null or blank path is a failure that falls through to the shared redirect at the
	    	// end. path holds the trimmed value.
	    	if ((filePath == null) || ((path = filePath.trim()).length() == 0))
	    	{
	    		if (m_objSession != null) m_objSession.setAttribute("msg", "没有指定下载的文件，请与系统管理员联系！");
	    	}
	    	else
	    	{
	    		String ifModifiedSince = request != null ? request.getHeader("If-Modified-Since") : null;
	    		// HTTP date format in the US locale. The GMT zone is set only when the file
	    		// exists, since only then is the format used.
	    		SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
	    		File file;
	    		if ((file = new File(path)).exists())
	    		{
	    			dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
	    			String lastModified = dateFormat.format(new Date(file.lastModified()));
	    			if ((ifModifiedSince != null) && (ifModifiedSince.length() > 0))
	    			{
	    				// Dates are compared as exact strings, not parsed, so the client must echo
	    				// the Last-Modified text this method sent. A match answers 304 through
	    				// sendError and counts as success.
	    				if (ifModifiedSince.equals(lastModified))
	    				{
	    					try
	    					{
	    						response.sendError(304);
	    						m_bIsRedirect = true;
	    						return true;
	    					}
	    					catch (IOException ioexception)
	    					{
		    					logger.fatal("设置上次修改时间时异常。", ioexception);
	    					}
	    				}
	    			}

	    			// Set only for an existing file. A missing path still continues to the referer
	    			// check and the streaming step.
	    			response.setHeader("Last-Modified", lastModified);
	    		}
	    		String header;
	    		int k;
	    		if ((checkReferer) && (request != null))
	    		{
	    			// refuse downloads referred from another host, or without referer and session cookie
	    			if (((header = request.getHeader("Referer")) != null) && (header.length() > 0))
	    			{
	    				String serverName = request.getServerName();
	    				int otherHost = 0;
	    				int pos = header.indexOf("://");
	    				if (pos > 0)
	    				{
	    					String refererHost;
	    					k = header.indexOf(47, pos + 3);
	    					if (k < 0) k = header.length();
	    					refererHost = header.substring(pos + 3, k);
	    					pos = refererHost.indexOf(58);
	    					if (pos > 0) refererHost = refererHost.substring(0, pos);
	    					if (!(refererHost.equalsIgnoreCase(serverName))) otherHost = 1;
	    				}

	    				if (otherHost != 0)
	    				{
	    					Long requestId = (Long)m_objRequest.getAttribute("CS.ri");
	    					if (m_objSession != null)
	    					{
	    						m_objSession.setAttribute("msg", "请进入系统后再下载。");
	    					}
	    					m_bIsRedirect = true;
	    					if ((errorUrl == null) || (errorUrl.length() <= 0))
	    					{
	    						// The default error page is ecMsg in the current URI's directory.
	    						// If the request itself ends with /ecMsg, that would point back to
	    						// the same URI, so the servlet-level /ecMsg is used instead.
	    						if (!(request.getRequestURI().endsWith("/ecMsg"))) errorUrl = new StringBuffer(String.valueOf(getRequestURIPath(request))).append("ecMsg").toString(); else
	    							errorUrl = new StringBuffer(String.valueOf(request.getContextPath())).append(request.getServletPath()).append("/ecMsg").toString();
	    					}
	    					try
	    					{
	    						response.sendRedirect(errorUrl);
	    					}
	    					catch (Exception exception)
	    					{
	    					}
	    					// The log line is prefixed with the request id from the CS.ri
	    					// attribute when present.
	    					logger.info(new StringBuffer(String.valueOf((requestId != null) ? new StringBuffer(String.valueOf(requestId.toString())).append("\t不允许下载文件：").toString() : "不允许下载文件：")).append(path).toString());
	    					return false;
	    				}
	    			}
	    			else
	    			{
	    				boolean refuse = true;
	    				if ((header == null) && ((header = request.getHeader("Cookie")) != null) && 
	    					(header.indexOf("JSESSIONID=") >= 0)) {
	    					refuse = false;
	    				}

	    				if (refuse)
	    				{
	    					Long requestId = (Long)m_objRequest.getAttribute("CS.ri");
	    					if (m_objSession != null)
	    					{
	    						m_objSession.setAttribute("msg", "请进入系统后再下载。");
	    					}
	    					m_bIsRedirect = true;
	    					if ((errorUrl == null) || (errorUrl.length() <= 0))
	    					{
	    						if (!(request.getRequestURI().endsWith("/ecMsg"))) errorUrl = new StringBuffer(String.valueOf(getRequestURIPath(request))).append("ecMsg").toString(); else
	    							errorUrl = new StringBuffer(String.valueOf(request.getContextPath())).append(request.getServletPath()).append("/ecMsg").toString();
	    					}
	    					try
	    					{
	    						response.sendRedirect(errorUrl);
	    					}
	    					catch (Exception exception)
	    					{
	    					}
	    					logger.info(new StringBuffer(String.valueOf((requestId != null) ? new StringBuffer(String.valueOf(requestId.toString())).append("\t不允许下载文件：").toString() : "不允许下载文件：")).append(path).toString());
	    					return false;
	    				}
	    			}
	    		}
	    		// Without an explicit type, the extension picks one through Util.getContentType,
	    		// falling back to application/x-msdownload.
	    		if ((contentType == null) || (contentType.length() <= 0))
	    		{
	    			fileExt = FileOperation.getFileExtFromStr(path);
	    			contentType = Util.getContentType(fileExt);
	    			if ((contentType == null) || (contentType.length() == 0)) contentType = "application/x-msdownload";
	    		}
	    		// Both slash kinds become the platform separator, so the name cut below and the
	    		// file read work for paths written either way.
	    		if (File.separatorChar == '\\')
	    			path = Utility.replaceString(path, "/", File.separator);
	    		else
	    			path = Utility.replaceString(path, "\\", File.separator);
	    		String downloadName;
	    		// A given fileName wins even when empty. An empty name then skips the
	    		// Content-Disposition header below.
	    		if (fileName != null) downloadName = fileName; else
	    			downloadName = path.substring(path.lastIndexOf(File.separatorChar) + 1);
	    		if (fileExt == null) fileExt = FileOperation.getFileExtFromStr(path);
	    		if ((fileExt.equalsIgnoreCase("zip")) && (Configuration.get("system.http.fix.iis.gzip.enable", false)))
	    		{
	    			// append ".gz" when served on a port other than the configured one
	    			String urlPrefix = Configuration.get("system.url.prefix");
	    			k = 80;
	    			int pos;
	    			int portIndex;
	    			if ((pos = urlPrefix.indexOf("://")) > 0)
	    			{
	    				portIndex = urlPrefix.indexOf(58, pos + 3);
	    				if (portIndex > 0)
	    				{
	    					pos = urlPrefix.indexOf(47, portIndex);
	    					if (pos < 0) pos = urlPrefix.length();
	    					try
	    					{
	    						k = Integer.parseInt(urlPrefix.substring(portIndex + 1, pos));
	    					}
	    					catch (Exception exception)
	    					{
	    					}
	    				}

	    			}

	    			if ((request != null) && 
	    				(k != (serverPort = request.getServerPort())) && (serverPort != 80) && (serverPort != 443))
	    			{
	    				downloadName = new StringBuffer(String.valueOf(downloadName)).append(".gz").toString();
	    			}
	    		}

	    		response.setContentType(contentType);
	    		// attachment makes the browser save the file. The name is encoded for the client's
	    		// browser by encodingFileName.
	    		if ((downloadName.length() > 0) && (!(inline))) response.setHeader("Content-Disposition", new StringBuffer("attachment; filename=").append(encodingFileName(request, downloadName)).toString());
	    		OutputStream out = response.getOutputStream();
	    		ServletUtils.returnFile(path, out);
	    		out.flush();
	    		response.flushBuffer();
	    		// The body is out, so the response is marked as handled. The file is deleted only
	    		// after a full send, and only when deleteAfter is set.
	    		m_bIsRedirect = true;
	    		if (deleteAfter) new FileOperation().delete(path);
	    		return true;
	    	}
	    }
	    catch (FileNotFoundException filenotfoundexception)
	    {
	    	// Each handler leaves a user message in the session when one is bound, then falls
	    	// through to the error redirect below.
	    	logger.error(new StringBuffer("无法下载附件：").append(filenotfoundexception).toString());
	    	if (m_objSession != null) m_objSession.setAttribute("msg", "指定附件已不存在，请联系发布人重新发送！");
	    }
	    catch (IOException ioexception)
	    {
	    	if (m_objSession != null) m_objSession.setAttribute("msg", new StringBuffer("下载已被中断！").append(ioexception.getMessage()).toString());
	    }
	    catch (Exception exception)
	    {
	    	Long requestId = (Long)m_objRequest.getAttribute("CS.ri");
	    	logger.error(new StringBuffer(String.valueOf((requestId != null) ? "\t文件下载异常：" : "文件下载异常：")).append(exception.getMessage()).toString(), exception);
	    	if (m_objSession != null) m_objSession.setAttribute("msg", new StringBuffer("下载文件异常，请与系统管理员联系！").append(exception.getMessage()).toString());

	    }

	    // Shared failure exit, reached for a blank path or a caught exception. sendRedirect throws
	    // once the response is committed, and that exception is ignored here before returning
	    // false.
	    m_bIsRedirect = true;
	    if (((errorUrl == null) || (errorUrl.length() <= 0)) && (request != null))
	    {
	    	if (!(request.getRequestURI().endsWith("/ecMsg"))) errorUrl = new StringBuffer(String.valueOf(getRequestURIPath(request))).append("ecMsg").toString(); else
	    		errorUrl = new StringBuffer(String.valueOf(request.getContextPath())).append(request.getServletPath()).append("/ecMsg").toString();
	    }
	    try
	    {
	    	if (errorUrl != null) response.sendRedirect(errorUrl);
	    }
	    catch (Exception exception)
	    {
	    }
	    return false;
	  }

	  protected boolean downloadFile(HttpServletResponse response, String filePath, String fileName, String contentType, String errorUrl)
	  {
	    return downloadFile(m_objRequest, response, filePath, fileName, contentType, errorUrl, false, true);
	  }

	  /**
	   * Encodes a download name for the header. For BrowserInfo types other than 5 and 2, the name
	   * is URL-encoded as UTF-8. For those two types, its GB2312 bytes are re-read as ISO8859-1 so
	   * the raw bytes go out unescaped. In both cases '+' and spaces become %20. Example: a b.txt
	   * URL-encodes to a+b.txt and ends as a%20b.txt. Returns null if an encoding is unsupported.
	   */
	  private static final String encodingFileName(HttpServletRequest request, String fileName)
	  {
	    String encoded = null;
	    try
	    {
	    	String targets[] = { "+", " " };
	    	String replacements[] = { "%20", "%20" };
	    	BrowserInfo browser;
	    	int browserType;
	    	if (((browserType = (browser = new BrowserInfo(request)).getType()) != 5) && (browserType != 2))
	    		encoded = StringUtils.replace(URLEncoder.encode(fileName, "UTF-8"), targets, replacements);
	    	else
	    		encoded = StringUtils.replace(new String(fileName.getBytes("GB2312"), "ISO8859-1"), targets, replacements);
	    }
	    catch (UnsupportedEncodingException unsupportedencodingexception)
	    {
	    	logger.fatal("编码不支持。", unsupportedencodingexception);
	    	if (logger.isInfoEnabled()) logger.info(new StringBuffer("编码不支持：").append(unsupportedencodingexception).toString());
	    }
	    return encoded;
	  }

	  /**
	   * Checks each saved upload after parsing. A name with a forbidden character is deleted. A
	   * name failing the allow or deny lists is renamed in place with a .error suffix. Example
	   * with only the deny list: shell.jsp becomes shell.jsp.error and x.txt is left alone.
	   * Exceptions are logged, not thrown.
	   */
	  protected final void filterFile(MultipartRequest multiRequest)
	  {
	    if (multiRequest == null)
	    {
	    	logger.fatal("过滤文件时没有指定MultipartRequest对象。");
	    	return;
	    }

	    try
	    {
	    	Enumeration fileNames;
	    	// Fields without a saved file are skipped.
	    	if ((fileNames = multiRequest.getFileNames()) == null) return;
	    	while (fileNames.hasMoreElements())
	    	{
	    		File file;
	    		if ((file = multiRequest.getFile((String)fileNames.nextElement())) == null) continue;
	    		boolean rejected = g_lstExt != null;

	    		String fileName = file.getName();
	    		if (g_lstExt != null)
	    		{
	    			for (int j = 0; j < g_lstExt.size(); j++)
	    			{
	    				if (matchesFileName(fileName, g_lstExt.getString(j)))
	    				{
	    					rejected = false;
	    					break;
	    				}
	    			}
	    		}
	    		else
	    		{
	    			for (int j = 0; j < g_lstDenyExt.size(); j++)
	    			{
	    				if (matchesFileName(fileName, g_lstDenyExt.getString(j)))
	    				{
	    					rejected = true;
	    					break;
	    				}
	    			}
	    		}
	    		// names with illegal characters are deleted, disallowed extensions are renamed to ".error"
	    		if ((!(rejected)) && (fileName.matches("^.*[;:\\\\/*?\"<>|]+.*$")))
	    		{
	    			int j = 1;
	    			logger.fatal(new StringBuffer("自动删除上传的文件名不合法文件：").append(fileName).append("\t大小：").append(file.length()).toString());
	    			if (file.exists()) file.delete();
	    		}
	    		else if ((rejected) && (file.exists()))
	    		{
	    			// The size is read before the move, because the File object keeps the old path
	    			// and would report 0 afterwards.
	    			long fileSize = file.length();
	    			boolean moved = new FileOperation().moveFile(file.getPath(), new StringBuffer(String.valueOf(file.getParent())).append(File.separatorChar).append(file.getName()).append(".error").toString());
	    			logger.info(new StringBuffer("上传了不合法文件：").append(file.getName()).append(" 大小：").append(fileSize).append(" | ").append(moved).toString());
	    		}
	    	}
	    }
	    catch (Exception exception)
	    {
	    	logger.error("过滤文件时出现意外：", exception);
	    }
	  }

	  /**
	   * Sends the request on to the page after CentralServlet.getRealPage maps it. A value
	   * containing :// with no '/' before it is external and gets a redirect. Other values are
	   * dispatched with RequestDispatcher.forward. A null page does nothing.
	   */
	  protected void forward(String page)
	    throws Exception
	  {
		  if (page != null) {
			  String realPage = CentralServlet.getRealPage(m_objRequest, page);
			  int schemeIndex;
			  boolean external;
			  logger.info(new StringBuffer("转向到 ").append(realPage).toString());
			  if ((schemeIndex = realPage.indexOf("://")) > 0) {
				  int slashIndex;
				  // A '/' before the :// means the :// lies inside a path or query, so the page is
				  // local.
				  if (((slashIndex = realPage.indexOf('/')) >= 0) && (slashIndex < schemeIndex)) { external = false;
				  } else
					  external = true;
			  } else
				  external = false;

		    if (external) {
		      if (realPage.indexOf("://./") == schemeIndex) realPage = realPage.substring(schemeIndex + 4);
		      m_objResponse.sendRedirect(realPage);
		      m_bIsRedirect = true;
		      return;
		    }
		    RequestDispatcher requestDispatcher;
		    if (realPage.indexOf('/') == 0) {
		      // Absolute paths under the servlet path are dispatched unchanged. Otherwise, if the
		      // page's directory equals that of the path in the CS.cu attribute, only the file
		      // name is dispatched, relative to the current request.
		      if (realPage.startsWith(m_objRequest.getServletPath())) {
		    	  requestDispatcher = m_objRequest.getRequestDispatcher(realPage);
		      } else {
		    	  String currentPath;
		    	  if ((currentPath = (String)m_objRequest.getAttribute("CS.cu")).substring(0, currentPath.lastIndexOf(47)).equals(realPage.substring(0, realPage.lastIndexOf(47))))
		    		  requestDispatcher = m_objRequest.getRequestDispatcher(realPage.substring(realPage.lastIndexOf(47) + 1));
		    	  else requestDispatcher = m_objRequest.getRequestDispatcher(realPage);
		      }
		    }
		    else {
		      // Relative pages resolve against the directory of the path info. Example: servlet
		      // path /s, path info /a/b and page c.jsp dispatch /s/a/c.jsp. A path info without
		      // '/' gives /s/c.jsp.
		      int pathStart;
		      String dispatchPath;
		      if ((pathStart = m_objRequest.getPathInfo().lastIndexOf(47)) < 0)
		    	  dispatchPath = new StringBuffer(String.valueOf(m_objRequest.getServletPath())).append("/").append(realPage).toString();
		      else dispatchPath = new StringBuffer(String.valueOf(m_objRequest.getServletPath())).append(m_objRequest.getPathInfo().substring(0, pathStart + 1)).append(realPage).toString();

		      requestDispatcher = m_objRequest.getRequestDispatcher(dispatchPath);
		    }
		    requestDispatcher.forward(m_objRequest, m_objResponse);
		    m_bIsRedirect = true;
		  }
	  }

	  protected final String getAppMapName()
	  {
	    return m_strAppMapName;
	  }

	  /**
	   * Caches system.app.name lazily. Returns placeholder text when it is unset, and passes the
	   * value through Util.toChinese on each call.
	   */
	  public static String getAppName()
	  {
	    if (m_strAppName == null) {
	      try
	      {
	    	  m_strAppName = Configuration.get("system.app.name", null);
	      }
	      catch (Exception exception)
	      {
	      }
	    }
	    if (m_strAppName == null) return "<未设置>";
	    return Util.toChinese(m_strAppName);
	  }

	  protected final ServletContext getApplication()
	  {
	    return m_objApplication;
	  }

	  /**
	   * Looks up a Spring bean, first building the shared FileSystemXmlApplicationContext from the
	   * contextConfigLocation init parameter. The class lock lets only one thread at a time try
	   * the creation. A failed or unconfigured attempt leaves the context null, and the next call
	   * tries again. Creation needs m_objApplication, which only the init overloads taking a
	   * ServletConfig set. Returns null with a fatal log when no context exists.
	   */
	  protected Object getBean(String beanName)
	  {
	    synchronized (ParentCommand.class)
	    {
	    if (g_objSpringContext == null)
	    {
	    	try
	    	{
	    		ServletContext context;
	    		if ((context = m_objApplication) != null)
	    		{
	    			String configLocation;
	    			if ((((configLocation = context.getInitParameter("contextConfigLocation"))) != null) && (((configLocation = configLocation.trim())).length() > 0))
	    			{
	    				Platform.setSpringConfigFile(configLocation);

	    				// Locations separated by space, comma or semicolon are each mapped through
	    				// getRealPath, so they are read as web-application paths. Example:
	    				// /WEB-INF/a.xml,/WEB-INF/b.xml yields two real file paths.
	    				String configFiles[] = configLocation.split(" |,|;");
	    				for (int j = 0; j < configFiles.length; j++)
	    				{
	    					configFiles[j] = context.getRealPath(configFiles[j].trim());
	    				}
	    				g_objSpringContext = new FileSystemXmlApplicationContext(configFiles);
	    			}
	    			else
	    			{
	    				logger.fatal("没有配置：contextConfigLocation！");
	    			}
	    		}
	    	}
	    	catch (Exception exception)
	    	{
	    		logger.fatal("获取Spring的Context异常！", exception);
	    	}
	    }
	    }
	    Object bean;
	    if (g_objSpringContext != null)
	    {
	    	if (((bean = ((BeanFactory)g_objSpringContext).getBean(beanName)) == null))
	    	{
	    		logger.fatal(new StringBuffer("请确认Spring的配置文件设置是否正确，或是否存在bean：").append(beanName).toString());
	    	}
	    }
	    else
	    {
	    	bean = null;
	    	logger.fatal("请设置Spring配置文件的路径。");
	    }
	    return bean;
	  }

	  /**
	   * Reads a directory setting, adds a trailing separator and creates the directory if missing.
	   * Example: /data/up becomes /data/up/ where '/' is the separator. A missing or empty setting
	   * is logged and returns an empty string with nothing created. getMultipartRequest treats
	   * that empty result as unset.
	   */
	  protected String getConfigPath(String propName)
	  {
	    String path;
	    if (((path = Configuration.get(propName)) == null) || (path.length() == 0))
	    {
	    	logger.fatal(new StringBuffer("未配置参数").append(propName).toString());
	    	if (path == null) return "";
	    	return path;
	    }
	    if (path.charAt(path.length() - 1) != File.separatorChar) path = new StringBuffer(String.valueOf(path)).append(File.separatorChar).toString();
	    File file;
	    if (!((file = new File(path)).exists())) file.mkdirs();
	    return path;
	  }

	  /**
	   * No cookies gives an empty array rather than null.
	   */
	  protected final Cookie[] getCookies()
	  {
	    if (m_arrayCookie != null) return m_arrayCookie;
	    return new Cookie[0];
	  }

	  /**
	   * Resolves system.runtime.data.dir. It falls back to a data folder under
	   * system.app.root.dir, then under CentralServlet.m_strRealPath, and creates the directory if
	   * missing. Unlike getConfigPath, it adds no trailing separator.
	   */
	  protected String getDataPath()
	  {
	    String dataPath;
	    if (((dataPath = Configuration.get("system.runtime.data.dir"))) == null || dataPath.length() == 0)
	    {
	    	logger.fatal("未配置参数system.runtime.data.dir！");
	    	String rootPath;
	    	if (((rootPath = Configuration.get("system.app.root.dir"))) == null || rootPath.length() == 0)
	    	{
	    		logger.fatal("未配置参数system.app.root.dir！");
	    		rootPath = CentralServlet.m_strRealPath;
	    	}
	    	dataPath = new StringBuffer(String.valueOf(rootPath)).append(File.separatorChar).append("data").toString();
	    }
	    File file;
	    if (!((file = new File(dataPath)).exists())) file.mkdirs();
	    return dataPath;
	  }

	  protected Organization getDeptUser()
	  {
	    return getDeptUser(m_objUser, null, false);
	  }

	  /**
	   * Finds the organization a user belongs to. A user whose own Organization is a department
	   * entity gets that organization. Otherwise the method takes the parent, by relationName when
	   * given, and prefers the parent's fact organization when that has a non-negative id.
	   * Failures are logged and return an Organization with id -2, which the getDeptUserID methods
	   * turn into an empty string.
	   */
	  protected Organization getDeptUser(long userId, String relationName, boolean flag)
	  {
	    String providerName = getProviderName();
	    try
	    {
	    	Organization organization;
	    	if ((organization = new Organization(providerName, userId)).isDeptEntity()) return organization;
	    	Organization upOrg;
	    	if ((relationName != null) && (relationName.length() > 0)) upOrg = organization.getUpOrganization(relationName, flag); else
	    		upOrg = organization.getUpOrganization();
	    	if (upOrg != null)
	    	{
	    		Organization factOrg;
	    		if (((factOrg = upOrg.getFactOrg()) != null) && (factOrg.getID() >= 0L)) return factOrg;
	    		return upOrg;
	    	}
	    	logger.fatal(new StringBuffer("无法获取用户上级。").append(organization.getErrorMessage()).toString());
	    }
	    catch (Exception exception)
	    {
	    	logger.fatal("获取用户所属机构机构对象异常。", exception);
	    }

	    return new Organization(providerName, -2L);
	  }

	  protected Organization getDeptUser(User user, String relationName)
	  {
	    return getDeptUser(user, relationName, false);
	  }

	  protected Organization getDeptUser(User user, String relationName, boolean flag)
	  {
	    String providerName = getProviderName();
	    try
	    {
	    	// A department user is its own organization. The user id must parse as a long, or the
	    	// exception path returns the -2 placeholder.
	    	if (user.isDept()) return new Organization(providerName, Long.parseLong(user.getUserId()));
	    	Organization organization = new Organization(providerName, Long.parseLong(user.getUserId()));
	    	Organization upOrg;
	    	if ((relationName != null) && (relationName.length() > 0)) upOrg = organization.getUpOrganization(relationName, flag); else
	    		upOrg = organization.getUpOrganization();
	    	if (upOrg != null) 
	    	{
	    		Organization factOrg;
	    		if (((factOrg = upOrg.getFactOrg()) != null) && (factOrg.getID() >= 0L)) 
	    			return factOrg;
	    		return upOrg;
	    	}
	    	logger.fatal(new StringBuffer("无法获取用户上级。").append(organization.getErrorMessage()).toString());
	    }
	    catch (Exception exception)
	    {
	    	logger.fatal("获取用户所属机构机构对象异常。", exception);
	    }
	    return new Organization(providerName, -2L);
	  }

	  protected Organization getDeptUser(String relationName)
	  {
	    return getDeptUser(m_objUser, relationName, false);
	  }

	  protected Organization getDeptUser(String relationName, boolean flag)
	  {
	    return getDeptUser(m_objUser, relationName, flag);
	  }

	  /**
	   * The ID overloads return the department id as a string, or the user's own id for department
	   * users. They return an empty string for no user, a non-positive userId, or a negative
	   * organization id.
	   */
	  protected String getDeptUserID()
	  {
	    if (m_objUser != null)
	    {
	    	if (m_objUser.isDept()) return m_objUser.getUserId();
	    	Organization organization;
	    	if ((organization = getDeptUser(m_objUser, null, false)).getID() >= 0L) return String.valueOf(organization.getID());
	    }
	    return "";
	  }

	  protected String getDeptUserID(long userId, String relationName, boolean flag)
	  {
	    if (userId > 0L)
	    {
	    	Organization organization;
	    	if ((organization = getDeptUser(userId, relationName, flag)).getID() >= 0L) return String.valueOf(organization.getID());
	    }
	    return "";
	  }

	  protected String getDeptUserID(User user, String relationName)
	  {
	    if (user != null)
	    {
	    	if (user.isDept()) return user.getUserId();
	    	Organization organization;
	    	if ((organization = getDeptUser(user, relationName, false)).getID() >= 0L) return String.valueOf(organization.getID());
	    }
	    return "";
	  }

	  protected String getDeptUserID(User user, String relationName, boolean flag)
	  {
	    if (user != null)
	    {
	    	if (user.isDept()) return user.getUserId();
	    	Organization organization;
	    	if ((organization = getDeptUser(user, relationName, flag)).getID() >= 0L) return String.valueOf(organization.getID());
	    }
	    return "";
	  }

	  protected String getDeptUserID(String relationName)
	  {
	    if (m_objUser != null)
	    {
	    	if (m_objUser.isDept()) return m_objUser.getUserId();
	    	Organization organization;
	    	if ((organization = getDeptUser(m_objUser, relationName, false)).getID() >= 0L) return String.valueOf(organization.getID());
	    }
	    return "";
	  }

	  protected String getDeptUserID(String relationName, boolean flag)
	  {
	    if (m_objUser != null)
	    {
	    	if (m_objUser.isDept()) return m_objUser.getUserId();
	    	Organization organization;
	    	if ((organization = getDeptUser(m_objUser, relationName, flag)).getID() >= 0L) return String.valueOf(organization.getID());
	    }
	    return "";
	  }

	  public final TableEntry getEntry()
	  {
	    return m_objEntry;
	  }

	  public final boolean getIsNoCache()
	  {
	    return m_bIsNoCache;
	  }

	  public final boolean getIsRedirect()
	  {
	    return m_bIsRedirect;
	  }

	  protected final int getItemsPerPage()
	  {
	    return m_nItemsPerPage;
	  }

	  /**
	   * Convenience overloads. The first three take the directory from a configured path,
	   * system.upload.attach.dir by default; the others pass through what they get. A size of 0, a
	   * null encoding and a null policy mean the defaults.
	   */
	  protected final MultipartRequest getMultipartRequest()
	  {
	    return getMultipartRequest(m_objRequest, getConfigPath("system.upload.attach.dir"), 0, null, null, null);
	  }

	  protected final MultipartRequest getMultipartRequest(int maxSize)
	  {
	    return getMultipartRequest(m_objRequest, getConfigPath("system.upload.attach.dir"), maxSize, null, null, null);
	  }

	  protected final MultipartRequest getMultipartRequest(String propName)
	  {
	    return getMultipartRequest(m_objRequest, getConfigPath(propName), 0, null, null, null);
	  }

	  protected final MultipartRequest getMultipartRequest(String saveDir, int maxSize)
	  {
	    return getMultipartRequest(m_objRequest, saveDir, maxSize, null, null, null);
	  }

	  protected final MultipartRequest getMultipartRequest(String saveDir, int maxSize, String fileFields)
	  {
	    return getMultipartRequest(m_objRequest, saveDir, maxSize, fileFields, null, null);
	  }

	  public final MultipartRequest getMultipartRequest(HttpServletRequest request, String saveDir)
	  {
	    return getMultipartRequest(request, saveDir, 0, null, null, null);
	  }

	  public final MultipartRequest getMultipartRequest(HttpServletRequest request, String saveDir, int maxSize)
	  {
	    return getMultipartRequest(request, saveDir, maxSize, null, null, null);
	  }

	  public final MultipartRequest getMultipartRequest(HttpServletRequest request, String saveDir, int maxSize, String encoding)
	  {
	    return getMultipartRequest(request, saveDir, maxSize, null, encoding, null);
	  }

	  public final MultipartRequest getMultipartRequest(HttpServletRequest request, String saveDir, int maxSize, String encoding, FileRenamePolicy renamePolicy)
	  {
	    return getMultipartRequest(request, saveDir, maxSize, null, encoding, renamePolicy);
	  }

	  /**
	   * Parses a multipart body once per command and returns the cached parse on later calls. The
	   * directory falls back from saveDir to system.upload.attach.dir to upload/, and is created.
	   * The size falls back to system.upload.max.size, then 104857600; the encoding to UTF-8; the
	   * rename policy to DefaultFileRenamePolicy. Saved files pass filterFile. When fileFields
	   * lists names, files from other fields are then deleted. Returns null for non-multipart
	   * requests or a failed parse.
	   */
	  public MultipartRequest getMultipartRequest(HttpServletRequest request, String saveDir, int maxSize, String fileFields, String encoding, FileRenamePolicy renamePolicy)
	  {
	    if (m_objMultiRequest != null) return m_objMultiRequest;
	    // isMultipartRequest reads the bound request, not the request argument.
	    if (!(isMultipartRequest())) return null;
	    String uploadDir;
	    if (((saveDir == null) || ((uploadDir = saveDir.trim()).length() == 0)) && ((uploadDir = getConfigPath("system.upload.attach.dir")).length() == 0))
	    {
	    	uploadDir = new StringBuffer("upload").append(File.separatorChar).toString();
	    }

	    File file;
	    if (!((file = new File(uploadDir)).exists())) file.mkdirs();

	    if ((maxSize <= 0) && ((maxSize = Configuration.get("system.upload.max.size", 104857600)) <= 0)) maxSize = 104857600;
	    if (request == null) request = m_objRequest;
	    try
	    {
	    	MultipartRequest multiRequest = new MultipartRequest(request, file.getPath(), maxSize, (encoding == null) || ((encoding = encoding.trim()).length() <= 0) ? "UTF-8" : encoding, (renamePolicy == null) ? new DefaultFileRenamePolicy() : renamePolicy);
	    	// Cached before the field check, so the returned object still lists the deleted
	    	// fields' names; only their files on disk are removed.
	    	m_objMultiRequest = multiRequest;
	    	filterFile(multiRequest);
	    	// fileFields lists the allowed file field names; files from other fields are deleted
	    	if ((fileFields != null) && (fileFields.length() > 0))
	    	{
	    		// Names are split on comma, semicolon or ampersand and trimmed. Example: "photo;
	    		// doc" allows the fields photo and doc.
	    		StringList allowedFields = new StringList(fileFields.split(",|;|&"));
	    		Enumeration fileNames = multiRequest.getFileNames();
	    		for (int j = 0; j < allowedFields.size(); j++)
	    		{
	    			if ((fileFields = allowedFields.getString(j).trim()).length() != allowedFields.getString(j).length())
	    			{
	    				allowedFields.set(j, fileFields);
	    			}
	    		}

	    		while (fileNames.hasMoreElements())
	    		{
	    			String fieldName = (String)fileNames.nextElement();
	    			if (allowedFields.contains(fieldName)) continue;
	    			logger.fatal(new StringBuffer(String.valueOf((m_objUser != null) ? new StringBuffer(String.valueOf(m_objUser.getUserName())).append("(ID").append(m_objUser.getUserId()).append(")").toString() : "")).append((request != null) ? new StringBuffer(String.valueOf('从')).append(request.getRemoteAddr()).toString() : "").append("提交了不允许的文件参数：").append(fieldName).append(" 文件：").append(multiRequest.getFilesystemName(fieldName)).toString());
	    			File uploadedFile;
	    			if ((uploadedFile = multiRequest.getFile(fieldName)) != null) uploadedFile.delete();
	    		}
	    	}
	    	return multiRequest;
	    }
	    catch (Exception exception)
	    {
	    	// On failure the request gets msg and url attributes. The message holds the save path
	    	// inside an HTML comment, and url holds a script that goes back one page.
	    	fileFields = "JavaScript:history.go(-1);";
	    	saveDir = new StringBuffer("文件上传失败：").append(exception.getMessage()).toString();
	    	// The Corrupt form data text comes from a form posted without multipart encoding. It
	    	// gets a fatal log with a hint about the form tag instead of the error log.
	    	if (saveDir.indexOf("Corrupt form data") > 0) logger.fatal(new StringBuffer(String.valueOf(saveDir)).append("，请确保页面中的表单<form>标签中包含“enctype=\"multipart/form-data\"”，并且onsubmit等事件脚本中没有调用from.submit()。").toString()); else
	    		logger.error(new StringBuffer(String.valueOf(saveDir)).append((m_objUser == null) ? (request != null) ? new StringBuffer(" IP:").append(request.getRemoteAddr()).toString() : "" : new StringBuffer(" 用户：").append(m_objUser.getUserName()).toString()).toString(), exception);

	    	if (request != null)
	    	{
	    		request.setAttribute("msg", new StringBuffer(String.valueOf(saveDir)).append("，可能是由于网络的影响，您可以尝试减少附件的数量或大小。").append("<!--").append(file.getPath()).append("-->").toString());
	    		request.setAttribute("url", fileFields);
	    	}
	    }
	    return null;
	  }

	  public final MultipartRequest getMultipartRequest(HttpServletRequest request, String saveDir, String encoding)
	  {
	    return getMultipartRequest(request, saveDir, 0, null, encoding, null);
	  }

	  protected PageContext getPageContext()
	  {
	    return m_objPageContext;
	  }

	  /**
	   * Caches base.db.providername once it reads a non-null value. The organization lookups all
	   * use this provider.
	   */
	  public static String getProviderName()
	  {
	    if (m_strProviderName == null) m_strProviderName = Configuration.get("base.db.providername", null);
	    return m_strProviderName;
	  }

	  public String getRealUrl(String url)
	  {
	    return getRealUrl(url, (String)null);
	  }

	  public String getRealUrl(String url, SessionUser user)
	  {
	    return getRealUrl(url, user, null);
	  }

	  /**
	   * Builds an absolute URL through toRealUrl and adds session info for the user. server is
	   * used only when it has a '.' after its first character, or is exactly '.'. Example: a.b is
	   * kept, while h or .h is dropped. An absolute result gets sid when missing. For users with a
	   * positive session id, addLoginInfoToUrl then adds newRoleId, and a sid if Utility.hasSid
	   * finds none.
	   */
	  public String getRealUrl(String url, SessionUser user, String server)
	  {
	    StringBuffer urlBuffer;
	    (urlBuffer = new StringBuffer()).append(toRealUrl(url, (server == null) || (server.indexOf('.') <= 0) && ((server.length() != 1) || (server.charAt(0) != '.')) ? null : server));
	    if ((urlBuffer.length() > 0) && (user != null) && (urlBuffer.indexOf("://") > 0))
	    {
	    	long sessionId = user.getUserSessionId(false);
	    	if ((sessionId > 0L) && (urlBuffer.indexOf(new StringBuffer("sid=").append(sessionId).toString()) < 0))
	    	{
	    		if (urlBuffer.indexOf("?") > 0) urlBuffer.append('&'); else
	    			urlBuffer.append('?');
	    		urlBuffer.append("sid=").append(sessionId);
	    	}
	    }

	    if ((user != null) && (user.getUserSessionId(false) > 0L))
	    	return addLoginInfoToUrl(urlBuffer.toString(), user);
	    return urlBuffer.toString();
	  }

	  public String getRealUrl(String url, String server)
	  {
	    return getRealUrl(url, (SessionUser)null, server);
	  }

	  public final HttpServletRequest getRequest()
	  {
	    return m_objRequest;
	  }

	  public final String getRequestURIPath()
	  {
	    return getRequestURIPath(m_objRequest);
	  }

	  /**
	   * Returns the request URI up to and including its last '/'. Example: /ctx/a/list.do gives
	   * /ctx/a/. A URI whose only slash is at the start, such as /x, comes back whole.
	   */
	  public final String getRequestURIPath(HttpServletRequest request)
	  {
	    String uri;
	    int slashPos;
	    if ((slashPos = (uri = request.getRequestURI()).lastIndexOf(47)) > 0) return uri.substring(0, slashPos + 1);
	    return uri;
	  }

	  public final HttpServletResponse getResponse()
	  {
	    return m_objResponse;
	  }

	  /**
	   * Falls back to CentralServlet.m_strRealPath when system.app.root.dir is unset, with a fatal
	   * log.
	   */
	  protected String getRootPath()
	  {
	    String rootPath;
	    if (((rootPath = Configuration.get("system.app.root.dir"))) == null || rootPath.length() == 0)
	    {
	    	logger.fatal("未配置参数system.app.root.dir！");
	    	rootPath = CentralServlet.m_strRealPath;
	    }
	    return rootPath;
	  }

	  protected final ServletConfig getServletConfig()
	  {
	    return m_objConfig;
	  }

	  public final HttpSession getSession()
	  {
	    return m_objSession;
	  }

	  /**
	   * Reads the signed-in user from the bound session on first use. While nobody is signed in it
	   * stays null and is looked up again on the next call.
	   */
	  public final SessionUser getUser()
	  {
	    if (m_objUser == null) m_objUser = (SessionUser)m_objSession.getAttribute("SuccessfullyAuthenticatedUser");
	    return m_objUser;
	  }

	  /**
	   * Returns true unless an id check applies and finds no positive id. The check applies when
	   * paramName is null and skipCheck is false, reading the itemID request parameters, or when
	   * paramName is itemID, using ids. Any other paramName, or null with skipCheck, passes.
	   * Example: ids abc, 0, 12 contain one positive id, so true; abc, -1 give false. Entries that
	   * do not parse are ignored.
	   */
	  protected boolean idVerify(String s, boolean skipCheck, String paramName, String[] ids)
	  {
	    if (((paramName != null) || (skipCheck)) && (!("itemID").equals(paramName))) return true;
	    int validCount = 0;
	    if (paramName == null) ids = ParamUtils.getParameters(getRequest(), "itemID", true);
	    for (int j = 0; j < ids.length; j++)
	    {
	    	try
	    	{
	    		if (Long.parseLong(ids[j]) <= 0L) continue;
	    		validCount++;
	    	}
	    	catch (NumberFormatException numberformatexception)
	    	{
	    	}
	    }
	    if (validCount == 0) return false;
	    return true;
	  }

	  /**
	   * Binds request, response and session, reads the cookies and session user, then runs
	   * initRequest. No ServletConfig is bound, so getApplication returns null and getBean cannot
	   * build the Spring context from this command.
	   */
	  public void init(HttpServletRequest request, HttpServletResponse response, HttpSession session)
	  {
	    m_objRequest = request;

	    m_objResponse = response;

	    m_objSession = session;

	    m_arrayCookie = m_objRequest.getCookies();

	    m_objUser = (SessionUser)m_objSession.getAttribute("SuccessfullyAuthenticatedUser");

	    // initRequest comes last because it reads the bound request and may replace m_objRequest
	    // with a wrapper over the parsed upload.
	    initRequest();
	  }

	  public void init(HttpServletRequest request, HttpServletResponse response, HttpSession session, ServletConfig config, PageContext pageContext)
	  {
	    m_objRequest = request;

	    m_arrayCookie = m_objRequest.getCookies();

	    m_objResponse = response;

	    m_objSession = session;

	    m_objUser = (SessionUser)m_objSession.getAttribute("SuccessfullyAuthenticatedUser");

	    m_objConfig = config;

	    m_objPageContext = pageContext;
	    // Without a config the application stays unbound. The logged exception is created only to
	    // record the caller's stack.
	    if (config != null) m_objApplication = config.getServletContext(); else
	    {
	    	String message = "初始化时没有传递ServletConfig config参数！请程序员检查程序！";
	    	logger.fatal(message, new Exception(message));
	    }

	    initRequest();
	  }

	  /**
	   * Same binding as the five-argument form, also storing the TableEntry returned by getEntry.
	   */
	  public void init(HttpServletRequest request, HttpServletResponse response, HttpSession session, ServletConfig config, PageContext pageContext, TableEntry entry)
	  {
	    m_objRequest = request;

	    m_arrayCookie = m_objRequest.getCookies();

	    m_objResponse = response;

	    m_objSession = session;

	    m_objUser = (SessionUser)m_objSession.getAttribute("SuccessfullyAuthenticatedUser");

	    m_objConfig = config;

	    m_objPageContext = pageContext;
	    if (config != null) m_objApplication = config.getServletContext(); else
	    {
	    	String message = "初始化时没有传递ServletConfig config参数！请程序员检查程序！";
	    	logger.fatal(message, new Exception(message));
	    }

	    m_objEntry = entry;

	    initRequest();
	  }

	  /**
	   * Parses uploads automatically when system.auto.init.multipart is true. Files are saved in a
	   * per-hour folder, upload dir/data/yyyy/MM-dd/HH, built from the current timestamp. Returns
	   * null when the setting is off or no request is bound.
	   */
	  protected MultipartRequest initMultipartRequest()
	  {
	    if ((m_objRequest == null) || (!(Configuration.get("system.auto.init.multipart", false)))) return null;

	    String subDir = new StringBuffer("data").append(File.separatorChar).append(Utility.formatDate(Utility.getTimeStamp(), new StringBuffer("yyyy").append(File.separatorChar).append("MM-dd").append(File.separatorChar).append("HH").append(File.separatorChar).toString())).toString();

	    String saveDir = new File(getConfigPath("system.upload.attach.dir"), subDir).getAbsolutePath();

	    return getMultipartRequest(saveDir, 0);
	  }

	  /**
	   * A successful parse wraps the request in MultipartHttpServletRequest, so later reads
	   * through m_objRequest see the form fields. A failed or disabled parse leaves the original
	   * request.
	   */
	  private void initRequest()
	  {
	    if (isMultipartRequest())
	    {
	    	MultipartRequest multiRequest;
	    	if ((multiRequest = initMultipartRequest()) != null)
	    	{
	    		m_objMultiRequest = multiRequest;
	    		m_objRequest = new MultipartHttpServletRequest(multiRequest, m_objRequest);
	    	}
	    }
	  }

	  /**
	   * Compares the Content-Type header with getContentType, takes the longer when both exist,
	   * and tests for a multipart/form-data prefix ignoring case.
	   */
	  public boolean isMultipartRequest()
	  {
	    String contentType = null;
	    String headerType = m_objRequest.getHeader("Content-Type");
	    String requestType = m_objRequest.getContentType();
	    if ((headerType == null) && (requestType != null)) contentType = requestType; else
	    	if ((requestType == null) && (headerType != null)) contentType = headerType; else
	    		if ((headerType != null) && (requestType != null)) contentType = (headerType.length() > requestType.length()) ? headerType : requestType;
	    if ((contentType != null) && (contentType.toLowerCase().startsWith("multipart/form-data"))) return true;
	    return false;
	  }

	  public boolean isReturnJSON(Object data)
	  {
	    return isReturnJSON(data, "json", null);
	  }

	  public boolean isReturnJSON(Object data, String paramName)
	  {
	    return isReturnJSON(data, paramName, null);
	  }

	  /**
	   * Writes data as JSON and returns true, marking the response as handled. With a paramName,
	   * it writes only when that boolean request parameter is true, for example json=true. With a
	   * null or empty paramName it writes unconditionally. contentType defaults to
	   * application/json;charset=utf-8. Null data or an unbound request or response is logged at
	   * fatal level and returns false, as does a write error.
	   */
	  public boolean isReturnJSON(Object data, String paramName, String contentType)
	  {
	    boolean hasContentType = (contentType != null) && (contentType.length() > 0);
	    if ((data != null) && (m_objResponse != null) && (m_objRequest != null))
	    {
	    	boolean returnJson;
	    	if ((returnJson = (paramName != null) && (paramName.length() > 0) ? ParamUtils.getBooleanParameter(m_objRequest, paramName, false) : true))
	    	{
	    		m_objResponse.setContentType((hasContentType) ? contentType : "application/json;charset=utf-8");
	    		try
	    		{
	    			m_objResponse.getWriter().write(JSONUtils.fromObject(data).toString());
	    			m_bIsRedirect = true;
	    			return true;
	    		}
	    		catch (IOException ioexception)
	    		{
	    			logger.error(new StringBuffer("输出JSON数据异常：").append(ioexception.getMessage()).toString(), ioexception);
	    		}
	    	}
	    }
	    else
	    {
	    	logger.fatal(new StringBuffer("参数不正确！").append((data == null) ? "objData为空" : "").append((m_objRequest == null) ? "request对象为空" : "").append((m_objResponse == null) ? "response对象为空" : "").toString(), new Exception("参数不正确！"));
	    }

	    return false;
	  }

	  /**
	   * Picks a pattern by content. A value with both '-' and ':' uses yyyy-MM-dd HH:mm:ss; '-'
	   * alone uses yyyy-MM-dd; ':' alone uses HH:mm:ss. Text that does not parse, or has neither
	   * character, gives null.
	   */
	  private static Date parseDate(String value)
	  {
	    boolean hasDate = value.indexOf('-') != -1;
	    boolean hasTime = value.indexOf(':') != -1;
	    try
	    {
	    	if ((hasDate) && (hasTime)) return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(value);
	    	if (hasDate) return new SimpleDateFormat("yyyy-MM-dd").parse(value);
	    	if (hasTime) return new SimpleDateFormat("HH:mm:ss").parse(value);
	    }
	    catch (Exception exception)
	    {
	    }
	    return null;
	  }

	  /**
	   * Empty hook for subclasses to override.
	   */
	  public void postInvoke()
	  {
	  }

	  /**
	   * Marks the request with the attribute PROCESS_INVOKE = 1.
	   */
	  public void preInvoke()
	  {
	    m_objRequest.setAttribute("PROCESS_INVOKE", "1");
	  }

	  public void saveParameterToObject(MultipartRequest multiRequest, Object target)
	  {
	    saveParameterToObject(multiRequest, target, false);
	  }

	  /**
	   * Fills target through its one-argument setters: each setX reads the upload parameter x,
	   * with the first letter lower-cased. Example: setUserName reads userName, and the value 12
	   * for an int setter calls it with 12. Missing or empty values leave the property unchanged,
	   * as do char values longer than one character and numbers or dates that do not parse. Errors
	   * are swallowed per setter. inherited selects public methods including inherited ones;
	   * otherwise the class's own declared methods of any access are used, opened with
	   * setAccessible.
	   */
	  public void saveParameterToObject(MultipartRequest multiRequest, Object target, boolean inherited)
	  {
	    if (target != null)
	    {
	    	Class clazz = target.getClass();
	    	Method methods[] = inherited ? clazz.getMethods() : clazz.getDeclaredMethods();
	    	for (int i = 0; i < methods.length; i++)
	    	{
	    		String methodName;
	    		if ((methodName = methods[i].getName()).startsWith("set"))
	    		{
	    			Class paramTypes[];
	    			if ((paramTypes = methods[i].getParameterTypes()).length == 1)
	    			{
	    				String typeName = paramTypes[0].getName();
	    				try
	    				{
	    					String value;
	    					// A method named just set throws on charAt(3) here, and the catch
	    					// skips it.
	    					if ((((value = multiRequest.getParameter(new StringBuffer(String.valueOf(Character.toLowerCase(methodName.charAt(3)))).append(methodName.substring(4)).toString()))) == null) || (value.equals(""))) continue;
	    					methods[i].setAccessible(true);
	    					Date date;
	    					// Boolean.valueOf treats any text other than true, in any case, as
	    					// false.
	    					if (typeName.equals("java.lang.String")) methods[i].invoke(target, value); else
	    						if ((typeName.equals("boolean")) || (typeName.equals("java.lang.Boolean"))) methods[i].invoke(target, Boolean.valueOf(value)); else
	    							if ((typeName.equals("char")) || (typeName.equals("java.lang.Character"))) {
	    								if (value.length() == 1) methods[i].invoke(target, new Character(value.charAt(0)));
	    							} else
	    								if ((typeName.equals("int")) || (typeName.equals("java.lang.Integer"))) methods[i].invoke(target, new Integer(value)); else
	    									if ((typeName.equals("short")) || (typeName.equals("java.lang.Short"))) methods[i].invoke(target, new Short(value)); else
	    										if ((typeName.equals("long")) || (typeName.equals("java.lang.Long"))) methods[i].invoke(target, new Long(value)); else
	    											if ((typeName.equals("float")) || (typeName.equals("java.lang.Float"))) methods[i].invoke(target, Float.valueOf(value)); else
	    												if ((typeName.equals("double")) || (typeName.equals("java.lang.Double"))) methods[i].invoke(target, Double.valueOf(value)); else
	    													if ((typeName.equals("java.util.Date")) && ((date = parseDate(value)) != null)) methods[i].invoke(target, date);
	    				}
	    				catch (Exception exception)
	    				{
	    				}
	    			}

	    		}

	    	}

	    }
	    else
	    {
	    	logger.debug("setObjectValue方法中obj为空！");
	    }
	  }

	  public void saveParameterToObject(Object target)
	  {
	    saveParameterToObject(target, false);
	  }

	  /**
	   * Same mapping as the upload variant, reading from the bound request. After initRequest,
	   * that request may be the upload wrapper.
	   */
	  public void saveParameterToObject(Object target, boolean inherited)
	  {
	    if (target != null)
	    {
	    	Class clazz = target.getClass();
	    	Method methods[] = inherited ? clazz.getMethods() : clazz.getDeclaredMethods();
	    	for (int i = 0; i < methods.length; i++)
	    	{
	    		String methodName;
	    		if ((methodName = methods[i].getName()).startsWith("set"))
	    		{
	    			Class paramTypes[];
	    			if ((paramTypes = methods[i].getParameterTypes()).length == 1)
	    			{
	    				String typeName = paramTypes[0].getName();
	    				try
	    				{
	    					String paramName = new StringBuffer(String.valueOf(Character.toLowerCase(methodName.charAt(3)))).append(methodName.substring(4)).toString();
	    					String value;
	    					if ((((value = m_objRequest.getParameter(paramName))) == null) || (value.equals(""))) continue;
	    					methods[i].setAccessible(true);
	    					Date date;
	    					if (typeName.equals("java.lang.String")) methods[i].invoke(target, value); else
	    						if ((typeName.equals("boolean")) || (typeName.equals("java.lang.Boolean"))) methods[i].invoke(target, Boolean.valueOf(value)); else
	    							if ((typeName.equals("char")) || (typeName.equals("java.lang.Character"))) {
	    								if (value.length() == 1) methods[i].invoke(target, new Character(value.charAt(0)));
	    							} else
	    								if ((typeName.equals("int")) || (typeName.equals("java.lang.Integer"))) methods[i].invoke(target, new Integer(value)); else
	    									if ((typeName.equals("short")) || (typeName.equals("java.lang.Short"))) methods[i].invoke(target, new Short(value)); else
	    										if ((typeName.equals("long")) || (typeName.equals("java.lang.Long"))) methods[i].invoke(target, new Long(value)); else
	    											if ((typeName.equals("float")) || (typeName.equals("java.lang.Float"))) methods[i].invoke(target, Float.valueOf(value)); else
	    												if ((typeName.equals("double")) || (typeName.equals("java.lang.Double"))) methods[i].invoke(target, Double.valueOf(value)); else
	    													if ((typeName.equals("java.util.Date")) && ((date = parseDate(value)) != null)) methods[i].invoke(target, date);
	    				}
	    				catch (Exception exception)
	    				{
	    				}
	    			}

	    		}

	    	}

	    }
	    else
	    {
	    	logger.debug("setObjectValue方法中obj为空！");
	    }
	  }

	  public void saveParameterToRequest()
	  {
	    saveParameterToRequest(true);
	  }

	  public void saveParameterToRequest(MultipartRequest multiRequest)
	  {
	    saveParameterToRequest(multiRequest, true);
	  }

	  /**
	   * Copies each parameter to a request attribute of the same name. The attribute gets the
	   * first value, or the whole array when singleValue is false and there are several values.
	   */
	  public void saveParameterToRequest(MultipartRequest multiRequest, boolean singleValue)
	  {
	    Enumeration paramNames = multiRequest.getParameterNames();
	    while (paramNames.hasMoreElements())
	    {
	    	String paramName;
	    	if (((paramName = String.valueOf(paramNames.nextElement())) != null) && (paramName.length() > 0))
	    	{
	    		String values[];
	    		if (((values = multiRequest.getParameterValues(paramName)) == null) || (values.length <= 1) || (singleValue)) m_objRequest.setAttribute(paramName, multiRequest.getParameter(paramName)); else
	    			m_objRequest.setAttribute(paramName, values);
	    	}
	    }
	  }

	  /**
	   * Same copy, reading the bound request's own parameters.
	   */
	  public void saveParameterToRequest(boolean singleValue)
	  {
	    Enumeration paramNames = m_objRequest.getParameterNames();
	    while (paramNames.hasMoreElements())
	    {
	    	String paramName;
	    	if (((paramName = String.valueOf(paramNames.nextElement())) != null) && (paramName.length() > 0))
	    	{
	    		String values[];
	    		if (((values = m_objRequest.getParameterValues(paramName)) == null) || (values.length <= 1) || (singleValue)) m_objRequest.setAttribute(paramName, m_objRequest.getParameter(paramName)); else
	    			m_objRequest.setAttribute(paramName, values);
	    	}
	    }
	  }

	  public void saveParameterToSession()
	  {
	    saveParameterToSession(true);
	  }

	  public void saveParameterToSession(MultipartRequest multiRequest)
	  {
	    saveParameterToSession(multiRequest, true);
	  }

	  /**
	   * Copies upload parameters into the session with the same first-value or array rule as
	   * saveParameterToRequest.
	   */
	  public void saveParameterToSession(MultipartRequest multiRequest, boolean singleValue)
	  {
	    Enumeration paramNames = multiRequest.getParameterNames();
	    while (paramNames.hasMoreElements())
	    {
	    	String paramName;
	    	// a name the session already holds (the signed-in user among them) is not replaced
	    	if (((paramName = String.valueOf(paramNames.nextElement())) != null) && (paramName.length() > 0) && (m_objSession.getAttribute(paramName) == null))
	    	{
	    		String values[];
	    		if (((values = multiRequest.getParameterValues(paramName)) == null) || (values.length <= 1) || (singleValue)) m_objSession.setAttribute(paramName, multiRequest.getParameter(paramName)); else
	    			m_objSession.setAttribute(paramName, values);
	    	}
	    }
	  }

	  public void saveParameterToSession(boolean singleValue)
	  {
	    Enumeration paramNames = m_objRequest.getParameterNames();
	    while (paramNames.hasMoreElements())
	    {
	    	String paramName;
	    	// a name the session already holds (the signed-in user among them) is not replaced
	    	if (((paramName = String.valueOf(paramNames.nextElement())) != null) && (paramName.length() > 0) && (m_objSession.getAttribute(paramName) == null))
	    	{
	    		String values[];
	    		if (((values = m_objRequest.getParameterValues(paramName)) == null) || (values.length <= 1) || (singleValue)) m_objSession.setAttribute(paramName, m_objRequest.getParameter(paramName)); else
	    			m_objSession.setAttribute(paramName, values);
	    	}
	    }
	  }

	  /**
	   * Feeds prop_ parameters and propfile_ uploads to the target's setProp. prop_color=red calls
	   * setProp(color, red). Several values call setProp(String, String[]) if it exists, with no
	   * fallback to the single form. For propfile_logo, the saved file is copied to the upload
	   * directory plus subDir, and setProp(logo, subDir/name) records its relative name. A missing
	   * setProp method turns the matching steps into silent no-ops.
	   */
	  public void savePropertyToObject(MultipartRequest multiRequest, Object target, String subDir)
	  {
	    if (target != null)
	    {
	    	Class clazz = target.getClass();
	    	Method setPropMethod = null;
	    	// Both setProp signatures are looked up on each call; the absent ones stay null.
	    	try { setPropMethod = clazz.getMethod("setProp", (stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")), (stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))); } catch (Exception exception) { }
	    	Method setPropArrayMethod = null;
	    	try
	    	{
	    		setPropArrayMethod = clazz.getMethod("setProp", (stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")), (stringArrayClass != null) ? stringArrayClass : (stringArrayClass = loadClass("[Ljava.lang.String;")));
	    	}
	    	catch (Exception exception)
	    	{
	    	}
	    	Enumeration paramNames = multiRequest.getParameterNames();
	    	Object args[];
	    	while (paramNames.hasMoreElements())
	    	{
	    		String paramName;
	    		if (((paramName = String.valueOf(paramNames.nextElement())) != null) && (paramName.startsWith("prop_")) && (paramName.length() > 5))
	    		{
	    			String values[] = multiRequest.getParameterValues(paramName);
	    			try
	    			{
	    				if ((values != null) && (values.length > 1))
	    				{
	    					if (setPropArrayMethod != null)
	    					{
	    						setPropArrayMethod.invoke(target, paramName.substring(5), values);
	    					}

	    				}
	    				else if (setPropMethod != null) setPropMethod.invoke(target, paramName.substring(5), values[0]);

	    			}
	    			catch (Exception exception)
	    			{
	    				logger.error("调用setProp()函数异常。", exception);
	    			}
	    		}
	    	}

	    	Enumeration fileNames = multiRequest.getFileNames();
	    	while (fileNames.hasMoreElements())
	    	{
	    		String fieldName;
	    		if (((fieldName = String.valueOf(fileNames.nextElement())) != null) && (fieldName.startsWith("propfile_")))
	    		{
	    			String fileName;
	    			if ((fieldName.startsWith("propfile_")) && (fieldName.length() > 9) && ((fileName = multiRequest.getFilesystemName(fieldName)) != null) && (fileName.length() > 0))
	    			{
	    				String destDir;
	    				// subDir is placed under system.upload.attach.dir. The value passed to
	    				// setProp repeats subDir, so it stays relative to that directory.
	    				if ((subDir != null) && (subDir.length() > 0)) destDir = new StringBuffer(String.valueOf(Configuration.get("system.upload.attach.dir"))).append(File.separatorChar).append(subDir).append(File.separatorChar).toString(); else
	    					destDir = Configuration.get("system.upload.attach.dir");
	    				try
	    				{
	    					File file;
	    					if (((file = multiRequest.getFile(fieldName)) != null) && (setPropMethod != null))
	    					{
	    						FileOperation fileOperation = new FileOperation();
	    						args = new Object[2];
	    						args[0] = fieldName.substring(9);
	    						if ((subDir != null) && (subDir.length() > 0)) args[1] = new StringBuffer(String.valueOf(subDir)).append(File.separatorChar).append(fileName).toString(); else
	    							args[1] = fileName;
	    						fileOperation.copyFile(file.getAbsolutePath(), destDir);
	    						setPropMethod.invoke(target, args);
	    					}
	    				}
	    				catch (Exception exception)
	    				{
	    					logger.error("上传文件调用setProp()函数异常。", exception);
	    				}

	    			}

	    		}

	    	}

	    }
	    else
	    {
	    	logger.debug("setObjectValue方法中obj为空！");
	    }
	  }

	  /**
	   * Request-parameter version of the prop_ mapping. Uploaded files are not handled here.
	   */
	  public void savePropertyToObject(Object target)
	  {
	    if (target != null)
	    {
	    	Class clazz = target.getClass();
	    	Method setPropMethod = null;
	    	try { setPropMethod = clazz.getMethod("setProp", (stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")), (stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))); } catch (Exception exception) { }
	    	Method setPropArrayMethod = null;
	    	try
	    	{
	    		setPropArrayMethod = clazz.getMethod("setProp", (stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")), (stringArrayClass != null) ? stringArrayClass : (stringArrayClass = loadClass("[Ljava.lang.String;")));
	    	}
	    	catch (Exception exception)
	    	{
	    	}
	    	Enumeration paramNames = m_objRequest.getParameterNames();
	    	while (paramNames.hasMoreElements())
	    	{
	    		String paramName;
	    		if (((paramName = String.valueOf(paramNames.nextElement())) != null) && (paramName.startsWith("prop_")) && (paramName.length() > 5))
	    		{
	    			String values[] = m_objRequest.getParameterValues(paramName);
	    			try
	    			{
	    				if ((values != null) && (values.length > 1))
	    				{
	    					if (setPropArrayMethod != null)
	    					{
	    						setPropArrayMethod.invoke(target, paramName.substring(5), values);
	    					}

	    				}
	    				else if (setPropMethod != null) setPropMethod.invoke(target, paramName.substring(5), m_objRequest.getParameter(paramName));

	    			}
	    			catch (Exception exception)
	    			{
	    				logger.error("调用setProp()函数异常。", exception);
	    			}
	    		}
	    	}

	    }
	    else
	    {
	    	logger.debug("setObjectValue方法中obj为空！");
	    }
	  }

	  /**
	   * Ignores a null or empty url. When sendRedirect throws, the exception is swallowed and the
	   * redirect flag stays unset.
	   */
	  protected final void sendRedirect(String url)
	  {
	    try
	    {
	    	if ((url == null) || (url.length() <= 0)) return; m_objResponse.sendRedirect(url);
	    	m_bIsRedirect = true;
	    	return;
	    }
	    catch (Exception exception)
	    {
	    }
	  }

	  public void setEntry(TableEntry entry)
	  {
	    m_objEntry = entry;
	  }

	  public final void setIsNoCache(boolean noCache)
	  {
	    m_bIsNoCache = noCache;
	  }

	  public final void setIsRedirect(boolean redirect)
	  {
	    m_bIsRedirect = redirect;
	  }

	  public void setUser(SessionUser user)
	  {
	    m_objUser = user;
	  }

	  private String toRealUrl(String url, String server)
	  {
	    if ((server != null) && (server.equalsIgnoreCase(m_objRequest.getServerName()))) server = null;
	    if ((url != null) && (url.length() > 0))
	    {
	    	StringBuffer urlBuffer = new StringBuffer(url.length() + 20);
	    	String schema;
	    	int schemeEnd;
	    	if ((server != null) && ((schemeEnd = server.indexOf("://")) > 0))
	    	{
	    		schema = server.substring(0, schemeEnd);
	    		if (server.charAt(server.length() - 1) == '/') server = server.substring(schemeEnd + 3, server.length() - 1); else
	    			server = server.substring(schemeEnd + 3);
	    	}
	    	else
	    	{
	    		if ((schemeEnd = url.indexOf("://")) > 0) schema = url.substring(0, schemeEnd); else
	    			schema = m_objRequest.getScheme();
	    	}

	    	String path;
	    	int pos;
	    	// A server of '.' forces this relative branch even for an absolute url. Its host is
	    	// stripped below and the request's host used instead.
	    	if ((!".".equals(server)) && ((pos = url.indexOf("://")) > 0))
	    	{
	    		urlBuffer.append(schema);
	    		int hostEnd;
	    		if ((hostEnd = url.indexOf('/', pos + 3)) < 0) hostEnd = url.length();
	    		urlBuffer.append("://");
	    		if ((server != null) && (server.trim().length() > 0))
	    		{
	    			urlBuffer.append(server.trim());
	    		}
	    		else if (url.indexOf("://.") > 0)
	    		{
	    			// "." as host stands for the current server name
	    			String host = url.substring(pos + 3, hostEnd);
	    			urlBuffer.append(StringUtils.replace(host, ".", m_objRequest.getServerName()));
	    			// The port is added only when it is not 80 or 443 and the url did not give
	    			// one, so h.x:90 stays as written.
	    			if ((m_objRequest.getServerPort() != 80) && (m_objRequest.getServerPort() != 443) && (host.indexOf(":") < 0)) urlBuffer.append(':').append(m_objRequest.getServerPort());
	    		}
	    		else
	    		{
	    			urlBuffer.append(url.substring(pos + 3, hostEnd));
	    		}
	    		path = url.substring(hostEnd);
	    	}
	    	else
	    	{
	    		if ((server == null) || (server.trim().length() == 0) || (".".equals(server)))
	    		{
	    			urlBuffer.append(schema).append("://").append(m_objRequest.getServerName());
	    			if ((m_objRequest.getServerPort() != 80) && (m_objRequest.getServerPort() != 443)) urlBuffer.append(':').append(m_objRequest.getServerPort());
	    			if (".".equals(server))
	    			{
	    				int urlSchemeEnd;
	    				if ((urlSchemeEnd = url.indexOf("://")) > 0)
	    				{
	    					if ((pos = url.indexOf('/', urlSchemeEnd + 3)) > 0) url = url.substring(pos);
	    					else
	    					{
	    						logger.fatal(new StringBuffer("URL错误：").append(url).toString());
	    						url = url.substring(urlSchemeEnd + 3);
	    					}
	    				}
	    			}
	    		}
	    		else if (server.length() > 0) urlBuffer.append(schema).append("://").append(server);
	    		// Paths already under the context path are used as they are. Other paths get the
	    		// context path in front, with a '/' added for names that lack one.
	    		if (url.startsWith("/") && Utility.isUnderPath(url, m_objRequest.getContextPath())) path = url;
	    		else if (url.charAt(0) != '/') path = new StringBuffer(String.valueOf(m_objRequest.getContextPath())).append("/").append(url).toString();
	    		else path = new StringBuffer(String.valueOf(m_objRequest.getContextPath())).append(url).toString();
	    	}

	    	urlBuffer.append(path);
	    	return urlBuffer.toString();
	    }
	    return "";
	  }

	  /**
	   * Runs once at class load: it sets the logger, builds the deny list and reads the deny and
	   * allow settings. Configuration is read only if the platform is already initialised. A class
	   * loaded earlier keeps only the built-in deny list and no allow list; getAppName reads the
	   * app name later on demand.
	   */
	  static
	  {
	    logger = Logger.getLogger((parentCommandClass != null) ? parentCommandClass : (parentCommandClass = loadClass("com.ecommerce.command.ParentCommand")));

	    // built-in deny list of server-side script extensions
	    g_lstDenyExt = new StringList(20);
	    g_lstDenyExt.add(".+\\.jsp");
	    g_lstDenyExt.add(".+\\.jspx");
	    g_lstDenyExt.add(".+\\.asp");
	    g_lstDenyExt.add(".+\\.aspx");
	    g_lstDenyExt.add(".+\\.cgi");
	    g_lstDenyExt.add(".+\\.asa");
	    g_lstDenyExt.add(".+\\.cer");
	    g_lstDenyExt.add(".+\\.cdx");
	    g_lstDenyExt.add(".+\\.htr");
	    g_lstDenyExt.add(".+\\.php");
	    g_lstDenyExt.add(".+\\.php3");
	    g_lstDenyExt.add(".+\\.php4");
	    g_lstDenyExt.add(".+\\.php5");
	    g_lstDenyExt.add(".+\\.phtml");
	    g_lstDenyExt.add(".+\\.ascx");
	    g_lstDenyExt.add(".+\\.cfm");
	    g_lstDenyExt.add(".+\\.cfc");
	    g_lstDenyExt.add(".+\\.pl");
	    g_lstDenyExt.add(".+\\.bat");
	    g_lstDenyExt.add(".+\\.cmd");
	    g_lstDenyExt.add(".+\\.reg");
	    g_lstDenyExt.add(".+\\.sh");

	    String value = null;
	    if (Platform.isInit())
	    {
	    	value = Configuration.get("system.upload.ext.deny");
	    }
	    else logger.info("核心平台未初始化。");

	    String exts[];
	    if ((value != null) && ((value = value.trim()).length() > 0) && ((exts = value.split(",|;|&")) != null) && (exts.length > 0))
	    {
	    	for (int j = 0; j < exts.length; j++)
	    	{
	    		// Configured extensions become full-name patterns with escaped dots: zip gives
	    		// .+\.zip and tar.gz gives .+\.tar\.gz.
	    		if (exts[j].indexOf('.') >= 0) value = new StringBuffer(".+").append(StringUtils.replace(exts[j], ".", "\\.")).toString(); else
	    			value = new StringBuffer(".+\\.").append(exts[j]).toString();
	    		g_lstDenyExt.add(value);
	    	}
	    }

	    if (Platform.isInit())
	    {
	    	value = Configuration.get("system.upload.ext.allow");
	    	if ((value != null) && ((value = value.trim()).length() > 0) && ((exts = value.split(",|;|&")) != null) && (exts.length > 0))
	    	{
	    		// A non-empty allow setting switches the checks to allow mode. The deny list,
	    		// built-in entries included, is then no longer consulted.
	    		g_lstExt = new StringList(exts.length);
	    		for (int k = 0; k < exts.length; k++)
	    		{
	    			String pattern;
	    			if (exts[k].indexOf('.') >= 0) pattern = new StringBuffer(".+").append(StringUtils.replace(exts[k], ".", "\\.")).toString(); else
	    				pattern = new StringBuffer(".+\\.").append(exts[k]).toString();
	    			g_lstExt.add(pattern);
	    		}
	    	}
	    }

	    if (Platform.isInit()) m_strAppName = Configuration.get("system.app.name");
	  }
}
