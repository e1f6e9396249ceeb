/*
 * Checks news categories and news through the administrator's pages: a category tree per
 * department under the root category 0, adding, editing, moving, searching and deleting news,
 * permission checks on the details page, and file upload for news. One administrator session,
 * opened before the tests, is shared by all of them. Categories are added with addCategory, which
 * takes the new id from the redirect, and news with addNews, which finds its row by title. Each
 * test adds its own categories, and results are checked both in the pages and in the NEWS and
 * NEWSCATEGORYS tables.
 */
package com.ecommerce.command;

import static com.ecommerce.WebAppRunner.addUser;
import static com.ecommerce.WebAppRunner.base;
import static com.ecommerce.WebAppRunner.file;
import static com.ecommerce.WebAppRunner.formFields;
import static com.ecommerce.WebAppRunner.location;
import static com.ecommerce.WebAppRunner.query;
import static com.ecommerce.WebAppRunner.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ecommerce.WebAppRunner.Browser;

/**
 * News categories (a tree per department under the root category 0) and the news in them: adding,
 * editing, moving, deleting, searching, the details page's checks and uploading a file for a news.
 */
public class NewsTest {

	/**
	 * Shared by every test and signed in once before them; its department is 1.
	 */
	private static final Browser admin = new Browser();

	@BeforeClass
	public static void signIn() throws Exception {
		admin.signIn("admin", "Pass#2024");
	}

	/**
	 * The column name becomes part of the statement text, so callers pass it as a literal; the id
	 * is passed as a parameter.
	 */
	private static String category(String column, String id) throws Exception {
		return query("SELECT " + column + " FROM NEWSCATEGORYS WHERE CATE_ID=?", id);
	}

	/** Adds a category of the administrator's department through the form and returns its id. */
	private static String addCategory(String parentId, String name) throws Exception {
		// deptId 1 is the administrator's department; the other fields are the ones the form
		// requires.
		HttpResponse<String> added = admin.post("/command/ecIDPAddCategory", "parentId", parentId, "deptId", "1",
				"categoryName", name, "position", "0", "validNumber", "10", "isActive", "1", "isRollNews", "0",
				"isPicNews", "0", "urlTarget", "0");
		// The reply is a redirect whose Location carries the new categoryId, read here as the
		// first run of digits after it.
		Matcher m = Pattern.compile("categoryId=(\\d+)").matcher(location(added));
		assertTrue(m.find());
		return m.group(1);
	}

	/** Adds a news through the form and returns its id. */
	private static String addNews(String categoryId, String title) throws Exception {
		assertTrue(admin.post("/command/ecIDPAddNews", "categoryId", categoryId, "deptId", "1", "title", title,
				"author", "记者", "keyword", "要闻", "content", "正文" + title, "lastModifiedDate", "2024-05-06 10:00:00.0",
				"visitingNumber", "0", "isLocked", "0").body().contains("新闻已经被成功发布！"));
		// Titles differ between tests, so the lookup by title finds only this news.
		return query("SELECT NEWS_ID FROM NEWS WHERE TITLE=?", title);
	}

	@Test
	public void textWithMarkupStaysAsTypedThroughUnchangedSaves() throws Exception {
		// Holds an ampersand, a tag and quotes, so any escaping left in the saved text would show
		// after the round trips.
		String typed = "A&B <i>\"x\"</i>";
		String id = addNews(addCategory("0", "转载"), typed);
		for (int i = 0; i < 2; i++) {
			// Each pass reads the saved values back from the details form and posts them
			// unchanged; two passes catch escaping that builds up on each save.
			List<String> fields = formFields(admin.get("/command/ecIDPShowNewsDetails?newsId=" + id).body(), "newsForm");
			// isLocked is added to every save, along with the fields read from the form.
			fields.addAll(List.of("isLocked", "0"));
			admin.post("/command/ecIDPUpdateNews", fields.toArray(new String[0]));
		}
		assertEquals(typed, query("SELECT TITLE FROM NEWS WHERE NEWS_ID=?", id));
		assertEquals("正文" + typed, query("SELECT CONTENT FROM NEWS WHERE NEWS_ID=?", id));
	}

	@Test
	public void categoriesAreAddedEditedAndDeletedInTheTree() throws Exception {
		String top = addCategory("0", "国内");
		// A top-level category is at level 1, and its ROOT_REF points to itself.
		assertEquals("1", category("CURRENT_LEVEL", top));
		assertEquals(top, category("ROOT_REF", top));
		// The root category 0 holds children, so it is not a last level.
		assertEquals("0", category("IS_LAST_LEVEL", "0"));
		String child = addCategory(top, "华东");
		assertEquals("2", category("CURRENT_LEVEL", child));
		assertEquals(top, category("ROOT_REF", child));
		// Adding a child makes its parent no longer a last level.
		assertEquals("0", category("IS_LAST_LEVEL", top));
		assertTrue(admin.get("/command/ecIDPNewsCategoryManagement?open=1").body().contains("国内"));
		// The details page shows the full path from the root to the category.
		assertTrue(admin.get("/command/ecIDPShowCategoryDetails?categoryId=" + child).body().contains("/新闻类别/国内/华东"));
		assertTrue(admin.get("/command/ecIDPToNewCategoryPage?parentId=" + child).body().contains("name=\"categoryName\""));

		admin.post("/command/ecIDPUpdateCategory", "categoryId", child, "parentId", top, "rootRef", top, "currentLevel", "2",
				"isLastLevel", "1", "deptId", "1", "categoryName", "华南", "position", "0", "validNumber", "10", "isActive", "1");
		assertEquals("华南", category("CATE_NAME", child));

		// After deletion the reply points back to the parent category.
		assertTrue(admin.get("/command/ecIDPDeleteCategory?categoryId=" + child).body().contains("categoryId=" + top));
		assertNull(category("CATE_ID", child));
		// With its only child gone, the parent is a last level again.
		assertEquals("1", category("IS_LAST_LEVEL", top));
	}

	@Test
	public void newsIsAddedListedEditedMovedSearchedAndDeleted() throws Exception {
		String from = addCategory("0", "体育");
		String to = addCategory("0", "财经");
		assertTrue(admin.get("/command/ecIDPAddNewsPage?categoryId=" + from).body().contains("name=\"title\""));
		String id = addNews(from, "联赛开幕");
		assertEquals("1", query("SELECT DEPT_ID FROM NEWS WHERE NEWS_ID=?", id));
		assertTrue(admin.get("/command/ecIDPShowNewsOfCategory?categoryId=" + from).body().contains("联赛开幕"));
		assertTrue(admin.get("/command/ecIDPNewsManagement?open=1").body().contains("体育"));

		admin.post("/command/ecIDPUpdateNews", "newsId", id, "categoryId", from, "deptId", "1", "title", "联赛闭幕",
				"lastModifiedDate", "2024-05-07 10:00:00.0", "visitingNumber", "0", "isLocked", "1");
		assertEquals("联赛闭幕", query("SELECT TITLE FROM NEWS WHERE NEWS_ID=?", id));
		// The move reply reports success, and the news row takes the target category.
		assertTrue(admin.post("/command/ecIDPMoveNews", "newsId", id, "categoryId", from, "moveTo", to).body().contains("成功从节点"));
		assertEquals(to, query("SELECT CATE_ID FROM NEWS WHERE NEWS_ID=?", id));

		// Empty fields are left out of the match; the dates match the news's last modified date,
		// 2024-05-07.
		String found = admin.post("/command/ecIDPNewsSearch", "newsId", "", "title", "闭幕", "content", "", "author", "",
				"keyword", "", "isLocked", "1", "dateFrom", "2024-05-07", "dateTo", "2024-05-07").body();
		assertTrue(found.contains("联赛闭幕"));
		// This request carries no criteria but still lists the news, so the last search's results
		// are kept between requests for paging.
		assertTrue(admin.get("/command/ecIDPNewsSearchShowPage?reqPage=1").body().contains("联赛闭幕"));
		admin.post("/command/ecIDPDeleteNewsInSearch", "itemId", id);
		assertNull(query("SELECT NEWS_ID FROM NEWS WHERE NEWS_ID=?", id));
	}

	@Test
	public void detailsAreRefusedForAnotherDepartmentsNewsOrWithoutThePermission() throws Exception {
		String cat = addCategory("0", "地方");
		String own = addNews(cat, "本部新闻");
		assertTrue(admin.get("/command/ecIDPShowNewsDetails?newsId=" + own).body().contains("本部新闻"));
		// Moving the news to another department makes the same request redirect to the message
		// page.
		update("UPDATE NEWS SET DEPT_ID=601 WHERE NEWS_ID=?", own);
		HttpResponse<String> other = admin.get("/command/ecIDPShowNewsDetails?newsId=" + own);
		assertTrue(location(other).endsWith("/command/ecMsgNoTop"));
		assertTrue(admin.follow(other).body().contains("您无权修改其他机构网站的新闻"));

		// A role that may see the news but not publish them.
		update("INSERT INTO ROLES (ROLE_ID, ROLE_NAME, TEMPLATE_ID) VALUES (601, '新闻浏览', 1)");
		// The new role holds only the news application, which lets its user reach the details page
		// but not publish.
		update("INSERT INTO ROLEAPPLICATIONS (RA_ID, ROLE_ID, APP_ID) SELECT 601, 601, APP_ID FROM APPLICATIONS WHERE APP_KEY='APP_ADMIN_NEWS'");
		addUser(601, "newsreader", "Nr#13579", true, 601);
		Browser reader = new Browser();
		reader.signIn("newsreader", "Nr#13579");
		assertTrue(reader.follow(reader.get("/command/ecIDPShowNewsDetails?newsId=" + own)).body().contains("您没有新闻内容发布管理的权限"));
	}

	@Test
	public void uploadedFileIsReachedByTheReturnedLink() throws Exception {
		HttpResponse<String> uploaded = admin.postMultipart("/command/ecIDPNewsUploadFile", "fileName", file("photo.txt", "新闻图片内容"));
		Matcher m = Pattern.compile("id=\"link\">([^<]+)<").matcher(uploaded.body());
		assertTrue(uploaded.body(), m.find());
		String link = m.group(1);
		// Department 1 becomes Dept00000001, its id padded to eight digits.
		assertTrue(link.startsWith("/ecommerce/command/ecIDPNewsFile/Dept00000001/"));
		// The file lies under target/upload/news at the path that follows the command prefix in
		// the link.
		assertTrue(Files.exists(Paths.get("target/upload/news", link.substring("/ecommerce/command/ecIDPNewsFile/".length()))));
		// base() already ends in /ecommerce, which the link also starts with, so it is removed
		// once.
		assertEquals("新闻图片内容", admin.get(base().replace("/ecommerce", "") + link).body());
	}

	@Test
	public void aCategoryHoldingNewsTakesNoMovedCategory() throws Exception {
		String full = addCategory("0", "要闻");
		addNews(full, "头条");
		String moved = addCategory("0", "评论");
		// A category that holds news offers no link to add a sub-category.
		assertFalse(admin.get("/command/ecIDPShowCategoryDetails?categoryId=" + full).body().contains("添加下级类别"));
		assertTrue(admin.post("/command/ecIDPMoveCategory", "categoryId", moved, "moveTo", full).body()
				.contains("移动的目标节点下已经有新闻信息"));
		// The refused move leaves the category under the root.
		assertEquals("0", category("PARENT_ID", moved));

		String empty = addCategory("0", "专题");
		assertTrue(admin.post("/command/ecIDPMoveCategory", "categoryId", moved, "moveTo", empty).body().contains("已经成功移动"));
		assertEquals(empty, category("PARENT_ID", moved));
		// Moving under a top-level category sets level 2 and the new root, and the target is no
		// longer a last level.
		assertEquals("2", category("CURRENT_LEVEL", moved));
		assertEquals(empty, category("ROOT_REF", moved));
		assertEquals("0", category("IS_LAST_LEVEL", empty));
	}
}
