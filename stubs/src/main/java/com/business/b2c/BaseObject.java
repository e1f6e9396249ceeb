/* Stand-in for the business library's base class of persisted business objects (BaseObject):
 * written from this project's callers (base/BaseData, base/BaseCatalog). It holds what a data item
 * (cp.Product) and a category (lb.Catalog) share: id, status, owning user, validity start and end,
 * creation and change times, properties (each a list of text values) and long texts, kept by the
 * object's manager in the provider's database (BaseObjectMgr). */
package com.business.b2c;

import com.business.b2c.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Changes are kept in the object until save() writes them all at once (the object's fields,
 * properties and long texts); delete() and copyTo() act at once. Times are milliseconds, -1 where
 * not set, and their text form is "yyyy-MM-dd HH:mm:ss" unless a pattern is given. A property may
 * hold several values; the single-value getters read the first one and the setters replace all of
 * them. A time property holds a date as text (any common form, such as "2006-08-08 17:55:00"), and
 * its month counts from 1.
 */
public abstract class BaseObject
{
	protected static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	protected final BaseObjectMgr m_objMgr;
	protected long m_lID = -1;
	protected int m_nStatus = 0;
	protected long m_lUserID = -1;
	protected long m_lStartTime = -1;
	protected long m_lEndTime = -1;
	protected long m_lGenTime = -1;
	protected long m_lModTime = -1;
	/** Property name to its values, in order. */
	protected final Map<String, List<String>> m_mapProp = new LinkedHashMap<String, List<String>>();
	/** Long-text property name to its text. */
	protected final Map<String, String> m_mapText = new LinkedHashMap<String, String>();
	protected String m_strErrorMessage = "";
	private boolean m_bDeleted = false;

	protected BaseObject(BaseObjectMgr objMgr)
	{
		m_objMgr = objMgr;
	}

	/** A new object of the same kind for the manager of the provider, not yet saved. */
	protected abstract BaseObject newObject(String strProvider);

	/** Takes over the source's content: everything but the id, the place and the times kept by the store. */
	protected void copyFrom(BaseObject objSource)
	{
		m_nStatus = objSource.m_nStatus;
		m_lUserID = objSource.m_lUserID;
		m_lStartTime = objSource.m_lStartTime;
		m_lEndTime = objSource.m_lEndTime;
		m_mapProp.clear();
		for (Map.Entry<String, List<String>> entry : objSource.m_mapProp.entrySet())
			m_mapProp.put(entry.getKey(), new ArrayList<String>(entry.getValue()));
		m_mapText.clear();
		m_mapText.putAll(objSource.m_mapText);
	}

	/** Takes over a stored source's content (copyFrom); false, with the message, for none. */
	protected boolean copyContent(BaseObject objSource)
	{
		if (objSource == null || objSource.getID() <= 0)
		{
			m_strErrorMessage = "源对象无效！";
			return false;
		}
		copyFrom(objSource);
		return true;
	}

	/** Gives a copy made by copyTo its place in the target store; nothing to do by default. */
	protected void placeCopy(BaseObject objSource)
	{
	}

	/** True while the object stands for a stored one; otherwise sets the message. */
	protected boolean alive()
	{
		if (m_bDeleted || m_lID <= 0)
		{
			m_strErrorMessage = m_bDeleted ? "对象已删除。" : "对象未保存。";
			return false;
		}
		return true;
	}

	// ---------------------------------------------------------------- store

	/** Copies the object into the provider's store (keeping its status) and gives the copy, or null. */
	public BaseObject copyTo(String strProvider)
	{
		return copyTo(strProvider, true);
	}

	/** The same; without bKeepStatus the copy starts with status 0. */
	public BaseObject copyTo(String strProvider, boolean bKeepStatus)
	{
		if (!alive())
			return null;
		BaseObject objCopy = newObject(strProvider);
		objCopy.copyFrom(this);
		objCopy.placeCopy(this);
		if (!bKeepStatus)
			objCopy.m_nStatus = 0;
		try
		{
			objCopy.m_objMgr.write(objCopy, true);
			return objCopy;
		}
		catch (Exception e)
		{
			BaseObjectMgr.logger.error("复制对象异常：" + m_lID + " -> " + strProvider, e);
			m_strErrorMessage = "复制对象失败：" + e.getMessage();
			return null;
		}
	}

	/** Writes every change kept in the object. */
	public boolean save()
	{
		if (!alive())
			return false;
		try
		{
			m_objMgr.write(this, false);
			m_strErrorMessage = "";
			return true;
		}
		catch (Exception e)
		{
			BaseObjectMgr.logger.error("保存对象异常：" + m_lID, e);
			m_strErrorMessage = "保存失败：" + e.getMessage();
			return false;
		}
	}

	/** Deletes the stored object; the manager's getErrorMessage says why it could not. */
	public boolean delete()
	{
		if (!alive())
		{
			m_objMgr.setErrorMessage(m_strErrorMessage);
			return false;
		}
		try
		{
			m_objMgr.remove(this);
			m_bDeleted = true;
			return true;
		}
		catch (Exception e)
		{
			m_objMgr.fail("删除对象失败：", e);
			m_strErrorMessage = m_objMgr.getErrorMessage();
			return false;
		}
	}

	public String getErrorMessage()
	{
		return m_strErrorMessage;
	}

	// ---------------------------------------------------------------- fields

	public long getID()
	{
		return m_lID;
	}

	public int getStatus()
	{
		return m_nStatus;
	}

	public boolean setStatus(int nStatus)
	{
		m_nStatus = nStatus;
		return true;
	}

	public long getUserID()
	{
		return m_lUserID;
	}

	public boolean setUserID(long lUserID)
	{
		m_lUserID = lUserID;
		return true;
	}

	public long getStartTime()
	{
		return m_lStartTime;
	}

	public String getStartTimeStr()
	{
		return getStartTimeStr(DEFAULT_DATE_FORMAT);
	}

	public String getStartTimeStr(String strDateFormat)
	{
		return timeStr(m_lStartTime, strDateFormat);
	}

	public boolean setStartTime(long lTime)
	{
		m_lStartTime = lTime;
		return true;
	}

	public long getEndTime()
	{
		return m_lEndTime;
	}

	public String getEndTimeStr()
	{
		return getEndTimeStr(DEFAULT_DATE_FORMAT);
	}

	public String getEndTimeStr(String strDateFormat)
	{
		return timeStr(m_lEndTime, strDateFormat);
	}

	public boolean setEndTime(long lTime)
	{
		m_lEndTime = lTime;
		return true;
	}

	public long getGenTime()
	{
		return m_lGenTime;
	}

	public String getGenTimeStr()
	{
		return getGenTimeStr(DEFAULT_DATE_FORMAT);
	}

	public String getGenTimeStr(String strDateFormat)
	{
		return timeStr(m_lGenTime, strDateFormat);
	}

	public long getModTime()
	{
		return m_lModTime;
	}

	public String getModTimeStr()
	{
		return getModTimeStr(DEFAULT_DATE_FORMAT);
	}

	public String getModTimeStr(String strDateFormat)
	{
		return timeStr(m_lModTime, strDateFormat);
	}

	/** A time as text in the pattern (an empty one is the default); "" when not set. */
	protected static String timeStr(long lTime, String strDateFormat)
	{
		return lTime < 0 ? "" : format(new Date(lTime), strDateFormat);
	}

	private static String format(Date date, String strDateFormat)
	{
		return new SimpleDateFormat(strDateFormat == null || strDateFormat.length() == 0 ? DEFAULT_DATE_FORMAT : strDateFormat).format(date);
	}

	// ---------------------------------------------------------------- properties

	/** All values of the property (a String[]), or null when it has none. */
	public Object getProp(String strName)
	{
		List<String> lstValue = m_mapProp.get(strName);
		return lstValue == null ? null : lstValue.toArray(new String[lstValue.size()]);
	}

	/** Makes the value the property's only one; null removes the property. */
	public boolean setProp(String strName, String strValue)
	{
		return setProp(strName, strValue == null ? null : new String[]{strValue});
	}

	/** Makes these the property's values; null or none removes the property. */
	public boolean setProp(String strName, String[] strValues)
	{
		if (strName == null)
			return false;
		if (strValues == null || strValues.length == 0)
			m_mapProp.remove(strName);
		else
			m_mapProp.put(strName, new ArrayList<String>(Arrays.asList(strValues)));
		return true;
	}

	/** Adds a value after the property's others. */
	public boolean addProp(String strName, String strValue)
	{
		if (strName == null)
			return false;
		List<String> lstValue = m_mapProp.get(strName);
		if (lstValue == null)
			m_mapProp.put(strName, lstValue = new ArrayList<String>());
		lstValue.add(strValue);
		return true;
	}

	public boolean deleteProp(String strName)
	{
		m_mapProp.remove(strName);
		return true;
	}

	/** Removes every property whose name starts with the prefix. */
	public boolean deletePropAll(String strPrefix)
	{
		for (Iterator<String> it = m_mapProp.keySet().iterator(); it.hasNext();)
		{
			if (it.next().startsWith(strPrefix == null ? "" : strPrefix))
				it.remove();
		}
		return true;
	}

	/** The property's first value, or "" when it has none. */
	public String getPropString(String strName)
	{
		List<String> lstValue = m_mapProp.get(strName);
		String strValue = lstValue == null || lstValue.isEmpty() ? null : lstValue.get(0);
		return strValue == null ? "" : strValue;
	}

	/** The same, trimmed when bTrim. */
	public String getPropString(String strName, boolean bTrim)
	{
		return bTrim ? getPropString(strName).trim() : getPropString(strName);
	}

	public boolean setPropString(String strName, String strValue)
	{
		return setProp(strName, strValue);
	}

	public boolean getPropBoolean(String strName, boolean bDefault)
	{
		String strValue = getPropString(strName, true);
		if (StringUtils.isTrue(strValue))
			return true;
		return StringUtils.isFalse(strValue) ? false : bDefault;
	}

	public boolean setPropBoolean(String strName, boolean bValue)
	{
		return setProp(strName, String.valueOf(bValue));
	}

	public double getPropDouble(String strName, double dDefault)
	{
		try
		{
			return Double.parseDouble(getPropString(strName, true));
		}
		catch (NumberFormatException e)
		{
			return dDefault;
		}
	}

	public boolean setPropDouble(String strName, double dValue)
	{
		return setProp(strName, String.valueOf(dValue));
	}

	public int getPropInt(String strName, int nDefault)
	{
		try
		{
			return Integer.parseInt(getPropString(strName, true));
		}
		catch (NumberFormatException e)
		{
			return nDefault;
		}
	}

	public boolean setPropInt(String strName, int nValue)
	{
		return setProp(strName, String.valueOf(nValue));
	}

	public long getPropLong(String strName, long lDefault)
	{
		try
		{
			return Long.parseLong(getPropString(strName, true));
		}
		catch (NumberFormatException e)
		{
			return lDefault;
		}
	}

	public boolean setPropLong(String strName, long lValue)
	{
		return setProp(strName, String.valueOf(lValue));
	}

	/** The long text, or "" when there is none; trimmed when bTrim. */
	public String getPropText(String strName, boolean bTrim)
	{
		String strText = m_mapText.get(strName);
		if (strText == null)
			return "";
		return bTrim ? strText.trim() : strText;
	}

	/** Sets the long text; null removes it. */
	public boolean setPropText(String strName, String strValue)
	{
		if (strName == null)
			return false;
		if (strValue == null)
			m_mapText.remove(strName);
		else
			m_mapText.put(strName, strValue);
		return true;
	}

	public boolean deletePropText(String strName)
	{
		m_mapText.remove(strName);
		return true;
	}

	// ---------------------------------------------------------------- time properties

	/** The property's first value as a calendar, or null when it is not a date. */
	private Calendar propTime(String strName)
	{
		Date date = StringUtils.toDate(getPropString(strName, true));
		if (date == null)
			return null;
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal;
	}

	private int propTimeField(String strName, int nField, int nOffset)
	{
		Calendar cal = propTime(strName);
		return cal == null ? -1 : cal.get(nField) + nOffset;
	}

	public int getPropTimeYear(String strName)
	{
		return propTimeField(strName, Calendar.YEAR, 0);
	}

	public int getPropTimeMonth(String strName)
	{
		return propTimeField(strName, Calendar.MONTH, 1);
	}

	public int getPropTimeDay(String strName)
	{
		return propTimeField(strName, Calendar.DAY_OF_MONTH, 0);
	}

	public int getPropTimeHour(String strName)
	{
		return propTimeField(strName, Calendar.HOUR_OF_DAY, 0);
	}

	public int getPropTimeMinute(String strName)
	{
		return propTimeField(strName, Calendar.MINUTE, 0);
	}

	public int getPropTimeSecond(String strName)
	{
		return propTimeField(strName, Calendar.SECOND, 0);
	}

	public String getPropTimeStr(String strName)
	{
		return getPropTimeStr(strName, DEFAULT_DATE_FORMAT, false);
	}

	public String getPropTimeStr(String strName, String strDateFormat)
	{
		return getPropTimeStr(strName, strDateFormat, false);
	}

	public String getPropTimeStr(String strName, boolean bIsList)
	{
		return getPropTimeStr(strName, DEFAULT_DATE_FORMAT, bIsList);
	}

	/**
	 * The first date value in the pattern (an empty one is the default), or with bIsList every
	 * date value, joined by ","; "" when there is none.
	 */
	public String getPropTimeStr(String strName, String strDateFormat, boolean bIsList)
	{
		List<String> lstValue = m_mapProp.get(strName);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; lstValue != null && i < (bIsList ? lstValue.size() : Math.min(1, lstValue.size())); i++)
		{
			Date date = StringUtils.toDate(lstValue.get(i));
			if (date == null)
				continue;
			if (sb.length() > 0)
				sb.append(',');
			sb.append(format(date, strDateFormat));
		}
		return sb.toString();
	}
}
