/*
 * A list-card view that binds one CommentInfo reply: avatar, name, time, rich text, an optional
 * picture and a like toggle with its count. The card's data (cardInfo), context and position come
 * from BaseCardView. initLayout looks up the children of the layout inflated in the constructor
 * and attaches listeners, and updateView fills them from cardInfo. A tap on the text or the row
 * opens an ItemMenuPopup, whose options post events on the default EventBus for other code to
 * handle. Like changes are written back into cardInfo, so a rebind after scrolling shows the
 * updated state.
 */
package com.sina.weibo.xianzhi.detail.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.card.BaseCardView;
import com.sina.weibo.xianzhi.card.info.CardData;
import com.sina.weibo.xianzhi.emotion.EmotionSpanner;
import com.sina.weibo.xianzhi.helper.ImageConfig;
import com.sina.weibo.xianzhi.helper.TextSpanHelper;
import com.sina.weibo.xianzhi.imageviewer.ImageViewerActivity;
import com.sina.weibo.xianzhi.login.dialog.LoginChoiceDialog;
import com.sina.weibo.xianzhi.model2.CommentReplyEvent;
import com.sina.weibo.xianzhi.model2.NamedCount;
import com.sina.weibo.xianzhi.profile.usercard.UserCardDialog;
import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.activity.LoginChecker;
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
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.sdk.widget.like.LikeImageView;
import com.sina.weibo.xianzhi.view.textview.ClickableMovementMethod;
import com.sina.weibo.xianzhi.view.widget.ItemMenuPopup;
import com.sina.weibo.xianzhi.view.widget.TaggedImageView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class CommentReplyView extends BaseCardView<CommentInfo> implements View.OnClickListener {

    private ImageView ivAvatar;
    private TaggedImageView ivTextPics;
    private TextView tvName;
    private TextView tvTime;
    private TextView tvLikeNum;
    private LikeImageView ivLikeIcon;
    private TextView tvText;
    private LinearLayout llReplyLike;
    private RelativeLayout replyContainer;

    /**
     * Built once in initLayout. Its callbacks read cardInfo and position when an option is chosen,
     * so they act on whichever comment the card shows at that time.
     */
    private ItemMenuPopup popupWindow;

    /**
     * The layout is inflated right after super, so the children that initLayout looks up exist
     * only once inflation is done.
     */
    public CommentReplyView(Context context) {
        super(context);
        View.inflate(context, R.layout.ax, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The avatar, name and time all open the same user card for the comment's author.
            case R.id.ea:
            case R.id.p4:
            case R.id.p3:
                String userName = cardInfo.userName;
                UserCardDialog.create(context, userName).show();
                break;
            case R.id.g7:
            case R.id.p2:
                // The row is tinted while the menu is shown, marking which comment the menu
                // belongs to.
                replyContainer.setBackgroundColor(AppContext.application.getResources().getColor(R.color.b9));
                // Own comments get the menu variant for the author
                if (TextUtils.equals(ManagerProvider.getSecondaryManager().userName.value, cardInfo.userName)) {
                    popupWindow.show(replyContainer, true);
                } else {
                    popupWindow.show(replyContainer, false);
                }
                break;
            case R.id.h0:
                // Tapping anywhere in the like row forwards to the like icon, so the whole row
                // toggles the like exactly as the icon does.
                ivLikeIcon.performClick();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initLayout() {
        ivAvatar = (ImageView) findViewById(R.id.ea);
        ivTextPics = (TaggedImageView) findViewById(R.id.e_);
        tvName = (TextView) findViewById(R.id.p4);
        tvTime = (TextView) findViewById(R.id.p3);
        tvLikeNum = (TextView) findViewById(R.id.p1);
        ivLikeIcon = (LikeImageView) findViewById(R.id.e9);
        tvText = (TextView) findViewById(R.id.p2);
        llReplyLike = (LinearLayout) findViewById(R.id.h0);
        replyContainer = (RelativeLayout) findViewById(R.id.g7);

        ivAvatar.setOnClickListener(this);
        tvName.setOnClickListener(this);
        tvTime.setOnClickListener(this);
        tvText.setOnClickListener(this);
        llReplyLike.setOnClickListener(this);
        replyContainer.setOnClickListener(this);

        // The popup needs to exist before any click can call show() on it, so it is created here
        // together with the listeners.
        initPopupWindow();
    }

    public void initPopupWindow() {
        popupWindow = new ItemMenuPopup(context);
        // The popup's last option is hidden for reply rows.
        popupWindow.hideLastOption = true;
        popupWindow.actionListener = new ItemMenuPopup.ActionListener() {
            @Override
            public void onFirstOption() {
                // Each menu action first checks login. A logged-out user only gets the login
                // dialog, and the action is not retried after login.
                if (!LoginChecker.isLoggedIn()) {
                    LoginChoiceDialog.show2(context);
                } else {
                    // Posts the comment id (as a string) and the author name. Whatever subscribes
                    // to CommentReplyEvent starts the reply, and this view does no further work.
                    CommentReplyEvent event = new CommentReplyEvent("", String.valueOf(cardInfo.id), cardInfo.userName);
                    EventBus.getDefault().post(event);
                }
            }

            @Override
            public void onSecondOption() {
                if (!LoginChecker.isLoggedIn()) {
                    LoginChoiceDialog.show2(context);
                } else {
                    ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // Nothing is copied, and no tip is shown, when the clipboard service is
                    // missing or the comment has no text.
                    if (cmb != null && !TextUtils.isEmpty(cardInfo.text)) {
                        cmb.setPrimaryClip(ClipData.newPlainText("Comment", cardInfo.text));
                        GeneralUtils.showTipMessage("已复制");
                    }
                }
            }

            @Override
            public void onFourthOption() {

            }

            @Override
            public void onDelete() {
                if (!LoginChecker.isLoggedIn()) {
                    LoginChoiceDialog.show2(context);
                } else {
                    // Passes both the comment id and this card's list position, so a subscriber
                    // can remove the matching item from the list.
                    NamedCount deleteCount = new NamedCount(String.valueOf(cardInfo.id), position);
                    EventBus.getDefault().post(deleteCount);
                }
            }

            @Override
            public void onAltOption() {
                if (!LoginChecker.isLoggedIn()) {
                    LoginChoiceDialog.show2(context);
                } else {
                    ReportDialog.showReportDialog(context);
                }
            }
        };
    }

    @Override
    protected void updateView(CardData data) {
        ImageOptions options = ImageConfig.newBuilder().build();
        ImageManager.getInstance().loadWithListener(context, cardInfo.userAvatar, ivAvatar, options);
        tvName.setText(cardInfo.userName);
        tvTime.setText(cardInfo.time);

        // Builds the text in three passes over one spannable: plain text to spannable, URL spans
        // from urlStructList, then emoticons replaced in place over the full range 0..length.
        SpannableString string = TextSpanHelper.toSpannable(context, cardInfo.text);
        Spannable spannable = TextSpanHelper.applyUrlSpans(tvText, string, cardInfo.urlStructList);
        EmotionSpanner.replaceEmoticons(context, spannable, 0, spannable.length(), tvText);
        // An empty comment hides the text view entirely (GONE), so it takes no space above the
        // picture.
        if (TextUtils.isEmpty(spannable)) {
            tvText.setVisibility(GONE);
        } else {
            tvText.setVisibility(VISIBLE);
            tvText.setText(spannable);
        }
        // The movement method lets the URL spans added above receive taps.
        tvText.setMovementMethod(ClickableMovementMethod.getInstance());

        // 点赞
        ivLikeIcon.setLikeManager(new ActionRequest("comment_like", "0", "", "" + cardInfo.id));

        // Sets the icon to the stored like state before the listeners are attached.
        ivLikeIcon.updateState(cardInfo.like);
        ivLikeIcon.setOnNotLoginJumpListener(new LikeImageView.OnNotLoginJumpListener() {
            @Override
            public void jumpToLogin() {
                LoginChoiceDialog.showWithListener(context, new LoginChoiceDialog.SuccessListener() {
                    @Override
                    public void onSuccess() {
                        // After a successful login, clicking the icon again repeats the like the
                        // user first tried.
                        ivLikeIcon.performClick();
                    }
                });
            }
        });
        ivLikeIcon.setOnStateChangedListener(new LikeImageView.OnStateChangedListener() {
            @Override
            public void onStateChanged(boolean likeState) {
                // The model is updated in place. For example, a count of 3 becomes 4 on like. A
                // count of 0 stays 0 on unlike, because it is only decremented when above zero.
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
     * A count of 0 or less makes the number INVISIBLE rather than GONE, so the like icon keeps its
     * position. The text color follows the like state whether or not the count is shown.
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
     * With no cardImage the picture view is GONE. Otherwise it is sized first, then tagged and
     * loaded, so the loader sees the final dimensions.
     */
    private void updateTextBelowPic() {
        if (cardInfo.cardImage == null) {
            ivTextPics.setVisibility(GONE);
        } else {
            ivTextPics.setVisibility(VISIBLE);
            final CardImage cardImage = cardInfo.cardImage;
            updatePicSize(cardImage);
            ivTextPics.setIsGif(cardImage.isTypeThree());
            // Types one and two are both tagged as long pictures, but only type two below gets the
            // top-crop transform, so its top part is what shows.
            ivTextPics.setIsLongPic(cardImage.isTypeOneOrTwo());
            ivTextPics.setIsFullScreen(cardImage.isTypeFour());

            if (cardImage.isTypeTwo()) {
                ImageOptions.Builder builder = ImageConfig.newBuilder();
                builder.transformation = new TopCrop(context);
                ImageOptions options = builder.build();
                ImageManager.getInstance().loadWithListener(context, cardImage.desUrl, ivTextPics, options);
            } else {
                ImageOptions options = ImageConfig.newBuilder().build();
                ImageManager.getInstance().loadWithListener(context, cardImage.desUrl, ivTextPics, options);
            }

            // The listener captures the image bound now. Each rebind installs a new listener, so
            // taps always open the card's current picture.
            ivTextPics.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The launch uses the app's top activity rather than this view's context.
                    Activity activity = AppContext.getTopActivity();
                    // A type-four image opens its originUrl in the in-app browser with a fixed
                    // title. Every other type opens the image viewer with a one-item list starting
                    // at index 0.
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
        // The calculator takes the original width and height and returns the display width at
        // index 0 and the height at index 1, which replace the view's existing layout params.
        int[] xz = ImageSizeCalculator.calculateImageSize(context, originWidth, originHeight);
        ViewGroup.LayoutParams lp = ivTextPics.getLayoutParams();
        lp.width = xz[0];
        lp.height = xz[1];
        ivTextPics.setLayoutParams(lp);
    }

}
