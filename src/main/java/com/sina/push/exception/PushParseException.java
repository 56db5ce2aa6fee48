package com.sina.push.exception;

/**
 * Thrown when a received packet or reply cannot be parsed.
 */
public class PushParseException extends Exception {

    public PushParseException(String message) {
        super(message);
    }

    public PushParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
