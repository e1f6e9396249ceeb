/* Stand-in for the business library's base class of persisted business objects (BaseObject); skeleton until the business objects issue fills it. */
package com.business.b2c;

public class BaseObject
{
	public BaseObject copyTo(String strProvider)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public BaseObject copyTo(String strProvider, boolean bKeepStatus)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean delete()
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean deletePropText(String strName)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public String getErrorMessage()
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public long getGenTime()
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public String getGenTimeStr()
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public String getGenTimeStr(String strDateFormat)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public long getModTime()
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public String getModTimeStr()
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public String getModTimeStr(String strDateFormat)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean getPropBoolean(String strName, boolean bDefault)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public double getPropDouble(String strName, double dDefault)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public int getPropInt(String strName, int nDefault)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public long getPropLong(String strName, long lDefault)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public String getPropString(String strName)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public String getPropString(String strName, boolean bFlag)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public String getPropText(String strName, boolean bFlag)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public int getPropTimeDay(String strName)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public int getPropTimeHour(String strName)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public int getPropTimeMinute(String strName)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public int getPropTimeMonth(String strName)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public int getPropTimeSecond(String strName)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public String getPropTimeStr(String strName)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public String getPropTimeStr(String strName, String strDateFormat)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public String getPropTimeStr(String strName, boolean bIsList)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public String getPropTimeStr(String strName, String strDateFormat, boolean bIsList)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public int getPropTimeYear(String strName)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public int getStatus()
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean save()
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean setPropBoolean(String strName, boolean bValue)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean setPropDouble(String strName, double dValue)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean setPropInt(String strName, int nValue)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean setPropLong(String strName, long lValue)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean setPropString(String strName, String strValue)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean setPropText(String strName, String strValue)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean setStatus(int nStatus)
	{
		throw new UnsupportedOperationException("not written yet");
	}
}
