/*
 * Full-screen player for one post's video, read from the serializable "mbloginfo" extra; without
 * that extra the activity finishes at once. onCreate sizes a cover image and wires the play and
 * share buttons. startPlay hands a MediaDataObject and the container to the shared
 * VideoPlayManager and requests audio focus. The PlayerCallback methods show or hide the overlay
 * buttons as playback pauses, progresses or completes. onStop releases the displayer and abandons
 * the focus request that startPlay stored in AudioFocusHelper. Volume keys are handled locally,
 * and like-sync events from EventBus update the post and its media controller.
 */
package com.sina.weibo.xianzhi.video.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.event.FeedSyncEvent;
import com.sina.weibo.xianzhi.sdk.manager.ImageManager;
import com.sina.weibo.xianzhi.sdk.model.CardVideoInfo;
import com.sina.weibo.xianzhi.sdk.model.MBlogCardInfo;
import com.sina.weibo.xianzhi.sdk.share.SocialShareManager;
import com.sina.weibo.xianzhi.sdk.share.content.ShareContentWebpage;
import com.sina.weibo.xianzhi.sdk.util.ActLogUtils;
import com.sina.weibo.xianzhi.sdk.util.AppInfoUtils;
import com.sina.weibo.xianzhi.sdk.util.CpuUtils;
import com.sina.weibo.xianzhi.sdk.util.CustomToast;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.sdk.widget.dialog.IntroDialog;
import com.sina.weibo.xianzhi.sdk.actionlog.actions.CustomActionLog;
import com.sina.weibo.xianzhi.video.ResourceIds;
import com.sina.weibo.xianzhi.video.VideoPlayManager;
import com.sina.weibo.xianzhi.video.mediaplayer.MediaController;
import com.sina.weibo.xianzhi.video.model.MediaDataObject;
import com.sina.weibo.xianzhi.video.util.AudioFocusHelper;
import com.sina.weibo.xianzhi.video.util.BrightnessVolumeUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoActivity extends BaseVideoActivity implements VideoPlayManager.PlayerCallback {

    @Override
    public final boolean isImmersive2() {
        return false;
    }

    private ImageView ivVideoCover;
    private FrameLayout videoContainer;
    /**
     * Built lazily by prepareMediaData from cardVideoInfo; it stays null when the post has no
     * video.
     */
    private MediaDataObject mediaData;

    /**
     * True only between onStart and the following onResume; onResume uses it to tell a fresh start
     * from a resume where the player may still be running.
     */
    private boolean started;

    private ImageView playButton;
    private ProgressBar voiceProgressBar;
    ImageView shareToWechatButton;
    ImageView shareToWeiboButton;

    /**
     * The post shown on this screen; set once from the intent and later changed in place by
     * like-sync events.
     */
    MBlogCardInfo mblogCardInfo;

    private AudioManager audioManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // keep screen awake
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // A missing extra leaves mblogCardInfo null; prepareMediaData then does nothing,
                // and the check after setContentView finishes the activity.
                mblogCardInfo = (MBlogCardInfo) bundle.getSerializable("mbloginfo");
                prepareMediaData();
            }
        }

        setContentView(ResourceIds.LayoutRes.activity_video);

        // Returning here leaves every view field null; when finish is called from onCreate the
        // platform goes straight to onDestroy, which is why onDestroy null-checks
        // voiceProgressBar.
        if (mblogCardInfo == null) {
            finish();
            return;
        }

        CardVideoInfo video = mblogCardInfo.cardVideoInfo;

        ivVideoCover = findViewById(ResourceIds.IdRes.iv_video_activity);
        if (video != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ivVideoCover.getLayoutParams();
            params.width = ScreenUtils.getScreenWidth(activity);
            // The cover height follows the video ratio at full screen width: a width of 1080 and a
            // ratio of 1.5 give a height of 720, with the int cast dropping any fraction.
            params.height = (int) (params.width / video.getRatio());
            ivVideoCover.setLayoutParams(params);
            ImageManager.getInstance().loadWithPlaceholders(activity, video.imgUrl, ivVideoCover);
        }

        videoContainer = findViewById(ResourceIds.IdRes.container_video_activity);
        playButton = findViewById(ResourceIds.IdRes.iv_play_video);

        // This first listener starts normal playback and hides both share buttons; onCompletion
        // later replaces it with a listener that calls resume instead.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPlay(VideoPlayManager.PlayType.NORMAL);
                shareToWechatButton.setVisibility(View.GONE);
                shareToWeiboButton.setVisibility(View.GONE);
            }
        });

        voiceProgressBar = findViewById(ResourceIds.IdRes.pb_video_activity_voice);

        shareToWechatButton = findViewById(ResourceIds.IdRes.iv_share_to_wechat);
        shareToWeiboButton = findViewById(ResourceIds.IdRes.iv_share_to_weibo);
        // Both share buttons start hidden and are shown only by onCompletion, and only when the
        // matching package is installed.
        shareToWechatButton.setVisibility(View.GONE);
        shareToWeiboButton.setVisibility(View.GONE);

        shareToWechatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Title and cardId stay null without topicCardInfo, and width and height stay 0
                // without cardVideoInfo, so share content is still built for posts that lack
                // either part.
                String title = null;
                if (mblogCardInfo.topicCardInfo != null) {
                    title = mblogCardInfo.topicCardInfo.title;
                }

                String link = mblogCardInfo.text;

                String scheme = mblogCardInfo.url;

                String desc = null;
                if (mblogCardInfo.cardVideoInfo != null) {
                    desc = mblogCardInfo.cardVideoInfo.imgUrl;
                }

                String cardId = null;
                if (mblogCardInfo.topicCardInfo != null) {
                    cardId = mblogCardInfo.topicCardInfo.cardId;
                }

                String mid = mblogCardInfo.mid;
                int width = 0;
                int height = 0;
                if (mblogCardInfo.cardVideoInfo != null) {
                    width = mblogCardInfo.cardVideoInfo.imgWidth;
                    height = mblogCardInfo.cardVideoInfo.imgHeight;
                }

                ShareContentWebpage contentWebpage = new ShareContentWebpage(
                        title, link, scheme,
                        desc, cardId, mid,
                        width, height);

                SocialShareManager.createWeixin(VideoActivity.this).shareToWeixin(
                        VideoActivity.this, contentWebpage, 0);
            }
        });

        shareToWeiboButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent();
                // The target activity is named by a string, so it is resolved only at run time; if
                // no such component is declared, startActivity throws ActivityNotFoundException.
                intent1.setComponent(new ComponentName(VideoActivity.this, "com.sina.weibo.xianzhi.share.dialog.ShareToWBActivity"));
                intent1.putExtra("weibo_cardinfo", mblogCardInfo);
                startActivity(intent1);
            }
        });

        // Used only for audio focus in startPlay and onStop; when it is null, focus is neither
        // requested nor abandoned.
        audioManager = (AudioManager) AppContext.application.getSystemService(Context.AUDIO_SERVICE);

        ActLogUtils.logAction(new CustomActionLog("2931"));

        // Subscribes updateVideoWeiboInfo to FeedSyncEvent; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Plays when the player is idle, or when onStart ran just before. For example, returning
        // from another screen runs onStart and then onResume, so playback starts again even if the
        // player reports that it is playing; a resume without onStart only restarts a stopped
        // player.
        if (!VideoPlayManager.getInstance().isPlayerPlaying() || started) {
            startPlay(VideoPlayManager.PlayType.NORMAL);
        }
        started = false;

        // show the guide once
        if (!(Boolean) ManagerProvider.getPrimaryManager().isVideoSwipeDownGuideShowed.value) {
            // The guide shows while the flag read above is false, and the flag is set to true
            // right after, so later resumes skip the guide.
            IntroDialog.showGuide(this, 3);
            ManagerProvider.getPrimaryManager().isVideoSwipeDownGuideShowed.set(true).applyChanges();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Static flag held on VideoPlayManager; this class sets it on each pause and never resets
        // it.
        VideoPlayManager.sPausedByActivity = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        VideoPlayManager manager = VideoPlayManager.getInstance();
        // A player forced to full fit is taken out of full screen before release, and the flag is
        // cleared so this is not repeated.
        if (manager.videoDisplayer != null) {
            if (manager.videoDisplayer.forceFullFit) {
                manager.exitFullScreen2();
                manager.videoDisplayer.forceFullFit = false;
            }
            // Release happens on every stop whether or not the player was full fit, so the next
            // onResume, which follows onStart, goes through startPlay again.
            manager.videoDisplayer.release(true);
        }

        AudioFocusHelper focusHelper = AudioFocusHelper.getInstance();
        // Abandons the same object that startPlay requested with: the stored AudioFocusRequest on
        // API 26 and up, and the listener below that. Nothing is abandoned if startPlay never
        // built a request.
        if (audioManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (focusHelper.focusRequest != null) {
                    audioManager.abandonAudioFocusRequest(focusHelper.focusRequest);
                }
            } else if (focusHelper.listener != null) {
                audioManager.abandonAudioFocus(focusHelper.listener);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (voiceProgressBar != null) {
            // Drops a pending hide so the runnable does not run after the views are torn down.
            voiceProgressBar.removeCallbacks(hideProgressRunnable);
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void prepareMediaData() {
        // Builds the media object only once, so repeated calls from onCreate and startPlay keep
        // the first instance. It needs both the post and its cardVideoInfo; otherwise mediaData
        // stays null.
        if (mediaData == null && mblogCardInfo != null && mblogCardInfo.cardVideoInfo != null) {
            mediaData = new MediaDataObject(mblogCardInfo.cardVideoInfo.videoUrl,
                    mblogCardInfo.cardVideoInfo.expires, MediaController.PageType.EXPAND);
            mediaData.mRatio = mblogCardInfo.cardVideoInfo.getRatio();
            mediaData.mIsInternalConsumeClick = true;
            mediaData.mIsShowController = true;
        }
    }

    private void startPlay(VideoPlayManager.PlayType playType) {
        // On x86 CPUs playback is refused with an error toast, and the play button stays visible.
        if (CpuUtils.isX86Arch()) {
            CustomToast.showErrorToast(AppContext.application, "视频播放不支持x86架构cpu");
            return;
        }

        if (mblogCardInfo != null && mblogCardInfo.cardVideoInfo != null) {
            prepareMediaData();
            // If the shared player is already playing this post, matched by mid, its view is moved
            // into this container and playback continues. Otherwise a new play starts and audio
            // focus is requested.
            if (TextUtils.equals(VideoPlayManager.getInstance().getMediaId(), mblogCardInfo.mid) && VideoPlayManager.getInstance().isPlayerPlaying()) {
                VideoPlayManager.getInstance().attachToContainer(videoContainer, AppContext.getTopActivity(),
                        this, playType);
            } else {
                VideoPlayManager manager = VideoPlayManager.getInstance();
                manager.cardInfo = mblogCardInfo;
                manager.play(mediaData, videoContainer, this, playType);
                AudioFocusHelper focusHelper = AudioFocusHelper.getInstance();
                // Focus is requested only when AudioFocusHelper already has a listener. The
                // request is stored on focusHelper so that onStop abandons exactly that object.
                if (audioManager != null && focusHelper.listener != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        AudioAttributes attributes = new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                                .build();
                        // Requests AUDIOFOCUS_GAIN with delayed gain accepted, so the system may
                        // grant focus later and report it through the same listener.
                        focusHelper.focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                                .setAudioAttributes(attributes)
                                .setAcceptsDelayedFocusGain(true)
                                .setOnAudioFocusChangeListener(focusHelper.listener)
                                .build();
                        audioManager.requestAudioFocus(focusHelper.focusRequest);
                    } else {
                        audioManager.requestAudioFocus(focusHelper.listener,
                                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                    }
                }
            }
            // Hidden in both branches, but only when the post has video; otherwise the button is
            // left as it was.
            playButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void performPlayVideo(VideoPlayManager.PlayType playType) {

    }

    @Override
    public void onClose() {
        finish();
    }

    @Override
    public void onEnterFullScreen() {

    }

    @Override
    public void onExitFullScreen() {

    }

    @Override
    public void onSeekBarShowStatusChanged(boolean isVisible, boolean animationEnable) {

    }

    @Override
    public void onVideoPause(boolean pauseByUser) {
        // Only pauses not made by the user hide the overlay; a user pause leaves button visibility
        // unchanged.
        if (!pauseByUser) {
            playButton.setVisibility(View.GONE);
            shareToWechatButton.setVisibility(View.GONE);
            shareToWeiboButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCompletion() {
        // After completion the play button becomes a replay icon whose listener calls resume
        // instead of startPlay, and this listener stays for the rest of the activity.
        playButton.setVisibility(View.VISIBLE);
        playButton.setImageResource(ResourceIds.DrawableRes.video_icon_replay);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoPlayManager.getInstance().resume();
            }
        });
        // Each share button is shown only if its target package is installed, and this is checked
        // again on every completion.
        if (AppInfoUtils.isPackageInstalled(this, "com.tencent.mm")) {
            shareToWechatButton.setVisibility(View.VISIBLE);
        } else {
            shareToWechatButton.setVisibility(View.GONE);
        }

        if (AppInfoUtils.isPackageInstalled(this, "com.sina.weibo")) {
            shareToWeiboButton.setVisibility(View.VISIBLE);
        } else {
            shareToWeiboButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPlayDurationUpdate(long duration, long totalDuration) {
        // Called as playback progresses, so buttons shown after a completion are hidden again once
        // playing resumes.
        playButton.setVisibility(View.GONE);
        shareToWechatButton.setVisibility(View.GONE);
        shareToWeiboButton.setVisibility(View.GONE);
    }

    @Override
    public void onVideoClick() {

    }

    /**
     * Posted by showVoiceProgress to hide the volume bar; the null check covers a bar that was
     * never found.
     */
    private Runnable hideProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (voiceProgressBar != null) {
                voiceProgressBar.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are consumed here: the level moves by one, is clamped to the range 0 to max,
        // and the bar shows it as a percentage. For example, with max 15 and current 7,
        // VOLUME_DOWN gives 6 and (int)(6 times 100/15) = 40; VOLUME_UP at 15 stays at 15 and
        // gives 100.
        int maxVolume = BrightnessVolumeUtils.getMaxVolume(activity);
        int curVolmue = BrightnessVolumeUtils.getCurrentVolume(activity);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                curVolmue--;
                if (curVolmue < 0) {
                    curVolmue = 0;
                }
                BrightnessVolumeUtils.setVolume(activity, curVolmue);
                int downPercent = (int) (curVolmue * (100f / maxVolume));
                showVoiceProgress(downPercent);
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                curVolmue++;
                if (curVolmue > maxVolume) {
                    curVolmue = maxVolume;
                }
                BrightnessVolumeUtils.setVolume(activity, curVolmue);
                int upPercent = (int) (curVolmue * (100f / maxVolume));
                showVoiceProgress(upPercent);
                return true;
        }
        // Every other key, including back, goes to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    private void showVoiceProgress(int progress) {
        // Removing the pending hide first restarts the 2000 ms timer, so repeated presses keep the
        // bar visible until two seconds after the last one.
        voiceProgressBar.removeCallbacks(hideProgressRunnable);
        voiceProgressBar.setVisibility(View.VISIBLE);
        voiceProgressBar.setProgress(progress);
        voiceProgressBar.postDelayed(hideProgressRunnable, 2000);
    }

    //feeds同步事件
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateVideoWeiboInfo(FeedSyncEvent feedSyncEvent) {
        if (mblogCardInfo == null) {
            return;
        }
        // Only LIKE_SYNC events whose feedId equals this post's mid are applied: forceSync becomes
        // liked, syncCount becomes attitudesCount, and the post is pushed to the current
        // displayer's media controller if a displayer exists.
        switch (feedSyncEvent.syncType) {
            case LIKE_SYNC:
                String mid = mblogCardInfo.mid;
                if (!TextUtils.isEmpty(mid) && mid.equals(feedSyncEvent.feedId)) {
                    mblogCardInfo.liked = feedSyncEvent.forceSync;
                    mblogCardInfo.attitudesCount = feedSyncEvent.syncCount;
                    VideoPlayManager manager = VideoPlayManager.getInstance();
                    if (manager.videoDisplayer != null) {
                        manager.videoDisplayer.parentView.mMediaController.updateVideoWeiboInfo(mblogCardInfo);
                    }
                }
                break;
        }
    }
}
