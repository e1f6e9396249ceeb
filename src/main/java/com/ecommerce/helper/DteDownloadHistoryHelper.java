/*
 * Reads and deletes download-history rows in the DOWNLOADHISTORYS table, on top of the generic
 * persistence methods inherited from ParentHelper. Most public methods follow one pattern: build
 * an empty or key-only DteDownloadHistory or a parameterized QueryObject, call the inherited
 * method, log any exception and rethrow it wrapped in ECException, and call close() in finally.
 * Only delete(String) opens a transaction. Its rollback runs only if _delete throws. Several
 * overloads call each other, so one call can run close() more than once and wrap an exception more
 * than once.
 */
package com.ecommerce.helper;

import com.ecommerce.data.DteDownloadHistory;
import com.ecommerce.data.ParentObject;
import com.ecommerce.db.DatabaseManager;
import com.ecommerce.util.Configuration;
import com.ecommerce.util.ECException;
import com.ecommerce.util.Paging;
import com.ecommerce.util.QueryObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class DteDownloadHistoryHelper
extends ParentHelper implements Cloneable {

    private static final Logger logger =
        Logger.getLogger(DteDownloadHistoryHelper.class);

    /**
     * Sets the broker's data source, pool name and provider from Configuration, so this instance
     * is ready to query as soon as it is built.
     */
    public DteDownloadHistoryHelper(){
        super();
        getBroker().setDataSource(Configuration.get("app.db.datasource"));
        getBroker().setDbPoolName(Configuration.get("app.db.pool.name"));
        getBroker().setProviderName(Configuration.get("app.db.providername"));
    }

    /**
     * Uses the given DatabaseManager and does none of the Configuration lookups that the
     * no-argument constructor does.
     */
    public DteDownloadHistoryHelper(DatabaseManager db){
        super(db);
    }

    /**
     * Builds an object that holds only the primary key and passes it to the inherited _delete.
     * When delete(String) calls this method, its finally close() runs inside that transaction,
     * before commitTransaction.
     */
    public void _delete(final String primaryKey) throws ECException {
        try {
            DteDownloadHistory _object = new DteDownloadHistory();
            _object.setPrimaryKey(primaryKey);
            _delete(_object);
        } catch (Exception e) {
            logger.error(e);
            throw new ECException(e);
        } finally {
            close();
        }
    }

    /**
     * Wraps _delete in startTransaction and commitTransaction and calls rollbackTransaction on any
     * failure. It has no finally block of its own, so closing depends on _delete.
     */
    public void delete(final String primaryKey) throws ECException {
        try {
            startTransaction();
            _delete(primaryKey);
            commitTransaction();
        } catch (Exception e) {
            logger.error(e);
            rollbackTransaction();
            throw new ECException (e);
        }
    }

    /**
     * Deletes every row with the given TD_ID in a single statement sent through performSQL. No
     * transaction is started here.
     */
    public void deleteByTdId(String tdId) throws ECException {
        try {
            QueryObject queryObject = new QueryObject();
            List paraTypes = new ArrayList();
            List paraValues = new ArrayList();

            String queryString = "DELETE FROM "
                + "DOWNLOADHISTORYS "
                + "WHERE TD_ID=?";

            // paraTypes and paraValues are read by position, so each ? placeholder needs one type
            // entry and one value, in the same order.
            paraTypes.add("4");
            paraValues.add(tdId);

            queryObject.setQueryString(queryString);
            queryObject.setParaTypes(paraTypes);
            queryObject.setParaValues(paraValues);

            getBroker().performSQL(queryObject);
        } catch (Exception e) {
            logger.error(e);
            throw new ECException(e);
        } finally {
            close();
        }
    }

    /**
     * Looks the row up by a key-only template. A failed cast of the inherited result is caught and
     * wrapped like any other error.
     */
    public DteDownloadHistory get(final String primaryKey) throws ECException {
        try {
            DteDownloadHistory _object = new DteDownloadHistory();
            _object.setPrimaryKey(primaryKey);
            DteDownloadHistory _result = (DteDownloadHistory)get(_object);
            return _result;
        } catch (Exception e) {
            logger.error(e);
            throw new ECException(e);
        } finally {
            close();
        }
    }

    public List getAll() throws ECException {
        try {
            // The cast to String picks getAll(String) over getAll(Paging). A bare null would match
            // both overloads, and the call would not compile.
            List _result = getAll((String)null);
            return _result;
        } catch (Exception e) {
            logger.error(e);
            throw new ECException(e);
        } finally {
            close();
        }
    }

    public List getAll(final int startIndex, final int itemsPerPage) throws ECException {
        try {
            // A null owner is passed on as the owner argument of the three-argument overload.
            List _result = getAll(startIndex, itemsPerPage, null);
            return _result;
        } catch (Exception e) {
            logger.error(e);
            throw new ECException(e);
        } finally {
            close();
        }
    }

    public List getAll(final int startIndex, final int itemsPerPage,
                       final String owner) throws ECException {
        try {
            DteDownloadHistory object = new DteDownloadHistory();
            // The empty DteDownloadHistory serves as the template that tells the inherited getAll
            // which row type to build.
            List _result = getAll(object, startIndex, itemsPerPage, owner);
            return _result;
        } catch (Exception e) {
            logger.error(e);
            throw new ECException(e);
        } finally {
            close();
        }
    }

    public List getAll(final Paging paging) throws ECException {
        try {
            List _result = getAll(paging, null);
            return _result;
        } catch (Exception e) {
            logger.error(e);
            throw new ECException(e);
        } finally {
            close();
        }
    }

    /**
     * A null paging makes paging.getStartIndex() throw NullPointerException, which reaches the
     * caller wrapped as ECException. Otherwise this forwards the start index and page size to the
     * integer overload.
     */
    public List getAll(final Paging paging, final String owner)
        throws ECException {

        try {
            List _result = getAll(paging.getStartIndex(),
                                  paging.getItemsPerPage(), owner);
            return _result;
        } catch (Exception e) {
            logger.error(e);
            throw new ECException(e);
        } finally {
            close();
        }
    }

    public List getAll(final String owner) throws ECException {
        try {
            DteDownloadHistory object = new DteDownloadHistory();
            List _result = getAll(object, owner);
            return _result;
        } catch (Exception e) {
            logger.error(e);
            throw new ECException(e);
        } finally {
            close();
        }
    }


    /**
     * Reports the row class this helper manages, for use by inherited code.
     */
    public final Class getDataClass() {
        return DteDownloadHistory.class;
    }



    /**
     * Returns one row per OWNER for the given TD_ID, holding that owner's count of DLH_ID values
     * and their latest DL_TIME. It uses get(QueryObject) without a template object, unlike
     * getOwnerHistoryList.
     */
    public List getItemHistoryList(String tdId) throws ECException {
        try {
            QueryObject queryObject = new QueryObject();
            List paraTypes = new ArrayList();
            List paraValues = new ArrayList();

            String queryString = "SELECT OWNER, COUNT(DLH_ID), MAX(DL_TIME) "
                + "FROM "
                + "DOWNLOADHISTORYS "
                + "WHERE TD_ID=? "
                + "GROUP BY OWNER";

            paraTypes.add("4");
            paraValues.add(tdId);

            queryObject.setQueryString(queryString);
            queryObject.setParaTypes(paraTypes);
            queryObject.setParaValues(paraValues);

            List list = get(queryObject);

            return list;
        } catch (Exception e) {
            logger.error(e);
            throw new ECException(e);
        } finally {
            close();
        }
    }

    /**
     * Counts the rows for a TD_ID with COUNT(1) and reads the single number through
     * getQueryNumber. An unknown TD_ID gives the count the query returns, not an exception.
     */
    public int getNumberByTdId(String tdId) throws ECException {
        try {
            QueryObject queryObject = new QueryObject();
            List paraTypes = new ArrayList();
            List paraValues = new ArrayList();

            String queryString = "SELECT COUNT(1) "
                + "FROM "
                + "DOWNLOADHISTORYS "
                + "WHERE TD_ID=?";

            paraTypes.add("4");
            paraValues.add(tdId);

            queryObject.setQueryString(queryString);
            queryObject.setParaTypes(paraTypes);
            queryObject.setParaValues(paraValues);

            int number = getQueryNumber(queryObject);

            return number;
        } catch (Exception e) {
            logger.error(e);
            throw new ECException(e);
        } finally {
            close();
        }
    }

    public List getOwnerHistoryList(String tdId, String owner)
        throws ECException {

        try {
            ParentObject object = new DteDownloadHistory();

            QueryObject queryObject = new QueryObject();
            List paraTypes = new ArrayList();
            List paraValues = new ArrayList();

            // Adds the WHERE clause to the entity's own select-all SQL, so the result columns
            // match what get(object, queryObject) expects to map into DteDownloadHistory.
            String queryString = object.getSelectAllSqlString()
                + " WHERE TD_ID=? AND OWNER=?";

            // There are two placeholders, so there are two type entries. Their values follow in
            // the same order: tdId first, then owner.
            paraTypes.add("4");
            paraTypes.add("4");

            paraValues.add(tdId);
            paraValues.add(owner);

            queryObject.setQueryString(queryString);
            queryObject.setParaTypes(paraTypes);
            queryObject.setParaValues(paraValues);

            List list = get(object, queryObject);

            return list;
        } catch (Exception e) {
            logger.error(e);
            throw new ECException(e);
        } finally {
            close();
        }
    }

    /**
     * Gets the table name from the entity rather than repeating DOWNLOADHISTORYS here.
     */
    public int getTotalNumber() throws ECException {
        try {
            DteDownloadHistory object = new DteDownloadHistory();

            int number = getTotalNumber(object.getTableName());
            return number;
        } catch (Exception e) {
            logger.error(e);
            throw new ECException(e);
        } finally {
            close();
        }
    }

    /**
     * Passes paging to the inherited get together with an empty template, so the results are
     * DteDownloadHistory rows selected by the inherited get.
     */
    public List search(Paging paging) throws ECException {
        try {
            DteDownloadHistory object = new DteDownloadHistory();

            List list = get(object, paging);

            return list;
        } catch (Exception e) {
            logger.error(e);
            throw new ECException(e);
        } finally {
            close();
        }
    }

    /**
     * Runs a query built by the caller and maps the rows to DteDownloadHistory. The caller must
     * supply matching paraTypes and paraValues for each placeholder.
     */
    public List search(QueryObject queryObject) throws ECException {
        try {
            DteDownloadHistory object = new DteDownloadHistory();

            List list = get(object, queryObject);

            return list;
        } catch (Exception e) {
            logger.error(e);
            throw new ECException(e);
        } finally {
            close();
        }
    }
}
