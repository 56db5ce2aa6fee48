/*
 * Shows a paged list of like notices. It uses the same request and NoticeInfo model as
 * CommentNoticeFragment, but with type "like", card type 23, and no header or reply bar.
 * createContentView only inflates; onViewCreated wires the list, registers this class as its
 * callbacks and starts loading. sinceId carries the cursor between pages, and each response turns
 * load-more on or off from it. The unread like count is cleared when the view is created and again
 * after every successful page.
 */
package com.sina.weibo.xianzhi.profile.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.api.UserMessageRequest;
import com.sina.weibo.xianzhi.base.BaseFeedList;
import com.sina.weibo.xianzhi.base.MainTabActivity;
import com.sina.weibo.xianzhi.mainfeed.MainFeedList;
import com.sina.weibo.xianzhi.profile.ProfileBaseActivity;
import com.sina.weibo.xianzhi.profile.UnreadCountManager;
import com.sina.weibo.xianzhi.profile.adapter.NoticeCardAdapter;
import com.sina.weibo.xianzhi.sdk.model.NoticeInfo;
import com.sina.weibo.xianzhi.sdk.network.base.NetError;
import com.sina.weibo.xianzhi.sdk.network.callbacks.ErrorListener;
import com.sina.weibo.xianzhi.sdk.network.callbacks.SuccessListener;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.sdk.widget.loading.LoadingInterface;
import com.sina.weibo.xianzhi.sdk.widget.loading.PageStyle;
import com.sina.weibo.xianzhi.sdk.widget.title.GeneralTitleView;
import com.sina.weibo.xianzhi.view.CommonLoadMoreView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LikeNoticeFragment extends ProfileBaseActivity implements BaseFeedList.Callbacks{

    private GeneralTitleView titleView;
    private MainFeedList feedList;
    private NoticeCardAdapter adapter;
    /**
     * Paging cursor sent as since_id: empty on start and refresh, otherwise the since_id of the
     * last successful response.
     */
    private String sinceId;

    public static LikeNoticeFragment newInstance() {
        return new LikeNoticeFragment();
    }

    @Override
    public void refreshData() {

    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; all lookups and wiring happen in onViewCreated on the returned
        // view.
        View vg = View.inflate(activity, R.layout.d0, null);
        return vg;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        feedList = (MainFeedList) view.findViewById(R.id.iy);
        titleView = (GeneralTitleView) view.findViewById(R.id.n9);
        // Pops this fragment through the host, so the host activity must be a MainTabActivity.
        titleView.getIvBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainTabActivity) activity).popFragment(LikeNoticeFragment.this);
            }
        });

        adapter = new NoticeCardAdapter(activity);
        BaseFeedList baseFeedList2 = feedList.setAdapter(adapter);
        CommonLoadMoreView loadMoreView = new CommonLoadMoreView(getContext());
        loadMoreView.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        // Same list setup as the comment screen; setCallbacks(this) routes parameter and request
        // calls here.
        baseFeedList2.setLoadMoreView(loadMoreView)
                .setCanLoadMore(true)
                .setCanPullToLoad(true)
                .setPullToReloadMode(true)
                .setLoadingView(PageStyle.PageDefault)
                .setCallbacks(this);
        // Every retry path (no network, no data, load error) reloads the whole list from the first
        // page.
        feedList.getLoadingView().setNoDataInfo(0, ResourceUtil.getString2(R.string.ek), "")
                .setLoadingListener(new LoadingInterface.SimpleLoadingListener() {

                    @Override
                    public void onNoNetClick() {
                        feedList.reloadFeedList(null);
                    }

                    @Override
                    public void onNoDataClick() {
                        feedList.reloadFeedList(null);
                    }

                    @Override
                    public void onLoadError() {
                        feedList.reloadFeedList(null);
                    }
                });
        // Starts the first page only after the adapter and callbacks are set.
        feedList.startLoadData();

        // Clears the unread like count as soon as the screen opens.
        UnreadCountManager.getInstance().clearAttitudeCount();
    }


    @Override
    public HashMap<String, String> getStartLoadParams() {
        // Clearing the cursor makes the first request send an empty since_id.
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
        // Reuses the cursor from the last successful response.
        return buildParams();
    }

    @Override
    public void onReset() {

    }

    @Override
    public void requestData(final BaseFeedList.RequestType requestType, HashMap<String, String> params) {
        UserMessageRequest request = new UserMessageRequest(params);
        request.execute(new SuccessListener() {

            @Override
            public void onSuccess(Object jsonResult) {
                JSONObject result = (JSONObject) jsonResult;
                final JSONObject data = result.optJSONObject("data");
                if (data == null) {
                    feedList.onLoadDataError(requestType, NetError.dataErrorDesc);
                } else {

                    // Load-more is set on both branches, so a refresh that returns a real cursor
                    // re-enables paging after an earlier "-1". A missing since_id becomes "",
                    // which keeps load-more on.
                    sinceId = data.optString("since_id", "");
                    if (TextUtils.equals(sinceId, "-1")) {
                        feedList.setCanLoadMore(false);
                    } else {
                        feedList.setCanLoadMore(true);
                    }
                    JSONArray messageArray = data.optJSONArray("messages");
                    // A response without a "messages" array counts as a data error, even though
                    // the cursor was already updated above.
                    if (messageArray == null) {
                        feedList.onLoadDataError(requestType, NetError.dataErrorDesc);
                        return;
                    }
                    List noticeInfos = new ArrayList<>();
                    // Non-object entries are skipped; an empty array still reports success with an
                    // empty page.
                    for (int i = 0; i < messageArray.length(); i++) {
                        JSONObject obj = messageArray.optJSONObject(i);
                        if (obj != null) {
                            NoticeInfo info = NoticeInfo.fromJson(obj);
                            // Card type 23 selects the like-notice rendering in the shared
                            // NoticeCardAdapter.
                            info.setCardType(23);
                            noticeInfos.add(info);
                        }
                    }
                    feedList.onLoadDataOK(requestType, noticeInfos);

                    String currentTag = tag;
                    // Clears the count again after each page, so it stays cleared while the list
                    // is being paged.
                    UnreadCountManager.getInstance().clearAttitudeCount();
                }

            }
        }, new ErrorListener() {
            @Override
            public void onError(NetError error) {
                feedList.onLoadDataError(requestType, error.getErrorDesc());
                String currentTag = tag;
            }
        });
    }

    /**
     * For example, after a response with since_id "300" a load-more sends {since_id: "300", type:
     * "like"}.
     */
    private HashMap<String, String> buildParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("since_id", sinceId);
        params.put("type", "like");
        return params;
    }
}
