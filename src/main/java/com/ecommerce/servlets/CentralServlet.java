/*
 * Front controller that maps each request path to a command class and method through a
 * MappingTable, then runs that command by reflection and forwards or redirects to the page the
 * mapping gives for the method's returned name. processRequest resolves the entry, blocks listed
 * IPs, optionally logs a user in from a "sid" parameter, switches roles and checks permissions. It
 * then hands off to invokeRequest, which calls the command's init, preInvoke, optional "_verify"
 * method, handler and postInvoke. Every page address passes through getRealPage, which fills in
 * %name% variables and rewrites paths relative to the context and servlet path. With debug on,
 * each request is tracked in an in-flight queue and then in a ring buffer that WriteDebugThread
 * writes to CSV files. init must complete first: it loads configuration and the mapping table and
 * starts the InitThread scheduler for configured startup tasks.
 */
package com.ecommerce.servlets;

import com.business.b2c.B2CFactory;
import com.business.b2c.B2CGlobals;
import com.business.b2c.dl.Login;
import com.business.b2c.util.LinkedList;
import com.business.b2c.util.LinkedListNode;
import com.business.b2c.util.LogMgr;
import com.business.b2c.util.LongList;
import com.business.b2c.util.StringUtils;
import com.business.b2c.yh.UserMgr;
import com.business.util.FileOperation;
import com.business.util.ParamUtils;
import com.ecommerce.authentication.AuthenticationInterface;
import com.ecommerce.authentication.AuthenticationResourceManager;
import com.ecommerce.command.ParentCommand;
import com.ecommerce.data.AuditLog;
import com.ecommerce.data.Role;
import com.ecommerce.data.SessionUser;
import com.ecommerce.data.User;
import com.ecommerce.helper.BindUserHelper;
import com.ecommerce.helper.RoleHelper;
import com.ecommerce.log.AuditLogInterface;
import com.ecommerce.log.AuditLogResourceManager;
import com.ecommerce.permission.Permission;
import com.ecommerce.util.Configuration;
import com.ecommerce.util.ECException;
import com.ecommerce.util.MappingTable;
import com.ecommerce.util.Platform;
import com.ecommerce.util.TableEntry;
import com.ecommerce.util.Utility;
import com.ecommerce.util.ValidatingClassLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.PageContext;

import org.apache.log4j.Logger;

/**
 * Servlet implementation class for Servlet: CentralServlet
 */
public class CentralServlet extends HttpServlet
{
	public static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(CentralServlet.class.getName());
	/**
	 * At the end of a successful init the servlet stores itself in the ServletContext under this
	 * name.
	 */
	public static final String APPLICATION_ATTRIBUTE_NAME = "CS";
	/**
	 * Request attribute keys written by processRequest and invokeRequest. CURRENT_URI keeps the
	 * original request URI so redirect can compare directories after forwards have changed the
	 * request.
	 */
	public static final String CURRENT_URI = "CS.cu";
	public static final String CURRENT_QUERY = "CS.cq";
	public static final String CURRENT_CMD = "CS.cc";
	public static final String CURRENT_PAGE = "CS.cp";
	public static final String CURRENT_ENTRY = "CS.ce";
	/**
	 * Holds the resolved error page of the current entry, or null. forward reads it when a JSP
	 * file is missing or dispatch fails.
	 */
	public static final String CURRENT_ERROR_PAGE = "CS.cep";
	public static final String CURRENT_FORWARD_NAME = "CS.cfn";
	/**
	 * Holds the debug CommandInfo id as a Long. getRealPage(request, url) reads it back so log
	 * lines can be tagged with the same id.
	 */
	public static final String CURRENT_REQUEST_ID = "CS.ri";
	/**
	 * Session attribute key under which invokeRequest records "class.method" after a handler has
	 * run.
	 */
	public static final String LAST_METHOD = "CS.lm";
	/**
	 * A handler named "save" is validated by "save_verify(boolean, String, String[])". A request
	 * path ending in the URI suffix only runs validation, not the handler.
	 */
	public static final String VERIFY_METHOD_SUFFIX = "_verify";
	public static final String VERIFY_URI_SUFFIX = "_verify";
	/**
	 * A validation message of the form "page@&@&text" picks a forward name and a message text.
	 * Example: "editForm@&@&Name required" forwards to editForm and shows "Name required".
	 */
	public static final String VERIFY_MSG_SPLIT = "@&@&";
	/**
	 * Forward names that invokeRequest falls back to after a verify-only request or after failed
	 * validation.
	 */
	public static final String VERIFY_COMPLETE_PAGE_NAME = "verifyComplete";
	public static final String VERIFY_FAIL_PAGE_NAME = "verifyFail";
	/**
	 * Forward name looked up in the entry to find its session-timeout page.
	 */
	public static final String FORWARD_NAME_SESSION_TIMEOUT = "session.timeout";
	/**
	 * Request attribute that must be true for invokeRequest to run validation and the handler.
	 * When it is absent, only init, preInvoke and postInvoke run, and the entry's default page is
	 * used.
	 */
	public static final String PROCESS_INVOKE_VAR_NAME = "PROCESS_INVOKE";
	/**
	 * Filesystem root of the web application, set in init. Used to check that a user's template
	 * header and footer files exist.
	 */
	public static String m_strRealPath;
	/**
	 * Delimiter around variable names in page addresses, as in "/order/%id%.jsp".
	 */
	private static final char m_chVarSplit = '%';
	
	/** 
	 * 各请求跳转的JSP页面的缓冲池大小：8KB 
	 */
	private static final int JSP_BUFFER_SIZE = 8 * 1024;
	/**
	 * Scheduler for the configured init-class tasks. It stays null when no init-class is
	 * configured. InitThread sets it back to null itself once every task has finished.
	 */
	private InitThread m_objThread = null;
	/**
	 * Static and shared by every request. It is built in init, reloaded by validateMappingTable
	 * when its source changes, and cleared in destroy.
	 */
	private static MappingTable g_objMappingTable = null;
	private boolean m_bValidateMappingTable = true;
	private boolean m_bUseValidatingClassLoader = false;
	/**
	 * Loader for command classes. invokeRequest replaces it with a ValidatingClassLoader when that
	 * feature is enabled and the current loader is not one or reports itself invalid.
	 */
	private ClassLoader m_objControlClassLoader = getClass().getClassLoader();
	/**
	 * Keys of mapping entries whose requests are processed with reduced logging. Only the keys
	 * matter; the values are null. A null map means nothing is excluded.
	 */
	private Map m_mapLogExclude;
	private String m_strContextName;
	/**
	 * Encoding applied to non-IE requests. It is overridden by the "encoding" init parameter.
	 */
	private String m_strCharacterEncoding = "UTF-8";
	private boolean m_bDebug = false;
	/**
	 * When false, the "sid" parameter is ignored and cannot switch the session's user.
	 */
	private boolean m_bAllowSwitch = true;
	/**
	 * Debug tuning from init. Ring size falls back to 1000 below 10 entries. Write interval is in
	 * ms and defaults to 5 s. A running request is reported after the warn time, in ms, default 1
	 * minute.
	 */
	private int m_nDebugPoolSize = 1000;
	private long m_lDebugInterval = 5000L;
	private long m_lDebugWranTime = 60000L;
	/**
	 * Ring buffer of completed requests waiting to be written. It exists only in debug mode.
	 */
	private CommandInfo[] m_arrayCmdInfo;

	// 缓冲队列
	private LinkedList m_lstQueue;
	/**
	 * Count of nodes in m_lstQueue, changed only under the queue's lock.
	 */
	private long m_lQueueSize;
	/**
	 * Ring indices. m_nPosCurrent is the next slot to fill. m_nPosFirst is the oldest unwritten
	 * slot, or -1 when nothing is waiting.
	 */
	private int m_nPosCurrent = 0;
	private int m_nPosFirst = -1;
	/**
	 * Zero-length array used only as the lock that guards the ring buffer and its indices.
	 */
	private byte[] m_objSyncDebug;
	private WriteDebugThread m_objWriteDebugThread;

	/**
	 * adjustInputCharset
	 * @param cmdInfo CommandInfo
	 * @param request HttpServletRequest
	 * @return boolean
	 */
	private final boolean adjustInputCharset(CommandInfo cmdInfo,
			HttpServletRequest request)
	{
		// Only acts when a User-Agent header is present and does not contain "msie". Requests
		// without the header keep their encoding. It returns true only when the encoding was
		// actually changed. This has to run before any parameter is read, because the servlet API
		// ignores setCharacterEncoding once parameters have been parsed.
		String strUA;
		if ((strUA = request.getHeader("User-Agent")) != null && strUA.toLowerCase().indexOf("msie") < 0)//非IE
		{
			try
			{
				if (!m_strCharacterEncoding.equalsIgnoreCase(request.getCharacterEncoding()))
				{
					request.setCharacterEncoding(m_strCharacterEncoding);
					return true;
				}
			}
			catch (Exception e)
			{
				logger.fatal((cmdInfo != null ? "" + cmdInfo.getID() + '\t':"") + "调整非IE请求时的编码异常。", e);
			}			
		}
		
		return false;
	}
	
	/**
	 * changeUserRole
	 * @param cmdInfo CommandInfo
	 * @param user SessionUser
	 * @param strNewRoleId String
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @param session HttpSession
	 * @param strCurrentErrorPage String
	 * @return boolean
	 */
	private final boolean changeUserRole(CommandInfo cmdInfo, SessionUser user,
			String strNewRoleId, HttpServletRequest request,
			HttpServletResponse response, HttpSession session,
			String strCurrentErrorPage) 
	{
		// A switch is attempted only for a non-empty role id, an existing user, and a role that
		// user may access. Otherwise the result is false. The result is whatever switchUserRole
		// reports. A failure stores msg and exception in the session, redirects to the error page
		// (or the configured exception page when there is none) and returns false. Callers here do
		// not use the return value.
		if (strNewRoleId != null && strNewRoleId.length() > 0 && user != null && user.isAccessableToRole(strNewRoleId))
		{
			try
			{
				Role role = new RoleHelper().get(strNewRoleId);
				boolean bChanged = user.switchUserRole(role, request);
				
				return bChanged;
			}
			catch (Exception e)
			{
				logger.fatal((cmdInfo != null ? "" + cmdInfo.getID() + '\t':"") + "切换角色异常。", e);
				session.setAttribute("msg", e.getMessage());
				session.setAttribute("exception", e);
				
				if (strCurrentErrorPage == null)
					strCurrentErrorPage = Configuration.get("system.http.exception.redirect.page");
				
				redirect(cmdInfo, request, response, strCurrentErrorPage);
				
				return false;
			}
		}
		
		return false;
	}	
	
	/**
	 * loadClassByName
	 * @param strClassName String
	 * @return Class
	 */
	static Class loadClassByName(String strClassName)
	{
		try
		{
			// Turns the checked ClassNotFoundException into NoClassDefFoundError so this can be
			// called inside the inline Class-caching expressions of invokeRequest. That method has
			// a handler for NoClassDefFoundError.
			return Class.forName(strClassName);
		}
		catch(ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	/**
	 * getUrlHost
	 * @param strURL String
	 * @return String
	 */
	private static String getUrlHost(String strURL)
	{
		try
		{
			// Returns null for an unparsable URL or one without a host. processRequest compares
			// this value with the server name, so null never matches.
			return new java.net.URI(strURL).getHost();
		}
		catch (Exception ex)
		{
			return null;
		}
	}
	
	/**
	 * construct
	 * @param cmdInfo CommandInfo
	 * @param servletRequest HttpServletRequest
	 * @throws Exception
	 */
	public final void construct(CommandInfo cmdInfo,
    		HttpServletRequest servletRequest) throws Exception
    {
		try
		{
			// Reads one serialized Map from the request body. The filter pattern admits classes of
			// the java.base module and rejects all others. Each map entry becomes a request
			// attribute before processRequest runs. Any failure, including a body that is not a
			// Map, is logged and rethrown as a plain Exception.
			ObjectInputStream oin = new ObjectInputStream(servletRequest.getInputStream());
			oin.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.base/*;!*"));
			Map<String, Object> oMap = (Map<String, Object>) oin.readObject();
			
			for (String strName : oMap.keySet())
			{
				servletRequest.setAttribute(strName, oMap.get(strName));
			}
		}
		catch(Exception e)
		{
			logger.error((cmdInfo != null ? "" + cmdInfo.getID() + '\t':"") + "构造请求时异常。",e);
			throw new Exception("Error retrieving object from stream");
		}
    }	
	
	/**
	 * Default constructor 
	 */
	public CentralServlet()
	{
		super();
	}

	/**
	 * destroy
	 */
	public void destroy()
	{
		if (logger != null)
			logger.info(m_strContextName + "结束CentralServlet。");
		
		// Copies the field into a local first, because InitThread may set m_objThread to null on
		// its own thread when its tasks finish. The scheduler and every task thread are
		// interrupted, using a snapshot of the task list.
		InitThread objThread = m_objThread;
		if (objThread != null)
		{
			objThread.interrupt();
			
			for (Object setting : objThread.m_lstSetting.toArray())
			{
				if (setting != null)
					((Thread)setting).interrupt();
			}
		}
		
		// Interrupting the writer makes it write what is left and then close its file. The loop
		// polls every 200 ms until the writer is nulled or the thread has died, so the last debug
		// rows are flushed before the servlet goes away.
		if (m_objWriteDebugThread != null)
		{
			m_objWriteDebugThread.interrupt();
			
			try
			{
				while (m_objWriteDebugThread.m_objWriter != null)
				{
					if (m_objWriteDebugThread.isAlive())
						Thread.sleep(200L);
					else
						break;
					
				}
			}
			catch (InterruptedException ex)
			{
			}
		}
		
		m_objControlClassLoader = null;
		m_objThread = null;
		m_strContextName = null;
		
		// The mapping table is static, so clearing it here affects every instance in this class
		// loader.
		g_objMappingTable = null;
	}

	/**
	 * doGet
	 * @param servletRequest HttpServletRequest
	 * @param servletResponse HttpServletResponse
	 * @throws ServletException
	 * @throws IOException
	 */
	protected final void doGet(HttpServletRequest servletRequest,
			HttpServletResponse servletResponse) throws ServletException,
			IOException
	{
		// In debug mode a CommandInfo is created and queued. Every later use of cmdInfo either
		// checks it for null or is guarded by m_bDebug.
		CommandInfo cmdInfo = m_bDebug ? new CommandInfo(servletRequest) : null;
		
		try
		{
			if (m_bDebug)
			{
				pushQueue(cmdInfo);
				servletRequest.setAttribute(CURRENT_REQUEST_ID, new Long(cmdInfo.getID()));
			}
			
			adjustInputCharset(cmdInfo, servletRequest);
			processRequest(cmdInfo, servletRequest, servletResponse);
		}
		catch (ServletException ex)
		{
			throw ex;
		}
		catch (IOException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			// Any other checked failure is wrapped so the method still throws only
			// ServletException or IOException.
			throw new ServletException(ex);
		}
		finally
		{
			// Runs on success and on failure, moving the request from the in-flight queue into the
			// ring buffer with its completion time.
			if (m_bDebug)
			{
				cmdInfo.setCompleteTime(System.currentTimeMillis());
				pushCommandInfo(cmdInfo);
			}
		}
	}

	/**
	 * doPost
	 * @param servletRequest HttpServletRequest
	 * @param servletResponse HttpServletResponse
	 * @throws ServletException
	 * @throws IOException
	 */
	protected final void doPost(HttpServletRequest servletRequest,
			HttpServletResponse servletResponse) throws ServletException,
			IOException
	{	     				
		// Mirrors doGet. A body with content type exactly "application/octet-stream" is also
		// turned into request attributes by construct. A value carrying parameters, such as a
		// charset, does not match.
		CommandInfo cmdInfo = m_bDebug ? new CommandInfo(servletRequest) : null;
		
		if (m_bDebug)
		{
			pushQueue(cmdInfo);
			servletRequest.setAttribute(CURRENT_REQUEST_ID, new Long(cmdInfo.getID()));
		}
		
		adjustInputCharset(cmdInfo, servletRequest);
		
		String contentType = servletRequest.getContentType();
		
		if (contentType != null)
		{
			if (contentType.equals("application/octet-stream")) //文件流传输
			{
				try
				{				
					construct(cmdInfo, servletRequest);
				}	
				catch (Exception e)
				{
					// The finally block below is not reached on this path, so the debug record is
					// completed here before the exception is thrown.
					logger.error((m_bDebug ? "" + cmdInfo.getID() : "") + "构造请求时异常。",e);
					
					if (m_bDebug)
					{
						cmdInfo.setCompleteTime(System.currentTimeMillis());
						pushCommandInfo(cmdInfo);
					}
					
					throw new ServletException(e);
				}
			}
		}
		
		try
		{
			processRequest(cmdInfo, servletRequest, servletResponse);
		}
		finally // as in doGet, a failed request also leaves the debug queue
		{
			if (m_bDebug)
			{
				cmdInfo.setCompleteTime(System.currentTimeMillis());
				pushCommandInfo(cmdInfo);
			}
		}
	}
	
	/**
	 * forward
	 * @param cmdInfo CommandInfo
	 * @param strPathInfo String
	 * @param strNextPage String
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @param session HttpSession
	 * @throws ServletException
	 * @throws IOException
	 */
	private final void forward(CommandInfo cmdInfo, String strPathInfo,
			String strNextPage, HttpServletRequest request,
			HttpServletResponse response, HttpSession session)
			throws ServletException, IOException
	{
		// A null target, or the literal text "null", means the command wants no page, so nothing
		// is sent.
		if (strNextPage == null || "null".equalsIgnoreCase(strNextPage.trim()))
			return;
		
		logger.debug((cmdInfo != null ? "" + cmdInfo.getID() + '\t':"") + "下一页: " + strNextPage);
		
		try
		{
			boolean[] bRedirect = new boolean[1];
			
			// With noPrefix false, getRealPage keeps a "redirect:" prefix and sets bRedirect[0].
			// The prefixed address goes to redirect, which resolves it again and strips the
			// prefix.
			String strRealPage = getRealPage(cmdInfo, request, strNextPage, false, bRedirect);
			
			if (bRedirect[0]) //redirect
			{
				redirect(cmdInfo, request, response, strRealPage);
				return;
			}
			else if (strRealPage.indexOf("://") > 0) //http:// ftp:// ...
			{
				int nSlashPos, nSchemePos = strRealPage.indexOf("://");
				boolean bExternal = false;// 重定向外部页面 
				
				if (((nSlashPos = strRealPage.indexOf('/')) < 0) || (nSlashPos >= nSchemePos))
				{
					bExternal = true;
				}
				else
				{
					bExternal = false;
				}
				
				if (bExternal) //外部跳转页面，包含http://ip:port/直接访问的页面
				{
					if (strRealPage.indexOf("://./") == nSchemePos)
						strRealPage = strRealPage.substring(nSchemePos + 4);						
					
					redirect(cmdInfo, request, response, strRealPage);
					return;
				}
			}
			
			boolean bForward = false;
			String strFileRealPath;
			
			//检验文件是否存在
			if ("jsp".equals(FileOperation.getFileExtFromStr(strRealPage).toLowerCase()) && (strFileRealPath = getServletContext().getRealPath(strRealPage)) != null)
			{
				File objFile = new File(strFileRealPath);
				
				if (!objFile.exists())
				{
					String strExceptionPage = (String)request.getAttribute(CURRENT_ERROR_PAGE);
					
					if (strExceptionPage == null)
						strExceptionPage = Configuration.get("system.http.exception.redirect.page");
					
					logger.fatal((cmdInfo != null ? "" + cmdInfo.getID() + '\t':"") + "需要访问的文件" + objFile.getAbsolutePath() +"不存在，跳转到错误页：" + strExceptionPage);
					redirect(cmdInfo, request, response, strExceptionPage);
					return;
				}
			}
			
			RequestDispatcher requestDispatcher;			
			// Forward failures are logged by kind but not rethrown. bForward stays false, so
			// control falls through to the error-page redirect below.
			if ((requestDispatcher = request.getRequestDispatcher(strRealPage)) != null)
			{
				try
				{
					requestDispatcher.forward(request, response);
					bForward = true;
				}
				catch (SocketException ex)
				{					
					logger.debug((cmdInfo != null ? "" + cmdInfo.getID() + '\t':"") + strNextPage + "网络异常：" + ex.getMessage());
				}
				catch (FileNotFoundException ex)
				{
					logger.fatal((cmdInfo != null ? "" + cmdInfo.getID() + '\t':"") + "请求 " + strPathInfo + " 的 " + strNextPage + " 页面不存在！" + "(" + strRealPage + ")", ex);
				}
				catch (ServletException ex)
				{
					logger.fatal((cmdInfo != null ? "" + cmdInfo.getID() + '\t':"") + strNextPage + "JSP运行错误！(" + strRealPage + ") " + ex.getMessage());
				}
				catch (Exception ex)
				{
					logger.fatal((cmdInfo != null ? "" + cmdInfo.getID() + '\t':"") + strNextPage + "JSP运行异常！(" + strRealPage + ") ", ex);
				}
			}
			else
			{
				// With no dispatcher a 404 is sent, and the error-page redirect below is still
				// attempted.
				logger.info((cmdInfo != null ? "" + cmdInfo.getID() + '\t':"") + "404 页面找不到: " + strRealPage);
				response.sendError(HttpServletResponse.SC_NOT_FOUND, strRealPage);
			}
			
			if (bForward)
				return;
			
			// Same key as CURRENT_ERROR_PAGE, written by processRequest.
			String strExceptionPage = (String)request.getAttribute("CS.cep");
			
			if (strExceptionPage == null)
				strExceptionPage = Configuration.get("system.http.exception.redirect.page");
			
			redirect(cmdInfo, request, response, strExceptionPage);
		}
		catch (Exception ex)
		{
			// Anything thrown during resolution or redirect ends here and produces a 404 carrying
			// the requested page name.
			logger.error((cmdInfo != null ? "" + cmdInfo.getID() + '\t':"") + strNextPage + "页面跳转异常：", ex);
			try
			{
				response.sendError(HttpServletResponse.SC_NOT_FOUND, strNextPage);
			}
			catch (Exception e)
			{
				logger.error((cmdInfo != null ? "" + cmdInfo.getID() + '\t':"") + strNextPage + "发送错误页异常：", e);
			}
		}
	}

	/**
	 * Returns null when debug mode is off, because the queue is only created in debug mode.
	 * WriteDebugThread relies on that null check.
	 */
	public final LinkedListNode getFirstQueue()
	{
		if (m_lstQueue != null)
			return m_lstQueue.getFirst();
		else
			return null;
	}

	public final MappingTable getMappingTable()
	{
		return g_objMappingTable;
	}
	
	/**
	 * getPermissionDenyPage
	 * @param entry TableEntry
	 * @param strCurrentErrorPage String
	 * @return String
	 */
	private final String getPermissionDenyPage(TableEntry entry, String strCurrentErrorPage)
	{
		// The entry's own "permission.deny" forward comes first, then the entry's error page
		// passed in, then the configured permission-deny page.
		String strNextPage = entry.getNextPage("permission.deny", false);
		if (strNextPage == null || strNextPage.length() == 0)
		{
			if (strCurrentErrorPage == null)
				strNextPage = Configuration.get("system.http.permission.deny.redirect.page");
			else
				strNextPage = strCurrentErrorPage;
		}
		
		return strNextPage;
	}
	
	public final CommandInfo getQueue(long lPos)
	{
		// Walks lPos links from the head. It returns null once a node reports invalid, which means
		// the end of the list was passed.
		LinkedListNode node = m_lstQueue.getFirst();
		
		if (node != null)
		{
			long lIndex = 0L;
			while (lIndex < lPos)
			{
	    		node = node.getNext();
	    		
	    		if (m_lstQueue.isInvalidNode(node))
	    			return null;
	    		
	    		lIndex++;
			}
			
			return (CommandInfo)node.getObject();
		}
		
		return null;
	}

	public final long getQueueSize()
	{
		// -1 tells callers that debug mode, and with it the queue, is off.
		if (m_lstQueue != null)
			return m_lQueueSize;
		else
			return -1L;
	}
	
	public static final String getRealPage(CommandInfo cmdInfo,
			HttpServletRequest request, String strPageURL)
	{
		// Without a flag array, a "redirect:" address comes back still carrying its prefix.
		return getRealPage(cmdInfo, request, strPageURL, false, null);
	}

	/**
     * 获取带参数的页面的真正请求地址:
     * 1.替换地址中的变量(即两个%之间的字符串)为变量的值，变量的值的获取顺序为：
     * 1.1.request 中的 parameter 中获取；
     * 1.2.request 中的 attribute 中获取；
     * 1.3.request 中的 Session 中获取；
     * 2.去掉请求地址前的context Path。即不使用站点目录作根目录；
     * 3.页面地址不以/开头，并且该地址在当前页面的同级或子级，如以相对路径的方式指定下一页；
     * 
	 * @param cmdInfo CommandInfo
	 * @param request HttpServletRequest
     * @param strPageURL 页面地址，如果地址中有变量，变量需用百分号包裹；
     * @param noPrefix boolean
     * @param bRedirect boolean[]
     * @return 替换变量后的真正页面地址
     */
    public static String getRealPage(CommandInfo cmdInfo, HttpServletRequest request, String strPageURL, boolean noPrefix, boolean[] bRedirect)
    {
		// Null request or address is returned unchanged. A leading "redirect:" is removed for
		// processing and reported through bRedirect[0]. It is put back on the result unless
		// noPrefix is set.
		if (request == null || strPageURL == null)
			return strPageURL;
		
		boolean isReplace = false;
        int nStartPos = 0;
        int nEndPos = 0;
        int nSearchPos = 0;
        String strResult;	
		boolean isRedirect;

		if (isRedirect = strPageURL.startsWith("redirect:"))
			strResult = strPageURL.substring(9);
		else
			strResult = strPageURL;
		
		if (bRedirect != null && bRedirect.length > 0)
		{
			bRedirect[0] = isRedirect;
		}
	
		try
		{
	        // Each %name% pair is replaced by a non-empty request parameter, else a request
	        // attribute, else a session attribute, else "". Example: "/order/%id%/view.jsp" with
	        // parameter id=42 gives "/order/42/view.jsp". A lone '%' with no closing partner ends
	        // the loop and the text is left as is.
	        while(nStartPos >= 0 && nEndPos >= 0)
	        {   
	        	nStartPos = strResult.indexOf(m_chVarSplit, nSearchPos);
	        	
	        	if (nStartPos >= 0)
	        		nEndPos = strResult.indexOf(m_chVarSplit, nStartPos + 1);
	        	else
	        		nEndPos = -1;
	 
	            if( nStartPos >= 0 && nEndPos >= 0 ) //包含变量
	            {   
	                //获取变量名称
	            	String strVariableName = strResult.substring(nStartPos + 1, nEndPos);
	
	            	String value = request.getParameter(strVariableName);
	            	if (value == null || value.length() == 0)
	            	{
	            		// Attributes are cast to String. A non-String value throws, the catch
	            		// below logs it, and the address substituted so far is used.
	            		value = (String)request.getAttribute(strVariableName);
	            	}
	            	
	            	if (value == null)
	            	{
	            		value = (String)request.getSession().getAttribute(strVariableName);
	            	}
	            	
	            	//替换变量
	            	if (value == null)
	            	{
	            		String strContent;
	            		
	            		//判断是否是文件提交action
	            		if (!isReplace && (strContent = request.getContentType()) != null && strContent.indexOf("form-data") > 0)
	            			logger.fatal((cmdInfo != null ? cmdInfo.getID() + "\t":"") + "地址 " + strPageURL + " 上传文件请通过在action中?后指定参数" + strVariableName + "的值。");
	            		
	            		value = "";
	            	}
	                        	
	            	strResult = strResult.substring(0, nStartPos) + value + strResult.substring(nEndPos + 1);
	            	// The search resumes after the inserted value, so a value that itself contains
	            	// '%' is never treated as another variable.
	            	nSearchPos = nStartPos + value.length();
	                        	
	                isReplace = true;
	            }
	        }

	        if (isReplace)
	        {
	        	// Collapses doubled slashes left by empty values. Example: "/a/%x%/b" with x unset
	        	// becomes "/a//b" and then "/a/b".
	        	strResult = strResult.replaceAll("//", "/");
	        	
	            logger.debug((cmdInfo != null ? cmdInfo.getID() + "\t":"") + "替换后: " + strResult);
	        }
		}
		catch (Exception e)
		{
			logger.fatal((cmdInfo != null ? cmdInfo.getID() + "\t":"") + strPageURL + "替换变量失败。", e);
		}
        
        // Addresses already under the context path lose that prefix. Example: with context
        // "/shop", "/shop/a.jsp" becomes "/a.jsp" and reaches the final return.
        if (Utility.isUnderPath(strResult, request.getContextPath()))
        {
        	strResult = strResult.substring(request.getContextPath().length()); //去掉站点主目录前缀
        }
        else if (strResult.charAt(0) == '/' && strResult.indexOf(request.getServletPath() + "/") > 0)//同一应用目录不同Servlet切换
        {            
            strResult = request.getScheme() + "://." + strResult; //绑定当前域名            
        }
    	else if (strResult.charAt(0) == '/' || (strResult.length() > 1 && ((strResult.charAt(0) == '/') || strResult.charAt(1) == '/') || (strResult.indexOf("://") >= 0) || (strResult.length() > 2 && strResult.charAt(1) == ':' && strResult.charAt(2) == '/'))) //绝对地址
        {        	
        	if (isRedirect && !noPrefix)
        	{
        		return new StringBuffer("redirect:").append(strResult).toString();
        	}
        	else
        	{
        		return strResult;
        	}
        }
        else
        {
        	// Relative addresses are resolved against the current path info. Example: servlet path
        	// "/cs", path info "/user/list" and "edit" give "/cs/user/edit". When the path info
        	// has no '/', the result is servletPath + "/" + address. If a file with that name
        	// exists relative to the working directory, the address is used as given.
        	int npos;
        	String strPage;
        	
            if ((npos = request.getPathInfo().lastIndexOf('/')) < 0)
            {
            	strPage = new StringBuffer(request.getServletPath()).append("/").append(strResult).toString();
            }
            else
            {
	            //判断是否是相对路径
	            File file = new File(strResult);
	            if (file.exists()) //非相对路径
	            	strPage = strResult;
	            else //相对路径
	            	strPage = new StringBuffer(request.getServletPath()).append(request.getPathInfo().substring(0, npos + 1)).append(strResult).toString();				            		
            }
        	
        	if (isRedirect && !noPrefix)
        	{
        		return new StringBuffer("redirect:").append(strPage).toString();
        	}
        	else
        	{
        		return strPage;
        	}
        }
        
    	if (isRedirect && !noPrefix)
    	{
    		return new StringBuffer("redirect:").append(strResult).toString();
    	}
    	else
    	{
    		return strResult;
    	}
    }

    /**
     * 获取页面的真实地址:
     * 1.替换地址中的变量(即两个%之间的字符串)为变量的值，变量的值的获取顺序为：
     * 1.1.request 中的 parameter 中获取；
     * 1.2.request 中的 attribute 中获取；
     * 1.3.request 中的 Session 中获取；
	 * @param request HttpServletRequest
     * @param strPageURL 页面地址，如果地址中有变量，变量需用百分号包裹；
     * @return 替换变量后的真正页面地址
     */
    public static String getRealPage(HttpServletRequest request, String strPageURL)
    {
    	// Rebuilds a CommandInfo from the stored debug id only so log lines carry the id. Without
    	// debug mode the id is absent and cmdInfo is null.
    	CommandInfo cmdInfo;
    	Long lID = (Long)request.getAttribute(CentralServlet.CURRENT_REQUEST_ID);
    	
    	if (lID == null || request ==null)
    		cmdInfo = null;
    	else
    		cmdInfo = new CommandInfo(lID.longValue());
    	
		return CentralServlet.getRealPage(cmdInfo, request , strPageURL);
    }    
    
	/**
	 * 获取跳转页面的URL
	 * @param strPageURL 页面地址
	 * @return 跳转页面的URL，地址为空时返回null
	 */
	public static String getRealPageURL(String strPageURL)
	{
		if (strPageURL == null || strPageURL.length() <= 0)
			return null;
		
		String strLowerURL;
		strLowerURL = strPageURL.toLowerCase();  			
		if (strLowerURL.startsWith("http://") || strLowerURL.startsWith("https://"))// 外部地址
		{
			if (strLowerURL.startsWith("http://./") || strLowerURL.startsWith("https://./"))// http://./ 头 
	    	{
	    		strPageURL = strPageURL.substring(strPageURL.indexOf('.') + 1);// 去掉 http:// 和服务器名 
	    	}
		}
		else
		{
			strPageURL = new StringBuffer("/").append(Configuration.get("system.app.map.name")).append(strPageURL.charAt(0) == '/' ? "" : "/").append(strPageURL).toString();
		}
		
		return strPageURL;
	}
	
    /**
     * getSessionTimeoutPage
     * @param entry TableEntry
     * @param strCurrentErrorPage String
     * @return String
     */
    private final String getSessionTimeoutPage(TableEntry entry, String strCurrentErrorPage)
	{
		// Uses the same precedence as getPermissionDenyPage, with "/ecAdminSessionTimeoutPage" as
		// the last default. The result always carries "redirect:", so the client is sent there
		// instead of being forwarded.
		String strNextPage = entry.getNextPage(FORWARD_NAME_SESSION_TIMEOUT, false);
		if (strNextPage == null || strNextPage.length() == 0)
		{
			if (strCurrentErrorPage == null)
				strNextPage = Configuration.get("system.http.session.timeout.redirect.page", "/ecAdminSessionTimeoutPage");
			else
				strNextPage = strCurrentErrorPage;
		}
		
		if (strNextPage.startsWith("redirect:"))
			return strNextPage;
		else
			return "redirect:" + strNextPage;
	}
	
	/**
	 * Initialization of the servlet. <br>
	 * 
	 * @exception ServletException if an error occure
	 */
	public void init(ServletConfig servletConfig) throws ServletException
	{
		B2CGlobals.getLocale();

		// Falls back to the configured application map name when the web application declares no
		// display name.
		m_strContextName = servletConfig.getServletContext().getServletContextName();
		if (m_strContextName == null || m_strContextName.length() == 0)
			m_strContextName = Configuration.get("system.app.map.name", "");
		
		
		logger.info(m_strContextName + "初始化CentralServlet...");
		System.out.println(m_strContextName + "初始化CentralServlet...");
		
		try
		{
			super.init(servletConfig);
			System.out.println("默认初始化完成。");
			
			// Servlet init parameters come first. If either is missing, each file Platform does
			// not yet know is taken from the context parameters, replacing what the servlet
			// supplied. Both values are then passed to Platform even if null.
			String strConfigName = servletConfig.getInitParameter("config-file");
			String strLogConfigFile = servletConfig.getInitParameter("logConfig-file");

			if (strConfigName == null || strLogConfigFile == null)
			{
				ServletContext servletContext = servletConfig.getServletContext();
	
				if (Platform.getConfigFile() == null)
					strConfigName = servletContext.getInitParameter("config-file");
	
				if (Platform.getLogConfigFile() == null)
					strLogConfigFile = servletContext.getInitParameter("logConfig-file");
			}

			System.out.println("config-file:" + strConfigName);
			System.out.println("logConfig-file:" + strLogConfigFile);
			logger.info("config-file:" + strConfigName);
			logger.info("logConfig-file:" + strLogConfigFile);
			
			Platform.setConfigFile(strConfigName);				
			Platform.setLogConfigFile(strLogConfigFile);
	
			String strMsg;
			// The load result only chooses the message, which is logged at error level either way.
			if (Platform.load(true))
				strMsg = m_strContextName + "装载配置文件完成。";
			else
				strMsg = m_strContextName + "装载配置文件有错误。";
			
			System.out.println(strMsg);
			logger.error(strMsg);
			
			// "mapping-file" is required. When it is absent, new File(null) throws
			// NullPointerException, which the catch below turns into a ServletException.
			File file = new File(servletConfig.getInitParameter("mapping-file"));
			
			g_objMappingTable = new MappingTable(file);
			
			validateMappingTable();
			
			m_bUseValidatingClassLoader = Boolean.valueOf(Configuration.get("system.validatingclassloader.enable", "false"));
			
			m_strRealPath = getServletContext().getRealPath("/");
			String strEncoding;
			
			if ((strEncoding = servletConfig.getInitParameter("encoding")) != null && (strEncoding = strEncoding.trim()).length() > 0)
				m_strCharacterEncoding = strEncoding;
			
			// Reads init-class/-method/-interval/-start, then init2-*, init3-* and so on, stopping
			// at the first number whose class or method is missing. Example: init-*, init2-* and
			// init4-* run only the first two. Intervals are minutes. An unparsable interval counts
			// as 0.
			int nLoop = 1;
			String strInitClass;
			String strInitMethod;
			String strInitInterval;
			String strInitStart;
			
			while (nLoop > 0)
			{
				if (nLoop == 1)
				{
					strInitClass = servletConfig.getInitParameter("init-class");
					strInitMethod = servletConfig.getInitParameter("init-method");
					strInitInterval = servletConfig.getInitParameter("init-interval");
					strInitStart = servletConfig.getInitParameter("init-start");
				}
				else
				{
					strInitClass = servletConfig.getInitParameter("init" + nLoop + "-class");
					strInitMethod = servletConfig.getInitParameter("init" + nLoop + "-method");
					strInitInterval = servletConfig.getInitParameter("init" + nLoop + "-interval");
					strInitStart = servletConfig.getInitParameter("init" + nLoop + "-start");
				}
				
				if (strInitClass == null || strInitMethod == null || strInitClass.length() <= 0 || strInitMethod.length() <= 0)
					break;

				long lInterval = 0L;						
				try
				{
					if (strInitInterval != null && strInitInterval.length() > 0)
						lInterval = Long.parseLong(strInitInterval);
				}
				catch (Exception ex)
				{					
				}
				
				// The first task creates and starts the scheduler, which waits "init-wait" seconds
				// (default 90) before starting any task. Later tasks are added to it.
				if (nLoop == 1)
				{
					long lWait = 90L;
					strInitInterval = servletConfig.getInitParameter("init-wait");								
					try
					{
						if (strInitInterval != null && strInitInterval.length() > 0)
							lWait = Long.parseLong(strInitInterval);
					}
					catch (Exception ex)
					{						
					}
					
					m_objThread = new InitThread(this, strInitClass, strInitMethod, lInterval, strInitStart, lWait, servletConfig, servletConfig.getServletContext());
				}
				else
					m_objThread.addInitMethod(strInitClass, strInitMethod, lInterval, strInitStart);
				
				nLoop++;
			}

			String strDebug;

			if ((strDebug = servletConfig.getInitParameter("debug")) != null &&
				(strDebug.compareToIgnoreCase("true") == 0 || strDebug.compareTo("1") == 0))
				m_bDebug = true;

			String strParamValue = null;
			
			if ((strParamValue = servletConfig.getInitParameter("debug-poolsize")) != null && strParamValue.length() > 0)
			{
				try
				{
					m_nDebugPoolSize = Integer.parseInt(strParamValue);
					if (m_nDebugPoolSize < 10)
						m_nDebugPoolSize = 1000;
				}
				catch (NumberFormatException ex)
				{
				}
			}

			if ((strParamValue = servletConfig.getInitParameter("debug-interval")) != null && strParamValue.length() > 0)
			{
				try
				{
					// Seconds become milliseconds, so only 0 or a negative value falls below 10
					// ms. Example: "0" gives 0, which is replaced by 5000.
					m_lDebugInterval = Long.parseLong(strParamValue) * 1000L;
					if (m_lDebugInterval < 10)
						m_lDebugInterval = 5000;
				}
				catch (NumberFormatException ex)
				{
				}
			}

			if ((strParamValue = servletConfig.getInitParameter("debug-warntime")) != null && strParamValue.length() > 0)
			{
				try
				{
					// Minutes become milliseconds. Anything under one minute, such as "0", is
					// raised to 60000.
					m_lDebugWranTime = Long.parseLong(strParamValue) * 60000L;
					if (m_lDebugWranTime < 60000L)
						m_lDebugWranTime = 60000L;
				}
				catch (NumberFormatException ex)
				{
				}
			}
			
			if (m_bDebug)
			{
				String strDebugPath;
				// Without "debug-path" the files go to the filesystem root separator. Otherwise a
				// trailing separator is added when missing.
				if ((strDebugPath = servletConfig.getInitParameter("debug-path")) == null || strDebugPath.length() == 0)
				{
					strDebugPath = File.separator;
				}
				else if (strDebugPath.charAt(strDebugPath.length() - 1) != File.separatorChar)
				{
					strDebugPath = new StringBuffer(strDebugPath).append(File.separatorChar).toString();
				}
				
				m_arrayCmdInfo = new CommandInfo[m_nDebugPoolSize];
				m_objSyncDebug = new byte[0];
				// The writer thread starts inside its constructor, before m_lstQueue exists.
				// getFirstQueue checks for null, so an early wake-up sees an empty queue.
				m_objWriteDebugThread = new WriteDebugThread(this, m_lDebugInterval, strDebugPath);
    			
				m_lstQueue = new LinkedList();
			}
			
			m_lQueueSize = 0L;
			
			if ((strDebug = servletConfig.getInitParameter("allow-switch")) != null &&
				(strDebug.compareToIgnoreCase("false") == 0 || strDebug.compareTo("0") == 0))
				m_bAllowSwitch = false;
		}
		catch (Exception e)
		{
			// Any setup failure aborts deployment of the servlet. The finally block still logs the
			// completion message.
			logger.error("初始化时异常：", e);
			System.out.println("初始化CentralServlet异常：" + e);
			
			throw new ServletException(m_strContextName + "初始化CentralServlet异常：" + e.getMessage(), e);
		}
		finally
		{
			logger.info(m_strContextName + "初始化CentralServlet完成。");
			System.out.println(m_strContextName + "初始化CentralServlet完成。");
		}
		
		// Reached only when setup succeeded. Log exclusions are read, and the servlet registers
		// itself in the context.
		initLogSetting();
		
		servletConfig.getServletContext().setAttribute(APPLICATION_ATTRIBUTE_NAME, this);
	}

	/**
	 * initLogSetting
	 * @return boolean
	 */
	public boolean initLogSetting()
	{
		String strListLog;
		
		// "system.log.exclude" may separate keys with commas, semicolons, spaces or tabs. Empty
		// pieces from repeated separators are skipped. Example: "a, b;;c" yields a, b and c. A
		// blank or absent setting clears the map. The method always returns true.
		if ((strListLog = Configuration.get("system.log.exclude", null)) != null && (strListLog = strListLog.trim()).length() > 0)
		{			
			String[] arrayExclude = strListLog.split(",|;| |\\t");//, , ;;; 可以分隔
			m_mapLogExclude = new HashMap();
			
			for (int i = 0; i < arrayExclude.length; i++)
			{
				if (arrayExclude[i] != null && (arrayExclude[i] = arrayExclude[i].trim()).length() > 0)
				{
					m_mapLogExclude.put(arrayExclude[i], null);
				}
			}
		}
		else
		{
			m_mapLogExclude = null;
		}
		
		return true;
	}
	
	/**
	 * invokeRequest
	 * @param cmdInfo CommandInfo
	 * @param strPathInfo String
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @param session HttpSession
	 * @param bExclude boolean
	 * @return String
	 */
	private final String invokeRequest(CommandInfo cmdInfo, String strPathInfo,
			HttpServletRequest request, HttpServletResponse response,
			HttpSession session, boolean bExclude)
			throws ServletException
	{
		String strNextPageFilePath = null;
		// A path ending in "_verify" only runs the validation method, with true as its first
		// argument, and ends at the "verifyComplete" forward.
		boolean isVerify = strPathInfo.endsWith(VERIFY_URI_SUFFIX);

		TableEntry entry;
		
		// No entry, or no class name in it, returns "" and sends nothing.
		if ((entry = g_objMappingTable.getEntry(strPathInfo)) == null)
			return "";
		
		JspFactory jspFactory = null;
		PageContext pageCtx = null;
		
		try
		{
			Object objCommand = null;
			String strMethodName = null, strClassName;
			String strDispatcher = null;
			int nErrorCode = -1;
			Method classDefinedMethod;
			Class clsPage = null;
			
			if ((strClassName = entry.getClassName()) == null)
				return "";
			// The method name comes from the entry. Otherwise it is the path after its first '/',
			// so "/save" calls save().
			strMethodName = entry.getMethodName();
			if (strMethodName == null)
			{
				int nPos;
				
				if ((nPos = strPathInfo.indexOf("/")) >= 0)
					strMethodName = strPathInfo.substring(nPos + 1);
			}
			
			// 将输出页面版本设置为调用方法前要显示的版本
			String strNextPage = entry.getNextPage(strPathInfo, null);
			// The entry's default page is published before the command runs and replaced after it
			// with the page actually chosen.
			request.setAttribute(CURRENT_PAGE, getRealPage(cmdInfo, request, strNextPage));
			request.setAttribute(CURRENT_ENTRY, entry);
			
			if (strClassName.length() != 0 && strMethodName.length() != 0)
			{
				//如果是控制类ClassLoader或者重装了校验标志
				if (m_bUseValidatingClassLoader && (!(m_objControlClassLoader instanceof ValidatingClassLoader) || !((ValidatingClassLoader)m_objControlClassLoader).isValid()))
				{
					m_objControlClassLoader = new ValidatingClassLoader(getClass().getClassLoader(), Configuration.get("system.classloader.command.directory"));
					
					int nLoop = 1;
					String strClassDir;
					
					while ((strClassDir = Configuration.get("system.classloader.command.directory" + nLoop)) != null &&
						strClassDir.length() > 0)
					{						
						((ValidatingClassLoader)m_objControlClassLoader).addClassDIR(strClassDir);
						nLoop++;
					}
				}
				
				String strPackage;
				
				// A name with no dot, or a dot only at position 0, is qualified with the
				// configured command package.
				if ((strPackage = Configuration.get("system.http.server.command.package")) != null &&
					strClassName.indexOf(".") <= 0)
				{
					strClassName = strPackage + "." + strClassName;
				}
				
				User user = (SessionUser)session.getAttribute("SuccessfullyAuthenticatedUser");
				
				// An audit record is written for every request that reaches this point, before any
				// command code runs. An anonymous user is recorded as "-1".
				AuditLog oLog = new AuditLog();
				
				oLog.setUserId(user == null ? "-1" : user.getUserId());
				oLog.setIpAddress(request.getRemoteAddr());
				oLog.setPageVisited(strPathInfo.trim());
				
				AuditLogInterface oAuditLog = AuditLogResourceManager.getAuditLogClass(Configuration.get("system.audit.log.classname", "com.ecommerce.log.AuditLogManager"));
				oAuditLog.log(oLog);				
				
				// bExclude only silences these info and debug lines. The request is still
				// processed normally.
				if (!bExclude && logger.isInfoEnabled())
				{			
					logger.info((cmdInfo != null ? "" + cmdInfo.getID() + '\t':"") + "请求: " + strPathInfo);
					
					if (user != null)
						logger.info((cmdInfo != null ? "" + cmdInfo.getID() + '\t':"") + "用户: " + user.getLoginName());
					else
						logger.info((cmdInfo != null ? "" + cmdInfo.getID() + '\t':"") + "IP: " + request.getRemoteAddr());
					
					if (logger.isDebugEnabled())
					{
						logger.debug((cmdInfo != null ? "" + cmdInfo.getID() + '\t':"") + "类名: " + strClassName);
						logger.debug((cmdInfo != null ? "" + cmdInfo.getID() + '\t':"") + "方法: " + strMethodName + (isVerify ? VERIFY_METHOD_SUFFIX : ""));
					}
				}
		
				jspFactory = JspFactory.getDefaultFactory();
				if (jspFactory != null)
				{
					// A page context with an 8 KB auto-flushing buffer is handed to the command.
					// The finally block releases it on every exit path. Without a JSP factory the
					// request ends with "".
					pageCtx = jspFactory.getPageContext(this, request, response, null, true, JSP_BUFFER_SIZE, true);
				}
				else
				{
					logger.fatal((cmdInfo != null ? "" + cmdInfo.getID() + '\t':"") + "无法获得JSP处理工厂对象！请检查相关JAR包文件的设置是否正确！");
					return "";
				}
		
				// A fresh command instance is created for every request through its public
				// no-argument constructor.
				clsPage = Class.forName(strClassName, true, m_objControlClassLoader);
		
				objCommand = clsPage.newInstance();
				
				// Class objects are cached in static fields on first use, through loadClassByName.
				Class[] initParamTypes = {httpServletRequestClass != null ? httpServletRequestClass : (httpServletRequestClass = loadClassByName("javax.servlet.http.HttpServletRequest")),
						httpServletResponseClass != null ? httpServletResponseClass : (httpServletResponseClass = loadClassByName("javax.servlet.http.HttpServletResponse")),
						httpSessionClass != null ? httpSessionClass : (httpSessionClass = loadClassByName("javax.servlet.http.HttpSession")),
						servletConfigClass != null ? servletConfigClass : (servletConfigClass = loadClassByName("javax.servlet.ServletConfig")),
						pageContextClass != null ? pageContextClass : (pageContextClass = loadClassByName("javax.servlet.jsp.PageContext")),
						tableEntryClass != null ? tableEntryClass : (tableEntryClass = loadClassByName("com.ecommerce.util.TableEntry"))};
				Object[] initParams = {request, response, session, getServletConfig(), pageCtx, entry};
				
				// The six-argument init, which receives the entry, is preferred. When absent, the
				// five-argument init is required and the entry is passed through an optional
				// setEntry, whose failures are ignored.
				try
				{
					//调用命令类的init方法
					classDefinedMethod = clsPage.getMethod("init", initParamTypes);
					classDefinedMethod.invoke(objCommand, initParams);
				}
				catch (NoSuchMethodException e)
				{
					Class[] shortInitParamTypes = {httpServletRequestClass != null ? httpServletRequestClass : (httpServletRequestClass = loadClassByName("javax.servlet.http.HttpServletRequest")),
							httpServletResponseClass != null ? httpServletResponseClass : (httpServletResponseClass = loadClassByName("javax.servlet.http.HttpServletResponse")),
							httpSessionClass != null ? httpSessionClass : (httpSessionClass = loadClassByName("javax.servlet.http.HttpSession")),
							servletConfigClass != null ? servletConfigClass : (servletConfigClass = loadClassByName("javax.servlet.ServletConfig")),
							pageContextClass != null ? pageContextClass : (pageContextClass = loadClassByName("javax.servlet.jsp.PageContext"))};
					Object[] shortInitParams = {request, response, session, getServletConfig(), pageCtx};
					
					classDefinedMethod = clsPage.getMethod("init", shortInitParamTypes);
					classDefinedMethod.invoke(objCommand, shortInitParams);
					
					Class[] setEntryParamTypes = {tableEntryClass != null ? tableEntryClass : (tableEntryClass = loadClassByName("com.ecommerce.util.TableEntry"))};
					Object[] setEntryParams = {entry};
					
					try
					{
						classDefinedMethod = clsPage.getMethod("setEntry", setEntryParamTypes);
						classDefinedMethod.invoke(objCommand, setEntryParams);
					}
					catch (Exception ex)
					{
					}
				}
				
				// isInitialize returning TRUE means the command is not ready yet. The user is sent
				// to the entry's "init" page, or its error page, and the handler is not run. A
				// missing method or any failure here is ignored.
				try
				{
					classDefinedMethod = clsPage.getMethod("isInitialize", null);
					
					Object objInit;
					if ((objInit = classDefinedMethod.invoke(objCommand, null)) instanceof Boolean && (Boolean)objInit)
					{					
						session.setAttribute("msg", "系统初始化中，请稍候重试！");
						
						if ((strNextPageFilePath = entry.getNextPage("init", false)) == null)
						{
							strNextPageFilePath = entry.getErrorPage();
						}
						
						redirectErrorPage(strNextPageFilePath, cmdInfo, strPathInfo, request, response, session);
						
						return strNextPageFilePath;
					}
				}
				catch (Exception ex)
				{
				}			
		
				//调用命令的preInvoke
				classDefinedMethod = clsPage.getMethod("preInvoke", null);
				classDefinedMethod.invoke(objCommand, null);
				
				//需要执行处理函数时
				if (ParamUtils.getBooleanAttribute(request, PROCESS_INVOKE_VAR_NAME, false))
				{
					boolean bVerify = true;//通过校验
					String strJSPNextPage = null;
					StringBuffer sbErr = null;
					
					try
					{						
						// The validation method is optional. When it is missing, bVerify stays
						// true and the handler runs.
						Method verifyMethod = clsPage.getMethod(strMethodName + VERIFY_METHOD_SUFFIX,
								new Class[] {Boolean.TYPE,
										stringClass != null ? stringClass : (stringClass = loadClassByName("java.lang.String")),
										stringArrayClass != null ? stringArrayClass : (stringArrayClass = loadClassByName("[Ljava.lang.String;"))});
						
						Enumeration names = request.getParameterNames();
						String strForce;
						
						// Calls verify(isVerify, name, values) for each parameter in turn and
						// stops at the first non-empty message. A message without the split marker
						// is used whole. With the marker, the part before it becomes the target
						// forward name.
						while (names.hasMoreElements())
						{
							strForce = (String)names.nextElement();						
							String[] strParameters = request.getParameterValues(strForce);
							
							if (strParameters == null)
							{
								strParameters = new String[1];
								strParameters[0] = request.getParameter(strForce);
							}
							
							strForce = (String)verifyMethod.invoke(objCommand, new Object[]{Boolean.valueOf(isVerify), strForce, strParameters});
							if (strForce != null && strForce.length() > 0)
							{
								bVerify = false;
								
								int nPos;
								if ((nPos = strForce.indexOf(VERIFY_MSG_SPLIT)) >= 0)
								{
									String[] strErrMsg = strForce.split(VERIFY_MSG_SPLIT);
									if (strErrMsg.length >= 2)
									{
										strJSPNextPage = strErrMsg[0];
										strForce = strErrMsg[1];
									}
									else if (strErrMsg.length > 0)
									{
										strForce = strErrMsg[0];
									}
								}
								
								if (sbErr == null)
									sbErr = new StringBuffer();
								
								sbErr.append(strForce);
								request.setAttribute("msg", sbErr.toString());
								break;
							}
						}
						
						String strVerifyMsg;
						// Normal requests get one extra call with (false, null, empty array) for
						// whole-form checks. Its message is appended even when a parameter has
						// already failed.
						if (!isVerify && ((strVerifyMsg = (String)verifyMethod.invoke(objCommand, new Object[]{Boolean.FALSE, null, new String[0]})) != null) && strVerifyMsg.length() > 0)
						{
							bVerify = false;
							
							if (sbErr == null)
								sbErr = new StringBuffer();
							
							sbErr.append(strVerifyMsg);
							request.setAttribute("msg", sbErr.toString());
						}
					}
					catch (ClassCastException ex)
					{
						logger.error((cmdInfo != null ? "" + cmdInfo.getID() + '\t':"") + "获取" + strMethodName + "方法的服务器校验方法：" + 
								strMethodName + VERIFY_METHOD_SUFFIX + "(boolean, String, String[])异常。", ex);
					}
					catch (java.lang.NoSuchMethodError ex)
					{
						logger.error((cmdInfo != null ? "" + cmdInfo.getID() + '\t':"") + "获取" + strMethodName + "方法的服务器校验方法：" + 
									strMethodName + VERIFY_METHOD_SUFFIX + "(boolean, String, String[])异常。", ex);
					}
					catch (java.lang.NoSuchMethodException ex)
					{
						//无校验方法
					}
					catch (Exception ex)
					{
						bVerify = false;
						
						request.setAttribute("msg", "参数校验失败：" + ex.getMessage());	
						logger.error((cmdInfo != null ? "" + cmdInfo.getID() + '\t':"") + strMethodName + "方法的服务器校验异常！请检查函数" + strMethodName + VERIFY_METHOD_SUFFIX + "(boolean, String, String[])的实现代码。", ex);
					}
					
					// Valid normal requests run the handler. Verify-only requests end at
					// "verifyComplete" with verifyResult "true" or "false". Failed validation goes
					// to the page the message named, if the entry maps it, else to "verifyFail".
					if (!isVerify && bVerify)
					{						
						if (!bExclude)
						{
							logger.debug((cmdInfo != null ? "" + cmdInfo.getID() + '\t':"") + strPathInfo + "进入处理函数。");
						}
						
						Method invokeMethod;
						try
						{
							// The handler must be a public no-argument method. When it cannot be
							// found, an ECException is thrown and reaches the outer ECException
							// handler.
							invokeMethod = clsPage.getMethod(strMethodName, null);
						}
						catch (ClassCastException ex)
						{
							logger.fatal((cmdInfo != null ? "" + cmdInfo.getID() + '\t':"") + "方法定义错误！类" + strClassName + "的方法" + strMethodName + "应该定义为：String " + strMethodName + "()");
							invokeMethod = null;
						}
						catch (NoSuchMethodError | NoSuchMethodException ex)
						{
							invokeMethod = null;
						}
						
						try
						{
							if (invokeMethod == null)
							{
								String strMsg = "不存在" + strPathInfo + "的类" + strClassName + "的方法" + strMethodName;
								logger.fatal((cmdInfo != null ? "" + cmdInfo.getID() + '\t':"") + strMsg);
								throw new ECException(strMsg);
							}
							
							strDispatcher = (String)invokeMethod.invoke(objCommand, null);//真正调用处理函数
						}
						catch (InvocationTargetException e)
						{
							if (e.getTargetException() instanceof ECException)
							{
								logger.fatal((cmdInfo != null ? "" + cmdInfo.getID() + '\t':"") + "方法运行异常：" + e.getTargetException().getMessage() + "来源：" + request.getHeader("Referer"));
							}
							else if(e.getTargetException() instanceof java.lang.OutOfMemoryError)
							{
								System.gc();
								logger.fatal((cmdInfo != null ? "" + cmdInfo.getID() + '\t':"") + strPathInfo+"的类"+strClassName+"函数"+strMethodName+"运行时出现内存不足，来源：" + request.getHeader("Referer"), e);
							}
							else
							{
								logger.fatal((cmdInfo != null ? "" + cmdInfo.getID() + '\t':"") + strPathInfo+"的类"+strClassName+"函数"+strMethodName+"运行异常，来源：" + request.getHeader("Referer"), e);
							}
							
		    				strNextPage = entry.getErrorPage();
							
							redirectErrorPage(strNextPage, cmdInfo, strPathInfo, request, response, session);
							
							return strNextPage;
						}
						
						if (!bExclude)
						{
							logger.debug((cmdInfo != null ? "" + cmdInfo.getID() + '\t':"") + strPathInfo + "函数处理完成。" + (strDispatcher != null && strDispatcher.length() > 0 ? strDispatcher : ""));
						}
						
						// The last-run method is recorded only while the response is still
						// uncommitted.
						if (!response.isCommitted())
							request.getSession().setAttribute(LAST_METHOD, strClassName + "." + strMethodName);
					}
					else if (isVerify)
					{
						strDispatcher = VERIFY_COMPLETE_PAGE_NAME;
						request.setAttribute("verifyResult", String.valueOf(bVerify));
					}
					else
					{
						if (!bExclude)
						{
							logger.debug((cmdInfo != null ? "" + cmdInfo.getID() + '\t':"") + strPathInfo + "数据校验不通过。" + (strJSPNextPage != null && strJSPNextPage.length() > 0 ? "跳转到页面：" + strJSPNextPage : ""));
						}
						
						if (strJSPNextPage != null && strJSPNextPage.length() > 0 && entry.getNextPage(strPathInfo, strJSPNextPage) != null)
							strDispatcher = strJSPNextPage;
						else
						{
							strDispatcher = VERIFY_FAIL_PAGE_NAME;
						}
					}
					
					try
					{
						// getIsNoCache returning TRUE adds no-cache headers. A missing method is
						// only logged, and this check happens only when the handler phase ran.
						classDefinedMethod = clsPage.getMethod("getIsNoCache", null);
						Boolean objNoCache;
						
						if ((objNoCache = (Boolean)classDefinedMethod.invoke(objCommand, null)) != null && objNoCache.booleanValue())
						{
							response.addHeader("pragma","NO-cache"); 	   
						    response.addHeader("Cache-Control","no-cache"); 
						}
					}
					catch (java.lang.NoSuchMethodException ex)
					{
						logger.fatal((cmdInfo != null ? "" + cmdInfo.getID() + '\t':"") + strClassName + " 类没有实现getIsNoCache()");
					}
				}
			}
			
			try
			{
				// getIsRedirect returning TRUE means the command has already answered. "" is
				// returned, skipping the forward and postInvoke.
				classDefinedMethod = clsPage.getMethod("getIsRedirect", null);
				Boolean objRedirect;
				
				if ((objRedirect = (Boolean)classDefinedMethod.invoke(objCommand, null)) != null && objRedirect.booleanValue())
				{
					if (logger.isDebugEnabled())
					{
						logger.debug((cmdInfo != null ? "" + cmdInfo.getID() + '\t':"") + strPathInfo + "已经重定向。");
					}
					
					return ""; //if redirect to other page,local page has finished
				}
			}
			catch (java.lang.NoSuchMethodException ex)
			{
				logger.fatal((cmdInfo != null ? "" + cmdInfo.getID() + '\t':"") + strClassName + " 类没有实现getIsRedirect()");
			}
			
			if (strDispatcher != null && strDispatcher.length() > 0)
			{
				
				// The name returned by the handler selects both the next page and an optional
				// error code from the entry. Example: "success" maps to that entry's success page.
				// A code above 0 sends that HTTP error with the page text as its message instead
				// of forwarding.
				strNextPageFilePath = entry.getNextPage(strPathInfo, strDispatcher);
				request.setAttribute(CURRENT_FORWARD_NAME, strDispatcher);
				
				nErrorCode = entry.getErrorCode(strDispatcher);
			}
			
			// When no name was returned or the entry does not map it, the default page is used.
			if (strNextPageFilePath == null)
				strNextPageFilePath = strNextPage;
			
			request.setAttribute(CURRENT_PAGE, getRealPage(cmdInfo, request, strNextPageFilePath));
					
			if (nErrorCode <= 0)
				forward(cmdInfo, strPathInfo, strNextPageFilePath, request, response, session);
			else
				response.sendError(nErrorCode, strNextPageFilePath);
	
			// postInvoke is required and runs after the forward or error has been sent.
			classDefinedMethod = clsPage.getMethod("postInvoke", null);
	
			classDefinedMethod.invoke(objCommand, null);
		}
		catch (java.lang.NoClassDefFoundError e)
		{
			logger.error((cmdInfo != null ? "" + cmdInfo.getID() + '\t':"") + "相关类找不到，请检查CLASSPATH的设置。", e);
			
			session.setAttribute("msg", e.getMessage());
			session.setAttribute("exception", e);
			
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);

			strNextPageFilePath = entry.getErrorPage();
			redirectErrorPage(strNextPageFilePath, cmdInfo, strPathInfo, request, response, session);
		}
		catch (ClassNotFoundException ex)
		{
			logger.error((cmdInfo != null ? "" + cmdInfo.getID() + '\t':"") + "类找不到或函数非public或mapping.properites配置错误：" + ex.getMessage());
			
			session.setAttribute("msg", ex.getMessage());
			session.setAttribute("exception", ex);
			
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			
			strNextPageFilePath = entry.getErrorPage();
			redirectErrorPage(strNextPageFilePath, cmdInfo, strPathInfo, request, response, session);
		}
		catch (java.lang.NoSuchMethodException ex)
		{
			String strMsg = new StringBuffer("系统繁忙：").append(ex.getMessage()).toString();
			logger.error((cmdInfo != null ? "" + cmdInfo.getID() + '\t':"") + "方法未实现或mapping.properites配置错误：" + ex.getMessage());
			
			session.setAttribute("msg", strMsg);
			session.setAttribute("exception", ex);
			
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			
			strNextPageFilePath = entry.getErrorPage();
			redirectErrorPage(strNextPageFilePath, cmdInfo, strPathInfo, request, response, session);
		}
		catch (java.lang.NullPointerException e)
		{
			logger.error((cmdInfo != null ? "" + cmdInfo.getID() + '\t':"") + strPathInfo + "调用请求空指针异常：", e);
			
			session.setAttribute("msg", "系统繁忙（空指针），请联系系统管理员解决此问题。");
			session.setAttribute("exception", e);
			
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			
			strNextPageFilePath = entry.getErrorPage();
			redirectErrorPage(strNextPageFilePath, cmdInfo, strPathInfo, request, response, session);
		}
		catch (ECException e)
		{
			StackTraceElement[] objTraces = e.getStackTrace();
			// Only the first stack frame's file, method and line are logged for ECException, not
			// the full trace.
			logger.error((cmdInfo != null ? "" + cmdInfo.getID() + '\t':"") + strPathInfo + "调用请求异常：" + objTraces[0].getFileName() + "(" + objTraces[0].getMethodName() + "):" + objTraces[0].getLineNumber());
			
			session.setAttribute("msg", e.getMessage());
			session.setAttribute("exception", e);
			
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			
			strNextPageFilePath = entry.getErrorPage();
			redirectErrorPage(strNextPageFilePath, cmdInfo, strPathInfo, request, response, session);
		}
		catch (InvocationTargetException e)
		{		
			if (e.getTargetException() instanceof ECException)
			{
				StackTraceElement[] objTraces = e.getTargetException().getStackTrace();
				logger.error((cmdInfo != null ? "" + cmdInfo.getID() + '\t':"") + strPathInfo + "调用请求异常：" + objTraces[0].getFileName() + "(" + objTraces[0].getMethodName() + "):" + objTraces[0].getLineNumber());
				
				session.setAttribute("msg", e.getTargetException().getMessage());
				session.setAttribute("exception", e.getTargetException());
			}
			else if(e.getTargetException() instanceof java.lang.OutOfMemoryError)
			{
				String strMsg = new StringBuffer("系统繁忙：").append(e.getMessage()).toString();
				System.gc();
				
				logger.fatal((cmdInfo != null ? "" + cmdInfo.getID() + '\t':"") + strPathInfo+"调用请求时出现内存不足，来源：" + request.getHeader("Referer"), e);
				
				session.setAttribute("msg", strMsg);
				session.setAttribute("exception", e);
			}
			else
			{
				String strMsg = new StringBuffer("系统繁忙：").append(e.getMessage()).toString();
				logger.error((cmdInfo != null ? "" + cmdInfo.getID() + '\t':"") + strPathInfo + "调用请求异常：", e);
				
				session.setAttribute("msg", strMsg);
				session.setAttribute("exception", e);
			}
			
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			
			strNextPageFilePath = entry.getErrorPage();
			redirectErrorPage(strNextPageFilePath, cmdInfo, strPathInfo, request, response, session);
		}
		catch (Exception ex)
		{
			logger.error((cmdInfo != null ? "" + cmdInfo.getID() + '\t':"") + strPathInfo + "调用请求异常：", ex);
			
			String strMsg = new StringBuffer("系统繁忙：").append(ex.getMessage()).toString();
			// The session message is only set while the response is uncommitted.
			if (!response.isCommitted())
			{
				session.setAttribute("msg", strMsg);
				session.setAttribute("exception", ex);
			}
				
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			
			strNextPageFilePath = entry.getErrorPage();
			redirectErrorPage(strNextPageFilePath, cmdInfo, strPathInfo, request, response, session);
		}
		
		finally
		{
			// pageCtx is only set after jspFactory was obtained, so this release covers every path
			// that created one.
			if (pageCtx != null)
				jspFactory.releasePageContext(pageCtx);
		}
		
		// Returns the page that was shown. It is null when the command had no default page and
		// returned no mapped name.
		return strNextPageFilePath;
	}

	private final CommandInfo[] popCommandInfo()
	{
		// An index of -1 means nothing is waiting. It is checked before locking, and the pushers
		// set it from -1 under the lock.
		if (m_nPosFirst < 0)
			return null;
		
		CommandInfo[] arrayCmdInfo;
		
		synchronized (m_objSyncDebug)
		{
			int nCount;
			// Counts the waiting slots, wrapping around the ring. Example: pool 1000, first 990,
			// current 5 gives 5 + 1000 - 990 = 15 entries, slots 990–999 then 0–4.
			if (m_nPosCurrent > m_nPosFirst)
				nCount = m_nPosCurrent - m_nPosFirst;
			else
				nCount = m_nPosCurrent + m_nDebugPoolSize - m_nPosFirst;
			
			arrayCmdInfo = new CommandInfo[nCount];
			
			try
			{
				int i, k, nIndex;
	
				if (m_nPosCurrent > m_nPosFirst)
				{
					for (i = 0; i < nCount; i++)
						arrayCmdInfo[i] = m_arrayCmdInfo[m_nPosFirst + i];
				}
				else
				{
					nIndex = 0;
					k = m_nPosFirst;
					
					while (k < m_nDebugPoolSize)
					{
						arrayCmdInfo[nIndex] = m_arrayCmdInfo[k];
						k++;
						nIndex++;
					}
					
					k = 0;
					while (k < m_nPosCurrent)
					{
						arrayCmdInfo[nIndex] = m_arrayCmdInfo[k];
						k++;
						nIndex++;
					}
				}
				
				// Marks the ring as drained. m_nPosCurrent is kept, so the next push continues
				// from the same slot and becomes the new first.
				m_nPosFirst = -1;
			}
			catch (Exception ex)
			{
				logger.fatal("获取缓冲池数据异常！", ex);
			}
		}
		
		return arrayCmdInfo;
	}
	
	/**
	 * popQueue
	 * @param cmdInfo CommandInfo
	 */
	private final void popQueue(CommandInfo cmdInfo)
	{
		// CommandInfo is itself the list node, so remove() unlinks it directly. The size counter
		// is kept in step under the same lock.
		synchronized (m_lstQueue)
		{
			cmdInfo.remove();
			m_lQueueSize--;
		}
	}
	
	/** 
	 * 处理http请求 
	 * 
	 * @param cmdInfo CommandInfo
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @throws ServletException 
	 * @throws IOException 
	 */ 
	private final void processRequest(CommandInfo cmdInfo, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		// A session is always created, because login, role and message handling store state in it.
		HttpSession session = request.getSession(true);
		// Inside an include, the included path info is dispatched instead of the outer request's.
		String strPathInfo = (String)request.getAttribute("javax.servlet.include.path_info");
		String strNextPage = null, strCurrentErrorPage = null;
		TableEntry entry;
		SessionUser user = null;
		com.business.b2c.yh.User objB2Cuser = null;

		long lSessionID = -1;
		if (strPathInfo == null)
			strPathInfo = request.getPathInfo();
		
		// The original URI and query are saved before any forward changes them. redirect later
		// compares directories against CURRENT_URI.
		request.setAttribute(CURRENT_URI, request.getRequestURI());
		request.setAttribute(CURRENT_QUERY, request.getQueryString());
		//检测请求地址是否存在，不存在直接返回400页面
		validateMappingTable();
		if ((entry = g_objMappingTable.getEntry(strPathInfo)) == null)
		{
			int nPos = -1;
			// For an unmapped multi-segment path, only its last segment is tried. Example:
			// "/a/b/login" falls back to "/login". A single-segment path skips this, because
			// lastIndexOf returns 0.
			if (strPathInfo != null && (nPos = strPathInfo.lastIndexOf('/')) > 0)
			{
				String strLastPart = strPathInfo.substring(nPos);
				if ((entry = g_objMappingTable.getEntry(strLastPart)) == null)
					nPos = 0;
				else
					strPathInfo = strLastPart;
			}
			
			if (nPos <= 0)
			{
				String strURL;
				if (strPathInfo != null && strPathInfo.length() > 8 && strPathInfo.charAt(0) == '/')
				{
					strURL = strPathInfo.toLowerCase();
					if (strURL.startsWith("/http:/"))
					{
						strURL = "http://" + strPathInfo.substring(7);
					}
					else if (strURL.startsWith("/https:/"))
					{
						strURL = "https://" + strPathInfo.substring(8);
					}
					else if (strURL.indexOf("://") > 1)
					{
						strURL = strPathInfo.substring(1);
					}
					else
					{
						strURL = null;
					}
					
					if (strURL != null && !request.getServerName().equalsIgnoreCase(getUrlHost(strURL)))
						strURL = null;
					
					if (strURL != null)
					{
						try
						{
							response.sendRedirect(strURL);
							return;
						}
						catch (Exception ex)
						{
							logger.fatal((cmdInfo != null ? "" + cmdInfo.getID() + '\t':"") + "重定向异常：" + strPathInfo.substring(1));
						}
					}
				}
				
				System.out.println("Request event is invalid!: " + strPathInfo);
				logger.error((cmdInfo != null ? "" + cmdInfo.getID() + '\t':"") + "mapping 没有配置：" + strPathInfo + "访问者" + request.getRemoteAddr());
				response.sendError(400);
				return;
			}
		}
		
		if (Login.isBlockIP(request.getRemoteAddr()))
		{
			logger.error((cmdInfo != null ? "" + cmdInfo.getID() + '\t':"") + "拒绝已被屏蔽的IP访问：" + request.getRemoteAddr());
			
			// Blocked addresses get the permission-deny page, with the entry's raw error page as
			// the fallback.
			redirect(cmdInfo, request,response, getPermissionDenyPage(entry, entry.getErrorPage()));
			return;
		}
		
		try
		{
			request.setAttribute(CURRENT_CMD, strPathInfo);
			//用映射表中配置的内容填充请求属性
			entry.fillAttribute(request, strPathInfo);
			
			// An empty error page counts as none. Otherwise it is resolved once and stored for
			// forward to use.
			if ((strCurrentErrorPage = entry.getErrorPage()) != null && strCurrentErrorPage.length() == 0)
				strCurrentErrorPage = null;
			else if (strCurrentErrorPage != null)
				strCurrentErrorPage = getRealPage(cmdInfo, request, strCurrentErrorPage);
			request.setAttribute(CURRENT_ERROR_PAGE, strCurrentErrorPage);//将发生异常将要前往的页面信息存入request中
			
			String strID;
			UserMgr userMgr = null;
			
			if ((strID = request.getParameter("sid")) != null && strID.length() > 0 && m_bAllowSwitch)
			{
				try
				{
					if (strID != null && strID.length() > 0)
					{
						try
						{
							// "sid" is parsed as decimal, else as hexadecimal, so "ff" gives 255.
							// Text valid as neither throws, and that is only logged. The user is
							// then looked up by session id and remote address.
							lSessionID = Long.parseLong(strID);
						}
						catch (NumberFormatException ex)
						{
							lSessionID = Long.parseLong(strID, 16);
						}
						userMgr = B2CFactory.getCoreUserMgr(ParentCommand.getProviderName());
						objB2Cuser = userMgr.getUser(lSessionID, request.getRemoteAddr());
					}
				}
				catch (Exception ex)
				{
					logger.fatal((cmdInfo != null ? "" + cmdInfo.getID() + '\t':"") + "尝试获取已登录用户失败。", ex);
				}
				
				if (objB2Cuser == null && userMgr != null)
					logger.error((cmdInfo != null ? "" + cmdInfo.getID() + '\t':"") + (request.getRemoteAddr()) + "尝试获取" + lSessionID + "已登录用户失败：" + userMgr.getErrorMessage());
			}
			
			String strRID = request.getParameter("newRoleId");
			if (objB2Cuser != null)//用户登录
			{
				String strHome = request.getParameter("homeUrl");
				String strLogout = request.getParameter("logoutUrl");
	
				user = (SessionUser)session.getAttribute("SuccessfullyAuthenticatedUser");
				// A new SessionUser is built only when the session has none or holds a different
				// user id. The same user keeps the existing object and only has its role switched.
				if (user == null || !String.valueOf(objB2Cuser.getID()).equals(user.getUserId()))
				{
					try
					{
						user = Platform.getSessionUser(String.valueOf(objB2Cuser.getID()), request);
						logger.debug((cmdInfo != null ? "" + cmdInfo.getID() + '\t':"") + objB2Cuser.getLoginName()[0] + "请求：" + strPathInfo + "时自动登录。");
						
						if (strRID != null && strRID.length() > 0)
							changeUserRole(cmdInfo, user, strRID, request, response, session, strCurrentErrorPage);
						
						if (user != null)
						{
							try
							{
								// The session's stored logout and home URLs come before the
								// request parameters. A non-String value in the session is treated
								// as missing.
								strLogout = (String)session.getAttribute("logoutUrl");
							}
							catch (Exception ex)
							{
								strLogout = null;		
							}
							if (strLogout == null || strLogout.length() == 0)
								strLogout = request.getParameter("logoutUrl");
							
							try
							{
								strHome = (String)session.getAttribute("homeUrl");
							}
							catch (Exception ex)
							{
								strHome = null;		
							}
							if (strHome == null || strHome.length() == 0)
								strHome = request.getParameter("homeUrl");
							
							File htmlFile;

							// Header or footer template files missing under the web root are
							// blanked in the user's template, and the missing file is logged as
							// fatal.
							String strHtmlInclude = user.getCurrentTemplate().getTopper();
							htmlFile =  new File(m_strRealPath + strHtmlInclude);
							if (!htmlFile.exists())
							{
								logger.fatal((cmdInfo != null ? "" + cmdInfo.getID() + '\t':"") + "文件不存在：" + m_strRealPath + user.getCurrentTemplate().getTopper());
								user.getCurrentTemplate().setTopper("");
							}
							
							strHtmlInclude = user.getCurrentTemplate().getFooter();
							htmlFile = new File(m_strRealPath + strHtmlInclude);
							if (!htmlFile.exists())
							{
								logger.fatal((cmdInfo != null ? "" + cmdInfo.getID() + '\t':"") + "文件不存在：" + m_strRealPath + user.getCurrentTemplate().getFooter());
								user.getCurrentTemplate().setFooter("");
							}
							
							user.setIpAddress(request.getRemoteAddr());
							user.setLogonDate(Utility.getTimeStamp());
							if (strLogout != null && strLogout.length() > 0)
								user.setLogoutUrl(strLogout);
							if (strHome != null && strHome.length() > 0)
								user.setHomeUrl(strHome);
							
							// After this, the rebuilt user, with bound users, session id and logon
							// data, replaces any user in the session.
							user.setBindUsers(new BindUserHelper().getDistinctBindedUsers(user.getUserId()));
							user.setCurrentUser(user);
							user.setUserSessionId(lSessionID);
							session.setAttribute("SuccessfullyAuthenticatedUser", user);
						}
						else
						{
							logger.fatal((cmdInfo != null ? "" + cmdInfo.getID() + '\t':"") + "不能创建SessionUser。UserID=" + objB2Cuser.getID());
						}
					}
					catch (Exception ex)
					{
						// A failed automatic login ends the request on the error page. No later
						// permission check or command runs.
						logger.fatal((cmdInfo != null ? "" + cmdInfo.getID() + '\t':"") + "自动登录异常。", ex);
	
						session.setAttribute("msg", ex.getMessage());
						session.setAttribute("exception", ex);
						
						if (strCurrentErrorPage == null)
							strCurrentErrorPage = Configuration.get("system.http.exception.redirect.page");
						
						redirect(cmdInfo, request, response, strCurrentErrorPage);
						logger.debug((cmdInfo != null ? "" + cmdInfo.getID() + '\t':"") + "完成：" + strPathInfo);
						return;
					}
				}
				else if (strRID != null && strRID.length() > 0)
				{
					changeUserRole(cmdInfo, user, strRID, request, response, session, strCurrentErrorPage);
				}
				
				// Home and logout URLs from this request are applied last and override what was
				// set above.
				if (user != null && strHome != null && strHome.length() > 0)
				{
					user.setHomeUrl(strHome);
				}
				
				if (user != null && strLogout != null && strLogout.length() > 0)
				{
					user.setLogoutUrl(strLogout);
				}
			}
			else if (strRID != null && strRID.length() > 0)
			{
				// Without a sid login, a role change still applies to whoever is already in the
				// session.
				user = (SessionUser)session.getAttribute("SuccessfullyAuthenticatedUser");
				changeUserRole(cmdInfo, user, strRID, request, response, session, strCurrentErrorPage);	
			}
			
			if (!entry.isPublicService())//非公共命令
			{
				// Protected entries always re-read the session user, because the steps above may
				// have replaced it.
				user = (SessionUser)session.getAttribute("SuccessfullyAuthenticatedUser");
				
				boolean isAccess = false;
				
				if (!Permission.isLoad())
					try
					{
						synchronized (this)
						{
							Permission.load();
						}
					}
					catch (Exception ex)
					{
						logger.fatal((cmdInfo != null ? "" + cmdInfo.getID() + '\t':"") + "自动装载权限数据异常。", ex);
					}
				
				if (user != null)
				{
					String strIP;
					if ((strIP = user.getIpAddress()) == null || strIP.length() == 0)
						user.setIpAddress(request.getRemoteAddr());
					
					// A user whose session id is 0 or less counts as logged out. The configured
					// authentication class logs them out, and they are treated as anonymous, which
					// leads to the timeout page.
					if (user.getUserSessionId() <= 0)
					{
						logger.info((cmdInfo != null ? "" + cmdInfo.getID() + '\t':"") + user.getUserName() + "(登录名：" + user.getLoginName() + " ID:" + user.getUserId() + ")的登录已被退出" + user.getIpAddress());
						String strClassName = Configuration.get("system.authentication.classname", "com.ecommerce.authentication.AuthenticationClass");
						AuthenticationInterface authentication = AuthenticationResourceManager.getAuthenticationClass(strClassName);
						authentication.logout(session);
						
						user = null;
					}
					else if (!(isAccess = entry.hasPermission(request, user)))
					{					
						Role role = (user != null ? user.getCurrentRole() : null);
						StringBuffer sb = new StringBuffer();
						
						if (role != null && logger.isDebugEnabled())
							logger.debug((cmdInfo != null ? "" + cmdInfo.getID() + '\t':"") + "用户“" + user.getUserName() + "”(" + user.getUserId() + ")来自" + request.getRemoteAddr() + " " + request.getScheme() + "当前角色" + role.getRoleId() + "(" + role.getRoleName() + ")要求" + (entry.isNeedSSL() ? "SSL连接及" : "") + entry.getPermissionKey() + "权限，并试图访问" + strPathInfo + "。");
						
						String strTXNServerDSN = Configuration.get("base.db.providername", "coreProvider");
						
						String strProvider = strTXNServerDSN;
						
						LogMgr oLogMgr = B2CFactory.getLogMgr(strProvider, B2CFactory.getCoreUserMgr(strProvider));
						
						if (user != null)
							sb.append("用户：").append(user.getUserName()).append('(').append(user.getUserId()).append(')');
						
						if (role != null)
							sb.append("角色：").append(role.getRoleName()).append("(").append(role.getRoleId()).append(")");
						
						sb.append("没有");

						if (entry.isNeedSSL())
							sb.append("SSL连接或");
						
						sb.append(entry.getPermissionKey()).append("权限，并试图访问").append(strPathInfo);
						
						oLogMgr.add(201, 1, user != null ? Long.parseLong(user.getUserId()) : -1, sb.toString(),
							user.getUserSessionId(),
							request);
					}
				}
				
				// A logged-in user who lacks the permission gets the deny page. No user gets the
				// timeout page, with a relogin message when no sid was sent, or a message showing
				// the IP when a sid failed to resolve.
				if (!isAccess)
				{
					String strDenyPage;
					
					if (user != null)
					{
						strDenyPage = getPermissionDenyPage(entry, strCurrentErrorPage);
						
						session.setAttribute("msg", "没有对该操作的访问权限，请联系系统管理员！");
						
						logger.debug((cmdInfo != null ? "" + cmdInfo.getID() + '\t':"") + "完成并拒绝：" + user.getLoginName() + " IP:" + request.getRemoteAddr() + " 请求地址：" + strPathInfo);
					}
					else
					{
						strDenyPage = getSessionTimeoutPage(entry, strCurrentErrorPage);
						
						if (lSessionID <= 0)
							session.setAttribute("msg", "由于您长时间未进行操作，为了数据安全，请重新登录！");
						else
							session.setAttribute("msg", "您的操作被拒绝！如果您确认有此系统的使用权，请联系并告诉系统管理员您的IP地址。您的IP地址是" + request.getRemoteAddr());
						
						logger.debug((cmdInfo != null ? "" + cmdInfo.getID() + '\t':"") + "完成并超时：" + request.getRemoteAddr() + "访问：" + strPathInfo);
					}
					
					redirect(cmdInfo, request, response, strDenyPage);
					return;
				}
			}
			else
			{
				// Public entries still check the request. A non-https request to an SSL entry is
				// denied. Any other failure is handled as a session timeout.
				if (!entry.hasPermission(request))
				{
					if (entry.isNeedSSL() && !"https".equalsIgnoreCase(request.getScheme()))
					{
						strCurrentErrorPage = getPermissionDenyPage(entry, strCurrentErrorPage);
						
						session.setAttribute("msg", "没有对该操作的访问权限，请联系系统管理员！");
						
						logger.debug((cmdInfo != null ? "" + cmdInfo.getID() + '\t':"") + "完成并拒绝非SSL的请求" + (user != null ? "：" + user.getLoginName() + " IP: " : "IP: ") + request.getRemoteAddr() + " 请求地址：" + strPathInfo);
					}
					else
					{
						strCurrentErrorPage = getSessionTimeoutPage(entry, strCurrentErrorPage);
						
						session.setAttribute("msg", "由于您长时间未进行操作，为了数据安全，请重新登录！");
						
						logger.debug((cmdInfo != null ? "" + cmdInfo.getID() + '\t':"") + "完成并超时：" + request.getRemoteAddr() + strPathInfo + "需要Session:" + entry.getPermissionKey());
					}
					
					// Stops without sending anything when the target and the current path end in
					// each other. Example: path "/login" with error page "/cs/login" would only
					// redirect back to itself.
					if (strCurrentErrorPage.endsWith(strPathInfo) || strPathInfo.endsWith(strCurrentErrorPage))
					{
						logger.fatal((cmdInfo != null ? "" + cmdInfo.getID() + '\t':"") + "页面跳转死循环，从" + strPathInfo + "跳到" + strCurrentErrorPage);
						return;//跳转死循环
					}
					else
						redirect(cmdInfo, request, response, strCurrentErrorPage);
	
					return;
				}
			}
			
			// The exclusion map is keyed by the entry key, not by the raw path.
			if (m_mapLogExclude == null || !m_mapLogExclude.containsKey(entry != null ? entry.getKey() : strPathInfo))
			{
				strNextPage = invokeRequest(cmdInfo, strPathInfo, request, response, session, false);
				
				if (logger.isDebugEnabled())
					logger.debug((cmdInfo != null ? "" + cmdInfo.getID() + '\t':"") + "完成：" + strPathInfo + (strNextPage == null ? "" : "转向：" + strNextPage));
			}
			else
			{
				invokeRequest(cmdInfo, strPathInfo, request, response, session, true);
			}			
		}
		catch (Exception ex)
		{
			// Any unexpected failure here is only logged, and no error page is sent.
			logger.fatal((cmdInfo != null ? "" + cmdInfo.getID() + '\t':"") + "处理请求" + strPathInfo + "异常。", ex);
		}
	}

	public final void pushCommandInfo(CommandInfo cmdInfo)
	{
		// The request first leaves the in-flight queue, so the writer never reports it as still
		// running.
		popQueue(cmdInfo);
		synchronized (m_objSyncDebug)
		{
			m_arrayCmdInfo[m_nPosCurrent] = cmdInfo;
			
			// From the empty state (first -1), the first slot is set to the current one. Reaching
			// the end wraps to 0 unless the oldest entry sits at slot 0. In that case, with pool
			// 10, current stays at 9 and slot 9 is overwritten by the next request until the
			// writer drains the ring.
			if (m_nPosCurrent > m_nPosFirst)
			{
				if (m_nPosFirst < 0)
					m_nPosFirst = m_nPosCurrent;
				
				m_nPosCurrent++;
				if (m_nPosCurrent == m_nDebugPoolSize)
				{
					if (m_nPosFirst == 0)
					{
						m_nPosCurrent--;
						
						logger.error(cmdInfo.getID() + "\t调试数据缓冲池已满(" + m_nPosFirst + ")！请加大debug-poolsize参数或降低debug-interval设置。");
					}
					else
					{
						m_nPosCurrent = 0;
					}
				}
			}
			else
			{
				// After wrapping, current must not catch up with first. When it would, it steps
				// back and the newest slot keeps being overwritten.
				if (m_nPosFirst < 0)
					m_nPosFirst = m_nPosCurrent;
				
				m_nPosCurrent++;
				if (m_nPosCurrent == m_nPosFirst)
				{
					m_nPosCurrent--;
					logger.error(cmdInfo.getID() + "\t调试数据缓冲池溢出(" + m_nPosFirst + ")！请加大debug-poolsize参数或降低debug-interval设置。");
				}
			}
		}
	}

	private final void pushQueue(CommandInfo cmdInfo)
	{
		// Called on entry to doGet or doPost. The count is kept in step under the queue's lock.
		synchronized (m_lstQueue)
		{
			m_lstQueue.addLast(cmdInfo);
			m_lQueueSize++;
		}
	}
	
	/**
	 * redirect
	 * @param cmdInfo CommandInfo
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @param strNextPage String
	 */
	private final void redirect(CommandInfo cmdInfo,
			HttpServletRequest request, HttpServletResponse response,
			String strNextPage)
	{
		// Nothing is done for a null target, or when the current URI already ends with it, which
		// would loop.
		if (strNextPage == null || request.getRequestURI().endsWith(strNextPage))
		{
			if (strNextPage != null)
				logger.fatal((cmdInfo != null ? cmdInfo.getID() + "\t":"") + "发现死循环的重定向：" + strNextPage);
			return;
		}
		
		try
		{
			boolean[] bRedirect = new boolean[1];
			// noPrefix makes the address come back without "redirect:", and the flag reports
			// whether it had one.
			String strRealPage = getRealPage(cmdInfo, request, strNextPage, true, bRedirect);
			
			boolean bExternal = false;// 重定向外部页面 
			int nPos, nSlashPos;
			// External addresses are sent to the client, with the "://./" current-host form
			// reduced to a local path first.
			if (((nPos = strRealPage.indexOf("://")) > 0) && ((nSlashPos = strRealPage.indexOf('/')) < 0 || nSlashPos >= nPos))
			{
				bExternal = true;				
			}
			
			if (bExternal) //外部跳转页面
			{
				if (strRealPage.indexOf("://./") == nPos)
					strRealPage = strRealPage.substring(nPos + 4);						
				
				response.sendRedirect(strRealPage);
			}
			else
			{				
				RequestDispatcher dispatcher;
				if (strRealPage.indexOf('/') == 0)
				{
					// Absolute "redirect:" targets become client redirects, with the context path
					// prepended when missing. Example: context "/shop" and "/cs/login" give
					// "/shop/cs/login".
					if (bRedirect[0])
					{
						if (!Utility.isUnderPath(strRealPage, request.getContextPath()))
						{
							strRealPage = request.getContextPath() + strRealPage;
							response.sendRedirect(strRealPage);
							return;
						}
						else
						{
							response.sendRedirect(strRealPage);
							return;
						}
					}
					
					// Other absolute targets are forwarded inside the application. Paths under
					// this servlet are dispatched directly. Paths in the same directory as the
					// original URI are dispatched by bare file name.
					if (Utility.isUnderPath(strRealPage, request.getContextPath()))
						strRealPage = strRealPage.substring(request.getContextPath().length());
					
					if (strRealPage.startsWith(request.getServletPath()))
					{
						dispatcher = request.getRequestDispatcher(strRealPage);
					}
					else //同目录的使用相对地址
					{
						String strCurrentURI = (String)request.getAttribute(CURRENT_URI);
						if (strCurrentURI.substring(0, strCurrentURI.lastIndexOf('/')).equals(strRealPage.substring(0, strRealPage.lastIndexOf('/'))))
							dispatcher = request.getRequestDispatcher(strRealPage.substring(strRealPage.lastIndexOf('/') + 1));
						else
							dispatcher = request.getRequestDispatcher(strRealPage);
					}
				}
				else
				{
					// Relative "redirect:" targets go to the client as given. Other relative
					// targets are forwarded.
					if (bRedirect[0])
					{
						response.sendRedirect(strRealPage);
						return;
					}
					
					dispatcher = request.getRequestDispatcher(strRealPage);
				}
				
				dispatcher.forward(request, response);
			}
		}
		catch (IllegalStateException ex)
		{
			// IllegalStateException, typically from a response that is already committed, is
			// logged only at debug level.
			logger.debug((cmdInfo != null ? cmdInfo.getID() + "\t":"") + "重定向" + strNextPage + "失败：IP " + request.getRemoteAddr() + ' ' + ex.getMessage());
		}
		catch (Exception e)
		{
			logger.fatal((cmdInfo != null ? cmdInfo.getID() + "\t":"") + "重定向" + strNextPage + "失败,IP：" + request.getRemoteAddr(), e);
			
			try
			{
				// As a last resort the unresolved target is sent as a client redirect, and
				// failures of that attempt are ignored.
				response.sendRedirect(strNextPage);
			}
			catch (Exception ex)
			{
			}
		}
	}

	/**
	 * redirectErrorPage
	 * @param strErrorPage String
	 * @param cmdInfo CommandInfo
	 * @param strPathInfo String
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @param session HttpSession
	 */
	private final void redirectErrorPage(String strErrorPage,
			CommandInfo cmdInfo, String strPathInfo,
			HttpServletRequest request, HttpServletResponse response,
			HttpSession session)
	{
		// With no error page, the configured exception page is used through redirect. Otherwise
		// the page is resolved and forwarded, and any failure is swallowed.
		if (strErrorPage == null)
		{
			strErrorPage = Configuration.get("system.http.exception.redirect.page");
			redirect(cmdInfo, request, response, strErrorPage);
			return;
		}
		
		strErrorPage = getRealPage(cmdInfo, request, strErrorPage);					
		
		try
		{
			forward(cmdInfo, strPathInfo, strErrorPage, request, response, session);
		}
		catch (Exception ex)
		{
		}
	}
	
	private final void validateMappingTable() throws ServletException
	{
		// processRequest calls this before every lookup, so changes to the mapping source are
		// picked up without a restart. A failed reload fails the request with a ServletException.
		if (m_bValidateMappingTable && g_objMappingTable.isModified())
		{
			try
			{
				g_objMappingTable.reload();
			}
			catch (Exception ex)
			{
				logger.error("装载映射表异常。", ex);
				throw new ServletException(ex);
			}
		}
	}
    
	// 初始化任务调度线程
	
	private static class InitThread extends Thread
	{
		/**
		 * The scheduling tick in ms for the tasks held by this thread. The constructor sets it
		 * from minutes, and addInitMethod lowers it to the shortest positive task interval.
		 */
		private long m_lInterval;
		private boolean bRunning;
		/**
		 * InitSetting task threads. The monitor loop in run removes each one once it has ended and
		 * needs no further runs.
		 */
		private List m_lstSetting;
		private ServletConfig m_objConfig;
		private ServletContext m_objApplication;
		private final CentralServlet centralServlet;
		/**
		 * Delay in ms before any task starts.
		 */
		private long m_lWait;
		
		public InitThread(CentralServlet centralServlet, String strInitClass, String strInitMethodName, long lInterval, String strStartTime, long lWait, ServletConfig config, ServletContext application)
		{
			this.centralServlet = centralServlet;
			bRunning = true;
			m_lstSetting = new ArrayList();
			
			// Minutes become ms, and a negative interval means one minute. The wait is given in
			// seconds and defaults to 3 s when 0 or less. The thread starts as soon as it is
			// constructed.
			if (lInterval >= 0)
				m_lInterval = lInterval * 60000L;
			else
				m_lInterval = 60000L;
			
			if (lWait > 0L)
				m_lWait = lWait * 1000L;
			else
				m_lWait = 3000L;
			
			m_objConfig = config;
			m_objApplication = application;
			
			m_lstSetting.add(new InitSetting(this, strInitClass, strInitMethodName, lInterval, strStartTime, m_objConfig, m_objApplication));
			
			setThreadInfo();
			start();
		}
	
		public boolean addInitMethod(String strInitClass, String strInitMethodName, long lInterval, String strStartTime)
		{
			// The task's interval is already in ms, so it can be compared with the tick directly.
			// The method always returns true.
			InitSetting setting = new InitSetting(this, strInitClass, strInitMethodName, lInterval, strStartTime, m_objConfig, m_objApplication);
			setting.init(m_objConfig, m_objApplication);
			
			if (setting.getInterval() > 0 && setting.getInterval() < m_lInterval)
				m_lInterval = setting.getInterval();
			
			m_lstSetting.add(setting);
			
			return true;
		}
		
		protected void finalize() throws Throwable
		{
			bRunning = false;
			interrupt();
			super.finalize();
		}
	
		/**
		 * 求两个数的最大公约数(Greatest Common Divisor)
		 * @param x
		 * @param y
		 * @return 返回两个数的最大公约数
		 */
		private long getGCD(long x, long y) 
		{
			//保证x>=y
			if (x < y) 
			{
				long tmp = x;
				x = y;
				y = tmp;
			}
			// Euclid's algorithm, with the larger value first. Example: 12 and 18 swap to 18, 12,
			// then r=6, then r=0, which gives 6. A y of 0 returns x.
			long r = 1;
			while (r != 0 && y != 0) 
			{
				r = x % y;
				x = y;
				y = r;
			}
			return x;
		}
	
		/**
		 * 求一组数的最大公约数，计算时会清空列表
		 * @param list 数列
		 * @return 返回列表中所有元素的最大公约数，列表为空时返回0
		 */
		private long getGCD(LongList list) 
		{
			// Consumes the list. An empty list gives 0, and a single value is returned as is.
			// Example: [60000, 120000, 180000] gives 60000.
			if (list.size() == 0)
				return 0L;
			if (list.size() == 1) 
				return list.get(0);
			
		    long result = list.get(0);
		    list.remove(0);
			while (list.size() > 0) 
			{
				result = getGCD(result, list.get(0));
				list.remove(0);
			}
			
			return result;
		}
		
		public void run()
		{
			try
			{
				// Interrupted during the initial wait, the scheduler ends without starting any
				// task.
				Thread.sleep(m_lWait);
			}
			catch (InterruptedException ex)
			{
				logger.info("等待时发生异常，终止初始化线程。");
				return;
			}
			
			// Lowers the tick one minute at a time until it divides every positive interval, then
			// gives each task tick-count minus one as its skip count. Example: tasks of 10 and 15
			// minutes start at a 10-minute tick and end at 5, with skip counts 1 and 2. Intervals
			// are whole minutes, so a one-minute tick always divides them.
			long lInterval = m_lInterval;
			int nIndex = 0;
			
			while (nIndex < m_lstSetting.size() && m_lstSetting.size() > 0 && !isInterrupted())
			{
				nIndex = 0;
				for (int i = 0; i < m_lstSetting.size(); i++)
				{
					InitSetting setting = (InitSetting)m_lstSetting.get(i);
					
					if (setting.getInterval() <= 0L)
					{
						nIndex++;
						continue;
					}
					
					if (lInterval <= 0L)
						lInterval = setting.getInterval();
					
					if (setting.getInterval() % lInterval == 0L)
					{
						nIndex++;
						setting.setWaiteTimes(setting.getInterval() / lInterval - 1L);
					}
				}
				
				if (nIndex < m_lstSetting.size() && lInterval > 60000L)
					lInterval -= 60000L;
			}
			
			// Monitor sleep is the common divisor of the tick, every task interval and values
			// derived from the task start times.
			LongList list = new LongList();
			list.add(lInterval);	
			
			long lCurrentTime = System.currentTimeMillis();
			
			for (int i = 0; i < m_lstSetting.size(); i++)
			{
				InitSetting setting = (InitSetting)m_lstSetting.get(i);
				
				if (setting.getInterval() > 0L)
					list.add(setting.getInterval());
				
				if (setting.getStartTime() > lCurrentTime)
				{
					list.add(lCurrentTime - setting.getStartTime());
				}
				
				for (int j = i + 1; j < m_lstSetting.size(); j++)
				{			
					InitSetting laterSetting = (InitSetting)m_lstSetting.get(j);
					
					if (setting.getStartTime() > laterSetting.getStartTime())
						list.add(setting.getStartTime() - laterSetting.getStartTime());
					else
						list.add(laterSetting.getStartTime() - setting.getStartTime());
				}
			}
			
			long lSleep = getGCD(list);
			
			// Each task thread starts here. The scheduler's name ends up naming the last task.
			for (nIndex = 0; nIndex < m_lstSetting.size(); nIndex++)
			{
				InitSetting setting = (InitSetting)m_lstSetting.get(nIndex);
				setName("任务运行调度线程" + centralServlet.m_strContextName + " " + setting.getClassName() + "." + setting.getMethodName() + "()");
				setting.start();
			}
			
			// Checks once a second, plus the computed sleep, and removes tasks that ended after a
			// one-shot run. When none remain, it clears the servlet's reference and stops. A sleep
			// of 1 s or less is replaced by 5 s.
			while(bRunning && !isInterrupted())
			{
				try
				{
					Thread.sleep(1000);
					
					for (nIndex = 0; nIndex < m_lstSetting.size(); nIndex++)
					{
						InitSetting setting = (InitSetting)m_lstSetting.get(nIndex);
						if (!setting.isAlive() && setting.getWaiteTimes() < 0L)
						{
							m_lstSetting.remove(nIndex);
							nIndex--;
						}
					}
					
					if (m_lstSetting.size() == 0)
					{
						centralServlet.m_objThread = null;
						interrupt();
						break;
					}
				}
				catch (Exception ex)
				{
					logger.fatal("执行初始化方法时异常。", ex);
				}
				
				try
				{
					if (lSleep > 1000L)
					{
						logger.debug("等待" + lSleep);
						Thread.sleep(lSleep);
					}
					else
					{
						Thread.sleep(5000L);
					}
				}
				catch (InterruptedException ex)
				{
					break;
				}
	        }
			
			logger.info(Configuration.get("system.app.map.name") + "初始化线程结束。");
		}
	    
		/**
		 * Daemon status keeps the scheduler from holding the JVM open. Failures to set priority or
		 * daemon status are ignored.
		 */
		private void setThreadInfo()
		{
			try
			{
				setPriority(Thread.NORM_PRIORITY);
			}
			catch (java.lang.NullPointerException npe)
			{
			}
			catch (SecurityException se)
			{
			}
			
			try
			{
				setDaemon(true);
			}
			catch (Exception ex)
			{
			}
			
			setName("任务运行调度线程" + centralServlet.m_strContextName);
		}
			
		/**
		 * 单个初始化线程类
		 */
		private static class InitSetting extends Thread
		{
			/**
			 * Period in ms, converted from minutes. 0 or less means the task runs once.
			 */
			private long m_lInterval;
			private String m_strInitClass;
			private String m_strInitMethodName;
			/**
			 * Number of checks to skip before running, set by the scheduler. It becomes -1 after a
			 * one-shot run, which lets the scheduler drop the task.
			 */
			private long m_lWaiteTimes;
			private long m_lCurrentCount;
			/**
			 * Absolute time of the next timed run in ms, or 0 when no start time is configured.
			 */
			private long m_lStartTime;
			private String m_strErrorMessage;
			private boolean m_bRunning;
			private ServletConfig m_objConfig;
			private ServletContext m_objApplication;
			private final InitThread initThread;
			
			public InitSetting(InitThread initThread, String strInitClass, String strInitMethodName, long lInterval, String strStartTime, ServletConfig config, ServletContext application)
			{						
				this.initThread = initThread;
				m_lWaiteTimes = 0L;
				m_lCurrentCount = 0L;
				m_lStartTime = 0L;
				m_strErrorMessage = "";
				m_bRunning = false;
				m_lInterval = lInterval * 60000L;
				m_strInitClass = strInitClass;
				m_strInitMethodName = strInitMethodName;
				m_objConfig = config;
				m_objApplication = application;
				
				// The interval is set before the start time is parsed, because parsing advances
				// the start time by it.
				setStartTime(strStartTime);
				
				setThreadInfo();
			}
			
			public String getClassName()
			{
				return m_strInitClass;
			}
			
			public long getInterval()
			{
				return m_lInterval;
			}
			
			public String getMethodName()
			{
				return m_strInitMethodName;
			}
			
			public long getStartTime()
			{
				return m_lStartTime;
			}
			
			public long getWaiteTimes()
			{
				return m_lWaiteTimes;
			}
			
			public void init(ServletConfig config, ServletContext application)
			{
				m_objConfig = config;
				m_objApplication = application;
			}
			
			public final boolean isRunning()
			{
				return m_bRunning;
			}
			
			public void run()
			{
				// Runs, then sleeps until the start time if it is in the future, else for one
				// interval. A task with neither stops after its first check.
				m_bRunning = true;
				
				do
				{
					runInitMethod();
					
					try
					{
						if (m_lStartTime > System.currentTimeMillis())
						{
							Thread.sleep(m_lStartTime - System.currentTimeMillis());
						}
						else if (m_lInterval > 0L)
						{
							Thread.sleep(m_lInterval);
						}
						else
						{
							break;
						}
					}
					catch (InterruptedException ex)
					{
						break;
					}
				}
				while (!isInterrupted () && isRunning());
	
				interrupt();
			}
			
			public boolean runInitMethod()
			{
				// Due when the skip count is used up and there is no start time, or when the start
				// time has passed. Example: with a skip count of 1, the first call only raises the
				// count and the next call runs the method.
				if ((m_lCurrentCount >= m_lWaiteTimes && m_lStartTime <= 0L) ||
					(m_lStartTime > 0L && System.currentTimeMillis() >= m_lStartTime))
				{
					Class className = null;
					Object initObj = null;
					Method initClassMethod;
					
					try
					{
						if (m_strInitClass != null && m_strInitMethodName != null && m_strInitClass.length() > 0 && m_strInitMethodName.length() > 0)
						{
							logger.info(initThread.centralServlet.m_strContextName + "开始执行初始化操作，类" + m_strInitClass + "方法" + m_strInitMethodName);
							
							className = Class.forName(m_strInitClass);
							initObj = className.newInstance();
							
							try
							{								
								// The optional init(ServletConfig, ServletContext) is called
								// first. Its absence or failure is logged, and the task method
								// still runs.
								Class[] initParamTypes = {servletConfigClass != null ? servletConfigClass : (servletConfigClass = loadClassByName("javax.servlet.ServletConfig")),
										servletContextClass != null ? servletContextClass : (servletContextClass = loadClassByName("javax.servlet.ServletContext"))};
								Object[] initParams = {m_objConfig, m_objApplication};
								
								//调用初始化类的init方法
								initClassMethod = className.getMethod("init", initParamTypes);
								initClassMethod.invoke(initObj, initParams);
							}
							catch (Exception ex)
							{
								logger.fatal(initThread.centralServlet.m_strContextName + "应用" + m_strInitClass + "未实现 void init(ServletConfig, ServletContext) 函数。");
							}
							
							// The task method must be public with no arguments. A failure returns
							// false and leaves the counters and start time unchanged.
							initClassMethod = className.getMethod(m_strInitMethodName, null);
							initClassMethod.invoke(initObj, null);
							logger.info(initThread.centralServlet.m_strContextName + "执行初始化类" + m_strInitClass + "方法" + m_strInitMethodName + "完成。");
						}
						else
						{
							m_strErrorMessage = initThread.centralServlet.m_strContextName + "没有使用初始化设置init-class和init-method参数。";
							logger.info(m_strErrorMessage);
						}
					}
					catch (NoClassDefFoundError ex)
					{
						m_strErrorMessage = initThread.centralServlet.m_strContextName + "调用初始化类 " + m_strInitClass + " 的" + m_strInitMethodName + "() 时找不到相关类。";
						logger.error(m_strErrorMessage, ex);
						return false;
					}
					catch (Exception ex)
					{
						m_strErrorMessage = initThread.centralServlet.m_strContextName + "不能调用初始化类 " + m_strInitClass + " 的" + m_strInitMethodName + "()";
						logger.error(m_strErrorMessage, ex);
						return false;
					}
	
					// A successful run resets the skip count and schedules the next start.
					m_lCurrentCount = 0L;
					if (m_lInterval <= 0L)
						m_lWaiteTimes = -1L;
					
					setNextStartTime();
					return true;
				}
				
				m_lCurrentCount++;
				return false;
			}
	
			/**
			 * 获取下次的运行时间
			 */
			private void setNextStartTime()
			{
				// Moves a timed task forward whole intervals until it is in the future. Example:
				// start 02:00, interval 60 minutes, now 02:00:05 gives 03:00.
				if (m_lStartTime > 0L && m_lInterval > 0L)
				{
					while (System.currentTimeMillis() > m_lStartTime)
						m_lStartTime += m_lInterval;
				}
			}
			
			/**
			 * 设置方法的执行启动时间(24小时制)
			 * @param strStartTime
			 */
			public void setStartTime(String strStartTime)
			{
				// The time text is appended to today's "yyyy-MM-dd " and parsed by
				// StringUtils.toDateLong. Only a positive result is used. A time already past
				// moves forward by the interval, or by one day without one. Example: "03:00" read
				// at 10:00 with no interval gives 03:00 tomorrow.
				if (strStartTime == null || (strStartTime = strStartTime.trim()).length() <= 0)
					return;
				
				long lDate = System.currentTimeMillis();
				long lTodayStart;
				java.text.DateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd ", com.business.b2c.B2CGlobals.getLocale());
				
				if ((lTodayStart = StringUtils.toDateLong(new StringBuffer(format.format(new java.util.Date(lDate))).append(strStartTime).toString())) > 0)
				{
					m_lStartTime = lTodayStart;
					while (m_lStartTime < lDate)
					{
						if (m_lInterval > 0L)
							m_lStartTime += m_lInterval;
						else
							m_lStartTime += 86400000L;
					}
				}				
			}
			
			private void setThreadInfo()
			{
				try
				{
					setPriority(Thread.NORM_PRIORITY);
				}
				catch (java.lang.NullPointerException npe)
				{
				}
				catch (SecurityException se)
				{
				}
				
				try
				{
					setDaemon(true);
				}
				catch (Exception ex)
				{
				}
				
				// The thread name carries the context name and the task's method name.
				setName("任务运行线程" + initThread.centralServlet.m_strContextName + "->" + m_strInitMethodName);
			}
			
			/**
			 * Stores the number of scheduler checks to skip before the next run.
			 */
			public void setWaiteTimes(long lInterval)
			{
				if (lInterval < 0)
					m_lWaiteTimes = 0L;
				
				m_lWaiteTimes = lInterval;
			}
		}
	}
	
	/**
	 * Wakes every debug interval, writes completed requests from the ring buffer as CSV rows, and
	 * reports requests still running beyond the warn time. A new file is started at each midnight.
	 */
	private static class WriteDebugThread extends Thread
	{
		private long m_lInterval;
		/**
		 * Next midnight in ms. A row completed at or after it rolls to a new file, and the
		 * boundary is then advanced by one day.
		 */
		private long m_lChangeFileTime;
		private String m_strPath;
		private java.io.PrintWriter m_objWriter;
		private final CentralServlet centralServlet;
		
		public WriteDebugThread(CentralServlet centralServlet, long lInterval, String strFilePath)
		{
			this.centralServlet = centralServlet;
			Calendar calendar = Calendar.getInstance();
			m_lInterval = lInterval;
			
			// Creates the debug directory if missing. The thread starts as soon as it is
			// constructed.
			File file = new File(strFilePath);
			
			if (!file.exists())
				file.mkdirs();
			
			m_strPath = new StringBuffer(file.getAbsolutePath()).append(java.io.File.separatorChar).toString();
			
			calendar.set(Calendar.HOUR_OF_DAY, 0);
	        calendar.set(Calendar.MINUTE, 0);
	        calendar.set(Calendar.SECOND, 0);
			m_lChangeFileTime = calendar.getTimeInMillis() + 86400000L;
			
			setThreadInfo();
			start();
		}
	
		private java.io.PrintWriter createFileName()
		{
			Date date = new Date();
			final java.text.DateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd_HH.mm.ss");
			// One file per opening, named like "cmd-2024-01-31_00.00.05.csv", opened for append
			// with auto-flush. Returns null when it cannot be opened. Each new file starts with a
			// header row.
			String strFileName = new StringBuffer(m_strPath).append("cmd-").append(format.format(date)).append(".csv").toString();
			java.io.PrintWriter printWriter;
			
			try
			{
				printWriter = new java.io.PrintWriter(new java.io.FileOutputStream(strFileName, true), true);
			}
			catch(java.io.FileNotFoundException e)
			{
				return null;
			}
			
			printWriter.println("ID,完成时间/开始时间,处理时长,历时,IP,请求地址");		
			
			if (date.getTime() >= m_lChangeFileTime)
				m_lChangeFileTime += 86400000L;
			
			return printWriter;
		}
	
		/**
		 * An interrupt makes the thread do a final write, then close and clear the writer. destroy
		 * waits for that clearing.
		 */
		public void run()
		{
			try
			{
				while(!isInterrupted ())
				{
					Thread.sleep(m_lInterval);
					
					writeData();
	        	}
			}
			catch (InterruptedException ex)
			{
				logger.info("终止调试数据写入线程。");
	        }
			
			writeData();
			
			if (m_objWriter != null)
			{
				m_objWriter.close();
				logger.info("关闭调试数据文件。");
				m_objWriter = null;
			}
		}
	    
		private void setThreadInfo()
		{
			try
			{
				setPriority(Thread.NORM_PRIORITY);
			}
			catch (java.lang.NullPointerException npe)
			{
			}
			catch (SecurityException se)
			{
			}
			
			try
			{
				setDaemon(true);
			}
			catch (Exception ex)
			{
			}
			
			setName("调试信息写入线程" + centralServlet.m_strContextName);
		}
			
		private void writeData()
		{
			// Completed requests from the ring become rows of id, completion time, process time,
			// elapsed text, IP and URI. A row past the day boundary first closes the file and
			// opens a new one.
			CommandInfo[] infoArray = centralServlet.popCommandInfo();
			boolean bNeedFlush = false;
			
			LinkedListNode node;
			if (infoArray != null)
			{
				if (m_objWriter == null)
					m_objWriter = createFileName();
				
				for (int i = 0; i < infoArray.length; i++)
				{
					if (infoArray[i].getCompleteTime() >= m_lChangeFileTime) //每天一个文件
					{
						m_objWriter.close();
						m_objWriter = createFileName();
					}
				
					m_objWriter.print(infoArray[i].getID());
					m_objWriter.print(",\"");
					m_objWriter.print(infoArray[i].getCompleteTimeStr());
					m_objWriter.print("\",");
					m_objWriter.print(infoArray[i].getProcessTime());
					m_objWriter.print(",\"");
					m_objWriter.print(infoArray[i].getProcessTimeStr());
					m_objWriter.print("\",\"");
					m_objWriter.print(infoArray[i].getIP());
					m_objWriter.print("\",\"");
					m_objWriter.print(infoArray[i].getURI());
					m_objWriter.println("\"");
				}
				
				bNeedFlush = true;
			}
				
			long lCurrentTimeMillis;
			// Walks the in-flight queue and reports each request still running longer than the
			// warn time, at most once a minute per request. The id is marked as still executing
			// and the start time is shown instead of the completion time.
			if ((node = centralServlet.getFirstQueue()) != null)
			{						
				lCurrentTimeMillis = System.currentTimeMillis();
				
				if (m_objWriter == null)
					m_objWriter = createFileName();
				
				while (!centralServlet.m_lstQueue.isInvalidNode(node))
				{
					if (((CommandInfo)node).getCompleteTime() == 0L && lCurrentTimeMillis - ((CommandInfo)node).getStartTime() > centralServlet.m_lDebugWranTime &&
						lCurrentTimeMillis - ((CommandInfo)node).getLastWarnTime() > 60000L)  //该命令仍在运行
					{
						((CommandInfo)node).setLastWarnTime(System.currentTimeMillis());
						bNeedFlush = true;
						
						m_objWriter.print('\"');
						m_objWriter.print(((CommandInfo)node).getID());
						m_objWriter.print("执行中\",\"");		
						m_objWriter.print(((CommandInfo)node).getStartTimeStr());
						
						m_objWriter.print("\",");
						
						m_objWriter.print(((CommandInfo)node).getProcessTime());
						m_objWriter.print(",\"");
						m_objWriter.print(((CommandInfo)node).getProcessTimeStr());
						
						m_objWriter.print("\",\"");
						m_objWriter.print(((CommandInfo)node).getIP());
						m_objWriter.print("\",\"");
						m_objWriter.print(((CommandInfo)node).getURI());
						
						m_objWriter.println('\"');
					}
					
					node = node.getNext();
				}
			}
			
			// The file is flushed only when something was written in this pass.
			if (bNeedFlush)
				m_objWriter.flush();
		}
	}

	/**
	 * Class objects cached on first use through loadClassByName, for the reflective init and
	 * verify lookups.
	 */
	private static Class httpServletRequestClass, httpServletResponseClass,
		httpSessionClass, servletConfigClass, pageContextClass,	tableEntryClass,
		stringClass, stringArrayClass, servletContextClass;
}
