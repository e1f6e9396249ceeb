/* Stand-in for the business library's category (Catalog); skeleton until the business objects issue fills it. */
package com.business.b2c.lb;

import com.business.b2c.BaseObject;
import com.business.b2c.cp.Product;

public class Catalog extends BaseObject
{
	public CatalogDataRelation addData(long lDataID)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean addDown(long lCatalogID)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean addProp(String strName, String strValue)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean copy(Catalog objSource)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean deleteProduct(long lDataID)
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

	public long[] findDownIDs(int nLevel, long[][] lStatus)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public Catalog[] getAllUp(boolean bWithSelf)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public CatalogDataRelation getCatalogDataRelation(long lID)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public CatalogDataRelation[] getDataRelation()
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public CatalogDataRelation getDataRelation(long lDataID)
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

	public String getName()
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public Catalog getNextCatalog()
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public String getNote()
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public long getOrder()
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public Catalog getPreviousCatalog()
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public Product[] getProducts()
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public Product[] getProducts(String strPropName)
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

	public String getType()
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public Catalog getUp()
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public long getUpID()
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

	public boolean setName(String strName)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean setNote(String strNote)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean setOrder(long lOrder)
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

	public boolean setType(String strType)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public void setUp(Catalog objUp)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean setUserID(long lUserID)
	{
		throw new UnsupportedOperationException("not written yet");
	}
}
