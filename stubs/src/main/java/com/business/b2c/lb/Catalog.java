/* Stand-in for the business library's category (Catalog): written from this project's callers
 * (base/BaseCatalog). A category has what every business object has (BaseObject), a name, note,
 * type and order, a place in the category tree (its up category) and links to data items;
 * CatalogMgr keeps it in B2CCATALOGS and the links in B2CCATALOGDATAS (db/schema.sql). */
package com.business.b2c.lb;

import com.business.b2c.B2CFactory;
import com.business.b2c.BaseObject;
import com.business.b2c.cp.Product;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Up id 0 is the top level; siblings go by order, then id. The category's own fields, its up
 * category (setUp) and its properties are kept until save(); addDown, addData, deleteProduct and
 * delete act at once.
 */
public class Catalog extends BaseObject
{
	long m_lUpID = 0;
	String m_strName = "";
	String m_strNote = "";
	String m_strType = "";
	long m_lOrder = 0;

	Catalog(CatalogMgr objMgr)
	{
		super(objMgr);
	}

	private CatalogMgr mgr()
	{
		return (CatalogMgr) m_objMgr;
	}

	protected BaseObject newObject(String strProvider)
	{
		return new Catalog(B2CFactory.getCatalogMgr(strProvider, null));
	}

	protected void copyFrom(BaseObject objSource)
	{
		super.copyFrom(objSource);
		Catalog objCatalog = (Catalog) objSource;
		m_strName = objCatalog.m_strName;
		m_strNote = objCatalog.m_strNote;
		m_strType = objCatalog.m_strType;
	}

	/** A copy keeps its order, and its up category where the target store has one of that id. */
	protected void placeCopy(BaseObject objSource)
	{
		Catalog objCatalog = (Catalog) objSource;
		m_lOrder = objCatalog.m_lOrder;
		m_lUpID = objCatalog.m_lUpID > 0 && mgr().exists(objCatalog.m_lUpID) ? objCatalog.m_lUpID : 0;
	}

	/** Takes over the source's name, note, type, status, user, times, properties and long texts. */
	public boolean copy(Catalog objSource)
	{
		return copyContent(objSource);
	}

	/** Deletes the category and its links (not the data items); one with categories under it stays. */
	public boolean delete()
	{
		if (alive() && mgr().downs(getID()).length > 0)
		{
			m_strErrorMessage = "类别下还有下级类别，不能删除：" + getID();
			mgr().setErrorMessage(m_strErrorMessage);
			return false;
		}
		return super.delete();
	}

	// ---------------------------------------------------------------- fields

	public String getName()
	{
		return m_strName;
	}

	public boolean setName(String strName)
	{
		m_strName = strName == null ? "" : strName;
		return true;
	}

	public String getNote()
	{
		return m_strNote;
	}

	public boolean setNote(String strNote)
	{
		m_strNote = strNote == null ? "" : strNote;
		return true;
	}

	public String getType()
	{
		return m_strType;
	}

	public boolean setType(String strType)
	{
		m_strType = strType == null ? "" : strType;
		return true;
	}

	public long getOrder()
	{
		return m_lOrder;
	}

	public boolean setOrder(long lOrder)
	{
		m_lOrder = lOrder;
		return true;
	}

	// ---------------------------------------------------------------- tree

	public long getUpID()
	{
		return m_lUpID;
	}

	/** The up category, or null at the top level. */
	public Catalog getUp()
	{
		return m_lUpID > 0 ? mgr().getCatalog(m_lUpID) : null;
	}

	/**
	 * Puts the category under another one, or with null at the top level. Throws
	 * IllegalArgumentException for the category itself or one under it.
	 */
	public void setUp(Catalog objUp)
	{
		if (objUp != null && getID() > 0)
		{
			for (Catalog objCatalog : objUp.getAllUp(true))
			{
				if (objCatalog.getID() == getID())
					throw new IllegalArgumentException("不能把类别移到它自己或它的下级类别之下：" + getID() + " -> " + objUp.getID());
			}
		}
		m_lUpID = objUp == null ? 0 : objUp.getID();
	}

	/** Puts the category of that id under this one, at once. */
	public boolean addDown(long lCatalogID)
	{
		if (!alive())
			return false;
		Catalog objDown = mgr().getCatalog(lCatalogID);
		if (objDown == null)
		{
			m_strErrorMessage = mgr().getErrorMessage();
			return false;
		}
		try
		{
			objDown.setUp(this);
		}
		catch (IllegalArgumentException e)
		{
			m_strErrorMessage = e.getMessage();
			return false;
		}
		if (!objDown.save())
		{
			m_strErrorMessage = objDown.getErrorMessage();
			return false;
		}
		return true;
	}

	/** The categories above, from the top down, ending with this one when bWithSelf. */
	public Catalog[] getAllUp(boolean bWithSelf)
	{
		List<Catalog> lstUp = new ArrayList<Catalog>();
		Set<Long> setSeen = new HashSet<Long>();
		if (bWithSelf)
			lstUp.add(this);
		setSeen.add(Long.valueOf(getID()));
		for (Catalog objUp = getUp(); objUp != null && setSeen.add(Long.valueOf(objUp.getID())); objUp = objUp.getUp())
			lstUp.add(objUp);
		Collections.reverse(lstUp);
		return lstUp.toArray(new Catalog[lstUp.size()]);
	}

	/** The next category under the same up category, or null. */
	public Catalog getNextCatalog()
	{
		return sibling(1);
	}

	/** The previous category under the same up category, or null. */
	public Catalog getPreviousCatalog()
	{
		return sibling(-1);
	}

	private Catalog sibling(int nStep)
	{
		long[][] lDowns = mgr().downs(m_lUpID);
		for (int i = 0; i < lDowns.length; i++)
		{
			if (lDowns[i][0] == getID())
				return i + nStep >= 0 && i + nStep < lDowns.length ? mgr().getCatalog(lDowns[i + nStep][0]) : null;
		}
		return null;
	}

	/**
	 * The ids of the categories under this one, level by level, down nLevel levels (all of them for
	 * 0 or less). With lStatus, only categories whose status is one of the values in it are given
	 * (the categories under the others still are looked at).
	 */
	public long[] findDownIDs(int nLevel, long[][] lStatus)
	{
		Set<Long> setStatus = new HashSet<Long>();
		for (int i = 0; lStatus != null && i < lStatus.length; i++)
		{
			for (int j = 0; lStatus[i] != null && j < lStatus[i].length; j++)
				setStatus.add(Long.valueOf(lStatus[i][j]));
		}
		List<Long> lstID = new ArrayList<Long>();
		Set<Long> setSeen = new HashSet<Long>();
		List<Long> lstLevel = new ArrayList<Long>();
		lstLevel.add(Long.valueOf(getID()));
		setSeen.add(Long.valueOf(getID()));
		for (int nDepth = 1; !lstLevel.isEmpty() && (nLevel <= 0 || nDepth <= nLevel); nDepth++)
		{
			List<Long> lstNext = new ArrayList<Long>();
			for (Long objUpID : lstLevel)
			{
				for (long[] lDown : mgr().downs(objUpID.longValue()))
				{
					if (!setSeen.add(Long.valueOf(lDown[0])))
						continue;
					lstNext.add(Long.valueOf(lDown[0]));
					if (setStatus.isEmpty() || setStatus.contains(Long.valueOf(lDown[1])))
						lstID.add(Long.valueOf(lDown[0]));
				}
			}
			lstLevel = lstNext;
		}
		long[] lIDs = new long[lstID.size()];
		for (int i = 0; i < lIDs.length; i++)
			lIDs[i] = lstID.get(i).longValue();
		return lIDs;
	}

	// ---------------------------------------------------------------- data items

	/** Links the data item of that id to this category, at once; the link, or null. */
	public CatalogDataRelation addData(long lDataID)
	{
		if (!alive())
			return null;
		CatalogDataRelation objLink = mgr().link(this, lDataID);
		if (objLink == null)
			m_strErrorMessage = mgr().getErrorMessage();
		return objLink;
	}

	/** Removes the link to the data item, at once (the data item stays). */
	public boolean deleteProduct(long lDataID)
	{
		if (!alive())
			return false;
		if (!mgr().unlink(getID(), lDataID))
		{
			m_strErrorMessage = mgr().getErrorMessage();
			return false;
		}
		return true;
	}

	/** The links of this category, in the order they were made. */
	public CatalogDataRelation[] getDataRelation()
	{
		return mgr().links(getID(), -1, -1);
	}

	/** The link to the data item, or null. */
	public CatalogDataRelation getDataRelation(long lDataID)
	{
		CatalogDataRelation[] objLinks = mgr().links(getID(), lDataID, -1);
		return objLinks.length > 0 ? objLinks[0] : null;
	}

	/** This category's link of that link id, or null. */
	public CatalogDataRelation getCatalogDataRelation(long lID)
	{
		CatalogDataRelation[] objLinks = mgr().links(getID(), -1, lID);
		return objLinks.length > 0 ? objLinks[0] : null;
	}

	/** The data items linked to this category. */
	public Product[] getProducts()
	{
		return getProducts(null);
	}

	/** The data items linked to this category that have a value for the property (all for null). */
	public Product[] getProducts(String strPropName)
	{
		List<Product> lstProduct = new ArrayList<Product>();
		for (CatalogDataRelation objLink : getDataRelation())
		{
			Product objProduct = mgr().product(objLink.m_lDataID);
			if (objProduct != null && (strPropName == null || objProduct.getProp(strPropName) != null))
				lstProduct.add(objProduct);
		}
		return lstProduct.toArray(new Product[lstProduct.size()]);
	}
}
