/*
 * Configures log4j from XML, first from the given file path and, if that path is blank, missing or
 * fails to parse, from /logConfig.xml on the classpath. Returns true once either source configures
 * successfully, and logs the first attempt's failure message as fatal only if the fallback also
 * fails.
 */
package com.ecommerce.log;

import com.business.util.Util;

import java.io.File;
import java.net.URL;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * 日志系统配置信息读入
 */
public class LogConfiguration
{
	private final static String LOG_CONFIGURATION_FILE = "/logConfig.xml";
	private static final Logger logger = Logger.getLogger(LogConfiguration.class.getName());
	/**
	 * 这里不用<code>Configuration</code>
	 * @param path
	 * @return
	 */
	public static boolean loadLogConfigFile(String path)
	{
		String message = null;
		boolean loaded = false;
		if(path != null && path.length() != 0)
		{
			File configFile = new File(path);
			if(configFile.exists())
			{
				logger.info((new StringBuffer()).append("装载日志配置文件：").append(configFile.getAbsolutePath()).toString());
				try
				{
					DOMConfigurator.configure(path);
					// Success on the given path returns at once and skips the classpath fallback.
					return true;
				}catch(Exception e){
					message = (new StringBuffer("日志配置文件装载异常！设置值：")).append(path).append(" 文件路径：").append(configFile.getAbsolutePath()).append("\r\n").toString();
					// The failure goes to standard error as well as into the fatal message used
					// below.
					System.err.println(message);
				}
			}else{
				message = (new StringBuffer()).append("日志配置文件不存在：").append(configFile.getAbsolutePath()).toString();
			}
		}else{
			message = "没有指定日志配置文件，无法初始化！请调用 Platform.setLogConfigFile(\"logConfig.xml\");";
		}
		
		// 回退到类路径中的日志配置
		URL url = Util.getResource(LOG_CONFIGURATION_FILE, LogConfiguration.class);
		if(url != null)
		{
			try
			{
				DOMConfigurator.configure(url);
				logger.info((new StringBuffer()).append("日志配置： ").append(url.toString()).toString());
				loaded = true;
			}catch(Exception e){
				logger.fatal((new StringBuffer("无法装载系统资源")).append(LOG_CONFIGURATION_FILE).toString());
				loaded = false;
			}
		}

		if(!loaded)
		{
			// message always holds the reason the given path failed, since success there returned
			// earlier.
			logger.fatal(message);
		}
		return loaded;
	}
}
