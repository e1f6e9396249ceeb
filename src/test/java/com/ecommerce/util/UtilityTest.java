/*
 * Checks Utility's text-to-date parsing, the day-start and day-end strings read back as dates,
 * toTimestamp, and absolute URL building from a relative one. The format helper prints
 * milliseconds, so fractional seconds are visible in every comparison.
 */
package com.ecommerce.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

/**
 * The date conversions that every table's date columns go through, and the url building.
 */
public class UtilityTest {

	private static String format(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(date);
	}

	@Test
	public void toDateReadsEachFormatWholly() {
		// Surrounding spaces are trimmed, and ".5" is read as 5 milliseconds, not 500, which gives
		// .005.
		assertEquals("2001-01-01 10:20:30.005", format(Utility.toDate(" 2001-01-01 10:20:30.5 ")));
		assertEquals("2001-01-01 10:20:30.000", format(Utility.toDate("2001-01-01 10:20:30")));
		assertEquals("2001-01-01 00:00:00.000", format(Utility.toDate("2001-01-01")));
		// The slash form is month/day/year: 02/03/2001 is 3 February.
		assertEquals("2001-02-03 04:05:06.000", format(Utility.toDate("02/03/2001 04:05:06")));
		// Empty or unparseable text gives null rather than an exception.
		assertNull(Utility.toDate(""));
		assertNull(Utility.toDate("not a date"));
	}

	@Test
	public void dayBoundsReadBackAsTimes() {
		// getDayEnd gives text that toDate reads as the last millisecond of the day; blank input
		// gives null.
		assertEquals("2001-01-01 23:59:59.999", format(Utility.toDate(Utility.getDayEnd("2001-01-01"))));
		assertEquals("2001-01-01 00:00:00.000", format(Utility.toDate(Utility.getDayStart(" 2001-01-01 "))));
		assertNull(Utility.getDayEnd(" "));
	}

	@Test
	public void toTimestampGivesNullForBadText() {
		assertEquals("2001-01-01 10:20:30.000", format(Utility.toTimestamp("2001-01-01 10:20:30")));
		assertNull(Utility.toTimestamp("bad"));
	}

	@Test
	public void getRealUrlPutsTheGivenDomainBeforeARelativeUrl() {
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {HttpServletRequest.class}, (proxy, method, args) -> "getScheme".equals(method.getName()) ? "http" : null);
		assertEquals("http://www.example.com/shop/a.jsp", Utility.getRealUrl("a.jsp", null, "www.example.com", request, "shop"));
	}
}
