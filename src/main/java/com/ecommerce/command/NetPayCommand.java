/*
 * Drives online payments in two steps: executeRequestPay builds the provider request and exposes
 * its parameters and target URL to the page, and executeCallback handles the provider's return.
 * Both first load the configured IPayCallback by reflection through initPayCallback, then pick an
 * INetPay implementation from the p_type parameter through initNetPay. They store both objects in
 * instance fields that later steps of the same call read. The callback class name, callback URL
 * and provider table are static and shared by all instances.
 */
package com.ecommerce.command;

import com.business.util.ParamUtils;
import com.ecommerce.netpay.INetPay;
import com.ecommerce.netpay.IPayCallback;
import com.ecommerce.netpay.NetPayParams;
import com.ecommerce.netpay.NetYeePay;
import com.ecommerce.util.Configuration;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletRequest;

import org.apache.log4j.Logger;

/**
 * 在线支付处理的相关命令
 *
 */
public class NetPayCommand extends ParentCommand {

    private static final Logger logger = Logger.getLogger(NetPayCommand.class);

	protected IPayCallback m_objPayCallback;
	protected INetPay m_curNetPay;

	/**
	 * Both settings are read once when the class loads, so later configuration changes are not
	 * seen by this class.
	 */
	protected final static String m_strCallback = Configuration.get("app.netpay.callback.class");
	protected final static String m_strCallbackURL = Configuration.get("app.netpay.callback.url");
	
	/**
	 * Maps a p_type value to the INetPay class to create; "yeepay" is the only entry registered
	 * here.
	 */
	protected final static Map m_mapNetPay = new HashMap() ;

	static {
		m_mapNetPay.put("yeepay", NetYeePay.class) ;
	}

	public NetPayCommand() {
		super() ;
	}
	
	public NetPayCommand(ParentCommand parent) {
		super(parent) ;
	}

	/**
	 * 收款方在处理完支付请求后，系统自动将页面转向收款方的一个页面 (回调方法)。
	 * 这个页面将收到一串参数，商家可以根据自己的需要判断交易的状态，给用户显示一个结果页面。
	 */
	public String executeCallback() {
		Map v_netPayParams = null ;
		String v_strNetPayType = ParamUtils.getParameter(getRequest(), "p_type");

		//1. Init pay callback
		initPayCallback();
		// Without a callback nothing can handle the payment; initPayCallback has set "msg".
		if( m_objPayCallback == null ) return null;
		// A missing or unknown p_type still yields a provider, because initNetPay falls back to
		// NetYeePay.
		m_curNetPay = initNetPay(v_strNetPayType);

		v_netPayParams = new HashMap();

		v_netPayParams.put( "queryURL", getRequest().getQueryString() ); // 向Callback参数中加入Req的queryURL
		// Request parameters are added after queryURL, so a parameter literally named queryURL
		// would replace the raw query string; the values from getParameterMap are String arrays.
		v_netPayParams.putAll(( (ServletRequest) getRequest() ).getParameterMap()); 

		// 使用来自默认 或者 用户自定义的Callback接口方法，进行处理。
		String v_strFailInfo = m_curNetPay.payCallback(v_netPayParams, m_objPayCallback);
		
		// Only a status of 1 counts as verified and complete; any other value is logged together
		// with the failure text, and null is returned.
		if( m_curNetPay.completeStatus() == 1 ) {
			// Verify was success and order was complete.
			return "success";
		} else {
			// Fail to verify or for other reason.
			logger.info(new StringBuffer("回调方法收到不成功消息:").append(v_strFailInfo).toString());
		    return null;
		}
	}

	/**
	 * 支付前，产生支付请求，得到请求URL，然后转向该URL进行支付。
	 */
	public String executeRequestPay() {
		String v_strNetPayType = ParamUtils.getParameter(getRequest(), "p_type");
		
		try {
			initPayCallback();
			if( m_objPayCallback == null) {
				// Do nothing 
			} else {
				if( m_strCallbackURL == null ) {
					logger.error("获取Callback URL 配置路径失败！请检查app.netpay.callback.url 是否已经配置！");
				} else {
					// The servlet parameter map is immutable, so it is copied into a HashMap
					// before callbackURL is added to it.
					Map v_parameters = ( (ServletRequest) getRequest() ).getParameterMap();
					Map v_netPayParams = new HashMap(v_parameters);

					//1. Init payment
					m_curNetPay = initNetPay(v_strNetPayType);
					logger.info(new StringBuffer("【Net Pay】Starting ").append(m_curNetPay.getNetPayName()).append(" Net Pay Request....").toString());
				
					//2. set call back URL and request net payment parameters
					v_netPayParams.put( "callbackURL", m_strCallbackURL );
			
					NetPayParams v_params = new NetPayParams(v_netPayParams);
					// The provider turns the merged parameters into the fields of its payment
					// request, which the view receives as "parameters" along with "actionURL".
					Map v_requestParams = m_curNetPay.payRequest(v_params);
				
					getRequest().setAttribute("parameters", v_requestParams);
					getRequest().setAttribute("actionURL", m_curNetPay.getNetPayRequestURL());
					return "success";
				}
			}
		} catch (Exception e) {
            // The provider's own error message is logged and also shown to the user through "msg".
            logger.error(new StringBuffer("支付失败，异常信息：").append(e.getMessage()).append(" 错误信息：").append(m_curNetPay.getErrorMessage()).toString());
			getRequest().setAttribute("msg", m_curNetPay.getErrorMessage());
		}
		// Reached when no callback could be loaded, when the callback URL is not configured, or
		// when the request failed.
		return null;
	}

	/**
	 * 初始化在线支付类型用于产生INetPay实例
	 */
	protected INetPay initNetPay(String strPayType) {
		try {
			// Creates a new instance on each call; an unknown type finds no class, and the
			// resulting exception is caught like any other reflection failure.
			return (INetPay) ( (Class) m_mapNetPay.get(strPayType) ).newInstance() ;
		} catch(Exception e) {
			logger.error(new StringBuffer("InitPayType - Not found the pay type:").append(strPayType).append(" Error:").append(e.getMessage()).toString());
			return new NetYeePay();			
		}
	}

	/**
	 * 初始化PayCallback接口实例，如果无法初始化，则置为null。
	 */
	protected void initPayCallback() {
		try {
			// A null or empty class name is handled like a failed load, by throwing into the same
			// catch.
			if( m_strCallback != null && m_strCallback.length() > 0) {
				Class v_objClass = Class.forName(m_strCallback);
				Object v_object = v_objClass.newInstance();
				if (v_object instanceof IPayCallback ) {
					m_objPayCallback = (IPayCallback) v_object;
				} else {
					throw new InstantiationException("InitPayCallback - The Callback class must implements #{com.ecommerce.netpay.IPayCallback}.");
				}
			} else {
				throw new InstantiationException("InitPayCallback - Not Found the callback class config.");
			}
		} catch (Exception e) {
			// On any failure the reason is both logged and placed in "msg", and the field is reset
			// to null so that callers can test for it.
			String v_msg = new StringBuffer("NetPay Error: 初始化PayCallback出错，可能是如下原因：\n")
									.append("1. 请检查config中app.netpay.callback.class是否已配置；\n")
									.append("2. 确认该class已经存在，并且该类实现com.ecommerce.netpay.IPayCallback接口；异常信息：")
									.append(e.getMessage())
									.toString();
			logger.error( v_msg );
			getRequest().setAttribute("msg", v_msg);
			m_objPayCallback = null;
		}
	}

}
