/*
 * Drives the address book and external mail pages end to end through WebAppRunner browser
 * sessions, then checks the result both in the returned pages and in the TXBS, NBTEMAILUSERS and
 * NBT_WORK_TYPES rows. The admin and owner sessions are signed in once in signIn, which also seeds
 * users 801 to 805 and data type 801; every test depends on that setup. All tests share one
 * database, so each test creates groups with names of its own and finds rows by name through idOf.
 * The addGroup and send helpers go through the same forms a user would post, so the tests cover
 * the servlets' redirects as well as the stored tree fields.
 */
package com.ecommerce.command;

import static com.ecommerce.WebAppRunner.addUser;
import static com.ecommerce.WebAppRunner.location;
import static com.ecommerce.WebAppRunner.query;
import static com.ecommerce.WebAppRunner.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ecommerce.WebAppRunner.Browser;

/**
 * External mail addresses and work types (system administration), and the address book of a
 * signed-in user: groups, contacts, the trees, and the recent contacts that sending data adds.
 */
public class AddressBookTest {

	/**
	 * Administrator session shared by every test; used for the external address and work type
	 * pages, which refuse the owner.
	 */
	private static final Browser admin = new Browser();
	/**
	 * Session of user 801, the address book owner; each group and contact form below posts
	 * owner=801 to match it.
	 */
	private static final Browser owner = new Browser();

	@BeforeClass
	public static void signIn() throws Exception {
		admin.signIn("admin", "Pass#2024");
		// The five users get the same trailing arguments; 801 owns the book, 802 and 803 are added
		// as contacts, 804 gets an external address and 805 sends data.
		addUser(801, "txbowner", "Tx#13579", true, 2);
		addUser(802, "txbfriend", "Tx#13579", true, 2);
		addUser(803, "txbcolleague", "Tx#13579", true, 2);
		addUser(804, "neumember", "Ne#13579", true, 2);
		addUser(805, "txbsender", "Tx#13579", true, 2);
		owner.signIn("txbowner", "Tx#13579");
		// The data type is inserted directly so that send can post dataType=801 without going
		// through the data type form.
		update("INSERT INTO DATATYPES (DT_ID, DT_NAME, DECODE_ENABLED, TO_DEPT) VALUES (801, '周报', 0, 0)");
	}

	/**
	 * Reads one column of a TXBS row by id; tests treat a null result as "no such row", for
	 * example after a delete.
	 */
	private static String txb(String column, String id) throws Exception {
		return query("SELECT " + column + " FROM TXBS WHERE TXB_ID=?", id);
	}

	private static String idOf(String name) throws Exception {
		// Looks up by name within owner 801 only, so group and contact names must stay unique
		// across all tests in this class.
		return query("SELECT TXB_ID FROM TXBS WHERE OWNER=801 AND NAME=?", name);
	}

	/** Adds a group through the form; the redirect leads to its details. */
	private static String addGroup(String parentId, String name) throws Exception {
		// isGroup=1 makes the row a group; the servlet answers with a redirect rather than a page.
		HttpResponse<String> added = owner.post("/command/ecTxbAddGroup", "owner", "801", "parentId", parentId,
				"isGroup", "1", "name", name);
		String id = idOf(name);
		// The redirect must carry the id just stored, which proves the servlet sent the user to
		// the new group's own details.
		assertTrue(location(added).contains("ecTxbShowDetails?itemId=" + id));
		return id;
	}

	@Test
	public void externalAddressCopiesTheTemplateFolderAndDeleteRemovesIt() throws Exception {
		// The add step copies this template Maildir into the user's home folder; the quota file
		// gives it content to compare afterwards.
		Path template = Paths.get("target/nbt/template/Maildir");
		Files.createDirectories(template);
		Files.write(template.resolve("quota"), "100".getBytes(StandardCharsets.UTF_8));
		Path home = Paths.get("target/nbt/users/neumember");

		// Before the add, the details page shows the "not opened" text for user 804.
		assertTrue(admin.get("/command/ecNEUShowDetails?itemId=804").body().contains("未开通外部邮件地址"));
		String page = admin.post("/command/ecNEUAdd", "userId", "804", "nbtAddress", "neumember").body();
		assertTrue(page.contains("已开通外部邮件地址"));
		assertEquals("neumember", query("SELECT NBT_ADDRESS FROM NBTEMAILUSERS WHERE USER_ID=804"));
		// The quota file read from the user's home proves the template folder was copied, not just
		// the row written.
		assertEquals("100", new String(Files.readAllBytes(home.resolve("Maildir/quota")), StandardCharsets.UTF_8));
		assertTrue(admin.get("/command/ecNEUMgt").body().contains("neumember"));

		page = admin.post("/command/ecNEUDelete", "userId", "804").body();
		assertTrue(page.contains("未开通外部邮件地址"));
		assertNull(query("SELECT NEU_ID FROM NBTEMAILUSERS WHERE USER_ID=804"));
		// Deleting the address removes the row and the whole home folder, not only its contents.
		assertFalse(Files.exists(home));
	}

	@Test
	public void invalidListIsShownOnlyToTheAdministrator() throws Exception {
		// The given SQL (NOT IN over USERS.LOGIN_NAME) finds nothing while a department, whose
		// LOGIN_NAME is NULL, exists; the page itself shows the list it gets.
		update("INSERT INTO NBTEMAILUSERS (NEU_ID, USER_ID, NBT_ADDRESS) VALUES (802, 802, 'txbfriend')");
		assertFalse(admin.get("/command/ecNEUGetInvalidList").body().contains("txbfriend"));
		// A non-administrator gets the deny marker instead of either management page.
		assertTrue(owner.get("/command/ecNEUMgt").body().contains("<!--DENY-->"));
		assertTrue(owner.get("/command/ecNWTMgt").body().contains("<!--DENY-->"));
	}

	@Test
	public void workTypesAreAddedChangedAndDeletedWithTheSignedInUserAsEditor() throws Exception {
		assertTrue(admin.get("/command/ecNWTNewPage").body().contains("name=\"zyCode\""));
		// The posted lastModifiedBy of 999 does not survive: the stored editor is 2, the id of the
		// signed-in admin.
		assertTrue(admin.post("/command/ecNWTAdd", "zyCode", "X01", "zyName", "焊工", "lastModifiedBy", "999").body()
				.contains("职业工种添加成功！"));
		String id = query("SELECT ZY_ID FROM NBT_WORK_TYPES WHERE ZY_CODE='X01'");
		assertEquals("2", query("SELECT LAST_MODIFIED_BY FROM NBT_WORK_TYPES WHERE ZY_ID=?", id));
		assertTrue(admin.get("/command/ecNWTMgt").body().contains("焊工"));
		assertTrue(admin.get("/command/ecNWTShowDetails?itemId=" + id).body().contains("value=\"X01\""));

		assertTrue(admin.post("/command/ecNWTUpdate", "zyId", id, "zyCode", "X02", "zyName", "电焊工").body()
				.contains("职业工种更新成功！"));
		assertEquals("电焊工", query("SELECT ZY_NAME FROM NBT_WORK_TYPES WHERE ZY_ID=?", id));
		// Deletion goes through a plain GET with itemId; the name query then returns null.
		assertTrue(admin.get("/command/ecNWTDelete?itemId=" + id).body().contains("职业工种删除成功！"));
		assertNull(query("SELECT ZY_NAME FROM NBT_WORK_TYPES WHERE ZY_ID=?", id));
	}

	@Test
	public void groupsNestUpdateMoveAndDeleteKeepingLevelsAndTheLastLevelFlag() throws Exception {
		// Parent 0 is the root: a group under it gets level 1 and its own id as ROOT_REF.
		String family = addGroup("0", "家人");
		assertEquals("1", txb("CURRENT_LEVEL", family));
		assertEquals(family, txb("ROOT_REF", family));
		// A child takes level parent+1 (here 2) and inherits the parent's ROOT_REF; the parent's
		// IS_LAST_LEVEL drops from 1 to 0.
		String cousins = addGroup(family, "表亲");
		assertEquals("2", txb("CURRENT_LEVEL", cousins));
		assertEquals(family, txb("ROOT_REF", cousins));
		assertEquals("0", txb("IS_LAST_LEVEL", family));
		// The details page builds the path from the book root down through each ancestor name.
		assertTrue(owner.get("/command/ecTxbShowDetails?itemId=" + cousins).body().contains("/通讯簿/家人/表亲"));
		assertTrue(owner.get("/command/ecTxbGroupMgt?open=1").body().contains("家人"));
		// Item 0 is the book root itself; its details offer a new group under parentId 0.
		assertTrue(owner.get("/command/ecTxbShowDetails?itemId=0").body().contains("ecTxbToNewPage?parentId=0"));
		assertTrue(owner.get("/command/ecTxbToNewPage?parentId=" + family).body().contains("/通讯簿/家人"));

		// The update form posts the whole row, tree fields included, so the test repeats the
		// current parent, root, level and flag values.
		owner.post("/command/ecTxbUpdateGroup", "txbId", cousins, "owner", "801", "parentId", family, "rootRef", family,
				"currentLevel", "2", "isLastLevel", "1", "isGroup", "1", "name", "堂亲");
		assertEquals("堂亲", txb("NAME", cousins));

		String work = addGroup("0", "同事");
		// Moving a group under its own descendant is refused with a message, and nothing changes.
		String page = owner.post("/command/ecTxbMove", "txbId", family, "moveTo", cousins, "moveType", "group").body();
		assertTrue(page.contains("当前节点的一个子节点"));
		// After the move, cousins points to work for both PARENT_ID and ROOT_REF; family has no
		// child left and goes back to IS_LAST_LEVEL 1, while work becomes 0.
		page = owner.post("/command/ecTxbMove", "txbId", cousins, "moveTo", work, "moveType", "group").body();
		assertTrue(page.contains("已经成功移动到“同事”"));
		assertEquals(work, txb("PARENT_ID", cousins));
		assertEquals(work, txb("ROOT_REF", cousins));
		assertEquals("1", txb("IS_LAST_LEVEL", family));
		assertEquals("0", txb("IS_LAST_LEVEL", work));

		// Deleting the only child of work sets work back to IS_LAST_LEVEL 1.
		assertTrue(owner.get("/command/ecTxbDeleteGroup?txbId=" + cousins).body().contains("分组已被删除"));
		assertNull(txb("NAME", cousins));
		assertEquals("1", txb("IS_LAST_LEVEL", work));
	}

	@Test
	public void contactsAreAddedOnceListedChangedAndDeleted() throws Exception {
		String friends = addGroup("0", "朋友");
		// Three add paths: external with txbType 2 and an email, self-defined by login name, and
		// internal with several itemId user ids in one post.
		assertTrue(owner.post("/command/ecTxbAddExternal", "owner", "801", "parentId", friends, "isGroup", "0", "txbType", "2",
				"name", "老王", "email", "wang@example.com").body().contains("通讯簿外部联系人添加成功！"));
		assertTrue(owner.post("/command/ecTxbAddSelfDefine", "owner", "801", "parentId", friends, "isGroup", "0", "txbType", "1",
				"loginName", "txbfriend").body().contains("添加成功"));
		String page = owner.post("/command/ecTxbAddInternal", "owner", "801", "parentId", friends, "isGroup", "0", "txbType", "1",
				"itemId", "802", "itemId", "803").body();
		assertTrue(page.contains("已经被添加到当前通讯组"));
		// Two users from the internal add plus the external contact give three non-group rows, and
		// the group is no longer last level.
		assertEquals("3", query("SELECT COUNT(*) FROM TXBS WHERE PARENT_ID=? AND IS_GROUP=0", friends));
		assertEquals("0", txb("IS_LAST_LEVEL", friends));

		page = owner.get("/command/ecTxbShowItemsOfGroup?itemId=" + friends).body();
		assertTrue(page.contains("老王") && page.contains("用户txbfriend") && page.contains("用户txbcolleague"));
		// A new session of the same user, given only an oldopen list of node ids, still finds the
		// contact in the tree.
		Browser fresh = new Browser();
		fresh.signIn("txbowner", "Tx#13579");
		assertTrue(fresh.get("/command/ecTxbMgt?oldopen=1:2:3:4:5:6:7:8:9:10:11:12").body().contains("老王"));

		String wang = idOf("老王");
		owner.post("/command/ecTxbUpdateExternal", "txbId", wang, "owner", "801", "parentId", friends, "rootRef", friends,
				"currentLevel", "2", "isLastLevel", "1", "isGroup", "0", "txbType", "2", "name", "老王", "email", "lw@example.com");
		assertEquals("lw@example.com", txb("EMAIL", wang));
		assertTrue(owner.get("/command/ecTxbShowDetails?itemId=" + wang).body().contains("lw@example.com"));
		// Contacts cannot be moved to the root (id 0); only groups may sit there.
		assertTrue(owner.post("/command/ecTxbMove", "txbId", wang, "moveTo", "0", "moveType", "item").body()
				.contains("联系人不可以移动到通讯簿的根"));

		// The internal contact row for user 803 is found by USER_ID, since its NAME is not what
		// the form posted.
		String colleague = query("SELECT TXB_ID FROM TXBS WHERE PARENT_ID=? AND USER_ID=803", friends);
		// Two itemId values delete two contacts in one post; only the self-defined contact is left
		// in the group.
		assertTrue(owner.post("/command/ecTxbDelete", "groupId", friends, "itemId", wang, "itemId", colleague).body()
				.contains("联系人从通讯簿中成功删除！"));
		assertEquals("1", query("SELECT COUNT(*) FROM TXBS WHERE PARENT_ID=?", friends));
	}

	@Test
	public void addingTheOwnerOrAFailingAddIsReportedAsAFailure() throws Exception {
		String team = addGroup("0", "小组");
		// Adding the owner himself by login name fails, and the page must not also show the
		// success text.
		String page = owner.post("/command/ecTxbAddSelfDefine", "owner", "801", "parentId", team, "isGroup", "0", "txbType", "1",
				"loginName", "txbowner").body();
		assertTrue(page.contains("添加失败"));
		assertFalse(page.contains("添加成功"));
		// An external contact carrying the owner's own userId fails the same way.
		assertTrue(owner.post("/command/ecTxbAddExternal", "owner", "801", "parentId", team, "isGroup", "0", "txbType", "2",
				"userId", "801", "name", "我自己").body().contains("通讯簿外部联系人添加失败！"));
		// Neither failure leaves a row, so the group keeps IS_LAST_LEVEL 1.
		assertEquals("0", query("SELECT COUNT(*) FROM TXBS WHERE PARENT_ID=?", team));
		assertEquals("1", txb("IS_LAST_LEVEL", team));

		// No user chosen: the error page, not a message page saying nothing.
		assertTrue(owner.post("/command/ecTxbAddInternal", "owner", "801", "parentId", team, "isGroup", "0",
				"txbType", "1").body().contains("<!--ERROR-->"));
	}

	/** Signs in as the sender in a session of its own and posts the compose form (multipart). */
	private static HttpResponse<String> send(String... fields) throws Exception {
		// Signs in by posting the authenticate command directly, so each call uses a separate
		// session for user 805.
		Browser sender = new Browser();
		sender.post("/command/ecAdminAuthenticate", "principalId", "txbsender", "credential", "Tx#13579");
		// The cast hands the fields over as the argument array itself rather than as one element.
		return sender.postMultipart("/command/ecDTETransferData", (Object[]) fields);
	}

	@Test
	public void sendingDataPutsTheReceiversFirstAmongTheSendersRecentContacts() throws Exception {
		// Two receivers give sender 805 two recent-contact rows at PARENT_ID 0, neither of them a
		// group.
		send("dataType", "801", "logicType", "1", "uri", "ecDTEHome", "title", "周报", "content", "本周工作", "toUser", "802", "toUser", "803");
		assertEquals("2", query("SELECT COUNT(*) FROM TXBS WHERE OWNER=805 AND PARENT_ID=0 AND IS_GROUP=0"));
		// Worked example: the first send leaves 803 at SORT_BY 99999; the second send lists 803
		// first and takes it to 99998.
		assertEquals("99999", query("SELECT SORT_BY FROM TXBS WHERE OWNER=805 AND USER_ID=803"));
		send("dataType", "801", "logicType", "1", "uri", "ecDTEHome", "title", "再报", "content", "补充", "toUser", "803", "toUser", "805");
		assertEquals("99998", query("SELECT SORT_BY FROM TXBS WHERE OWNER=805 AND USER_ID=803"));
		// Sending to oneself adds no contact, not even an empty row.
		assertEquals("2", query("SELECT COUNT(*) FROM TXBS WHERE OWNER=805 OR OWNER IS NULL AND TXB_ID<>0"));

		Browser sender = new Browser();
		sender.signIn("txbsender", "Tx#13579");
		String page = sender.get("/command/ecTxbShowItemsOfRecent").body();
		// indexOf above 0 shows the colleague is present, and a smaller index than the friend's
		// places the most recent receiver first.
		assertTrue(page.indexOf("用户txbcolleague") > 0 && page.indexOf("用户txbcolleague") < page.indexOf("用户txbfriend"));
	}
}
