/*
 * Reads and writes transfer records kept in TRANSFEREDDATAS, the name/value properties kept in
 * TRANSFEREDDATACSK, and the per-recipient rows in TRANSFERTOUSERS, which many queries join with
 * DATATYPES. Writes first go through the inherited _add/_update/_delete and then handle the
 * properties that the TransferedData object carries in its property tables 1 and 2. Reads put
 * together SQL text plus parallel lists of JDBC type codes and values in a QueryObject, which is
 * then handed to a Paging object, to getQueryNumber or to exists. Every method runs its statements
 * through the one broker returned by getBroker() and calls close() in finally; move, delete and
 * the updateXxx wrappers also bracket their work with startTransaction, commitTransaction and
 * rollbackTransaction. Most failures are logged and rethrown as ECException, but property errors
 * in _add, _update and getProp are only logged.
 */
package com.ecommerce.helper;

import com.ecommerce.data.ParentObject;
import com.ecommerce.data.TransferedData;
import com.ecommerce.db.DatabaseManager;
import com.ecommerce.util.Configuration;
import com.ecommerce.util.ECException;
import com.ecommerce.util.Paging;
import com.ecommerce.util.QueryObject;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.apache.log4j.Logger;

public class TransferedDataHelper extends ParentHelper implements Cloneable {	
	/*
	 * Log4J的代码初始化
	 */
private static final Logger logger = Logger.getLogger(TransferedDataHelper.transferedDataHelperClass !=null ? TransferedDataHelper.transferedDataHelperClass : (TransferedDataHelper.transferedDataHelperClass = classForName("com.ecommerce.helper.TransferedDataHelper")));

/**
 * Caches this class's Class object for the logger initializer. Static initializers run in textual
 * order, so when the logger field is set up this field is still null and gets assigned through
 * classForName; this declaration has no initializer of its own, so that assignment is not
 * overwritten afterwards.
 */
static Class transferedDataHelperClass;

/**
 * Lazily filled by getDataClass and returned on later calls; it starts out null.
 */
static Class transferedDataClass;
	
    /**
     * Sets up the inherited broker from three configuration keys: the data source, the pool name
     * and the provider name. Each instance does this lookup when it is created, and the many
     * helpers this class creates with new use this constructor too.
     */
    public TransferedDataHelper(){
        super();
        // 设置数据源
        getBroker().setDataSource(Configuration.get("app.db.datasource"));
        //设置Context参数
        getBroker().setDbPoolName(Configuration.get("app.db.pool.name"));
        getBroker().setProviderName(Configuration.get("app.db.providername"));
    }

    /**
     * @param brokerObj
     */
    public TransferedDataHelper(DatabaseManager brokerObj) {
        // Uses the broker passed in as it is and skips the configuration lookups that the
        // no-argument constructor performs.
        super(brokerObj);
    }

    /**
     * @param providerName
     */
    public TransferedDataHelper(String providerName) {
        // Passes the provider name to the parent, which names the provider given to each
        // TransferedData this class creates through getProviderName().
        super(providerName);
    }
    
    /**
     * Inserts the main row, then writes property table 2 as TRANSFEREDDATACSK rows. Property table
     * 1 is not written here, only cleared. Only a failure of the main insert is thrown. Property
     * failures are logged and rowCount is still returned.
     */
    public int _add(ParentObject object) throws ECException{
    	 String propName = null;
		int rowCount=0;
		// The main row goes in first, so that object.getPrimaryKey() below refers to a row that
		// already exists; if this insert fails, the method stops before any property row is
		// written.
		try{
			rowCount = super._add(object);
		}catch(Exception e){
    		throw new ECException(e);
    	}
		//添加扩展属性
		final int[] kzsxParamTypes = {Types.BIGINT, Types.VARCHAR, Types.VARCHAR};
		// Values are bound in placeholder order TD_ID, CSM, CSZ. Index 0 is set once for the
		// object, index 1 once for each key, and index 2 once for each value, so the array is
		// reused across every insert.
		final String[] kzsxParamValues = new String[kzsxParamTypes.length];
		try{
			// A property value can be either a single String or a String array, and the two
			// branches below handle each form.
			Hashtable hPropTwo = ((TransferedData)object).getProp(2);
			if(hPropTwo != null){
				String addSqlTwo = "INSERT INTO TRANSFEREDDATACSK (TD_ID,CSM,CSZ) VALUES(?,?,?)";
				kzsxParamValues[0] = object.getPrimaryKey();
				for (Enumeration keys =hPropTwo.keys();keys.hasMoreElements();) {
					propName = ((String) keys.nextElement());
					kzsxParamValues[1] = propName;
					// A String value gives exactly one row. If this insert throws, the outer catch
					// takes it, so the remaining keys are skipped.
					if (hPropTwo.get(propName) instanceof String){
						kzsxParamValues[2] = (String)hPropTwo.get(propName);
						getBroker().performPreparedSQL(addSqlTwo, kzsxParamValues, kzsxParamTypes);
					}else{
						try {
							String[] propValues = null;
							// Each array element becomes its own row: key k holding {"a","b"}
							// gives (id,k,a) and (id,k,b). A null or empty array writes nothing. A
							// value that is neither a String nor a String[] fails this cast; the
							// inner catch logs it and the loop continues with the next key.
							if ((propValues = (String[])hPropTwo.get(propName))!= null && propValues.length > 0) {
								for (int j=0;j<propValues.length;j++){
									kzsxParamValues[2] = propValues[j];
									getBroker().performPreparedSQL(addSqlTwo, kzsxParamValues, kzsxParamTypes);
								}
							}
						}catch (Exception ex) {
							logger.error("添加一组扩展属性:" + 
									propName + " 内部异常。" + ex.getMessage(), ex);
						}
					}
				}
			}
			((TransferedData)object).setProp(1,null);
			((TransferedData)object).setProp(2,null);
		}catch(Exception e){
			// propName is declared outside the loop so that this message can name the last key
			// reached. The main insert has already succeeded at this point, so the error is not
			// rethrown.
			logger.error("添加扩展属性:" + propName + " 异常。"+e.getMessage(),e);
		}finally{
			close();
		}
    	// The count comes only from the main insert; it does not reflect how many property rows
    	// were written.
    	return rowCount;
    }
    
    /**
     * Builds a TransferedData holding only the primary key and passes it to the inherited
     * _delete(ParentObject) overload. Only the main row is removed here; deleteAll also takes care
     * of the related tables.
     */
    public void _delete(String primaryKey) throws ECException{
    	try {
			TransferedData transferedData = new TransferedData(getProviderName());
			transferedData.setPrimaryKey(primaryKey);
			_delete(transferedData);
			
		} catch (Exception e) {
			logger.error(e); 
			throw new ECException(e);
		}finally{
			close();
		}
    }
    
    /**
     * Updates the main row first and rethrows if that fails. Property table 1 edits existing keys
     * and property table 2 only appends. Property errors are logged, not thrown, so rowCount is
     * returned even when some property rows were not written.
     */
    public int _update(ParentObject object) throws ECException{
    	int rowCount=0;
    	try{
    		// As in _add, the main row is updated before any property work, and a failure here is
    		// rethrown right away.
    		rowCount = super._update(object);
    	}catch(Exception e){
    		throw new ECException(e);
    	}
    	try {
			String updateSql, addSql, deleteSql;
			// These types match updateSql, whose placeholders run CSZ, TD_ID, CSM. For this first
			// loop, index 1 holds the key, index 2 the property name and index 0 the value.
			final int[] paramTypes = {Types.VARCHAR, Types.BIGINT, Types.VARCHAR};
			final String[] paramValues = new String[paramTypes.length];
			Hashtable hProp = ((TransferedData)object).getProp(1);
			deleteSql = "DELETE TRANSFEREDDATACSK WHERE TD_ID=? AND CSM=?";
			addSql = "INSERT INTO TRANSFEREDDATACSK (TD_ID,CSM,CSZ) VALUES(?,?,?)";
			updateSql = "UPDATE TRANSFEREDDATACSK SET CSZ=? WHERE TD_ID=? AND CSM=?";
			// A null table 1 skips the whole edit pass; an empty table runs no statements.
			if(hProp != null){
				paramValues[1] = object.getPrimaryKey();
				for(Enumeration keys = hProp.keys(); keys.hasMoreElements();){
					String propName = (String)keys.nextElement();
					paramValues[2] = propName;
					// A String value only overwrites CSZ on rows that already exist for this TD_ID
					// and CSM. If no such row exists, the UPDATE matches nothing and no row is
					// added.
					if(hProp.get(propName)instanceof String){
						paramValues[0] =(String)hProp.get(propName);
						getBroker().performPreparedSQL(updateSql,paramValues,paramTypes);
					}else{
						// An array value replaces the property as a whole. Every row for this key
						// is deleted, and then each element is inserted: an existing name "k" with
						// {"x","y"} ends up as exactly two rows, x and y. A null or empty array
						// leaves the key with no rows at all.
						getBroker().performPreparedSQL(deleteSql,new String[] {paramValues[1],paramValues[2]},new int[] {Types.BIGINT,Types.VARCHAR});
						String[] propValues;
						if((propValues = ((String[])hProp.get(propName))) != null && propValues.length > 0){
							for(int j=0;j<propValues.length;j++){
								paramValues[0] = propValues[j];
								// The insert uses the order TD_ID, CSM, CSZ, so fresh arrays are
								// built from the update-ordered paramValues and do not disturb
								// them.
								getBroker().performPreparedSQL(addSql,new String[] {paramValues[1],paramValues[2],paramValues[0]},new int[] {Types.BIGINT,Types.VARCHAR,Types.VARCHAR});
							}
						}
					}
				}
			}
			Hashtable hTwoProp = ((TransferedData)object).getProp(2);
			if(hTwoProp != null){
				// The shared type array is switched to insert order here, and from this point
				// paramValues index 0 is the key, 1 the name and 2 the value.
				paramTypes[0] = Types.BIGINT;
				paramTypes[1] = Types.VARCHAR;
				paramTypes[2] = Types.VARCHAR;
				paramValues[0] = object.getPrimaryKey();
				for(Enumeration keys = hTwoProp.keys(); keys.hasMoreElements();){
					String propName = (String)keys.nextElement();
					paramValues[1] = propName;
					// Table 2 only ever inserts and never deletes first, so saving the same key
					// twice through this path leaves duplicate rows.
					if(hTwoProp.get(propName)instanceof String){
						paramValues[2] =(String)hTwoProp.get(propName);
						getBroker().performPreparedSQL(addSql,paramValues,paramTypes);
					}else{
						String[] propValues;
						if((propValues = ((String[])hTwoProp.get(propName))) != null && propValues.length > 0){
							for(int j=0;j<propValues.length;j++){
								paramValues[2] = propValues[j];
								getBroker().performPreparedSQL(addSql,paramValues,paramTypes);
							}
						}
					}
				}
			}
			((TransferedData)object).setProp(1,null);
			((TransferedData)object).setProp(2,null);
    	}catch (Exception ex) {
    		// Any failure stops the remaining property statements. Statements that already ran are
    		// not reverted here, so only a transaction opened by the caller could undo them.
    		logger.error("更新扩展属性异常。" + ex.getMessage(), ex);
    	}finally{
    		close();
    	}
    	return rowCount;
    }
    
    /**
     * @param td_Id
     * @param approve_Status
     * @param approved_By
     * @param approved_Date
     * @throws ECException
     */
    public void _updateApproveStatus(String td_Id,String approve_Status, String approved_By, String approved_Date)throws ECException{
    	try{
    		String sql = "UPDATE TRANSFEREDDATAS SET APPROVE_STATUS=?, APPROVED_BY=?, APPROVED_DATE=? WHERE TD_ID=?";
    		// The four type codes follow the placeholders in order: status, approver, date and
    		// then the TD_ID key. The date is passed as a String bound as Types.DATE.
    		int[] paramTypes = {Types.INTEGER,Types.INTEGER,Types.DATE,Types.INTEGER};
    		String[] paramValues = new String[paramTypes.length];
    		paramValues[0] = approve_Status;
    		paramValues[1] = approved_By;
    		paramValues[2] = approved_Date;
    		paramValues[3] = td_Id;
    		// No transaction is opened here; updateApproveStatus is the wrapper that adds one.
    		getBroker().performPreparedSQL(sql,paramValues,paramTypes);
    	}catch(Exception e){
    		logger.error(e);
    		throw new ECException(e);
    	}finally{
    		close();
    	}
    }
    
    public void _updateDownloadStatus(String t_Id,String downloaded_By, String downloaded_Date)throws ECException{
    	try{
    		// DOWNLOAD_STATUS is always set to the literal 1, and only the user and the date come
    		// from the arguments.
    		String sql = "UPDATE TRANSFEREDDATAS SET DOWNLOAD_STATUS=1, DOWNLOADED_BY=?, DOWNLOADED_DATE=? WHERE TD_ID=?";
    		int[] paramTypes = {Types.INTEGER,Types.DATE,Types.INTEGER};
    		String[] paramValues = new String[paramTypes.length];
    		paramValues[0] = downloaded_By;
    		paramValues[1] = downloaded_Date;
    		paramValues[2] = t_Id;
    		getBroker().performPreparedSQL(sql, paramValues, paramTypes);
    	}catch(Exception e){
    		logger.error(e);
    		throw new ECException(e);
    	}finally{
    		close();
    	}
    }
    
    public void _updateGatherStatus(String t_ID, String gathered_By, String gathered_Date) throws ECException {
        try {
        	// This mirrors _updateDownloadStatus for the gather columns, with GATHER_STATUS fixed
        	// to 1 and no transaction of its own.
        	String sql = "UPDATE TRANSFEREDDATAS SET GATHER_STATUS=1, GATHERED_BY=?, GATHERED_DATE=? WHERE TD_ID=?";
            int[] paramTypes = {Types.INTEGER, Types.DATE, Types.INTEGER};
            String[] paramValues = new String[paramTypes.length];
            paramValues[0] = gathered_By;
            paramValues[1] = gathered_Date;
            paramValues[2] = t_ID;
            getBroker().performPreparedSQL(sql, paramValues, paramTypes);
        } catch(Exception e) {
        	logger.error(e);
            throw new ECException(e);
        } finally {
            close();
        }
    }
    
    static Class classForName(String className){
        try{
            // Turns the checked ClassNotFoundException into NoClassDefFoundError, an Error, so the
            // method can be used inside a static field initializer without a try block.
            return Class.forName(className);
        }catch(ClassNotFoundException e){
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
   /**
    * @param primaryKey
    * @throws ECException
    */
    public void delete(String primaryKey) throws ECException {
        try {
            startTransaction();
            TransferedData transferedData = get(primaryKey);
            // The physical removal happens only when the main row reports isDeleted() and
            // TransferToUserHelper reports every recipient row as deleted. Otherwise nothing is
            // removed and the transaction simply commits.
            if(transferedData.isDeleted() && new TransferToUserHelper().isAllDeleted(primaryKey)){
                deleteAll(primaryKey);
            }
            commitTransaction();
        } catch(Exception e) {
        	logger.error(e);
            // Any failure from the lookup or from deleteAll rolls back the whole transaction that
            // was opened above.
            rollbackTransaction();
            throw new ECException(e);
        }
    }
    
    /**
     * @param td_Id
     * @throws ECException
     */
    public void deleteAll(String td_Id) throws ECException{
    	try{
    		// Properties are removed first, then the main row, then recipient rows, attachment
    		// records and download history, all keyed by the same td_Id. This method opens no
    		// transaction itself; delete() provides one.
    		deleteProp(td_Id);
    		_delete(td_Id);
    		new TransferToUserHelper().deleteByTransferedData(td_Id);
    		new AttachHelper().delete("1",td_Id);
    		new DteDownloadHistoryHelper().deleteByTdId(td_Id);
    	}catch(Exception e){
    		logger.error(e);
            throw new ECException(e);
    	}finally{
    		close();
    	}
    }
    
    /**
     * @param td_Id
     * @throws ECException
     */
    public void deleteFrom(String td_Id) throws ECException{
    	try{
    		// A soft delete that only sets DEL_FLAG to 1. Property, recipient and attachment rows
    		// stay in place, and the list queries filter on DEL_FLAG=0.
    		String sql = "UPDATE TRANSFEREDDATAS SET DEL_FLAG=1 WHERE TD_ID=?";
    		int[] paramTypes = {Types.VARCHAR};
    		String[] paramValues = new String[paramTypes.length];
    		paramValues[0] = td_Id;
    		getBroker().performPreparedSQL(sql,paramValues,paramTypes);
    	}catch(Exception e){
    		logger.error(e);
    		throw new ECException(e);
    	}finally{
    		close();
    	}
    }
    
    /**
     * @param td_Id
     * @return
     * @throws ECException
     */
    public boolean deleteProp(String td_Id) throws ECException{
    	try{
    		String deleteSql = "DELETE FROM TRANSFEREDDATACSK WHERE TD_ID=?";
    		// Clears every property row of the record no matter which table it came from. The
    		// method returns true when it succeeds and throws otherwise, so it never returns
    		// false.
    		final int[] paramTypes = {Types.BIGINT};
    		final String[] paramValues = new String[paramTypes.length];
    		paramValues[0] = td_Id;
    		getBroker().performPreparedSQL(deleteSql,paramValues,paramTypes);
    	}catch(Exception e){
    		logger.error("删除扩展属性异常。"+e.getMessage(),e);
    		throw new ECException(e);
    	}finally{
    		close();
    	}
    	return true;
    }
    
    /**
     * 根据主键获取交换的数据
     * @param primaryKey 数据交换主键
     * @return 数据交换信息
     * @throws ECException 如果查询数据时出错
     */
    public TransferedData get(String primaryKey)throws ECException{
        TransferedData transferedData;
        try{
        	// A key-only object serves as the lookup template, and the inherited get(ParentObject)
        	// fills in and returns the matching record.
        	TransferedData objectToFind = new TransferedData(getProviderName());
            objectToFind.setPrimaryKey(primaryKey);
            transferedData = (TransferedData)get(objectToFind);
        }catch(Exception e){
        	logger.error(e);
        	throw new ECException(e);
        }finally{
        	close();
        }
        return transferedData;
    }

    /**
     * 返回当前状态所有的数据
     * @return 所有的TransferedData数据组成的一个ArrayList
     * @throws ECException 如果在获得数据的过程中异常
     */
    public List getAll() throws ECException {
        List transferedDataList;
        try{
        	// Passing a null order field means no ordering is requested; the call goes to
        	// getAll(String) and from there to the inherited getAll(ParentObject, String).
        	transferedDataList = getAll((String) null);
        }catch(Exception e){
        	logger.error(e);
        	throw new ECException(e);
        }finally{
        	close();
        }
        return transferedDataList;
    }

    /**
     * @param startPageNo
     * @param pageSize
     * @return
     * @throws ECException
     */
    public List getAll(int startPageNo, int pageSize)throws ECException{
        List transferedDataList;
        try{
        		// Forwards with a null order field to the three-argument overload, which supplies
        		// the template object.
        		transferedDataList = getAll(startPageNo, pageSize, null);
        }catch(Exception e){
        		logger.error(e);
        		throw new ECException(e);
        }finally{
        		close();
        }
        return transferedDataList;
    }

    /**
     * @param startPageNo
     * @param pageSize
     * @param orderByFieldName
     * @return
     * @throws ECException
     */
    public List getAll(int startPageNo, int pageSize,String orderByFieldName)throws ECException{
        List transferedDataList;
        try{
        	// A blank TransferedData is the template that tells the inherited paging query which
        	// table and columns to use.
        	transferedDataList = getAll(new TransferedData(getProviderName()),startPageNo, pageSize, orderByFieldName);
        }catch(Exception e){
        	logger.error(e);
        	throw new ECException(e);
        }finally{
        	close();
        }
        return transferedDataList;
    }

    /**
     * @param paging
     * @return
     * @throws ECException
     */
    public List getAll(Paging paging)throws ECException{
        List transferedDataList;
        try{
        	// Forwards with a null order field; the next overload reads the page bounds out of the
        	// Paging object.
        	transferedDataList = getAll(paging, null);
        }catch(Exception e){
        	logger.error(e);
        	throw new ECException(e);
        }finally{
        	close();
        }
        return transferedDataList;
    }

    /**
     * @param paging
     * @param orderByFieldName
     * @return
     * @throws ECException
     */
    public List getAll(Paging paging, String orderByFieldName)
            throws ECException {
        List transferedDataList;
        try {
            // Passes the paging object's start index and items per page to getAll(int, int,
            // String).
            transferedDataList = getAll(paging.getStartIndex(),paging.getItemsPerPage(), orderByFieldName);
        } catch(Exception e) {
           logger.error(e);
           throw new ECException(e);
        } finally {
            close();
        }
        return transferedDataList;
    }
    
    /**
     * 返回所有的数据，提供对排序字段名的支持
     * @param orderByFieldName 排序用的字段名
     * @return 排序后的对象组成的ArrayList
     * @throws ECException 如果在获得数据的过程中异常
     */
    public List getAll(String orderByFieldName) throws ECException {
        List transferedDataList;
        try {
            // The inherited getAll(ParentObject, String) runs the unfiltered select over the
            // template's table.
            transferedDataList = getAll(new TransferedData(getProviderName()),orderByFieldName);
        } catch(Exception e) {
            logger.error(e);
            throw new ECException(e);
        } finally {
            close();
        }
        return transferedDataList;
    }
    
    /**
     * 取到当前用户接收或发送的、BY_D1不为空的交换数据
     * @param userId 用户id
     * @return List 填充了TransferedData的List
     * @throws ECException 当出现异常
     */
    public List getDataArchive(String userId, String logicType,String dataType,Paging paging) throws ECException {
        List archieve = new ArrayList();
        try {
            // 获得用户的部门id
            String deptId = (new UserHelper().get(userId)).getDeptId();
            // The comma-separated list of application ids is placed directly into the SQL text of
            // the IN clause; it is not bound as a parameter.
            String inCondtion = getInCondition(userId);
            ParentObject trData = new TransferedData(getProviderName());
            QueryObject queryObj = new QueryObject();
            List types = new ArrayList();
            List values = new ArrayList();
            
            // queryString为防止重复采用联合语句进行查询，而附加去掉反复采用distinct
            StringBuffer queryString = new StringBuffer();

            // The first branch selects rows received by the user that have BY_D1 set. The second
            // selects rows the user sent. UNION merges the two and drops duplicate ids, and the
            // ORDER BY sorts the merged result, by the column's plain name (a table alias is not
            // allowed after a UNION). Only ids are selected here, and full objects are
            // loaded one by one below.
            queryString.append("SELECT A.")
                        .append(trData.getPrimaryKeyFieldName())
                        .append(" FROM TRANSFEREDDATAS A")
                        .append(", DATATYPES B, TRANSFERTOUSERS C ")
                        .append("WHERE A.DATA_TYPE=? AND A.LOGIC_TYPE=? AND A.TD_ID=C.TD_ID AND C.DEL_FLAG=0 AND (NOT C.BY_D1 IS NULL) ")
                        .append("AND ((C.TO_USER=? AND A.DATA_TYPE=B.DT_ID AND B.TO_DEPT=0) OR (C.TO_USER=? AND A.DATA_TYPE=B.DT_ID AND B.TO_DEPT=1 AND B.APP_ID IN(")
                        .append(inCondtion)
                        .append(")))")
                        .append(" UNION ")
                        .append("SELECT A.TD_ID FROM TRANSFEREDDATAS A")
                        .append(" WHERE A.DEL_FLAG=0 AND (NOT A.BY_D1 IS NULL) AND A.DATA_TYPE=? AND A.LOGIC_TYPE=? AND A.FROM_USER=?")
                        .append(" ORDER BY TD_ID DESC");

            // Seven INTEGER codes, one for each placeholder in the UNION; the values below must be
            // added in the same order.
            types.add(String.valueOf(Types.INTEGER));
            types.add(String.valueOf(Types.INTEGER));
            types.add(String.valueOf(Types.INTEGER));
            types.add(String.valueOf(Types.INTEGER));
            types.add(String.valueOf(Types.INTEGER));
            types.add(String.valueOf(Types.INTEGER));
            types.add(String.valueOf(Types.INTEGER));
            // First branch: data type, logic type, the user as recipient, and then the department
            // id as recipient for department-type rows. Second branch: data type, logic type and
            // the user as sender. For example, dataType 2, logicType 1, user 10 in department 5
            // binds 2,1,10,5,2,1,10.
            values.add(dataType);
            values.add(logicType);
            values.add(userId);
            values.add(deptId);
            values.add(dataType);
            values.add(logicType);
            values.add(userId);
            
            // 设置查询条件
            queryObj.setQueryString(queryString.toString());
            queryObj.setParaTypes(types);
            queryObj.setParaValues(values);
            paging.setQueryObject(queryObj);
            // Because this query selects only the id column, the paging call returns raw rows,
            // each a String[] whose element 0 is TD_ID.
            List idDataList = get(paging);
            // The paged id query is closed before the loop below runs more queries through the
            // same broker.
            this.close();
            for (int i = 0; i < idDataList.size(); i++) {
            	String[] ids = (String[]) idDataList.get(i);
            	// Each id is loaded through get(String), so a page of n ids costs n more queries,
            	// and the list keeps the id order of the UNION.
            	archieve.add(get(ids[0]));
            }
        } catch(Exception ex) {
        	logger.error("获得需要管理的数据异常", ex);
            throw new ECException(ex);
        } finally {
            close();
        }
        return archieve;
    }
    
    /**
     * 返回本类处理的数据对象的类
     * @return TransferedData的Class
     */
    public final Class getDataClass() {
        // The first call loads and caches the class; after that the cached value is returned. Two
        // threads calling together the first time would both get the same Class object.
        if (transferedDataClass != null) {
            return transferedDataClass;
        }
        return transferedDataClass = classForName("com.ecommerce.data.TransferedData");
    }
    
    /**
     * 取到当前用户具有管理权限的交换数据
     * @param userId 用户id
     * @return List 填充了TransferedData的List
     * @throws ECException 当出现异常
     */
    public List getDataNeedManagement(String userId, String logicType,String dataType,Paging paging)
            throws ECException {
        List dataList;
        try {
            // 获得用户的部门id
            String deptId = (new UserHelper().get(userId)).getDeptId();
            String inCondtion = getInCondition(userId);
            ParentObject trData = new TransferedData(getProviderName());
            QueryObject queryObj = new QueryObject();
            List types = new ArrayList();
            List values = new ArrayList();
            
            // Selects whole record rows. C.BY_D1 IS NULL is the opposite of the archive filter.
            // The recipient test accepts either the user directly, or the department for data
            // types with TO_DEPT=1 whose application is in the user's list. Ascending READ_FLAG
            // puts 0 before 1 within the result.
            String queryString = 
            	new StringBuffer(String.valueOf(trData.getSelectAllSqlString("A")))
                        .append(", DATATYPES B, TRANSFERTOUSERS C ")
                        .append("WHERE A.DATA_TYPE=? AND A.LOGIC_TYPE=? AND A.TD_ID=C.TD_ID AND C.DEL_FLAG=0 AND C.BY_D1 IS NULL ")
                        .append("AND ((C.TO_USER=? AND A.DATA_TYPE=B.DT_ID AND B.TO_DEPT=0) OR (C.TO_USER=? AND A.DATA_TYPE=B.DT_ID AND B.TO_DEPT=1 AND B.APP_ID IN(")
                        .append(inCondtion)
                        .append("))) ")
                        .append("ORDER BY C.READ_FLAG, A.TD_ID DESC")
                        .toString();
            
            // "4" is the string form of java.sql.Types.INTEGER, the same code that getDataArchive
            // adds through String.valueOf(Types.INTEGER).
            types.add("4");
            types.add("4");
            types.add("4");
            types.add("4");
            values.add(dataType);
            values.add(logicType);
            values.add(userId);
            values.add(deptId);
            
            // 设置查询条件
            queryObj.setQueryString(queryString);
            queryObj.setParaTypes(types);
            queryObj.setParaValues(values);
            paging.setQueryObject(queryObj);
            // The record template lets the inherited paging get map each row to a TransferedData
            // object.
            dataList = get(trData,paging);
        } catch(Exception ex) {
        	logger.error("获得需要管理的数据异常", ex);
            throw new ECException(ex);
        } finally {
            close();
        }
        return dataList;
    }
    
    /**
     * 获得未读的新数据
     * @param userId 用户id
     * @return List
     * @throws ECException 如果查找失败
     */
    public List getDataNew(String userId, Paging paging) throws ECException {
        List newDatas;
        try {
            // 获得用户的部门id
            String deptId = (new UserHelper().get(userId)).getDeptId();
            String inCondtion = getInCondition(userId);
            ParentObject trData = new TransferedData(getProviderName());
            QueryObject queryObj = new QueryObject();
            List types = new ArrayList();
            List values = new ArrayList();
            
            // Applies no data type or logic type filter: every undeleted recipient row with
            // READ_FLAG=0 that the user or their department can see, grouped by data type with
            // newest ids first.
            String queryString = 
            	new StringBuffer(String.valueOf(trData.getSelectAllSqlString("A")))
            	.append(", DATATYPES B, TRANSFERTOUSERS C ")
                .append("WHERE C.READ_FLAG=0 AND A.TD_ID=C.TD_ID AND C.DEL_FLAG=0 ")
                .append("AND ((C.TO_USER=? AND A.DATA_TYPE=B.DT_ID AND B.TO_DEPT=0) OR (C.TO_USER=? AND A.DATA_TYPE=B.DT_ID AND B.TO_DEPT=1 AND B.APP_ID IN(")
                .append(inCondtion)
                .append("))) ")
                .append("ORDER BY A.DATA_TYPE, A.TD_ID DESC")
                .toString();		

            // Two INTEGER parameters: the user id for the first recipient branch and the
            // department id for the second.
            types.add("4");
            types.add("4");
            values.add(userId);
            values.add(deptId);
            // 设置查询条件
            queryObj.setQueryString(queryString);
            queryObj.setParaTypes(types);
            queryObj.setParaValues(values);
            paging.setQueryObject(queryObj);
            newDatas = get(trData,paging);
        } catch(Exception ex) {
        	logger.error("获取未读的数据异常：", ex);
            throw new ECException(ex);
        } finally {
            close();
        }
        return newDatas;
    }
    
    /**
     * 返回当前用户接收或发送的、BY_D1不为空的数据数量
     * @param userId 用户id
     * @return int 其中的数量
     * @throws ECException 当出现异常
     */
    public int getDataNumberArchive(String userId, String logicType,String dataType) throws ECException {
        int total;
        try {
            // 获得用户的部门id
            String deptId = (new UserHelper().get(userId)).getDeptId();
            String inCondtion = getInCondition(userId);
            ParentObject trData = new TransferedData(getProviderName());
            QueryObject queryObj = new QueryObject();
            List types = new ArrayList();
            List values = new ArrayList();
            
            // queryString为防止重复采用联合语句进行查询，而附加去掉反复采用distinct
            StringBuffer queryString = new StringBuffer();

            // This is the same UNION that getDataArchive runs, so the count it produces matches
            // the set of ids that method pages over.
            queryString.append("SELECT A.")
                        .append(trData.getPrimaryKeyFieldName())
                        .append(" FROM TRANSFEREDDATAS A")
                        .append(", DATATYPES B, TRANSFERTOUSERS C ")
                        .append("WHERE A.DATA_TYPE=? AND A.LOGIC_TYPE=? AND A.TD_ID=C.TD_ID AND C.DEL_FLAG=0 AND (NOT C.BY_D1 IS NULL) ")
                        .append("AND ((C.TO_USER=? AND A.DATA_TYPE=B.DT_ID AND B.TO_DEPT=0) OR (C.TO_USER=? AND A.DATA_TYPE=B.DT_ID AND B.TO_DEPT=1 AND B.APP_ID IN(")
                        .append(inCondtion)
                        .append(")))")
                        .append(" UNION ")
                        .append("SELECT A.TD_ID FROM TRANSFEREDDATAS A")
                        .append(" WHERE A.DEL_FLAG=0 AND (NOT A.BY_D1 IS NULL) AND A.DATA_TYPE=? AND A.LOGIC_TYPE=? AND A.FROM_USER=?")
                        .append(" ORDER BY TD_ID DESC");

            types.add("4");
            types.add("4");
            types.add("4");
            types.add("4");
            types.add("4");
            types.add("4");
            types.add("4");
            values.add(dataType);
            values.add(logicType);
            values.add(userId);
            values.add(deptId);
            values.add(dataType);
            values.add(logicType);
            values.add(userId);
            
            // 设置查询条件
            queryObj.setQueryString(queryString.toString());
            queryObj.setParaTypes(types);
            queryObj.setParaValues(values);
            // The UNION is run as it stands and every row is fetched and counted one by one. For
            // example, three ids from the receive branch and two from the send branch, one of them
            // shared, give a total of 4.
            this.getBroker().performSQL(queryObj);
            int i = 0;
            while(this.getBroker().fetchNextRow() != null) {
            	i++;
            }
            total = i;
        } catch(Exception e) {
            logger.error("获得需要管理的数据数量异常", e);
            throw new ECException(e);
        } finally {
            close();
        }
        return total;
    }
    
    /**
     * 返回需要管理的数据数量
     * @param userId 用户id
     * @return int 其中的数量
     * @throws ECException 当出现异常
     */
    public int getDataNumberNeedManagement(String userId, String logicType,String dataType) throws ECException {
        int total;
        try {
            // 获得用户的部门id
            String deptId = (new UserHelper().get(userId)).getDeptId();
            String inCondtion = getInCondition(userId);
            QueryObject queryObj = new QueryObject();
            List types = new ArrayList();
            List values = new ArrayList();
            
            // A COUNT over the same join and filters as getDataNeedManagement, without the ORDER
            // BY, and with the same four parameters in the same order.
            String queryString = 
            	new StringBuffer("SELECT COUNT(1) FROM ")
                    .append("TRANSFEREDDATAS A, DATATYPES B, TRANSFERTOUSERS C ")
                    .append("WHERE A.DATA_TYPE=? AND A.LOGIC_TYPE=? AND A.TD_ID=C.TD_ID AND C.DEL_FLAG=0 AND C.BY_D1 IS NULL ")
                    .append("AND ((C.TO_USER=? AND A.DATA_TYPE=B.DT_ID AND B.TO_DEPT=0) OR (C.TO_USER=? AND A.DATA_TYPE=B.DT_ID AND B.TO_DEPT=1 AND B.APP_ID IN(")
                    .append(inCondtion)
                    .append("))) ")
                    .toString();

            types.add("4");
            types.add("4");
            types.add("4");
            types.add("4");
            values.add(dataType);
            values.add(logicType);
            values.add(userId);
            values.add(deptId);
            
            // 设置查询条件
            queryObj.setQueryString(queryString);
            queryObj.setParaTypes(types);
            queryObj.setParaValues(values);
            // getQueryNumber returns the single count value of this query.
            total = this.getQueryNumber(queryObj);
        } catch(Exception e) {
            logger.error("获得需要管理的数据数量异常", e);
            throw new ECException(e);
        } finally {
            close();
        }
        return total;
    }
    
    /**
     * 返回未读新数据总数
     * @param userId 用户id
     * @return int 总数
     * @throws ECException 如果查找失败
     */
    public int getDataNumberNew(String userId) throws ECException {
        int total;
        try {
            // 获得用户的部门id
            String deptId = (new UserHelper().get(userId)).getDeptId();
            String inCondtion = getInCondition(userId);
            QueryObject queryObj = new QueryObject();
            List types = new ArrayList();
            List values = new ArrayList();
            
            // Counts the same rows that getDataNew pages over, using the same two parameters.
            String queryString = 
            	new StringBuffer("SELECT COUNT(1) FROM ")
                    .append("TRANSFEREDDATAS A, DATATYPES B, TRANSFERTOUSERS C ")
                    .append("WHERE C.READ_FLAG=0 AND A.TD_ID=C.TD_ID AND C.DEL_FLAG=0 ")
                    .append("AND ((C.TO_USER=? AND A.DATA_TYPE=B.DT_ID AND B.TO_DEPT=0) OR (C.TO_USER=? AND A.DATA_TYPE=B.DT_ID AND B.TO_DEPT=1 AND B.APP_ID IN(")
                    .append(inCondtion)
                    .append("))) ")
                    .toString();		

            types.add("4");
            types.add("4");
            values.add(userId);
            values.add(deptId);
            // 设置查询条件
            queryObj.setQueryString(queryString);
            queryObj.setParaTypes(types);
            queryObj.setParaValues(values);
            total = this.getQueryNumber(queryObj);
        } catch(Exception ex) {
        	logger.error("获取未读新数据的总数异常：", ex);
            throw new ECException(ex);
        } finally {
            close();
        }
        return total;
    }
    
    /**
     * 返回需要管理的数据组成的条件
     * @param userId 用户id
     * @return String 其中的数据
     * @throws ECException of errors
     */
    public String getInCondition(String userId)throws ECException {
    	String inCondition;
    	try{
    		// "-1" is the fallback when the user has no applications, so the surrounding IN(...)
    		// still receives a value and the SQL stays valid.
    		inCondition="-1";
    		List accessibleApps = new UserHelper().getAccessableAppsOfUser(userId);
    		// The ids are joined with commas in list order, so a list of "3" and "7" becomes
    		// "3,7". Duplicates are kept as they are.
    		if(accessibleApps.size() > 0) {
    			inCondition = (String)accessibleApps.get(0);
    			for(int i = 1; i < accessibleApps.size(); i++) {
    				inCondition += ("," + (String)accessibleApps.get(i));
    			}
    		}
    	}catch(Exception e){
    		logger.error(e);
    		throw new ECException(e);
    	}finally{
    		close();
    	}
    	return inCondition;
    }
    
    /**
     * Reads all property rows of one record and groups them by CSM into String arrays. For
     * example, rows (a,x), (a,y), (b,z) produce a→{x,y} and b→{z}. Every value is stored as an
     * array, even when a key has only one value.
     */
    public Hashtable getProp(TransferedData transferedData) {
		Hashtable propHash = new Hashtable();
		int[] paramType = new int[1];
		String[] parmValue = new String[paramType.length];
		paramType[0] = Types.BIGINT;
		try{
			parmValue[0] = transferedData.getPrimaryKey();
			// If the primary key is null, no query is run and an empty table is returned.
			if(parmValue[0] != null){
				String selectSql = "SELECT CSM,CSZ FROM TRANSFEREDDATACSK WHERE TD_ID=?";
				getBroker().performPreparedSQL(selectSql,parmValue,paramType);
				String[] row;
				while ((row = getBroker().fetchNextRow()) != null) {
					if (propHash.containsKey(row[0])) {
						// Whenever a key repeats, its array is copied into a list one element
						// longer and converted back, so n values for one key take n copies in
						// total.
						String[] oldValues = (String[])propHash.get(row[0]);
						List values = new ArrayList(oldValues.length+1);
						values.addAll(Arrays.asList(oldValues));
						values.add(row[1]);
						propHash.put(row[0], (String[])values.toArray(new String[0]));
					} else {
						propHash.put(row[0],
								new String[] {row[1]});
					}
				}
			}
		}catch(Exception e){
			// Errors are logged but not thrown, so the caller may receive an empty or partly
			// filled table.
			logger.error("获取数据交换扩展属性异常："+e.getMessage(),e);
		}finally{
			// The no-exception close is used here to match this method, which declares no checked
			// exceptions.
			closeWithNoException();
		}
		return propHash;
	}
    
    /**
     * @param userId
     * @param logicType
     * @param dataType
     * @return
     * @throws ECException
     */
    public int getReadNumberNeedManagement(String userId, String logicType,String dataType) throws ECException{
    	try{
            // 获得用户的部门id
            String deptId = (new UserHelper().get(userId)).getDeptId();
            String inCondtion = getInCondition(userId);
            QueryObject queryObj = new QueryObject();
            List types = new ArrayList();
            List values = new ArrayList();
            
            // The same filters as getDataNumberNeedManagement with READ_FLAG=1 added. If READ_FLAG
            // only holds 0 or 1, this count and getUnReadNumberNeedManagement add up to that
            // total.
            String queryString = 
            	new StringBuffer("SELECT COUNT(1) FROM ")
                    .append("TRANSFEREDDATAS A, DATATYPES B, TRANSFERTOUSERS C ")
                    .append("WHERE A.DATA_TYPE=? AND A.LOGIC_TYPE=? AND A.TD_ID=C.TD_ID AND C.DEL_FLAG=0 AND C.BY_D1 IS NULL ")
                    .append("AND ((C.TO_USER=? AND A.DATA_TYPE=B.DT_ID AND B.TO_DEPT=0) OR (C.TO_USER=? AND A.DATA_TYPE=B.DT_ID AND B.TO_DEPT=1 AND B.APP_ID IN(")
                    .append(inCondtion)
                    .append("))) AND C.READ_FLAG=1 ")
                    .toString();

            types.add("4");
            types.add("4");
            types.add("4");
            types.add("4");
            values.add(dataType);
            values.add(logicType);
            values.add(userId);
            values.add(deptId);
            
            // 设置查询条件
            queryObj.setQueryString(queryString);
            queryObj.setParaTypes(types);
            queryObj.setParaValues(values);
            return this.getQueryNumber(queryObj);
    	}catch(Exception e){
    		logger.error(e);
    		throw new ECException(e);
    	}finally{
    		close();
    	}
    }
    
    /**
     * @param td_Id
     * @return
     * @throws ECException
     */
    public List getToUserIds(String td_Id)throws ECException{
    	try{
			// Returns every TO_USER for the record in the order the rows are fetched, duplicates
			// included. A record with no recipient rows gives an empty list.
			String selectSql = "SELECT TO_USER FROM TRANSFERTOUSERS WHERE TD_ID=?";
			int[] type = null;
			String [] parmValue = null; 
			type = new int[1];
			parmValue  = new String[type.length];
			type[0] = Types.VARCHAR;
			parmValue[0] = td_Id;
			List list = new ArrayList();
			getBroker().performPreparedSQL(selectSql,parmValue,type);
			String[] row = null;
			while((row = getBroker().fetchNextRow()) != null){
				list.add(row[0]);
			}
			return list;
    	}catch(Exception e){
    		logger.error(e);
            throw new ECException(e);
    	}finally{
    		close();
    	}
    }
    
    /**
     * @return
     * @throws ECException
     */
    public int getTotalNumber() throws ECException {
        try {
            TransferedData transferedData = new TransferedData(getProviderName());
            // The table name comes from a blank TransferedData, so the count covers every row of
            // that table, deleted-flagged rows included.
            return getTotalNumber(transferedData.getTableName());
        } catch(Exception e) {
        	logger.error(e);
            throw new ECException(e);
        } finally {
            close();
        }
    }
    
    /**
     * 此方法为获取指定用户发送数据的列表
     * @param fromUser 用户id
     * @param logicType 逻辑类型
     * @return List 一组TransferedData对象，它们是该用户发送的数据
     * @throws ECException 如果查找其间发生错误
     */
    public List getTransferedDataList(String fromUser,String logicType,Paging paging)throws ECException{
		List transferedDataList;
		try {
			ParentObject transferData = new TransferedData(getProviderName());
			
			QueryObject queryObj = new QueryObject();
			List types = new ArrayList();
			List values = new ArrayList();
			// Unlike the two-filter count, this selects full rows sent by the user that are not
			// soft-deleted, for one logic type, newest id first. It does not filter on BY_D1.
			String queryString = 
				new StringBuffer(String.valueOf(transferData.getSelectAllSqlString())).append(" WHERE DEL_FLAG=0 AND FROM_USER=? AND LOGIC_TYPE=? ORDER BY TD_ID DESC").toString();
			
			types.add("4");
			types.add("4");
			values.add(fromUser);
			values.add(logicType);
			
	        queryObj.setQueryString(queryString);
	        queryObj.setParaTypes(types);
	        queryObj.setParaValues(values);
	        paging.setQueryObject(queryObj);
			// The record template plus the paging object produce one page of TransferedData
			// objects.
			transferedDataList = get(transferData, paging);
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		}finally{
			close();
		}
		return transferedDataList;
	}
	
	/**
	 * 此方法为获取指定用户发送数据，指定发送类型的列表
	 * @param fromUser 用户id
	 * @param logicType 逻辑类型
	 * @param sendType 发送类型
	 * @return List 一组TransferedData对象，它们是该用户发送的数据
	 * @throws ECException 如果查找其间发生错误
	 */
	public List getTransferedDataList(String fromUser,String logicType,String sendType,Paging paging)throws ECException{
		List transferedDataList;
		try {
			ParentObject transferData = new TransferedData(getProviderName());
			
			QueryObject queryObj = new QueryObject();
			List types = new ArrayList();
			List values = new ArrayList();
			
			// Compared with the three-argument overload, this adds BY_D1 IS NULL and a DATA_TYPE
			// filter; sendType is the value bound to DATA_TYPE.
			String queryString = 
				new StringBuffer(String.valueOf(transferData.getSelectAllSqlString()))
				.append(" WHERE DEL_FLAG=0 AND BY_D1 IS NULL AND FROM_USER=? AND LOGIC_TYPE=? AND DATA_TYPE=? ORDER BY TD_ID DESC")
				.toString();
			
			// Three INTEGER codes, in order: sender, logic type and data type.
			types.add("4");
			types.add("4");
			types.add("4");
			values.add(fromUser);
			values.add(logicType);
			values.add(sendType);
			
	        queryObj.setQueryString(queryString);
	        queryObj.setParaTypes(types);
	        queryObj.setParaValues(values);
	        paging.setQueryObject(queryObj);
			transferedDataList = get(transferData, paging);
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		}finally{
			close();
		}
		return transferedDataList;
	}
	
	/**
	 * 此方法为获取指定单位用户发送数据的数量
	 * @param fromUser 用户id
	 * @param logicType 逻辑类型
	 * @return
	 * @throws ECException
	 */
	public int getTransferedDataListNumber(String fromUser,String logicType) throws ECException{
		int total;
		try{
			QueryObject queryObj = new QueryObject();
			List types = new ArrayList();
			List values = new ArrayList();
			
			// Counts the same rows as getTransferedDataList(fromUser, logicType, paging), using
			// the same two parameters.
			String queryString = "SELECT COUNT(1) FROM TRANSFEREDDATAS WHERE DEL_FLAG=0 AND FROM_USER=? AND LOGIC_TYPE=?";
			
			types.add("4");
			types.add("4");
			values.add(fromUser);
			values.add(logicType);
			
	        queryObj.setQueryString(queryString);
	        queryObj.setParaTypes(types);
	        queryObj.setParaValues(values);
	        
			total = getQueryNumber(queryObj);
		}catch(Exception e){
			logger.error(e);
			throw new ECException(e);
		}finally{
			close();
		}
		return total;
	}
    
    /**
     * 此方法为获取指定单位用户发送指定类型数据的数量
     * @param fromUser 用户id
     * @param logicType 逻辑类型
     * @param sendType 发送类型
     * @return
     * @throws ECException
     */
    public int getTransferedDataListNumber(String fromUser,String logicType,String sendType) throws ECException{
        int total;
        try{
        	QueryObject queryObj = new QueryObject();
            List types = new ArrayList();
            List values = new ArrayList();
            
            // Counts the same rows as the four-argument getTransferedDataList, including the BY_D1
            // IS NULL condition.
            String queryString = "SELECT COUNT(1) FROM TRANSFEREDDATAS WHERE DEL_FLAG=0 AND BY_D1 IS NULL AND FROM_USER=? AND LOGIC_TYPE=? AND DATA_TYPE=?";
            
            types.add("4");
            types.add("4");
            types.add("4");
            values.add(fromUser);
            values.add(logicType);
            values.add(sendType);
            
            queryObj.setQueryString(queryString);
            queryObj.setParaTypes(types);
            queryObj.setParaValues(values);
            
            total = getQueryNumber(queryObj);
        }catch(Exception e){
            logger.error(e);
            throw new ECException(e);
        }finally{
        	close();
		}
        return total;
    }
    
    /**
     * @param userId
     * @param logicType
     * @param dataType
     * @return
     * @throws ECException
     */
    public int getUnReadNumberNeedManagement(String userId, String logicType,String dataType) throws ECException{
    	try{
            // 获得用户的部门id
            String deptId = (new UserHelper().get(userId)).getDeptId();
            String inCondtion = getInCondition(userId);
            QueryObject queryObj = new QueryObject();
            List types = new ArrayList();
            List values = new ArrayList();
            
            // The same filters as getDataNumberNeedManagement with READ_FLAG=0 added, which makes
            // it the counterpart of getReadNumberNeedManagement.
            String queryString = 
            	new StringBuffer("SELECT COUNT(1) FROM ")
                    .append("TRANSFEREDDATAS A, DATATYPES B, TRANSFERTOUSERS C ")
                    .append("WHERE A.DATA_TYPE=? AND A.LOGIC_TYPE=? AND A.TD_ID=C.TD_ID AND C.DEL_FLAG=0 AND C.BY_D1 IS NULL ")
                    .append("AND ((C.TO_USER=? AND A.DATA_TYPE=B.DT_ID AND B.TO_DEPT=0) OR (C.TO_USER=? AND A.DATA_TYPE=B.DT_ID AND B.TO_DEPT=1 AND B.APP_ID IN(")
                    .append(inCondtion)
                    .append("))) AND C.READ_FLAG=0 ")
                    .toString();

            types.add("4");
            types.add("4");
            types.add("4");
            types.add("4");
            values.add(dataType);
            values.add(logicType);
            values.add(userId);
            values.add(deptId);
            
            // 设置查询条件
            queryObj.setQueryString(queryString);
            queryObj.setParaTypes(types);
            queryObj.setParaValues(values);
            return this.getQueryNumber(queryObj);
    	}catch(Exception e){
    		logger.error(e);
    		throw new ECException(e);
    	}finally{
    		close();
    	}
    }
    
    /**
     * @param dt_ID
     * @return
     * @throws ECException
     */
    public boolean isDataTypeUsed(String dt_ID)throws ECException{
    	try{
    		// Any single row with this data type makes the answer true; soft-deleted rows count as
    		// well, because DEL_FLAG is not checked.
    		String sql = "SELECT TD_ID FROM TRANSFEREDDATAS WHERE DATA_TYPE=?";
    		QueryObject queryObj = new QueryObject();
            List types = new ArrayList();
            List values = new ArrayList();
            types.add("4");
            values.add(dt_ID);
            queryObj.setQueryString(sql);
            queryObj.setParaTypes(types);
            queryObj.setParaValues(values);
            // exists reports whether the query returns at least one row.
            return exists(queryObj);
    	}catch(Exception e){
    		logger.error(e);
    		throw new ECException(e);
    	}finally{
    		close();
    	}
    }
    
    /**
     * @param td_Id
     * @param userId
     * @return
     * @throws ECException
     */
    public boolean isOwnedByUser(String td_Id,String userId) throws ECException {
    	try{
    		// True only when a row has this key and this sender. An unknown id and a different
    		// sender both give false.
    		String sql = "SELECT TD_ID FROM TRANSFEREDDATAS WHERE TD_ID=? AND FROM_USER=?";
    		QueryObject queryObj = new QueryObject();
    		List types = new ArrayList();
            List values = new ArrayList();
            types.add("4");
            types.add("4");
            values.add(td_Id);
            values.add(userId);
            queryObj.setQueryString(sql);
            queryObj.setParaTypes(types);
            queryObj.setParaValues(values);
            return exists(queryObj);
    	}catch(Exception e){
    		logger.error(e);
    		throw new ECException(e);
    	}finally{
    		close();
    	}
    }
    
    /**
     * 根据原用户id、新用户id，修改TRANSFEREDDATAS表中的发送人id和TRANSFERTOUSERS表中的接收人id
     * @param oldUserId 原用户id
     * @param newUserId 新用户id
     * @return true
     * @throws ECException 在移动用户数据时出现异常
     */
    public boolean move(String oldUserId, String newUserId) throws ECException {
        // Both updates bind two VARCHAR values, in the order new id then old id, which matches the
        // placeholders SET ...=? WHERE ...=?.
        final int[] types = {Types.VARCHAR,Types.VARCHAR};
        // 此处原始userd为varchar类型
        final String[] values = new String[types.length];
        try {
            startTransaction();
            String updateSql;
            // 更改该原来的用户作为发送人的数据
            updateSql = "UPDATE TRANSFEREDDATAS SET FROM_USER=? WHERE FROM_USER=?";
            values[0] = newUserId;
            values[1] = oldUserId;
            // First, every record sent by the old user is moved to the new user.
            this.getBroker().performPreparedSQL(updateSql, values, types);
            // 更改该原来的用户作为接受人的数据
            updateSql = "UPDATE TRANSFERTOUSERS SET TO_USER=? WHERE TO_USER=?";
            values[0] = newUserId;
            values[1] = oldUserId;
            // Then every recipient row of the old user is moved. Both updates commit together or
            // are rolled back together.
            this.getBroker().performPreparedSQL(updateSql, values, types);
            commitTransaction();
            return true;
        } catch(Exception ex) {
            logger.error("迁移用户交换数据异常",ex);
            rollbackTransaction();
            throw new ECException(ex);
        }
    }
    
    /**
     * 设置交换数据为已读状态
     * @param tdId TRANSFEREDDATAS表的PK
     * @throws ECException 如果更新该数据的状态出错
     */
    public void read(String tdId) throws ECException {
        try {
        	// Sets READ_FLAG on the main TRANSFEREDDATAS row, while the recipient queries in this
        	// class filter on TRANSFERTOUSERS.READ_FLAG.
        	String updateString = "UPDATE TRANSFEREDDATAS SET READ_FLAG=1 WHERE TD_ID=?";
            int[] types = {Types.INTEGER};
            String[] values = new String[types.length];
            values[0] = tdId;
            this.getBroker().performPreparedSQL(updateString, values, types);
        } catch(Exception ex) {
        	logger.error(ex);
            throw new ECException(ex);
        } finally {
            close();
        }
    }
    
    /**
     * @param paging
     * @return
     * @throws ECException
     */
    public List search(Paging paging)throws ECException{
		List result;
	 	try{ 
			// The paging object is expected to carry its own QueryObject, and the record template
			// maps each row to a TransferedData.
			result = get(new TransferedData(getProviderName()),paging);
		}catch(Exception e){
			logger.error(e);	
			throw new ECException(e);
		}finally{
			close();
		}
	 	return result;
	 }

	/**
	 * @param queryObj
	 * @return
	 * @throws ECException
	 */
	public List search(QueryObject queryObj) throws ECException {
		List result;
		try {
			// Runs the caller's query without paging and maps every row it returns to a
			// TransferedData.
			result = get(new TransferedData(getProviderName()), queryObj);
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
		return result;
	}

	/**
	 * @param tdId
	 * @param approveStatus
	 * @param approvedBy
	 * @param approvedDate
	 * @throws ECException
	 */
    public void updateApproveStatus(String tdId,String approveStatus, String approvedBy, String approvedDate)throws ECException{
    	try{
    		// Adds a transaction around _updateApproveStatus, so a failure rolls back the status
    		// change before ECException is thrown.
    		startTransaction();
    		_updateApproveStatus(tdId, approveStatus, approvedBy, approvedDate);
    		commitTransaction();
    	}catch(Exception e){
    		logger.error(e);
    		rollbackTransaction();
    		throw new ECException(e);
    	}
    }
    
    /**
     * @param t_Id
     * @param downloaded_By
     * @param downloaded_Date
     * @throws ECException
     */
    public void updateDownloadStatus(String t_Id,String downloaded_By, String downloaded_Date)throws ECException{
    	try{
    		// The transactional wrapper for _updateDownloadStatus: commit on success, rollback and
    		// then rethrow on failure.
    		startTransaction();
    		_updateDownloadStatus(t_Id, downloaded_By, downloaded_Date);
    		commitTransaction();
    	}catch(Exception e){
    		logger.error(e);
    		rollbackTransaction();
    		throw new ECException(e);
    	}
    }
    
    /**
     * 根据相关属性更新某条交换数据所对应的TRANSFEREDDATAS表中的记录
     * @param t_ID TRANSFEREDDATAS表中的数据的主键
     * @param gathered_By 该条交换数据被归档的用户id
     * @param gathered_Date 该条交换数据被归档的时间
     * @throws ECException 如果更改数据状态时出现异常
     */
    public void updateGatherStatus(String t_ID, String gathered_By, String gathered_Date) throws ECException {
        try {
            // The transactional wrapper for _updateGatherStatus, following the same pattern as the
            // other two update wrappers.
            startTransaction();
            _updateGatherStatus(t_ID, gathered_By, gathered_Date);
            commitTransaction();
        } catch(Exception e) {
        	 logger.error(e);
            rollbackTransaction();
            throw new ECException(e);
        }
    }
    
}
