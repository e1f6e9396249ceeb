/*
 * Sends one email message as a task run by an FJTaskRunnerGroup pool. A constructor stores the
 * subject, bodies, sender, recipient lists and attachment files, and run() later reads the SMTP
 * settings from Configuration, builds a multipart MIME message and delivers it over an
 * authenticated SMTP connection. Nothing is sent unless system.email.enabled is "true" and a To
 * list is present. Failures never reach the caller: run() logs them and the task ends.
 */
package com.ecommerce.util;

import EDU.oswego.cs.dl.util.concurrent.FJTask;
import EDU.oswego.cs.dl.util.concurrent.FJTaskRunnerGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.AuthenticationFailedException;
import javax.mail.BodyPart;
import javax.mail.Message.RecipientType;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.log4j.Logger;

/**
 * <p>
 * Desc 邮件发送任务
 * <br>
 * <br>这里邮件可以发送附件，附件为本地文件
 */
public class EmailSendTask extends FJTask{
	private static final Logger logger = Logger.getLogger(EmailSendTask.class);
	
	/**
	 * Fields start as empty strings, but the constructors overwrite them with whatever they
	 * receive, null included, so run() checks each optional one for both null and empty.
	 */
	private String m_strSubject = "";
	
	private String m_strContentTxt = "";
	
	private String m_strContentHtml = "";
	
	private String m_strSenderAddress = "";
	
	private String m_strSenderName = "";
	
	private String m_strToAddresses = "";
	
	private String m_strCcAddresses = "";
	
	private String m_strBccAddresses = "";
	
	/** 附件，类型是java.io.File */
	private List m_lstAttachs = null;
	
	/**
	 * Builds its own pool sized by system.email.thread.pool.size, queues one sample HTML message
	 * with an empty attachment list and calls stats(); it does not wait for the send to finish.
	 */
	public static void main(String[] strArgs) {
		Platform.setConfigFile("config.properties");
		Platform.setLogConfigFile("config.xml");
		try{
			Platform.load();
			
			FJTaskRunnerGroup objExecutor = new FJTaskRunnerGroup(Integer.parseInt(Configuration.get("system.email.thread.pool.size", "10")));
			objExecutor.execute(new EmailSendTask("测试主题", "测试内容", "带html的<b>测试内容</b>", "test@shop.example", "测试邮箱","test1@shop.example","test2@shop.example","test3@shop.example",new ArrayList()));
			objExecutor.stats();
		}catch (Exception e){
			logger.fatal("异常。", e);
		}
	}
	
	/**
	 * @param strSubject
	 * @param strContentTxt
	 * @param strSenderAddress
	 * @param strSenderName
	 * @param strToAddresses
	 * @param strCcAddresses
	 * @param lstAttachs
	 */
	public EmailSendTask(String strSubject, String strContentTxt, String strSenderAddress, String strSenderName, String strToAddresses, String strCcAddresses, List lstAttachs){
		// The HTML body and BCC list keep their empty defaults here, so run() takes the plain-text
		// path and sets no BCC recipients.
		m_strSubject = strSubject;
		m_strContentTxt = strContentTxt;
		m_strSenderAddress = strSenderAddress;
		m_strSenderName = strSenderName;
		m_strToAddresses = strToAddresses;
		m_strCcAddresses = strCcAddresses;
		m_lstAttachs = lstAttachs;
	}
	
	/**
	 * 简单邮件发送功能，可发送Html格式邮件<br>
	 * 
	 * @param strSubject,邮件标题
	 * @param strContentTxt,邮件内容
	 * @param strContentHtml,html格式
	 * @param strSenderAddress,邮件地址
	 * @param strSenderName,
	 * @param strToAddresses
	 * @param strCcAddresses
	 * @param strBccAddresses
	 * @param lstAttachs
	 */
	public EmailSendTask(String strSubject, String strContentTxt, String strContentHtml, String strSenderAddress, String strSenderName, String strToAddresses, String strCcAddresses, String strBccAddresses, List lstAttachs){
		m_strSubject = strSubject;
		m_strContentTxt = strContentTxt;
		m_strContentHtml = strContentHtml;
		m_strSenderAddress = strSenderAddress;
		m_strSenderName = strSenderName;
		m_strToAddresses = strToAddresses;
		m_strCcAddresses = strCcAddresses;
		m_strBccAddresses = strBccAddresses;
		m_lstAttachs = lstAttachs;
	}
	
	public void run(){
		String strEnabled = Configuration.get("system.email.enabled");
		// Only "true", in any letter case, enables sending; any other value, or no value at all,
		// makes the task do nothing.
		if ((strEnabled != null) && (strEnabled.equalsIgnoreCase("true"))){
			String strHost = Configuration.get("system.email.smtp.host"); //邮件服务器
			String strUsername = Configuration.get("system.email.smtp.username"); //邮件服务器登录名称
			String strPassword = Configuration.get("system.email.smtp.password");//邮件服务器登录密码
			// An empty or null To list ends the task before any session or connection is made.
			if ((m_strToAddresses == null) || (m_strToAddresses.length() == 0)){
				return;
			}
			try{
				if ((m_strSenderAddress == null) || (m_strSenderAddress.length() == 0)){
					m_strSenderAddress = Configuration.get("system.email.administrator"); //如没有设置邮件发送者地址，则用默认邮件地址
				}

				Properties props = new Properties();
				props.put("mail.smtp.host", strHost);//使用邮件服务器
				props.put ("mail.smtp.auth", "true");//设置SMTP验证用户名、密码
				// getDefaultInstance returns one session shared across the JVM, whose properties
				// are fixed by the first call; strHost is still passed to connect explicitly.
				Session session = Session.getDefaultInstance(props,null);
				session.setDebug(false);
				MimeMessage msg = new MimeMessage(session);
				msg.setSubject(m_strSubject); //邮件主题
				BodyPart mdp = new MimeBodyPart();
				// Each setText or setContent call replaces the part's content, so in the HTML
				// branch the part ends up holding only the HTML, as text/html with the GB2312
				// charset.
				if ((m_strContentHtml == null) || (m_strContentHtml.length() == 0)){
					mdp.setText(m_strContentTxt); 
				}else{ //邮件内容为Html格式
					mdp.setText(m_strContentTxt);
					mdp.setContent(m_strContentTxt,"text/plain;charset=GB2312"); 
					mdp.setContent(m_strContentHtml, "text/html;charset=GB2312");
				}
				// The body is always wrapped in a multipart, even when no attachments follow, so
				// the text part always comes first.
				Multipart mp = new MimeMultipart();
				mp.addBodyPart(mdp);
				//添加附件
				if (m_lstAttachs != null){
					// Every list element must be a java.io.File; any other type raises a
					// ClassCastException, which the catch below logs, and the whole message is
					// dropped.
					for (int intIndex = 0; intIndex < m_lstAttachs.size(); intIndex++){
						File objAttach = (File)m_lstAttachs.get(intIndex);
						BodyPart mdp2 = new MimeBodyPart();
						FileDataSource objFileDataSource = new FileDataSource(objAttach);
						mdp2.setDataHandler(new DataHandler(objFileDataSource));
						//中文附件名处理
						mdp2.setFileName(Utility.convertCharset(objFileDataSource.getName(), "GB2312", "ISO-8859-1"));
						mp.addBodyPart(mdp2);
					}
				}
				msg.setContent(mp);//设置邮件文件内容
				msg.setSentDate(new Date());
				// With a non-empty sender name, the two-argument constructor replaces the plain
				// address so the From header also carries the name.
				InternetAddress fromAddress = new InternetAddress(m_strSenderAddress);
				if ((m_strSenderName != null) && (m_strSenderName.length() > 0)){
					fromAddress = new InternetAddress(m_strSenderAddress, m_strSenderName); //设置发送者姓名和地址
				}
				msg.setFrom(fromAddress);
				// Non-strict parsing splits the comma-separated list; a malformed address throws
				// and ends the task through the catch below.
				InternetAddress[] toAddresses = InternetAddress.parse(m_strToAddresses,false);
				msg.setRecipients(RecipientType.TO,toAddresses);//设置收件人列表
				//设置抄送邮件地址
				if ((m_strCcAddresses != null) && (m_strCcAddresses.length() != 0)){
					InternetAddress[] ccAddresses = InternetAddress.parse(m_strCcAddresses,false);
					msg.setRecipients(RecipientType.CC, ccAddresses);
				}
				//设置暗抄邮件地址
				if ((m_strBccAddresses != null) && (m_strBccAddresses.length() != 0)){
					InternetAddress[] bccAddresses = InternetAddress.parse(m_strBccAddresses,false);
					msg.setRecipients(RecipientType.BCC, bccAddresses);
				}
				// saveChanges updates the MIME headers from the content set above and has to run
				// before the message is sent.
				msg.saveChanges();//保存邮件内容
				Transport trans = session.getTransport("smtp");
				// system.email.smtp.port：邮件服务器端口，默认25
				trans.connect(strHost, Configuration.get("system.email.smtp.port", 25), strUsername, strPassword);
				try{
					// getAllRecipients joins the TO, CC and BCC lists, which is how BCC recipients
					// receive the message; closing in finally frees the connection even when the
					// send fails.
					trans.sendMessage(msg, msg.getAllRecipients());
				}finally{
					trans.close();
				}
			}catch (AuthenticationFailedException e){
				logger.fatal(new StringBuffer("邮件服务器:").append(strHost).append("用户:").append(strUsername).append("验证失败，请检查config.properties中的system.email.smtp.username和system.email.smtp.password设置，以及邮件服务器上的转发权限设置。").toString());
			}catch (Exception e){
				logger.fatal("邮件发送线程异常。", e);
			}
		}
	}
}
