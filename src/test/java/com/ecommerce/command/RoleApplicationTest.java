/*
 * Drives the role, application and template admin commands over HTTP as the administrator, then
 * checks the results directly in the database, in the role picture files under the web root and in
 * the role hash file. Two administrator sessions are signed in once before any test, and every
 * test shares them; multipart forms go through the second one. Tests create roles with addRole,
 * write grants straight into ROLEAPPLICATIONS with grant, and attach users with addUser. denied
 * then signs in as such a user to see whether role management is refused. Picture files a test
 * touches are collected in pictures, so removePictures deletes them after the class.
 */
package com.ecommerce.command;

import static com.ecommerce.WebAppRunner.addUser;
import static com.ecommerce.WebAppRunner.file;
import static com.ecommerce.WebAppRunner.formFields;
import static com.ecommerce.WebAppRunner.location;
import static com.ecommerce.WebAppRunner.query;
import static com.ecommerce.WebAppRunner.update;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.business.b2c.util.XMLProperties;
import com.ecommerce.WebAppRunner;
import com.ecommerce.WebAppRunner.Browser;
import com.ecommerce.data.SessionUser;
import com.ecommerce.util.Configuration;
import com.ecommerce.util.TableEntry;

/**
 * Roles with their pictures, the applications a role is granted and what that grant lets its users
 * open, the application tree, and page templates with the page a role's users reach after signing
 * in.
 */
public class RoleApplicationTest {

	/**
	 * The administrator's main session, shared by every test, for reading pages and posting plain
	 * forms.
	 */
	private static final Browser admin = new Browser();
	/** The administrator's second session, for the multipart forms the role pages send. */
	private static final Browser multipartAdmin = new Browser();
	/**
	 * Every role picture file a test looks at, recorded by pictureFile so that removePictures
	 * deletes it after the class; the list only grows.
	 */
	private static final List<File> pictures = new ArrayList<File>();
	/**
	 * ISO-8859-1 maps each char below 256 to one byte unchanged, so these are exactly the bytes
	 * compared against the database column and the file on disk.
	 */
	private static final byte[] PICTURE = "\u0089PNG role picture 401".getBytes(StandardCharsets.ISO_8859_1);

	@BeforeClass
	public static void signIn() throws Exception {
		admin.signIn("admin", "Pass#2024");
		// The second session signs in by posting the sign-in form itself; the redirect in the
		// reply is not followed.
		multipartAdmin.post("/command/ecAdminAuthenticate", "principalId", "admin", "credential", "Pass#2024");
	}

	/** The pictures go to the web root; they and the folders made for them (when left empty) are removed. */
	@AfterClass
	public static void removePictures() {
		// A failed delete returns false rather than throwing, so a file that was never written is
		// simply skipped.
		for (File f : pictures) {
			f.delete();
		}
		// File.delete removes a directory only when it is empty, so the role folder and its images
		// parent are removed only if nothing else is left in them.
		File folder = new File(Configuration.get("system.app.root.dir"), "images/role");
		folder.delete();
		folder.getParentFile().delete();
	}

	/** Posts a multipart form as the administrator: the fields (name, value, ...) and, if given, the picture. */
	private static HttpResponse<String> multipart(String path, String picName, byte[] pic, String... fields) throws Exception {
		// Arrays.asList is fixed-size, so the fields are copied into an ArrayList before the
		// picture pair is appended; the final array alternates names and values, with the file
		// part as the value of pic.
		List<Object> form = new ArrayList<Object>(Arrays.asList(fields));
		// Without a picture the form carries only the given fields, as addRole and the plain
		// update send.
		if (pic != null) {
			form.add("pic");
			form.add(file(picName, "image/png", pic));
		}
		return multipartAdmin.postMultipart(path, form.toArray());
	}

	/** Adds a role through the form (template 1 unless given) and returns its id. */
	private static String addRole(String name, String templateId) throws Exception {
		// The new id is then looked up by role name, so each caller passes a name no other test
		// uses; the description is the name with a fixed prefix.
		assertTrue(multipart("/command/ecAdminRMAddRole", null, null, "roleName", name, "templateId", templateId, "description", "说明" + name)
				.body().contains("角色添加成功！"));
		return query("SELECT ROLE_ID FROM ROLES WHERE ROLE_NAME=?", name);
	}

	/**
	 * Grants an application by inserting the row directly, bypassing the grant forms; the caller
	 * chooses RA_ID, and each test uses its own (4401, 4402, 4403) so that rows don't collide.
	 */
	private static void grant(int raId, String roleId, int appId) throws Exception {
		update("INSERT INTO ROLEAPPLICATIONS (RA_ID, ROLE_ID, APP_ID) VALUES (?, ?, ?)", raId, roleId, appId);
	}

	/**
	 * Returns the role's application ids in ascending order, joined by commas, as one string;
	 * after the grid test moves the grant from application 1 to application 2, it returns "2".
	 */
	private static String appsOf(String roleId) throws Exception {
		return query("SELECT LISTAGG(APP_ID, ',') WITHIN GROUP (ORDER BY APP_ID) FROM ROLEAPPLICATIONS WHERE ROLE_ID=?", roleId);
	}

	/**
	 * query returns text, so the picture bytes are read with plain JDBC; the role is expected to
	 * exist, since the result of rs.next is not checked.
	 */
	private static byte[] picData(String roleId) throws Exception {
		try (Connection c = WebAppRunner.db(); PreparedStatement ps = c.prepareStatement("SELECT PIC_DATA FROM ROLES WHERE ROLE_ID=?")) {
			ps.setString(1, roleId);
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				return rs.getBytes(1);
			}
		}
	}

	/**
	 * Lower-case hex MD5, two digits per byte (the byte 0x0a gives "0a"), the form expected both
	 * in PIC_HASH and in the hash file.
	 */
	private static String md5(byte[] data) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	/**
	 * Where the application is expected to write a role's picture: <app
	 * root>/images/role/<id>.png. Recording the path here makes removePictures delete the file.
	 */
	private static File pictureFile(String roleId) {
		File f = new File(Configuration.get("system.app.root.dir"), "images/role/" + roleId + ".png");
		pictures.add(f);
		return f;
	}

	/**
	 * Builds a new XMLProperties over rolehash.xml in the runtime data directory on each call; the
	 * tests use keys of the form hash@id=<role id>.
	 */
	private static XMLProperties roleHashes() {
		return new XMLProperties(Configuration.get("system.runtime.data.dir") + File.separator + "rolehash.xml");
	}

	/**
	 * Signs a fresh browser in as the user and opens role management. The page must be either the
	 * deny marker or the page heading, so any other outcome fails the test instead of counting as
	 * allowed. Returns true when access is refused.
	 */
	private static boolean denied(String login) throws Exception {
		Browser browser = new Browser();
		browser.signIn(login, "Good#2468");
		String page = browser.get("/command/ecAdminRoleManagement").body();
		assertTrue(page.contains("<!--DENY-->") || page.contains("<h1>角色管理</h1>"));
		return page.contains("<!--DENY-->");
	}

	@Test
	public void addedRoleKeepsItsPictureInTheDatabaseTheHashFileAndTheWebRoot() throws Exception {
		// The new-role form must be multipart, since the picture travels as a file part.
		assertTrue(admin.get("/command/ecAdminRMToNewRolePage").body().contains("enctype=\"multipart/form-data\""));
		String page = multipart("/command/ecAdminRMAddRole", "role.png", PICTURE, "roleName", "图片角色", "templateId", "1",
				"description", "带图片").body();
		assertTrue(page.contains("角色添加成功！"));
		String id = query("SELECT ROLE_ID FROM ROLES WHERE ROLE_NAME='图片角色'");
		// One add stores the same bytes in four places: PIC_DATA, PIC_HASH and PIC_TYPE in ROLES,
		// the PNG file in the web root, and the hash file. Each place is checked against PICTURE.
		assertArrayEquals(PICTURE, picData(id));
		assertEquals(md5(PICTURE), query("SELECT PIC_HASH FROM ROLES WHERE ROLE_ID=?", id));
		assertEquals("png", query("SELECT PIC_TYPE FROM ROLES WHERE ROLE_ID=?", id));
		assertEquals("1", query("SELECT TEMPLATE_ID FROM ROLES WHERE ROLE_ID=?", id));
		assertArrayEquals(PICTURE, Files.readAllBytes(pictureFile(id).toPath()));
		assertEquals(md5(PICTURE), roleHashes().getProperty("hash@id=" + id));
		// With this role selected, the management page links the picture through the picture
		// command, not straight to the file.
		assertTrue(admin.get("/command/ecAdminRoleManagement?roleId=" + id).body().contains("ecCommonGetRolePicture?itemId=" + id));
		assertTrue(admin.get("/command/ecAdminRMShowRoleDetails?itemId=" + id).body().contains("value=\"图片角色\""));
	}

	@Test
	public void updateReportsSuccessOnTheMessagePageAndATooLargePictureOnTheFailurePage() throws Exception {
		String id = addRole("待改角色", "1");
		String page = multipart("/command/ecAdminRMUpdateRole", null, null, "roleId", id, "roleName", "已改角色", "templateId", "1",
				"description", "新说明").body();
		assertTrue(page.contains("角色更新成功！"));
		assertFalse(page.contains("操作未成功"));
		assertEquals("已改角色", query("SELECT ROLE_NAME FROM ROLES WHERE ROLE_ID=?", id));

		// A zeroed 600 KB picture is over the 500 KB limit that the failure page names. The role
		// had no picture before, so its PIC_HASH stays null.
		page = multipart("/command/ecAdminRMUpdateRole", "big.png", new byte[600 * 1024], "roleId", id, "roleName", "已改角色",
				"templateId", "1").body();
		assertTrue(page.contains("图片不能大于500KB！"));
		assertTrue(page.contains("操作未成功"));
		assertNull(query("SELECT PIC_HASH FROM ROLES WHERE ROLE_ID=?", id));
	}

	@Test
	public void deleteRemovesTheRole() throws Exception {
		String id = addRole("待删角色", "1");
		// The details page must offer the delete link before the link is used.
		assertTrue(admin.get("/command/ecAdminRMShowRoleDetails?itemId=" + id).body().contains("ecAdminRMDeleteRole?itemId=" + id));
		assertTrue(admin.get("/command/ecAdminRMDeleteRole?itemId=" + id).body().contains("角色删除成功！"));
		assertNull(query("SELECT ROLE_ID FROM ROLES WHERE ROLE_ID=?", id));
		assertFalse(admin.get("/command/ecAdminRoleManagement").body().contains("待删角色"));
	}

	@Test
	public void pictureWithAStaleHashIsRebuiltFromTheDatabase() throws Exception {
		multipart("/command/ecAdminRMAddRole", "stale.png", PICTURE, "roleName", "旧图角色", "templateId", "1");
		String id = query("SELECT ROLE_ID FROM ROLES WHERE ROLE_NAME='旧图角色'");
		File file = pictureFile(id);
		// Both the file on disk and its recorded hash are made wrong, so only the database still
		// holds the real picture.
		Files.write(file.toPath(), "other".getBytes(StandardCharsets.UTF_8));
		XMLProperties hashes = roleHashes();
		hashes.setProperty("hash@id=" + id, "0");
		hashes.save();

		// Asking for the picture redirects to the static file URL, and by then the file must hold
		// the database bytes again and the hash file their MD5.
		HttpResponse<String> picture = admin.get("/command/ecCommonGetRolePicture?itemId=" + id);
		assertTrue(location(picture).endsWith("/ecommerce/images/role/" + id + ".png"));
		assertArrayEquals(PICTURE, Files.readAllBytes(file.toPath()));
		assertEquals(md5(PICTURE), roleHashes().getProperty("hash@id=" + id));
		assertEquals(200, admin.follow(picture).statusCode());

		// Role 2 is expected to redirect to the configured default picture, or to the path given
		// as the fallback argument.
		assertTrue(location(admin.get("/command/ecCommonGetRolePicture?itemId=2"))
				.endsWith(Configuration.get("system.default.role.picture", "/ecommerce/images/role/default.png")));
	}

	@Test
	public void roleAndApplicationGridCountsOnlyTheRolesItChanges() throws Exception {
		String id = addRole("表格角色", "1");
		// With application 1 granted directly, the grid shows it checked, next to a hidden
		// CurRole<id>App1 field that records the current state.
		grant(4401, id, 1);
		String page = admin.get("/command/ecAdminRMShowRolesWithApp?roleId=" + id).body();
		assertTrue(page.contains("<th>在线用户</th>"));
		assertTrue(page.contains("name=\"Role" + id + "App1\" value=\"1\" checked><input type=\"hidden\" name=\"CurRole" + id + "App1\""));

		// CurRole<id>App1=1 with no Role<id>App1 means application 1 is now unchecked, and
		// Role<id>App2=1 checks application 2. That is one role with two changes (remove 1, add
		// 2), which the summary must count, and only application 2 remains.
		page = admin.post("/command/ecAdminRMUpdateRoleApps", "CurRole" + id + "App1", "1", "Role" + id + "App2", "1", "roleId", id).body();
		assertTrue(page.contains("完成1个角色共计2项修改。"));
		assertEquals("2", appsOf(id));
		assertTrue(page.contains("name=\"Role" + id + "App2\" value=\"1\" checked>"));
	}

	@Test
	public void treeGrantLetsTheRolesUserOpenTheApplicationsEntry() throws Exception {
		String id = addRole("树授权角色", "1");
		// User 401 holds only the new role, which has no applications yet, so role management is
		// refused.
		addUser(401, "ra_tree", "Good#2468", true, Integer.parseInt(id));
		assertTrue(denied("ra_tree"));

		String tree = admin.get("/command/ecAdminRMRoleAppTree?roleId=" + id).body();
		// Application 3 appears unchecked in the tree; granting it is what opens role management
		// to this role's users.
		assertTrue(tree.contains("<input type=\"checkbox\" name=\"appId\" value=\"3\" >"));
		assertTrue(tree.contains("<input type=\"hidden\" name=\"roleId\" value=\"" + id + "\" >"));
		// Method0 takes the checked appId values from the tree form.
		assertTrue(admin.post("/command/ecAdminRMUpdateRoleAppsMethod0", "roleId", id, "appId", "3").body().contains("角色授权成功！"));
		assertEquals("3", appsOf(id));
		assertTrue(admin.get("/command/ecAdminRMRoleAppTree?roleId=" + id).body().contains("value=\"3\" checked>"));
		assertFalse(denied("ra_tree"));
	}

	@Test
	public void listRevokeRefusesTheRolesUserTheApplicationsEntry() throws Exception {
		String id = addRole("列表授权角色", "1");
		grant(4402, id, 3);
		addUser(402, "ra_list", "Good#2468", true, Integer.parseInt(id));
		assertFalse(denied("ra_list"));

		assertTrue(admin.get("/command/ecAdminRMRoleApps?itemId=" + id).body().contains("name=\"appId3\" value=\"1\" checked>"));
		// Method1 sends appId<n> set to 1 or 0 for each application. Here application 1 is granted
		// and application 3 revoked, which leaves only "1" and refuses role management again.
		assertTrue(admin.post("/command/ecAdminRMUpdateRoleAppsMethod1", "roleId", id, "appId1", "1", "appId3", "0").body()
				.contains("角色授权成功！"));
		assertEquals("1", appsOf(id));
		assertTrue(denied("ra_list"));
	}

	@Test
	public void applicationTreeAddsUnderAParentAndShowsTheNewApplication() throws Exception {
		assertTrue(admin.get("/command/ecAdminAMToNewAppPage?parentId=0").body().contains("name=\"parentId\" value=\"0\""));
		// Parent 0 makes a top-level application; the next add puts a child under it, using the
		// top application's new id.
		admin.post("/command/ecAdminAMAddApp", "parentId", "0", "appName", "顶层应用", "appKey", "APP_RA_TOP", "allowIP", "");
		String top = query("SELECT APP_ID FROM APPLICATIONS WHERE APP_KEY='APP_RA_TOP'");
		String added = admin.post("/command/ecAdminAMAddApp", "parentId", top, "appName", "下级应用", "appKey", "APP_RA_CHILD").body();
		String child = query("SELECT APP_ID FROM APPLICATIONS WHERE APP_KEY='APP_RA_CHILD'");
		assertTrue(added.contains("ecAdminAMShowAppDetails?appId=" + child));
		// The expected tree fields: the top application is at level 1, is its own ROOT_REF and has
		// IS_LAST_LEVEL 0 because it now has a child; the child is at level 2 with the top
		// application as its root.
		assertEquals("1", query("SELECT CURRENT_LEVEL FROM APPLICATIONS WHERE APP_ID=?", top));
		assertEquals(top, query("SELECT ROOT_REF FROM APPLICATIONS WHERE APP_ID=?", top));
		assertEquals("0", query("SELECT IS_LAST_LEVEL FROM APPLICATIONS WHERE APP_ID=?", top));
		assertEquals("2", query("SELECT CURRENT_LEVEL FROM APPLICATIONS WHERE APP_ID=?", child));
		assertEquals(top, query("SELECT ROOT_REF FROM APPLICATIONS WHERE APP_ID=?", child));

		assertTrue(admin.get("/command/ecAdminAppManagement?open=1").body().contains("javascript:doSubmit('" + top + "')"));
		String details = admin.post("/command/ecAdminAMShowAppDetails", "appId", child).body();
		assertTrue(details.contains("value=\"下级应用\""));
		assertTrue(details.contains("顶层应用"));
	}

	@Test
	public void anApplicationSavedAsShownStaysOpenToItsRoles() throws Exception {
		// Application 2 is saved with exactly the fields its details form shows. A fresh sign-in
		// must then still reach user management, so an unchanged save keeps the administrator's
		// access.
		List<String> fields = formFields(admin.get("/command/ecAdminAMShowAppDetails?appId=2").body(), "appForm");
		admin.post("/command/ecAdminAMUpdateApp", fields.toArray(new String[0]));
		Browser again = new Browser();
		again.signIn("admin", "Pass#2024");
		assertFalse(again.get("/command/ecAdminUserManagement").body().contains("没有对该操作的访问权限"));
	}

	@Test
	public void applicationUpdateMoveAndDeleteKeepTheTreeConsistent() throws Exception {
		admin.post("/command/ecAdminAMAddApp", "parentId", "0", "appName", "甲应用", "appKey", "APP_RA_A");
		String a = query("SELECT APP_ID FROM APPLICATIONS WHERE APP_KEY='APP_RA_A'");
		admin.post("/command/ecAdminAMAddApp", "parentId", a, "appName", "乙应用", "appKey", "APP_RA_B");
		String b = query("SELECT APP_ID FROM APPLICATIONS WHERE APP_KEY='APP_RA_B'");

		// The update resends b's tree fields unchanged; only the name and description differ.
		admin.post("/command/ecAdminAMUpdateApp", "appId", b, "parentId", a, "rootRef", a, "currentLevel", "2", "isLastLevel", "1",
				"appName", "乙应用改", "appKey", "APP_RA_B", "description", "改过");
		assertEquals("乙应用改", query("SELECT APP_NAME FROM APPLICATIONS WHERE APP_ID=?", b));

		// Moving b to a, its current parent, is refused with a message. Moving it to 0 makes b a
		// top-level application: level 1, its own root, and a, now childless, is marked as the
		// last level.
		assertTrue(admin.post("/command/ecAdminAMMoveApp", "appId", b, "moveTo", a).body().contains("移动的目标节点是当前节点的父节点"));
		assertTrue(admin.post("/command/ecAdminAMMoveApp", "appId", b, "moveTo", "0").body().contains("已经成功移动到“应用系统”"));
		assertEquals("1", query("SELECT CURRENT_LEVEL FROM APPLICATIONS WHERE APP_ID=?", b));
		assertEquals(b, query("SELECT ROOT_REF FROM APPLICATIONS WHERE APP_ID=?", b));
		assertEquals("1", query("SELECT IS_LAST_LEVEL FROM APPLICATIONS WHERE APP_ID=?", a));

		admin.post("/command/ecAdminAMDeleteApp", "appId", b);
		assertNull(query("SELECT APP_ID FROM APPLICATIONS WHERE APP_ID=?", b));
	}

	@Test
	public void aNewApplicationsKeyGrantsItsEntryAtOnceAndADeletedOneNoLonger() throws Exception {
		admin.post("/command/ecAdminAMAddApp", "parentId", "0", "appName", "新功能", "appKey", "APP_RA_NEW");
		String app = query("SELECT APP_ID FROM APPLICATIONS WHERE APP_KEY='APP_RA_NEW'");
		String role = addRole("新功能角色", "1");
		grant(4403, role, Integer.parseInt(app));
		addUser(403, "ra_new", "Good#2468", true, Integer.parseInt(role));
		Browser browser = new Browser();
		browser.signIn("ra_new", "Good#2468");
		// Reads the signed-in SessionUser from the server-side session and tests it directly
		// against a mapping entry whose fourth field is APP_RA_NEW, without making a request.
		SessionUser user = (SessionUser) WebAppRunner.session(browser).getAttribute("SuccessfullyAuthenticatedUser");
		TableEntry entry = new TableEntry(null, "/ecRATest = NullCommand, forward, false, APP_RA_NEW, /jsp/home.jsp");
		assertTrue(entry.hasPermission(user));

		admin.post("/command/ecAdminAMDeleteApp", "appId", app);
		// The same user object fails once the application is deleted, so the check follows the
		// current applications rather than a copy taken at sign-in.
		assertFalse(entry.hasPermission(user));
	}

	@Test
	public void templateFormsAddListUpdateAndDelete() throws Exception {
		assertTrue(admin.get("/command/ecAdminTMToNewTemplatePage").body().contains("name=\"tempUrl\""));
		assertTrue(admin.post("/command/ecAdminTMAddTemplate", "tempName", "测试模板", "tempUrl", "/command/ecAdminHome", "topper", "",
				"footer", "", "description", "模板说明").body().contains("模板添加成功！"));
		String id = query("SELECT TEMP_ID FROM TEMPLATES WHERE TEMP_NAME='测试模板'");
		String list = admin.get("/command/ecAdminTemplateManagement").body();
		assertTrue(list.contains("测试模板"));
		// The list offers delete for the new template but not for template 1.
		assertTrue(list.contains("ecAdminTMDeleteTemplate?itemId=" + id + "\""));
		assertFalse(list.contains("ecAdminTMDeleteTemplate?itemId=1\""));
		assertTrue(admin.get("/command/ecAdminTMShowTemplateDetails?itemId=" + id).body().contains("value=\"/command/ecAdminHome\""));

		assertTrue(admin.post("/command/ecAdminTMUpdateTemplate", "tempId", id, "tempName", "测试模板", "tempUrl", "/command/ecCommonAreaShowProvince",
				"topper", "", "footer", "").body().contains("模板更新成功！"));
		assertEquals("/command/ecCommonAreaShowProvince", query("SELECT TEMP_URL FROM TEMPLATES WHERE TEMP_ID=?", id));

		assertTrue(admin.get("/command/ecAdminTMDeleteTemplate?itemId=" + id).body().contains("模板删除成功！"));
		assertNull(query("SELECT TEMP_ID FROM TEMPLATES WHERE TEMP_ID=?", id));
	}

	@Test
	public void theRolesTemplateDecidesThePageReachedAfterSignIn() throws Exception {
		// The template's URL is the province page; a role on this template sends its users there
		// after sign-in.
		admin.post("/command/ecAdminTMAddTemplate", "tempName", "地区模板", "tempUrl", "/command/ecCommonAreaShowProvince", "topper", "", "footer", "");
		String template = query("SELECT TEMP_ID FROM TEMPLATES WHERE TEMP_NAME='地区模板'");
		String role = addRole("模板角色", template);
		addUser(404, "ra_template", "Good#2468", true, Integer.parseInt(role));
		Browser browser = new Browser();
		// A raw post, so that the redirect can be read before it is followed.
		HttpResponse<String> signIn = browser.post("/command/ecAdminAuthenticate", "principalId", "ra_template", "credential", "Good#2468");
		assertTrue(location(signIn).contains("/ecommerce/command/ecCommonAreaShowProvince"));
		assertEquals(200, browser.follow(signIn).statusCode());
	}
}
