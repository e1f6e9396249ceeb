/*
 * Runs the login, logout and related session work for this command framework. authenticate takes
 * credentials either from the request or from loginName/loginPwd session values left by an earlier
 * "MaxLogin" result. It can enforce a per-user concurrent-login limit, then calls a configurable
 * authentication class, registers a core-platform session id, picks a role, copies request
 * parameters into the session and builds the landing URL. logOutSession works on the loginSID
 * stash that the MaxLogin branch saves, so a user can free a slot and retry. The verify-code
 * methods check a captcha stored in the session before calling authenticate. getPasswordSafeLevel
 * scores passwords, and a weak one sends the user to a password change and triggers
 * sendPasswordSecurityEmail.
 */
package com.ecommerce.command;

import cn.net.nvq.base.Organization;

import com.business.b2c.B2CFactory;
import com.business.b2c.dl.Login;
import com.business.b2c.util.LongList;
import com.business.b2c.util.StringList;
import com.business.b2c.yh.User;
import com.business.b2c.yh.UserMgr;
import com.business.util.FileOperation;
import com.business.util.ParamUtils;
import com.ecommerce.authentication.AuthenticatedUsers;
import com.ecommerce.authentication.AuthenticationException;
import com.ecommerce.authentication.AuthenticationInterface;
import com.ecommerce.authentication.AuthenticationResourceManager;
import com.ecommerce.data.ParentObject;
import com.ecommerce.data.Role;
import com.ecommerce.data.SessionUser;
import com.ecommerce.data.UserInfo;
import com.ecommerce.helper.BindUserHelper;
import com.ecommerce.helper.RoleHelper;
import com.ecommerce.helper.UserInfoHelper;
import com.ecommerce.servlets.CentralServlet;
import com.ecommerce.util.Configuration;
import com.ecommerce.util.ECException;
import com.ecommerce.util.EmailManager;
import com.ecommerce.util.TableEntry;
import com.ecommerce.util.Utility;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * 登录往返的Command方法。
 * 
 */
public class AuthenticationCommand extends ParentCommand {

	private static final Logger logger = Logger.getLogger(AuthenticationCommand.class);

	public AuthenticationCommand() {
		super();
	}

	public AuthenticationCommand(ParentCommand app) {
		super(app);
	}

	/**
	 * Redirecting form of the login; the result is handled by authenticate(boolean).
	 */
	public String authenticate() throws IOException {
		return authenticate(true);
	}

	/**
	 * Returns a forward name for the command mapping: "NoPar", "NoUser", "PasswdErr", "MaxLogin",
	 * "NoPermission", "Disabled", "BlockIP" or "ChangePassword". It returns null on success and on
	 * untyped failures. When isRedirect is true, success sends a redirect; otherwise the built URL
	 * is left in the request attribute "url". Error redirects happen in the finally block whenever
	 * location is set.
	 */
	public String authenticate(boolean isRedirect) throws IOException {
		String loginUrl;
		String logoutUrl;
		String homeUrl;
		String newRoleID = null;// 盛放被选中的用户角色ID。如果选中的没有权限，就是那个有权限的，否则就是第一个。
		String passwd;
		String server;
		String errorUrl = "";
		String forward = null;
		int location = 0;// 最后重定向的位置。为0是不重定向。1是跳到errorUrl的位置
		int i;
		// Maps a role id to its own landing URL, filled from loginUrl_<roleId> parameters; it is
		// looked up by the current role id once a role is chosen.
		Hashtable loginUrlHash = new Hashtable();

		String loginName = "";

		//判断登录是否由 验证码过滤器转入。
		String atLoginName = ParamUtils.getSessionAttribute(getRequest(), "loginName", false);
		// The MaxLogin branch below also stores these two session values, so a retry after
		// logOutSession logs in with them and no new form input.
		String atLoginPwd = ParamUtils.getSessionAttribute(getRequest(), "loginPwd", false);

		// Used only as a prefix for debug log lines.
		Long ri = (Long) getRequest().getAttribute("CS.ri");

		try {
			StringBuffer sbURL = new StringBuffer();
			StringList attNames = new StringList();
			// The default of 0 turns off the concurrent-login limit checked further down.
			int maxSameUserLogin = Configuration.get("system.login.max.with.same.user", 0);

			loginUrl = getRequest().getParameter("loginUrl"); // 用户登录成功后返回的URL页面
			logoutUrl = getRequest().getParameter("logoutUrl"); // 用户下线后返回的URL页面
			homeUrl = getRequest().getParameter("homeUrl"); // 用户返回home后返回的URL页面
			server = ParamUtils.getParameter(getRequest(), "server", true);
			errorUrl = ParamUtils.getParameter(getRequest(), "errorUrl", true);

			String switchRoleUrl = ParamUtils.getParameter(getRequest(), "switchRoleUrl", false); // 切换角色的页面
			if (atLoginName != null && atLoginPwd != null) {
				loginName = atLoginName;
				passwd = atLoginPwd;
			} else {
				loginName = getRequest().getParameter("principalId"); // 用户的登录ID
				passwd = getRequest().getParameter("credential"); // 用户名的密码
			}

			// newRoleId takes priority; roleId is read only when newRoleId yields no values.
			// Missing values default to -1, and the role loop skips them.
			long[] newRoleIds = ParamUtils.getLongParameters(getRequest(), "newRoleId", -1L); // 要校验的角色ID。

			// When false, a request whose submitted roles are all inaccessible fails with
			// "NoPermission" and does not fall back to the default role.
			boolean allowDefRole = ParamUtils.getBooleanParameter(getRequest(), "allowDefRole", true);
			if (newRoleIds == null || newRoleIds.length == 0) {
				newRoleIds = ParamUtils.getLongParameters(getRequest(), "roleId", -1L); // 要登录的角色ID。
			}

			String value, name;
			String[] attValue;

			// Expires set to 0 marks the response as already expired, so it is not served from
			// cache.
			getResponse().addDateHeader("Expires", 0);
			// 以value开头的参数存入Session，以loginUrl_开头的参数记录各角色的登录后地址。
			for (Enumeration e = getRequest().getParameterNames(); e.hasMoreElements();) {
				// Example: valueshopId=5 becomes session attribute "shopId" = "5", and
				// loginUrl_7=/a.jsp maps "7" to "/a.jsp". Names copied here go into attNames so
				// the session purge below keeps them.
				name = String.valueOf(e.nextElement());
				if (name != null) {
					name = name.trim();
					if (name.startsWith("value") || name.trim().startsWith("loginUrl_")) {
						attValue = getRequest().getParameterValues(name);

						if (name.startsWith("loginUrl_")) {
							if (attValue == null || attValue.length < 1) {
								attValue = new String[1];
								attValue[0] = getRequest().getParameter(name);
							}
							// substring(9) strips the nine-character "loginUrl_" prefix, leaving
							// the role id.
							loginUrlHash.put(name.substring(9), attValue[0]);
						} else {
							// The name starts with "value", so this strips the first five
							// characters.
							name = name.substring(name.indexOf("value") + 5, name.length());
							// Keeps these two session keys reserved for the stashed credentials
							// that authenticate reads at its start.
							if ("loginName".equals(name) || "loginPwd".equals(name)) {
								continue;
							}
							// A multi-valued parameter is stored as the whole String array; a
							// single value is stored as a plain String.
							if (attValue != null && attValue.length > 1) {
								getSession().setAttribute(name, attValue);
							} else {
								value = getRequest().getParameter("value" + name);
								getSession().setAttribute(name, value);
							}
							attNames.add(name);
						}
					}
				}
			}

			// The return still passes through finally, which redirects to errorUrl when one was
			// given.
			if (loginName == null || loginName.length() == 0) {
				getSession().setAttribute("msg", "请输入用户名。");
				getSession().setAttribute("url", "/" + getAppMapName() + "/command/ecAdminLoginPage");
				if (errorUrl.length() > 0) {
					location = 1;
				}
				forward = "NoPar"; // no user parameter
				return (forward);
			}
			// This check verifies the password against the core user manager before the configured
			// authenticator runs, so "NoUser" and "PasswdErr" can come from here.
			if (maxSameUserLogin > 0) {
				String provider = getProviderName();
				UserMgr userMgr = B2CFactory.getCoreUserMgr(provider);
				Login l = B2CFactory.getLogin(provider, userMgr);
				User u = userMgr.getUser(loginName);
				if (u == null) {
					getSession().setAttribute("msg", "用户不存在。");
					forward = "NoUser";// 用户不存在
					return (forward);
				} else {
					if (!u.checkPassword(passwd)) {
						getSession().setAttribute("msg", "密码错误。");
						forward = "PasswdErr";// 密码错误
						return (forward);
					}

					// Example: with a limit of 2 and two live session ids, the login stops at
					// MaxLogin. The ids, credentials and Login object are stashed in the session
					// for logOutSession and the retry; the purge on the next successful pass
					// removes them.
					long[] sids = l.getSID(u.getID());
					if (sids.length >= maxSameUserLogin) {
						getSession().setAttribute("msg", "登录已满。");
						getSession().setAttribute("loginSID", sids);
						getSession().setAttribute("loginName", loginName);
						getSession().setAttribute("loginPwd", passwd);
						getSession().setAttribute("loginMgr", l);
						forward = "MaxLogin";
						return (forward);
					}
				}

			}
			logger.info(loginName + "登录开始。");
			// 取到身份管理系统管理类。
			String auth_class_name = Configuration.get("system.authentication.classname", "com.ecommerce.authentication.AuthenticationClass");
			AuthenticationInterface authenticationClass = AuthenticationResourceManager.getAuthenticationClass(auth_class_name);

			// 清理Session里面的东西，以免带进用户对象。
			for (Enumeration e = getSession().getAttributeNames(); e.hasMoreElements();) {
				name = (String) e.nextElement();
				if (!attNames.contains(name)) {
					getSession().removeAttribute(name);
				}
			}

			// 用户登录。
			SessionUser user = authenticationClass.authenticate(loginName.trim(), passwd, getRequest());

			logger.info(loginName + "核心平台登录完成。");
			// The authenticator left no core-platform session id, so the login is registered here.
			// l.login returns null on success and fills sid[0]; otherwise it returns a message. A
			// failure is only logged, and the login goes on without a session id.
			if (user.getUserSessionId(false) <= 0) {
				String provider = getProviderName();
				UserMgr userMgr = B2CFactory.getCoreUserMgr(provider);
				Login l = B2CFactory.getLogin(provider, userMgr);

				long[] sid = new long[1];
				String result = null;
				try {
					result = l.login(Long.parseLong(((com.ecommerce.data.User) user).getUserId()), getRequest().getRemoteAddr(), sid);
				} catch (Exception e) {
					result = e.getMessage();
				}
				logger.info(((com.ecommerce.data.User) user).getUserName() + "(登录名：" + loginName + " ID:" + ((com.ecommerce.data.User) user).getUserId() + ")登录完成。" + getRequest().getRemoteAddr());
				if (result != null) {
					logger.info("用户登录失败：" + result);
					if (logger.isDebugEnabled()) {
						logger.debug("核心平台用户采用的ProviderName为“" + provider + "”请核对b2c_config.xml中的设置与config.properties的设置是否一致。");
					}
				} else {
					user.setUserSessionId(sid[0], getRequest());
				}
			}

			// submitRoleCount counts the positive ids requested; roleList keeps only those the
			// user can access.
			if (newRoleIds != null && newRoleIds.length > 0) {
				LongList roleList = new LongList(newRoleIds.length + 1);
				int submitRoleCount = 0;
				for (i = 0; i < newRoleIds.length; i++) {
					if (newRoleIds[i] <= 0) {
						continue;
					}
					submitRoleCount++;
					if (((com.ecommerce.data.User) user).isAccessableToRole(String.valueOf(newRoleIds[i]))) {
						roleList.add(newRoleIds[i]);
					}
				}

				// Example: with roles 3 and 5 accessible and no switch or login URL, the target
				// becomes /<app>/command/ecCommonSwitchUserRolePage?roleId=3&roleId=5. A server
				// value is inserted as server=...& before the role ids.
				if (roleList.size() > 1) {// 多个角色可用，转到角色选择页面。
					// A non-empty switchRoleUrl is trimmed here, and becomes null when only
					// whitespace remains.
					if (switchRoleUrl != null && switchRoleUrl.length() > 0 && (switchRoleUrl = switchRoleUrl.trim()).length() == 0) {
						switchRoleUrl = null;
					}
					if (switchRoleUrl != null) {
						sbURL.append(switchRoleUrl);
						if (switchRoleUrl.indexOf('?') > 0) {
							sbURL.append('&');
						} else {
							sbURL.append('?');
						}
					} else if (loginUrl != null && FileOperation.getFileNameFromStr(loginUrl).equals("ecCommonSwitchUserRolePage")) {
						sbURL.append(loginUrl);
						if (loginUrl.indexOf('?') > 0) {
							sbURL.append('&');
						} else {
							sbURL.append('?');
						}
					} else {
						sbURL.append('/').append(getAppMapName()).append("/command/ecCommonSwitchUserRolePage?");
					}
					if (server != null && server.length() > 0) {
						sbURL.append("server=").append(URLEncoder.encode(server, getRequest().getCharacterEncoding())).append('&');
					}
					for (i = 0; i < roleList.size(); i++) {
						if (i > 0) {
							sbURL.append('&');
						}
						sbURL.append("roleId=").append(roleList.get(i));
					}
				}
				// The first accessible role is activated at once, even when the switch page will
				// be shown; newRoleID is later added to the landing URL.
				if (roleList.size() > 0) {// 有角色有权限的情况，先进入第一个。
					newRoleID = String.valueOf(roleList.get(0));
					Role role = new RoleHelper().get(newRoleID);
					user.switchUserRole(role, getRequest());
					if (logger.isDebugEnabled()) {
						logger.debug((ri != null ? ri.toString() + '\t' : "") + ((com.ecommerce.data.User) user).getUserName() + " ID:" + ((ParentObject) user).getID() + "切换到指定的角色：" + role.getRoleName() + "(" + role.getID() + ")");
					}
				} else {
					// Refusal needs two things: roles were actually submitted and the default role
					// is not allowed. The requested ids are listed inside an HTML comment in a
					// request-scoped message.
					if (submitRoleCount > 0 && !allowDefRole) {// 设置的权限都没有。返回权限不足的代码。
						StringBuffer msg = new StringBuffer();
						msg.append("请联系系统管理员添加需要的权限！");
						msg.append("<!--");
						for (i = 0; i < newRoleIds.length; i++) {
							if (i > 0) {
								msg.append(',');
							}

							msg.append(newRoleIds[i]);
						}
						msg.append("-->");
						getRequest().setAttribute("msg", msg.toString());
						forward = "NoPermission";
						if (errorUrl.length() > 0) {
							location = 1;
						}
						return forward;
					} else {
						if (logger.isDebugEnabled()) {// 用户没有选择有权限的角色。进入默认角色。
							logger.debug((ri != null ? ri.toString() + '\t' : "") + ((com.ecommerce.data.User) user).getUserName() + " ID:" + ((ParentObject) user).getID() + "进入默认角色：");
						}
					}
				}
			}

			for (Enumeration e = getRequest().getParameterNames(); e.hasMoreElements();) {
				name = String.valueOf(e.nextElement());
				// Every remaining parameter goes into the session after the purge, so it survives.
				// Control parameters, including principalId and credential, are skipped, as are
				// the value and loginUrl_ ones handled earlier.
				if (name == null || name.length() <= 0 || "loginUrl".equals(name) || "principalId".equals(name) || "credential".equals(name) || "newRoleId".equals(name) || "roleId".equals(name) || "logoutUrl".equals(name) || "errorUrl".equals(name) || "homeUrl".equals(name) || "switchRoleUrl".equals(name) || "server".equals(name) || (name = name.trim()).startsWith("value")
						|| name.startsWith("loginUrl_")) {
					continue;
				}
				attValue = getRequest().getParameterValues(name);
				if (attValue != null && attValue.length > 1) {
					getSession().setAttribute(name, attValue);
				} else {
					value = getRequest().getParameter(name);
					getSession().setAttribute(name, value);
				}
			}
			// Header and footer paths are resolved under the servlet's real path; a missing file
			// is logged and its path on the template is blanked.
			File f = new File(CentralServlet.m_strRealPath + user.getCurrentTemplate().getTopper());
			if (!f.exists()) {
				logger.fatal("文件不存在：" + CentralServlet.m_strRealPath + user.getCurrentTemplate().getTopper());
				user.getCurrentTemplate().setTopper("");
			}

			f = new File(CentralServlet.m_strRealPath + user.getCurrentTemplate().getFooter());
			if (!f.exists()) {
				logger.fatal("文件不存在：" + CentralServlet.m_strRealPath + user.getCurrentTemplate().getFooter());
				user.getCurrentTemplate().setFooter("");
			}

			user.setIpAddress(getRequest().getRemoteAddr()); // 记录用户登录时的IP地址
			user.setLogonDate(Utility.getTimeStamp()); // 登录时间
			user.setLogoutUrl(logoutUrl); // 用户退出时返回的页面
			user.setHomeUrl(homeUrl); // 用户点击home时返回的页面
			user.setBindUsers(new BindUserHelper().getDistinctBindedUsers(((com.ecommerce.data.User) user).getUserId()));

			// The user becomes visible under "SuccessfullyAuthenticatedUser", and any leftover
			// message is removed from the session.
			user.setCurrentUser(user);
			getSession().setAttribute("SuccessfullyAuthenticatedUser", user);
			getSession().setAttribute("logoutUrl", logoutUrl);
			getSession().setAttribute("homeUrl", homeUrl);
			this.setUser(user);
			getSession().removeAttribute("msg");

			// This check is on by default. A score of 0 leads to the change-password page through
			// one of two routes. If the command entry has no "ChangePassword" forward, the URL is
			// replaced, with any role-switch URL carried as lastURL. Otherwise the ChangePassword
			// forward is used without a redirect.
			if (Configuration.get("system.notify.password.enable", true)) {// 能提示密码修改。。。
				int safeLevel = getPasswordSafeLevel(loginName, passwd);
				if (safeLevel <= 0) {
					TableEntry entry = getEntry();
					if (entry == null || !entry.hasForward("ChangePassword")) {
						StringBuffer sb = new StringBuffer("ecCommonChangeUserPasswordPage");
						if (sbURL.length() > 0) {
							sb.append("?lastURL=").append(URLEncoder.encode(sbURL.toString(), "UTF-8"));
						}
						sbURL = sb;
					} else {
						isRedirect = false;
						forward = "ChangePassword";
					}

					sendPasswordSecurityEmail(loginName);
					getSession().setAttribute("msg", "密码过于简单，请修改密码。");
				}
			}

			if (isRedirect) {
				setIsRedirect(true);
			}

			// The URL is still empty only when no role-switch or password page was chosen. In that
			// case a per-role loginUrl_ entry overrides loginUrl, and the template URL is the last
			// fallback.
			if (sbURL.length() <= 0) {// 对于多角色的登录，已经转向了地址。
				Role currentRole = user.getCurrentRole();
				String spcLoginUrl;
				if (currentRole != null && (spcLoginUrl = (String) loginUrlHash.get(currentRole.getRoleId())) != null && spcLoginUrl.length() > 0) {
					loginUrl = spcLoginUrl;
				}
				if (loginUrl != null && loginUrl.length() > 0) {
					// 页面配置时指定跳转到某个页面。。。
					sbURL.append(this.addLoginInfoToUrl(loginUrl, user));
				} else {
					sbURL.append(this.getRealUrl(user.getCurrentTemplate().getTempUrl(), user, server));
				}
				// Example: with the URL so far as /main.jsp, role 3 and server s1, this step and
				// the next produce /main.jsp?newRoleId=3&server=s1.
				if (sbURL.indexOf("newRoleId=") < 0 && newRoleID != null) {
					if (sbURL.indexOf("?") > 0) {
						sbURL.append('&');
					} else {
						sbURL.append('?');
					}
					sbURL.append("newRoleId=").append(newRoleID);// 选中那个角色。
				}

				if (server != null && server.length() > 0) {
					if (sbURL.indexOf("?") > 0) {
						sbURL.append('&');
					} else {
						sbURL.append('?');
					}
					sbURL.append("server=").append(URLEncoder.encode(server, getRequest().getCharacterEncoding()));
				}
			}
			// Every successful path carries the trimmed logoutUrl, UTF-8 encoded.
			if (logoutUrl != null && (logoutUrl = logoutUrl.trim()).length() > 0) {
				if (sbURL.indexOf("?") > 0) {
					sbURL.append('&');
				} else {
					sbURL.append('?');
				}
				sbURL.append("logoutUrl=").append(URLEncoder.encode(logoutUrl, "UTF-8"));
			}

			// A redirect target passes through addLoginInfoToUrl again; otherwise the view reads
			// the URL from the request.
			if (isRedirect) {
				getResponse().sendRedirect(addLoginInfoToUrl(sbURL.toString(), user));
			} else {
				getRequest().setAttribute("url", sbURL.toString());
			}
			logger.info(((com.ecommerce.data.User) user).getUserName() + "(登录名：" + loginName + " ID:" + ((com.ecommerce.data.User) user).getUserId() + ")登录完成。来自" + getRequest().getRemoteAddr());
		} catch (SocketException e) {
			logger.info("用户登录时网络异常。login:" + loginName + " IP:" + getRequest().getRemoteAddr() + e);
		} catch (Exception e) {
			getSession().setAttribute("msg", e.getMessage());
			getSession().setAttribute("url", "/" + getAppMapName() + "/command/ecAdminLoginPage");
			if (e instanceof AuthenticationException) {
				AuthenticationException ae = (AuthenticationException) e;
				logger.info("用户校验失败。登录名:" + loginName + " IP:" + getRequest().getRemoteAddr() + " 错误信息：" + ae);
				// Type 1 redirects to errorUrl when one is given; types 2–4 return at once, so no
				// error redirect follows even when errorUrl is set. Other types fall through to
				// the generic handling.
				switch (ae.getType()) {
					case 1:
						if (errorUrl.length() > 0) {
							location = 1;
						}

						forward = "Disabled";// 用户被停用。
						return forward;
					case 2:
					case 3:
						forward = "PasswdErr";// 密码错误
						return forward;
					case 4:
						forward = "BlockIP";// IP被锁定。
						return forward;
				}
			} else {
				logger.info("用户校验失败。登录名:" + loginName + " IP:" + getRequest().getRemoteAddr() + " " + e, e);
			}
			// Without errorUrl, a CS.cep request attribute gives a page to forward to, and the
			// method returns null; otherwise the ecMsg page next to the current URI is used.
			if (errorUrl.length() <= 0) {
				String ceURL;
				if ((ceURL = (String) getRequest().getAttribute("CS.cep")) != null) {
					try {
						forward(ceURL);
					} catch (Exception e2) {
						// 这里出现异常不是不可能，但是无关痛痒。
					}
					logger.info(loginName + "登录异常完成转向错误页。");
					return forward;
				} else {
					errorUrl = this.getRequestURIPath() + "ecMsg";
				}
			}
			if (isRedirect) {
				location = 1;
			}
			logger.info(loginName + "登录异常完成。");
		} finally {
			// Runs on every exit, including the early returns, so each path that set location ends
			// with one redirect to errorUrl.
			if (location != 0) {
				setIsRedirect(true);
				getResponse().sendRedirect(errorUrl);
			}
		}
		return (forward);
	}

	/**
	 * 验证码登录往返Command方法
	 * 
	 * @return 登录方法的返回值。
	 * 
	 */
	public String authenticateWithVerifyCode() throws IOException {
		return authenticateWithVerifyCode(true);
	}

	/**
	 * 验证码登录往返Command方法
	 * 
	 * @return 登录方法的返回值，验证码错误时返回VerifyErr。
	 * 
	 */
	public String authenticateWithVerifyCode(boolean isRedirect) throws IOException {
		String yzm = (String) getSession().getAttribute("validateCode");
		String yzi = getRequest().getParameter("verifyCode");
		//判断登录是否由 验证码过滤器转入。
		String loginName = ParamUtils.getSessionAttribute(getRequest(), "loginName", false);
		String loginPwd = ParamUtils.getSessionAttribute(getRequest(), "loginPwd", false);

		if (loginName != null && loginPwd != null || yzm != null && yzm.equalsIgnoreCase(yzi) || logger.isDebugEnabled() && ("127.0.0.1".equals(getRequest().getServerName()) || "localhost".equalsIgnoreCase(getRequest().getServerName()))) {
			return authenticate(isRedirect);
		} else {
			// A failure always returns "VerifyErr"; a redirect happens only when an errorUrl was
			// given.
			String errorUrl = ParamUtils.getParameter(getRequest(), "errorUrl", true);
			getSession().setAttribute("msg", "验证码错误。");

			if (errorUrl.length() > 0) {
				setIsRedirect(true);
				getResponse().sendRedirect(errorUrl);
			}

			return "VerifyErr";
		}
	}

	/**
	 * Only writes its arguments to the debug log as a call-like string; the null result means
	 * nothing is reported back.
	 */
	public String authenticateWithVerifyCodeDemo_verify(boolean isRedirect, String ID, String[] name) {
		StringBuffer sb = new StringBuffer("authenticateWithVerifyCode_verify(");
		sb.append(isRedirect).append(", ").append(ID).append(", [");
		for (int i = 0; i < name.length; i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append('"').append(name[i]).append('"');
		}
		sb.append("])");
		logger.debug(sb.toString());

		return null;
	}

	/**
	 * Field check that applies the same rules as authenticateWithVerifyCode(boolean). null means
	 * valid, and any ID other than "verifyCode" always gets null. When not redirecting, the
	 * message is prefixed with "VerifyErr@&@&". An empty name array gives a null input, which
	 * fails unless a bypass applies.
	 */
	public String authenticateWithVerifyCode_verify(boolean isRedirect, String ID, String[] name) {
		if ("verifyCode".equals(ID)) {
			String yzi = name.length > 0 ? name[0] : null;

			String yzm = (String) getSession().getAttribute("validateCode");

			//判断登录是否由 验证码过滤器转入。
			String loginName = ParamUtils.getSessionAttribute(getRequest(), "loginName", false);
			String loginPwd = ParamUtils.getSessionAttribute(getRequest(), "loginPwd", false);

			if (loginName == null || loginPwd == null) {
				if ((yzm == null || !yzm.equalsIgnoreCase(yzi)) && (!logger.isDebugEnabled() || !"127.0.0.1".equals(getRequest().getServerName()) && !"localhost".equalsIgnoreCase(getRequest().getServerName()))) {
					if (isRedirect) {
						return "验证码错误。";
					} else {
						return "VerifyErr@&@&验证码错误。";
					}
				}
			}
		}

		return null;
	}

	/**
	 * 供外部系统校验用户，并以XML输出用户信息。<br>
	 * 
	 */
	public void externalAuthenticate() throws IOException {
		// Only the exact value "false" turns the feature off, and that is also the default. Any
		// failure, including rejected credentials, is only logged, so the caller may get an empty
		// response. The XML is sent with a text/html content type.
		try {
			String value = Configuration.get("system.allow.external.authentication", "false");
			if ("false".equals(value)) {
				return;
			}
			String loginName = getRequest().getParameter("principalId"); // 用户的登录ID
			String passwd = getRequest().getParameter("credential"); // 用户名的密码

			String auth_class_name = Configuration.get("system.authentication.classname", "com.ecommerce.authentication.AuthenticationClass");
			AuthenticationInterface authenticationClass = AuthenticationResourceManager.getAuthenticationClass(auth_class_name);

			// 登陆
			com.ecommerce.data.User user = authenticationClass.authenticate(loginName, passwd);
			UserInfo userInfo = new UserInfoHelper().getByUserId(user.getUserId());

			getResponse().setContentType("text/html; charset=UTF-8");
			PrintWriter out = getResponse().getWriter();
			out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			out.println("<root>");
			out.println("<user>");
			out.println("<userId>" + xmlText(userInfo.getUserId()) + "</userId>");
			out.println("<userName>" + xmlText(user.getUserName()) + "</userName>");
			out.println("<loginName>" + xmlText(user.getLoginName()) + "</loginName>");
			out.println("<description>" + xmlText(userInfo.getDescription()) + "</description>");
			out.println("<sex>" + xmlText(userInfo.getSex()) + "</sex>");
			out.println("<birthday>" + xmlText(userInfo.getBirthday()) + "</birthday>");
			out.println("<identityCardId>" + xmlText(userInfo.getIdentityCardId()) + "</identityCardId>");
			out.println("<telephone>" + xmlText(userInfo.getTelephone()) + "</telephone>");
			out.println("<email>" + xmlText(userInfo.getEmail()) + "</email>");
			out.println("<fax>" + xmlText(userInfo.getFax()) + "</fax>");
			out.println("<mobile>" + xmlText(userInfo.getMobile()) + "</mobile>");
			out.println("<dutyName>" + xmlText(userInfo.getDutyName()) + "</dutyName>");
			out.println("<address>" + xmlText(userInfo.getStreet()) + "</address>");
			out.println("<zip>" + xmlText(userInfo.getZip()) + "</zip>");
			out.println("</user>");
			out.println("</root>");
			out.flush();
		} catch (Exception e) {
			logger.error("命令执行异常：" + e.getMessage(), e);
		}
	}

	/**
	 * 转义XML文本中的特殊字符。
	 */
	private static String xmlText(Object value) {
		// Escapes &, < and > for element text, so "a<b&c" becomes "a&lt;b&amp;c". A null value is
		// written as the text "null".
		String text = String.valueOf(value);
		StringBuffer sb = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '&') {
				sb.append("&amp;");
			} else if (c == '<') {
				sb.append("&lt;");
			} else if (c == '>') {
				sb.append("&gt;");
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 
	 * 返回密码安全级别。0表示比较简单，需要修改密码。
	 */
	public static int getPasswordSafeLevel(String loginName, String password) {
		if (password == null || password.length() == 0) {
			return 0;
		}

		if (loginName == null) {
			loginName = "";
		}
		if (password.equalsIgnoreCase(loginName) || password.length() <= 4) {
			return 0;
		}

		loginName = loginName.toLowerCase();

		// 前缀检测。
		password = password.toLowerCase();
		int i = 0;
		// i ends as the length of the case-insensitive common prefix of the login name and the
		// password.
		for (; i < loginName.length() && i < password.length() && loginName.charAt(i) == password.charAt(i); i++);
		if (i >= password.length()) {
			return 0;
		}

		// 是否abcdefgh
		int j = i;
		char c;
		// Moves forward while each next character is one above or one below the current one.
		// Example: with login "x", "abcde" runs to its last character and scores 0. Up and down
		// steps may be mixed, so "ababa" also counts.
		for (; i < password.length() - 1 && (((c = password.charAt(i)) + 1 == password.charAt(i + 1)) || (c - 1 == password.charAt(i + 1))); i++);
		if (i >= password.length() - 1) {
			return 0;
		}

		// Example: login "alice" and password "alice2024" share a 5-character prefix, and '2' is
		// not followed by a neighbouring character, so i equals j and the score is 0.
		if (j > 2 && i == j) {
			return 0;
		}

		// sb collects the distinct characters in first-seen order, and map counts each one.
		// Example: "aaab12" has four distinct characters, but 'a' appears three times, so it
		// scores 0.
		StringBuffer sb = new StringBuffer(password.length());
		HashMap map = new HashMap();
		Integer count;
		int count2;
		for (i = 0; i < password.length(); i++) {
			if (sb.indexOf(String.valueOf(password.charAt(i))) < 0) {
				sb.append(password.charAt(i));
				map.put(String.valueOf(password.charAt(i)), new Integer(1));
			} else {
				count = ((Integer) map.get(String.valueOf(password.charAt(i)))); // password.charAt()肯定在map中
				count2 = count.intValue();
				count2++;
				map.put(String.valueOf(password.charAt(i)), new Integer(count2));
			}
		}
		// 字符种类不多。。。。。。。。。。
		if (sb.length() <= 3) {
			return 0;
		}
		for (i = 0; i < sb.length(); i++) {
			count = ((Integer) map.get(String.valueOf(sb.charAt(i))));
			if (count.intValue() >= 3) {
				return 0;
			}
		}

		return 10;
	}

	/**
	 * 用户退出。<br>
	 * 
	 */
	public String logOut() throws ECException {
		try {
			String logoutUrl = null;
			getResponse().addDateHeader("Expires", 0);

			if (getUser() != null) {
				logoutUrl = getUser().getCurrentUser().getLogoutUrl();
				AuthenticatedUsers.remove(((com.ecommerce.data.User) getUser()).getLoginName());

				String provider = getProviderName();
				UserMgr userMgr;
				User user = null;
				// 根据配置的参数来处理logout的事件顺序。默认是把退出往另一个服务器发。
				if (Configuration.get("system.logout.with.other.server", true)) {
					userMgr = B2CFactory.getCoreUserMgr(provider);
					user = userMgr.getUser(getUser().getUserSessionId(), getRequest());
					if (user != null) {
						user.logout();
					}
				}
				getUser().setUserSessionId(-1L);
			} else {
				logoutUrl = (String) getSession().getAttribute("logoutUrl");
			}

			getSession().invalidate();

			getRequest().setAttribute("msg", "成功退出！");
			getRequest().setAttribute("url", "/" + getAppMapName() + "/command/ecAdminLoginPage");

			if (logoutUrl != null && logoutUrl.length() > 0) {
				setIsRedirect(true);
				getResponse().sendRedirect(logoutUrl);
			}
		} catch (Exception e) {
			logger.error("命令执行异常：" + e.getMessage(), e);
			throw new ECException(e);
		}
		return null;
	}

	/**
	 * 注销登录已满时选中序号的登录会话。<br>
	 * 
	 */
	public String logOutSession() {
		// Works on the stash saved by the MaxLogin branch of authenticate.
		long[] loginSID = (long[]) getSession().getAttribute("loginSID");

		int index = ParamUtils.getIntParameter(getRequest(), "index", -1);
		// A bad index or a missing stash clears the whole stash and the message, which abandons
		// the pending retry.
		if (index < 0 || loginSID == null || index >= loginSID.length || loginSID[index] <= 0) {
			getSession().removeAttribute("msg");
			getSession().removeAttribute("loginSID");
			getSession().removeAttribute("loginName");
			getSession().removeAttribute("loginPwd");
			getSession().removeAttribute("loginMgr");
			return null;
		}

		try {
			String auth_class_name = Configuration.get("system.authentication.classname", "com.ecommerce.authentication.AuthenticationClass");
			AuthenticationInterface authenticationClass = AuthenticationResourceManager.getAuthenticationClass(auth_class_name);
			// Example: stash [11, 22, 33] with index 1 logs out session 22 and leaves [11, 33].
			// The stashed credentials stay, so the next login attempt can reuse them.
			long[] newLongSID = new long[loginSID.length - 1];

			authenticationClass.logoutSession(getApplication(), loginSID[index], getRequest().getRemoteAddr());

			for (int i = 0; i < index; i++) {
				newLongSID[i] = loginSID[i];
			}
			for (int i = index; i < newLongSID.length; i++) {
				newLongSID[i] = loginSID[i + 1];
			}
			getSession().setAttribute("loginSID", newLongSID);

			return null;
		} catch (AuthenticationException e) {
			getSession().setAttribute("msg", e.getMessage());
		}
		return "Error";
	}

	/**
	 * 发送密码不安全的用户邮箱。
	 * 
	 * @param loginName
	 */
	public void sendPasswordSecurityEmail(String loginName) {
		// Looks up the user record by login name; its IS_PROMPT_EMAIL property records whether a
		// notice was already sent.
		Organization organization = new Organization(null, -2L);
		Organization userOrg = organization.getOrganization(loginName); // 根据登陆名获取用户

		String IS_PROMPT_EMAIL = "IS_PROMPT_EMAIL";
		String[] fromUserEmail;
		String emailContent = "";
		String emailTitle = "";
		String system_email = "";

		// The notice goes to the configured security addresses, not to the user. With none
		// configured, nothing is sent and the flag is left unchanged.
		String userEmail = Configuration.get("app.user.security.email", ""); // 安全管理人员的邮箱（多个之间用,隔开）
		if (userEmail.trim().length() <= 0) {
			return;
		} else {
			fromUserEmail = userEmail.split(",");
		}

		if (fromUserEmail != null && fromUserEmail.length > 0) {
			String promptEmailFlag = userOrg.getProp(IS_PROMPT_EMAIL); // 是否已经提示过邮件。

			// 当设置的值与用户记录的值一致的时候不再发送邮件通知
			boolean isPromptEmail = promptEmailFlag == null || promptEmailFlag.length() <= 0 || !"1".equals(promptEmailFlag);

			if (isPromptEmail) {
				// 标题
				emailTitle = "【系统邮件】用户登录安全提示";
				emailContent = "登录用户名【" + loginName + "】密码过于简单，请督促该用户进行密码修改。【" + Utility.getTimeStamp() + "】";
				system_email = Configuration.get("system.email.administrator");

				try {
					for (int i = 0; i < fromUserEmail.length; i++) {
						if (fromUserEmail[i] != null && fromUserEmail[i].trim().length() > 0) {
							EmailManager.sendEmail(emailTitle, emailContent, system_email, system_email, fromUserEmail[i]);
						}
					}
					logger.info("系统提示：用户登录：" + loginName + " 密码不安全，已成功发送提示邮箱。");

					// 将邮件提示标记保存在用户注册属性中
					userOrg.setProp(IS_PROMPT_EMAIL, "1");
					boolean success = userOrg.save();

					if (!success) {
						logger.fatal("发送密码安全提示邮箱，用户保存失败!原因：" + userOrg.getErrorMessage());
					}
				} catch (Exception e2) {
					logger.error("发送密码安全提示邮箱出现异常！", e2);
				}
			}
		}
	}

	public String syncSignOn() throws IOException {
		// Takes part in single sign-on sync. userType 1 selects the plain user manager and 2 the
		// core one. Any other value guesses: an empty provider, or one equal to this application's
		// provider, picks the core manager.
		String[] usernames = ParamUtils.getParameters(getRequest(), "username");
		long loginsid = ParamUtils.getLongParameter(getRequest(), "loginsid", -1);
		String[] ip = ParamUtils.getParameters(getRequest(), "ip");
		String provider = ParamUtils.getParameter(getRequest(), "providerName", true);

		UserMgr userMgr;

		int usertype = ParamUtils.getIntParameter(getRequest(), "userType", -1);
		switch (usertype) {
			case 1:
				userMgr = B2CFactory.getUserMgr(provider);
				break;
			case 2:
				userMgr = B2CFactory.getCoreUserMgr(provider); // 管理用户
				break;
			default:
				// 做些猜测。
				if (provider.length() == 0 || provider.equalsIgnoreCase(getProviderName())) {
					userMgr = B2CFactory.getCoreUserMgr(provider);
				} else {
					userMgr = B2CFactory.getUserMgr(provider);
				}
				break;
		}

		Login l = B2CFactory.getLogin(provider, userMgr);
		// Each ip is tried in turn; the first accepted one sets result "1" and stops the loop.
		// Each rejection overwrites result "0" and the message. With no ip values, no result
		// attribute is set.
		for (int i = 0; i < ip.length; i++) {
			if (l.acceptLogin(getRequest().getRemoteAddr(), usernames, loginsid, ip[i])) {
				getRequest().setAttribute("result", "1");
				break;
			} else {
				getRequest().setAttribute("result", "0");
				getRequest().setAttribute("msg", l.getErrorMessage());
				logger.fatal("单点登录数据同步失败：" + l.getErrorMessage());
			}
		}

		return null;
	}
}
