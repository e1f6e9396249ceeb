package com.ecommerce.command;

import static com.ecommerce.WebAppRunner.query;
import static com.ecommerce.WebAppRunner.update;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ecommerce.WebAppRunner;
import com.ecommerce.WebAppRunner.Browser;
import com.ecommerce.encryption.EncryptionManager;
import com.ecommerce.util.QueryObject;

/**
 * System administration: the settings page that rewrites the configuration file, reloading it,
 * the sign-on service's objects and the users signed in; and CentralServlet's request debugging:
 * the queue of running requests and the cmd-&lt;date&gt;.csv file, the mapping file read again
 * when it changes, and a POST of a serialized Map whose entries become request attributes.
 *
 * Debugging needs init-params the shared web.xml leaves off, so this class starts its own copy of
 * the application with WebAppRunner's pieces (same web.xml, JSPs, H2 in memory), with an override
 * descriptor that switches debug on and gives CentralServlet a copy of the mapping file. The
 * settings are a copy too; nothing under src/ is written.
 */
public class SystemAdminTest {

	private static final Path DIR = Paths.get("target/system-admin-test");
	private static final Path CONFIG = DIR.resolve("config.properties");
	private static final Path MAPPING = DIR.resolve("mapping.properties");
	private static final Path DEBUG = DIR.resolve("debug");
	/** A modification time on a fixed day, so that the dated backup has a known name. */
	private static final long OLD_TIME = 1577966400000L; // 2020-01-02 12:00 UTC

	private static String base;
	private static final Browser admin = new Browser();
	private static final Browser plain = new Browser();

	@BeforeClass
	public static void start() throws Exception {
		FileUtils.deleteQuietly(DIR.toFile());
		Files.createDirectories(DEBUG);
		Files.copy(Paths.get("src/main/webapp/WEB-INF/mapping.properties"), MAPPING);
		Path override = DIR.resolve("override-web.xml");
		Files.write(override, String.join("\n",
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>",
				"<web-app xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" version=\"3.1\">",
				"  <servlet>",
				"    <servlet-name>CentralServlet</servlet-name>",
				initParam("mapping-file", MAPPING.toAbsolutePath()),
				initParam("debug", "true"),
				initParam("debug-path", DEBUG.toAbsolutePath()),
				initParam("debug-interval", "1"),
				"  </servlet>",
				"</web-app>", "").getBytes(StandardCharsets.UTF_8));

		WebAppContext context = WebAppRunner.webApp(CONFIG);
		context.addOverrideDescriptor(override.toAbsolutePath().toString());
		base = WebAppRunner.serve(context) + "/command/";

		// As WebAppRunner.addUser: a user of the ordinary role, which holds no application.
		update("INSERT INTO USERS (USER_ID, PARENT_ID, ROOT_REF, CURRENT_LEVEL, IS_LAST_LEVEL, USER_NAME, LOGIN_NAME, PASSWORD,"
				+ " LICENSE_NUMBER, IS_ACTIVE, IS_DEPT_ENTITY, IS_VISIBLE) VALUES (551, 1, 1, 1, 1, '普通甲', 'sysplain', ?, 0, 1, 0, 1)",
				EncryptionManager.encrypt("Good#2468"));
		update("INSERT INTO USERROLES (UR_ID, USER_ID, ROLE_ID) VALUES (5512, 551, 2)");
		signIn(admin, "admin", "Pass#2024");
		signIn(plain, "sysplain", "Good#2468");
	}

	private static String initParam(String name, Object value) {
		return "    <init-param><param-name>" + name + "</param-name><param-value>" + value + "</param-value></init-param>";
	}

	private static void signIn(Browser browser, String loginName, String password) throws Exception {
		browser.follow(browser.post(base + "ecAdminAuthenticate", "principalId", loginName, "credential", password));
	}

	private static String text(Path file) throws Exception {
		return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
	}

	/** Gives the file a new modification time, so that a reader comparing times sees the change at once. */
	private static void write(Path file, String content) throws Exception {
		long before = file.toFile().lastModified();
		Files.write(file, content.getBytes(StandardCharsets.UTF_8));
		file.toFile().setLastModified(Math.max(before, System.currentTimeMillis()) + 2000);
	}

	@Test
	public void settingsPageSavesTheFormToTheFileWithADatedBackup() throws Exception {
		String page = admin.get(base + "ecAdminSystemConfigPage").body();
		assertTrue(page.contains(CONFIG.toAbsolutePath().toString()));
		assertTrue(page.contains("name=\"system.display.records.per.page\" value=\"10\""));

		byte[] before = Files.readAllBytes(CONFIG);
		CONFIG.toFile().setLastModified(OLD_TIME);
		assertTrue(plain.post(base + "ecAdminSystemUpdateConfig", "system.display.records.per.page", "99").body().contains("<!--DENY-->"));
		assertArrayEquals(before, Files.readAllBytes(CONFIG));

		String saved = admin.post(base + "ecAdminSystemUpdateConfig", "system.display.records.per.page", "25",
				"system.app.name", "测试平台").body();
		assertTrue(saved.contains("系统配置更新成功！"));
		assertTrue(saved.contains("/ecommerce/command/ecAdminSystemConfigPage"));
		String backup = CONFIG + new SimpleDateFormat(".yyyy-MM-dd").format(OLD_TIME);
		assertArrayEquals(before, Files.readAllBytes(Paths.get(backup)));
		String file = text(CONFIG);
		assertTrue(file.contains("system.display.records.per.page=25"));
		assertTrue(file.contains("system.app.name=测试平台"));
		assertTrue(file.contains("# 密码保存方式：3 摘要"));
		assertTrue(file.contains("# 应用名"));
		assertTrue(admin.get(base + "ecAdminSystemConfigPage").body().contains("name=\"system.app.name\" value=\"测试平台\""));
	}

	@Test
	public void reloadReadsTheFileAgain() throws Exception {
		write(CONFIG, text(CONFIG) + "\ntest.reload.marker = 重载后的值\n");
		assertFalse(admin.get(base + "ecAdminSystemConfigPage").body().contains("test.reload.marker"));
		assertTrue(admin.get(base + "ecAdminSystemReloadConfig").body().contains("初始化重载成功！"));
		assertTrue(admin.get(base + "ecAdminSystemConfigPage").body().contains("name=\"test.reload.marker\" value=\"重载后的值\""));

		// the reload opens a new pool and closes the old pool's connections
		String sessions = "SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS";
		String[] open = new String[2];
		for (int i = 0; i < open.length; i++) {
			admin.get(base + "ecAdminSystemReloadConfig");
			assertTrue(admin.get(base + "ecAdminHome").body().contains("欢迎"));
			open[i] = query(sessions);
		}
		assertEquals(open[0], open[1]);
	}

	@Test
	public void systemObjectsAndOnlineUsersShowTheSignOnService() throws Exception {
		String objects = admin.get(base + "ecAdminSystemObject").body();
		assertTrue(objects.matches("(?s).*单点登录服务：[1-9]\\d*个.*"));
		assertTrue(objects.contains("DatabaseCacheManager["));
		// the sign-on stand-in reads users straight from the database and keeps no cache
		assertTrue(objects.contains("<tr><td>用户缓存</td><td>0</td>"));

		String online = admin.get(base + "ecAdminSystemOnlineUser").body();
		assertTrue(online.contains("<td>admin</td>"));
		assertTrue(online.contains("<td>普通甲</td><td>sysplain</td><td>127.0.0.1</td>"));
	}

	@Test
	public void runningRequestIsQueuedAndWrittenToTheDebugFile() throws Exception {
		String queue = admin.get(base + "ecAdminSystemRequestQueue").body();
		assertTrue(queue.contains("<td>127.0.0.1</td><td>/ecAdminSystemRequestQueue</td>"));

		String row = "\"127.0.0.1\",\"/ecAdminSystemRequestQueue\"";
		for (int i = 0; i < 100 && !debugFiles().contains(row); i++) {
			Thread.sleep(100);
		}
		assertTrue(debugFiles().contains(row));
		try (Stream<Path> files = Files.list(DEBUG)) {
			assertTrue(files.allMatch(f -> f.getFileName().toString().matches("cmd-\\d{4}-\\d\\d-\\d\\d_\\d\\d\\.\\d\\d\\.\\d\\d\\.csv")));
		}
	}

	private static String debugFiles() throws Exception {
		StringBuilder all = new StringBuilder();
		try (Stream<Path> files = Files.list(DEBUG)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				all.append(new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1));
			}
		}
		return all.toString();
	}

	@Test
	public void changedMappingFileIsReadOnTheNextRequest() throws Exception {
		String mapping = text(MAPPING);
		assertEquals(400, admin.get(base + "ecSystemProbe").statusCode());
		write(MAPPING, mapping + "/ecSystemProbe = /jsp/common/msg.jsp\n");
		assertEquals(200, admin.get(base + "ecSystemProbe").statusCode());

		// A line the parser rejects fails every request until the file is mended; a failed POST
		// leaves the debug queue all the same.
		write(MAPPING, mapping + "/ecSystemProbe = NullCommand, forward, true, , /a.jsp, /b.jsp, /c.jsp\n");
		assertEquals(500, admin.post(base + "ecSystemProbe").statusCode());
		write(MAPPING, mapping);
		String queue = admin.get(base + "ecAdminSystemRequestQueue").body();
		assertTrue(queue.contains("处理中的请求：1个"));
		assertFalse(queue.contains("/ecSystemProbe"));
	}

	@Test
	public void objectStreamPostBecomesRequestAttributes() throws Exception {
		HashMap<String, Object> attributes = new HashMap<>();
		attributes.put("msg", "来自对象流的消息");
		assertTrue(postObjects(attributes).body().contains("<p class=\"msg\">来自对象流的消息</p>"));
		// the stream may carry the JDK's own classes alone
		attributes.put("query", new QueryObject());
		HttpResponse<String> refused = postObjects(attributes);
		assertEquals(500, refused.statusCode());
		assertFalse(refused.body().contains("来自对象流的消息"));
	}

	private HttpResponse<String> postObjects(HashMap<String, Object> attributes) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(body)) {
			out.writeObject(attributes);
		}
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + "ecMsg"))
				.header("Content-Type", "application/octet-stream").POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).build(),
				HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
	}
}
