/*
 * Plain serializable holder for a channel's name and id, read from JSON with optString, so absent
 * keys become empty strings.
 */
package com.sina.weibo.xianzhi.discover.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ChannelInfo implements Serializable {
    public String name;
    public String id;

    public static ChannelInfo parseFromJson(JSONObject channel){
        ChannelInfo channelInfo = new ChannelInfo();
        channelInfo.name = channel.optString("name");
        channelInfo.id = channel.optString("id");
        return channelInfo;
    }
}
