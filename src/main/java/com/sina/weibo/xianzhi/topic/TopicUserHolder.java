/*
 * Static, process-wide list of TopicUser entries that any class can read or change.
 */
package com.sina.weibo.xianzhi.topic;

import com.sina.weibo.xianzhi.topic.model.TopicUser;

import java.util.ArrayList;

public final class TopicUserHolder {
    public static final ArrayList<TopicUser> users = new ArrayList<>();
}
