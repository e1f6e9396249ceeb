/*
 * Covers what a user meets after sign-in. That means the timeout redirect without a session,
 * refusal with its log row when a role lacks a permission, and the error page when a command
 * throws. It also covers switching roles, reusing or syncing a sign-on id from another client,
 * external credential checks and audit rows. Users 201 to 204 are created once. Tests that change
 * the configuration or the schema restore them in finally blocks, since the running application is
 * shared.
 */
package com.ecommerce.command;

import static com.ecommerce.WebAppRunner.addUser;
import static com.ecommerce.WebAppRunner.location;
import static com.ecommerce.WebAppRunner.query;
import static com.ecommerce.WebAppRunner.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;

import javax.servlet.http.HttpSession;

import org.junit.BeforeClass;
import org.junit.Test;

import com.business.b2c.B2CFactory;
import com.ecommerce.WebAppRunner;
import com.ecommerce.WebAppRunner.Browser;
import com.ecommerce.util.Configuration;

/**
 * What a signed-on user meets after signing in: protected pages, switching roles, the sign-on id
 * shared with other systems, and the audit records of requests and of the session's end.
 */
public class SignOnTest {

	@BeforeClass
	public static void users() throws Exception {
		// "plain" holds only role 2, and "switcher" holds roles 1 and 2.
		addUser(201, "plain", "Good#2468", true, 2);
		addUser(202, "switcher", "Good#2468", true, 1, 2);
		addUser(203, "shared", "Good#2468", true, 1);
		addUser(204, "audited", "Good#2468", true, 1);
	}

	/**
	 * Pulls the digits after sid= out of the redirect: .../ecAdminHome?sid=42&newRoleId=1 gives
	 * "42". replaceAll leaves a location without a sid unchanged.
	 */
	private static String sid(HttpResponse<String> signIn) {
		return location(signIn).replaceAll(".*sid=(\\d+).*", "$1");
	}

	@Test
	public void withoutASessionAMappedPageTimesOut() throws Exception {
		Browser browser = new Browser();
		HttpResponse<String> home = browser.get("/command/ecAdminHome");
		assertTrue(location(home).endsWith("/ecommerce/command/ecAdminSessionTimeoutPage"));
		assertTrue(browser.follow(home).body().contains("<!--TIMEOUT-->"));
	}

	@Test
	public void roleWithoutThePermissionKeyIsDenied() throws Exception {
		Browser browser = new Browser();
		browser.signIn("plain", "Good#2468");
		assertTrue(browser.get("/command/ecAdminShowOnlineUsers").body().contains("<!--DENY-->"));
		// One refusal writes one system log row of type 201 for user 201.
		assertEquals("1", query("SELECT COUNT(*) FROM SYSTEMLOGS WHERE LOG_TYPE=201 AND USER_ID=201"));
	}

	@Test
	public void aCommandThatThrowsEndsOnTheExceptionPage() throws Exception {
		Browser browser = new Browser();
		browser.signIn("switcher", "Good#2468");
		// With USERROLES renamed, the role-switch page's command throws and the request must end
		// on the error page. finally renames the table back so that later tests still find it.
		update("ALTER TABLE USERROLES RENAME TO USERROLES_AWAY");
		try {
			assertTrue(browser.get("/command/ecCommonSwitchUserRolePage").body().contains("<!--ERROR-->"));
		} finally {
			update("ALTER TABLE USERROLES_AWAY RENAME TO USERROLES");
		}
	}

	@Test
	public void switchingRoleChangesTheHomePageRole() throws Exception {
		Browser browser = new Browser();
		assertTrue(browser.signIn("switcher", "Good#2468").body().contains("当前角色：系统管理员"));
		// Switching redirects with newRoleId=2, and passing newRoleId=1 straight to the home page
		// switches back.
		HttpResponse<String> switched = browser.get("/command/ecCommonSwitchUserRole?roleId=2");
		assertTrue(location(switched).contains("newRoleId=2"));
		assertTrue(browser.follow(switched).body().contains("当前角色：普通用户"));
		assertTrue(browser.get("/command/ecAdminHome?newRoleId=1").body().contains("当前角色：系统管理员"));
	}

	@Test
	public void anotherBrowserSignsInWithTheSignOnId() throws Exception {
		HttpResponse<String> signIn = new Browser().post("/command/ecAdminAuthenticate", "principalId", "shared", "credential", "Good#2468");
		// A browser with no session is signed in by the sid alone, while a sid no sign-in issued
		// leads to the timeout page.
		assertTrue(new Browser().get("/command/ecAdminHome?sid=" + sid(signIn)).body().contains("欢迎，用户shared"));
		assertTrue(location(new Browser().get("/command/ecAdminHome?sid=12345")).endsWith("/command/ecAdminSessionTimeoutPage"));
	}

	@Test
	public void otherSystemsCheckCredentialsAndSyncTheSignOn() throws Exception {
		// The external check answers with XML for good credentials (the # is sent as %23) and with
		// an empty body for bad ones.
		String xml = new Browser().get("/command/ecAdminExternalAuthenticate?principalId=admin&credential=Pass%232024").body();
		assertTrue(xml, xml.contains("<loginName>admin</loginName>") && xml.contains("<userId>2</userId>"));
		assertEquals("", new Browser().get("/command/ecAdminExternalAuthenticate?principalId=admin&credential=bad").body());

		assertTrue(new Browser().get("/command/ecAdminSyncSignOn?username=shared&loginsid=777&ip=127.0.0.1&userType=2").body().contains("result=1"));
		assertTrue(new Browser().get("/command/ecAdminHome?sid=777").body().contains("欢迎，用户shared"));
		Configuration.set("singleSignOn.trustedServers", "10.0.0.1");
		try {
			assertTrue(new Browser().get("/command/ecAdminSyncSignOn?username=shared&loginsid=778&ip=127.0.0.1").body().contains("result=0"));
		} finally {
			Configuration.set("singleSignOn.trustedServers", "127.0.0.1");
		}
	}

	@Test
	public void requestsAndTheSessionsEndAreAudited() throws Exception {
		Browser browser = new Browser();
		browser.signIn("audited", "Good#2468");
		// A sign-in writes one audit row for the authenticate post and one for the home page it
		// leads to.
		assertEquals("1", query("SELECT COUNT(*) FROM AUDITLOGS WHERE USER_ID=204 AND PAGE_VISITED='/ecAdminAuthenticate'"));
		assertEquals("1", query("SELECT COUNT(*) FROM AUDITLOGS WHERE USER_ID=204 AND PAGE_VISITED='/ecAdminHome'"));

		// The session is invalidated on the server after a 1 ms timeout is set and 5 ms have
		// passed. The sign-on id for user 204 must then be gone, and one logout audit row written;
		// finally restores the timeout.
		HttpSession session = WebAppRunner.session(browser);
		Configuration.set("singleSignOn.defaultTimeout", "1");
		try {
			Thread.sleep(5);
			session.invalidate();
		} finally {
			Configuration.set("singleSignOn.defaultTimeout", "1800000");
		}
		assertEquals(0, B2CFactory.getLogin(null, null).getSID(204).length);
		assertEquals("1", query("SELECT COUNT(*) FROM AUDITLOGS WHERE USER_ID=204 AND PAGE_VISITED='/ecAdminLogout'"));
	}
}
