/* Stand-in for the payment gateway SDK's PaymentForOnlineService (a billing service that can't be
 * had here): written from this project's caller (netpay/NetYeePay). It signs requests and never
 * reports a payment as paid: without the gateway no reply can be checked, so verifyCallback always
 * answers false. */
package com.yeepay;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.log4j.Logger;

public class PaymentForOnlineService {

	private static final Logger logger = Logger.getLogger(PaymentForOnlineService.class);

	/**
	 * The signature of a payment request: HMAC-MD5 (RFC 2104) with the merchant key over the
	 * fifteen values joined in the order given (null as empty), as 32 lower-case hex digits.
	 */
	public static String getReqMd5HmacForOnlinePayment(String p0, String p1, String p2, String p3,
			String p4, String p5, String p6, String p7, String p8, String p9, String p10,
			String p11, String p12, String p13, String p14, String strKey) {
		String[] values = { p0, p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, p14 };
		StringBuilder sb = new StringBuilder();
		for (String value : values) {
			if (value != null) {
				sb.append(value);
			}
		}
		return hmacMd5(sb.toString(), strKey);
	}

	/**
	 * Whether a gateway reply is genuine and so the payment made. The stand-in never confirms one:
	 * it always answers false.
	 */
	public static boolean verifyCallback(String hmac, String p1_MerId, String r0_Cmd,
			String r1_Code, String r2_TrxId, String r3_Amt, String r4_Cur, String r5_Pid,
			String r6_Order, String r7_Uid, String r8_MP, String r9_BType, String strKey) {
		logger.warn("支付平台的替代实现不确认任何支付：订单 " + r6_Order + " 未确认。");
		return false;
	}

	private static String hmacMd5(String strValue, String strKey) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] key = (strKey == null ? "" : strKey).getBytes(StandardCharsets.UTF_8);
			if (key.length > 64) {
				key = md5.digest(key);
			}
			byte[] inner = new byte[64];
			byte[] outer = new byte[64];
			for (int i = 0; i < 64; i++) {
				byte b = i < key.length ? key[i] : 0;
				inner[i] = (byte) (b ^ 0x36);
				outer[i] = (byte) (b ^ 0x5c);
			}
			md5.update(inner);
			byte[] innerHash = md5.digest(strValue.getBytes(StandardCharsets.UTF_8));
			md5.update(outer);
			byte[] hash = md5.digest(innerHash);
			StringBuilder hex = new StringBuilder(32);
			for (byte b : hash) {
				hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
