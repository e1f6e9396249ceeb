/*
 * Writes a small mapping file to a temporary file once and loads it into one MappingTable shared
 * by every test, then looks entries up by control key to check how each line form parses. A full
 * line is comma-separated: class, method, an optional SSL token, the public flag, permission keys
 * joined by "|", next page, error page, then named forwards as name=page, or name:code=page. A
 * line holding only a page, a backslash continuation and a %id% path segment are covered too, as
 * are the group title and the entry comment taken from "#" lines.
 */
package com.ecommerce.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The mapping file as CentralServlet reads it: each line parsed into class, method, public flag,
 * permission keys, next page and named forwards.
 */
public class MappingTableTest {

	private static MappingTable table;

	@BeforeClass
	public static void load() throws Exception {
		File file = File.createTempFile("mapping", ".properties");
		file.deleteOnExit();
		// A block framed by lines of hashes gives a group its title; a single "#" line just above
		// an entry becomes that entry's comment.
		Files.write(file.toPath(), String.join("\n",
				"#######################################################################################",
				"# 用户管理",
				"#######################################################################################",
				"# 用户列表",
				"/ecUserList = UserCommand, list, false, APP_USER_VIEW | APP_USER_MGT, /jsp/user/list.jsp, /jsp/common/error.jsp, success=/jsp/user/ok.jsp, fail:500=/jsp/common/fail.jsp",
				"/ecLoginPage = LoginCommand, show, true, , /jsp/login.jsp",
				"/ecLong = UserCommand, \\",
				"    detail, false, APP_USER_VIEW, /jsp/user/detail.jsp",
				"/do/order/%id%/submit = OrderCommand, submit, SSL, false, ORDER_SAVE, /jsp/order/ok.jsp",
				"/ecPageOnly = /jsp/page.jsp",
				"").getBytes(StandardCharsets.UTF_8));
		table = new MappingTable(file);
	}

	@Test
	public void fullLineGivesEveryPart() {
		TableEntry entry = table.getEntry("/ecUserList");
		assertEquals("UserCommand", entry.getClassName());
		assertEquals("list", entry.getMethodName());
		assertFalse(entry.isPublicService());
		// Keys written with "|" and spaces come back joined by commas, with the spaces trimmed.
		assertEquals("APP_USER_VIEW,APP_USER_MGT", entry.getPermissionKey());
		assertEquals("/jsp/user/list.jsp", entry.getNextPage(null));
		assertEquals("/jsp/common/error.jsp", entry.getErrorPage());
		// The forward was written as "success" and is found as "SUCCESS", so forward names match
		// regardless of case.
		assertEquals("/jsp/user/ok.jsp", entry.getNextPage("SUCCESS"));
		assertEquals("/jsp/common/fail.jsp", entry.getNextPage("fail"));
		// "fail:500" stores code 500 for that forward; a forward written without a code reports
		// -1.
		assertEquals(500, entry.getErrorCode("fail"));
		assertEquals(-1, entry.getErrorCode("success"));
		// A forward name the line does not define falls back to the next page.
		assertEquals("/jsp/user/list.jsp", entry.getNextPage("unknown"));
	}

	@Test
	public void publicEntryWithEmptyPermissionSlot() {
		TableEntry entry = table.getEntry("/ecLoginPage");
		assertTrue(entry.isPublicService());
		// An empty permission slot between two commas reads as null, not as an empty string.
		assertNull(entry.getPermissionKey());
		assertEquals("show", entry.getMethodName());
		assertEquals("/jsp/login.jsp", entry.getNextPage(null));
	}

	@Test
	public void backslashContinuesTheLine() {
		// The backslash joins the next line, with that line's leading spaces dropped, so the
		// method reads as "detail".
		TableEntry entry = table.getEntry("/ecLong");
		assertEquals("detail", entry.getMethodName());
		assertEquals("/jsp/user/detail.jsp", entry.getNextPage(null));
	}

	@Test
	public void dynamicKeyMatchesPathAndNeedsSsl() {
		// The %id% segment matches any value in that place, so 42 finds the entry; the SSL token
		// does not shift the fields after it.
		TableEntry entry = table.getEntry("/do/order/42/submit");
		assertEquals("OrderCommand", entry.getClassName());
		assertTrue(entry.isNeedSSL());
		assertEquals("ORDER_SAVE", entry.getPermissionKey());
	}

	@Test
	public void pageOnlyLineUsesNullCommand() {
		// A page-only line maps to NullCommand.forward and counts as public.
		TableEntry entry = table.getEntry("/ecPageOnly");
		assertEquals("NullCommand", entry.getClassName());
		assertEquals("forward", entry.getMethodName());
		assertEquals("/jsp/page.jsp", entry.getNextPage(null));
		assertTrue(entry.isPublicService());
	}

	@Test
	public void groupTitleComesFromTheHeaderBlock() {
		TableEntryGroup[] groups = table.getTableEntryGroup();
		// Only one framed header block exists, so there is one group.
		assertEquals(1, groups.length);
		assertEquals("用户管理", groups[0].getComment().getString(0));
		assertEquals("用户列表", table.getEntry("/ecUserList").getComment().getString(0));
	}
}
