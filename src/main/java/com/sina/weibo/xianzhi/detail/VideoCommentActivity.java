/*
 * Shows a sliding panel listing a post's comments, loaded page by page from xz/comment/list, and
 * lets the user comment, reply, delete, share or repost through a CommentResponseBar. The feed
 * list drives paging through the Callbacks methods, which build params from the shared sinceId
 * cursor. requestData moves that cursor to each response's max_id and stops paging when it becomes
 * -1. EventBus events open a reply, delete a comment or close the screen, while
 * CommentChangedListener callbacks insert new comments and replies into the adapter's items. A
 * SoftKeyboardHelper, attached in onResume and detached in onPause, lifts the response bar above
 * the keyboard.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.api.CustomHashUrlGetRequest;
import com.sina.weibo.xianzhi.api.CustomMapStringUrlRequest;
import com.sina.weibo.xianzhi.base.BaseFeedList;
import com.sina.weibo.xianzhi.detail.adapter.CommentDetailAdapter;
import com.sina.weibo.xianzhi.detail.view.CommentResponseBar;
import com.sina.weibo.xianzhi.utils.KeyboardUtil;
import com.sina.weibo.xianzhi.mainfeed.MainFeedList;
import com.sina.weibo.xianzhi.model2.CommentReplyEvent;
import com.sina.weibo.xianzhi.model2.NamedCount;
import com.sina.weibo.xianzhi.model2.ReservedHolder;
import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.activity.BaseActivity;
import com.sina.weibo.xianzhi.sdk.model.CommentInfo;
import com.sina.weibo.xianzhi.sdk.model.CommentLoadingInfo;
import com.sina.weibo.xianzhi.sdk.model.MBlogCardInfo;
import com.sina.weibo.xianzhi.sdk.network.base.NetError;
import com.sina.weibo.xianzhi.sdk.network.callbacks.ErrorListener;
import com.sina.weibo.xianzhi.sdk.network.callbacks.SuccessListener;
import com.sina.weibo.xianzhi.sdk.util.CustomToast;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.sdk.widget.dialog.ShareDialog;
import com.sina.weibo.xianzhi.sdk.widget.loading.LoadingInterface.SimpleLoadingListener;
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

public class VideoCommentActivity extends BaseActivity implements View.OnClickListener ,BaseFeedList.Callbacks,CommentResponseBar.CommentChangedListener,ReplyBounceScrollView.OnScrollDownListener{

    static final String TAG = CommentReplyActivity.class.getSimpleName();

    public static String EXTRA_ROOT_ID = "root_id";
    public static String EXTRA_ORIGIN_BLOG = "origin_blog";
    public static String EXTRA_BLOG_MID = "blog_mid";

    private ReplyBounceScrollView replyScrollView;
    private ReplyCloseRootView replyCloseRoot;
    CommentResponseBar responseBar;
    private SoftKeyboardHelper keyboardController;
    private RelativeLayout rootLayout;
    private View closeView;

    public MBlogCardInfo blogCardInfo;
    private TextView titleView;
    private TextView headerView;

    MainFeedList feedList;
    CommentDetailAdapter adapter;

    /**
     * Paging cursor sent as since_id: empty for a first or refreshed page, then the last
     * response's max_id, and "-1" once the server reports no further pages.
     */
    private String sinceId = "";

    /**
     * Post id sent as mid with every list request; it becomes null when the intent exists but
     * lacks EXTRA_BLOG_MID.
     */
    public String blogMid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // Both extras are optional here. A missing card leaves blogCardInfo null, which skips
            // the like/repost setup below, but null is still passed to share and repost.
            blogCardInfo = (MBlogCardInfo) intent.getSerializableExtra(EXTRA_ORIGIN_BLOG);
            blogMid = intent.getStringExtra(EXTRA_BLOG_MID);
        }
        View contentView = View.inflate(this, R.layout.dn, null);
        setContentView(contentView);
        rootLayout = (RelativeLayout) contentView.findViewById(R.id.l3);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
        // The 210 dp top margin leaves the area above the panel uncovered.
        params.topMargin = ScreenUtils.dpToPx(210.0f);
        rootLayout.setLayoutParams(params);
        // Clicks on the panel reach onClick, whose switch acts only on the close view, so they are
        // absorbed without closing.
        rootLayout.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.bg);
        headerView = (TextView) findViewById(R.id.p0);
        replyScrollView = (ReplyBounceScrollView) findViewById(R.id.bi);
        replyScrollView.setOnScrollDownListener(this);
        responseBar = (CommentResponseBar) findViewById(R.id.uo);
        responseBar.setOnCommentChangedListener(this);

        closeView = findViewById(R.id.kj);
        closeView.setOnClickListener(this);
        replyCloseRoot = (ReplyCloseRootView) findViewById(R.id.k9);
        // Every close path in this activity pairs finish() with the same exit animation.
        replyCloseRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.s, R.anim.k);
            }
        });
        titleView.setText("\u5168\u90e8\u8bc4\u8bba");
        feedList = (MainFeedList) findViewById(R.id.bf);
        adapter = new CommentDetailAdapter(VideoCommentActivity.this);
        // setAdapter returns the underlying BaseFeedList, configured here with load-more enabled
        // and pull-to-load disabled, and calling back into this activity for params and requests.
        BaseFeedList list = feedList.setAdapter(adapter);
        CommonLoadMoreView loadMoreView = new CommonLoadMoreView(activity);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        loadMoreView.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        list.setLoadMoreView(loadMoreView).setCanLoadMore(true).setCanPullToLoad(false).setLoadingView(PageStyle.PageDefault).setCallbacks(this);
        // Error, no-network and no-data taps all retry the same way, by reloading the list with
        // null.
        SimpleLoadingListener listener = new SimpleLoadingListener() {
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
        };
        feedList.getLoadingView().setLoadingListener(listener);
        adapter.notifyDataSetChanged();
        // Starts the first load; the params and the request itself come from this activity's
        // Callbacks methods below.
        feedList.startLoadData();

        responseBar.ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareDialog.createWithCard(activity,blogCardInfo).show();
            }
        });
        responseBar.tvRepostView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                responseBar.jumpToRepostPage(blogCardInfo);
            }
        });
        // The listener pads the bottom of the response bar by the keyboard height so the bar sits
        // above the keyboard, and switches the bar into input mode; negative heights are ignored.
        keyboardController = new SoftKeyboardHelper(activity, responseBar);
        keyboardController.listener = new SoftKeyboardHelper.KeyboardListener() {
            @Override
            public void onKeyboardShown(int height) {
                if (height >= 0) {
                    responseBar.setPadding(0, 0, 0, height);
                    responseBar.setInputMode(true);
                }
            }

            @Override
            public void onKeyboardHidden() {
                responseBar.setPadding(0, 0, 0, 0);
                responseBar.setInputMode(false);
            }
        };
        if (blogCardInfo!=null) {
            //update like status or repost status
            responseBar.setLikeandRepostInfo(blogCardInfo);
        }
        // Registered for the activity's whole life and unregistered in onDestroy; every subscriber
        // below runs on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public final boolean isImmersive2() {
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.kj:
                finish();
                overridePendingTransition(R.anim.s, R.anim.k);
                break;
        }
    }

    /**
     * Turns the response bar into a reply to the tapped comment and focuses its input. The
     * keyboard is shown from a posted Runnable so it runs on a later pass of the main loop, after
     * the focus request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInitReplyResponseBar(CommentReplyEvent event) {
        if (event != null) {
            String commentId = event.commentId;
            String userName = event.userName;
            responseBar.enableCommentResponse(userName   , String.valueOf(commentId));
            responseBar.inputText.requestFocus();
            responseBar.post(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtil.showSoftInput(activity, responseBar.inputText);
                }
            });
        }
    }

    /**
     * event.key is the comment id sent as cid, and event.count is that comment's adapter position.
     * The row is removed only after the server confirms, and only if the position is still in
     * range; for example, count 3 with 5 items removes the fourth row. The success toast shows
     * either way.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteRepley(final NamedCount event) {
        if (event != null) {
            final String key = event.key;
            final int count = event.count;
            HashMap<String,String> params = new HashMap<String,String>();
            params.put("cid", key);
            new CustomMapStringUrlRequest("xz/comment/destroy",params)
                    .execute(new SuccessListener() {
                                           @Override
                                           public void onSuccess(Object ret) {
                                               JSONObject response = (JSONObject) ret;
                                               CustomToast.showSuccessToast(AppContext.application, ResourceUtil.getString2(R.string.ja));
                                               if (count >= 0 && count < adapter.getItemCount()) {
                                                   adapter.removeItem(count);
                                                   adapter.notifyDataSetChanged();
                                               }
                                           }
                                       }
                            , new
                                    ErrorListener() {
                                        @Override
                                        public void onError(NetError error) {
                                            CustomToast.showErrorToast(AppContext.application, ResourceUtil.getString2(R.string.j_));
                                            if (null != error.mResult) {
                                                String errorResponse = error.mResult.toString();
                                            }
                                        }
                                    }
                    );


        }
    }

    /**
     * Any ReservedHolder event closes this screen, whatever it carries.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinish(ReservedHolder reservedHolder) {
        finish();
        overridePendingTransition(R.anim.s, R.anim.k);
    }

    /**
     * A start load with no comments leaves a single CommentLoadingInfo placeholder; it is dropped
     * before the first real comment goes to the top, so the two never show together.
     */
    @Override
    public final void onCommentAdded(CommentInfo commentInfo) {
        if (commentInfo != null) {
            if(feedList.getListData().size()==1 && feedList.getListData().get(0) instanceof CommentLoadingInfo){
                //remove comment loading state
                feedList.getListData().remove(0);
            }
            feedList.getAdapter().addItem(0, commentInfo);

            feedList.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * If the returned text contains what the user typed, the typed content replaces it. The reply
     * is then prepended to the first CommentInfo with the same rootId; if no row matches, the list
     * only refreshes.
     */
    @Override
    public final void onReplyAdded(CommentInfo replyInfo, String content) {
        if (replyInfo != null) {
            if(!TextUtils.isEmpty(content)){
                if(replyInfo.text.contains(content)){
                    replyInfo.text = content;
                }
            }
            List listData = feedList.getAdapter().mItems;
            Long rootId = replyInfo.rootId;
            for(int i=0; i<listData.size(); i++){
                if(listData.get(i) instanceof CommentInfo && ((CommentInfo)listData.get(i)).rootId.equals(rootId)){
                    ((CommentInfo)listData.get(i)).comments.add(0, replyInfo);
                    break;
                }
            }

            feedList.getAdapter().notifyDataSetChanged();
        }
    }


    /**
     * Back always closes with the panel's exit animation and returns false instead of passing the
     * key to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode== KeyEvent.KEYCODE_BACK){
            finish();
            overridePendingTransition(R.anim.s,R.anim.k);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * A touch-down that KeyboardUtil.hideIfTouchOutside reports as handled is consumed, so the tap
     * that dismisses the keyboard does not also reach the views below.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN
                && responseBar != null && KeyboardUtil.hideIfTouchOutside(activity, responseBar, ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns an empty string when there is no card or the card has no topic.
     */
    public final String getTopicCardId() {
        return blogCardInfo != null && blogCardInfo.topicCardInfo != null ? blogCardInfo.topicCardInfo.cardId : "";
    }



    /**
     * offsetY / 500 / 0.5 equals offsetY / 250, so a 125 px pull gives 0.5 and a 250 px pull gives
     * 1.0; larger pulls exceed 1.
     */
    @Override
    public final void onScrolled(int offsetY) {
        if (replyCloseRoot != null) {
            replyCloseRoot.setCloseViewPortion(offsetY / 500f / 0.5f);
        }
    }

    /**
     * Called through OnScrollDownListener; it closes the panel with the exit animation.
     */
    @Override
    public final void onReleased() {
        finish();
        overridePendingTransition(R.anim.s, R.anim.k);
    }


    /**
     * Start and refresh loads clear the cursor so the first page is fetched again; load-more keeps
     * it.
     */
    @Override
    public final HashMap<String, String> getStartLoadParams() {
        sinceId = "";
        return buildRequestParams();
    }

    @Override
    public final HashMap<String, String> getLoadNewParams() {
        sinceId = "";
        return buildRequestParams();
    }

    @Override
    public final HashMap<String, String> getLoadMoreParams() {
        return buildRequestParams();
    }

    /**
     * Each response moves sinceId to max_id and fills the list with root_comments. A start load
     * with no comments shows a CommentLoadingInfo placeholder and stops paging. Network errors go
     * to onLoadDataError with the error description.
     */
    @Override
    public final void requestData(final BaseFeedList.RequestType type, HashMap<String, String> param) {
        CustomHashUrlGetRequest request = new CustomHashUrlGetRequest(
                "xz/comment/list", param);

        request.execute(new SuccessListener() {
                        @Override
                        public void onSuccess(Object ret) {
                            JSONObject response = (JSONObject) ret;

                            feedList.getLoadingView().onLoadSuccess();
                            List objectList = new ArrayList<>();
                            // Once the cursor is "-1" the last page has already arrived, so this
                            // response is ignored and an empty page ends paging.
                            if(TextUtils.equals(sinceId, "-1")){
                                feedList.onLoadDataOK(type, objectList);
                                feedList.setCanLoadMore(false);
                                return;
                            }
                            // Re-enabled on every other response because start and refresh loads
                            // reset the cursor.
                            feedList.setCanLoadMore(true);
                            JSONObject data = response.optJSONObject("data");
                            // Without a data object the cursor is left unchanged and the load is
                            // reported as a data error.
                            if(data == null){
                                feedList.onLoadDataError(type, NetError.dataErrorDesc);
                                return;
                            }
                            // A missing max_id counts as -1, so that page is treated as the
                            // last.
                            sinceId = String.valueOf(data.optLong("max_id", -1));
                            // Only -1 ends paging; max_id 0 becomes since_id "0" and load-more
                            // stays on.
                            if(TextUtils.equals(sinceId, "-1")){
                                feedList.setCanLoadMore(false);
                            }
                            JSONArray array = data.optJSONArray("root_comments");
                            if (array != null && array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    CommentInfo c = CommentInfo.fromJson(array.optJSONObject(i));
                                    objectList.add(c);
                                }
                                feedList.onLoadDataOK(type, objectList);

                            }
                            else {
                                // Only the start load gets the placeholder; an empty later page
                                // just appends nothing.
                                if(type == BaseFeedList.RequestType.TYPE_START_LOAD){
                                    objectList.add(new CommentLoadingInfo(19, ResourceUtil.getString2(R.string.jb)));
                                    feedList.setCanLoadMore(false);
                                }
                                feedList.onLoadDataOK(type, objectList);
                            }

                        }

                    }
                , new ErrorListener() {
                            @Override
                            public void onError(NetError error) {
                                feedList.onLoadDataError(type, error.getErrorDesc());
                            }
                        }
        );
    }

    @Override
    public final void onReset() {

    }

    /**
     * Shared by all three param builders: since_id comes from the cursor and mid from blogMid.
     */
    private HashMap<String, String> buildRequestParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("since_id", sinceId);
        params.put("mid", blogMid);
        return params;
    }



    /**
     * For request code 10022, the first selected path and uri are attached to the response bar as
     * a picture, with the keyboard raised. For 10023, the chosen TopicUser is typed into the
     * input. Other codes and non-OK results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 10022) {
                List<String> pathList = data.getStringArrayListExtra("extra_result_selection_path");
                List<Parcelable> uriList = data.getParcelableArrayListExtra("extra_result_selection");
                if (pathList != null && uriList != null) {
                    String path = pathList.get(0);
                    Uri uri = (Uri) uriList.get(0);
                    if (responseBar != null) {
                        responseBar.inputText.requestFocus();
                        KeyboardUtil.showSoftInput(activity, responseBar.inputText);
                        responseBar.setUploadPic(path, uri);
                    }
                }
            } else if (requestCode == 10023) {
                TopicUser contact = (TopicUser) data.getSerializableExtra("intent_contact_obj");
                if (contact != null && responseBar != null) {
                    responseBar.typeInUser(contact);
                    KeyboardUtil.showSoftInput(this, responseBar.inputText);
                }
            }
        }
    }


    /**
     * Keyboard tracking runs only while the activity is in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        keyboardController.attach();
    }

    @Override
    protected void onPause() {
        super.onPause();
        keyboardController.detach();
    }

    /**
     * Pairs with the register call in onCreate so EventBus stops delivering to a finished
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
