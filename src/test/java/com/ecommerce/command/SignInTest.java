/*
 * Drives sign-in, failed sign-ins, the verification code, sign-out and the full-logins page over
 * HTTP, with users created once before the tests. It then checks the redirects, pages, system log
 * rows and the sign-on service's ids for each user. Each test uses new Browser objects, so no
 * cookies carry over between cases. User ids 101 to 105 tie the database rows and the getSID
 * lookups to a single test each.
 */
package com.ecommerce.command;

import static com.ecommerce.WebAppRunner.addUser;
import static com.ecommerce.WebAppRunner.location;
import static com.ecommerce.WebAppRunner.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;

import org.junit.BeforeClass;
import org.junit.Test;

import com.business.b2c.B2CFactory;
import com.ecommerce.WebAppRunner;
import com.ecommerce.WebAppRunner.Browser;
import com.ecommerce.util.Configuration;

/**
 * Start-up, sign in (with and without a verification code), sign out and freeing a place when
 * an account's logins are full (AuthenticationCommand), as a person does it in a browser.
 */
public class SignInTest {

	@BeforeClass
	public static void users() throws Exception {
		// All five users share one password. "both" holds roles 1 and 2, "stopped" is inactive,
		// and the rest hold only role 1; each user serves one test.
		addUser(101, "both", "Good#2468", true, 1, 2);
		addUser(102, "stopped", "Good#2468", false, 1);
		addUser(103, "coder", "Good#2468", true, 1);
		addUser(104, "leaver", "Good#2468", true, 1);
		addUser(105, "busy", "Good#2468", true, 1);
	}

	@Test
	public void contextRootLeadsToTheLoginForm() throws Exception {
		Browser browser = new Browser();
		HttpResponse<String> root = browser.get("/");
		assertTrue(location(root).endsWith("/ecommerce/command/ecAdminLoginPage"));
		String form = browser.follow(root).body();
		assertTrue(form.contains("name=\"principalId\"") && form.contains("name=\"credential\""));
	}

	@Test
	public void administratorLandsOnTheRoleHomePage() throws Exception {
		Browser browser = new Browser();
		HttpResponse<String> signIn = browser.post("/command/ecAdminAuthenticate", "principalId", "admin", "credential", "Pass#2024");
		// The administrator is sent to the home page with a sign-on id, and with role 1 as the new
		// role.
		assertTrue(location(signIn).contains("/command/ecAdminHome?sid="));
		assertTrue(location(signIn).endsWith("newRoleId=1"));
		String home = browser.follow(signIn).body();
		assertTrue(home, home.contains("欢迎，系统管理员") && home.contains("当前角色：系统管理员"));
		// Signs out afterwards, ending this session's sign-on.
		browser.get("/command/ecAdminLogout");
	}

	@Test
	public void severalRolesLeadToTheSwitchRolePage() throws Exception {
		Browser browser = new Browser();
		// Sending two roles with the login leads to the page for choosing one, which carries both
		// role ids.
		HttpResponse<String> signIn = browser.post("/command/ecAdminAuthenticate", "principalId", "both", "credential", "Good#2468",
				"newRoleId", "1", "newRoleId", "2");
		assertTrue(location(signIn).contains("/command/ecCommonSwitchUserRolePage?roleId=1&roleId=2&sid="));
		String page = browser.follow(signIn).body();
		assertTrue(page.contains("ecCommonSwitchUserRole?roleId=1") && page.contains("ecCommonSwitchUserRole?roleId=2"));
	}

	/**
	 * Uses a fresh browser on each call, so failed attempts share no session.
	 */
	private static String failedSignIn(String loginName, String password) throws Exception {
		return new Browser().post("/command/ecAdminAuthenticate", "principalId", loginName, "credential", password).body();
	}

	@Test
	public void eachFailureEndsOnItsOwnMessage() throws Exception {
		// In turn: a blank name, an unknown user, a wrong password and a stopped account, each
		// ending on its own message.
		assertTrue(failedSignIn("", "x").contains("请输入用户名。"));
		assertTrue(failedSignIn("nobody", "x").contains("用户不存在。"));
		assertTrue(failedSignIn("coder", "wrong").contains("密码错误。"));
		assertTrue(failedSignIn("stopped", "Good#2468").contains("该用户帐号已被停用。"));
		// The stopped account's refusal writes exactly one system log row of type 202 for user
		// 102.
		assertEquals("1", query("SELECT COUNT(*) FROM SYSTEMLOGS WHERE LOG_TYPE=202 AND USER_ID=102"));
		// Blocking the loopback range refuses even a correct sign-in, and a later request from the
		// blocked client must not end in a server error. Configuration is shared with later tests,
		// so finally clears the setting again.
		Configuration.set("singleSignOn.blockIP", "127.0.0.*");
		try {
			assertTrue(failedSignIn("coder", "Good#2468").contains("已被屏蔽"));
			HttpResponse<String> other = new Browser().get("/command/ecAdminHome");
			assertNotEquals(500, other.statusCode());
		} finally {
			Configuration.set("singleSignOn.blockIP", "");
		}
	}

	@Test
	public void verificationCodeFromTheSessionIsChecked() throws Exception {
		Browser browser = new Browser();
		// Fetching the code image puts the code in the server session, which the test reads
		// directly.
		assertEquals(200, browser.get("/command/ecAdminValidateCode").statusCode());
		String code = (String) WebAppRunner.session(browser).getAttribute("validateCode");
		// Any value other than the real code counts as wrong: 1001 if the code is 1000, otherwise
		// 1000.
		String wrong = browser.post("/command/ecAdminAuthenticateWithVerifyCode", "principalId", "coder", "credential", "Good#2468",
				"verifyCode", code.equals("1000") ? "1001" : "1000").body();
		assertTrue(wrong.contains("验证码错误。"));
		HttpResponse<String> right = browser.post("/command/ecAdminAuthenticateWithVerifyCode", "principalId", "coder",
				"credential", "Good#2468", "verifyCode", code);
		// If the welcome page is not reached, the failure message shows the body and headers of
		// the reply.
		assertTrue(right.body() + right.headers(), browser.follow(right).body().contains("欢迎，用户coder"));
	}

	@Test
	public void signOutEndsTheSessionAndTheSignOn() throws Exception {
		Browser browser = new Browser();
		assertTrue(browser.signIn("leaver", "Good#2468").body().contains("欢迎"));
		// A sign-in registers exactly one sign-on id for user 104, and signing out removes it.
		assertEquals(1, B2CFactory.getLogin(null, null).getSID(104).length);
		assertTrue(browser.get("/command/ecAdminLogout").body().contains("成功退出！"));
		assertEquals(0, B2CFactory.getLogin(null, null).getSID(104).length);
		assertTrue(location(browser.get("/command/ecAdminHome")).endsWith("/command/ecAdminSessionTimeoutPage"));
	}

	@Test
	public void fullLoginsOfferToFreeAPlace() throws Exception {
		// Three other sessions fill the account's logins, so the fourth attempt gets the full
		// page, with links up to index 2 for freeing a place.
		for (int i = 0; i < 3; i++) {
			new Browser().signIn("busy", "Good#2468");
		}
		Browser browser = new Browser();
		String full = browser.post("/command/ecAdminAuthenticate", "principalId", "busy", "credential", "Good#2468").body();
		assertTrue(full.contains("登录已满") && full.contains("ecAdminLogOutSession?index=2"));
		// Freeing index 0 leaves two sign-on ids, and the list no longer reaches index 2.
		String freed = browser.get("/command/ecAdminLogOutSession?index=0").body();
		assertFalse(freed.contains("index=2"));
		assertEquals(2, B2CFactory.getLogin(null, null).getSID(105).length);
		// A post with no fields then signs this browser in; the form carries no credentials, so
		// they come from this browser's earlier attempt.
		assertTrue(browser.follow(browser.post("/command/ecAdminAuthenticate")).body().contains("欢迎，用户busy"));
	}
}
