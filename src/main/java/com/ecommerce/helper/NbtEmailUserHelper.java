/*
 * Gives data access to NbtEmailUser records in the NBTEMAILUSERS table, built on the inherited
 * ParentHelper operations. Key-based lookups and deletes fill an empty NbtEmailUser. The USER_ID
 * operations bind one parameter through parallel type and value lists and then either run SQL
 * directly on the broker or ask the inherited exists. Any exception is logged and rethrown as
 * ECException. Every method except delete and getDataClass calls close() in a finally block.
 */
package com.ecommerce.helper;

import com.ecommerce.data.NbtEmailUser;
import com.ecommerce.db.DatabaseManager;
import com.ecommerce.util.Configuration;
import com.ecommerce.util.ECException;
import com.ecommerce.util.Paging;
import com.ecommerce.util.QueryObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * <p>
 * 邮箱Helper类
 * </p>
 * 
 */
public class NbtEmailUserHelper extends ParentHelper implements Cloneable {

	private static final Logger logger = Logger.getLogger(NbtEmailUserHelper.class);
	
	static Class class$com$ecommerce$helper$NbtEmailUserHelper = null;
	
	static Class class$com$ecommerce$data$NbtEmailUser = null;
	
	/**
	 * Points the inherited broker at the data source, pool and provider from the app.db
	 * configuration keys; the DatabaseManager constructor below leaves this to the superclass.
	 */
	public NbtEmailUserHelper() {
		
		getBroker().setDataSource(Configuration.get("app.db.datasource"));
		getBroker().setDbPoolName(Configuration.get("app.db.pool.name"));
		getBroker().setProviderName(Configuration.get("app.db.providername"));
		
	}
	public NbtEmailUserHelper(DatabaseManager manager) {
		super(manager);
	}
	
	/**
	 * Deletes by primary key without a transaction of its own; close() runs on success and on
	 * failure.
	 */
	public void _delete(String neuId) throws ECException {
		try {
			NbtEmailUser obj = new NbtEmailUser();
			obj.setPrimaryKey(neuId);
			_delete(obj);
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}
		
	static Class class$(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	/**
	 * Transactional wrapper around _delete(String): a failure is rolled back before it is rethrown
	 * as ECException.
	 */
	public void delete(String neuId) throws ECException {
		try {
			startTransaction();
			_delete(neuId);
			commitTransaction();
		} catch (Exception e) {
			logger.error(e);
			rollbackTransaction();
			throw new ECException(e);
		}
	}
	
	/**
	 * Removes all entries for one USER_ID in a single DELETE run through the broker's performSQL;
	 * unlike delete, it does not call startTransaction.
	 */
	public void deleteByUser(String userId) throws ECException {
		try {			
			String queryString = "DELETE FROM NBTEMAILUSERS WHERE USER_ID=?";
			QueryObject qo = new QueryObject();
			ArrayList types = new ArrayList();
			ArrayList values = new ArrayList();
			types.add("4");
			values.add(userId);
			qo.setQueryString(queryString);
			qo.setParaTypes(types);
			qo.setParaValues(values);
			getBroker().performSQL(qo);
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}
	
	/**
	 * Checks by USER_ID rather than by primary key: it overloads the inherited exists(QueryObject)
	 * and returns that call's result for a query selecting NEU_ID.
	 */
	public boolean exists(String userId) throws ECException {
		boolean found;
		try {			
			QueryObject qo = new QueryObject();
			String queryString = "SELECT NEU_ID FROM NBTEMAILUSERS WHERE USER_ID=?";
			ArrayList types = new ArrayList();
			ArrayList values = new ArrayList();
			types.add("4");
			values.add(userId);
			qo.setQueryString(queryString);
			qo.setParaTypes(types);
			qo.setParaValues(values);
			// The result is held in found so that it can be returned after the try, catch and
			// finally blocks complete.
			found = exists(qo);
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
		close();
		return found;
	}
	
	/**
	 * Looks up one entry using an NbtEmailUser holding only the key, and casts the inherited get
	 * result.
	 */
	public NbtEmailUser get(String neuId) throws ECException {
		try {
			NbtEmailUser obj = new NbtEmailUser();
			obj.setPrimaryKey(neuId);
			return (NbtEmailUser) (get(obj));
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}
	
	public List getAll() throws ECException {
		try {
			return getAll((String) null);
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}
	
	public List getAll(int startIndex, int itemsPerPage) throws ECException {
		try {
			return getAll(startIndex, itemsPerPage, null);
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}
	
	public List getAll(int startIndex, int itemsPerPage, String orderBy)
			throws ECException {
		try {
			NbtEmailUser obj = new NbtEmailUser();
			return getAll(obj, startIndex, itemsPerPage, orderBy);
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}
	
	public List getAll(Paging paging) throws ECException {
		try {
			return getAll(paging, null);
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}
	
	/**
	 * Converts the Paging to a start index and page size; for example, start 0 with 25 per page
	 * becomes getAll(0, 25, orderBy).
	 */
	public List getAll(Paging paging, String orderBy) throws ECException {
		try {
			return getAll(paging.getStartIndex(), paging.getItemsPerPage(),
					orderBy);
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}
	
	public List getAll(String orderBy) throws ECException {
		try {
			NbtEmailUser obj = new NbtEmailUser();
			return getAll(obj, orderBy);
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}
	
	/**
	 * Resolves NbtEmailUser once and caches it in the static field for later calls.
	 */
	public final Class getDataClass() {
		Class tempClass$com$ecommerce$data$NbtEmailUser;
		if ((tempClass$com$ecommerce$data$NbtEmailUser = class$com$ecommerce$data$NbtEmailUser) != null)
			return tempClass$com$ecommerce$data$NbtEmailUser;
		else {
			return class$com$ecommerce$data$NbtEmailUser = class$("com.ecommerce.data.NbtEmailUser");
		}
	}
	
	// Entries whose address matches no user's login name
	public List getInvalidList() throws ECException {
		try {
			NbtEmailUser obj = new NbtEmailUser();
			// The subquery compares NBT_ADDRESS with every USERS.LOGIN_NAME. The query has no
			// placeholders, so no types or values are set before the inherited get runs it.
			String queryString = (new StringBuffer(String.valueOf(obj
					.getSelectAllSqlString()))).append(" WHERE NBT_ADDRESS NOT IN(SELECT LOGIN_NAME FROM USERS)").toString();
			QueryObject qo = new QueryObject();
			qo.setQueryString(queryString);
			return get(obj, qo);
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}
	
	/**
	 * Counts all rows in the table named by NbtEmailUser.getTableName() through the inherited
	 * getTotalNumber.
	 */
	public int getTotalNumber() throws ECException {
		try {
			NbtEmailUser obj = new NbtEmailUser();
			return getTotalNumber(obj.getTableName());
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}
	
	/**
	 * Hands the Paging to the inherited get as given; this method sets no query on it.
	 */
	public List search(Paging paging) throws ECException {
		try {
			NbtEmailUser obj = new NbtEmailUser();
			return get(obj, paging);
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}
	
	/**
	 * Runs a caller-built QueryObject with an empty NbtEmailUser as the data object.
	 */
	public List search(QueryObject qo) throws ECException {
		try {
			NbtEmailUser obj = new NbtEmailUser();
			return get(obj, qo);
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}
}
