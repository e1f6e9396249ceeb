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
	  private static StringList g_lstDenyExt = null;
	  private static StringList g_lstExt = null;
	  private static String m_strAppName;
	  private static String m_strProviderName;
	  private static ApplicationContext g_objSpringContext;
	  static Class parentCommandClass;
	  private int m_nItemsPerPage;
	  private boolean m_bIsRedirect = false;
	  private boolean m_bIsNoCache = true;
	  private TableEntry m_objEntry;
	  private SessionUser m_objUser = null;
	  private HttpServletRequest m_objRequest;
	  private MultipartRequest m_objMultiRequest = null;
	  private HttpServletResponse m_objResponse;
	  private HttpSession m_objSession;
	  private Cookie[] m_arrayCookie;
	  private ServletConfig m_objConfig;
	  private ServletContext m_objApplication;
	  private PageContext m_objPageContext;
	  private String m_strAppMapName;
	  static Class stringClass;
	  static Class stringArrayClass;

	  public ParentCommand(ParentCommand parentcommand)
	  {
	    this();
	    init(parentcommand.m_objRequest, parentcommand.m_objResponse, parentcommand.m_objSession, parentcommand.m_objConfig, parentcommand.m_objPageContext, parentcommand.m_objEntry);
	  }

	  public ParentCommand()
	  {
	    m_objUser = null;
	    m_objMultiRequest = null;
	    if (Platform.isInit())
	    {
	      m_nItemsPerPage = Integer.parseInt(Configuration.get("system.display.records.per.page", "10"));
	      m_strAppMapName = Configuration.get("system.app.map.name");
	    }
	  }

	  public String addLoginInfoToUrl(String s, SessionUser userinfo)
	  {
	    if ((userinfo != null) && (s != null) )
	    {
	    	StringBuffer stringbuffer = new StringBuffer(s);
	    	long l = userinfo.getUserSessionId(false);
	    	Role role = userinfo.getCurrentRole();
	    	String roleId;
	    	if (role == null)
	    	{
	    		roleId = "";
	    		logger.fatal(new StringBuffer("用户没有分配角色：").append(userinfo.getUserName()).append(" (").append(userinfo.getLoginName()).append(") ID:").append(userinfo.getUserId()).toString());
	    	}
	    	else roleId = role.getRoleId();

	    	String sidParam = new StringBuffer("sid=").append(l).toString();
	    	int sidPos = stringbuffer.indexOf(sidParam);
	    	while ((sidPos >= 0) && (sidPos + sidParam.length() < stringbuffer.length()) && Character.isDigit(stringbuffer.charAt(sidPos + sidParam.length()))) sidPos = stringbuffer.indexOf(sidParam, sidPos + 1);
	    	if ((l > 0) && (sidPos < 0))
	    	{
	    		if (stringbuffer.indexOf("?") <= 0) stringbuffer.append('?'); else stringbuffer.append('&');
	    		stringbuffer.append("sid=").append(l);
	    	}

	    	if (stringbuffer.indexOf(new StringBuffer("newRoleId=").append(roleId).toString()) < 0) 
	    	{
	    		if (stringbuffer.indexOf("?") <= 0) stringbuffer.append('?'); else stringbuffer.append('&');
	    		stringbuffer.append("newRoleId=").append(roleId);
	    	}
	    	return stringbuffer.toString();
	    }
	    return s;
	  }

	  protected final boolean checkFileName(String s)
	  {
	    // with an allow list every name is rejected unless it matches; otherwise only denied extensions are rejected
	    boolean flag = g_lstExt != null;
	    int size;
	    if (g_lstExt != null)
	    {
	    	for (size = 0; size < g_lstExt.size(); size++)
	    	{
	    		if (matchesFileName(s, g_lstExt.getString(size)))
	    		{
	    			flag = false;
	    			break;
	    		}
	    	}
	    }
	    else
	    {
	    	for (size = 0; size < g_lstDenyExt.size(); size++)
	    	{
	    		if (matchesFileName(s, g_lstDenyExt.getString(size)))
	    		{
	    			flag = true;
	    			break;
	    		}
	    	}
	    }
	    if ((!(flag)) && (s.matches("^.*[;:\\\\/*?\"<>|]+.*$"))) flag = true;
	    return  !flag;
	  }

	  private static boolean matchesFileName(String name, String regex)
	  {
	    return Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(name).matches();
	  }

	  static Class loadClass(String s)
	  {
	    try
	    {
	    	return Class.forName(s);
	    }
	    catch (ClassNotFoundException classnotfoundexception)
	    {
	    	throw new NoClassDefFoundError(classnotfoundexception.getMessage());
	    }
	  }

	  protected boolean downloadFile(String s)
	  {
	    return downloadFile(m_objRequest, m_objResponse, s, null, null, null, false, true);
	  }

	  protected boolean downloadFile(String s, String s1)
	  {
	    return downloadFile(m_objRequest, m_objResponse, s, s1, null, null, false, true);
	  }

	  protected boolean downloadFile(String s, String s1, String s2)
	  {
	    return downloadFile(m_objRequest, m_objResponse, s, s1, s2, null, false, true);
	  }

	  protected boolean downloadFile(String s, String s1, String s2, String s3)
	  {
	    return downloadFile(m_objRequest, m_objResponse, s, s1, s2, s3, false, true);
	  }

	  protected boolean downloadFile(String s, String s1, String s2, String s3, boolean flag)
	  {
	    return downloadFile(m_objRequest, m_objResponse, s, s1, s2, s3, flag, true);
	  }

	  protected boolean downloadFile(HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse, String s, String s1, String s2, String s3)
	  {
	    return downloadFile(httpservletrequest, httpservletresponse, s, s1, s2, s3, false, true);
	  }

	  protected boolean downloadFile(HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse, String s, String s1, String s2, String s3, boolean flag)
	  {
	    return downloadFile(httpservletrequest, httpservletresponse, s, s1, s2, s3, flag, true);
	  }

	  public boolean downloadFile(HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse, String s, String s1, String s2, String s3, boolean flag, boolean flag1)
	  {
	    int i = 0;
	    String s4 = null;
	    String s5 = null;
	    if (httpservletrequest == null) httpservletrequest = m_objRequest;
	    if (httpservletresponse == null) httpservletresponse = m_objResponse;
	    if (httpservletresponse != null)
	    {
	    	m_bIsNoCache = false;
	    	httpservletresponse.setHeader("pragma", "max-age=10");
	    	httpservletresponse.setHeader("Cache-Control", "max-age=10");
	    }
	    if ((httpservletrequest != null) && (m_objSession == null))
	    {
	    	m_objSession = httpservletrequest.getSession();
	    }
	    boolean flag3 = (httpservletrequest == null) ? false : ParamUtils.getBooleanParameter(httpservletrequest, "show", false);
	    try
	    {
	    	if ((s == null) || ((s5 = s.trim()).length() == 0))
	    	{
	    		if (m_objSession != null) m_objSession.setAttribute("msg", "没有指定下载的文件，请与系统管理员联系！");
	    	}
	    	else
	    	{
	    		String s6 = httpservletrequest != null ? httpservletrequest.getHeader("If-Modified-Since") : null;
	    		SimpleDateFormat simpledateformat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
	    		File file;
	    		if ((file = new File(s5)).exists())
	    		{
	    			simpledateformat.setTimeZone(TimeZone.getTimeZone("GMT"));
	    			String s7 = simpledateformat.format(new Date(file.lastModified()));
	    			if ((s6 != null) && (s6.length() > 0))
	    			{
	    				if (s6.equals(s7))
	    				{
	    					try
	    					{
	    						httpservletresponse.sendError(304);
	    						m_bIsRedirect = true;
	    						return true;
	    					}
	    					catch (IOException ioexception19)
	    					{
		    					logger.fatal("设置上次修改时间时异常。", ioexception19);
	    					}
	    				}
	    			}

	    			httpservletresponse.setHeader("Last-Modified", s7);
	    		}
	    		String s8;
	    		int k;
	    		if ((flag1) && (httpservletrequest != null))
	    		{
	    			// refuse downloads referred from another host, or without referer and session cookie
	    			if (((s8 = httpservletrequest.getHeader("Referer")) != null) && (s8.length() > 0))
	    			{
	    				String s13 = httpservletrequest.getServerName();
	    				int i4 = 0;
	    				int j2 = s8.indexOf("://");
	    				if (j2 > 0)
	    				{
	    					String s9;
	    					k = s8.indexOf(47, j2 + 3);
	    					if (k < 0) k = s8.length();
	    					s9 = s8.substring(j2 + 3, k);
	    					j2 = s9.indexOf(58);
	    					if (j2 > 0) s9 = s9.substring(0, j2);
	    					if (!(s9.equalsIgnoreCase(s13))) i4 = 1;
	    				}

	    				if (i4 != 0)
	    				{
	    					Long long1 = (Long)m_objRequest.getAttribute("CS.ri");
	    					if (m_objSession != null)
	    					{
	    						m_objSession.setAttribute("msg", "请进入系统后再下载。");
	    					}
	    					m_bIsRedirect = true;
	    					if ((s3 == null) || (s3.length() <= 0))
	    					{
	    						if (!(httpservletrequest.getRequestURI().endsWith("/ecMsg"))) s3 = new StringBuffer(String.valueOf(getRequestURIPath(httpservletrequest))).append("ecMsg").toString(); else
	    							s3 = new StringBuffer(String.valueOf(httpservletrequest.getContextPath())).append(httpservletrequest.getServletPath()).append("/ecMsg").toString();
	    					}
	    					try
	    					{
	    						httpservletresponse.sendRedirect(s3);
	    					}
	    					catch (Exception localException2)
	    					{
	    					}
	    					logger.info(new StringBuffer(String.valueOf((long1 != null) ? new StringBuffer(String.valueOf(long1.toString())).append("\t不允许下载文件：").toString() : "不允许下载文件：")).append(s5).toString());
	    					return false;
	    				}
	    			}
	    			else
	    			{
	    				boolean flag5 = true;
	    				if ((s8 == null) && ((s8 = httpservletrequest.getHeader("Cookie")) != null) && 
	    					(s8.indexOf("JSESSIONID=") >= 0)) {
	    					flag5 = false;
	    				}

	    				if (flag5)
	    				{
	    					Long long2 = (Long)m_objRequest.getAttribute("CS.ri");
	    					if (m_objSession != null)
	    					{
	    						m_objSession.setAttribute("msg", "请进入系统后再下载。");
	    					}
	    					m_bIsRedirect = true;
	    					if ((s3 == null) || (s3.length() <= 0))
	    					{
	    						if (!(httpservletrequest.getRequestURI().endsWith("/ecMsg"))) s3 = new StringBuffer(String.valueOf(getRequestURIPath(httpservletrequest))).append("ecMsg").toString(); else
	    							s3 = new StringBuffer(String.valueOf(httpservletrequest.getContextPath())).append(httpservletrequest.getServletPath()).append("/ecMsg").toString();
	    					}
	    					try
	    					{
	    						httpservletresponse.sendRedirect(s3);
	    					}
	    					catch (Exception localException3)
	    					{
	    					}
	    					logger.info(new StringBuffer(String.valueOf((long2 != null) ? new StringBuffer(String.valueOf(long2.toString())).append("\t不允许下载文件：").toString() : "不允许下载文件：")).append(s5).toString());
	    					return false;
	    				}
	    			}
	    		}
	    		if ((s2 == null) || (s2.length() <= 0))
	    		{
	    			s4 = FileOperation.getFileExtFromStr(s5);
	    			s2 = Util.getContentType(s4);
	    			if ((s2 == null) || (s2.length() == 0)) s2 = "application/x-msdownload";
	    		}
	    		if (File.separatorChar == '\\')
	    			s5 = Utility.replaceString(s5, "/", File.separator);
	    		else
	    			s5 = Utility.replaceString(s5, "\\", File.separator);
	    		String s10;
	    		if (s1 != null) s10 = s1; else
	    			s10 = s5.substring(s5.lastIndexOf(File.separatorChar) + 1);
	    		if (s4 == null) s4 = FileOperation.getFileExtFromStr(s5);
	    		if ((s4.equalsIgnoreCase("zip")) && (Configuration.get("system.http.fix.iis.gzip.enable", false)))
	    		{
	    			// append ".gz" when served on a port other than the configured one
	    			String s12 = Configuration.get("system.url.prefix");
	    			k = 80;
	    			int i3;
	    			int portIndex;
	    			if ((i3 = s12.indexOf("://")) > 0)
	    			{
	    				portIndex = s12.indexOf(58, i3 + 3);
	    				if (portIndex > 0)
	    				{
	    					i3 = s12.indexOf(47, portIndex);
	    					if (i3 < 0) i3 = s12.length();
	    					try
	    					{
	    						k = Integer.parseInt(s12.substring(portIndex + 1, i3));
	    					}
	    					catch (Exception localException4)
	    					{
	    					}
	    				}

	    			}

	    			if ((httpservletrequest != null) && 
	    				(k != (i = httpservletrequest.getServerPort())) && (i != 80) && (i != 443))
	    			{
	    				s10 = new StringBuffer(String.valueOf(s10)).append(".gz").toString();
	    			}
	    		}

	    		httpservletresponse.setContentType(s2);
	    		if ((s10.length() > 0) && (!(flag3))) httpservletresponse.setHeader("Content-Disposition", new StringBuffer("attachment; filename=").append(encodingFileName(httpservletrequest, s10)).toString());
	    		OutputStream outputstream = httpservletresponse.getOutputStream();
	    		ServletUtils.returnFile(s5, outputstream);
	    		outputstream.flush();
	    		httpservletresponse.flushBuffer();
	    		m_bIsRedirect = true;
	    		if (flag) new FileOperation().delete(s5);
	    		return true;
	    	}
	    }
	    catch (FileNotFoundException filenotfoundexception)
	    {
	    	logger.error(new StringBuffer("无法下载附件：").append(filenotfoundexception).toString());
	    	if (m_objSession != null) m_objSession.setAttribute("msg", "指定附件已不存在，请联系发布人重新发送！");
	    }
	    catch (IOException ioexception)
	    {
	    	if (m_objSession != null) m_objSession.setAttribute("msg", new StringBuffer("下载已被中断！").append(ioexception.getMessage()).toString());
	    }
	    catch (Exception exception)
	    {
	    	Long long3 = (Long)m_objRequest.getAttribute("CS.ri");
	    	logger.error(new StringBuffer(String.valueOf((long3 != null) ? "\t文件下载异常：" : "文件下载异常：")).append(exception.getMessage()).toString(), exception);
	    	if (m_objSession != null) m_objSession.setAttribute("msg", new StringBuffer("下载文件异常，请与系统管理员联系！").append(exception.getMessage()).toString());

	    }

	    m_bIsRedirect = true;
	    if (((s3 == null) || (s3.length() <= 0)) && (httpservletrequest != null))
	    {
	    	if (!(httpservletrequest.getRequestURI().endsWith("/ecMsg"))) s3 = new StringBuffer(String.valueOf(getRequestURIPath(httpservletrequest))).append("ecMsg").toString(); else
	    		s3 = new StringBuffer(String.valueOf(httpservletrequest.getContextPath())).append(httpservletrequest.getServletPath()).append("/ecMsg").toString();
	    }
	    try
	    {
	    	if (s3 != null) httpservletresponse.sendRedirect(s3);
	    }
	    catch (Exception localException5)
	    {
	    }
	    return false;
	  }

	  protected boolean downloadFile(HttpServletResponse httpservletresponse, String s, String s1, String s2, String s3)
	  {
	    return downloadFile(m_objRequest, httpservletresponse, s, s1, s2, s3, false, true);
	  }

	  private static final String encodingFileName(HttpServletRequest httpservletrequest, String s)
	  {
	    String s1 = null;
	    try
	    {
	    	String as[] = { "+", " " };
	    	String as1[] = { "%20", "%20" };
	    	BrowserInfo browserinfo;
	    	int i;
	    	if (((i = (browserinfo = new BrowserInfo(httpservletrequest)).getType()) != 5) && (i != 2))
	    		s1 = StringUtils.replace(URLEncoder.encode(s, "UTF-8"), as, as1);
	    	else
	    		s1 = StringUtils.replace(new String(s.getBytes("GB2312"), "ISO8859-1"), as, as1);
	    }
	    catch (UnsupportedEncodingException unsupportedencodingexception)
	    {
	    	logger.fatal("编码不支持。", unsupportedencodingexception);
	    	if (logger.isInfoEnabled()) logger.info(new StringBuffer("编码不支持：").append(unsupportedencodingexception).toString());
	    }
	    return s1;
	  }

	  protected final void filterFile(MultipartRequest multipartrequest)
	  {
	    if (multipartrequest == null)
	    {
	    	logger.fatal("过滤文件时没有指定MultipartRequest对象。");
	    	return;
	    }

	    try
	    {
	    	Enumeration enumeration;
	    	if ((enumeration = multipartrequest.getFileNames()) == null) return;
	    	while (enumeration.hasMoreElements())
	    	{
	    		File file;
	    		if ((file = multipartrequest.getFile((String)enumeration.nextElement())) == null) continue;
	    		boolean flag1 = g_lstExt != null;

	    		String s1 = file.getName();
	    		if (g_lstExt != null)
	    		{
	    			for (int j = 0; j < g_lstExt.size(); j++)
	    			{
	    				if (matchesFileName(s1, g_lstExt.getString(j)))
	    				{
	    					flag1 = false;
	    					break;
	    				}
	    			}
	    		}
	    		else
	    		{
	    			for (int j = 0; j < g_lstDenyExt.size(); j++)
	    			{
	    				if (matchesFileName(s1, g_lstDenyExt.getString(j)))
	    				{
	    					flag1 = true;
	    					break;
	    				}
	    			}
	    		}
	    		// names with illegal characters are deleted, disallowed extensions are renamed to ".error"
	    		if ((!(flag1)) && (s1.matches("^.*[;:\\\\/*?\"<>|]+.*$")))
	    		{
	    			int j = 1;
	    			logger.fatal(new StringBuffer("自动删除上传的文件名不合法文件：").append(s1).append("\t大小：").append(file.length()).toString());
	    			if (file.exists()) file.delete();
	    		}
	    		else if ((flag1) && (file.exists()))
	    		{
	    			long l = file.length();
	    			boolean flag = new FileOperation().moveFile(file.getPath(), new StringBuffer(String.valueOf(file.getParent())).append(File.separatorChar).append(file.getName()).append(".error").toString());
	    			logger.info(new StringBuffer("上传了不合法文件：").append(file.getName()).append(" 大小：").append(l).append(" | ").append(flag).toString());
	    		}
	    	}
	    }
	    catch (Exception exception)
	    {
	    	logger.error("过滤文件时出现意外：", exception);
	    }
	  }

	  protected void forward(String s)
	    throws Exception
	  {
		  if (s != null) {
			  String realPage = CentralServlet.getRealPage(m_objRequest, s);
			  int schemeIndex;
			  boolean external;
			  logger.info(new StringBuffer("转向到 ").append(realPage).toString());
			  if ((schemeIndex = realPage.indexOf("://")) > 0) {
				  int slashIndex;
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

	  protected Object getBean(String s)
	  {
	    synchronized (ParentCommand.class)
	    {
	    if (g_objSpringContext == null)
	    {
	    	try
	    	{
	    		ServletContext servletcontext;
	    		if ((servletcontext = m_objApplication) != null)
	    		{
	    			String s2;
	    			if ((((s2 = servletcontext.getInitParameter("contextConfigLocation"))) != null) && (((s2 = s2.trim())).length() > 0))
	    			{
	    				Platform.setSpringConfigFile(s2);

	    				String as[] = s2.split(" |,|;");
	    				for (int j = 0; j < as.length; j++)
	    				{
	    					as[j] = servletcontext.getRealPath(as[j].trim());
	    				}
	    				g_objSpringContext = new FileSystemXmlApplicationContext(as);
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
	    Object obj;
	    if (g_objSpringContext != null)
	    {
	    	if (((obj = ((BeanFactory)g_objSpringContext).getBean(s)) == null))
	    	{
	    		logger.fatal(new StringBuffer("请确认Spring的配置文件设置是否正确，或是否存在bean：").append(s).toString());
	    	}
	    }
	    else
	    {
	    	obj = null;
	    	logger.fatal("请设置Spring配置文件的路径。");
	    }
	    return obj;
	  }

	  protected String getConfigPath(String s)
	  {
	    String s1;
	    if (((s1 = Configuration.get(s)) == null) || (s1.length() == 0))
	    {
	    	logger.fatal(new StringBuffer("未配置参数").append(s).toString());
	    	if (s1 == null) return "";
	    	return s1;
	    }
	    if (s1.charAt(s1.length() - 1) != File.separatorChar) s1 = new StringBuffer(String.valueOf(s1)).append(File.separatorChar).toString();
	    File file;
	    if (!((file = new File(s1)).exists())) file.mkdirs();
	    return s1;
	  }

	  protected final Cookie[] getCookies()
	  {
	    if (m_arrayCookie != null) return m_arrayCookie;
	    return new Cookie[0];
	  }

	  protected String getDataPath()
	  {
	    String s;
	    if (((s = Configuration.get("system.runtime.data.dir"))) == null || s.length() == 0)
	    {
	    	logger.fatal("未配置参数system.runtime.data.dir！");
	    	String s1;
	    	if (((s1 = Configuration.get("system.app.root.dir"))) == null || s1.length() == 0)
	    	{
	    		logger.fatal("未配置参数system.app.root.dir！");
	    		s1 = CentralServlet.m_strRealPath;
	    	}
	    	s = new StringBuffer(String.valueOf(s1)).append(File.separatorChar).append("data").toString();
	    }
	    File file;
	    if (!((file = new File(s)).exists())) file.mkdirs();
	    return s;
	  }

	  protected Organization getDeptUser()
	  {
	    return getDeptUser(m_objUser, null, false);
	  }

	  protected Organization getDeptUser(long l, String s, boolean flag)
	  {
	    String s1 = getProviderName();
	    try
	    {
	    	Organization organization;
	    	if ((organization = new Organization(s1, l)).isDeptEntity()) return organization;
	    	Organization organization1;
	    	if ((s != null) && (s.length() > 0)) organization1 = organization.getUpOrganization(s, flag); else
	    		organization1 = organization.getUpOrganization();
	    	if (organization1 != null)
	    	{
	    		Organization organization2;
	    		if (((organization2 = organization1.getFactOrg()) != null) && (organization2.getID() >= 0L)) return organization2;
	    		return organization1;
	    	}
	    	logger.fatal(new StringBuffer("无法获取用户上级。").append(organization.getErrorMessage()).toString());
	    }
	    catch (Exception exception)
	    {
	    	logger.fatal("获取用户所属机构机构对象异常。", exception);
	    }

	    return new Organization(s1, -2L);
	  }

	  protected Organization getDeptUser(User user, String s)
	  {
	    return getDeptUser(user, s, false);
	  }

	  protected Organization getDeptUser(User user, String s, boolean flag)
	  {
	    String s1 = getProviderName();
	    try
	    {
	    	if (user.isDept()) return new Organization(s1, Long.parseLong(user.getUserId()));
	    	Organization organization = new Organization(s1, Long.parseLong(user.getUserId()));
	    	Organization organization1;
	    	if ((s != null) && (s.length() > 0)) organization1 = organization.getUpOrganization(s, flag); else
	    		organization1 = organization.getUpOrganization();
	    	if (organization1 != null) 
	    	{
	    		Organization organization2;
	    		if (((organization2 = organization1.getFactOrg()) != null) && (organization2.getID() >= 0L)) 
	    			return organization2;
	    		return organization1;
	    	}
	    	logger.fatal(new StringBuffer("无法获取用户上级。").append(organization.getErrorMessage()).toString());
	    }
	    catch (Exception exception)
	    {
	    	logger.fatal("获取用户所属机构机构对象异常。", exception);
	    }
	    return new Organization(s1, -2L);
	  }

	  protected Organization getDeptUser(String s)
	  {
	    return getDeptUser(m_objUser, s, false);
	  }

	  protected Organization getDeptUser(String s, boolean flag)
	  {
	    return getDeptUser(m_objUser, s, flag);
	  }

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

	  protected String getDeptUserID(long l, String s, boolean flag)
	  {
	    if (l > 0L)
	    {
	    	Organization organization;
	    	if ((organization = getDeptUser(l, s, flag)).getID() >= 0L) return String.valueOf(organization.getID());
	    }
	    return "";
	  }

	  protected String getDeptUserID(User user, String s)
	  {
	    if (user != null)
	    {
	    	if (user.isDept()) return user.getUserId();
	    	Organization organization;
	    	if ((organization = getDeptUser(user, s, false)).getID() >= 0L) return String.valueOf(organization.getID());
	    }
	    return "";
	  }

	  protected String getDeptUserID(User user, String s, boolean flag)
	  {
	    if (user != null)
	    {
	    	if (user.isDept()) return user.getUserId();
	    	Organization organization;
	    	if ((organization = getDeptUser(user, s, flag)).getID() >= 0L) return String.valueOf(organization.getID());
	    }
	    return "";
	  }

	  protected String getDeptUserID(String s)
	  {
	    if (m_objUser != null)
	    {
	    	if (m_objUser.isDept()) return m_objUser.getUserId();
	    	Organization organization;
	    	if ((organization = getDeptUser(m_objUser, s, false)).getID() >= 0L) return String.valueOf(organization.getID());
	    }
	    return "";
	  }

	  protected String getDeptUserID(String s, boolean flag)
	  {
	    if (m_objUser != null)
	    {
	    	if (m_objUser.isDept()) return m_objUser.getUserId();
	    	Organization organization;
	    	if ((organization = getDeptUser(m_objUser, s, flag)).getID() >= 0L) return String.valueOf(organization.getID());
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

	  protected final MultipartRequest getMultipartRequest()
	  {
	    return getMultipartRequest(m_objRequest, getConfigPath("system.upload.attach.dir"), 0, null, null, null);
	  }

	  protected final MultipartRequest getMultipartRequest(int i)
	  {
	    return getMultipartRequest(m_objRequest, getConfigPath("system.upload.attach.dir"), i, null, null, null);
	  }

	  protected final MultipartRequest getMultipartRequest(String s)
	  {
	    return getMultipartRequest(m_objRequest, getConfigPath(s), 0, null, null, null);
	  }

	  protected final MultipartRequest getMultipartRequest(String s, int i)
	  {
	    return getMultipartRequest(m_objRequest, s, i, null, null, null);
	  }

	  protected final MultipartRequest getMultipartRequest(String s, int i, String s1)
	  {
	    return getMultipartRequest(m_objRequest, s, i, s1, null, null);
	  }

	  public final MultipartRequest getMultipartRequest(HttpServletRequest httpservletrequest, String s)
	  {
	    return getMultipartRequest(httpservletrequest, s, 0, null, null, null);
	  }

	  public final MultipartRequest getMultipartRequest(HttpServletRequest httpservletrequest, String s, int i)
	  {
	    return getMultipartRequest(httpservletrequest, s, i, null, null, null);
	  }

	  public final MultipartRequest getMultipartRequest(HttpServletRequest httpservletrequest, String s, int i, String s1)
	  {
	    return getMultipartRequest(httpservletrequest, s, i, null, s1, null);
	  }

	  public final MultipartRequest getMultipartRequest(HttpServletRequest httpservletrequest, String s, int i, String s1, FileRenamePolicy filerenamepolicy)
	  {
	    return getMultipartRequest(httpservletrequest, s, i, null, s1, filerenamepolicy);
	  }

	  public MultipartRequest getMultipartRequest(HttpServletRequest httpservletrequest, String s, int i, String s1, String s2, FileRenamePolicy filerenamepolicy)
	  {
	    if (m_objMultiRequest != null) return m_objMultiRequest;
	    if (!(isMultipartRequest())) return null;
	    String s3;
	    if (((s == null) || ((s3 = s.trim()).length() == 0)) && ((s3 = getConfigPath("system.upload.attach.dir")).length() == 0))
	    {
	    	s3 = new StringBuffer("upload").append(File.separatorChar).toString();
	    }

	    File file;
	    if (!((file = new File(s3)).exists())) file.mkdirs();

	    if ((i <= 0) && ((i = Configuration.get("system.upload.max.size", 104857600)) <= 0)) i = 104857600;
	    if (httpservletrequest == null) httpservletrequest = m_objRequest;
	    try
	    {
	    	MultipartRequest multipartrequest = new MultipartRequest(httpservletrequest, file.getPath(), i, (s2 == null) || ((s2 = s2.trim()).length() <= 0) ? "UTF-8" : s2, (filerenamepolicy == null) ? new DefaultFileRenamePolicy() : filerenamepolicy);
	    	m_objMultiRequest = multipartrequest;
	    	filterFile(multipartrequest);
	    	// s1 lists the allowed file field names; files from other fields are deleted
	    	if ((s1 != null) && (s1.length() > 0))
	    	{
	    		StringList stringlist = new StringList(s1.split(",|;|&"));
	    		Enumeration enumeration = multipartrequest.getFileNames();
	    		for (int j = 0; j < stringlist.size(); j++)
	    		{
	    			if ((s1 = stringlist.getString(j).trim()).length() != stringlist.getString(j).length())
	    			{
	    				stringlist.set(j, s1);
	    			}
	    		}

	    		while (enumeration.hasMoreElements())
	    		{
	    			String s5 = (String)enumeration.nextElement();
	    			if (stringlist.contains(s5)) continue;
	    			logger.fatal(new StringBuffer(String.valueOf((m_objUser != null) ? new StringBuffer(String.valueOf(m_objUser.getUserName())).append("(ID").append(m_objUser.getUserId()).append(")").toString() : "")).append((httpservletrequest != null) ? new StringBuffer(String.valueOf('从')).append(httpservletrequest.getRemoteAddr()).toString() : "").append("提交了不允许的文件参数：").append(s5).append(" 文件：").append(multipartrequest.getFilesystemName(s5)).toString());
	    			File file1;
	    			if ((file1 = multipartrequest.getFile(s5)) != null) file1.delete();
	    		}
	    	}
	    	return multipartrequest;
	    }
	    catch (Exception exception)
	    {
	    	s1 = "JavaScript:history.go(-1);";
	    	s = new StringBuffer("文件上传失败：").append(exception.getMessage()).toString();
	    	if (s.indexOf("Corrupt form data") > 0) logger.fatal(new StringBuffer(String.valueOf(s)).append("，请确保页面中的表单<form>标签中包含“enctype=\"multipart/form-data\"”，并且onsubmit等事件脚本中没有调用from.submit()。").toString()); else
	    		logger.error(new StringBuffer(String.valueOf(s)).append((m_objUser == null) ? (httpservletrequest != null) ? new StringBuffer(" IP:").append(httpservletrequest.getRemoteAddr()).toString() : "" : new StringBuffer(" 用户：").append(m_objUser.getUserName()).toString()).toString(), exception);

	    	if (httpservletrequest != null)
	    	{
	    		httpservletrequest.setAttribute("msg", new StringBuffer(String.valueOf(s)).append("，可能是由于网络的影响，您可以尝试减少附件的数量或大小。").append("<!--").append(file.getPath()).append("-->").toString());
	    		httpservletrequest.setAttribute("url", s1);
	    	}
	    }
	    return null;
	  }

	  public final MultipartRequest getMultipartRequest(HttpServletRequest httpservletrequest, String s, String s1)
	  {
	    return getMultipartRequest(httpservletrequest, s, 0, null, s1, null);
	  }

	  protected PageContext getPageContext()
	  {
	    return m_objPageContext;
	  }

	  public static String getProviderName()
	  {
	    if (m_strProviderName == null) m_strProviderName = Configuration.get("base.db.providername", null);
	    return m_strProviderName;
	  }

	  public String getRealUrl(String s)
	  {
	    return getRealUrl(s, (String)null);
	  }

	  public String getRealUrl(String s, SessionUser userinfo)
	  {
	    return getRealUrl(s, userinfo, null);
	  }

	  public String getRealUrl(String s, SessionUser userinfo, String s1)
	  {
	    StringBuffer stringbuffer;
	    (stringbuffer = new StringBuffer()).append(toRealUrl(s, (s1 == null) || (s1.indexOf('.') <= 0) && ((s1.length() != 1) || (s1.charAt(0) != '.')) ? null : s1));
	    if ((stringbuffer.length() > 0) && (userinfo != null) && (stringbuffer.indexOf("://") > 0))
	    {
	    	long l = userinfo.getUserSessionId(false);
	    	if ((l > 0L) && (stringbuffer.indexOf(new StringBuffer("sid=").append(l).toString()) < 0))
	    	{
	    		if (stringbuffer.indexOf("?") > 0) stringbuffer.append('&'); else
	    			stringbuffer.append('?');
	    		stringbuffer.append("sid=").append(l);
	    	}
	    }

	    if ((userinfo != null) && (userinfo.getUserSessionId(false) > 0L))
	    	return addLoginInfoToUrl(stringbuffer.toString(), userinfo);
	    return stringbuffer.toString();
	  }

	  public String getRealUrl(String s, String s1)
	  {
	    return getRealUrl(s, (SessionUser)null, s1);
	  }

	  public final HttpServletRequest getRequest()
	  {
	    return m_objRequest;
	  }

	  public final String getRequestURIPath()
	  {
	    return getRequestURIPath(m_objRequest);
	  }

	  public final String getRequestURIPath(HttpServletRequest httpservletrequest)
	  {
	    String s;
	    int i;
	    if ((i = (s = httpservletrequest.getRequestURI()).lastIndexOf(47)) > 0) return s.substring(0, i + 1);
	    return s;
	  }

	  public final HttpServletResponse getResponse()
	  {
	    return m_objResponse;
	  }

	  protected String getRootPath()
	  {
	    String s;
	    if (((s = Configuration.get("system.app.root.dir"))) == null || s.length() == 0)
	    {
	    	logger.fatal("未配置参数system.app.root.dir！");
	    	s = CentralServlet.m_strRealPath;
	    }
	    return s;
	  }

	  protected final ServletConfig getServletConfig()
	  {
	    return m_objConfig;
	  }

	  public final HttpSession getSession()
	  {
	    return m_objSession;
	  }

	  public final SessionUser getUser()
	  {
	    if (m_objUser == null) m_objUser = (SessionUser)m_objSession.getAttribute("SuccessfullyAuthenticatedUser");
	    return m_objUser;
	  }

	  protected boolean idVerify(String s, boolean flag, String s1, String[] as)
	  {
	    if (((s1 != null) || (flag)) && (!("itemID").equals(s1))) return true;
	    int i = 0;
	    if (s1 == null) as = ParamUtils.getParameters(getRequest(), "itemID", true);
	    for (int j = 0; j < as.length; j++)
	    {
	    	try
	    	{
	    		if (Long.parseLong(as[j]) <= 0L) continue;
	    		i++;
	    	}
	    	catch (NumberFormatException numberformatexception)
	    	{
	    	}
	    }
	    if (i == 0) return false;
	    return true;
	  }

	  public void init(HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse, HttpSession httpsession)
	  {
	    m_objRequest = httpservletrequest;

	    m_objResponse = httpservletresponse;

	    m_objSession = httpsession;

	    m_arrayCookie = m_objRequest.getCookies();

	    m_objUser = (SessionUser)m_objSession.getAttribute("SuccessfullyAuthenticatedUser");

	    initRequest();
	  }

	  public void init(HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse, HttpSession httpsession, ServletConfig servletconfig, PageContext pagecontext)
	  {
	    m_objRequest = httpservletrequest;

	    m_arrayCookie = m_objRequest.getCookies();

	    m_objResponse = httpservletresponse;

	    m_objSession = httpsession;

	    m_objUser = (SessionUser)m_objSession.getAttribute("SuccessfullyAuthenticatedUser");

	    m_objConfig = servletconfig;

	    m_objPageContext = pagecontext;
	    if (servletconfig != null) m_objApplication = servletconfig.getServletContext(); else
	    {
	    	String s = "初始化时没有传递ServletConfig config参数！请程序员检查程序！";
	    	logger.fatal(s, new Exception(s));
	    }

	    initRequest();
	  }

	  public void init(HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse, HttpSession httpsession, ServletConfig servletconfig, PageContext pagecontext, TableEntry tableentry)
	  {
	    m_objRequest = httpservletrequest;

	    m_arrayCookie = m_objRequest.getCookies();

	    m_objResponse = httpservletresponse;

	    m_objSession = httpsession;

	    m_objUser = (SessionUser)m_objSession.getAttribute("SuccessfullyAuthenticatedUser");

	    m_objConfig = servletconfig;

	    m_objPageContext = pagecontext;
	    if (servletconfig != null) m_objApplication = servletconfig.getServletContext(); else
	    {
	    	String s = "初始化时没有传递ServletConfig config参数！请程序员检查程序！";
	    	logger.fatal(s, new Exception(s));
	    }

	    m_objEntry = tableentry;

	    initRequest();
	  }

	  protected MultipartRequest initMultipartRequest()
	  {
	    if ((m_objRequest == null) || (!(Configuration.get("system.auto.init.multipart", false)))) return null;

	    String s = new StringBuffer("data").append(File.separatorChar).append(Utility.formatDate(Utility.getTimeStamp(), new StringBuffer("yyyy").append(File.separatorChar).append("MM-dd").append(File.separatorChar).append("HH").append(File.separatorChar).toString())).toString();

	    String s1 = new File(getConfigPath("system.upload.attach.dir"), s).getAbsolutePath();

	    return getMultipartRequest(s1, 0);
	  }

	  private void initRequest()
	  {
	    if (isMultipartRequest())
	    {
	    	MultipartRequest multipartrequest;
	    	if ((multipartrequest = initMultipartRequest()) != null)
	    	{
	    		m_objMultiRequest = multipartrequest;
	    		m_objRequest = new MultipartHttpServletRequest(multipartrequest, m_objRequest);
	    	}
	    }
	  }

	  public boolean isMultipartRequest()
	  {
	    String s = null;
	    String s1 = m_objRequest.getHeader("Content-Type");
	    String s2 = m_objRequest.getContentType();
	    if ((s1 == null) && (s2 != null)) s = s2; else
	    	if ((s2 == null) && (s1 != null)) s = s1; else
	    		if ((s1 != null) && (s2 != null)) s = (s1.length() > s2.length()) ? s1 : s2;
	    if ((s != null) && (s.toLowerCase().startsWith("multipart/form-data"))) return true;
	    return false;
	  }

	  public boolean isReturnJSON(Object obj)
	  {
	    return isReturnJSON(obj, "json", null);
	  }

	  public boolean isReturnJSON(Object obj, String s)
	  {
	    return isReturnJSON(obj, s, null);
	  }

	  public boolean isReturnJSON(Object obj, String s, String s1)
	  {
	    boolean flag = (s1 != null) && (s1.length() > 0);
	    if ((obj != null) && (m_objResponse != null) && (m_objRequest != null))
	    {
	    	boolean flag1;
	    	if ((flag1 = (s != null) && (s.length() > 0) ? ParamUtils.getBooleanParameter(m_objRequest, s, false) : true))
	    	{
	    		m_objResponse.setContentType((flag) ? s1 : "application/json;charset=utf-8");
	    		try
	    		{
	    			m_objResponse.getWriter().write(JSONUtils.fromObject(obj).toString());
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
	    	logger.fatal(new StringBuffer("参数不正确！").append((obj == null) ? "objData为空" : "").append((m_objRequest == null) ? "request对象为空" : "").append((m_objResponse == null) ? "response对象为空" : "").toString(), new Exception("参数不正确！"));
	    }

	    return false;
	  }

	  private static Date parseDate(String s)
	  {
	    boolean flag = s.indexOf('-') != -1;
	    boolean flag1 = s.indexOf(':') != -1;
	    try
	    {
	    	if ((flag) && (flag1)) return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s);
	    	if (flag) return new SimpleDateFormat("yyyy-MM-dd").parse(s);
	    	if (flag1) return new SimpleDateFormat("HH:mm:ss").parse(s);
	    }
	    catch (Exception exception)
	    {
	    }
	    return null;
	  }

	  public void postInvoke()
	  {
	  }

	  public void preInvoke()
	  {
	    m_objRequest.setAttribute("PROCESS_INVOKE", "1");
	  }

	  public void saveParameterToObject(MultipartRequest multipartrequest, Object obj)
	  {
	    saveParameterToObject(multipartrequest, obj, false);
	  }

	  public void saveParameterToObject(MultipartRequest multipartrequest, Object obj, boolean flag)
	  {
	    if (obj != null)
	    {
	    	Class clazz = obj.getClass();
	    	Method amethod[] = flag ? clazz.getMethods() : clazz.getDeclaredMethods();
	    	for (int i = 0; i < amethod.length; i++)
	    	{
	    		String s;
	    		if ((s = amethod[i].getName()).startsWith("set"))
	    		{
	    			Class aclass[];
	    			if ((aclass = amethod[i].getParameterTypes()).length == 1)
	    			{
	    				String s2 = aclass[0].getName();
	    				try
	    				{
	    					String s1;
	    					if ((((s1 = multipartrequest.getParameter(new StringBuffer(String.valueOf(Character.toLowerCase(s.charAt(3)))).append(s.substring(4)).toString()))) == null) || (s1.equals(""))) continue;
	    					amethod[i].setAccessible(true);
	    					Date date;
	    					if (s2.equals("java.lang.String")) amethod[i].invoke(obj, s1); else
	    						if ((s2.equals("boolean")) || (s2.equals("java.lang.Boolean"))) amethod[i].invoke(obj, Boolean.valueOf(s1)); else
	    							if ((s2.equals("char")) || (s2.equals("java.lang.Character"))) {
	    								if (s1.length() == 1) amethod[i].invoke(obj, new Character(s1.charAt(0)));
	    							} else
	    								if ((s2.equals("int")) || (s2.equals("java.lang.Integer"))) amethod[i].invoke(obj, new Integer(s1)); else
	    									if ((s2.equals("short")) || (s2.equals("java.lang.Short"))) amethod[i].invoke(obj, new Short(s1)); else
	    										if ((s2.equals("long")) || (s2.equals("java.lang.Long"))) amethod[i].invoke(obj, new Long(s1)); else
	    											if ((s2.equals("float")) || (s2.equals("java.lang.Float"))) amethod[i].invoke(obj, Float.valueOf(s1)); else
	    												if ((s2.equals("double")) || (s2.equals("java.lang.Double"))) amethod[i].invoke(obj, Double.valueOf(s1)); else
	    													if ((s2.equals("java.util.Date")) && ((date = parseDate(s1)) != null)) amethod[i].invoke(obj, date);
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

	  public void saveParameterToObject(Object obj)
	  {
	    saveParameterToObject(obj, false);
	  }

	  public void saveParameterToObject(Object obj, boolean flag)
	  {
	    if (obj != null)
	    {
	    	Class clazz = obj.getClass();
	    	Method amethod[] = flag ? clazz.getMethods() : clazz.getDeclaredMethods();
	    	for (int i = 0; i < amethod.length; i++)
	    	{
	    		String s;
	    		if ((s = amethod[i].getName()).startsWith("set"))
	    		{
	    			Class aclass[];
	    			if ((aclass = amethod[i].getParameterTypes()).length == 1)
	    			{
	    				String s2 = aclass[0].getName();
	    				try
	    				{
	    					String s1 = new StringBuffer(String.valueOf(Character.toLowerCase(s.charAt(3)))).append(s.substring(4)).toString();
	    					String s3;
	    					if ((((s3 = m_objRequest.getParameter(s1))) == null) || (s3.equals(""))) continue;
	    					amethod[i].setAccessible(true);
	    					Date date;
	    					if (s2.equals("java.lang.String")) amethod[i].invoke(obj, s3); else
	    						if ((s2.equals("boolean")) || (s2.equals("java.lang.Boolean"))) amethod[i].invoke(obj, Boolean.valueOf(s3)); else
	    							if ((s2.equals("char")) || (s2.equals("java.lang.Character"))) {
	    								if (s3.length() == 1) amethod[i].invoke(obj, new Character(s3.charAt(0)));
	    							} else
	    								if ((s2.equals("int")) || (s2.equals("java.lang.Integer"))) amethod[i].invoke(obj, new Integer(s3)); else
	    									if ((s2.equals("short")) || (s2.equals("java.lang.Short"))) amethod[i].invoke(obj, new Short(s3)); else
	    										if ((s2.equals("long")) || (s2.equals("java.lang.Long"))) amethod[i].invoke(obj, new Long(s3)); else
	    											if ((s2.equals("float")) || (s2.equals("java.lang.Float"))) amethod[i].invoke(obj, Float.valueOf(s3)); else
	    												if ((s2.equals("double")) || (s2.equals("java.lang.Double"))) amethod[i].invoke(obj, Double.valueOf(s3)); else
	    													if ((s2.equals("java.util.Date")) && ((date = parseDate(s3)) != null)) amethod[i].invoke(obj, date);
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

	  public void saveParameterToRequest(MultipartRequest multipartrequest)
	  {
	    saveParameterToRequest(multipartrequest, true);
	  }

	  public void saveParameterToRequest(MultipartRequest multipartrequest, boolean flag)
	  {
	    Enumeration enumeration = multipartrequest.getParameterNames();
	    while (enumeration.hasMoreElements())
	    {
	    	String s;
	    	if (((s = String.valueOf(enumeration.nextElement())) != null) && (s.length() > 0))
	    	{
	    		String as[];
	    		if (((as = multipartrequest.getParameterValues(s)) == null) || (as.length <= 1) || (flag)) m_objRequest.setAttribute(s, multipartrequest.getParameter(s)); else
	    			m_objRequest.setAttribute(s, as);
	    	}
	    }
	  }

	  public void saveParameterToRequest(boolean flag)
	  {
	    Enumeration enumeration = m_objRequest.getParameterNames();
	    while (enumeration.hasMoreElements())
	    {
	    	String s;
	    	if (((s = String.valueOf(enumeration.nextElement())) != null) && (s.length() > 0))
	    	{
	    		String as[];
	    		if (((as = m_objRequest.getParameterValues(s)) == null) || (as.length <= 1) || (flag)) m_objRequest.setAttribute(s, m_objRequest.getParameter(s)); else
	    			m_objRequest.setAttribute(s, as);
	    	}
	    }
	  }

	  public void saveParameterToSession()
	  {
	    saveParameterToSession(true);
	  }

	  public void saveParameterToSession(MultipartRequest multipartrequest)
	  {
	    saveParameterToSession(multipartrequest, true);
	  }

	  public void saveParameterToSession(MultipartRequest multipartrequest, boolean flag)
	  {
	    Enumeration enumeration = multipartrequest.getParameterNames();
	    while (enumeration.hasMoreElements())
	    {
	    	String s;
	    	if (((s = String.valueOf(enumeration.nextElement())) != null) && (s.length() > 0))
	    	{
	    		String as[];
	    		if (((as = multipartrequest.getParameterValues(s)) == null) || (as.length <= 1) || (flag)) m_objSession.setAttribute(s, multipartrequest.getParameter(s)); else
	    			m_objSession.setAttribute(s, as);
	    	}
	    }
	  }

	  public void saveParameterToSession(boolean flag)
	  {
	    Enumeration enumeration = m_objRequest.getParameterNames();
	    while (enumeration.hasMoreElements())
	    {
	    	String s;
	    	if (((s = String.valueOf(enumeration.nextElement())) != null) && (s.length() > 0))
	    	{
	    		String as[];
	    		if (((as = m_objRequest.getParameterValues(s)) == null) || (as.length <= 1) || (flag)) m_objSession.setAttribute(s, m_objRequest.getParameter(s)); else
	    			m_objSession.setAttribute(s, as);
	    	}
	    }
	  }

	  public void savePropertyToObject(MultipartRequest multipartrequest, Object obj, String s)
	  {
	    if (obj != null)
	    {
	    	Class class1 = obj.getClass();
	    	Method method = null;
	    	try { method = class1.getMethod("setProp", (stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")), (stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))); } catch (Exception localException1) { }
	    	Method method1 = null;
	    	try
	    	{
	    		method1 = class1.getMethod("setProp", (stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")), (stringArrayClass != null) ? stringArrayClass : (stringArrayClass = loadClass("[Ljava.lang.String;")));
	    	}
	    	catch (Exception localException2)
	    	{
	    	}
	    	Enumeration enumeration2 = multipartrequest.getParameterNames();
	    	Object aobj[];
	    	while (enumeration2.hasMoreElements())
	    	{
	    		String s1;
	    		if (((s1 = String.valueOf(enumeration2.nextElement())) != null) && (s1.startsWith("prop_")) && (s1.length() > 5))
	    		{
	    			String as2[] = multipartrequest.getParameterValues(s1);
	    			try
	    			{
	    				if ((as2 != null) && (as2.length > 1))
	    				{
	    					if (method1 != null)
	    					{
	    						method1.invoke(obj, s1.substring(5), as2);
	    					}

	    				}
	    				else if (method != null) method.invoke(obj, s1.substring(5), as2[0]);

	    			}
	    			catch (Exception localException3)
	    			{
	    				logger.error("调用setProp()函数异常。", localException3);
	    			}
	    		}
	    	}

	    	Enumeration enumeration3 = multipartrequest.getFileNames();
	    	while (enumeration3.hasMoreElements())
	    	{
	    		String s1;
	    		if (((s1 = String.valueOf(enumeration3.nextElement())) != null) && (s1.startsWith("propfile_")))
	    		{
	    			String s3;
	    			if ((s1.startsWith("propfile_")) && (s1.length() > 9) && ((s3 = multipartrequest.getFilesystemName(s1)) != null) && (s3.length() > 0))
	    			{
	    				String s4;
	    				if ((s != null) && (s.length() > 0)) s4 = new StringBuffer(String.valueOf(Configuration.get("system.upload.attach.dir"))).append(File.separatorChar).append(s).append(File.separatorChar).toString(); else
	    					s4 = Configuration.get("system.upload.attach.dir");
	    				try
	    				{
	    					File file;
	    					if (((file = multipartrequest.getFile(s1)) != null) && (method != null))
	    					{
	    						FileOperation fileoperation = new FileOperation();
	    						aobj = new Object[2];
	    						aobj[0] = s1.substring(9);
	    						if ((s != null) && (s.length() > 0)) aobj[1] = new StringBuffer(String.valueOf(s)).append(File.separatorChar).append(s3).toString(); else
	    							aobj[1] = s3;
	    						fileoperation.copyFile(file.getAbsolutePath(), s4);
	    						method.invoke(obj, aobj);
	    					}
	    				}
	    				catch (Exception localException4)
	    				{
	    					logger.error("上传文件调用setProp()函数异常。", localException4);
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

	  public void savePropertyToObject(Object obj)
	  {
	    if (obj != null)
	    {
	    	Class class1 = obj.getClass();
	    	Method method = null;
	    	try { method = class1.getMethod("setProp", (stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")), (stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))); } catch (Exception localException1) { }
	    	Method method1 = null;
	    	try
	    	{
	    		method1 = class1.getMethod("setProp", (stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")), (stringArrayClass != null) ? stringArrayClass : (stringArrayClass = loadClass("[Ljava.lang.String;")));
	    	}
	    	catch (Exception localException2)
	    	{
	    	}
	    	Enumeration enumeration2 = m_objRequest.getParameterNames();
	    	while (enumeration2.hasMoreElements())
	    	{
	    		String s1;
	    		if (((s1 = String.valueOf(enumeration2.nextElement())) != null) && (s1.startsWith("prop_")) && (s1.length() > 5))
	    		{
	    			String as1[] = m_objRequest.getParameterValues(s1);
	    			try
	    			{
	    				if ((as1 != null) && (as1.length > 1))
	    				{
	    					if (method1 != null)
	    					{
	    						method1.invoke(obj, s1.substring(5), as1);
	    					}

	    				}
	    				else if (method != null) method.invoke(obj, s1.substring(5), m_objRequest.getParameter(s1));

	    			}
	    			catch (Exception localException3)
	    			{
	    				logger.error("调用setProp()函数异常。", localException3);
	    			}
	    		}
	    	}

	    }
	    else
	    {
	    	logger.debug("setObjectValue方法中obj为空！");
	    }
	  }

	  protected final void sendRedirect(String s)
	  {
	    try
	    {
	    	if ((s == null) || (s.length() <= 0)) return; m_objResponse.sendRedirect(s);
	    	m_bIsRedirect = true;
	    	return;
	    }
	    catch (Exception exception)
	    {
	    }
	  }

	  public void setEntry(TableEntry tableentry)
	  {
	    m_objEntry = tableentry;
	  }

	  public final void setIsNoCache(boolean flag)
	  {
	    m_bIsNoCache = flag;
	  }

	  public final void setIsRedirect(boolean flag)
	  {
	    m_bIsRedirect = flag;
	  }

	  public void setUser(SessionUser userinfo)
	  {
	    m_objUser = userinfo;
	  }

	  private String toRealUrl(String s, String s1)
	  {
	    if ((s1 != null) && (s1.equalsIgnoreCase(m_objRequest.getServerName()))) s1 = null;
	    if ((s != null) && (s.length() > 0))
	    {
	    	StringBuffer stringBuffer = new StringBuffer(s.length() + 20);
	    	String schema;
	    	int i;
	    	if ((s1 != null) && ((i = s1.indexOf("://")) > 0))
	    	{
	    		schema = s1.substring(0, i);
	    		if (s1.charAt(s1.length() - 1) == '/') s1 = s1.substring(i + 3, s1.length() - 1); else
	    			s1 = s1.substring(i + 3);
	    	}
	    	else
	    	{
	    		if ((i = s.indexOf("://")) > 0) schema = s.substring(0, i); else
	    			schema = m_objRequest.getScheme();
	    	}

	    	String s3;
	    	int j;
	    	if ((!".".equals(s1)) && ((j = s.indexOf("://")) > 0))
	    	{
	    		stringBuffer.append(schema);
	    		int hostEnd;
	    		if ((hostEnd = s.indexOf('/', j + 3)) < 0) hostEnd = s.length();
	    		stringBuffer.append("://");
	    		if ((s1 != null) && (s1.trim().length() > 0))
	    		{
	    			stringBuffer.append(s1.trim());
	    		}
	    		else if (s.indexOf("://.") > 0)
	    		{
	    			// "." as host stands for the current server name
	    			String s5 = s.substring(j + 3, hostEnd);
	    			stringBuffer.append(StringUtils.replace(s5, ".", m_objRequest.getServerName()));
	    			if ((m_objRequest.getServerPort() != 80) && (m_objRequest.getServerPort() != 443) && (s5.indexOf(":") < 0)) stringBuffer.append(':').append(m_objRequest.getServerPort());
	    		}
	    		else
	    		{
	    			stringBuffer.append(s.substring(j + 3, hostEnd));
	    		}
	    		s3 = s.substring(hostEnd);
	    	}
	    	else
	    	{
	    		if ((s1 == null) || (s1.trim().length() == 0) || (".".equals(s1)))
	    		{
	    			stringBuffer.append(schema).append("://").append(m_objRequest.getServerName());
	    			if ((m_objRequest.getServerPort() != 80) && (m_objRequest.getServerPort() != 443)) stringBuffer.append(':').append(m_objRequest.getServerPort());
	    			if (".".equals(s1))
	    			{
	    				int k;
	    				if ((k = s.indexOf("://")) > 0)
	    				{
	    					if ((j = s.indexOf('/', k + 3)) > 0) s = s.substring(j);
	    					else
	    					{
	    						logger.fatal(new StringBuffer("URL错误：").append(s).toString());
	    						s = s.substring(k + 3);
	    					}
	    				}
	    			}
	    		}
	    		else if (s1.length() > 0) stringBuffer.append(schema).append("://").append(s1);
	    		if (s.startsWith("/") && s.startsWith(m_objRequest.getContextPath()) && (s.length() == m_objRequest.getContextPath().length() || "/?".indexOf(s.charAt(m_objRequest.getContextPath().length())) >= 0)) s3 = s;
	    		else if (s.charAt(0) != '/') s3 = new StringBuffer(String.valueOf(m_objRequest.getContextPath())).append("/").append(s).toString();
	    		else s3 = new StringBuffer(String.valueOf(m_objRequest.getContextPath())).append(s).toString();
	    	}

	    	stringBuffer.append(s3);
	    	return stringBuffer.toString();
	    }
	    return "";
	  }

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

	    String s = null;
	    if (Platform.isInit())
	    {
	    	s = Configuration.get("system.upload.ext.deny");
	    }
	    else logger.info("核心平台未初始化。");

	    String as[];
	    if ((s != null) && ((s = s.trim()).length() > 0) && ((as = s.split(",|;|&")) != null) && (as.length > 0))
	    {
	    	for (int j = 0; j < as.length; j++)
	    	{
	    		if (as[j].indexOf('.') >= 0) s = new StringBuffer(".+").append(StringUtils.replace(as[j], ".", "\\.")).toString(); else
	    			s = new StringBuffer(".+\\.").append(as[j]).toString();
	    		g_lstDenyExt.add(s);
	    	}
	    }

	    if (Platform.isInit())
	    {
	    	s = Configuration.get("system.upload.ext.allow");
	    	if ((s != null) && ((s = s.trim()).length() > 0) && ((as = s.split(",|;|&")) != null) && (as.length > 0))
	    	{
	    		g_lstExt = new StringList(as.length);
	    		for (int k = 0; k < as.length; k++)
	    		{
	    			String s1;
	    			if (as[k].indexOf('.') >= 0) s1 = new StringBuffer(".+").append(StringUtils.replace(as[k], ".", "\\.")).toString(); else
	    				s1 = new StringBuffer(".+\\.").append(as[k]).toString();
	    			g_lstExt.add(s1);
	    		}
	    	}
	    }

	    if (Platform.isInit()) m_strAppName = Configuration.get("system.app.name");
	  }
}
