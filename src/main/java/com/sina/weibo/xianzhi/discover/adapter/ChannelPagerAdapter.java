/*
 * Serves one TopicChannelFragment per entry in the public channels list, passing that channel's id
 * as its "channel_id" argument and using channel names as page titles. The page count always
 * equals channels.size().
 */
package com.sina.weibo.xianzhi.discover.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.sina.weibo.xianzhi.discover.activity.TopicChannelFragment;
import com.sina.weibo.xianzhi.discover.model.ChannelInfo;

import java.util.ArrayList;
import java.util.List;

public final class ChannelPagerAdapter extends FragmentStatePagerAdapter {
    public List<ChannelInfo> channels = new ArrayList<>();

    public ChannelPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public final Fragment getItem(int position) {
        TopicChannelFragment topicChannelFragment = new TopicChannelFragment();
        Bundle args = new Bundle();
        String channelId;
        // A position past the list or a null entry falls back to "top". For example, an empty list
        // with position 0 gives "top".
        channelId = (channels.size() > 0 && position < channels.size()) && channels.get(position) != null ? channels.get(position).id : "top";
        args.putString("channel_id", channelId);
        topicChannelFragment.setArguments(args);
        return topicChannelFragment;
    }

    @Override
    public final int getCount() {
        return channels.size();
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        // Uses the same bounds and null checks as getItem, but the fallback title is "none".
        return (channels.size() > 0 && position < channels.size()) && channels.get(position) != null ? channels.get(position).name : "none";
    }
}
