/*
 * Hashes a string with the MessageDigest algorithm named by the system.encryption.method setting,
 * which defaults to SHA. It returns the shifted digest bytes as concatenated upper-case hex. main
 * logs the result for two literal strings.
 */
package com.ecommerce.encryption;

import com.ecommerce.util.Configuration;

import java.security.MessageDigest;

import org.apache.log4j.Logger;

public class Encryption {

    private static final Logger logger;

    static {
        logger = Logger.getLogger(Encryption.class);
    }

    public Encryption() {
    }

    public static String encrypt(String password) {
        String result = null;
        try {
            MessageDigest algorithm = MessageDigest.getInstance(Configuration.get("system.encryption.method", "SHA"));
            // A null password throws NullPointerException here, which the catch rethrows as
            // IllegalStateException.
            byte[] digest = algorithm.digest(password.getBytes());
            StringBuffer pwd = new StringBuffer(digest.length * 2);
            for (int i = 0; i < digest.length; i++) {
                // each digest byte is shifted by 127 before hex encoding
                long b = digest[i] + Byte.MAX_VALUE;
                // The output length varies per byte: 0 becomes 127 and gives "7F", -127 becomes 0
                // and gives "0", and -128 becomes -1 and gives "FFFFFFFFFFFFFFFF".
                pwd.append(Long.toHexString(b).toUpperCase());
            }
            result = pwd.toString();
        } catch (Exception e) {
            logger.error(e);
            // An unknown algorithm name also surfaces here as IllegalStateException.
            throw new IllegalStateException(e);
        }

        return result;
    }

    public static void main(String[] args) {
        logger.debug((new StringBuffer("pwd=")).append(encrypt("<admin-password>")).toString());
        logger.debug((new StringBuffer("pwd=")).append(encrypt("<super-admin-password>")).toString());
    }
}
