/*
 * Data access for role records: delete, lookup, listing and paging, role-to-user queries over the
 * ROLES and USERROLES tables, and copying a role picture between a file and the PIC_DATA column.
 * Most public methods wrap one inherited helper call or one SQL query on the shared broker, log
 * any failure, rethrow it as ECException and call close() in a finally block. Short overloads pass
 * through the fuller ones, so paging and condition arguments reach the inherited getAll with a
 * fresh Role as the row template. The "available roles" queries treat user code "0" on its own
 * path. The two picture methods report failure by returning false and close the broker directly.
 */
package com.ecommerce.helper;

import com.ecommerce.data.ParentObject;
import com.ecommerce.data.Role;
import com.ecommerce.db.DatabaseManager;
import com.ecommerce.util.ECException;
import com.ecommerce.util.Paging;
import com.ecommerce.util.QueryObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * <p/> Description: 角色Helper
 * </p>
 * 
 * @see: com.ecommerce.data.Role
 */
public class RoleHelper extends ParentHelper implements Cloneable {
	private static final Logger logger = Logger.getLogger(RoleHelper.class);

	public RoleHelper() {
	}

	/**
	 * @param broker
	 */
	public RoleHelper(DatabaseManager broker) {
		// Hands the broker to the parent helper, whose getBroker() the queries below run on.
		super(broker);
	}

	/**
	 * 根据主键删除角色对象
	 * 
	 * @param roleID
	 * @throws ECException
	 */
	public void _delete(String roleID) throws ECException {

		// Builds a Role that carries only the primary key and passes it to the inherited delete;
		// no transaction is opened here, so callers wanting one go through delete(String).
		try {
			Role role = new Role();
			role.setPrimaryKey(roleID);
			_delete(role);
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	/**
	 * 根据主键删除角色对象
	 * 
	 * @param roleID
	 * @throws ECException
	 */
	public void delete(String roleID) throws ECException {
		// Runs the keyed delete inside a transaction: start, delete, then commit; any exception
		// rolls back and is rethrown as ECException.
		try {
			startTransaction();
			_delete(roleID);
			commitTransaction();
		} catch (Exception e) {
			logger.error(e);
			rollbackTransaction();
			throw new ECException(e);
		}
	}

	/**
	 * 根据主键获取角色
	 * 
	 * @param roleID
	 * @return
	 * @throws ECException
	 */
	public Role get(String roleID) throws ECException {
		try {
			Role role = new Role();
			role.setPrimaryKey(roleID);
			// The inherited get returns the loaded object, which replaces the key-only template.
			role = (Role) get(role);
			return role;
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	/**
	 * 获得所有角色列表
	 * 
	 * @return
	 * @throws ECException
	 */
	public List getAll() throws ECException {
		try {
			// The String cast picks the getAll(String) overload, so a null condition means every
			// role.
			List roleList = getAll((String) null);
			return roleList;
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	/**
	 * 获得所有角色列表
	 * 
	 * @return
	 * @throws ECException
	 */
	public List getAll(int start_index, int page_size) throws ECException {
		try {
			// Chain: getAll(Paging) -> getAll(Paging, null) -> this -> the three-argument form ->
			// the inherited getAll with a fresh Role. Each level's finally runs close() again on
			// the way out.
			List roleList = getAll(start_index, page_size, null);
			return roleList;
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	/**
	 * 获得所有角色列表
	 * 
	 * @param start_index
	 * @param page_size
	 * @param condition
	 * @return
	 * @throws ECException
	 */
	public List getAll(int start_index, int page_size, String condition)
			throws ECException {
		try {
			List roleList = getAll(new Role(), start_index, page_size,
					condition);
			return roleList;
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	/**
	 * @param paging
	 * @return
	 * @throws ECException
	 */
	public List getAll(Paging paging) throws ECException {
		try {
			List roleList = getAll(paging, null);
			return roleList;
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	/**
	 * @param paging
	 * @param condition
	 * @return
	 * @throws ECException
	 */
	public List getAll(Paging paging, String condition) throws ECException {
		try {
			// Paging contributes only its start index and items per page; condition passes through
			// unchanged.
			List roleList = getAll(paging.getStartIndex(), paging
					.getItemsPerPage(), condition);
			return roleList;
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	/**
	 * 获得所有角色列表
	 * 
	 * @return
	 * @throws ECException
	 */
	public List getAll(String condition) throws ECException {
		try {
			List roleList = getAll(new Role(), condition);
			return roleList;
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	/**
	 * 获得当前超级管理员可用的角色编号列表，通过ROLEID 判断
	 * 
	 * @return
	 * @throws ECException
	 */
	public List getAvailableRoleIdsOfSuperAdmin() throws ECException {
		try {
			String[] paramterValues;
			int[] paramterTypes;
			// Selects every role not assigned to user "0" in USERROLES.
			String sql = new Role().getSelectAllSqlString() + " WHERE ROLE_ID NOT IN(SELECT ROLE_ID FROM USERROLES WHERE USER_ID=?)";
			paramterValues = new String[] { "0" };
			// Type code 4 matches the code the picture query below marks as String.
			paramterTypes = new int[] { 4 };
			List list = new ArrayList();
			getBroker().performPreparedSQL(sql, paramterValues, paramterTypes);
			String[] v = null;
			// Keeps only the first column of each row; rows with no columns are skipped.
			while ((v = getBroker().fetchNextRow()) != null) {
				if (v != null && v.length > 0)
					list.add(v[0]);
			}
			return (ArrayList)list;
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	/**
	 * 获得指定用户可用的角色编号列表
	 * 
	 * @return
	 * @throws ECException
	 */
	public List getAvailableRoleIdsOfUser(String userCode) throws ECException {
		try {
			String[] paramterValues;
			int[] paramterTypes;
			String sql;
			List list = new ArrayList();

			// "0" takes the super-admin path; a null userCode fails equals and takes this branch.
			if (!"0".equals(userCode)) {

				// Looks up the user's parent through UserHelper; the result is roles the parent
				// holds but the user does not.
				String my_userCode = new UserHelper().getParent(userCode).getUserId();

				// The first placeholder binds the parent id, the second the user. Example: parent
				// holds roles 1, 2, 3 and the user holds 2, so rows for roles 1 and 3 are
				// returned.
				sql = new Role().getSelectAllSqlString()
						+ " WHERE ROLE_ID IN(SELECT ROLE_ID FROM USERROLES WHERE USER_ID=? AND ROLE_ID NOT IN(SELECT ROLE_ID FROM USERROLES WHERE USER_ID=?))";
				paramterValues = new String[] { my_userCode, userCode };
				paramterTypes = new int[] { 4, 4 };

				getBroker().performPreparedSQL(sql, paramterValues, paramterTypes);
				String[] v = null;
				while ((v = getBroker().fetchNextRow()) != null) {
					if (v != null && v.length > 0)
						list.add(v[0]);
				}
			} else {
				// Reuses the super-admin query, so user "0" gets roles not assigned to user 0
				// rather than a parent-based set.
				list = getAvailableRoleIdsOfSuperAdmin();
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
	 * 获得当前超级管理员可用的角色列表
	 * 
	 * @return
	 * @throws ECException
	 */
	public List getAvailableRolesOfSuperAdmin() throws ECException {
		try {
			String[] paramterValues;
			int[] paramterTypes;
			// Same filter as getAvailableRoleIdsOfSuperAdmin, but each row becomes a full Role
			// object instead of an id.
			String sql = new Role().getSelectAllSqlString() + " WHERE ROLE_ID NOT IN(SELECT ROLE_ID FROM USERROLES WHERE USER_ID=?)";
			paramterValues = new String[] { "0" };
			paramterTypes = new int[] { 4 };
			List list = new ArrayList();
			getBroker().performPreparedSQL(sql, paramterValues, paramterTypes);
			String[] v = null;
			while ((v = getBroker().fetchNextRow()) != null) {
				// A new Role per row, so list entries do not share one parameter array.
				ParentObject object = new Role();
				String fields[] = object.getParameters();
				// When the row width and the Role field count differ, the mismatch is logged as
				// fatal and only the shorter length is copied. Example: 9 columns and 8 fields
				// copies 8 values and drops the last column.
				if (v.length != fields.length) {
					logger.fatal(new StringBuffer("数据库字段：").append(v.length).append(" 程序字段：").append(fields.length).append(" 对象:").append(
							object.toString()).toString());
					for (int i = 0, j = (v.length < fields.length ? v.length : fields.length); i < j; i++) {
						fields[i] = v[i];
					}
				} else {
					// Widths match here, so the whole row is copied into the array returned by
					// getParameters().
					System.arraycopy(v, 0, object.getParameters(), 0, object.getParameters().length);
				}

				list.add(object);
			}
			return (ArrayList) list;
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	/**
	 * 获得指定用户可用的角色列表
	 * 
	 * @return
	 * @throws ECException
	 */
	public List getAvailableRolesOfUser(String userCode) throws ECException {
		try {
			String[] paramterValues;
			int[] paramterTypes;
			String sql;
			List list = new ArrayList();

			if (!"0".equals(userCode)) {

				String my_userCode = new UserHelper().getParent(userCode).getUserId();

				// Same parent-minus-user query as getAvailableRoleIdsOfUser, with rows mapped to
				// Role objects as in getAvailableRolesOfSuperAdmin.
				sql = new Role().getSelectAllSqlString()
						+ " WHERE ROLE_ID IN(SELECT ROLE_ID FROM USERROLES WHERE USER_ID=? AND ROLE_ID NOT IN(SELECT ROLE_ID FROM USERROLES WHERE USER_ID=?))";
				paramterValues = new String[] { my_userCode, userCode };
				paramterTypes = new int[] { 4, 4 };

				getBroker().performPreparedSQL(sql, paramterValues, paramterTypes);
				String[] v = null;
				while ((v = getBroker().fetchNextRow()) != null) {
					ParentObject object = new Role();
					String fields[] = object.getParameters();
					if (v.length != fields.length) {
						logger.fatal(new StringBuffer("数据库字段：").append(v.length).append(" 程序字段：").append(fields.length).append(" 对象:").append(
								object.toString()).toString());
						for (int i = 0, j = (v.length < fields.length ? v.length : fields.length); i < j; i++) {
							fields[i] = v[i];
						}
					} else {
						System.arraycopy(v, 0, object.getParameters(), 0, object.getParameters().length);
					}

					list.add(object);
				}
			} else {
				// Delegates rather than querying, so "0" yields the super-admin list.
				list = getAvailableRolesOfSuperAdmin();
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
	 * Names Role as the record class this helper serves.
	 */
	public final Class getDataClass() {
		return Role.class;
	}

	/**
	 * 获得角色图片数据
	 * 
	 * @param roleID
	 * @param filePath
	 * @return
	 */
	public boolean getPicData(String roleID, String filePath) {
		List paraTypes = new ArrayList();
		List paraValues = new ArrayList();
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			String sql = null;
			// Reads only the picture column of the role matching the given key.
			sql = "SELECT PIC_DATA FROM ROLES WHERE ROLE_ID=?";
			paraTypes.add("4"); // 参数类型(4)，就是设置为String
			paraValues.add(roleID); // 加参数
			QueryObject queryObject = new QueryObject();
			queryObject.setQueryString(sql);
			queryObject.setParaTypes(paraTypes);
			queryObject.setParaValues(paraValues);
			getBroker().performSQL(queryObject);
			is = getBroker().fetchInputStreamColumn("PIC_DATA");
			// A null stream skips the write, leaves no file and falls through to return false.
			if (is != null) {
				byte b[] = new byte[4096];
				int len = 0;
				// Missing parent directories and the file are created first; an existing file is
				// overwritten from its start by the output stream.
				File file = new File(filePath);
				if (!file.exists()) {
					if (file.getParentFile() != null)
						file.getParentFile().mkdirs();
					file.createNewFile();
				}
				fos = new FileOutputStream(file);
				// Copies in 4096-byte chunks until read returns -1, so pictures of any size stream
				// without being held whole in memory.
				while ((len = is.read(b)) != -1) {
					fos.write(b, 0, len);
				}
				fos.flush();
				is.close();
				fos.close();
				// True is returned only after every byte is written and flushed; any exception is
				// logged and the method returns false.
				return true;
			}
		} catch (Exception e) {
			logger.error("获得角色图片数据异常。", e);
		} finally {
			// Streams may already be closed on success; closing again here covers the exception
			// path, and close errors are swallowed so cleanup continues.
			try {
				if (fos != null)
					fos.close();
			} catch (Exception ex2) {
			}
			try {
				if (is != null)
					is.close();
			} catch (Exception ex2) {
			}
			try {
				// Closes the broker directly, not through close() as the other methods do.
				getBroker().close();
			} catch (Exception ex1) {
			}
		}
		return false;
	}

	public List getRoleIdsOfUser(String userID) throws ECException {
		try {
			List list = new ArrayList();
			String[] parameters;
			// The join with USERS keeps only assignments whose user row exists.
			String sql = "SELECT C.ROLE_ID FROM USERROLES A, USERS B, ROLES C WHERE A.USER_ID=B.USER_ID AND A.ROLE_ID=C.ROLE_ID AND A.USER_ID=?";
			int[] parameterTypes;
			parameters = new String[] { userID };
			parameterTypes = new int[] { 4 };
			getBroker().performPreparedSQL(sql, parameters, parameterTypes);
			String[] v = null;
			while ((v = getBroker().fetchNextRow()) != null) {
				if (v != null && v.length > 0)
					list.add(v[0]);
			}
			return (ArrayList) list;
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	/**
	 * 获得用户角色
	 * 
	 * @param userId
	 * @return
	 * @throws ECException
	 */
	public List getRolesOfUser(String userId) throws ECException {
		try {
			// Lists eight role columns explicitly and leaves out PIC_DATA, so the picture bytes
			// are not loaded with each role.
			String sql = "SELECT C.ROLE_ID, C.ROLE_NAME, C.TEMPLATE_ID, C.DESCRIPTION, C.LAST_MODIFIED_BY, "
					+ "C.LAST_MODIFIED_DATE, C.PIC_TYPE, C.PIC_HASH FROM USERROLES A, USERS B, ROLES C "
					+ "WHERE A.USER_ID=B.USER_ID AND A.ROLE_ID=C.ROLE_ID AND A.USER_ID=?";

			Role role = new Role();
			QueryObject queryObject = new QueryObject();
			List paraTypes = new ArrayList();
			List paraValues = new ArrayList();

			paraTypes.add("4");
			paraValues.add(userId);

			queryObject.setQueryString(sql);
			queryObject.setParaTypes(paraTypes);
			queryObject.setParaValues(paraValues);

			// The inherited get maps each row onto the Role template.
			return get(role, queryObject);
		} catch (Exception e) {
			logger.error("获取用户角色异常。", e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	public int getTotalNumber() throws ECException {
		try {
			// Counts rows in the table named by Role.
			int totalRow = getTotalNumber(new Role().getTableName());
			return totalRow;
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	public boolean isTemplateUsedByRole(String templateID) throws ECException {
		try {
			boolean bool = false;
			QueryObject queryObject = new QueryObject();
			List paraTypes = new ArrayList();
			List paraValues = new ArrayList();
			// True as soon as the inherited exists finds any role row using the template; the role
			// ids are not read.
			String sql = "SELECT ROLE_ID FROM ROLES WHERE TEMPLATE_ID=?";
			paraTypes.add("4");
			paraValues.add(templateID);
			queryObject.setQueryString(sql);
			queryObject.setParaTypes(paraTypes);
			queryObject.setParaValues(paraValues);
			bool = exists(queryObject);
			return bool;
		} catch (Exception ex) {
			logger.error(ex);
			throw new ECException(ex);
		} finally {
			close();
		}
	}

	/**
	 * @param paging
	 * @return
	 * @throws ECException
	 */
	public List search(Paging paging) throws ECException {
		try {
			// The paging object alone drives the query, with Role as the row type.
			List roleList = get(new Role(), paging);
			return roleList;
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	/**
	 * Runs a caller-built query; its columns need to fit Role, as in getRolesOfUser.
	 */
	public List search(QueryObject queryObject) throws ECException {
		try {
			List roleList = get(new Role(), queryObject);
			return roleList;
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	/**
	 * 设置角色图片数据
	 * 
	 * @param roleID
	 * @param filePath
	 * @return
	 */
	public boolean setPicData(String roleID, String filePath) {
		InputStream in = null;
		PreparedStatement pState = null;
		try {
			// The key is parsed first, so a non-numeric roleID throws NumberFormatException, which
			// is logged before any file is opened, and the method returns false.
			int intUserId = Integer.parseInt(roleID);
			File file = new File(filePath);
			in = new FileInputStream(file);
			String sql = "UPDATE ROLES SET PIC_DATA=? WHERE ROLE_ID=?";
			pState = getBroker().getConnection().prepareStatement(sql);
			// The stream length is taken from the file size, so the column is written from the
			// file as it is at this moment.
			pState.setBinaryStream(1, in, (int) file.length());
			pState.setInt(2, intUserId);
			// Runs on the broker's connection with no explicit commit or transaction call here.
			pState.executeUpdate();
			pState.close();
			in.close();
			return true;
		} catch (Exception ex) {
			logger.fatal("设置图片数据异常。", ex);
		} finally {
			// Closing again is harmless after success and releases the statement and file on
			// failure; close errors are ignored so the broker is still closed.
			try {
				if (pState != null)
					pState.close();
			} catch (Exception ex2) {
			}
			try {
				if (in != null)
					in.close();
			} catch (Exception ex2) {
			}
			try {
				getBroker().close();
			} catch (Exception ex1) {
			}
		}
		return false;
	}
}
