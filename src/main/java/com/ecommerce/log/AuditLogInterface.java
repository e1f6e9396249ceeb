package com.ecommerce.log;

import com.ecommerce.data.AuditLog;
import com.ecommerce.util.ECException;

/**
* 写AuditLog接口
*<br>所有自定义写AuditLog，必须实现该接口，重写写AuditLog方法。
*/
public interface AuditLogInterface
{

	/**
	* @param auditLog
	* @throws com.ecommerce.util.ECException
	*/
	public abstract void log(AuditLog auditLog) throws ECException;
}
