/*
 * Shows one channel's topic cards as a paged, pull-to-refresh list, filled from the
 * "xz/subject/channel" endpoint. The channel id comes from the fragment arguments in
 * createContentView. onViewCreated then wires the feed list with an adapter, a load-more footer
 * and this fragment as callbacks, and starts the first load. The three get*Params methods build
 * the request map, and requestData sends it. The sinceId field is the paging cursor they share
 * with the success callback: start and refresh clear it, each parsed response advances it, and
 * "-1" means no further pages.
 */
package com.sina.weibo.xianzhi.discover.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.base.BaseFeedList;
import com.sina.weibo.xianzhi.api.CustomStringUrlRequest;
import com.sina.weibo.xianzhi.discover.adapter.SlideSmallAdapter;
import com.sina.weibo.xianzhi.mainfeed.MainFeedList;
import com.sina.weibo.xianzhi.sdk.activity.BaseFragment;
import com.sina.weibo.xianzhi.sdk.model.BaseCardInfo;
import com.sina.weibo.xianzhi.sdk.model.TopicCardInfo;
import com.sina.weibo.xianzhi.sdk.network.base.NetError;
import com.sina.weibo.xianzhi.sdk.network.callbacks.ErrorListener;
import com.sina.weibo.xianzhi.sdk.network.callbacks.SuccessListener;
import com.sina.weibo.xianzhi.sdk.widget.loading.PageStyle;
import com.sina.weibo.xianzhi.view.CommonLoadMoreView;
import com.sina.weibo.xianzhi.view.widget.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Module : 发现  - 频道下 二级页
 */
public final class TopicChannelFragment extends BaseFragment implements BaseFeedList.Callbacks {

    private SlideSmallAdapter adapter;

    MainFeedList feedList;

    /**
     * Used when there are no arguments or no "channel_id" entry in them.
     */
    private String channelId = "top";

    /**
     * An empty value asks for the first page. A value of "-1" means the server reported no more
     * pages.
     */
    private String sinceId = "";

    private SwipeRecyclerView recyclerView;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(activity, R.layout.bq, null);
        Bundle bundle = getArguments();
        if(bundle != null) {
            this.channelId = bundle.getString("channel_id", "top");
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        feedList = (MainFeedList) view.findViewById(R.id.b0);

        recyclerView = feedList.getRecyclerView();

        // 下拉刷新时屏蔽列表触摸
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the event, so touches on the list are swallowed while a
                // refresh is running. If the swipe layout is null, touches pass through normally.
                return feedList.getmSwipeLayout() != null && feedList.getmSwipeLayout().isRefreshing();
            }
        });

        adapter = new SlideSmallAdapter(activity, 4103);

        BaseFeedList baseFeedList = feedList.setAdapter(adapter);
        CommonLoadMoreView loadMoreView = new CommonLoadMoreView(activity);
        loadMoreView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        baseFeedList.setLoadMoreView(loadMoreView)
                .setCanLoadMore(true)
                .setCanPullToLoad(true)
                .setPullToReloadMode(true)
                .setLoadingView(PageStyle.PageDefault)
                .setCallbacks(this);
        feedList.startLoadData();
    }


    @Override
    public HashMap<String, String> getStartLoadParams() {

        // A start load and a refresh both restart from the first page. A load-more keeps the
        // cursor that the last response stored.
        sinceId = "";
        return buildParams();
    }

    @Override
    public HashMap<String, String> getLoadNewParams() {

        sinceId = "";
        return buildParams();
    }

    @Override
    public HashMap<String, String> getLoadMoreParams() {

        return buildParams();
    }

    /**
     * Example: in channel "top", after a response with since_id 123, this gives {id=top,
     * since_id=123}.
     */
    private HashMap<String, String> buildParams() {

        HashMap<String, String> map = new HashMap<>();
        map.put("id", channelId);
        map.put("since_id", sinceId);
        return map;
    }

    @Override
    public void requestData(final BaseFeedList.RequestType requestType, HashMap<String, String> paramsData) {
        if(null != feedList) {
            // Paging is switched back on before every request. A response whose cursor is "-1"
            // turns it off again.
            feedList.setCanLoadMore(true);
        }

        // The callback runs later, after sinceId may have been overwritten. This snapshot ties the
        // end-of-list check to the cursor this request actually sent.
        final String requestSinceId = sinceId;
        CustomStringUrlRequest mRequest = new CustomStringUrlRequest("xz/subject/channel", paramsData);
        mRequest.execute(new SuccessListener() {
            @Override
            public void onSuccess(Object response) {
                JSONObject json = (JSONObject) response;
                json.toString();
                List<BaseCardInfo> cards = new ArrayList<>();
                // The cursor is the one captured when the request was sent.
                if(TextUtils.equals(requestSinceId, "-1")) {
                    // The end was already reached, so the body is not read. An empty page is
                    // reported, and load-more stays off.
                    feedList.onLoadDataOK(requestType, cards);
                    feedList.setCanLoadMore(false);
                } else {
                    JSONObject data = json.optJSONObject("data");
                    if(null == data) {
                        feedList.onLoadDataError(requestType, NetError.dataErrorDesc);
                    } else {
                        // optLong falls back to -1 when since_id is missing or not numeric, so a
                        // response without a cursor ends paging. Example: since_id 987 becomes
                        // "987", and the next load-more sends since_id=987.
                        sinceId = String.valueOf(data.optLong("since_id", -1));
                        if(TextUtils.equals(sinceId, "-1")) {
                            feedList.setCanLoadMore(false);
                        }
                        JSONArray cardList = data.optJSONArray("cardlist");
                        // Null entries are skipped. A missing or empty cardlist still reports
                        // success, with an empty list.
                        if(null != cardList && cardList.length() > 0) {
                            for(int i = 0; i < cardList.length(); i++) {

                                JSONObject cardObject = cardList.optJSONObject(i);
                                if(null != cardObject) {
                                    TopicCardInfo cardInfo = TopicCardInfo.fromJson(cardObject, 15);
                                    cards.add(cardInfo);
                                }
                            }
                        }
                        feedList.onLoadDataOK(requestType, cards);
                    }
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(NetError error) {
                // The request type is passed back with the error so the list can tell which kind
                // of load failed.
                feedList.onLoadDataError(requestType, error.getErrorDesc());
            }
        });
    }

    @Override
    public void onReset() {

    }
}
