/* Stand-in for the business library's base class of business object managers (BaseObjectMgr):
 * written from this project's callers (base/BaseData, base/BaseCatalog). A manager keeps the
 * objects of one kind in the database of its provider: the provider's connection
 * (ConnectionManager: <provider>.db.* settings, else base.db.*), or for an empty provider name the
 * project's base.db connection. Properties and long texts of every kind are rows of B2CPROPS and
 * B2CPROPTEXTS (db/schema.sql); ids come from the project's SEQUENCE table. */
package com.business.b2c;

import com.ecommerce.db.DatabaseManager;
import com.ecommerce.helper.SequenceHelper;
import com.ecommerce.util.Configuration;
import com.ecommerce.util.ECException;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public abstract class BaseObjectMgr
{
	protected static final Logger logger = Logger.getLogger(BaseObjectMgr.class);

	protected static final int[] ONE_INT = {Types.INTEGER};
	private static final int[] KIND_ID = {Types.VARCHAR, Types.INTEGER};
	private static final int[] PROP = {Types.VARCHAR, Types.INTEGER, Types.VARCHAR, Types.INTEGER, Types.VARCHAR};
	private static final int[] TEXT = {Types.VARCHAR, Types.INTEGER, Types.VARCHAR, Types.VARCHAR};

	/** The provider name, "" for the project's own connection. */
	protected final String m_strProvider;

	private String m_strErrorMessage = "";

	protected BaseObjectMgr(String strProvider)
	{
		m_strProvider = strProvider == null ? "" : strProvider.trim();
	}

	/** Why the last look-up, creation or deletion of this manager failed. */
	public String getErrorMessage()
	{
		return m_strErrorMessage;
	}

	protected void setErrorMessage(String strMessage)
	{
		m_strErrorMessage = strMessage;
	}

	/** Logs the failure and keeps its message for getErrorMessage. */
	protected void fail(String strMessage, Exception e)
	{
		logger.error(strMessage, e);
		setErrorMessage(e == null ? strMessage : strMessage + e.getMessage());
	}

	// ---------------------------------------------------------------- the kind of object

	/** The kind of object in B2CPROPS and B2CPROPTEXTS: "PRODUCT", "CATALOG". */
	protected abstract String getKind();

	/** The table whose SEQUENCE row numbers the objects. */
	protected abstract String getTable();

	/** Adds the statements that insert or update the object's own rows. */
	protected abstract void writeRow(Batch batch, BaseObject objData, boolean bInsert) throws ECException;

	/** Adds the statements that delete the object's own rows and its links. */
	protected abstract void deleteRows(Batch batch, BaseObject objData);

	// ---------------------------------------------------------------- database

	/** The connection of the provider, or the project's own one for an empty provider name. */
	protected DatabaseManager open()
	{
		DatabaseManager db = m_strProvider.length() == 0
				? new DatabaseManager(Configuration.get("base.db.datasource"), Configuration.get("base.db.pool.name"), Configuration.get("base.db.providername"))
				: new DatabaseManager(m_strProvider);
		db.setFilterFlag(false);
		return db;
	}

	/** The rows of a query, NULL as null. */
	protected List<String[]> query(String strSQL, String[] values, int[] types) throws ECException
	{
		DatabaseManager db = open();
		try
		{
			db.performPreparedSQL(strSQL, values, types);
			List<String[]> lstRow = new ArrayList<String[]>();
			String[] row;
			while ((row = db.fetchNextRow(true)) != null)
				lstRow.add(row);
			return lstRow;
		}
		finally
		{
			db.close();
		}
	}

	/** A new id for a row of the table. */
	protected long nextID(String strTable) throws ECException
	{
		return Long.parseLong(new SequenceHelper(open()).generateID(strTable));
	}

	/** A number read from a column; lDefault for NULL or other text. */
	protected static long toLong(String strValue, long lDefault)
	{
		try
		{
			return strValue == null ? lDefault : Long.parseLong(strValue.trim());
		}
		catch (NumberFormatException e)
		{
			return lDefault;
		}
	}

	/** Sets what the store keeps for an object read from it: its id and times. */
	protected void setStored(BaseObject objData, long lID, long lGenTime, long lModTime)
	{
		objData.m_lID = lID;
		objData.m_lGenTime = lGenTime;
		objData.m_lModTime = lModTime;
	}

	/** Statements run together in one transaction. */
	protected static final class Batch
	{
		private final List<Object[]> m_lstStatement = new ArrayList<Object[]>();

		public Batch()
		{
		}

		public void add(String strSQL, String[] values, int[] types)
		{
			m_lstStatement.add(new Object[]{strSQL, values, types});
		}
	}

	/** Runs the statements in one transaction: all of them, or none. */
	protected void run(Batch batch) throws ECException
	{
		DatabaseManager db = open();
		try
		{
			db.startTransaction();
			for (Object[] statement : batch.m_lstStatement)
				db.executeUpdate((String) statement[0], (String[]) statement[1], (int[]) statement[2]);
			db.commitTransaction();
		}
		catch (ECException e)
		{
			try
			{
				if (db.inTransaction())
					db.rollbackTransaction();
			}
			catch (Exception eRollback)
			{
				logger.error("回滚事务异常。", eRollback);
			}
			throw e;
		}
		finally
		{
			db.close();
		}
	}

	// ---------------------------------------------------------------- objects

	/** Fills the properties and long texts of an object read from the database. */
	protected void readProps(BaseObject objData) throws ECException
	{
		String[] values = {getKind(), String.valueOf(objData.m_lID)};
		objData.m_mapProp.clear();
		List<String> lstValue = null;
		String strName = null;
		for (String[] row : query("SELECT PROP_NAME,PROP_VALUE FROM B2CPROPS WHERE OBJ_KIND=? AND OBJ_ID=? ORDER BY PROP_NAME,PROP_INDEX", values, KIND_ID))
		{
			if (!row[0].equals(strName))
			{
				strName = row[0];
				lstValue = new ArrayList<String>();
				objData.m_mapProp.put(strName, lstValue);
			}
			lstValue.add(row[1]);
		}
		objData.m_mapText.clear();
		for (String[] row : query("SELECT PROP_NAME,PROP_TEXT FROM B2CPROPTEXTS WHERE OBJ_KIND=? AND OBJ_ID=?", values, KIND_ID))
			objData.m_mapText.put(row[0], row[1]);
	}

	/** Writes a new object (giving it its id and times) or the changes of one, with its properties. */
	protected void write(BaseObject objData, boolean bInsert) throws ECException
	{
		long lNow = System.currentTimeMillis();
		long lID = bInsert ? nextID(getTable()) : objData.m_lID;
		long lGenTime = objData.m_lGenTime;
		long lModTime = objData.m_lModTime;
		objData.m_lID = lID;
		objData.m_lModTime = lNow;
		if (bInsert)
			objData.m_lGenTime = lNow;
		try
		{
			Batch batch = new Batch();
			writeRow(batch, objData, bInsert);
			String[] values = {getKind(), String.valueOf(lID)};
			batch.add("DELETE FROM B2CPROPS WHERE OBJ_KIND=? AND OBJ_ID=?", values, KIND_ID);
			batch.add("DELETE FROM B2CPROPTEXTS WHERE OBJ_KIND=? AND OBJ_ID=?", values, KIND_ID);
			for (Iterator<Map.Entry<String, List<String>>> it = objData.m_mapProp.entrySet().iterator(); it.hasNext();)
			{
				Map.Entry<String, List<String>> entry = it.next();
				for (int i = 0; i < entry.getValue().size(); i++)
					batch.add("INSERT INTO B2CPROPS(OBJ_KIND,OBJ_ID,PROP_NAME,PROP_INDEX,PROP_VALUE) VALUES(?,?,?,?,?)",
							new String[]{getKind(), String.valueOf(lID), entry.getKey(), String.valueOf(i), entry.getValue().get(i)}, PROP);
			}
			for (Map.Entry<String, String> entry : objData.m_mapText.entrySet())
				batch.add("INSERT INTO B2CPROPTEXTS(OBJ_KIND,OBJ_ID,PROP_NAME,PROP_TEXT) VALUES(?,?,?,?)",
						new String[]{getKind(), String.valueOf(lID), entry.getKey(), entry.getValue()}, TEXT);
			run(batch);
		}
		catch (ECException e)
		{
			// Nothing was written: the object keeps what it had.
			objData.m_lID = bInsert ? -1 : lID;
			objData.m_lGenTime = lGenTime;
			objData.m_lModTime = lModTime;
			throw e;
		}
	}

	/** Deletes the object with its properties and links. */
	protected void remove(BaseObject objData) throws ECException
	{
		Batch batch = new Batch();
		deleteRows(batch, objData);
		String[] values = {getKind(), String.valueOf(objData.m_lID)};
		batch.add("DELETE FROM B2CPROPS WHERE OBJ_KIND=? AND OBJ_ID=?", values, KIND_ID);
		batch.add("DELETE FROM B2CPROPTEXTS WHERE OBJ_KIND=? AND OBJ_ID=?", values, KIND_ID);
		run(batch);
	}

	/** "[provider]" for the log. */
	public String toString()
	{
		return getClass().getSimpleName() + "[" + m_strProvider + "]";
	}
}
