/*
 * Shows the track page of the main feed pager. It loads the "xz/subject/trace" endpoint in pages
 * of 10 through a MainFeedList, which calls back here for request parameters and data. sinceId is
 * the paging cursor: start and load-new parameters clear it, load-more sends the value saved from
 * the last response, and "-1" turns load-more off. On a start load a topic header card goes first
 * when it has topics. If a response has recommendations but no other cards, those recommendations
 * are kept and an empty-state view is shown. EventBus subscriptions reload the list on login or
 * ContextInitializer events and patch cached cards in place.
 */
package com.sina.weibo.xianzhi.mainfeed;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.api.CustomHeaderUrlRequest;
import com.sina.weibo.xianzhi.base.AutoPlayFeedFragment;
import com.sina.weibo.xianzhi.base.BaseFeedList;
import com.sina.weibo.xianzhi.base.BaseFragment;
import com.sina.weibo.xianzhi.card.BaseCardView;
import com.sina.weibo.xianzhi.card.CardTrackHeaderView;
import com.sina.weibo.xianzhi.card.info.CardData;
import com.sina.weibo.xianzhi.parser.CardParser;
import com.sina.weibo.xianzhi.model2.ContextInitializer;
import com.sina.weibo.xianzhi.sdk.activity.LoginChecker;
import com.sina.weibo.xianzhi.event.FeedSyncEvent;
import com.sina.weibo.xianzhi.event.UserInfoEvent;
import com.sina.weibo.xianzhi.sdk.model.BaseCardInfo;
import com.sina.weibo.xianzhi.sdk.model.MBlogCardInfo;
import com.sina.weibo.xianzhi.sdk.model.TopicCardInfo;
import com.sina.weibo.xianzhi.sdk.model.TopicTrackHeaderInfo;
import com.sina.weibo.xianzhi.sdk.network.base.NetError;
import com.sina.weibo.xianzhi.sdk.network.callbacks.ErrorListener;
import com.sina.weibo.xianzhi.sdk.network.callbacks.SuccessListener;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.sdk.widget.loading.LoadType;
import com.sina.weibo.xianzhi.sdk.widget.loading.LoadingInterface;
import com.sina.weibo.xianzhi.sdk.widget.loading.PageStyle;
import com.sina.weibo.xianzhi.login.dialog.LoginChoiceDialog;
import com.sina.weibo.xianzhi.view.CommonLoadMoreView;
import com.sina.weibo.xianzhi.view.widget.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class TrackFeedFragment extends AutoPlayFeedFragment implements BaseFeedList.Callbacks {

    private static final String TAG = TrackFeedFragment.class.getSimpleName();

    /**
     * Set in onAttach only when the activity implements OnActionListener; otherwise it stays null.
     */
    private BaseFragment.OnActionListener hostActivity;

    /**
     * Set only when the parent fragment is a MainFeedPagerFragment.
     */
    private MainFeedPagerFragment pagerHost;

    private SwipeRecyclerView recyclerView;
    private MainFeedList feedList;
    private MainFeedAdapter adapter;
    /**
     * Paging cursor sent as since_id. Empty means load from the start.
     */
    private String sinceId = "";

    /**
     * Empty-state panel, shown only when a response holds recommendations and no other cards.
     */
    private ScrollView emptyScrollView;
    private TextView emptyTextView;
    /**
     * Created at the end of onViewCreated; its pending messages are cleared in onDestroyView.
     */
    private Handler handler;

    // 推荐的话题信息流
    private ArrayList<BaseCardInfo> cardList = new ArrayList<>();

    /**
     * The argument bundle is empty.
     */
    public static TrackFeedFragment newInstance() {
        Bundle arguments = new Bundle();
        TrackFeedFragment fragment = new TrackFeedFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof BaseFragment.OnActionListener)
            hostActivity = (BaseFragment.OnActionListener) activity;
        // 获取父fragment
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof MainFeedPagerFragment)
            pagerHost = (MainFeedPagerFragment) parentFragment;
    }

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(activity, R.layout.da, null);
    }

    @Override
    public final void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        // 初始化列表
        feedList = (MainFeedList) rootView.findViewById(R.id.ib);
        emptyScrollView = (ScrollView) rootView.findViewById(R.id.cq);
        // Hidden until a response decides whether the empty state applies.
        emptyScrollView.setVisibility(View.GONE);
        emptyTextView = (TextView) rootView.findViewById(R.id.q9);
        recyclerView = feedList.getRecyclerView();
        // The feed type given here comes back as adapter.feedType when cards are rebuilt in
        // updateFeedCard.
        adapter = new MainFeedAdapter(activity, 4117);
        // setAdapter returns the list as a BaseFeedList for chaining. This local shadows the
        // field, so the code below uses this.feedList for the MainFeedList.
        BaseFeedList feedList = this.feedList.setAdapter(adapter);
        CommonLoadMoreView loadMoreView = new CommonLoadMoreView(getContext());
        loadMoreView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Sets up the load-more footer, pull-to-load and pull-to-reload, and the default loading
        // page. It then routes parameter and request callbacks and auto-play scrolling to this
        // fragment.
        feedList
                .setLoadMoreView(loadMoreView)
                .setCanLoadMore(true)
                .setCanPullToLoad(true)
                .setPullToReloadMode(true)
                .setLoadingView(PageStyle.PageDefault)
                .setCallbacks(this)
                .setAutoPlayOnScrollListener(this);
        // A logged-out user must log in first, and the template check runs only after a successful
        // login. A logged-in user goes straight to the check.
        emptyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (!LoginChecker.isLoggedIn()) {
                    LoginChoiceDialog.showWithListener(TrackFeedFragment.this.getActivity(), new LoginChoiceDialog.SuccessListener() {
                        @Override
                        public final void onSuccess() {
                            CardTrackHeaderView.checkIfJumpToTemplate();
                        }
                    });
                } else {
                    CardTrackHeaderView.checkIfJumpToTemplate();
                }
            }
        });

        // 设置加载状态的点击重试
        this.feedList.getLoadingView().setLoadingListener(new LoadingInterface.SimpleLoadingListener() {
            @Override
            public final void onLoadError() {
                // All three retry paths reload the whole list the same way, with null.
                TrackFeedFragment.this.feedList.reloadFeedList(null);
            }

            @Override
            public final void onNoDataClick() {
                TrackFeedFragment.this.feedList.reloadFeedList(null);
            }

            @Override
            public final void onNoNetClick() {
                TrackFeedFragment.this.feedList.reloadFeedList(null);
            }

            @Override
            public final void onStateChanged(LoadType state) {
                super.onStateChanged(state);
            }
        });
        // 开始加载数据
        this.feedList.startLoadData();
        // 注册EventBus
        EventBus.getDefault().register(this);
        // Created after EventBus registration; onDestroyView relies on it being non-null.
        handler = new Handler();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // 取消EventBus
        EventBus.getDefault().unregister(this);
        // Clears every queued message and callback, because the null token matches all of them.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Any ContextInitializer event reloads the list from the top.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLogoutEvent(ContextInitializer event) {
        this.feedList.loadNewFromTop(true, null);
    }

    /**
     * Only a login reloads the list; logged-out UserInfoEvents are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLoginEvent(UserInfoEvent event) {
        if (event.loggedIn) {
            // 登录时刷新数据
            this.feedList.loadNewFromTop(true, null);
        }
    }

    /**
     * Scans every adapter item and changes the cards whose id matches the event. The model is
     * always updated, but the view is rebuilt only when the index lies in the visible range.
     * Example: with rows 3 to 7 visible, a match at 5 is redrawn, while a match at 12 only has its
     * model changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateFeedCard(FeedSyncEvent event) {
        BaseCardInfo cardInfo;
        if (recyclerView != null) {
            int firstVisibleIndex = recyclerView.getFirstVisiblePosition();
            int lastVisibleIndex = recyclerView.getLastVisiblePosition();
            for (int index = 0; index < adapter.mItems.size(); index++) {
                cardInfo = (BaseCardInfo) adapter.mItems.get(index);
                switch (event.syncType) {
                    case LIKE_SYNC:
                        if (cardInfo instanceof MBlogCardInfo) {
                            MBlogCardInfo blogInfo = (MBlogCardInfo) cardInfo;
                            String feedMid = blogInfo.mid;
                            // An empty mid never matches, even when the event's feedId is empty
                            // too.
                            if (!TextUtils.isEmpty(feedMid) && TextUtils.equals(feedMid, event.feedId)) {
                                blogInfo.liked = event.forceSync;
                                blogInfo.attitudesCount = event.syncCount;
                                // The range check matters because findViewByPosition returns null
                                // for positions that are not laid out.
                                if (index >= firstVisibleIndex && index <= lastVisibleIndex)
                                    ((BaseCardView) recyclerView.getLayoutManager().findViewByPosition(index)).update(new CardData(blogInfo, index, adapter.feedType));
                            }
                        }
                        break;
                    // Topic cards are matched by cardId against event.userId. Both the followed
                    // flag and the push setting are taken from the event.
                    case FOLLOW_SYNC:
                        if (cardInfo instanceof TopicCardInfo) {
                            TopicCardInfo topicInfo = (TopicCardInfo) cardInfo;
                            String followId = topicInfo.cardId;
                            if (!TextUtils.isEmpty(followId) && TextUtils.equals(followId, event.userId)) {
                                topicInfo.followed = event.success;
                                topicInfo.pushNotice = event.pending;
                                if (index >= firstVisibleIndex && index <= lastVisibleIndex)
                                    ((BaseCardView) recyclerView.getLayoutManager().findViewByPosition(index)).update(new CardData(topicInfo, index, adapter.feedType));
                            }
                        }
                        break;
                    // Unlike FOLLOW_SYNC, only the push setting changes here.
                    case PUSH_SYNC:
                        if (cardInfo instanceof TopicCardInfo) {
                            TopicCardInfo topicInfo = (TopicCardInfo) cardInfo;
                            String followId = topicInfo.cardId;
                            if (!TextUtils.isEmpty(followId) && TextUtils.equals(followId, event.userId)) {
                                topicInfo.pushNotice = event.pending;
                                if (index >= firstVisibleIndex && index <= lastVisibleIndex)
                                    ((BaseCardView) recyclerView.getLayoutManager().findViewByPosition(index)).update(new CardData(topicInfo, index, adapter.feedType));
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Returns a pixel size: the dimension resource plus the status bar height.
     */
    @Override
    public final int getFirstVisiblePosition2() {
        return (int) (ResourceUtil.getDimension2(R.dimen.ei) + ScreenUtils.getStatusBarHeight(activity));
    }

    @Override
    public final int getLastVisiblePosition2() {
        // Returns a pixel size read from a dimension resource.
        return (int) ResourceUtil.getDimension2(R.dimen.dg);
    }

    @Override
    public final SwipeRecyclerView getRecyclerView2() {
        return feedList.getRecyclerView();
    }

    @Override
    public final HashMap<String, String> getStartLoadParams() {
        // A start load clears the cursor so the first page is requested.
        sinceId = "";
        return buildRequestParams();
    }

    @Override
    public final HashMap<String, String> getLoadNewParams() {
        // Load-new also clears the cursor and fetches from the top.
        sinceId = "";
        return buildRequestParams();
    }

    @Override
    public final HashMap<String, String> getLoadMoreParams() {
        // Load-more keeps the since_id saved from the previous response.
        return buildRequestParams();
    }

    @Override
    public final void requestData(final BaseFeedList.RequestType requestType, HashMap<String, String> params) {
        CustomHeaderUrlRequest request = new CustomHeaderUrlRequest("xz/subject/trace", params);
        request.execute(new SuccessListener() {
            @Override
            public final void onSuccess(Object result) {
                JSONObject data = (JSONObject) result;
                String logTag = TAG;
                data.toString();
                // 开始进行信息流数据的解析
                JSONObject descFeedData = data.optJSONObject("data");
                // A response without a "data" object is reported to the list as a data error.
                if (descFeedData == null) {
                    feedList.onLoadDataError(requestType, NetError.dataErrorDesc);
                } else {
                    // 保存since_id
                    sinceId = descFeedData.optString("since_id", "");
                    // "-1" marks the last page and stops further load-more. Any other value allows
                    // it.
                    if (TextUtils.equals(sinceId, "-1"))
                        feedList.setCanLoadMore(false);
                    else
                        feedList.setCanLoadMore(true);
                    List<BaseCardInfo> decodedCards = new ArrayList<>();
                    TopicTrackHeaderInfo topicTrackHeaderInfo = TopicTrackHeaderInfo.fromJson(descFeedData);
                    // The header card is added only on a start load and only when it has topics.
                    // Load-new and load-more responses skip it.
                    if (topicTrackHeaderInfo.topicList.size() > 0 && requestType == BaseFeedList.RequestType.TYPE_START_LOAD)
                        decodedCards.add(topicTrackHeaderInfo);
                    // Parsed feed cards follow the header when there is one.
                    decodedCards.addAll(CardParser.parseCards(descFeedData));

                    // 推荐信息流
                    ArrayList<BaseCardInfo> recommendCardList = CardParser.parseRecommendCards(descFeedData);
                    // Because an added header makes decodedCards non-empty, the empty view shows
                    // only when there is neither a header nor a feed card, yet recommendations
                    // exist.
                    if (recommendCardList.size() > 0 && decodedCards.size() == 0) {
                        cardList = recommendCardList;
                        // 没有关注内容时显示提示信息
                        emptyScrollView.setVisibility(View.VISIBLE);
                    } else {
                        emptyScrollView.setVisibility(View.GONE);
                    }

                    // Passes the cards on even when the list is empty, together with the request
                    // type so the list knows how to merge them.
                    feedList.onLoadDataOK(requestType, decodedCards);
                    String endTag = TAG;
                }
            }
        }, new ErrorListener() {
            @Override
            public final void onError(NetError error) {
                // Network errors pass their description to the list for the same request type.
                feedList.onLoadDataError(requestType, error.getErrorDesc());
                String logTag = TAG;
            }
        });
    }

    @Override
    public final void onReset() {
    }

    @Override
    public final void onFeedRefreshed() {
        // Calls made before the view is built are ignored.
        if (this.feedList != null)
            this.feedList.loadNewFromTop(true, null);
    }

    /**
     * Every request sends the current cursor, a page size of 10 and cache "0".
     */
    private HashMap<String, String> buildRequestParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("since_id", sinceId);
        params.put("count", Integer.toString(10));
        params.put("cache", "0");
        return params;
    }
}
