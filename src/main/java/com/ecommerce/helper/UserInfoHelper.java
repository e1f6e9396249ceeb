/*
 * Reads and deletes UserInfo records. Most methods build a fresh UserInfo as a template, pass it
 * to an inherited ParentHelper routine that works through the DatabaseManager broker, and call
 * close() in a finally block. Any failure is logged and rethrown as ECException. Because overloads
 * chain into one another, close() runs once at each layer on the way out.
 */
package com.ecommerce.helper;

import com.ecommerce.data.UserInfo;
import com.ecommerce.db.DatabaseManager;
import com.ecommerce.util.ECException;
import com.ecommerce.util.Paging;
import com.ecommerce.util.QueryObject;

import java.util.List;

import org.apache.log4j.Logger;

public class UserInfoHelper extends ParentHelper implements Cloneable {
	private static final Logger logger = Logger.getLogger(UserInfoHelper.class);

	public UserInfoHelper() {
	}

	public UserInfoHelper(DatabaseManager brokerParam) {
		super(brokerParam);
	}

	/**
	 * Runs no transaction of its own. Only the primary key is set before the inherited delete
	 * receives the object.
	 */
	public void _delete(String pkParam) throws ECException {
		try {
			UserInfo uinfo = new UserInfo();
			uinfo.setPrimaryKey(pkParam);
			_delete(uinfo);
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	/**
	 * Wraps _delete in startTransaction and commitTransaction. On any exception the transaction is
	 * rolled back before the ECException is thrown, so a partial delete is not committed.
	 */
	public void delete(String pkParam) throws ECException {
		try {
			startTransaction();
			_delete(pkParam);
			commitTransaction();
		} catch (Exception e) {
			logger.error(e);
			rollbackTransaction();
			throw new ECException(e);
		}
	}

	/**
	 * Only the primary key is filled in the template, and the inherited get returns the match,
	 * cast to UserInfo.
	 */
	public UserInfo get(String pkParam) throws ECException {
		try {
			UserInfo uinfo = new UserInfo();
			uinfo.setPrimaryKey(pkParam);
			return (UserInfo) get(uinfo);
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	/**
	 * A null where clause is passed on, so no filter string is supplied.
	 */
	public List getAll() throws ECException {
		try {
			return getAll((String) null);
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	public List getAll(int startIndexParam, int itemsPerPage) throws ECException {
		try {
			return getAll(startIndexParam, itemsPerPage, null);
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	public List getAll(int startIndexParam, int itemsPerPage, String whereParam) throws ECException {
		try {
			return getAll(new UserInfo(), startIndexParam, itemsPerPage, whereParam);
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	public List getAll(Paging pagingParam) throws ECException {
		try {
			return getAll(pagingParam, (String) null);
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	/**
	 * The Paging object supplies only the start index and page size; the filtering still comes
	 * from whereParam.
	 */
	public List getAll(Paging pagingParam, String whereParam) throws ECException {
		try {
			return getAll(pagingParam.getStartIndex(), pagingParam.getItemsPerPage(), whereParam);
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	public List getAll(String whereParam) throws ECException {
		try {
			return getAll(new UserInfo(), whereParam);
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	/**
	 * Always returns a UserInfo, even when no row matches; in that case its fields are left as the
	 * constructor set them.
	 */
	public UserInfo getByUserId(String userIdParam) throws ECException {
		try {
			UserInfo uinfo = new UserInfo();
			String sql = uinfo.getSelectAllSqlString() + " WHERE " + "USER_ID" + "=?";
			int[] parametersType = new int[1];
			// The type array and the value array must have the same length, one entry per
			// placeholder.
			parametersType[0] = 4;
			String[] parameters = new String[parametersType.length];
			String[] paramsName = uinfo.getParameters();
			parameters[0] = userIdParam;
			getBroker().performPreparedSQL(sql, parameters, parametersType);

			String[] result;
			// Only the first returned row is read; any further matches are ignored.
			if ((result = getBroker().fetchNextRow()) != null) {
				if (result.length != paramsName.length) {
					// Column count differs from the object's fields: copy only the overlapping part
					int minLength = result.length < paramsName.length ? result.length : paramsName.length;
					logger.fatal("" + "数据库字段：" + result.length + " " + "程序字段：" + paramsName.length + " " + "对象:" + uinfo.toString());
					for (int i = 0; i < minLength; ++i) {
						paramsName[i] = result[i];
					}
				} else {
					// Here the lengths are equal, so the whole row is copied in column order into
					// the array from getParameters().
					System.arraycopy(result, 0, uinfo.getParameters(), 0, uinfo.getParameters().length);
				}
			}
			return uinfo;
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	/**
	 * Fixed to UserInfo, and final, so subclasses cannot change it.
	 */
	public final Class getDataClass() {
		return UserInfo.class;
	}

	/**
	 * Counts rows in the table named by a blank UserInfo.
	 */
	public int getTotalNumber() throws ECException {
		try {
			return getTotalNumber(new UserInfo().getTableName());
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	public List search(Paging pagingParam) throws ECException {
		try {
			return get(new UserInfo(), pagingParam);
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	/**
	 * The UserInfo template is empty, so all criteria come from the QueryObject.
	 */
	public List search(QueryObject qoParam) throws ECException {
		try {
			return get(new UserInfo(), qoParam);
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}
}
