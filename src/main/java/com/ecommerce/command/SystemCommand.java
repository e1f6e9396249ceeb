/*
 * Request handlers for system administration. Each public method fills request attributes (a
 * message, often a redirect url, or data for a page) and leaves rendering to the caller.
 * reloadConfig and updateSystemConfig also call Platform.load, and updateSystemConfig first writes
 * the request parameters into Configuration and saves them. showSystemObject collects every
 * database cache from all cache managers and groups them by cache type for display. The void
 * handlers share one failure rule: any Exception is logged and rethrown wrapped in ECException.
 */
package com.ecommerce.command;

import com.business.b2c.B2CFactory;
import com.business.b2c.DatabaseCacheManager;
import com.business.b2c.util.DatabaseCache;
import com.ecommerce.servlets.CentralServlet;
import com.ecommerce.util.Configuration;
import com.ecommerce.util.ECException;
import com.ecommerce.util.Platform;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.log4j.Logger;

public class SystemCommand extends ParentCommand {
	
	/**
	 * logger
	 */
	private static final Logger logger = Logger.getLogger(
			(SystemCommand.commandClass != null ? 
					SystemCommand.commandClass : 
					(SystemCommand.commandClass=SystemCommand.loadClass("com.ecommerce.command.SystemCommand"))));
	
	/**
	 * This field has no initializer, so the class stored here by the logger initializer above is
	 * kept and not reset.
	 */
	static Class commandClass;

	public SystemCommand() {}
	public SystemCommand(ParentCommand cp) {
		super(cp);
	}

	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError, an unchecked error, so it can be
	 * called from a static field initializer.
	 */
	static Class loadClass(String className){
		try {
			return Class.forName(className);
		} catch ( ClassNotFoundException e ) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}	

	public void exception() throws ECException {
		try {
			// The message text itself carries a trailing HTML comment marker (ERROR here, DENY and
			// TIMEOUT in the handlers below).
			getRequest().setAttribute("msg", "现数据库繁忙，请联系系统管理员或稍后再试！<!--ERROR-->");
		} catch (Exception e) {
			logger.error("命令执行异常："+e.getMessage(), e);
			throw new ECException(e);
		}
	}

	public void permissionDeny() throws ECException {
		try {
			getRequest().setAttribute("msg", "没有对该操作的访问权限，请联系系统管理员！<!--DENY-->");
		} catch (Exception e) {
			logger.error("命令执行异常："+e.getMessage(), e);
			throw new ECException(e);
		}
	}

	public void reloadConfig() throws ECException {
		try {
			Platform.load();
			Object obj = getApplication().getAttribute("CS");
			// instanceof is false for null, so a missing "CS" attribute only skips re-initialising
			// log settings, and the reload still reports success.
			if (obj instanceof CentralServlet) {
				((CentralServlet)obj).initLogSetting();
			}
			getRequest().setAttribute("msg", "初始化重载成功！");
		} catch (Exception e) {
			logger.error("命令执行异常："+e.getMessage(), e);
			throw new ECException(e);
		}
	}

	public void sessionTimeOut() throws ECException {
		try {
			String bufAppName = Configuration.get("system.http.session.timeout.url");
			// An empty or missing setting falls back to the admin login page under the app
			// mapping; with an app name of "shop" the url becomes
			// "/shop/command/ecAdminLoginPage".
			if (bufAppName == null || bufAppName.length() == 0) {
				bufAppName = "/" + this.getAppMapName() + "/command/ecAdminLoginPage";
			}
			getRequest().setAttribute("msg", "由于您长时间未进行操作，为了数据安全，请重新登录！（如果正常登录后仍然出现此错误，请恢复浏览器的“隐私”设置为“默认”，并把当前站点加入受信任站点）<!--TIMEOUT-->");
			getRequest().setAttribute("url", bufAppName);
			// "_parent" is the standard HTML target naming the parent browsing context of the
			// current frame.
			getRequest().setAttribute("target", "_parent");
		} catch (Exception e) {
			logger.error("命令执行异常："+e.getMessage(), e);
			throw new ECException(e);
		}
	}

	public String showOnlineUser() {
		return null;
	}

	public String showSystemConfig() {
		getRequest().setAttribute("config", new Configuration());
		return null;
	}

	public String showSystemObject() {

		DatabaseCacheManager[] dm = B2CFactory.getAllCacheManager();
		
		List aList = new ArrayList();
		List cList = new ArrayList();
		List bList = new ArrayList();
		List sList = new ArrayList();
		List pList = new ArrayList();
		List mList = new ArrayList();
		
		// cache types: 0 user, 1 core user, 4 catalog, 2 data, 3 relation, 5 message
		for (int i=0; i<dm.length; i++) {
			DatabaseCache ds = dm[i].getCache(0);
			if (ds != null)
				aList.add(ds);
			
			DatabaseCache cs = dm[i].getCache(1);
			if (cs != null)
				cList.add(cs);
			
			DatabaseCache sc = dm[i].getCache(4);
			if (sc != null)
				bList.add(sc);
			
			DatabaseCache ps = dm[i].getCache(2);
			if (ps != null)
				sList.add(ps);
			
			DatabaseCache ms = dm[i].getCache(3);
			if (ms != null)
				pList.add(ms);
			
			DatabaseCache dd = dm[i].getCache(5);
			if (dd != null)
				mList.add(dd);
			
		}
		
		getRequest().setAttribute("login", B2CFactory.getAllLogin());
		// Attribute names follow the type numbers, not the list variable names: bList holds type 4
		// and is published as catalogCache, sList holds type 2 as dataCache, and pList holds type
		// 3 as relationCache.
		getRequest().setAttribute("userCache", (DatabaseCache[]) aList.toArray(new DatabaseCache[0]));
		getRequest().setAttribute("coreUserCache", (DatabaseCache[]) cList.toArray(new DatabaseCache[0]));
		getRequest().setAttribute("catalogCache", (DatabaseCache[]) bList.toArray(new DatabaseCache[0]));
		getRequest().setAttribute("dataCache", (DatabaseCache[]) sList.toArray(new DatabaseCache[0]));
		getRequest().setAttribute("relationCache", (DatabaseCache[]) pList.toArray(new DatabaseCache[0]));
		getRequest().setAttribute("messageCache", (DatabaseCache[]) mList.toArray(new DatabaseCache[0]));
		// The full manager array is exposed as well, including managers that contributed no
		// caches.
		getRequest().setAttribute("allCache", dm);
		
		return null;
	}

	public void updateSystemConfig() throws ECException {
		try {
			// Every request parameter name is written as a configuration key with its first value.
			// Saving and reloading happen only after all keys are set, and a failure partway
			// through aborts before the success message is set.
			for (Enumeration em=getRequest().getParameterNames(); em.hasMoreElements();) {
				String key = (String)em.nextElement();
				String val = getRequest().getParameter(key);
				Configuration.set(key, val);
			}
			Configuration.saveConfiguration();
			Platform.load();
			getRequest().setAttribute("msg", "系统配置更新成功！");
			getRequest().setAttribute("url", "/" +this.getAppMapName() + "/command/ecAdminSystemConfigPage");
		} catch (Exception e) {
			logger.error("命令执行异常："+e.getMessage(), e);
			throw new ECException(e);
		}
	}

}
