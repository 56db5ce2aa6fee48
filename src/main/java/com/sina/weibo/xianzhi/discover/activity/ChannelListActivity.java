/*
 * Builds the screen in code (title bar, scrollable tabs, pager) and fills the pager with channels
 * fetched page by page. Each successful reply appends its channels to the adapter's list,
 * refreshes the tabs, jumps to the requested channel when it is on that page, and requests the
 * next page from the returned since_id, so pages arrive and are appended one after another.
 */
package com.sina.weibo.xianzhi.discover.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.api.CustomHashPathUrlRequest;
import com.sina.weibo.xianzhi.discover.adapter.ChannelPagerAdapter;
import com.sina.weibo.xianzhi.discover.model.ChannelInfo;
import com.sina.weibo.xianzhi.discover.model.DiscoverCardInfo;
import com.sina.weibo.xianzhi.parser.CardParser;
import com.sina.weibo.xianzhi.sdk.activity.BaseActivity;
import com.sina.weibo.xianzhi.sdk.model.BaseCardInfo;
import com.sina.weibo.xianzhi.sdk.network.base.NetError;
import com.sina.weibo.xianzhi.sdk.network.callbacks.ErrorListener;
import com.sina.weibo.xianzhi.sdk.network.callbacks.SuccessListener;
import com.sina.weibo.xianzhi.sdk.util.CustomToast;
import com.sina.weibo.xianzhi.sdk.widget.title.GeneralTitleView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

/**
 * Module : 发现 - 频道列表。The channels are the discover cards (name, id) of xz/discover/index;
 * all pages of them, each page a TopicChannelFragment; the page of the extra "channelid" is selected.
 */
public class ChannelListActivity extends BaseActivity {

    private ChannelPagerAdapter adapter;
    private ViewPager viewPager;
    private String channelId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        channelId = getIntent().getStringExtra("channelid");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        GeneralTitleView titleView = new GeneralTitleView(this);
        titleView.setBackBtnImageResource(R.drawable.h4);
        titleView.setTitleName("频道");
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.ei)));
        TabLayout tabLayout = new TabLayout(this);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        root.addView(tabLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        viewPager = new ViewPager(this);
        // A ViewPager showing fragment pages needs a view id for the fragment manager to attach
        // them to.
        viewPager.setId(View.generateViewId());
        // The title bar takes the fixed height of dimension ei; the pager gets the remaining
        // height through zero height and weight 1.
        root.addView(viewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        adapter = new ChannelPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Linking after the adapter is set lets the tabs take their titles from it and follow its
        // data changes.
        tabLayout.setupWithViewPager(viewPager);
        // An empty since_id asks for the first page.
        loadChannels("");
    }

    /** One page of discover cards; the next page follows until since_id is "-1". */
    private void loadChannels(final String sinceId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("since_id", sinceId);
        new CustomHashPathUrlRequest("xz/discover/index", params).execute(new SuccessListener() {
            @Override
            public void onSuccess(Object response) {
                // A reply without a data object, or one arriving after the activity began to
                // finish, is dropped, which also ends the paging.
                JSONObject data = response == null ? null : ((JSONObject) response).optJSONObject("data");
                if (data == null || isFinishing()) {
                    return;
                }
                List<BaseCardInfo> cards = CardParser.parseDiscoverCards(data);
                int selected = -1;
                for (BaseCardInfo card : cards) {
                    // Only discover cards with a non-empty id become channels; other card kinds
                    // are skipped.
                    if (card instanceof DiscoverCardInfo && !TextUtils.isEmpty(((DiscoverCardInfo) card).id)) {
                        ChannelInfo channel = new ChannelInfo();
                        channel.id = ((DiscoverCardInfo) card).id;
                        channel.name = ((DiscoverCardInfo) card).name;
                        if (TextUtils.equals(channel.id, channelId)) {
                            // The index is taken before adding, so it is the new channel's
                            // position in the whole list, e.g. 5 if five channels came from
                            // earlier pages.
                            selected = adapter.channels.size();
                        }
                        adapter.channels.add(channel);
                    }
                }
                adapter.notifyDataSetChanged();
                if (selected >= 0) {
                    // Jumps without animation; if the id matches on several pages, the last match
                    // wins.
                    viewPager.setCurrentItem(selected, false);
                }
                String next = data.optString("since_id");
                // Paging stops on an empty or "-1" since_id.
                if (!TextUtils.isEmpty(next) && !TextUtils.equals(next, "-1")) {
                    loadChannels(next);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(NetError error) {
                // A failed page ends the paging; the channels already added stay.
                CustomToast.showFailedToast(activity, error.getErrorDesc());
            }
        });
    }
}
