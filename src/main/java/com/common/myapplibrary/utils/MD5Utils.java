/*
 * Hashes text with MD5 and returns the digest as a hex string.
 */
package com.common.myapplibrary.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {
    /**
     * MD5 of the UTF-8 text as 32 lower-case hex digits; null is hashed as "".
     */
    public static String MD5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : bytes) {
                // b & 0xff makes the byte an int in 0-255, so each of the 16 digest bytes gives
                // exactly two digits; for example -1 gives ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // The checked exception is rethrown unchecked, so MD5 keeps a signature without
            // throws.
            throw new IllegalStateException(e);
        }
    }
}
