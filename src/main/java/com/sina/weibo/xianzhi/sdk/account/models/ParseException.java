/*
 * Checked exception that carries only a detail message, with no cause attached.
 */
package com.sina.weibo.xianzhi.sdk.account.models;

public class ParseException extends Exception {

    public ParseException(String detailMessage) {
        super(detailMessage);
    }

}
