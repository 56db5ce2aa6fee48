// Stand-in for the sign-in SDK's com.sina.weibo.sdk.utils.Base64 (not served): standard Base64 decoding.
package com.sina.weibo.sdk.utils;

public class Base64 {
    public static byte[] decode(byte[] data) {
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }
}
