/*
 * Holds the per-session state of a logged-in user: default and current role, page template, the
 * table of applications the current role may open, a certify key, client IP, a single sign-on
 * session id, switchable bind users and an in-memory message inbox. switchUserRole checks role
 * access, loads the role's template and rebuilds the application table, filtered by each
 * application's allowed IPs, which isAccessableToApp then reads. sendMessage finds a receiver
 * among AuthenticatedUsers' online users and appends to that user's inbox. As a session binding
 * listener, valueBound registers m_objCurrentUser and audits the login, so setCurrentUser must be
 * called before the object is put into the session. valueUnbound either keeps the user registered,
 * when the login service saw recent activity, or removes it, logs out of the login service and
 * audits the logout.
 */
package com.ecommerce.data;

import com.business.b2c.B2CFactory;
import com.business.b2c.dl.Login;
import com.business.b2c.util.LogMgr;
import com.business.util.IPAddressGroup;
import com.business.util.IPLocalizer;
import com.ecommerce.authentication.AuthenticatedUsers;
import com.ecommerce.command.ParentCommand;
import com.ecommerce.helper.RoleApplicationHelper;
import com.ecommerce.helper.TemplateHelper;
import com.ecommerce.log.AuditLogInterface;
import com.ecommerce.log.AuditLogResourceManager;
import com.ecommerce.servlets.CentralServlet;
import com.ecommerce.util.Configuration;
import com.ecommerce.util.ECException;
import com.ecommerce.util.Utility;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.apache.log4j.Logger;

/**
 * 说明：存放当前登录的用户信息
 *
 */
public class SessionUser extends User
    implements HttpSessionBindingListener
{
    public static final long serialVersionUID = 1L;
	/**
	 * 日志记录器
	 */
	private static final Logger logger = Logger.getLogger(SessionUser.class) ;
	private String m_strDefaultLanguage = "zh";//缺省语言，当用户没有设置语言时，将该属性作为用户的请求语言
	private String m_strDefaultLocale = "CN";//缺省国家或地区代码，当用户没有设置语言时，将该属性作为用户的本地地区

	/**
	 * The user registered in AuthenticatedUsers on bind and whose bind users hasSwitchableUsers
	 * reads; both dereference it without a null check.
	 */
	private SessionUser m_objCurrentUser = null;	//当前用户

	//默认的角色及模板
	private Role m_objDefaultRole = null;			//默认用户角色
	private Template m_objDefaultTemplate = null;	//默认用户模板

	//当前角色及模板，通过currentUser.getDefaultRole()获取的角色为默认角色
	private Role m_objCurrentRole = null;			//当前角色对像，用户登录时的角色或切换角色设置的当前角色
	private Template m_objCurrentTemplate = null;	//当前角色的模板
	/**
	 * Filled only by switchUserRole, with application IDs as keys and "T" as value;
	 * isAccessableToApp checks key presence only, so it stays empty until a role switch succeeds.
	 */
	private Hashtable m_lstAccessableApps = new Hashtable();	//当前角色对应的应用集合
	private String m_strCertifyKey = "";			//身份验证标识
	private String m_strIPAddress = "";				//来源IP地址
	private String m_strLogonDate = "";				//登录时间
	private String m_strLogoutURL = null;
	private String m_strHomeURL = null;
	private List m_lstBindUser = new ArrayList();	//用户切换集合，保存可切换的用户记录
	/**
	 * -1 means no single sign-on session: getUserSessionId validates and valueUnbound contacts the
	 * login service only when this is positive.
	 */
	private long m_lSID = -1;
	/**
	 * Created lazily on the first checked getUserSessionId call and reused afterwards.
	 */
	private Login m_objLogin = null;
	/**
	 * Synchronized because sendMessage running in other users' request threads appends to this
	 * list.
	 */
	private List m_lstMessage = Collections.synchronizedList(new ArrayList());

	/**
	 * 删除一条收到的消息。
	 * @param nIndex 为收到的消息的索引
	 * @return boolean 返回删除是否成功，false不成功，true成功
	 */
	public boolean deleteMessage(int nIndex)
	{
		// The lock is the same one the synchronized list uses for add, so the bounds check and the
		// removal see the same size; with three messages, index 3 returns false and index 2
		// removes the last one.
		synchronized (m_lstMessage)
		{
			if (nIndex < 0 || nIndex >= m_lstMessage.size())
			{
				return false;
			}
			m_lstMessage.remove(nIndex);
			return true;
		}
	}

	public void generateCertifyKey()
	{
		// A random long plus the current time in milliseconds; the sum can overflow, so the key
		// may be a negative number string.
		m_strCertifyKey = String.valueOf(new SecureRandom().nextLong() + System.currentTimeMillis());
	}

	/**
	 * 获取当前用户对该平台应用的访问权限设置集合
	 * @return java.util.Hashtable，key为应用ID,值为"T"
	 */
	public Hashtable getAccessableApps()
	{
		// Returns the live table, so changes made by a caller affect later isAccessableToApp
		// results.
		return m_lstAccessableApps;
	}
	/**
	 * 获取所有收到的消息。
	 * @return 返回接收消息列表，里面的元素为一个{@link com.ecommerce.data.Message}对像。
	 */
	public List getAllMessage()
	{
		return m_lstMessage;
	}

	public List getBindUsers()
	{
		return m_lstBindUser;
	}

	public String getCertifyKey()
	{
		return m_strCertifyKey;
	}

	/**
	 * 获取当前角色
	 * @return Role 返回当前角色
	 */
	public Role getCurrentRole()
	{
		return this.m_objCurrentRole;
	}

	/**
	 * 获取当前页面模板
	 * @return Template 返回当前模板。
	 */
	public Template getCurrentTemplate()
	{
		// Lazy fallback: with no template set, the default role's template is loaded; a missing
		// default role shows up as a NullPointerException, is logged, and null is returned, so the
		// next call tries again.
		if(m_objCurrentTemplate == null)
		{
			try
			{
				TemplateHelper helper = new TemplateHelper() ;
				Role role = getDefaultRole();
				m_objCurrentTemplate = helper.get(
					role.getTemplateId(),
					CentralServlet.m_strRealPath );
			}
			catch(NullPointerException e)
			{
				logger.fatal("没有设置默认角色！");
			}
			catch(ECException e)
			{
				logger.fatal("自动获取当前模板异常：" + e.getMessage());
			}
		}
		return m_objCurrentTemplate;
	}

	public SessionUser getCurrentUser()
	{
		return m_objCurrentUser;
	}

	public String getCurrentUserId()
	{
		// Gives an empty string, not null, when no current user has been set.
		if (m_objCurrentUser == null)
		{
			return "";
		}
		return m_objCurrentUser.getUserId();
	}

	public String getDefaultLanguage()
	{
		return m_strDefaultLanguage;
	}

	public String getDefaultLocale()
	{
		return m_strDefaultLocale;
	}

	/**
	 * 获取在用户属性中设置的默认进入记录中第一个角色对像
	 * @return Role 获取默认角色对像
	 */
	public Role getDefaultRole()
	{
		return m_objDefaultRole;
	}

	/**
	 * 获取默认角色模板对像
	 * @return Template 获取默认模板对像
	 */
	public Template getDefaultTemplate()
	{
		return m_objDefaultTemplate;
	}

	/**
	 * 获取用户默认首页地址。
	 * @return 返回用户默认首页地址。
	 */
	public String getHomeUrl()
	{
		return m_strHomeURL;
	}

	/**
	 * 获取用户登录的IP地址字符串
	 * @return java.lang.String 返回用户登录的IP地址
	 */
	public String getIpAddress()
	{
		return m_strIPAddress;
	}

	public String getIpLocation()
	{
		String[] locationParts = IPLocalizer.search(m_strIPAddress);
		// Joins the first two parts of the location lookup with no separator; a result with fewer
		// than two parts throws.
		String strLocation = (new StringBuffer()).append(locationParts[0]).append(locationParts[1]).toString();
		return strLocation;
	}

	/**
	 * 获取用户上次登录的时间
	 * @return java.lang.String 返回用户上次登录的时间
	 */
	public String getLogonDate()
	{
		// The stored raw string is reformatted on every call into a 12-hour clock with an AM/PM
		// marker.
		return Utility.formatDate(m_strLogonDate, "yyyy-MM-dd hh:mm:ss a");
	}

	public String getLogoutUrl()
	{
		return m_strLogoutURL;
	}
	/**
	 * 获取用户在单点登录服务中的SessionId
	 * @return 返回用户在单点登录服务中的SessionId
	 */
	public long getUserSessionId()
	{
		// Defaults to validating the id against the login service.
		return getUserSessionId(true);
	}

	public long getUserSessionId(boolean check)
	{
		// 需要校验时，确认登录服务中的会话仍然有效
		if(check){
			if(m_objLogin == null){
				String name = ParentCommand.getProviderName();
            	m_objLogin = B2CFactory.getLogin(name, B2CFactory.getCoreUserMgr(name));
            }
			if(m_objLogin != null){
				if(m_lSID > 0 && !m_objLogin.isLogin(m_lSID, getIpAddress())){
					logger.fatal("登录信息无效。"+m_lSID+m_objLogin.getErrorMessage()+" IP:"+getIpAddress());
					return -1;
				}
			}
		}
		return m_lSID;
	}

	public boolean hasSwitchableUsers()
	{
		// Reads the bind users of m_objCurrentUser rather than this object's own list; an empty
		// list means false.
		if (m_objCurrentUser.getBindUsers().size() <= 0)
		{
			return false;
		}
		return true;
	}
	/**
	 * 判断用户能否访问指定ID的应用
	 * @param strAppId java.lang.String 指定的应用ID
	 * @return boolean 访问结果真(true)或假(false)<BR>
	 */
	public boolean isAccessableToApp(String strAppId)
	{
		// Only an empty table is logged, so a user who holds other applications but not this one
		// is refused without a log entry.
		boolean isAccess = m_lstAccessableApps.containsKey(new String(strAppId));
		if (!isAccess && m_lstAccessableApps.size() <= 0) {
			logger.fatal("用户："+getUserName()+"(ID:"+getUserId()+")"+"当前没有任何权限"+(m_objCurrentRole==null?"，当前没有角色":("，角色："+m_objCurrentRole.getRoleName() + "(ID:"+m_objCurrentRole.getRoleId()+")")));
		}
		return isAccess;
	}

	public boolean sendMessage(String strReceiverId, String strMessage)
	{
		if (strReceiverId != null && strMessage != null)
		{
			// The receiver ID is trimmed, so a whitespace-only ID counts as missing.
			strReceiverId = strReceiverId.trim();
			if (strReceiverId.length() > 0)
			{
				SessionUser aUsr[] = AuthenticatedUsers.getOnlineUsers();
				if (aUsr != null)
				{
					for (int i = 0; i < aUsr.length; i++)
					{
						// The first online session whose user ID matches gets the message; any
						// further sessions of the same user do not. Every failure sets an error
						// message on the sender and returns false.
						if (strReceiverId.equals(aUsr[i].getUserId()))
						{
							Message objMessage = new Message(this, aUsr[i], strMessage);
							aUsr[i].m_lstMessage.add(objMessage);
							return true;
						}
					}

				}
				setErrorMessage("接收人不在线。");
			}
			else
			{
				setErrorMessage("必须指定接收人。");
			}
		}
		else
		{
			setErrorMessage("必须指定接收人和信息。");
		}
		return false;
	}

	/**
	 * 设置当前用户账户的访问权限集合
	 * @param ht java.util.Hashtable访问权限集合
	 */
	private void setAccessableApps(Hashtable ht)
	{
		// Only switchUserRole calls this, each time with a freshly built table, so a reference
		// obtained earlier keeps the old set.
		m_lstAccessableApps = ht;
	}

	/*
	 * 设置用户所拥有的角色切换账号集合
	 * @param 账号列表
	 */
	public void setBindUsers(List list)
	{
		m_lstBindUser = list;
	}

	public void setCertifyKey(String strKey)
	{
		m_strCertifyKey = strKey;
	}

	/**
	 * 设置当前用户的当前角色
	 * @param objRole com.ecommerce.data.Role
	 */
	private void setCurrentRole(Role objRole)
	{
		//如果角色为空默认不进行更改
		if(objRole != null){
			// A null role leaves the current role unchanged; a role the user may not take is
			// logged to the logger and to LogMgr, also leaving it unchanged. Long.parseLong needs
			// a numeric user ID.
			if (isAccessableToRole(objRole.getRoleId()))
			{
				m_objCurrentRole = objRole;
			}else{
				//记录切换到不允许角色的操作
				String loginName = Configuration.get("base.db.providername", "coreProvider");
				StringBuffer sb = new StringBuffer(50);
				sb.append("用户：").append(getUserName()).append("(")
					.append(getUserId()).append(")切换到不允许的角色：")
					.append(objRole.getRoleName()).append("(")
					.append(objRole.getRoleId()).append(")");
				logger.fatal(sb.toString());
				LogMgr logMgr = B2CFactory.getLogMgr(loginName, B2CFactory.getCoreUserMgr(loginName));
				logMgr.add(200, 1, Long.parseLong(getUserId()), sb.toString(), m_lSID, null);
			}
		}
	}

	/**
	 * 设置当前模板。
	 * @param tpl 模板。
	 */
	public void setCurrentTemplate(Template tpl)
	{
		m_objCurrentTemplate = tpl;
	}

	/**
	 * 设置当前用户对像。
	 * @param objCurrentUser 当前用户对像。
	 */
	public void setCurrentUser(SessionUser objCurrentUser)
	{
		m_objCurrentUser = objCurrentUser;
	}

	public void setDefaultLanguage(String language)
	{
		m_strDefaultLanguage = language;
	}

	public void setDefaultLocale(String locale)
	{
		m_strDefaultLocale = locale;
	}

	public void setDefaultRole(Role objDefaultRole)
	{
		m_objDefaultRole = objDefaultRole;
	}

	public void setDefaultTemplate(Template tpl)
	{
		m_objDefaultTemplate = tpl;
	}

	/**
	 * 设置用户默认首页地址
	 * @param url 首页地址
	 */
	public void setHomeUrl(String url)
	{
		m_strHomeURL = url;
	}

	/**
	 * 设置用户登录的IP地址
	 * @param strIP java.lang.String 用户登录的IP地址
	 */
	public void setIpAddress(String strIP)
	{
		m_strIPAddress = strIP;
	}

	/**
	 * 设置用户上次登录时间。
	 * @param strLogonDate 字符格式的登录时间。
	 */
	public void setLogonDate(String strLogonDate)
	{
		m_strLogonDate = strLogonDate;
	}

	public void setLogoutUrl(String url)
	{
		m_strLogoutURL = url;
	}

	/**
	 * 设置用户在统一登录服务中的Session ID
	 * @param lSID 用户在统一登录服务中的Session ID
	 */
	public void setUserSessionId(long lSID)
	{
		m_lSID = lSID;
	}

	/**
	 * 设置当前用户在统一登录服务中的SessionId 以及用户IP地址
	 *
	 * @param lSID 当前用户在统一登录服务中的SessionId
	 * @param strIP 用户IP地址
	 */
	public void setUserSessionId(long lSID, String strIP)
	{
		m_lSID = lSID;
		if (strIP != null)
		{
			m_strIPAddress = strIP;
		}
	}

	/**
	 * 设置用户在统一登录服务中的Session ID
	 * @param lSID 用户在统一登录服务中的Session ID
	 * @param request HTTP请求,为空的话将使用用户原来的IP地址
	 */
	public void setUserSessionId(long lSID, HttpServletRequest request)
	{
		m_lSID = lSID;
		if(request != null){
			m_strIPAddress = request.getRemoteAddr();
		}
	}

	/**
	 * 进行角色切换.
	 * @param curRole Role 要切换到的角色.
	 * @param strIPOrRequest IP地址字符串或HTTP请求
	 * @return boolean 成功为true,失败为false.
	 */
	private boolean switchUserRole(Role curRole, Object strIPOrRequest)
		throws ECException
	{
		// A null role fails at once, and a role whose ID matches the current one succeeds without
		// reloading the template or the application table.
		if (curRole == null)	{// 将要切换到的角色对象为空
			return false;
		} else if (m_objCurrentRole != null && m_objCurrentRole.getRoleId().equals(curRole.getRoleId())) {
			return true;// 原角色与要切换的角色是同一个角色.
		}

		//判断用户是否能够切换到这个角色
		LogMgr logMgr;
		String loginName = Configuration.get("base.db.providername", "coreProvider");
		if (!isAccessableToRole(curRole.getRoleId())) {
			// A refused switch is written to LogMgr only when a current role already exists; the
			// first assignment is refused silently. The log call is chosen by whether a request or
			// an IP string was passed.
			if (m_objCurrentRole != null) {
				logMgr = B2CFactory.getLogMgr(loginName, B2CFactory.getCoreUserMgr(loginName));
				StringBuffer sb = new StringBuffer(50);
				sb.append("用户：").append(getUserName())
						.append("(").append(getUserId()).append(")切换到不允许的角色：")
						.append(curRole.getRoleName()).append("(")
						.append(curRole.getRoleId()).append(")");
				logger.fatal(sb.toString());

				if(strIPOrRequest instanceof HttpServletRequest){
					logMgr.add(200, 1, Long.parseLong(getUserId()), sb.toString(), m_lSID, (HttpServletRequest)strIPOrRequest);
				}else{
					logMgr.add(200, 1, -1, Long.parseLong(getUserId()), m_lSID, sb.toString(), (String)strIPOrRequest, null, null);
				}
			}
			return false;
		}

		//输出访问角色信息操作
		logMgr = m_objCurrentRole==null? null: B2CFactory.getLogMgr(loginName, B2CFactory.getCoreUserMgr(loginName));

		// 设置当前切换的角色信息
		setCurrentRole(curRole);// 设置当前用户的当前角色

		// 设置当前角色模板信息
		TemplateHelper tpl = new TemplateHelper();
		// The role is already set here, so an ECException from the template load propagates with
		// the previous template and application table still in place.
		Template template = tpl.get(curRole.getTemplateId(), CentralServlet.m_strRealPath);
		setCurrentTemplate(template);// 设置当前按照当前用户角色对应的模板

		// 当前用户有权限访问的应用实例列表
		Hashtable ht = new Hashtable();

		// 获取当前角色有权限访问应用实例列表
		RoleApplicationHelper raHelper = new RoleApplicationHelper();
		List listResults = raHelper.getAccessableAppsOfRole(curRole.getRoleId());
		Application objApp;

		// The client IP comes from the request's remote address or is the given string, and is
		// null when the argument is null.
		String ipAdd = strIPOrRequest==null?null:(strIPOrRequest instanceof HttpServletRequest?
				((HttpServletRequest)strIPOrRequest).getRemoteAddr(): (String)strIPOrRequest);

		for (int i = 0; i < listResults.size(); i++)
		{
			objApp = (Application)listResults.get(i);
			// 说明：获取某个角色能够访问的应用实例系统IP地址
			String strAllowIP = objApp.getAllowIP();	// 允许的IP列表
			// An application with an allowed-IP list is skipped when no IP is known or the IP is
			// not in its list; one without a list is always added. With three applications, one of
			// them restricted, and a null IP, the table ends up with two entries.
			if(ipAdd == null && strAllowIP != null){
				if(logger.isDebugEnabled()){
					logger.debug("角色："+curRole.getRoleName()+"(ID:"+curRole.getRoleId()+")"
							+"权限："+objApp.getAppName()+"("+objApp.getAppKey()
							+" ID:"+objApp.getAppId()+")"+"只允许IP："+strAllowIP+"但无法获取当前IP。");
				}
			}
			// 当前IP不在允许的IP地址列表中
			else if (strAllowIP != null && !(new IPAddressGroup(strAllowIP)).isAllowIP(ipAdd, null)){
				if(logger.isDebugEnabled()){
					logger.debug("角色："+curRole.getRoleName()+"(ID:"+curRole.getRoleId()+")"
							+"权限："+objApp.getAppName()+"("+objApp.getAppKey()
							+" ID:"+objApp.getAppId()+")"+"只允许IP："+strAllowIP+"不允许当前IP："+ipAdd);
				}
			} else if (objApp != null && !ht.containsKey(objApp.getAppId())) {
				ht.put(objApp.getAppId(), "T");	// 加入到哈希表中
			}
		}
		// Replaces the table wholesale, so applications of the previous role never carry over.
		setAccessableApps(ht);// 设置作为在缓存中存放的实例列表

		if(logMgr != null){
			StringBuffer sb = new StringBuffer(50);
			sb.append("用户：").append(getUserName()).append("(")
				.append(getUserId()).append(")切换到角色：")
				.append(curRole.getRoleName()).append("(")
				.append(curRole.getRoleId()).append(")");
			String log = sb.toString();
			if(strIPOrRequest instanceof HttpServletRequest){
				// Success entries pass 0 as the second argument where the refusal entries pass 1.
				logMgr.add(200,0, Long.parseLong(getUserId()), log, m_lSID, (HttpServletRequest)strIPOrRequest);
			}else{
				logMgr.add(200,0, -1, Long.parseLong(getUserId()),m_lSID, log,	(String)strIPOrRequest, null, null);
			}
		}
		return true;// 表示成功设置
	}

	/**
	 * 进行角色切换.
	 * @param curRole Role 要切换到的角色.
	 * @param strIP java.lang.String IP地址.
	 * @return boolean 成功为true,失败为false.
	 */
	public boolean switchUserRole(Role curRole, String strIP)
		throws ECException
	{
		// The cast to Object selects the private overload; without it this call would resolve to
		// this same method and recurse.
		return switchUserRole(curRole, (Object)strIP);
	}

	/**
	 * 进行角色切换.
	 * @param curRole Role 要切换到的角色.
	 * @param request HTTP请求.
	 * @return boolean 成功为true,失败为false.
	 */
	public boolean switchUserRole(Role curRole, HttpServletRequest request)
		throws ECException
	{
		return switchUserRole(curRole, (Object)request);
	}

/**
 * 当前对象的用户登录成功后，将对象填入到  AuthenticatedUsers 哈希表中
 * 登录的时候被调用
 * @param event javax.servlet.http.HttpSessionBindingEvent 会话绑定事件
 */
    public void valueBound(HttpSessionBindingEvent event)
    {
		// Keyed by the current user's login name. Only ECException is caught, so other failures
		// from the audit log propagate out of the binding event.
		AuthenticatedUsers.put(m_objCurrentUser.getLoginName(), m_objCurrentUser);
	    try {
		   AuditLog log = new AuditLog();
		   log.setUserId(getUserId());
		   log.setIpAddress(this.getIpAddress());
		   log.setPageVisited("/ecAdminAuthenticate");

		   log.setLogForLogonAndLogout(true);
		   String logClassName = Configuration.get("system.audit.log.classname", "com.ecommerce.log.AuditLogManager");
		   AuditLogInterface audit = AuditLogResourceManager.getAuditLogClass(logClassName);

		   audit.log(log);
	   } catch (ECException ex) {
		   logger.error("用户登录绑定处理异常",ex);
	   }
    }

/**
 * 当前对象的用户注销成功后，从 AuthenticatedUsers 哈希表去掉
 * 要登出的时候只要 把  Session invalidate 即可
 * @param event javax.servlet.http.HttpSessionBindingEvent 会话绑定事件
 */
    public void valueUnbound(HttpSessionBindingEvent event)
    {
    	Login login = null;
	    // Read without validation so teardown does not contact the login service just to check the
	    // id.
	    long lSID = getUserSessionId(false);
    	if(lSID>0){
    		String name = ParentCommand.getProviderName();
        	login = B2CFactory.getLogin(name, B2CFactory.getCoreUserMgr(name));
        	long lastTime = login.getActionTime(lSID);
        	// 登录服务中仍有近期操作时，不做注销处理
        	if(lastTime>System.currentTimeMillis()-login.getDefaultTimeOut()){
	    		SessionUser objUser;
        		HttpSession session = event.getSession();
				try{
	        		// The attribute is read only to choose a log message; an already invalidated
	        		// session throws IllegalStateException, which also ends the method.
	        		objUser = (SessionUser)session.getAttribute("SuccessfullyAuthenticatedUser");
				}catch(IllegalStateException e){
					return;
				}
				if(logger.isInfoEnabled()){
		    		if(objUser != null){
		    			logger.info(getUserName()+"(登录名："+getLoginName()+" ID:"+getUserId()+" IP:"+this.getIpAddress()+")解除登录时发现"+(System.currentTimeMillis()-lastTime)+"毫秒前进行过操作。");
		    		}else{
		    			logger.info(getUserName()+"(登录名："+getLoginName()+" ID:"+getUserId()+" IP:"+this.getIpAddress()+")解除登录时发现"+(System.currentTimeMillis()-lastTime)+"毫秒前进行过操作。");
		    		}
	        	}
	    		return;
        	}
    	}

    	if(logger.isInfoEnabled()){
    		logger.info(getUserName()+"(登录名："+getLoginName()+" ID:"+getUserId()+" IP:"+this.getIpAddress()+")解除登录 event:"+event);
    	}
    		// Removed under this object's login name, whereas valueBound registered
    		// m_objCurrentUser's login name; the two match only when those users share a login
    		// name.
    		AuthenticatedUsers.remove(getLoginName());
		    boolean bLogoutWithOtherServer = Configuration.get("system.logout.with.other.server", true);	//是否通知其他的服务
		    // When lSID is positive, login was obtained above; the setting defaults to true, in
		    // which case the login service session is also ended.
		    if(bLogoutWithOtherServer&&lSID>0){
		    	if(login.logout(lSID)&&logger.isInfoEnabled()){
		    		logger.info(getUserName()+"("+getLoginName()+" ID:"+getUserId()+")解除登录，自动退出："+lSID+"请确认b2c_config.xml中的singleSignOn.defaultTimeout设置:"+login.getDefaultTimeOut()+"毫秒是否大于等于应用服务器(weblogic.xml)和web.xml中的Session超时设置");
	            }
		    }

	    try {
		   // Audits the logout with the same audit class setting as the login; an ECException is
		   // logged and not rethrown.
		   AuditLog log = new AuditLog();
		   log.setUserId(getUserId());
		   log.setIpAddress(this.getIpAddress());
		   log.setPageVisited("/ecAdminLogout");
		   log.setLogForLogonAndLogout(true);
		   String logClassName = Configuration.get("system.audit.log.classname", "com.ecommerce.log.AuditLogManager");
		   AuditLogInterface audit = AuditLogResourceManager.getAuditLogClass(logClassName);
		   audit.log(log);
	   } catch (ECException ex) {
		   logger.error("用户注销处理异常",ex);
	   }
    }
}
