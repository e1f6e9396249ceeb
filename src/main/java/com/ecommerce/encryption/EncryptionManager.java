/*
 * Encodes a string according to the numeric system.encryption.type setting, which defaults to 3.
 * Type 2 gives Base64, type 3 gives the digest hex from Encryption.encrypt, and any other number
 * returns the input unchanged. main logs a Base64 round trip of a literal string.
 */
package com.ecommerce.encryption;

import com.ecommerce.util.Configuration;
import com.oreilly.servlet.Base64Decoder;
import com.oreilly.servlet.Base64Encoder;

import org.apache.log4j.Logger;

public class EncryptionManager {

    private static final Logger logger;

    static {
        logger = Logger.getLogger(EncryptionManager.class);
    }

    public EncryptionManager() {
    }

    public static String encrypt(String sourceStr) {
        String result = sourceStr;
        try {
            // A non-numeric setting throws NumberFormatException, which the catch below turns into
            // IllegalStateException.
            switch (Integer.parseInt(Configuration.get("system.encryption.type", "3"))) {
            case 2:
                result = Base64Encoder.encode(sourceStr);
                break;

            case 3:
                result = Encryption.encrypt(sourceStr);
                break;

            default:
                result = sourceStr;
                break;
            }
        } catch (Exception e) {
            logger.error(e);
            throw new IllegalStateException(e);
        }

        return result;
    }

    public static void main(String args[]) {
        logger.debug((new StringBuffer("pwd=")).append(Base64Encoder.encode("<super-admin-password>")).toString());
        logger.debug((new StringBuffer("pwd=")).append(Base64Decoder.decode(Base64Encoder.encode("<super-admin-password>"))).toString());
    }
}
