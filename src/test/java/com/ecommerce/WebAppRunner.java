package com.ecommerce;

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
import java.util.Arrays;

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
		String config = new String(Files.readAllBytes(Paths.get("src/main/resources/config.properties")), StandardCharsets.UTF_8);
		Path testConfig = Paths.get("target/test-config.properties");
		Files.write(testConfig, config.replace("jdbc:h2:file:./target/db/ecommerce", "jdbc:h2:mem:ecommerce;DB_CLOSE_DELAY=-1")
				.getBytes(StandardCharsets.UTF_8));
		System.setProperty("config.properties", testConfig.toAbsolutePath().toString());
		System.setProperty("java.awt.headless", "true");

		Server server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		context = new WebAppContext("src/main/webapp", "/ecommerce");
		context.setParentLoaderPriority(true);
		context.setAttribute("org.eclipse.jetty.containerInitializers",
				Arrays.asList(new ContainerInitializer(new JettyJasperInitializer(), null)));
		context.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
		context.addBean(new ServletContainerInitializersStarter(context), true);
		context.setThrowUnavailableOnStartupException(true);
		server.setHandler(context);
		server.start();
		base = "http://127.0.0.1:" + connector.getLocalPort() + "/ecommerce";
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

	public static String location(HttpResponse<String> response) {
		return response.headers().firstValue("Location").orElseThrow(() -> new AssertionError("no redirect: " + response.statusCode() + " " + response.body()));
	}
}
