/*
 * Bootstraps the platform through static state shared by all callers: load reads the properties
 * configuration, then the log configuration, then database and permission setup, and records the
 * outcome in two flags. getBean builds a Spring context on its first successful call, from a file
 * list or from two classpath defaults, and reuses it afterwards. getSessionUser and
 * getSessionUserByIP copy a stored user into a new session user, give it a default role and
 * template, then switch to a role. The path setters must run before load or the first getBean,
 * because later calls reuse what those fields and the context already hold.
 */
package com.ecommerce.util;

import com.business.b2c.B2CBuild;
import com.business.b2c.util.StringList;
import com.business.util.Util;
import com.ecommerce.data.Default;
import com.ecommerce.data.ParentObject;
import com.ecommerce.data.Role;
import com.ecommerce.data.SessionUser;
import com.ecommerce.data.Template;
import com.ecommerce.data.User;
import com.ecommerce.db.DatabaseConfiguration;
import com.ecommerce.helper.DefaultHelper;
import com.ecommerce.helper.RoleHelper;
import com.ecommerce.helper.TemplateHelper;
import com.ecommerce.helper.UserHelper;
import com.ecommerce.log.LogConfiguration;
import com.ecommerce.permission.Permission;
import com.ecommerce.servlets.CentralServlet;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * 平台管理类
 */
public class Platform
{
	private static final Logger logger = Logger.getLogger(Platform.class);

	/**
	 * Classpath resource read by load when no configuration file path was set or found in the
	 * system properties.
	 */
	private static final String CONFIGURATION_FILE = "/config.properties";

	/**
	 * Lowest B2CBuild revision the static block accepts without logging an error.
	 */
	private static int MIN_BUSINESS_REVISION = 313;
	
	/**
	 * Null until setLogConfigFile accepts a path or load copies the logConfig.xml system property.
	 */
	private static String g_strLogConfigFile = null;
	
	/**
	 * Null until setConfigFile accepts a path or load copies the config.properties system
	 * property; while null, load reads the classpath resource instead.
	 */
	private static String g_strConfigFile = null;
	
	/**
	 * Null until setSpringConfigFile accepts a value or getBean copies the baseContext.xml system
	 * property; holds one or more paths.
	 */
	private static String g_strSpringConfigFile = null;
	/* 是否初始化 */
	private static boolean g_bInit = false;

	/**
	 * Set by load to the opposite of its return value; left unchanged when load throws.
	 */
	private static boolean g_bInitHasError = false;
	
	/**
	 * Built once by getBean and kept; if building fails it stays null, so the next getBean call
	 * tries again.
	 */
	private static ApplicationContext g_objSpringContext = null;
	static {
		try {
			if (B2CBuild.getRevision() < MIN_BUSINESS_REVISION)
				logger.error("系统要求B2C库版本：" + MIN_BUSINESS_REVISION + "某些功能会不正常！请更新business.jar");
		} catch (Throwable e) {
			logger.error("基础库版本错误！");
		}
	}
	
	/**
	 * Synchronized so that concurrent first calls build only one context; every later call goes
	 * straight to the bean lookup.
	 */
	public static synchronized Object getBean(String beanName) {
		if (g_objSpringContext == null) {
	        try {
	        	boolean bGetSpringConfig = false;
	        	String strConfigFile = null;
	        	// The system property is read only while no path was set, so a value given to
	        	// setSpringConfigFile wins.
	        	if (g_strSpringConfigFile == null) {
	        		strConfigFile = System.getProperty("baseContext.xml");
	        		if (strConfigFile != null)
	        			strConfigFile = strConfigFile.trim();
	        		if (strConfigFile != null && strConfigFile.length() > 0)
	        			g_strSpringConfigFile = strConfigFile;
	        	}
	        	if (g_strSpringConfigFile != null) {
	        		strConfigFile = g_strSpringConfigFile.trim();
	        		// Entries may be separated by a space, comma or semicolon. An entry between commas
	        		// or semicolons that is an existing file is kept whole, even if it contains a space.
	        		String[] strFiles = strConfigFile.split(",|;");
	        		if (strFiles != null) {
	        			StringList list = new StringList(strFiles.length);
	        			for (int i = 0; i < strFiles.length; i++) {
		        			// Example: "a.xml b.xml;c.xml" splits into "a.xml b.xml" and "c.xml";
		        			// the first is not a file, so it is split on spaces into a.xml and
		        			// b.xml, and each of the three is kept only if it exists.
		        			String[] strParts = new File(strFiles[i].trim()).isFile() ? new String[]{strFiles[i]} : strFiles[i].split(" ");
		        			for (int j = 0; j < strParts.length; j++) {
		        			File file = new File(strParts[j].trim());
		        			if (file.exists() && file.isFile()) {
		        				// as a file: URL, since the context reads a plain path relative to the working directory even with a leading '/'
		        				list.add(file.toURI().toString());
		        			}
		        			}
	        			}
	        			// Entries that name no existing file are dropped without a message; the
	        			// context is built only if at least one remains.
	        			if (list.size() > 0) {
	        				logger.info("加载Spring配置文件：" + g_strSpringConfigFile + " 有效文件：" + list.toString());
	        				g_objSpringContext = new FileSystemXmlApplicationContext(list.toStringArray());
	        				bGetSpringConfig = true;
	        			}
	        			else {
	        				logger.error("指定的Spring配置文件均不存在：" + g_strSpringConfigFile);
	        			}
	        		}
	        		else {
	        			logger.fatal("没有配置Spring配置文件！");
	        		}
	        	}
				// Fallback when no path was configured or none of its entries exists on disk.
				if (!bGetSpringConfig) {
					String[] strFileName = new String[]{"applicationContext-acegi-security.xml", "baseContext.xml"};
					StringList list = new StringList(strFileName.length);
					for (int i = 0; i < strFileName.length; i++) {
						// Only names the class's resource lookup can resolve are passed on, so the
						// context never gets a missing resource.
						URL url = Util.getResource(strFileName[i], Platform.class);
						if (url != null) {
							list.add(strFileName[i]);
						}
					}
					if (list.size() > 0) {
						logger.info("加载资源中Spring配置：" + list.toString());
						g_objSpringContext = new ClassPathXmlApplicationContext(list.toStringArray());
					}
					else {
						logger.error("资源中找不到Spring配置：applicationContext-acegi-security.xml，baseContext.xml");
					}
				}
	        }
	        catch(Exception e) {
	            // A context that fails to build leaves the field null, so this call falls through
	            // and returns null.
	            logger.fatal("获取Spring的Context异常！", e);
	        }
		}

        if (g_objSpringContext != null) {
        	// Spring's getBean throws for an unknown name rather than returning null; that
        	// exception is not caught here and reaches the caller.
        	Object obj = ((BeanFactory)g_objSpringContext).getBean(beanName);
        	if (obj == null) {
        		logger.fatal("请确认Spring的配置文件设置是否正确，或是否存在bean：" + beanName);
        	}
        	return obj;
        }
		
		logger.fatal("请设置Spring配置文件的路径。");
        return null;
    }
	
	public static String getConfigFile() {
		return g_strConfigFile;
	}
	
	/**
	 * 获得日志配置文件
	 * 
	 * @return
	 */
	public static String getLogConfigFile() {
		return g_strLogConfigFile;
	}
	
	/**
	 * 获取用户信息
	 * 
	 * @param userId 用户ID
	 * @param request 请求对象
	 * @return
	 * @throws ECException
	 */
	public static SessionUser getSessionUser(String userId, HttpServletRequest request)
		throws ECException
	{
		SessionUser sessionUser = getSessionUserInfo(userId);
    	//设置用户角色
		if (sessionUser != null) {
			// The saved default role is tried first. Only if that switch fails are the remaining
			// accessible role ids tried in key-set order, stopping at the first successful switch.
			if (!sessionUser.switchUserRole(sessionUser.getDefaultRole(), request) &&
				sessionUser.getAccessableRoles().size() > 0) {
				Iterator iter = sessionUser.getAccessableRoles().keySet().iterator();
				String roleId = null;
				RoleHelper roleHelper = new RoleHelper();
				Role role = null;
				while (iter.hasNext()) {
					roleId = (String)iter.next();
					role = roleHelper.get(roleId);
					// Skips ids whose lookup finds nothing or returns a role with a different id.
					if (role != null && role.getRoleId().equals(roleId)) {
	                    if (sessionUser.switchUserRole(role, request)) {
	                        break;
	                    }
					}
				}
			}
		}
		// May return a user on whom no role switch succeeded.
		return sessionUser;
	}
	
	
	/**
	 * 获取用户信息
	 * 
	 * @param userId 用户ID
	 * @param clientAddr 客户端地址
	 * @return
	 * @throws ECException
	 */
	public static SessionUser getSessionUserByIP(String userId, String clientAddr)
		throws ECException
	{
		SessionUser sessionUser = getSessionUserInfo(userId);
    	//设置用户角色
		if (sessionUser != null) {
			// Unlike getSessionUser, there is no fallback here: the result of switching to the
			// default role is ignored.
			sessionUser.switchUserRole(sessionUser.getDefaultRole(), clientAddr);
		}
		return sessionUser;
	}
	
	
	/**
	 * 获取用户信息
	 * 
	 * @param userId 用户ID
	 * @return
	 * @throws ECException
	 */
	private static SessionUser getSessionUserInfo(String userId) throws ECException {
		try {
			UserHelper userHelper = new UserHelper();
			User user = userHelper.get(userId);
			SessionUser sessionUser = new SessionUser();
			ParentObject parentObject = sessionUser;
			String[] sessionUserParams = parentObject.getParameters();
			/* 如果对象User和SessionUser的字段数目不相同则发送提示 */
			if (user.getParameters().length != sessionUserParams.length) {
                int minSize = user.getParameters().length < sessionUserParams.length ?
                              user.getParameters().length : sessionUserParams.length;
                logger.fatal("用户字段：" + user.getParameters().length
                           + " SessionUser字段：" + sessionUserParams.length
                           + " 对象:" + parentObject.toString());
                for (int i = 0; i < minSize; i++) {
                	sessionUserParams[i] = user.getParameters()[i];
                }
			}
            else {
				System.arraycopy(user.getParameters(), 0, sessionUserParams, 0, sessionUserParams.length);
            }
			//生成验证密钥
			sessionUser.generateCertifyKey();
			/* 检查用户是不是有角色 */
			List roles = sessionUser.getAllAccessableRoles();
            // A user with no accessible role is refused unless a super administrator.
            if (roles.size() == 0 && !user.isSuperAdmin()) {
            	logger.fatal("用户" + sessionUser.getLoginName() + "("
            			              + userId + ")" + user.getUserId() +"没有配置任何角色。");
                throw new ECException("用户 " + sessionUser.getUserName()
                                    + "(" + sessionUser.getLoginName() + ") "
                                    + "没有访问系统的权限，请联系系统管理员。" + userId);
            }
            /* 设置用户的默认模板和当前模板 */
			if (roles.size() == 0 && user.isSuperAdmin()) {
                Template defaultTemplate = new Template();
                defaultTemplate.setTempUrl("/command/ecNetAdminPlatform");
                defaultTemplate.setTempId("1");
                defaultTemplate.setTopper("/jsp/template/netadmin/top.jsp");
                defaultTemplate.setFooter("/jsp/template/netadmin/foot.jsp");
                sessionUser.setDefaultTemplate(defaultTemplate);
                sessionUser.setCurrentTemplate(defaultTemplate);
            }
            else {
	            /* 获取用户的默认化信息 */
				DefaultHelper defHelper = new DefaultHelper();
				Default objDefault = defHelper.getUserDefault(userId);
				// Language and locale are copied only when a saved default record exists, judged
				// by its non-null id.
				if (objDefault.getDefaultId() != null) {
					sessionUser.setDefaultLanguage(objDefault.getLanguage());
					sessionUser.setDefaultLocale(objDefault.getLocale());
				}
				//用户没有保存默认角色，用户第一个角色为默认角色
				String strDefaultRoleId = objDefault.getRoleId();
                // The first role is the default unless a role id was saved. If that saved id finds
                // no role, the first role is used.
                Role role = (Role)roles.get(0);
                if (strDefaultRoleId != null) {
                	RoleHelper roleHelper = new RoleHelper();
                	role = roleHelper.get(strDefaultRoleId);
                	// A data count of zero or less from the lookup means the saved id found
                	// nothing, so the first accessible role is used again.
                	if (roleHelper.getDataSum() <= 0) {
                		role = (Role)roles.get(0);
                	}
                }
                sessionUser.setDefaultRole(role);
                // The template is looked up by the chosen role's template id, under the servlet's
                // real path.
                Template tmp = new TemplateHelper().get(role.getTemplateId(), CentralServlet.m_strRealPath);
                sessionUser.setDefaultTemplate(tmp);
                sessionUser.setCurrentTemplate(tmp);
            }
			return sessionUser;
		}
		catch (ECException e) {
			// Rethrown as is so that the permission message above is not wrapped a second time;
			// any other failure is logged and wrapped.
			throw e;
		}
		catch (Exception e) {
			logger.error("获取在线用户异常：", e);
			throw new ECException(e);
		}
	}

	public static String getSpringConfigFile() {
		return g_strSpringConfigFile;
	}
	
	/**
	 * 是否初始化
	 * 
	 * @return
	 */
	public static boolean isInit() {
		return g_bInit;
	}

	/**
	 * 初始化是否错误
	 * @return 初始化是否错误，true：有错误；false：正确的初始化。
	 */
	public static boolean isInitHasError() {
		return g_bInitHasError;
	}
	
	//装载
	public static void load() throws ECException {
		load(false);
	}

	/** 
	 * 装载
	 * @param bForceInit 是否强制再次初始化运行环境资源
	 * @return true 成功；false 失败
	 */
	public static boolean load(boolean bForceInit) throws ECException {
		// Collects recoverable failures; a failed read clears it, but loading carries on to the
		// next step.
		boolean bLoad = true;
		if (!bForceInit && g_bInit) {
			// A repeated load without the force flag only logs a stack trace; loading still runs
			// again.
			logger.fatal("发现程序重复进行平台初始化！", new Exception("发现程序重复进行平台初始化！"));
		}
		try {
			System.out.println("开始装载核心平台...");
			String strConfigFile = null;
			//1.装载开发环境系统配置
			if (g_strConfigFile == null) {
				if ( (strConfigFile = System.getProperty("config.properties")) != null)
					strConfigFile = strConfigFile.trim();
				if (strConfigFile != null && strConfigFile.length() > 0) {
					g_strConfigFile = strConfigFile;
				}
			}
			
			if (g_strConfigFile != null) {
		        // A file that cannot be read clears bLoad, and the log, database and permission
		        // steps still run.
		        if (!Configuration.readConfigFile(new File(g_strConfigFile))) {
		        	String strError = "读取配置失败！设置值："
		        		+ g_strConfigFile
		        		+ " 文件路径："
		        		+ Configuration.getConfigFile().getAbsolutePath();
		            System.out.println(strError);
		            logger.fatal(strError);
		            bLoad = false;
		        }
		        else {
		        	String strInfo = "成功加载配置文件："
		        					+ Configuration.getConfigFile().getAbsolutePath();
		        	System.out.println(strInfo);
		        }
			}
			else {
				InputStream stream = null;
				URL[] urls = new URL[1];
				try {
					// The resolved URL is written to urls[0], which is read only when a stream was
					// found.
					stream = Util.getResourceAsStream(CONFIGURATION_FILE, Platform.class, urls);
					if (stream != null) {
						Configuration.readConfigFile(stream);
						System.out.println("使用资源的配置文件：" + urls[0].toString());
					}
					else {
						// A missing classpath resource is only printed and does not clear bLoad.
						System.out.println("资源中无法找到配置文件" + CONFIGURATION_FILE);
					}
				}
				catch (IOException e) {
					System.out.println("从类路径中搜寻配置文件异常：" + e.getMessage());
					logger.fatal("从类路径中搜寻配置文件异常：", e);
					bLoad = false;
				}
				finally {
					if (stream != null) {
						stream.close();
					}
				}
			}
			//3.装载日志配置
			if (g_strLogConfigFile == null) {
				if ( (strConfigFile = System.getProperty("logConfig.xml")) != null)
					strConfigFile = strConfigFile.trim();
				if (strConfigFile != null && strConfigFile.length() > 0) {
					g_strLogConfigFile = strConfigFile;
				}
			}
			String strInfo = null;
			if (!LogConfiguration.loadLogConfigFile(g_strLogConfigFile)) {
				// The application name comes from the configuration loaded above, so it can be
				// null when that step failed.
				strInfo = Configuration.get("system.app.map.name") + " 装载日志配置文件失败："
								+ g_strLogConfigFile;
				bLoad = false;
			}
			else {
				strInfo = Configuration.get("system.app.map.name") + " 装载日志配置文件完成。";
			}
			System.out.println(strInfo);
			logger.debug(strInfo);
			
			//4.安装数据库系统配置文件
			DatabaseConfiguration.load();
			System.out.println("装载数据库完成。");
			//5.加载权限配置文件信息
			Permission.load();
			System.out.println("装载权限完成。");
			// Set even when bLoad is false; it records that loading ran to the end, not that it
			// succeeded.
			g_bInit = true;
		}
		catch (Exception e) {
			logger.error("load 异常", e);
			// Database or permission failures land here, so neither flag is updated and the caller
			// gets an ECException.
			throw new ECException(e);
		}
		g_bInitHasError = !bLoad;
		return bLoad;
	}
	
	/**
	 * Hand-run check that sets the three paths, loads, and fetches one bean.
	 */
	public static void main(String[] args) {
		try {
			String strConfigFile = "Config.properties";
			String strLogConfigFile = "checkLogConfig.xml";
			String strSpringConfigFile = "applicationContext-acegi-security.xml;baseContext.xml";
			
			// Each setter ignores a path that is not an existing file, so the field stays as it
			// was and load or getBean falls back.
			Platform.setConfigFile(strConfigFile);
			Platform.setLogConfigFile(strLogConfigFile);
			Platform.setSpringConfigFile(strSpringConfigFile);
			
			Platform.load();
			
			/* 通过定义的接口和字符串来获取实现该接口的类 */
			Object obj = (Object)Platform.getBean("evaluatePlanMgr");
			// If getBean returned null, this line throws, and the catch below logs it.
			logger.debug("返回数据：" + obj.getClass());
		}
		catch(Exception e) {
            logger.fatal("初始化时异常！", e);
		}
	}
	
	/**
	 * 设置配置文件
	 * @param strConfigFile
	 */
	public static void setConfigFile(String strConfigFile) {
		// Null is accepted and clears the path. Any other value is ignored unless it names an
		// existing regular file; relative paths resolve against the working directory.
		if (strConfigFile != null) {
			File f = new File(strConfigFile);
			if (!f.exists() || !f.isFile()) {
				return;
			}
		}
		g_strConfigFile = strConfigFile;
	}
	
	/**
	 * 设置日志配置文件
	 * @param strLogConfigFile
	 */
	public static void setLogConfigFile(String strLogConfigFile) {
		if (strLogConfigFile != null) {
			File f = new File(strLogConfigFile);
			if (!f.exists() || !f.isFile()) {
				return;
			}
		}
		g_strLogConfigFile = strLogConfigFile;
	}

	/**
	 * 设置Spring配置文件
	 * @param strSpringConfigFile
	 */
	public static void setSpringConfigFile(String strSpringConfigFile) {
		if (strSpringConfigFile != null) {
        	// Every comma or semicolon entry must be an existing file, or the whole value is
        	// rejected. Unlike getBean, spaces do not split an entry, so "a.xml b.xml;c.xml" is
        	// rejected unless a file named "a.xml b.xml" exists.
        	String[] strFiles = strSpringConfigFile.split(",|;");
            for(int i = 0; i < strFiles.length; i++) {
				File f = new File(strFiles[i].trim());
				if ( !f.exists() || !f.isFile()) {
					return;
				}
            }
		}
		g_strSpringConfigFile = strSpringConfigFile;
	}
}
