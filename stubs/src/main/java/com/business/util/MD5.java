/* Stand-in for the business library's MD5 (not available): written from this project's callers. */
package com.business.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.log4j.Logger;

/** MD5 digests as lowercase hex text. */
public class MD5
{
	private static final Logger logger = Logger.getLogger(MD5.class);

	/** MD5 of a file's content as 32 lowercase hex digits; null if the file cannot be read. */
	public static String hashFile(String strPath)
	{
		InputStream is = null;
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			is = new FileInputStream(strPath);
			byte[] arrBuf = new byte[8192];
			for (int n = is.read(arrBuf); n >= 0; n = is.read(arrBuf))
				md.update(arrBuf, 0, n);
			byte[] arrDigest = md.digest();
			StringBuffer sb = new StringBuffer(32);
			for (int i = 0; i < arrDigest.length; i++)
			{
				sb.append(Character.forDigit((arrDigest[i] >> 4) & 0xF, 16));
				sb.append(Character.forDigit(arrDigest[i] & 0xF, 16));
			}
			return sb.toString();
		}
		catch (IOException e)
		{
			logger.error("无法计算文件的MD5：" + strPath, e);
			return null;
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
		finally
		{
			if (is != null) try { is.close(); } catch (IOException e) {}
		}
	}
}
