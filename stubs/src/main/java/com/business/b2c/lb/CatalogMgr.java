/* Stand-in for the business library's category manager (CatalogMgr); skeleton until the business objects issue fills it. */
package com.business.b2c.lb;

import java.util.Hashtable;
import java.util.LinkedList;

import com.business.b2c.BaseObjectMgr;

public class CatalogMgr extends BaseObjectMgr
{
	public long[] catalogIDs(long lUpID, long lA, Object objB, int nC, Object objD, int nE, Object objF, int nG, long lH, int nI, long lJ, int nK, int nL, int nM, LinkedList lstSpecialSQL, int nN)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public Catalog createCatalog(long lUpID, String strName, String strNote, String strType, long lStartTime, long lEndTime, int nStatus, Hashtable tbProps, long lUserID)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public Catalog getCatalog(long lID)
	{
		throw new UnsupportedOperationException("not written yet");
	}
}
