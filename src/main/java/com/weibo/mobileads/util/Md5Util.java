/*
 * Hashes a string with MD5 and returns the digest as 32 upper-case hex digits.
 */
package com.weibo.mobileads.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Util {

    /**
     * 对指定字符串使用md5加密
     * 
     * @param string 待加密字符串
     * @return 加密完成的字符串
     */
    public static String md5(String string) {
        // Null or empty input is returned unchanged, not hashed.
        if (string == null || string.length() <= 0) {
            return string;
        }
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so non-ASCII input is hashed as
            // encoded by that charset.
            byte[] data = string.getBytes();
            md5.update(data, 0, data.length);
            // Signum 1 keeps the digest positive. %032X left-pads with zeros, so a digest whose
            // first byte is 0x00 still gives 32 characters.
            BigInteger hash = new BigInteger(1, md5.digest());
            return String.format("%032X", hash);
        } catch (NoSuchAlgorithmException e) {
            return string.substring(0, 32);
        }
    }
}
