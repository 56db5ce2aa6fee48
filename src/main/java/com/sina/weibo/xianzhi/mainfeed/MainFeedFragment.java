/*
 * Runs one tab of the main feed pager. It connects a MainFeedList to a MainFeedAdapter, builds
 * paging parameters, fetches cards over the network and passes the parsed results back to the
 * list. Tab 0 (where isListEmpty is true) calls the follow_list endpoint, pages by max_id and
 * min_id, and gets the bubble-showing event callback. Other tabs call hot_list, page by since_id,
 * and also get the follow-guide scroll listener. Bus events for login, logout and feed sync either
 * reload the list or patch cards in place. Helper classes in the package read and write its
 * package-private fields, such as scroll metrics, the refresh sound and the last bubble time.
 */
package com.sina.weibo.xianzhi.mainfeed;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.api.CustomHeaderUrlRequest;
import com.sina.weibo.xianzhi.base.AutoPlayFeedFragment;
import com.sina.weibo.xianzhi.base.BaseFeedList;
import com.sina.weibo.xianzhi.base.BaseFragment;
import com.sina.weibo.xianzhi.base.ItemState;
import com.sina.weibo.xianzhi.card.BaseCardView;
import com.sina.weibo.xianzhi.card.BaseWeiboCardView;
import com.sina.weibo.xianzhi.card.CardTopicFeedView;
import com.sina.weibo.xianzhi.card.info.CardData;
import com.sina.weibo.xianzhi.model2.ContextInitializer;
import com.sina.weibo.xianzhi.model2.ObserverHolder;
import com.sina.weibo.xianzhi.parser.CardParser;
import com.sina.weibo.xianzhi.event.FeedSyncEvent;
import com.sina.weibo.xianzhi.event.UserInfoEvent;
import com.sina.weibo.xianzhi.sdk.model.BaseCardInfo;
import com.sina.weibo.xianzhi.sdk.model.MBlogCardInfo;
import com.sina.weibo.xianzhi.sdk.model.TopicCardInfo;
import com.sina.weibo.xianzhi.sdk.network.base.NetError;
import com.sina.weibo.xianzhi.sdk.network.callbacks.ErrorListener;
import com.sina.weibo.xianzhi.sdk.network.callbacks.SuccessListener;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.sdk.widget.loading.LoadType;
import com.sina.weibo.xianzhi.sdk.widget.loading.LoadingInterface;
import com.sina.weibo.xianzhi.sdk.widget.loading.PageStyle;
import com.sina.weibo.xianzhi.view.CommonLoadMoreView;
import com.sina.weibo.xianzhi.view.widget.BubbleDialog;
import com.sina.weibo.xianzhi.view.widget.SwipeRecyclerView;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * The list calls back through BaseFeedList.Callbacks for request parameters and for requestData,
 * and then receives results through onLoadDataOK or onLoadDataError.
 */
public final class MainFeedFragment extends AutoPlayFeedFragment implements BaseFeedList.Callbacks {
    /**
     * Pager index read from the arguments in onAttach; 0 makes isListEmpty true, which switches
     * the endpoint, paging keys, adapter card type and page name.
     */
    private int tabPosition;

    /**
     * Sent as the cardids parameter, and set back to empty as soon as requestData has issued a
     * request, so any value held here goes out with one request only.
     */
    String cardIds;

    /**
     * Parent pager, passed to the activity with each onItemAction call; stays null when the
     * fragment is hosted elsewhere.
     */
    MainFeedPagerFragment parentFragment;

    MainFeedAdapter feedAdapter;
    SwipeRecyclerView recyclerView;
    MainFeedList feedList;

    /**
     * Paging cursors copied from the last response: sinceId is used by tabs other than 0, and
     * minId and maxId by tab 0; start and load-new requests reset all three.
     */
    private String sinceId = "";
    private long minId;
    private long maxId;
    /**
     * The last response's message field, shown by both refresh-finished callbacks through
     * PushNoticeView.
     */
    String message = "";

    BaseFragment.OnActionListener activityCallback;

    /**
     * Search-guide bubble built by MainFeedLoadCallbacksWithBubble; onDestroyView dismisses it if
     * it was ever set.
     */
    public BubbleDialog followGuideDialog;
    /**
     * Milliseconds of the previous refresh start on tab 0; the next refresh start compares against
     * it with a 5000 ms window.
     */
    long lastBubbleTime = 0;

    /**
     * Pixel distance from the top, computed by MainFeedScrollListener from itemMetrics and set
     * back to 0 when MainFeedLoadCallbacks finishes a refresh.
     */
    public int scrollOffset;
    /**
     * Keyed by adapter position, holding the top and height of the first visible child as it was
     * last seen; the scroll listener sums the heights to estimate scrollOffset.
     */
    SparseArray<ChildMetrics> itemMetrics = new SparseArray<>(0);
    /**
     * Position that was first visible at the previous onScrolled call, read before it is
     * overwritten.
     */
    int currentPosition = 0;
    /**
     * Cleared to 0 by onFeedRefreshed and by MainFeedLoadCallbacks.onRefreshFinished.
     */
    int pendingScroll = 0;

    /**
     * A topic card and the BaseWeiboCardView below it, chosen by the scroll listener as targets
     * for the follow-button guide; they keep their values across scrolls.
     */
    public BaseWeiboCardView followCardView = null;
    public CardTopicFeedView topicFeedCardView = null;

    /**
     * Sound id and pool set up in onViewCreated and played after refreshes when the sound setting
     * is on; onDestroyView releases the pool.
     */
    int refreshSoundId;
    SoundPool soundPool;

    /**
     * Created in onViewCreated; onDestroyView clears anything still queued on it.
     */
    private Handler handler;

    /**
     * The position is stored in the arguments bundle, which Android restores when it recreates the
     * fragment; onAttach reads it back.
     */
    public static MainFeedFragment newInstance(int position) {
        Bundle args = new Bundle();
        args.putInt("position", position);

        MainFeedFragment fragment = new MainFeedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both links are optional; if the activity or parent has another type, the field stays
        // null.
        if (activity instanceof BaseFragment.OnActionListener) {
            activityCallback = (BaseFragment.OnActionListener) activity;
        }

        Fragment parent = getParentFragment();
        if (parent instanceof MainFeedPagerFragment) {
            parentFragment = (MainFeedPagerFragment) parent;
        }

        // Reads the bundle set by newInstance; if the key is missing, getInt returns 0, which
        // selects tab 0 behaviour.
        tabPosition = getArguments().getInt("position");
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(activity, R.layout.ct, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        feedList = (MainFeedList) view.findViewById(R.id.ib);
        recyclerView = feedList.getRecyclerView();

        // The adapter card type depends on the tab: 4097 for tab 0 and 4098 for the others.
        int cardType = isListEmpty() ? 4097 : 4098;

        feedAdapter = new MainFeedAdapter(activity, cardType);
        BaseFeedList baseFeedList = feedList.setAdapter(feedAdapter);
        CommonLoadMoreView loadMoreView = new CommonLoadMoreView(getContext());
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the load-more footer spans the list
        // width.
        loadMoreView.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        baseFeedList.setLoadMoreView(loadMoreView)
                .setCanLoadMore(true)
                .setCanPullToLoad(true)
                .setLoadingView(PageStyle.PageDefault)
                .setCallbacks(this)
                .setAutoPlayOnScrollListener(this);

        // All three retry paths in the loading view (error, no network, no data) reload the list
        // in the same way.
        feedList.getLoadingView().setNoDataInfo("还没有关注主题", "去发现页看看")
                .setLoadingListener(new LoadingInterface.SimpleLoadingListener() {
                    @Override
                    public void onLoadError() {
                        feedList.reloadFeedList(null);
                    }

                    @Override
                    public void onNoNetClick() {
                        feedList.reloadFeedList(null);
                    }

                    @Override
                    public void onNoDataClick() {
                        feedList.reloadFeedList(null);
                    }

                    @Override
                    public void onStateChanged(LoadType loadType) {
                        super.onStateChanged(loadType);
                        // On an empty result, on any tab, the activity receives ItemState position
                        // 4097 with select_tab_position 1, along with the parent pager fragment.
                        if (loadType == LoadType.NoData) {
                            ItemState state = new ItemState();
                            state.position = 4097;
                            Bundle bundle = new Bundle();
                            bundle.putInt("select_tab_position", 1);
                            state.extras = bundle;
                            activityCallback.onItemAction(parentFragment, state);
                        }

                    }
                });

        feedList.startLoadData();

        // Registered here and unregistered in onDestroyView, so the subscriptions last only as
        // long as the view.
        EventBus.getDefault().register(this);
        handler = new Handler();

        // SoundPool.Builder exists only from API 21; older devices use the constructor with up to
        // 5 streams on the music stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool.Builder().build();
        } else {
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        }
        // SoundPool.load runs asynchronously; the returned id is what the refresh callbacks later
        // pass to play.
        refreshSoundId = soundPool.load(activity, R.raw.refresh, 1);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        EventBus.getDefault().unregister(this);
        // A null token removes every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null);

        if (followGuideDialog != null) {
            followGuideDialog.dismiss();
        }

        if (soundPool != null) {
            soundPool.release();
        }
    }

    /**
     * Both account events reload from the top with true as the first argument; a login event
     * reloads only when loggedIn is set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLogoutEvent(ContextInitializer event) {
        feedList.loadNewFromTop(true, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLoginEvent(UserInfoEvent event) {
        if (event.loggedIn) {
            feedList.loadNewFromTop(true, null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateFeedCard(FeedSyncEvent event) {
        // Skips events whose syncId equals this adapter's feedType, and skips them entirely before
        // the view exists.
        if (event.syncId == feedAdapter.feedType || recyclerView == null) return;
        // 更新可见的卡片
        int firstItem = recyclerView.getFirstVisiblePosition();
        int lastItem = recyclerView.getLastVisiblePosition();
        // Every matching item's model is patched, so cards that are off screen show the new state
        // when they are rebound; only positions between the first and last visible ones also get
        // their view updated directly.
        for (int i = 0; i < feedAdapter.mItems.size(); i++) {
            BaseCardInfo cardInfo = (BaseCardInfo) feedAdapter.mItems.get(i);
            switch (event.syncType) {
                case LIKE_SYNC:
                    if (cardInfo instanceof MBlogCardInfo) {
                        MBlogCardInfo mBlogCardInfo = (MBlogCardInfo) cardInfo;
                        String cardId = mBlogCardInfo.mid;
                        // Like sync matches MBlogCardInfo.mid against feedId, and an empty mid
                        // never matches; forceSync becomes the liked flag and syncCount the like
                        // count.
                        if (!TextUtils.isEmpty(cardId) && TextUtils.equals(cardId, event.feedId)) {
                            mBlogCardInfo.liked = event.forceSync;
                            mBlogCardInfo.attitudesCount = event.syncCount;
                            if (i >= firstItem && i <= lastItem) {
                                BaseCardView cardView = (BaseCardView) recyclerView.getLayoutManager().findViewByPosition(i);
                                CardData cardData = new CardData(mBlogCardInfo, i, feedAdapter.feedType);
                                cardView.update(cardData);
                            }
                        }
                    }
                    break;
                case FOLLOW_SYNC:
                    if (cardInfo instanceof TopicCardInfo) {
                        TopicCardInfo mBlogCardInfo = (TopicCardInfo) cardInfo;
                        String cardId = mBlogCardInfo.cardId;
                        // Follow sync matches TopicCardInfo.cardId against event.userId, then
                        // copies success into followed and pending into pushNotice.
                        if (!TextUtils.isEmpty(cardId) && TextUtils.equals(cardId, event.userId)) {
                            mBlogCardInfo.followed = event.success;
                            mBlogCardInfo.pushNotice = event.pending;
                            if (i >= firstItem && i <= lastItem) {
                                BaseCardView cardView = (BaseCardView) recyclerView.getLayoutManager().findViewByPosition(i);
                                CardData cardData = new CardData(mBlogCardInfo, i, feedAdapter.feedType);
                                cardView.update(cardData);
                            }
                        }
                    }
                    break;
                case PUSH_SYNC:
                    if (cardInfo instanceof TopicCardInfo) {
                        TopicCardInfo mBlogCardInfo = (TopicCardInfo) cardInfo;
                        String cardId = mBlogCardInfo.cardId;
                        if (!TextUtils.isEmpty(cardId) && TextUtils.equals(cardId, event.userId)) {
                            // Push sync copies only pending into pushNotice and leaves followed
                            // unchanged.
                            mBlogCardInfo.pushNotice = event.pending;
                            if (i >= firstItem && i <= lastItem) {
                                BaseCardView cardView = (BaseCardView) recyclerView.getLayoutManager().findViewByPosition(i);
                                CardData cardData = new CardData(mBlogCardInfo, i, feedAdapter.feedType);
                                cardView.update(cardData);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public int getFirstVisiblePosition2() {
        // Returns a pixel height, not a position: dimension ei plus the status bar height, used as
        // the top bound for auto-play.
        return (int) (ResourceUtil.getDimension2(R.dimen.ei) + ScreenUtils.getStatusBarHeight(activity));
    }

    @Override
    public int getLastVisiblePosition2() {
        // Also a pixel value, read from dimension dg.
        return (int) ResourceUtil.getDimension2(R.dimen.dg);
    }

    @Override
    public SwipeRecyclerView getRecyclerView2() {
        return feedList.getRecyclerView();
    }

    /**
     * Start and load-new clear all cursors so that the first page is requested; load-more keeps
     * them and continues from the last response.
     */
    @Override
    public HashMap<String, String> getStartLoadParams() {
        sinceId = "";
        minId = maxId = 0;
        return buildParams();
    }

    @Override
    public HashMap<String, String> getLoadNewParams() {
        sinceId = "";
        minId = maxId = 0;
        return buildParams();
    }

    @Override
    public HashMap<String, String> getLoadMoreParams() {
        return buildParams();
    }

    @Override
    public void requestData(final BaseFeedList.RequestType requestType,
                            HashMap<String, String> paramsMap) {
        // Tab 0 requests follow_list and other tabs request hot_list, both with the map built by
        // buildParams.
        String action = isListEmpty() ? "xz/follow_list" : "xz/hot_list";
        CustomHeaderUrlRequest request = new CustomHeaderUrlRequest(action, paramsMap);
        request.execute(new SuccessListener() {
            @Override
            public void onSuccess(Object result) {
                JSONObject response = (JSONObject) result;
                response.toString();
                JSONObject data = response.optJSONObject("data");
                if (data == null) {
                    feedList.onLoadDataError(requestType, NetError.dataErrorDesc);
                } else {
                    // If a field is missing, since_id and message become empty strings, so the
                    // next non-zero-tab request sends an empty since_id.
                    sinceId = data.optString("since_id", "");
                    message = data.optString("message", "");
                    // max_id is replaced only when the response contains it.
                    if (data.has("max_id")) {
                        maxId = data.optLong("max_id");
                    }
                    // min_id keeps the smallest value seen since the last reset. For example,
                    // minId 0 and a response of 500 gives 500; a later 300 gives 300, and a later
                    // 800 keeps 300.
                    if (data.has("min_id")) {
                        if (minId == 0)
                            minId = data.optLong("min_id");
                        else
                            minId = minId < data.optLong("min_id") ? minId : data.optLong("min_id");
                    }
                    List<BaseCardInfo> cardInfoList = CardParser.parseCards(data);
                    feedList.onLoadDataOK(requestType, cardInfoList);

                    // Each successful load installs a fresh ObserverHolder and event callback,
                    // replacing the previous ones; tabs other than 0 also get a new
                    // MainFeedScrollListener.
                    ObserverHolder holder = new ObserverHolder();
                    if (!isListEmpty()) {
                        feedList.setExtOnScrollListener(new MainFeedScrollListener(MainFeedFragment.this));
                        feedList.setEventCallback(new MainFeedLoadCallbacks(MainFeedFragment.this, holder));
                    } else {
                        feedList.setEventCallback(new MainFeedLoadCallbacksWithBubble(MainFeedFragment.this, holder));
                    }
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(NetError error) {
                // The error description is passed with the request type, just as the missing-data
                // case above passes dataErrorDesc.
                feedList.onLoadDataError(requestType, error.getErrorDesc());
            }
        });
        // Runs as soon as the request is issued, not when it completes.
        cardIds = "";
    }

    @Override
    public void onReset() {

    }

    @Override
    public void onFeedRefreshed() {
        // pendingScroll is cleared even when the view does not exist yet.
        pendingScroll = 0;
        // As in TrackFeedFragment: a link can ask the pager for this page before its view exists.
        if (feedList != null)
            feedList.loadNewFromTop(false, null);
    }

    /**
     * Depends only on tabPosition, not on how many items the adapter holds.
     */
    public boolean isListEmpty() {
        return tabPosition == 0;
    }

    /**
     * Tab 0 pages by max_id and min_id, other tabs by since_id, and every request also sends
     * cache=0 and cardids. For example, tab 0 right after a reset sends max_id=0, min_id=0,
     * cache=0, cardids="".
     */
    private HashMap<String, String> buildParams() {
        HashMap<String, String> params = new HashMap<>();
        if (isListEmpty()) {
            params.put("max_id", String.valueOf(maxId));
            params.put("min_id", String.valueOf(minId));
        } else {
            params.put("since_id", sinceId);
        }
        params.put("cache", "0");
        params.put("cardids", cardIds);
        return params;
    }

    @Override
    public String getPageName() {
        // Page identifier chosen by tab.
        return isListEmpty() ? "30000282" : "30000283";
    }

    /**
     * Mutable pixel top and height for one position; both start at 0, so a position that was never
     * recorded adds nothing to the scroll sum.
     */
    final class ChildMetrics {
        int top;
        int height;

        ChildMetrics() {
            this.top = 0;
            this.height = 0;
        }
    }
}
