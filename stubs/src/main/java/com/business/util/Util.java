/* Stand-in for the business library's Util (not available): written from this project's callers. */
package com.business.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.log4j.Logger;

/**
 * Classpath resources, content types, and the text conversion between native strings and
 * "byte strings" (ISO-8859-1 characters holding the UTF-8 bytes of the text).
 */
public class Util
{
	private static final Logger logger = Logger.getLogger(Util.class);

	/**
	 * Decodes a byte string as UTF-8. null stays null; text holding a character above 0xFF is
	 * already native and is returned unchanged, as is text whose bytes are not valid UTF-8.
	 */
	public static String toChinese(String strValue)
	{
		if (strValue == null) return null;
		for (int i = 0; i < strValue.length(); i++)
			if (strValue.charAt(i) > 0xFF) return strValue;
		try
		{
			return StandardCharsets.UTF_8.newDecoder()
				.onMalformedInput(CodingErrorAction.REPORT)
				.onUnmappableCharacter(CodingErrorAction.REPORT)
				.decode(ByteBuffer.wrap(strValue.getBytes(StandardCharsets.ISO_8859_1))).toString();
		}
		catch (CharacterCodingException e)
		{
			return strValue;
		}
	}

	/** Inverse of toChinese: the UTF-8 bytes of the text as ISO-8859-1 characters. */
	public static String toUnicode(String strValue)
	{
		if (strValue == null) return null;
		return new String(strValue.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
	}

	/** MIME type for an extension without the dot, null if unknown. */
	public static String getContentType(String strExt)
	{
		if (strExt == null || strExt.length() == 0) return null;
		String strName = "file." + strExt.toLowerCase();
		String strType = URLConnection.guessContentTypeFromName(strName);
		if (strType == null)
		{
			try
			{
				strType = Files.probeContentType(Paths.get(strName));
			}
			catch (Exception e)
			{
				logger.debug("无法判断文件类型：" + strName, e);
			}
		}
		return strType;
	}

	/**
	 * A classpath resource: the class's loader first, then the thread's context loader, then the
	 * system loader. A leading "/" is optional. null if not found.
	 */
	public static URL getResource(String strName, Class cls)
	{
		if (strName == null) return null;
		String strPath = strName.startsWith("/") ? strName.substring(1) : strName;
		URL url = null;
		ClassLoader loader = cls == null ? null : cls.getClassLoader();
		if (loader != null) url = loader.getResource(strPath);
		if (url == null && (loader = Thread.currentThread().getContextClassLoader()) != null)
			url = loader.getResource(strPath);
		if (url == null) url = ClassLoader.getSystemResource(strPath);
		return url;
	}

	public static InputStream getResourceAsStream(String strName, Class cls)
	{
		return getResourceAsStream(strName, cls, null);
	}

	/** Opens a classpath resource; its location goes into arrUrl[0] when given. null if not found. */
	public static InputStream getResourceAsStream(String strName, Class cls, URL[] arrUrl)
	{
		URL url = getResource(strName, cls);
		if (url == null) return null;
		try
		{
			InputStream is = url.openStream();
			if (arrUrl != null && arrUrl.length > 0) arrUrl[0] = url;
			return is;
		}
		catch (IOException e)
		{
			logger.error("无法读取资源：" + url, e);
			return null;
		}
	}
}
