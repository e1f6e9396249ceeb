/*
 * Checks Configuration.get for int, long, boolean and string values and the defaults it falls back
 * to, over settings loaded once from an in-memory stream.
 */
package com.ecommerce.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Configuration.get with its typed defaults, as every part of the program reads its settings.
 */
public class ConfigurationTest {

	@BeforeClass
	public static void load() throws Exception {
		// Each key covers one case: plain, padded, unparsable, beyond int range, the boolean
		// spellings and Chinese text.
		Configuration.readConfigFile(new ByteArrayInputStream(String.join("\n",
				"test.int = 42",
				"test.int.spaced = \\ 7 ",
				"test.int.bad = 4x",
				"test.long = 12345678901",
				"test.bool.one = 1",
				"test.bool.upper = TRUE",
				"test.bool.zero = 0",
				"test.bool.bad = yes",
				"test.text = 中文信息",
				"").getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void intValuesAndDefaults() {
		assertEquals(42, Configuration.get("test.int", 1));
		// The escaped leading space and the trailing space around the number still give 7.
		assertEquals(7, Configuration.get("test.int.spaced", 1));
		// A value that does not parse gives the default, here 1.
		assertEquals(1, Configuration.get("test.int.bad", 1));
		assertEquals(3, Configuration.get("test.missing", 3));
	}

	@Test
	public void longValuesAndDefaults() {
		// 12345678901 is beyond int range, so it needs the long overload.
		assertEquals(12345678901L, Configuration.get("test.long", 1L));
		assertEquals(5L, Configuration.get("test.int.bad", 5L));
	}

	@Test
	public void booleanValuesAndDefaults() {
		assertTrue(Configuration.get("test.bool.one", false));
		assertTrue(Configuration.get("test.bool.upper", false));
		assertFalse(Configuration.get("test.bool.zero", true));
		// The value yes gives whichever default is passed, as this pair shows.
		assertTrue(Configuration.get("test.bool.bad", true));
		assertFalse(Configuration.get("test.bool.bad", false));
		assertTrue(Configuration.get("test.missing", true));
	}

	@Test
	public void stringValuesKeepNativeText() {
		assertEquals("中文信息", Configuration.get("test.text"));
		// A missing key without a default gives the empty string, not null.
		assertEquals("", Configuration.get("test.missing"));
		assertEquals("dflt", Configuration.get("test.missing", "dflt"));
	}
}
