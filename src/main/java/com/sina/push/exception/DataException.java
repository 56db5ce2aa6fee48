package com.sina.push.exception;

/**
 * Thrown when data on the push connection or the connection's parameters are not valid.
 */
public class DataException extends Exception {

    public DataException(String message) {
        super(message);
    }
}
