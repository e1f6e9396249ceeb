package com.ecommerce.util;

import EDU.oswego.cs.dl.util.concurrent.FJTaskRunnerGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * <p>
 * Desc 邮件发送管理器<br>
 * <br>
 * 配置参数说明：<br>
 *   system.email.administrator 商城管理员邮箱，如果邮件发送方未指定，则使用此默认邮箱发送<br>
 *   system.email.enabled 邮件发送功能是否启用，为true时启用<br>
 *   system.email.smtp.host 邮件服务器<br>
 *   system.email.smtp.username 邮件服务器登录帐号<br>
 *   system.email.smtp.password 邮件服务器登录密码<br>
 *   system.email.smtp.port 邮件服务器端口，默认25<br>
 *   system.email.thread.pool.size 邮件发送线程池大小，默认10<br>
 */
public class EmailManager {
	/** 日志记录器 */
	private static final Logger logger = Logger.getLogger(EmailManager.class);
	
	/** 用于发送邮件线程池 */
	private static FJTaskRunnerGroup m_objExecutor = new FJTaskRunnerGroup(Integer.parseInt(Configuration.get("system.email.thread.pool.size", "10")));
	
	/**
	 * 取出发送者姓名
	 * @param strSender
	 * @return [0]发送者姓名，[1]发送者地址
	 */
	private static String[] getSenderName(String strSender){
		String[] strSenderName = new String[2];
		if (strSender == null){
			strSenderName[0] = strSenderName[1] = "";
		}else{
			int intIndex = strSender.indexOf('<');
			if (intIndex > 0){
				strSenderName[0] = strSender.substring(0, strSender.indexOf('<'));
				int intIndex1 = strSender.indexOf('>', intIndex);
				if (intIndex1 > 0){
					strSenderName[1] = strSender.substring(intIndex + 1, intIndex1);
				}else{
					strSenderName[1] = strSender.substring(intIndex + 1);
				}
			}else if (strSender != null){
				strSenderName[0] = strSender.trim();
				strSenderName[1] = strSenderName[0];
			}
		}
		return strSenderName;
	}
	
	/**
	 * 命令行邮件测试方法
	 * @param strArgs 参数，分别指定邮件标题，内容，接收方
	 */
	public static void main(String[] strArgs){
		try{
			Platform.setConfigFile("Config.properties");
			Platform.setLogConfigFile("LogConfig.xml");
			Platform.load();
			if (strArgs.length >= 3){
				System.out.println("\r\n向" + strArgs[2] + "发送邮件：" + strArgs[0]);
				EmailManager.sendEmail(strArgs[0], strArgs[1], strArgs[2]);
				// Sending is asynchronous, so without this wait the exit below could stop the JVM
				// before the mail goes out.
				EmailManager.waitEmailSendTask();
			}else{
				System.out.println("\r\n使用方法：java " + EmailManager.class.getName() + " 邮件标题 邮件内容 收件人");
			}
		}catch (Exception e){
			logger.fatal("发邮件异常。", e);
		}
		// Every path ends the JVM here with status 1, whether sending succeeded or not.
		System.exit(1);
	}
	
	/**
	 * 发送简单邮件
	 * @param strSubject
	 * @param strContentTxt
	 * @param strToAddresses
	 * @throws ECException
	 */
	public static void sendEmail(String strSubject, String strContentTxt, String strToAddresses) throws ECException{
		String strFromAddresses = Configuration.get("system.email.administrator", "system@shop.example");
		String strFromAddressess[] = getSenderName(strFromAddresses);
		// Resolves to the seven-argument (cc String, attachs List) overload, with no CC and no
		// attachments. The address and name come from splitting system.email.administrator.
		EmailManager.sendEmail(strSubject, strContentTxt, strFromAddressess[1], strFromAddressess[0], strToAddresses, null, null); //注意默认发件人
	}
	
	/**
	 * 发送简单邮件
	 * @param strSubject
	 * @param strContentTxt
	 * @param strFromAddresses
	 * @param strToAddresses
	 * @throws ECException
	 */
	public static void sendEmail(String strSubject, String strContentTxt, String strFromAddresses, String strToAddresses) throws ECException{
		EmailManager.sendEmail(strSubject, strContentTxt, strFromAddresses, null, strToAddresses, null, null);
	}
	
	/**
	 * 发送带单附件的简单邮件
	 * @param strSubject
	 * @param strContentTxt
	 * @param strFromAddresses
	 * @param strToAddresses
	 * @param attach 附件对象
	 * @throws ECException
	 */
	public static void sendEmail(String strSubject, String strContentTxt, String strFromAddresses, String strToAddresses, File attach) throws ECException{
		// attach is typed File, so this picks the File overload and not the List one.
		EmailManager.sendEmail(strSubject, strContentTxt, strFromAddresses, null, strToAddresses, attach);
	}
	
	/**
	 * 发送简单邮件
	 * @param strSubject
	 * @param strContentTxt
	 * @param strFromAddresses
	 * @param strSenderName
	 * @param strToAddresses
	 * @throws ECException
	 */
	public static void sendEmail(String strSubject, String strContentTxt, String strFromAddresses, String strSenderName, String strToAddresses) throws ECException{
		EmailManager.sendEmail(strSubject, strContentTxt, strFromAddresses, strSenderName, strToAddresses, null, null);
	}

	/**
	 * 发送带单附件的简单邮件
	 * @param strSubject
	 * @param strContentTxt
	 * @param strFromAddresses
	 * @param strSenderName
	 * @param strToAddresses
	 * @param attach 附件对象
	 * @throws ECException
	 */
	public static void sendEmail(String strSubject, String strContentTxt, String strFromAddresses, String strSenderName, String strToAddresses, File attach) throws ECException{
		// The single file is added as given, so a null File still yields a one-element list.
		List attachs = new ArrayList(); //发送带附件邮件
		attachs.add(attach);
		EmailManager.sendEmail(strSubject, strContentTxt, strFromAddresses, strSenderName, strToAddresses, null, attachs);
	}
	
	/**
	 * 邮件发送方法，可指定发送者地址
	 * @param strSubject 邮件主题，必填
	 * @param strContentTxt 文本邮件内容，必填
	 * @param strContentHtml 如果是html格式，填写html格式内容，否则为null 
	 * @param strSenderAddress 发件人地址，选填，默认为商城管理员邮箱
	 * @param strSenderName 发件人姓名，选填
	 * @param strToAddresses 收件人地址，逗号分隔开，必填
	 * @param strCcAddresses 抄送人地址，逗号分隔开，选填
	 * @param strBccAddresses 密送人地址，逗号分隔开，选填
	 * @param attachs 附件，类型是java.io.File
	 * @throws ECException 
	 */
	public static void sendEmail(String strSubject, String strContentTxt, String strContentHtml, String strSenderAddress, String strSenderName, String strToAddresses, String strCcAddresses, String strBccAddresses, List attachs) throws ECException{
		try{
			EmailSendTask emailSendTask = new EmailSendTask(strSubject, strContentTxt, strContentHtml, strSenderAddress, strSenderName, strToAddresses, strCcAddresses, strBccAddresses, attachs);
			// execute only queues the task and returns before any mail is sent. SMTP and address
			// errors in the task are logged there and never reach this caller. ECException means
			// only that building or queueing the task failed.
			m_objExecutor.execute(emailSendTask);
		}catch (Exception e){
			logger.error(e);
			throw new ECException(e);
		}
	}
	
	/**
	 * 邮件发送方法，发送者地址采用系统配置参数system.email.administrator
	 * @param strSubject
	 * 		邮件主题，必填
	 * @param strContentTxt
	 * 		文本邮件内容，必填
	 * @param strContentHtml
	 * 		如果是html格式，填写html格式内容，否则为null 
	 * @param strSenderName
	 * 		发件人姓名，选填
	 * @param strToAddresses
	 * 		收件人地址，逗号分隔开，必填
	 * @param strCcAddresses
	 * 		抄送人地址，逗号分隔开，选填
	 * @param strBccAddresses
	 * 		密送人地址，逗号分隔开，选填
	 * @param attachs
	 * 		附件，类型是java.io.File
	 * @throws ECException 
	 */
	public static void sendEmail(String strSubject, String strContentTxt, String strContentHtml, String strSenderName, String strToAddresses, String strCcAddresses, String strBccAddresses, List attachs) throws ECException{
		String strFromAddress = Configuration.get("system.email.administrator", "system@shop.example"); //默认发环境件地址
		if ((strSenderName == null) || (strSenderName.length() == 0)){
			String[] strFromAddressess = getSenderName(strFromAddress);
			strSenderName = strFromAddressess[0]; //取发送者姓名
			strFromAddress = strFromAddressess[1];
		}
		// The configured address is split into name and address only when no sender name is given.
		// Otherwise it is passed on exactly as configured, even in "Name <addr>" form.
		EmailManager.sendEmail(strSubject, strContentTxt, strContentHtml, strFromAddress, strSenderName, strToAddresses, strCcAddresses, strBccAddresses, attachs);
	}
	
	/**
	 * 邮件发送方法，可指定发送者地址
	 * @param strSubject
	 * 		邮件主题，必填
	 * @param strContentTxt
	 * 		邮件内容，文本格式，必填
	 * @param strSenderAddress
	 * 		发件人地址，选填，默认为商城管理员邮箱
	 * @param strSenderName
	 * 		发件人姓名，选填
	 * @param strToAddresses
	 * 		收件人地址，逗号分隔开，必填
	 * @param strCcAddresses
	 * 		抄送人地址，逗号分隔开，选填
	 * @param attachs
	 * 		附件，类型是java.io.File
	 * @throws ECException
	 */
	public static void sendEmail(String strSubject, String strContentTxt, String strSenderAddress, String strSenderName, String strToAddresses, String strCcAddresses, List attachs) throws ECException{
		try{
			EmailSendTask emailSendTask = new EmailSendTask(strSubject, strContentTxt, strSenderAddress, strSenderName, strToAddresses, strCcAddresses, attachs);
			// Same asynchronous rule as the nine-argument send. This seven-argument form carries
			// no HTML body and no BCC.
			m_objExecutor.execute(emailSendTask);
		}catch (Exception e){
			logger.error(e);
			throw new ECException(e);
		}
	}
	
	/**
	 * 邮件发送方法，不设抄送人
	 * @param strSubject
	 * 		邮件主题，必填
	 * @param strContentTxt
	 * 		文本邮件内容，必填
	 * @param strSenderAddress
	 * 		发件人地址，选填，默认为商城管理员邮箱
	 * @param strSenderName
	 * 		发件人姓名，选填
	 * @param strToAddresses
	 * 		收件人地址，逗号分隔开，必填
	 * @param attachs
	 * 		附件，类型是java.io.File
	 * @throws ECException 
	 */
	public static void sendEmail(String strSubject, String strContentTxt, String strSenderAddress, String strSenderName, String strToAddresses, List attachs) throws ECException{
		EmailManager.sendEmail(strSubject, strContentTxt, strSenderAddress, strSenderName, strToAddresses, null, attachs);
	}
	
	/**
	 * 邮件发送方法，不设发件人姓名和抄送人
	 * @param strSubject
	 * 		邮件主题，必填
	 * @param strContentTxt
	 * 		文本邮件内容，必填
	 * @param strSenderAddress
	 * 		发件人地址，选填，默认为商城管理员邮箱
	 * @param strToAddresses
	 * 		收件人地址，逗号分隔开，必填
	 * @param attachs
	 * 		附件，类型是java.io.File
	 * @throws ECException
	 */
	public static void sendEmail(String strSubject, String strContentTxt, String strSenderAddress, String strToAddresses, List attachs) throws ECException{
		EmailManager.sendEmail(strSubject, strContentTxt, strSenderAddress, null, strToAddresses, null, attachs);
	}
	
	/**
	 * 等待邮件异步发送任务完成
	 */
	public static void waitEmailSendTask(){
		try{
			// The first pause gives the task just queued time to become active. Without it the
			// count may still be zero, and the wait would return before sending starts.
			Thread.sleep(1000);
			// Polls once a second until the pool reports no active work. An interruption ends the
			// wait early.
			while (m_objExecutor.getActiveCount() > 0){
				Thread.sleep(1000);
			}
		}catch (Exception e){
			// 等待被中断时直接返回
		}
	}
}
