/* Stand-in for the business library's data item (Product); skeleton until the business objects issue fills it. */
package com.business.b2c.cp;

import com.business.b2c.BaseObject;

public class Product extends BaseObject
{
	public boolean addProp(String strName, String strValue)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean copy(Product objSource)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean deleteProp(String strName)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean deletePropAll(String strPrefix)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public long getEndTime()
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public String getEndTimeStr()
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public String getEndTimeStr(String strDateFormat)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public long getID()
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] getName()
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public String getName(int nIndex)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] getNote()
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public String getNote(int nIndex)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public Object getProp(String strName)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public long getStartTime()
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public String getStartTimeStr()
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public String getStartTimeStr(String strDateFormat)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public long getUserID()
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean setEndTime(long lTime)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean setName(String[] strNames)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean setName(int nIndex, String strName)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean setNote(String[] strNotes)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean setNote(int nIndex, String strNote)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean setProp(String strName, String strValue)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean setProp(String strName, String[] strValues)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean setStartTime(long lTime)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean setUserID(long lUserID)
	{
		throw new UnsupportedOperationException("not written yet");
	}
}
