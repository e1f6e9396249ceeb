/*
 * Checks over HTTP what the administrator grants a user and the settings a user keeps: roles,
 * visible domains, bound users whose identity can be taken, profiles and defaults. users builds a
 * fixed tree with direct SQL before any test runs. Department 451 has user 452. Department 453 has
 * user 454 and a sub-department 455, whose user is 456. The other tests add their own users with
 * ids from 457 to 465. The tree is shared, so role and domain rows written by one test stay in the
 * database for the others.
 */
package com.ecommerce.command;

import static com.ecommerce.WebAppRunner.addUser;
import static com.ecommerce.WebAppRunner.location;
import static com.ecommerce.WebAppRunner.query;
import static com.ecommerce.WebAppRunner.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ecommerce.WebAppRunner.Browser;

/**
 * The administrator's grants to a user (roles, visible domains, users who may act as him), acting
 * as a bound user, and the personal profile and defaults, kept by the administrator or by the
 * user himself.
 */
public class UserSettingsTest {

	/**
	 * The administrator Browser used by every test, signed in first in users.
	 */
	private static final Browser admin = new Browser();

	@BeforeClass
	public static void users() throws Exception {
		admin.signIn("admin", "Pass#2024");
		// Departments are made before the users moved under them, and 453 before 455, because dept
		// hard-codes 453 as the root of any department not placed under 1.
		dept(451, 1, "角色部");
		addUser(452, "rolee", "Ro#13579", true);
		// User 452 lands under 451 at level 2 with 451 as root. User 456 below lands under 455 at
		// level 3 with 453 as root.
		moveUnder(452, 451, 451, 2);
		dept(453, 1, "快授部");
		addUser(454, "quick1", "Qk#13579", true);
		moveUnder(454, 453, 453, 2);
		dept(455, 453, "快授下级");
		addUser(456, "quick2", "Qk#13579", true);
		moveUnder(456, 455, 453, 3);
	}

	/** Turns a user of the range into a department under the parent. */
	private static void dept(int id, int parentId, String name) throws Exception {
		// Makes an ordinary user, then clears its login and password, names it and marks it as a
		// department that has rows below it.
		addUser(id, "dept" + id, "Dp#13579", true);
		update("UPDATE USERS SET LOGIN_NAME=NULL, PASSWORD=NULL, USER_NAME=?, IS_DEPT_ENTITY=1, IS_LAST_LEVEL=0 WHERE USER_ID=?", name, id);
		// Under parent 1 the department is its own root at level 1, so 451 gets ROOT_REF 451.
		// Under any other parent it gets root 453 and level 2, which is right only when that
		// parent is 453.
		moveUnder(id, parentId, parentId == 1 ? id : 453, parentId == 1 ? 1 : 2);
	}

	private static void moveUnder(int id, int parentId, int rootRef, int level) throws Exception {
		// Sets the tree columns directly and leaves the parent's IS_LAST_LEVEL as it was.
		update("UPDATE USERS SET PARENT_ID=?, ROOT_REF=?, CURRENT_LEVEL=? WHERE USER_ID=?", parentId, rootRef, level, id);
	}

	private static String roleCount(int userId) throws Exception {
		// Counts rows for role 2 only, returned as the text 1 or 0.
		return query("SELECT COUNT(*) FROM USERROLES WHERE USER_ID=? AND ROLE_ID=2", userId);
	}

	private static String domainCount(int userId, int domain) throws Exception {
		return query("SELECT COUNT(*) FROM USERVISIBLEDOMAINS WHERE USER_ID=? AND VISIBLE_DOMAIN=?", userId, domain);
	}

	@Test
	public void rolesOfTheParentAreOfferedAndTickedOnesGranted() throws Exception {
		// Department 451 first receives role 2, because the role page for its member 452 offers
		// the roles its parent holds.
		update("INSERT INTO USERROLES (UR_ID, USER_ID, ROLE_ID) VALUES (4512, 451, 2)");
		String page = admin.get("/command/ecAdminURShowUserRoleDetails?userId=452").body();
		assertTrue(page.contains("value=\"2\">普通用户"));
		// changeFlag 1 with one roleId saves exactly that set, and the returned page shows the
		// role ticked.
		page = admin.post("/command/ecAdminURUpdateUserRoles", "userId", "452", "changeFlag", "1", "roleId", "2").body();
		assertTrue(page.contains("value=\"2\" checked>普通用户"));
		assertEquals("1", roleCount(452));
		assertTrue(new Browser().signIn("rolee", "Ro#13579").body().contains("欢迎，用户rolee"));

		// A department keeps the roles its members hold; a member may lose every role.
		admin.post("/command/ecAdminURUpdateUserRoles", "userId", "451", "changeFlag", "1");
		// Clearing the department's roles leaves its role 2 in place while its member 452 holds
		// it.
		assertEquals("1", roleCount(451));
		// Saving with no roleId removes the member's last role.
		admin.post("/command/ecAdminURUpdateUserRoles", "userId", "452", "changeFlag", "1");
		assertEquals("0", roleCount(452));
	}

	@Test
	public void quickGrantCoversTheSubtreeAndTheParentsAndRevokeOnlyTheSubtree() throws Exception {
		String page = admin.get("/command/ecAdminAdvanceQuickPermission").body();
		assertTrue(page.contains("action=\"ecAdminURQuickAuthorizePermission\"") && page.contains("普通用户"));
		// Granting to 455 reaches its user 456 and its parent 453, but not 454, which sits beside
		// it under 453.
		page = admin.post("/command/ecAdminURQuickAuthorizePermission", "deptId", "455", "roleId", "2").body();
		assertTrue(page.contains("成功授予") && page.contains("/ecommerce/command/ecAdminAdvanceQuickPermission"));
		assertEquals("1", roleCount(456));
		assertEquals("1", roleCount(453));
		assertEquals("0", roleCount(454));

		// Revoking from 453 clears 453 and everything below it. Root 1 keeps its role 2 because
		// revoking does not climb above the department.
		page = admin.post("/command/ecAdminURQuickUnAuthorizePermission", "deptId", "453", "roleId", "2").body();
		assertTrue(page.contains("成功撤销"));
		assertEquals("0", roleCount(456));
		assertEquals("0", roleCount(453));
		assertEquals("1", roleCount(1));
	}

	@Test
	public void visibleDomainsAreTheRootsOfTheUsersTree() throws Exception {
		addUser(457, "viewer", "Vw#13579", true, 1);
		// Each domainId is one visible root. The second call below sends only 451 and removes the
		// row for 453, so every call replaces the whole set.
		String page = admin.post("/command/ecAdminUVDSetVisibleDomains", "userId", "457", "changeFlag", "1", "domainId", "451", "domainId", "453").body();
		assertTrue(page.contains("角色部") && page.contains("快授部"));
		assertEquals("1", domainCount(457, 453));
		Browser viewer = new Browser();
		viewer.signIn("viewer", "Vw#13579");
		page = viewer.get("/command/ecAdminUserManagement").body();
		// Signed in as that user, the management tree shows only the granted roots and not 总部.
		assertTrue(page.contains("快授部") && !page.contains("总部"));

		admin.post("/command/ecAdminUVDSetVisibleDomains", "userId", "457", "changeFlag", "1", "domainId", "451");
		assertEquals("0", domainCount(457, 453));
		assertTrue(admin.get("/command/ecAdminUVDShowVisibleDomains?userId=457").body().contains("451 角色部"));
		// The domain tree page opens the whole organisation for choosing, together with its submit
		// script.
		page = admin.get("/command/ecAdminUVDShowVisibleDomainsTree?oldopen=&open=1").body();
		assertTrue(page.contains("总部") && page.contains("快授部") && page.contains("function doSubmit"));
	}

	@Test
	public void quickVisibleDomainReachesEveryUserUnderTheDepartment() throws Exception {
		assertTrue(admin.get("/command/ecAdminAdvanceVisibleDomain").body().contains("action=\"ecAdminUVDQuickAuthorizeVisibleDomain\""));
		// Granting domain 451 on department 453 reaches 456 two levels down, and 453 itself.
		String page = admin.post("/command/ecAdminUVDQuickAuthorizeVisibleDomain", "deptId", "453", "domainId", "451").body();
		assertTrue(page.contains("成功授予") && page.contains("/ecommerce/command/ecAdminAdvanceVisibleDomain"));
		assertEquals("1", domainCount(456, 451));
		assertEquals("1", domainCount(453, 451));
		// Revoking on 455 clears its user 456 but leaves 454, which is outside 455.
		admin.post("/command/ecAdminUVDQuickUnAuthorizeVisibleDomain", "deptId", "455", "domainId", "451");
		assertEquals("0", domainCount(456, 451));
		assertEquals("1", domainCount(454, 451));
	}

	@Test
	public void aBoundUserCanBeActedAsAndLeftAgain() throws Exception {
		addUser(460, "actas", "Ac#13579", true, 2);
		// Identity switching happens in its own signed-in Browser, not in the shared admin one.
		Browser boss = new Browser();
		boss.signIn("admin", "Pass#2024");
		// Binds user 2 to 460. The page lists the binding as 2 系统管理员, and the BINDUSERS row
		// records it.
		String page = boss.post("/command/ecAdminBUBindUsers", "userId", "460", "changeFlag", "1", "bindId", "2").body();
		assertTrue(page.contains("2 系统管理员"));
		assertEquals("2", query("SELECT BIND_ID FROM BINDUSERS WHERE USER_ID=460"));
		assertTrue(boss.get("/command/ecAdminBUGetAll").body().contains("ecAdminBUShowBindUsers?userId=460"));
		assertTrue(boss.get("/command/ecAdminBUShowUserTree?oldopen=&open=1").body().contains("用户actas"));
		assertTrue(boss.get("/command/ecCommonSwitchUserPage").body().contains("ecCommonSwitchUser?userId=460"));

		// Switching to the bound user redirects to the home page greeting actas. Switching to id 2
		// brings back the administrator's greeting.
		HttpResponse<String> switched = boss.get("/command/ecCommonSwitchUser?userId=460");
		assertTrue(location(switched).contains("/command/ecAdminHome"));
		assertTrue(boss.follow(switched).body().contains("欢迎，用户actas"));
		assertTrue(boss.follow(boss.get("/command/ecCommonSwitchUser?userId=2")).body().contains("欢迎，系统管理员"));
	}

	@Test
	public void administratorAddsAndEditsAProfile() throws Exception {
		addUser(462, "profiled", "Pf#13579", true, 2);
		assertTrue(admin.get("/command/ecAdminUIShowUserInfo?userId=462").body().contains("action=\"ecAdminUIAddUserInfo\""));
		// Adding a profile returns the page with the update form, so the next change goes through
		// update with the UI_ID read from the database.
		String page = admin.post("/command/ecAdminUIAddUserInfo", "userId", "462", "trueName", "王小明", "birthday", "1990-05-06",
				"email", "wxm@example.com").body();
		assertTrue(page.contains("action=\"ecAdminUIUpdateUserInfo\"") && page.contains("wxm@example.com"));
		String uiId = query("SELECT UI_ID FROM USERINFOS WHERE USER_ID=462");
		admin.post("/command/ecAdminUIUpdateUserInfo", "uiId", uiId, "userId", "462", "trueName", "王明", "birthday", "1990-05-06");
		assertEquals("王明", query("SELECT TRUE_NAME FROM USERINFOS WHERE USER_ID=462"));
		// BIRTHDAY is cast to DATE so that the comparison sees only the date text.
		assertEquals("1990-05-06", query("SELECT CAST(BIRTHDAY AS DATE) FROM USERINFOS WHERE USER_ID=462"));
		assertTrue(admin.get("/command/ecAdminUIShowUserInfo?userId=462").body().contains("value=\"王明\""));
	}

	@Test
	public void aUserKeepsHisOwnProfile() throws Exception {
		addUser(463, "selfinfo", "Si#13579", true, 2);
		Browser browser = new Browser();
		browser.signIn("selfinfo", "Si#13579");
		assertTrue(browser.get("/command/ecCommonShowUserBasicInfo").body().contains("action=\"ecCommonAddUserBasicInfo\""));
		// The user posts his own id. The reply confirms the change and links back to his profile
		// page, which now offers the update form.
		String page = browser.post("/command/ecCommonAddUserBasicInfo", "userId", "463", "trueName", "自己", "mobile", "13800000000").body();
		assertTrue(page.contains("个人基本信息修改成功！") && page.contains("/ecommerce/command/ecCommonShowUserBasicInfo"));
		page = browser.get("/command/ecCommonShowUserBasicInfo").body();
		assertTrue(page.contains("action=\"ecCommonUpdateUserBasicInfo\"") && page.contains("value=\"13800000000\""));
		browser.post("/command/ecCommonUpdateUserBasicInfo", "uiId", query("SELECT UI_ID FROM USERINFOS WHERE USER_ID=463"),
				"userId", "463", "trueName", "本人");
		assertEquals("本人", query("SELECT TRUE_NAME FROM USERINFOS WHERE USER_ID=463"));
	}

	@Test
	public void theDefaultRoleIsTheRoleAfterSignIn() throws Exception {
		addUser(464, "defaulted", "Df#13579", true, 1, 2);
		assertTrue(admin.get("/command/ecAdminDefShowDefaultDetails?userId=464").body().contains("action=\"ecAdminDefAddDefault\""));
		// Role 2 is stored as the default, and a fresh sign-in starts in that role. Changing the
		// default to role 1 below changes the role of the next sign-in.
		String page = admin.post("/command/ecAdminDefAddDefault", "userId", "464", "roleId", "2", "language", "zh", "locale", "CN").body();
		assertTrue(page.contains("action=\"ecAdminDefUpdateDefault\"") && page.contains("value=\"2\" selected"));
		assertTrue(new Browser().signIn("defaulted", "Df#13579").body().contains("当前角色：普通用户"));
		admin.post("/command/ecAdminDefUpdateDefault", "defaultId", query("SELECT DEFAULT_ID FROM DEFAULTS WHERE USER_ID=464"),
				"userId", "464", "roleId", "1", "language", "zh", "locale", "CN");
		assertTrue(new Browser().signIn("defaulted", "Df#13579").body().contains("当前角色：系统管理员"));
	}

	@Test
	public void aUserSetsHisOwnDefaults() throws Exception {
		addUser(465, "selfdef", "Sd#13579", true, 2);
		Browser browser = new Browser();
		// The user's own sign-in page already links to his defaults page.
		assertTrue(browser.signIn("selfdef", "Sd#13579").body().contains("ecCommonShowUserDefault?userId=465"));
		assertTrue(browser.get("/command/ecCommonShowUserDefault?userId=465").body().contains("action=\"ecCommonAddUserDefault\""));
		String page = browser.post("/command/ecCommonAddUserDefault", "userId", "465", "roleId", "2", "language", "en", "locale", "US").body();
		assertTrue(page.contains("默认值修改成功！") && page.contains("/ecommerce/command/ecCommonShowUserDefault?userId=465"));
		// The update overwrites the language first stored as en, and the page then shows zh.
		browser.post("/command/ecCommonUpdateUserDefault", "defaultId", query("SELECT DEFAULT_ID FROM DEFAULTS WHERE USER_ID=465"),
				"userId", "465", "roleId", "2", "language", "zh", "locale", "CN");
		assertEquals("zh", query("SELECT LANGUAGE FROM DEFAULTS WHERE USER_ID=465"));
		assertTrue(browser.get("/command/ecCommonShowUserDefault?userId=465").body().contains("value=\"zh\""));
	}
}
