/*
 * Shows one comment as a card: the author's avatar, name and time, the text with link and emoticon
 * spans, a like button with its count, an optional image and previews of sub-comments. initLayout
 * looks up the child views and wires listeners, and updateView binds the current cardInfo each
 * time the card is reused. Taps are routed through onClick. A tap on the text or container opens a
 * popup menu whose actions send local broadcasts and EventBus events instead of changing the list
 * here. A tap on a sub-comment preview opens the reply screen. The card also acts as a GIF
 * auto-play target, reporting its image container, URLs and visibility from the same cardInfo.
 */
package com.sina.weibo.xianzhi.detail.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.application.XianzhiApplication;
import com.sina.weibo.xianzhi.card.BaseCardView;
import com.sina.weibo.xianzhi.card.info.CardData;
import com.sina.weibo.xianzhi.detail.CommentReplyActivity;
import com.sina.weibo.xianzhi.detail.VideoCommentActivity;
import com.sina.weibo.xianzhi.detail.WeiboDetailActivity;
import com.sina.weibo.xianzhi.helper.ImageConfig;
import com.sina.weibo.xianzhi.helper.TextSpanHelper;
import com.sina.weibo.xianzhi.emotion.EmotionSpanner;
import com.sina.weibo.xianzhi.imageviewer.ImageViewerActivity;
import com.sina.weibo.xianzhi.login.dialog.LoginChoiceDialog;
import com.sina.weibo.xianzhi.model2.CommentReplyEvent;
import com.sina.weibo.xianzhi.model2.NamedCount;
import com.sina.weibo.xianzhi.profile.usercard.UserCardDialog;
import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.activity.LoginChecker;
import com.sina.weibo.xianzhi.sdk.autoplay.AutoPlayInfo;
import com.sina.weibo.xianzhi.sdk.autoplay.gif.GifAutoPlayTarget;
import com.sina.weibo.xianzhi.sdk.browser.BrowserActivity;
import com.sina.weibo.xianzhi.sdk.flag.Flags;
import com.sina.weibo.xianzhi.sdk.manager.ActionRequest;
import com.sina.weibo.xianzhi.sdk.manager.ImageManager;
import com.sina.weibo.xianzhi.sdk.imageloader.ImageOptions;
import com.sina.weibo.xianzhi.sdk.imageloader.transform.TopCrop;
import com.sina.weibo.xianzhi.sdk.model.CardImage;
import com.sina.weibo.xianzhi.sdk.model.CommentInfo;
import com.sina.weibo.xianzhi.sdk.model.MBlogCardInfo;
import com.sina.weibo.xianzhi.sdk.util.ActivityUtils;
import com.sina.weibo.xianzhi.sdk.util.CustomToast;
import com.sina.weibo.xianzhi.sdk.util.GeneralUtils;
import com.sina.weibo.xianzhi.sdk.util.ImageSizeCalculator;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.sdk.widget.like.LikeImageView;
import com.sina.weibo.xianzhi.share.dialog.CommentCardDialog;
import com.sina.weibo.xianzhi.share.dialog.ShareDialog;
import com.sina.weibo.xianzhi.view.textview.ClickableMovementMethod;
import com.sina.weibo.xianzhi.view.widget.BubbleLayout;
import com.sina.weibo.xianzhi.view.widget.ItemMenuPopup;
import com.sina.weibo.xianzhi.view.widget.TaggedImageView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CommentCardView extends BaseCardView<CommentInfo> implements View.OnClickListener, GifAutoPlayTarget {
    public static final String COMMENT_INFO = "comment_info";
    public static final String WEIBO_CARDINFO = "weibo_cardinfo";
    public static final String INTENT_SOURCE = "intent_source";

    public boolean displayGuide;
    public ViewStub vsUserAvatarGuide;
    private ImageView ivAvatar;
    private TextView tvName;
    private TextView tvTime;
    private TextView tvText;
    private LinearLayout commentContainer;
    private CommentCardViews subCommentCard;
    private LinearLayout subCommentLayout;
    private TextView tvLikeNum;
    private LikeImageView ivLikeIcon;
    private LinearLayout llcommentLike;
    private TextView subFirst;
    private TextView subSecond;
    private TextView subMore;
    private ItemMenuPopup popupWindow;

    private TaggedImageView ivTextPics;
    private RelativeLayout imageContainer;
    private RelativeLayout subCommentBg;
    private ImageView subCommentBgArrow;

    private RelativeLayout userTitle;


    /**
     * Inflates the layout into this view. The views it holds are assigned only in initLayout, so
     * onClick and updateView depend on initLayout having run first.
     */
    public CommentCardView(Context context) {
        super(context);
        inflate(context, R.layout.av, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gy:
                // A tap anywhere on the like row is forwarded to the like icon, so the icon's own
                // login check and state-change listener still run.
                ivLikeIcon.performClick();
                break;
            case R.id.sk:
            case R.id.sl:
            case R.id.gl:
            case R.id.qv:
                // The reply screen is started from the application's current activity, but the
                // extras are chosen by the type of this view's own context. If there is no current
                // activity, the tap does nothing.
                Activity activity = XianzhiApplication.getCurrentActivity();
                if (activity != null) {
                    Intent intent = new Intent(activity, CommentReplyActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putLong(CommentReplyActivity.EXTRA_ROOT_ID, cardInfo.rootId);
                    // In the detail screen, the blog mid and the topic card id come from the
                    // fragment's blogInfo. Each is added only when its source is non-null, so the
                    // reply screen may receive only the root id.
                    if(context instanceof WeiboDetailActivity && ((WeiboDetailActivity)context).detailFragment != null){
                        MBlogCardInfo info = ((WeiboDetailActivity)context).detailFragment.blogInfo;
                        if(info != null){
                            bundle.putString(CommentReplyActivity.EXTRA_BLOG_MID, info.mid);
                            if(info.topicCardInfo != null) {
                                bundle.putString(CommentReplyActivity.EXTRA_CARD_ID, info.topicCardInfo.cardId);
                            }
                        }
                    }
                    // In the video comment screen, a flag marks the reply as a video reply, and
                    // the mid and card id come from that activity instead.
                    if(context instanceof VideoCommentActivity){
                        bundle.putBoolean(CommentReplyActivity.EXTRA_VIDEO_COMMENT_REPLY, true);
                        if(((VideoCommentActivity)context).blogMid != null) {
                            bundle.putString(CommentReplyActivity.EXTRA_BLOG_MID, ((VideoCommentActivity)context).blogMid);
                        }
                        if(((VideoCommentActivity)context).getTopicCardId() != null) {
                            bundle.putString(CommentReplyActivity.EXTRA_CARD_ID, ((VideoCommentActivity)context).getTopicCardId());
                        }
                    }
                    intent.putExtras(bundle);
                    activity.startActivityForResult(intent, 10024);
                    activity.overridePendingTransition(R.anim.s, R.anim.k);
                }
                break;
            case R.id.pe:
            case R.id.bd:
                // The card is highlighted before the menu shows. The dismissCallback set in
                // initLayout restores the original arrow, background and color, so these two
                // blocks must change together.
                subCommentBgArrow.setImageResource(R.drawable.eu);
                subCommentBg.setBackground(ResourceUtil.getDrawable2(R.drawable.af));
                commentContainer.setBackgroundColor(AppContext.application.getResources().getColor(R.color.b9));
                // Passes true only when the name held by the secondary manager equals the comment
                // author's name. Any other author, including a null name on either side unless
                // both are null, gets false.
                if(TextUtils.equals(ManagerProvider.getSecondaryManager().userName.value, cardInfo.userName)){
                    popupWindow.show(commentContainer, true);
                }else{
                    popupWindow.show(commentContainer, false);
                }
                break;
            case R.id.ej:
                // There is no break here, so a tap on the avatar hides the guide stub and then
                // falls through to open the same user card as a tap on the name or time.
                vsUserAvatarGuide.setVisibility(View.GONE);
            case R.id.ph:
            case R.id.pf:
                UserCardDialog.create(context, cardInfo.userName).show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initLayout() {
        ivAvatar = (ImageView) findViewById(R.id.ej);
        ivTextPics = (TaggedImageView) findViewById(R.id.eh);
        tvName = (TextView) findViewById(R.id.ph);
        tvTime = (TextView) findViewById(R.id.pf);
        tvLikeNum = (TextView) findViewById(R.id.oz);
        ivLikeIcon = (LikeImageView) findViewById(R.id.e5);
        tvText = (TextView) findViewById(R.id.pe);
        userTitle = (RelativeLayout) findViewById(R.id.g_);
        commentContainer = (LinearLayout)findViewById(R.id.bd);
        // The sub-comment previews are driven by a separate helper built around this card. It is
        // refreshed on each bind through subCommentCard.update.
        subCommentCard = new CommentCardViews(this);
        subCommentLayout = (LinearLayout)findViewById(R.id.gl);
        llcommentLike = (LinearLayout)findViewById(R.id.gy);
        subFirst = (TextView)findViewById(R.id.sk);
        subSecond = (TextView)findViewById(R.id.sl);
        subMore = (TextView)findViewById(R.id.qv);

        vsUserAvatarGuide = (ViewStub) findViewById(R.id.uh);

        popupWindow = new ItemMenuPopup(context);
        imageContainer = (RelativeLayout)findViewById(R.id.kx);
        subCommentBg = (RelativeLayout)findViewById(R.id.mj);
        subCommentBgArrow = (ImageView)findViewById(R.id.mk);

        // Restores the colors and drawables that onClick swaps in before showing the popup.
        popupWindow.dismissCallback = new ItemMenuPopup.DismissCallback() {
            @Override
            public void onDismiss2() {
                subCommentBgArrow.setImageResource(R.drawable.et);
                subCommentBg.setBackground(ResourceUtil.getDrawable2(R.drawable.ae));
                commentContainer.setBackgroundColor(AppContext.application.getResources().getColor(R.color.b));
            }
        };

        // Every menu action first checks login and shows the login choice dialog instead of acting
        // when the user is signed out.
        popupWindow.actionListener = new ItemMenuPopup.ActionListener() {

            @Override
            public void onDelete() {
                if (!LoginChecker.isLoggedIn()) {
                    LoginChoiceDialog.show2(context);
                } else {
                    // Deletion is only requested here. The broadcast carries the comment id and
                    // this card's adapter position, and a NamedCount with the id as a string is
                    // posted on EventBus, so whichever listeners receive them must remove the row.
                    Intent intent = new Intent("comment_delete");
                    intent.putExtra("cid", cardInfo.id);
                    intent.putExtra("position", position);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    NamedCount namedCount = new NamedCount(String.valueOf(cardInfo.id), position);
                    EventBus.getDefault().post(namedCount);
                }
            }

            @Override
            public void onFirstOption() {
                if (!LoginChecker.isLoggedIn()) {
                    LoginChoiceDialog.show2(context);
                } else {
                    if(cardInfo.disableReply){
                        CustomToast.showTextToast(context, ResourceUtil.getString2(R.string.iz));
                    }else{
                        // The broadcast is posted to the view's message queue, while the EventBus
                        // reply event below is sent at once. Receivers therefore see the EventBus
                        // event before the broadcast.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent("comment_post");
                                intent.putExtra("cid", cardInfo.id);
                                intent.putExtra("user_name", cardInfo.userName);
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            }
                        });
                        // The first argument is an empty string, and the comment id and author
                        // name are passed as the reply target.
                        CommentReplyEvent replyEvent = new CommentReplyEvent("", String.valueOf(cardInfo.id), cardInfo.userName);
                        EventBus.getDefault().post(replyEvent);
                    }
                }
            }

            @Override
            public void onSecondOption() {
                if (!LoginChecker.isLoggedIn()) {
                    LoginChoiceDialog.show2(context);
                } else {
                    final ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // Nothing is copied when the comment text is empty. Otherwise the clip is
                    // "@name text", with a fixed placeholder used when the author name is empty.
                    if(clipboard != null && !TextUtils.isEmpty(cardInfo.text)) {
                        clipboard.setPrimaryClip(ClipData.newPlainText("Comment", "@" + (TextUtils.isEmpty(cardInfo.userName) ? "评论者" : cardInfo.userName) + " " + cardInfo.text));
                        GeneralUtils.showTipMessage("已复制");
                    }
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

            @Override
            public void onFourthOption() {
                if (!LoginChecker.isLoggedIn()) {
                    LoginChoiceDialog.show2(context);
                } else {
                    // Sharing builds a comment image dialog from the host's blog info, then opens
                    // the share dialog on that dialog's root layout. Contexts other than these two
                    // activity types do nothing.
                    if (context instanceof WeiboDetailActivity && ((WeiboDetailActivity)context).detailFragment != null) {
                        CommentCardDialog dialog = CommentCardDialog.create(context, ((WeiboDetailActivity)context).detailFragment.blogInfo, cardInfo);
                        dialog.show();
                        ShareDialog.create((Activity)context, dialog.rootLayout, dialog).show();
                    } else if(context instanceof VideoCommentActivity){
                        CommentCardDialog dialog = CommentCardDialog.create(context, ((VideoCommentActivity)context).blogCardInfo, cardInfo);
                        dialog.show();
                        ShareDialog.create((Activity)context, dialog.rootLayout, dialog).show();
                    }
                }
            }

        };

        // The container and the text share the popup branch in onClick. The three preview rows and
        // the sub-comment layout share the reply branch.
        commentContainer.setOnClickListener(this);
        subCommentLayout.setOnClickListener(this);
        ivAvatar.setOnClickListener(this);
        tvName.setOnClickListener(this);
        tvTime.setOnClickListener(this);
        tvText.setOnClickListener(this);
        subFirst.setOnClickListener(this);
        subSecond.setOnClickListener(this);
        subMore.setOnClickListener(this);
        llcommentLike.setOnClickListener(this);
    }

    @Override
    protected void updateView(CardData data) {
        ImageOptions options = ImageConfig.newBuilder().build();
        ImageManager.getInstance().loadWithListener(context, cardInfo.userAvatar, ivAvatar, options);
        tvName.setText(cardInfo.userName);
        tvTime.setText(cardInfo.time);
        // The text is built in three passes: a base spannable, URL spans from urlStructList, then
        // emoticon replacement across the full length in place. The emptiness check therefore sees
        // the final result.
        SpannableString text = TextSpanHelper.toSpannable(context, cardInfo.text);
        Spannable spannable = TextSpanHelper.applyUrlSpans(tvText, text, cardInfo.urlStructList);
        EmotionSpanner.replaceEmoticons(context, spannable, 0, spannable.length(), tvText);

		if (TextUtils.isEmpty(spannable)) {
			tvText.setVisibility(GONE);
		} else {
			tvText.setVisibility(View.VISIBLE);
			tvText.setText(spannable);
		}

        // The movement method is set on every bind so that the URL spans added above receive
        // clicks.
        tvText.setMovementMethod(ClickableMovementMethod.getInstance());
        // Binds the like icon to a "comment_like" action for this comment id, converted to a
        // string, and sets its state from cardInfo.like.
        ivLikeIcon.setLikeManager(new ActionRequest("comment_like", "0", "", cardInfo.id + ""));
        ivLikeIcon.updateState(cardInfo.like);
        ivLikeIcon.setOnNotLoginJumpListener(new LikeImageView.OnNotLoginJumpListener() {
            @Override
            public void jumpToLogin() {
                // After a successful login from the like icon, the click is replayed so that the
                // like the user asked for still happens.
                LoginChoiceDialog.showWithListener(context, new LoginChoiceDialog.SuccessListener() {
                    @Override
                    public void onSuccess() {
                        ivLikeIcon.performClick();
                    }
                });
            }
        });
        ivLikeIcon.setOnStateChangedListener(new LikeImageView.OnStateChangedListener() {

            @Override
            public void onStateChanged(boolean newState) {
                // Keeps cardInfo in step with the icon so a rebind shows the same state. The count
                // never drops below zero: unliking at 0 leaves it at 0, and liking at 4 makes it
                // 5.
                cardInfo.like = newState;

                int likeCount = cardInfo.likeCount;
                if (newState) {
                   cardInfo.likeCount = likeCount + 1;
                } else {
                    if (likeCount > 0) {
                        cardInfo.likeCount = likeCount - 1;
                    }
                }
                updateLikeCount();
            }
        });
        updateLikeCount();
		// updateTextBelowPic and subCommentCard.update must run before the margin check below,
		// because that check reads the visibility they set.
		updateTextBelowPic();
        subCommentCard.update(cardInfo);

        LinearLayout.LayoutParams imageContainerParams = (LinearLayout.LayoutParams)imageContainer.getLayoutParams();
        // The image gets an 8dp bottom gap only when both the image and the sub-comments are
        // showing. Otherwise the margin is reset to 0, since a reused card may carry the old
        // value.
        if(subCommentLayout.getVisibility() == View.VISIBLE && imageContainer.getVisibility() == View.VISIBLE){
            imageContainerParams.bottomMargin = ScreenUtils.dpToPx(8.0F);
        }else{
            imageContainerParams.bottomMargin = ScreenUtils.dpToPx(0.0F);
        }
        imageContainer.setLayoutParams(imageContainerParams);

        // 引导
        boolean onceGuideAvatar = ManagerProvider.getPrimaryManager().isUserAvatarGuideShowed.value;
        boolean enableAvatar = ManagerProvider.getPrimaryManager().avatarGuideEnabled.value;
                boolean isLogin = LoginChecker.isLoggedIn();

        // The avatar guide bubble shows only on the card at position 1, only for a signed-out
        // user, only while the feature is enabled, and only if it has not been shown before. The
        // persisted flag is set right away, so it appears once.
        if (!isLogin && !onceGuideAvatar && position == 1 && enableAvatar) {
            // ViewStub.inflate replaces the stub. Later calls to setVisibility on the stub
            // reference act on the inflated bubble, which is how the else branch and the avatar
            // tap hide it.
            final BubbleLayout bubble = (BubbleLayout)vsUserAvatarGuide.inflate().findViewById(R.id.a6);
            TextView txtAvatar = (TextView)bubble.findViewById(R.id.ob);
            txtAvatar.setText(getResources().getString(R.string.dr));
            bubble.setLookPosition(ScreenUtils.dpToPx(22.0F));
            bubble.playGuideAnimation();
            bubble.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping the bubble plays its hide animation.
                    bubble.startAnimation(bubble.animationSetHide);
                }
            });
            ManagerProvider.getPrimaryManager().isUserAvatarGuideShowed.set(true).commitChanges();
        } else {
            vsUserAvatarGuide.setVisibility(View.GONE);
        }
    }

    private void updateLikeCount() {
        // The strategy text replaces the number only when the strategy's scene flags include the
        // MODE_FOURTH bit and the count exceeds displayMinNumber. For example, with a minimum of
        // 100, a count of 150 shows displayText, while a count of 50 shows the formatted 50.
        if (cardInfo.numberDisplayStrategyInfo != null
            && (cardInfo.numberDisplayStrategyInfo.applySceneFlag & Flags.MODE_FOURTH) != 0
            && cardInfo.likeCount > cardInfo.numberDisplayStrategyInfo.displayMinNumber) {
            tvLikeNum.setVisibility(View.VISIBLE);
            tvLikeNum.setText(cardInfo.numberDisplayStrategyInfo.displayText);
        } else {
            if (cardInfo.likeCount <= 0) {
                // INVISIBLE rather than GONE keeps the space reserved, so the icon does not shift
                // when the count goes from 0 to 1.
                tvLikeNum.setVisibility(INVISIBLE);
            } else {
                tvLikeNum.setVisibility(View.VISIBLE);
            }
            tvLikeNum.setText(GeneralUtils.formatCount(cardInfo.likeCount));
        }
        // The color follows the liked state, not the count, so a liked comment whose count falls
        // back is still tinted.
        if (cardInfo.like) {
            tvLikeNum.setTextColor(ResourceUtil.getColor2(R.color.bd));
        } else {
            tvLikeNum.setTextColor(ResourceUtil.getColor2(R.color.bq));
        }
    }

    private CardImage cardImage;
    private void updateTextBelowPic() {
        // With no image the whole container is hidden, and that hidden container is what the
        // margin logic and the auto-play methods see.
        if(cardInfo.cardImage == null){
            imageContainer.setVisibility(GONE);
        }else{
            imageContainer.setVisibility(VISIBLE);
            ivTextPics.setVisibility(VISIBLE);

            // A final local copy is captured so the click listener below opens the image from this
            // bind even if cardInfo is rebound later.
            final CardImage cardImage = cardInfo.cardImage;
            // The view is resized before the image loads, so the image is laid out at the
            // calculated size.
            updatePicSize(cardImage);
            ivTextPics.setIsGif(cardImage.isTypeThree());
            // 长图标签
            ivTextPics.setIsLongPic(cardImage.isTypeOneOrTwo());
            // 全景图标签
            ivTextPics.setIsFullScreen(cardImage.isTypeFour());
            // 加载顶部一片
            if (cardImage.isTypeTwo()) {
                ImageOptions.Builder builder = ImageConfig.newBuilder();
                builder.transformation = new TopCrop(context);
                ImageOptions options = builder.build();
                ImageManager.getInstance().loadWithListener(context, cardImage.desUrl, ivTextPics, options);
            } else {
                ImageOptions options = ImageConfig.newBuilder().build();
                ImageManager.getInstance().loadWithListener(context, cardImage.desUrl, ivTextPics, options);
            }

            ivTextPics.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type-four images open their origin URL in the in-app browser. All others
                    // open the image viewer with a one-item list starting at index 0, where a
                    // touch can dismiss the viewer.
                    Activity activity = AppContext.getTopActivity();
                    if(activity != null) {
                        if (cardImage.isTypeFour()){
                            Intent intent = new Intent(activity, BrowserActivity.class);
                            intent.putExtra("extra_url", cardImage.originUrl);
                            intent.putExtra("extra_title", "全景图");
                            ActivityUtils.startActivityWithInAnim(activity, intent);
                        }else{
                            Intent intent = new Intent(activity, ImageViewerActivity.class);
                            ArrayList<CardImage> picList = new ArrayList<>();
                            picList.add(cardImage);
                            intent.putExtra("pic_list", picList);
                            intent.putExtra("default_pic_index", 0);
                            intent.putExtra("touch_cancellable", true);
                            ActivityUtils.startActivityWithoutAnim(activity, intent);
                        }
                    }
                }
            });
        }
    }

    private void updatePicSize(CardImage info) {
        // The original pixel size goes to ImageSizeCalculator, which returns the display width at
        // index 0 and the height at index 1.
        int width = info.originWidth;
        int height = info.originHeight;

        int[] ihw = ImageSizeCalculator.calculateImageSize(context, width, height);
        ViewGroup.LayoutParams params = ivTextPics.getLayoutParams();
        params.width = ihw[0];
        params.height = ihw[1];
        ivTextPics.setLayoutParams(params);
    }

    @Override
    public View getAutoPlayView() {
        return thisView;
    }

    private AutoPlayInfo autoPlayInfo;

    @Override
    public AutoPlayInfo getAutoPlayInfo() {
        // AutoPlayInfo.obtain is given the previous instance for reuse. With no image, the info
        // from the last call is returned unchanged, which is null if obtain has never run.
        if(cardInfo.cardImage != null){
            List<CardImage> cardImageArrayList = new ArrayList<>();
            cardImageArrayList.add(cardInfo.cardImage);
            autoPlayInfo = AutoPlayInfo.obtain(autoPlayInfo, cardInfo.cardImage.picId, null, cardImageArrayList);
        }
        return autoPlayInfo;
    }

    @Override
    public ViewGroup getAutoPlayContainer() {
        return imageContainer;
    }

    @Override
    public boolean hasAutoPlayView() {
        // Autoplay is allowed only for a type-three image whose visible part starts within its top
        // half. For a 400px image, a clipped top of 150 gives rect.top 150 and returns true, while
        // 250 returns false.
        if(cardInfo.cardImage != null && cardInfo.cardImage.isTypeThree()){
            Rect rect = new Rect();
            ivTextPics.getLocalVisibleRect(rect);
            int height = ivTextPics.getHeight();
            if(rect.top >= 0 && rect.top <= height/2){
                return true;
            }else{
                return false;
            }
        }else{
            return false;
        }
    }

    @Override
    public List<String> getGifImageUrlList() {
        List<String> urlList = new ArrayList<>();
        if(cardInfo.cardImage != null && cardInfo.cardImage.isTypeThree()){
            // The mp4 URL is preferred, and the image's origin URL is used only when mp4 is empty.
            // The list is empty unless the image is type three.
            if(TextUtils.isEmpty(cardInfo.cardImage.mp4)){
                urlList.add(cardInfo.cardImage.originUrl);
            }else{
                urlList.add(cardInfo.cardImage.mp4);
            }
        }
        return urlList;
    }

    @Override
    public List<Rect> getGifViewRectList() {
        List<Rect> rectList = new ArrayList<>();
        if(cardInfo.cardImage != null && cardInfo.cardImage.isTypeThree()){
            Rect rect = new Rect();
            // Left and top come from the view's position in its parent, while right and bottom
            // hold the view's width and height rather than edge coordinates.
            rect.left = (int) ivTextPics.getX();
            rect.top = (int) ivTextPics.getY();
            rect.right = ivTextPics.getWidth();
            rect.bottom = ivTextPics.getHeight();
            rectList.add(rect);
        }
        return rectList;
    }
}
