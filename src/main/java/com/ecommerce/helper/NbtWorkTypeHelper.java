/*
 * Provides database access for work type records through the inherited broker. Each public method
 * builds an NbtWorkType (empty, or keyed by id) as a template, passes it to the matching inherited
 * call, logs any exception and rethrows it wrapped in ECException, and calls close() in a finally
 * block. The no-argument constructor configures the broker from Configuration, while the other
 * constructor takes an existing DatabaseManager. The paging overloads reduce to a start index and
 * page size before querying.
 */
package com.ecommerce.helper;

import com.ecommerce.data.NbtWorkType;
import com.ecommerce.db.DatabaseManager;
import com.ecommerce.util.Configuration;
import com.ecommerce.util.ECException;
import com.ecommerce.util.Paging;
import com.ecommerce.util.QueryObject;

import java.util.List;

import org.apache.log4j.Logger;

public class NbtWorkTypeHelper extends ParentHelper implements Cloneable
{
  private final static Logger logger = Logger.getLogger(com.ecommerce.helper.NbtWorkTypeHelper.class);

  public NbtWorkTypeHelper()
  {
    super();

    // The datasource, pool name and provider name are set here, before any query; the
    // DatabaseManager constructor leaves this to the manager passed in.
    getBroker().setDataSource(Configuration.get("app.db.datasource"));
    getBroker().setDbPoolName(Configuration.get("app.db.pool.name"));
    getBroker().setProviderName(Configuration.get("app.db.providername"));
  }

  public NbtWorkTypeHelper(DatabaseManager manager)
  {
    super(manager);
  }

  public void _delete(String id) throws ECException
  {
    try
    {
      NbtWorkType workType;

      workType = new NbtWorkType();
      // Only the primary key is set, since deletion identifies the row by key alone.
      workType.setPrimaryKey(id);

      // Remove the data record
      _delete(workType);
    }
    catch(Exception e)
    {
      logger.error(e);
      throw new ECException(e);
    }
    finally
    {
      close();
    }
  }

  public void delete(String id) throws ECException
  {
    try
    {
      // The order is start, delete, then commit. Any exception rolls back the transaction and is
      // rethrown wrapped, so a failed delete leaves no partial change committed.
      startTransaction();
      _delete(id);
      commitTransaction();
    }
    catch(Exception e)
    {
      logger.error(e);
      rollbackTransaction();
      throw new ECException(e);
    }
  }

  public NbtWorkType get(String id) throws ECException
  {
    try
    {
      NbtWorkType workType;

      workType = new NbtWorkType();
      // The keyed template is passed to the inherited get, and its result is cast back to
      // NbtWorkType.
      workType.setPrimaryKey(id);

      // Load from database
      return (NbtWorkType)get(workType);
    }
    catch(Exception e)
    {
      logger.error(e);
      throw new ECException(e);
    }
    finally
    {
      close();
    }
  }

  public List getAll() throws ECException
  {
    try
    {
      // The cast is needed because a bare null would be ambiguous between getAll(String) and
      // getAll(Paging). It selects the search-criteria overload with no filter.
      return getAll((String)null);
    }
    catch(Exception e)
    {
      logger.error(e);
      throw new ECException(e);
    }
    finally
    {
      close();
    }
  }

  public List getAll(int startIndex, int itemsPerPage) throws ECException
  {
    try
    {
      // Null criteria means only the start index and page size limit the result.
      return getAll(startIndex, itemsPerPage, null);
    }
    catch(Exception e)
    {
      logger.error(e);
      throw new ECException(e);
    }
    finally
    {
      close();
    }
  }

  public List getAll(int startIndex, int itemsPerPage, String searchCriteria) throws ECException
  {
    try
    {
      return getAll(new NbtWorkType(), startIndex, itemsPerPage, searchCriteria);
    }
    catch(Exception e)
    {
      logger.error(e);
      throw new ECException(e);
    }
    finally
    {
      close();
    }
  }

  public List getAll(Paging paging) throws ECException
  {
    try
    {
      return getAll(paging, null);
    }
    catch(Exception e)
    {
      logger.error(e);
      throw new ECException(e);
    }
    finally
    {
      close();
    }
  }

  public List getAll(Paging paging, String jpSearchString) throws ECException
  {
    try
    {
      // A null paging throws NullPointerException here, which the catch wraps in ECException.
      return getAll(paging.getStartIndex(), paging.getItemsPerPage(), jpSearchString);
    }
    catch(Exception e)
    {
      logger.error(e);
      throw new ECException(e);
    }
    finally
    {
      close();
    }
  }

  public List getAll(String searchCriteria) throws ECException
  {
    try
    {
      return getAll(new NbtWorkType(), searchCriteria);
    }
    catch(Exception e)
    {
      logger.error(e);
      throw new ECException(e);
    }
    finally
    {
      close();
    }
  }

  public final Class getDataClass()
  {
    return NbtWorkType.class;
  }

  public int getTotalNumber() throws ECException
  {
    int totalNumber;

    try
    {
      // The table name comes from a fresh NbtWorkType, so the count covers the whole table.
      totalNumber = getTotalNumber(new NbtWorkType().getTableName());
    }
    catch(Exception e)
    {
      logger.error(e);
      throw new ECException(e);
    }
    finally
    {
      close();
    }

    close();

    return totalNumber;
  }

  public List search(Paging paging) throws ECException
  {
    try
    {
      // Unlike getAll(Paging), this passes the Paging object itself to the inherited get.
      return get(new NbtWorkType(), paging);
    }
    catch(Exception e)
    {
      logger.error(e);
      throw new ECException(e);
    }
    finally
    {
      close();
    }
  }

  public List search(QueryObject query) throws ECException
  {
    try
    {
      return get(new NbtWorkType(), query);
    }
    catch(Exception e)
    {
      logger.error(e);
      throw new ECException(e);
    }
    finally
    {
      close();
    }
  }
}
