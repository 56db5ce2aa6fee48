/*
 * A list-card view that binds one top-level CommentInfo: avatar, name, time, rich text, an
 * optional picture and a like toggle with its count. cardInfo and context come from BaseCardView.
 * initLayout finds the children of the layout inflated in the constructor and wires the author and
 * like-row clicks, and updateView fills them from cardInfo. Unlike the reply card, neither the
 * text nor the row is wired to a menu. The like state and count are written back into cardInfo
 * when the icon toggles, so a rebind shows the updated values.
 */
package com.sina.weibo.xianzhi.detail.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.card.BaseCardView;
import com.sina.weibo.xianzhi.card.info.CardData;
import com.sina.weibo.xianzhi.emotion.EmotionSpanner;
import com.sina.weibo.xianzhi.helper.ImageConfig;
import com.sina.weibo.xianzhi.helper.TextSpanHelper;
import com.sina.weibo.xianzhi.imageviewer.ImageViewerActivity;
import com.sina.weibo.xianzhi.login.dialog.LoginChoiceDialog;
import com.sina.weibo.xianzhi.profile.usercard.UserCardDialog;
import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.browser.BrowserActivity;
import com.sina.weibo.xianzhi.sdk.imageloader.ImageOptions;
import com.sina.weibo.xianzhi.sdk.imageloader.transform.TopCrop;
import com.sina.weibo.xianzhi.sdk.manager.ActionRequest;
import com.sina.weibo.xianzhi.sdk.manager.ImageManager;
import com.sina.weibo.xianzhi.sdk.model.CardImage;
import com.sina.weibo.xianzhi.sdk.model.CommentInfo;
import com.sina.weibo.xianzhi.sdk.util.ActivityUtils;
import com.sina.weibo.xianzhi.sdk.util.GeneralUtils;
import com.sina.weibo.xianzhi.sdk.util.ImageSizeCalculator;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.sdk.widget.like.LikeImageView;
import com.sina.weibo.xianzhi.view.textview.ClickableMovementMethod;
import com.sina.weibo.xianzhi.view.widget.TaggedImageView;

import java.util.ArrayList;

public class CommentRootCardView extends BaseCardView<CommentInfo> implements View.OnClickListener {

    private ImageView ivAvatar;
    private TaggedImageView ivTextPics;
    private TextView tvName;
    private TextView tvTime;
    private TextView tvLikeNum;
    private LikeImageView ivLikeIcon;
    private TextView tvText;
    private LinearLayout llrootReplyLike;

    /**
     * The layout is inflated after super returns, so initLayout's lookups need it to be in place
     * before they run.
     */
    public CommentRootCardView(Context context) {
        super(context);
        View.inflate(context, R.layout.br, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The avatar, name and time all open the author's user card, looked up by the
            // comment's userName.
            case R.id.ec:
            case R.id.p9:
            case R.id.p8:
                String userName = cardInfo.userName;
                UserCardDialog.create(context, userName).show();
                break;
            case R.id.h1:
                // A tap on the like row is forwarded to the icon, so the row and the icon toggle
                // the like in the same way.
                ivLikeIcon.performClick();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initLayout() {
        ivAvatar = (ImageView) findViewById(R.id.ec);
        ivTextPics = (TaggedImageView) findViewById(R.id.e_);
        tvName = (TextView) findViewById(R.id.p9);
        tvTime = (TextView) findViewById(R.id.p8);
        tvLikeNum = (TextView) findViewById(R.id.p6);
        ivLikeIcon = (LikeImageView) findViewById(R.id.eb);
        tvText = (TextView) findViewById(R.id.p7);
        llrootReplyLike = (LinearLayout) findViewById(R.id.h1);

        ivAvatar.setOnClickListener(this);
        tvName.setOnClickListener(this);
        tvTime.setOnClickListener(this);
        // The text view gets no click listener here, so only its URL spans react to taps.
        llrootReplyLike.setOnClickListener(this);
    }

    @Override
    protected void updateView(CardData data) {
        ImageOptions options = ImageConfig.newBuilder().build();
        ImageManager.getInstance().loadWithListener(context, cardInfo.userAvatar, ivAvatar, options);
        tvName.setText(cardInfo.userName);
        tvTime.setText(cardInfo.time);

        // The text is converted to a spannable, given URL spans from urlStructList, then has
        // emoticons replaced in place across its whole length.
        SpannableString string = TextSpanHelper.toSpannable(context, cardInfo.text);
        Spannable spannable = TextSpanHelper.applyUrlSpans(tvText, string, cardInfo.urlStructList);
        EmotionSpanner.replaceEmoticons(context, spannable, 0, spannable.length(), tvText);
        // Empty text hides the view (GONE), so a picture-only comment has no blank line.
        if (TextUtils.isEmpty(spannable)) {
            tvText.setVisibility(GONE);
        } else {
            tvText.setVisibility(VISIBLE);
            tvText.setText(spannable);
        }
        // The movement method is what routes taps to the URL spans added above.
        tvText.setMovementMethod(ClickableMovementMethod.getInstance());

        // The like request carries the comment id as a string, so each toggle targets this
        // comment.
        ivLikeIcon.setLikeManager(new ActionRequest("comment_like", "0", "", "" + cardInfo.id));
        ivLikeIcon.updateState(cardInfo.like);
        ivLikeIcon.setOnNotLoginJumpListener(new LikeImageView.OnNotLoginJumpListener() {
            @Override
            public void jumpToLogin() {
                LoginChoiceDialog.showWithListener(context, new LoginChoiceDialog.SuccessListener() {
                    @Override
                    public void onSuccess() {
                        // Once login succeeds, the icon is clicked again so the like the user
                        // first attempted goes through.
                        ivLikeIcon.performClick();
                    }
                });
            }
        });
        ivLikeIcon.setOnStateChangedListener(new LikeImageView.OnStateChangedListener() {
            @Override
            public void onStateChanged(boolean likeState) {
                // The model is updated before the view. Liking adds one, e.g. 0 becomes 1.
                // Unliking subtracts one only when the count is above zero, so it never goes
                // negative.
                cardInfo.like = likeState;
                if (likeState) {
                    cardInfo.likeCount = cardInfo.likeCount + 1;
                } else {
                    if (cardInfo.likeCount > 0) {
                        cardInfo.likeCount = cardInfo.likeCount - 1;
                    }
                }
                updateLikeCount();
            }
        });
        updateLikeCount();

        updateTextBelowPic();
    }

    /**
     * When the count is 0 or less the number is INVISIBLE, keeping its space so the row does not
     * shift. The color always follows the like state.
     */
    private void updateLikeCount() {
        if (cardInfo.likeCount > 0) {
            tvLikeNum.setText(GeneralUtils.formatCount(cardInfo.likeCount));
            tvLikeNum.setVisibility(VISIBLE);
        } else {
            tvLikeNum.setVisibility(INVISIBLE);
        }

        if (cardInfo.like) {
            tvLikeNum.setTextColor(ResourceUtil.getColor2(R.color.bd));
        } else {
            tvLikeNum.setTextColor(ResourceUtil.getColor2(R.color.bq));
        }
    }

    /**
     * A missing cardImage hides the picture. Otherwise sizing happens before tagging and loading,
     * so the image loads at the computed size.
     */
    private void updateTextBelowPic() {
        if (cardInfo.cardImage == null) {
            ivTextPics.setVisibility(GONE);
        } else {
            ivTextPics.setVisibility(VISIBLE);
            final CardImage cardImage = cardInfo.cardImage;
            updatePicSize(cardImage);
            ivTextPics.setIsGif(cardImage.isTypeThree());
            ivTextPics.setIsLongPic(cardImage.isTypeOneOrTwo());
            ivTextPics.setIsFullScreen(cardImage.isTypeFour());

            // Only type two is loaded with TopCrop, which keeps the top of the image in view.
            if (cardImage.isTypeTwo()) {
                ImageOptions.Builder builder = ImageConfig.newBuilder();
                builder.transformation = new TopCrop(context);
                ImageOptions options = builder.build();
                ImageManager.getInstance().loadWithListener(context, cardImage.desUrl, ivTextPics, options);
            } else {
                ImageOptions options = ImageConfig.newBuilder().build();
                ImageManager.getInstance().loadWithListener(context, cardImage.desUrl, ivTextPics, options);
            }

            // The final local ties this listener to the image bound now, and a later bind replaces
            // it with one for the new image.
            ivTextPics.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = AppContext.getTopActivity();
                    // A type-four image opens its originUrl in the browser with a fixed title. Any
                    // other type opens the viewer on a one-item list at index 0, which a touch can
                    // dismiss.
                    if (cardImage.isTypeFour()) {
                        Intent intent = new Intent(activity, BrowserActivity.class);
                        intent.putExtra("extra_url", cardImage.originUrl);
                        intent.putExtra("extra_title", "全景图");
                        ActivityUtils.startActivityWithInAnim(activity, intent);
                    } else {
                        Intent intent = new Intent(activity, ImageViewerActivity.class);
                        ArrayList<CardImage> picInfos = new ArrayList<CardImage>();
                        picInfos.add(cardImage);
                        intent.putExtra("pic_list", picInfos);
                        intent.putExtra("default_pic_index", 0);
                        intent.putExtra("touch_cancellable", true);
                        ActivityUtils.startActivityWithoutAnim(activity, intent);
                    }
                }
            });
        }
    }

    private void updatePicSize(CardImage cardImage) {
        int originWidth = cardImage.originWidth;
        int originHeight = cardImage.originHeight;
        // The calculator maps the original dimensions to display size, returning the width at
        // index 0 and the height at index 1.
        int[] xz = ImageSizeCalculator.calculateImageSize(context, originWidth, originHeight);
        ViewGroup.LayoutParams lp = ivTextPics.getLayoutParams();
        lp.width = xz[0];
        lp.height = xz[1];
        ivTextPics.setLayoutParams(lp);
    }
}
