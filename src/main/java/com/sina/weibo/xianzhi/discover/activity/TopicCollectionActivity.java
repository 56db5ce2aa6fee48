/*
 * Shows one topic collection: a header with a cover image, title and summary, above a paged list
 * of topic cards from the "xz/subject/aggregation" endpoint. onCreate reads the card id and topic
 * URL from the intent and lays out the title bar, adding a status-bar strip when immersive mode is
 * supported. It then wires the feed list and the full-page loading view, starts the first load,
 * and registers on the default EventBus; onDestroy unregisters. Each successful response advances
 * the sinceId cursor, rebuilds the header, hands the parsed cards to the list, and installs a
 * scroll listener and a share handler. That listener fades the title bar in as the header scrolls
 * away. Follow events received through updateDiscoverCard patch matching cards in place.
 */
package com.sina.weibo.xianzhi.discover.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.base.BaseFeedList;
import com.sina.weibo.xianzhi.card.BaseCardView;
import com.sina.weibo.xianzhi.card.info.CardData;
import com.sina.weibo.xianzhi.api.CustomPathStringUrlRequest;
import com.sina.weibo.xianzhi.discover.adapter.ItemCollectionAdapter;
import com.sina.weibo.xianzhi.helper.ImageConfig;
import com.sina.weibo.xianzhi.mainfeed.MainFeedList;
import com.sina.weibo.xianzhi.sdk.activity.BaseActivity;
import com.sina.weibo.xianzhi.event.FeedSyncEvent;
import com.sina.weibo.xianzhi.sdk.manager.ImageManager;
import com.sina.weibo.xianzhi.sdk.immersive.StatusBarHelper;
import com.sina.weibo.xianzhi.sdk.model.BaseCardInfo;
import com.sina.weibo.xianzhi.sdk.model.TopicCardInfo;
import com.sina.weibo.xianzhi.sdk.model.TopicCollectionInfo;
import com.sina.weibo.xianzhi.sdk.network.base.NetError;
import com.sina.weibo.xianzhi.sdk.network.callbacks.ErrorListener;
import com.sina.weibo.xianzhi.sdk.network.callbacks.SuccessListener;
import com.sina.weibo.xianzhi.sdk.util.NetworkUtil;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.sdk.widget.dialog.ShareDialog;
import com.sina.weibo.xianzhi.sdk.widget.loading.LoadingInterface;
import com.sina.weibo.xianzhi.sdk.widget.loading.PageStyle;
import com.sina.weibo.xianzhi.sdk.widget.title.GeneralTitleView;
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

/**
 * Module : 发现 -  「专题」 二级页
 */
public class TopicCollectionActivity extends BaseActivity implements BaseFeedList.Callbacks {

    /**
     * Rebuilt from the "cardinfo" object of each successful response, and null when that object
     * yields nothing. The share button does nothing while this is null.
     */
    TopicCollectionInfo topicInfo;
    private ImageView coverImage;
    TextView titleText;
    private TextView summaryText;
    View headerView;


    GeneralTitleView titleView;

    private LoadingInterface loadingView;

    MainFeedList feedList;


    private ItemCollectionAdapter adapter;

    private String cardId;
    /**
     * Null until the first response arrives, and not sent by the start load. The value "-1" means
     * the server has no more pages.
     */
    private String sinceId;
    /**
     * Created only when immersive mode is supported. Its color follows the title bar between the
     * transparent and solid states.
     */
    View statusBarView;

    private List<BaseCardInfo> cards = new ArrayList<>();

    private SwipeRecyclerView recyclerView;

    private View rootView = null;

    /**
     * Used only to delay showing the no-network page.
     */
    private Handler handler = new Handler();
    String topicUrl;
    private static final float immersiveTitleHeight = ScreenUtils.dpToPx(176);

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = View.inflate(this, R.layout.af, null);
        setContentView(rootView);
        this.cardId = this.getIntent().getStringExtra("cardid");
        topicUrl = this.getIntent().getStringExtra("topic_url");
        // The strip is one status bar high. The title bar below is pushed down by the same height,
        // so the strip sits behind the status bar.
        if(isImmersive()) {
            ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
            statusBarView = new View(this);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getStatusBarHeight
                    (activity));
            contentView.addView(statusBarView, lp);
            statusBarView.setBackgroundColor(ResourceUtil.getColor2(R.color.fn));
        }

        titleView = (GeneralTitleView) findViewById(R.id.nd);
        loadingView = (LoadingInterface) findViewById(R.id.co);
        feedList = (MainFeedList) findViewById(R.id.ib);

        RelativeLayout.LayoutParams titleViewParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        titleViewParams.topMargin = isImmersive() ? ScreenUtils.getStatusBarHeight(activity) : 0;
        titleView.setLayoutParams(titleViewParams);

        titleView.setTitleRightImageSrc(R.drawable.gz);
        titleView.setBackBtnImageResource(R.drawable.h5);

        adapter = new ItemCollectionAdapter(activity);

        BaseFeedList baseFeedList = feedList.setAdapter(adapter);
        CommonLoadMoreView loadMoreView = new CommonLoadMoreView(activity);
        loadMoreView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        baseFeedList.setLoadMoreView(loadMoreView)
                .setCanLoadMore(true)
                .setCanPullToLoad(false)
                .setLoadingView(PageStyle.PageDefault)
                .setCallbacks(this);

        recyclerView = feedList.getRecyclerView();

        // Each retry path (no data, no network, load error) restarts the first load.
        loadingView.init(PageStyle.PageDefault, ScreenUtils.dpToPx(60));
        loadingView.setLoadingListener(new LoadingInterface.SimpleLoadingListener() {
            @Override
            public void onNoDataClick() {
                feedList.startLoadData();
            }

            @Override
            public void onNoNetClick() {
                feedList.startLoadData();
            }

            @Override
            public void onLoadError() {
                feedList.startLoadData();
            }
        });

        feedList.startLoadData();

        // This pairs with the unregister in onDestroy. The registration is what lets
        // updateDiscoverCard receive FeedSyncEvent posts.
        EventBus.getDefault().register(activity);
    }

    @Override
    public final boolean isImmersive2() {
        return false;
    }

    @Override
    public boolean isImmersive() {
        return StatusBarHelper.getInstance().isImmersiveSupported();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(activity);
    }


    /**
     * Runs on the main thread because it touches views. Each event is checked against every item
     * in the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateDiscoverCard(FeedSyncEvent feedMessage) {
        // Events carrying this sync id are dropped before any item is examined.
        if(feedMessage.syncId == 4115) {
            return;
        }
        // These are list positions, which count the header row.
        int first = recyclerView.getFirstVisiblePosition();
        int last = recyclerView.getLastVisiblePosition();
        for(int i = 0; i < adapter.mItems.size(); i++) {
            BaseCardInfo info = (BaseCardInfo) adapter.mItems.get(i);
            switch(feedMessage.syncType) {
                case FOLLOW_SYNC:
                    if(info instanceof TopicCardInfo) {
                        TopicCardInfo cardInfo = (TopicCardInfo) info;
                        // A card matches when its cardId equals the event's userId. Cards with an
                        // empty id never match.
                        if(!TextUtils.isEmpty(cardInfo.cardId) && TextUtils.equals(cardInfo.cardId, feedMessage.userId)) {
                            cardInfo.followed = feedMessage.success;
                            cardInfo.pushNotice = feedMessage.pending;
                            // Only cards on screen are redrawn now. Cards off screen only have
                            // their model fields changed.
                            if(i >= first && i <= last) {
                                // 列表第一项是头部，卡片位置需加 1
                                BaseCardView cardView = (BaseCardView) recyclerView.getLayoutManager().findViewByPosition(i + 1);
                                cardView.update(new CardData(cardInfo, i + 1, adapter.cardType));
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
    public final HashMap<String, String> getStartLoadParams() {
        HashMap<String, String> params = new HashMap<>();
        // The first page is requested by card id alone, with no cursor.
        params.put("cardid", this.cardId);
        return params;
    }

    @Override
    public final HashMap<String, String> getLoadNewParams() {
        return null;
    }

    @Override
    public final HashMap<String, String> getLoadMoreParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("cardid", this.cardId);
        // Load-more continues from the cursor stored by the last successful response.
        params.put("since_id", this.sinceId);
        return params;
    }

    @Override
    public final void requestData(final BaseFeedList.RequestType requestType, HashMap<String, String> paramsData) {
        // The full-page loading state starts on every request, including load-more. A success or a
        // failed load-more ends it.
        loadingView.startLoading();
        CustomPathStringUrlRequest mRequest = new CustomPathStringUrlRequest("xz/subject/aggregation", paramsData);
        mRequest.execute(new SuccessListener() {
            @Override
            public void onSuccess(Object response) {
                JSONObject json = (JSONObject) response;
                // A null response finishes the loading view and is reported to the list as a data
                // error.
                if(null == json) {
                    loadingView.onLoadSuccess();
                    feedList.onLoadDataError(requestType, NetError.dataErrorDesc);
                    return;
                }
                loadingView.onLoadSuccess();
                List<BaseCardInfo> cards = new ArrayList<>();

                // This checks the current field, not a snapshot. Once the cursor is "-1", any
                // later response reports an empty page and disables paging without being parsed.
                if(TextUtils.equals(sinceId, "-1")) {
                    feedList.onLoadDataOK(requestType, cards);
                    feedList.setCanLoadMore(false);
                } else {
                    JSONObject data = json.optJSONObject("data");
                    if(null == data) {
                        feedList.onLoadDataError(requestType, NetError.dataErrorDesc);
                    } else {
                        // A missing or non-numeric since_id gives -1, which stops further
                        // load-more.
                        sinceId = String.valueOf(data.optLong("since_id", -1));
                        if(TextUtils.equals(sinceId, "-1")) {
                            feedList.setCanLoadMore(false);
                        }
                        JSONObject cardinfo = data.optJSONObject("cardinfo");
                        // The header is rebuilt from every successful response, load-more pages
                        // included. When no topic info is parsed, null is passed to setHeader.
                        topicInfo = TopicCollectionInfo.fromJson(cardinfo);

                        if(null != topicInfo) {
                            headerView = LayoutInflater.from(activity).inflate(R.layout.eb, null);

                            coverImage = (ImageView) headerView.findViewById(R.id.fx);
                            ViewGroup.LayoutParams layoutParams = coverImage.getLayoutParams();
                            // The cover is 176dp tall when immersive and 156dp otherwise. The
                            // scroll math below subtracts the same values, so the two must change
                            // together.
                            layoutParams.height = isImmersive() ? ScreenUtils.dpToPx(176) : ScreenUtils.dpToPx(156);
                            coverImage.setLayoutParams(layoutParams);

                            titleText = (TextView) headerView.findViewById(R.id.sw);
                            summaryText = (TextView) headerView.findViewById(R.id.sv);
                            if(null != topicInfo.cover && null != topicInfo.cover.origin_url) {
                                ImageManager.getInstance().loadWithListener(activity, topicInfo.cover
                                        .origin_url, coverImage, ImageConfig.getInstance().getDefaultOptions());
                            }
                            titleText.setText(topicInfo.title);
                            summaryText.setText(topicInfo.summary);
                        } else {
                            headerView = null;
                        }
                        feedList.setHeader(headerView);

                        JSONArray cardList = data.optJSONArray("cardlist");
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

                        // A new listener is installed on every successful response. It reads the
                        // fields headerView, titleText and statusBarView, so it sees the most
                        // recent header.
                        feedList.setExtOnScrollListener(new BaseFeedList.ScrollListener() {
                            @Override
                            public void onScrollStateChanged(int scrollState) {

                            }

                            @Override
                            public void onScrolled(RecyclerView recyclerView, int dx, int dy, int overallYScroll) {

                                if(null != headerView){
                                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                                    int lastItem = linearLayoutManager.findFirstVisibleItemPosition();
                                    View view = linearLayoutManager.findViewByPosition(lastItem);
                                    // Estimates how far the top of the first visible item lies
                                    // below the list's top. It assumes the header is at position 0
                                    // and that every card is as tall as the first visible view.
                                    // Example: header 600px, first visible position 3, card height
                                    // 200px gives 600 + 2*200 = 1000.
                                    int firstItemHeight = headerView.getHeight() + (lastItem - 1) * view.getHeight();

                                    // Subtracting the view's top gives the scroll offset. Example:
                                    // with the view's top at -50, firstTop = 1000 + 50 = 1050.
                                    int firstTop = firstItemHeight - view.getTop();

                                    // Header pixels still on screen, which goes negative once the
                                    // header has scrolled off. Example: 600 - 1050 = -450.
                                    float heightSum = (float) headerView.getHeight() - firstTop;
                                    // The header height minus the cover height, that is, the
                                    // height of the text area under the cover. Example: a 600px
                                    // header with a 156dp cover (468px at density 3) gives 132.
                                    float coverHeight = headerView.getHeight() - (isImmersive() ? ScreenUtils.dpToPx(176) : ScreenUtils.dpToPx
                                            (156));
                                    // Alpha rises as heightSum falls. Example: title bar 150px,
                                    // status bar 75px, coverHeight 132, heightSum 300 gives (150 +
                                    // 75 + 132 - 300) / 150 = 0.38. Only the upper bound is
                                    // clamped.
                                    float alpha = (titleView.getHeight() + ScreenUtils.getStatusBarHeight(activity) + coverHeight - heightSum)
                                            / titleView.getHeight();
                                    if(alpha > 1) {
                                        alpha = 1;
                                    }
                                    // True once the visible header is shorter than the title bar,
                                    // status bar and text area together. The numerator of alpha is
                                    // then positive, so alpha lies in (0, 1] in this branch.
                                    // Otherwise the bar returns to its transparent state with the
                                    // light icons.
                                    if(heightSum < (coverHeight + titleView.getHeight() + ScreenUtils.getStatusBarHeight(activity))) {
                                        titleView.setBackgroundColor(ResourceUtil.getColor2(R.color.b));
                                        titleView.setTitleRightImageSrc(R.drawable.h_);
                                        titleView.setBackBtnImageResource(R.drawable.h4);
                                        titleView.setTitleBarBackgroundAlpha(alpha);
                                        titleView.setTitleViewAlpha(alpha);
                                        if(isImmersive()) {
                                            if(null != statusBarView ) {
                                                statusBarView.setBackgroundColor(ResourceUtil.getColor2(R.color.b));
                                                    if(null != statusBarView.getBackground()) {
                                                        // Alpha is scaled from 0..1 to the 0..255 drawable
                                                        // range, so the status strip fades in step with the
                                                        // title bar.
                                                        statusBarView.getBackground().setAlpha((int) (255 * alpha));
                                                    }
                                            }
                                        }
                                        // The bar's title slides up as it fades in. At alpha 0 it
                                        // is offset by the bar height minus the text size, and at
                                        // alpha 1 it sits at 0. Meanwhile the header title fades
                                        // out in the opposite direction.
                                        titleView.getTvTitleText().setY((1 - alpha) * (titleView.getHeight() - titleText.getTextSize()));
                                        titleText.setAlpha(1 - alpha);
                                    } else {
                                        titleView.setBackgroundColor(ResourceUtil.getColor2(R.color.fn));
                                        titleView.setTitleRightImageSrc(R.drawable.gz);
                                        titleView.setBackBtnImageResource(R.drawable.h5);
                                        titleView.setTitleBarBackgroundAlpha(0);
                                        titleView.setTitleViewAlpha(0);
                                        titleText.setAlpha(1);
                                        if(isImmersive()) {
                                            if(null != statusBarView ) {
                                                statusBarView.setBackgroundColor(ResourceUtil.getColor2(R.color.fn));
                                            }
                                        }
                                    }
                                }
                            }
                        });
                        // The bar title is set here but starts fully transparent. Only scrolling
                        // fades it in.
                        if(null != topicInfo) {
                            titleView.setTitleName(topicInfo.title);
                        }
                        // This resets the bar title to invisible after each response, until the
                        // next scroll event recomputes alpha.
                        titleView.setTitleViewAlpha(0);

                        titleView.getRightContainer().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(null == topicInfo) {
                                    return;
                                }
                                // The shared card carries the topic_url intent extra, which the
                                // response data does not provide.
                                topicInfo.topicUrl = topicUrl;
                                ShareDialog.createWithCard(activity, topicInfo).show();
                            }
                        });
                    }
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(NetError error) {
                // On failure the solid-bar icon variants are shown, even though the bar background
                // is not changed here.
                titleView.setTitleRightImageSrc(R.drawable.h_);
                titleView.setBackBtnImageResource(R.drawable.h4);
                feedList.onLoadDataError(requestType, error.getErrorDesc());
                // A failed load-more keeps the loaded rows; the list reports the error itself.
                if(requestType == BaseFeedList.RequestType.TYPE_LOAD_MORE) {
                    loadingView.onLoadSuccess();
                    return;
                }
                // When connected, a failed first load is shown as the no-data page. Its retry
                // restarts the load.
                if(NetworkUtil.isNetworkConnected(activity)) {
                    loadingView.onNoData();
                } else {
                    // 延迟显示无网络状态
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingView.onNoNet();
                        }
                    }, 200);
                }
            }
        });
    }

    @Override
    public final void onReset() {

    }
}
