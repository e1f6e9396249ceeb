/*
 * Checks the administrator's audit pages end to end: event categories and the catalogued pages
 * (request events) beneath them, which visits write AUDITLOGS rows, and the log search with its
 * user and event pickers. Categories and events are created through the admin forms, while log
 * rows are inserted straight into AUDITLOGS by log, with ids from a counter shared by all tests.
 * Searches always post the empty text filters from FILTERS, with more fields appended by form, and
 * results are matched one cell at a time. The single admin session is signed in once before any
 * test.
 */
package com.ecommerce.command;

import static com.ecommerce.WebAppRunner.addUser;
import static com.ecommerce.WebAppRunner.location;
import static com.ecommerce.WebAppRunner.query;
import static com.ecommerce.WebAppRunner.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ecommerce.LogCapture;
import com.ecommerce.WebAppRunner.Browser;

/**
 * The administrator's work on the audit: the catalogue of event categories and of the pages
 * (events) that are logged, which requests are recorded, and the search of the audit log with its
 * user and event pickers.
 */
public class AuditLogTest {

	/**
	 * The one administrator session; search results paged later come back through it, so it must
	 * be the same session that searched.
	 */
	private static final Browser admin = new Browser();

	/** The text filters the search form always sends, all empty. */
	private static final String[] FILTERS = {"loginName", "", "userName", "", "ipAddress", "", "logDateFrom", "", "logDateTo", ""};

	/**
	 * Next LOG_ID for rows inserted by log; it grows by one per row so inserts from different
	 * tests never reuse an id.
	 */
	private static int nextLogId = 501000;

	@BeforeClass
	public static void signIn() throws Exception {
		admin.signIn("admin", "Pass#2024");
	}

	/** The filters followed by more form fields. */
	private static String[] form(String... more) {
		// copyOf pads the copy with nulls up to the full length, and arraycopy then fills the tail
		// with the extra fields.
		String[] all = Arrays.copyOf(FILTERS, FILTERS.length + more.length);
		System.arraycopy(more, 0, all, FILTERS.length, more.length);
		return all;
	}

	/** Adds a category through the form and returns its id. */
	private static String addCategory(String parentId, String name) throws Exception {
		// A category under parent 0 is top level; the redirect must name the id stored for that
		// category name.
		HttpResponse<String> added = admin.post("/command/ecAdminECMAddCategory", "parentId", parentId, "categoryName", name, "description", "");
		String id = query("SELECT CATEGORY_ID FROM EVENTCATEGORYS WHERE CATEGORY_NAME=?", name);
		assertTrue(location(added).contains("ecAdminECMShowCategoryDetails?categoryId=" + id));
		return id;
	}

	/** Catalogues a page in the category through the form; allowLogOn null leaves the box unchecked. */
	private static String addEvent(String categoryId, String requestEvent, String name, String allowLogOn) throws Exception {
		// sortKey and description are fixed; an unchecked allowLogOn box sends no field at all,
		// which the app stores as 0.
		String[] fields = {"categoryId", categoryId, "requestEvent", requestEvent, "name", name, "sortKey", "1", "description", ""};
		if (allowLogOn != null) {
			fields = Arrays.copyOf(fields, fields.length + 2);
			fields[fields.length - 2] = "allowLogOn";
			fields[fields.length - 1] = allowLogOn;
		}
		assertTrue(admin.post("/command/ecAdminALMAddRequestEvent", fields).body().contains("访问页面已经被成功添加！"));
		return query("SELECT EVENT_ID FROM REQUESTEVENTS WHERE REQUEST_EVENT=?", requestEvent);
	}

	/** A log row as the servlet writes it. */
	private static void log(int userId, String page, String date, String ip) throws Exception {
		// Writes the row directly, bypassing the servlet; Timestamp.valueOf needs the yyyy-mm-dd
		// hh:mm:ss[.fff] form used by the callers.
		update("INSERT INTO AUDITLOGS (LOG_ID, USER_ID, IP_ADDRESS, PAGE_VISITED, LOG_DATE) VALUES (?, ?, ?, ?, ?)",
				nextLogId++, userId, ip, page, java.sql.Timestamp.valueOf(date));
	}

	private static String search(String... more) throws Exception {
		// Posts the search form with the empty filters plus the given picker fields, and returns
		// the first result page.
		return admin.post("/command/ecAdminALMSearchLogs", form(more)).body();
	}

	private static String cell(String text) {
		// Matching whole cells keeps one IP from matching inside another: the cell for ip531-1 is
		// not contained in the cell for ip531-12.
		return "<td>" + text + "</td>";
	}

	@Test
	public void categoryAddedUnderTheRootShowsInTheTreeAndItsDetails() throws Exception {
		// A new root child gets level 1, its own id as ROOT_REF and IS_LAST_LEVEL 1, since it has
		// no children yet.
		HttpResponse<String> added = admin.post("/command/ecAdminECMAddCategory", "parentId", "0", "categoryName", "页面浏览", "description", "浏览类页面");
		String id = query("SELECT CATEGORY_ID FROM EVENTCATEGORYS WHERE CATEGORY_NAME='页面浏览'");
		assertEquals("1", query("SELECT CURRENT_LEVEL FROM EVENTCATEGORYS WHERE CATEGORY_ID=?", id));
		assertEquals(id, query("SELECT ROOT_REF FROM EVENTCATEGORYS WHERE CATEGORY_ID=?", id));
		assertEquals("1", query("SELECT IS_LAST_LEVEL FROM EVENTCATEGORYS WHERE CATEGORY_ID=?", id));
		// follow loads the details page the add redirected to, where the path runs from the root
		// name down to the new category.
		String details = admin.follow(added).body();
		assertTrue(details.contains("/全部事件/页面浏览"));
		assertTrue(details.contains("浏览类页面"));
		assertTrue(admin.get("/command/ecAdminEventCategoryManagement?open=1").body().contains("页面浏览"));
	}

	@Test
	public void pageCataloguedFromTheMappingIsListedInItsCategoryAndOfferedNoMore() throws Exception {
		String category = addCategory("0", "用户页面");
		// The new-event page offers request mappings as options; once a mapping is catalogued it
		// is left out of the list.
		String option = "<option value=\"/ecAdminUserManagement\">";
		assertTrue(admin.get("/command/ecAdminALMNewRequestEvent?categoryId=" + category).body().contains(option));
		addEvent(category, "/ecAdminUserManagement", "用户管理", "1");
		String list = admin.get("/command/ecAdminALMShowEventsOfCategory?categoryId=" + category).body();
		assertTrue(list.contains("/ecAdminUserManagement") && list.contains("用户管理"));
		assertFalse(admin.get("/command/ecAdminALMNewRequestEvent?categoryId=" + category).body().contains(option));
		assertTrue(admin.get("/command/ecAdminALMShowPageSettings?open=1").body().contains("用户页面"));
	}

	@Test
	public void categoryHoldingPagesTakesNoSubcategory() throws Exception {
		// The seeded category 1 holds sign-in, sign-out and the home page.
		String full = admin.get("/command/ecAdminECMShowCategoryDetails?categoryId=1").body();
		// The details of a category that holds pages offer neither the add-subcategory nor the
		// delete link.
		assertFalse(full.contains("添加下级分类"));
		assertFalse(full.contains("删除分类"));
		String empty = addCategory("0", "空分类");
		String emptyDetails = admin.get("/command/ecAdminECMShowCategoryDetails?categoryId=" + empty).body();
		assertTrue(emptyDetails.contains("添加下级分类") && emptyDetails.contains("删除分类"));

		// Moving the empty category under category 1 is refused because 1 holds pages, and its
		// parent stays 0.
		String moved = admin.post("/command/ecAdminECMMoveCategory", "categoryId", empty, "moveTo", "1").body();
		assertTrue(moved.contains("移动的目标节点下已经有访问页面信息"));
		assertEquals("0", query("SELECT PARENT_ID FROM EVENTCATEGORYS WHERE CATEGORY_ID=?", empty));
	}

	@Test
	public void aFailedCategoryLookupIsLoggedWithItsOwnCause() throws Exception {
		// Exactly one message reaches the EventCategoryCommand logger, and it carries the number
		// parsing error for the id abc.
		assertEquals(Arrays.asList("命令执行异常：For input string: \"abc\""),
				LogCapture.during(() -> admin.get("/command/ecAdminECMShowCategoryDetails?categoryId=abc"),
						Logger.getLogger(EventCategoryCommand.class)).stream().map(LoggingEvent::getRenderedMessage).collect(Collectors.toList()));
	}

	@Test
	public void searchThroughThePickersListsTheLogsPageByPage() throws Exception {
		addUser(531, "audit531", "Au#53153", true);
		// Twelve visits one minute apart, each tagged with its index in the IP so the order on the
		// page can be checked.
		for (int i = 1; i <= 12; i++) {
			log(531, "/ecAdminHome", String.format("2004-05-06 10:%02d:00", i), "ip531-" + i);
		}
		// The user picker lists the users under node 1; choosing user 531 turns it into a hidden
		// userIds field.
		assertTrue(admin.post("/command/ecAdminALMToSelectUsersPage", form("parentIds", "1")).body().contains("audit531"));
		assertTrue(admin.post("/command/ecAdminALMSelectUsers", form("parentIds", "531")).body()
				.contains("<input type=\"hidden\" name=\"userIds\" value=\"531\">用户audit531"));
		// Category options carry a c prefix (c1) to tell them from event ids; opening c1 offers
		// event 3.
		String categories = admin.post("/command/ecAdminALMToSelectEventsPage", form("userIds", "531")).body();
		assertTrue(categories.contains("value=\"c1\"") && categories.contains("登录与退出"));
		assertTrue(admin.post("/command/ecAdminALMToSelectEventsPage", form("userIds", "531", "parentIds", "c1")).body().contains("value=\"3\""));
		// The event selection keeps the chosen user as a hidden field so the search can carry both
		// choices.
		String chosen = admin.post("/command/ecAdminALMSelectEvents", form("userIds", "531", "parentIds", "3")).body();
		assertTrue(chosen.contains("<input type=\"hidden\" name=\"requestEvents\" value=\"3\">首页"));
		assertTrue(chosen.contains("<input type=\"hidden\" name=\"userIds\" value=\"531\">"));

		// 12 rows, newest first: page one shows 12 down to 3 (ten rows), and page two holds 2 and
		// 1.
		String first = search("userIds", "531", "requestEvents", "3");
		assertTrue(first.contains("共 12 条"));
		assertTrue(first.contains(cell("ip531-12")) && first.contains(cell("ip531-3")) && !first.contains(cell("ip531-2")));
		// The second page is requested by page number alone, without posting the filters again.
		String second = admin.get("/command/ecAdminALMShowLogsOfCertainPage?reqPage=2").body();
		assertTrue(second.contains(cell("ip531-2")) && second.contains(cell("ip531-1")) && !second.contains(cell("ip531-3")));
	}

	@Test
	public void onlyCataloguedPagesWithLoggingOnAreRecorded() throws Exception {
		String category = addCategory("0", "日志开关");
		// Three cases: a catalogued page with logging on, a catalogued page with the box
		// unchecked, and a page that is not catalogued.
		addEvent(category, "/ecAdminALMSearchLogsPage", "日志查询", "1");
		addEvent(category, "/ecAdminEventCategoryManagement", "分类管理", null);
		assertEquals("0", query("SELECT ALLOW_LOG_ON FROM REQUESTEVENTS WHERE REQUEST_EVENT='/ecAdminEventCategoryManagement'"));

		admin.get("/command/ecAdminALMSearchLogsPage");
		admin.get("/command/ecAdminEventCategoryManagement");
		admin.get("/command/ecCommonChangeUserPasswordPage");
		// USER_ID 2 is where the admin's own visits are logged; only the page with logging on gets
		// a row.
		String count = "SELECT COUNT(*) FROM AUDITLOGS WHERE USER_ID=2 AND PAGE_VISITED=?";
		assertEquals("1", query(count, "/ecAdminALMSearchLogsPage"));
		assertEquals("0", query(count, "/ecAdminEventCategoryManagement"));
		assertEquals("0", query(count, "/ecCommonChangeUserPasswordPage"));
	}

	@Test
	public void searchByDateTakesBothBoundDaysWhole() throws Exception {
		addUser(503, "audit503", "Au#50353", true);
		// The rows sit just outside and just inside the chosen day; a search from that day to the
		// same day counts the two inside.
		log(503, "/ecAdminHome", "2001-03-01 23:59:59.999", "ip503-before");
		log(503, "/ecAdminHome", "2001-03-02 00:00:00", "ip503-start");
		log(503, "/ecAdminHome", "2001-03-02 23:59:59.999", "ip503-end");
		log(503, "/ecAdminHome", "2001-03-03 00:00:00", "ip503-after");
		String body = admin.post("/command/ecAdminALMSearchLogs", "loginName", "", "userName", "", "ipAddress", "",
				"logDateFrom", "2001-03-02", "logDateTo", "2001-03-02").body();
		assertTrue(body.contains("共 2 条"));
		assertTrue(body.contains(cell("ip503-start")) && body.contains(cell("ip503-end")));
	}

	@Test
	public void searchByUserTakesTheUsersUnderHim() throws Exception {
		addUser(511, "audit511", "Au#51151", true);
		addUser(512, "audit512", "Au#51252", true);
		addUser(513, "audit513", "Au#51353", true);
		// User 512 is placed under 511, so searching for 511 also takes 512's rows but not those
		// of 513.
		update("UPDATE USERS SET PARENT_ID=511 WHERE USER_ID=512");
		log(511, "/ecAdminHome", "2002-01-01 09:00:00", "ip511");
		log(512, "/ecAdminHome", "2002-01-01 09:00:00", "ip512");
		log(513, "/ecAdminHome", "2002-01-01 09:00:00", "ip513");
		String body = search("userIds", "511");
		assertTrue(body.contains("共 2 条"));
		assertTrue(body.contains(cell("ip511")) && body.contains(cell("ip512")) && !body.contains(cell("ip513")));
	}

	@Test
	public void searchByEventOrByItsCategory() throws Exception {
		addUser(521, "audit521", "Au#52152", true);
		addEvent(addCategory("0", "查找页面"), "/ecAdminUMSearchUser", "查找用户", "1");
		log(521, "/ecAdminHome", "2003-01-01 09:00:00", "ip521-home");
		log(521, "/ecAdminLogout", "2003-01-01 09:00:00", "ip521-logout");
		log(521, "/ecAdminUMSearchUser", "2003-01-01 09:00:00", "ip521-search");
		// Event 3 matches only the home page visit; category c1 takes both of its pages but not
		// the page catalogued in the new category.
		String byEvent = search("userIds", "521", "requestEvents", "3");
		assertTrue(byEvent.contains("共 1 条") && byEvent.contains(cell("ip521-home")));
		String byCategory = search("userIds", "521", "requestEvents", "c1");
		assertTrue(byCategory.contains("共 2 条"));
		assertTrue(byCategory.contains(cell("ip521-home")) && byCategory.contains(cell("ip521-logout")) && !byCategory.contains(cell("ip521-search")));
	}
}
