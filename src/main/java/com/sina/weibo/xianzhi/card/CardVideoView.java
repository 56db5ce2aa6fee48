/*
 * Card view for a post that carries a video. It sizes the thumbnail, the overlay layout and the
 * player container from the video's image dimensions, and serves as both the VideoPlayManager
 * callback and the auto-play target. updateWeiboView binds a post and clears the cached
 * MediaDataObject. play, reached through performPlayVideo, builds that object on demand and either
 * reattaches the player already playing the same mid or starts a new one in the container.
 * mIsPlaying and mIsPlayCompletion track state: play sets the first, onCompletion sets the second
 * and reveals share buttons, and onClose and autoPlayDestroy reset both.
 */
package com.sina.weibo.xianzhi.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.application.XianzhiApplication;
import com.sina.weibo.xianzhi.helper.ImageConfig;
import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.autoplay.AutoPlayInfo;
import com.sina.weibo.xianzhi.sdk.manager.ImageManager;
import com.sina.weibo.xianzhi.sdk.actionlog.actions.CustomActionLog;
import com.sina.weibo.xianzhi.sdk.model.CardVideoInfo;
import com.sina.weibo.xianzhi.sdk.model.MBlogCardInfo;
import com.sina.weibo.xianzhi.sdk.share.SocialShareManager;
import com.sina.weibo.xianzhi.sdk.share.content.ShareContent;
import com.sina.weibo.xianzhi.sdk.share.content.ShareContentWebpage;
import com.sina.weibo.xianzhi.sdk.util.ActLogUtils;
import com.sina.weibo.xianzhi.sdk.util.ActivityUtils;
import com.sina.weibo.xianzhi.sdk.util.AppInfoUtils;
import com.sina.weibo.xianzhi.sdk.util.CpuUtils;
import com.sina.weibo.xianzhi.sdk.util.CustomToast;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.sdk.util.TimeUtils;
import com.sina.weibo.xianzhi.share.dialog.ShareToWBActivity;
import com.sina.weibo.xianzhi.video.VideoPlayManager;
import com.sina.weibo.xianzhi.video.WeiboVideoManager;
import com.sina.weibo.xianzhi.video.activity.VideoActivity;
import com.sina.weibo.xianzhi.video.mediaplayer.BaseVideoDisplayer;
import com.sina.weibo.xianzhi.video.mediaplayer.MediaController;
import com.sina.weibo.xianzhi.video.model.MediaDataObject;
import com.sina.weibo.xianzhi.video.util.AutoPlayUtils;
import com.sina.weibo.xianzhi.view.widget.TaggedImageView;

/**
 * <p>
 * Description : 视频卡片类<br>
 * </p>
 */

public class CardVideoView extends BaseWeiboCardView implements VideoPlayManager.PlayerCallback,
        AutoPlayUtils.AutoPlayView {

    private static final String TAG = "VideoCardVideoView";
    private TaggedImageView ivCardThumb;
    private ImageView ivPlayVideo;
    private TextView tvVideoPlayDuration;
    private ImageView ivShareToWechat;
    private ImageView ivShareToWeibo;
    private FrameLayout containerOfVideoCard;
    private RelativeLayout mRlVideoMove;
    /**
     * Built on demand from the bound card's video info and cleared on every bind, so a reused view
     * cannot play the previous post's video.
     */
    private MediaDataObject mMediaDataObject;
    /**
     * Passed back into AutoPlayInfo.obtain on each call so the previous instance can be reused.
     */
    private AutoPlayInfo mAutoPlayInfo;

    private float mCurrentVolume = 0f;
    /**
     * True from play until completion, close or auto-play teardown; while it is true, bind leaves
     * the play icon hidden.
     */
    boolean mIsPlaying;
    boolean mIsPlayCompletion;

    public CardVideoView(Context context) {
        super(context);
    }

    @Override
    protected void initWeiboLayout() {
        rootLinearLayout.setOrientation(LinearLayout.VERTICAL);
        // Inflates into rootLinearLayout from the base class; the lookups that follow depend on
        // this layout.
        LayoutInflater.from(context).inflate(R.layout.bp, rootLinearLayout);
        ivCardThumb = (TaggedImageView) findViewById(R.id.dh);
        containerOfVideoCard = (FrameLayout) findViewById(R.id.br);
        ivPlayVideo = (ImageView) findViewById(R.id.fd);
        mRlVideoMove = (RelativeLayout) findViewById(R.id.l_);
        tvVideoPlayDuration = (TextView) findViewById(R.id.tr);
        ivShareToWechat = (ImageView) findViewById(R.id.fq);
        ivShareToWeibo = (ImageView) findViewById(R.id.fr);
    }

    @Override
    protected void updateWeiboView(final MBlogCardInfo info) {
        // Both this call and the duration check read info.cardVideoInfo directly, so posts bound
        // here are expected to carry video info.
        updateVideoContainerParams(info.cardVideoInfo);
        mMediaDataObject = null;
        // An empty duration leaves whatever text the label already had.
        if (!TextUtils.isEmpty(info.cardVideoInfo.duration)) {
            tvVideoPlayDuration.setText(info.cardVideoInfo.duration);
        }

        ivCardThumb.setVisibility(View.VISIBLE);
        ivCardThumb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Activity topActivity = AppContext.getTopActivity();
                if (topActivity != null) {
                    Intent videoIntent = new Intent(topActivity, VideoActivity.class);
                    videoIntent.putExtra("mbloginfo", info);
                    ActivityUtils.startActivityWithFadeAnim(topActivity, videoIntent);
                }
            }
        });

        // A view that is still playing keeps the play icon hidden, so rebinding does not cover the
        // running video.
        if (!mIsPlaying) {
            ivPlayVideo.setImageResource(R.drawable.il);
            ivPlayVideo.setVisibility(View.VISIBLE);
        }
        if (((MBlogCardInfo) cardInfo).cardVideoInfo != null) {
            ivCardThumb.setShadow(true);
            ImageManager.getInstance().loadWithListener(context,
                    info.cardVideoInfo.imgUrl, ivCardThumb, ImageConfig.getInstance().getDefaultOptions());
        }
        // Share buttons always start hidden on bind; only onCompletion makes them visible.
        ivShareToWechat.setVisibility(View.GONE);
        ivShareToWeibo.setVisibility(View.GONE);

        ivShareToWechat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // context is cast to Activity, so this card must be created with an Activity
                // context for the WeChat share to work.
                SocialShareManager.createWeixin((Activity) context).shareToWeixin(
                        (Activity) context, getShareContent(),
                        0);
            }
        });

        ivShareToWeibo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShareToWBActivity.class);
                intent.putExtra("weibo_cardinfo", info);
                context.startActivity(intent);
            }
        });

    }

    private ShareContent getShareContent() {
        // Builds the webpage share from the currently bound card: without topicCardInfo the title
        // and card id are null, and without video info the image is null and the size is 0 by 0.
        return new ShareContentWebpage(
                ((MBlogCardInfo) cardInfo).topicCardInfo != null ? ((MBlogCardInfo) cardInfo).topicCardInfo.title
                        : null,
                ((MBlogCardInfo) cardInfo).text,
                ((MBlogCardInfo) cardInfo).url,
                ((MBlogCardInfo) cardInfo).cardVideoInfo != null ? ((MBlogCardInfo) cardInfo).cardVideoInfo.imgUrl
                        : null,
                ((MBlogCardInfo) cardInfo).topicCardInfo != null ? ((MBlogCardInfo) cardInfo).topicCardInfo.cardId
                        : null,
                ((MBlogCardInfo) cardInfo).mid,
                ((MBlogCardInfo) cardInfo).cardVideoInfo != null ? ((MBlogCardInfo) cardInfo).cardVideoInfo.imgWidth
                        : 0,
                ((MBlogCardInfo) cardInfo).cardVideoInfo != null ? ((MBlogCardInfo) cardInfo).cardVideoInfo.imgHeight
                        : 0);
    }

    /**
     * 设置视频容器的大小
     */
    private void updateVideoContainerParams(CardVideoInfo cardVideoInfo) {
        // The same LayoutParams object is applied to the thumbnail, the overlay layout and the
        // container, so all three end up the same size.
        final ViewGroup.LayoutParams lp = ivCardThumb.getLayoutParams();

        // 横屏类型的视频截取比例, 强制16:9
        final float videoRatio = ((float) cardVideoInfo.imgWidth / cardVideoInfo.imgHeight);
        // Page 4100, or a video that is not wider than it is tall, uses the ratio-based sizing;
        // any other landscape video gets full available width at 16:9.
        if (pageId == 4100 || !(videoRatio > 1)) {
            int imgWidth = cardVideoInfo.imgWidth;
            int imgHeight = cardVideoInfo.imgHeight;

            int tWidth = ScreenUtils.getScreenWidth(context) - ScreenUtils.dpToPx(40.0F);
            // r is two thirds of the available width, divided first: an available width of 1000
            // gives 333 * 2 = 666.
            int r = tWidth / 3 * 2;

            int[] ts = new int[2];
            // Non-positive sizes are clamped to 1 so the ratio below never divides by zero.
            if (imgWidth <= 0) {
                imgWidth = 1;
            }

            if (imgHeight <= 0) {
                imgHeight = 1;
            }

            float ratio = (float) imgWidth / imgHeight;

            // 按宽高比分段插值计算缩略图尺寸
            if (ratio < 9f / 16) {
                ts[0] = (int) (r * 1.1F);
                ts[1] = (int) (r * 1.45F);
            } else if (ratio < 1) {
                ts[1] = (int) ((-1.0285714285714285 * ratio + 2.0285714285714285) * r);
                ts[0] = (int) ((0.34285714285714286 * ratio + 0.9071428571428571) * r);
            } else if (ratio < 16f / 9) {
                ts[0] = (int) ((0.32142857142857145 * ratio + 0.9285714285714286) * r);
                ts[1] = (int) ((-0.20089285714285715 * ratio + 1.2008928571428572) * r);
            } else {
                ts[0] = tWidth;
                // Integer division runs before multiplication, so the height is rounded down to a
                // multiple of 9.
                ts[1] = tWidth / 16 * 9;
            }

            lp.width = ts[0];
            lp.height = ts[1];
        } else {
            lp.width = ScreenUtils.getScreenWidth(context) - ScreenUtils.dpToPx(40.0F);
            // Same truncating formula: a width of 1000 gives 1000 / 16 = 62, so the height is 558.
            lp.height = lp.width / 16 * 9;
        }
        ivCardThumb.setLayoutParams(lp);
        mRlVideoMove.setLayoutParams(lp);
        containerOfVideoCard.setLayoutParams(lp);
    }

    @Override
    public void onSeekBarShowStatusChanged(boolean isShow, boolean isProgressGone) {

    }

    @Override
    public void onClose() {
        if (!isPlayCompletion()) {
            ivPlayVideo.setImageResource(R.drawable.il);
            ivPlayVideo.setVisibility(View.VISIBLE);
        }
        // Restores the full duration over the countdown text and reads cardVideoInfo without a
        // null check; a completed video keeps the replay icon that onCompletion set, while any
        // other close shows the play icon.
        tvVideoPlayDuration.setText(((MBlogCardInfo) cardInfo).cardVideoInfo.duration);
        mIsPlaying = false;
        mIsPlayCompletion = false;
    }

    @Override
    public void onExitFullScreen() {
        setCurrentVolume();
    }

    private void setCurrentVolume() {
        // When the manager has no player, nothing is changed.
        BaseVideoDisplayer currentBaseVideoDisplayer = WeiboVideoManager.getInstance().getPlayer(XianzhiApplication.getInstance());
        if (currentBaseVideoDisplayer != null) {
            currentBaseVideoDisplayer.setVolume(mCurrentVolume);
        }
    }

    @Override
    public void onEnterFullScreen() {
    }

    @Override
    public void onVideoPause(boolean needSaveState) {

    }

    @Override
    public void onCompletion() {
        mIsPlaying = false;
        mIsPlayCompletion = true;
        // Swaps the play icon for a different drawable, and each share button appears only if its
        // app's package is installed.
        ivPlayVideo.setImageResource(R.drawable.j7);
        if (AppInfoUtils.isPackageInstalled(context, "com.tencent.mm")) {
            ivShareToWechat.setVisibility(View.VISIBLE);
        } else {
            ivShareToWechat.setVisibility(View.GONE);
        }

        if (AppInfoUtils.isPackageInstalled(context, "com.sina.weibo")) {
            ivShareToWeibo.setVisibility(View.VISIBLE);
        } else {
            ivShareToWeibo.setVisibility(View.GONE);
        }

        ivPlayVideo.setVisibility(View.VISIBLE);
        if (cardInfo != null && ((MBlogCardInfo) cardInfo).cardVideoInfo != null) {
            if (!TextUtils.isEmpty(((MBlogCardInfo) cardInfo).cardVideoInfo.duration)) {
                tvVideoPlayDuration.setText(((MBlogCardInfo) cardInfo).cardVideoInfo.duration);
            } else {
                // Shows "00:00" when the card has no duration text.
                tvVideoPlayDuration.setText("00:00");
            }
        }
    }

    @Override
    public void onVideoClick() {
        Activity topActivity = AppContext.getTopActivity();
        if (topActivity != null) {
            Intent i = new Intent(topActivity, VideoActivity.class);
            i.putExtra("mbloginfo", cardInfo);
            ActivityUtils.startActivityWithFadeAnim(topActivity, i);
        }
    }

    private String getOid() {
        // Returns an empty string rather than null when no card is bound.
        return cardInfo != null ? ((MBlogCardInfo) cardInfo).mid : "";
    }

    @Override
    public View getAutoPlayView() {
        // The whole card view is reported as the auto-play view, while playback itself goes into
        // containerOfVideoCard.
        return thisView;
    }

    @Override
    public ViewGroup getAutoPlayContainer() {
        return containerOfVideoCard;
    }

    @Override
    public MediaDataObject getMediaDataObject() {
        instantiateMediaDataObject();
        return mMediaDataObject;
    }

    private void instantiateMediaDataObject() {
        if (mMediaDataObject == null) {
            // With no card or no video info, the cached object stays null and getMediaDataObject
            // returns null.
            if (cardInfo != null && ((MBlogCardInfo) cardInfo).cardVideoInfo != null) {
                // Uses the shrink page type with the controller hidden and clicks consumed
                // internally, so taps reach onVideoClick rather than player controls.
                mMediaDataObject = new MediaDataObject(((MBlogCardInfo) cardInfo).cardVideoInfo.videoUrl,
                        ((MBlogCardInfo) cardInfo).cardVideoInfo.expires,
                        MediaController.PageType.SHRINK);
                mMediaDataObject.mRatio = ((MBlogCardInfo) cardInfo).cardVideoInfo.getRatio();
                mMediaDataObject.mIsInternalConsumeClick = true;
                mMediaDataObject.mIsShowController = false;
            }
        }
    }

    @Override
    public boolean isPlayCompletion() {
        return mIsPlayCompletion;
    }

    @Override
    public void autoPlayDestroy() {
        // Always returns to the plain play icon, even after a completion had set the other icon.
        ivPlayVideo.setImageResource(R.drawable.il);
        ivPlayVideo.setVisibility(View.VISIBLE);
        mIsPlaying = false;
        mIsPlayCompletion = false;
    }

    @Override
    public void performPlayVideo(VideoPlayManager.PlayType autoType) {
        play(autoType);
    }

    @Override
    public void onPlayDurationUpdate(long btime, long duration) {
        // Shows remaining time, not elapsed time: a duration of 60 with btime 15 shows 45,
        // formatted by TimeUtils.
        long remain = duration - btime;
        String time = TimeUtils.formatDuration(remain);
        tvVideoPlayDuration.setText(time);
    }

    private void play(VideoPlayManager.PlayType autoType) {
        // On x86 only an error toast appears; nothing plays and the state flags stay as they were.
        if (CpuUtils.isX86Arch()) {
            CustomToast.showErrorToast(XianzhiApplication.getInstance(), "视频播放不支持x86架构cpu");
        } else {
            VideoPlayManager.PlayType defaultType = VideoPlayManager.PlayType.AUTO;
            // 播放
            if (null != cardInfo) {
                instantiateMediaDataObject();
                // If the manager is already playing this post's mid, the running player is moved
                // into this card's container rather than restarted; otherwise playback starts with
                // the cached media object.
                if (TextUtils.equals(VideoPlayManager.getInstance().getMediaId(), ((MBlogCardInfo) cardInfo).mid)
                        && VideoPlayManager.getInstance().isPlayerPlaying()) {
                    VideoPlayManager.getInstance().attachToContainer(containerOfVideoCard, AppContext.getTopActivity(), this, autoType);
                } else {
                    VideoPlayManager.getInstance().play(mMediaDataObject, containerOfVideoCard, this, autoType);
                }
                // These updates run on both paths, hiding the play icon and share buttons and
                // logging the play action.
                mIsPlaying = true;
                mIsPlayCompletion = false;
                ivPlayVideo.setVisibility(View.GONE);
                ivShareToWechat.setVisibility(View.GONE);
                ivShareToWeibo.setVisibility(View.GONE);
                ActLogUtils.logAction(new CustomActionLog("2931"));
            }
        }
    }

    @Override
    public AutoPlayInfo getAutoPlayInfo() {
        // Reads cardInfo without a null check, so it should only be called while a card is bound.
        mAutoPlayInfo = AutoPlayInfo.obtain(mAutoPlayInfo, ((MBlogCardInfo) cardInfo).mid, ((MBlogCardInfo) cardInfo).cardVideoInfo, ((MBlogCardInfo) cardInfo).cardImages);
        return mAutoPlayInfo;
    }
}
