package com.sina.push.exception;

import com.sina.push.response.ApiResponse;

/**
 * Thrown when an HTTP api of the push server answers with an error; carries that answer.
 */
public class PushApiException extends Exception {

    private final ApiResponse response;

    public PushApiException(ApiResponse response) {
        super("api error " + response.getCode() + ": " + response.getData());
        this.response = response;
    }

    public ApiResponse getResponse() {
        return response;
    }
}
