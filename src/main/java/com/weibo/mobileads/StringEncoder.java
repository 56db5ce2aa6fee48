/*
 * Static string helpers: UTF-8 URL encoding and a 32-digit lowercase hex MD5.
 */
package com.weibo.mobileads;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class StringEncoder {

    /**
     * Encode the url
     * @param str original string
     * @return encoded string
     */
    public static String urlEncode(String str){
        try {
            // Null and encoding failure both give "", so callers never receive null.
            return str == null ? "" : URLEncoder.encode(str, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * Compute MD5 value
     * @param str original string
     * @return MD5 value
     */
    public static String md5(String str){
        // Null and empty input come back unchanged rather than hashed.
        if(str==null || "".equals(str)) return str;
        try {
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input hashes according to
            // that charset.
            digest.update(str.getBytes());
            // BigInteger with signum 1 treats the digest as positive but drops leading zero
            // digits; if the digest starts with byte 0x0a the hex has 31 characters and the loop
            // adds one "0".
            String md5 = new BigInteger(1, digest.digest()).toString(16);
            while(md5.length() < 32){
                md5 = "0" + md5;
            }
            return  md5;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // If MD5 is unavailable the input is returned unchanged.
        return str;
    }

}
