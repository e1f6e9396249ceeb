/*
 * Reads and writes news categories kept as a tree in NEWSCATEGORYS, where each row points to its
 * parent through PARENT_ID. Almost every public method hands a key-only or empty NewsCategory,
 * plus an optional QueryObject, to ParentHelper's get, getAll, _add, _update, _delete or exists
 * calls. Failures are logged and rethrown as ECException. Most methods call close() in a finally
 * block, while add and delete instead open a transaction and commit or roll it back. The tree
 * methods walk parent and child links through repeated single-record and child queries.
 */
package com.ecommerce.helper;

import com.ecommerce.data.NewsCategory;
import com.ecommerce.data.ParentObject;
import com.ecommerce.db.DatabaseManager;
import com.ecommerce.util.Configuration;
import com.ecommerce.util.ECException;
import com.ecommerce.util.Paging;
import com.ecommerce.util.QueryObject;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 功能：新闻栏目管理类
 */
public class NewsCategoryHelper extends ParentHelper implements Cloneable {
    private static final Logger logger = Logger.getLogger(NewsCategoryHelper.class);

    /**
     * 构造器
     */
    public NewsCategoryHelper() {
        // Points the inherited broker at the data source, pool and provider named by three
        // configuration keys; the other constructor skips this and hands its broker to super.
        getBroker().setDataSource(Configuration.get("app.db.datasource"));
        getBroker().setDbPoolName(Configuration.get("app.db.pool.name"));
        getBroker().setProviderName(Configuration.get("app.db.providername"));
    }

    public NewsCategoryHelper(DatabaseManager broker) {
        super(broker);
    }

    /**
     * 判断栏目是否是最后一级。
     *
     * @param cateId 栏目ID
     * @return 如果是最后一级，返回true，否则，返回false
     */
    public boolean IsLastLevel(String cateId) throws ECException {
        try {
            // The lookup goes through get(String), which already closes in its own finally, so
            // close() runs once there and again here.
            return get(cateId).isLastLevel();
        } catch (Exception ex) {
            logger.error(ex);
            throw new ECException(ex);
        } finally {
            close();
        }
    }

    /**
     * 删除ID为primaryKey的记录，无事务的删除操作。
     *
     * @param primaryKey 主键
     */
    public void _delete(String primaryKey) throws ECException {
        try {
            // Only the primary key is set, so the base _delete finds the row by key alone. No
            // transaction is opened here; delete(String) supplies one.
            NewsCategory category = new NewsCategory();
            category.setPrimaryKey(primaryKey);
            _delete(category);
        } catch (Exception ex) {
            logger.error(ex);
            throw new ECException(ex);
        } finally {
            close();
        }
    }

    /**
     * 重载add方法，该方法带返回主键ID，它将首先生成主键，并将其传进NewsCategory对象后，
     * 调用_add进行插入操作，然后将生成的ID返回。
     * 如果遇到异常，该方法将抛出一个ECException。
     *
     * @param category 新对象
     * @return 返回新对象的ID
     */
    public String add(NewsCategory category) throws ECException {
        try {
            // Key generation and insert happen inside one transaction, so a failure in either step
            // reaches the rollback below.
            startTransaction();
            String primaryKey = generateID(category);
            category.setPrimaryKey(primaryKey);
            // A level-1 category is its own root: with generated key K, ROOT_REF becomes K. At any
            // other level, ROOT_REF keeps whatever the caller set before add.
            if ("1".equals(category.getCurrentLevel())) {
                category.setRootRef(primaryKey);
            }
            _add(category);
            commitTransaction();
            return primaryKey;
        } catch (Exception ex) {
            logger.error(ex);
            rollbackTransaction();
            throw new ECException(ex);
        }
    }

    public void delete(String primaryKey) throws ECException {
        try {
            startTransaction();
            // Wraps the non-transactional _delete(String) so that a failure rolls back instead of
            // leaving partial work.
            _delete(primaryKey);
            commitTransaction();
        } catch (Exception e) {
            logger.error(e);
            rollbackTransaction();
            throw new ECException(e);
        }
    }

    public NewsCategory get(String primaryKey) throws ECException {
        try {
            NewsCategory category = new NewsCategory();
            category.setPrimaryKey(primaryKey);
            // The key-only object serves as the lookup template, and the base get's result is cast
            // back to NewsCategory.
            return (NewsCategory) get(category);
        } catch (Exception ex) {
            logger.error(ex);
            throw new ECException(ex);
        } finally {
            close();
        }
    }

    /**
     * 重载getAll()，该方法返回所有NewsCategory类对象的集合。
     *
     * @see #getAll(String strAttName) 参看getAll(String strAttName)方法
     */
    public List getAll() throws ECException {
        try {
            // The String cast selects the getAll(String) overload; a bare null would also match
            // getAll(Paging).
            return getAll((String) null);
        } catch (Exception ex) {
            logger.error(ex);
            throw new ECException(ex);
        } finally {
            close();
        }
    }

    /**
     * 重载getAll()，该方法返回从startIndex开始的itemsPerPage条记录。
     *
     * @see #getAll(String strAttName) 参看getAll(String strAttName)方法
     */
    public List getAll(int startIndex, int itemsPerPage)
            throws ECException {
        try {
            // A null primaryKeyAttributeName is passed straight through to the base paged query.
            return getAll(startIndex, itemsPerPage, null);
        } catch (Exception ex) {
            logger.error(ex);
            throw new ECException(ex);
        } finally {
            close();
        }
    }

    /**
     * 重载getAll()，该方法返回从startIndex开始的itemsPerPage条记录。
     *
     * @see #getAll(String strAttName) 参看getAll(String strAttName)方法
     */
    public List getAll(int startIndex, int itemsPerPage, String primaryKeyAttributeName)
            throws ECException {
        try {
            NewsCategory category = new NewsCategory();
            // The empty NewsCategory only tells the base getAll which class and table to page
            // over.
            return getAll(category, startIndex, itemsPerPage, primaryKeyAttributeName);
        } catch (Exception ex) {
            logger.error(ex);
            throw new ECException(ex);
        } finally {
            close();
        }
    }

    /**
     * 重载getAll()，该方法返回分页信息定义的记录。
     *
     * @see #getAll(Paging page, String strAttName) 参看getAll(Paging page, String strAttName)方法
     */
    public List getAll(Paging page) throws ECException {
        try {
            return getAll(page, null);
        } catch (Exception ex) {
            logger.error(ex);
            throw new ECException(ex);
        } finally {
            close();
        }
    }

    /**
     * 重载getAll()，该方法返回分页信息定义的记录。
     *
     * @see #getAll(int startIndex, int itemsPerPage, String primaryKeyAttributeName)
     */
    public List getAll(Paging page, String strAttName)
            throws ECException {
        try {
            // Unpacks the Paging into start index and page size. A null page raises
            // NullPointerException here, which the catch turns into ECException.
            return getAll(page.getStartIndex(), page.getItemsPerPage(), strAttName);
        } catch (Exception ex) {
            logger.error(ex);
            throw new ECException(ex);
        } finally {
            close();
        }
    }

    /**
     * 重载getAll()，该方法返回所有NewsCategory类对象的集合。
     */
    public List getAll(String strAttName) throws ECException {
        try {
            NewsCategory category = new NewsCategory();
            return getAll(category, strAttName);
        } catch (Exception ex) {
            logger.error(ex);
            throw new ECException(ex);
        } finally {
            close();
        }
    }

    /**
     * 得到主键值为primaryKey的所有子结点。
     *
     * @param primaryKey 主键值。
     * @return List 所有子结点对象的列表
     */
    public List getAllChildren(String primaryKey) throws ECException {
        try {
            List children = getChildren(primaryKey);
            // 只遍历直接子节点，更深的节点由递归调用收集
            int len = children.size();
            // len is fixed before the loop, so descendants appended to the list are not visited
            // again by this loop. Example: root R has children A and B, and A has child A1.
            // children starts as [A, B]; i=0 appends getAllChildren(A) = [A1]; i=1 appends
            // nothing. The result is [A, B, A1]: direct children in SORT_BY order, then each
            // child's subtree in turn.
            for (int i = 0; i < len; i++) {
                List descendants = getAllChildren(((NewsCategory) children.get(i)).getCateId());
                children.addAll(descendants);
            }
            return children;
        } catch (Exception ex) {
            logger.error(ex);
            throw new ECException(ex);
        } finally {
            close();
        }
    }

    /**
     * 重载getChildren()，该方法返回所有父节点ID为parentId的子节点列表。
     *
     * @param parentId 父节点ID
     * @return List 对象列表。
     */
    public List getChildren(String parentId) throws ECException {
        try {
            ParentObject category = new NewsCategory();
            // parentId is bound to the placeholder rather than concatenated into the SQL.
            String strSQL = category.getSelectAllSqlString() + " WHERE PARENT_ID=? ORDER BY SORT_BY";
            QueryObject query = new QueryObject();
            List paraTypes = new ArrayList();
            List paraValues = new ArrayList();

            // Type and value entries pair up by position, one pair per placeholder.
            paraTypes.add("4");
            paraValues.add(parentId);

            query.setQueryString(strSQL);
            query.setParaTypes(paraTypes);
            query.setParaValues(paraValues);
            return get(category, query);
        } catch (Exception ex) {
            logger.error(ex);
            throw new ECException(ex);
        } finally {
            close();
        }
    }

    /**
     * 得到父节点ID为parentId、DEPT_ID为permissionId的子节点。
     *
     * @param permissionId 权限ID（对应DEPT_ID）
     * @param parentId     父节点ID
     * @return List 对象的列表
     */
    public List getChildren(String permissionId, String parentId) throws ECException {
        try {
            ParentObject category = new NewsCategory();
            String strSQL = category.getSelectAllSqlString() + " WHERE PARENT_ID=? AND DEPT_ID=? ORDER BY SORT_BY";
            QueryObject query = new QueryObject();
            List paraTypes = new ArrayList();
            List paraValues = new ArrayList();

            // Binding order follows the placeholders, PARENT_ID first and DEPT_ID second, which is
            // the reverse of the parameter order in the method signature.
            paraTypes.add("4");
            paraValues.add(parentId);

            paraTypes.add("4");
            paraValues.add(permissionId);

            query.setQueryString(strSQL);
            query.setParaTypes(paraTypes);
            query.setParaValues(paraValues);
            return get(category, query);
        } catch (Exception ex) {
            logger.error(ex);
            throw new ECException(ex);
        } finally {
            close();
        }
    }

    /**
     * Names NewsCategory as this helper's data class; final, so subclasses keep it.
     */
    public final Class getDataClass() {
        return NewsCategory.class;
    }

    /**
     * 根据记录的主键，得到它的父结点。
     *
     * @param primaryKey String 主键
     * @return NewsCategory 父结点对象
     */
    public NewsCategory getParent(String primaryKey) throws ECException {
        try {
            NewsCategory category = get(primaryKey);
            // Makes two separate lookups: first the record, then the record keyed by its
            // PARENT_ID.
            NewsCategory parent = get(category.getParentId());
            return parent;
        } catch (Exception ex) {
            logger.error(ex);
            throw new ECException(ex);
        } finally {
            close();
        }
    }

    /**
     * 得到从根结点开始到本结点的路径
     * 如果父节点链中出现重复的节点，记录fatal日志并停止向上查找
     *
     * @param cateId 栏目ID
     * @return 栏目的路径
     */
    public String getPath(String cateId) throws ECException {
        try {
            NewsCategory category = get(cateId);
            // The path starts at the requested node, and each ancestor's name is prepended.
            // Example: C under B under root A, where A's parent is "-1": "/C", then "/B/C", then
            // "/A/B/C".
            String path = "/" + category.getCateName();
            // Used as a set of parent ids already followed, with each id stored as both key and
            // value.
            Hashtable seenParentIds = new Hashtable();
            // The walk ends at a null parent or at "-1", which marks a top-level category.
            while (category.getParentId() != null && !category.getParentId().equals("-1")) {
                // On a repeated parent the walk breaks and returns the path built so far. The
                // starting id is never added to the set, so with A→B→A it returns "/A/B/A".
                if (seenParentIds.containsKey(category.getParentId())) {
                    logger.fatal("获取栏目路径发现" + category.getCateName() + " ID=" + category.getCateId() + "父节点中重复出现" + category.getParentId());
                    break;
                }
                seenParentIds.put(category.getParentId(), category.getParentId());
                category = get(category.getParentId());
                path = "/" + category.getCateName() + path;
            }
            return path;
        } catch (Exception ex) {
            logger.error(ex);
            throw new ECException(ex);
        } finally {
            close();
        }
    }

    public int getTotalNumber() throws ECException {
        try {
            NewsCategory dummy = new NewsCategory();
            // The dummy instance only provides the table name for the base count.
            return getTotalNumber(dummy.getTableName());
        } catch (Exception ex) {
            logger.error(ex);
            throw new ECException(ex);
        } finally {
            close();
        }
    }

    public boolean hasChildren(String primaryKey) throws ECException {
        try {
            QueryObject qo = new QueryObject();
            List paraTypes = new ArrayList();
            List paraValues = new ArrayList();
            // The base exists check runs on this direct query against NEWSCATEGORYS. Only direct
            // children (rows whose PARENT_ID is the key) are considered.
            String subQuery = "SELECT CATE_ID FROM NEWSCATEGORYS WHERE PARENT_ID=?";
            paraTypes.add("4");
            paraValues.add(primaryKey);

            qo.setQueryString(subQuery);
            qo.setParaTypes(paraTypes);
            qo.setParaValues(paraValues);
            return exists(qo);
        } catch (Exception ex) {
            logger.error(ex);
            throw new ECException(ex);
        } finally {
            close();
        }
    }

    public List search(Paging page) throws ECException {
        try {
            // Pages over all categories, using an empty NewsCategory as the row template.
            return get(new NewsCategory(), page);
        } catch (Exception ex) {
            logger.error(ex);
            throw new ECException(ex);
        } finally {
            close();
        }
    }

    public List search(QueryObject qo) throws ECException {
        try {
            // The caller's QueryObject supplies the SQL and its parameter lists, and an empty
            // NewsCategory serves as the row template.
            return get(new NewsCategory(), qo);
        } catch (Exception ex) {
            logger.error(ex);
            throw new ECException(ex);
        } finally {
            close();
        }
    }

    /**
     * 修改父节点为parent.getPrimaryKey()的所有下级节点的ROOT_REF和CURRENT_LEVEL字段
     *
     * @param parent 要改变ROOT_REF和CURRENT_LEVEL的节点的父节点
     */
    public void updateAllChildren(NewsCategory parent) throws ECException {
        try {
            // Only direct children are fetched here; deeper levels are reached by the recursive
            // call below.
            List children = getChildren(parent.getPrimaryKey());
            for (int i = 0; i < children.size(); i++) {
                NewsCategory child = (NewsCategory) children.get(i);
                // The child's level is one more than the parent's, parsed as an int: parent "2"
                // gives child "3". A non-numeric parent level throws NumberFormatException, which
                // surfaces as ECException.
                child.setCurrentLevel(String.valueOf(Integer.parseInt(parent.getCurrentLevel()) + 1));
                // Children inherit the parent's ROOT_REF, so a whole subtree shares its top-level
                // ancestor's key.
                child.setRootRef(parent.getRootRef());
                //一级栏目的ROOT_REF为其自身
                if ("1".equals(child.getCurrentLevel()))
                    child.setRootRef(child.getPrimaryKey());
                // Each child is saved before its own children are visited, and no transaction is
                // opened in this method.
                _update(child);
                // Recursion is skipped for children flagged as last level, so descendants are
                // reached only through nodes whose IS_LAST_LEVEL flag is false.
                if (!child.isLastLevel()) {
                    updateAllChildren(child);
                }
            }
        } catch (Exception e) {
            logger.error(e);
            throw new ECException(e);
        } finally {
            close();
        }

    }

    public void updateIsLastLevelStatus(String cateId, String isLastLevel) throws ECException {
        try {
            // Writes the flag directly through the broker with prepared SQL, bypassing the
            // data-object layer used elsewhere.
            String sql = "UPDATE NEWSCATEGORYS SET IS_LAST_LEVEL=? WHERE CATE_ID=?";
            // The types array sets the parameter count, and parms must follow placeholder order:
            // the flag first, then the category id.
            int[] types = new int[]{4, 4};
            String[] parms = new String[types.length];
            parms[0] = isLastLevel;
            parms[1] = cateId;
            getBroker().performPreparedSQL(sql, parms, types);
        } catch (Exception e) {
            logger.error(e);
            throw new ECException(e);
        } finally {
            close();
        }
    }
}
