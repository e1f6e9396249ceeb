/*
 * Gives data access to FileDownload records in the FILEDOWNLOADS table, built on the inherited
 * ParentHelper operations. Each lookup or delete method fills an empty FileDownload with a key or
 * builds a QueryObject, then hands it to an inherited get, getAll, exists, getQueryNumber,
 * getTotalNumber or _delete. Any exception is logged and rethrown wrapped in ECException. Every
 * method except delete and getDataClass calls close() in a finally block. The getAll overloads
 * funnel into two inherited calls, and the OPEN_FOR queries bind their single parameter through
 * parallel type and value lists.
 */
package com.ecommerce.helper;

import com.ecommerce.data.FileDownload;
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
 * 文件下载Helper类
 * </p>
 * 
 */
public class FileDownloadHelper extends ParentHelper implements Cloneable {

	private static final Logger logger = Logger.getLogger(FileDownloadHelper.class);
	
	static Class class$com$ecommerce$helper$FileDownloadHelper = null;
	
	static Class class$com$ecommerce$data$FileDownload = null;
	
	/**
	 * Points the inherited broker at the data source, pool and provider named by the app.db
	 * configuration keys; the DatabaseManager constructor below does none of this and only passes
	 * the manager to the superclass.
	 */
	public FileDownloadHelper(){
		
		getBroker().setDataSource(Configuration.get("app.db.datasource"));
		getBroker().setDbPoolName(Configuration.get("app.db.pool.name"));
		getBroker().setProviderName(Configuration.get("app.db.providername"));
		
	}
	public FileDownloadHelper(DatabaseManager manager) {
		super(manager);
	}
	
	/**
	 * Deletes by primary key without starting a transaction of its own: an empty FileDownload
	 * carries only the key into the inherited _delete, and close() runs whether or not the delete
	 * succeeds.
	 */
	public void _delete(String fdId) throws ECException {
		try {		
			FileDownload obj = new FileDownload();
			obj.setPrimaryKey(fdId);
			_delete(obj);
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}
	
	/**
	 * Loads a class by name and turns the checked ClassNotFoundException into
	 * NoClassDefFoundError, so getDataClass needs no checked-exception handling.
	 */
	static Class class$(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	/**
	 * Wraps _delete(String) in a transaction: any failure is rolled back before it is rethrown as
	 * ECException, so a failed delete is not committed.
	 */
	public void delete(String fdId) throws ECException {
		try {
			startTransaction();
			_delete(fdId);
			commitTransaction();
		} catch (Exception e) {
			logger.error(e);
			rollbackTransaction();
			throw new ECException(e);
		}
	}
	
	/**
	 * Looks up one record using a FileDownload whose only set field is the key, and casts the
	 * inherited get result back to FileDownload.
	 */
	public FileDownload get(String fdId) throws ECException {
		try {
			FileDownload obj = new FileDownload();
			obj.setPrimaryKey(fdId);
			return (FileDownload) (get(obj));
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}
	
	/**
	 * The null order is forwarded through getAll(String) to the inherited getAll unchanged.
	 */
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
			FileDownload obj = new FileDownload();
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
	 * Unpacks the page window: a Paging with start index 20 and 10 items per page becomes
	 * getAll(20, 10, orderBy), and then the inherited getAll(new FileDownload(), 20, 10, orderBy).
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
			FileDownload obj = new FileDownload();
			return getAll(obj, orderBy);
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}
	
	/**
	 * Resolves the FileDownload class on the first call and caches it in the static field, so
	 * later calls return the cached Class without another lookup.
	 */
	public final Class getDataClass() {
		Class tempClass$com$ecommerce$data$FileDownload;
		if ((tempClass$com$ecommerce$data$FileDownload = class$com$ecommerce$data$FileDownload) != null)
			return tempClass$com$ecommerce$data$FileDownload;
		else {
			return class$com$ecommerce$data$FileDownload = class$("com.ecommerce.data.FileDownload");
		}
	}
	
	/**
	 * Counts the FILEDOWNLOADS rows whose OPEN_FOR equals openFor; types and values are parallel
	 * lists with one entry for the single ? placeholder, and the count comes from the inherited
	 * getQueryNumber.
	 */
	public int getFileNumberOfDownloadType(String openFor) throws ECException {
		try {
			QueryObject qo = new QueryObject();
			List types = new ArrayList();
			List values = new ArrayList();
			String queryString = "SELECT COUNT(1) FROM FILEDOWNLOADS WHERE OPEN_FOR=?";
			types.add("4");
			values.add(openFor);
			qo.setQueryString(queryString);
			qo.setParaTypes(types);
			qo.setParaValues(values);
			return getQueryNumber(qo);
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}
	
	/**
	 * Pages through the files of one OPEN_FOR value by appending a WHERE clause to the data
	 * object's select-all SQL. That query is stored on the caller's Paging, so the Paging still
	 * holds it after the call returns.
	 */
	public List getFilesOfDownloadType(String openFor, Paging paging)
			throws ECException {
		try {
			FileDownload obj = new FileDownload();
			QueryObject qo = new QueryObject();
			List types = new ArrayList();
			List values = new ArrayList();
			String queryString = (new StringBuffer(String.valueOf(obj
					.getSelectAllSqlString()))).append(" WHERE OPEN_FOR=?")
					.toString();
			types.add("4");
			values.add(openFor);
			qo.setQueryString(queryString);
			qo.setParaTypes(types);
			qo.setParaValues(values);
			paging.setQueryObject(qo);
			return get(obj, paging);
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}
	
	/**
	 * Counts the rows of the table named by FileDownload.getTableName() through the inherited
	 * getTotalNumber.
	 */
	public int getTotalNumber() throws ECException {
		try {
			FileDownload obj = new FileDownload();
			return getTotalNumber(obj.getTableName());
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}
	
	/**
	 * Selects only FD_ID for the given OPEN_FOR and returns the inherited exists result for that
	 * query.
	 */
	public boolean isTypeUsed(String openFor) throws ECException {
		try {			
			QueryObject qo = new QueryObject();
			List types = new ArrayList();
			List values = new ArrayList();
			String queryString = "SELECT FD_ID FROM FILEDOWNLOADS WHERE OPEN_FOR=?";
			types.add("4");
			values.add(openFor);
			qo.setQueryString(queryString);
			qo.setParaTypes(types);
			qo.setParaValues(values);
			return exists(qo);
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}
	
	/**
	 * Passes the Paging on as given, without setting a query on it, which differs from
	 * getFilesOfDownloadType.
	 */
	public List search(Paging paging) throws ECException {
		try {
			FileDownload obj = new FileDownload();
			return get(obj, paging);
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}
	
	/**
	 * Runs a caller-built QueryObject with an empty FileDownload as the data object for the
	 * inherited get.
	 */
	public List search(QueryObject qo) throws ECException {
		try {
			FileDownload obj = new FileDownload();
			return get(obj, qo);
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}
}
