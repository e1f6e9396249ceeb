/*
 * Runs database work for subclasses through one DatabaseManager broker: insert, delete, update and
 * primary-key fetch driven by a ParentObject's SQL strings and parameter arrays, plus free queries
 * that return objects, maps, ID lists, numbers or strings. Most public methods call close() in a
 * finally block, so each call leaves the broker closed; add, delete, update and importData wrap
 * the work in startTransaction with commit or rollback. Rows are copied into clones of a template
 * ParentObject, filling its object array and a string mirror where non-strings become "".
 * m_lDataSum holds the row count of the last call that sets it.
 */
package com.ecommerce.helper;

import com.business.b2c.util.StringList;
import com.ecommerce.data.ParentObject;
import com.ecommerce.db.DatabaseManager;
import com.ecommerce.util.Configuration;
import com.ecommerce.util.ECException;
import com.ecommerce.util.Paging;
import com.ecommerce.util.QueryObject;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * <p>
 * 帮助类的父类 封装数据库操作
 * </p>
 *
 */

public abstract class ParentHelper {
    /**
	 * 日志类
	 * @uml.property  name="logger"
	 * @uml.associationEnd  
	 */
    private static final Logger logger = org.apache.log4j.Logger.getLogger(ParentHelper.class);

    /**
     * 是否使用oracle的SEQUENCE
     * 这个值是否准确决定了序列号发生器逻辑
     */
    private static final boolean m_bUseOracleSequence = ("true").equalsIgnoreCase(Configuration.get("db.use.oracle.sequence"));

    /**
     * 默认每页显示的记录数
     * @uml.property  name="m_nItemsPerPage"
     */
    private int m_nItemsPerPage = Integer.parseInt(Configuration.get("system.display.records.per.page", "10"));

    /**
     * 数据库操作类
     * @uml.property  name="m_objBroker"
     * @uml.associationEnd  
     */
    private DatabaseManager m_objBroker;

    /**
     * 数据表记录数总和
     * @uml.property  name="m_lDataSum"
     */
    private long m_lDataSum = 0;

    /**
     * 构造函数
     */
    public ParentHelper() {
		// Each helper built this way gets its own new broker, with its data source, pool and
		// provider taken from configuration, so subclasses need no constructor arguments.
		this.m_objBroker = new DatabaseManager(Configuration.get("base.db.datasource"),
				   							   Configuration.get("base.db.pool.name"),
				   							   Configuration.get("base.db.providername")
                                              );
	}

    /**
     * 构造函数
     */
    public ParentHelper(DatabaseManager broker) {
		// Uses the caller's broker instead of creating one; most methods here call close() on it
		// when they finish, so any other holder of the same broker shares that effect.
		this.m_objBroker = broker;
	}

    /**
     * 构造函数
     */
    public ParentHelper(String providerName) {
		// Only the provider name is set; the data source and pool name reach the broker as null.
		this.m_objBroker = new DatabaseManager(null, null, providerName);
	}

    /**
     * 构造函数
     */
    public ParentHelper(String dataSource, String poolName) {
		// Data source and pool are set and the provider name is passed as null.
		this.m_objBroker = new DatabaseManager(dataSource, poolName, null);
	}

    /**
     * 构造函数
     */
    public ParentHelper(String dataSource, String poolName, String providerName) {
		// All three connection settings come from the caller.
		this.m_objBroker = new DatabaseManager(dataSource, poolName, providerName);
	}

    /**
	 * 增加对象
     *
	 * @param object ParentObject
	 * @throws ECException
	 * @return int
	 */
	public int _add(ParentObject object) throws ECException{
		// Reset first so that a failed insert leaves the count at 0 rather than the result of an
		// earlier call.
		this.m_lDataSum = 0;
		try {
			String sql = object.getInsertSqlString();
			// The broker receives fresh arrays filled from the object's type, string and object
			// parameter arrays, in the object's own order, with the key first.
			int[] paramType = new int[object.getParameterTypes().length];
			String[] paramValue = new String[object.getParameters().length];
			Object[] objValue = new Object[object.getObjParameters().length];
			System.arraycopy(object.getParameterTypes(), 0, paramType, 0, paramType.length);
			System.arraycopy(object.getParameters(), 0, paramValue, 0, paramType.length);
			System.arraycopy(object.getObjParameters(), 0, objValue, 0, paramType.length);
			// The affected-row count becomes both m_lDataSum and the return value; add treats a
			// count of 0 as "no row inserted" and asks for another ID.
			m_lDataSum = m_objBroker.performPreparedSQL(sql, paramValue, objValue, paramType);
			if (object.isOpenLog()) {
				// Base type 1 marks an insert; firePropertyChange combines it with the object's
				// base action ID to form the event ID.
				firePropertyChange(object,"增加","",null,1);
			}
		}
		catch (Exception e) {
            // A message containing "PRIMARY" after its first character is logged with a hint about
            // the SEQUENCE table row for this table; every failure, key clash or not, is still
            // rethrown wrapped in ECException.
            if (e.getMessage() != null && e.getMessage().indexOf("PRIMARY")>0) {
                logger.error("_add异常，请确认表SEQUENCE中字段SEQNAME='"+object.getTableName()+"'的记录字段SEQNUMBER的值大于表"+
                             object.getTableName()+"中的最大的主键值。",e);
            } else {
                logger.error("_add异常。",e);
            }
			throw new ECException(e);
		}
		finally {
			// The broker is closed whether the insert worked or failed, including when _add runs
			// inside the transaction opened by add or importData.
			close();
		}
		// The long count is narrowed to int for the return value.
		return (int)this.m_lDataSum;
	}

    /**
     * 删除对象
     *
     * @param object ParentObject
     * @throws ECException
     * @return int
     */
	public int _delete(ParentObject object) throws ECException{
		// Reset so that a failed delete leaves 0 in m_lDataSum.
		this.m_lDataSum = 0;
		try {
            String sql = object.getDeleteSqlString();
            // Only the key is bound, using the type at index 0 of the parameter types and the
            // value from getPrimaryKey, so the delete SQL is given exactly one value.
            int[] paramType ={object.getParameterType(0)};
            String[] paramValue =new String[]{object.getPrimaryKey()};
			// The affected-row count is stored and returned; 0 means no row matched the key.
			m_lDataSum = m_objBroker.performPreparedSQL(sql, paramValue, paramType);
			if (object.isOpenLog()) {
				// Base type 2 marks a delete in the change event.
				firePropertyChange(object,"删除","",null,2);
			}
		}
		catch (Exception e) {
			logger.error("_delete异常。",e);
			throw new ECException(e);
		}
		finally {
			close();
		}
		return (int)this.m_lDataSum;
	}

    /**
     * 更新对象
     *
     * @param object ParentObject
     * @throws ECException
     * @return int
     */
	public int _update(ParentObject object) throws ECException{
		// Reset so that a failed update leaves 0 in m_lDataSum.
		this.m_lDataSum = 0;
		try {
            String sql = object.getUpdateSqlString();
			int[] paramType = new int[object.getParameterTypes().length];
			String[] paramValue = new String[paramType.length];
			Object[] objValue = new Object[paramType.length];
			// These two copies rotate the types: entry 0, the key slot, moves to the end and
			// entries 1..n-1 move one place forward, so [k, a, b] becomes [a, b, k] and the key is
			// bound last.
			System.arraycopy(object.getParameterTypes(),1, paramType, 0,paramType.length-1);
			System.arraycopy(object.getParameterTypes(),0, paramType, paramType.length-1,1);
			// The same rotation is applied to the string values and then to the object values, so
			// all three arrays stay aligned index by index with the types.
			System.arraycopy(object.getParameters(),1, paramValue, 0,paramType.length-1);
			System.arraycopy(object.getParameters(),0, paramValue, paramType.length-1,1);
			System.arraycopy(object.getObjParameters(),1, objValue, 0,paramType.length-1);
			System.arraycopy(object.getObjParameters(),0, objValue, paramType.length-1,1);

			// Unlike _add and _delete, no change event is fired after an update.
			m_lDataSum = m_objBroker.performPreparedSQL(sql, paramValue, objValue, paramType);
		}
		catch (Exception e) {
			logger.error("_update异常。",e);
			throw new ECException(e);
		}
		finally {
			close();
		}
		return (int)this.m_lDataSum;
	}

	/**
	 * 增加对象。
     *
	 * @param object ParentObject
	 * @throws ECException
	 * @return String
	 */
	public String add(ParentObject object) throws ECException {
		// keyValue and lastKeyValue hold the current and previous generated IDs so the loop can
		// see when the generator returns the same ID twice.
		String keyValue = null;
		String lastKeyValue = null;
		try {
			// The transaction starts before ID generation; any failure, including one from
			// generateID, reaches the outer catch, which rolls back and rethrows wrapped.
			startTransaction();
			do {
				lastKeyValue =  keyValue;
				keyValue = generateID(object);
				// On the first pass lastKeyValue is null, so this is false; later, an ID equal to
				// the previous one is returned at once without a further insert attempt.
				if (keyValue.equals(lastKeyValue)) {
					return keyValue;
				} else {
					// The generated ID is written into the object so the insert SQL binds it as
					// the key.
					object.setPrimaryKey(keyValue);
					try {
						// Commit happens only when at least one row was inserted; a count of 0
						// falls through and the loop asks for a fresh ID.
						if (_add(object) > 0) {
							commitTransaction();
							return keyValue;
						}
					}
					catch (ECException ece) {
						// A message containing "PRIMARY KEY" after its first character means a key
						// clash and the loop retries with the next ID; any other ECException
						// leaves the loop and is rolled back.
						if (ece.getMessage() != null && ece.getMessage().indexOf("PRIMARY KEY")>0) {
							continue;
						}
						throw ece;
					}
				}
			} while (true);
		}
		catch (Exception e) {
			logger.error("add异常。",e);
			rollbackTransaction();
			throw new ECException(e);
		}
	}

    /**
     * 关闭对数据库的连接
     *
     * @throws ECException
     */
	public void close() throws ECException {
	  // A helper whose broker is null can still call close without error.
	  if (this.m_objBroker != null) {
		  this.m_objBroker.close();
	  }
	}

    /**
     * 关闭resultset、statement、connection等
     *
     * @param rs ResultSet
     * @param st Statement
     * @throws ECException
     */
	public void close(ResultSet rs, Statement st) throws ECException {
		// The result set and statement are closed in separate try blocks, so a failure on one
		// still lets the other close; those failures are only logged.
		try {
			if (rs != null) {
				rs.close();
			}
		}
		catch (Exception e) {
			logger.fatal("关闭数据集异常。",e);
		}
		try {
			if (st != null) {
				st.close();
			}
		}
		catch (Exception e) {
			logger.fatal("关闭Statement异常。",e);

		}
		// This broker close is not guarded, so an ECException from it reaches the caller.
		if (this.m_objBroker != null) {
		   this.m_objBroker.close();
		}
	}

    /**
     * 关闭数据库连接，发生任何异常均返回false
     *
     * @return boolean
     */
	public boolean closeWithNoException() {
		// Reports a failed broker close as false instead of throwing, which suits finally blocks
		// and finalize where a thrown exception would replace the method's own result.
		try {
			if (this.m_objBroker != null) {
			   this.m_objBroker.close();
			}
			return true;
		}
		catch (Exception e) {
			return false;
		}
	}

    /**
     * 关闭resultset、statement、connection等
     * Connection由于是连接池，所以不关闭，放回连接池。其它
     *
     * @param rs ResultSet
     * @param st Statement
     * @return boolean
     */
	public boolean closeWithNoException(ResultSet rs, Statement st) {
		// Same order as close(rs, st), but the broker close is guarded too; the boolean reflects
		// only the broker close, while result set and statement failures are logged.
		try {
			if (rs != null) {
				rs.close();
			}
		}
		catch (Exception e) {
			logger.fatal("关闭数据集异常。",e);

		}
		try {
			if (st != null) {
				st.close();
			}
		}
		catch (Exception e) {
			logger.fatal("关闭Statement异常。",e);
		}
		try {
			if (this.m_objBroker != null) {
			   this.m_objBroker.close();
			}
			return true;
		}
		catch (Exception e) {
			return false;
		}
	}

    /**
     * 提交事务
     *
     * @throws ECException
     */
	public final void commitTransaction() throws ECException {
		// Delegates to the broker, which holds the transaction state; this class keeps none of its
		// own.
		m_objBroker.commitTransaction();
	}

    /**
     * 将数据库某一行的数据转换成相应的数组
     *
     * @param po ParentObject
     * @param dbRows List
     * @return List
     * @throws ECException
     */
	public List convert(ParentObject po,List dbRows) throws ECException {
		// Reset; on success it ends equal to the number of rows converted, that is dbRows.size().
		this.m_lDataSum = 0;
		try
		{
			List list = new ArrayList();
			for (int i=0; i<dbRows.size(); i++)
			{
				// Each row must be an Object[]; it is filled into its own clone of po, which
				// becomes one list entry.
				Object[] rowData = (Object[]) dbRows.get(i);
				ParentObject parentObject = (ParentObject) po.clone();
				String[] sValues = parentObject.getParameters();
				Object[] values = parentObject.getObjParameters();
				// Equal lengths: the whole row goes into the object array, then the string array
				// mirrors it, keeping String values and turning anything else, null included, into
				// "".
				if ( rowData.length == values.length)
				{
					// If the object array's runtime type cannot hold a row element, arraycopy
					// throws ArrayStoreException, which is caught below and logged with the table
					// name.
					System.arraycopy(rowData, 0, values, 0, values.length);

					for ( int m = 0;m < values.length;m++)
					{
						if (values[m] instanceof String)
						{
							sValues[m] =(String) values[m];
						}
						else
						{
							sValues[m] ="";
						}
					}
				}
				else
				{
					// Lengths differ: only the shorter count is copied, so 7 columns into 5 fields
					// copies 5, and 3 columns into 5 fields copies 3 and leaves the last two as
					// the clone holds them.
					int length = 0;
					if (rowData.length < sValues.length)
					{
						length = rowData.length;
					}
					else
					{
						length = sValues.length;
					}
					// The mismatch is logged only for the first row, giving one log line per call
					// rather than one per row.
					if (i==0)
					   logger.fatal(parentObject.getTableName()+"实际数据字段数："+rowData.length+" 程序设计字段数："+sValues.length+" 不一致！请检查表结构或SQL语句！对象:"+parentObject.getClass().getName());
					for ( int m = 0;m < length;m++)
					{
						values[m] = rowData[m];
						if (values[m] instanceof String)
						{
							sValues[m] =(String) values[m];
						}
						else
						{
							sValues[m] ="";
						}
					}
				}
				list.add(parentObject);
				m_lDataSum++;
			}
			return list;
		}
		catch (ArrayStoreException ase)
		{
			// The null check on po only affects the log text; the exception is wrapped and
			// rethrown either way.
			logger.error(((po!=null)?po.getTableName():"")+" 表成功获取数据但转换失败！请检查表结构是否正确！",ase);
			throw new ECException(ase);
		}
        catch (Exception e) {
			logger.error("convert异常",e);
			throw new ECException(e);
		}
	}

    /**
     * 同时获取几个对象的数据，并填入相关值。(主要应用于两个以上对象间的关联处理)
     *
     * @param pos ParentObject[]
     * @param dbRows List
     * @return List
     * @throws ECException
     */
	public List convert(ParentObject[] pos,List dbRows) throws ECException {
		// Reset; on success it ends as the number of rows converted.
		this.m_lDataSum = 0;
		try
		{
			List list = new ArrayList();
			for (int i=0; i<dbRows.size(); i++)
			{
				// Rows here must be String[]; each row is split in order across clones of the
				// templates in pos.
				String[] rowData = (String[]) dbRows.get(i);
				ParentObject[] parentObjects = new ParentObject[pos.length];
				// nIndex is the next unread column and each template takes as many columns as it
				// has parameters; templates with 3 and 2 parameters and a 5-column row get columns
				// 0-2 and 3-4.
				int nIndex = 0,nLen=0;
				for (int n=0;n<parentObjects.length;n++)
				{
					ParentObject parentObject = (ParentObject) pos[n].clone();
					String[] sValues = parentObject.getParameters();
					nLen = sValues.length;
					// If the row runs short, the template takes only what is left: a 4-column row
					// gives the second template above 1 column. If nIndex already passes the row
					// length, nLen turns negative and arraycopy throws, which ends up wrapped in
					// ECException.
					if (rowData.length < (nIndex+nLen))
					{
						nLen = rowData.length-nIndex;
						logger.fatal("同时获取"+pos.length+"个对象的数据表："+pos[n].getTableName()+"实际数据字段数："+(rowData.length-nIndex)+" 程序设计字段数："+sValues.length+" 不一致！请检查表结构或SQL语句！对象:"+pos[n].getClass().getName());
					}
					// Only the string parameter array is filled here; the object parameter arrays
					// of these clones are not touched.
					System.arraycopy(rowData,nIndex, sValues, 0,nLen);
					nIndex+=nLen;
					parentObjects[n]=parentObject;
				}

				// Each list entry is the ParentObject[] for one row, in the same order as pos.
				list.add(parentObjects);
				m_lDataSum++;
			}
			return list;
		}
        catch (Exception e) {
			logger.error("convert异常",e);
			throw new ECException(e);
		}
	}

    /**
     * 删除对象。
     *
     * @param object ParentObject
     * @throws ECException
     * @return int
     */
	public final int delete(ParentObject object) throws ECException {
		// _delete's row count is returned only after a successful commit; any failure rolls back
		// and is rethrown wrapped.
		int nCode=0;
		try {
			startTransaction();
			nCode = _delete(object);
			commitTransaction();
		}
		catch (Exception e) {
			logger.error("delete异常。",e);
			rollbackTransaction();
			throw new ECException(e);
		}
		return nCode;
	}

    /**
     * 执行动态查询操作
     *
     * @param qo QueryObject
     * @return int
     */
    public final int executeUpdate(QueryObject qo) {
        // A null query returns -1 without touching the broker.
        if (qo == null) return -1;
        int nReturnCode=-1;
        try {
            // Failures are logged and not rethrown, so -1 stands for both a null query and a
            // failed statement.
            nReturnCode =  m_objBroker.performSQL(qo);
        } catch (Exception e) {
            logger.error("执行SQL异常："+qo.getQueryString(), e);
        }finally {
            // Cleanup goes through closeWithNoException because this method declares no exception.
            closeWithNoException();
        }
        return nReturnCode;

    }

    /**
     * 执行自由查询操作，前提是没有记录返回。
     *
     * @param sql String
     * @return int
     */
    public final int executeUpdate(String sql) {
        // Passing null parameters sends the SQL down the unprepared path.
        return executeUpdate(sql,null,null);
    }

    /**
     * 执行自由查询操作，前提是没有记录返回。
     *
     * @param sql String
     * @param paraValue String[]
     * @param nType int[]
     * @return int
     */
    public final int executeUpdate(String sql,String[] paraValue,int[] nType) {
        // Null or empty SQL returns -1 without touching the broker.
        if (sql == null || sql.length()==0) return -1;
        int nReturnCode=-1;
        try {
            // The prepared path is taken only when both the value and type arrays are non-empty;
            // if either is null or empty the SQL runs unprepared and the other array is ignored.
            if (paraValue != null && paraValue.length > 0 && nType != null && nType.length>0) {
                nReturnCode =  m_objBroker.performPreparedSQL(sql,paraValue,nType);
            }else {
                nReturnCode =  m_objBroker.performSQL(sql);
            }
        } catch (Exception e) {
            logger.error("执行SQL异常："+sql, e);
        }finally {
            closeWithNoException();
        }
        return nReturnCode;

    }

    /**
     * 此方法主要用于用户登录等需要进行用户存在判断的场合
     *
     * @param qo QueryObject
     * @throws ECException
     * @return boolean
     */
	public final boolean exists(QueryObject qo) throws ECException
	{
		boolean bReturnCode =false;
		try {
            // Only the first row is fetched; its contents are ignored and its presence alone makes
            // the result true.
            m_objBroker.performSQL(qo);
            String[] values =m_objBroker.fetchNextRow();
            if (values !=null) {
            	bReturnCode=true;
            }
		} catch (Exception e) {
			logger.error("exists异常。",e);
			throw new ECException(e);
		}
		finally {
			close();
		}
        return bReturnCode;
	}

    /**
     * 析构（当本类的析构被调用时，自动关闭对数据库的连接）。
     */
	protected void finalize() {
		// Closes the broker when the helper is garbage-collected, with any failure ignored.
		closeWithNoException();
	}

    /**
     * 属性变化事件通知
     *
     * @param po ParentObject
     * @param actionType String
     * @param oldValue Object
     * @param newValue Object
     * @param baseType int
     */
	public final void firePropertyChange(ParentObject po,String actionType, Object oldValue, Object newValue, int baseType)
	{
		// The event name is actionType followed by the class show name, so _add produces "增加" plus
		// that name; the event ID combines the class base action ID with baseType.
		po.getPropertyChangeSupport().firePropertyChange(po.getPropChangeEvent().initPropChangeParam(actionType+po.getClassShowName(),
				 							oldValue,newValue,po.getClassBaseActionID()+baseType));
	}

    /**
     * 根据指定的表名获取下一个ID号
	 * @param po ParentObject
	 * @throws ECException
     * @return String
     */
	public final String generateID(ParentObject po) throws ECException {
		String sNewID = "";
		try {
			// The static flag, read once from db.use.oracle.sequence, selects a database sequence
			// named by getSequenceName or the table-based generator keyed by table name.
			if (m_bUseOracleSequence) {
				sNewID =generateOracleId(po.getSequenceName());
			} else {
				sNewID =generateNonOracleID(po.getTableName());
			}
		}
		catch (Exception e) {
			logger.error("generateID异常。",e);
			// A failure rolls back the broker's transaction before rethrowing, which also undoes
			// the transaction add has open.
			rollbackTransaction();
			throw new ECException(e);
		}
		return sNewID;
	}

    /**
     * 根据指定的表名获取下一个ID号（适用于除Oracle外的其它关系数据库）
     *
     * @param sTable String
     * @throws ECException
     * @return String
     */
	public final String generateNonOracleID(String sTable) throws ECException{
		String sReturn="";
		try {
			// A second broker built from the same data source, pool and provider runs the lookup
			// through SequenceHelper, so the ID is not fetched through m_objBroker.
			DatabaseManager tmpBroker = new DatabaseManager(m_objBroker.getDataSource(),m_objBroker.getDbPoolName(),m_objBroker.getProviderName());
			SequenceHelper sh = new SequenceHelper(tmpBroker);
			sReturn = sh.generateID(sTable);
		}
		catch (Exception e)
		{
			logger.error("generateNonOracleID异常。",e);
			throw new ECException(e);
		}
		finally{
			// close() in finally closes m_objBroker even though this method did its lookup through
			// the second broker.
			close();
		}
		return sReturn;
	}


    /**
	 * 根据指定的Oracle数据库序列获取下一个ID号
     *
	 * @param sSeq  String
	 * @throws ECException
	 * @return String
     */
	public final String generateOracleId(String sSeq) throws ECException{
		String sReturn="";
		try {
			// The sequence name is concatenated into the SQL as given; DUAL is Oracle's one-row
			// table, so one value comes back.
			String sSql = "SELECT "+sSeq+".NEXTVAL FROM DUAL";
            m_objBroker.performSQL(sSql);
			String values[] =m_objBroker.fetchNextRow();
			// The first column of the first row is the new ID; if no row comes back, values is
			// null and the resulting NullPointerException is wrapped as ECException.
			sReturn =values[0];
		}
		catch (Exception e)
		{
			logger.error("generateOracleId异常。",e);
			throw new ECException(e);
		}
		finally{
			close();
		}
		return sReturn;
	}

    /**
     * 获取对象
     *
     * @param po ParentObject
     * @throws ECException
     * @return ParentObject
     */
	public final ParentObject get(ParentObject po) throws ECException {
        // Reset; it becomes 1 when a row is found, and stays 0 otherwise, in which case po is
        // returned with its values unchanged.
        this.m_lDataSum = 0;
		try {
			String sql = po.getSelectByPkSqlString();
			// Only the key is bound, with the type at index 0 of the parameter types.
			int[] paramType ={po.getParameterType(0)};
			String[] paramValue =new String[]{po.getPrimaryKey()};
			Object[] objValue = new Object[paramType.length];
			// checkTypes is an output slot filled by fetchNextObjRow; checkTypeFail records that
			// the fallback select was used.
			boolean[] checkTypes=new boolean[1];
			boolean checkTypeFail = false;
			try {
				m_objBroker.setStartIndex(0);
				m_objBroker.performPreparedSQL(sql, paramValue, objValue, paramType);
			}
			catch (ECException ece) {
				// If the keyed select fails, the select-all-by-key SQL runs with the same
				// bindings; a failure there reaches the outer catch, and the flag forces the
				// field-by-field copy below.
				checkTypeFail =true;
				logger.fatal("数据库结构可能不正确");
				String sSql = po.getSelectAllByPkSqlString();
				m_objBroker.performPreparedSQL(sSql, paramValue, objValue, paramType);
			}
			// One row is read as objects against the parameter names; checkTypes[0] is then read
			// as the signal that the row can be copied straight into the object.
			Object[] dbValues = m_objBroker.fetchNextObjRow(po.getParameterNames(),false,checkTypes);
			if (dbValues != null) {
				Object[] values = po.getObjParameters();
				// The direct paths run only when the column count matches the field count and the
				// primary select succeeded.
				if (dbValues.length == values.length && !checkTypeFail) {
					if (checkTypes[0]) {
						System.arraycopy(dbValues, 0, values, 0, values.length);
						// If the string and object parameter arrays are separate arrays, the
						// string array gets its own copy; if they are the same array, the first
						// copy already filled both.
						if (values !=  po.getParameters()) {
							System.arraycopy(dbValues, 0, po.getParameters(), 0, po.getParameters().length);
						}
					} else {
						int m=0;
						int nCopyLen = dbValues.length;
						// An object array that is not a String[] takes the row as-is, and the
						// string mirror gets each String value or "" for anything else.
						if (!(values instanceof String[])) {
							String[] sValues = po.getParameters();
							System.arraycopy(dbValues, 0, values, 0, values.length);
                            for (m=0; m<nCopyLen; m++) {
                                if (dbValues[m] instanceof String) {
                                    sValues[m] =(String)dbValues[m];
                                } else {
                                    sValues[m] ="";
                                }
                            }
						} else {
                            // When the object array is itself a String[], a non-String value
                            // cannot be stored, so it becomes "" and the field is logged with data
                            // source, pool, provider, table and field name.
                            for (m=0; m<nCopyLen; m++) {
                                if (dbValues[m] instanceof String) {
                                    values[m] =(String)dbValues[m];
                                } else {
                                	values[m] ="";
                            		logger.fatal( ((getDataSource()!=null)?"Source:"+getDataSource()+" ":"")+
                            					  ((getDbPoolName()!=null)?"PoolName:"+getDbPoolName()+" ":"")+
                            					  ((getProviderName()!=null)?"ProviderName:"+getProviderName()+" ":"")+
                            					  "中的表"+po.getTableName()+"包含不能转换为字符串的字段："+po.getParameterName(m)+"请修正字段类型错误或修改类"+
                            					  po.getClass().getName()+"使支持此字段。");
                                }
                            }
						}
					}
				}
				else
				{
					// Used for the fallback select and for mismatched counts: the shorter count is
					// copied, so 6 columns into 8 fields copies 6 and leaves the last two
					// untouched; this runs whenever checkTypeFail is set, even with equal counts.
					int length = 0;
					String[] sValues = po.getParameters();
					if (dbValues.length < values.length)
					{
						length = dbValues.length;
					}
					else
					{
						length = values.length;
					}
					logger.fatal("数据库字段："+dbValues.length+" 程序字段："
														+values.length
														+" 对象:"+po.getClass().getName());
					for ( int m = 0;m < length;m++)
					{
						values[m] = dbValues[m];
						if (values[m] instanceof String)
						{
							sValues[m] =(String)values[m];
						}
						else
						{
							sValues[m] ="";
						}
					}
				}
				// Counted once per found row, so a successful lookup leaves m_lDataSum at 1.
				m_lDataSum++;
			}
			if (po.isOpenLog()) {
				po.getPropertyChangeSupport();
			}
		}
		catch (Exception e) {
			logger.error("get异常。",e);
			throw new ECException(e);
		}
		finally {
			close();
		}
		return po;
	}

    /**
     * 获取对象
     *
     * @param po ParentObject
     * @param paging Paging
     * @throws ECException
     * @return List
     */
	public final List get(ParentObject po,Paging paging) throws ECException {
		List list = null;
		try {
			// get(paging) fetches string rows and closes the broker; convert then builds objects
			// from those rows without using the database.
			list =convert(po,get(paging));
		}
		catch (Exception e) {
			logger.error("get异常。",e);
			throw new ECException(e);
		}
		finally {
			close();
		}
		return list;
	}

    /**
     * 获取对象
     *
     * @param po ParentObject
     * @param objQuery QueryObject
     * @throws ECException
     * @return List
     */
	public final List get(ParentObject po, QueryObject objQuery) throws ECException
	{
		List list = null;
		try {
			// getObj keeps column values as objects; an ECException passes through unwrapped while
			// other failures are wrapped.
			list = convert(po,getObj(objQuery));
		}
		catch (ECException ece) {
			throw ece;
		}
		catch (Exception e) {
			logger.error("get异常。",e);
			throw new ECException(e);
		}
		finally {
			close();
		}
		return list;
	}

    /**
	 * 获取对象组
	 *
	 * @param paging Paging
	 * @throws ECException
	 * @return List
	 */
	public final List get(Paging paging) throws ECException
	{
		List list = null;
		try {
			// The start index and page size come from paging and are set on its QueryObject before
			// the query runs, so the broker fetches only that page.
			QueryObject objQuery = paging.getQueryObject();
			objQuery.setStartIndex(paging.getStartIndex());
			objQuery.setBlockSize(paging.getItemsPerPage());
            list = get(objQuery);
		}
		catch (Exception e) {
			logger.error("get异常。",e);
			throw new ECException(e);
		}
		finally {
			close();
		}
		return list;
	}

    /**
     * 获取对象组
     *
     * @param qo QueryObject
     * @throws ECException
     * @return List
     */
	public final List get(QueryObject qo) throws ECException
	{
		List list = null;
		try
		{
			// The broker runs the query and fetchRows reads up to the query's block size;
			// ECException is rethrown as-is and any other failure is wrapped.
			m_objBroker.performSQL(qo);
			list = m_objBroker.fetchRows(qo.getBlockSize());
		}
        catch (ECException ece) {
        	throw ece;
        }
		catch (Exception e)
		{
			logger.error("get异常。",e);
			throw new ECException(e);
		}
		finally{
			close();
		}
		return list;
	}

    /**
     * 获取对象组
     *
     * @param poArray ParentObject[]
     * @param qo QueryObject
     * @throws ECException
     * @return List
     */
	public final List get(ParentObject[] poArray,QueryObject qo ) throws ECException
	{
		List list = null;
		try {
			// get(qo) reads string rows, matching the String[] cast that the array form of convert
			// does on each row.
			list = convert(poArray,get(qo));
        }
		catch (ECException ece) {
			throw ece;
		}
        catch (Exception e) {
			logger.error("get异常。",e);
			throw new ECException(e);
		}
		finally{
			close();
		}
		return list;
	}

    /**
     * 获取整个表的对象组
     *
     * @param po ParentObject
     * @throws ECException
     * @return List
     */
	public final List getAll(ParentObject po) throws ECException
	{
		List list = null;
		try
		{
			// A null sort suffix makes the overload below use the object's default descending
			// sort.
			list = getAll(po,null);
		}
		catch (Exception e)
		{
			logger.error("getAll异常。",e);
			throw new ECException(e);
		}
		finally{
			close();
		}
		return list;
	}

    /**
     *
     * @param po ParentObject
     * @param iStart int
     * @param iLimit int
     * @throws ECException
     * @return List
     */
	public final List getAll(ParentObject po,int iStart,int iLimit) throws ECException
	{
		List list = null;
		try
		{
			// A null suffix again means the default sort is used.
			list = getAll(po,iStart,iLimit,null);
		}
		catch (Exception e)
		{
			logger.error("getAll异常。",e);
			throw new ECException(e);
		}
		finally{
			close();
		}
		return list;
	}

    /**
     *
     * @param po ParentObject
     * @param iStart int
     * @param iLimit int
     * @param groupBy String
     * @throws ECException
     * @return List
     */
	public final List getAll(ParentObject po,int iStart,int iLimit,String groupBy) throws ECException
	{
		List list = null;
		try
		{
			// A null or empty suffix is replaced by getDefaultSortByDesc; the suffix is appended
			// after one space to the select-all SQL, so it has to form a valid SQL tail.
			if (groupBy == null || groupBy.length()==0) {
				groupBy = po.getDefaultSortByDesc();
			}
			String sSql = po.getSelectAllSqlString()+" "+groupBy;
            QueryObject qo = new QueryObject();
			qo.setQueryString(sSql);
			// Start and limit go into the QueryObject, so the broker's fetch applies them instead
			// of this class.
			qo.setStartIndex(iStart);
			qo.setBlockSize(iLimit);
			qo.setIsPrepared(true);
			list = get(po,qo);
		}
		catch (Exception e)
		{
			logger.error("getAll异常。",e);
			throw new ECException(e);
		}
		finally{
			close();
		}
		return list;
	}

    /**
     * 获取对象。
     *
     * @param po ParentObject
     * @param sGroupBy String
     * @throws ECException
     * @return List
     */
	public final List getAll(ParentObject po,String sGroupBy) throws ECException
	{
		List list = null;
		try
		{
			// Same suffix rule as above, but with no start or limit, so every row is read.
			if (sGroupBy == null || sGroupBy.length()==0) {
				sGroupBy = po.getDefaultSortByDesc();
			}
			String sSql = po.getSelectAllSqlString()+" "+sGroupBy;
            QueryObject qo = new QueryObject();
			// The full SQL is logged at debug level along with this helper's toString.
			logger.debug(this.toString()+"获取所有数据："+sSql);
			qo.setQueryString(sSql);
			qo.setIsPrepared(true);
			list = get(po,qo);
		}
		catch (ECException ece)
		{
			throw ece;
		}
		catch (Exception e)
		{
			logger.error("getAll异常。",e);
			throw new ECException(e);
		}
        finally{
			close();
			logger.debug(this.toString()+"完成操作");
        }
		return list;
	}

    /**
     * 获取所有的ID记录
     *
     * @throws ECException
     * @return StringList
     */
	public final StringList getAllStringID() throws ECException
	{
		// Delegates to the parameterless getQueryDataID, which builds the ID query from the data
		// class.
		return getQueryDataID();
	}

    /**
     * 获取数据库的连接类
     *
     * @return DatabaseManager
     */
	public final DatabaseManager getBroker()
	{
		return m_objBroker;
	}


	/**
	 * 获取数据模型。
	 *
	 * @throws ECException
	 * @return ParentObject
	 */
	final protected ParentObject getData() throws ECException
	{
		try {
			// Creates the data object through its no-argument constructor; a class that is not a
			// ParentObject leads to an ECException naming it, while creation failures are wrapped.
			Object instance = getDataClass().newInstance();
			if (instance instanceof ParentObject)
			{
				return (ParentObject)instance;
			}
		}
		catch (Exception e)
		{
			throw new ECException(e);
		}
	    throw new ECException("数据类："+getDataClass()+"非ParentObject子类。");
	}

    /**
     * 获取指定的对象 PARAM_ID
     *
     * @param sKey String
     * @return Object
     */
	public final Object getData(String sKey)
	{
		Object returnObj = null;
		try {
			// The new object gets sKey as its key and is loaded through get(po); any failure or a
			// non-ParentObject class is logged and gives null.
			Object instance = getDataClass().newInstance();
			if (instance instanceof ParentObject)
			{
				ParentObject po = (ParentObject)instance;
				po.setPrimaryKey(sKey);
				// get returns the object even when no row matched, so getDataSum tells whether the
				// record was found.
				returnObj = get(po);
			}
			else
			{
				logger.fatal("指定的数据类："+getDataClass()+" 不是ParentObject的子类！");
			}
		}
		catch (Exception e)
		{
			logger.error("获取数据异常："+sKey,e);
		}
		finally
		{
			closeWithNoException();
		}
		return returnObj;
	}

    /**
	 * 获取DAO的数据类
	 *
	 * @return Class
	 */
	public abstract Class getDataClass();

    /**
     * 当使用连接池时，需要多数据库连接池名
     *
     * @return String
     */
	public final String getDataSource() {
		return m_objBroker.getDataSource();
	}

    /**
     * 获取记录总数
     *
     * @return long
     */
	public final long getDataSum()
	{
		// Holds whatever the last counting call, or setDataSum, stored.
		return this.m_lDataSum;
	}

    /**
     * 返回当前的用户数据库连接池名
     *
     * @return String
     */
	public final String getDbPoolName() {
		return this.m_objBroker.getDbPoolName();
	}

    /**
     * 获取每页记录数
     *
     * @return int
     */
	public final int getItemsPerPage()
	{
		return this.m_nItemsPerPage;
	}

    /**
     * 获取表主键字段的最大值
     *
     * @param po ParentObject
	 * @throws ECException
	 * @return long
     */
	public final long getMaxID(ParentObject po) throws ECException {
		// The table name and key field name come from the object itself.
		return getMaxID(po.getTableName(),po.getPrimaryKeyFieldName());
	}
	
	/**
     * 获取表主键字段的最大值
     *
	 * @param sTable  String
     * @param sPK  String
	 * @throws ECException
	 * @return long
     */
	public final long getMaxID(String sTable,String sPK) throws ECException{
		long lReturn=0;
		try {
            // Table and field are concatenated into the SQL; getQueryLongNumber parses the first
            // column as a long and returns 0 if the query gives no row.
            String sql = "SELECT MAX("+sPK+") FROM "+sTable;
            QueryObject qo = new QueryObject();
			qo.setQueryString(sql);
			lReturn = getQueryLongNumber(qo);
		}
		catch (Exception e)
		{
			logger.error("获取"+sTable+"的"+sPK+"字段最大值异常。",e);
			throw new ECException(e);
		}
		finally{
			close();
		}
		return lReturn;
	}

    /**
     *
     * @param qo QueryObject
     * @throws ECException
     * @return List
     */
	public final List getObj(QueryObject qo) throws ECException
	{
		List list = null;
		try
		{
			// Like get(qo), but fetchObjRows keeps column values as objects instead of strings.
			m_objBroker.performSQL(qo);
			list = m_objBroker.fetchObjRows(qo.getBlockSize());
		}
        catch (ECException ece) {
        	throw ece;
        }
		catch (Exception e)
		{
			logger.error("get异常。",e);
			throw new ECException(e);
		}
		finally{
			close();
		}
		return list;
	}

    /**
	 * 返回当前的JDBC数据库驱动
     *
	 * @return String
     */
	public final String getProviderName() {
		return this.m_objBroker.getProviderName();
	}

    /**
     * 自由查询操作,返回的数据不再由对象封装，可在前台直接使用。让对象范畴更加收敛。
     *
     * @param qo QueryObject
     * @throws ECException
     * @return List
     */
	public final List getQueryData(QueryObject qo) throws ECException
	{
		// from=0 and to=0 mean no rows skipped and no limit.
		return getQueryData(qo,0,0);
	}

    /**
     * 自由查询操作,返回的数据不再由对象封装，可在前台直接使用。让对象范畴更加收敛。
     *
     * @param qo QueryObject
     * @param from int
     * @param to int
     * @throws ECException
     * @return List
     */
	public final List getQueryData(QueryObject qo, int from,int to) throws ECException
	{
		List list = new ArrayList();
		try
		{
			// nCount counts skipped rows and nRows counts kept rows.
			int nCount=0,nRows=0;
            String dbValues[] =null;
            String columName[] = null;
			m_objBroker.performSQL(qo);
			while((dbValues=m_objBroker.fetchNextRow())!=null)
			{
				// Skipping happens by reading and discarding rows, so the first "from" rows are
				// still fetched from the database.
				if (nCount <from)
				{
					nCount++;
				}
				else
				{
					if (columName ==null)
					{
						// Column names are read once, at the first kept row, and reused for every
						// later row.
						columName = m_objBroker.getCurrentColumName();
					}
					Map rowMap = new HashMap();
					// Bounded by the shorter of the value and name arrays; a repeated column name
					// keeps only its last value, since each row is a HashMap.
					for (int m=0;m<dbValues.length && m < columName.length;m++)
					{
						rowMap.put(columName[m],dbValues[m]);
					}
					list.add(rowMap);
					nRows++;
					// A positive "to" caps the kept rows: from=10, to=5 returns rows 11 to 15
					// counting from 1; to=0 or less reads to the end.
					if (to >0 && nRows>=to)
					{
						break;
					}
				}
			}
		}
		catch (Exception e)
		{
			logger.error("getQueryData异常。",e);
			throw new ECException(e);
		}
		finally
		{
			close();
		}
		return list;
	}

    /**
     * 自由查询操作,返回的数据不再由对象封装，可在前台直接使用。让对象范畴更加收敛。
     *
     * @param sql String
     * @throws ECException
     * @return List
     */
	public final List getQueryData(String sql) throws ECException
	{
		// With no parameters, makeQuery leaves the query unprepared.
		QueryObject qo = makeQuery(sql,null,null);
		return getQueryData(qo);
	}

    /**
     * 自由查询操作,返回的数据不再由对象封装，可在前台直接使用。让对象范畴更加收敛。
     *
     * @param sql String
     * @param from int
     * @param to int
     * @throws ECException
     * @return List
     */
	public final List getQueryData(String sql, int from, int to) throws ECException
	{
		QueryObject qo = makeQuery(sql,null,null);
		return getQueryData(qo,from,to);
	}

    /**
     * 自由查询操作,返回的数据不再由对象封装，可在前台直接使用。让对象范畴更加收敛。
     *
     * @param sql String
     * @param from int
     * @param to int
     * @param para String[]
     * @throws ECException
     * @return List
     */
	public final List getQueryData(String sql, int from, int to, String[] para) throws ECException
	{
		// Missing types default to VARCHAR inside makeQuery.
		QueryObject qo = makeQuery(sql,para,null);
		return getQueryData(qo,from,to);
	}

    /**
     * 自由查询操作,返回的数据不再由对象封装，可在前台直接使用。让对象范畴更加收敛。
     *
     * @param sql String
     * @param from int
     * @param to int
     * @param para String[]
     * @param nType int[]
     * @throws ECException
     * @return List
     */
	public final List getQueryData(String sql, int from, int to, String[] para,int[] nType) throws ECException
	{
		QueryObject qo = makeQuery(sql,para,nType);
		return getQueryData(qo,from,to);
	}

    /**
     * 自由查询操作,返回的数据不再由对象封装，可在前台直接使用。让对象范畴更加收敛。
     *
     * @param sql String
     * @param para String[]
     * @throws ECException
     * @return List
     */
	public final List getQueryData(String sql, String[] para) throws ECException
	{
		QueryObject qo = makeQuery(sql,para,null);
		return getQueryData(qo,0,0);
	}

    /**
     * 自由查询操作,返回的数据不再由对象封装，可在前台直接使用。让对象范畴更加收敛。
     *
     * @param sql String
     * @param para String[]
     * @param nType int[]
     * @throws ECException
     * @return List
     */
	public final List getQueryData(String sql, String[] para, int[] nType) throws ECException
	{
		QueryObject qo = makeQuery(sql,para,nType);
		return getQueryData(qo,0,0);
	}

    /**
	 * 获取自由查询操作的ID集合数据。
     *
	 * @throws ECException
	 * @return StringList
     */
	public final StringList getQueryDataID() throws ECException
	{
		try {
			// The ID query comes from the data class's getPrimaryKeySqlString and runs as a
			// prepared statement with no bound values.
			Object instance = getDataClass().newInstance();
			if (instance instanceof ParentObject)
			{
				ParentObject po = (ParentObject)instance;
                QueryObject qo = new QueryObject();
				qo.setQueryString(po.getPrimaryKeySqlString());
				qo.setIsPrepared(true);
				return getQueryDataID(qo);
			}
			else
			{
				String msg ="指定的数据类："+getDataClass()+" 不是ParentObject的子类！";
				logger.fatal(msg);
				throw new ECException(msg);
			}
		}
		catch (IllegalAccessException iae)
		{
			throw new ECException(iae);
		}
		catch (InstantiationException ie)
		{
			throw new ECException(ie);
		}
	}

    /**
     * 自由查询操作,返回的ID集合数据。
     *
     * @param qo QueryObject
     * @throws ECException
     * @return StringList
     */
	public final StringList getQueryDataID(QueryObject qo) throws ECException
	{
		StringList list = new StringList();
		try
		{
			m_objBroker.performSQL(qo);
            String dbValues[] =null;
			 while((dbValues=m_objBroker.fetchNextRow())!=null)
			 {
				 // Only the first column of each row is collected, for every row returned.
				 list.add(dbValues[0]);
			 }
		}
		catch (ECException ece)
		{
			// An ECException is logged with the SQL text and rethrown as-is; other failures are
			// wrapped.
			logger.error("数据库操作异常："+ece+"\r\nSQL:"+qo.getQueryString());
			throw ece;
		}
		catch (Exception e)
		{
			logger.fatal("getQueryDataID异常。",e);
			throw new ECException(e);
		}
		finally{
			close();
        }
		return list;
	}

    /**
     * 自由查询操作,返回的ID集合数据。
     *
     *
     * @param sql String
     * @return StringList
	 * @throws ECException
     */
	public final StringList getQueryDataID(String sql) throws ECException
	{
		return getQueryDataID(makeQuery(sql,null,null));
	}

    /**
     * 自由查询操作,返回的ID集合数据。
     *
     *
     * @param sql String
     * @param para String[]
     * @return StringList
	 * @throws ECException
     */
	public final StringList getQueryDataID(String sql, String[] para) throws ECException
	{
		return getQueryDataID(makeQuery(sql,para,null));
	}

    /**
     * 自由查询操作,返回的ID集合数据。
     *
     *
     * @param sql String
     * @param para String[]
     * @param nType int[]
     * @return StringList
	 * @throws ECException
     */
	public final StringList getQueryDataID(String sql, String[] para, int[] nType) throws ECException
	{
		return getQueryDataID(makeQuery(sql,para,nType));
	}

    /**
	 * 返回数据库中得到的long类型数据。
	 * 此函数的使用前提为对象的getQueryLongNumber方法必需为第一个字段为数字类型
     *
	 * @param qo QueryObject
	 * @throws ECException
	 * @return long
     */
	public final long getQueryLongNumber(QueryObject qo) throws ECException
	{
		long lBack=0;
		try
		{
			String dbValues[]=null;
			m_objBroker.performSQL(qo);
			// No row returns 0; the first column is parsed in base 10, so "42" gives 42 while
			// "4.2" or a null value throws and ends up wrapped in ECException.
			if (( dbValues = m_objBroker.fetchNextRow()) !=null)
			{
				lBack = Long.parseLong(dbValues[0],10);
			}
		}
		catch (Exception e)
		{
			logger.error("getQueryLongNumber异常。",e);
			throw new ECException(e);
		}
		finally{
			close();
		}
		return lBack;
	}

    /**
	 * 返回数据库中得到的long类型数据。
	 * 此函数的使用前提为对象的getQueryLongNumber方法必需为第一个字段为数字类型
     *
	 * @param sql String
	 * @throws ECException
	 * @return long
     */
	public final long getQueryLongNumber(String sql) throws ECException
	{
		QueryObject qo = makeQuery(sql,null,null);
		return getQueryLongNumber(qo);
	}

    /**
     * 返回数据库中得到的long类型数据
     *
     * @param sql String
     * @param paraValue String[]
     * @throws ECException
     * @return long
     */
	public final long getQueryLongNumber(String sql,String[] paraValue) throws ECException
	{
		QueryObject qo = makeQuery(sql,paraValue,null);
		return getQueryLongNumber(qo);
	}

    /**
	 * 返回数据库中得到的long类型数据。
	 * 此函数的使用前提为对象的getQueryLongNumber方法必需为第一个字段为数字类型
     *
	 * @param sql String
     * @param paraValue String[]
     * @param nType int[]
	 * @throws ECException
	 * @return long
     */
	public final long getQueryLongNumber(String sql, String[] paraValue, int[] nType) throws ECException
	{
		QueryObject qo = makeQuery(sql,paraValue,nType);
		return getQueryLongNumber(qo);
	}

    /**
	 * 返回数据库中得到的int类型数据。
	 * 此函数的使用前提为对象的getQueryNumber方法必需为第一个字段为数字类型
     *
	 * @param qo QueryObject
	 * @throws ECException
	 * @return int
     */
	public final int getQueryNumber(QueryObject qo) throws ECException
	{
		int nBack=0;
		try
		{
			String dbValues[]=null;
			m_objBroker.performSQL(qo);
			if (( dbValues = m_objBroker.fetchNextRow()) !=null)
			{
				// Same rule as the long version, parsed as int, so a value beyond int range such
				// as "3000000000" also fails.
				nBack = Integer.parseInt(dbValues[0],10);
			}
		}
		catch (Exception e)
		{
			logger.error("getQueryNumber异常。",e);
			throw new ECException(e);
		}
		finally{
			close();
		}
		return nBack;
	}

    /**
	 * 返回数据库中得到的int类型数据。
	 * 此函数的使用前提为对象的getQueryNumber方法必需为第一个字段为数字类型
     *
	 * @param sql String
	 * @throws ECException
	 * @return int
     */
	public final int getQueryNumber(String sql) throws ECException
	{
		QueryObject qo = makeQuery(sql,null,null);
		return getQueryNumber(qo);
	}

    /**
     * 返回数据库中得到的int类型数据
     *
     * @param sql String
     * @param paraValue String[]
     * @throws ECException
     * @return int
     */
	public final int getQueryNumber(String sql,String[] paraValue) throws ECException
	{
		QueryObject qo = makeQuery(sql,paraValue,null);
		return getQueryNumber(qo);
	}

    /**
	 * 返回数据库中得到的int类型数据。
	 * 此函数的使用前提为对象的getQueryNumber方法必需为第一个字段为数字类型
     *
	 * @param sql String
	 * @throws ECException
     * @param paraValue String[]
     * @param nType int[]
	 * @return int
     */
	public final int getQueryNumber(String sql, String[] paraValue, int[] nType) throws ECException
	{
		QueryObject qo = makeQuery(sql,paraValue,nType);
		return getQueryNumber(qo);
	}

    /**
     * 自由查询操作,返回的数据由相应的对象封装。
     *
     * @param po ParentObject
     * @param qo QueryObject
     * @throws ECException
     * @return List
     */
	public final List getQueryObject(ParentObject po,QueryObject qo) throws ECException
	{
		// Same as get(po, qo): the broker applies the query's own start and block size.
		return get(po,qo);
	}

    /**
	 * 自由查询操作,返回的数据由相应的对象封装。
	 * 慎用此函数！！！！！！！！！！！！！！！！！！！！！！！！！！！！！
	 * 此函数的分页功能和数据库无关。将记录全部读到内存中进行处理，如果数据量大将会导致系统崩溃，
	 * 如数据量有可能很大，则尽量使用带iStart、iLimit参数的getQueryData函数。
     *
     * @param po ParentObject
     * @param qo QueryObject
     * @param iStart int
	 * @param iLimit int
     * @throws ECException
     * @return List
     */
	public final List getQueryObject(ParentObject po, QueryObject qo, int iStart,int iLimit) throws ECException
	{
		List list = new ArrayList();
		try
		{
			// Same skip-and-limit scheme as getQueryData, but rows are read as strings and each
			// kept row goes into a clone of po.
			int nCount=0,nRows=0,i=0;
			String sValues[] = null;
			m_objBroker.performSQL(qo);
			while((sValues = m_objBroker.fetchNextRow())!=null)
			{
				if (nCount <iStart)
				{
					nCount++;
				}
				else
				{
					ParentObject parentObject = (ParentObject) po.clone();
					String[] values = parentObject.getParameters();
					Object[] objValues = parentObject.getObjParameters();
					// Equal lengths: the row is copied into the object array and mirrored; since
					// values are strings, only null columns become "".
					if ( sValues.length == objValues.length)
					{
						System.arraycopy(sValues, 0, objValues, 0, objValues.length);
						for ( i=0;i<objValues.length;i++)
						{
							if (objValues[i] instanceof String)
							{
								values[i] =(String)objValues[i];
							}
							else
							{
								values[i] ="";
							}
						}
					}
					else
					{
						// Counts differ: only the shorter count is copied, and the mismatch is
						// logged once, before the first kept row.
						int length = 0;
						if (sValues.length < values.length)
						{
							length = sValues.length;
						}
						else
						{
							length = values.length;
						}
						if (nRows==0)
						   logger.fatal(parentObject.getTableName()+"实际数据字段数："+sValues.length+" 程序设计字段数："+values.length+" 不一致！请检查表结构或SQL语句！对象:"+parentObject.getClass().getName());
						for (i=0;i<length;i++)
						{
							objValues[i] = sValues[i];
							if (objValues[i] instanceof String)
							{
								values[i] =(String)objValues[i];
							}
							else
							{
								values[i] ="";
							}
						}

					}
					list.add(parentObject);
					nRows++;
					// A positive iLimit stops after that many objects; 0 reads every remaining row
					// into memory.
					if (iLimit >0 && nRows>=iLimit)
					{
						break;
					}
				}
			}
			// Only kept rows are counted: iStart=20, iLimit=10 over 25 rows gives 5.
			m_lDataSum = nRows;
		}
		catch (Exception e)
		{
			logger.error("getQueryData异常。",e);
			throw new ECException(e);
		}
		finally
		{
			close();
		}
		return list;
	}

    /**
	 * 自由查询操作,返回的数据由相应的对象封装。
	 * 慎用此函数！！！！！！！！！！！！！！！！！！！！！！！！！！！！！
	 * 此函数的分页功能和数据库无关。将记录全部读到内存中进行处理，如果数据量大将会导致系统崩溃，
	 * 如数据量有可能很大，则尽量使用带iStart、iLimit参数的getQueryData函数。
     *
     * @param po ParentObject
     * @param sql String
     * @throws ECException
     * @return List
     */
	public final List getQueryObject(ParentObject po, String sql) throws ECException
	{
		QueryObject qo = makeQuery(sql,null,null);
		// 0 and 0 return the whole result set as objects.
		return getQueryObject(po,qo,0,0);
	}

    /**
     * 自由查询操作,返回的数据由相应的对象封装。
     *
     * @param po ParentObject
     * @param sql String
     * @param from int
     * @param to int
     * @throws ECException
     * @return List
     */
	public final List getQueryObject(ParentObject po, String sql, int from, int to) throws ECException
	{
		QueryObject qo = makeQuery(sql,null,null);
		return getQueryObject(po,qo,from,to);
	}

    /**
     * 自由查询操作,返回的数据由相应的对象封装。
     *
     * @param po ParentObject
     * @param sql String
     * @param from int
     * @param to int
     * @param para String[]
     * @throws ECException
     * @return List
     */
	public final List getQueryObject(ParentObject po, String sql, int from, int to, String[] para) throws ECException
	{
		QueryObject qo = makeQuery(sql,para,null);
		return getQueryObject(po,qo,from,to);
	}
	/**
     * 自由查询操作,返回的数据由相应的对象封装。
     *
     * @param po ParentObject
     * @param sql String
     * @param from int
     * @param to int
     * @param para String[]
	 * @param nType int[]
     * @throws ECException
     * @return List
     */
	public final List getQueryObject(ParentObject po, String sql, int from, int to, String[] para,int[] nType) throws ECException
	{
		QueryObject qo = makeQuery(sql,para,nType);
		return getQueryObject(po,qo,from,to);
	}

    /**
     * 自由查询操作,返回的数据由相应的对象封装。
     *
     * @param po ParentObject
     * @param sql String
     * @param para String[]
     * @throws ECException
     * @return List
     */
	public final List getQueryObject(ParentObject po, String sql, String[] para) throws ECException
	{
		QueryObject qo = makeQuery(sql,para,null);
		return getQueryObject(po,qo,0,0);
	}
	/**
     * 自由查询操作,返回的数据由相应的对象封装。
     *
     * @param po ParentObject
     * @param sql String
     * @param para String[]
	 * @param nType int[]
     * @throws ECException
     * @return List
     */
	public final List getQueryObject(ParentObject po, String sql, String[] para,int[] nType) throws ECException
	{
		QueryObject qo = makeQuery(sql,para,nType);
		return getQueryObject(po,qo,0,0);
	}

    /**
	 * 返回数据库中得到的字符串类型数据。
     *
	 * @param qo QueryObject
	 * @throws ECException
     * @return String
     */
	public final String getQueryString(QueryObject qo) throws ECException
	{
		String sBack;
		try
		{
			String dbValues[]=null;
			m_objBroker.performSQL(qo);
			if (( dbValues = m_objBroker.fetchNextRow()) !=null)
			{
				// Only the first column of the first row is returned; no row gives "", so callers
				// cannot tell a missing row from an empty value.
				sBack = dbValues[0];
			}
			else
			{
				sBack ="";
			}
		}
		catch (Exception e)
		{
			logger.error("getQueryString异常。",e);
			throw new ECException(e);
		}
		finally{
			close();
		}
		return sBack;
	}

    /**
	 * 返回数据库中得到的字符串类型数据。
     *
	 * @param sql String
	 * @throws ECException
     * @return String
     */
	public final String getQueryString(String sql) throws ECException
	{
		QueryObject qo = makeQuery(sql,null,null);
		return getQueryString(qo);
	}

    /**
	 * 返回数据库中得到的字符串类型数据。
     *
	 * @param sql String
     * @param paraValue String[]
	 * @throws ECException
     * @return String
     */
	public final String getQueryString(String sql,String[] paraValue) throws ECException
	{
		QueryObject qo = makeQuery(sql,paraValue,null);
		return getQueryString(qo);
	}

    /**
	 * 返回数据库中得到的字符串类型数据。
     *
	 * @param sql String
     * @param paraValue String[]
     * @param nType int[]
	 * @throws ECException
     * @return String
     */
	public final String getQueryString(String sql, String[] paraValue, int[] nType) throws ECException
	{
		QueryObject qo = makeQuery(sql,paraValue,nType);
		return getQueryString(qo);
	}

    /**
	 * 获取表的记录总数
     *
	 * @param sTable String
     * @throws ECException
     * @return int
     */
	public final int getTotalNumber(String sTable) throws ECException
	{
		int iBack =0;
		try
		{
            QueryObject qo = new QueryObject();
			// The table name is concatenated into the SQL; COUNT(1) yields one row, parsed as an
			// int by getQueryNumber.
			qo.setQueryString("SELECT COUNT(1) FROM " + sTable);
			iBack = getQueryNumber(qo);
		}
		catch (Exception e)
		{
			logger.error("getTotalNumber异常。",e);
			throw new ECException(e);
		}
		finally{
			close();
		}
		return iBack;
	}

	/**
	 * 将数据导入到指定的数据库中表中
	 * @param po 参数model类对象
	 * @return
	 * @throws ECException
	 */
	public boolean importData(ParentObject po) throws ECException{
		boolean bSuccess = true;
		try {
			// One QueryObject is reused across retries, with its SQL, values and types reset on
			// each pass.
			QueryObject query = new QueryObject();			
			startTransaction(); 
			do{
				try {
					// The existence check selects by the key field with the key bound as VARCHAR
					// whatever the column's type.
					query.setQueryString(po.getPrimaryKeySqlString()+" WHERE "+po.getPrimaryKeyFieldName()+"=?");
					query.setParaValues(new String[]{po.getPrimaryKey()});
					query.setParaTypes(new int[]{Types.VARCHAR});
					query.setIsPrepared(true);
	        		// An empty result inserts, otherwise the row is updated; the query runs a
	        		// second time whenever the first result is not null.
	        		if(getQueryData(query)==null || getQueryData(query).size()==0)
	        			_add(po);
	        		else
	        			_update(po);  
	        		// Commit and leave the loop after the first successful insert or update.
	        		commitTransaction();
	        		break;
				}catch(ECException ece) {
	            	// On a key clash the loop runs the existence check again, so a row that now
	            	// exists is updated on the next pass; any other ECException goes to rollback.
	            	if (ece.getMessage() != null && ece.getMessage().indexOf("PRIMARY KEY")>0) {
	            		// 主键冲突时重试
	            	} else
	                    throw ece;

	            }
			
			}while(true);
		}catch(Exception e) {
			// Every failure rolls back and throws, so a value that is returned is true.
			bSuccess = false;
			logger.error("import异常。",e);
			rollbackTransaction();
			throw new ECException(e);
		}
		return bSuccess;
	}
    /**
     * 是否使用oracle的SEQUENCE
     *
     * @return boolean
     */
	public final boolean isUseOracleSequence() {
		return m_bUseOracleSequence;
	}

    /**
     * 生成动态查询器QueryObject
     * <p>
     * 从前台传递到后台，前台的传递机制与数据库无关。而动态查询器在内部进行处理
     * 并提供与数据库无关的结果集。
     *
     * @param sql String
     * @param para String[]
     * @param nType int[]
     * @return QueryObject
     */
    protected final QueryObject makeQuery(String sql, String[] para, int[] nType) {
        // Without parameters the QueryObject holds only the SQL and stays unprepared.
        QueryObject qo = new QueryObject();
        qo.setQueryString(sql);
		if (para != null && para.length >0)
		{
			qo.setParaValues(para);
			int[] paraType = null;
			// Types are used as given only when their count equals the values' count; otherwise
			// they are rebuilt, so 3 values with {INTEGER} give {INTEGER, VARCHAR, VARCHAR}, a
			// longer type array is cut to the values' length, and null gives all VARCHAR.
			if (nType != null && nType.length == para.length) {
				paraType = nType;
			}
			else {
				paraType = new int[para.length];
				for (int i=0; i<paraType.length; i++)
				{
					if (nType != null && i < nType.length) {
						paraType[i] = nType[i];
					}
					else {
						paraType[i] = Types.VARCHAR;
					}
				}
			}
            qo.setParaTypes(paraType);
            // Any query with at least one value is marked prepared, so its values are bound rather
            // than pasted into the SQL.
            qo.setIsPrepared(true);
        }
        return qo;
	}

    /**
     * 回滚事务。此函数功能完全取决于服务器对事务的支持情况。
     *
     * @throws ECException
     */
	public final void rollbackTransaction() throws ECException {
		// Delegates to the broker; the outcome depends on the broker's transaction support.
		m_objBroker.rollbackTransaction();
	}

	/**
	 * 将数据库blob类型字段内容保存到文件中
	 * @param sTableName 表名
	 * @param sBlobFieldName blob字段名
	 * @param sPrimaryFieldName 关键字字段，主要通过它来定位记录
	 * @param sPrimaryKey 关键字值，主要通过它来定位记录
	 * @param sFileName 文件名(包称文件路径)
	 * @return
	 */
	public boolean saveBlobToFile(String sTableName,String sBlobFieldName,String sPrimaryFieldName,String sPrimaryKey,String sFileName)
	{
		// Returns true only when a row is found, its blob is non-null and the file is fully
		// written; no row, a null blob or any caught error gives false, with errors logged.
		ResultSet rs =null;
		PreparedStatement ps = null;
		InputStream instream = null;
		OutputStream out = null;
		File file = new File(sFileName);
	    try {
	    	// Table and field names are concatenated into the SQL; only the key value is bound, as
	    	// a string.
	    	ps = m_objBroker.getConnection().prepareStatement("SELECT "+sBlobFieldName+" FROM "+sTableName+" WHERE "+sPrimaryFieldName+" = ?");
	    	ps.setString(1, sPrimaryKey);
	    	rs = ps.executeQuery();
	        //取Blob类型字段值
	        Blob blob = null;
	        // Only the first matching row is read.
	        if (rs.next()) {
	        	blob = rs.getBlob(1);
	        }
	        //保存到文件
	        if( blob != null)
	        {
	        	instream = blob.getBinaryStream();
		        int read  = 0;
		        // Data is copied in reads of at most 8192 bytes until read returns -1, so a blob
		        // of any size is streamed without loading it whole.
		        final int MAXIMUM_SEGMENT_LENGTH = 8*1024;
		        byte[] buffer = new byte[MAXIMUM_SEGMENT_LENGTH];
		        // FileOutputStream creates the file or overwrites an existing one.
		        out = new FileOutputStream(file);
		        while((read = instream.read(buffer,0,buffer.length)) != -1)
		        {
		            out.write(buffer,0,read);
		        }
		        // Streams are closed on the success path; the finally block closes them again
		        // through closeStream, which also covers every failure path.
		        if(instream != null)
		        {
		            instream.close();
		          }
		         if(out != null)
		         {
		            out.close();
		          }
		        return true;
	        }
	    }catch(SQLException sqlex)
	    {
	    	logger.fatal("读取表"+sTableName+"中字段"+sPrimaryFieldName+"值为"+sPrimaryKey+"的列字段"+sBlobFieldName+"数据时错误。",sqlex);
	    }catch (ECException ece)
	    {
	    	logger.fatal("读取表"+sTableName+"中字段"+sPrimaryFieldName+"值为"+sPrimaryKey+"的列字段"+sBlobFieldName+"数据时错误。",ece);
	    }catch (FileNotFoundException fnfe)
	    {
	      logger.fatal("文件不存在:"+file.getAbsolutePath(),fnfe);
	    }catch (IOException ioe)
	    {
	    	logger.fatal("读取文件异常："+file.getAbsolutePath(),ioe);
	    }finally
	    {
	    	closeStream(instream);
	    	closeStream(out);
	    	// The result set, statement and broker are closed without throwing, so cleanup cannot
	    	// replace the boolean result.
	    	closeWithNoException(rs,ps);
	    }
		return false;
	}

	/**
	 * 读取文件内容写到数据库blob类型字段中
	 * @param sFileName 文件名(包称文件路径)
	 * @param sTableName 表名
	 * @param sBlobFieldName blob字段名
	 * @param sPrimaryFieldName 关键字字段，主要通过它来定位记录
	 * @param sPrimaryKey 关键字值，主要通过它来定位记录
	 * @return
	 */
	public boolean saveFileToBlob(String sFileName,String sTableName,String sBlobFieldName,String sPrimaryFieldName,String sPrimaryKey){
		// Table, blob field and key field names are concatenated into the SQL; only the file
		// content and the key value are bound.
		String sql ="UPDATE "+sTableName+" SET "+sBlobFieldName+" = ? WHERE "+sPrimaryFieldName+" = ?";
		File file = new File(sFileName);
		CallableStatement cs = null;
		InputStream is = null;
	    try
	    {
	    	is = new FileInputStream(file);
	        Connection conn = m_objBroker.getConnection();
	        //创建游标条件
	        cs = conn.prepareCall(sql);
	        // The file's length, narrowed to int, tells the driver how many bytes to read from the
	        // stream.
	        cs.setBinaryStream(1, is, (int)file.length());
	        //修改传递数据参数
	        cs.setString(2, sPrimaryKey);
	        // True when at least one row was updated; a key that matches no row gives false
	        // without any log line.
	        return (cs.executeUpdate()>=1);
	    }catch(SQLException sqlex)
	    {
	    	logger.fatal("读取表"+sTableName+"中字段"+sPrimaryFieldName+"值为"+sPrimaryKey+"的列字段"+sBlobFieldName+"数据时错误。",sqlex);
	    }catch (ECException ece)
	    {
	    	logger.fatal("读取表"+sTableName+"中字段"+sPrimaryFieldName+"值为"+sPrimaryKey+"的列字段"+sBlobFieldName+"数据时错误。",ece);
	    }catch (FileNotFoundException fnfe)
	    {
	      logger.fatal("文件不存在:"+file.getAbsolutePath(),fnfe);
	    }catch (IOException ioe)
	    {
	    	logger.fatal("读取文件异常："+file.getAbsolutePath(),ioe);
	    }finally
	    {
	    	closeStream(is);
	    	// Passing null for the result set closes only the statement and then the broker.
	    	closeWithNoException(null, cs);
	    }

		return false;
	}

	/**
	 * Null-tolerant, and an IOException is logged rather than thrown, so closing one stream cannot
	 * stop the next one from closing.
	 */
	private static void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				logger.error("关闭流异常。", e);
			}
		}
	}

    /**
     * 设置数据记录总数
     *
     * @param lDataSum long
     */
	public final void setDataSum(long lDataSum)
	{
		// The stored count stays until the next method that resets or sets m_lDataSum.
		this.m_lDataSum = lDataSum;
	}

    /**
     * 设置每页显示的记录数
     *
     * @param nValue int
     */
	public final void setItemsPerPage(int nValue)
	{
		// Changes only this helper's page size, which starts from system.display.records.per.page
		// or 10 when that key is absent.
		this.m_nItemsPerPage = nValue;
	}

    /**
	 * 设置JDBC数据库驱动（用于连接池的情况）
     *
	 * @param sProviderName String
     */
	public final void setProviderName(String sProviderName) {
		// Changes the broker's provider name, which generateNonOracleID also copies into the
		// broker it builds.
		m_objBroker.setProviderName(sProviderName);
	}

    /**
     * 开始事务。
     *
     * @throws ECException
     */
	public final void startTransaction() throws ECException {
		// Used by add, delete, update and importData before their work; the matching commit or
		// rollback also goes through the broker.
		m_objBroker.startTransaction();
	}

    /**
	 * 更新对象
     *
	 * @param po ParentObject
     * @throws ECException
     * @return int
     */
	public final int update(ParentObject po) throws ECException {
		// _update's row count is returned only after a successful commit; any failure rolls back
		// and is rethrown wrapped.
		int nUResult = 0;
		try
		{
			startTransaction();
			nUResult = _update(po);
			commitTransaction();
		}
		catch (Exception e)
		{
			logger.error("update异常。",e);
			rollbackTransaction();
			throw new ECException(e);
		}
		return nUResult;
	}

}
