/*
 * Shows one root comment with its paged replies, and lets the user reply, delete replies and close
 * the screen by tapping outside, pressing back or swiping down. onCreate reads the root id and
 * optional blog from the intent, makes this class the feed list's callbacks and starts loading.
 * requestData then fetches "xz/comment/replylist" pages keyed by rootId and the cursor sinceId,
 * and puts the root comment at index 0 on start and fresh loads. EventBus events choose the reply
 * target or delete a reply, and response bar callbacks insert new replies under the root. While
 * the soft keyboard is open, the keyboard helper pads the response bar.
 */
package com.sina.weibo.xianzhi.detail;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.api.CustomMapPathUrlRequest;
import com.sina.weibo.xianzhi.api.CustomMapStringUrlRequest;
import com.sina.weibo.xianzhi.application.XianzhiApplication;
import com.sina.weibo.xianzhi.base.BaseFeedList;
import com.sina.weibo.xianzhi.detail.adapter.CommentTreeAdapter;
import com.sina.weibo.xianzhi.detail.view.CommentResponseBar;
import com.sina.weibo.xianzhi.utils.KeyboardUtil;
import com.sina.weibo.xianzhi.mainfeed.MainFeedList;
import com.sina.weibo.xianzhi.model2.CommentReplyEvent;
import com.sina.weibo.xianzhi.model2.NamedCount;
import com.sina.weibo.xianzhi.model2.ReservedHolder;
import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.activity.BaseActivity;
import com.sina.weibo.xianzhi.sdk.model.CommentInfo;
import com.sina.weibo.xianzhi.sdk.model.MBlogCardInfo;
import com.sina.weibo.xianzhi.sdk.network.base.NetError;
import com.sina.weibo.xianzhi.sdk.network.callbacks.SuccessListener;
import com.sina.weibo.xianzhi.sdk.util.ActivityUtils;
import com.sina.weibo.xianzhi.sdk.util.CustomToast;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.sdk.widget.dialog.IntroDialog;
import com.sina.weibo.xianzhi.sdk.widget.loading.LoadingInterface;
import com.sina.weibo.xianzhi.sdk.widget.loading.PageStyle;
import com.sina.weibo.xianzhi.topic.model.TopicUser;
import com.sina.weibo.xianzhi.view.CommonLoadMoreView;
import com.sina.weibo.xianzhi.view.widget.ReplyBounceScrollView;
import com.sina.weibo.xianzhi.view.widget.ReplyCloseRootView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click handler, the feed list's data source, the response bar's listener and the
 * scroll view's swipe listener, so all of these share the fields below.
 */
public class CommentReplyActivity extends BaseActivity implements View.OnClickListener, BaseFeedList.Callbacks, CommentResponseBar.CommentChangedListener, ReplyBounceScrollView.OnScrollDownListener {

    static final String TAG = CommentReplyActivity.class.getSimpleName();
    public static String EXTRA_ROOT_ID = "root_id";
    public static String EXTRA_ORIGIN_BLOG = "origin_blog";
    public static String EXTRA_BLOG_MID = "blog_mid";
    public static String EXTRA_CARD_ID = "card_id";
    public static String EXTRA_VIDEO_COMMENT_REPLY = "video_comment_reply";
    private TextView detailButton;
    MainFeedList feedList;
    CommentTreeAdapter adapter;
    private ReplyBounceScrollView scrollView;
    private ReplyCloseRootView closeRootView;
    private SoftKeyboardHelper keyboardHelper;
    private RelativeLayout container;
    private View backView;
    private boolean isVideoReply;
    MBlogCardInfo blogInfo;
    CommentResponseBar responseBar;
    private TextView countText;

    /**
     * Paging cursor sent as since_id. An empty value asks for the first page, and "-1" marks that
     * no more pages exist.
     */
    private String sinceId = "";
    String rootId = "";
    private String blogMid = "";
    private String cardId = "";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();

        if (i != null) {
            blogInfo = (MBlogCardInfo) i.getSerializableExtra(EXTRA_ORIGIN_BLOG);
            // A missing extra gives "0" as the root id, and that value is then sent as the
            // request's id.
            rootId = String.valueOf(i.getLongExtra(EXTRA_ROOT_ID, 0));
            blogMid = i.getStringExtra(EXTRA_BLOG_MID);
            cardId = i.getStringExtra(EXTRA_CARD_ID);
            isVideoReply = i.getBooleanExtra(EXTRA_VIDEO_COMMENT_REPLY, false);
        }

        View contentView = View.inflate(this, R.layout.dn, null);
        setContentView(contentView);

        container = (RelativeLayout) contentView.findViewById(R.id.l3);
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) container.getLayoutParams();

        // Video replies get a 210dp top margin and others 22dp, so the panel starts lower on
        // screen for video.
        if (isVideoReply) {
            rlp.topMargin = ScreenUtils.dpToPx(210.0F);
        } else {
            rlp.topMargin = ScreenUtils.dpToPx(22.0F);
        }
        container.setLayoutParams(rlp);
        container.setOnClickListener(this);

        countText = (TextView) findViewById(R.id.bg);
        detailButton = (TextView) findViewById(R.id.p0);
        scrollView = (ReplyBounceScrollView) findViewById(R.id.bi);
        scrollView.setOnScrollDownListener(this);

        responseBar = (CommentResponseBar) findViewById(R.id.uo);
        responseBar.setOnCommentChangedListener(this);

        backView = findViewById(R.id.kj);
        backView.setOnClickListener(this);

        closeRootView = (ReplyCloseRootView) findViewById(R.id.k9);
        closeRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                finish();
                overridePendingTransition(R.anim.s, R.anim.k);
            }
        });

        if (blogInfo != null) {
            // The blog's own mid overrides any blog_mid extra, and only with a blog present is the
            // detail button shown.
            blogMid = blogInfo.mid;
            detailButton.setVisibility(View.VISIBLE);
            detailButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public final void onClick(final View v)
                {
                    // The detail screen is started from the application's current activity, and
                    // nothing happens if there is none.
                    Activity activity = XianzhiApplication.getCurrentActivity();
                    if (null != activity)
                    {
                        Intent intent = new Intent(activity, WeiboDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("mblog", blogInfo);
                        intent.putExtras(bundle);

                        ActivityUtils.startActivityWithInAnim(activity, intent);
                    }
                }
            });
        }

        feedList = (MainFeedList) findViewById(R.id.bf);
        adapter = new CommentTreeAdapter(this);
        BaseFeedList list = feedList.setAdapter(adapter);

        CommonLoadMoreView commonLoadMoreView = new CommonLoadMoreView(activity);
        commonLoadMoreView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Loading more happens through the load-more footer, not through pulling; this activity
        // supplies the request params and performs the request.
        list.setLoadMoreView(commonLoadMoreView)
            .setCanLoadMore(true)
            .setCanPullToLoad(false)
            .setLoadingView(PageStyle.PageDefault)
            .setCallbacks(this);

        // Error, no-data and no-network taps all retry the same way, with a full reload.
        feedList.getLoadingView().setLoadingListener(new LoadingInterface.SimpleLoadingListener()
        {
            @Override
            public final void onLoadError()
            {
                feedList.reloadFeedList(null);
            }

            @Override
            public final void onNoDataClick()
            {
                feedList.reloadFeedList(null);
            }

            @Override
            public final void onNoNetClick()
            {
                feedList.reloadFeedList(null);
            }
        });

        adapter.notifyDataSetChanged();
        feedList.startLoadData();

        //show the guide dialog if necessary
        if (!(Boolean) ManagerProvider.getPrimaryManager().isCommentReplySwipeDownGuideShowed.value) {
            IntroDialog.showGuide(CommentReplyActivity.this, 2);
            ManagerProvider.getPrimaryManager().isCommentReplySwipeDownGuideShowed.set(true).commitChanges();
        }

        keyboardHelper = new SoftKeyboardHelper(activity, responseBar);
        keyboardHelper.listener = new SoftKeyboardHelper.KeyboardListener() {
            // A negative height is ignored, so the bar keeps its current padding and mode.
            public void onKeyboardShown(int height) {
                if (height >= 0) {
                    responseBar.setPadding(0, 0, 0, height);
                    responseBar.setInputMode(true);
                }
            }

            public void onKeyboardHidden() {
                responseBar.setPadding(0, 0, 0, 0);
                responseBar.setInputMode(false);
            }
        };

        // Registration must match the unregister in onDestroy; both @Subscribe handlers below run
        // on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public final boolean isImmersive2()
    {
        return false;
    }

    @Override
    public void onClick(final View v) {
        // Only the back view is handled. The container is also registered here, but its clicks
        // fall into the default branch.
        switch (v.getId())
        {
            case R.id.kj :
                // Posts a ReservedHolder event before closing; the sliding exit animation matches
                // the other close paths.
                EventBus.getDefault().post(new ReservedHolder());
                finish();
                overridePendingTransition(R.anim.s, R.anim.k);
                break;

            default :
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInitReplyResponseBar(final CommentReplyEvent event) {
        if (event != null)
        {
            String uid = event.commentId;
            String name = event.userName;
            responseBar.inputText.requestFocus();
            responseBar.setLikeandRepostInfo(blogInfo);
            responseBar.enableCommentResponse(name, String.valueOf(uid));
            responseBar.setInputMode(false);
            responseBar.post(new Runnable() {
                @Override
                public final void run() {
                    KeyboardUtil.showSoftInput(activity, responseBar.inputText);
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteRepley(final NamedCount namedCount) {
        if (namedCount != null) {
            String id = namedCount.key;
            final int position = namedCount.count;
            HashMap<String, String> map = new HashMap<>();
            map.put("cid", id);

            new CustomMapStringUrlRequest("xz/comment/destroy", map).execute((SuccessListener<JSONObject>) response -> {
                String con = TAG;
                new StringBuilder("response: ").append(response).append("/position:").append(position);
                CustomToast.showSuccessToast(AppContext.application, ResourceUtil.getString2(R.string.ja));
                // index 0 holds the root comment
                if (position > 0 && position < adapter.getItemCount()) {
                    adapter.removeItem(position);
                    adapter.notifyDataSetChanged();
                }
            }, error -> {
                // On failure only a toast is shown and the list is unchanged.
                CustomToast.showFailedToast(AppContext.application, ResourceUtil.getString2(R.string.j_));
                if (error.mResult != null) {
                    String con = TAG;
                    error.mResult.toString();
                }
            });
        }
    }

    @Override
    public final void onCommentAdded(CommentInfo comment) {}

    @Override
    public final void onReplyAdded(CommentInfo commentInfo, String prevCid) {
        if (commentInfo != null) {
            // New replies go to index 1, right below the root at index 0, so the newest reply
            // shows first.
            adapter.addItem(1/*position*/, commentInfo/*info*/);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes with the same exit animation and returns false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.s, R.anim.k);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && responseBar != null) {
            // A touch-down outside the response bar that hides the keyboard is consumed, so it
            // does not reach the views below.
            if (KeyboardUtil.hideIfTouchOutside(activity, responseBar, ev)) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public final void onScrolled(int distance) {
        if (closeRootView != null) {
            // The swipe distance is divided by 250, so 125 gives 0.5 and 250 gives 1.0; larger
            // distances pass values above 1 to the close view.
            closeRootView.setCloseViewPortion(distance / (500f * 0.5f));
        }
    }

    @Override
    public final void onReleased() {
        // Releasing the swipe always closes the screen; whether enough distance was reached is
        // left to the scroll view.
        finish();
        overridePendingTransition(R.anim.s, R.anim.k);
    }

    @Override
    public final void onReset() {
    }

    @Override
    public final HashMap<String, String> getStartLoadParams() {
        // Clearing the cursor makes the first load start from the first page.
        sinceId = "";
        return buildRequestParams();
    }

    @Override
    public final HashMap<String, String> getLoadMoreParams() {
        // The cursor is kept, so the next page continues from the last max_id.
        return buildRequestParams();
    }

    @Override
    public final HashMap<String, String> getLoadNewParams() {
        // A refresh restarts paging from the first page, as the start load does.
        sinceId = "";
        return buildRequestParams();
    }

    @Override // BaseFeedList.Callbacks
    public final void requestData(final BaseFeedList.RequestType requestType, HashMap<String, String> requestParams) {
        new CustomMapPathUrlRequest("xz/comment/replylist", requestParams).execute((SuccessListener<JSONObject>) response -> {
            new StringBuilder("response: ").append(response);

            List items = new ArrayList<>();
            // The cursor was already "-1" from an earlier page, so the response is ignored and an
            // empty page is reported.
            if (TextUtils.equals(sinceId, "-1")) {
                feedList.onLoadDataOK(requestType, items);
                feedList.setCanLoadMore(false);
            } else {
                feedList.setCanLoadMore(true);
                JSONObject data = response.optJSONObject("data");
                if (null == data) {
                    feedList.onLoadDataError(requestType, NetError.dataErrorDesc);
                } else {
                    // max_id becomes the next cursor, and a missing one gives "-1". For example,
                    // max_id 123 makes the next load-more send since_id=123, while -1 turns
                    // loading more off.
                    sinceId = String.valueOf(data.optLong("max_id", -1));
                    if (TextUtils.equals(sinceId, "-1")) {
                        feedList.setCanLoadMore(false);
                    }

                    // The total count and the root comment are read only on start and fresh loads,
                    // so pages from loading more hold replies alone.
                    if (requestType == BaseFeedList.RequestType.TYPE_LOAD_NEW
                            || requestType == BaseFeedList.RequestType.TYPE_START_LOAD) {
                        int totalNumber = data.optInt("total_number");
                        String res = "共" + totalNumber + "条回复";
                        countText.setText(res);

                        JSONObject rootJson = data.optJSONObject("root_comment");
                        if (rootJson != null) {
                            CommentInfo rootInfo = CommentInfo.fromJson(rootJson);
                            items.add(rootInfo);
                            responseBar.setLikeandRepostInfo(blogInfo);
                            // Replies default to the root: setCid and defaultCid give the bar a
                            // fallback target after a reply aimed at another comment.
                            responseBar.setCid(rootId);
                            responseBar.defaultCid = rootId;
                            responseBar.setInputMode(false);
                        }
                    }

                    JSONArray commentArray = data.optJSONArray("comments");
                    // The same items list is reported whether or not comments exist, so a first
                    // page with only the root still shows it.
                    if (commentArray != null && commentArray.length() > 0) {
                        for (int i = 0; i < commentArray.length(); i++) {
                            JSONObject commentJson = commentArray.optJSONObject(i);
                            CommentInfo info = CommentInfo.fromJson(commentJson);
                            items.add(info);
                        }
                        feedList.onLoadDataOK(requestType, items);
                        String loadedTag = TAG;
                    } else {
                        feedList.onLoadDataOK(requestType, items);
                    }
                }
            }
        }, error -> {
            // Network errors go to the list, which shows its error state; the cursor is left as it
            // was.
            feedList.onLoadDataError(requestType, error.getErrorDesc());
        });
    }

    /**
     * Each call builds a new map from the current cursor and root id; callers reset the cursor
     * before calling when needed.
     */
    private HashMap<String, String> buildRequestParams() {
        HashMap<String, String> map = new HashMap<>();
        map.put("since_id", sinceId);
        map.put("id", rootId);
        return map;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Result from picture selection: only the first selected path and uri are used, and
            // nothing happens if either list is missing.
            if (requestCode == 10022) {
                List<String> selectedPaths = data.getStringArrayListExtra("extra_result_selection_path");
                List<Parcelable> uris = data.getParcelableArrayListExtra("extra_result_selection");
                if (selectedPaths == null || uris == null) {
                    return;
                }
                final String photo_path = selectedPaths.get(0);
                final Uri uri = (Uri) uris.get(0);

                if (responseBar != null) {
                    responseBar.inputText.requestFocus();
                    KeyboardUtil.showSoftInput(activity, responseBar.inputText);
                    responseBar.setUploadPic(photo_path, uri);
                }
            } else if (requestCode == 10023) {
                TopicUser u = (TopicUser) data.getSerializableExtra("intent_contact_obj");
                if (u != null) {
                    if (responseBar != null) {
                        responseBar.typeInUser(u);
                        KeyboardUtil.showSoftInput(this, responseBar.inputText);
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The keyboard listener is attached only while the screen is resumed, paired with detach
        // in onPause.
        keyboardHelper.attach();
    }

    @Override
    protected void onPause() {
        super.onPause();
        keyboardHelper.detach();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
