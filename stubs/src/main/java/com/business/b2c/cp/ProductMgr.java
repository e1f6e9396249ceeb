/* Stand-in for the business library's data item manager (ProductMgr); skeleton until the business objects issue fills it. */
package com.business.b2c.cp;

import com.business.b2c.BaseObjectMgr;

public class ProductMgr extends BaseObjectMgr
{
	public Product createProduct(long lUserID, long lCatalogID, String strName)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public Product getProduct(long lID)
	{
		throw new UnsupportedOperationException("not written yet");
	}
}
