/*
 * Reads and writes rows of the TRANSFERTOUSERS table, each linking a transferred item (TD_ID) to a
 * receiving user (TO_USER) with read and soft-delete flags. Each query method builds a QueryObject
 * from a parameterized SQL string and two position-matched lists, parameter type codes and values.
 * It then runs the query through the broker or through query methods inherited from ParentHelper.
 * Failures are logged and rethrown as ECException, and most public methods call close() in a
 * finally block. add works as an upsert keyed on the TD_ID and TO_USER pair.
 */
package com.ecommerce.helper;

import com.ecommerce.data.ParentObject;
import com.ecommerce.data.TransferToUser;
import com.ecommerce.db.DatabaseManager;
import com.ecommerce.util.Configuration;
import com.ecommerce.util.ECException;
import com.ecommerce.util.Paging;
import com.ecommerce.util.QueryObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class TransferToUserHelper extends ParentHelper implements Cloneable
{
   /**
    * Static fields initialize in textual order, so helperClass is still null here; this line loads
    * the class and assigns helperClass as a side effect, and the declaration below has no
    * initializer, so it does not reset that value.
    */
   private static final Logger logger = Logger.getLogger(TransferToUserHelper.helperClass==null ? (helperClass = loadClass("com.ecommerce.helper.TransferToUserHelper")) : TransferToUserHelper.helperClass);
   /**
    * Cached class object of this helper, filled in while the logger field is initialized.
    */
   static Class helperClass;
   /**
    * Cached data class, filled lazily by getDataClass on first call.
    */
   static Class dataClass;

   /**
    * Points the broker at the data source, pool name and provider name read from configuration
    * before any query runs.
    */
   public TransferToUserHelper()
   {
      getBroker().setDataSource(Configuration.get("app.db.datasource"));
      getBroker().setDbPoolName(Configuration.get("app.db.pool.name"));
      getBroker().setProviderName(Configuration.get("app.db.providername"));

   }

   public TransferToUserHelper(DatabaseManager dbMgr)
   {
      super(dbMgr);
   }

   public TransferToUserHelper(String dbSource)
   {
      super(dbSource);
   }

   /**
    * Runs no transaction of its own: it builds a TransferToUser probe holding only the key and
    * hands it to the inherited delete, so callers wanting atomicity use delete instead.
    */
   public void _delete(String primaryKey)
      throws ECException
   {
      try
      {
         TransferToUser o = new TransferToUser(getProviderName());
         o.setPrimaryKey(primaryKey);
         _delete(o);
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
    * Returns null for a null argument. Otherwise it looks up an existing row for the same TD_ID
    * and TO_USER. With no match, the lookup returns an empty probe whose id is null or empty, so
    * the row is inserted. On a match with id "17", that id is copied into o, the row is updated
    * and "17" is returned.
    */
   public String add(TransferToUser o)
      throws ECException
   {
      if (o == null)
      {
         return null;
      }
      // Check if TransferToUser already exists
      TransferToUser existed = get(o.getTdId(), o.getToUser());
      String ttuid = existed.getTtuId();
      boolean bExisted = ttuid != null && ttuid.length()>0;
      if(!bExisted)
      {
         // The cast selects the inherited add(ParentObject) overload; without it this call would
         // recurse into this method.
         return add((ParentObject)o);
      }
      // As it exists, update it
      o.setTtuId(ttuid);
      update(o);
      return ttuid;
   }

   /**
    * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError so it can be
    * called from a static field initializer.
    */
   static Class loadClass(String s) {
      try {
         return Class.forName(s);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   /**
    * Wraps _delete in a transaction; any failure rolls back and is wrapped again in a new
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

   /**
    * Removes every row for the given TD_ID outright, unlike deleteTo, which only flags one
    * recipient's rows.
    */
   public void deleteByTransferedData(String tdid)
      throws ECException
   {
      try
      {
         String sql = "DELETE FROM TRANSFERTOUSERS WHERE TD_ID=?";
         QueryObject q = new QueryObject();
         List types1 = new ArrayList();
         List values1 = new ArrayList();
         types1.add("4"); values1.add(tdid);
         q.setQueryString(sql);
         q.setParaTypes(types1);
         q.setParaValues(values1);
         getBroker().performSQL(q);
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
    * Soft delete: sets DEL_FLAG to 1 for this recipient's rows and keeps them, which is what
    * isAllDeleted later inspects.
    */
   public void deleteTo(String toUser, String tdId)
      throws ECException
   {
      try
      {
         String sql = "UPDATE TRANSFERTOUSERS SET DEL_FLAG=1 WHERE TD_ID=? AND TO_USER=?";
         QueryObject q = new QueryObject();
         List types1 = new ArrayList();
         List values1 = new ArrayList();
         types1.add("4");types1.add("4"); values1.add(tdId);values1.add(toUser);
         q.setQueryString(sql);
         q.setParaTypes(types1);
         q.setParaValues(values1);
         getBroker().performSQL(q);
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
    * Looks up one row by primary key through the inherited get, using a probe object carrying only
    * the key.
    */
   public TransferToUser get(String primaryKey)
      throws ECException
   {
      try
      {
         TransferToUser temp = new TransferToUser(getProviderName());
         temp.setPrimaryKey(primaryKey);
         TransferToUser influence = (TransferToUser)get(temp);
         return influence;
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
    * Runs the select for the pair and returns the first match. When nothing matches it returns the
    * empty probe instead of null, which add relies on to detect a missing row.
    */
   public TransferToUser get(String tdId, String toUser)
      throws ECException
   {
      try
      {
         TransferToUser temp = new TransferToUser(getProviderName());
         String sql = temp.getSelectAllSqlString()+" WHERE TD_ID=? AND TO_USER=?";
         QueryObject q = new QueryObject();
         List types1 = new ArrayList();
         List values1 = new ArrayList();
         types1.add("4");types1.add("4");
         values1.add(tdId);values1.add(toUser);
         q.setQueryString(sql);
         q.setParaTypes(types1);
         q.setParaValues(values1);
         List list = get(temp, q);
         if(list.size()>0) temp = (TransferToUser)list.get(0);
         return temp;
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
         // The cast picks getAll(String); a bare null would be ambiguous between the String and
         // Paging overloads.
         List list = getAll((String)null);
         return list;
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
         List l = getAll(startIndex, itemsPerPage, null);
         return l;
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

   public List getAll(int startIndex, int itemsPerPage, String filter)
      throws ECException
   {
      try
      {
         List l = getAll(new TransferToUser(getProviderName()), startIndex, itemsPerPage, filter);
         return l;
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
         List l = getAll(paging, null);
         return l;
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
    * Unpacks the paging object into start index and page size and applies the optional filter.
    */
   public List getAll(Paging paging, String filter)
      throws ECException
   {
      try
      {
         List l = getAll(paging.getStartIndex(), paging.getItemsPerPage(), filter);
         return l;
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
    * Delegates to the inherited filtered listing, with a fresh TransferToUser supplying table and
    * mapping.
    */
   public List getAll(String filter)
      throws ECException
   {
      try
      {
         List l = getAll(new TransferToUser(getProviderName()), filter);
         return l;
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
    * Loads and caches the data class on first use; later calls return the cached value.
    */
   public final Class getDataClass() {
      if (dataClass != null) {
         return dataClass;
      }
      return dataClass = loadClass("com.ecommerce.data.TransferToUser");
   }

   /**
    * Counts rows for the item with READ_FLAG set to 1; DEL_FLAG is not checked, so soft-deleted
    * recipients are counted too.
    */
   public int getReadReceiverNumber(String tdId)
      throws ECException
   {
      try
      {
         ParentObject po = new TransferToUser(getProviderName());
         QueryObject q = new QueryObject();
         List types1 = new ArrayList();
         List values1 = new ArrayList();
         String sql = po.getCountSqlString()+" WHERE TD_ID=? AND READ_FLAG=1";
         types1.add("4");values1.add(tdId);
         q.setQueryString(sql);
         q.setParaTypes(types1);
         q.setParaValues(values1);
         int result = getQueryNumber(q);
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
    * Returns every row for the item, soft-deleted ones included; ascending READ_FLAG puts unread
    * rows (0) ahead of read rows (1).
    */
   public List getReceivers(String tdId)
      throws ECException
   {
      try
      {
         QueryObject q = new QueryObject();
         List types1 = new ArrayList();
         List values1 = new ArrayList();
         ParentObject po = new TransferToUser(getProviderName());
         String sql = po.getSelectAllSqlString()
            +" WHERE TD_ID=? ORDER BY READ_FLAG";
         types1.add("4");values1.add(tdId);
         q.setQueryString(sql);
         q.setParaTypes(types1);
         q.setParaValues(values1);
         List l = get(po, q);
         return l;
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
    * Counts all rows of the table named by the data object, with no filter on item or flags.
    */
   public int getTotalNumber()
      throws ECException
   {
      try
      {
         TransferToUser o = new TransferToUser(getProviderName());
         String table = o.getTableName();
         int total = getTotalNumber(table);
         return total;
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
    * Mirror of getReadReceiverNumber for READ_FLAG 0, likewise ignoring DEL_FLAG.
    */
   public int getUnReadReceiverNumber(String tdId)
      throws ECException
   {
      try
      {
         ParentObject po = new TransferToUser(getProviderName());
         QueryObject q = new QueryObject();
         List types1 = new ArrayList();
         List values1 = new ArrayList();
         String sql = po.getCountSqlString()+" WHERE TD_ID=? AND READ_FLAG=0";
         types1.add("4");values1.add(tdId);
         q.setQueryString(sql);
         q.setParaTypes(types1);
         q.setParaValues(values1);
         int result = getQueryNumber(q);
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
    * True when no row for the item still has DEL_FLAG 0. For example, two rows both flagged 1
    * gives true, and an item with no rows at all also gives true.
    */
   public boolean isAllDeleted(String tdId)
      throws ECException
   {
      try
      {
         String sql = "SELECT TTU_ID FROM TRANSFERTOUSERS WHERE TD_ID=?"
            +" AND DEL_FLAG=0";
         QueryObject q = new QueryObject();
         List types1 = new ArrayList();
         List values1 = new ArrayList();
         types1.add("4"); values1.add(tdId);
         q.setQueryString(sql);
         q.setParaTypes(types1);
         q.setParaValues(values1);
         boolean result = !exists(q);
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
    * Checks only that a row exists for the pair; a recipient soft-deleted by deleteTo still counts
    * as owning the item.
    */
   public boolean isOwnedByUser(String tdId, String toUser)
      throws ECException
   {
      try
      {
         String sql = "SELECT TTU_ID FROM TRANSFERTOUSERS WHERE TD_ID=?"
            +" AND TO_USER=?";
         QueryObject q = new QueryObject();
         List types1 = new ArrayList();
         List values1 = new ArrayList();
         types1.add("4");types1.add("4"); values1.add(tdId);values1.add(toUser);
         q.setQueryString(sql);
         q.setParaTypes(types1);
         q.setParaValues(values1);
         boolean result = exists(q);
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
    * Sets READ_FLAG to 1 on every row matching the pair; with no matching row the update changes
    * nothing and raises no error.
    */
   public void read(String tdId, String toUser)
      throws ECException
   {
      try
      {
         String sql = "UPDATE TRANSFERTOUSERS SET READ_FLAG=1 WHERE TD_ID=? AND TO_USER=?";
         QueryObject q = new QueryObject();
         List types1 = new ArrayList();
         List values1 = new ArrayList();
         types1.add("4");types1.add("4"); values1.add(tdId);values1.add(toUser);
         q.setQueryString(sql);
         q.setParaTypes(types1);
         q.setParaValues(values1);
         getBroker().performSQL(q);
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
    * Lists rows using the inherited paged query for TransferToUser.
    */
   public List search(Paging paging)
      throws ECException
   {
      try
      {
         List result = get(new TransferToUser(getProviderName()), paging);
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
    * Runs a caller-built query and maps the result rows to TransferToUser objects.
    */
   public List search(QueryObject q)
      throws ECException
   {
      try
      {
         List result = get(new TransferToUser(getProviderName()), q);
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
