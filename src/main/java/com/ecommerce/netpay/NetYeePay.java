/*
 * Connects the shop's payment flow to an online payment platform: payRequest turns a NetPayParams
 * into the platform's field map plus an HMAC signature and picks the request URL from
 * configuration, while payCallback verifies the platform's signed notification, records the
 * outcome and hands verified successful payments to an IPayCallback. Merchant id and signing key
 * come from Configuration under keys built from the platform name and an account name. That
 * account name travels to the platform inside the pa_MP extension field and comes back as r8_MP,
 * which lets the callback find the same key. Status, error message, callback parameters and
 * request URL are instance state set by these two calls, so the getters reflect the latest call on
 * this instance.
 */
package com.ecommerce.netpay;

import com.ecommerce.data.Transactions;
import com.ecommerce.util.Configuration;
import com.ecommerce.util.ECException;
import com.yeepay.PaymentForOnlineService;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * <code>NetYeePay.java</code> Class
 * <p>
 * 本类接入支付平台中的"易宝支付"平台,所有易宝初始化时配置都必须来自此类 <p>
 * 
 * 支付平台处理时所需要的IPayCallback 回调接口，<br>
 * 本类使用<code>payCallback</code>(Map,IPayCallback) 回调方法，<br>
 * 由参数提供的 IPayCallback 实现类完成回调处理.<br>
 * 出错时的消息通过 <code>getErrorMessage</code>方法返回，回调方法返回固定的字符串：success。<br>
 * 
 * @see com.ecommerce.netpay.IPayCallback#payCallback(INetPay, int)
 */
public class NetYeePay implements INetPay {
	/**
	 * Logger for this class
	 */
	private static final Logger logger = Logger.getLogger(NetYeePay.class);

	/** 本平台的名称常量定义 */
	public static final String NET_PAY_NAME = "yeepay";

	/** 本次平台更新数据实例对应的交易记录 */
	protected Transactions m_objTransactions;

	/** 当前平台支付状态 */
	protected int PAY_STATUS;

	/** 错误消息 */
	protected String m_strErrorMessage;

	/** 本次处理时回调消息参数 */
	protected Map m_mapCallbackParams = new HashMap();

	/** 本次支付请求的地址 */
	protected String m_strRequestURL;

	/** 
	 * 返回本次支付处理状态
	 * 
	 * @see com.ecommerce.netpay.INetPay#completeStatus()
	 */
	public int completeStatus() {
		// PAY_STATUS starts at 0, which equals PAY_FAILURE, and only payCallback changes it, so
		// before a callback this reports failure.
		return PAY_STATUS;
	}

	/**
	 * 指定的相关编码的值
	 * 
	 * @param in_strOriginParams
	 * @param in_strCoc
	 */
	protected String convertParamCode(String in_strOriginParams,
			String in_strCoc) {
		// Finds the named field in a raw query string and returns its value URL-decoded as GBK.
		// Example: in "a=1&r5_Pid=abc&x=2" the name is found at 4, the value starts 4+6+1=11
		// characters in, after the "=", and "abc" is cut before the next "&" and decoded.
		int iStart = in_strOriginParams.indexOf(in_strCoc);
		// A name that is not found (-1) or is found at the very start (0) gives an empty string.
		if (iStart <= 0)
			return "";
		String strCoc = in_strOriginParams.substring(iStart + in_strCoc.length()
				+ 1);
		// If no "&" follows the value, iStart is -1, so substring throws inside the try and the
		// catch returns an empty string, as it does for a decoding failure.
		iStart = strCoc.indexOf("&");
		try {
			strCoc = URLDecoder.decode(strCoc.substring(0, iStart), "GBK");
		} catch (Exception e) {
			return "";
		}
		return strCoc;
	}

	/**
	 * 该实现指定需要发送给易宝支付平台请求的相关地址
	 * 
	 * @param in_iIsSplit
	 *            是否使用智能拆分
	 */
	protected String getAuthorizationURL(boolean in_iIsSplit) {
		String strURL_ID = "";
		// The split flag only chooses which of two configuration keys is read; the fixed URL is
		// passed as the second argument of Configuration.get for either key.
		if (!in_iIsSplit) {
			strURL_ID = "app.netpay.yeepay.authorization.url";
		} else {
			strURL_ID = "app.netpay.yeepay.splitAuthorization.url";
		}
		return Configuration.get(strURL_ID,
				"https://www.yeepay.com/app-merchant-proxy/node");
	}

	/**
	 * 返回最后一次支付的返回消息对应的参数Map
	 * <p>
	 * 
	 * @see com.ecommerce.netpay.INetPay#getCallbackParams() 该方法用来获取最后一次该接口返回消息时<br>
	 *      相关参数，每次返回一个新的<code>NetPayParams</code>实例
	 * @return NetPayParams
	 */
	public NetPayParams getCallbackParams() {
		// The new NetPayParams keeps m_mapCallbackParams itself rather than a copy, so later
		// callbacks on this instance show through objects returned earlier.
		return new NetPayParams(m_mapCallbackParams);
	}

	/**
	 * 如果在某个过程中发生出错，可用该方法获取到和该认证接口对应的错误消息
	 * 
	 * @see com.ecommerce.netpay.INetPay#getErrorMessage()
	 * @return String
	 */
	public String getErrorMessage() {
		return m_strErrorMessage;
	}

	/**
	 * 该实现返回的支付平台名称
	 * 
	 * @see com.ecommerce.netpay.INetPay#getNetPayName()
	 */
	public String getNetPayName() {
		return NET_PAY_NAME;
	}

	/**
	 * 该实现指定需要发送给易宝支付平台请求的相关地址
	 * 
	 * @see com.ecommerce.netpay.INetPay#getNetPayRequestURL()
	 */
	public String getNetPayRequestURL() {
		return m_strRequestURL;
	}

	/**
	 * 支付KEY
	 * 
	 * @param in_strNetPayName
	 *            String
	 */
	protected String getPayKey(String in_strNetPayName) {
		// A usable account name gets a trailing dot, so "shopA" gives the key
		// "app.netpay.yeepay.shopA.key", while an empty name gives "app.netpay.yeepay.key".
		if (in_strNetPayName != null && in_strNetPayName.length() > 0
				&& !in_strNetPayName.equalsIgnoreCase("null")) {
			in_strNetPayName = in_strNetPayName + ".";
		}
		return Configuration.get("app.netpay." + this.getNetPayName() + "."
				+ in_strNetPayName + "key");
	}

	/**
	 * 支付商家ID标识ID
	 * 
	 * @param in_strNetPayName
	 *            String
	 */
	protected String getPayMerID(String in_strNetPayName) {
		// Same key scheme as getPayKey but ending in "mid", so the merchant id and the key for one
		// account name sit side by side in configuration.
		if (in_strNetPayName != null && in_strNetPayName.length() > 0
				&& !in_strNetPayName.equalsIgnoreCase("null")) {
			in_strNetPayName = in_strNetPayName + ".";
		}
		return Configuration.get("app.netpay." + this.getNetPayName() + "."
				+ in_strNetPayName + "mid");
	}

	/**
	 * @param in_Params
	 */
	protected Map initYeePayParams(NetPayParams in_Params) {
		// Copies the request fields into the platform's field names and fills defaults for
		// command, currency, SAF, period, unit and response flag. p1_MerId is the configured
		// merchant id looked up from the P_MERID value, not that value itself.
		Map mapParams = new HashMap();
		String p0_Cmd = in_Params.get(NetPayParams.P_CMD, "Buy");
		String p1_MerId = this.getPayMerID(in_Params.get(NetPayParams.P_MERID,
				""));
		String p2_Order = in_Params.get(NetPayParams.P_ORDERID, "");
		String p3_Amt = in_Params.get(NetPayParams.P_CHARGEDAMT, "");
		String p4_Cur = in_Params.get(NetPayParams.P_CNRRENCY, "CNY");
		String p5_Pid = in_Params.get(NetPayParams.P_PRODUCTNAME, "");
		String p8_Url = in_Params.get(NetPayParams.P_CALLBACKURL, "");
		String p6_Pcat = in_Params.get(NetPayParams.P_CAT, "");
		String p7_Pdesc = in_Params.get(NetPayParams.P_PRODESC, "");
		mapParams.put("p0_Cmd", p0_Cmd);
		mapParams.put("p1_MerId", p1_MerId);
		mapParams.put("p2_Order", p2_Order);
		mapParams.put("p3_Amt", p3_Amt);
		mapParams.put("p4_Cur", p4_Cur);
		mapParams.put("p5_Pid", p5_Pid);

		// p_exts,p_bankID,p_SAF
		String pa_MP = in_Params.get(NetPayParams.P_EXTS, "");
		String p8_FrpId = in_Params.get(NetPayParams.P_BANKID, "");
		String p9_SAF = in_Params.get(NetPayParams.P_SAF, "0");
		if (pa_MP != null && pa_MP.length() > 0) {
			pa_MP += ",";
		}
		// pa_MP carries the caller's extension text followed by the account fields, so the
		// callback can rebuild them with loadCallbackParams. Example: empty extensions, merchant
		// "shopA" and key "acct1" give "p_payMerID:shopA,p_payKey:acct1,p_payName:yeepay".
		pa_MP += NetPayParams.P_MERID
				+ ":"
				+ in_Params.get(NetPayParams.P_MERID, "");
		pa_MP += ",";
		pa_MP += NetPayParams.P_PAYKEY
				+ ":"
				+ in_Params.get(NetPayParams.P_PAYKEY, "");
		pa_MP += ",";
		pa_MP += NetPayParams.P_PAYNAME + ":" + getNetPayName();
		mapParams.put("p8_Url", p8_Url);
		mapParams.put("p6_Pcat", p6_Pcat);
		mapParams.put("p7_Pdesc", p7_Pdesc);
		mapParams.put("pa_MP", pa_MP);
		mapParams.put("p8_FrpId", p8_FrpId);
		mapParams.put("p9_SAF", p9_SAF);

		// p_details,p_autoSplit
		String pa_Details = in_Params.get(NetPayParams.P_DETAILS, "");
		String pc_AutoSplit = in_Params.get(NetPayParams.P_AUTOSPLIT, "");
		mapParams.put("pa_Details", pa_Details);
		mapParams.put("pc_AutoSplit", pc_AutoSplit);

		// Setting the URL here is a side effect; getNetPayRequestURL returns null until payRequest
		// has run.
		this.m_strRequestURL = getAuthorizationURL("1".equals(pc_AutoSplit));

		// p_period,p_Unit,p_needResponse
		String pm_Period = in_Params.get(NetPayParams.P_PERIOD, "365");
		String pn_Unit = in_Params.get(NetPayParams.P_UNIT, "day");
		String pr_NeedResponse = in_Params.get(NetPayParams.P_NEEDRESPONSE,
				"1");
		String py_IsYeePayName = "1";
		mapParams.put("py_IsYeePayName", py_IsYeePayName);
		mapParams.put("pm_Period", pm_Period);
		mapParams.put("pn_Unit", pn_Unit);
		mapParams.put("pr_NeedResponse", pr_NeedResponse);

		// hmac
		String payMerKey = getPayKey(in_Params.get(NetPayParams.P_PAYKEY, ""));
		
		String hmac =
		"";
		// The signature is computed last, over values already placed in the map. Both branches
		// pass sixteen strings ending with the configured key, but the split branch passes the
		// detail, split, unit, response, name-flag and period values in place of category, SAF and
		// extension fields, so the fields sent and the fields signed must be kept matched when
		// either changes.
		if("1".equals(pc_AutoSplit)){
			hmac =PaymentForOnlineService.getReqMd5HmacForOnlinePayment(p0_Cmd,
					p1_MerId, p2_Order, p3_Amt, p4_Cur, p5_Pid, p8_Url, p7_Pdesc,
					p8_FrpId, pa_Details, pc_AutoSplit, pn_Unit,
					pr_NeedResponse,py_IsYeePayName, pm_Period ,payMerKey);
		}else{
			hmac = PaymentForOnlineService.getReqMd5HmacForOnlinePayment(p0_Cmd,
					p1_MerId, p2_Order, p3_Amt, p4_Cur, p5_Pid, p6_Pcat, p7_Pdesc,
					p8_Url, p9_SAF, pa_MP, pm_Period, pn_Unit,
					pr_NeedResponse, p8_FrpId, payMerKey);	
		}
		mapParams.put(NetPayParams.P_HMAC, hmac);
		return mapParams;
	}

	/**
	 * 解析 "名称:值,名称:值" 形式的扩展信息到回调参数中
	 * 
	 * @param strPams
	 */
	protected void loadCallbackParams(String strPams) {
		// Only null returns early; an empty string splits into one empty item, which is skipped
		// below.
		if (strPams == null) {
			return;
		}
		String[] strParams = strPams.split(",");
		for (int i = 0; i < strParams.length; i++) {
			String strTmp = String.valueOf(strParams[i]);
			// Each item splits on ":"; items without a value are skipped and anything after a
			// second ":" is dropped, so "p_payKey:a:b" stores "a". A later item with the same name
			// replaces an earlier one.
			String[] strT = strTmp.split(":");
			if (strT == null || strT.length <= 1)
				continue;
			if (strT[1] == null || strT[1].length() <= 0)
				continue;
			m_mapCallbackParams.put(strT[0], strT[1]);
		}
	}

	/**
	 * 将 <code>in_oParameter</code> 转换成
	 * <code>String</code>表示，如果结果为null，则返回<code>in_strElse</code>
	 * 
	 * @param in_objParameter
	 *            参数
	 * @param in_strElse
	 *            默认值
	 * @return String
	 */
	protected String paramToString(final Object in_objParameter,
			final String in_strElse) {
		// A missing value, an empty string or the text "null" in any case yields the default.
		if (in_objParameter == null
				|| String.valueOf(in_objParameter).length() <= 0
				|| in_objParameter.toString().equalsIgnoreCase("null")) {
			return in_strElse;
		}
		// A String[] value, as request parameter maps hold, yields its first element.
		if (in_objParameter instanceof String[]
				&& ((String[]) in_objParameter).length > 0) {
			return ((String[]) in_objParameter)[0];
		}
		return String.valueOf(in_objParameter);
	}

	/**
	 * 该方法上接支付平台的回调消息<br>
	 * 本方法使用易宝提供的方式验证回调签名，判断支付是否成功<br>
	 * 签名有效且扣款结果为成功时，由 IPayCallback 决定是否进行处理；否则设置错误消息
	 * 
	 * @see com.ecommerce.netpay.INetPay#payCallback(Map,IPayCallback)
	 * @param in_mapParams
	 *            Map
	 * @param in_IPayCallback
	 *            IPayCallback
	 */
	public String payCallback(Map in_mapParams, IPayCallback in_IPayCallback) {
		// Every path returns "success", so the platform is acknowledged whether or not
		// verification passed; the outcome is reported through completeStatus and getErrorMessage
		// instead.
		String strReturn = "success";
		String p1_MerId = paramToString(in_mapParams.get("p1_MerId"), "");
		String r0_Cmd = paramToString(in_mapParams.get("r0_Cmd"), "");
		String r1_Code = paramToString(in_mapParams.get("r1_Code"), "");
		String r2_TrxId = paramToString(in_mapParams.get("r2_TrxId"), "");
		String r3_Amt = paramToString(in_mapParams.get("r3_Amt"), "0.0d");
		String r4_Cur = paramToString(in_mapParams.get("r4_Cur"), "");
		String p5_Pid = paramToString(in_mapParams.get("r5_Pid"), "");
		String r6_Order = paramToString(in_mapParams.get("r6_Order"), "");
		String r7_Uid = paramToString(in_mapParams.get("r7_Uid"), "");
		String r8_MP = paramToString(in_mapParams.get("r8_MP"), "");
		String r9_BType = paramToString(in_mapParams.get("r9_BType"), "");
		String hmac = paramToString(in_mapParams.get("hmac"), "");
		String ipaddres = paramToString(in_mapParams.get("ipaddres"), "");
		String rp_PayDate = paramToString(in_mapParams.get("rp_PayDate"), "");
		// String.valueOf turns a missing entry into "null", in which convertParamCode finds
		// nothing, so the product name becomes empty.
		String queryURL = String.valueOf(in_mapParams.get("queryURL"));
		
		// Runs before the puts below, so those callback fields replace any same-named key parsed
		// from r8_MP, such as p_payMerID; and before the key is resolved from the account segment
		// (p_payKey) that signed the request and came back in r8_MP.
		this.loadCallbackParams(r8_MP);

		// The key is resolved from the p_payKey account name carried back in r8_MP, so it depends
		// on loadCallbackParams having run first.
		String payKey = getPayKey(paramToString(m_mapCallbackParams
				.get(NetPayParams.P_PAYKEY), ""));
		
		// 商品名称从原始查询串中按 GBK 解码获取
		String r5_Pid = convertParamCode(queryURL, "r5_Pid");
		
		// The signature check uses the GBK-decoded product name taken from the raw query, not the
		// r5_Pid map entry read above.
		boolean isPaidSucc = PaymentForOnlineService
				.verifyCallback(hmac, p1_MerId, r0_Cmd, r1_Code, r2_TrxId,
						r3_Amt, r4_Cur, r5_Pid, r6_Order, r7_Uid, r8_MP,
						r9_BType, payKey);
		logger.info("==============本次支付完成====================");
		logger.info("商户密钥 p1_MerId ：" + p1_MerId);
		// These puts let IPayCallback.payCallback read merchant, command, amount, currency,
		// product and order id through getCallbackParams.
		m_mapCallbackParams.put(NetPayParams.P_MERID, p1_MerId);
		logger.info("业务类型 r0_Cmd ：" + r0_Cmd);
		m_mapCallbackParams.put(NetPayParams.P_CMD, r0_Cmd);
		logger.info("扣款结果 r1_Code ：" + r1_Code);
		logger.info("易宝交易流水号 r2_TrxId ：" + r2_TrxId);
		logger.info("扣款金额 r3_Amt ：" + r3_Amt);
		m_mapCallbackParams.put(NetPayParams.P_CHARGEDAMT, r3_Amt);
		logger.info("交易币种 r4_Cur ：" + r4_Cur);
		m_mapCallbackParams.put(NetPayParams.P_CNRRENCY, r4_Cur);
		logger.info("商品 r5_Pid ：" + r5_Pid);
		m_mapCallbackParams.put(NetPayParams.P_PRODUCTNAME, r5_Pid);
		logger.info("商户订单号 r6_Order ：" + r6_Order);
		m_mapCallbackParams.put(NetPayParams.P_ORDERID, r6_Order);
		logger.info("易宝会员ID r7_Uid ：" + r7_Uid);
		logger.info("商家扩展信息 r8_MP ："+r8_MP);
		logger.info("交易结果返回类型 r9_BType ：" + r9_BType);
		logger.info("交易签名串 hmac ：" + hmac);
		logger.info("易宝返回IP：" + ipaddres);
		logger.info("支付时间：rp_PayDate" + rp_PayDate);
		logger.info("支付结果：" + isPaidSucc);

		// Success needs both a valid signature and result code "1"; only then is the IPayCallback
		// consulted, and isNeedHandle decides whether its payCallback runs with this instance and
		// PAY_SUCCESS.
		if (isPaidSucc && "1".equals(r1_Code)) {
			this.PAY_STATUS = PAY_SUCCESS;
			if(in_IPayCallback.isNeedHandle(this)){
				in_IPayCallback.payCallback(this, completeStatus());
				strReturn = "success";
			}else{
				logger.info("本次交易不需要处理。");
			}
		} else if (isPaidSucc) {
			logger.info("扣款结果非成功：" + r1_Code);
			this.PAY_STATUS = PAY_FAILURE;
			m_strErrorMessage = "支付失败，扣款结果：" + r1_Code;
		} else {
			logger.info("交易签名无效，交易记录可能被修改！");
			this.PAY_STATUS = PAY_FAILURE;
			m_strErrorMessage = "支付失败，交易签名无效，交易记录可能被修改";
		}
		return strReturn;
	}

	/**
	 * 按照易宝的初始化参数方式初始化支付相关参数定义
	 * 
	 * @see com.ecommerce.netpay.INetPay#payRequest(com.ecommerce.netpay.NetPayParams)
	 * @param Params
	 * @throws ECException
	 */
	public Map payRequest(NetPayParams Params) throws ECException {
		// The returned map, hmac included, can be posted to the URL that this call stores for
		// getNetPayRequestURL.
		return this.initYeePayParams(Params);
	}

	/**
	 * 返回本次更新对应的交易信息
	 * 
	 * @see com.ecommerce.netpay.INetPay#payTransactions()
	 */
	public Transactions payTransactions() {
		return this.m_objTransactions;
	}

}
