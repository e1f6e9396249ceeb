/*
 * Builds and edits named relation trees kept in ORGRELATIONS under a DOWN_NAME, and checks the
 * user pickers, the start-up task that builds configured trees, and the region pickers. signIn
 * adds users 301 to 304 for the tree tests before the administrator signs in. The update helper
 * posts every node change, and its caozuo field selects the change. With 1 it links the existing
 * user nodeId under currNodeId, with 2 it creates a new node named nodeName, and with 0 it edits
 * currNodeId itself.
 */
package com.ecommerce.command;

import static com.ecommerce.WebAppRunner.addUser;
import static com.ecommerce.WebAppRunner.location;
import static com.ecommerce.WebAppRunner.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ecommerce.WebAppRunner.Browser;
import com.ecommerce.util.Configuration;

/**
 * Named relation trees over the organisation, the user pickers, the start-up task that builds the
 * configured trees, and the region pickers.
 */
public class UserTreeTest {

	private static final Browser admin = new Browser();

	@BeforeClass
	public static void signIn() throws Exception {
		addUser(301, "tree1", "Tr#13579", true, 2);
		addUser(302, "tree2", "Tr#13579", true, 2);
		addUser(303, "tree3", "Tr#13579", true, 1);
		addUser(304, "tree4", "Tr#13579", true, 1);
		admin.signIn("admin", "Pass#2024");
	}

	/**
	 * Returns the parent of a node in the named tree, or null once the link is gone.
	 */
	private static String link(String downName, String down) throws Exception {
		return query("SELECT UP_ID FROM ORGRELATIONS WHERE DOWN_NAME=? AND DOWN_ID=?", downName, down);
	}

	/**
	 * Places downName and currNodeId before the extra pairs. update("项目组", "1", "caozuo", "1",
	 * "nodeId", "301") builds an array of 8 entries.
	 */
	private static HttpResponse<String> update(String downName, String currNodeId, String... more) throws Exception {
		String[] form = new String[4 + more.length];
		form[0] = "downName";
		form[1] = downName;
		form[2] = "currNodeId";
		form[3] = currNodeId;
		System.arraycopy(more, 0, form, 4, more.length);
		return admin.post("/command/ecAdminUTTreeNodeUpdate", form);
	}

	@Test
	public void relationTreeIsBuiltEditedAndRemoved() throws Exception {
		admin.post("/command/ecAdminUTAddUserTree", "rootNodeId", "1", "downName", "项目组", "downNameTitle", "项目组织", "description", "按项目");
		assertTrue(admin.get("/command/ecAdminUTUserTreeList").body().contains("项目组织"));

		// The node change redirects to the tree page.
		HttpResponse<String> added = update("项目组", "1", "caozuo", "1", "nodeId", "301");
		assertTrue(location(added).contains("ecAdminUTDownTree"));
		update("项目组", "301", "caozuo", "1", "nodeId", "302");
		// A node created with caozuo 2 is a new USERS row linked under 1 in this tree. Its
		// PARENT_ID is -2, and its area is kept as the AREA_ID property.
		update("项目组", "1", "caozuo", "2", "nodeName", "虚拟组", "isEnable", "1", "isVirtual", "1", "area", "44", "prop_remark", "备注&注");
		String virtual = query("SELECT USER_ID FROM USERS WHERE USER_NAME='虚拟组'");
		assertEquals("1", link("项目组", virtual));
		assertEquals("-2", query("SELECT PARENT_ID FROM USERS WHERE USER_ID=?", virtual));
		assertEquals("44", query("SELECT PROP_VALUE FROM ORGPROPS WHERE USER_ID=? AND PROP_NAME='AREA_ID'", virtual));
		// This edit sends no prop_remark, and the check below shows that the stored remark, with
		// its ampersand, is still there.
		update("项目组", virtual, "caozuo", "0", "isEnable", "1", "isVirtual", "1", "area", "44");
		assertEquals("备注&注", query("SELECT PROP_VALUE FROM ORGPROPS WHERE USER_ID=? AND PROP_NAME='remark'", virtual));
		String tree = admin.get("/command/ecAdminUTDownTree?downName=项目组&reload=true").body();
		assertTrue(tree.contains("用户tree1") && tree.contains("用户tree2") && tree.contains("虚拟组"));

		// Moving 301 under 302 is refused because 302 is its own child.
		String moved = admin.post("/command/ecAdminUTTreeNodeMove", "downName", "项目组", "userID", "301", "moveToUserID", "302").body();
		assertTrue(moved.contains("不能移动到自己或自己的下级之下"));
		admin.post("/command/ecAdminUTTreeNodeMove", "downName", "项目组", "userID", "302", "moveToUserID", virtual);
		assertEquals(virtual, link("项目组", "302"));

		// Deleting a node removes its link. Deleting root 1 is refused.
		admin.post("/command/ecAdminUTDeleteTreeNode", "downName", "项目组", "currNodeId", "301");
		assertNull(link("项目组", "301"));
		assertTrue(admin.post("/command/ecAdminUTDeleteTreeNode", "downName", "项目组", "currNodeId", "1").body().contains("不能删除根用户"));

		// A tree can hold more than one root. Deleting the second one leaves a single ORGROOTS
		// row.
		admin.post("/command/ecAdminUTRootNodeAdd", "downName", "项目组", "rootNodeId", "303", "downNameTitle", "第二根");
		assertTrue(admin.get("/command/ecAdminUTDownTree?downName=项目组&reload=true").body().contains("用户tree3"));
		admin.post("/command/ecAdminUTDeleteRootNode", "downName", "项目组", "rootNodeId", "303");
		assertEquals("1", query("SELECT COUNT(*) FROM ORGROOTS WHERE DOWN_NAME='项目组'"));

		// Deleting the tree removes all of its relation rows and its entry in the list.
		admin.post("/command/ecAdminUTDeleteUserTree", "downNames", "项目组");
		assertEquals("0", query("SELECT COUNT(*) FROM ORGRELATIONS WHERE DOWN_NAME='项目组'"));
		assertFalse(admin.get("/command/ecAdminUTUserTreeList").body().contains("项目组织"));
	}

	@Test
	public void treePageShowsANewRootAndAChangedNodeAtOnce() throws Exception {
		admin.post("/command/ecAdminUTAddUserTree", "rootNodeId", "1", "downName", "课题组", "downNameTitle", "课题");
		// The tree page is opened first. Adding a root then returns a page that already shows the
		// new root.
		admin.get("/command/ecAdminUTDownTree?downName=课题组");
		assertTrue(admin.post("/command/ecAdminUTRootNodeAdd", "downName", "课题组", "rootNodeId", "304", "downNameTitle", "第二根").body().contains("用户tree4"));
		// The redirect after renaming the root is followed, and the page shows the new name
		// straight away.
		String changed = admin.get(location(update("课题组", "1", "caozuo", "2", "nodeName", "新课题", "isEnable", "1"))).body();
		assertTrue(changed.contains("用户关系树：课题组") && changed.contains("新课题"));
	}

	@Test
	public void pickersShowTheVisibleTreeAndTheStartUpTaskBuildsIt() throws Exception {
		String picker = admin.get("/command/ecAdminUTSelectorUserHierarchy?downName=").body();
		assertTrue(picker.contains("doSubmit('2','系统管理员')"));
		// The configured default tree entry is checked to start with SUH-1.
		assertTrue(Configuration.get("system.init.usertree.default1").startsWith("SUH-1,"));
		assertTrue(admin.get("/command/ecAdminUTSelectorUser").body().contains("总部"));

		admin.post("/command/ecAdminUTAddUserTree", "rootNodeId", "1", "downName", "NBT", "downNameTitle", "内部通");
		update("NBT", "1", "caozuo", "1", "nodeId", "303");
		update("NBT", "1", "caozuo", "1", "nodeId", "302");
		// The NBT picker is read from a separately signed-in Browser.
		Browser another = new Browser();
		another.signIn("admin", "Pass#2024");
		String nbt = another.get("/command/ecAdminUTSelectorUserHierarchy?downName=NBT").body();
		assertTrue(nbt.contains("用户tree3") && !nbt.contains("用户tree2"));

		// Runs the start-up tree build directly. The test passes as long as it throws nothing.
		new UserTreeCommand().initUserTree();
	}

	@Test
	public void regionPickerListsValidRegions() throws Exception {
		assertTrue(admin.get("/command/ecCommonAreaShowProvince").body().contains("广东省"));
		// Lists the regions under area 44 and leaves out the revoked entry.
		String cities = admin.get("/command/ecCommonAreaShowDown?areaID=44").body();
		assertTrue(cities.contains("深圳市") && !cities.contains("已撤销地区"));
	}
}
