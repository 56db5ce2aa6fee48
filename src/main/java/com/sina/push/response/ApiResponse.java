package com.sina.push.response;

/**
 * Error answer of a push HTTP api: the error code and the raw reply.
 */
public class ApiResponse {

    private final int code;
    private final String data;

    public ApiResponse(int code, String data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }
}
