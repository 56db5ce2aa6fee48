/*
 * Parses the push server's JSON reply text with org.json. checkError throws PushApiException when
 * the reply holds "error_code", carrying both the code and the raw text. parseResult copies
 * result, gdid and conn_type into a PushResult and leaves null for any of these keys that is
 * absent. Both methods reject null or non-JSON text with PushParseException.
 */
package com.sina.push.parser;

import com.sina.push.exception.PushApiException;
import com.sina.push.exception.PushParseException;
import com.sina.push.response.ApiResponse;
import com.sina.push.response.PushResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the JSON replies of the push server: {"result":"1","gdid":..,"conn_type":..}, or
 * {"error_code":n,"error":..} on an error.
 */
public final class ResponseParser {

    private ResponseParser() {
    }

    public static void checkError(String reply) throws PushParseException, PushApiException {
        JSONObject json = toJson(reply);
        if (json.has("error_code")) {
            // optInt yields 0 when error_code cannot be read as a number, and the exception is
            // still thrown in that case.
            throw new PushApiException(new ApiResponse(json.optInt("error_code"), reply));
        }
    }

    public static PushResult parseResult(String reply) throws PushParseException {
        JSONObject json = toJson(reply);
        PushResult result = new PushResult();
        // The null fallback keeps a missing key as null rather than turning it into an empty
        // string.
        result.setResultCode(json.optString("result", null));
        result.setGdid(json.optString("gdid", null));
        result.setConnType(json.optString("conn_type", null));
        return result;
    }

    private static JSONObject toJson(String reply) throws PushParseException {
        if (reply == null) {
            throw new PushParseException("empty reply");
        }
        try {
            return new JSONObject(reply);
        } catch (JSONException e) {
            throw new PushParseException("not JSON: " + reply, e);
        }
    }
}
