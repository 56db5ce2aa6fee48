/*
 * Runs the discover tab: onViewCreated sets up a MainFeedList with a DiscoverCardAdapter, a
 * load-more footer and a SearchBarView header, then starts the first load. The list calls the
 * BaseFeedList.Callbacks methods here for request parameters and for requestData. The sinceId
 * field is the paging cursor. Start and load-new clear it, each good response stores the server's
 * next since_id, and load-more sends that value back. EventBus handlers, registered at the end of
 * onViewCreated and removed in onDestroyView, reload the feed on login and logout and copy follow
 * changes into loaded topics.
 */
package com.sina.weibo.xianzhi.discover.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.api.CustomHashPathUrlRequest;
import com.sina.weibo.xianzhi.base.BaseFeedList;
import com.sina.weibo.xianzhi.base.BaseFragment;
import com.sina.weibo.xianzhi.card.BaseCardView;
import com.sina.weibo.xianzhi.card.info.CardData;
import com.sina.weibo.xianzhi.parser.CardParser;
import com.sina.weibo.xianzhi.discover.adapter.DiscoverCardAdapter;
import com.sina.weibo.xianzhi.discover.model.DiscoverCardInfo;
import com.sina.weibo.xianzhi.discover.view.SearchBarView;
import com.sina.weibo.xianzhi.mainfeed.MainFeedList;
import com.sina.weibo.xianzhi.model2.ContextInitializer;
import com.sina.weibo.xianzhi.event.FeedSyncEvent;
import com.sina.weibo.xianzhi.event.UserInfoEvent;
import com.sina.weibo.xianzhi.sdk.model.BaseCardInfo;
import com.sina.weibo.xianzhi.sdk.model.TopicCardInfo;
import com.sina.weibo.xianzhi.sdk.network.base.NetError;
import com.sina.weibo.xianzhi.sdk.network.callbacks.ErrorListener;
import com.sina.weibo.xianzhi.sdk.network.callbacks.SuccessListener;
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
import org.json.JSONObject;

public final class DiscoverFragment extends BaseFragment implements BaseFeedList.Callbacks {


    /**
     * Null until onViewCreated finds it in the inflated layout; every event handler and response
     * callback uses it.
     */
    private MainFeedList feedList;
    private DiscoverCardAdapter cardAdapter;


    /**
     * Kept so updateDiscoverCard can map adapter items to visible rows and views.
     */
    private SwipeRecyclerView recyclerView;


    /**
     * Gives the fragment an empty arguments Bundle; nothing here reads it.
     */
    public static DiscoverFragment newInstance() {

        Bundle args = new Bundle();
        DiscoverFragment btf = new DiscoverFragment();
        btf.setArguments(args);
        return btf;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // Inflates with a null root, so no layout params are taken from container; activity is
        // supplied by BaseFragment.
        return View.inflate(activity, R.layout.cs, null);
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);

        feedList = (MainFeedList) contentView.findViewById(R.id.browser_feedlist);

        recyclerView = feedList.getRecyclerView();

        cardAdapter = new DiscoverCardAdapter(activity);

        // setAdapter returns the BaseFeedList that the chained setup below configures.
        final BaseFeedList list = feedList.setAdapter(cardAdapter);
        CommonLoadMoreView loadMoreView = new CommonLoadMoreView(activity);
        loadMoreView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
        // The header takes list position 0, so each adapter item sits one position lower in the
        // RecyclerView; updateDiscoverCard depends on this offset.
        list.setLoadMoreView(loadMoreView).setCanLoadMore(true).setCanPullToLoad(true).setLoadingView
                (PageStyle.PageDefault).setCallbacks(this).setPullToReloadMode(true).setHeader(new SearchBarView(activity));

        // The no-data, no-network and load-error taps all do the same thing: a full reload with no
        // extra argument.
        feedList.getLoadingView().setLoadingListener(new LoadingInterface.SimpleLoadingListener() {
            @Override
            public void onNoDataClick() {
                feedList.reloadFeedList(null);
            }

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

        // Registered only after feedList and cardAdapter are set, because the handlers dereference
        // both; onDestroyView undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread for every ContextInitializer event and reloads from the top, which
     * resets sinceId through getLoadNewParams.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLogoutEvent(ContextInitializer event) {
        // refresh discover data
        feedList.loadNewFromTop(true, null);
    }

    /**
     * Reloads only when the event reports a login; other UserInfoEvent posts are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLoginEvent(UserInfoEvent event) {
        if (event.loggedIn) {
            // refresh discover data
            feedList.loadNewFromTop(true, null);
        }
    }


    /**
     * Copies a follow change into every matching topic of the loaded cards and redraws only the
     * cards now on screen. Off-screen cards show the new values when next bound, because the same
     * TopicCardInfo objects are changed. Events whose syncId equals this adapter's card type are
     * skipped. recyclerView is null until onViewCreated has run.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateDiscoverCard(FeedSyncEvent event) {
        if (event.syncId != cardAdapter.getCardType()) {
            if (recyclerView != null) {
                int first, last;
                first = recyclerView.getFirstVisiblePosition();
                last = recyclerView.getLastVisiblePosition();
                // Walks every loaded item, not only visible ones, so off-screen models also get
                // the new follow state.
                for (int i = 0; i < cardAdapter.mItems.size(); i++) {
                    BaseCardInfo tmpBaseCardInfo = (BaseCardInfo) cardAdapter.mItems.get(i);
                    switch (event.syncType) {
                        case FOLLOW_SYNC://关注状态同步
                            if (tmpBaseCardInfo instanceof DiscoverCardInfo) {
                                List<TopicCardInfo> list = ((DiscoverCardInfo) tmpBaseCardInfo).topicList;
                                for (int cardPos = 0; cardPos < list.size(); cardPos++) {
                                    TopicCardInfo cardInfo = list.get(cardPos);
                                    if (cardInfo != null) {
                                        String cardId = cardInfo.cardId;
                                        if (!TextUtils.isEmpty(cardId)) {
                                            // A topic matches when its non-empty cardId equals the
                                            // event's userId; every matching topic in every
                                            // section is updated.
                                            if (TextUtils.equals(cardId, event.userId)) {
                                                cardInfo.followed = event.success;
                                                cardInfo.pushNotice = event.pending;
                                                // list positions are shifted by one for the search bar header
                                                if (i + 1 >= first && i + 1 <= last) {
                                                    if (i + 1 < recyclerView.getTotalItemCount()) {
                                                        // findViewByPosition takes the list position (i +
                                                        // 1), but the CardData below gets the adapter index
                                                        // i.
                                                        BaseCardView cardView = (BaseCardView) recyclerView.getLayoutManager().findViewByPosition(i +
                                                                1);
                                                        cardView.update(new CardData(tmpBaseCardInfo, i, cardAdapter.getCardType()));
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    @Override
    public HashMap<String, String> getStartLoadParams() {
        // Clearing the cursor makes the first request ask for the first page.
        sinceId = "";
        return buildParams();
    }

    @Override
    public HashMap<String, String> getLoadNewParams() {
        // A pull-to-refresh starts again from the first page, like the initial load.
        sinceId = "";
        return buildParams();
    }

    @Override
    public HashMap<String, String> getLoadMoreParams() {
        // Keeps the since_id stored from the last good response, so the next page follows it.
        return buildParams();
    }

    /**
     * Paging cursor shared by the parameter builders and the response handler. A stored value of
     * "-1" makes the next response be treated as the end of the feed.
     */
    private String sinceId = "";

    private HashMap<String, String> buildParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("since_id", sinceId);
        new StringBuilder("since id:").append(sinceId);
        return params;
    }

    @Override
    public void requestData(final BaseFeedList.RequestType requestType, HashMap<String, String> params) {
        // Both callbacks report back to feedList with the same requestType, so the list knows
        // whether a reload or an append finished.
        new CustomHashPathUrlRequest("xz/discover/index", params).execute(new SuccessListener() {
            @Override
            public void onSuccess(Object response) {

                JSONObject json = (JSONObject) response;
                json.toString();
                java.util.List<BaseCardInfo> data = new ArrayList<BaseCardInfo>();
                // Checks the cursor saved by the previous response, before the one just received
                // is read. Example: once a response stores since_id "-1", the next load-more
                // receives an empty list and paging is turned off.
                if (TextUtils.equals(sinceId, "-1")) {
                    feedList.onLoadDataOK(requestType, data);

                    feedList.setCanLoadMore(false);
                } else {
                    // Load-more is turned back on first, so a reload after the end of the feed can
                    // page again.
                    feedList.setCanLoadMore(true);
                    JSONObject jsonData = json.optJSONObject("data");
                    if (jsonData == null) {
                        // A body without a data object is reported as a data error, and the cursor
                        // stays as it was.
                        feedList.onLoadDataError(requestType, NetError.dataErrorDesc);
                    } else {
                        // optString yields an empty string when since_id is absent, so the next
                        // load-more would ask for the first page again.
                        sinceId = jsonData.optString("since_id");
                        data = CardParser.parseDiscoverCards(jsonData);
                        feedList.onLoadDataOK(requestType, data);
                    }
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(NetError error) {
                feedList.onLoadDataError(requestType, error.getErrorDesc());
            }
        });
    }

    /**
     * Nothing needs resetting here; the cursor is cleared by the start and load-new parameter
     * methods.
     */
    @Override
    public void onReset() {

    }

    @Override
    public void refreshData() {
        // refreshData can be called before onViewCreated has set feedList.
        if (feedList != null) {
            feedList.loadNewFromTop(true, null);
        }
    }
}
