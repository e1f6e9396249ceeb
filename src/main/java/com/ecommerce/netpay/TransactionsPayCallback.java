package com.ecommerce.netpay;

import com.ecommerce.data.Transactions;
import com.ecommerce.helper.TransactionsHelper;
import com.ecommerce.util.Configuration;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * <code>TransactionsPayCallback.java</code> Class
 * <p>
 * 在线支付的回调适配器（配置项 app.netpay.callback.class）：把支付平台确认的支付记入交易表 TRANSACTIONS。
 * <ul>
 * <li>只处理支付平台已确认（completeStatus 为 PAY_SUCCESS）且同一订单尚未记为成功的回调，
 * 支付平台重复通知时不重复记账</li>
 * <li>交易记录：类型为命令码（p_payCmd），支付方式为支付平台名称，金额、币种、订单号、商品名称来自回调参数；
 * 用户ID、数据ID取支付请求时扩展信息（p_exts）中的 userId、dataId</li>
 * </ul>
 */
public class TransactionsPayCallback implements IPayCallback {

	private static final Logger logger = Logger.getLogger(TransactionsPayCallback.class);

	/** 扩展信息中的用户ID名称 */
	public static final String EXT_USER_ID = "userId";

	/** 扩展信息中的数据ID名称 */
	public static final String EXT_DATA_ID = "dataId";

	/**
	 * 支付平台已确认支付，且该订单在本平台下还没有成功的交易记录时需要处理
	 * 
	 * @see com.ecommerce.netpay.IPayCallback#isNeedHandle(INetPay)
	 */
	public boolean isNeedHandle(INetPay in_objINetPay) {
		if (in_objINetPay == null || in_objINetPay.completeStatus() != INetPay.PAY_SUCCESS) {
			return false;
		}
		String strOrderId = in_objINetPay.getCallbackParams().get(NetPayParams.P_ORDERID, "");
		try {
			int nPaid = new TransactionsHelper().getQueryNumber(
					"SELECT COUNT(*) FROM TRANSACTIONS WHERE ORDER_ID=? AND METHODS=? AND RESULT=?",
					new String[] { strOrderId, in_objINetPay.getNetPayName(), String.valueOf(Transactions.RESULT_SUCCESS) });
			if (nPaid > 0) {
				logger.info(new StringBuffer("订单已记为支付成功，不再处理：").append(strOrderId).toString());
			}
			return nPaid == 0;
		} catch (Exception e) {
			logger.error(new StringBuffer("查询订单的交易记录异常：").append(strOrderId).toString(), e);
			return false;
		}
	}

	/**
	 * 记录一笔交易：回调状态与支付平台的状态都为 PAY_SUCCESS 时记为成功，否则记为失败
	 * 
	 * @see com.ecommerce.netpay.IPayCallback#payCallback(INetPay, int)
	 */
	public void payCallback(INetPay in_objINetPay, int in_iPayStatus) {
		NetPayParams objParams = in_objINetPay.getCallbackParams();
		boolean bPaid = in_iPayStatus == INetPay.PAY_SUCCESS && in_objINetPay.completeStatus() == INetPay.PAY_SUCCESS;
		Transactions objTrans = new Transactions();

		objTrans.setType(objParams.get(NetPayParams.P_CMD, "Buy"));
		objTrans.setMethods(in_objINetPay.getNetPayName());
		objTrans.setAmount(objParams.get(NetPayParams.P_CHARGEDAMT, ""));
		objTrans.setCurrency(objParams.get(NetPayParams.P_CNRRENCY, ""));
		objTrans.setOrderId(objParams.get(NetPayParams.P_ORDERID, ""));
		objTrans.setUserId(objParams.get(EXT_USER_ID, null));
		objTrans.setTransTime(new SimpleDateFormat(Configuration.get("system.display.dateformat", "yyyy-MM-dd HH:mm:ss")).format(new Date()));
		objTrans.setDataId(objParams.get(EXT_DATA_ID, null));
		objTrans.setResult(String.valueOf(bPaid ? Transactions.RESULT_SUCCESS : Transactions.RESULT_FAILURE));
		objTrans.setDescription(objParams.get(NetPayParams.P_PRODUCTNAME, ""));

		try {
			String strId = new TransactionsHelper().add(objTrans);
			logger.info(new StringBuffer("记录交易").append(strId).append("，订单：").append(objTrans.getOrderId())
					.append(bPaid ? "，支付成功" : "，支付失败").toString());
		} catch (Exception e) {
			logger.error(new StringBuffer("记录交易异常，订单：").append(objTrans.getOrderId()).toString(), e);
		}
	}
}
