/*
 * Serves files and directory listings from local directories that init() maps to servlet paths
 * through numbered init parameters. service() looks up the Setting for the request's servlet path
 * and answers 403 when none is registered. Otherwise the path info is joined to that Setting's
 * local directory and checked with isInside. A directory is forwarded to the Setting's listing
 * page, and a file is sent through ParentCommand.downloadFile. The map is filled once in init()
 * and only read afterwards.
 */
package com.ecommerce.servlets;

import com.business.b2c.B2CGlobals;
import com.ecommerce.command.NullCommand;
import com.ecommerce.command.ParentCommand;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.HashMap;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Servlet implementation class BrowseServlet
 */
public class BrowseServlet extends HttpServlet {
	public static final long serialVersionUID = 1l;
	private static final Logger logger = Logger.getLogger(BrowseServlet.class
			.getName());

	/**
	 * One mapping from a URL prefix to a local directory, with an optional listing page; the
	 * constructor normalizes all three values.
	 */
	protected class Setting implements Cloneable {
		boolean m_bIsIndex;
		String m_strPage;
		String m_strURLPrefix;

		String m_strLocalPath;

		public Setting(String strPage, String strURLPrefix, String strLocalPath) {
			String str = null;

			// A page counts only if its trimmed form is longer than three characters: "list.jsp"
			// enables listing, while "/a" leaves it off and m_strPage null.
			if (strPage != null && (str = strPage.trim()).length() > 3) {
				m_bIsIndex = true;
				m_strPage = str;
			} else {
				m_bIsIndex = false;
			}

			// Normalizes to a leading "/" and no trailing "/": "files/" becomes "/files", and "/"
			// becomes the empty string.
			if (strURLPrefix != null) {
				/*
				 * 前缀以"/"开始
				 */
				if (!strURLPrefix.startsWith("/")) {
					m_strURLPrefix = "/" + strURLPrefix.trim();
				} else {
					m_strURLPrefix = strURLPrefix.trim();
				}
				/*
				 * 前缀不以"/"结束
				 */
				if (m_strURLPrefix.endsWith("/")) {
					m_strURLPrefix = m_strURLPrefix.substring(0,
							m_strURLPrefix.length() - 1);
				}
			} else {
				// A missing prefix stays "/", unlike an explicit "/", which is trimmed to "".
				m_strURLPrefix = "/";
			}

			// A path without '%' must name an existing directory and is stored absolute, otherwise
			// null; a path containing '%' is kept verbatim without any check.
			if (strLocalPath != null) {
				if (strLocalPath.indexOf('%') < 0) {
					File f = new File(strLocalPath.trim());
					if (f.isDirectory() && f.exists()) {
						m_strLocalPath = f.getAbsolutePath();
					} else {
						m_strLocalPath = null;
					}
				} else {
					m_strLocalPath = strLocalPath;
				}
			} else {
				m_strLocalPath = null;
			}
		}

		/**
		 * super.clone gives a shallow field copy; the fallback rebuilds through the constructor,
		 * which normalizes the values again.
		 */
		@Override
		public Object clone() {
			try {
				return super.clone();
			} catch (CloneNotSupportedException e) {
				return new Setting(m_strPage, m_strURLPrefix, m_strLocalPath);
			}
		}

		public final String getLocalPath() {
			return m_strLocalPath;
		}

		public final String getPage() {
			return m_strPage;
		}

		public final String getURLPrefix() {
			return m_strURLPrefix;
		}

		public final boolean isIndex() {
			return m_bIsIndex;
		}

		public final void setLocalPath(String strLocalPath) {
			m_strLocalPath = strLocalPath;
		}
	}

	/**
	 * Keyed by the normalized URL prefix and compared exactly with request.getServletPath().
	 */
	private HashMap m_mapURLSetting;
	/**
	 * Used only as the charset of the error responses this servlet sends.
	 */
	protected String m_strCharacterEncoding;

	public BrowseServlet() {
		super();
		m_mapURLSetting = new HashMap();
	}

	/**
	 * Subclasses can override this to wrap the file or listing handling; by default it just
	 * delegates.
	 */
	protected void callProcessRequest(HttpServletRequest request,
			HttpServletResponse response, Setting setting, String pathInfo)
			throws ServletException, java.io.IOException {
		processRequest(request, response, setting, pathInfo);
	}

	@Override
	public void destroy() {
	}

	public void init(ServletConfig config) throws ServletException {
		String str;
		B2CGlobals.getLocale();
		// 取得本次会话的应用的显示名。
		logger.info(new StringBuffer().append("初始化").append(
				config.getServletName()).append(":").append(
				config.getServletContext().getServletContextName()).toString());

		/*
		 * 取得页面编码方式
		 */
		m_strCharacterEncoding = config.getInitParameter("encoding");

		/*
		 * 若未配置编码方式，则缺省采用utf-8
		 */
		if (m_strCharacterEncoding == null
				|| (m_strCharacterEncoding = m_strCharacterEncoding.trim())
						.length() == 0) {
			m_strCharacterEncoding = "utf-8";
		}

		// Scans index 1, 2, … until one index has none of its three parameters, so a gap at index
		// 2 hides index 3 and later.
		for (int index = 1;; index++) {
			String strURLPrefix;
			String strLocalPath;
			Setting setting;

			str = config.getInitParameter("index-page" + index);
			strURLPrefix = config.getInitParameter("url-prefix" + index);
			strLocalPath = config.getInitParameter("local-path" + index);

			if (str == null && strURLPrefix == null && strLocalPath == null) {
				break;
			}

			setting = new Setting(str, strURLPrefix, strLocalPath);
			// Settings whose local path resolved to null are dropped; a repeated prefix replaces
			// the earlier entry.
			if (setting.getLocalPath() != null) {
				logger.info(new StringBuffer().append("转发路径").append(index)
						.append("：")
						.append(
								(setting.getURLPrefix().length() > 0) ? setting
										.getURLPrefix() : "/").append(" 本地目录：")
						.append(setting.getLocalPath()).append(
								(setting.isIndex()) ? new StringBuffer().append(
										" 列表展现页面").append(setting.getPage())
										.toString()
										: " 不允许列出文件及目录").toString());
				m_mapURLSetting.put(setting.getURLPrefix(), setting);
			}
		}
	}

	private final void processRequest(HttpServletRequest request,
			HttpServletResponse response) throws ServletException,
			java.io.IOException {
		Setting setting;
		String strURL;

		if ((setting = (Setting) m_mapURLSetting.get(request.getServletPath())) != null) {
			// On an include, the included path info is preferred over the outer request's own.
			if ((strURL = (String) request
					.getAttribute("javax.servlet.include.path_info")) == null) {
				strURL = request.getPathInfo();
			}
			callProcessRequest(request, response, setting, strURL);
		} else {
			response.setContentType(new StringBuffer().append(
					"text/html;charset=")
					.append(m_strCharacterEncoding).toString());
			response.sendError(HttpServletResponse.SC_FORBIDDEN, request
					.getRequestURI());
		}
	}

	protected final void processRequest(HttpServletRequest request,
			HttpServletResponse response, Setting setting, String pathInfo)
			throws ServletException, java.io.IOException {
		File f;

		// A null path info maps straight to the configured directory itself.
		if (pathInfo == null) {
			pathInfo = "";
		}
		// Example: local path "C:\data" with path info "/a/b.txt" becomes "C:\data\a\b.txt" on
		// Windows.
		if (File.separatorChar != '/') {
			f = new File(new StringBuffer().append(setting.getLocalPath())
					.append(pathInfo.replace('/', File.separatorChar))
					.toString());
		} else {
			f = new File(new StringBuffer().append(setting.getLocalPath())
					.append(pathInfo).toString());
		}

		// Paths that escape the directory after normalization (such as "/../x") and missing files
		// are ignored, and no response is written for them.
		if (isInside(setting.getLocalPath(), f) && f.exists()) {
			if (f.isDirectory() && setting.isIndex()) {
				NullCommand cmd = new NullCommand();
				RequestDispatcher rd;
				cmd.init(request, response, request.getSession());
				// The command reads the directory to list from this attribute, so it is set before
				// browse() runs.
				request.setAttribute("CS.cp", f.getAbsolutePath());

				// The listing page is forwarded to only when browse() returns "dir".
				if ("dir".equals(cmd.browse())) {
					if ((rd = request.getRequestDispatcher(setting.getPage())) != null) {
						// Forward failures are logged and not rethrown, so the client gets
						// whatever was written before the error.
						try {
							rd.forward(request, response);
						} catch (SocketException socket) {
							logger.fatal(new StringBuffer().append("网络异常：")
									.append(socket.getMessage()).toString());
						} catch (FileNotFoundException ex) {
							logger.fatal(" 页面不存在！", ex);
						} catch (ServletException se) {
							logger.fatal(new StringBuffer().append(
									"JSP运行错误！").append(se.getMessage())
									.toString());
						} catch (Exception ex) {
							logger.fatal("JSP运行错误！", ex);
						}
					} else {
						logger.info(new StringBuffer().append("404 Not Found: ")
								.append(setting.getPage()).toString());
						response.setContentType(new StringBuffer().append(
								"text/html;charset=").append(
										m_strCharacterEncoding).toString());
						// Reached when the container gives no dispatcher for the configured
						// listing page.
						response.sendError(HttpServletResponse.SC_NOT_FOUND,
								setting.getPage());
					}
				}
			} else if (f.isFile()) {
				ParentCommand pc = new ParentCommand();
				// downloadFile writes its headers through the command's own response
				pc.init(request, response, request.getSession());
				// A false return is only logged; no error status is sent from here.
				if (!pc.downloadFile(request, response, f.getAbsolutePath(),
						"", null, null, false, false)) {
					logger.fatal(new StringBuffer().append("下载文件失败。").append(
							request.getRequestURI()).toString());
				}
			}
		}
	}

	/**
	 * Every HTTP method takes the same path.
	 */
	protected void service(HttpServletRequest request,
			HttpServletResponse response) throws java.io.IOException,
			ServletException {
		processRequest(request, response);
	}

	/**
	 * Both paths are made absolute and normalized first. Path.startsWith compares whole name
	 * elements, so "/data/files2" is not inside "/data/files". An unparsable path counts as
	 * outside.
	 */
	private static boolean isInside(String strBase, File f) {
		try {
			Path base = new File(String.valueOf(strBase)).toPath()
					.toAbsolutePath().normalize();
			Path target = f.toPath().toAbsolutePath().normalize();
			return target.startsWith(base);
		} catch (InvalidPathException e) {
			return false;
		}
	}

}
