package com.ecommerce.netpay;

import com.ecommerce.data.Transactions;
import com.ecommerce.util.ECException;

import java.util.Map;

/**
 * <code>INetPay.java</code> Class
 * <p>
 * 该接口为所有支付平台接口定义标准，所有增加接入的支付平台必须来自接本接口<br>
 * 即：如果要增加一个支付平台，它必须实现本接口
 */
public interface INetPay {
	/** 支付失败 */
	public static final int PAY_FAILURE = 0;
	/** 支付成功 */
	public static final int PAY_SUCCESS = 1;
	/** 支付结果未定 */
	public static final int PAY_UNKNOW = 2;

	/**
	 * 返回支付结果状态
	 * <p>
	 * 本方法主要针对本次支付完成后，平台支付是否成功
	 * <p>
	 * 如果为支付成功，则接下来的业务不受本方法影响
	 * <p>
	 * 如果为支付失败，接下来的附近处理应把业务系统转入相关的支付失败事务逻辑上
	 * 
	 * @return int PAY_FAILURE,PAY_SUCCESS
	 */
	public int completeStatus();

	/**
	 * 返回回调时的相关参数
	 * <p>
	 * 由系统回调支付平台时，支付平台会回传必要的相关参数
	 * <p>
	 * 本方法可以在支付平台回调时的某中间流程进行调用
	 * 
	 * @return NetPayParams
	 */
	public NetPayParams getCallbackParams();

	/**
	 * 返回支付平台返回错误消息
	 * 
	 * @return String
	 */
	public String getErrorMessage();

	/**
	 * 返回支付平台名称
	 * 
	 * @return String
	 */
	public String getNetPayName();

	/**
	 * 返回提交到支付平台所需要的请求URL
	 * 
	 * @return String
	 */
	public String getNetPayRequestURL();

	/**
	 * 支付平台回调服务
	 * <p>
	 * 本方法从指定的IPayCallback 适配器当中，获取处理过程中所需要的相关逻辑等
	 * <p>
	 * 平台回调所需要的参数定义来自：<code>NetPayParams</code>声明
	 * <p>
	 * 平台回调时发生的任何错误，通过 <code>getErrorMessage</code>返回
	 * 
	 * @param in_mapParams
	 *            Map 必要的相关参数定义
	 * @param inIPayCallback
	 *            IPayCallback 支付平台的回调适配器
	 * @see getErrorMessage
	 * 
	 * @return String 返回的消息文字
	 */
	public String payCallback(Map in_mapParams, IPayCallback inIPayCallback);

	/**
	 * 支付平台请求服务
	 * <p>
	 * 本方法返回所有支付平台接口所需的请求 Map参数
	 * <p>
	 * 请求所需的必要的参数定义来自：<code>NetPayParams</code>声明
	 * <p>
	 * 全部参数可以直接 post等先提交到支付平台进行支付或其他业务处理
	 * 
	 * @param in_oNetPayParams
	 *            NetPayParams 相关的参数
	 * @see completeStatus
	 * @throws ECException
	 * @return Map 支付平台处理结果消息Map集合
	 */
	public Map payRequest(NetPayParams in_oNetPayParams) throws ECException;

	/**
	 * 返回相关的交易Transactions记录
	 * 
	 * @return Transactions
	 */
	public Transactions payTransactions();

}
