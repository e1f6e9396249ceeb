/*
 * Reads, searches, deletes and exports rows of the Transactions table through the DatabaseManager
 * broker held by ParentHelper. Each public method creates a fresh Transactions object as a
 * template and hands it to the matching inherited routine. Most methods log any exception, rethrow
 * it as ECException and call close() in finally. delete brackets _delete in a transaction. export
 * runs block-wise fetching of every row, then a counted, paged, prepared join query whose keys are
 * reloaded one by one with get.
 */
package com.ecommerce.helper;

import com.ecommerce.data.ParentObject;
import com.ecommerce.data.Transactions;
import com.ecommerce.db.DatabaseManager;
import com.ecommerce.util.Configuration;
import com.ecommerce.util.ECException;
import com.ecommerce.util.Paging;
import com.ecommerce.util.QueryObject;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * <p>
 * Title:电子商务系统
 * </p>
 * <p>
 * Description:生成的数据对象助手类 -- 此类可以进行数据选择、删除、增加、修改。
 * </p>
 * 
 * <p>
 * Contain:根据传入的SQL来进行查询的例子、使用QueryObject来进行查询的例子
 * </p>
 */

public class TransactionsHelper extends ParentHelper implements Cloneable
{
  /**
   * 日志对象
   */
  private final static Logger logger = Logger.getLogger(TransactionsHelper.class);

  /**
   * 缓存的数据对象类型
   */
  static Class transactionsClass;

  /**
   * 
   * @底层方法
   */
  public TransactionsHelper()
  {
    super();
    // Only the no-argument constructor configures the broker, using the data source, pool name and
    // provider name read from Configuration.
    getBroker().setDataSource(Configuration.get("app.db.datasource"));
    getBroker().setDbPoolName(Configuration.get("app.db.pool.name"));
    getBroker().setProviderName(Configuration.get("app.db.providername"));
  }

  /**
   * 
   * @param broker
   *          ：由外部传进来的broker对象
   * @底层方法
   */
  public TransactionsHelper(DatabaseManager broker)
  {
    // The supplied broker is used without applying the Configuration settings, so the caller must
    // have set it up already.
    super(broker);
  }

  /**
   * @param primaryKey
   *          主键名Name
   * @exception ECException
   */
  public void _delete(String primaryKey) throws ECException
  {
    try
    {
      // Only the primary key is set; the inherited _delete(ParentObject) uses it to locate the
      // row, and no transaction is started here.
      Transactions data = new Transactions();
      data.setPrimaryKey(primaryKey);
      _delete(data); // 删除数据
    }
    catch (Exception e)
    {
      logger.error("删除数据异常。", e);
      throw new ECException(e);
    }
    finally
    {
      close();
    }
  }

  /**
   * 按类名加载类，找不到时抛出NoClassDefFoundError。
   */
  static Class loadClass(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e)
    {
      // The checked ClassNotFoundException becomes an Error, so getDataClass needs no throws
      // clause.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * @param primaryKey
   *          主键名Name
   * @exception ECException
   */
  public void delete(String primaryKey) throws ECException
  {
    try
    {
      // startTransaction must come before _delete and commitTransaction after it. On any exception
      // the work is rolled back, then rethrown wrapped.
      startTransaction();
      _delete(primaryKey);
      commitTransaction();
    }
    catch (Exception e)
    {
      logger.error("删除数据异常。", e);
      rollbackTransaction();
      throw new ECException(e);
    }
  }

  /**
   * @return 数据是否导出成功
   */
  public boolean export() throws ECException
  {
    try
    {
      ParentObject data = new Transactions();

      QueryObject qo = new QueryObject(); // 查询对象

      List paraTypeList = new ArrayList(); // 存放查询参数的类型
      List paraValueList = new ArrayList(); // 存放查询字符串的参数值

      StringBuffer queryString = new StringBuffer(); // 查询字符串
      // 查询字符串的准备
      int numberPerBlock = 10; // 数量块大小
      // 设置导出多少数据记录来分页导出
      int totalRecord = getTotalNumber();
      // Ceiling division gives the number of blocks: 25 rows with blocks of 10 gives 25/10 = 2,
      // and remainder 5 > 0 raises it to 3.
      int blockNumber = totalRecord / numberPerBlock;

      if (totalRecord % numberPerBlock > 0)
      {
        blockNumber++;
      }

      // 查询全部数据对象来导出
      queryString.delete(0, queryString.length());
      // Ordering by primary key keeps the rows in a fixed order as successive blocks are fetched.
      queryString.append(data.getSelectAllSqlString()).append(" ORDER BY ").append(data.getPrimaryKeyFieldName());

      qo.setQueryString(queryString.toString());
      // The query has no placeholders, so it runs unprepared.
      qo.setIsPrepared(false);
      qo.setBlockSize(numberPerBlock);

      // performSQL executes the query once. Each fetchRows call then returns up to blockSize
      // further rows, which convert processes block by block.
      getBroker().performSQL(qo);
      for (int loop = 0; loop < blockNumber; loop++)
      {
        List result = getBroker().fetchRows(qo.getBlockSize());
        convert(data, result); // 在此继续进行导出工作
      }
      // Closing here ends the first query before the broker is reused for the prepared count.
      close();

      // 查询全部中满足条件的对象来导出
      queryString.delete(0, queryString.length());
      // 准备查询字段

      int month = 4; // 业务数字型数据
      int name = 12; // 业务文字型数据
      String conditionName = "test";

      // 表关联查询
      queryString.append("SELECT COUNT(A.").append(data.getPrimaryKeyFieldName()).append(
          ") FROM TRANSACTIONS A").append(", TABLE2 B").append(" WHERE A.TYPE=? AND A.NAME=? AND A.").append(
          data.getPrimaryKeyFieldName()).append("=B.").append(data.getPrimaryKeyFieldName());
      // The type and value lists pair up by position with the placeholders. The first ? (A.TYPE)
      // takes the code in month with value "1". The second ? (A.NAME) takes the code in name with
      // value "test". Codes are stored as strings, the same form search(String) uses for
      // Types.VARCHAR.
      paraTypeList.add(String.valueOf(month));
      paraTypeList.add(String.valueOf(name));
      paraValueList.add(String.valueOf(1));
      paraValueList.add(conditionName);

      qo.setIsPrepared(true);
      qo.setQueryString(queryString.toString());
      qo.setParaTypes(paraTypeList);
      qo.setParaValues(paraValueList);

      // The COUNT result becomes the total that Paging needs to size its pages.
      int number = getQueryNumber(qo);
      close();

      queryString.delete(0, queryString.length());

      queryString.append("SELECT A.").append(data.getPrimaryKeyFieldName()).append(" FROM TRANSACTIONS A").append(
          ", TABLE2 B").append(" WHERE A.TYPE=? AND A.NAME=? AND A.").append(data.getPrimaryKeyFieldName()).append(
          "=B.").append(data.getPrimaryKeyFieldName());

      // Page "1" is requested with the counted total and 10 items per page. The same QueryObject
      // and parameter lists are reused; only the SQL changes from COUNT to selecting keys.
      Paging paging = new Paging(String.valueOf(1), number, numberPerBlock);
      qo.setQueryString(queryString.toString());
      qo.setParaTypes(paraTypeList);
      qo.setParaValues(paraValueList);
      paging.setQueryObject(qo);
      List result = get(paging); // 返回结果集
      close();

      for (int loop = 0; loop < result.size(); loop++)
      {
        // Each row comes back as a String[] whose first column is the primary key. get then loads
        // the full Transactions, and the returned object is not kept.
        String[] primaryKey = (String[]) result.get(loop);
        get(primaryKey[0]);
      }
    }
    catch (Exception e)
    {
      logger.error("数据处理异常。", e);
      throw new ECException(e);
    }
    finally
    {
      close();
    }

    // true is reached only when nothing failed; any failure throws ECException rather than
    // returning false.
    return true;
  }

  /**
   * @param primaryKey
   *          主键名Name
   * @return 数据对象
   * @exception ECException
   */
  public Transactions get(String primaryKey) throws ECException
  {
    try
    {
      Transactions data = new Transactions();
      data.setPrimaryKey(primaryKey);
      // The inherited get fills the template by its primary key; the cast restores the concrete
      // type.
      return (Transactions) get(data);
    }
    catch (Exception e)
    {
      logger.error("获取数据异常。", e);
      throw new ECException(e);
    }
    finally
    {
      close();
    }
  }

  /**
   * @return 数据对象的List
   * @exception ECException
   */
  public List getAll() throws ECException
  {
    try
    {
      // The cast makes the call pick the getAll(String) overload; a bare null would also match
      // getAll(Paging) and not compile.
      return getAll((String) null);
    }
    catch (Exception e)
    {
      logger.error("获取所有数据对象异常。", e);
      throw new ECException(e);
    }
    finally
    {
      close();
    }
  }

  /**
   * @param startIndex
   *          列表起始位置
   * @param itemsPerPage
   *          每页获取的数目
   * @return 数据对象的List
   * @exception ECException
   */
  public List getAll(int startIndex, int itemsPerPage) throws ECException
  {
    try
    {
      // A null orderBy means the rows are requested without a sort field.
      return getAll(startIndex, itemsPerPage, null);
    }
    catch (Exception e)
    {
      logger.error("获取所有数据对象异常。", e);
      throw new ECException(e);
    }
    finally
    {
      close();
    }
  }

  /**
   * @param startIndex
   *          列表起始位置
   * @param itemsPerPage
   *          每页获取的数目
   * @param orderBy
   *          排序字段名，升序
   * @return 数据对象的List
   * @exception ECException
   */
  public List getAll(int startIndex, int itemsPerPage, String orderBy) throws ECException
  {
    try
    {
      // The Transactions template tells the inherited getAll which table and columns to read.
      return getAll(new Transactions(), startIndex, itemsPerPage, orderBy);
    }
    catch (Exception e)
    {
      logger.error("获取所有数据对象异常。", e);
      throw new ECException(e);
    }
    finally
    {
      close();
    }
  }

  /**
   * @param paging
   *          ：分页对象
   * @return 数据对象的List
   * @exception ECException
   */
  public List getAll(Paging paging) throws ECException
  {
    try
    {
      return getAll(paging, null);
    }
    catch (Exception e)
    {
      logger.error("获取所有数据对象异常。", e);
      throw new ECException(e);
    }
    finally
    {
      close();
    }
  }

  /**
   * @param paging
   *          ：分页对象
   * @param orderBy
   *          排序字段名，升序
   * @return 数据对象的List
   * @exception ECException
   */
  public List getAll(Paging paging, String orderBy) throws ECException
  {
    try
    {
      // The Paging object is unpacked into a start index and page size. Each nested getAll layer
      // also calls close() in its own finally.
      return getAll(paging.getStartIndex(), paging.getItemsPerPage(), orderBy);
    }
    catch (Exception e)
    {
      logger.error("获取所有数据对象异常。", e);
      throw new ECException(e);
    }
    finally
    {
      close();
    }
  }

  /**
   * @param orderBy
   *          排序字段名，升序
   * @return 数据对象的List
   * @exception ECException
   */
  public List getAll(String orderBy) throws ECException
  {
    try
    {
      return getAll(new Transactions(), orderBy);
    }
    catch (Exception e)
    {
      logger.error("获取所有数据对象异常。", e);
      throw new ECException(e);
    }
    finally
    {
      close();
    }
  }

  /**
   * 
   * 取得Class 类型信息。
   * 
   * @return Class
   */
  public Class getDataClass()
  {
    // The class is loaded on the first call and cached in the static field for later calls across
    // all instances.
    if (transactionsClass != null)
    {
      return transactionsClass;
    }
    else
    {
      transactionsClass = loadClass("com.ecommerce.data.Transactions");
    }

    return transactionsClass;
  }

  /**
   * @return 数据对象的总数
   * @exception ECException
   */
  public int getTotalNumber() throws ECException
  {
    try
    {
      // The table name comes from a new Transactions object, and the inherited getTotalNumber
      // counts its rows.
      return getTotalNumber(new Transactions().getTableName());
    }
    catch (Exception e)
    {
      logger.error("获取数据总数异常。", e);
      throw new ECException(e);
    }
    finally
    {
      close();
    }
  }

  /**
   * @param paging
   *          ：分页对象
   * @return 数据对象的List
   * @exception ECException
   */
  public List search(Paging paging) throws ECException
  {
    try
    {
      // The paging object supplies both the query and the page window, applied to the Transactions
      // template.
      return get(new Transactions(), paging);
    }
    catch (Exception e)
    {
      logger.error("查找数据异常。", e);
      throw new ECException(e);
    }
    finally
    {
      close();
    }
  }

  /**
   * @param queryObject
   *          :查询对象
   * @return 数据对象的List
   * @exception ECException
   */
  public List search(QueryObject queryObject) throws ECException
  {
    try
    {
      // The caller's QueryObject carries the SQL and parameters; the template decides how rows are
      // mapped.
      return get(new Transactions(), queryObject);
    }
    catch (Exception e)
    {
      logger.error("查找数据异常。", e);
      throw new ECException(e);
    }
    finally
    {
      close();
    }
  }

  /**
   * @param queryString
   *          ：查询字符串
   * @return 数据对象的List
   * @exception ECException
   */
  public List search(String queryString) throws ECException
  {
    List resultList = null;
    ParentObject data = new Transactions();
    List paraTypeList = new ArrayList();
    List paraValueList = new ArrayList();
    QueryObject queryObject = new QueryObject();

    StringBuffer buffer = new StringBuffer();
    // The placeholder in the WHERE clause takes queryString as a bound parameter, so the caller's
    // text is never concatenated into the SQL.
    buffer.append(data.getSelectAllSqlString()).append(" WHERE ").append("查询的字段名=?");

    // A single VARCHAR type code matches the single ? placeholder.
    paraTypeList.add(String.valueOf(Types.VARCHAR));
    paraValueList.add(queryString);

    queryObject.setQueryString(buffer.toString());
    queryObject.setParaTypes(paraTypeList);
    queryObject.setParaValues(paraValueList);

    // Unlike the other methods, this one has no try/catch and no close(), so exceptions from
    // super.get propagate as thrown and the broker stays open.
    resultList = super.get(data, queryObject);

    return resultList;
  }
}
