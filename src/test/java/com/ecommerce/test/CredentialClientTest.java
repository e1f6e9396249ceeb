/*
 * Runs the credential-check client's main against the running application and compares what it
 * prints for a right and a wrong password, after adding a user with a profile row. A second test
 * runs a nested test class built on TestCase4 through JUnitCore and expects its single test to
 * pass.
 */
package com.ecommerce.test;

import static com.ecommerce.WebAppRunner.addUser;
import static com.ecommerce.WebAppRunner.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

import com.ecommerce.WebAppRunner;
import com.ecommerce.helper.UserHelper;
import com.ecommerce.junit.framework.TestCase4;
import com.ecommerce.util.Configuration;
import com.ecommerce.util.Platform;

/**
 * The developer aids: the credential-check client (test/Test) against the running application's
 * external authentication, and the JUnit base class (junit/framework/TestCase4).
 */
public class CredentialClientTest {

	/** A test class on the JUnit base class; run from the test below, not on its own. */
	public static class OnThePlatform extends TestCase4 {
		@Test
		public void theSettingsAndTheDatabaseAreThere() throws Exception {
			assertTrue(Platform.isInit());
			assertFalse(Platform.isInitHasError());
			assertEquals("ecommerce", Configuration.get("system.app.map.name"));
			assertEquals("admin", new UserHelper().get("2").getLoginName());
		}
	}

	/** What the client prints for the server, login name and password. */
	private static String run(String... args) throws Exception {
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// System.out is swapped for a UTF-8 buffer during main and put back in finally, even when
		// main throws.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			com.ecommerce.test.Test.main(args);
		} finally {
			System.setOut(out);
		}
		// Line ends are normalised to \n so the expected text holds on any platform.
		return new String(printed.toByteArray(), StandardCharsets.UTF_8).replace("\r\n", "\n");
	}

	@Test
	public void theClientPrintsTheProfileOfTheUserTheApplicationConfirms() throws Exception {
		String base = WebAppRunner.base();
		addUser(901, "credcheck", "Cc#13579", true, 2);
		update("INSERT INTO USERINFOS (UI_ID, USER_ID, SEX, EMAIL, TELEPHONE, ZIP, STREET) VALUES (?, ?, ?, ?, ?, ?, ?)",
				901, 901, "男", "credcheck@example.com", "010-12345678", "100000", "长安街1号");
		// The server address is the base URL without its last path segment.
		String server = base.substring(0, base.lastIndexOf('/'));
		// One value per line, with empty lines for profile fields left unset; the row above
		// supplies sex, email, phone, street and zip.
		assertEquals("901\n用户credcheck\ncredcheck\n\n男\n\n\n010-12345678\ncredcheck@example.com\n\n\n\n长安街1号\n100000\n",
				run(server, "credcheck", "Cc#13579"));
		// A rejected password prints nothing at all.
		assertEquals("", run(server, "credcheck", "Wrong#1"));
	}

	@Test
	public void aTestOnTheJUnitBaseClassRunsOnALoadedPlatform() throws Exception {
		// Called first, with its result unused, so the nested test runs after whatever base() sets
		// up.
		WebAppRunner.base();
		Result result = JUnitCore.runClasses(OnThePlatform.class);
		assertEquals(1, result.getRunCount());
		assertTrue(result.getFailures().toString(), result.wasSuccessful());
	}
}
