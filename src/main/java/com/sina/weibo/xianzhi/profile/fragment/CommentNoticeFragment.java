/*
 * Shows a paged list of comment notices, with a praise-notice header and a reply bar that opens
 * when a reply event arrives. createContentView builds the list, registers this class as the feed
 * list's callbacks and starts the first load. The list then takes its parameters from the
 * get*Params methods and calls requestData, whose success handler turns each message into a card
 * of type 22. sinceId is the shared cursor: start and refresh clear it, each response overwrites
 * it, and load-more sends whatever the last response left. The reply bar's padding follows the
 * soft keyboard, and scrolling more than a screen hides the bar.
 */
package com.sina.weibo.xianzhi.profile.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.base.BaseFeedList;
import com.sina.weibo.xianzhi.base.MainTabActivity;
import com.sina.weibo.xianzhi.api.UserMessageRequest;
import com.sina.weibo.xianzhi.detail.SoftKeyboardHelper;
import com.sina.weibo.xianzhi.detail.view.CommentResponseBar;
import com.sina.weibo.xianzhi.utils.KeyboardUtil;
import com.sina.weibo.xianzhi.mainfeed.MainFeedList;
import com.sina.weibo.xianzhi.model2.CommentReplyEvent;
import com.sina.weibo.xianzhi.profile.ProfileBaseActivity;
import com.sina.weibo.xianzhi.profile.UnreadCountManager;
import com.sina.weibo.xianzhi.profile.adapter.NoticeCardAdapter;
import com.sina.weibo.xianzhi.profile.view.NoticeToPraiseView;
import com.sina.weibo.xianzhi.sdk.model.MBlogCardInfo;
import com.sina.weibo.xianzhi.sdk.model.NoticeInfo;
import com.sina.weibo.xianzhi.sdk.network.base.NetError;
import com.sina.weibo.xianzhi.sdk.network.callbacks.ErrorListener;
import com.sina.weibo.xianzhi.sdk.network.callbacks.SuccessListener;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.sdk.widget.loading.LoadingInterface;
import com.sina.weibo.xianzhi.sdk.widget.loading.PageStyle;
import com.sina.weibo.xianzhi.sdk.widget.title.GeneralTitleView;
import com.sina.weibo.xianzhi.view.CommonLoadMoreView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public final class CommentNoticeFragment extends ProfileBaseActivity implements BaseFeedList.Callbacks {

    private GeneralTitleView titleView;
    MainFeedList feedList;
    private NoticeCardAdapter adapter;
    /**
     * Paging cursor sent as since_id. It is empty for the first page and on refresh, and otherwise
     * holds the since_id of the latest successful response; "-1" turns load-more off.
     */
    private String sinceId;
    /**
     * Reply input bar. onInitResponseBar makes it visible and focused, the keyboard listener
     * adjusts its padding, and the scroll listener hides it again.
     */
    public CommentResponseBar commentBar;
    /**
     * Built in createContentView, attached in onResume and detached in onPause.
     */
    private SoftKeyboardHelper keyboardHelper;

    public static CommentNoticeFragment newInstance() {
        return new CommentNoticeFragment();
    }

    /**
     * Does nothing; reloads go through feedList.reloadFeedList and the params callbacks instead.
     */
    @Override
    public void refreshData() {

    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the list, title bar and reply bar are all looked up from this
        // view.
        View v = View.inflate(activity, R.layout.cy, null);
        feedList = (MainFeedList) v.findViewById(R.id.ix);
        titleView = (GeneralTitleView) v.findViewById(R.id.n9);
        // The back button pops this fragment through the host, so the host activity must be a
        // MainTabActivity or the cast throws.
        titleView.getIvBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainTabActivity) activity).popFragment(CommentNoticeFragment.this);
            }
        });

        commentBar = (CommentResponseBar) v.findViewById(R.id.un);
        adapter = new NoticeCardAdapter(activity);
        // Header view; tapping its extra area opens the praise notice screen through
        // showFragment("noticepraise").
        NoticeToPraiseView noticeView = new NoticeToPraiseView(activity);
        noticeView.setExtraClickListener(new NoticeToPraiseView.OnExtraClickListener() {
            @Override
            public void onExtraClick() {
                showFragment("noticepraise");
            }
        });
        // Set as the adapter's header before the adapter goes to the list; the posted runnable at
        // the end measures the first child, which is expected to be this header.
        adapter.mHeaderView = noticeView;
        BaseFeedList baseFeedList = feedList.setAdapter(adapter);
        CommonLoadMoreView loadMoreView = new CommonLoadMoreView(getContext());
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the load-more footer spans the width and
        // sizes its own height.
        loadMoreView.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        // setCallbacks(this) is what makes the list call back into getStartLoadParams,
        // getLoadNewParams, getLoadMoreParams and requestData.
        baseFeedList.setLoadMoreView(loadMoreView)
                .setCanLoadMore(true)
                .setCanPullToLoad(true)
                .setPullToReloadMode(true)
                .setLoadingView(PageStyle.PageDefault)
                .setCallbacks(this);

        // Sets the empty-state text, and routes every retry tap (no network, no data, load error)
        // to a full reload with null.
        feedList.getLoadingView().setNoDataInfo(0, ResourceUtil.getString2(R.string.ej), "")
                .setLoadingListener(new LoadingInterface.SimpleLoadingListener() {

                    @Override
                    public void onNoNetClick() {
                        CommentNoticeFragment.this.feedList.reloadFeedList(null);
                    }

                    @Override
                    public void onNoDataClick() {
                        CommentNoticeFragment.this.feedList.reloadFeedList(null);
                    }

                    @Override
                    public void onLoadError() {
                        CommentNoticeFragment.this.feedList.reloadFeedList(null);
                    }
                });
        // Starts the first page once the list has its adapter, footer and callbacks.
        feedList.startLoadData();

        keyboardHelper = new SoftKeyboardHelper(activity, commentBar);
        keyboardHelper.listener = new SoftKeyboardHelper.KeyboardListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {
                // A negative height is ignored. Otherwise the bottom padding is the keyboard
                // height minus 51dp, e.g. an 800px keyboard at density 3 gives 800 - 153 = 647px.
                if (keyboardHeight >= 0) {
                    commentBar.setPadding(0, 0, 0, keyboardHeight - ScreenUtils.dpToPx(51.0F));
                    commentBar.setInputMode(true);
                }
            }

            @Override
            public void onKeyboardHidden() {
                commentBar.setPadding(0, 0, 0, 0);
                commentBar.setInputMode(false);
            }
        };
        feedList.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Net vertical scroll accumulated only while the reply bar is visible; it resets to 0
            // each time the bar is hidden.
            int scrollDistance = 0;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (commentBar != null && commentBar.getVisibility() == View.VISIBLE) {
                    scrollDistance += dy;
                    // dy is signed, so scrolling cancels out. With a 1800px content height,
                    // scrolling down 1000 and then 900 (1900) hides the bar, while down 1000 and
                    // up 1000 (net 0) leaves it visible.
                    if (Math.abs(scrollDistance) > ScreenUtils.getContentHeight(activity)) {
                        //超过一屏，直接隐藏输入区域
                        scrollDistance = 0;
                        Animation outAnimation = AnimationUtils.loadAnimation(activity, R.anim.m);
                        commentBar.startAnimation(outAnimation);
                        // INVISIBLE rather than GONE keeps the bar's space in the layout.
                        commentBar.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        // Rebinds the adapter so the header is laid out before the posted runnable below measures
        // it.
        feedList.getAdapter().notifyDataSetChanged();
        // Posted so it runs after layout, when the first child has a real height. The loading view
        // is then padded by that height, so the loading and empty states sit below the header
        // instead of under it.
        feedList.post(new Runnable() {
            @Override
            public void run() {
                if (feedList.getRecyclerView() != null) {
                    View viewHead = feedList.getRecyclerView().getChildAt(0);
                    if (viewHead != null)
                        feedList.getLoadingView().setPadding(0, viewHead.getHeight(), 0, 0);
                }

            }
        });
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with the unregister in onDestroy; onInitResponseBar receives reply events only
        // between the two calls.
        EventBus.getDefault().register(this);
        // Clears the unread comment count as the screen opens; each successful page clears it
        // again.
        UnreadCountManager.getInstance().clearCommentCount();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread because it changes views. Only events with type 4105 are handled;
     * null events and other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInitResponseBar(CommentReplyEvent event) {
        if (event != null && event.type == 4105) {
            final String mid = event.mid;
            String authorUid = event.commentId;
            String authorName = event.userName;
            // The bar receives a minimal card holding only the event's mid, with liked forced to
            // false.
            MBlogCardInfo cardInfo = new MBlogCardInfo();
            cardInfo.mid = mid;
            cardInfo.liked = false;
            commentBar.setLikeandRepostInfo(cardInfo);
            // The bar is given event.userName and event.commentId as the reply target.
            commentBar.enableCommentResponse(authorName, String.valueOf(authorUid));
            commentBar.inputText.requestFocus();
            commentBar.setInputMode(true);
            commentBar.setVisibility(View.VISIBLE);
            // Posted so the keyboard is requested after the visibility and focus changes above
            // have been applied.
            commentBar.post(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtil.showSoftInput(activity, commentBar.inputText);
                }
            });
            commentBar.post(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtil.showSoftInput(activity, commentBar.inputText);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        keyboardHelper.attach();
    }

    @Override
    public void onPause() {
        super.onPause();
        keyboardHelper.detach();
    }

    @Override
    public HashMap<String, String> getStartLoadParams() {
        // A start load clears the cursor, so the first page is requested with an empty since_id.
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
        // Keeps the cursor left by the previous successful response.
        return buildParams();
    }

    @Override
    public void onReset() {

    }

    @Override
    public void requestData(final BaseFeedList.RequestType requestType, HashMap<String, String> params) {
        // Results come back through callbacks. A missing "data" object or "messages" array reports
        // a data error, and an empty array still goes to onLoadDataOK as an empty page.
        UserMessageRequest request = new UserMessageRequest(params);
        request.execute(new SuccessListener() {

            @Override
            public void onSuccess(Object jsonResult) {
                JSONObject result = (JSONObject) jsonResult;
                final JSONObject data = result.optJSONObject("data");
                if (data == null) {
                    feedList.onLoadDataError(requestType, NetError.dataErrorDesc);
                } else {
                    // The cursor is stored before "messages" is checked, so a response with
                    // since_id but no messages still moves the cursor.
                    sinceId = data.optString("since_id", "");
                    if (TextUtils.equals(sinceId, "-1")) {
                        feedList.setCanLoadMore(false);
                    }

                    JSONArray messageArray = data.optJSONArray("messages");
                    if (messageArray == null) {
                        feedList.onLoadDataError(requestType, NetError.dataErrorDesc);
                        return;
                    }
                    List noticeInfos = new ArrayList<>();
                    // Entries that are not JSON objects are skipped, so a page can hold fewer
                    // notices than the array length.
                    for (int i = 0; i < messageArray.length(); i++) {
                        JSONObject obj = messageArray.optJSONObject(i);
                        if (obj != null) {
                            NoticeInfo info = NoticeInfo.fromJson(obj);
                            // Every notice gets card type 22 before it reaches the adapter;
                            // LikeNoticeFragment uses 23 for the same NoticeInfo model.
                            info.setCardType(22);
                            noticeInfos.add(info);
                        }
                    }
                    feedList.onLoadDataOK(requestType, noticeInfos);

                    String currentTag = tag;
                    UnreadCountManager.getInstance().clearCommentCount();
                }

            }
        }, new ErrorListener() {
            @Override
            public void onError(NetError error) {
                // Hands the network error's description to the list for its error state; the
                // loading listener's onLoadError retry then reloads.
                feedList.onLoadDataError(requestType, error.getErrorDesc());
                String currentTag = tag;
            }
        });
    }

    /**
     * Reads sinceId at call time, so the getters set or keep it first. For example, after a
     * response with since_id "500" a load-more sends {since_id: "500", type: "comment"}.
     */
    private HashMap<String, String> buildParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("since_id", sinceId);
        params.put("type", "comment");
        return params;
    }
}
