package com.ecommerce;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpSession;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

import com.ecommerce.encryption.EncryptionManager;

/**
 * Starts the web application once for all tests, as `mvn jetty:run` does: the same web.xml,
 * mapping file, JSPs and config.properties, on 127.0.0.1 and a free port, with the database in
 * memory. Browser drives it over HTTP with its own session cookie.
 */
public final class WebAppRunner {

	public static final String DB_URL = "jdbc:h2:mem:ecommerce;DB_CLOSE_DELAY=-1;MODE=MSSQLServer";

	private static WebAppContext context;
	private static String base;

	private WebAppRunner() {
	}

	/** The application's URL, "http://127.0.0.1:port/ecommerce"; starts it on first use. */
	public static synchronized String base() throws Exception {
		if (base == null) {
			start();
		}
		return base;
	}

	private static void start() throws Exception {
		context = webApp(Paths.get("target/test-config.properties"));
		base = serve(context);
	}

	/**
	 * The application, not yet started: the settings are config.properties written to the file
	 * given with the database in memory.
	 */
	public static WebAppContext webApp(Path testConfig) throws IOException {
		String config = new String(Files.readAllBytes(Paths.get("src/main/resources/config.properties")), StandardCharsets.UTF_8);
		Files.write(testConfig, config.replace("jdbc:h2:file:./target/db/ecommerce", "jdbc:h2:mem:ecommerce;DB_CLOSE_DELAY=-1")
				.getBytes(StandardCharsets.UTF_8));
		System.setProperty("config.properties", testConfig.toAbsolutePath().toString());
		System.setProperty("java.awt.headless", "true");

		WebAppContext context = new WebAppContext("src/main/webapp", "/ecommerce");
		context.setParentLoaderPriority(true);
		context.setAttribute("org.eclipse.jetty.containerInitializers",
				Arrays.asList(new ContainerInitializer(new JettyJasperInitializer(), null)));
		context.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
		context.addBean(new ServletContainerInitializersStarter(context), true);
		context.setThrowUnavailableOnStartupException(true);
		return context;
	}

	/** Starts the application on 127.0.0.1 and a free port; its URL, "http://127.0.0.1:port/ecommerce". */
	public static String serve(WebAppContext context) throws Exception {
		Server server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		server.setHandler(context);
		server.start();
		return "http://127.0.0.1:" + connector.getLocalPort() + "/ecommerce";
	}

	/** The server-side session of a browser, or null. */
	public static HttpSession session(Browser browser) {
		for (HttpCookie cookie : browser.cookies.getCookieStore().getCookies()) {
			if ("JSESSIONID".equals(cookie.getName())) {
				return context.getSessionHandler().getSession(
						context.getSessionHandler().getSessionIdManager().getId(cookie.getValue()));
			}
		}
		return null;
	}

	public static Connection db() throws SQLException {
		return DriverManager.getConnection(DB_URL, "sa", "ecommerce");
	}

	/** Runs one statement with its parameters. */
	public static int update(String sql, Object... values) throws SQLException {
		try (Connection c = db(); PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				ps.setObject(i + 1, values[i]);
			}
			return ps.executeUpdate();
		}
	}

	/** The first column of the first row, or null. */
	public static String query(String sql, Object... values) throws SQLException {
		try (Connection c = db(); PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				ps.setObject(i + 1, values[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	/**
	 * Adds a user under the root department with the given roles, as the user management would.
	 */
	public static void addUser(int userId, String loginName, String password, boolean active, int... roleIds) throws Exception {
		base();
		update("INSERT INTO USERS (USER_ID, PARENT_ID, ROOT_REF, CURRENT_LEVEL, IS_LAST_LEVEL, USER_NAME, LOGIN_NAME, PASSWORD,"
				+ " LICENSE_NUMBER, IS_ACTIVE, IS_DEPT_ENTITY, IS_VISIBLE) VALUES (?, 1, 1, 1, 1, ?, ?, ?, 0, ?, 0, 1)",
				userId, "用户" + loginName, loginName, EncryptionManager.encrypt(password), active ? 1 : 0);
		for (int roleId : roleIds) {
			update("INSERT INTO USERROLES (UR_ID, USER_ID, ROLE_ID) VALUES (?, ?, ?)", userId * 10 + roleId, userId, roleId);
		}
	}

	/** A browser with its own cookies; it does not follow redirects by itself. */
	public static final class Browser {
		final CookieManager cookies = new CookieManager();
		private final HttpClient client = HttpClient.newBuilder().cookieHandler(cookies)
				.followRedirects(HttpClient.Redirect.NEVER).build();

		/** GET of a path under the application ("/command/ecAdminHome") or of a whole URL. */
		public HttpResponse<String> get(String path) throws Exception {
			return send(HttpRequest.newBuilder(uri(path)).GET());
		}

		/** POST of a form: name, value, name, value, ... */
		public HttpResponse<String> post(String path, String... form) throws Exception {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < form.length; i += 2) {
				body.append(i > 0 ? "&" : "").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
			}
			return send(HttpRequest.newBuilder(uri(path)).header("Content-Type", "application/x-www-form-urlencoded")
					.POST(HttpRequest.BodyPublishers.ofString(body.toString())));
		}

		/** POST of a multipart form: name, value, name, value, ...; a value is a String or a file(). */
		public HttpResponse<String> postMultipart(String path, Object... form) throws Exception {
			String boundary = "----WebAppRunner" + System.nanoTime();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			for (int i = 0; i < form.length; i += 2) {
				body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + form[i] + "\"").getBytes(StandardCharsets.UTF_8));
				if (form[i + 1] instanceof Upload) {
					Upload file = (Upload) form[i + 1];
					body.write(("; filename=\"" + file.name + "\"\r\nContent-Type: " + file.type + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
					body.write(file.content);
				} else {
					body.write(("\r\n\r\n" + form[i + 1]).getBytes(StandardCharsets.UTF_8));
				}
				body.write("\r\n".getBytes(StandardCharsets.UTF_8));
			}
			body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
			return send(HttpRequest.newBuilder(uri(path)).header("Content-Type", "multipart/form-data; boundary=" + boundary)
					.POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())));
		}

		/** GET of a download: the body as it came. */
		public HttpResponse<byte[]> download(String path) throws Exception {
			return client.send(HttpRequest.newBuilder(uri(path)).GET().build(), HttpResponse.BodyHandlers.ofByteArray());
		}

		/** The page a redirect leads to. */
		public HttpResponse<String> follow(HttpResponse<String> response) throws Exception {
			return get(location(response));
		}

		/** Signs in through the login form and follows the redirect to the home page. */
		public HttpResponse<String> signIn(String loginName, String password) throws Exception {
			return follow(post("/command/ecAdminAuthenticate", "principalId", loginName, "credential", password));
		}

		private HttpResponse<String> send(HttpRequest.Builder request) throws IOException, InterruptedException {
			return client.send(request.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
		}

		private static URI uri(String path) throws Exception {
			return URI.create(path.startsWith("http") ? path : base() + path);
		}
	}

	/** A file for Browser.postMultipart: its name, content type and content. */
	public static final class Upload {
		final String name;
		final String type;
		final byte[] content;

		Upload(String name, String type, byte[] content) {
			this.name = name;
			this.type = type;
			this.content = content;
		}
	}

	/** A text file (UTF-8) for Browser.postMultipart. */
	public static Upload file(String name, String text) {
		return new Upload(name, "text/plain", text.getBytes(StandardCharsets.UTF_8));
	}

	/** A file of the content type given for Browser.postMultipart. */
	public static Upload file(String name, String type, byte[] content) {
		return new Upload(name, type, content);
	}

	/** The text fields of the page's form as a browser posts them unchanged: name, value, name, value, ... */
	public static List<String> formFields(String page, String formName) {
		String form = page.substring(page.indexOf("name=\"" + formName + "\""));
		Matcher m = Pattern.compile("<input type=\"(?:hidden|text)\" name=\"(\\w+)\"[^>]*value=\"([^\"]*)\"|<textarea name=\"(\\w+)\"[^>]*>(.*?)</textarea>",
				Pattern.DOTALL).matcher(form.substring(0, form.indexOf("</form>")));
		List<String> fields = new ArrayList<>();
		while (m.find()) {
			fields.add(m.group(1) != null ? m.group(1) : m.group(3));
			fields.add((m.group(1) != null ? m.group(2) : m.group(4)).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&"));
		}
		return fields;
	}

	public static String location(HttpResponse<String> response) {
		return response.headers().firstValue("Location").orElseThrow(() -> new AssertionError("no redirect: " + response.statusCode() + " " + response.body()));
	}
}
