package com.ecommerce.netpay;

import java.util.HashMap;
import java.util.Map;

/**
 * <code>NetPayParams.java</code> Class
 * <p>
 * 
 * 各类支付平台的相关参数的定义的统一标准
 * <p>
 * 
 */
public class NetPayParams {

	/** 命令码，默认值：Buy */
	public static final String P_CMD = "p_payCmd";

	/** 商家在平台上的会员标识 */
	public static final String P_MERID = "p_payMerID";

	/** 商家传递的定单号，用来标识交易的唯一性 */
	public static final String P_ORDERID = "p_orderID";

	/** 商家定单金额（数值） */
	public static final String P_CHARGEDAMT = "p_chargedAmt";

	/** 商家传递的币种，默认值：CNY */
	public static final String P_CNRRENCY = "p_currency";

	/** 商家商品名称 */
	public static final String P_PRODUCTNAME = "p_productName";

	/** 商家的下游回调的url地址 */
	public static final String P_CALLBACKURL = "callbackURL";

	/** 商品种类，用来标识商品的类型 */
	public static final String P_CAT = "p_cat";

	/** 商品的描述 */
	public static final String P_PRODESC = "p_proDesc";

	/** 商家扩展信息 */
	public static final String P_EXTS = "p_exts";

	/** 支付通道 */
	public static final String P_BANKID = "p_bankID";

	/** 对应易宝 p9_SAF 参数，默认值：0 */
	public static final String P_SAF = "p_SAF";

	/**
	 * 订单描述
	 * <p>
	 * 为了满足交易订单描述的需求，我们支持订单描述的传入。
	 * <p>
	 * 为了表示订单描述和订单的关联性，我们将订单描述格式定义为：
	 * 订单号,产品号,产品名称,数量,单价,金额|订单号,产品号,产品名称,数量,单价,金额.....
	 * 
	 * <pre>
	 * 测试订单号1,产品编号1,产品名称1,数量1,单价1,金额1|订单号1,产品编号2,产品名称2,数量2,单价2,金额2
	 * </pre>
	 * 
	 * <p>
	 * 一个订单的多个产品的描述用英文状态下的“|”隔开。
	 * 
	 */
	public static final String P_DETAILS = "p_details";

	/** 是否要使用智能拆分功能，1：开启拆分 */
	public static final String P_AUTOSPLIT = "p_autoSplit";

	/** 有效期，默认值：365 */
	public static final String P_PERIOD = "p_period";

	/** 有效期的计量单位，有两个值可供选择： 天：day 月：month */
	public static final String P_UNIT = "p_Unit";

	/** 是否支持回调，1：支持回调，0：不支持回调。 */
	public static final String P_NEEDRESPONSE = "p_needResponse";

	/** 商家账户识别字符串 */
	public static final String P_PAYKEY = "p_payKey";

	/** 商家在系统中的支付平台名称 */
	public static final String P_PAYNAME = "p_payName";

	/** 易宝方式HMAC签名验证串 */
	public static final String P_HMAC = "hmac";

	private Map m_mapParameters = new HashMap();

	/**
	 * 构造一个参数实例
	 * 
	 * @param in_mapParameters
	 *            Map 原始的相关参数集合
	 */
	public NetPayParams(Map in_mapParameters) {
		super();
		// The caller's map is kept by reference, not copied, so later changes to it show through
		// get; a null map makes every get throw.
		m_mapParameters = in_mapParameters;
	}

	/**
	 * 从原始的Map中获取相关的参数值 <code>in_strParameterName</code> 将被使用 <code>in_Else</code>
	 * 配置为当参数不存在或例外时返回的默认值
	 * 
	 * @param in_strParameterName
	 *            String 参数名
	 * @param in_Else
	 *            String 默认值
	 * @return String
	 */
	public String get(String in_strParameterName, String in_Else) {
		// Absent keys, empty values and the text "null" all give in_Else, so a caller cannot tell
		// an explicit empty value from a missing one.
		return paramToString(m_mapParameters.get(in_strParameterName), in_Else);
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
		// The literal "null" in any letter case counts as missing, just as null and empty text do.
		if (in_objParameter == null
				|| String.valueOf(in_objParameter).length() <= 0
				|| in_objParameter.toString().equalsIgnoreCase("null")) {
			return in_strElse;
		}
		// A String array yields its first element, so a map whose values are arrays can be passed
		// in directly.
		if (in_objParameter instanceof String[]
				&& ((String[]) in_objParameter).length > 0) {
			return ((String[]) in_objParameter)[0];
		}
		return String.valueOf(in_objParameter);
	}
}
