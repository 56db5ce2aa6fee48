/*
 * Loads the liked-content feed from the "xz/user/like" endpoint and shows it as ordinary feed
 * cards built by CardParser, with autoplay support from AutoPlayFeedFragment. onViewCreated wires
 * the list, registers this class as both load callbacks and autoplay scroll listener, and starts
 * the first load. The cursor starts at "0" rather than empty, and each response sets load-more
 * from it. After each successful page, scheduleAutoPlay runs on the new items. The two
 * *VisiblePosition2 overrides return pixel heights, not item positions, and are handed to the base
 * class.
 */
package com.sina.weibo.xianzhi.profile.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.api.CustomHeaderUrlRequest;
import com.sina.weibo.xianzhi.base.AutoPlayFeedFragment;
import com.sina.weibo.xianzhi.base.BaseFeedList;
import com.sina.weibo.xianzhi.base.MainTabActivity;
import com.sina.weibo.xianzhi.parser.CardParser;
import com.sina.weibo.xianzhi.mainfeed.MainFeedAdapter;
import com.sina.weibo.xianzhi.mainfeed.MainFeedList;
import com.sina.weibo.xianzhi.sdk.model.BaseCardInfo;
import com.sina.weibo.xianzhi.sdk.network.base.NetError;
import com.sina.weibo.xianzhi.sdk.network.callbacks.ErrorListener;
import com.sina.weibo.xianzhi.sdk.network.callbacks.SuccessListener;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.sdk.widget.loading.LoadingInterface;
import com.sina.weibo.xianzhi.sdk.widget.loading.PageStyle;
import com.sina.weibo.xianzhi.sdk.widget.title.GeneralTitleView;
import com.sina.weibo.xianzhi.view.CommonLoadMoreView;
import com.sina.weibo.xianzhi.view.widget.SwipeRecyclerView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public final class UserLikeFragment extends AutoPlayFeedFragment implements BaseFeedList.Callbacks {

    private GeneralTitleView titleView;
    private MainFeedList feedList;
    private MainFeedAdapter adapter;
    /**
     * Cursor for since_id: "0" on start and refresh, then the response's since_id; "-1" turns
     * load-more off.
     */
    private String sinceId = "0";
    private SwipeRecyclerView recyclerView;

    public static UserLikeFragment newInstance() {
        return new UserLikeFragment();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(activity, R.layout.d1, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = (GeneralTitleView) view.findViewById(R.id.n9);
        titleView.getIvBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainTabActivity) activity).popFragment(UserLikeFragment.this);
            }
        });
        feedList = (MainFeedList) view.findViewById(R.id.jt);
        recyclerView = feedList.getRecyclerView();
        adapter = new MainFeedAdapter(activity, 4101);
        BaseFeedList baseFeedList = feedList.setAdapter(adapter);
        CommonLoadMoreView loadMoreView = new CommonLoadMoreView(getContext());
        loadMoreView.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        // Besides the load callbacks, the fragment is registered as the autoplay scroll listener,
        // so scrolling feeds the autoplay logic in the base class.
        baseFeedList.setLoadMoreView(loadMoreView)
                .setCanLoadMore(true)
                .setCanPullToLoad(true)
                .setPullToReloadMode(true)
                .setLoadingView(PageStyle.PageDefault)
                .setCallbacks(this)
                .setAutoPlayOnScrollListener(this);
        // Only the no-network and load-error taps reload; unlike the notice screens, there is no
        // onNoDataClick override.
        feedList.getLoadingView().setNoDataInfo("还没有点赞的内容", null)
                .setLoadingListener(new LoadingInterface.SimpleLoadingListener() {

                    @Override
                    public void onNoNetClick() {
                        feedList.reloadFeedList(null);
                    }

                    @Override
                    public void onLoadError() {
                        feedList.reloadFeedList(null);
                    }
                });
        feedList.startLoadData();
    }

    @Override
    public int getFirstVisiblePosition2() {
        // Top inset in pixels: the dimension plus the status bar height, truncated after the sum.
        // For example, 144.6f + 72 gives 216.
        float topHeight = ResourceUtil.getDimension2(R.dimen.cy);
        int finalHeight = (int) (topHeight + ScreenUtils.getStatusBarHeight(activity));
        return finalHeight;
    }

    @Override
    public int getLastVisiblePosition2() {
        // Bottom inset in pixels; the cast drops the fraction, so 150.7f becomes 150.
        int lastHeight = (int) ResourceUtil.getDimension2(R.dimen.dg);
        return lastHeight;
    }

    @Override
    public SwipeRecyclerView getRecyclerView2() {
        return feedList.getRecyclerView();
    }

    @Override
    public boolean needsImmersivePadding() {
        return true;
    }

    /**
     * Resets the cursor to "0", so the first page and each refresh ask for the start of the feed.
     */
    @Override
    public HashMap<String, String> getStartLoadParams() {
        sinceId = "0";
        return buildParams();
    }

    @Override
    public HashMap<String, String> getLoadNewParams() {
        sinceId = "0";
        return buildParams();
    }

    @Override
    public HashMap<String, String> getLoadMoreParams() {
        // Sends the cursor from the last successful response.
        return buildParams();
    }

    @Override
    public void onReset() {

    }

    @Override
    public void requestData(final BaseFeedList.RequestType requestType, final HashMap<String, String> params) {
        // Only a missing "data" object counts as a data error; the rest of the response is handed
        // to CardParser.
        CustomHeaderUrlRequest request = new CustomHeaderUrlRequest("xz/user/like", params);
        request.execute(new SuccessListener() {

            @Override
            public void onSuccess(Object response) {
                JSONObject result = (JSONObject) response;
                result.toString();
                final JSONObject data = result.optJSONObject("data");
                if (data == null) {
                    feedList.onLoadDataError(requestType, NetError.dataErrorDesc);
                } else {
                    // optString without a default returns "" when since_id is absent. That value
                    // is not "-1", so load-more stays on, and the next load-more sends an empty
                    // since_id.
                    sinceId = data.optString("since_id");
                    if(TextUtils.equals(sinceId, "-1")) {
                        feedList.setCanLoadMore(false);
                    }else{
                        feedList.setCanLoadMore(true);
                    }

                    // Parses cards from the whole "data" object, not from one named array.
                    List<BaseCardInfo> cardInfos = CardParser.parseCards(data);
                    feedList.onLoadDataOK(requestType, cardInfos);
                    // Called after the list has the new cards, so autoplay can choose among them.
                    scheduleAutoPlay();
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(NetError error) {
                feedList.onLoadDataError(requestType, error.getErrorDesc());
            }
        });
    }

    private HashMap<String, String> buildParams() {
        HashMap<String, String> params = new HashMap<>();
        // Sent unchanged on every request, together with the fixed cache value "0".
        params.put("since_id", sinceId);
        params.put("cache", "0");
        return params;
    }
}
