/*
 * Default AuditLogInterface implementation: it filters an audit entry by a global switch, a
 * per-page check and a logon/logout rule, then stamps it with the current time and stores it
 * through AuditLogHelper.
 */
package com.ecommerce.log;

import com.ecommerce.data.AuditLog;
import com.ecommerce.helper.AuditLogHelper;
import com.ecommerce.helper.RequestEventHelper;
import com.ecommerce.util.Configuration;
import com.ecommerce.util.ECException;
import com.ecommerce.util.Utility;

import org.apache.log4j.Logger;

/**
* 写AuditLog的默认实现，把日志写入数据库
**/
public class AuditLogManager implements AuditLogInterface {
	private static final Logger logger = Logger.getLogger(AuditLogManager.class);
	/**
	 * @see com.ecommerce.log.AuditLogInterface#log(com.ecommerce.data.AuditLog)
	 */

	public void log(AuditLog auditLog) throws ECException {
		// ECException from the helper is only logged, so callers see no error for a failed
		// database write; any other exception is wrapped and rethrown.
		try {
			boolean buss_operate_logon_logout = auditLog.isLogForLogonAndLogout();
			// A null page here throws, which the generic catch turns into an ECException.
			String pageVisited = auditLog.getPageVisited().trim();	//buss_operate_logon_logout:登录退出
			
			//是否开启了日志（系统级别开关）
			if(!Configuration.get("system.audit.log.on",false)
					||!new RequestEventHelper(null).allowAuditlogOn(pageVisited)){
				return;
			}
			
			// 登录退出页面只在要求记录登录退出时写日志
			if(!buss_operate_logon_logout && ("/ecAdminAuthenticate".equals(pageVisited) || "/ecAdminLogout".equals(pageVisited))){
				// Admin logon and logout pages are written only when the entry asks for
				// logon/logout logging.
				return;
			}
			
			auditLog.setLogDate(Utility.getTimeStamp());
			
			AuditLogHelper logHelper = new AuditLogHelper();

			logHelper.add(auditLog);
		} catch (ECException e) {
			logger.error("日志信息写库异常！请检查数据库相关设置！",e);
		} catch (Exception e) {
			logger.error("写日志异常！",e);
			throw new ECException(e);
		}
	}

}
