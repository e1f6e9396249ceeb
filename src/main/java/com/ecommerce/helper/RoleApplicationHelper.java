/*
 * Reads and writes the links between roles and applications held in the ROLEAPPLICATIONS table.
 * Single-record and list operations build a RoleApplication template and hand it to the
 * ParentHelper generic get, delete and getAll methods. Role-specific deletes and lookups instead
 * send parameterized SQL through the broker, cast to DatabaseManager. Each method that touches the
 * database logs any exception, rethrows it wrapped in ECException and calls close in a finally
 * block. The public delete and deleteRoleApps run their underscore counterparts between
 * startTransaction and commitTransaction, and roll back if anything fails.
 */
package com.ecommerce.helper;

import com.ecommerce.data.Application;
import com.ecommerce.data.RoleApplication;
import com.ecommerce.db.DatabaseManager;
import com.ecommerce.util.Configuration;
import com.ecommerce.util.ECException;
import com.ecommerce.util.Paging;
import com.ecommerce.util.QueryObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * <p>Title: RoleApplicationHelper</p>
 * <p>Description: 角色与业务系统关联Helper</p>
 */

public class RoleApplicationHelper extends ParentHelper implements Cloneable  {
  private static final Logger logger = Logger.getLogger(RoleApplicationHelper.class);
  public RoleApplicationHelper() {
  }

  /**
   * The broker given here is what getBroker returns later. The SQL methods cast it to
   * DatabaseManager, and a failed cast surfaces as ECException.
   */
  public RoleApplicationHelper(DatabaseManager broker) {
    super(broker);
  }

  /**
   * Runs without opening a transaction of its own; delete wraps it in one.
   */
  public void _delete(String objectId) throws ECException {
    try {
      RoleApplication rap = new RoleApplication();
      rap.setPrimaryKey(objectId);
      super._delete(rap);
    }
    catch(Exception ex) {
      logger.error(ex);
      throw new ECException(ex);
    }
    finally {
      this.close();
    }
  }

  /**
   * 删除某一角色的所有角色与业务系统关联，事务处理
   * @param roleId String
   * @throws ECException
   */
  public void _deleteRoleApps(String roleId) throws ECException {
    try {
      // Removes every link of the role in one statement, with no transaction of its own;
      // deleteRoleApps supplies one.
      String strQuery = "DELETE FROM ROLEAPPLICATIONS WHERE ROLE_ID=?";
      int[] paraTypes = new int[]{4};
      // The value array is sized from the type array, so each placeholder has exactly one type
      // code and one value at the same index.
      String[] paraValues =new String[paraTypes.length];
      paraValues[0] = roleId;
      ( (DatabaseManager) getBroker()).
          performPreparedSQL(strQuery, paraValues,paraTypes);
    }
    catch(Exception ex) {
      logger.error(ex);
      throw new ECException(ex);
    } finally {
      this.close();
    }
  }

  /**
   * Transactional wrapper around _delete: on any failure it rolls back and rethrows the exception
   * as ECException.
   */
  public void delete(String objectId) throws ECException {
    try {
      startTransaction();
      _delete(objectId);
      commitTransaction();
    }
    catch(Exception ex) {
      logger.error(ex);
      rollbackTransaction();
      throw new ECException(ex);
    }
  }

  /**
   * 解除指定角色与指定业务系统关联
   * @param roleId String
   * @param appId String
   * @throws ECException
   */
  public void deleteRoleApp(String roleId, String appId) throws ECException {
    try {
      // Removes only the single role/application pair. Both ids are bound in placeholder order,
      // role first, and no transaction is started here.
      String strQuery = "DELETE FROM ROLEAPPLICATIONS WHERE ROLE_ID=? AND APP_ID=?";
      int[] paraTypes = new int[]{4, 4};
      String[] paraValues =new String[paraTypes.length];
      paraValues[0] = roleId;
      paraValues[1] = appId;
      ( (DatabaseManager) getBroker()).
          performPreparedSQL(strQuery, paraValues,paraTypes);
    }
    catch(Exception ex) {
      logger.error(ex);
      throw new ECException(ex);
    } finally {
      this.close();
    }
  }

  /**
   * 删除某一角色的所有角色与业务系统关联
   * @param roleId String
   * @throws ECException
   */
  public void deleteRoleApps(String roleId) throws ECException {
    try {
      startTransaction();
      _deleteRoleApps(roleId);
      commitTransaction();
    }
    catch(Exception ex) {
      logger.error(ex);
      rollbackTransaction();
      throw new ECException(ex);
    }
  }

  public RoleApplication get(String objectId) throws ECException {
    RoleApplication roleApp = null;
    try {
      RoleApplication rap = new RoleApplication();
      rap.setPrimaryKey(objectId);
      roleApp = (RoleApplication) super.get(rap);
    }
    catch(Exception ex) {
      logger.error(ex);
      throw new ECException(ex);
    }
    finally {
      this.close();
    }
    return roleApp;
  }

  /**
   * 获取指定角色可访问的业务系统编号，代表其平台权限
   * @param roleId String：指定角色
   * @return List
   * @throws ECException
   */
  public List getAccessableAppIdsOfRole(String roleId) throws ECException{
    List ret = null;
    try{
      ret = new ArrayList();
      List appIds = getAppIdsOfRole(roleId);
      // A setting of "0" makes the result the concatenation of what ApplicationHelper reports
      // accessible for each directly linked application. Any other value, or null, returns only
      // the direct links. For example, a role linked to A and B under "0" yields A's accessible
      // ids followed by B's, with duplicates kept because ArrayList.addAll does not merge them.
      String method = Configuration.get("system.role.application.authorization.method");
      if("0".equals(method)){
        ApplicationHelper appHelper = new ApplicationHelper();
        for(int i=0; i< appIds.size(); i++){
          ret.addAll(appHelper.getAccessableAppIds((String)appIds.get(i)));
        }
      }else{
        // In this branch the returned list is the one getAppIdsOfRole built, not the empty list
        // created above.
        ret = appIds;
      }

    }catch(Exception e){
      logger.error("获取角色可访问的应用扩展异常！", e);
      throw new ECException(e);
    } finally{
      this.close();
    }
    return ret;
  }

  /**
   * 获取指定角色可访问的业务系统，代表其平台权限
   * @param roleId String:指定角色
   * @return List
   * @throws ECException
   */
  public List getAccessableAppsOfRole(String roleId) throws ECException {
    List ret = null;
    try{
      ret = new ArrayList();
      List apps = getAppsOfRole(roleId);
      // This is the same configuration switch as in getAccessableAppIdsOfRole, but it works on
      // Application objects. Under "0", each linked application's id is expanded through
      // ApplicationHelper.getAccessableApps.
      String method = Configuration.get("system.role.application.authorization.method");
      if("0".equals(method)){
        ApplicationHelper appHelper = new ApplicationHelper();
        for (int i = 0; i < apps.size(); i++){
          ret.addAll(appHelper.getAccessableApps( ( (Application) apps.get(i)).
              getAppId()));
        }
      }else{
        ret = apps;
      }

    }catch(Exception e){
      logger.error("获取角色可访问的应用扩展异常！", e);
      throw new ECException(e);
    }finally{
      this.close();
    }
    return ret;
  }

  public List getAll() throws ECException {
    List ret = null;
    try {
      // The cast selects getAll(String) over getAll(Paging); an uncast null would match both and
      // fail to compile. The null condition is passed on to the parent unchanged.
      ret = getAll((String) null);
    }
    catch(Exception ex) {
      logger.error(ex);
      throw new ECException(ex);
    }
    finally {
      this.close();
    }
    return ret;
  }

  public List getAll(int startIndex, int itemsPerPage) throws ECException {
    List ret = null;
    try {
      ret = getAll(startIndex, itemsPerPage, null);
    }
    catch(Exception ex) {
      logger.error(ex);
      throw new ECException(ex);
    }
    finally {
      this.close();
    }
    return ret;
  }

  public List getAll(int startIndex, int itemsPerPage, String condition) throws
      ECException {
    List ret = null;
    try {
      ret = super.getAll(new RoleApplication(), startIndex, itemsPerPage,
                         condition);
    }
    catch(Exception ex) {
      logger.error(ex);
      throw new ECException(ex);
    }
    finally {
      this.close();
    }
    return ret;
  }

  public List getAll(Paging paging) throws ECException {
    List ret = null;
    try {
      // Here null binds to the String parameter, since getAll(Paging, String) is the only
      // two-argument overload taking a Paging.
      ret = getAll(paging, null);
    }
    catch(Exception ex) {
      logger.error(ex);
      throw new ECException(ex);
    }
    finally {
      this.close();
    }
    return ret;
  }

  public List getAll(Paging paging, String condition) throws ECException {
    List ret = null;
    try {
      // Unpacks the Paging into a start index and page size, then delegates to the three-argument
      // form, so both paging styles reach the same parent query.
      ret = getAll(paging.getStartIndex(), paging.getItemsPerPage(), condition);
    }
    catch(Exception ex) {
      logger.error(ex);
      throw new ECException(ex);
    }
    finally {
      this.close();
    }
    return ret;
  }

  public List getAll(String condition) throws ECException {
    List ret = null;
    try {
      ret = super.getAll(new RoleApplication(), condition);
    }
    catch(Exception ex) {
      logger.error(ex);
      throw new ECException(ex);
    }
    finally {
      this.close();
    }
    return ret;
  }

  /**
   * 获取指定role的所有application
   * @param roleId String
   * @return List
   * @throws ECException
   */
  public List getAppIdsOfRole(String roleId) throws ECException {
    List ret = null;
    try {
      // Selects only APP_ID. A role with no links gives an empty list rather than null, because
      // the list is created before the query runs.
      String strQuery = "SELECT APP_ID FROM ROLEAPPLICATIONS WHERE ROLE_ID=?";
      int[] paraTypes = new int[]{4};
      String[] paraValues =new String[paraTypes.length];
      ret = new ArrayList();
      paraValues[0] = roleId;
      ( (DatabaseManager) getBroker()).
          performPreparedSQL(strQuery, paraValues,paraTypes);
      String[] record;
      // After the prepared query has run, rows are pulled from the broker one at a time until
      // fetchNextRow returns null. record[0] holds the single selected APP_ID column.
      while ( (record = ( (DatabaseManager) getBroker()).fetchNextRow()) != null) {
        ret.add(new String(record[0]));
      }
    }
    catch(Exception ex) {
      logger.error(ex);
      throw new ECException(ex);
    }
    finally {
      this.close();
    }
    return ret;
  }

  /**
   * 获取指定角色的权限列表
   * @param roleId String
   * @return java.util.List
   * @throws ECException
   */
  public List getAppsOfRole(String roleId) throws ECException{
    List result = null;

    try{
      Application app = new Application();
      QueryObject queryObject = new QueryObject();
      List paraTypes = new ArrayList();
      List paraValues = new ArrayList();

      // Joins the link table to APPLICATIONS to get full application rows, and to ROLES on the
      // role id. As a result, rows come back only for a role id present in ROLES.
      String query = "SELECT B.APP_ID, B.PARENT_ID, B.ROOT_REF, B.CURRENT_LEVEL, "
          + "B.IS_LAST_LEVEL, B.APP_NAME, B.DESCRIPTION, B.LAST_MODIFIED_BY, "
          + "B.LAST_MODIFIED_DATE, B.APP_KEY, B.ALLOW_IP FROM ROLEAPPLICATIONS A, "
          + "APPLICATIONS B, ROLES C WHERE A.APP_ID=B.APP_ID AND "
          + "A.ROLE_ID=C.ROLE_ID AND C.ROLE_ID=?";
      // Unlike the array-based calls, QueryObject takes type codes and values as parallel lists,
      // with the type code stored as a string.
      paraTypes.add(String.valueOf(4));
      paraValues.add(roleId);
      queryObject.setQueryString(query);
      queryObject.setParaTypes(paraTypes);
      queryObject.setParaValues(paraValues);
      // The Application instance is the template for the parent query, so the results are
      // Application objects rather than RoleApplication links.
      result = super.get(app, queryObject);
    }catch(Exception e){
      logger.error(e);
      throw new ECException(e);
    }finally{
      this.close();
    }
    return result;
  }

  /**
   * Declares RoleApplication as the data class this helper manages.
   */
  public final Class getDataClass() {
    return RoleApplication.class;
  }

  public int getTotalNumber() throws ECException {
    int ret = 0;
    try {
      RoleApplication rap = new RoleApplication();
      // Counts all rows of the table named by a fresh RoleApplication, with no filter on role or
      // application.
      ret = super.getTotalNumber(rap.getTableName());
    }
    catch(Exception ex) {
      logger.error(ex);
      throw new ECException(ex);
    }
    finally {
      this.close();
    }
    return ret;
  }

  /**
   * 判断与应用系统存在联系的角色
   * @param appId String
   * @return boolean
   * @throws ECException
   */
  public boolean isAppUsedByRole(String appId) throws ECException{
    // The initial true is never returned: the value is either replaced by the result of exists or
    // an ECException is thrown.
    boolean ret = true;
    try{
      QueryObject queryObject = new QueryObject();
      List paraTypes = new ArrayList();
      List paraValues = new ArrayList();

      String query = "SELECT RA_ID FROM ROLEAPPLICATIONS WHERE APP_ID=?";
      paraTypes.add("4");
      paraValues.add(appId);
      queryObject.setQueryString(query);
      queryObject.setParaTypes(paraTypes);
      queryObject.setParaValues(paraValues);
      // Returns whatever exists reports for the query on RA_ID rows linked to this application id.
      ret = exists(queryObject);
    }catch(Exception exception){
      logger.error(exception);
      throw new ECException(exception);
    }finally{
      this.close();
    }
    return ret;
  }

  public List search(Paging paging) throws ECException {
    List ret = null;
    try {
      // Paged search over all links: the Paging goes to the parent get together with a
      // RoleApplication template.
      ret = super.get(new RoleApplication(), paging );
    }
    catch(Exception ex) {
      logger.error(ex);
      throw new ECException(ex);
    }
    finally {
      this.close();
    }
    return ret;
  }

  public List search(QueryObject queryObject) throws ECException{
    List ret = null;
    try {
      // Runs a caller-built QueryObject with RoleApplication as the result template.
      ret = super.get(new RoleApplication(), queryObject);
    }
    catch(Exception ex) {
      logger.error(ex);
      throw new ECException(ex);
    }
    finally {
      this.close();
    }
    return ret;
  }
}
