package com.sina.weibo.xianzhi.profile.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.application.XianzhiApplication;
import com.sina.weibo.xianzhi.card.BaseCardView;
import com.sina.weibo.xianzhi.card.info.CardData;
import com.sina.weibo.xianzhi.helper.ImageConfig;
import com.sina.weibo.xianzhi.helper.TextSpanHelper;
import com.sina.weibo.xianzhi.detail.CommentReplyActivity;
import com.sina.weibo.xianzhi.detail.WeiboDetailActivity;
import com.sina.weibo.xianzhi.detail.view.ReportDialog;
import com.sina.weibo.xianzhi.emotion.EmotionSpanner;
import com.sina.weibo.xianzhi.login.dialog.LoginChoiceDialog;
import com.sina.weibo.xianzhi.model2.CommentReplyEvent;
import com.sina.weibo.xianzhi.profile.usercard.UserCardDialog;
import com.sina.weibo.xianzhi.sdk.activity.LoginChecker;
import com.sina.weibo.xianzhi.sdk.manager.ImageManager;
import com.sina.weibo.xianzhi.sdk.imageloader.ImageOptions;
import com.sina.weibo.xianzhi.sdk.model.CommentInfo;
import com.sina.weibo.xianzhi.sdk.model.NoticeInfo;
import com.sina.weibo.xianzhi.sdk.util.ActivityUtils;
import com.sina.weibo.xianzhi.sdk.util.GeneralUtils;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.sdk.widget.roundimage.RoundedImageView;
import com.sina.weibo.xianzhi.view.textview.ClickableMovementMethod;
import com.sina.weibo.xianzhi.view.widget.TaggedImageView;

import org.greenrobot.eventbus.EventBus;

/**
 * Card for a comment notice. It shows the commenter, the comment text, and either an image or the
 * text of the original item. Tapping the comment text or the container opens the action popup.
 */
public class NoticeCardView extends BaseCardView<NoticeInfo> implements View.OnClickListener {
    private TextView tvUserName;
    private TextView tvText;
    private TextView tvOriginText;
    private TaggedImageView ivOriginImg;
    private RoundedImageView ivUserImg;
    private LinearLayout llContainer;
    private TextView tvTime;
    private CommentPopupWindow popupWindow;
    private CommentInfo mCommentInfo;

    public NoticeCardView(Context context) {
        super(context);
        // The views that initLayout looks up by id come from this layout.
        View.inflate(context, R.layout.dj, this);
    }

    @Override
    protected void initLayout() {
        tvUserName = (TextView) findViewById(R.id.r7);
        tvText = (TextView) findViewById(R.id.r5);
        tvOriginText = (TextView) findViewById(R.id.r3);
        ivOriginImg = (TaggedImageView) findViewById(R.id.f_);
        ivUserImg = (RoundedImageView) findViewById(R.id.fa);
        tvTime = (TextView) findViewById(R.id.r6);
        llContainer = (LinearLayout) findViewById(R.id.ho);
        tvText.setOnClickListener(this);
        llContainer.setOnClickListener(this);
        ivUserImg.setOnClickListener(this);
        tvUserName.setOnClickListener(this);
        // hideReply is false, so the reply row stays visible in this card's popup.
        popupWindow = new CommentPopupWindow(context, false);
        popupWindow.actionListener = new CommentPopupWindow.PopupActionListener() {
            @Override
            public void onReplyClick() {
                // Replying needs login. A logged-out user gets the login choice dialog and no
                // event is posted.
                if (!LoginChecker.isLoggedIn()) {
                    LoginChoiceDialog.show2(context);
                } else {
                    // mCommentInfo is set only once updateView has seen a non-null commentInfo.
                    // Until then a reply tap is dropped.
                    if (cardInfo == null || mCommentInfo == null)
                        return;

                    CommentReplyEvent event = new CommentReplyEvent(String.valueOf(cardInfo.blogId),
                            String.valueOf(mCommentInfo.id), mCommentInfo.userName);
                    event.type = 4105;
                    // The reply request is handed to the event bus with type 4105 rather than
                    // opening a screen here.
                    EventBus.getDefault().post(event);
                }
            }

            @Override
            public void onViewClick() {
                // jumpType picks the target. "mblog" opens the post detail, "comment" opens the
                // reply thread, and any other value only shows the tip message.
                if (TextUtils.equals(cardInfo.jumpType, "mblog")) {
                    if (cardInfo.blogCardInfo == null) {
                        GeneralUtils.showTipMessage("\u8be5\u5185\u5bb9\u5df2\u4e0d\u5b58\u5728");
                    } else {
                        // Starts from the application's current activity, not this view's context.
                        // If there is none, the tap does nothing.
                        Activity activity = XianzhiApplication.getCurrentActivity();
                        if (activity != null) {
                            Intent intent = new Intent(activity, WeiboDetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("mblog", cardInfo.blogCardInfo);
                            intent.putExtras(bundle);
                            ActivityUtils.startActivityWithInAnim(activity, intent);
                        }
                    }
                } else if (TextUtils.equals(cardInfo.jumpType, "comment")) {
                    // A rootId of 0 means there is no thread to open, so only the tip is shown.
                    if (mCommentInfo == null || mCommentInfo.rootId == 0) {
                        GeneralUtils.showTipMessage("\u8be5\u5185\u5bb9\u5df2\u4e0d\u5b58\u5728");
                    } else {
                        Activity activity = XianzhiApplication.getCurrentActivity();
                        if (activity != null) {
                            Intent intent = new Intent(activity, CommentReplyActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putLong(CommentReplyActivity.EXTRA_ROOT_ID, mCommentInfo.rootId);
                            bundle.putSerializable(CommentReplyActivity.EXTRA_ORIGIN_BLOG, cardInfo.blogCardInfo);
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                            // The activity is started directly instead of through ActivityUtils,
                            // so the transition is set here, right after startActivity.
                            activity.overridePendingTransition(R.anim.s, R.anim.k);
                        }
                    }
                } else {
                    GeneralUtils.showTipMessage("\u8be5\u5185\u5bb9\u5df2\u4e0d\u5b58\u5728");
                }
            }

            @Override
            public void onMoreClick() {
                if (!LoginChecker.isLoggedIn()) {
                    LoginChoiceDialog.show2(context);
                } else {
                    ReportDialog.showReportDialog(context);
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        // The avatar and name open the user card. The container and comment text open the action
        // popup.
        switch (v.getId()) {
            case R.id.fa:
            case R.id.r7:
                if (mCommentInfo == null) {
                    return;
                }
                UserCardDialog.create(context, mCommentInfo.userName).show();
                break;
            case R.id.ho:
            case R.id.r5:
                // Highlights the tapped row. The popup's dismiss listener resets this background.
                llContainer.setBackgroundColor(ResourceUtil.getColor2(R.color.b9));
                // Only "comment" shows the view-conversation variant. "mblog" and unknown types
                // get the default popup.
                if (TextUtils.equals(cardInfo.jumpType, "mblog")) {
                    popupWindow.show(llContainer, false);
                } else if (TextUtils.equals(cardInfo.jumpType, "comment")) {
                    popupWindow.show(llContainer, true);
                } else {
                    popupWindow.show(llContainer, false);
                }
                break;
        }
    }

    @Override
    protected void updateView(CardData cardData) {
        // If commentInfo is null the method returns early, and the card keeps whatever the
        // previous bind set.
        ImageOptions imageOptions = ImageConfig.getInstance().getDefaultOptions();
        if (cardInfo.commentInfo == null) {
            return;
        }
        mCommentInfo = cardInfo.commentInfo;
        if (mCommentInfo.userInfo != null) {
            tvUserName.setText(mCommentInfo.userInfo.screenName);
            ImageManager.getInstance().loadWithListener(context, mCommentInfo.userInfo.avatarLarge,
                    ivUserImg, imageOptions);
        }
        updateText();
        tvTime.setText(mCommentInfo.time);

        // A non-empty image URL takes priority over the original text, so only one of the two is
        // shown.
        if (cardInfo.originImage != null && !TextUtils.isEmpty(cardInfo.originImage.desUrl)) {
            ivOriginImg.setVisibility(View.VISIBLE);
            tvOriginText.setVisibility(View.GONE);
            ImageManager.getInstance().loadWithListener(context, cardInfo.originImage.desUrl,
                    ivOriginImg, imageOptions);
        } else {
            ivOriginImg.setVisibility(View.GONE);
            // When originText is empty, tvOriginText is hidden.
            if (!TextUtils.isEmpty(cardInfo.originText)) {
                updateOriginText();
                tvOriginText.setVisibility(View.VISIBLE);
            } else {
                tvOriginText.setVisibility(View.GONE);
            }
        }
    }

    private void updateText() {
        SpannableString str = TextSpanHelper.toSpannable(context, mCommentInfo.text);
        // URL structs are applied first. Emoticons are then replaced over the whole length of the
        // result.
        Spannable spannable = TextSpanHelper.applyUrlSpans(tvText, str, mCommentInfo.urlStructList);
        EmotionSpanner.replaceEmoticons(context, spannable, 0, spannable.length(), tvText);
        tvText.setText(spannable);
        // Without this movement method, the clickable spans in the comment text would not react to
        // taps.
        tvText.setMovementMethod(ClickableMovementMethod.getInstance());
    }

    private void updateOriginText() {
        Spannable spannable = new SpannableString(cardInfo.originText);
        EmotionSpanner.replaceEmoticons(context, spannable, 0, spannable.length(), tvOriginText);
        tvOriginText.setText(spannable);
    }
}
