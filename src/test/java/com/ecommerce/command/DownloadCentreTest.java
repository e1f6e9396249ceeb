/*
 * Drives the running web application over HTTP and checks its download centre: download types,
 * files uploaded into a type, downloads, the static pages, and the folder listings of the
 * ecBrowseJsp command and of the /browse servlet. One administrator session is opened once before
 * the tests and shared by all of them, and a download keeper account is added at the same time.
 * Each result is checked three ways: in the page text, in the database through query, and on disk
 * under target/attach. Each test uses its own type names, so tests do not depend on each other's
 * data or order.
 */
package com.ecommerce.command;

import static com.ecommerce.WebAppRunner.addUser;
import static com.ecommerce.WebAppRunner.file;
import static com.ecommerce.WebAppRunner.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ecommerce.WebAppRunner.Browser;

/**
 * The download centre (download types, uploading files into a type, downloading them only from
 * the attachment folder), the static pages shown through NullCommand, and the directory listings
 * of the command and of BrowseServlet.
 */
public class DownloadCentreTest {

	private static final Browser admin = new Browser();

	@BeforeClass
	public static void signIn() throws Exception {
		admin.signIn("admin", "Pass#2024");
		// Created once here and used only by the upload test, which signs in as this account in a
		// session of its own.
		addUser(651, "dlkeeper", "Dl#13579", true, 1);
	}

	/**
	 * Type names carry the test's number, such as 651 or 652, so the lookup by name finds the row
	 * that this test made.
	 */
	private static String typeIdOf(String name) throws Exception {
		return query("SELECT TYPE_ID FROM DOWNLOADTYPES WHERE TYPE_NAME=?", name);
	}

	@Test
	public void downloadTypeIsAddedRenamedAndDeleted() throws Exception {
		assertTrue(admin.post("/command/ecDTMAdd", "typeName", "软件651").body().contains("下载类型添加成功！"));
		// The add reply gives only a message, so the new id is read back from the table and used
		// for each later call.
		String id = typeIdOf("软件651");
		assertTrue(admin.get("/command/ecDTMGetAll").body().contains("软件651"));

		assertTrue(admin.post("/command/ecDTMUpdate", "typeId", id, "typeName", "工具651").body().contains("下载类型更新成功！"));
		String details = admin.get("/command/ecDTMShowDetails?itemId=" + id).body();
		assertTrue(details.contains("工具651"));
		// A type that holds no file is offered for deletion on its details page.
		assertTrue(details.contains("ecDTMDelete?itemId=" + id));

		assertTrue(admin.get("/command/ecDTMDelete?itemId=" + id).body().contains("下载类型删除成功！"));
		assertNull(query("SELECT TYPE_NAME FROM DOWNLOADTYPES WHERE TYPE_ID=?", id));
	}

	@Test
	public void uploadedFileIsListedDownloadedAndDeleted() throws Exception {
		admin.post("/command/ecDTMAdd", "typeName", "手册652");
		String type = typeIdOf("手册652");
		// the upload form, posted as the download keeper in a session of its own
		Browser keeper = new Browser();
		// Signs in by posting the login form's principalId and credential fields straight to the
		// authenticate command.
		keeper.post("/command/ecAdminAuthenticate", "principalId", "dlkeeper", "credential", "Dl#13579");
		HttpResponse<String> uploaded = keeper.postMultipart("/command/ecFDMUpload", "openFor", type, "title", "安装手册",
				"fileName", file("setup652.txt", "install me 652"));
		assertTrue(uploaded.body(), uploaded.body().contains("文件上传成功！"));
		// The stored file is found in two steps: FILE_LINK on the download row holds an attachment
		// id, and that id's ATTACH_LINK is a path under target/attach.
		String fdId = query("SELECT FD_ID FROM FILEDOWNLOADS WHERE TITLE='安装手册'");
		String attachId = query("SELECT FILE_LINK FROM FILEDOWNLOADS WHERE FD_ID=?", fdId);
		String link = query("SELECT ATTACH_LINK FROM ATTACHS WHERE ATTACH_ID=?", attachId);
		assertTrue(Files.exists(Paths.get("target/attach", link)));

		String list = admin.get("/command/ecFDMGetAll?typeId=" + type).body();
		assertTrue(list.contains("安装手册"));
		assertTrue(list.contains("ecDownloadFile?attachId=" + attachId));
		// Downloading by attachment id returns the raw file content, with no page around it.
		assertEquals("install me 652", admin.get("/command/ecDownloadFile?attachId=" + attachId).body());
		// a type that still holds a file is not offered for deletion
		assertFalse(admin.get("/command/ecDTMGetAll").body().contains("ecDTMDelete?itemId=" + type + "\""));

		assertTrue(admin.post("/command/ecFDMDelete", "typeId", type, "itemId", fdId).body().contains("下载文件删除成功！"));
		assertNull(query("SELECT TITLE FROM FILEDOWNLOADS WHERE FD_ID=?", fdId));
		// Deleting the download row also removes its file from the attachment folder.
		assertFalse(Files.exists(Paths.get("target/attach", link)));
	}

	@Test
	public void downloadOutsideTheAttachmentFolderIsRefused() throws Exception {
		// pom.xml is known to exist, so an empty body below means the download was refused, not
		// that the file was missing.
		assertTrue(Files.exists(Paths.get("pom.xml")));
		HttpResponse<String> outside = admin.get("/command/ecDownloadFile?link=../../pom.xml");
		// A request outside the folder still gets status 200, but with an empty body.
		assertEquals(200, outside.statusCode());
		assertEquals("", outside.body());
	}

	@Test
	public void staticPagesAreShownThroughEachForward() throws Exception {
		HttpResponse<String> help = new Browser().get("/command/ecDownloadHelp");
		assertTrue(help.body().contains("下载中心说明"));
		// The public help page sends no no-cache header, while the administrator's new-type form
		// does.
		assertFalse(help.headers().firstValue("Cache-Control").orElse("").contains("no-cache"));
		HttpResponse<String> newType = admin.get("/command/ecDTMNewPage");
		assertTrue(newType.body().contains("name=\"typeName\""));
		assertTrue(newType.headers().firstValue("Cache-Control").orElse("").contains("no-cache"));
		HttpResponse<String> readme = new Browser().get("/command/ecDownloadReadme.txt");
		// A .txt name is served as text/plain.
		assertTrue(readme.headers().firstValue("Content-Type").orElse("").startsWith("text/plain"));
		assertTrue(new Browser().get("/command/ecDownloadHelpTest").body().contains("下载中心说明"));
	}

	@Test
	public void pageFolderIsListedByTheCommandAndByTheServlet() throws Exception {
		String root = admin.get("/command/ecBrowseJsp/").body();
		// Listing links are absolute and start with the /ecommerce context path.
		assertTrue(root, root.contains("/ecommerce/command/ecBrowseJsp/download/"));
		String folder = admin.get("/command/ecBrowseJsp/download/").body();
		assertTrue(folder.contains("/ecommerce/command/ecBrowseJsp/download/help.jsp"));
		// A subfolder's listing links back to the root listing, and the same folder is listed with
		// or without the trailing slash.
		assertTrue(folder.contains("\"/ecommerce/command/ecBrowseJsp/\""));
		assertTrue(admin.get("/command/ecBrowseJsp/download").body().contains("/ecommerce/command/ecBrowseJsp/download/help.jsp"));

		// The servlet lists the download folder itself, so help.jsp appears straight under
		// /browse/.
		assertTrue(new Browser().get("/browse/").body().contains("/ecommerce/browse/help.jsp"));
		assertTrue(new Browser().get("/browse").body().contains("/ecommerce/browse/help.jsp"));
		assertTrue(new Browser().get("/browse/readme.txt").body().startsWith("下载中心"));
		assertTrue(admin.get("/command/ecBrowseJsp/download/readme.txt").body().startsWith("下载中心"));
	}

	@Test
	public void parentFolderIsNotBrowsed() throws Exception {
		// an escaped ".." gets past the container's own path check and reaches the command
		HttpResponse<String> up = admin.get("/command/ecBrowseJsp/download/.%252e/");
		// The command answers the escaped parent path with 403 and an empty body.
		assertEquals(403, up.statusCode());
		assertEquals("", up.body());
		// Through the servlet, the same climb must not reach a listing that shows WEB-INF.
		HttpResponse<String> served = new Browser().get("/browse/%2e%2e/");
		assertFalse(served.body(), served.body().contains("WEB-INF"));
	}
}
