/*
 * Reads and removes rows of the REQUESTEVENTS table as RequestEvent objects, using persistence
 * calls inherited from ParentHelper through its broker. Most public methods build either a
 * RequestEvent or a parameterized QueryObject and pass it to an inherited get, getAll, exists or
 * count call. They log any failure and rethrow it wrapped in ECException, then close the broker in
 * a finally block. Overloads chain into one another, so close runs once per level of nesting. The
 * mapping table given at construction is read only by getAvailableEvents, which compares its
 * control keys with the stored event names.
 */
package com.ecommerce.helper;

import com.ecommerce.data.ParentObject;
import com.ecommerce.data.RequestEvent;
import com.ecommerce.db.DatabaseManager;
import com.ecommerce.util.Configuration;
import com.ecommerce.util.ECException;
import com.ecommerce.util.MappingTable;
import com.ecommerce.util.Paging;
import com.ecommerce.util.QueryObject;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 *
 * 请求事件管理类
 *
 */

public class RequestEventHelper extends ParentHelper implements Cloneable {

    /**
     * Source of the control keys that getAvailableEvents offers as candidates; never replaced
     * after construction.
     */
    private MappingTable m_objMappingTable;

	private static final Logger logger = Logger.getLogger(com.ecommerce.helper.RequestEventHelper.class);

    /**
     * Static cache shared by all instances, filled on the first getDataClass call and reused
     * afterwards.
     */
    static Class requestEventClass;

    /**
     * Configures the inherited broker from three Configuration keys: data source, pool name and
     * provider name.
     */
    public RequestEventHelper(MappingTable objMappingTable) {
        getBroker().setDataSource(Configuration.get("app.db.datasource"));
        getBroker().setDbPoolName(Configuration.get("app.db.pool.name"));
        getBroker().setProviderName(Configuration.get("app.db.providername"));
        m_objMappingTable = objMappingTable;
    }

    /**
     * Uses the caller's broker as given; no Configuration keys are read.
     */
    public RequestEventHelper(DatabaseManager broker, MappingTable objMappingTable) {
        super(broker);
        m_objMappingTable = objMappingTable;
    }

    /**
     * Deletes by primary key through the inherited _delete(ParentObject), with no transaction of
     * its own; delete supplies one.
     */
    public void _delete(String requestEvent) throws ECException {
        try {

            RequestEvent event = new RequestEvent();

            event.setPrimaryKey(requestEvent);

            _delete(event);
        } catch (Exception ex) {
            logger.error(ex);
            throw new ECException(ex);
        } finally {
            close();
        }
    }

    /**
     * Returns true only when the first fetched row's ALLOW_LOG_ON value is exactly "1"; a value
     * such as "0", or no matching row, gives false.
     */
    public boolean allowAuditlogOn(String strEvent) throws ECException {
        try {
            boolean allowLogOn = false;
            String sql = "SELECT ALLOW_LOG_ON FROM REQUESTEVENTS WHERE REQUEST_EVENT=?";
            int[] nParaTypes = {
                Types.VARCHAR
            };
            String[] paraValue = new String[nParaTypes.length];
            paraValue[0] = strEvent;
            // Only the first row of the result is read, so if several rows matched, later ones are
            // ignored.
            getBroker().performPreparedSQL(sql, paraValue, nParaTypes);
            String[] values = getBroker().fetchNextRow();
            if (null != values) {
                if (values[0].equals("1")) {
                    allowLogOn = true;
                }
            }
            return allowLogOn;

        } catch (Exception ex) {
            logger.error(ex);
            throw new ECException(ex);
        } finally {
            close();
        }
    }

    /**
     * Wraps _delete in a transaction; on any exception it rolls back before rethrowing, and
     * _delete's own finally closes the broker.
     */
    public void delete(String requestEvent) throws ECException {
        try {
            startTransaction();
            _delete(requestEvent);
            commitTransaction();
        } catch (Exception ex) {
            logger.error(ex);
            rollbackTransaction();
            throw new ECException(ex);
        }
    }

    /**
     * Builds a key-only RequestEvent and lets the inherited get fill it; the result is cast back
     * to RequestEvent.
     */
    public RequestEvent get(String requestEvent) throws ECException {
        try {
            RequestEvent event = new RequestEvent();
            event.setPrimaryKey(requestEvent);
            event = (RequestEvent) get(event);
            return event;
        } catch (Exception ex) {
            logger.error(ex);
            throw new ECException(ex);
        } finally {
            close();
        }
    }

    public List getAll() throws ECException {
        try {

            // The cast picks getAll(String) over getAll(Paging), since a bare null would match
            // both and fail to compile.
            List list = getAll((String) null);

            return list;

        } catch (Exception ex) {
            logger.error(ex);
            throw new ECException(ex);
        } finally {
            close();
        }

    }

    public List getAll(int startIndex, int itemsPerPage) throws ECException {
        try {
            // A null filter is passed through unchanged to the three-argument overload.
            List list = getAll(startIndex, itemsPerPage, null);
            return list;

        } catch (Exception ex) {
            logger.error(ex);
            throw new ECException(ex);
        } finally {
            close();
        }
    }

    public List getAll(int startIndex, int itemsPerPage, String filter)
            throws ECException {
        try {

            // A new RequestEvent tells the inherited paged getAll which table and row type to
            // read.
            List list = getAll(new RequestEvent(), startIndex, itemsPerPage,
                    filter);

            return list;

        } catch (Exception ex) {
            logger.error(ex);
            throw new ECException(ex);
        } finally {
            close();
        }

    }

    public List getAll(Paging paging) throws ECException {
        try {

            List list = getAll(paging, null);

            return list;

        } catch (Exception ex) {
            logger.error(ex);
            throw new ECException(ex);
        } finally {
            close();
        }

    }

    public List getAll(Paging paging, String filter) throws ECException {
        try {

            // Only the start index and page size are taken from paging; its other settings are not
            // used here.
            List list = getAll(paging.getStartIndex(), paging.getItemsPerPage(),
                    filter);

            return list;

        } catch (Exception ex) {
            logger.error(ex);
            throw new ECException(ex);
        } finally {
            close();
        }

    }

    public List getAll(String filter) throws ECException {
        try {

            // An empty RequestEvent supplies the table and row type; the filter string goes to the
            // inherited getAll unchanged.
            List list = getAll(new RequestEvent(), filter);

            return list;

        } catch (Exception ex) {
            logger.error(ex);
            throw new ECException(ex);
        } finally {
            close();
        }

    }

    /**
     * Returns the mapping table's control keys that have no stored event yet, sorted ascending;
     * for example, keys b, a, c with c stored give [a, b].
     */
    public List getAvailableEvents() throws ECException {
        try {
            ArrayList list = new ArrayList();
            List all = getAll();
            Iterator iter = all.iterator();
            List allRequestevents = new ArrayList();
            // The loop body is empty; the update clause collects each stored event's name.
            for (; iter.hasNext(); allRequestevents.add(((RequestEvent) iter.next()).
                    getRequestEvent())) {
                ;
            }
            // Each control key not found among the stored names becomes a candidate, so an empty
            // table yields every key.
            for (Enumeration enumAv = m_objMappingTable.getControlKeys();
                    enumAv.hasMoreElements(); ) {
                String mapFileSessionId = (String) enumAv.nextElement();
                if (!allRequestevents.contains(mapFileSessionId)) {
                    list.add(mapFileSessionId);
                }
            }
            // Sorting goes through an array and the list is then refilled, keeping the same
            // ArrayList as the result.
            String a[] = (String[]) list.toArray(new String[0]);
            Arrays.sort(a);
            list.clear();
            for (int i = 0; i < a.length; i++) {
                list.add(a[i]);
            }

            return list;

        } catch (Exception e) {
            logger.error(e);
            throw new ECException(e);
        } finally {
            close();
        }
    }

    /**
     * Loads RequestEvent's class on first use and stores it in the static field.
     */
    public final Class getDataClass() {
        return requestEventClass == null ? requestEventClass =
                loadClass("com.ecommerce.data.RequestEvent") : requestEventClass;
    }

    /**
     * Counts events whose EVENT_CATEGORY equals category, appending a WHERE clause to
     * RequestEvent's count query.
     */
    public int getRequestEventsNumberOfCategory(String category) throws ECException {
        try {

            QueryObject qo = new QueryObject();
            List paraType = new ArrayList();
            List paraValue = new ArrayList();
            String sql = new RequestEvent().getCountSqlString();
            sql += " WHERE EVENT_CATEGORY=?";
            // Parameter types are passed as strings holding the java.sql.Types code, here INTEGER,
            // though the value itself is a String.
            paraType.add(Types.INTEGER + "");
            paraValue.add(category);
            qo.setQueryString(sql);
            qo.setParaTypes(paraType);
            qo.setParaValues(paraValue);
            int count = getQueryNumber(qo);
            return count;
        } catch (ECException ex) {
            // The fixed message reads "this application does not support the page access
            // management feature".
            String errorinfo = "该应用不支持页面访问管理功能！";
            // Only a message naming the table (after its first character) gives the fixed
            // message, logged here with the original exception.
            if (ex.getMessage().indexOf("REQUESTEVENTS") > 0) {
                logger.fatal(errorinfo, ex);
                throw new ECException(errorinfo);
            }
            // any other failure leaves with its own cause
            throw ex;
        } catch (Exception ex) {
            logger.error(ex);
            throw new ECException(ex);
        } finally {
            close();
        }
    }

    /**
     * Selects every column of the category's events, ordered by SORT_KEY, through the inherited
     * get with a QueryObject.
     */
    public List getRequestEventsOfCategory(String category) throws ECException {
        try {
            ParentObject po = new RequestEvent();
            QueryObject qo = new QueryObject();
            List paraType = new ArrayList();
            List paraValue = new ArrayList();
            String sql = po.getSelectAllSqlString();
            sql += " WHERE EVENT_CATEGORY=? ORDER BY SORT_KEY";
            paraType.add(Types.INTEGER + "");
            paraValue.add(category);
            qo.setQueryString(sql);
            qo.setParaTypes(paraType);
            qo.setParaValues(paraValue);
            List list = get(po, qo);
            return list;
        } catch (Exception ex) {
            logger.error(ex);
            throw new ECException(ex);
        } finally {
            close();
        }
    }

    /**
     * Same query as the unpaged version, but it is stored into the caller's Paging, which the
     * inherited get then pages through.
     */
    public List getRequestEventsOfCategory(String category, Paging paging) throws ECException {
        try {
            ParentObject po = new RequestEvent();
            QueryObject qo = new QueryObject();
            List paraType = new ArrayList();
            List paraValue = new ArrayList();
            String sql = po.getSelectAllSqlString();
            sql += " WHERE EVENT_CATEGORY=? ORDER BY SORT_KEY";
            paraType.add(Types.INTEGER + "");
            paraValue.add(category);
            qo.setQueryString(sql);
            qo.setParaTypes(paraType);
            qo.setParaValues(paraValue);
            // This replaces any query object the caller had set on paging.
            paging.setQueryObject(qo);
            List list = get(po, paging);
            return list;
        } catch (Exception ex) {
            logger.error(ex);
            throw new ECException(ex);
        } finally {
            close();
        }
    }

    public int getTotalNumber() throws ECException {
        try {
            RequestEvent po = new RequestEvent();
            // Counts all rows of RequestEvent's table by name, with no filter.
            int count = getTotalNumber(po.getTableName());
            return count;
        } catch (Exception ex) {
            logger.error(ex);
            throw new ECException(ex);
        } finally {
            close();
        }
    }

    /**
     * True when at least one REQUESTEVENTS row has the given EVENT_CATEGORY; only EVENT_ID is
     * selected for the existence check.
     */
    public boolean isCategoryHasEvents(String category) throws ECException {
        try {
            QueryObject qo = new QueryObject();
            List paraTypes = new ArrayList();
            List paraValues = new ArrayList();
            String sql = "SELECT EVENT_ID FROM REQUESTEVENTS WHERE EVENT_CATEGORY=?";
            paraTypes.add(Types.INTEGER + "");
            paraValues.add(category);
            qo.setQueryString(sql);
            qo.setParaTypes(paraTypes);
            qo.setParaValues(paraValues);
            boolean result = exists(qo);
            return result;
        } catch (Exception ex) {
            logger.error(ex);
            throw new ECException(ex);
        } finally {
            close();
        }
    }

    /**
     * The query is taken from param, with RequestEvent supplying the row type for results.
     */
    public List search(Paging param) throws ECException {
        try {
            List list = get(new RequestEvent(), param);
            return list;
        } catch (Exception ex) {
            logger.error(ex);
            throw new ECException(ex);
        } finally {
            close();
        }
    }

    /**
     * Runs the caller's QueryObject unpaged, mapping rows to RequestEvent.
     */
    public List search(QueryObject param) throws ECException {
        try {
            List list = get(new RequestEvent(), param);
            return list;
        } catch (Exception ex) {
            logger.error(ex);
            throw new ECException(ex);
        } finally {
            close();
        }
    }

     /**
      * Turns ClassNotFoundException into NoClassDefFoundError, an Error, so callers such as
      * getDataClass need no checked handling.
      */
     static Class loadClass(String className) {
         try{
             return Class.forName(className);
         } catch(ClassNotFoundException e){
             throw new NoClassDefFoundError(e.getMessage());
         }
     }


}
