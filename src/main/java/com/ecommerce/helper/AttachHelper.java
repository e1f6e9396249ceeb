package com.ecommerce.helper;

import com.ecommerce.data.Attach;
import com.ecommerce.data.ParentObject;
import com.ecommerce.db.DatabaseManager;
import com.ecommerce.util.Configuration;
import com.ecommerce.util.ECException;
import com.ecommerce.util.Paging;
import com.ecommerce.util.QueryObject;
import com.ecommerce.util.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.ListIterator;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Helper for attachment records and their properties, stored in ATTACHSCSK with TD_ID as the
 * record's primary key, CSM as the property name and CSZ as the value. One name may have several
 * rows.
 */
public class AttachHelper extends ParentHelper implements java.lang.Cloneable {

    private static final Logger logger;
    static Class attachHelperClass;
    static Class attachDataClass;

    /**
     * create a new instance
     */
    public AttachHelper() {
        // Only the no-argument constructor reads broker settings from Configuration; the others
        // pass theirs to ParentHelper.
        getBroker().setDataSource(Configuration.get("app.db.datasource"));
        getBroker().setDbPoolName(Configuration.get("app.db.pool.name"));
        getBroker().setProviderName(Configuration.get("app.db.providername"));
    }
    public AttachHelper(DatabaseManager paramDatabaseManager) {
        // invoke super class constructor
        super(paramDatabaseManager);

    }

    /**
     * constructor
     *
     * @param paramProviderName datasource name
     */
    public AttachHelper(String paramProviderName) {
        // invoke super class constructor
        super(paramProviderName);
    }

    /**
     * contructor with datasource, db pool name ,db provider
     *
     * @param paramDataSource datasource
     * @param paramDbPoolName datasource pool nam
     * @param paramProviderName datasource provider name
     */
    public AttachHelper(String paramDataSource, String paramDbPoolName,
            String paramProviderName) {
        super(paramDataSource, paramDbPoolName, paramProviderName);
    }

    /**
     * add a new attachment of parent object
     *
     * @param paramParentObject
     * @return result of the insert
     * @exception ECException
     */
    public int _add(ParentObject paramParentObject)
            throws ECException {
        // The base record is written first, and only its failure is thrown; it aborts before any
        // property row is written. Property failures below are only logged, so the returned count
        // says nothing about them.
        int count=0;
        try {
           count = super._add(paramParentObject);
        } catch (Exception e) {
            throw new ECException(e);
        }

        int[] types;
        // One type code per placeholder of the INSERT, in the same order as values: TD_ID, CSM,
        // CSZ.
        String values[] = new String[(types = new int[] {
                    -5, 12, 12
                }).length];
        String propName = null;
        Hashtable props;
        // Properties 1 and 2 are cleared after the loop. A failure reaching the outer catch skips
        // that and leaves them set.
        try {
            // Property 2 holds properties to insert. A String value adds one row; a String[] adds
            // one row per element, and an empty array adds none. A value of any other type fails
            // the cast and is logged, and the loop moves on to the next name.
            if ((props = (Hashtable) ((Attach) paramParentObject).getProp(2)) != null) {
                String sqlString = "INSERT INTO ATTACHSCSK (TD_ID,CSM,CSZ) VALUES(?,?,?)";
                values[0] = paramParentObject.getPrimaryKey();
                for (Enumeration enumeration = props.keys(); enumeration.hasMoreElements();) {

                    // values[0] keeps the primary key for every row. propName lives outside the loop
                    // so the log messages can name the failing property.
                    propName = values[1] = (String) enumeration.nextElement();
                    if (props.get(propName) instanceof String) {
                        values[2] = (String) props.get(propName);
                        getBroker().performPreparedSQL(sqlString, values, types);
                    } else
                    try {

                        String propValues[];
                        if ((propValues = (String[]) props.get(propName)) != null && propValues.length > 0) {

                            for (int l = 0; l < propValues.length; l++) {
                                values[2] = propValues[l];
                                getBroker().performPreparedSQL(sqlString, values, types);
                            }
                        }
                    }  catch (Exception e) {
                        logger.error("添加一组扩展属性:" + propName
                                + " 内部异常。" + e.getMessage(), e);
                    }
                }
            }

            ((Attach) paramParentObject).setProp(1, null);

            ((Attach) paramParentObject).setProp(2, null);
        }
        catch (Exception ex) {
            logger.error("添加扩展属性:" + propName + " 异常。" + ex.getMessage(), ex);
        } finally {
            close();
        }
        return count;
    }

    /**
     * delete the attachment of parent object by attachment id
     *
     * @param PRIMARYKEY primary key of attach record
     * @exception ECException
     */
    public void _delete(String PRIMARYKEY)
            throws ECException {
        // Builds an Attach carrying only the primary key for the base-class delete. Unlike
        // delete(String), this starts no transaction and removes no files.
        try {
            Attach attachData;
            (attachData = new Attach(getDataSource(),
                    getDbPoolName(),
                    getProviderName())).setPrimaryKey(PRIMARYKEY);
            // delete the attachment records at db linked
            _delete(attachData);

        } catch (Exception exception) {
            logger.error(exception);
            throw new ECException(exception);
        } finally {
            close();
        }
    }

    /**
     * update attachment info of parent object
     *
     * @param paramParentObject
     * @return int
     * @exception ECException
     */
    public int _update(ParentObject paramParentObject)
            throws ECException {
        int count = 0;
        try {
            // As in _add, only the base update's failure is thrown. Property statements are logged
            // on failure, and both property tables are cleared only when the outer catch was not
            // reached.
            count = super._update(paramParentObject);
        }catch (Exception e) {

            throw new ECException(e);
        }

        try {
            int[] types;
            // The three type codes follow the UPDATE's placeholder order (CSZ, TD_ID, CSM). So
            // here values[0] is the value, values[1] the record's primary key and values[2] the
            // property name.
            // The DELETE and INSERT below build their own arrays in their own order.
            String values[] = new String[(types = new int[] {
                        12, -5, 12
                    }).length];
            // Property 1 holds changed properties. A String value updates the existing rows of
            // that name; an UPDATE matches no row when the name has none, so it never adds one. A
            // String[] value replaces all rows of that name: delete first, then one insert per
            // element. An empty array just deletes.
            Hashtable changedProps = (Hashtable) ((Attach) paramParentObject).getProp(1);
            String sqlString1 = "DELETE ATTACHSCSK WHERE TD_ID=? AND CSM=?";
            String sqlString2 = "INSERT INTO ATTACHSCSK (TD_ID,CSM,CSZ) VALUES(?,?,?)";
            String sqlString3 = "UPDATE ATTACHSCSK SET CSZ=? WHERE TD_ID=? AND CSM=?";
            if (changedProps != null) {
                values[1] = paramParentObject.getPrimaryKey();

                for (Enumeration enumeration = changedProps.keys();
                        enumeration.hasMoreElements();) {

                    String propName = values[2] = (String) enumeration.nextElement();
                    if (changedProps.get(propName) instanceof String) {

                        values[0] = (String) changedProps.get(propName);
                        getBroker().performPreparedSQL(sqlString3, values, types);
                    } else {

                        getBroker().performPreparedSQL(sqlString1,
                                new String[]{
                                    values[1], values[2]
                                },
                                new int[]{
                                    -5, 12
                                });

                        String[] propValues;
                        if ((propValues = (String[]) changedProps.get(propName)) != null && propValues.length > 0) {

                            for (int k = 0; k < propValues.length; k++) {
                                values[0] = propValues[k];
                                getBroker().performPreparedSQL(sqlString2,
                                        new String[]{
                                            values[1], values[2], values[0]
                                        },
                                        new int[]{
                                            -5, 12, 12
                                        });
                            }
                        }
                    }
                }
            }

            Hashtable newProps;
            if ((newProps = (Hashtable) ((Attach) paramParentObject).getProp(2)) != null) {

                // Switches both values and types to INSERT order (TD_ID, CSM, CSZ), overwriting the
                // value the first loop left in values[0]. The two must always change together.
                types = new int[]{
                    -5, 12, 12
                };

                values[0] = paramParentObject.getPrimaryKey();
                for (Enumeration enumeration = newProps.keys(); enumeration.hasMoreElements();) {

                    String propName = values[1] = (String) enumeration.nextElement();
                    if (newProps.get(propName) instanceof String) {
                        values[2] = (String) newProps.get(propName);
                        getBroker().performPreparedSQL(sqlString2, values, types);
                    } else {


                        String propValues[];
                        if ((propValues = (String[]) newProps.get(propName)) != null && propValues.length > 0) {

                            for (int k = 0; k < propValues.length; k++) {
                                values[2] = propValues[k];
                                getBroker().performPreparedSQL(sqlString2, values, types);
                            }
                        }
                    }

                }
            }
            ((Attach) paramParentObject).setProp(1, null);
            ((Attach) paramParentObject).setProp(2, null);
        }catch (Exception e) {
            logger.error("更新扩展属性异常。" + e.getMessage(), e);
        } finally {
            close();
        }

        return count;
    }

    /*
     * return the java.lang.Class object associated with the class
     * name
     */
    static Class loadClass(String paramClassName) {
        // Turns the checked ClassNotFoundException into NoClassDefFoundError, so the static
        // initializer and getDataClass can use it without a throws clause.
        try {
            return Class.forName(paramClassName);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * delete the attachment of parent object by attachment id
     *
     * @param primaryKey primary key of attach record
     * @exception ECException
     */
    public void delete(String primaryKey)
            throws ECException {
        try {
            startTransaction();
            // The record is read before its row is deleted, because the directory path needs its
            // create day and attachment id.
            Attach attachData = get(primaryKey);
            // delete the attachment records at db linked
            _delete(primaryKey);
            // build the attach path file
            File createdDir = new File(Configuration.get("system.upload.attach.dir"),
                    attachData.getCreateDay());
            File attachedPathName = new File(createdDir, attachData.getAttachmentId());
            Utility.deleteDir(attachedPathName);
            // Commits only after both the row and the directory deletion succeeded. Any exception
            // rolls back and is rethrown as ECException.
            commitTransaction();
        } catch (Exception exception) {
            logger.error(exception);
            rollbackTransaction();
            throw new ECException(exception);
        }
    }

    /**
     * delete the attachment of parent object with condition
     *
     * @param refType reference type
     * @param refId id of parent object
     * @return void
     * @exception ECException
     */
    public void delete(String refType, String refId)
            throws ECException {
        try {
            List attachs = get(refType, refId);
            // Each record goes through delete(String), each in its own transaction. A failure
            // stops the loop and leaves earlier deletions in place. Blank arguments match nothing,
            // so nothing is deleted.
            for (int i = 0; i < attachs.size(); i++) {
                delete(((Attach) attachs.get(i)).getPrimaryKey());
            }
        } catch (Exception exception) {
            logger.error(exception);
            throw new ECException(exception);
        } finally {
            close();
        }
    }

    public Attach get(String PRIMARYKEY)
            throws ECException {
        try {
            Attach attachData;
            (attachData = new Attach(getDataSource(),
                    getDbPoolName(),
                    getProviderName())).setPrimaryKey(PRIMARYKEY);
            return (Attach) get(attachData);

        } catch (Exception exception) {
            logger.error("获取附件异常。", exception);
            throw new ECException(exception);
        } finally {
            close();
        }
    }

    public List get(String refType, String refId)
            throws ECException {
        try {
            QueryObject queryObject;
            List types = new ArrayList();
            List values = new ArrayList();
            Attach attach = new Attach(getDataSource(),
                    getDbPoolName(),
                    getProviderName());
            String whereClause = "";
            byte conditionCount = 0;


            // Only non-blank arguments become conditions, and conditionCount counts them so AND is
            // added only between two. The blank test trims, but the value is bound untrimmed.
            if (refType != null && refType.trim().length() > 0) {
                conditionCount++;
                whereClause = whereClause + " REF_TYPE=? ";
                // The type and value lists grow in step and must match the placeholder order.
                types.add("4");
                values.add(refType);
            }
            if (refId != null && refId.trim().length() > 0) {
                if (conditionCount > 0) {
                    whereClause += " AND ";
                }
                whereClause += " REF_ID=? ";
                types.add("4");
                values.add(refId);
                conditionCount++;
            }
            // With both arguments blank, an empty list is returned instead of querying every
            // record. For example, refType "x" with a blank refId gives only " REF_TYPE=? ".
            if (conditionCount > 0) {
                String sql = attach.getSelectAllSqlString() + " WHERE "
                        + whereClause;
                System.out.println(sql);
                (queryObject = new QueryObject()).setQueryString(sql);
                queryObject.setParaTypes(types);
                queryObject.setParaValues(values);
                return get(attach, queryObject);
            }
            return new ArrayList();
        }catch (Exception exception) {
            logger.error(exception);
            throw new ECException(exception);
        } finally {
            close();
        }
    }

    public List getAll()
            throws ECException {
        try {
            return getAll((String) null);
        } catch (Exception exception) {
            logger.error(exception);
            throw new ECException(exception);
        } finally {
            close();
        }
    }

    /**
     * get the attachment record items of starting index(from a database
     * table)
     *
     * @param startIndex
     * @param items
     * @return List Attach
     * @exception ECException
     */
    public List getAll(int startIndex, int items)
            throws ECException {
        try {
            return getAll(startIndex, items, null);
        } catch (Exception exception) {
            logger.error(exception);
            throw new ECException(exception);
        } finally {
            close();
        }
    }

    /**
     * get the attachment record items of starting index(from a database
     * table)
     *
     * @param startIndex
     * @param items
     * @param whereCondition
     * @return List Attach
     * @exception ECException
     */
    public List getAll(int startIndex, int items, String whereCondition)
            throws ECException {
        try {
            return getAll(new Attach(getDataSource(),getDbPoolName(),getProviderName()),
                    startIndex,
                    items,
                    whereCondition);
        } catch (Exception exception) {
            logger.error(exception);
            throw new ECException(exception);
        } finally {
            close();
        }
    }

    /**
     * get the attachment record items of starting index(from a database
     * table) according to specified paging information
     *
     * @param paging specified support attach_* records paging information
     * @return List Attach
     * @exception ECException
     */
    public List getAll(Paging paging)
            throws ECException {
        try {
            return getAll(paging, null);
        } catch (Exception exception) {
            logger.error(exception);
            throw new ECException(exception);
        } finally {
            close();
        }
    }

    /**
     * get the attachment record items of starting index(from a database
     * table) according to specified paging information and condition
     *
     * @param paging specified support attach_* records paging information
     * @param whereCondition where clause
     * @return List Attach
     * @exception ECException
     */
    public List getAll(Paging paging, String whereCondition)
            throws ECException {
        // A null paging throws NullPointerException, which is wrapped in ECException.
        try {
            return getAll(paging.getStartIndex(),
                    paging.getItemsPerPage(),
                    whereCondition);
        }
        catch (Exception exception) {
            logger.error(exception);
            throw new ECException(exception);
        } finally {
            close();
        }
    }

    /**
     * get the attachment record items of starting index(from a database
     * table)
     *
     * @param whereCondition whereCondition
     * @return List Attach
     * @exception ECException
     */
    public List getAll(String whereCondition)
            throws ECException {
        try {
            return getAll(new Attach(getDataSource(),
                    getDbPoolName(),
                    getProviderName()),
                    whereCondition);
        } catch (Exception exception) {
            logger.error(exception);
            throw new ECException(exception);
        } finally {
            close();
        }
    }

    /*
     * get data class
     */
    public final Class getDataClass() {
        // The Class is looked up on the first call and kept in a static field shared by all
        // instances.
        if (attachDataClass != null) {
            return attachDataClass;
        }

        return attachDataClass = loadClass("com.ecommerce.data.Attach");
    }

    /**
     * 数据交换标记：将父对象已存在的扩展属性存放到hashable中
     *
     * @param attach Attach 附件对象
     * @return Hashtable
     */
    public Hashtable getProp(Attach attach)
    {
        // Returns every stored property of the record as name -> String[], one element per row in
        // fetch order. For example, rows (color, red), (color, blue), (size, L) give color=[red,
        // blue] and size=[L]. Values are always arrays, so handing this table back as property 1
        // makes _update replace rows rather than update them. A null primary key gives an empty
        // table without a query. Errors are logged and whatever was read so far is returned.
        Hashtable hashtable = new Hashtable();
        int[] types = new int[] { -5 };
        String[] values = new String[types.length];
        try {
            if ((values[0] = attach.getPrimaryKey()) != null) {
                String sqlString = "SELECT CSM,CSZ FROM ATTACHSCSK WHERE TD_ID=?";
                getBroker().performPreparedSQL(sqlString, values, types);

                // values is reused for each fetched row: values[0] is CSM and values[1] is CSZ, in
                // the SELECT's column order.
                while ((values = getBroker().fetchNextRow()) != null) {

                    if (hashtable.containsKey(values[0]))
                    {

                        String[] arrayString = (String[]) hashtable.get(values[0]);
                        java.util.List arraylist;
                        (arraylist = new ArrayList(arrayString.length + 1)).addAll(Arrays.asList(arrayString));
                        arraylist.add(values[1]);
                        hashtable.put(values[0], (String[])arraylist.toArray(new String[0]));

                    } else {

                        hashtable.put(values[0], new String[]{values[1]});
                    }
                }
            }
        } catch (Exception exception) {
            logger.error("获取数据交换扩展属性异常：" + exception.getMessage(), exception);
        } finally {
            closeWithNoException();
        }
        return hashtable;
    }

    /**
     * get the total counts numbers of attach_* table
     *
     * @return int
     * @exception ECException
     */
    public int getTotalNumber()
            throws ECException {
        try {
            return getTotalNumber((new Attach(getDataSource(), getDbPoolName(), getProviderName())).getTableName());
        } catch (Exception exception) {
            logger.error(exception);
            throw new ECException(exception);
        } finally {
            close();
        }
    }

    /**
     * get Attach table records according to paging information
     * @param paging Paging
     * @return List
     * @exception ECException
     */
    public List search(Paging paging)  throws ECException {
        try{
            return get(new Attach(getDataSource(),getDbPoolName(), getProviderName()),paging);
        } catch (Exception exception) {
            logger.error(exception);
            throw new ECException(exception);
        } finally {
             close();
        }
    }

    public List search(QueryObject queryObject)
            throws ECException {
        try {
            return get(new Attach(getDataSource(),
                    getDbPoolName(),
                    getProviderName()),
                    queryObject);
        }catch (Exception exception) {
            logger.error(exception);
            throw new ECException(exception);
        } finally {
            close();
        }
    }

    /**
     * split each attach link into create day, attachment id and file name;
     * records whose link has not exactly three parts are deleted
     */
    public void spilitFromAttachLink()
            throws ECException {
        // The full list is read once, before any record is changed.
        try {
            List attachs;
            for (ListIterator attachIterator = (attachs = getAll()).listIterator();
                    attachIterator.hasNext();) {
                Attach attach;
                String attachLink;
                StringTokenizer linkTokens;
                int tokenCount;
                // StringTokenizer drops empty tokens, so "/d1/a7/f.txt" and "d1//a7/f.txt" both
                // split into d1, a7 and f.txt. A null link throws and stops the loop with
                // ECException; records already updated or deleted stay that way.
                if ((tokenCount = (linkTokens = new StringTokenizer(attachLink = (attach = (Attach) attachIterator.
                        next()).getAttachLink(), "/")).countTokens()) == 3) {
                    String createDay = linkTokens.nextToken().trim();
                    String attachmentId = linkTokens.nextToken().trim();
                    String fileName = linkTokens.nextToken().trim();
                    attach.setCreateDay(createDay);
                    attach.setAttachmentId(attachmentId);
                    attach.setFileName(fileName);
                    _update(attach);
                } else {
                    // A link not in exactly three parts removes the record.
                    _delete(attach.getAttachId());
                }
            }
        } catch (Exception ex) {
            logger.error(ex);
            throw new ECException(ex);
        } finally {
            close();
        }
    }

    // logger
    static {
        // The logger is named after this class; the Class is also cached in attachHelperClass.
        logger = Logger.getLogger(attachHelperClass !=
                null ? attachHelperClass : (attachHelperClass =
                loadClass("com.ecommerce.helper.AttachHelper")));
    }
}
