/*
 * Checks the stored-password form EncryptionManager.encrypt gives for three values of
 * system.encryption.type. The type lives in shared static settings, so each assertion depends on
 * the useType call just before it.
 */
package com.ecommerce.encryption;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import com.ecommerce.util.Configuration;

/**
 * EncryptionManager.encrypt as the sign-in compares a typed password with the stored one.
 */
public class EncryptionManagerTest {

	/**
	 * Loads a one-line UTF-8 settings stream that sets only the encryption type.
	 */
	private static void useType(String type) throws Exception {
		Configuration.readConfigFile(new ByteArrayInputStream(("system.encryption.type = " + type + "\n")
				.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void digestTypeShiftsEachByteBy127() throws Exception {
		useType("3");
		assertEquals("4FB261A962C72D34E58E4193896BB448BCC2816", EncryptionManager.encrypt("admin"));
	}

	@Test
	public void base64TypeAndPlainType() throws Exception {
		useType("2");
		assertEquals("YWRtaW4=", EncryptionManager.encrypt("admin"));
		useType("1");
		assertEquals("admin", EncryptionManager.encrypt("admin"));
	}
}
