/* Stand-in for the business library's data item manager (ProductMgr): written from this project's
 * callers (base/BaseData). It keeps the data items of its provider in B2CPRODUCTS, their names and
 * notes in B2CPRODUCTNAMES, and their place in categories in B2CCATALOGDATAS (db/schema.sql). */
package com.business.b2c.cp;

import com.business.b2c.B2CFactory;
import com.business.b2c.BaseObject;
import com.business.b2c.BaseObjectMgr;
import com.ecommerce.util.ECException;

import java.sql.Types;
import java.util.List;

public class ProductMgr extends BaseObjectMgr
{
	private static final int[] PRODUCT = {Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.INTEGER};
	private static final int[] NAME = {Types.INTEGER, Types.INTEGER, Types.VARCHAR, Types.VARCHAR};
	private static final int[] LINK = {Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.INTEGER};

	/** The manager of the provider's data items (B2CFactory keeps one per provider). */
	public ProductMgr(String strProvider)
	{
		super(strProvider);
	}

	protected String getKind()
	{
		return "PRODUCT";
	}

	protected String getTable()
	{
		return "B2CPRODUCTS";
	}

	/**
	 * Makes a data item with the one name, owned by the user, in the category (none for 0 or
	 * less). Null, with getErrorMessage, when the category does not exist or writing fails.
	 */
	public Product createProduct(long lUserID, long lCatalogID, String strName)
	{
		if (lCatalogID > 0 && B2CFactory.getCatalogMgr(m_strProvider, null).getCatalog(lCatalogID) == null)
		{
			setErrorMessage("分类不存在：" + lCatalogID);
			return null;
		}
		Product objProduct = new Product(this);
		objProduct.setUserID(lUserID);
		objProduct.m_lstName.add(strName == null ? "" : strName);
		objProduct.m_lNewCatalogID = Math.max(lCatalogID, 0);
		try
		{
			write(objProduct, true);
			return objProduct;
		}
		catch (Exception e)
		{
			fail("创建数据失败：", e);
			return null;
		}
		finally
		{
			objProduct.m_lNewCatalogID = 0;
		}
	}

	/** The data item, or null with getErrorMessage. */
	public Product getProduct(long lID)
	{
		try
		{
			String[] values = {String.valueOf(lID)};
			List<String[]> lstRow = query("SELECT USER_ID,STATUS,START_TIME,END_TIME,GEN_TIME,MOD_TIME FROM B2CPRODUCTS WHERE PRODUCT_ID=?", values, ONE_INT);
			if (lstRow.isEmpty())
			{
				setErrorMessage("数据不存在：" + lID);
				return null;
			}
			String[] row = lstRow.get(0);
			Product objProduct = new Product(this);
			objProduct.setUserID(toLong(row[0], -1));
			objProduct.setStatus((int) toLong(row[1], 0));
			objProduct.setStartTime(toLong(row[2], -1));
			objProduct.setEndTime(toLong(row[3], -1));
			setStored(objProduct, lID, toLong(row[4], -1), toLong(row[5], -1));
			for (String[] rowName : query("SELECT PRODUCT_NAME,NOTE FROM B2CPRODUCTNAMES WHERE PRODUCT_ID=? ORDER BY NAME_INDEX", values, ONE_INT))
			{
				objProduct.m_lstName.add(rowName[0]);
				objProduct.m_lstNote.add(rowName[1]);
			}
			// A row holds a name and a note of one position; the shorter list ends at its last value.
			trim(objProduct.m_lstName);
			trim(objProduct.m_lstNote);
			readProps(objProduct);
			return objProduct;
		}
		catch (Exception e)
		{
			fail("读取数据失败：" + lID + " ", e);
			return null;
		}
	}

	private static void trim(List<String> lst)
	{
		while (!lst.isEmpty() && lst.get(lst.size() - 1) == null)
			lst.remove(lst.size() - 1);
	}

	protected void writeRow(Batch batch, BaseObject objData, boolean bInsert) throws ECException
	{
		Product objProduct = (Product) objData;
		String strID = String.valueOf(objProduct.getID());
		batch.add(bInsert
				? "INSERT INTO B2CPRODUCTS(USER_ID,STATUS,START_TIME,END_TIME,GEN_TIME,MOD_TIME,PRODUCT_ID) VALUES(?,?,?,?,?,?,?)"
				: "UPDATE B2CPRODUCTS SET USER_ID=?,STATUS=?,START_TIME=?,END_TIME=?,GEN_TIME=?,MOD_TIME=? WHERE PRODUCT_ID=?",
				new String[]{String.valueOf(objProduct.getUserID()), String.valueOf(objProduct.getStatus()), String.valueOf(objProduct.getStartTime()),
						String.valueOf(objProduct.getEndTime()), String.valueOf(objProduct.getGenTime()), String.valueOf(objProduct.getModTime()), strID}, PRODUCT);
		if (bInsert && objProduct.m_lNewCatalogID > 0)
			batch.add("INSERT INTO B2CCATALOGDATAS(RELATION_ID,CATALOG_ID,PRODUCT_ID,GEN_TIME) VALUES(?,?,?,?)",
					new String[]{String.valueOf(nextID("B2CCATALOGDATAS")), String.valueOf(objProduct.m_lNewCatalogID), strID, String.valueOf(objProduct.getGenTime())}, LINK);
		batch.add("DELETE FROM B2CPRODUCTNAMES WHERE PRODUCT_ID=?", new String[]{strID}, ONE_INT);
		for (int i = 0; i < Math.max(objProduct.m_lstName.size(), objProduct.m_lstNote.size()); i++)
			batch.add("INSERT INTO B2CPRODUCTNAMES(PRODUCT_ID,NAME_INDEX,PRODUCT_NAME,NOTE) VALUES(?,?,?,?)",
					new String[]{strID, String.valueOf(i), objProduct.getName(i), objProduct.getNote(i)}, NAME);
	}

	protected void deleteRows(Batch batch, BaseObject objData)
	{
		String[] values = {String.valueOf(objData.getID())};
		batch.add("DELETE FROM B2CCATALOGDATAS WHERE PRODUCT_ID=?", values, ONE_INT);
		batch.add("DELETE FROM B2CPRODUCTNAMES WHERE PRODUCT_ID=?", values, ONE_INT);
		batch.add("DELETE FROM B2CPRODUCTS WHERE PRODUCT_ID=?", values, ONE_INT);
	}
}
