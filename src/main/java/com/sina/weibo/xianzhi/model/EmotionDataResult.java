package com.sina.weibo.xianzhi.model;

import com.sina.weibo.xianzhi.emotion.Emotion;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoticon list of xz/multimedia/emoticons: is_new tells a new server version, list holds the
 * emoticons; emotionSrc keeps the list's JSON to be saved as emotion.json.
 */
public class EmotionDataResult {

    public boolean isNew;
    public List<Emotion> emotionList = new ArrayList<Emotion>();
    public String emotionSrc;

    public EmotionDataResult(JSONObject data) {
        if (data == null) {
            return;
        }
        isNew = data.optBoolean("is_new", false);
        JSONArray list = data.optJSONArray("list");
        if (list != null) {
            emotionSrc = list.toString();
            for (int i = 0; i < list.length(); i++) {
                JSONObject obj = list.optJSONObject(i);
                if (obj != null) {
                    emotionList.add(new Emotion(obj));
                }
            }
        }
    }
}
