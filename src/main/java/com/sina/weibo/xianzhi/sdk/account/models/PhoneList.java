/*
 * Parses a JSON array string into Phone objects, one per object element, all in the constructor. A
 * JSON syntax error becomes a ParseException, and getLists returns the same list the constructor
 * filled.
 */
package com.sina.weibo.xianzhi.sdk.account.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The "phone_list" of a -1007 login reply: a JSON array of {"phone", "code"}.
 */
public class PhoneList {
    private final List<Phone> lists = new ArrayList<Phone>();

    public PhoneList(String json) throws ParseException {
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                // Elements that are not objects, such as numbers, strings or null, give null from
                // optJSONObject and are skipped rather than failing.
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    lists.add(new Phone(item));
                }
            }
        } catch (JSONException e) {
            throw new ParseException(e.getMessage());
        }
    }

    public List<Phone> getLists() {
        return lists;
    }
}
