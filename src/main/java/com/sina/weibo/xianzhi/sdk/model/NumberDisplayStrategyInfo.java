/*
 * Number-display rule filled in place by readFromJson. Each call overwrites all three fields, and
 * absent keys become 0 or an empty string.
 */
package com.sina.weibo.xianzhi.sdk.model;

import java.io.Serializable;

import org.json.JSONObject;

public class NumberDisplayStrategyInfo implements Serializable {

    public int applySceneFlag;
    public int displayMinNumber;
    public String displayText;

    public final void readFromJson(JSONObject json) {
        applySceneFlag = json.optInt("apply_scenario_flag");
        displayMinNumber = json.optInt("display_text_min_number");
        displayText = json.optString("display_text");
    }

}
