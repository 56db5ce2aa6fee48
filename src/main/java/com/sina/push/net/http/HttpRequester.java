/*
 * Sends a POST whose parameters are encoded into the URL query and whose body is given as bytes,
 * then reads the whole reply as UTF-8 text. Success and error replies are both returned as text
 * instead of thrown, and once opened the connection is disconnected in every outcome.
 */
package com.sina.push.net.http;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP calls of the push SDK: the parameters go in the query string.
 */
public final class HttpRequester {

    /**
     * Used for both connecting and reading, in milliseconds: 20000 is 20 seconds.
     */
    private static final int TIMEOUT = 20000;

    private HttpRequester() {
    }

    /**
     * POSTs the body to url with the parameters in the query; returns the reply text. A reply
     * status of 400 and above still returns its text, for ResponseParser.checkError.
     */
    public static String post(String url, Bundle params, byte[] body, Context context)
            throws IOException {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (params != null) {
            for (String key : params.keySet()) {
                Object value = params.get(key);
                // Null values are skipped; others go through String.valueOf, so an int 5 becomes
                // "5".
                if (value != null) {
                    builder.appendQueryParameter(key, String.valueOf(value));
                }
            }
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(builder.build().toString())
                .openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            try {
                // A null body sends zero bytes, still as a POST.
                out.write(body == null ? new byte[0] : body);
            } finally {
                out.close();
            }
            // getInputStream throws for statuses of 400 and up, so the error stream is read
            // instead; it may be null when the reply has no body.
            InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream()
                    : conn.getInputStream();
            if (in == null) {
                // No reply body gives an empty string, not null.
                return "";
            }
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                return new String(bytes.toByteArray(), "UTF-8");
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }
}
