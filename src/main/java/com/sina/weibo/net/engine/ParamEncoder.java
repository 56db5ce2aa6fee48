/*
 * Turns a Bundle of form fields into an application/x-www-form-urlencoded body stream, with
 * stringStream supplying the UTF-8 byte stream for the finished string.
 */
package com.sina.weibo.net.engine;

import android.os.Bundle;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Set;

public final class ParamEncoder {

    /**
     * Returns null for a null value. Otherwise it returns a stream over the UTF-8 bytes, falling
     * back to the platform default encoding if encoding fails.
     */
    public static InputStream stringStream(String value) {
        ByteArrayInputStream result;
        try {
            if (value != null) {
                result = new ByteArrayInputStream(value.getBytes("UTF-8"));
            } else {
                result = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = new ByteArrayInputStream(value.getBytes());
        }
        return (result);
    }

    /**
     * Return the form parameters name-value pairs URL-encoded as a stream of bytes
     * 
     * @return stream of the encoded key-value pairs, or null if parameters is null
     */
    public static InputStream encodeForm(Bundle parameters) {
        InputStream input = null;

        // Each key and value is URL-encoded as UTF-8, so spaces become '+', and the pairs are
        // joined as "k=v&...". A null value still emits "k=". For {a: "x y", b: null}, the result
        // is "a=x+y&b=" in the bundle's key order. An empty bundle yields a stream over an empty
        // string, not null.
        if (null != parameters) {
            StringBuilder outStringbBuilder = new StringBuilder();
            String keyList = null;
            Set<String> paramKeySet = parameters.keySet();
            String key, value;
            try {
                for (String str : paramKeySet) {
                    Object object = parameters.get(str);
                    if (null == object) {
                        key = URLEncoder.encode(str, "UTF-8");
                        value = URLEncoder.encode("", "UTF-8");
                        outStringbBuilder.append(key).append("=")
                                .append(value).append("&");
                        continue;
                    }
                    String tempValue = object.toString();
                    key = URLEncoder.encode(str, "UTF-8");
                    value = URLEncoder.encode(tempValue, "UTF-8");
                    outStringbBuilder.append(key).append("=")
                            .append(value).append("&");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                outStringbBuilder = new StringBuilder();
                for (String str : paramKeySet) {
                    value = parameters.get(str).toString();
                    key = URLEncoder.encode(str);
                    value = URLEncoder.encode(value);
                    outStringbBuilder.append(key).append("=")
                            .append(value).append("&");
                }
            }

            // Drops the trailing '&' left by the loop, and an empty builder gives "".
            if (outStringbBuilder.length() > 1) {
                keyList = outStringbBuilder
                        .subSequence(0, outStringbBuilder.length() - 1)
                        .toString();
            } else {
                keyList = "";
            }
            input = stringStream(keyList);
        }
        return input;
    }
}
