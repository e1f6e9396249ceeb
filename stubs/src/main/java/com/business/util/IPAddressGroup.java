/* Stand-in for the business library's IPAddressGroup (not available): written from this project's callers. */
package com.business.util;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of allowed IP addresses. Entries are separated by commas, semicolons, '|' or blanks;
 * each is an exact address ("192.168.1.5", an IPv6 address compared as text), a wildcard
 * ("192.168.1.*", "10.*"), a range ("192.168.1.10-192.168.1.20" or "192.168.1.10-20") or CIDR
 * ("192.168.0.0/16"). A list with no entries allows every address.
 */
public class IPAddressGroup
{
	/** IPv4 entries as {low, high} pairs. */
	private final List m_lstRange = new ArrayList();

	/** Entries that are not IPv4, compared as text. */
	private final List m_lstOther = new ArrayList();

	public IPAddressGroup(String strAllowList)
	{
		String[] arrEntry = strAllowList == null ? new String[0] : strAllowList.trim().split("[,;|\\s]+");
		for (int i = 0; i < arrEntry.length; i++)
			if (arrEntry[i].length() > 0) addEntry(arrEntry[i]);
	}

	/** Whether the address is in the list; the second argument is not used. */
	public boolean isAllowIP(String strIP, Object objIgnored)
	{
		if (m_lstRange.isEmpty() && m_lstOther.isEmpty()) return true;
		if (strIP == null) return false;
		strIP = strIP.trim();
		long lIP = toLong(strIP);
		if (lIP >= 0)
		{
			for (int i = 0; i < m_lstRange.size(); i++)
			{
				long[] arrRange = (long[])m_lstRange.get(i);
				if (lIP >= arrRange[0] && lIP <= arrRange[1]) return true;
			}
		}
		for (int i = 0; i < m_lstOther.size(); i++)
			if (((String)m_lstOther.get(i)).equalsIgnoreCase(strIP)) return true;
		return false;
	}

	private void addEntry(String strEntry)
	{
		int nIndex;
		long lLow = -1, lHigh = -1;
		if ((nIndex = strEntry.indexOf('/')) > 0)
		{
			lLow = toLong(strEntry.substring(0, nIndex));
			int nBits = toInt(strEntry.substring(nIndex + 1));
			if (lLow >= 0 && nBits >= 0 && nBits <= 32)
			{
				long lMask = nBits == 0 ? 0 : (0xFFFFFFFFL << (32 - nBits)) & 0xFFFFFFFFL;
				lLow &= lMask;
				lHigh = lLow | (~lMask & 0xFFFFFFFFL);
			}
		}
		else if ((nIndex = strEntry.indexOf('-')) > 0)
		{
			String strLow = strEntry.substring(0, nIndex);
			String strHigh = strEntry.substring(nIndex + 1);
			if (strHigh.indexOf('.') < 0) strHigh = strLow.substring(0, strLow.lastIndexOf('.') + 1) + strHigh;
			lLow = toLong(strLow);
			lHigh = toLong(strHigh);
		}
		else if (strEntry.indexOf('*') >= 0)
		{
			String[] arrPart = strEntry.split("\\.");
			StringBuffer sbLow = new StringBuffer(), sbHigh = new StringBuffer();
			for (int i = 0; i < 4; i++)
			{
				// parts missing after a trailing '*' are wildcards too: "10.*" is 10.0.0.0-10.255.255.255
				String strPart = i < arrPart.length ? arrPart[i] : ("*".equals(arrPart[arrPart.length - 1]) ? "*" : "");
				if (i > 0) { sbLow.append('.'); sbHigh.append('.'); }
				sbLow.append("*".equals(strPart) ? "0" : strPart);
				sbHigh.append("*".equals(strPart) ? "255" : strPart);
			}
			lLow = toLong(sbLow.toString());
			lHigh = toLong(sbHigh.toString());
		}
		else
			lLow = lHigh = toLong(strEntry);

		if (lLow >= 0 && lHigh >= 0)
			m_lstRange.add(new long[] {Math.min(lLow, lHigh), Math.max(lLow, lHigh)});
		else
			m_lstOther.add(strEntry);
	}

	/** A dotted IPv4 address as a number; -1 when it is not one. */
	static long toLong(String strIP)
	{
		String[] arrPart = strIP.trim().split("\\.", -1);
		if (arrPart.length != 4) return -1;
		long lResult = 0;
		for (int i = 0; i < 4; i++)
		{
			int n = toInt(arrPart[i]);
			if (n < 0 || n > 255) return -1;
			lResult = (lResult << 8) | n;
		}
		return lResult;
	}

	private static int toInt(String strValue)
	{
		if (strValue.length() == 0 || strValue.length() > 3) return -1;
		for (int i = 0; i < strValue.length(); i++)
			if (strValue.charAt(i) < '0' || strValue.charAt(i) > '9') return -1;
		return Integer.parseInt(strValue);
	}
}
