/* Stand-in for the business library's data item (Product): written from this project's callers
 * (base/BaseData). A data item has what every business object has (BaseObject) and names and notes
 * by position; ProductMgr keeps it in B2CPRODUCTS and B2CPRODUCTNAMES (db/schema.sql). */
package com.business.b2c.cp;

import com.business.b2c.B2CFactory;
import com.business.b2c.BaseObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Names and notes are lists by position (from 0); setting one past the end fills the places
 * between with "". Changes are kept until save(), as for every business object.
 */
public class Product extends BaseObject
{
	final List<String> m_lstName = new ArrayList<String>();
	final List<String> m_lstNote = new ArrayList<String>();
	/** The category a new data item goes into when first written; 0 for none. */
	long m_lNewCatalogID = 0;

	Product(ProductMgr objMgr)
	{
		super(objMgr);
	}

	protected BaseObject newObject(String strProvider)
	{
		return new Product(B2CFactory.getProductMgr(strProvider, null));
	}

	protected void copyFrom(BaseObject objSource)
	{
		super.copyFrom(objSource);
		m_lstName.clear();
		m_lstName.addAll(((Product) objSource).m_lstName);
		m_lstNote.clear();
		m_lstNote.addAll(((Product) objSource).m_lstNote);
	}

	/** Takes over the source's names, notes, status, user, times, properties and long texts. */
	public boolean copy(Product objSource)
	{
		return copyContent(objSource);
	}

	public String[] getName()
	{
		return m_lstName.toArray(new String[m_lstName.size()]);
	}

	/** The name at the position, or null past the end. */
	public String getName(int nIndex)
	{
		return nIndex >= 0 && nIndex < m_lstName.size() ? m_lstName.get(nIndex) : null;
	}

	public boolean setName(String[] strNames)
	{
		return replace(m_lstName, strNames);
	}

	public boolean setName(int nIndex, String strName)
	{
		return set(m_lstName, nIndex, strName);
	}

	public String[] getNote()
	{
		return m_lstNote.toArray(new String[m_lstNote.size()]);
	}

	/** The note at the position, or null past the end. */
	public String getNote(int nIndex)
	{
		return nIndex >= 0 && nIndex < m_lstNote.size() ? m_lstNote.get(nIndex) : null;
	}

	public boolean setNote(String[] strNotes)
	{
		return replace(m_lstNote, strNotes);
	}

	public boolean setNote(int nIndex, String strNote)
	{
		return set(m_lstNote, nIndex, strNote);
	}

	private static boolean replace(List<String> lst, String[] strValues)
	{
		lst.clear();
		if (strValues != null)
			lst.addAll(Arrays.asList(strValues));
		return true;
	}

	private boolean set(List<String> lst, int nIndex, String strValue)
	{
		if (nIndex < 0)
		{
			m_strErrorMessage = "位置无效：" + nIndex;
			return false;
		}
		while (lst.size() <= nIndex)
			lst.add("");
		lst.set(nIndex, strValue);
		return true;
	}
}
