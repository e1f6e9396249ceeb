/*
 * Drives the running web application over HTTP as a signed-in administrator and checks the pages
 * and database rows that each user-management command leaves behind. One shared Browser signs in
 * once before any test runs. The helpers post forms, then read single values back through query,
 * finding logins by login name and departments, which carry none, by user name. Each test makes
 * its own departments and logins under names no other test uses. Most checks look at the tree
 * columns CURRENT_LEVEL, ROOT_REF and IS_LAST_LEVEL, at role and visible-domain rows, and at
 * messages in the returned pages.
 */
package com.ecommerce.command;

import static com.ecommerce.WebAppRunner.location;
import static com.ecommerce.WebAppRunner.query;
import static com.ecommerce.WebAppRunner.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ecommerce.WebAppRunner.Browser;

/**
 * The administrator's work on users and departments: adding one or many, editing, copying,
 * deleting, moving, looking at them, searching, and a user changing his own password.
 */
public class UserManagementTest {

	/**
	 * The one administrator Browser used by every test, signed in by signIn before the first test.
	 */
	private static final Browser admin = new Browser();

	@BeforeClass
	public static void signIn() throws Exception {
		admin.signIn("admin", "Pass#2024");
	}

	/**
	 * Matches a row either by its login name or, for a row with no login name, by its user name.
	 * Tests assert null here to show that a user was not added or has been deleted.
	 */
	private static String idOf(String loginOrName) throws Exception {
		return query("SELECT USER_ID FROM USERS WHERE LOGIN_NAME=? OR (LOGIN_NAME IS NULL AND USER_NAME=?)", loginOrName, loginOrName);
	}

	/**
	 * The column name is joined into the SQL text, so it must be one of the fixed column names
	 * written in these tests; only the id is bound as a parameter.
	 */
	private static String column(String column, String id) throws Exception {
		return query("SELECT " + column + " FROM USERS WHERE USER_ID=?", id);
	}

	/** Adds a department under the parent through the form and returns its id. */
	private static String addDept(String parentId, String name) throws Exception {
		// isDeptEntity makes the new row a department, and no login name or password is sent, so
		// idOf finds it by its user name.
		admin.post("/command/ecAdminUMAddUser", "parentId", parentId, "userName", name, "isActive", "true", "isDeptEntity", "true", "isVisible", "1");
		return idOf(name);
	}

	/** Gives the user the ordinary role, so that he may sign in. */
	private static void grant(String id) throws Exception {
		// The row id is derived from the user id so that it does not repeat: user 57 gets UR_ID
		// 572. Calling this twice for one user would insert the same UR_ID twice.
		update("INSERT INTO USERROLES (UR_ID, USER_ID, ROLE_ID) VALUES (?, ?, 2)", Integer.parseInt(id) * 10 + 2, id);
	}

	/** Adds a login user under the parent through the form and returns its id. */
	private static String addLogin(String parentId, String login, String password) throws Exception {
		// The user name is the login prefixed with 名, so zhangsan is shown as 名zhangsan, and pages
		// can be searched for that text.
		HttpResponse<String> added = admin.post("/command/ecAdminUMAddUser", "parentId", parentId, "loginName", login,
				"userName", "名" + login, "password", password, "isActive", "true", "isVisible", "1");
		// A successful add redirects to the new user's details page, so the redirect is checked
		// before the id is returned.
		assertTrue(location(added).contains("ecAdminUMShowUserDetails?userId=" + idOf(login)));
		return idOf(login);
	}

	@Test
	public void addedUserTakesItsPlaceInTheTreeAndALoginNameIsTakenOnce() throws Exception {
		String dept = addDept("1", "研发部");
		String id = addLogin(dept, "zhangsan", "Zs#13579");
		// A department directly under root 1 sits at level 1, is its own ROOT_REF, and stops being
		// a last level once a user is added beneath it.
		assertEquals("1", column("CURRENT_LEVEL", dept));
		assertEquals(dept, column("ROOT_REF", dept));
		assertEquals("0", column("IS_LAST_LEVEL", dept));
		// The user one level lower gets level 2, inherits the department as ROOT_REF, has nothing
		// below it, and gets the department as its default visible domain.
		assertEquals("2", column("CURRENT_LEVEL", id));
		assertEquals(dept, column("ROOT_REF", id));
		assertEquals("1", column("IS_LAST_LEVEL", id));
		assertEquals(dept, query("SELECT VISIBLE_DOMAIN FROM USERVISIBLEDOMAINS WHERE USER_ID=?", id));
		assertTrue(admin.get("/command/ecAdminUMShowUserDetails?userId=" + id).body().contains("名zhangsan"));
		assertTrue(admin.get("/command/ecAdminUserManagement?open=1").body().contains("研发部"));

		// Posting the same login name again redirects to the exist page for the parent and shows
		// the name. The count below proves that no second row was written.
		HttpResponse<String> again = admin.post("/command/ecAdminUMAddUser", "parentId", dept, "loginName", "zhangsan",
				"userName", "另一个", "password", "Other#9753");
		assertTrue(location(again).contains("ecAdminUMUserExistRedirectPage?userId=" + dept));
		assertTrue(admin.follow(again).body().contains("登录名已经存在：zhangsan"));
		assertEquals("1", query("SELECT COUNT(*) FROM USERS WHERE LOGIN_NAME='zhangsan'"));
	}

	@Test
	public void departmentFormAddsAndListsTheUser() throws Exception {
		String dept = addDept("1", "财务部");
		// This department-side form answers with a message page rather than a redirect.
		assertTrue(admin.post("/command/ecAdminDUMAddUser", "parentId", dept, "loginName", "kuaiji", "userName", "会计",
				"password", "Kj#24680", "isActive", "true").body().contains("用户被成功添加！"));
		assertTrue(admin.get("/command/ecAdminDUMShowUsersOfDept?deptId=" + dept).body().contains("会计"));
		assertTrue(admin.get("/command/ecAdminDUMDeptStatics?deptId=1").body().contains("财务部"));
		assertTrue(admin.get("/command/ecAdminDeptManagement?open=1").body().contains("财务部"));
		assertTrue(admin.get("/command/ecAdminDeptUserManagement?open=1").body().contains("财务部"));
		assertTrue(admin.get("/command/ecAdminUMToNewUserPage?parentId=" + dept).body().contains("财务部"));
	}

	@Test
	public void newUserPageCountsTheDepartmentsSeats() throws Exception {
		// licenseNumber 2 gives the department two seats. The form offers a login field while a
		// seat is free, reports the seats used up after seat1 and seat2 are added, and refuses a
		// parent that is not a department.
		admin.post("/command/ecAdminUMAddUser", "parentId", "1", "userName", "小组", "isActive", "true", "isDeptEntity", "true", "licenseNumber", "2");
		String dept = idOf("小组");
		assertTrue(admin.get("/command/ecAdminUMToNewUserPage?parentId=" + dept).body().contains("name=\"loginName\""));
		addLogin(dept, "seat1", "St#13579");
		addLogin(dept, "seat2", "St#13579");
		assertTrue(admin.get("/command/ecAdminUMToNewUserPage?parentId=" + dept).body().contains("许可用户数已用完"));
		assertTrue(admin.get("/command/ecAdminUMToNewUserPage?parentId=" + idOf("seat1")).body().contains("上级不是部门"));
	}

	@Test
	public void bulkAddGivesRolesAndDomainsAndReportsDuplicateNames() throws Exception {
		String dept = addDept("1", "销售部");
		// Login and user names are comma lists paired by position: xs1 with 销售一, and xs2 with 销售二.
		String page = admin.post("/command/ecAdminUMAddUserByBatch", "loginName", "xs1,xs2", "userName", "销售一,销售二",
				"password", "Xs#97531", "upOrgID", dept, "roleID", "2", "domainID", dept, "isActive", "true", "isVisible", "1").body();
		assertTrue(page.contains("2个用户添加成功！"));
		String xs2 = idOf("xs2");
		assertEquals(dept, column("PARENT_ID", xs2));
		assertEquals("1", column("IS_ACTIVE", xs2));
		assertEquals("2", query("SELECT ROLE_ID FROM USERROLES WHERE USER_ID=?", xs2));
		assertEquals(dept, query("SELECT VISIBLE_DOMAIN FROM USERVISIBLEDOMAINS WHERE USER_ID=?", xs2));
		// A fresh Browser signs in as the new user, which shows that the batch gave both a working
		// password and a role.
		assertTrue(new Browser().signIn("xs2", "Xs#97531").body().contains("销售二"));

		// Two equal user names in one batch are reported, and the absence of xs3 shows that no
		// user of that batch was written.
		page = admin.post("/command/ecAdminUMAddUserByBatch", "loginName", "xs3,xs4", "userName", "同名,同名",
				"password", "Xs#97531", "upOrgID", dept).body();
		assertTrue(page.contains("用户姓名重复：同名"));
		assertNull(idOf("xs3"));
	}

	@Test
	public void editKeepsOrChangesThePasswordAndCopiesAnotherUsersSettings() throws Exception {
		String dept = addDept("1", "人事部");
		String id = addLogin(dept, "lisi", "Ls#86420");
		grant(id);
		String hash = column("PASSWORD", id);
		// loginName is sent twice, first the old name and then the new one. Both password fields
		// carry the stored hash and password1 carries a new value. The checks below show that the
		// name changed, the hash and the old sign-in still hold, and YHSY gained a row for lisi2
		// with YHH equal to the id.
		HttpResponse<String> updated = admin.post("/command/ecAdminUMUpdateUser", "userId", id, "parentId", dept,
				"rootRef", dept, "currentLevel", "2", "isLastLevel", "1", "loginName", "lisi", "loginName", "lisi2",
				"userName", "李四", "password", hash, "oldPassword", hash, "password1", "Ls2#97531", "isActive", "true", "isVisible", "1");
		assertTrue(location(updated).contains("ecAdminUMShowUserDetails?userId=" + id));
		assertEquals("李四", column("USER_NAME", id));
		assertEquals(hash, column("PASSWORD", id));
		assertTrue(new Browser().signIn("lisi", "Ls#86420").body().contains("李四"));
		assertEquals(id, query("SELECT YHH FROM YHSY WHERE DLM='lisi2'"));

		String other = addLogin(dept, "wangwu", "Ww#75319");
		grant(other);
		// copyUserID points at lisi, whose password hash is then written to wangwu, so wangwu
		// signs in with lisi's password.
		admin.post("/command/ecAdminUMUpdateUser", "userId", other, "parentId", dept, "rootRef", dept, "currentLevel", "2",
				"isLastLevel", "1", "loginName", "wangwu", "userName", "王五", "password", "x", "oldPassword", "x",
				"copyUserID", id, "isActive", "true", "isVisible", "1");
		assertEquals(hash, column("PASSWORD", other));
		assertTrue(new Browser().signIn("wangwu", "Ls#86420").body().contains("王五"));
	}

	@Test
	public void deleteRefusesADepartmentWithUsersAndMarksTheLastLevel() throws Exception {
		String dept = addDept("1", "后勤部");
		String id = addLogin(dept, "zhaoliu", "Zl#64208");
		// A department with a user beneath it cannot be deleted, and the row stays.
		assertTrue(admin.get("/command/ecAdminUMDeleteUser?userId=" + dept).body().contains("不能删除"));
		assertEquals(dept, idOf("后勤部"));
		// Removing the only user turns the department back into a last level, after which the
		// department-side delete removes it.
		admin.get("/command/ecAdminUMDeleteUser?userId=" + id);
		assertNull(idOf("zhaoliu"));
		assertEquals("1", column("IS_LAST_LEVEL", dept));
		assertTrue(admin.get("/command/ecAdminDUMDeleteUser?userId=" + dept).body().contains("用户被成功删除！"));
		assertNull(idOf("后勤部"));
	}

	@Test
	public void movingAUserOrAllChildrenFollowsLevelsAndRefusesItsOwnSubtree() throws Exception {
		String a = addDept("1", "甲部门");
		String b = addDept(a, "乙部门");
		String c = addDept("1", "丙部门");
		String user = addLogin(b, "mover", "Mv#13579");
		// Moving a under b is refused because b is a's own child.
		String page = admin.post("/command/ecAdminUMMoveUser", "userId", a, "moveTo", b, "moveType", "user").body();
		assertTrue(page.contains("当前节点的一个子节点"));
		// After b moves under c, b drops to level 2 with c as root, its user follows to level 3, a
		// is left a last level, and c no longer is one.
		page = admin.post("/command/ecAdminUMMoveUser", "userId", b, "moveTo", c, "moveType", "user").body();
		assertTrue(page.contains("已经成功移动到“丙部门”"));
		assertTrue(page.contains("ecAdminDeptUserManagement"));
		assertEquals("2", column("CURRENT_LEVEL", b));
		assertEquals(c, column("ROOT_REF", b));
		assertEquals("3", column("CURRENT_LEVEL", user));
		assertEquals(c, column("ROOT_REF", user));
		assertEquals("1", column("IS_LAST_LEVEL", a));
		assertEquals("0", column("IS_LAST_LEVEL", c));

		// Moving down with moveTo a moves b's children, here the one user, under a, so the user
		// rises to level 2 and b becomes a last level.
		admin.post("/command/ecAdminUMMoveUserDown", "userId", b, "moveTo", a, "moveType", "user");
		assertEquals(a, column("PARENT_ID", user));
		assertEquals("2", column("CURRENT_LEVEL", user));
		assertEquals("1", column("IS_LAST_LEVEL", b));
	}

	@Test
	public void searchKeepsItsResultUntilTheConditionChanges() throws Exception {
		String dept = addDept("1", "查询部");
		addLogin(dept, "find1", "Fd#13579");
		addLogin(dept, "find2", "Fd#13579");
		// pageSize 1 splits the two matches for find across pages, find1 on page 1 and find2 on
		// page 2 under the same condition.
		String page = admin.get("/command/ecAdminUMSearchUser?loginname=find&pageSize=1").body();
		assertTrue(page.contains("名find1"));
		assertTrue(admin.get("/command/ecAdminUMSearchUser?loginname=find&pageSize=1&currentPage=2").body().contains("名find2"));
		// matchLoginname asks for the exact login, so find1 no longer appears. isOrg=1 then
		// searches department names by key.
		page = admin.get("/command/ecAdminUMSearchUser?loginname=find2&matchLoginname=true").body();
		assertTrue(page.contains("名find2") && !page.contains("名find1"));
		assertTrue(admin.get("/command/ecAdminUMSearchUser?key=查询&isOrg=1").body().contains("查询部"));
	}

	@Test
	public void reloadAndExistPagesShowTheUser() throws Exception {
		String id = addLogin("1", "reloaded", "Rl#97531");
		assertTrue(admin.get("/command/ecAdminUMReloadUser?userId=" + id).body().contains("ecAdminUMShowUserDetails?userId=" + id));
		// The exist page repeats the msg parameter it is given.
		assertTrue(admin.get("/command/ecAdminUMUserExistRedirectPage?userId=" + id + "&msg=" + "已存在").body().contains("已存在"));
	}

	@Test
	public void ownPasswordChangesOnlyWithTheOldOneAndAWeakOneAsksForIt() throws Exception {
		// The password weak is accepted when the user is added, but signing in with it redirects
		// to the change-password page with a warning.
		grant(addLogin("1", "weakling", "weak"));
		Browser user = new Browser();
		HttpResponse<String> signIn = user.post("/command/ecAdminAuthenticate", "principalId", "weakling", "credential", "weak");
		assertTrue(location(signIn).contains("ecCommonChangeUserPasswordPage"));
		assertTrue(user.follow(signIn).body().contains("密码过于简单"));
		// A wrong old password is refused, and only the right one lets the new password take
		// effect for a fresh sign-in.
		assertTrue(user.post("/command/ecCommonChangeUserPassword", "oldPassword", "wrong", "password", "Strong#8642").body().contains("输入的旧密码不正确！"));
		assertTrue(user.post("/command/ecCommonChangeUserPassword", "oldPassword", "weak", "password", "Strong#8642").body().contains("密码修改成功！"));
		assertTrue(new Browser().signIn("weakling", "Strong#8642").body().contains("名weakling"));
	}
}
