package com.sina.push.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One line of the push log: its log type ("mpslog" or "gdlog", each switched by the command log
 * flag), its action and its fields, written as JSON with the action under "act".
 */
public class LogRecord {

    private final String logType;
    private final String act;
    private final Map<String, Object> fields = new LinkedHashMap<String, Object>();

    public LogRecord(String logType, String act) {
        this.logType = logType;
        this.act = act;
        fields.put("time", System.currentTimeMillis());
    }

    public LogRecord put(String key, Object value) {
        fields.put(key, value);
        return this;
    }

    public String getLogType() {
        return logType;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("act", act);
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            json.put(field.getKey(), field.getValue());
        }
        return json;
    }

    @Override
    public String toString() {
        return "LogRecord [type=" + logType + ", act=" + act + ", fields=" + fields + "]";
    }
}
