/* Stand-in for the payment gateway SDK's PaymentForOnlineService (not available); skeleton until the online-payment issue fills it. */
package com.yeepay;

public class PaymentForOnlineService {

	public static String getReqMd5HmacForOnlinePayment(String p0, String p1, String p2, String p3,
			String p4, String p5, String p6, String p7, String p8, String p9, String p10,
			String p11, String p12, String p13, String p14, String strKey) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static boolean verifyCallback(String hmac, String p1_MerId, String r0_Cmd,
			String r1_Code, String r2_TrxId, String r3_Amt, String r4_Cur, String r5_Pid,
			String r6_Order, String r7_Uid, String r8_MP, String r9_BType, String strKey) {
		throw new UnsupportedOperationException("not written yet");
	}
}
