/*
 * Provides data access for Template records on top of the inherited helper operations: lookup by
 * key, delete, listing, counting and searching. Each public method builds an empty or key-only
 * Template, delegates to the inherited generic method, logs and wraps any failure as ECException,
 * and calls close() in a finally block. get(primaryKey, baseURL) also checks that the topper and
 * footer file paths resolve to existing files under baseURL, and it blanks any that do not.
 */
package com.ecommerce.helper;

import com.ecommerce.data.Template;
import com.ecommerce.db.DatabaseManager;
import com.ecommerce.util.ECException;
import com.ecommerce.util.Paging;
import com.ecommerce.util.QueryObject;

import java.io.File;
import java.util.List;

import org.apache.log4j.Logger;

public class TemplateHelper extends ParentHelper implements Cloneable {
  static Class templateHelperClass;

  private static final Logger logger = Logger.getLogger(((templateHelperClass != null) ? templateHelperClass
      : (templateHelperClass = classForName("com.ecommerce.helper.TemplateHelper"))));

  /**
   * Flag index passed to the broker's setFilterFlag. Both constructors switch it off before any
   * query runs.
   */
  private static final int TEMP_URL = 2;

  static Class templateDataClass;

  public TemplateHelper() {
    getBroker().setFilterFlag(TEMP_URL, false);
  }

  public TemplateHelper(DatabaseManager dbManager) {
    super(dbManager);

    getBroker().setFilterFlag(TEMP_URL, false);
  }

  /**
   * Deletes without opening a transaction. Use delete(String) when the removal has to be committed
   * or rolled back as a unit.
   */
  public void _delete(String templateId) throws ECException {
    try {
      Template toDeleted = new Template();
      toDeleted.setPrimaryKey(templateId);
      _delete(toDeleted);
    } catch (Exception e) {
      logger.error(e);
      throw new ECException(e);
    } finally {
      close();
    }
  }

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

  /**
   * Wraps _delete in startTransaction/commitTransaction, and on any exception rolls back before
   * rethrowing.
   */
  public void delete(String primaryKey) throws ECException {
    try {
      startTransaction();
      _delete(primaryKey);
      commitTransaction();
    } catch (Exception e) {
      logger.error(e);
      rollbackTransaction();
      throw new ECException(e);
    }
  }

  public Template get(String primaryKey) throws ECException {
    return get(primaryKey, null);
  }

  /**
   * A null baseURL returns the stored record unchanged. Otherwise, a topper or footer that is
   * null, holds the text "null", or names a missing file is replaced with "".
   */
  public Template get(String primaryKey, String baseURL) throws ECException {
    try {
      Template result;

      Template template = new Template();
      template.setPrimaryKey(primaryKey);

      if (baseURL == null) {
        result = (Template) get(template);

        return result;
      }

      result = (Template) get(template);

      // Clear topper and footer entries whose files are missing under baseURL
      if ((result.getTopper() == null) || ("null".equalsIgnoreCase(result.getTopper()))) {
        result.setTopper("");
      } else {
        // baseURL is joined to the stored path without inserting a separator, so "/site/" plus
        // "top.html" works but "/site" plus "top.html" does not.
        File tempFile = new File(baseURL + result.getTopper());
        if (!tempFile.exists()) {
          logger.fatal("\u6587\u4ef6\u4e0d\u5b58\u5728\uff1a" + baseURL + result.getTopper());
          result.setTopper("");
        }
      }

      // Handled exactly like the topper, so each field is cleared independently.
      if ((result.getFooter() == null) || ("null".equalsIgnoreCase(result.getFooter()))) {
        result.setFooter("");
      } else {
        File tempFile = new File(baseURL + result.getFooter());
        if (!tempFile.exists()) {
          logger.fatal("\u6587\u4ef6\u4e0d\u5b58\u5728\uff1a" + baseURL + result.getFooter());
          result.setFooter("");
        }
      }

      return result;
    } catch (Exception ex) {
      logger.error(ex);
      throw new ECException(ex);
    } finally {
      close();
    }
  }

  /**
   * Chains through getAll(String) into the inherited getAll(Object, String) with no ordering. Each
   * wrapper layer runs its own close() as the calls unwind.
   */
  public List getAll() throws ECException {
    try {
      return getAll((String) null);
    } catch (Exception ex) {
      logger.error(ex);
      throw new ECException(ex);
    } finally {
      close();
    }
  }

  public List getAll(int start, int size) throws ECException {
    try {
      return getAll(start, size, null);
    } catch (Exception ex) {
      logger.error(ex);
      throw new ECException(ex);
    } finally {
      close();
    }
  }

  public List getAll(int start, int size, String orderBy) throws ECException {
    try {
      return getAll(new Template(), start, size, orderBy);
    } catch (Exception ex) {
      logger.error(ex);
      throw new ECException(ex);
    } finally {
      close();
    }
  }

  public List getAll(Paging paging) throws ECException {
    try {
      return getAll(paging, null);
    } catch (Exception ex) {
      logger.error(ex);
      throw new ECException(ex);
    } finally {
      close();
    }
  }

  /**
   * Converts the page into a start index and page size, then follows the same path as getAll(int,
   * int, String).
   */
  public List getAll(Paging paging, String orderBy) throws ECException {
    try {
      return getAll(paging.getStartIndex(), paging.getItemsPerPage(), orderBy);
    } catch (Exception ex) {
      logger.error(ex);
      throw new ECException(ex);
    } finally {
      close();
    }
  }

  public List getAll(String orderBy) throws ECException {
    try {
      return getAll(new Template(), orderBy);
    } catch (Exception ex) {
      logger.error(ex);
      throw new ECException(ex);
    } finally {
      close();
    }
  }

  /**
   * Resolves the Class once and caches it in a static field for later calls.
   */
  public final Class getDataClass() {
    if (templateDataClass != null)
      return templateDataClass;
    else
      return templateDataClass = classForName("com.ecommerce.data.Template");
  }

  /**
   * Counts rows in the table named by a fresh Template, with no filtering.
   */
  public int getTotalNumber() throws ECException {
    try {
      Template template = new Template();
      return getTotalNumber(template.getTableName());
    } catch (Exception ex) {
      logger.error(ex);
      throw new ECException(ex);
    } finally {
      close();
    }
  }

  /**
   * The blank Template acts as the example object for the inherited get. Paging limits which rows
   * are returned.
   */
  public List search(Paging paging) throws ECException {
    try {
      Template template = new Template();

      return get(template, paging);
    } catch (Exception ex) {
      logger.error(ex);
      throw new ECException(ex);
    } finally {
      close();
    }
  }

  public List search(QueryObject queryObj) throws ECException {
    try {
      Template template = new Template();

      return get(template, queryObj);
    } catch (Exception ex) {
      logger.error(ex);
      throw new ECException(ex);
    } finally {
      close();
    }
  }
}
