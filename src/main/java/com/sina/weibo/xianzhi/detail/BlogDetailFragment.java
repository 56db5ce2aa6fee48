/*
 * Shows one post with its comment thread: the post card sits at position 0 of the list and
 * comments follow it, paged from the comment-list endpoint through the feed list's callback hooks.
 * The arguments read in onAttach supply either a full post or only a mid and card id. In the
 * second case loadDetail first fetches the post, fills the title bar and comment bar, then calls
 * itself again to take the first path. That path puts the post in the list, waits for a layout,
 * then starts the comment load, which the list drives by calling the param getters and
 * requestData. Local broadcasts (registered from onResume to onPause) and EventBus events
 * (registered from onViewCreated to onDestroyView) feed replies, deletes, reload requests and like
 * syncs back into the list and the comment bar.
 */
package com.sina.weibo.xianzhi.detail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.api.CustomHashUrlGetRequest;
import com.sina.weibo.xianzhi.api.CustomMapStringUrlRequest;
import com.sina.weibo.xianzhi.api.MblogShowRequest;
import com.sina.weibo.xianzhi.base.AutoPlayFeedFragment;
import com.sina.weibo.xianzhi.base.BaseFeedList;
import com.sina.weibo.xianzhi.detail.adapter.CommentDetailAdapter;
import com.sina.weibo.xianzhi.detail.view.BlogDetailTitle;
import com.sina.weibo.xianzhi.detail.view.CommentResponseBar;
import com.sina.weibo.xianzhi.detail.view.StickyHeaderDecoration;
import com.sina.weibo.xianzhi.follow.FollowRequestFactory;
import com.sina.weibo.xianzhi.mainfeed.MainFeedList;
import com.sina.weibo.xianzhi.model2.EmptyConstants;
import com.sina.weibo.xianzhi.pushview.PushNoticeView;
import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.event.FeedSyncEvent;
import com.sina.weibo.xianzhi.sdk.model.BaseCardInfo;
import com.sina.weibo.xianzhi.sdk.model.CommentInfo;
import com.sina.weibo.xianzhi.sdk.model.CommentLoadingInfo;
import com.sina.weibo.xianzhi.sdk.model.MBlogCardInfo;
import com.sina.weibo.xianzhi.sdk.model.TopicCardInfo;
import com.sina.weibo.xianzhi.sdk.network.base.NetError;
import com.sina.weibo.xianzhi.sdk.network.base.NetResult;
import com.sina.weibo.xianzhi.sdk.network.callbacks.ErrorListener;
import com.sina.weibo.xianzhi.sdk.network.callbacks.SuccessListener;
import com.sina.weibo.xianzhi.sdk.util.CustomToast;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;
import com.sina.weibo.xianzhi.sdk.util.NetworkUtil;
import com.sina.weibo.xianzhi.sdk.util.PushPermissionHelper;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.sdk.widget.dialog.IntroDialog;
import com.sina.weibo.xianzhi.sdk.widget.dialog.ShareDialog;
import com.sina.weibo.xianzhi.sdk.widget.loading.LoadingInterface;
import com.sina.weibo.xianzhi.sdk.widget.loading.PageStyle;
import com.sina.weibo.xianzhi.utils.KeyboardUtil;
import com.sina.weibo.xianzhi.view.CommonLoadMoreView;
import com.sina.weibo.xianzhi.view.widget.BubbleDialog;
import com.sina.weibo.xianzhi.view.widget.FollowButton;
import com.sina.weibo.xianzhi.view.widget.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import com.tencent.mm.opensdk.utils.Log;

/**
 * 微博详情页面
 */
public class BlogDetailFragment extends AutoPlayFeedFragment implements BaseFeedList.Callbacks, CommentResponseBar.CommentChangedListener {

    /**
     * Log tag, used when logging the raw post-show response.
     */
    static final String TAG = BlogDetailFragment.class.getSimpleName();

    MainFeedList feedList;

    CommentResponseBar commentBar;

    private SwipeRecyclerView recyclerView;

    private CommentDetailAdapter feedAdapter;

    private StickyHeaderDecoration itemDecoration;

    private SoftKeyboardHelper inputHelper;

    /**
     * The post shown at position 0. It is null until it comes from the arguments or from the post
     * fetch, and every retry path checks it to choose between reloading comments and refetching
     * the post.
     */
    public MBlogCardInfo blogInfo;

    /**
     * Set only by the comment-input guide, and kept so that focusing the input or onDestroy can
     * dismiss it.
     */
    public BubbleDialog bubbleDialog;

    /**
     * Topic of the post. When present, the title bar shows the topic and its follow button instead
     * of the author.
     */
    TopicCardInfo topicInfo;

    /**
     * When true, the first layout after the post card is placed scrolls the comments to the top.
     * It is cleared after that one use.
     */
    private boolean scrollOnOpen;

    /**
     * Used only when no post object was passed. It is sent as "mid" to the post-show request.
     */
    private String blogMid;

    /**
     * Sent with the mid to the post-show request. It defaults to an empty string when the argument
     * is absent.
     */
    private String cardId;

    BlogDetailTitle titleBar;

    /**
     * Read from the stored enter count when the view is built, and written back as openCount + 1
     * in onDestroy. Both one-time guides are shown only while it equals 1.
     */
    private int openCount;

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * A single instance, registered in onResume and unregistered in onPause, so broadcasts only
     * arrive while the fragment is resumed.
     */
    private CommentReceiver commentReceiver = new CommentReceiver();

    /**
     * Mid sent with every comment-list request. It starts empty and is set from blogInfo or
     * blogMid before the first request.
     */
    private String currentMid = "";

    /**
     * Packs the arguments under the keys "mblog", "scroll", "mid" and "cardid", which onAttach
     * reads back. Callers pass either a post or a mid to fetch.
     */
    public static BlogDetailFragment newInstance(MBlogCardInfo mBlogCardInfo, boolean scrollOnOpen, String mid, String cardId) {
        Bundle args = new Bundle();
        args.putSerializable("mblog", mBlogCardInfo);
        args.putBoolean("scroll", scrollOnOpen);
        args.putString("mid", mid);
        args.putString("cardid", cardId);
        BlogDetailFragment fragment = new BlogDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle args = getArguments();
        if (args != null) {
            // Missing keys fall back to false for scroll and to empty strings for mid and card id,
            // so later emptiness checks see "" rather than null.
            blogInfo = (MBlogCardInfo) args.getSerializable("mblog");
            scrollOnOpen = args.getBoolean("scroll", false);
            blogMid = args.getString("mid", "");
            cardId = args.getString("cardid", "");
        }
        if (blogInfo != null) {
            topicInfo = blogInfo.topicCardInfo;
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(activity, R.layout.a7, null);

        // The stored enter count is cast to int here, before any guide logic reads openCount.
        openCount = (int) ManagerProvider.getPrimaryManager().weiboDetailEnterTimes.value;

        titleBar = (BlogDetailTitle) view.findViewById(R.id.up);
        commentBar = (CommentResponseBar) view.findViewById(R.id.ul);
        feedList = (MainFeedList) view.findViewById(R.id.uk);

        feedAdapter = new CommentDetailAdapter(activity);
        if (blogInfo != null) {
            currentMid = blogInfo.mid;
            topicInfo = blogInfo.topicCardInfo;
        }
        // Topic header branch. blogInfo is non-null here, because topicInfo was only taken from
        // it.
        if (topicInfo != null) {
            titleBar.setAvatar(topicInfo.thumbUrl)
                    .setMainTitle(topicInfo.title)
                    .setSummary(topicInfo.updateInfo)
                    .setTopicId(topicInfo.cardId)
                    .updateFollowBtn(topicInfo.followed, new FollowRequestFactory("topic_follow", topicInfo.cardId, "0"), new FollowButton.OnStateChangedListener() {
                        @Override
                        public void onStateChanged(boolean newState) {
                            // Keeps the cached topic in step with the button. Following a topic
                            // that asks for a push prompt checks push permission and shows the
                            // notice. Unfollowing makes the button visible again. Every change is
                            // broadcast as a follow sync.
                            topicInfo.followed = newState;
                            if (newState) {
                                if (topicInfo.pushNoticePop) {
                                    PushPermissionHelper.checkSecondaryPrompt();
                                    PushNoticeView.showNotice(activity, topicInfo.cardId, topicInfo.pushNotice);
                                }
                            } else {
                                titleBar.followButton.setVisibility(View.VISIBLE);
                            }
                            sendFollowSync(topicInfo);
                        }
                    });
            // Falls back to the post time when the topic has no update text.
            if (TextUtils.isEmpty(topicInfo.updateInfo)) {
                titleBar.setSummary(blogInfo.time);
            }
            commentBar.setLikeandRepostInfo(blogInfo);
        } else if (blogInfo != null && blogInfo.userInfo != null) {
            titleBar.setAvatar(blogInfo.userInfo.avatarLarge)
                    .setMainTitle(blogInfo.userInfo.screenName)
                    .setSummary(blogInfo.time);
            commentBar.setLikeandRepostInfo(blogInfo);
        }

        // Routes comments and replies posted from the bar into onCommentAdded and onReplyAdded.
        commentBar.setOnCommentChangedListener(this);

        recyclerView = feedList
                .getRecyclerView();
        itemDecoration = new StickyHeaderDecoration(activity);
        recyclerView.addItemDecoration(itemDecoration);
        BaseFeedList baseFeedList = feedList.setAdapter(feedAdapter);
        CommonLoadMoreView loadMoreView = new CommonLoadMoreView(activity);
        loadMoreView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Load-more is on and pull-to-load is off. Setting the callbacks to this makes the list
        // call the param getters and requestData below.
        baseFeedList.setLoadMoreView(loadMoreView)
                .setCanLoadMore(true)
                .setCanPullToLoad(false)
                .setLoadingView(PageStyle.PageDefault)
                .setCallbacks(this)
                .setAutoPlayOnScrollListener(this);
        // All three retry hooks make the same choice: reload comments if the post is known,
        // otherwise refetch the post.
        feedList.getLoadingView()
                .setNoDataInfo(0, ResourceUtil.getString2(R.string.jb), "")
                .setLoadingListener(new LoadingInterface.SimpleLoadingListener() {
                    @Override
                    public void onLoadError() {
                        if (blogInfo != null) {
                            feedList.startLoadData();
                        } else {
                            loadDetail();
                        }
                    }

                    @Override
                    public void onNoDataClick() {
                        if (blogInfo != null) {
                            feedList.startLoadData();
                        } else {
                            loadDetail();
                        }
                    }

                    @Override
                    public void onNoNetClick() {
                        if (blogInfo != null) {
                            feedList.startLoadData();
                        } else {
                            loadDetail();
                        }
                    }
                });
        loadDetail();

        if (openCount == 1) {
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Checked on every layout pass. If the guide flag is already set, nothing
                    // happens and the listener stays registered. The listener removes itself only
                    // after it shows the bubble.
                    if (!(boolean) ManagerProvider.getPrimaryManager().isCommentGuideShowed.value) {
                        BubbleDialog dialog = new BubbleDialog(getActivity(),
                                ResourceUtil.getString2(R.string.dq))
                                .setAnchorView(commentBar.inputText); //为弹窗指定锚点
                        dialog.position = BubbleDialog.Position.TOP; //弹窗位置
                        dialog.dismissOnTouchOutside = true; //设置点击外部可取消弹窗
                        // The offset is 55 dp minus half the input width in dp, converted back to
                        // px. For example, a 400 px input at density 2 has a half width of 100 dp,
                        // so the offset is -45 dp, or -90 px.
                        bubbleDialog = dialog.setOffset(ScreenUtils.dpToPx(55 - ScreenUtils.pxToDp(commentBar.inputText.getWidth() / 2))).build(); //设置弹窗与锚点的间距，单位dp
                        bubbleDialog.showBubble();
                        bubbleDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // The flag is stored only on dismissal, so the guide can come back
                                // if the bubble is never dismissed.
                                ManagerProvider.getPrimaryManager().isCommentGuideShowed.set(true).applyChanges();
                            }
                        });
                        commentBar.inputText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            };
            commentBar.inputText.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

            // Focusing the input dismisses the guide bubble, so it does not cover the input while
            // the user types.
            commentBar.inputText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus && bubbleDialog != null && bubbleDialog.isShowing()) {
                        bubbleDialog.dismiss();
                    }
                }
            });
        }

        commentBar.ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareDialog.createWithCard(activity, blogInfo).show();
            }
        });

        commentBar.tvRepostView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentBar.jumpToRepostPage(blogInfo);
            }
        });

        // Keyboard helper, attached in onResume and detached in onPause, which lifts the comment
        // bar above the keyboard.
        inputHelper = new SoftKeyboardHelper(activity, commentBar);
        inputHelper.listener = new SoftKeyboardHelper.KeyboardListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {
                // Pads the bar's bottom by the keyboard height so it sits above the keyboard.
                // Negative heights are ignored.
                if (keyboardHeight >= 0) {
                    commentBar.setPadding(0, 0, 0, keyboardHeight);
                    commentBar.setInputMode(true);
                }
            }

            @Override
            public void onKeyboardHidden() {
                commentBar.setPadding(0, 0, 0, 0);
                commentBar.setInputMode(false);
            }
        };
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered after the view exists and unregistered in onDestroyView, so the subscribers
        // below can touch the views.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        inputHelper.attach();
        IntentFilter filter = new IntentFilter("comment_post");
        filter.addAction("comment_delete");
        // Listens for the "comment_post" and "comment_delete" actions handled by CommentReceiver.
        LocalBroadcastManager.getInstance(activity).registerReceiver(commentReceiver, filter);

        // The swipe guide's flag is stored as soon as it is shown, unlike the bubble guide's flag,
        // which waits for dismissal.
        if (openCount == 1 && !(boolean) ManagerProvider.getPrimaryManager().isCommentSwipeRightGuideShowed.value) {
            IntroDialog.showGuide(activity, 4);
            ManagerProvider.getPrimaryManager().isCommentSwipeRightGuideShowed.set(true).applyChanges();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        inputHelper.detach();
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(commentReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Posts a follow sync that carries the topic's card id as userId, its followed state as
     * success and its push notice as pending. This fragment's own handler acts only on like syncs,
     * so it ignores these events.
     */
    protected static void sendFollowSync(TopicCardInfo topicInfo) {
        FeedSyncEvent syncEvent = new FeedSyncEvent(4100, FeedSyncEvent.SyncType.FOLLOW_SYNC);
        syncEvent.userId = topicInfo.cardId;
        syncEvent.success = topicInfo.followed;
        syncEvent.pending = topicInfo.pushNotice;
        EventBus.getDefault().post(syncEvent);
    }

    void loadDetail() {
        // Known post: it becomes the sole item of the start load, and the comment request waits
        // until its card is laid out. If neither a post nor a mid is present, nothing loads.
        if (blogInfo != null) {
            List<BaseCardInfo> data = new ArrayList<>();
            data.add(blogInfo);
            feedList.onLoadDataOK(BaseFeedList.RequestType.TYPE_START_LOAD, data);
            feedList.post(new Runnable() {
                @Override
                public void run() {
                    final View child = recyclerView.getChildAt(0);
                    // With no first child there is no card to measure, and the whole activity is
                    // closed.
                    if (child == null) {
                        activity.finish();
                        return;
                    }
                    child.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (scrollOnOpen) {
                                // Bottom padding of one content height lets the list scroll the
                                // post card off screen, so position 1 (the first comment) lands at
                                // the top. requestData later resets the padding to 0.
                                recyclerView.setPadding(0, 0, 0, ScreenUtils.getContentHeight(activity));
                                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(1, 0);
                                scrollOnOpen = false;
                            } else {
                                // Otherwise the loading view is pushed below the card: the card
                                // height plus 42 dp.
                                feedList.getLoadingView()
                                        .setPaddingTop(child.getHeight() + ScreenUtils.dpToPx(42));
                            }
                            feedList.getLoadingView().startLoading();
                            feedList.startLoadData();
                            scheduleAutoPlay();
                            // Removed after one run, so later layouts of the card do not restart
                            // the load.
                            child.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
                    // The card has already had its first layout here: ask for the layout the
                    // listener waits for, or the comments may never load.
                    child.requestLayout();
                }
            });
        } else if (!TextUtils.isEmpty(blogMid)) {
            // No post object: fetch it by mid and card id, and use this mid for the comment
            // requests.
            currentMid = blogMid;
            Map<String, String> params = new HashMap<>();
            params.put("mid", currentMid);
            params.put("cardid", cardId);
            MblogShowRequest request = new MblogShowRequest(params);
            request.execute(new SuccessListener() {
                @Override
                public void onSuccess(Object response) {
                    JSONObject resp = (JSONObject) response;
                    Log.e(TAG, resp.toString());
                    NetResult result = new NetResult(resp);
                    if (result.isSuccess()) {
                        JSONObject data = resp.optJSONObject("data");
                        if (data != null) {
                            JSONObject cardJson = data.optJSONObject("cardInfo");
                            if (cardJson != null) {
                                // The topic, if present, is parsed first, so it can be attached to
                                // the post parsed next.
                                TopicCardInfo cardInfo = TopicCardInfo.fromJson(cardJson, 13);
                                topicInfo = cardInfo;
                            }
                            JSONObject blogJson = data.optJSONObject("mblog");
                            if (blogJson != null) {
                                MBlogCardInfo blogCardInfo = MBlogCardInfo.fromJson(blogJson);
                                if (blogCardInfo != null) {
                                    blogInfo = blogCardInfo;
                                    if (topicInfo != null) {
                                        // Attaches the fetched topic to the post and fills the
                                        // header the same way the topic branch of
                                        // createContentView does.
                                        blogInfo.topicCardInfo = topicInfo;
                                        titleBar.setAvatar(topicInfo.thumbUrl)
                                                .setMainTitle(topicInfo.title)
                                                .setSummary(topicInfo.updateInfo)
                                                .setTopicId(topicInfo.cardId)
                                                .updateFollowBtn(topicInfo.followed, new FollowRequestFactory("topic_follow", topicInfo.cardId, "0"), new FollowButton.OnStateChangedListener() {
                                                    @Override
                                                    public void onStateChanged(boolean newState) {
                                                        topicInfo.followed = newState;
                                                        if (newState) {
                                                            if (topicInfo.pushNoticePop) {
                                                                PushPermissionHelper.checkSecondaryPrompt();
                                                                PushNoticeView.showNotice(activity, topicInfo.cardId, topicInfo.pushNotice);
                                                            }
                                                        } else {
                                                            titleBar.followButton.setVisibility(View.VISIBLE);
                                                        }
                                                        sendFollowSync(topicInfo);
                                                    }
                                                });
                                        if (TextUtils.isEmpty(topicInfo.updateInfo)) {
                                            titleBar.setSummary(blogInfo.time);
                                        }
                                        commentBar.setLikeandRepostInfo(blogInfo);
                                    } else {
                                        commentBar.setLikeandRepostInfo(blogInfo);
                                    }
                                    // blogInfo is now set, so this call takes the first branch and
                                    // starts the comment load. The return skips the error report
                                    // below.
                                    loadDetail();
                                    return;
                                }
                            }
                        }
                    }
                    // Reached when the result fails or when data, the post JSON or its parse is
                    // missing.
                    feedList.onLoadDataError(BaseFeedList.RequestType.TYPE_START_LOAD, NetError.dataErrorDesc);
                }
            }, new ErrorListener() {
                @Override
                public void onError(NetError error) {
                    feedList.onLoadDataError(BaseFeedList.RequestType.TYPE_START_LOAD, NetError.dataErrorDesc);
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleStartLoadData(EmptyConstants emptyConstants) {
        if (blogInfo != null) {
            feedList.startLoadData();
        } else {
            loadDetail();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handLikeInfoEvent(FeedSyncEvent event) {
        // A like sync for this post's mid updates the first adapter item, if it is a post with
        // that mid, and then blogInfo and the comment bar. forceSync supplies the liked state and
        // syncCount supplies the count.
        if (blogInfo != null) {
            if (recyclerView != null) {
                BaseCardInfo baseCardInfo = (BaseCardInfo) feedAdapter.mItems.get(0);
                switch (event.syncType) {
                    case LIKE_SYNC:
                        if (baseCardInfo instanceof MBlogCardInfo) {
                            MBlogCardInfo mBlogCardInfo = (MBlogCardInfo) baseCardInfo;
                            String mainfeedId = mBlogCardInfo.mid;
                            if (!TextUtils.isEmpty(mainfeedId) && TextUtils.equals(mainfeedId, event.feedId)) {
                                mBlogCardInfo.liked = event.forceSync;
                                int likeCount = event.syncCount;
                                mBlogCardInfo.attitudesCount = likeCount;
                            }
                        }
                        break;
                }
            }
            switch (event.syncType) {
                case LIKE_SYNC:
                    String mainfeedId = blogInfo.mid;
                    if (!TextUtils.isEmpty(mainfeedId) && TextUtils.equals(mainfeedId, event.feedId)) {
                        blogInfo.liked = event.forceSync;
                        commentBar.updateWeiboInfo(blogInfo, event.syncCount);
                    }
                    break;
            }
        }
    }

    /**
     * Paging cursor. It is "" for the first page, then set from each response's max_id. The value
     * "-1" turns load-more off.
     */
    private String sinceId = "";

    private HashMap<String, String> buildParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("since_id", sinceId);
        params.put("mid", currentMid);
        return params;
    }

    @Override
    public HashMap<String, String> getStartLoadParams() {
        // A start load always asks for the first page.
        sinceId = "";
        return buildParams();
    }

    @Override
    public HashMap<String, String> getLoadNewParams() {
        // Load-new empties the adapter items and resets the cursor, so the next page starts from
        // scratch.
        feedAdapter.mItems.clear();
        sinceId = "";
        return buildParams();
    }

    @Override
    public HashMap<String, String> getLoadMoreParams() {
        // Load-more reuses the cursor left by the last response.
        return buildParams();
    }

    @Override
    public void requestData(final BaseFeedList.RequestType requestType, HashMap<String, String> params) {
        CustomHashUrlGetRequest request = new CustomHashUrlGetRequest("xz/comment/list", params);
        request.execute(new SuccessListener() {
            @Override
            public void onSuccess(Object response) {
                JSONObject responseJson = (JSONObject) response;
                feedList.getLoadingView().onLoadSuccess();

                List<BaseCardInfo> baseCardInfoList = new ArrayList<>();
                // Checks the cursor left by the previous response. If it was already "-1", this
                // response is discarded, an empty page is reported and load-more is switched off.
                if (TextUtils.equals(sinceId, "-1")) {
                    feedList.onLoadDataOK(requestType, baseCardInfoList);
                    feedList.setCanLoadMore(false);
                    return;
                }
                JSONObject dataJson = responseJson.optJSONObject("data");
                // Without data, a status item using R.string.fe is appended unless the last item
                // is already a status item. Load-more is then switched off and an error is
                // reported.
                if (dataJson == null) {
                    int count = feedList.getListData().size();
                    if (count > 0) {
                        if (!(feedList.getListData().get(count - 1) instanceof CommentLoadingInfo)) {
                            feedList.getListData().add(new CommentLoadingInfo(21, ResourceUtil.getString2(R.string.fe)));
                        }
                    }
                    feedList.setCanLoadMore(false);
                    feedAdapter.notifyDataSetChanged();
                    feedList.onLoadDataError(requestType, NetError.dataErrorDesc);
                    feedList.getLoadingView().onLoadSuccess();
                    return;
                }
                // A missing max_id gives -1, which makes this the last page.
                sinceId = String.valueOf(dataJson.optLong("max_id", -1));
                if (TextUtils.equals(sinceId, "-1")) {
                    feedList.setCanLoadMore(false);
                }
                JSONArray jsonArray = dataJson.optJSONArray("root_comments");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        CommentInfo commentInfo = CommentInfo.fromJson(jsonArray.optJSONObject(i));
                        baseCardInfoList.add(commentInfo);
                    }
                } else {
                    // An empty start load still yields [post, status item] with R.string.jb. An
                    // empty page of any other type passes through as an empty list.
                    if (requestType == BaseFeedList.RequestType.TYPE_START_LOAD) {
                        if (blogInfo != null) {
                            baseCardInfoList.add(0, blogInfo);
                        }
                        baseCardInfoList.add(new CommentLoadingInfo(19, ResourceUtil.getString2(R.string.jb)));
                        feedList.setCanLoadMore(false);
                    }
                    // Undoes the bottom padding added for scrollOnOpen once a page arrives.
                    recyclerView.setPadding(0, 0, 0, 0);
                    feedList.onLoadDataOK(requestType, baseCardInfoList);
                    return;
                }
                if (requestType == BaseFeedList.RequestType.TYPE_START_LOAD) {
                    // The start load re-adds the post so it stays at position 0. For example,
                    // three root comments give [post, c1, c2, c3].
                    baseCardInfoList.add(0, blogInfo);
                    recyclerView.setPadding(0, 0, 0, 0);
                    feedList.onLoadDataOK(requestType, baseCardInfoList);
                } else {
                    recyclerView.setPadding(0, 0, 0, 0);
                    feedList.onLoadDataOK(requestType, baseCardInfoList);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(NetError error) {
                // Any failure turns load-more off. On a start load it also appends one status
                // item: (21, R.string.fg) if the network is connected, otherwise (20, ""). No item
                // is added if the list is empty or already ends with a status item.
                feedList.onLoadDataError(requestType, error.getErrorDesc());
                feedList.getLoadingView().onLoadSuccess();
                recyclerView.setPadding(0, 0, 0, 0);
                feedList.setCanLoadMore(false);
                if (requestType == BaseFeedList.RequestType.TYPE_START_LOAD) {
                    boolean isConnected = NetworkUtil.isNetworkConnected(getContext());
                    int count = feedList.getListData().size();
                    if (count > 0) {
                        if (!(feedList.getListData().get(count - 1) instanceof CommentLoadingInfo)) {
                            if (isConnected) {
                                feedList.getListData().add(new CommentLoadingInfo(21, ResourceUtil.getString2(R.string.fg)));
                            } else {
                                feedList.getListData().add(new CommentLoadingInfo(20, ""));
                            }
                            feedAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onReset() {

    }

    @Override
    public void onCommentAdded(CommentInfo commentInfo) {
        if (commentInfo != null) {
            if (feedList.getListData().size() == 1) {
                feedList.getLoadingView().onLoadSuccess();
            }
            if ((feedList.getListData().size() == 2) && (feedList.getListData().get(1) instanceof CommentLoadingInfo)) {
                feedList.getListData().remove(1);
            }
            feedList.getAdapter().addItem(1, commentInfo);
            feedList.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onReplyAdded(CommentInfo commentInfo, String requestId) {
        if (commentInfo != null) {
            int childCount = commentInfo.urlStructList.size();
            List items = feedList.getAdapter().mItems;
            Long targetReply = commentInfo.rootId;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) instanceof CommentInfo
                        && ((CommentInfo) items.get(i)).rootId.equals(targetReply)) {
                    CommentInfo cur = (CommentInfo) items.get(i);
                    cur.comments.add(0, commentInfo);
                    break;
                }
            }
            feedList.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public int getFirstVisiblePosition2() {
        return (int) (ResourceUtil.getDimension2(R.dimen.ei) + ScreenUtils.getStatusBarHeight(activity));
    }

    @Override
    public int getLastVisiblePosition2() {
        return 0;
    }

    @Override
    public SwipeRecyclerView getRecyclerView2() {
        return feedList.getRecyclerView();
    }

    @Override
    public void onDestroy() {
        if (bubbleDialog != null && bubbleDialog.isShowing()) {
            bubbleDialog.dismiss();
        }
        ManagerProvider.getPrimaryManager().weiboDetailEnterTimes.set(openCount + 1).applyChanges();
        super.onDestroy();
    }

    /**
     * Handles the local comment broadcasts while the fragment is resumed.
     */
    private final class CommentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case "comment_post":
                    // Puts the bar into reply mode for the named user and comment id, which is
                    // "-1" if the extra is missing, then focuses the input and opens the keyboard.
                    String username = intent.getStringExtra("user_name");
                    final long cid = intent.getLongExtra("cid", -1);
                    commentBar.enableCommentResponse(username, String.valueOf(cid));
                    commentBar.inputText.requestFocus();
                    KeyboardUtil.showSoftInput(activity, commentBar.inputText);
                    break;
                case "comment_delete":
                    // Deletes the comment on the server. On success, the row is removed only when
                    // 0 < position < item count, so position 0 (the post card) and a missing
                    // position (-1) are never removed.
                    final long cid2 = intent.getLongExtra("cid", -1);
                    final int position = intent.getIntExtra("position", -1);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("cid", String.valueOf(cid2));
                    CustomMapStringUrlRequest request = new CustomMapStringUrlRequest("xz/comment/destroy", params);
                    request.execute(new SuccessListener() {
                        @Override
                        public void onSuccess(Object response) {
                            CustomToast.showSuccessToast(AppContext.application, ResourceUtil
                                    .getString2(R.string.ja));
                            if (position > 0
                                    && position < feedList.getAdapter().getItemCount()) {
                                feedList.getAdapter().removeItem(position);
                                feedList.getAdapter().notifyDataSetChanged();
                            }
                        }
                    }, new ErrorListener() {
                        @Override
                        public void onError(NetError error) {
                            // On failure, only a toast is shown, and the list is left unchanged.
                            CustomToast.showFailedToast(AppContext.application, ResourceUtil
                                    .getString2(R.string.j_));
                        }
                    });
                    break;
            }
        }
    }
}
