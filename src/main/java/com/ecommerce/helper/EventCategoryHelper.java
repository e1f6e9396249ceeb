package com.ecommerce.helper;

import com.ecommerce.data.EventCategory;
import com.ecommerce.data.ParentObject;
import com.ecommerce.db.DatabaseManager;
import com.ecommerce.util.Configuration;
import com.ecommerce.util.ECException;
import com.ecommerce.util.Paging;
import com.ecommerce.util.QueryObject;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * <p>Description: Provide all category management related services.</p>
 */

public class EventCategoryHelper extends ParentHelper implements Cloneable {
  /**
   * Define logger
   */
  private final static Logger logger = Logger.getLogger(EventCategoryHelper.class);
  
  /**
   * Create an instance of EventCategoryHelper
   */
  public EventCategoryHelper() {
    super();

    // The default constructor configures its own broker from the data source, pool and provider
    // names in Configuration.
    this.getBroker().setDataSource(Configuration.get(
        "app.db.datasource"));
    this.getBroker().setDbPoolName(Configuration.get(
        "app.db.pool.name"));
    this.getBroker().setProviderName(Configuration.get(
        "app.db.providername"));
  }

  /**
   * Create an instance of EventCategoryHelper for a transaction
   *
   * @param db a DatabaseManager instance
   */
  public EventCategoryHelper(DatabaseManager db) {
    // This form takes an existing DatabaseManager so the helper can be used for a transaction.
    super(db);
  }

  /**
   * Return whether the category is the last level
   * @param categoryId String
   * @throws ECException
   * @return boolean
   */
  public boolean IsLastLevel(String categoryId) throws ECException {
    try {
      // Goes through get(String), so asking about id "0" may create the top category if it is
      // absent.
      EventCategory cate = (EventCategory) get(categoryId);
      return cate.isLastLevel();
    }
    catch (Exception ex) {
      logger.error(ex);
      throw new ECException(ex);
    }
    finally {
      close();
    }
  }

  /**
   * Delete the category
   *
   * @param id String
   * @throws ECException
   */
  public void _delete(String id) throws ECException {
    try {
      EventCategory category = new EventCategory();
      category.setPrimaryKey(id);
      // Only the primary key is set; the delete is driven by that key alone. This method opens no
      // transaction of its own, while delete(String) wraps it in one.
      _delete(category);
    }
    catch (Exception e) {
      logger.error(e);
      throw new ECException(e);
    }
    finally {
      close();
    }
  }

  /**
   * Add a category
   *
   * @param category EventCategory
   * @throws ECException
   * @return String
   */
  public String add(EventCategory category) throws ECException {
    try {
      startTransaction();
      // The key is generated before the root check because a level-1 category uses its own id as
      // root reference.
      String id = generateID(category);
      category.setPrimaryKey(id);
      //A first-level category is its own root
      if ("1".equals(category.
                                                       getCurrentLevel())) {
        category.setRootRef(id);
      }
      _add(category);
      commitTransaction();
      return id;
    }
    catch (Exception e) {
      logger.error(e);
      // Any failure during id generation or insert rolls back the whole add, so no half-written
      // category remains.
      rollbackTransaction();
      throw new ECException(e);
    }
  }

  /**
   * Delete a category
   *
   * @param id String
   * @throws ECException
   */
  public void delete(String id) throws ECException {
    try {
      startTransaction();
      // Runs the keyed delete inside the transaction started above and is rolled back on failure.
      _delete(id);
      commitTransaction();
    }
    catch (Exception e) {
      logger.error(e);
      rollbackTransaction();
      throw new ECException(e);
    }
  }

  /**
   * Get a category
   *
   * @param id String
   * @throws ECException
   * @return EventCategory
   */
  public EventCategory get(String id) throws ECException {
    try {
      EventCategory category = new EventCategory();
      category.setPrimaryKey(id);
      EventCategory result = (EventCategory) get(category);
      // When the lookup finds no row and the id is "0", the top category is created on demand with
      // parent "-1", root "0", level "0" and marked last level. Later lookups of "0" then find the
      // stored row instead of seeding it again.
      if (getDataSum() <= 0 && "0".equals(id)) {
        category.setParentId("-1"); //Top parent ID
        category.setRootRef("0"); //Root reference
        category.setCurrentLevel("0");
        category.setIsLastLevel("1");
        category.setDescription("");
        category.setCategoryName("网络应用系统");
        //Add the description information of the top parent
        _add(category);
        result = category;
      }
      return result;
    }
    catch (ECException ee) {
      ECException ecEx = (ECException) ee;
      //If table doesn't exist, tell user the truth
      if (ee.getMessage().indexOf("EVENTCATEGORYS") > 0) {
        logger.fatal("该应用不支持页面目录功能！", ecEx);
        throw new ECException("该应用不支持页面目录功能！");
      }
      // any other failure leaves with its own cause
      throw ee;
    }
    catch (Exception ex) {
      logger.error(ex);
      throw new ECException(ex);
    }
    finally {
      close();
    }
  }

  /**
   * Get all categories
   *
   * @throws ECException
   * @return List
   */
  public List getAll() throws ECException {
    try {
      // The cast selects the String overload. A bare null would match both getAll(Paging) and
      // getAll(String) and not compile.
      return getAll( (String) null);
    }
    catch (Exception ex) {
      logger.error(ex);
      throw new ECException(ex);
    }
    finally {
      close();
    }
  }

  /**
   * Get all categories
   *
   * @param start int
   * @param itemsPerPage int
   * @throws ECException
   * @return List
   */
  public List getAll(int start, int itemsPerPage) throws ECException {
    try {
      return getAll(start, itemsPerPage, null);
    }
    catch (Exception ex) {
      logger.error(ex);
      throw new ECException(ex);
    }
    finally {
      close();
    }
  }

  /**
   * Get all categories
   *
   * @param start int
   * @param itemsPerPage int
   * @param nodeId String
   * @throws ECException
   * @return List
   */
  public List getAll(int start, int itemsPerPage, String nodeId) throws ECException {
    try {
      EventCategory category = new EventCategory();
      return getAll(category, start, itemsPerPage, nodeId);
    }
    catch (Exception ex) {
      logger.error(ex);
      throw new ECException(ex);
    }
    finally {
      close();
    }
  }

  /**
   * Get all categories
   *
   * @param paging Paging
   * @throws ECException
   * @return List
   */
  public List getAll(Paging paging) throws ECException {
    try {
      // A null node id is passed through to the three-argument paged form.
      return getAll(paging, null);
    }
    catch (Exception ex) {
      logger.error(ex);
      throw new ECException(ex);
    }
    finally {
      close();
    }
  }

  /**
   * Get all categories
   *
   * @param paging Paging
   * @param nodeId String
   * @throws ECException
   * @return List
   */
  public List getAll(Paging paging, String nodeId) throws ECException {
    try {
      return getAll(paging.getStartIndex(), paging.getItemsPerPage(), nodeId);
    }
    catch (Exception ex) {
      logger.error(ex);
      throw new ECException(ex);
    }
    finally {
      close();
    }
  }

  /**
   * Get all categories
   *
   * @param nodeId String
   * @throws ECException
   * @return List
   */
  public List getAll(String nodeId) throws ECException {
    try {
      EventCategory category = new EventCategory();
      return getAll(category, nodeId);
    }
    catch (Exception ex) {
      logger.error(ex);
      throw new ECException(ex);
    }
    finally {
      close();
    }
  }

  /**
   * Get all the child categories save top parent and parent
   *
   * @param parentId String
   * @throws ECException
   * @return List
   */
  public List getAllChildren(String parentId) throws ECException {
    try {
      // Direct children come first in the list, followed by each child's descendants in child
      // order.
      List children = getChildren(parentId);
      //Only the direct children are expanded; appended descendants are already complete
      int childCount = children.size();
      for (int i = 0; i < childCount; i++) {
        EventCategory category = (EventCategory) children.get(i);
        /*
         * Every item may have niece, so we have to get out of the niece and
         * save to the chain.  Of course, we have to use the recursive
         * method
         */
        children.addAll(getAllChildren(category.getCategoryId()));
      }
      return children;
    }
    catch (Exception ex) {
      logger.error(ex);
      throw new ECException(ex);
    }
    finally {
      close();
    }
  }

  /**
   * Get the children of one category
   *
   * @param parentId String
   * @throws ECException
   * @return List
   */
  public List getChildren(String parentId) throws ECException {
    try {
      ParentObject cate = new EventCategory();
      String queryString = cate.getSelectAllSqlString() +
          " WHERE PARENT_ID=?";
      QueryObject query = new QueryObject();
      List paraTypes = new ArrayList();
      List paraValues = new ArrayList();
      // Type codes are stored as strings. PARENT_ID is bound as INTEGER, so parentId must be a
      // numeric string.
      paraTypes.add("" + Types.INTEGER);
      paraValues.add(parentId);
      query.setQueryString(queryString);
      query.setParaTypes(paraTypes);
      query.setParaValues(paraValues);
      List categories = get(cate, query);
      return categories;
    }
    catch (Exception ex) {
      logger.error(ex);
      throw new ECException(ex);
    }
    finally {
      close();
    }
  }

  /**
   * Get the data class
   *
   * @return Class
   */
  public final Class getDataClass() {
    return EventCategory.class;
  }

  /**
   * Return the parent of the category
   *
   * @param categoryId String
   * @throws ECException
   * @return EventCategory
   */
  public EventCategory getParent(String categoryId) throws ECException {
    try {
      EventCategory category = get(categoryId);
      EventCategory parent = get(category.getParentId());
      return parent;
    }
    catch (Exception ex) {
      logger.error(ex);
      throw new ECException(ex);
    }
    finally {
      close();
    }
  }

  /**
   * Get the path to the category
   *
   * @param categoryId String
   * @throws ECException
   * @return String
   */
  public String getPath(String categoryId) throws ECException {
    try {
      EventCategory category = get(categoryId);
      String path = "/" + category.getCategoryName();

      Hashtable seenParentIds = new Hashtable();
      // Walks upward until a parent id of "-1", which is what the top category "0" carries. For
      // example, category 5 "B" under 3 "A" under 0 gives "/<top name>/A/B".
      while (category.getParentId() != null && ! (category.getParentId().equals(
          "-1"))) {
        // Each parent id visited is recorded, so a cycle in PARENT_ID links stops the walk and
        // logs it instead of looping forever.
        if (seenParentIds.containsKey(category.getParentId())) {
          logger.fatal("获取Event栏目路径发现" + category.getCategoryName() + " ID=" +
                       category.getCategoryId() + "父节点中重复出现" +
                       category.getParentId());
          break;
        }
        else {
          seenParentIds.put(category.getParentId(), category.getParentId());
        }
        category = get(category.getParentId());
        path = "/" + category.getCategoryName() + path;
      }

      return path;
    }
    catch (Exception ex) {
      logger.error(ex);
      throw new ECException(ex);
    }
    finally {
      close();
    }
  }

  /**
   * Get the total number of categories
   *
   * @throws ECException
   * @return int
   */
  public int getTotalNumber() throws ECException {
    try {
      EventCategory category = new EventCategory();
      String tableName = category.getTableName();
      return getTotalNumber(tableName);
    }
    catch (Exception ex) {
      logger.error(ex);
      throw new ECException(ex);
    }
    finally {
      close();
    }
  }

  /**
   * Judge the existence of the children category
   *
   * @param parentId String
   * @throws ECException
   * @return boolean
   */
  public boolean hasChildren(String parentId) throws ECException {
    try {
      QueryObject query = new QueryObject();
      List paraTypes = new ArrayList();
      List paraValues = new ArrayList();
      String sqlStr =
          "SELECT CATEGORY_ID FROM EVENTCATEGORYS WHERE PARENT_ID=?";
      // Same binding rule as getChildren: parentId must be numeric for the INTEGER parameter.
      paraTypes.add("" + Types.INTEGER);
      paraValues.add(parentId);
      query.setQueryString(sqlStr);
      query.setParaTypes(paraTypes);
      query.setParaValues(paraValues);
      return exists(query);
    }
    catch (Exception ex) {
      logger.error(ex);
      throw new ECException(ex);
    }
    finally {
      close();
    }
  }

  /**
   * Get categories by paging object.
   *
   * @param paging Paging
   * @throws ECException
   * @return List
   */
  public List search(Paging paging) throws ECException {
    try {
      EventCategory category = new EventCategory();
      return get(category, paging);
    }
    catch (Exception ex) {
      logger.error(ex);
      throw new ECException(ex);
    }
    finally {
      close();
    }
  }

  /**
   * Get categories by query object
   *
   * @param query QueryObject
   * @throws ECException
   * @return List
   */
  public List search(QueryObject query) throws ECException {
    try {
      EventCategory category = new EventCategory();
      return get(category, query);
    }
    catch (Exception ex) {
      logger.error(ex);
      throw new ECException(ex);
    }
    finally {
      close();
    }
  }

  /**
   * Update category
   *
   * @param parent EventCategory
   * @throws ECException
   */
  public void updateAllChildren(EventCategory parent) throws ECException {
    try {
      List children = getChildren(parent.getPrimaryKey());
      for (int i = 0; i < children.size(); i++) {
        EventCategory category = (EventCategory) children.get(i);
        // The child's level is its parent's level plus one, so parent level "2" gives "3". A
        // non-numeric parent level throws NumberFormatException, which is wrapped in ECException.
        category.setCurrentLevel(String.valueOf(Integer.parseInt(parent.
            getCurrentLevel()) + 1));
        // Children inherit the parent's root reference. The level-1 case below overrides it with
        // the child's own key.
        category.setRootRef(parent.getRootRef());

        //A first-level category is its own root
        if ("1".equals(category.getCurrentLevel())) {
          category.setRootRef(category.getPrimaryKey());
        }

        _update(category);

        /*
         * Categories that are not the last level have children of their
         * own, which are updated by the same rule.
         */
        if (!category.isLastLevel()) {
          // Descent stops at categories flagged as last level, so their rows below are not
          // revisited.
          updateAllChildren(category);
        }
      }
    }
    catch (Exception e) {
      logger.error(e);
      throw new ECException(e);
    }
    finally {
      close();
    }
  }

  /**
   * Update isLastLevel status
   *
   * @param categoryId String
   * @param isLastLevel String
   * @throws ECException
   */
  public void updateIsLastLevelStatus(String categoryId, String isLastLevel) throws ECException {
    try {
      String sql = "UPDATE EVENTCATEGORYS SET IS_LAST_LEVEL=? WHERE CATEGORY_ID=?";
      // Both placeholders are bound as INTEGER, so isLastLevel and categoryId must be numeric
      // strings such as "1" or "0". Values are filled in placeholder order.
      int[] parameterTypes = new int[] {Types.INTEGER, Types.INTEGER};
      String[] parameterValues = new String[parameterTypes.length];
      parameterValues[0] = isLastLevel;
      parameterValues[1] = categoryId;
      getBroker().performPreparedSQL(sql, parameterValues,parameterTypes);
    }
    catch (Exception e) {
      logger.error(e);
      throw new ECException(e);
    }
    finally {
      close();
    }
  }
 
}
