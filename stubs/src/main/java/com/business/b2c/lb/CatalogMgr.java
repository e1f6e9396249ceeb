/* Stand-in for the business library's category manager (CatalogMgr): written from this project's
 * callers (base/BaseCatalog). It keeps the categories of its provider in B2CCATALOGS and their
 * links to data items in B2CCATALOGDATAS (db/schema.sql). */
package com.business.b2c.lb;

import com.business.b2c.B2CFactory;
import com.business.b2c.BaseObject;
import com.business.b2c.BaseObjectMgr;
import com.business.b2c.cp.Product;
import com.ecommerce.util.ECException;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CatalogMgr extends BaseObjectMgr
{
	private static final int[] CATALOG = {Types.INTEGER, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.INTEGER, Types.INTEGER, Types.INTEGER,
			Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.INTEGER};
	private static final int[] LINK = {Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.INTEGER};
	private static final int[] TWO_INT = {Types.INTEGER, Types.INTEGER};
	private static final String SELECT = "SELECT CATALOG_ID,UP_ID,CATALOG_NAME,NOTE,CATALOG_TYPE,ORDER_NO,USER_ID,STATUS,START_TIME,END_TIME,GEN_TIME,MOD_TIME FROM B2CCATALOGS";

	/** The manager of the provider's categories (B2CFactory keeps one per provider). */
	public CatalogMgr(String strProvider)
	{
		super(strProvider);
	}

	protected String getKind()
	{
		return "CATALOG";
	}

	/** Also for the categories of this package. */
	protected void setErrorMessage(String strMessage)
	{
		super.setErrorMessage(strMessage);
	}

	protected String getTable()
	{
		return "B2CCATALOGS";
	}

	/**
	 * The ids of the categories under the up category (0 the top level, less than 0 any), that also
	 * meet each condition of lstSpecialSQL: SQL conditions on the columns of B2CCATALOGS, joined
	 * with AND. In order, then id. The other criteria are not known here; they must be left at
	 * -1 or null (nN is not used). An empty array, with getErrorMessage, when the search fails.
	 */
	public long[] catalogIDs(long lUpID, long lA, Object objB, int nC, Object objD, int nE, Object objF, int nG, long lH, int nI, long lJ, int nK, int nL, int nM, LinkedList lstSpecialSQL, int nN)
	{
		if (lA != -1 || objB != null || nC != -1 || objD != null || nE != -1 || objF != null || nG != -1 || lH != -1 || nI != -1 || lJ != -1 || nK != -1 || nL != -1 || nM != -1)
			throw new IllegalArgumentException("只能按上级类别和附加条件查找类别。");
		StringBuffer sbSQL = new StringBuffer("SELECT CATALOG_ID FROM B2CCATALOGS WHERE 1=1");
		List<String> lstValue = new ArrayList<String>();
		if (lUpID >= 0)
		{
			sbSQL.append(" AND UP_ID=?");
			lstValue.add(String.valueOf(lUpID));
		}
		for (Iterator it = lstSpecialSQL == null ? null : lstSpecialSQL.iterator(); it != null && it.hasNext();)
		{
			Object objCondition = it.next();
			if (objCondition != null && objCondition.toString().trim().length() > 0)
				sbSQL.append(" AND (").append(objCondition).append(')');
		}
		sbSQL.append(" ORDER BY ORDER_NO,CATALOG_ID");
		try
		{
			List<String[]> lstRow = query(sbSQL.toString(), lstValue.toArray(new String[lstValue.size()]), lstValue.isEmpty() ? new int[0] : ONE_INT);
			long[] lIDs = new long[lstRow.size()];
			for (int i = 0; i < lIDs.length; i++)
				lIDs[i] = toLong(lstRow.get(i)[0], -1);
			return lIDs;
		}
		catch (Exception e)
		{
			fail("查找类别失败：", e);
			return new long[0];
		}
	}

	/**
	 * Makes a category under the up category (the top level for 0 or less), after the others
	 * there. tbProps holds property values: a String or a String[] each. Null, with getErrorMessage,
	 * when the up category does not exist or writing fails.
	 */
	public Catalog createCatalog(long lUpID, String strName, String strNote, String strType, long lStartTime, long lEndTime, int nStatus, Hashtable tbProps, long lUserID)
	{
		if (lUpID > 0 && !exists(lUpID))
		{
			setErrorMessage("上级类别不存在：" + lUpID);
			return null;
		}
		Catalog objCatalog = new Catalog(this);
		objCatalog.m_lUpID = Math.max(lUpID, 0);
		objCatalog.setName(strName);
		objCatalog.setNote(strNote);
		objCatalog.setType(strType);
		objCatalog.setStartTime(lStartTime);
		objCatalog.setEndTime(lEndTime);
		objCatalog.setStatus(nStatus);
		objCatalog.setUserID(lUserID);
		for (Iterator it = tbProps == null ? null : tbProps.entrySet().iterator(); it != null && it.hasNext();)
		{
			Map.Entry entry = (Map.Entry) it.next();
			if (entry.getValue() instanceof String[])
				objCatalog.setProp(entry.getKey().toString(), (String[]) entry.getValue());
			else
				objCatalog.setProp(entry.getKey().toString(), String.valueOf(entry.getValue()));
		}
		try
		{
			long[][] lDowns = downs(objCatalog.m_lUpID);
			for (int i = 0; i < lDowns.length; i++)
				objCatalog.m_lOrder = Math.max(objCatalog.m_lOrder, lDowns[i][2] + 1);
			write(objCatalog, true);
			return objCatalog;
		}
		catch (Exception e)
		{
			fail("创建类别失败：", e);
			return null;
		}
	}

	/** The category, or null with getErrorMessage. */
	public Catalog getCatalog(long lID)
	{
		try
		{
			List<String[]> lstRow = query(SELECT + " WHERE CATALOG_ID=?", new String[]{String.valueOf(lID)}, ONE_INT);
			if (lstRow.isEmpty())
			{
				setErrorMessage("类别不存在：" + lID);
				return null;
			}
			String[] row = lstRow.get(0);
			Catalog objCatalog = new Catalog(this);
			objCatalog.m_lUpID = toLong(row[1], 0);
			objCatalog.setName(row[2]);
			objCatalog.setNote(row[3]);
			objCatalog.setType(row[4]);
			objCatalog.m_lOrder = toLong(row[5], 0);
			objCatalog.setUserID(toLong(row[6], -1));
			objCatalog.setStatus((int) toLong(row[7], 0));
			objCatalog.setStartTime(toLong(row[8], -1));
			objCatalog.setEndTime(toLong(row[9], -1));
			setStored(objCatalog, lID, toLong(row[10], -1), toLong(row[11], -1));
			readProps(objCatalog);
			return objCatalog;
		}
		catch (Exception e)
		{
			fail("读取类别失败：" + lID + " ", e);
			return null;
		}
	}

	boolean exists(long lID)
	{
		try
		{
			return !query("SELECT CATALOG_ID FROM B2CCATALOGS WHERE CATALOG_ID=?", new String[]{String.valueOf(lID)}, ONE_INT).isEmpty();
		}
		catch (Exception e)
		{
			fail("读取类别失败：" + lID + " ", e);
			return false;
		}
	}

	/** The categories right under the up category: {id, status, order} each, in order, then id. */
	long[][] downs(long lUpID)
	{
		try
		{
			List<String[]> lstRow = query("SELECT CATALOG_ID,STATUS,ORDER_NO FROM B2CCATALOGS WHERE UP_ID=? ORDER BY ORDER_NO,CATALOG_ID", new String[]{String.valueOf(lUpID)}, ONE_INT);
			long[][] lDowns = new long[lstRow.size()][];
			for (int i = 0; i < lDowns.length; i++)
				lDowns[i] = new long[]{toLong(lstRow.get(i)[0], -1), toLong(lstRow.get(i)[1], 0), toLong(lstRow.get(i)[2], 0)};
			return lDowns;
		}
		catch (Exception e)
		{
			fail("读取下级类别失败：" + lUpID + " ", e);
			return new long[0][];
		}
	}

	/** The data item of the same provider, or null. */
	Product product(long lDataID)
	{
		return B2CFactory.getProductMgr(m_strProvider, null).getProduct(lDataID);
	}

	/** Links the data item to the category (the link there already, if any). */
	CatalogDataRelation link(Catalog objCatalog, long lDataID)
	{
		CatalogDataRelation[] objLinks = links(objCatalog.getID(), lDataID, -1);
		if (objLinks.length > 0)
			return objLinks[0];
		if (product(lDataID) == null)
		{
			setErrorMessage("数据不存在：" + lDataID);
			return null;
		}
		try
		{
			CatalogDataRelation objLink = new CatalogDataRelation(nextID("B2CCATALOGDATAS"), objCatalog.getID(), lDataID, System.currentTimeMillis());
			Batch batch = new Batch();
			batch.add("INSERT INTO B2CCATALOGDATAS(RELATION_ID,CATALOG_ID,PRODUCT_ID,GEN_TIME) VALUES(?,?,?,?)",
					new String[]{String.valueOf(objLink.m_lID), String.valueOf(objLink.m_lCatalogID), String.valueOf(objLink.m_lDataID), String.valueOf(objLink.m_lGenTime)}, LINK);
			run(batch);
			return objLink;
		}
		catch (Exception e)
		{
			fail("添加数据失败：", e);
			return null;
		}
	}

	boolean unlink(long lCatalogID, long lDataID)
	{
		if (links(lCatalogID, lDataID, -1).length == 0)
		{
			setErrorMessage("类别中没有此数据：" + lDataID);
			return false;
		}
		try
		{
			Batch batch = new Batch();
			batch.add("DELETE FROM B2CCATALOGDATAS WHERE CATALOG_ID=? AND PRODUCT_ID=?", new String[]{String.valueOf(lCatalogID), String.valueOf(lDataID)}, TWO_INT);
			run(batch);
			return true;
		}
		catch (Exception e)
		{
			fail("删除数据失败：", e);
			return false;
		}
	}

	/** The category's links, to one data item (lDataID above 0) or of one link id (lID above 0). */
	CatalogDataRelation[] links(long lCatalogID, long lDataID, long lID)
	{
		StringBuffer sbSQL = new StringBuffer("SELECT RELATION_ID,PRODUCT_ID,GEN_TIME FROM B2CCATALOGDATAS WHERE CATALOG_ID=?");
		List<String> lstValue = new ArrayList<String>();
		lstValue.add(String.valueOf(lCatalogID));
		if (lDataID > 0)
		{
			sbSQL.append(" AND PRODUCT_ID=?");
			lstValue.add(String.valueOf(lDataID));
		}
		if (lID > 0)
		{
			sbSQL.append(" AND RELATION_ID=?");
			lstValue.add(String.valueOf(lID));
		}
		sbSQL.append(" ORDER BY RELATION_ID");
		int[] types = new int[lstValue.size()];
		java.util.Arrays.fill(types, Types.INTEGER);
		try
		{
			List<String[]> lstRow = query(sbSQL.toString(), lstValue.toArray(new String[lstValue.size()]), types);
			CatalogDataRelation[] objLinks = new CatalogDataRelation[lstRow.size()];
			for (int i = 0; i < objLinks.length; i++)
			{
				String[] row = lstRow.get(i);
				objLinks[i] = new CatalogDataRelation(toLong(row[0], -1), lCatalogID, toLong(row[1], -1), toLong(row[2], -1));
			}
			return objLinks;
		}
		catch (Exception e)
		{
			fail("读取类别数据失败：" + lCatalogID + " ", e);
			return new CatalogDataRelation[0];
		}
	}

	protected void writeRow(Batch batch, BaseObject objData, boolean bInsert) throws ECException
	{
		Catalog objCatalog = (Catalog) objData;
		String[] values = {String.valueOf(objCatalog.m_lUpID), objCatalog.m_strName, objCatalog.m_strNote, objCatalog.m_strType,
				String.valueOf(objCatalog.m_lOrder), String.valueOf(objCatalog.getUserID()), String.valueOf(objCatalog.getStatus()),
				String.valueOf(objCatalog.getStartTime()), String.valueOf(objCatalog.getEndTime()), String.valueOf(objCatalog.getGenTime()),
				String.valueOf(objCatalog.getModTime()), String.valueOf(objCatalog.getID())};
		batch.add(bInsert
				? "INSERT INTO B2CCATALOGS(UP_ID,CATALOG_NAME,NOTE,CATALOG_TYPE,ORDER_NO,USER_ID,STATUS,START_TIME,END_TIME,GEN_TIME,MOD_TIME,CATALOG_ID) VALUES(?,?,?,?,?,?,?,?,?,?,?,?)"
				: "UPDATE B2CCATALOGS SET UP_ID=?,CATALOG_NAME=?,NOTE=?,CATALOG_TYPE=?,ORDER_NO=?,USER_ID=?,STATUS=?,START_TIME=?,END_TIME=?,GEN_TIME=?,MOD_TIME=? WHERE CATALOG_ID=?",
				values, CATALOG);
	}

	protected void deleteRows(Batch batch, BaseObject objData)
	{
		String[] values = {String.valueOf(objData.getID())};
		batch.add("DELETE FROM B2CCATALOGDATAS WHERE CATALOG_ID=?", values, ONE_INT);
		batch.add("DELETE FROM B2CCATALOGS WHERE CATALOG_ID=?", values, ONE_INT);
	}
}
