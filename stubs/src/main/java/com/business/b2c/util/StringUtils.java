/* Stand-in for the business library's StringUtils (not available): written from this project's callers. */
package com.business.b2c.util;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Static string helpers: literal replace, config text decoding, yes/no words, date parsing and
 * duration text.
 */
public class StringUtils
{
	private static final String[] TRUE_WORDS = {"true", "yes", "y", "on", "1"};
	private static final String[] FALSE_WORDS = {"false", "no", "n", "off", "0"};

	/** Date and time patterns tried by toDate; the whole text must match one of them. */
	private static final String[] DATE_PATTERNS = {
		"yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd",
		"yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy/MM/dd",
		"yyyy.MM.dd HH:mm:ss", "yyyy.MM.dd",
		"yyyy年MM月dd日 HH:mm:ss", "yyyy年MM月dd日 HH时mm分ss秒", "yyyy年MM月dd日",
		"yyyyMMddHHmmss", "yyyyMMdd",
		"MM/dd/yyyy HH:mm:ss", "MM/dd/yyyy",
	};

	/** Time-of-day patterns: the time is taken on the current day. */
	private static final String[] TIME_PATTERNS = {"HH:mm:ss", "HH:mm"};

	/**
	 * Replaces every occurrence of strFind in strSrc with strRepl, literally (no regex).
	 */
	public static String replace(String strSrc, String strFind, String strRepl)
	{
		if (strSrc == null || strFind == null || strFind.length() == 0)
			return strSrc;
		return strSrc.replace(strFind, strRepl == null ? "" : strRepl);
	}

	/**
	 * Applies the pairs one after another: every arrayFind[i] becomes arrayRepl[i], in array order.
	 */
	public static String replace(String strSrc, String[] arrayFind, String[] arrayRepl)
	{
		if (strSrc == null || arrayFind == null || arrayRepl == null)
			return strSrc;
		for (int i = 0; i < arrayFind.length && i < arrayRepl.length; i++)
			strSrc = replace(strSrc, arrayFind[i], arrayRepl[i]);
		return strSrc;
	}

	/**
	 * Turns text whose chars are the bytes of strCharset (as read from a config file) into native
	 * text: the bytes are decoded as UTF-8 when they form valid UTF-8. Text that already holds chars
	 * the byte charset cannot encode, or bytes that are not valid UTF-8, is returned unchanged.
	 */
	public static String ascii2Native(String s, String strCharset)
	{
		if (s == null || s.length() == 0)
			return s;
		try
		{
			Charset charset = Charset.forName(strCharset);
			if (!charset.newEncoder().canEncode(s))
				return s;
			byte[] arrayByte = s.getBytes(charset);
			return Charset.forName("UTF-8").newDecoder()
					.onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(arrayByte)).toString();
		}
		catch (CharacterCodingException e)
		{
			return s;
		}
		catch (IllegalArgumentException e)
		{
			// unknown charset name
			return s;
		}
	}

	private static boolean isOneOf(String s, String[] arrayWord)
	{
		if (s == null)
			return false;
		s = s.trim();
		for (int i = 0; i < arrayWord.length; i++)
		{
			if (arrayWord[i].equalsIgnoreCase(s))
				return true;
		}
		return false;
	}

	/**
	 * true, yes, y, on or 1 (case-insensitive).
	 */
	public static boolean isTrue(String s)
	{
		return isOneOf(s, TRUE_WORDS);
	}

	/**
	 * false, no, n, off or 0 (case-insensitive).
	 */
	public static boolean isFalse(String s)
	{
		return isOneOf(s, FALSE_WORDS);
	}

	/**
	 * Parses a date or date-time in one of the common patterns (or a time of day, taken on the
	 * current day). Returns null when nothing matches.
	 */
	public static Date toDate(String s)
	{
		if (s == null || (s = s.trim()).length() == 0)
			return null;
		Date date;
		for (int i = 0; i < DATE_PATTERNS.length; i++)
		{
			if ((date = parse(s, DATE_PATTERNS[i], Locale.getDefault())) != null)
				return date;
		}
		if ((date = parse(s, "EEE MMM dd HH:mm:ss zzz yyyy", Locale.US)) != null)
			return date;
		for (int i = 0; i < TIME_PATTERNS.length; i++)
		{
			if ((date = parse(s, TIME_PATTERNS[i], Locale.getDefault())) != null)
			{
				Calendar calTime = Calendar.getInstance();
				calTime.setTime(date);
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.HOUR_OF_DAY, calTime.get(Calendar.HOUR_OF_DAY));
				cal.set(Calendar.MINUTE, calTime.get(Calendar.MINUTE));
				cal.set(Calendar.SECOND, calTime.get(Calendar.SECOND));
				cal.set(Calendar.MILLISECOND, 0);
				return cal.getTime();
			}
		}
		return null;
	}

	private static Date parse(String s, String strPattern, Locale locale)
	{
		SimpleDateFormat format = new SimpleDateFormat(strPattern, locale);
		format.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		Date date = format.parse(s, pos);
		return (date != null && pos.getIndex() == s.length()) ? date : null;
	}

	/**
	 * toDate as milliseconds; -1 when the text cannot be parsed.
	 */
	public static long toDateLong(String s)
	{
		Date date = toDate(s);
		return date == null ? -1L : date.getTime();
	}

	/**
	 * A duration in Chinese units, e.g. 62000 gives "1分钟2秒" and 1500 gives "1秒500毫秒".
	 */
	public static String timeToStr(long lMillis)
	{
		StringBuffer sb = new StringBuffer();
		if (lMillis < 0)
		{
			sb.append('-');
			lMillis = -lMillis;
		}
		if (lMillis == 0)
			return "0毫秒";
		long[] arrayUnit = {86400000L, 3600000L, 60000L, 1000L, 1L};
		String[] arrayName = {"天", "小时", "分钟", "秒", "毫秒"};
		for (int i = 0; i < arrayUnit.length; i++)
		{
			long lCount = lMillis / arrayUnit[i];
			if (lCount > 0)
			{
				sb.append(lCount).append(arrayName[i]);
				lMillis -= lCount * arrayUnit[i];
			}
		}
		return sb.toString();
	}
}
