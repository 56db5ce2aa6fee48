package com.sina.weibo.xianzhi.profile.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.application.XianzhiApplication;
import com.sina.weibo.xianzhi.card.BaseCardView;
import com.sina.weibo.xianzhi.card.info.CardData;
import com.sina.weibo.xianzhi.helper.ImageConfig;
import com.sina.weibo.xianzhi.detail.CommentReplyActivity;
import com.sina.weibo.xianzhi.detail.WeiboDetailActivity;
import com.sina.weibo.xianzhi.detail.view.ReportDialog;
import com.sina.weibo.xianzhi.emotion.EmotionSpanner;
import com.sina.weibo.xianzhi.login.dialog.LoginChoiceDialog;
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
import com.sina.weibo.xianzhi.view.textview.BoldLinkSpan;
import com.sina.weibo.xianzhi.view.widget.TaggedImageView;

/**
 * Card for a praise notice. The title line combines the user's name with the notice text, and
 * there is no separate comment text view.
 */
public class NoticePraiseCardView extends BaseCardView<NoticeInfo> implements View.OnClickListener {
    private TextView tvUserName;
    private TextView tvOriginText;
    private TaggedImageView ivOriginImg;
    private RoundedImageView ivUserImg;
    private LinearLayout llContainer;
    private TextView tvTime;
    private CommentPopupWindow popupWindow;
    private CommentInfo mCommentInfo;

    public NoticePraiseCardView(Context context) {
        super(context);
        View.inflate(context, R.layout.ba, this);
    }

    @Override
    protected void initLayout() {
        tvUserName = (TextView) findViewById(R.id.r7);
        tvOriginText = (TextView) findViewById(R.id.r3);
        ivOriginImg = (TaggedImageView) findViewById(R.id.f_);
        ivUserImg = (RoundedImageView) findViewById(R.id.fa);
        tvTime = (TextView) findViewById(R.id.r6);
        llContainer = (LinearLayout) findViewById(R.id.ho);
        llContainer.setOnClickListener(this);
        ivUserImg.setOnClickListener(this);
        tvUserName.setOnClickListener(this);
        // hideReply is true, so the reply row is removed and onReplyClick is left empty.
        popupWindow = new CommentPopupWindow(context, true);
        popupWindow.actionListener = new CommentPopupWindow.PopupActionListener() {
            @Override
            public void onReplyClick() {

            }

            @Override
            public void onViewClick() {
                if (TextUtils.equals(cardInfo.jumpType, "mblog")) {
                    if (cardInfo.blogCardInfo == null) {
                        GeneralUtils.showTipMessage("\u8be5\u5185\u5bb9\u5df2\u4e0d\u5b58\u5728");
                    } else {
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
                            bundle.putSerializable(CommentReplyActivity.EXTRA_ROOT_ID, mCommentInfo.rootId);
                            bundle.putSerializable(CommentReplyActivity.EXTRA_ORIGIN_BLOG, cardInfo.blogCardInfo);
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                            // The transition must be set right after startActivity to apply to
                            // this launch.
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
        // Only the avatar opens the user card directly. The name view opens the popup, and the
        // name text inside it carries its own link span set in updateTitleText.
        switch (v.getId()) {
            case R.id.fa:
                if (mCommentInfo == null) {
                    return;
                }
                UserCardDialog.create(context, mCommentInfo.userName).show();
                break;
            case R.id.ho:
            case R.id.r7:
                // Highlights the row until the popup's dismiss listener resets it.
                llContainer.setBackgroundColor(ResourceUtil.getColor2(R.color.b9));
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
        ImageOptions imageOptions = ImageConfig.getInstance().getDefaultOptions();
        if (cardInfo.commentInfo == null) {
            return;
        }
        mCommentInfo = cardInfo.commentInfo;
        // Without userInfo, both the title and the avatar keep the previous bind's content.
        if (mCommentInfo.userInfo != null) {
            updateTitleText();
            ImageManager.getInstance().loadWithListener(context, mCommentInfo.userInfo.avatarLarge,
                    ivUserImg, imageOptions);
        }
        tvTime.setText(mCommentInfo.time);

        if (cardInfo.originImage != null && !TextUtils.isEmpty(cardInfo.originImage.desUrl)) {
            ivOriginImg.setVisibility(View.VISIBLE);
            tvOriginText.setVisibility(View.GONE);
            ImageManager.getInstance().loadWithListener(context, cardInfo.originImage.desUrl,
                    ivOriginImg, imageOptions);
        } else {
            ivOriginImg.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(cardInfo.originText)) {
                updateOriginText();
                tvOriginText.setVisibility(View.VISIBLE);
            } else {
                tvOriginText.setVisibility(View.GONE);
            }
        }
    }

    private void updateTitleText() {
        // screenName must be non-null, because its length bounds the bold span below. It is
        // captured final for the click listener.
        final String screenName = mCommentInfo.userInfo.screenName;
        // The title is the name, one space, then the notice text. For name "Ann" and text "liked",
        // the result is "Ann liked" and the span covers indices 0 to 3.
        Spannable spannable = new SpannableString(screenName + " " + mCommentInfo.text);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserCardDialog.create(context, screenName).show();
            }
        };
        // The span covers only the name, not the space or the text after it.
        spannable.setSpan(new BoldLinkSpan(listener, ResourceUtil.getColor2(R.color.f8)), 0, screenName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Clears the previous bind's title before appending the new spannable.
        tvUserName.setText("");
        tvUserName.append(spannable);
        // Without this movement method, the BoldLinkSpan would not receive taps.
        tvUserName.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void updateOriginText() {
        Spannable spannable = new SpannableString(cardInfo.originText);
        EmotionSpanner.replaceEmoticons(context, spannable, 0, spannable.length(), tvOriginText);
        tvOriginText.setText(spannable);
    }
}
