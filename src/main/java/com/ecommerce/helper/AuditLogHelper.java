/*
 * Provides create-free data access for AuditLog records: deleting by key, loading one record,
 * listing all or a page of records with an optional condition, counting rows, and searching. Each
 * public method builds an AuditLog (keyed, or empty as a template), hands it to the matching
 * inherited ParentHelper method, logs any failure and rethrows it as ECException, then calls
 * close() in a finally block. Overloads chain down to a few core calls, so each level of the chain
 * runs its own close().
 */
package com.ecommerce.helper;

import com.ecommerce.data.AuditLog;
import com.ecommerce.db.DatabaseManager;
import com.ecommerce.util.Configuration;
import com.ecommerce.util.ECException;
import com.ecommerce.util.Paging;
import com.ecommerce.util.QueryObject;

import java.util.List;

import org.apache.log4j.Logger;

public class AuditLogHelper extends ParentHelper implements Cloneable
{
  private static final Logger logger = Logger.getLogger(AuditLogHelper.class);

  /**
   * Configures the inherited broker from the application settings for data source, pool name and
   * provider name.
   */
  public AuditLogHelper()
  {
    getBroker().setDataSource(Configuration.get("app.db.datasource"));
    getBroker().setDbPoolName(Configuration.get("app.db.pool.name"));
    getBroker().setProviderName(Configuration.get("app.db.providername"));
  }

  /**
   * Uses the supplied broker as given instead of reading configuration.
   */
  public AuditLogHelper(DatabaseManager broker)
  {
    super(broker);
  }

  /**
   * Deletes without starting a transaction; delete wraps this call in one.
   */
  public void _delete(String primaryKey)
  throws ECException
  {
    try
    {
      AuditLog obj = new AuditLog();
      obj.setPrimaryKey(primaryKey);
      _delete(obj);
    }
    catch (Exception e)
    {
      logger.error(e);
      throw new ECException(e);
    }
    finally
    {
      close();
    }
  }

  /**
   * Starts a transaction, deletes, then commits; any failure rolls back before being wrapped in
   * ECException.
   */
  public void delete(String primaryKey)
  throws ECException
  {
    try
    {
      startTransaction();
      _delete(primaryKey);
      commitTransaction();
    }
    catch (Exception e)
    {
      logger.error(e);
      rollbackTransaction();
      throw new ECException(e);
    }
  }

  public AuditLog get(String primaryKey)
  throws ECException
  {
    try
    {
      AuditLog obj = new AuditLog();
      obj.setPrimaryKey(primaryKey);
      // The inherited get returns Object, so the result is cast back to AuditLog.
      Object result = get(obj);
      return (AuditLog)result;
    }
    catch (Exception e)
    {
      logger.error(e);
      throw new ECException(e);
    }
    finally
    {
      close();
    }
  }

  public List getAll()
  throws ECException
  {
    try
    {
      // The cast to String selects the condition overload, because a bare null would also match
      // getAll(Paging) and not compile.
      List result = getAll((String)null);
      return result;
    }
    catch (Exception e)
    {
      logger.error(e);
      throw new ECException(e);
    }
    finally
    {
      close();
    }
  }

  public List getAll(int startIndex, int itemsPerPage)
  throws ECException
  {
    try
    {
      // A null condition means no extra filter, so this is the unfiltered page.
      List result = getAll(startIndex, itemsPerPage, null);
      return result;
    }
    catch (Exception e)
    {
      logger.error(e);
      throw new ECException(e);
    }
    finally
    {
      close();
    }
  }

  public List getAll(int startIndex, int itemsPerPage, String condition)
  throws ECException
  {
    try
    {
      AuditLog obj = new AuditLog();
      // The empty AuditLog only tells the inherited getAll which record type and table to query.
      List result = getAll(obj, startIndex, itemsPerPage, condition);
      return result;
    }
    catch (Exception e)
    {
      logger.error(e);
      throw new ECException(e);
    }
    finally
    {
      close();
    }
  }

  public List getAll(Paging paging)
  throws ECException
  {
    try
    {
      List result = getAll(paging, null);
      return result;
    }
    catch (Exception e)
    {
      logger.error(e);
      throw new ECException(e);
    }
    finally
    {
      close();
    }
  }

  public List getAll(Paging paging, String condition)
  throws ECException
  {
    try
    {
      // Unpacks paging, e.g. start 20 and 10 per page, into the index-based overload.
      List result = getAll(paging.getStartIndex(), paging.getItemsPerPage(), condition);
      return result;
    }
    catch (Exception e)
    {
      logger.error(e);
      throw new ECException(e);
    }
    finally
    {
      close();
    }
  }

  public List getAll(String condition)
  throws ECException
  {
    try
    {
      AuditLog obj = new AuditLog();
      List result = getAll(obj, condition);
      return result;
    }
    catch (Exception e)
    {
      logger.error(e);
      throw new ECException(e);
    }
    finally
    {
      close();
    }
  }

  /**
   * Final so subclasses always report AuditLog as the handled type.
   */
  public final Class getDataClass()
  {
    return AuditLog.class;
  }

  public int getTotalNumber()
  throws ECException
  {
    try
    {
      AuditLog obj = new AuditLog();
      // The count covers the whole table named by a fresh AuditLog, with no condition.
      int result = getTotalNumber(obj.getTableName());
      return result;
    }
    catch (Exception e)
    {
      logger.error(e);
      throw new ECException(e);
    }
    finally
    {
      close();
    }
  }

  public List search(Paging paging)
  throws ECException
  {
    try
    {
      // An empty AuditLog serves as the search template, with paging limiting the rows.
      AuditLog searchObj = new AuditLog();
      List result = get(searchObj, paging);
      return result;
    }
    catch (Exception e)
    {
      logger.error(e);
      throw new ECException(e);
    }
    finally
    {
      close();
    }
  }

  public List search(QueryObject queryObject)
  throws ECException
  {
    try
    {
      AuditLog searchObj = new AuditLog();
      // Same as the paging search, but the QueryObject supplies the query criteria.
      List result = get(searchObj, queryObject);
      return result;
    }
    catch (Exception e)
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
