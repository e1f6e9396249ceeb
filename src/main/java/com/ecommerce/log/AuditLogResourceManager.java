/*
 * Creates audit log writers by class name, caching each loaded Class in a synchronized map and
 * returning a new instance on every call.
 */
package com.ecommerce.log;

import com.ecommerce.util.ECException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 写log，负责加载配置文件中设置的写log的capability。
 * <br>所有写log的操作通过此类来完成。
 **/
public class AuditLogResourceManager extends Object {
	private static final Logger logger = Logger.getLogger(AuditLogResourceManager.class);
	private static Map auditLogClasses = Collections.synchronizedMap(new HashMap());

	/**
	 * 根据名字返回是哪个类
	 * 自己的log类只要实现了AuditLogInterface接口就行了
	 * @param className
	 * @return
	 */
	public static AuditLogInterface getAuditLogClass(String className) throws ECException {
		Class klass = (Class) auditLogClasses.get(className);
		AuditLogInterface rmi = null;
		try {
			// Two threads may both miss and load the class; the second put only replaces the entry
			// with the same Class.
			if (klass == null) {
				klass = Class.forName(className);
				auditLogClasses.put(className, klass);
			}
			// This needs a public no-argument constructor. Any failure, including a class that
			// does not implement AuditLogInterface, is logged and wrapped in ECException.
			rmi = (AuditLogInterface) klass.newInstance();
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} 

		return rmi;
	}
}
