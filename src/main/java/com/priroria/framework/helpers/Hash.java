/*
 * Hashes the UTF-8 bytes of a string with MessageDigest and writes the digest as lowercase hex,
 * two digits per byte.
 */
package com.priroria.framework.helpers;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 and SHA-1 digests of UTF-8 text as lowercase hex.
 */
public class Hash {
    public static String md5(String text) {
        return digest("MD5", text);
    }

    public static String sha1(String text) {
        return digest("SHA-1", text);
    }

    private static String digest(String algorithm, String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                // %02x prints a byte as unsigned, so -1 gives "ff" and 10 gives "0a"; an MD5
                // result is 32 characters long and a SHA-1 result 40.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
