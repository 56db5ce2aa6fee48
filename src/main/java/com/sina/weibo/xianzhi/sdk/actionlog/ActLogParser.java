package com.sina.weibo.xianzhi.sdk.actionlog;

import java.util.Map;

/**
 * Reads an action log's extra string, "key:value|key:value", into a map in the order given.
 */
public final class ActLogParser {

    public static void parse(String extra, Map<String, String> meta) {
        for (String pair : extra.split("\\|")) {
            int index = pair.indexOf(':');
            if (index > 0) {
                meta.put(pair.substring(0, index), pair.substring(index + 1));
            }
        }
    }
}
