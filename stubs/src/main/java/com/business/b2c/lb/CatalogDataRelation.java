/* Stand-in for the business library's link between a category and a data item
 * (CatalogDataRelation): written from this project's callers (base/BaseCatalog), which use only the
 * type. A link is a row of B2CCATALOGDATAS (db/schema.sql), made by Catalog.addData. */
package com.business.b2c.lb;

public class CatalogDataRelation
{
	final long m_lID;
	final long m_lCatalogID;
	final long m_lDataID;
	final long m_lGenTime;

	CatalogDataRelation(long lID, long lCatalogID, long lDataID, long lGenTime)
	{
		m_lID = lID;
		m_lCatalogID = lCatalogID;
		m_lDataID = lDataID;
		m_lGenTime = lGenTime;
	}

	/** "link <id>: category <id> - data <id>" */
	public String toString()
	{
		return "link " + m_lID + ": category " + m_lCatalogID + " - data " + m_lDataID;
	}
}
