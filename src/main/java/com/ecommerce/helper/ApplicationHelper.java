/*
 * Reads and writes application records arranged as a tree through parent ids, on top of the
 * generic persistence calls inherited from ParentHelper. Lookups by primary key feed upward walks:
 * ancestor ids, ancestor copies and slash-separated paths. Child queries by parent id feed
 * downward walks: all descendants, recursive level and root updates, and a JavaScript array
 * literal for a checkbox tree marked with a role's selected ids. add and delete run inside
 * start/commit transactions and roll back on failure. Most methods end with close() in a finally
 * block, including methods called from other methods here, and wrap failures in ECException.
 */
package com.ecommerce.helper;

import com.ecommerce.data.Application;
import com.ecommerce.data.ParentObject;
import com.ecommerce.db.DatabaseManager;
import com.ecommerce.util.ECException;
import com.ecommerce.util.Paging;
import com.ecommerce.util.QueryObject;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.log4j.Logger;

public class ApplicationHelper extends ParentHelper implements Cloneable {

	private static final Logger logger = Logger.getLogger(ApplicationHelper.class);

	public ApplicationHelper() {
		
	}

	/**
	 * Uses the given DatabaseManager as the broker for the inherited persistence calls.
	 */
	public ApplicationHelper(DatabaseManager theBroker) {

		super(theBroker);
	}
	
	/**
	 * Deletes without starting a transaction, so it joins whatever transaction the caller has
	 * open; delete(String) wraps it in one.
	 */
	public void _delete(String primaryKey) throws ECException {
		
		try {
			// The record to delete is identified only by its primary key; no other field is
			// loaded.
			Application application = new Application();
			application.setPrimaryKey(primaryKey);
			_delete(application);
		} catch (Exception exp) {
			logger.error(exp);
			throw new ECException(exp);
		} finally {
			close();
		}
	}

	/**
	 * Generates the key, fills it in and inserts the record in one transaction, then returns the
	 * new key; any failure rolls the transaction back and is rethrown as ECException.
	 */
	public String add(Application parent) throws ECException {
		
		try {
			startTransaction();
			String primaryKey = generateID(parent);
			parent.setPrimaryKey(primaryKey);

			// A level "1" record is a tree root, so its root reference points to its own new key;
			// at any other level rootRef is left as the caller set it.
			if ("1".equals(parent.getCurrentLevel())) {
				parent.setRootRef(primaryKey);
			}

			_add(parent);
			commitTransaction();
			return primaryKey;
		} catch (Exception e) {
			logger.error(e);
			rollbackTransaction();
			throw new ECException(e);
		} 
	}

	public void delete(String primaryKey) throws ECException {
		
		try {
			startTransaction();
			_delete(primaryKey);
			commitTransaction();
			return;
		} catch (Exception exp) {
			logger.error(exp);
			rollbackTransaction();
			throw new ECException(exp);
		} 

	}

	/**
	 * Emits JavaScript assigning the children of parentId under parentOrginationName['children'],
	 * one Array per child, and recurses for each child that has children. For a parent named
	 * tree[0] with one child, the first lines are tree[0]['children'] = new Array; and
	 * tree[0]['children'][0] = new Array;. Returns an empty string when there are no children.
	 */
	private String generateSubJs(String parentOrginationName, String parentId, List selectedAppIds) throws ECException {

		try {
			StringBuffer buf = new StringBuffer();
			String newline = System.getProperty("line.separator");
			List childrenList = this.getChildren(parentId);

			if (childrenList.size() > 0) {
				parentOrginationName += "['children']";
				buf.append(parentOrginationName + " = new Array;").append(newline);
				for (int i = 0; i < childrenList.size(); i++) {
					Application application = (Application) childrenList.get(i);
					buf.append(parentOrginationName + "[" + i + "] = new Array;").append(newline);
					buf.append(parentOrginationName + "[" + i + "]['caption'] = \"" + escapeJsString(application.getAppName()) + "\";")
							.append(newline);
					buf.append(parentOrginationName + "[" + i + "]['checkboxName'] = \"appId" + application.getAppId()
							+ "\";").append(newline);

					buf.append(parentOrginationName + "[" + i + "]['isOpen'] = true;").append(newline);

					// The app id is compared as a String, so selectedAppIds must hold String ids
					// for the checked flag to be set.
					if (selectedAppIds.contains(new String(application.getAppId()))) {
						buf.append(parentOrginationName + "[" + i + "]['isChecked'] = 1;").append(newline);
					}

					// hasChildren runs one extra existence query per node before recursing; the
					// recursive call would also return an empty string for a leaf.
					if (this.hasChildren(application.getAppId())) {
						String newParentOrginationName = parentOrginationName + "[" + i + "]";

						buf.append(generateSubJs(newParentOrginationName, application.getAppId(), selectedAppIds));
					}
				}
			}

			return buf.toString();
		} catch (Exception exp) {
			logger.error(exp);
			throw new ECException(exp);
		} finally {
			close();
		}

	}

	/**
	 * Escapes text for a double-quoted JavaScript string literal. A null value becomes the text
	 * "null" through String.valueOf.
	 */
	private static String escapeJsString(String value) {
		String text = String.valueOf(value);
		StringBuffer out = new StringBuffer(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '\\':
				out.append("\\\\");
				break;
			case '"':
				out.append("\\\"");
				break;
			case '\'':
				out.append("\\'");
				break;
			case '\n':
				out.append("\\n");
				break;
			case '\r':
				out.append("\\r");
				break;
			case '\t':
				out.append("\\t");
				break;
			default:
				if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == '/' || c == '\u2028' || c == '\u2029') {
					String hex = Integer.toHexString(c);
					out.append("\\u");
					for (int j = hex.length(); j < 4; j++) {
						out.append('0');
					}
					out.append(hex);
				} else {
					out.append(c);
				}
			}
		}
		return out.toString();
	}

	/**
	 * Builds the full tree script: it declares the top-level array, then lists the applications
	 * whose parent id is "0" as the top-level entries. Each top-level entry is marked checked when
	 * its id is among the role's application ids, and generateSubJs then emits that entry's
	 * subtree.
	 */
	public String generateTreeJsInit(String parentOrginationName, String roleId) throws ECException {

		try {
			StringBuffer buf = new StringBuffer();
			String newline = System.getProperty("line.separator");

			buf.append("var " + parentOrginationName + " = new Array;").append(newline);
			// The role's ids are loaded once here and passed down through the whole recursion.
			List selectedAppIds = new RoleApplicationHelper().getAppIdsOfRole(roleId);

			List childrenList = this.getChildren("0");

			for (int i = 0; i < childrenList.size(); i++) {
				Application application = (Application) childrenList.get(i);
				buf.append(parentOrginationName + "[" + i + "] = new Array;").append(newline);
				buf.append(parentOrginationName + "[" + i + "]['caption'] = \"" + escapeJsString(application.getAppName()) + "\";")
						.append(newline);
				buf.append(parentOrginationName + "[" + i + "]['checkboxName'] = \"appId" + application.getAppId()
						+ "\";").append(newline);

				buf.append(parentOrginationName + "[" + i + "]['isOpen'] = true;").append(newline);

				if (selectedAppIds.contains(new String(application.getAppId()))) {
					buf.append(parentOrginationName + "[" + i + "]['isChecked'] = 1;").append(newline);
				}
				String newParentOrginationName = parentOrginationName + "[" + i + "]";

				// Unlike the nested levels, top-level entries call generateSubJs without checking
				// hasChildren first; a leaf just adds nothing.
				buf.append(generateSubJs(newParentOrginationName, application.getAppId(), selectedAppIds));
			}

			return buf.toString();
		} catch (Exception exp) {
			logger.error(exp);
			throw new ECException(exp);
		} finally {
			close();
		}
	}

	/**
	 * Looks the record up by primary key through the inherited get and casts the result to
	 * Application.
	 */
	public Application get(String primaryKey) throws ECException {
		
		try {
			Application keyApplication = new Application();
			keyApplication.setPrimaryKey(primaryKey);
			Application application = (Application) get(keyApplication);
			return application;
		} catch (Exception ex) {
			logger.error(ex);
			throw new ECException(ex);
		} finally {
			close();
		}
	}

	/**
	 * Returns the id itself and its ancestor ids, in that order, followed by the ids of every
	 * descendant; this is the set of applications related to appId up and down the tree.
	 */
	public List getAccessableAppIds(String appId) throws ECException {
		
		try {
			List accessableAppIds = new ArrayList();
			List allParentAppIds = this.getAllParentAppIds(appId);
			List allChildrenApps = this.getAllChildren(appId);
			accessableAppIds.addAll(allParentAppIds);
			for (int i = 0; i < allChildrenApps.size(); i++) {
				accessableAppIds.add(((Application) allChildrenApps.get(i)).getAppId());
			}
			return (ArrayList) accessableAppIds;
		} catch (ECException exp) {
			throw exp;
		} catch (Exception exp) {
			logger.error("\u83b7\u53d6\u53ef\u8bbf\u95ee\u5e94\u7528\u6269\u5c55\u5f02\u5e38\uff01", exp);
			throw new ECException(exp);
		} finally {
			close();
		}
	}

	/**
	 * Same as getAccessableAppIds but returns Application objects: ancestor copies first, then
	 * descendants.
	 */
	public List getAccessableApps(String appId) throws ECException {
		
		try {
			List accessableApps = new ArrayList();
			List allParentApps = this.getAllParentApps(appId);
			List allChildrenApps = this.getAllChildren(appId);
			accessableApps.addAll(allParentApps);
			accessableApps.addAll(allChildrenApps);
			return (ArrayList) accessableApps;
		} catch (ECException exp) {
			throw exp;
		} catch (Exception exp) {
			logger.error("\u83b7\u53d6\u53ef\u8bbf\u95ee\u5e94\u7528\u6269\u5c55\u5f02\u5e38\uff01", exp);
			throw new ECException(exp);
		} finally {
			close();
		}
	}

	public List getAll() throws ECException {
		

		try {
			return getAll((String) null);
		} catch (ECException exp) {
			throw exp;
		} catch (Exception exp) {
			logger.error(exp);
			throw new ECException(exp);
		} finally {
			close();
		}
	}

	public List getAll(int startIndex, int amount) throws ECException {
		
        try {
			return getAll(startIndex, amount, null);
		} catch (Exception exp) {
			logger.error(exp);
			throw new ECException(exp);
		} finally {
			close();
		}
	}

	/**
	 * Pages through all applications, starting at startIndex and returning at most amount records;
	 * extraCondition may be null.
	 */
	public List getAll(int startIndex, int amount, String extraCondition) throws ECException {
		
        try {
			return getAll(new Application(), startIndex, amount, extraCondition);
		} catch (Exception exp) {
			logger.error(exp);
			throw new ECException(exp);
		} finally {
			close();
		}
	}

	public List getAll(Paging pager) throws ECException {
		
        try {
			return getAll(pager, null);
		} catch (Exception exp) {
			logger.error(exp);
			throw new ECException(exp);
		} finally {
			close();
		}

	}

	/**
	 * Converts the pager into a start index and page size.
	 */
	public List getAll(Paging pager, String extraCondition) throws ECException {
		
        try {
			return getAll(pager.getStartIndex(), pager.getItemsPerPage(), extraCondition);
		} catch (Exception exp) {
			logger.error(exp);
			throw new ECException(exp);
		} finally {
			close();
		}

	}

	public List getAll(String extraCondition) throws ECException {
		
		try {
			return getAll(new Application(), extraCondition);
		} catch (ECException exp) {
			throw exp;
		} catch (Exception exp) {
			logger.error(exp);
			throw new ECException(exp);
		} finally {
			close();
		}
	}

	/**
	 * Breadth-first: the list grows while the loop runs and size() is read again on every pass, so
	 * newly added children are expanded in turn. For a tree 1 → {2, 3} with 2 → {4},
	 * getAllChildren("1") returns 2, 3, 4.
	 */
	public List getAllChildren(String parentId) throws ECException {
		
        try {
			List resultList = getChildren(parentId);

			for (int i = 0; i < resultList.size(); i++) {
				resultList.addAll(getChildren(((Application) resultList.get(i)).getAppId()));
			}
			return resultList;
		} catch (Exception exp) {
			logger.error(exp);
			throw new ECException(exp);
		} finally {
			close();
		}
	}

	/**
	 * Walks up from appId by parent id until the parent id is null or "-1". For app 5 with parent
	 * 3, whose parent is -1, the result is [5, 3].
	 */
	public List getAllParentAppIds(String appId) throws ECException {
		
		try {
			List accessableAppIds = new ArrayList();
			accessableAppIds.add(appId);
			Application application = get(appId);
			while (application.getParentId() != null && !"-1".equals(application.getParentId())) {
				String parentId = application.getParentId();
				accessableAppIds.add(parentId);
				// Every step is a separate primary-key lookup, so a deep chain costs one query per
				// level.
				application = get(parentId);
				// stop when a node is its own parent
				if (parentId.equals(application.getParentId()))
					break;
			}
			return (ArrayList) accessableAppIds;
		} catch (ECException exp) {
			throw exp;
		} catch (Exception exp) {
			logger.error("\u83b7\u53d6\u6240\u6709\u7236\u7ea7\u5e94\u7528\u6269\u5c55\u5f02\u5e38\uff01", exp);
			throw new ECException(exp);
		} finally {
			close();
		}
	}

	/**
	 * Collects a clone of each application on the way up, so the returned objects are separate
	 * from the ones get returned.
	 */
	public List getAllParentApps(String appId) throws ECException {
		
		try {
			List accessableApps = new ArrayList();
			Application application = get(appId);
			accessableApps.add(application.clone());
			while (application.getParentId() != null && !"-1".equals(application.getParentId())) {
				String parentId = application.getParentId();
				application = get(parentId);
				accessableApps.add(application.clone());
				// stop when a node is its own parent
				if (parentId.equals(application.getParentId()))
					break;
			}
			return (ArrayList) accessableApps;
		} catch (ECException exp) {
			throw exp;
		} catch (Exception exp) {
			logger.error("\u83b7\u53d6\u6240\u6709\u7236\u7ea7\u5e94\u7528\u6269\u5c55\u5f02\u5e38\uff01", exp);
			throw new ECException(exp);
		} finally {
			close();
		}
	}

	/**
	 * Returns the first match, or an empty Application rather than null when the key is unknown.
	 */
	public Application getByKey(String key) throws ECException {
		List matches = getByKey(new String[] { key });
		if (matches.size() > 0)
			return (Application) matches.get(0);
		else
			return new Application();

	}

	/**
	 * Builds an unprepared IN list from the keys, skipping null entries and trimming each key. For
	 * keys {"a", null, " b"} the clause is APP_KEY in('a','b').
	 */
	public List getByKey(String keys[]) throws ECException {
		
		try {
			ParentObject pObject = new Application();
			String sqlStr = pObject.getSelectAllSqlString() + " WHERE APP_KEY in(";
			StringBuffer sqlBuffer = new StringBuffer(sqlStr);
			boolean isFirstRow = true;
			for (int i = 0; i < keys.length; i++) {
				if (keys[i] != null) {
					if (!isFirstRow) {
						sqlBuffer.append(',');
					} else {
						isFirstRow = false;
					}
					// quotes are doubled so a key cannot end the SQL literal
					sqlBuffer.append('\'').append(keys[i].trim().replace("'", "''")).append('\'');
				}
			}
			sqlBuffer.append(')');
			QueryObject query = new QueryObject();
			query.setQueryString(sqlBuffer.toString());
			query.setIsPrepared(false);
			return this.get(pObject, query);
		} catch (Exception exp) {
			logger.error("getByKey\u5f02\u5e38\u3002", exp);
			throw new ECException(exp);
		} finally {
			close();
		}
	}

	/**
	 * Parent ids are bound as INTEGER even though they are passed as String, so parentId must be
	 * numeric text.
	 */
	public List getChildren(String parentId) throws ECException {
		
		try {

			ParentObject pObject = new Application();
			String sqlStr = pObject.getSelectAllSqlString() + " WHERE PARENT_ID=?";
			QueryObject query = new QueryObject();
			List dataTypes = new ArrayList();
			List paraValues = new ArrayList();

			dataTypes.add(String.valueOf(Types.INTEGER));
			paraValues.add(parentId);

			query.setQueryString(sqlStr);
			query.setParaTypes(dataTypes);
			query.setParaValues(paraValues);

			List resultList = get(pObject, query);

			return resultList;
		} catch (Exception exp) {
			logger.error(exp);
			throw new ECException(exp);
		} finally {
			close();
		}
	}

	public final Class getDataClass() {
		
		return Application.class;
	}

	/**
	 * Two lookups: the child by key, then its parent by the child's parent id.
	 */
	public Application getParent(String primaryKey) throws ECException {
		
		try {
			String parentId = null;
			Application childApplication = get(primaryKey);
			parentId = childApplication.getParentId();
			Application parentApplication = null;
			parentApplication = get(parentId);

			return parentApplication;
		} catch (Exception exp) {
			logger.error(exp);
			throw new ECException(exp);
		} finally {
			close();
		}
	}

	/**
	 * Builds a slash path from the root down. For "Orders" under "Shop" under -1, the result is
	 * "/Shop/Orders".
	 */
	public String getPath(String primaryKey) throws ECException {
		
        try {
			String result = "";
			Application application = get(primaryKey);
			result = "/" + application.getAppName();
			Hashtable seenParentIds = new Hashtable();
			while (application.getParentId() != null && !application.getParentId().equals("-1")) {
				// A parent id seen twice means the chain loops, so the walk stops and logs instead
				// of looping forever.
				if (seenParentIds.containsKey(application.getParentId())) {
					logger.fatal("\u83b7\u53d6App\u8def\u5f84\u53d1\u73b0" + application.getAppName() + " ID=" + application.getAppId() + "\u7236\u8282\u70b9\u4e2d\u91cd\u590d\u51fa\u73b0" + application.getParentId());
					break;
				}

				seenParentIds.put(application.getParentId(), application.getParentId());
				application = get(application.getParentId());
				result = "/" + application.getAppName() + result;
			}
			return result;
		} catch (Exception exp) {
			logger.error(exp);
			throw new ECException(exp);
		} finally {
			close();
		}
	}

	public int getTotalNumber() throws ECException {
		
        try {
			Application application = new Application();
			return super.getTotalNumber(application.getTableName());
		} catch (Exception exp) {
			logger.error(exp);
			throw new ECException(exp);
		} finally {
			close();
		}
	}

	/**
	 * Runs only an existence check on the child query instead of loading child records.
	 */
	public boolean hasChildren(String parentId) throws ECException {
		
        try {
			QueryObject qObject = new QueryObject();
			List dataTypes = new ArrayList();
			List paraValues = new ArrayList();

			String sqlStr = "SELECT APP_ID FROM APPLICATIONS WHERE PARENT_ID=?";

			dataTypes.add(String.valueOf(Types.INTEGER));
			paraValues.add(parentId);

			qObject.setQueryString(sqlStr);
			qObject.setParaTypes(dataTypes);
			qObject.setParaValues(paraValues);

			return exists(qObject);
		} catch (Exception exp) {
			logger.error(exp);
			throw new ECException(exp);
		} finally {
			close();
		}
	}

	/**
	 * Runs the paged query described by the pager against the application table.
	 */
	public List search(Paging pager) throws ECException {
		
		try {
			List result = get(new Application(), pager);
			return result;
		} catch (Exception pException) {
			logger.error("\u67e5\u8be2\u6743\u9650\u5f02\u5e38\u3002", pException);
			throw new ECException(pException);
		} finally {
			close();
		}

	}

	public List search(QueryObject qObject) throws ECException {
		
        try {
			List result = get(new Application(), qObject);

			return result;
		} catch (Exception pException) {
			logger.error(pException);
			throw new ECException(pException);
		} finally {
			close();
		}
	}

	/**
	 * Recursively rewrites each descendant's level as its parent's level plus one and copies the
	 * parent's root reference, saving each child before descending. It throws ECException if the
	 * parent level is not an integer.
	 */
	public void updateAllChildren(Application parent) throws ECException {
		
		try {
			List children = getChildren(parent.getPrimaryKey());
			for (int i = 0; i < children.size(); i++) {
				Application child = (Application) children.get(i);
				child.setCurrentLevel(String.valueOf(Integer.parseInt(parent.getCurrentLevel()) + 1));
				child.setRootRef(parent.getRootRef());
				// A child reaches level "1" only when the parent is at level 0, and then the child
				// becomes its own root.
				if ("1".equals(child.getCurrentLevel())) {
					child.setRootRef(child.getPrimaryKey());
				}
				_update(child);

				// Recursion stops at children flagged as last level; their descendants, if any,
				// are not updated.
				if (!child.isLastLevel()) {
					updateAllChildren(child);
				}
			}
		} catch (Exception exp) {
			logger.error(exp);
			throw new ECException(exp);
		} finally {
			close();
		}
	}

	public void updateIsLastLevelStatus(String appId, String status) throws ECException {
		
        try {
			String sql = "UPDATE APPLICATIONS SET IS_LAST_LEVEL=? WHERE APP_ID=?";
			// Both parameters use type code 4, which java.sql.Types defines as INTEGER, so status
			// and appId must be numeric text.
			int typeList[] = { 4, 4 };
			String[] values = { status, appId };
			this.getBroker().performPreparedSQL(sql, values, typeList);
		} catch (Exception exp) {
			logger.error(exp);
			throw new ECException(exp);
		} finally {
			close();
		}
	}

}
