/*
 * Checks two utilities. The first is that a mapped command sends a page of Application rows as
 * JSON when the request carries json=true, leaving out the data object's SQL and bookkeeping
 * properties, and sends its HTML page otherwise. The second is that Equation evaluates formulas
 * with the expected precedence, grouping and one-argument functions, and throws on malformed
 * input. The HTTP test must call UtilProbeCommand.register() before its requests, because that
 * puts the probe key into the running application's mapping table. Expected counts and names are
 * read from the database through query, so the checks follow whatever rows are seeded.
 */
package com.ecommerce.util;

import static com.ecommerce.WebAppRunner.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.http.HttpResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;

import com.business.b2c.util.PageInfo;
import com.ecommerce.WebAppRunner.Browser;
import com.ecommerce.data.Application;

/**
 * Data objects and pages in JSON, as a command answers with them when the request asks
 * (ParentCommand.isReturnJSON over JSONUtils), and formulas evaluated by Equation.
 */
public class JsonEquationTest {

	@Test
	public void commandAnswersWithAPageOfDataObjectsInJsonWhenAsked() throws Exception {
		// register returns at once when the key is already mapped, so calling it from more than
		// one test adds no second entry.
		UtilProbeCommand.register();
		Browser browser = new Browser();

		HttpResponse<String> json = browser.get("/command" + UtilProbeCommand.JSON_KEY + "?json=true");
		assertTrue(json.headers().firstValue("Content-Type").get().startsWith("application/json"));
		JSONObject page = JSONObject.fromObject(json.body());
		// total is the full APPLICATIONS count, not the page size: listApplications wraps the
		// whole list in a PageInfo of two rows per page, page 1.
		assertEquals(Integer.parseInt(query("SELECT COUNT(*) FROM APPLICATIONS")), page.getInt("total"));
		JSONArray rows = page.getJSONArray("rows");
		assertEquals(2, rows.size());
		JSONObject app = rows.getJSONObject(0);
		// The name is checked against the database by the row's own key, so the assertion holds
		// whichever application comes first.
		assertEquals(query("SELECT APP_NAME FROM APPLICATIONS WHERE APP_KEY=?", app.getString("appKey")), app.getString("appName"));
		// the data object's own fields go out, its SQL and bookkeeping stay in
		assertFalse(app.has("tableName"));
		assertFalse(app.has("insertSqlString"));
		assertFalse(app.has("propertyChangeSupport"));

		// Without json=true the command sets the msg attribute and the mapped msg.jsp shows it;
		// its count must equal the JSON total.
		HttpResponse<String> plain = browser.get("/command" + UtilProbeCommand.JSON_KEY);
		assertTrue(plain.headers().firstValue("Content-Type").get().startsWith("text/html"));
		assertTrue(plain.body().contains("applications: " + page.getInt("total")));
	}

	@Test
	public void extraExclusionsAndAnEmptyPage() {
		Application app = new Application();
		app.setAppKey("APP_X");
		app.setAppName("应用");
		app.setDescription("说明");
		// The second argument is a semicolon-separated list of extra properties to drop, on top of
		// the default exclusions such as selectAllSqlString.
		JSONObject json = JSONUtils.fromObject(app, "description;allowIP");
		assertEquals("APP_X", json.getString("appKey"));
		assertEquals("应用", json.getString("appName"));
		assertFalse(json.has("description"));
		assertFalse(json.has("allowIP"));
		assertFalse(json.has("selectAllSqlString"));

		// The cast picks the PageInfo overload; a null page yields total 0 and an empty rows array
		// instead of failing.
		JSONObject empty = JSONUtils.fromObject((PageInfo) null);
		assertEquals(0, empty.getInt("total"));
		assertTrue(empty.getJSONArray("rows").isEmpty());
	}

	private static double eval(String formula) {
		return new Equation(formula).evaluate();
	}

	@Test
	public void formulaPrecedenceAndFunctions() {
		assertEquals(7, eval("1 + 2 * 3"), 0);
		assertEquals(9, eval("(1 + 2) * 3"), 0);
		assertEquals(9, eval("[1 + 2] * 3"), 0);
		// Minus and divide group left: (5 - 2) - 1 = 2, not 4, and (12 / 2) / 2 = 3, not 12.
		assertEquals(2, eval("5 - 2 - 1"), 0);
		assertEquals(3, eval("12 / 2 / 2"), 0);
		// postfix operators bind tighter than * and /, spaces allowed around them
		assertEquals(24, eval("2 * 3! * 2"), 0);
		// 50% reads as 0.5, so 1 + 2 * 0.5 + 1 = 3.
		assertEquals(3, eval("1 + 2 * 50% + 1"), 0);
		// 2^3 is taken before either multiplication: 2 * 8 * 2 = 32.
		assertEquals(32, eval("2 * 2^3 * 2"), 0);
		// ^ groups left, and a sign binds tighter than ^
		assertEquals(64, eval("2^3^2"), 0);
		// Read as (-2)^2 = 4, not -(2^2) = -4.
		assertEquals(4, eval("-2^2"), 0);
		assertEquals(1, eval("sin(pi / 2)"), 1e-12);
		// A function may take a bare operand without parentheses.
		assertEquals(-1, eval("cos pi"), 1e-12);
		assertEquals(1, eval("ln e"), 1e-12);
		assertEquals(Math.PI / 4, eval("atan 1"), 1e-12);
		// a function takes one term: "ln 1 + 2" is ln(1) + 2
		assertEquals(2, eval("ln 1 + 2"), 1e-12);
		// evaluate(3) binds x to 3: 3^2 + 1 = 10.
		assertEquals(10, new Equation("x^2 + 1").evaluate(3), 0);

		// Each formula must throw ArithmeticException or NumberFormatException; a normal return
		// reaches fail with the formula as message.
		for (String bad : new String[] { "2x", "[1 + 2)", "3.5!", "asin 2", "1 +", "foo" }) {
			try {
				eval(bad);
				fail(bad);
			} catch (ArithmeticException | NumberFormatException expected) {
				// refused
			}
		}
	}
}
