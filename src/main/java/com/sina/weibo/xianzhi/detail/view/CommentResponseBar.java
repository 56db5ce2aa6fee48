/*
 * A comment bar for a post's detail screen that switches between an idle row (like button, like
 * count, repost count, share) and an input mode with a text field, send button, picture attachment
 * and emotion panel. Each edit runs through a TextWatcher that restores the cursor, updates a
 * 140-character countdown and the send color, and opens a contact picker when '@' is typed.
 * Sending checks login and length, uploads an attached picture first when there is one, then posts
 * the text with mid, cid and cardId and notifies a CommentChangedListener. setLikeandRepostInfo
 * fills mid and cardId and wires the like button; until it runs, both stay empty strings. Reply
 * state lives in cid, defaultCid and isReplyToComment, set by enableCommentResponse and reset by
 * closeCommentResponse.
 */
package com.sina.weibo.xianzhi.detail.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.api.CustomPostUrlRequest;
import com.sina.weibo.xianzhi.application.XianzhiApplication;
import com.sina.weibo.xianzhi.contact.ContactActivity;
import com.sina.weibo.xianzhi.detail.CommentPermissionLoader;
import com.sina.weibo.xianzhi.detail.EmotionPreferStore;
import com.sina.weibo.xianzhi.detail.VideoCommentActivity;
import com.sina.weibo.xianzhi.detail.WeiboDetailActivity;
import com.sina.weibo.xianzhi.emotion.Emotion;
import com.sina.weibo.xianzhi.emotion.EmotionSpanner;
import com.sina.weibo.xianzhi.emotion.EmotionTables;
import com.sina.weibo.xianzhi.imageselector.ImageSelector;
import com.sina.weibo.xianzhi.imageselector.MimeType;
import com.sina.weibo.xianzhi.imageselector.config.FileProviderConfig;
import com.sina.weibo.xianzhi.imageselector.config.ImageSelectConfig;
import com.sina.weibo.xianzhi.imageselector.engine.ImageLoaderAdapter;
import com.sina.weibo.xianzhi.imageselector.engine.ImageSelectorFormat;
import com.sina.weibo.xianzhi.login.dialog.LoginChoiceDialog;
import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.activity.LoginChecker;
import com.sina.weibo.xianzhi.sdk.flag.Flags;
import com.sina.weibo.xianzhi.event.FeedSyncEvent;
import com.sina.weibo.xianzhi.sdk.imageloader.ImageOptions;
import com.sina.weibo.xianzhi.sdk.manager.ActionRequest;
import com.sina.weibo.xianzhi.sdk.manager.ImageManager;
import com.sina.weibo.xianzhi.sdk.model.BaseCardInfo;
import com.sina.weibo.xianzhi.sdk.model.CommentInfo;
import com.sina.weibo.xianzhi.sdk.model.MBlogCardInfo;
import com.sina.weibo.xianzhi.sdk.network.base.NetError;
import com.sina.weibo.xianzhi.sdk.network.callbacks.ErrorListener;
import com.sina.weibo.xianzhi.sdk.network.callbacks.SuccessListener;
import com.sina.weibo.xianzhi.sdk.permission.PermissionCallback;
import com.sina.weibo.xianzhi.sdk.permission.PermissionGroup;
import com.sina.weibo.xianzhi.sdk.permission.PermissionManager;
import com.sina.weibo.xianzhi.sdk.thread.AsyncExecutor;
import com.sina.weibo.xianzhi.sdk.thread.AsyncUtils;
import com.sina.weibo.xianzhi.sdk.util.ActivityUtils;
import com.sina.weibo.xianzhi.sdk.util.CustomToast;
import com.sina.weibo.xianzhi.sdk.util.GeneralUtils;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.sdk.widget.like.LikeImageView;
import com.sina.weibo.xianzhi.share.dialog.ShareToWBActivity;
import com.sina.weibo.xianzhi.topic.model.TopicUser;
import com.sina.weibo.xianzhi.upload.FileUploader;
import com.sina.weibo.xianzhi.upload.callback.UploadCallback;
import com.sina.weibo.xianzhi.upload.info.UploadToken;
import com.sina.weibo.xianzhi.helper.ImageConfig;
import com.sina.weibo.xianzhi.utils.KeyboardUtil;
import com.sina.weibo.xianzhi.helper.TextSpanHelper;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class CommentResponseBar extends LinearLayout implements View.OnClickListener {
    private static final String TAG = CommentResponseBar.class.getSimpleName();

    /**
     * Kept from the constructor; setInputMode checks its Activity type to pick the idle layout,
     * and startImageSelector casts it to Activity.
     */
    private Context mContext;
    /**
     * True while the bar is expanded for typing; the TextWatcher updates the counter and send
     * color only while it is true.
     */
    private boolean inputMode;

    private LinearLayout llContainer;
    public CustomEditText inputText;
    public ImageView ivShare;
    public TextView tvRepostView;
    private TextView tvSign;
    private TextView tvSend;
    private LikeImageView ivLike;
    private TextView tvLikeNum;
    private TextView tvTips;
    public String defaultHint;

    //input mode
    private LinearLayout mInputModePanelRight;
    private ImageView mPicSelector;
    private FrameLayout mPicDisplay;
    private ImageView mPic;
    private ImageView ivPicClose;
    private CommentPermissionLoader allowCommentManager;

    private EmotionSelectorContainer emotionPanel;
    private RelativeLayout mTipsContainer;
    private ImageView ivTipsClose;

    /**
     * textBefore and textAfter hold the whole text before and during each edit; afterTextChanged
     * compares them to tell a rewrite with identical characters from a real edit, and
     * trigerTheContact compares their lengths.
     */
    private String textBefore;
    private String textAfter;

    private CommentChangedListener commentChangedListener;

    /**
     * Post id sent with comments and like actions; filled by setLikeandRepostInfo.
     */
    public String mid = "";
    /**
     * Topic card id taken from info.topicCardInfo, or empty when the post has none.
     */
    private String cardId = "";
    /**
     * Comment being replied to, or defaultCid for a top-level comment; sent as the "cid"
     * parameter, and after a successful post a non-empty value routes the result to onReplyAdded.
     */
    public String cid = "";
    public String defaultCid = "";
    /**
     * Upload key of the attached picture, set when the upload succeeds and cleared before each new
     * upload.
     */
    public String picIds = "";
    /**
     * Path of the attached picture; the empty string means no picture, and the send color,
     * picture-only sending and the upload branch in postComment all test it with isEmpty.
     */
    public String picLocalPath = "";

    /**
     * Kept locally and stepped on each like toggle instead of being re-read from the card info.
     */
    private int likeCount;
    private int repostCount;
    /**
     * Selection start saved before each edit so afterTextChanged can put the cursor back when the
     * characters did not change.
     */
    private int curPosInText;

    private boolean isReplyToComment;

    /**
     * Cursor target left by typeInEmotion for the next afterTextChanged; -1 means nothing is
     * pending.
     */
    private int nextPos = -1;

    private MBlogCardInfo mBlogCardInfo;

    public CommentResponseBar(Context context) {
        this(context, null);
    }

    public CommentResponseBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentResponseBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Read once here; reply mode swaps the hint, and closeCommentResponse and the idle
        // branches of setInputMode restore this value.
        this.defaultHint = ResourceUtil.getString2(R.string.j0);
        this.mContext = context;
        initView(context, attrs);
    }

    /**
     * Hides the reply tip, restores cid to defaultCid and the default hint, and drops any attached
     * picture; also runs after every successful post.
     */
    public void closeCommentResponse() {
        mTipsContainer.setVisibility(GONE);
        tvTips.setText("");
        cid = defaultCid;
        isReplyToComment = false;
        inputText.setHint(defaultHint);
        removeUploadPic();
        if(!inputMode) {
            setInputMode(false);
        }

    }

    /**
     * Points cid at the given comment so the next send posts a reply, and shows a tip naming the
     * user being answered.
     */
    public void enableCommentResponse(String username, String id) {
        cid = id;
        isReplyToComment = true;
        mTipsContainer.setVisibility(VISIBLE);
        String tipsText = "正在回复 " + username;
        tvTips.setText(tipsText);
        inputText.setHint(ResourceUtil.getString2(R.string.j1));
    }

    public boolean getIsReplyToComment() {
        return isReplyToComment;
    }

    public void setOnCommentChangedListener(CommentChangedListener commentChangedListener) {
        this.commentChangedListener = commentChangedListener;
    }

    /**
     * Inflates the layout, binds the child views and installs three listeners: emotion selection
     * inserts text, the editor action sends, and the TextWatcher drives cursor, counter, send
     * color and '@' handling.
     */
    public void initView(Context context, AttributeSet attrs) {
        inputMode = false;
        inflate(context, R.layout.dk, this);

        llContainer = (LinearLayout) findViewById(R.id.h9);
        inputText = (CustomEditText) findViewById(R.id.ch);
        ivLike = (LikeImageView) findViewById(R.id.e5);
        tvLikeNum = (TextView) findViewById(R.id.oz);
        ivShare = (ImageView) findViewById(R.id.ed);
        tvSign = (TextView) findViewById(R.id.oy);
        tvRepostView = (TextView) findViewById(R.id.p5); //转发数

        tvSend = (TextView) findViewById(R.id.hc);

        // Tapping the like count is forwarded to the like button in onClick.
        tvLikeNum.setOnClickListener(this);

        mInputModePanelRight = (LinearLayout) findViewById(R.id.hb);
        mPicSelector = (ImageView) findViewById(R.id.e6);
        mPicDisplay = (FrameLayout) findViewById(R.id.cv);
        mPic = (ImageView) findViewById(R.id.e7);
        ivPicClose = (ImageView) findViewById(R.id.e8);
        ivPicClose.setOnClickListener(this);
        mPicSelector.setOnClickListener(this);
        mPicDisplay.setOnClickListener(this);

        tvSend.setOnClickListener(this);

        // Logged-out users never see the picture selector; updateAllowCommentInfo can hide it
        // later as well.
        if (!LoginChecker.isLoggedIn()) {
            mPicSelector.setVisibility(GONE);
        }

        mTipsContainer = (RelativeLayout) findViewById(R.id.ks);
        tvTips = (TextView) findViewById(R.id.pg);
        ivTipsClose = (ImageView) findViewById(R.id.ei);
        ivTipsClose.setOnClickListener(this);

        emotionPanel = (EmotionSelectorContainer) findViewById(R.id.cc);

        //init emotion view
        emotionPanel.setEmotionPanelVisible(false);

        //设置emotionSelectListener
        emotionPanel.setEmotionSelectListener(new EmotionSelectorContainer.EmotionSelectListener() {
            @Override
            public void onEmotionSelected(Emotion emotion) {
                if (emotion != null) {
                    // Inserts the emotion's chsName text at the cursor; typeInEmotion then turns
                    // that range into an emotion span.
                    typeInEmotion(emotion.chsName);
                }
            }
        });

        inputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Covers both the IME send action, where event is null, and a hardware Enter key;
                // for key events only ACTION_UP sends, so one press posts once while the down
                // event is still consumed by returning true.
                if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (event == null) {
                        sendComment();
                    } else if (event.getAction() == KeyEvent.ACTION_UP) {
                        sendComment();
                    }
                    return true;
                }
                return false;
            }
        });

        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                textBefore = s.toString();

                // The cursor is hidden for the duration of the edit and shown again at the end of
                // afterTextChanged.
                curPosInText = inputText.getSelectionStart();
                inputText.setCursorVisible(false);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                textAfter = s.toString();
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Same characters (for example setText with new spans) keeps the cursor saved
                // before the edit; otherwise a pending nextPos is applied. Example: inserting a
                // 4-character name at position 2 of a 5-character text sets nextPos to 6, the
                // setText lands here, the cursor moves to 6 and nextPos returns to -1. Both
                // branches bound the position by s.length().
                if (TextUtils.equals(textBefore, textAfter) && curPosInText <= s.length()) {
                    inputText.setSelection(curPosInText);
                } else if (nextPos >= 0 && nextPos <= s.length()) {
                    inputText.setSelection(nextPos);
                    nextPos = -1;
                }

                inputText.setCursorVisible(true);

                if (inputMode) {
                    // Over the limit the counter shows a negative remainder, for example 150
                    // characters gives 140 - 150 = -10, and send takes the same color as for empty
                    // input.
                    if (s.length() > 140) {
                        int remain = 140 - s.length();
                        tvSign.setVisibility(VISIBLE);
                        tvSign.setText(String.valueOf(remain));
                        tvSend.setTextColor(ResourceUtil.getColor2(R.color.bn));

                    } else {
                        tvSign.setText("");
                        tvSign.setVisibility(GONE);
                        // Send takes its active color when there is text or an attached picture,
                        // matching sendComment's acceptance of a picture-only comment for a
                        // logged-in user.
                        if (s.length() != 0 || !TextUtils.isEmpty(picLocalPath)) {
                            tvSend.setTextColor(ResourceUtil.getColor2(R.color.bh));
                        } else {
                            tvSend.setTextColor(ResourceUtil.getColor2(R.color.bn));
                        }
                    }
                }
                // Runs after every edit, so typing '@' opens the contact picker right away.
                trigerTheContact();
            }
        });
    }

    /**
     * When logged out, shows the login dialog and after success re-reads the text, accepting only
     * 1 to 140 characters. When logged in, accepts 1 to 140 characters or empty text with a
     * picture attached. Anything else gets a failure toast.
     */
    private void sendComment() {
        // 检查登陆态
        if (!LoginChecker.isLoggedIn()) {
            LoginChoiceDialog.showWithListener(getContext(), new LoginChoiceDialog.SuccessListener() {
                @Override
                public void onSuccess() {
                    String content = inputText.getText().toString();
                    if (content.length() > 0 && content.length() <= 140) {

                        postComment(content);
                    } else {
                        CustomToast.showFailedToast(AppContext.application, ResourceUtil.getString2(R.string.j9));
                    }
                }
            });
        } else {
            String content = inputText.getText().toString();
            // && binds tighter than ||, so this reads (1..140 characters) or (empty text and a
            // picture). Example: "" with a picture posts; 141 characters with a picture is
            // rejected.
            if (content.length() > 0 && content.length() <= 140 || content.length() == 0 && !TextUtils.isEmpty(picLocalPath)) {
                postComment(content);
            } else {
                CustomToast.showFailedToast(AppContext.application, ResourceUtil.getString2(R.string.j9));
            }
        }
    }

    /**
     * Opens the contact picker only when logged in, the new text is non-empty, did not get
     * shorter, and ends with '@'. Example: "hi" to "hi@" opens it; deleting "hi@x" back to "hi@"
     * does not, since the length went down. It checks the last character of the whole text, not
     * the character at the cursor. typeInUser later removes that trailing '@'.
     */
    private void trigerTheContact() {
        if (!LoginChecker.isLoggedIn()) {
            return;
        }
        if (textBefore == null || textAfter == null) {
            return;
        }
        if (textAfter.length() <= 0) {
            return;
        }
        if (textAfter.length() - textBefore.length() < 0) {
            return;
        }
        if (textAfter.length() - 1 < 0) {
            return;
        }
        if (textAfter.charAt(textAfter.length() - 1) == '@') {
            Activity activity = XianzhiApplication.getCurrentActivity();
            if (activity != null) {
                //跳转到联系人
                Intent intent = new Intent(activity, ContactActivity.class);
                activity.startActivityForResult(intent, 10023);
                activity.overridePendingTransition(R.anim.o, R.anim.p);
            }
        }
    }

    /**
     * Expanded input is 65dp tall with the right-hand panel and send shown; compact input is 36dp
     * with the panel gone.
     */
    private void setInputModePanelVisible(boolean visible) {
        if (visible) {
            inputText.setMinHeight(ScreenUtils.dpToPx(65.0F));
            mInputModePanelRight.setVisibility(View.VISIBLE);
            tvSend.setVisibility(View.VISIBLE);
        } else {
            inputText.setMinHeight(ScreenUtils.dpToPx(36.0F));
            mInputModePanelRight.setVisibility(View.GONE);
        }
    }

    /**
     * INVISIBLE keeps the send button's space while hiding it; setInputMode uses this for the idle
     * state in hosts other than the detail and video comment screens.
     */
    private void setInitialRightPanelInReply() {
        tvSend.setVisibility(View.INVISIBLE);
        inputText.setMinHeight(ScreenUtils.dpToPx(36.0F));
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view ids wired in initView: the picture area focuses the input and
        // shows the keyboard, send posts, the tip close button ends the reply, the selector asks
        // for storage permission, and the like count taps the like button.
        switch (v.getId()) {
            case R.id.cv:
                Activity activity = XianzhiApplication.getCurrentActivity();
                if (activity != null) {
                    inputText.requestFocus();
                    KeyboardUtil.showSoftInput(activity, inputText);
                }
                break;
            case R.id.hc:
                sendComment();
                break;
            case R.id.ei:
                closeCommentResponse();
                break;
            case R.id.e6:
                startImageSelectorWitchCheck();
                break;
            case R.id.e8:
                // After dropping the picture, send goes back to the inactive color only when the
                // text is empty too.
                removeUploadPic();
                if (TextUtils.isEmpty(inputText.getText().toString())) {
                    tvSend.setTextColor(ResourceUtil.getColor2(R.color.bn));
                }
                break;
            case R.id.oz:
                ivLike.performClick();
                break;
            default:
                break;
        }
    }

    /**
     * Passes the card to the share activity under "weibo_cardinfo"; getContext() is cast to
     * Activity, so the bar must be inflated with an Activity context.
     */
    public void jumpToRepostPage(BaseCardInfo baseCardInfo) {
        if (baseCardInfo == null) {
            return;
        }
        Intent intent = new Intent(getContext(), ShareToWBActivity.class);
        intent.putExtra("weibo_cardinfo", baseCardInfo);
        ActivityUtils.startActivityWithInAnim((Activity)getContext(), intent);
    }

    /**
     * Records the path, shows a center-cropped thumbnail from picUri and gives send its active
     * color; picUri must be non-null because toString is called on it.
     */
    public void setUploadPic(String picPath, Uri picUri) {
        picLocalPath = picPath;
        mPicDisplay.setVisibility(View.VISIBLE);
        tvSend.setTextColor(ResourceUtil.getColor2(R.color.bh));

        ImageOptions.Builder builder = ImageConfig.newBuilder();
        builder.transformation = new com.bumptech.glide.load.resource.bitmap.CenterCrop(getContext());
        ImageOptions options = builder.build();

        ImageManager.getInstance().loadWithListener(getContext(), picUri.toString(), mPic, options);
    }

    public void removeUploadPic() {
        picLocalPath = "";
        mPicDisplay.setVisibility(View.GONE);
    }

    /**
     * Returns null for null info and this otherwise, so calls can be chained. The repost label
     * uses the strategy's displayText when the MODE_FIRST flag is set and the count exceeds
     * displayMinNumber, else the formatted count. Example: displayMinNumber 100 and 150 reposts
     * show displayText; 50 reposts show the formatted 50. A count of 0 or less clears the label at
     * the end.
     */
    public CommentResponseBar setLikeandRepostInfo(final MBlogCardInfo info) {
        if (info == null) {
            return null;
        }
        this.repostCount = info.repostCount;

        if(info.numberDisplayStrategyInfo != null
        && (info.numberDisplayStrategyInfo.applySceneFlag & Flags.MODE_FIRST) != 0
                && info.repostCount > info.numberDisplayStrategyInfo.displayMinNumber){
            tvRepostView.setText(info.numberDisplayStrategyInfo.displayText);
        }else{
            tvRepostView.setText(GeneralUtils.formatCount(info.repostCount));
        }
        this.mid = info.mid;
        if (info.topicCardInfo != null) {
            this.cardId = info.topicCardInfo.cardId;
        } else {
            this.cardId = "";
        }

        this.likeCount = info.attitudesCount;
        ivLike.setLikeManager(new ActionRequest("weibo_like", mid, cardId, "0"));
        // On each toggle the local count goes up, or down but never below zero; liked is written
        // back to info so updateLikeCount picks the right color, and a FeedSyncEvent with the feed
        // id, new state and count is posted on EventBus.
        ivLike.setOnStateChangedListener(new LikeImageView.OnStateChangedListener() {
            @Override
            public void onStateChanged(boolean liked) {
                // 此处自主维护点赞数
                if (liked) {
                    likeCount++;
                } else if (likeCount > 0) {
                    likeCount--;
                }

                // 保持点赞数和点赞态一致性
                info.liked = liked;
                updateLikeCount(info);

                FeedSyncEvent like = new FeedSyncEvent(4100, FeedSyncEvent.SyncType.LIKE_SYNC);
                like.feedId = mid;
                like.forceSync = liked;
                like.syncCount = likeCount;
                EventBus.getDefault().post(like);
            }
        });
        ivLike.setOnNotLoginJumpListener(new LikeImageView.OnNotLoginJumpListener() {
            @Override
            public void jumpToLogin() {
                // After a successful login the click is repeated so the like goes through without
                // a second tap.
                LoginChoiceDialog.showWithListener(getContext(), new LoginChoiceDialog.SuccessListener() {
                    @Override
                    public void onSuccess() {
                        ivLike.performClick();
                    }
                });
            }
        });
        ivLike.updateState(info.liked);
        updateLikeCount(info);
        // Starts the permission load for this mid, so it must come after mid is assigned above.
        updateAllowCommentInfo();
        if(repostCount <= 0){
            tvRepostView.setText("");
        }
        return this;
    }

    /**
     * Overwrites the local count with likeNum before refreshing, so later toggles step from that
     * number; info must be non-null.
     */
    public void updateWeiboInfo(MBlogCardInfo info,int likeNum) {
        this.likeCount = likeNum;
        ivLike.updateState(info.liked);
        updateLikeCount(info);
    }

    private void updateAllowCommentInfo() {
        allowCommentManager = new CommentPermissionLoader(new CommentPermissionLoader.OnPermissionLoadedListener() {
            @Override
            public void onPicPermissionLoaded(int allowPicFlag) {
                // Only ever hides the selector, either when logged out or when the flag is 0;
                // nothing here shows it again.
                if ((!LoginChecker.isLoggedIn() || allowPicFlag == 0) && mPicSelector != null) {
                    mPicSelector.setVisibility(GONE);
                }
            }
        }, mid);
    }

    /**
     * true hides the like, share and repost views, shows the counter when over 140 characters and
     * expands the input and emotion panels. false acts only when cid equals defaultCid: a draft
     * text or picture keeps the bar expanded; otherwise detail and video comment hosts get the
     * idle like/repost/share row back, and other hosts get a compact input with a hidden send
     * slot. Both idle branches reset cid, hint and picture. During a reply, false leaves the
     * layout as it is.
     */
    public void setInputMode(boolean inputMode) {
        this.inputMode = inputMode;
        if (inputMode) {
            ivLike.setVisibility(GONE);
            tvLikeNum.setVisibility(GONE);
            ivShare.setVisibility(GONE);
            tvRepostView.setVisibility(GONE);

            String content = inputText.getText().toString();
            if (content.length() > 140) {
                int remain = 140 - content.length();
                tvSign.setVisibility(VISIBLE);
                tvSign.setText(String.valueOf(remain));
            } else {
                tvSign.setText("");
                tvSign.setVisibility(GONE);
            }
            setInputModePanelVisible(true);
            emotionPanel.setEmotionPanelVisible(true);
        } else {
            if (TextUtils.equals(cid, defaultCid)) {
                if (inputText.getText().toString().length() > 0 || !TextUtils.isEmpty(picLocalPath)) {
                    ivLike.setVisibility(GONE);
                    tvLikeNum.setVisibility(GONE);
                    ivShare.setVisibility(GONE);
                    tvRepostView.setVisibility(GONE);
                    setInputModePanelVisible(true);
                    emotionPanel.setEmotionPanelVisible(true);
                } else {
                    if ((mContext instanceof WeiboDetailActivity) || (mContext instanceof VideoCommentActivity)) {
                        ivLike.setVisibility(VISIBLE);
                        if(likeCount > 0){
                            tvLikeNum.setVisibility(VISIBLE);
                        }else{
                            tvLikeNum.setVisibility(View.INVISIBLE);
                        }
                        tvRepostView.setVisibility(VISIBLE);
                        if(repostCount <= 0){
                            tvRepostView.setText("");
                        }
                        ivShare.setVisibility(VISIBLE);
                        cid = defaultCid;
                        inputText.setHint(defaultHint);
                        removeUploadPic();
                        setInputModePanelVisible(false);
                        emotionPanel.setEmotionPanelVisible(false);
                    } else {
                        ivLike.setVisibility(GONE);
                        tvLikeNum.setVisibility(GONE);
                        ivShare.setVisibility(GONE);
                        tvRepostView.setVisibility(GONE);
                        cid = defaultCid;
                        inputText.setHint(defaultHint);
                        removeUploadPic();
                        setInputModePanelVisible(true);
                        setInitialRightPanelInReply();
                        emotionPanel.setEmotionPanelVisible(false);
                    }
                }
                tvSign.setVisibility(GONE);
                tvSign.setText("");
            }
        }
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    /**
     * The strategy text uses MODE_FOURTH with attitudesCount, while the plain count and visibility
     * use the local likeCount. INVISIBLE keeps the view's space so the row does not shift.
     */
    private void updateLikeCount(final MBlogCardInfo info) {
        if(info.numberDisplayStrategyInfo != null
                && (info.numberDisplayStrategyInfo.applySceneFlag & Flags.MODE_FOURTH) != 0
                && info.attitudesCount > info.numberDisplayStrategyInfo.displayMinNumber){
            tvLikeNum.setText(info.numberDisplayStrategyInfo.displayText);
        }else{
            tvLikeNum.setText(GeneralUtils.formatCount(likeCount));
        }

        if (likeCount > 0) {
            tvLikeNum.setVisibility(VISIBLE);
        } else {
            if (likeCount > 0) {
                tvLikeNum.setVisibility(VISIBLE);
                tvLikeNum.setText(GeneralUtils.formatCount(info.attitudesCount));
            } else {
                tvLikeNum.setVisibility(View.INVISIBLE);
            }
        }

        // Text color follows the liked state written to info by the like listener.
        if (info.liked) {
            tvLikeNum.setTextColor(ResourceUtil.getColor2(R.color.bd));
        } else {
            tvLikeNum.setTextColor(ResourceUtil.getColor2(R.color.bq));
        }
    }

    /**
     * With a picture attached, uploads it first under a loading toast and posts the comment only
     * once a non-empty key comes back; an upload error shows a failure toast and posts nothing.
     * Without a picture, posts straight away.
     */
    private void postComment(final String comment) {
        if (!TextUtils.isEmpty(picLocalPath)) {
            CustomToast.showLoading(mContext, "图片上传中");
            // Cleared so a key from an earlier upload is never sent with this comment.
            picIds = "";
            FileUploader fileUploader = new FileUploader(picLocalPath);
            fileUploader.listener = new UploadCallback() {
                @Override
                public void onSuccess(UploadToken value) {
                    CustomToast.dismissLoading();
                    if (value != null && !TextUtils.isEmpty(value.key)) {
                        picIds = value.key;
                        postCommentWithPic(comment, picIds);
                    }
                }

                @Override
                public void onError(String errorMsg) {
                    CustomToast.dismissLoading();
                    CustomToast.showFailedToast(mContext, "图片上传失败");
                }
            };
            fileUploader.upload();

        } else {
            postCommentNoPic(comment);
        }
    }

    private void postCommentNoPic(String comment) {
        postCommentWithPic(comment, "");
    }

    /**
     * Builds the form for "xz/comment/contribute"; "pic_ids[]" is always sent, empty when there is
     * no picture, and empty text is replaced by a string resource so a picture-only comment still
     * carries a text field.
     */
    private void postCommentWithPic(String comment, String ids) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mid", mid);
        params.put("cid", cid);
        params.put("cardid", cardId);
        params.put("pic_ids[]", ids);
        if (!TextUtils.isEmpty(comment)) {
            params.put("text", comment);
        } else {
            params.put("text", ResourceUtil.getString2(R.string.j8));
        }

        CustomPostUrlRequest request = new CustomPostUrlRequest("xz/comment/contribute", params);

        request.execute(new SuccessListener() {
            @Override
            public void onSuccess(Object object) {
                JSONObject response = (JSONObject) object;
                JSONObject data = response.optJSONObject("data");
                // A response without "data" shows the server's message and returns, leaving the
                // text, picture and reply state in place for another try.
                if (data == null) {
                    String message = response.optString("message");
                    if (message != null) {
                        GeneralUtils.showTipMessage(message);
                    }
                    return;
                }
                CommentInfo commentInfo = CommentInfo.fromJson(data);
                if (commentChangedListener != null) {
                    // cid and the input text are read here, before closeCommentResponse resets cid
                    // and setText clears the text; any non-empty cid, including a non-empty
                    // defaultCid, goes to onReplyAdded.
                    if (!TextUtils.isEmpty(cid)) {
                        commentChangedListener.onReplyAdded(commentInfo,inputText.getText().toString());
                    } else {
                        commentChangedListener.onCommentAdded(commentInfo);
                    }
                }
                //关闭回复界面
                closeCommentResponse();
                // Clearing the text runs the TextWatcher, which resets the counter and send color.
                inputText.setText("");
                // 异步保存表情
                EmotionPreferStore emotionStore = EmotionPreferStore.getInstance();
                // The recently used emotion queue is saved on a background executor so the save
                // happens off the calling thread.
                EmotionPreferStore.SavePreferTask saveTask = emotionStore.new SavePreferTask();
                saveTask.emotions = EmotionTables.emotionQueue;
                AsyncExecutor executor = AsyncExecutor.InstanceHolder.getInstance();
                AsyncUtils.Business business = AsyncUtils.Business.HIGH_IO;
                executor.execute(saveTask);
                CustomToast.showSuccessToast(AppContext.application, ResourceUtil.getString2(R.string.j7));
                Activity activity = XianzhiApplication.getCurrentActivity();
                if (activity != null) {
                    KeyboardUtil.hideKeyboard(activity);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(NetError error) {
                CustomToast.showErrorToast(AppContext.application, getErrorMsg(error));
            }
        });
    }

    /**
     * Falls back to a default message when the error has no result; three server codes map to
     * dedicated strings and any other code uses the error's own description.
     */
    private String getErrorMsg(NetError error) {
        String errorMsg = ResourceUtil.getString2(R.string.j2);
        if (error.mResult != null) {
            switch (error.mResult.errorCode) {
                case 20206:
                    errorMsg = ResourceUtil.getString2(R.string.j3);
                    break;
                case 20210:
                    errorMsg = ResourceUtil.getString2(R.string.j4);
                    break;
                case 20019:
                    errorMsg = ResourceUtil.getString2(R.string.j5);
                    break;
                default:
                    errorMsg = error.getErrorDesc();
                    break;
            }
        }
        return errorMsg;
    }

    /**
     * Opens a single-image selector with camera and preview enabled; the result returns to the
     * host Activity under request code 10022.
     */
    private void startImageSelector() {
        ImageSelector.from((Activity) mContext)
                .choose(MimeType.ofImage())
                .countable()
                .showCamera()
                .fileProvider(new FileProviderConfig("com.sina.weibo.xianzhi.fileprovider"))
                .maxCount(1)
                .imageLoader(new ImageLoaderAdapter())
                .setOnSelectedListener(new ImageSelectConfig.OnImagesSelectedListener() {
                    @Override
                    public void onSelected(List<String> pathList) {
                    }
                })
                .enablePreview()
                .setCancelCallback(new ImageSelectConfig.CancelCallback() {
                })
                .gridSize(ImageSelectorFormat.gridSize(mContext))
                .forResult(10022);
    }

    private void startImageSelectorWitchCheck() {
        requestStoragePermissions();
    }

    /**
     * Asks for both storage permission groups and opens the selector only once they are granted.
     */
    public void requestStoragePermissions() {
        PermissionManager.InstanceHolder.getInstance().request(new PermissionCallback() {
            @Override
            public void onGranted() {
                startImageSelector();
            }

            @Override
            public void onDenied(Collection<PermissionGroup> deniedPermissionGroups) {
            }
        }, PermissionGroup.Storage, PermissionGroup.ReadStorage);
    }

    /**
     * Inserts the emotion name at the cursor, or appends it when the cursor is at the end or
     * missing, and records nextPos for the TextWatcher. Example: "abc" with cursor 1 and a
     * 4-character name gives nextPos 1 + 4 = 5; cursor 3 fails curpos < 3, so the name is appended
     * and nextPos is 7. EmotionSpanner converts the inserted range before setText.
     */
    public void typeInEmotion(String emotion) {
        if (inputText != null && !TextUtils.isEmpty(emotion)) {
            CharSequence text = inputText.getText();
            SpannableString spannableString = new SpannableString(emotion);
            int curpos = inputText.getSelectionStart();
            SpannableStringBuilder newText = new SpannableStringBuilder(text);
            if (curpos >= 0 && curpos < text.length()) {
                newText.insert(curpos, spannableString);
                nextPos = curpos + spannableString.length();
            } else {
                newText.append(spannableString);
                nextPos = newText.length();
            }
            EmotionSpanner.replaceEmoticons(mContext, newText, curpos, spannableString.length(), inputText);
            inputText.setText(newText);
        }
    }

    public void typeInUser(TopicUser user) {
        CharSequence text;
        int position;
        String name = user.screenName;
        if (inputText != null && !TextUtils.isEmpty(name)) {
            text = inputText.getText();
            if (text.length() > 0 && text.charAt(text.length() - 1) == '@') {
                text = text.subSequence(0, text.length() - 1);
            }
            Spannable spannable = TextSpanHelper.toSpannable(mContext, "@" + name + " ");
            int curpos = inputText.getSelectionStart();
            SpannableStringBuilder newText = new SpannableStringBuilder(text);
            if (curpos >= 0 && curpos < text.length()) {
                newText.insert(curpos, spannable);
                position = curpos + spannable.length();
            } else {
                newText.append(spannable);
                position = newText.length();
            }
            // setText also runs the TextWatcher; the cursor is shown again only when the computed
            // position fits the new text.
            inputText.setCursorVisible(false);
            inputText.setText(newText);
            if (position >= 0 && position <= inputText.getText().length()) {
                inputText.setSelection(position);
                inputText.setCursorVisible(true);
            }
        }
    }

    /**
     * Receives each successful post: onCommentAdded for a top-level comment, onReplyAdded with the
     * reply and the input text as it stood when the response arrived.
     */
    public interface CommentChangedListener {
        void onCommentAdded(CommentInfo commentInfo);
        void onReplyAdded(CommentInfo replyInfo, String commentStr);
    }
}
