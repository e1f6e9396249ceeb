/*
 * Maintains the links between users and the domains they may see, stored as rows of
 * USERVISIBLEDOMAINS, on top of the broker, query and transaction methods inherited from
 * ParentHelper. Most public methods wrap one inherited call in a try block that logs any
 * exception, rethrows it as ECException and calls close() in finally. The two authorization
 * methods expand each given user into itself plus every user returned by
 * UserHelper.getAllChildren, then act on each expanded user and domain pair. updateVisibleDomains
 * replaces a user's whole set by deleting all of that user's rows before adding new ones.
 */
package com.ecommerce.helper;

import com.ecommerce.data.User;
import com.ecommerce.data.UserVisibleDomain;
import com.ecommerce.db.DatabaseManager;
import com.ecommerce.util.ECException;
import com.ecommerce.util.Paging;
import com.ecommerce.util.QueryObject;

import java.util.ArrayList;
import java.util.List;

public class UserVisibleDomainHelper
    extends ParentHelper implements Cloneable {

  /**
   * The class object comes from the static helperClass cache and is loaded by name only when the
   * cache is null. helperClass has no initializer, so the value assigned here is kept even though
   * the field is declared further down.
   */
  private static final org.apache.log4j.Logger logger = org.apache.log4j.Logger.
      getLogger(UserVisibleDomainHelper.helperClass != null ? UserVisibleDomainHelper.helperClass :
                (UserVisibleDomainHelper.helperClass =
                 loadClass("com.ecommerce.helper.UserVisibleDomainHelper")));


  public UserVisibleDomainHelper() {
  }

  public UserVisibleDomainHelper(DatabaseManager connection) {
    super(connection);
  }


  /**
   * Builds a data object that carries only the primary key and hands it to the inherited delete;
   * no transaction is started here, which is the job of delete(String).
   */
  public void _delete(String primaryKey) throws ECException {

    try {
      UserVisibleDomain obj = new UserVisibleDomain();
      obj.setPrimaryKey(primaryKey);
      _delete(obj);

    } catch (Exception exp) {
      logger.error(exp);
      throw new ECException(exp);

    } finally {

      close();
    }
  }

  /**
   * Does nothing unless both arrays are non-null and non-empty. For example, user A with children
   * B and C and domains d1 and d2 gives 3 users times 2 domains, so six delete-then-add steps.
   */
  public void authorizeVisibleDomain(String[] userPKs, String[] domainPKs) throws
      ECException {


    try {
      if (userPKs != null && userPKs.length > 0 &&
          domainPKs != null && domainPKs.length > 0) {
        for (int k = 0; k < userPKs.length; k++) {
          // A new UserHelper is made for each user and is given no connection of this helper.
          UserHelper uh = new UserHelper();
          List subUsers = uh.getAllChildren(userPKs[k]);
          List authorizedUsers = new ArrayList();

          // The user itself goes first, so it gets the same rows as its descendants.
          authorizedUsers.add(userPKs[k]); // add itself

          for (int i = 0; i < subUsers.size(); i++) {
            User u = (User) subUsers.get(i);
            authorizedUsers.add(u.getUserId()); // add child
          }

          for (int i = 0; i < authorizedUsers.size(); i++) {
            String authorizedUserPK = (String) authorizedUsers.get(i);

            for (int j = 0; j < domainPKs.length; j++) {
              // Removing any existing row for the pair before adding means a repeated grant leaves
              // one row rather than two.
              delete(authorizedUserPK, domainPKs[j]);
              UserVisibleDomain uvd = new UserVisibleDomain();
              uvd.setUserId(authorizedUserPK);
              uvd.setVisibleDomain(domainPKs[j]);

              add(uvd);
            }
          }
        }
      }
    } catch (Exception exp) {
      logger.error(exp);
      throw new ECException(exp);

    } finally {

      close();
    }
  }

  /**
   * Turns the checked ClassNotFoundException into NoClassDefFoundError, an Error, so the static
   * logger initializer and getDataClass need no catch block.
   */
  private static Class loadClass(String arg) {
    try {
      Class jelClass = Class.forName(arg);
      return jelClass;
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

  /**
   * Runs _delete inside a transaction; on failure it rolls back before rethrowing, so a partly
   * applied delete is not committed.
   */
  public void delete(String primaryKey) throws ECException {
    try {
      startTransaction();
      _delete(primaryKey);
      commitTransaction();

    } catch (Exception exp) {
      logger.error(exp);

      rollbackTransaction();
      throw new ECException(exp);
    }

  }

  /**
   * Removes the single link between one user and one domain; both bound parameters use the same
   * type code as the other queries in this class.
   */
  public void delete(String userId, String domainId) throws ECException {
    try {
      QueryObject qo = new QueryObject();
      List pTypes = new ArrayList();
      List pValues = new ArrayList();

      String sql =
          "DELETE FROM USERVISIBLEDOMAINS WHERE USER_ID=? AND VISIBLE_DOMAIN=?";

      pTypes.add("4");
      pTypes.add("4");

      pValues.add(userId);
      pValues.add(domainId);

      qo.setQueryString(sql);
      qo.setParaTypes(pTypes);
      qo.setParaValues(pValues);

      getBroker().performSQL(qo);

    } catch (Exception exp) {
      logger.error(exp);
      throw new ECException(exp);
    } finally {

      close();
    }
  }

  /**
   * Removes every domain link of the user in one statement, leaving the user with no visible
   * domains.
   */
  public void deleteVisibleDomains(String userId) throws ECException {
    try {
      String sql = "DELETE FROM USERVISIBLEDOMAINS WHERE USER_ID=?";
      QueryObject qo = new QueryObject();

      List pTypes = new ArrayList();
      List pValues = new ArrayList();
      pTypes.add("4");
      pValues.add(userId);
      qo.setQueryString(sql);
      qo.setParaTypes(pTypes);
      qo.setParaValues(pValues);

      getBroker().performSQL(qo);

    } catch (Exception exp) {
      logger.error(exp);
      throw new ECException(exp);

    } finally {

      close();
    }
  }

  /**
   * Looks up one link by its primary key through the inherited get, using a data object that
   * carries only that key.
   */
  public UserVisibleDomain get(String primaryKey) throws ECException {
    try {
      UserVisibleDomain obj = new UserVisibleDomain();
      obj.setPrimaryKey(primaryKey);
      return (UserVisibleDomain) get(obj);

    } catch (Exception exp) {
      logger.error(exp);
      throw new ECException(exp);

    } finally {

      close();
    }
  }

  public List getAll() throws ECException {
    try {
      // The cast picks the getAll(String) overload; a bare null would also match getAll(Paging).
      return getAll((String) null);

    } catch (Exception exp) {
      logger.error(exp);
      throw new ECException(exp);

    } finally {

      close();
    }
  }

  public List getAll(int start, int offset) throws ECException {
    try {
      return getAll(start, offset, null);

    } catch (Exception exp) {
      logger.error(exp);
      throw new ECException(exp);

    } finally {

      close();
    }
  }

  public List getAll(int start, int offset, String condition) throws ECException {
    try {
      UserVisibleDomain obj = new UserVisibleDomain();
      return getAll(obj, start, offset, condition);

    } catch (Exception exp) {
      logger.error(exp);
      throw new ECException(exp);

    } finally {

      close();
    }
  }

  public List getAll(Paging paging) throws ECException {
    try {
      return getAll(paging, null);

    } catch (Exception exp) {
      logger.error(exp);
      throw new ECException(exp);

    } finally {

      close();
    }
  }

  /**
   * The page's start index and items per page become start and offset; a null paging throws
   * NullPointerException, which is wrapped in ECException.
   */
  public List getAll(Paging paging, String condition) throws ECException {
    try {
      return getAll(paging.getStartIndex(),
                    paging.getItemsPerPage(),
                    condition);

    } catch (Exception exp) {
      logger.error(exp);
      throw new ECException(exp);

    } finally {

      close();
    }
  }

  public List getAll(String condition) throws ECException {
    try {
      UserVisibleDomain obj = new UserVisibleDomain();
      return getAll(obj, condition);

    } catch (Exception exp) {
      logger.error(exp);
      throw new ECException(exp);

    } finally {

      close();
    }
  }

  /**
   * The class object is loaded once and cached in a static field, so all instances share it.
   */
  public final java.lang.Class getDataClass() {
    if (dataClass != null) {
      return dataClass;
    }
    dataClass = loadClass("com.ecommerce.data.UserVisibleDomain");
    return dataClass;
  }

  public int getTotalNumber() throws ECException {

    try {
      UserVisibleDomain obj = new UserVisibleDomain();
      // Counts rows in the table named by the data object, with no filter.
      return getTotalNumber(obj.getTableName());

    } catch (Exception exp) {
      logger.error(exp);
      throw new ECException(exp);

    } finally {

      close();
    }

  }

  /**
   * Returns only the domain ids, not the link objects. For example, rows (u1, d1) and (u1, d3)
   * give the list [d1, d3].
   */
  public List getVisibleDomainIds(String userId) throws ECException {
    try {
      UserVisibleDomain obj = new UserVisibleDomain();
      // The user filter is appended to the data object's select-all statement and bound as a
      // parameter rather than placed in the text.
      String sql =
          obj.getSelectAllSqlString() + " WHERE USER_ID=?";
      QueryObject qo = new QueryObject();
      List pTypes = new ArrayList();
      List pValues = new ArrayList();
      pTypes.add("4");
      pValues.add(userId);

      qo.setQueryString(sql);
      qo.setParaTypes(pTypes);
      qo.setParaValues(pValues);

      List all = get(obj, qo);
      List rList = new ArrayList();

      for (int i = 0; i < all.size(); i++) {
        UserVisibleDomain uvd = (UserVisibleDomain) all.get(i);
        rList.add(uvd.getVisibleDomain());
      }
      return rList;

    } catch (Exception exp) {
      logger.error(exp);
      throw new ECException(exp);

    } finally {

      close();
    }
  }

  /**
   * Pages over all links using the inherited get with a fresh data object as the template.
   */
  public List search(Paging paging) throws ECException {
    try {
      return get(new UserVisibleDomain(), paging);

    } catch (Exception exp) {
      logger.error(exp);
      throw new ECException(exp);

    } finally {

      close();
    }
  }

  /**
   * Runs a caller-built query, whose SQL must select columns that fit UserVisibleDomain.
   */
  public List search(QueryObject qo) throws ECException {
    try {
      return get(new UserVisibleDomain(), qo);

    } catch (Exception exp) {
      logger.error(exp);
      throw new ECException(exp);

    } finally {

      close();
    }
  }

  /**
   * Uses the same expansion into the user and all descendants as authorizeVisibleDomain, but only
   * deletes, so descendants lose the domains too.
   */
  public void unAuthorizeVisibleDomain(String[] userPKs, String[] domainPKs) throws
      ECException {

    try {
      if (userPKs != null && userPKs.length > 0 &&
          domainPKs != null && domainPKs.length > 0) {
        for (int k = 0; k < userPKs.length; k++) {
          UserHelper uh = new UserHelper();
          List subUsers = uh.getAllChildren(userPKs[k]);
          List authorizedUsers = new ArrayList();

          authorizedUsers.add(userPKs[k]); // add itself

          for (int i = 0; i < subUsers.size(); i++) {
            User u = (User) subUsers.get(i);
            authorizedUsers.add(u.getUserId()); // add child
          }

          for (int i = 0; i < authorizedUsers.size(); i++) {
            String authorizedUserPK = (String) authorizedUsers.get(i);
            for (int j = 0; j < domainPKs.length; j++) {
              delete(authorizedUserPK, domainPKs[j]);
            }
          }
        }
      }
    } catch (Exception exp) {
      logger.error(exp);
      throw new ECException(exp);

    } finally {

      close();
    }
  }

  /**
   * A null domainIds array leaves the user with no rows at all, since the delete runs first.
   */
  public void updateVisibleDomains(String userId, String[] domainIds) throws
      ECException {
    try {
      deleteVisibleDomains(userId);
      if (domainIds != null) {
        for (int i = 0; i < domainIds.length; i++) {
          UserVisibleDomain uvd = new UserVisibleDomain();
          uvd.setUserId(userId);
          uvd.setVisibleDomain(domainIds[i]);
          // Each row is added through a new helper instance, not through this one.
          new UserVisibleDomainHelper().add(uvd);
        }
      }
    } catch (Exception exp) {
      logger.error(exp);
      throw new ECException(exp);

    } finally {

      close();
    }
  }

  /**
   * Cache for the logger's class, filled by the logger initializer.
   */
  static Class helperClass;
  /**
   * Cache for the data class, filled on the first call to getDataClass.
   */
  static Class dataClass;
}
