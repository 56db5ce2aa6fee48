/*
 * Shows search results for a keyword in a paged feed list and fetches them through
 * SearchIndexRequest. search stores the keyword, resets the paging cursor and reloads the list;
 * the list then calls back here for params and requestData, and every params call builds the same
 * map from keyword, sinceId and, for guests, a guest uid. Each response stores the next since_id,
 * turns paging off at -1, parses cardlist into topic cards and hands them to the list. Follow-sync
 * events from the event bus update matching topic cards in place, and tagged requests are
 * cancelled on reset and stop.
 */
package com.sina.weibo.xianzhi.search;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.api.SearchIndexRequest;
import com.sina.weibo.xianzhi.base.BaseFeedList;
import com.sina.weibo.xianzhi.card.BaseCardView;
import com.sina.weibo.xianzhi.card.info.CardData;
import com.sina.weibo.xianzhi.discover.adapter.SlideSmallAdapter;
import com.sina.weibo.xianzhi.mainfeed.MainFeedList;
import com.sina.weibo.xianzhi.mainfeed.topic.TopicDetailActivity;
import com.sina.weibo.xianzhi.sdk.activity.LoginChecker;
import com.sina.weibo.xianzhi.event.FeedSyncEvent;
import com.sina.weibo.xianzhi.sdk.manager.GuestSession;
import com.sina.weibo.xianzhi.sdk.model.BaseCardInfo;
import com.sina.weibo.xianzhi.sdk.model.TopicCardInfo;
import com.sina.weibo.xianzhi.sdk.network.RequestManager;
import com.sina.weibo.xianzhi.sdk.network.base.NetError;
import com.sina.weibo.xianzhi.sdk.network.callbacks.ErrorListener;
import com.sina.weibo.xianzhi.sdk.network.callbacks.SuccessListener;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.sdk.widget.loading.LoadType;
import com.sina.weibo.xianzhi.sdk.widget.loading.LoadingInterface;
import com.sina.weibo.xianzhi.sdk.widget.loading.PageStyle;
import com.sina.weibo.xianzhi.view.CommonLoadMoreView;
import com.sina.weibo.xianzhi.view.widget.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultFragment extends SearchBaseFragment implements BaseFeedList.Callbacks {
    private static final String TAG = SearchResultFragment.class.getSimpleName();

    /**
     * Package-visible so SearchActivity can reset it when switching to results.
     */
    MainFeedList resultList;

    private SwipeRecyclerView recyclerView;

    /**
     * Paging cursor from the last response; search sets it back to empty for a first page.
     */
    private String sinceId = "";
    private String keyword = "";

    private SlideSmallAdapter adapter;
    private TextView emptyHint;

    public static SearchResultFragment newInstance() {
        Bundle args = new Bundle();
        SearchResultFragment fragment = new SearchResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(activity, R.layout.d5, null);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emptyHint = (TextView) view.findViewById(R.id.s7);
        adapter = new SlideSmallAdapter(activity, 4104);
        resultList = (MainFeedList) view.findViewById(R.id.lv);

        recyclerView = resultList.getRecyclerView();

        BaseFeedList list = resultList.setAdapter(adapter);
        // 设置加载更多View样式
        CommonLoadMoreView loadMoreView = new CommonLoadMoreView(activity);
        loadMoreView.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        // Load-more starts on and pull-to-load off; this fragment receives the list's param and
        // request callbacks.
        list.setLoadMoreView(loadMoreView).setCanLoadMore(true).setCanPullToLoad(false)
                .setLoadingView(PageStyle.PageDefault).setCallbacks(this);


        // Taps on the no-data, no-network and error states each just reload the list.
        resultList.getLoadingView().setNoDataInfo("还没有相关结果", "反馈给我们").setLoadingListener(new LoadingInterface.SimpleLoadingListener() {
            @Override
            public void onNoDataClick() {
                resultList.reloadFeedList(null);
            }

            @Override
            public void onNoNetClick() {
                resultList.reloadFeedList(null);
            }

            @Override
            public void onLoadError() {
                resultList.reloadFeedList(null);
            }

            @Override
            public void onStateChanged(LoadType loadType) {
                super.onStateChanged(loadType);
                // Reaching the no-data state opens the topic detail screen.
                if (loadType == LoadType.NoData) {
                    TopicDetailActivity.start(activity);
                }
            }

        });

        // Registered once the view exists and unregistered in onDestroyView, so updateSearchCard
        // runs while adapter and recyclerView are set.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Must run after onViewCreated, since it uses emptyHint and resultList. The loading view gets
     * bottom padding of a quarter of the content height, e.g. 400 px for 1600 px of content, which
     * requestData sets back to zero on success or error.
     */
    public void search(String keyword) {
        this.keyword = keyword;
        sinceId = "";
        emptyHint.setVisibility(View.VISIBLE);
        resultList.setVisibility(View.VISIBLE);
        resultList.reloadFeedList(null);
        resultList.getLoadingView().setPadding(0, 0, 0, ScreenUtils.getContentHeight(activity) / 4);
    }

    /**
     * 关注同步后更新界面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateSearchCard(final FeedSyncEvent event) {
        // Ignores events whose syncId equals this adapter's card type. For FOLLOW_SYNC, each topic
        // card whose non-empty id equals event.userId takes the followed and push-notice flags
        // from the event; only cards between the first and last visible positions are redrawn, and
        // the rest change in their data only.
        if (event.syncId != adapter.getCardType() && recyclerView != null) {
            final int fi = recyclerView.getFirstVisiblePosition();
            final int li = recyclerView.getLastVisiblePosition();

            for (int i = 0; i < adapter.mItems.size(); i++) {
                BaseCardInfo info = (BaseCardInfo) adapter.mItems.get(i);
                switch (event.syncType) {
                    case FOLLOW_SYNC:
                        if (info instanceof TopicCardInfo) {
                            TopicCardInfo topicCardInfo = (TopicCardInfo) info;
                            String id = topicCardInfo.cardId;
                            if (!TextUtils.isEmpty(id) && TextUtils.equals(id, event.userId)) {
                                topicCardInfo.followed = event.success;
                                topicCardInfo.pushNotice = event.pending;
                                if ((i >= fi && i <= li)) {
                                    BaseCardView card = (BaseCardView)
                                    recyclerView.getLayoutManager().findViewByPosition(i);
                                    card.update(new CardData(topicCardInfo, i, adapter.getCardType()));
                                }
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * All three load kinds send identical params, so the page requested depends on sinceId alone.
     */
    @Override
    public HashMap<String, String> getStartLoadParams() {
        return buildParams();
    }

    @Override
    public HashMap<String, String> getLoadNewParams() {
        return buildParams();
    }

    @Override
    public HashMap<String, String> getLoadMoreParams() {
        return buildParams();
    }

    @Override
    public void requestData(final BaseFeedList.RequestType type, final HashMap<String, String> params) {
        // Tagged with TAG so onReset and onStop can cancel it.
        SearchIndexRequest request = new SearchIndexRequest(params);

        request.execute(TAG, new SuccessListener<JSONObject>() {

            @Override
            public void onSuccess(JSONObject response) {

                JSONObject data = response.optJSONObject("data");
                if (data == null) {
                    resultList.onLoadDataError(type, NetError.dataErrorDesc);
                } else {
                    // Stored before cardlist is checked, so the cursor advances even when that
                    // response's cards are missing. A since_id of -1 turns load-more off; any
                    // other value, including a missing one read as empty, turns it back on.
                    sinceId = data.optString("since_id");
                    if (TextUtils.equals(sinceId, "-1")) {
                        resultList.setCanLoadMore(false);
                    } else {
                        resultList.setCanLoadMore(true);
                    }
                    JSONArray cards = data.optJSONArray("cardlist");
                    if (cards == null) {
                        resultList.onLoadDataError(type, NetError.dataErrorDesc);
                    } else {
                        List<BaseCardInfo> cardInfos = new ArrayList<>();
                        if (cards.length() > 0) {
                            for (int i = 0; i < cards.length(); i++) {
                                JSONObject item = cards.optJSONObject(i);
                                // Null entries are skipped; every other entry is parsed as a topic
                                // card.
                                if (item != null) {
                                    TopicCardInfo parseTopicJson = TopicCardInfo.fromJson(item, 15);
                                    cardInfos.add(parseTopicJson);
                                }
                            }
                        }
                        // Removes the padding search added before the cards reach the list.
                        resultList.getLoadingView().setPadding(0, 0, 0, 0);
                        resultList.onLoadDataOK(type, cardInfos);
                    }
                }
            }

        }, new ErrorListener() {

            @Override
            public void onError(NetError e) {
                // On a network error the hint is hidden and the shown results are cleared before
                // the list enters its error state.
                resultList.getLoadingView().setPadding(0, 0, 0, 0);
                emptyHint.setVisibility(View.INVISIBLE);
                resultList.getAdapter().mItems.clear();
                resultList.getAdapter().notifyDataSetChanged();
                resultList.onLoadDataError(type, e.getErrorDesc());
            }

        });
    }

    @Override
    public void onReset() {
        RequestManager.getInstance();
        // Cancels every request sent under this fragment's TAG.
        RequestManager.cancelAll(TAG);
    }

    @Override
    public final void onStop() {
        super.onStop();
        RequestManager.getInstance();
        RequestManager.cancelAll(TAG);
    }

    /**
     * Logged-in users send only since_id and keyword; guests also send a guest uid. A null keyword
     * becomes an empty string, so keyword is always present. Example: a guest searching "x" on the
     * first page sends uid, since_id "" and keyword "x".
     */
    private HashMap<String, String> buildParams(){
        HashMap<String, String> params = new HashMap<>();
        if (!LoginChecker.isLoggedIn()) {
            params.put("uid", GuestSession.getGuestUid(activity));
        }
        if (keyword == null){
            keyword = "";
        }
        params.put("since_id", sinceId);
        params.put("keyword",keyword);
        return params;
    }
}
