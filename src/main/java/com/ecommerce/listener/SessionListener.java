/*
 * Keeps every live HTTP session in a HashSet stored as a servlet-context attribute and cleans up
 * the logged-in user when a session ends. sessionCreated lazily creates the shared set under a
 * class-level lock, then adds the session under the set's own lock; sessionDestroyed removes it
 * through removeSession. For a session holding a user with a positive single sign-on id, the
 * login's last action time picks the path: recent activity returns early and keeps the sign-on
 * session, otherwise an optional logout runs and the user is dropped from AuthenticatedUsers.
 */
package com.ecommerce.listener;

import com.business.b2c.B2CFactory;
import com.business.b2c.dl.Login;
import com.business.b2c.yh.UserMgr;
import com.ecommerce.authentication.AuthenticatedUsers;
import com.ecommerce.command.ParentCommand;
import com.ecommerce.data.SessionUser;
import com.ecommerce.util.Configuration;

import java.util.HashSet;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.apache.log4j.Logger;

public class SessionListener implements HttpSessionListener
{
	private static final Logger logger = Logger.getLogger(SessionListener.class.getName());
	public static final String ALL_SESSION_VAR_NAME = "_sessions";
	
	public void sessionCreated(HttpSessionEvent event)
	{
		HttpSession session = event.getSession();
		ServletContext app = session.getServletContext();
		HashSet allSessions;
		// The class-level lock makes the check-then-set atomic, so two sessions created together
		// cannot each install their own set and lose one.
		synchronized(SessionListener.class)
		{
			allSessions = (HashSet) app.getAttribute(ALL_SESSION_VAR_NAME);
			if(allSessions == null)
			{
				allSessions = new HashSet();
				app.setAttribute(ALL_SESSION_VAR_NAME,allSessions);
			}
		}
		// HashSet is not thread-safe, so every add and remove synchronizes on the set itself.
		synchronized(allSessions)
		{
			allSessions.add(session);
		}
	}
	
	private static boolean removeSession(HashSet allSessions, HttpSession session)
	{
		synchronized(allSessions)
		{
			return allSessions.remove(session);
		}
	}
	
	public void sessionDestroyed(HttpSessionEvent event)
	{
		HttpSession session = event.getSession();
		ServletContext app = session.getServletContext();
		HashSet allSessions = (HashSet) app.getAttribute(ALL_SESSION_VAR_NAME);
		SessionUser user = null;
		if((user = (SessionUser)session.getAttribute("SuccessfullyAuthenticatedUser")) != null)
		{
			long sid = user.getUserSessionId(false);
			// A non-positive id skips the sign-on check and goes straight to removing the user.
			if(sid > 0)
			{
				String providerName = ParentCommand.getProviderName();
				UserMgr coreUserMgr = B2CFactory.getCoreUserMgr(providerName);
				Login login = B2CFactory.getLogin(providerName, coreUserMgr);
				// Example: with a default timeout of 1800000 ms and a last action 60000 ms ago,
				// actionTime is above now minus the timeout, so the early-return branch is taken.
				long actionTime = login.getActionTime(sid);
				
				// the user was still active recently, so keep the single sign-on session alive
				if(actionTime > (System.currentTimeMillis() - login.getDefaultTimeOut())){
					logger.info((new StringBuffer())
						.append(user.getUserName()).append("(").append(user.getLoginName()).append(" ID:").append(user.getUserId())
						.append(")Session销毁时发现").append(System.currentTimeMillis() - actionTime).append("毫秒前进行过操作，SID：")
						.append(sid).append(" event:").append(event).append(" Source:").append(event.getSource()).toString());	
					// The early return skips the removal at the end, so the session is taken out
					// of the set here; the user stays in AuthenticatedUsers.
					if(allSessions != null && !removeSession(allSessions, session)){
						logger.fatal((new StringBuffer())
						.append("Session销毁时发现Session不在列表中。").append("event:").append(event).append(" Session:").append(session).toString());
					}
					return;
				}else{
					// The logout runs when system.logout.with.other.server is true, with true
					// passed as the fallback value.
					if(Configuration.get("system.logout.with.other.server", true))
					{
						if(login.logout(sid)){
							logger.info((new StringBuffer())
								.append(user.getUserName()).append("(").append(user.getLoginName()).append(" ID:").append(user.getUserId())
								.append(")Session销毁，自动退出：").append(sid).append("请确认b2c_config.xml中的singleSignOn.defaultTimeout设置:").append(login.getDefaultTimeOut())
								.append("毫秒是否大于等于应用服务器(weblogic.xml)和web.xml中的Session超时设置").toString());
						}
					}
				}
			}
			AuthenticatedUsers.remove(user.getLoginName());
			logger.info((new StringBuffer())
				.append(user.getUserName()).append("(").append(user.getLoginName()).append(" ID:").append(user.getUserId())
				.append(")Session销毁 event:").append(event).append(" Source:").append(event.getSource()).toString());
		}else{
			logger.info((new StringBuffer()).append("Session销毁没有取到用户对象！ event:").append(event).append(" Source:").append(event.getSource()).toString());
		}
		
		// Reached on the expired-activity path and for sessions without a user; a session missing
		// from the set is only logged.
		if(allSessions != null && !removeSession(allSessions, session))
		{
			logger.info((new StringBuffer())
				.append("Session销毁时发现Session不在列表中。").append("event:").append(event).append(" Session:").append(session).toString());
		}
	}
}
