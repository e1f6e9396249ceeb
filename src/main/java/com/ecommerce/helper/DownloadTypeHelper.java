/*
 * Wraps database access for DownloadType records in helper methods that hand the real work to the
 * inherited ParentHelper operations. Most data methods build a DownloadType or a QueryObject
 * describing the wanted rows and pass it to a superclass call. They log any exception, rethrow it
 * as ECException and call close() in a finally block. The getAll overloads call one another until
 * they reach the inherited getAll, and the department queries bind the department id as the only
 * positional parameter of a WHERE DEPT_ID=? clause.
 */
package com.ecommerce.helper;

import com.ecommerce.data.DownloadType;
import com.ecommerce.db.DatabaseManager;
import com.ecommerce.util.Configuration;
import com.ecommerce.util.ECException;
import com.ecommerce.util.Paging;
import com.ecommerce.util.QueryObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Helper class for the class {@link com.ecommerce.data.DownloadType}, use to deal with the database operations 
 */
public class DownloadTypeHelper extends ParentHelper implements Cloneable
{
	private static final org.apache.log4j.Logger logger = Logger.getLogger(DownloadTypeHelper.class);	
	
	/**
	 * Configures the inherited broker from three Configuration keys: data source, pool name and
	 * provider name.
	 */
	public DownloadTypeHelper() {
		this.getBroker().setDataSource(Configuration.get("app.db.datasource"));		            		
		this.getBroker().setDbPoolName(Configuration.get("app.db.pool.name"));
		this.getBroker().setProviderName(Configuration.get("app.db.providername"));	
	}
	
	/**
	 * Leaves all connection setup to the superclass constructor that takes the supplied
	 * DatabaseManager.
	 */
	public DownloadTypeHelper(DatabaseManager dbm) {
		super(dbm);
	}

	/**
	 * Being final, this keeps DownloadType as the entity class even in subclasses.
	 */
	@Override
	public final Class getDataClass() {
		return DownloadType.class;
	}

	/**
	 * Deletes by key without opening a transaction of its own; only the key is set on the probe
	 * object passed to the superclass.
	 */
	public void _delete(String id) throws ECException {		
		try {  
			DownloadType dt = new DownloadType();
			dt.setPrimaryKey(id);
			super._delete(dt);
		}
		catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		}
		finally {
			this.close();
		}
	}
	
	/**
	 * Failures from _delete arrive here already wrapped as ECException, so this catch rolls back
	 * the transaction started above and wraps them a second time.
	 */
	public void delete(String id) throws ECException {
		try {
			startTransaction();
			_delete(id);
			commitTransaction();
		}
		catch (Exception e) {
			logger.error(e);
			rollbackTransaction();
			throw new ECException(e);
		}
	}
	
	/**
	 * The lookup uses only the primary key set on a fresh DownloadType, and the superclass result
	 * is cast back to DownloadType.
	 */
	public DownloadType get(String id) throws ECException {		
		try {
			DownloadType dt = new DownloadType();
			dt.setPrimaryKey(id);
			return (DownloadType)super.get(dt);
		}
		catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		}
		finally {
			this.close();
		}
	}	
	
	/**
	 * Passes a null order on to getAll(String), which then calls the inherited getAll with an
	 * empty DownloadType.
	 */
	public List getAll() throws ECException{
		try {
			return this.getAll((String)null);
		}
		catch(Exception e) {
			logger.error(e);
			throw new ECException(e);
		}
		finally {
			this.close();
		}
	}
	
	public List getAll(Paging paging) throws ECException{
		try {
			return this.getAll(paging, (String)null);
		}
		catch(Exception e) {
			logger.error(e);
			throw new ECException(e);
		}
		finally {
			this.close();
		}
	}
	
	public List getAll(String order) throws ECException{
		try {
			return this.getAll(new DownloadType(), order);
		}
		catch(Exception e) {
			logger.error(e);
			throw new ECException(e);
		}
		finally {
			this.close();
		}
	}
	
	public List getAll(int startIndex, int itemPerPage) throws ECException{
		try{
			return this.getAll(startIndex, itemPerPage, (String)null);
		}
		catch(Exception e) {
			logger.error(e);
			throw new ECException(e);
		}
		finally {
			this.close();
		}
	}
	
	public List getAll(int startIndex, int itemPerPage, String order) throws ECException{
		try {
			return this.getAll(new DownloadType(), startIndex, itemPerPage, order);
		}
		catch(Exception e) {
			logger.error(e);
			throw new ECException(e);
		}
		finally {
			this.close();
		}
	}	
	
	/**
	 * Example: a Paging with start index 20 and 10 items per page becomes getAll(20, 10, order)
	 * and then the inherited getAll(new DownloadType(), 20, 10, order). close() runs once at every
	 * level of that chain.
	 */
	public List getAll(Paging paging, String order) throws ECException{
		try {
			return this.getAll(paging.getStartIndex(), paging.getItemsPerPage(), order);
		}
		catch(Exception e) {
			logger.error(e);
			throw new ECException(e);
		}
		finally {
			this.close();
		}
	}
	
	/**
	 * Appends a department filter to the select-all SQL of DownloadType. The type list and the
	 * value list are parallel, so index 0 of each describes the single placeholder.
	 */
	public List getDownloadTypesOfDept(String deptId) throws ECException{
		try {
			DownloadType dt = new DownloadType();
			
			QueryObject qo = new QueryObject();
			
			List parameterTypes = new ArrayList();
			List parameterValues = new ArrayList();
			
			// type code of the DEPT_ID parameter
			String sql = dt.getSelectAllSqlString() + " WHERE DEPT_ID=?";
			parameterTypes.add("4");
			parameterValues.add(deptId);
					
			qo.setQueryString(sql);
			qo.setParaTypes(parameterTypes);			
			qo.setParaValues(parameterValues);
			
			return this.get(dt, qo);
		}
		catch(Exception e){
			logger.error(e);
			throw new ECException(e);
		}
		finally {
			this.close();
		}
	}
	
	/**
	 * Builds the same query as the unpaged version but stores it in the caller's Paging, which is
	 * changed as a side effect before being handed to the inherited get.
	 */
	public List getDownloadTypesOfDept(String deptId, Paging paging) throws ECException{
		try {
			DownloadType dt = new DownloadType();
			
			QueryObject qo = new QueryObject();
			
			List parameterTypes = new ArrayList();
			List parameterValues = new ArrayList();
			
			// type code of the DEPT_ID parameter
			String sql = dt.getSelectAllSqlString() + " WHERE DEPT_ID=?";
			parameterTypes.add("4");
			parameterValues.add(deptId);
					
			qo.setQueryString(sql);
			qo.setParaTypes(parameterTypes);			
			qo.setParaValues(parameterValues);
			
			paging.setQueryObject(qo);
			
			return this.get(dt, paging);
		}
		catch(Exception e){
			logger.error(e);
			throw new ECException(e);
		}
		finally {
			this.close();
		}
	}
	
	/**
	 * Uses a fixed SQL string that names DOWNLOADTYPES directly instead of taking the table name
	 * from DownloadType.getTableName as getTotalNumber does.
	 */
	public int getDownloadTypesNumberOfDept(String deptId) throws ECException{
		try {
			QueryObject qo = new QueryObject();			
			List parameterTypes = new ArrayList();
			List parameterValues = new ArrayList();			
			// type code of the DEPT_ID parameter
			String sql = "SELECT COUNT(1) FROM DOWNLOADTYPES WHERE DEPT_ID=?";
			parameterTypes.add("4");
			parameterValues.add(deptId);					
			qo.setQueryString(sql);
			qo.setParaTypes(parameterTypes);			
			qo.setParaValues(parameterValues);
			return this.getQueryNumber(qo);
		}
		catch(Exception e){
			logger.error(e);
			throw new ECException(e);
		}
		finally {
			this.close();
		}
	}
	
	public int getTotalNumber() throws ECException{
		try {
			DownloadType dt = new DownloadType();		
			return this.getTotalNumber(dt.getTableName());
		}
		catch(Exception e){
			logger.error(e);
			throw new ECException(e);
		}
		finally {
			this.close();
		}
	}
	
	/**
	 * Passes the caller's QueryObject through unchanged, so its query string, type list and value
	 * list must already match each other.
	 */
	public List search(QueryObject qo) throws ECException {
		try{
			return this.get(new DownloadType(), qo);
		}
		catch(Exception e){
			logger.error(e);			
			throw new ECException(e);
		}
		finally {
			this.close();
		}
	}
	
	/**
	 * The caller's Paging is passed through unchanged and must already hold whatever query the
	 * inherited get uses.
	 */
	public List search(Paging paging) throws ECException {
		try{
			return this.get(new DownloadType(), paging);
		}
		catch(Exception e){
			logger.error(e);			
			throw new ECException(e);
		}
		finally {
			this.close();
		}
	}
	
}
