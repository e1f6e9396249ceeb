/* Stand-in for the organisation library's Organization (not available): written from this
 * project's callers. A node is a row of the project's USERS table (read and written through
 * UserHelper, so the project reads back what is saved here); the default tree is USERS.PARENT_ID.
 * Named relation trees ("downName") keep their links in ORGRELATIONS and their roots in ORGROOTS,
 * further login names in YHSY and other attributes in ORGPROPS (all in db/schema.sql).
 * Passwords are stored the way the sign-in reads them: EncryptionManager.encrypt. */
package cn.net.nvq.base;

import com.ecommerce.data.User;
import com.ecommerce.db.DatabaseManager;
import com.ecommerce.encryption.EncryptionManager;
import com.ecommerce.helper.UserHelper;
import com.ecommerce.util.Configuration;
import com.ecommerce.util.Utility;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * A user, department or virtual node of the organisation. Id -1 is the root handle (adding under
 * it adds at the top of the default tree), id -2 an unbound handle for look-ups and the registry
 * of relation trees; a node that does not exist is unbound too. Levels follow the project's trees:
 * the top is level 0, and nodes of level 0 and 1 are their own ROOT_REF, those below take their
 * parent's.
 */
public class Organization
{
	private static final Logger logger = Logger.getLogger(Organization.class);

	/** USERS.PARENT_ID of a node that stands only in a named relation tree, not in the default one. */
	private static final long RELATION_ONLY = -2L;
	private static final int[] ONE_INT = {Types.INTEGER};
	private static final int[] NAME_INT = {Types.VARCHAR, Types.INTEGER};
	private static final int[] NAME_INT_INT = {Types.VARCHAR, Types.INTEGER, Types.INTEGER};

	protected String m_strProvider;
	protected long m_lID;
	protected String m_strErrorMessage = "";
	/** The USERS row; null for the root and unbound handles. */
	private User m_objRow;
	/** Login names other than USERS.LOGIN_NAME with their password hashes, kept until save(). */
	private LinkedHashMap<String, String> m_mapLogins;
	/** Attributes kept until save(); null while unchanged. */
	private Map<String, String> m_mapProps;

	public Organization(String strProvider, long lId)
	{
		m_strProvider = strProvider;
		m_lID = lId < 0 ? (lId == -1L ? -1L : -2L) : load(lId);
	}

	private long load(long lId)
	{
		try
		{
			if (query("SELECT USER_ID FROM USERS WHERE USER_ID=?", new String[]{String.valueOf(lId)}, ONE_INT).size() > 0)
			{
				m_objRow = new UserHelper(open()).get(String.valueOf(lId));
				m_mapLogins = new LinkedHashMap<String, String>();
				for (String[] row : query("SELECT DLM,YHMM FROM YHSY WHERE YHH=? ORDER BY DLM", new String[]{String.valueOf(lId)}, ONE_INT))
					m_mapLogins.put(row[0], row[1]);
				m_mapProps = null;
				return lId;
			}
			m_strErrorMessage = "用户不存在：" + lId;
		}
		catch (Exception e)
		{
			fail("读取用户异常：" + lId, e);
		}
		m_objRow = null;
		return -2L;
	}

	// ---------------------------------------------------------------- database

	/**
	 * A connection that reads text as stored (no HTML escaping), so what is read back and saved
	 * again stays the same.
	 */
	private static DatabaseManager open()
	{
		DatabaseManager db = new DatabaseManager(Configuration.get("base.db.datasource"), Configuration.get("base.db.pool.name"), Configuration.get("base.db.providername"));
		db.setFilterFlag(false);
		return db;
	}

	static List<String[]> query(String strSQL, String[] values, int[] types) throws Exception
	{
		DatabaseManager db = open();
		try
		{
			db.performPreparedSQL(strSQL, values, types);
			List<String[]> rows = new ArrayList<String[]>();
			String[] row;
			while ((row = db.fetchNextRow(true)) != null)
				rows.add(row);
			return rows;
		}
		finally
		{
			db.close();
		}
	}

	static int execute(String strSQL, String[] values, int[] types) throws Exception
	{
		DatabaseManager db = open();
		try
		{
			return db.executeUpdate(strSQL, values, types);
		}
		finally
		{
			db.close();
		}
	}

	private boolean fail(String strMessage, Exception e)
	{
		m_strErrorMessage = strMessage;
		if (e != null)
			logger.error(strMessage, e);
		return false;
	}

	private static boolean isDefault(String strDownName)
	{
		return strDownName == null || strDownName.length() == 0;
	}

	private Organization make(long lId)
	{
		return new Organization(m_strProvider, lId);
	}

	private Organization[] toArray(List<String[]> rows)
	{
		Organization[] orgs = new Organization[rows.size()];
		for (int i = 0; i < orgs.length; i++)
			orgs[i] = make(Long.parseLong(rows.get(i)[0]));
		return orgs;
	}

	// ---------------------------------------------------------------- look-up

	public long getID()
	{
		return m_lID;
	}

	public String getName()
	{
		return m_objRow == null ? "" : m_objRow.getUserName();
	}

	public int getStatus()
	{
		return m_objRow != null && "1".equals(m_objRow.getIsActive()) ? 1 : 0;
	}

	public boolean isDeptEntity()
	{
		return m_objRow != null && m_objRow.isDept();
	}

	public boolean isVirtual()
	{
		return "1".equals(getProp("IS_VIRTUAL"));
	}

	public boolean isVirtualUser()
	{
		return "1".equals(getProp("IS_VIRTUAL_USER"));
	}

	public String getErrorMessage()
	{
		return m_strErrorMessage;
	}

	/**
	 * The node of that id (-1 gives the root handle), or null.
	 */
	public Organization getOrganization(long lId)
	{
		Organization org = make(lId);
		if (org.getID() == lId)
			return org;
		m_strErrorMessage = org.getErrorMessage();
		return null;
	}

	/**
	 * The node that signs in with that login name, or null.
	 */
	public Organization getOrganization(String strLoginName)
	{
		m_strErrorMessage = "";
		try
		{
			List<String[]> rows = findLogin(strLoginName);
			if (rows.size() > 0)
				return make(Long.parseLong(rows.get(0)[0]));
			m_strErrorMessage = "用户不存在：" + strLoginName;
		}
		catch (Exception e)
		{
			fail("查找用户异常：" + strLoginName, e);
		}
		return null;
	}

	/**
	 * The ids of the nodes that sign in with that login name.
	 */
	private static List<String[]> findLogin(String strLoginName) throws Exception
	{
		return query("SELECT USER_ID FROM USERS WHERE LOGIN_NAME=? UNION SELECT YHH FROM YHSY WHERE DLM=?",
				new String[]{strLoginName, strLoginName}, new int[]{Types.VARCHAR, Types.VARCHAR});
	}

	public String[] getAllLoginName()
	{
		List<String> names = new ArrayList<String>();
		if (m_objRow != null && m_objRow.getLoginName() != null)
			names.add(m_objRow.getLoginName());
		if (m_mapLogins != null)
			names.addAll(m_mapLogins.keySet());
		return names.toArray(new String[0]);
	}

	/**
	 * The parent in the default tree; the root handle at the top.
	 */
	public Organization getUpOrganization()
	{
		return getUpOrganization(null, false);
	}

	/**
	 * The parent in the relation tree strDownName (the default tree when empty); a handle with a
	 * negative id at the top.
	 */
	public Organization getUpOrganization(String strDownName, boolean bFlag)
	{
		if (m_objRow == null)
			return make(-2L);
		if (isDefault(strDownName))
			return make(Long.parseLong(m_objRow.getParentId()));
		try
		{
			List<String[]> rows = query("SELECT UP_ID FROM ORGRELATIONS WHERE DOWN_NAME=? AND DOWN_ID=?", new String[]{strDownName, String.valueOf(m_lID)}, NAME_INT);
			return make(rows.size() > 0 ? Long.parseLong(rows.get(0)[0]) : -1L);
		}
		catch (Exception e)
		{
			fail("读取上级异常：" + m_lID, e);
			return make(-2L);
		}
	}

	/**
	 * The children in the relation tree strDownName (the default tree when empty). Under the root
	 * handle: the top of the default tree, or the registered roots of the relation.
	 */
	public Organization[] getDown(String strDownName, boolean bFlag)
	{
		try
		{
			if (isDefault(strDownName))
				return toArray(query("SELECT USER_ID FROM USERS WHERE PARENT_ID=? ORDER BY SORT_BY,USER_ID", new String[]{String.valueOf(m_lID)}, ONE_INT));
			if (m_lID == -1L)
			{
				long[] roots = getRootUserID(strDownName);
				Organization[] orgs = new Organization[roots.length];
				for (int i = 0; i < roots.length; i++)
					orgs[i] = make(roots[i]);
				return orgs;
			}
			return toArray(query("SELECT R.DOWN_ID FROM ORGRELATIONS R, USERS U WHERE R.DOWN_ID=U.USER_ID AND R.DOWN_NAME=? AND R.UP_ID=? ORDER BY U.SORT_BY,U.USER_ID",
					new String[]{strDownName, String.valueOf(m_lID)}, NAME_INT));
		}
		catch (Exception e)
		{
			fail("读取下级异常：" + m_lID, e);
			return new Organization[0];
		}
	}

	/**
	 * The real organisation a virtual user stands for; the node itself when it stands for none.
	 */
	public Organization getFactOrg()
	{
		String strFact = getProp("FACT_ID");
		return strFact == null ? this : make(Long.parseLong(strFact));
	}

	public Organization[] searchByName(String strName, boolean bFlag)
	{
		return search("USER_NAME", strName, bFlag);
	}

	/**
	 * Nodes whose login name holds strLoginName and, when given, whose name holds strName.
	 */
	public Organization[] searchUser(String strName, String strLoginName)
	{
		Organization[] orgs = search("LOGIN_NAME", strLoginName, true);
		if (orgs == null || strName == null || strName.length() == 0)
			return orgs;
		List<Organization> found = new ArrayList<Organization>();
		for (Organization org : orgs)
		{
			if (org.getName() != null && org.getName().indexOf(strName) >= 0)
				found.add(org);
		}
		return found.toArray(new Organization[0]);
	}

	/**
	 * Nodes of the default tree whose column holds the text (bLike) or equals it.
	 */
	private Organization[] search(String strColumn, String strText, boolean bLike)
	{
		m_strErrorMessage = "";
		try
		{
			String strValue = strText == null ? "" : strText;
			return toArray(query("SELECT USER_ID FROM USERS WHERE PARENT_ID<>? AND " + strColumn + (bLike ? " LIKE ?" : "=?") + " ORDER BY SORT_BY,USER_ID",
					new String[]{String.valueOf(RELATION_ONLY), bLike ? "%" + strValue + "%" : strValue}, new int[]{Types.INTEGER, Types.VARCHAR}));
		}
		catch (Exception e)
		{
			fail("查找用户异常：" + strText, e);
			return null;
		}
	}

	// ---------------------------------------------------------------- creation and the default tree

	/**
	 * Creates a login user under this node in the default tree.
	 * @return the new node, or null when the login name is taken or this node does not exist
	 */
	public Organization addDownUser(String strLoginName, String strPassword, String strUserName, boolean bIsDeptEntity)
	{
		m_strErrorMessage = "";
		if (isLoginNameUsed(strLoginName, -1L))
		{
			m_strErrorMessage = "登录名已经存在：" + strLoginName;
			return null;
		}
		return create(m_lID, strLoginName, EncryptionManager.encrypt(strPassword), strUserName, bIsDeptEntity);
	}

	/**
	 * Creates a node without a login name: under this node in the default tree, or, for a named
	 * relation, a virtual node linked under this node in that relation only.
	 */
	public Organization addDown(String strDownName, String strName)
	{
		if (isDefault(strDownName))
		{
			Organization org = create(m_lID, null, null, strName, false);
			return org == null ? make(-2L) : org;
		}
		Organization org = create(RELATION_ONLY, null, null, strName, false);
		if (org == null || !addDown(strDownName, org.getID()))
		{
			if (org != null)
				org.delete();
			return make(-2L);
		}
		org.setProp("IS_VIRTUAL", "1");
		org.save();
		return org;
	}

	public Organization addDown(String strDownName, String strName, boolean bFlag)
	{
		Organization org = addDown(strDownName, strName);
		return org.getID() < 0 ? null : org;
	}

	private Organization create(long lParentId, String strLoginName, String strPassword, String strName, boolean bIsDeptEntity)
	{
		if (lParentId != RELATION_ONLY && m_lID == -2L)
		{
			m_strErrorMessage = "上级用户不存在。";
			return null;
		}
		try
		{
			User row = new User();
			row.setParentId(String.valueOf(lParentId));
			boolean bTop = m_objRow == null || lParentId == RELATION_ONLY;
			row.setCurrentLevel(bTop ? "0" : String.valueOf(Integer.parseInt(m_objRow.getCurrentLevel()) + 1));
			row.setRootRef(bTop ? null : m_objRow.getRootRef());
			row.setIsLastLevel("1");
			row.setUserName(strName);
			row.setLoginName(strLoginName);
			row.setPassword(strPassword);
			row.setLicenseNumber("1");
			row.setIsActive("1");
			row.setIsDeptEntity(bIsDeptEntity ? "1" : "0");
			row.setIsVisible("1");
			row.setLastModifiedBy("0");
			row.setLastModifiedDate(Utility.getTimeStamp());
			String strId = new UserHelper().add(row);
			if (bTop)
			{
				row.setRootRef(strId);
				new UserHelper().update(row);
			}
			else
			{
				new UserHelper().updateIsLastLevelStatus(String.valueOf(m_lID), "0");
				m_objRow.setIsLastLevel("0");
			}
			return make(Long.parseLong(strId));
		}
		catch (Exception e)
		{
			fail("添加用户异常：" + strName, e);
			return null;
		}
	}

	/**
	 * Puts an existing node under this one: in the default tree (its level, root and those of its
	 * subtree follow), or as a link in a named relation.
	 */
	public boolean addDown(String strDownName, long lChildId)
	{
		m_strErrorMessage = "";
		Organization child = make(lChildId);
		if (child.getID() < 0 || m_lID == -2L)
			return fail("用户不存在：" + (child.getID() < 0 ? lChildId : m_lID), null);
		if (isDescendant(strDownName, lChildId, m_lID))
			return fail("不能把用户加到自己或自己的下级之下。", null);
		try
		{
			if (isDefault(strDownName))
				return child.attach(this);
			if (query("SELECT DOWN_ID FROM ORGRELATIONS WHERE DOWN_NAME=? AND DOWN_ID=?", new String[]{strDownName, String.valueOf(lChildId)}, NAME_INT).size() > 0)
				return fail("该用户已经在关系" + strDownName + "中。", null);
			execute("INSERT INTO ORGRELATIONS (DOWN_NAME,UP_ID,DOWN_ID) VALUES (?,?,?)", new String[]{strDownName, String.valueOf(m_lID), String.valueOf(lChildId)}, NAME_INT_INT);
			return true;
		}
		catch (Exception e)
		{
			return fail("添加下级异常：" + lChildId, e);
		}
	}

	/**
	 * Adds a branch: the same link as addDown(String, long).
	 */
	public boolean addDown(String strDownName, long lChildId, Object objExtra)
	{
		return addDown(strDownName, lChildId);
	}

	/**
	 * Writes this node under the new parent in the default tree.
	 */
	private boolean attach(Organization up) throws Exception
	{
		UserHelper helper = new UserHelper();
		String strOldParent = m_objRow.getParentId();
		m_objRow.setParentId(String.valueOf(up.getID()));
		int nLevel = up.m_objRow == null ? 0 : Integer.parseInt(up.m_objRow.getCurrentLevel()) + 1;
		m_objRow.setCurrentLevel(String.valueOf(nLevel));
		m_objRow.setRootRef(nLevel <= 1 ? String.valueOf(m_lID) : up.m_objRow.getRootRef());
		helper.update(m_objRow);
		new UserHelper().updateAllChildren(m_objRow);
		if (up.m_objRow != null)
			new UserHelper().updateIsLastLevelStatus(String.valueOf(up.getID()), "0");
		if (!strOldParent.equals(m_objRow.getParentId()) && Long.parseLong(strOldParent) > 0 && !new UserHelper().hasChildren(strOldParent))
			new UserHelper().updateIsLastLevelStatus(strOldParent, "1");
		return true;
	}

	/**
	 * Whether lId is lAncestorId itself or lies below it in the relation tree strDownName (the
	 * default tree when empty).
	 */
	private static boolean isDescendant(String strDownName, long lAncestorId, long lId)
	{
		try
		{
			for (int nGuard = 0; lId >= 0 && nGuard < 1000; nGuard++)
			{
				if (lId == lAncestorId)
					return true;
				List<String[]> rows = isDefault(strDownName)
						? query("SELECT PARENT_ID FROM USERS WHERE USER_ID=?", new String[]{String.valueOf(lId)}, ONE_INT)
						: query("SELECT UP_ID FROM ORGRELATIONS WHERE DOWN_NAME=? AND DOWN_ID=?", new String[]{strDownName, String.valueOf(lId)}, NAME_INT);
				lId = rows.size() > 0 ? Long.parseLong(rows.get(0)[0]) : -1L;
			}
		}
		catch (Exception e)
		{
			logger.error("读取上级异常：" + lId, e);
		}
		return false;
	}

	/**
	 * Takes a child from under this node: a link of a named relation (with the links below it),
	 * or, in the default tree, moves it to the top (nothing to do when it is elsewhere already).
	 */
	public boolean removeDown(String strDownName, long lChildId)
	{
		m_strErrorMessage = "";
		try
		{
			if (isDefault(strDownName))
			{
				Organization child = make(lChildId);
				if (child.getID() < 0)
					return fail("用户不存在：" + lChildId, null);
				return !String.valueOf(m_lID).equals(child.m_objRow.getParentId()) || child.attach(make(-1L));
			}
			if (execute("DELETE FROM ORGRELATIONS WHERE DOWN_NAME=? AND UP_ID=? AND DOWN_ID=?", new String[]{strDownName, String.valueOf(m_lID), String.valueOf(lChildId)}, NAME_INT_INT) <= 0)
				return fail("用户" + lChildId + "不是" + m_lID + "的下级。", null);
			removeLinksBelow(strDownName, lChildId);
			return true;
		}
		catch (Exception e)
		{
			return fail("删除下级异常：" + lChildId, e);
		}
	}

	private static void removeLinksBelow(String strDownName, long lId) throws Exception
	{
		for (String[] row : query("SELECT DOWN_ID FROM ORGRELATIONS WHERE DOWN_NAME=? AND UP_ID=?", new String[]{strDownName, String.valueOf(lId)}, NAME_INT))
		{
			execute("DELETE FROM ORGRELATIONS WHERE DOWN_NAME=? AND DOWN_ID=?", new String[]{strDownName, row[0]}, NAME_INT);
			removeLinksBelow(strDownName, Long.parseLong(row[0]));
		}
	}

	/**
	 * Moves this node under lNewParentId in the relation tree strDownName (the default tree when
	 * empty).
	 */
	public boolean move(String strDownName, long lNewParentId)
	{
		m_strErrorMessage = "";
		if (m_objRow == null)
			return fail("用户不存在。", null);
		Organization up = make(lNewParentId);
		if (up.getID() < 0)
			return fail("移动到的用户不存在：" + lNewParentId, null);
		if (isDefault(strDownName))
			return up.addDown(null, m_lID) || fail(up.getErrorMessage(), null);
		if (isDescendant(strDownName, m_lID, lNewParentId))
			return fail("不能移动到自己或自己的下级之下。", null);
		try
		{
			if (execute("UPDATE ORGRELATIONS SET UP_ID=? WHERE DOWN_NAME=? AND DOWN_ID=?", new String[]{String.valueOf(lNewParentId), strDownName, String.valueOf(m_lID)}, new int[]{Types.INTEGER, Types.VARCHAR, Types.INTEGER}) <= 0)
				return fail("用户" + m_lID + "不在关系" + strDownName + "中或是根节点。", null);
			return true;
		}
		catch (Exception e)
		{
			return fail("移动用户异常：" + m_lID, e);
		}
	}

	/**
	 * Deletes the node, which must have no children in the default tree, with its links.
	 */
	public boolean delete()
	{
		m_strErrorMessage = "";
		if (m_objRow == null)
			return fail("用户不存在。", null);
		try
		{
			String strId = String.valueOf(m_lID);
			UserHelper helper = new UserHelper();
			if (helper.hasChildren(strId))
				return fail("该用户还有下级用户或机构，不能删除！", null);
			new UserHelper().delete(strId);
			String[] values = {strId};
			execute("DELETE FROM YHSY WHERE YHH=?", values, ONE_INT);
			execute("DELETE FROM ORGPROPS WHERE USER_ID=?", values, ONE_INT);
			execute("DELETE FROM ORGROOTS WHERE ROOT_ID=?", values, ONE_INT);
			for (String[] row : query("SELECT DOWN_NAME FROM ORGRELATIONS WHERE DOWN_ID=?", values, ONE_INT))
				removeLinksBelow(row[0], m_lID);
			execute("DELETE FROM ORGRELATIONS WHERE DOWN_ID=? OR UP_ID=?", new String[]{strId, strId}, new int[]{Types.INTEGER, Types.INTEGER});
			String strParent = m_objRow.getParentId();
			if (Long.parseLong(strParent) > 0 && !new UserHelper().hasChildren(strParent))
				new UserHelper().updateIsLastLevelStatus(strParent, "1");
			m_objRow = null;
			m_lID = -2L;
			return true;
		}
		catch (Exception e)
		{
			return fail("删除用户异常：" + m_lID, e);
		}
	}

	/**
	 * Reads the node again from the store.
	 */
	public boolean reload()
	{
		if (m_lID < 0)
			return fail("用户不存在。", null);
		return (m_lID = load(m_lID)) >= 0;
	}

	/**
	 * Nothing to refresh: the registry of relation roots is read from ORGROOTS on each call.
	 */
	public void reloadRootUser()
	{
		m_strErrorMessage = "";
	}

	// ---------------------------------------------------------------- relation trees

	/**
	 * Registers rootId as a root of the relation tree strDownName.
	 */
	public boolean addRootUser(String strDownName, long lRootId, String strTitle, String strDescription)
	{
		m_strErrorMessage = "";
		if (isDefault(strDownName))
			return fail("关系名称不能为空。", null);
		if (make(lRootId).getID() < 0)
			return fail("根用户不存在：" + lRootId, null);
		try
		{
			if (query("SELECT ROOT_ID FROM ORGROOTS WHERE DOWN_NAME=? AND ROOT_ID=?", new String[]{strDownName, String.valueOf(lRootId)}, NAME_INT).size() > 0)
				return fail("该根用户已经在关系" + strDownName + "中。", null);
			execute("INSERT INTO ORGROOTS (DOWN_NAME,ROOT_ID,TITLE,DESCRIPTION) VALUES (?,?,?,?)", new String[]{strDownName, String.valueOf(lRootId), strTitle, strDescription},
					new int[]{Types.VARCHAR, Types.INTEGER, Types.VARCHAR, Types.VARCHAR});
			return true;
		}
		catch (Exception e)
		{
			return fail("添加根用户异常：" + strDownName, e);
		}
	}

	public boolean removeRootUser(String strDownName)
	{
		m_strErrorMessage = "";
		try
		{
			String[] values = {strDownName};
			int[] types = {Types.VARCHAR};
			execute("DELETE FROM ORGRELATIONS WHERE DOWN_NAME=?", values, types);
			return execute("DELETE FROM ORGROOTS WHERE DOWN_NAME=?", values, types) > 0 || fail("关系不存在：" + strDownName, null);
		}
		catch (Exception e)
		{
			return fail("删除关系异常：" + strDownName, e);
		}
	}

	public boolean removeRootUser(String strDownName, long lRootId)
	{
		m_strErrorMessage = "";
		try
		{
			if (execute("DELETE FROM ORGROOTS WHERE DOWN_NAME=? AND ROOT_ID=?", new String[]{strDownName, String.valueOf(lRootId)}, NAME_INT) <= 0)
				return fail("根用户不存在：" + lRootId, null);
			removeLinksBelow(strDownName, lRootId);
			return true;
		}
		catch (Exception e)
		{
			return fail("删除根用户异常：" + lRootId, e);
		}
	}

	/**
	 * The names of the registered relation trees.
	 */
	public String[] getDownName()
	{
		List<String> names = new ArrayList<String>();
		try
		{
			for (String[] row : query("SELECT DISTINCT DOWN_NAME FROM ORGROOTS ORDER BY DOWN_NAME", new String[0], new int[0]))
				names.add(row[0]);
		}
		catch (Exception e)
		{
			fail("读取关系异常。", e);
		}
		return names.toArray(new String[0]);
	}

	public long[] getRootUserID(String strDownName)
	{
		try
		{
			List<String[]> rows = query("SELECT ROOT_ID FROM ORGROOTS WHERE DOWN_NAME=? ORDER BY ROOT_ID", new String[]{strDownName}, new int[]{Types.VARCHAR});
			long[] ids = new long[rows.size()];
			for (int i = 0; i < ids.length; i++)
				ids[i] = Long.parseLong(rows.get(i)[0]);
			return ids;
		}
		catch (Exception e)
		{
			fail("读取根用户异常：" + strDownName, e);
			return new long[0];
		}
	}

	public String getDownNameTitle(String strDownName, long lRootId)
	{
		return getRootColumn("TITLE", strDownName, lRootId);
	}

	public String getDownNameDescription(String strDownName, long lRootId)
	{
		return getRootColumn("DESCRIPTION", strDownName, lRootId);
	}

	private String getRootColumn(String strColumn, String strDownName, long lRootId)
	{
		try
		{
			List<String[]> rows = query("SELECT " + strColumn + " FROM ORGROOTS WHERE DOWN_NAME=? AND ROOT_ID=?", new String[]{strDownName, String.valueOf(lRootId)}, NAME_INT);
			return rows.size() > 0 ? rows.get(0)[0] : null;
		}
		catch (Exception e)
		{
			fail("读取关系异常：" + strDownName, e);
			return null;
		}
	}

	// ---------------------------------------------------------------- passwords

	public boolean checkPassword(String strPassword)
	{
		return m_objRow != null && strPassword != null && EncryptionManager.encrypt(strPassword).equals(m_objRow.getPassword());
	}

	/**
	 * Sets and stores the password of the first login name.
	 */
	public boolean setPassword(String strPassword)
	{
		if (m_objRow == null)
			return fail("用户不存在。", null);
		try
		{
			m_objRow.setPassword(EncryptionManager.encrypt(strPassword));
			new UserHelper().changePassword(String.valueOf(m_lID), m_objRow.getPassword());
			return true;
		}
		catch (Exception e)
		{
			return fail("修改密码异常：" + m_lID, e);
		}
	}

	/**
	 * Sets the password of one login name; saved by save().
	 */
	public boolean setPassword(String strLoginName, String strPassword)
	{
		if (m_objRow != null && strLoginName != null && strLoginName.equals(m_objRow.getLoginName()))
			return setPassword(strPassword);
		if (m_mapLogins == null || !m_mapLogins.containsKey(strLoginName))
			return fail("登录名不存在：" + strLoginName, null);
		m_mapLogins.put(strLoginName, EncryptionManager.encrypt(strPassword));
		return true;
	}

	/**
	 * The password hashes, the first login name's first, one a line.
	 */
	public String getPasswordData()
	{
		StringBuffer data = new StringBuffer(m_objRow == null ? "" : String.valueOf(m_objRow.getPassword()));
		if (m_mapLogins != null)
		{
			for (String strHash : m_mapLogins.values())
				data.append('\n').append(strHash);
		}
		return data.toString();
	}

	/**
	 * Takes the password hashes of getPasswordData() in the same order; saved by save().
	 */
	public void setPasswordData(String strPasswordData)
	{
		if (m_objRow == null || strPasswordData == null)
			return;
		String[] hashes = strPasswordData.split("\n");
		m_objRow.setPassword(hashes[0]);
		int i = 1;
		for (Map.Entry<String, String> login : m_mapLogins.entrySet())
		{
			if (i < hashes.length)
				login.setValue(hashes[i++]);
		}
	}

	/**
	 * Takes the passwords and attributes of another node; saved by save().
	 */
	public boolean copy(long lFromId)
	{
		Organization from = make(lFromId);
		if (from.getID() < 0 || m_objRow == null)
			return fail("用户不存在：" + (from.getID() < 0 ? lFromId : m_lID), null);
		setPasswordData(from.getPasswordData());
		m_mapProps = from.loadProps();
		return true;
	}

	// ---------------------------------------------------------------- attributes

	private Map<String, String> loadProps()
	{
		Map<String, String> props = new HashMap<String, String>();
		try
		{
			for (String[] row : query("SELECT PROP_NAME,PROP_VALUE FROM ORGPROPS WHERE USER_ID=?", new String[]{String.valueOf(m_lID)}, ONE_INT))
				props.put(row[0], row[1]);
		}
		catch (Exception e)
		{
			fail("读取用户属性异常：" + m_lID, e);
		}
		return props;
	}

	public String getProp(String strName)
	{
		if (m_objRow == null)
			return null;
		return (m_mapProps != null ? m_mapProps : loadProps()).get(strName);
	}

	/**
	 * Sets an attribute (null removes it); saved by save().
	 */
	public void setProp(String strName, String strValue)
	{
		if (m_mapProps == null)
			m_mapProps = loadProps();
		if (strValue == null)
			m_mapProps.remove(strName);
		else
			m_mapProps.put(strName, strValue);
	}

	public void setLoginName(String[] strLoginNames)
	{
		if (m_objRow == null || strLoginNames == null)
			return;
		LinkedHashMap<String, String> logins = new LinkedHashMap<String, String>();
		String strFirst = null;
		for (String strName : strLoginNames)
		{
			if (strName == null || strName.length() == 0 || strName.equals(strFirst) || logins.containsKey(strName))
				continue;
			if (strFirst == null)
				strFirst = strName;
			else
				logins.put(strName, m_mapLogins.containsKey(strName) ? m_mapLogins.get(strName) : m_objRow.getPassword());
		}
		if (strFirst == null)
			return;
		m_objRow.setLoginName(strFirst);
		m_mapLogins = logins;
	}

	public void setName(String strName)
	{
		if (m_objRow != null)
			m_objRow.setUserName(strName);
	}

	public void setDeptCode(String strDeptCode)
	{
		if (m_objRow != null)
			m_objRow.setDeptCode(strDeptCode);
	}

	public void setSortBy(String strSortBy)
	{
		if (m_objRow != null)
			m_objRow.setSortBy(strSortBy);
	}

	public void setLicenseNumber(long lLicenseNumber)
	{
		if (m_objRow != null)
			m_objRow.setLicenseNumber(String.valueOf(lLicenseNumber));
	}

	public void setStatus(int nStatus)
	{
		if (m_objRow != null)
			m_objRow.setIsActive(nStatus == 1 ? "1" : "0");
	}

	public void setIsDeptEntity(boolean bIsDeptEntity)
	{
		if (m_objRow != null)
			m_objRow.setIsDeptEntity(bIsDeptEntity ? "1" : "0");
	}

	public void setIsVisible(boolean bIsVisible)
	{
		if (m_objRow != null)
			m_objRow.setIsVisible(bIsVisible ? "1" : "0");
	}

	public void setLastModifyedBy(long lUserId)
	{
		if (m_objRow != null)
			m_objRow.setLastModifiedBy(String.valueOf(lUserId));
	}

	public void setLastModifiedDate(String strTimeStamp)
	{
		if (m_objRow != null)
			m_objRow.setLastModifiedDate(strTimeStamp);
	}

	/**
	 * Whether the node getOrganization(strLoginName) finds is another than lExceptId.
	 */
	private static boolean isLoginNameUsed(String strLoginName, long lExceptId)
	{
		try
		{
			List<String[]> rows = findLogin(strLoginName);
			return rows.size() > 0 && Long.parseLong(rows.get(0)[0]) != lExceptId;
		}
		catch (Exception e)
		{
			logger.error("查找用户异常：" + strLoginName, e);
			return false;
		}
	}

	/**
	 * Stores the USERS row, the login names and the attributes.
	 */
	public boolean save()
	{
		m_strErrorMessage = "";
		if (m_objRow == null)
			return fail("用户不存在。", null);
		for (String strName : getAllLoginName())
		{
			if (isLoginNameUsed(strName, m_lID))
				return fail("登录名已经存在：" + strName, null);
		}
		try
		{
			new UserHelper().update(m_objRow);
			String[] values = {String.valueOf(m_lID)};
			execute("DELETE FROM YHSY WHERE YHH=?", values, ONE_INT);
			for (Map.Entry<String, String> login : m_mapLogins.entrySet())
				execute("INSERT INTO YHSY (YHH,DLM,YHMM) VALUES (?,?,?)", new String[]{values[0], login.getKey(), login.getValue()}, new int[]{Types.INTEGER, Types.VARCHAR, Types.VARCHAR});
			if (m_mapProps != null)
			{
				execute("DELETE FROM ORGPROPS WHERE USER_ID=?", values, ONE_INT);
				for (Map.Entry<String, String> prop : m_mapProps.entrySet())
					execute("INSERT INTO ORGPROPS (USER_ID,PROP_NAME,PROP_VALUE) VALUES (?,?,?)", new String[]{values[0], prop.getKey(), prop.getValue()}, new int[]{Types.INTEGER, Types.VARCHAR, Types.VARCHAR});
			}
			return true;
		}
		catch (Exception e)
		{
			return fail("保存用户异常：" + m_lID, e);
		}
	}

	public String toString()
	{
		return getName() + "(" + m_lID + ")";
	}
}
