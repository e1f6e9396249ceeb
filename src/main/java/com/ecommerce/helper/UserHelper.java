/*
 * Reads and updates the USERS table, whose rows form one tree of users and departments linked by
 * PARENT_ID, with "-1" as the parent value that ends upward walks. Simple queries either build a
 * QueryObject or pass positional type and value arrays, and hand them to the inherited broker or
 * to the inherited get, exists and count helpers. Tree methods such as getAllChildren, getParents
 * and getPath are built on the single-row get(String) and the direct-child getChildren. Methods
 * prefixed with an underscore do the work without a transaction, and add, changePassword and
 * delete wrap them in start, commit and rollback. Most methods wrap failures in ECException and
 * call close() in a finally block, even when another method of this class called them.
 */
package com.ecommerce.helper;

import com.ecommerce.data.ParentObject;
import com.ecommerce.data.Role;
import com.ecommerce.data.User;
import com.ecommerce.db.DatabaseManager;
import com.ecommerce.encryption.EncryptionManager;
import com.ecommerce.util.ECException;
import com.ecommerce.util.Paging;
import com.ecommerce.util.QueryObject;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.log4j.Logger;

public class UserHelper extends com.ecommerce.helper.ParentHelper implements Cloneable {
	/**
	 * Cached Class object for this helper; the logger initializer fills it on first use through
	 * loadClass.
	 */
	static Class userHelperClass = null;
	/**
	 * The conditional fills userHelperClass while building the logger, so both are set once when
	 * the class initializes.
	 */
	private static final Logger logger = Logger.getLogger(userHelperClass!=null?userHelperClass:(userHelperClass=loadClass("com.ecommerce.helper.UserHelper")));
	/**
	 * Cached Class of User, filled lazily by getDataClass and shared by all instances.
	 */
	static Class userClass = null;

	public UserHelper() {
		super();
	}

	public UserHelper(DatabaseManager aDatabaseManager) {
		super(aDatabaseManager);
	}

	/**
	 * Binds the new password as VARCHAR and the ID as INTEGER, in the order of the two
	 * placeholders. The value is stored exactly as passed, since no encryption happens here.
	 * changePassword supplies the surrounding transaction.
	 */
	public void _changePassword(String userId, String password) throws ECException {
		try {
			String sql = "UPDATE USERS SET PASSWORD=? WHERE USER_ID=?";
			int types[] = { java.sql.Types.VARCHAR, java.sql.Types.INTEGER };
			String values[] = new String[types.length];
			values[0] = password;
			values[1] = userId;

			getBroker().performPreparedSQL(sql, values, types);
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	/**
	 * Deletes by primary key alone: a User holding only the ID goes to the inherited _delete. It
	 * has no transaction of its own; delete(String) supplies one.
	 */
	public void _delete(String id) throws ECException {
		try {
			User user = new User();
			user.setPrimaryKey(id);

			_delete(user);
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}

	}

	/**
	 * 新增用户，返回生成的用户ID。
	 */
	public String add(User user) throws ECException {
		// The ID is generated before the insert so it can also serve as ROOT_REF. A first-level
		// user (CURRENT_LEVEL "1") is the root of its own subtree, so adding a level-"1" user with
		// generated ID 57 stores ROOT_REF 57. Any failure rolls back and is rethrown as
		// ECException; on success the new ID is returned.
		try {
			startTransaction();
			String id = generateID(user);
			user.setPrimaryKey(id);

			if ("1".equals(user.getCurrentLevel()))
				user.setRootRef(id);
			_add(user);
			commitTransaction();

			return id;
		} catch (Exception e) {
			logger.error(e);

			rollbackTransaction();
			throw new ECException(e);
		}
	}

	/**
	 * 修改用户密码。
	 */
	public void changePassword(String userId, String password) throws ECException {
		// Runs _changePassword inside its own transaction; any failure rolls back and is rethrown
		// as ECException.
		try {
			startTransaction();
			_changePassword(userId, password);

			commitTransaction();
		} catch (Exception e) {
			logger.error(e);

			rollbackTransaction();
			throw new ECException(e);
		}
	}

	/**
	 * Turns a missing class into NoClassDefFoundError, so the static logger initializer and
	 * getDataClass fail with an error rather than a checked exception.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * 根据用户ID删除用户。
	 */
	public void delete(String id) throws ECException {
		// Transactional wrapper around _delete(String); a failure rolls back before it is rethrown
		// as ECException.
		try {
			startTransaction();
			_delete(id);
			commitTransaction();
		} catch (Exception e) {
			logger.error(e);

			rollbackTransaction();
			throw new ECException(e);
		}
	}

	/**
	 * 得到部门统计信息
	 */
	public List deptStatics(String deptiD) throws ECException {
		// Returns one String[4] per department directly under deptiD, in SORT_BY order. The four
		// entries are its ID, its name, the count of its direct children as text, and "T" or "F"
		// for whether it has no child departments.
		try {
			String sql = "SELECT USER_ID, USER_NAME FROM USERS WHERE PARENT_ID=? AND IS_DEPT_ENTITY=1 ORDER BY SORT_BY";

			int types[] = { java.sql.Types.INTEGER };
			String values[] = new String[types.length];
			values[0] = deptiD;

			List stats = new ArrayList();
			getBroker().performPreparedSQL(sql, values, types);

			String row[];
			while ((row = getBroker().fetchNextRow()) != null) {
				String part[] = new String[4];
				part[0] = row[0];
				part[1] = row[1];
				// The per-row queries run on separate helper instances, not on this one, because
				// this helper's broker is still being read row by row in the surrounding loop.
				part[2] = new UserHelper().getUserNumberOfDept(row[0]);
				part[3] = new UserHelper().isLastLevelDept(row[0]) ? "T" : "F";

				stats.add(part);
			}

			return stats;
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	/**
	 * 取USER对象。 ID 用户ID
	 */
	public User get(String id) throws ECException {
		// An ID that is null or the literal text "null" skips the query and returns a blank User
		// rather than null, so callers can use getters without a null check. When getDataSum
		// reports no data, the lookup is logged at fatal level but the User is still returned.
		try {
			User user = new User();

			if (id != null && !"null".equals(id)) {
				user.setPrimaryKey(id);

				user = (User) get(user);

				if (getDataSum() <= 0)
					logger.fatal("找不到ID为" + id + "用户信息。请检查config.properties的数据库设置是否正确。");
			}

			return user;
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	/**
	 * Appends the application IDs reachable through each of the user's roles, role by role. An
	 * application granted by two roles appears twice, since duplicates are not removed.
	 */
	public List getAccessableAppsOfUser(String userId) throws ECException {
		try {
			List resultList = new ArrayList();

			List rolesOfUser = new RoleHelper().getRolesOfUser(userId);

			for (int i = 0; i < rolesOfUser.size(); i++) {
				// 循环取角色ID;
				String roleId = ((Role) rolesOfUser.get(i)).getRoleId();

				// 取当前角色可访问的应用ID。
				List appIds = new RoleApplicationHelper().getAccessableAppIdsOfRole(roleId);
				resultList.addAll(appIds);
			}

			return resultList;
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	/**
	 * 得到用户可访问的用户IDs，包括上方领导和下级成员。
	 */
	public List getAccessableUserIds(String userId) throws ECException {
		// The list starts with userId itself, then its ancestors from the direct parent upward,
		// then every descendant in the order getAllChildren returns them. For user 7 under
		// department 3 under top unit 1, with children 8 and 9, the result is [7, 3, 1, 8, 9].
		try {
			List ids = new ArrayList();

			ids.add(userId);

			// 上方领导
			List parents = this.getParents(userId);
			for (int i = 0; i < parents.size(); i++) {
				ids.add(((User) parents.get(i)).getUserId());
			}

			// 下级成员
			List childs = this.getAllChildren(userId);
			for (int i = 0; i < childs.size(); i++) {
				ids.add(((User) childs.get(i)).getUserId());
			}

			return ids;
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	/**
	 * 取得可用的下级机构和用户。
	 */
	public List getActiveAndVisibleChildren(String id) throws ECException {
		// Returns the direct children of id, users and departments alike, that have both IS_ACTIVE
		// and IS_VISIBLE set to 1.
		try {
			ParentObject parent = new User();

			String sqlString = parent.getSelectAllSqlString() + " WHERE PARENT_ID=? AND IS_ACTIVE=1 AND IS_VISIBLE=1 ORDER BY SORT_BY";
			QueryObject qo = new QueryObject();
			List types = new ArrayList();
			List values = new ArrayList();

			// Parameter types travel in the QueryObject as decimal strings of java.sql.Types
			// codes, paired by position with the values list. The other QueryObject-based queries
			// here follow the same pattern.
			types.add("" + java.sql.Types.INTEGER);
			values.add(id);
			qo.setQueryString(sqlString);
			qo.setParaTypes(types);
			qo.setParaValues(values);

			return get(parent, qo);
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	/**
	 * 取部门下级中可用的用户，不包含下级部门。
	 * 
	 * @param id
	 *            java.lang.String
	 */
	public List getActiveAndVisibleUser(String id) throws ECException {
		try {
			ParentObject parent = new User();

			// Same as getActiveAndVisibleChildren, but IS_DEPT_ENTITY=0 drops departments, leaving
			// only the active, visible users directly under id.
			String sqlString = parent.getSelectAllSqlString() + " WHERE PARENT_ID=? AND IS_ACTIVE=1 AND IS_VISIBLE=1 AND IS_DEPT_ENTITY=0 ORDER BY SORT_BY";
			QueryObject qo = new QueryObject();
			List types = new ArrayList();
			List values = new ArrayList();

			types.add("" + java.sql.Types.INTEGER);
			values.add(id);
			qo.setQueryString(sqlString);
			qo.setParaTypes(types);
			qo.setParaValues(values);

			return get(parent, qo);
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	/**
	 * 取得单位下可用的用户和部门。<br>
	 * 包括所处的下级部门。
	 */
	public List getActiveUserAndAllDepts(String id) throws ECException {
		try {
			ParentObject parent = new User();

			// Departments pass the filter whether or not they are active, while ordinary users
			// must be active; both must be visible. hasActiveUserOrDepts tests the same condition
			// without loading rows.
			String sqlString = parent.getSelectAllSqlString() + " WHERE IS_VISIBLE=1 AND PARENT_ID=? AND (IS_ACTIVE=1 OR IS_DEPT_ENTITY=1) ORDER BY SORT_BY";
			QueryObject qo = new QueryObject();
			List types = new ArrayList();
			List values = new ArrayList();

			types.add("" + java.sql.Types.INTEGER);
			values.add(id);
			qo.setQueryString(sqlString);
			qo.setParaTypes(types);
			qo.setParaValues(values);

			return get(parent, qo);
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	/**
	 * 取全部USER对象信息。
	 */
	public java.util.List getAll() throws ECException {
		try {
			// The String cast selects the getAll(String) overload; a bare null would be ambiguous
			// with getAll(Paging).
			return getAll((String) null);
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	/**
	 * 取全部USER对象信息。
	 */
	public java.util.List getAll(int startIndex, int rows) throws ECException {
		try {
			// Delegates with a null condition string to the three-argument form.
			return getAll(startIndex, rows, null);
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	/**
	 * 取全部USER对象信息。
	 */
	public java.util.List getAll(int startIndex, int rows, String sqlMinString) throws ECException {
		try {
			// End of the paging chain: getAll(Paging), getAll(Paging, String) and getAll(int, int)
			// all come down here. The inherited getAll then receives a fresh User as the row
			// template.
			return getAll(new User(), startIndex, rows, sqlMinString);
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	/**
	 * 取全部USER对象信息。
	 */
	public java.util.List getAll(Paging paging) throws ECException {
		try {
			return getAll(paging, null);
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	/**
	 * 取USER对象信息。用于分页显示 sqlMinString: 如果不用参数化查询，则用此参数指定查询条件。
	 */
	public java.util.List getAll(Paging paging, String sqlMinString) throws ECException {
		try {
			// Unpacks the start index and page size from paging. A null paging fails here and
			// comes back as ECException.
			return getAll(paging.getStartIndex(), paging.getItemsPerPage(), sqlMinString);
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	/**
	 * 取全部USER对象信息。 sqlMinString: 如果不用参数化查询，则用此参数指定查询条件。
	 */
	public java.util.List getAll(String sqlMinString) throws ECException {
		try {
			// Passes a blank User as the template to the inherited unpaged getAll.
			return getAll(new User(), sqlMinString);
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	/**
	 * 遍历方法，取得所有下级。
	 */
	public java.util.List getAllChildren(String id) throws ECException {
		try {
			// Depth-first collection: the direct children come first, then each child's whole
			// subtree is appended after them.
			List allChildren = this.getChildren(id);

			// 只遍历直接下级，更深的下级由递归取得
			int directCount = allChildren.size();
			// The bound is fixed before the loop because addAll grows the same list, and walking
			// the appended descendants too would add them again. With direct children 2 and 3 and
			// grandchild 4 under 2, the list goes from [2, 3] to [2, 3, 4], and 4 is never
			// revisited.
			for (int i = 0; i < directCount; i++) {
				allChildren.addAll(this.getAllChildren(((User) allChildren.get(i)).getUserId()));
			}

			return allChildren;
		} catch (Exception e) {
			logger.error("取用户下级异常。", e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	/**
	 * 得到所有上级（本身为部门时也计入）的ID，以及这些上级直属用户的ID。
	 */
	public List getAllParentUserIds(String id) throws ECException {
		try {
			// Collects the ancestors of id, plus id itself when it is a department. After each of
			// these it lists that node's non-department direct members from getUsersOfDept. For a
			// user under department 3 with members 5 and 6, the list begins [3, 5, 6].
			User user = get(id);
			List ids = new ArrayList();

			// 上方领导
			List parents = this.getParents(id);
			// A department being looked up counts as one of its own parents here, so its members
			// are included; a plain user adds only its ancestors.
			if (user.isDept())
				parents.add(user);

			for (int i = 0; i < parents.size(); i++) {
				String userId = ((User) parents.get(i)).getUserId();
				ids.add(userId);
				List ids_1_level = this.getUsersOfDept(userId);
				for (int j = 0; j < ids_1_level.size(); j++) {
					ids.add(((User) ids_1_level.get(j)).getUserId());
				}
			}

			return ids;
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	/**
	 * 取得用户新增子结点的可分配数目，最小为0。
	 * 
	 * @param userId
	 *            用户ID
	 * @param pId
	 *            父用户的ID
	 */
	public String getAvailableLicense(String userId, String pId) throws ECException {
		// Works out how many license units remain for a node: the parent's LICENSE_NUMBER minus
		// what its children already hold. For an existing user, its own share is given back first
		// so it is not counted twice: parent 10, children sum 8, own 3 gives 10 - (8 - 3) = 5. For
		// a new child under pId, only the parent matters: 10 - 8 = 2. A user whose parent is empty
		// or "-1", or whose parent has no license value, yields 0, and any negative result is
		// raised to 0.
		try {
			long available = 0;

			if (userId != null && userId.length() > 0) {
				User user = get(userId);
				String parentId = user.getParentId();

				if (parentId != null && parentId.length() > 0 && !"-1".equals(parentId)) {
					String upperLicense = get(parentId).getLicenseNumber();

					if (upperLicense != null && upperLicense.length() > 0) {
						long pLicense = Long.parseLong(upperLicense);
						long childLicense = this.getChildLicenseNumber(user.getParentId());
						String myLicense = user.getLicenseNumber();
						if (myLicense != null && myLicense.length() > 0)
							available = pLicense - (childLicense - Long.parseLong(myLicense));
						else
							available = pLicense - childLicense;
					}
				}

			} else if (pId != null && pId.length() > 0) {
				// A missing or non-numeric license on pId makes parseLong throw, which surfaces as
				// ECException.
				available = Long.parseLong(get(pId).getLicenseNumber()) - this.getChildLicenseNumber(pId);
			}

			if (available < 0)
				available = 0;

			return String.valueOf(available);
		} catch (Exception e) {
			logger
					.error("获取有效的最大用户数目异常：" + "用户ID" + userId + "上级用户ID" + pId + e.getMessage(), e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	/**
	 * 取下级用户的LICENSE总数（不计算本身的设置）
	 */
	public long getChildLicenseNumber(String id) throws ECException {
		try {
			// Starts at 1, which is returned when no row comes back or the sum column is empty.
			// Otherwise it returns the SUM of LICENSE_NUMBER over the direct children of id.
			long number = 1;
			String sqlMinString = "SELECT SUM(LICENSE_NUMBER) FROM USERS WHERE PARENT_ID=?";
			int types[] = { java.sql.Types.INTEGER };
			String values[] = new String[types.length];
			values[0] = id;

			getBroker().performPreparedSQL(sqlMinString, values, types);

			String[] row = getBroker().fetchNextRow();

			if (row != null && row[0].length() > 0) {
				number = Long.parseLong(row[0]);
			}

			return number;
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	/**
	 * 取用户下级。
	 */
	public java.util.List getChildren(String id) throws ECException {
		try {
			// Returns the direct children of id, both users and departments, in SORT_BY order.
			// getAllChildren and updateAllChildren walk the tree through this method.
			ParentObject user_home = new User();
			String sqlString = user_home.getSelectAllSqlString() + " WHERE PARENT_ID=? ORDER BY SORT_BY";
			QueryObject qo = new QueryObject();
			java.util.List types = new java.util.ArrayList();
			java.util.List values = new java.util.ArrayList();

			types.add("" + java.sql.Types.INTEGER);
			values.add(id);
			qo.setQueryString(sqlString);
			qo.setParaTypes(types);
			qo.setParaValues(values);

			return get(user_home, qo);
		} catch (Exception e) {
			logger.error("获取下级用户异常", e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	/**
	 * Method to get the class of object persistent in helper
	 * 
	 * @return a class of data
	 */
	public final Class getDataClass() {
		// Loads User on the first call and returns the cached Class afterwards.
		if (userClass != null)
			return userClass;
		else
			return userClass = loadClass("com.ecommerce.data.User");
	}

	/**
	 * 得到父结点用户对象。 如果当前结点ID代表单位（部门），则返回上级单位（部门）。
	 */
	public User getParent(String pId) throws ECException {
		try {
			// Makes two lookups: the node is loaded to read its PARENT_ID, then that parent is
			// loaded and returned.
			String parentId = get(pId).getParentId();

			return get(parentId);
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	/**
	 * 得到类似PATH的结果，上级结果集。从直接上级开始，不包括本身。 返回List, 类型User
	 */
	public List getParents(String id) throws ECException {
		try {
			// Walks up from id one PARENT_ID at a time until the parent is null or "-1", and
			// returns the ancestors nearest first. For 7 -> 3 -> 1 -> -1 the result is [3, 1],
			// without 7 itself.
			List parents = new ArrayList();

			User currentU = get(id);

			// 防止父节点循环引用导致死循环
			Hashtable check = new Hashtable();

			while (currentU.getParentId() != null && !currentU.getParentId().equals("-1")) {
				// Each parent ID seen is remembered. Meeting one again means the PARENT_ID chain
				// loops, so the walk logs at fatal level and stops, returning the ancestors
				// gathered so far.
				if (check.containsKey(currentU.getParentId())) {
					logger.fatal("获取用户路径发现" + currentU.getUserName() + " ID="
							+ currentU.getUserId() + "父节点中重复出现" + currentU.getParentId());

					break;
				} else
					check.put(currentU.getParentId(), currentU.getParentId());

				parents.add(get(currentU.getParentId()));

				currentU = get(currentU.getParentId());
			}

			return parents;
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	/**
	 * 得到类似PATH的结果。从顶级开始。
	 */
	public String getPath(String id) throws ECException {
		try {
			// Builds the path by prepending each ancestor's name to the node's own, so node 7
			// named Sales under node 3 named HQ, whose parent is -1, yields "/HQ/Sales". The same
			// cycle guard as getParents applies. A parent that loads with a null name also stops
			// the walk, leaving the path built so far.
			User currentU = get(id);

			String path = "/" + currentU.getUserName();

			// 防止父节点循环引用导致死循环
			Hashtable check = new Hashtable();

			while (currentU.getParentId() != null && !currentU.getParentId().equals("-1")) {
				if (check.containsKey(currentU.getParentId())) {
					logger.fatal("获取用户路径发现" + currentU.getUserName() + " ID="
							+ currentU.getUserId() + "父节点中重复出现" + currentU.getParentId());

					break;
				} else
					check.put(currentU.getParentId(), currentU.getParentId());

				currentU = get(currentU.getParentId());
				if (currentU.getUserName() != null)
					path = "/" + currentU.getUserName() + path;
				else
					break;
			}

			return path;
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	/**
	 * 取用户表的记录数。
	 */
	public int getTotalNumber() throws ECException {
		try {
			// Counts rows in the table named by a blank User, using the inherited
			// getTotalNumber(String).
			return getTotalNumber(new User().getTableName());
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	/**
	 * 根据登录名取USER对象。
	 */
	public User getUserByLoginName(String loginName) throws ECException {
		try {
			User user = new User();

			// Loads the user by LOGIN_NAME without any password check and uses only the first
			// matching row. When no row matches, it returns a blank User.
			String sqlString = user.getSelectAllSqlString() + " WHERE LOGIN_NAME=?";
			int types[] = { java.sql.Types.VARCHAR };
			String values[] = new String[types.length];
			values[0] = loginName;

			getBroker().performPreparedSQL(sqlString, values, types);

			String[] row = getBroker().fetchNextRow();
			if (row != null) {
				String[] params = user.getParameters();
				// Columns are copied into the User's parameter array by position. If the row and
				// the array differ in length, the mismatch is logged at fatal level and only the
				// shorter length is copied: a 20-column row into 22 parameters fills the first 20
				// and leaves the last 2 as they were.
				if (row.length != params.length) {
					int rowLength = row.length < params.length ? row.length : params.length;
					logger.fatal("数据库字段：" + row.length + " 程序字段：" + params.length
							+ " 对象:" + user.toString());

					for (int i = 0; i < rowLength; i++) {
						params[i] = row[i];
					}
				} else
					System.arraycopy(row, 0, user.getParameters(), 0, user.getParameters().length);
			}

			return user;
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	/**
	 * 用户登录。
	 */
	public User getUserByLoginName(String loginName, String password) throws ECException {
		try {
		// The login check encrypts the password once and compares that value both in the WHERE
		// clause and against the returned column. The YHSY table is tried first, and USERS is
		// queried with the same values only if YHSY returns no row. With no catch block,
		// ECException codes reach the caller directly: 3 when the stored value differs and 2 when
		// neither table matches.
		StringBuffer queryString = new StringBuffer();
		int types[] = { java.sql.Types.VARCHAR, java.sql.Types.VARCHAR };
		String values[] = new String[types.length];
		String encrypt = EncryptionManager.encrypt(password);

		queryString.append("SELECT YHH,YHMM FROM YHSY WHERE DLM=? AND YHMM=?");
		values[0] = loginName;
		values[1] = encrypt;
		getBroker().performPreparedSQL(queryString.toString(), values, types);

		String[] row = getBroker().fetchNextRow();
		String userId = null;
		if (row != null) {
			// A row with one column or fewer is logged as a fatal system error but still used:
			// row[0] is taken as the user ID.
			if (row.length <= 1) {
				logger.fatal("严重系统错误：数据库查询返回的结果为空。");
			} else if (!encrypt.equals(row[1])) {
				throw new ECException("密码错误！", 3);
			}

			userId = row[0];
			User user = get(userId);

			return user;
		}

		queryString.delete(0, queryString.length());
		queryString.append("SELECT USER_ID,PASSWORD FROM USERS WHERE LOGIN_NAME=? AND PASSWORD=?");
		// The same types array is reused because both queries bind two VARCHAR parameters.
		values = new String[2];
		values[0] = loginName;
		values[1] = encrypt;
		getBroker().performPreparedSQL(queryString.toString(), values, types);

		row = getBroker().fetchNextRow();
		if (row != null) {
			if (row.length <= 1) {
				logger.fatal("严重系统错误：数据库查询返回的结果为空。");
			} else if (!encrypt.equals(row[1])) {
				throw new ECException("密码错误！", 3);
			}

			userId = row[0];
			User user = get(userId);

			return user;
		} else {
			throw new com.ecommerce.util.ECException("用户不存在或密码错误！", 2);
		}
		} finally {
			close();
		}
	}

	/**
	 * 取直接下级（用户和部门）的数目。
	 * 
	 * @param pId
	 *            上级ID
	 */
	public String getUserNumberOfDept(String pId) throws ECException {
		try {
			// Counts every direct child, departments included, and returns the count as text, or
			// "0" when no row comes back. deptStatics uses this for its third column.
			String sqlMinString = "SELECT COUNT(1) FROM USERS WHERE PARENT_ID=?";

			int types[] = { java.sql.Types.INTEGER };
			String values[] = new String[types.length];
			values[0] = pId;

			String number = "0";
			getBroker().performPreparedSQL(sqlMinString, values, types);

			String[] row = getBroker().fetchNextRow();
			if (row != null) {
				number = row[0];
			}

			return number;
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	/**
	 * 取部门下级中用户的数目，不包含下级部门。
	 * 
	 * @param deptId
	 *            java.lang.String
	 */
	public int getUsersNumberOfDept(String deptId) throws ECException {
		try {
			QueryObject qo = new QueryObject();
			List types = new ArrayList();
			List values = new ArrayList();
			// Counts only non-department direct children through the inherited getQueryNumber,
			// unlike getUserNumberOfDept, which counts all of them.
			String queryString = new User().getCountSqlString() + " WHERE PARENT_ID=? AND IS_DEPT_ENTITY=0";
			types.add(String.valueOf(java.sql.Types.INTEGER));
			values.add(deptId);

			qo.setQueryString(queryString);
			qo.setParaTypes(types);
			qo.setParaValues(values);

			return getQueryNumber(qo);
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	/**
	 * 取部门下级中所有用户，不包含下级部门。
	 * 
	 * @param deptId
	 *            java.lang.String
	 */
	public List getUsersOfDept(String deptId) throws ECException {
		try {
			// Uses the same filter as getUsersNumberOfDept but loads the rows in SORT_BY order.
			// getAllParentUserIds uses it to list each ancestor's members.
			ParentObject parent = new User();
			QueryObject qo = new QueryObject();
			List types = new ArrayList();
			List values = new ArrayList();
			String queryString = parent.getSelectAllSqlString() + " WHERE PARENT_ID=? AND IS_DEPT_ENTITY=0 ORDER BY SORT_BY";
			types.add("" + java.sql.Types.INTEGER);
			values.add(deptId);

			qo.setQueryString(queryString);
			qo.setParaTypes(types);
			qo.setParaValues(values);

			return get(parent, qo);
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	/**
	 * 分页取部门下级中所有用户，不包含下级部门。
	 * 
	 * @param deptId
	 *            java.lang.String
	 */
	public List getUsersOfDept(String deptId, Paging paging) throws ECException {
		try {
			ParentObject parent = new User();
			QueryObject qo = new QueryObject();
			List types = new ArrayList();
			List values = new ArrayList();
			String queryString = parent.getSelectAllSqlString() + " WHERE PARENT_ID=? AND IS_DEPT_ENTITY=0 ORDER BY SORT_BY";
			types.add("" + java.sql.Types.INTEGER);
			values.add(deptId);

			qo.setQueryString(queryString);
			qo.setParaTypes(types);
			qo.setParaValues(values);

			// The query travels inside paging, which is the only argument besides the template
			// that the inherited paged get receives.
			paging.setQueryObject(qo);

			return get(parent, paging);
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	/**
	 * 取可见的下级部门。
	 */
	public java.util.List getVisibleChildDepts(String id) throws ECException {
		try {
			// Returns the visible departments directly under id, users excluded. getVisibleDepts
			// runs the same filter with its conditions in another order.
			ParentObject user_home = new User();

			String sqlMinString = user_home.getSelectAllSqlString()
					+ " WHERE PARENT_ID=? AND IS_DEPT_ENTITY=1 AND IS_VISIBLE=1 ORDER BY SORT_BY";
			QueryObject qo = new QueryObject();
			java.util.List types = new java.util.ArrayList();
			java.util.List values = new java.util.ArrayList();

			types.add("" + java.sql.Types.INTEGER);
			values.add(id);
			qo.setQueryString(sqlMinString);
			qo.setParaTypes(types);
			qo.setParaValues(values);

			return get(user_home, qo);
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	/**
	 * 取可见的下级用户和单位。
	 */
	public java.util.List getVisibleChildren(String id) throws ECException {
		try {
			ParentObject user_home = new User();

			// Returns visible direct children of either kind, ignoring IS_ACTIVE.
			String sqlMinString = user_home.getSelectAllSqlString() + " WHERE IS_VISIBLE=1 AND PARENT_ID=? ORDER BY SORT_BY";
			QueryObject qo = new QueryObject();
			java.util.List types = new java.util.ArrayList();
			java.util.List values = new java.util.ArrayList();

			types.add("" + java.sql.Types.INTEGER);
			values.add(id);
			qo.setQueryString(sqlMinString);
			qo.setParaTypes(types);
			qo.setParaValues(values);

			return get(user_home, qo);
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	/**
	 * 获取当前结点的可见直接下级单位（部门）。
	 */
	public java.util.List getVisibleDepts(String id) throws ECException {
		try {
			ParentObject user_home = new User();

			String sqlMinString = user_home.getSelectAllSqlString()
					+ " WHERE IS_VISIBLE=1 AND PARENT_ID=? AND IS_DEPT_ENTITY=1 ORDER BY SORT_BY";
			QueryObject qo = new QueryObject();
			java.util.List types = new java.util.ArrayList();
			java.util.List values = new java.util.ArrayList();

			types.add("" + java.sql.Types.INTEGER);
			values.add(id);
			qo.setQueryString(sqlMinString);
			qo.setParaTypes(types);
			qo.setParaValues(values);

			return get(user_home, qo);
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	/**
	 * 取部门下级中所有可见用户，不包含下级部门。
	 * 
	 * @param deptId
	 *            java.lang.String
	 */
	public java.util.List getVisibleUser(String deptId) throws ECException {
		try {
			// Returns the visible non-department members of deptId, whether active or not.
			ParentObject parent = new User();
			QueryObject qo = new QueryObject();
			java.util.List types = new java.util.ArrayList();
			java.util.List values = new java.util.ArrayList();
			String queryString = parent.getSelectAllSqlString()
					+ " WHERE PARENT_ID=? AND IS_VISIBLE=1 AND IS_DEPT_ENTITY=0 ORDER BY SORT_BY";
			types.add("" + java.sql.Types.INTEGER);
			values.add(deptId);

			qo.setQueryString(queryString);
			qo.setParaTypes(types);
			qo.setParaValues(values);

			return get(parent, qo);
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	/**
	 * Mirrors getActiveAndVisibleChildren but selects only USER_ID and returns the inherited
	 * exists result, so no User objects are built.
	 */
	public boolean hasActiveAndVisibleChildren(String parentId) throws ECException {
		try {
			String sqlString = "SELECT USER_ID FROM USERS WHERE PARENT_ID=? AND IS_ACTIVE=1 AND IS_VISIBLE=1";
			QueryObject qo = new QueryObject();
			java.util.List types = new java.util.ArrayList();
			java.util.List values = new java.util.ArrayList();

			types.add("" + java.sql.Types.INTEGER);
			values.add(parentId);
			qo.setQueryString(sqlString);
			qo.setParaTypes(types);
			qo.setParaValues(values);

			return this.exists(qo);
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	/**
	 * 判断单位下是否有可见的可用用户或部门。
	 * 
	 * @return boolean
	 * @param deptId
	 *            java.lang.String
	 */
	public boolean hasActiveUserOrDepts(String deptId) throws ECException {
		try {
			// Tests the same condition as getActiveUserAndAllDepts.
			String sqlString = "SELECT USER_ID FROM USERS WHERE IS_VISIBLE=1 AND PARENT_ID=? AND (IS_ACTIVE=1 OR IS_DEPT_ENTITY=1)";
			QueryObject qo = new QueryObject();
			java.util.List types = new java.util.ArrayList();
			java.util.List values = new java.util.ArrayList();

			types.add("" + java.sql.Types.INTEGER);
			values.add(deptId);
			qo.setQueryString(sqlString);
			qo.setParaTypes(types);
			qo.setParaValues(values);

			return this.exists(qo);
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	/**
	 * True when any row at all has PARENT_ID equal to parentId, with no visibility or activity
	 * filter.
	 */
	public boolean hasChildren(String parentId) throws ECException {
		try {
			QueryObject qo = new QueryObject();
			java.util.List types = new java.util.ArrayList();
			java.util.List values = new java.util.ArrayList();
			String queryString = "SELECT USER_ID FROM USERS WHERE PARENT_ID=?";
			types.add("" + java.sql.Types.INTEGER);
			values.add(parentId);

			qo.setQueryString(queryString);
			qo.setParaTypes(types);
			qo.setParaValues(values);

			return exists(qo);
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	/**
	 * Runs the same query as isLastLevelVisibleDepts and gives the opposite result.
	 */
	public boolean hasVisibleChildDepts(String parentId) throws ECException {
		try {
			String sqlString = "SELECT USER_ID FROM USERS WHERE PARENT_ID=? AND IS_DEPT_ENTITY=1 AND IS_VISIBLE=1";
			QueryObject qo = new QueryObject();
			java.util.List types = new java.util.ArrayList();
			java.util.List values = new java.util.ArrayList();

			types.add("" + java.sql.Types.INTEGER);
			values.add(parentId);
			qo.setQueryString(sqlString);
			qo.setParaTypes(types);
			qo.setParaValues(values);

			return this.exists(qo);
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	/**
	 * Visibility-only existence check matching getVisibleChildren.
	 */
	public boolean hasVisibleChildren(String parentId) throws ECException {
		try {
			String sqlString = "SELECT USER_ID FROM USERS WHERE IS_VISIBLE=1 AND PARENT_ID=?";
			QueryObject qo = new QueryObject();
			java.util.List types = new java.util.ArrayList();
			java.util.List values = new java.util.ArrayList();

			types.add("" + java.sql.Types.INTEGER);
			values.add(parentId);
			qo.setQueryString(sqlString);
			qo.setParaTypes(types);
			qo.setParaValues(values);

			return this.exists(qo);
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	/**
	 * 判断单位（部门）是否为最末端叶子。
	 * 
	 * @return boolean
	 * @param deptId
	 *            java.lang.String
	 */
	public boolean isLastLevelDept(String deptId) throws ECException {
		// Reads only the first matching row. The result is true when there is no row or its
		// USER_ID is empty, so any child department, visible or not, makes the answer false.
		try {
			String sqlMinString = "SELECT USER_ID FROM USERS WHERE PARENT_ID=? AND IS_DEPT_ENTITY=1";

			int types[] = { java.sql.Types.INTEGER };
			String values[] = new String[types.length];
			values[0] = deptId;

			boolean isLast = true;
			getBroker().performPreparedSQL(sqlMinString, values, types);

			String[] row = getBroker().fetchNextRow();
			if (row != null) {
				if (row[0].length() > 0)
					isLast = false;
			}

			return isLast;
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	/**
	 * 判断是否没有可见的下级部门。
	 */
	public boolean isLastLevelVisibleDepts(String parentId) throws ECException {
		// Negates exists over visible child departments. A department whose child departments are
		// all hidden therefore counts as last level here but not in isLastLevelDept.
		try {
			String sqlString = "SELECT USER_ID FROM USERS WHERE PARENT_ID=? AND IS_DEPT_ENTITY=1 AND IS_VISIBLE=1";
			QueryObject qo = new QueryObject();
			java.util.List types = new java.util.ArrayList();
			java.util.List values = new java.util.ArrayList();

			types.add("" + java.sql.Types.INTEGER);
			values.add(parentId);
			qo.setQueryString(sqlString);
			qo.setParaTypes(types);
			qo.setParaValues(values);

			return !exists(qo);
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	/**
	 * 判断登录用户是否存在。
	 * 
	 * @return boolean
	 * @param loginName
	 *            java.lang.String
	 */
	public boolean isLoginNameExist(String loginName) throws ECException {
		// Checks for an exact match on LOGIN_NAME, bound as VARCHAR.
		try {
			QueryObject qo = new QueryObject();
			java.util.List types = new java.util.ArrayList();
			java.util.List values = new java.util.ArrayList();
			String queryString = "SELECT USER_ID FROM USERS WHERE LOGIN_NAME=?";
			types.add("" + java.sql.Types.VARCHAR);
			values.add(loginName);

			qo.setQueryString(queryString);
			qo.setParaTypes(types);
			qo.setParaValues(values);

			return exists(qo);
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	/**
	 * 判断用户是否过期。
	 * 
	 * @return boolean
	 * @param userId
	 *            java.lang.String
	 * @param NowDate
	 *            java.lang.String 检查日期
	 */
	public boolean isUserExpired(String userId, String NowDate) throws ECException {
		// Asks whether NowDate lies inside the user's VALID_FROM to VALID_TO window, inclusive at
		// both ends, with NowDate bound twice as DATE. The result is inverted: false when a row
		// comes back with a non-empty ID, true otherwise, so an unknown user ID also counts as
		// expired.
		try {
			boolean canUse = false;
			String sqlMinString = "SELECT USER_ID FROM USERS WHERE VALID_FROM <= ? AND VALID_TO >= ? AND USER_ID=?";

			int types[] = { java.sql.Types.DATE, java.sql.Types.DATE, java.sql.Types.INTEGER };
			String values[] = new String[types.length];
			values[0] = NowDate;
			values[1] = NowDate;
			values[2] = userId;

			getBroker().performPreparedSQL(sqlMinString, values, types);

			String[] row = getBroker().fetchNextRow();
			if (row != null) {
				if (row[0].length() > 0)
					canUse = true;
			}

			return !canUse;
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	/**
	 * 取用户信息。用于分页显示
	 */
	public java.util.List search(Paging paging) throws ECException {
		try {
			// Runs a paged query with a blank User as the row template.
			return get(new User(), paging);
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	/**
	 * 按查询条件取用户信息。
	 */
	public java.util.List search(QueryObject qo) throws ECException {
		try {
			// Runs the caller's QueryObject with a blank User as the row template.
			return get(new User(), qo);
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	/**
	 * 上级用户信息发生变化，则该用户所有下级、下下级都需要进行级别的更改。
	 */
	public void updateAllChildren(User user) throws ECException {
		try {
			// Recomputes CURRENT_LEVEL and ROOT_REF for the subtree under user. Each direct child
			// gets the parent's level plus one and the parent's root, and is written with _update
			// before its own children are handled. A child ending up at level "1" becomes its own
			// root, as in add. Children flagged as last level are not descended into. This runs
			// without a transaction, and a non-numeric parent level makes parseInt throw, which
			// surfaces as ECException.
			List children = this.getChildren(user.getPrimaryKey());
			for (int i = 0; i < children.size(); i++) {
				User childUser = (User) children.get(i);

				int level = Integer.parseInt(user.getCurrentLevel());
				childUser.setCurrentLevel(String.valueOf(level + 1));
				childUser.setRootRef(user.getRootRef());

				if ("1".equals(childUser.getCurrentLevel())) {
					childUser.setRootRef(childUser.getPrimaryKey());
				}

				_update(childUser);

				if (!childUser.isLastLevel())
					updateAllChildren(childUser);
			}
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	/**
	 * 更新用户DEPT标识信息。
	 */
	public void updateIsDeptEntity(String userId, String isDeptEntity) throws ECException {
		try {
			// Writes IS_DEPT_ENTITY directly, with both values bound as INTEGER and no transaction
			// of its own.
			String sqlMinString = "UPDATE USERS SET IS_DEPT_ENTITY=? WHERE USER_ID=?";
			int[] types = { java.sql.Types.INTEGER, java.sql.Types.INTEGER };
			String[] values = new String[types.length];
			values[0] = isDeptEntity;
			values[1] = userId;

			getBroker().performPreparedSQL(sqlMinString, values, types);
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}

	/**
	 * 根据USERID更新是否为最后级别用户标识。
	 */
	public void updateIsLastLevelStatus(String userId, String isLastLevel) throws ECException {
		try {
			// Writes IS_LAST_LEVEL directly, with both values bound as INTEGER, outside any
			// transaction.
			String sqlMinString = "UPDATE USERS SET IS_LAST_LEVEL=? WHERE USER_ID=?";
			int[] types = { java.sql.Types.INTEGER, java.sql.Types.INTEGER };
			String[] values = new String[types.length];
			values[0] = isLastLevel;
			values[1] = userId;

			getBroker().performPreparedSQL(sqlMinString, values, types);
		} catch (Exception e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			close();
		}
	}
}
