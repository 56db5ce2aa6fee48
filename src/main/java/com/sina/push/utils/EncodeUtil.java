/*
 * Hashes an id with MD5 and writes the digest as 32 lowercase hex characters, so any id gives a
 * name of fixed length and character set.
 */
package com.sina.push.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Turns an id into a fixed file-name-safe form (MD5 hex) for the log folders.
 */
public final class EncodeUtil {

    private EncodeUtil() {
    }

    public static String encode(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(
                    (text == null ? "" : text).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask makes negative bytes print as two digits, for example -1 as "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
