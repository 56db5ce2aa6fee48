/*
 * Coordinates video playback through one lazily created instance. play wraps a media item in a
 * PlayItem, shows a loading view in the caller's FrameLayout and fetches a new URL when the old
 * one has expired; startPlayback then builds a TextureVideoView and registers this object as its
 * controller, completion, info and error listener. Player and controller events go to the current
 * PlayerCallback. Full-screen switches move the video and loading views between containers and
 * drive requested orientation through a shared accelerometer listener. Static lifecycle hooks act
 * only on the activity whose class name plus hash code equals activityKey, and onFullScreenEnter
 * works as the reset that clears per-playback state.
 */
package com.sina.weibo.xianzhi.video;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.activity.BaseActivity;
import com.sina.weibo.xianzhi.sdk.model.MBlogCardInfo;
import com.sina.weibo.xianzhi.sdk.network.NetRequest;
import com.sina.weibo.xianzhi.sdk.util.CpuUtils;
import com.sina.weibo.xianzhi.sdk.util.CustomToast;
import com.sina.weibo.xianzhi.video.activity.VideoActivity;
import com.sina.weibo.xianzhi.video.cache.VideoPrefetcher;
import com.sina.weibo.xianzhi.video.display.TextureVideoView;
import com.sina.weibo.xianzhi.video.mediaplayer.BaseVideoDisplayer;
import com.sina.weibo.xianzhi.video.mediaplayer.MediaController;
import com.sina.weibo.xianzhi.video.model.MediaDataObject;
import com.sina.weibo.xianzhi.video.model.PlayItem;
import com.sina.weibo.xianzhi.video.signing.SignedUrlFetcher;
import com.sina.weibo.xianzhi.video.util.AutoPlayUtils;
import com.sina.weibo.xianzhi.video.view.VideoLoadingInterface;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 播放入口
 * 单例模式
 */
public final class VideoPlayManager implements
        MediaController.MediaControl,
        MediaController.FullScreenListener,
        IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnInfoListener {

    /**
     * Set true by onActivityStop while a matched activity is playing, and cleared by
     * onActivityStart for a matched activity.
     */
    public static boolean sPausedByActivity;
    /**
     * Created lazily in onFullScreenChanged and shared by every path that registers or unregisters
     * orientationListener.
     */
    static SensorManager sensorManager;
    /**
     * At most one listener is held: the single registration path unregisters the previous one
     * first, and onFullScreenEnter, onFullScreenChanged(true) and the listener itself clear it.
     */
    static SensorEventListener orientationListener;

    private Context appContext;
    public boolean playing = false;
    public PlayItem playInfo;
    public TextureVideoView videoDisplayer;
    private WeakReference<FrameLayout> containerRef;
    /**
     * Simple class name followed by hash code of the activity that owns playback, e.g.
     * FeedActivity with hash 42 gives FeedActivity42; isActivityMatched rebuilds the same string
     * to compare.
     */
    public String activityKey = "";
    private Set<WeakReference<Object>> observers;

    public MBlogCardInfo cardInfo;
    public boolean enteredFullScreen;
    /**
     * Receives forwarded events; a non-null value when play is called means an earlier session
     * exists and is torn down first.
     */
    private PlayerCallback callback;
    private Activity activity;
    private VideoLoadingInterface loadingView;
    private Handler handler = new Handler();
    public FrameLayout contentView;
    /**
     * playStartTime marks the start of the current play stretch and accumulatedPlayTime sums
     * finished stretches, both in milliseconds from System.currentTimeMillis.
     */
    private long playStartTime;
    private int accumulatedPlayTime;
    private boolean autoOrientation;
    /**
     * True only when the activity captured at play or resume is a VideoActivity; onCompletion uses
     * it to allow one restart.
     */
    private boolean inVideoActivity;

    private VideoPlayManager() {
        // Stores AppContext.application, which startPlayback passes to each new TextureVideoView.
        appContext = AppContext.application;
        observers = new HashSet<>();
    }

    /**
     * Holder idiom: the instance is built when InstanceHolder is first initialized, which happens
     * once, so getInstance always returns the same object.
     */
    private static final class InstanceHolder {

        private static final VideoPlayManager instance = new VideoPlayManager();
    }

    public static VideoPlayManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 通过 cardInfo、mediaDataObject、playType 初始化视频信息，并在 frameLayout 中开始播放；
     * 视频地址过期时先重新获取地址。
     */
    public final void play(final MediaDataObject mediaDataObject, FrameLayout frameLayout,
                           PlayerCallback playerCallback, PlayType playType) {
        // Without a container there is nowhere to show the loading or video view, so no state
        // changes.
        if (frameLayout == null) {
            return;
        }
        final PlayItem playItem = new PlayItem(this.cardInfo, mediaDataObject, playType);
        for (WeakReference<Object> reference : observers) {
            reference.get();
        }
        // On x86 only a toast is shown; no state is touched and no playback starts.
        if (CpuUtils.isX86Arch()) {
            // x86 cpu 架构不支持
            CustomToast.showErrorToast(AppContext.application, "抱歉，视频播放不支持x86架构cpu。");
        } else {
            // 重新播放视频，初始化播放器
            if (this.callback != null) {
                // onFullScreenEnter acts as a full reset here: it releases the old loading view
                // and video view, unregisters the orientation listener and nulls playInfo, so it
                // has to run before playInfo is reassigned below.
                onFullScreenEnter();
            }
            this.playInfo = playItem;
            if (this.playInfo.isNormalPlay()) {
                autoOrientation = true;
            }
            this.callback = playerCallback;
            this.containerRef = new WeakReference<>(frameLayout);
            // The top activity is captured now, so checkVideoActivity and later orientation
            // changes target the screen that started playback.
            activity = AppContext.getTopActivity();
            checkVideoActivity();
            // Shared by the expired-URL path and the retry listener; the fresh URL is written into
            // playItem's media data before startPlayback builds the view from playItem.
            final UrlCallback urlCallback = new UrlCallback() {
                @Override
                public void onUrlReady(String url) {
                    playItem.mediaData.mVideoUrl = url;
                    startPlayback(playItem, playerCallback);
                }
            };
            // If the loading view cannot be built, play stops here with callback, containerRef and
            // playInfo already replaced.
            try {
                loadingView = new VideoLoadingInterface(AppContext.application);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // A retry requests a new signed URL through the same callback and restarts the loading
            // state.
            this.loadingView.setLoadingListener(new VideoLoadingInterface.ReloadListener() {
                @Override
                public void onRetry() {
                    fetchVideoUrl(playItem.getVideoUrl(), urlCallback);
                    if (loadingView != null) {
                        loadingView.startLoading();
                    }
                }
            });
            // The loading view goes in first; startPlayback later inserts the video view at index
            // 0, beneath any child that is left.
            frameLayout.addView(this.loadingView, createMatchParams());
            this.loadingView.startLoading();
            if (this.playInfo.isAutoPlay()) {
                this.loadingView.changePlayType(PlayType.AUTO);
            }
            // 地址已过期时重新获取
            if (System.currentTimeMillis() / 1000L > this.playInfo.mediaData.mExpires) {
                // mExpires is compared in whole seconds: e.g. 5,000,999 ms becomes 5000, which is
                // past an expiry of 4999, so a new URL is fetched; an equal value still plays
                // directly.
                fetchVideoUrl(playItem.getVideoUrl(), urlCallback);
            } else {
                startPlayback(playItem, playerCallback);
            }
        }
    }

    /**
     * Recomputes inVideoActivity from the activity field, which play sets from the top activity
     * and attachToContainer replaces; a null activity gives false.
     */
    public final void checkVideoActivity() {
        if (activity instanceof VideoActivity) {
            inVideoActivity = true;
        } else {
            inVideoActivity = false;
        }
    }

    /**
     * The container is held weakly, so this returns null once it has been collected or before any
     * play; callers check for that.
     */
    private FrameLayout getContainer() {
        WeakReference<FrameLayout> weakReference = this.containerRef;
        return weakReference != null ? weakReference.get() : null;
    }

    /**
     * Returns an empty string rather than null when there is no current item or it has no media
     * data.
     */
    public final String getMediaId() {
        PlayItem playItem = this.playInfo;
        if (playItem == null) {
            return "";
        }
        return playItem.mediaData != null ? this.playInfo.mediaData.mid : "";
    }

    private void startPlayback(PlayItem playItem, final PlayerCallback callback) {
        // activityKey is rebuilt from the activity on top when the view is created, for the static
        // lifecycle hooks to match against; with no top activity the previous key stays.
        Activity topActivity = AppContext.getTopActivity();
        if (topActivity != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(topActivity.getClass().getSimpleName());
            sb.append(topActivity.hashCode());
            this.activityKey = sb.toString();
        }
        // A new view is created per playback and this manager registers itself as each listener,
        // so controller, completion, seek, info and error events all come back here.
        this.videoDisplayer = new TextureVideoView(this.appContext, playItem, callback);
        this.videoDisplayer.setControllerListener(this);
        this.videoDisplayer.setOnCompletionListener(this);
        this.videoDisplayer.setSeekListener(this);
        this.videoDisplayer.setOnInfoListener(this);
        this.videoDisplayer.setOnErrorListener(this);
        final PlayItem finalPlayItem = playItem;
        // On prepare the loading view is marked done; auto-play items are muted with volume 0,
        // while normal items show the media controller instead.
        this.videoDisplayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                if (VideoPlayManager.this.loadingView != null) {
                    VideoPlayManager.this.loadingView.onLoadSuccess();
                }
                if (VideoPlayManager.this.videoDisplayer != null) {
                    if (finalPlayItem.isAutoPlay()) {
                        VideoPlayManager.this.videoDisplayer.getMediaPlayer().setVolume(0.0f);
                    } else {
                        VideoPlayManager.this.videoDisplayer.parentView.showMediaController();
                    }
                }
            }
        });
        // With more than one child, every child, loading view included, is removed from the end
        // backwards so the remaining indices stay valid; with one child it stays and the video is
        // inserted beneath it at index 0.
        FrameLayout container = getContainer();
        if (container != null) {
            int childCount = container.getChildCount();
            if (childCount > 1) {
                for (int i = childCount - 1; i >= 0; i--) {
                    View childAt = container.getChildAt(i);
                    if (!(childAt == null || childAt == container)) {
                        container.removeViewAt(i);
                    }
                }
            }
            container.addView(this.videoDisplayer.getView(), 0, createMatchParams());
            // Visibility is forced to VISIBLE whatever the container had before.
            container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns null while the displayer is in forceFullFit mode, otherwise the current container,
     * which may itself be null.
     */
    public final ViewGroup getVideoContainer() {
        TextureVideoView textureVideoView = this.videoDisplayer;
        return (textureVideoView != null ? textureVideoView.forceFullFit : false) ? null : getContainer();
    }

    @Override
    public final void onFullScreenEnter() {
        // Tears down the current session: loading view, shrink-page container children, displayer,
        // playInfo, activity, orientation listener and flags. If a container is still referenced
        // while playInfo is null, it returns right after releasing the loading view and leaves the
        // rest untouched; any exception is swallowed, which also skips the remaining resets.
        try {
            if (this.loadingView != null) {
                this.loadingView.release();
                this.loadingView = null;
            }
            FrameLayout container = getContainer();
            if (container != null) {
                if (this.playInfo == null) {
                    return;
                }
                // Only shrink-page items have all container children removed; other items keep
                // their views.
                if (this.playInfo.isShrinkPage()) {
                    container.removeAllViews();
                }
            }
            if (this.videoDisplayer != null) {
                // The displayer's onStart runs before the reference is dropped; the next
                // startPlayback makes a new one.
                this.videoDisplayer.onStart();
                this.videoDisplayer = null;
            }
            this.loadingView = null;
            this.contentView = null;
            this.playing = false;
            this.playInfo = null;
            this.activity = null;
            if (!(sensorManager == null || orientationListener == null)) {
                sensorManager.unregisterListener(orientationListener);
                orientationListener = null;
            }
            this.enteredFullScreen = false;
            this.autoOrientation = false;
            AutoPlayUtils.currentVideoKey = null;
        } catch (Exception e) {
        }
    }

    @Override
    public final void onFullScreenExit() {
        // Lighter cleanup than onFullScreenEnter: the loading view is released but still
        // referenced, shrink-page containers are cleared and the displayer's parent view is
        // released, while playInfo, callback and the displayer stay. It has the same early return
        // and swallowed exceptions.
        try {
            if (this.loadingView != null) {
                this.loadingView.release();
            }
            FrameLayout container = getContainer();
            if (container != null) {
                if (this.playInfo == null) {
                    return;
                }
                if (this.playInfo.isShrinkPage()) {
                    container.removeAllViews();
                }
            }
            if (this.videoDisplayer != null) {
                this.videoDisplayer.parentView.release();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void onCompletion(IMediaPlayer iMediaPlayer) {
        if (this.videoDisplayer != null) {
            PlayItem playItem = this.playInfo;
            // Completion is reported and progress saved unless this is a VideoActivity playback
            // with media data and position / 1000 (integer) below 20: e.g. 19999 gives 19 and the
            // video restarts once, after which inVideoActivity is false so the next completion is
            // reported.
            if (playItem == null || playItem.mediaData == null || this.videoDisplayer.getPosition() / 1000L >= 20 || !this.inVideoActivity) {
                PlayerCallback playerCallback = this.callback;
                if (playerCallback != null) {
                    playerCallback.onCompletion();
                }
                this.videoDisplayer.saveProgress();
                return;
            }
            this.videoDisplayer.parentView.start();
            this.inVideoActivity = false;
        }
    }

    @Override
    public final void onControllerVisibilityChanged(boolean z, boolean z2) {
        PlayerCallback playerCallback = this.callback;
        if (playerCallback != null) {
            playerCallback.onSeekBarShowStatusChanged(z, z2);
        }
    }

    @Override
    public final void onFullScreenChanged(boolean z) {
        // Expanding restores full volume on the global player from WeiboVideoManager, creating
        // that player if needed, before any view moves.
        if (z) {
            BaseVideoDisplayer player = WeiboVideoManager.getInstance().getPlayer(AppContext.application);
            if (player != null) {
                player.setVolume(1.0f);
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append(getClass().getSimpleName());
        sb.append(" onPageTurn() isExpand = ");
        sb.append(z);
        if (this.activity != null) {
            FrameLayout container = getContainer();
            // contentView is looked up from the captured activity on every call; without it, a
            // container or a displayer, no views move.
            this.contentView = (FrameLayout) this.activity.findViewById(android.R.id.content);
            if (this.contentView != null && this.containerRef != null && this.videoDisplayer != null && container != null) {
                this.videoDisplayer.showCoverIfPlaying();
                // Expanding clears the container and refills it with the video view and then the
                // loading view, so loading draws on top; any orientation listener is dropped
                // because only the collapse branch below registers one.
                if (z) {
                    this.videoDisplayer.startPending = true;
                    container.removeAllViews();
                    container.addView(this.videoDisplayer.getView(), createMatchParams());
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append(getClass().getSimpleName());
                    sb2.append(" onPageTurn() 添加视频View成功");
                    if (this.loadingView != null) {
                        container.addView(this.loadingView, createMatchParams());
                    }
                    if (!(sensorManager == null || orientationListener == null)) {
                        sensorManager.unregisterListener(orientationListener);
                        orientationListener = null;
                        if (this.activity != null && this.playInfo.isNormalPlay()) {
                            StringBuilder sb3 = new StringBuilder();
                            sb3.append(getClass().getSimpleName());
                            sb3.append(" onPageTurn() isExpand = ");
                            sb3.append(z);
                            sb3.append(" 设置屏幕朝向为SCREEN_ORIENTATION_USER");
                        }
                    }
                    if (this.callback != null) {
                        this.callback.onEnterFullScreen();
                    }
                } else if (this.videoDisplayer != null) {
                    if (this.callback != null) {
                        this.callback.onExitFullScreen();
                    }
                    this.videoDisplayer.startPending = true;
                    container.removeView(this.videoDisplayer.getView());
                    container.removeView(this.loadingView);
                    // The video view is also removed from any other parent, since
                    // ViewGroup.addView throws when a child already has one.
                    ViewGroup viewGroup = (ViewGroup) this.videoDisplayer.getView().getParent();
                    if (viewGroup != null) {
                        viewGroup.removeView(this.videoDisplayer.getView());
                    }
                    container.addView(this.videoDisplayer.getView(), createMatchParams());
                    if (this.loadingView != null) {
                        container.addView(this.loadingView, createMatchParams());
                    }
                    final Activity finalActivity = this.activity;
                    // While still in landscape (Configuration orientation 2) the activity is
                    // forced to portrait (1), and an accelerometer listener waits for the device
                    // to be turned to match before handing rotation back.
                    if (finalActivity != null && finalActivity.getResources().getConfiguration().orientation == 2) {
                        finalActivity.setRequestedOrientation(1);
                        if (sensorManager == null) {
                            sensorManager = (SensorManager) AppContext.application.getSystemService(Context.SENSOR_SERVICE);
                        }
                        if (orientationListener != null) {
                            sensorManager.unregisterListener(orientationListener);
                        }
                        // 设备转回到接近当前显示方向时，恢复为由用户决定屏幕朝向
                        orientationListener = new SensorEventListener() {
                            @Override
                            public void onSensorChanged(SensorEvent sensorEvent) {
                                // Sensor type 1 is the accelerometer; values[0] and values[1] are
                                // the x and y components of the measured acceleration.
                                if (1 == sensorEvent.sensor.getType()) {
                                    float f = sensorEvent.values[0];
                                    float f2 = sensorEvent.values[1];
                                    // The angle of (x, y) from the +y axis comes from acos and is
                                    // mirrored to 2π − d when x is negative, giving 0..2π.
                                    // Example: upright with x 0, y 9.8 gives cos 1 and d 0; on its
                                    // side with x 9.8, y 0 gives d π/2. With x and y both 0 the
                                    // value is NaN and no branch below fires.
                                    double cos = f2 / Math.sqrt(f * f + f2 * f2);
                                    // 限制在 acos 的定义域内
                                    double d = Math.acos(cos > 1.0d ? 1.0d : (cos < -1.0d ? -1.0d : cos));
                                    if (f < 0.0f) {
                                        d = 6.283185307179586d - d;
                                    }
                                    // Each display rotation step is π/2, so after the forced
                                    // portrait (rotation 0) the upright example gives 0 while the
                                    // sideways one stays at π/2.
                                    double rotation =
                                            d - (((double) finalActivity.getWindowManager().getDefaultDisplay().getRotation()) * 1.5707963267948966d);
                                    // Values outside -π..π are wrapped by a full turn before the
                                    // threshold test.
                                    if (rotation > 3.141592653589793d) {
                                        rotation -= 6.283185307179586d;
                                    } else if (rotation < -3.141592653589793d) {
                                        rotation += 6.283185307179586d;
                                    }
                                    // Within π/8 (22.5°) of the display orientation the listener
                                    // removes itself and sets the user-controlled orientation (2).
                                    if (Math.abs(rotation) < 0.39269908169872414d) {
                                        sensorManager.unregisterListener(this);
                                        finalActivity.setRequestedOrientation(2);
                                        orientationListener = null;
                                    }
                                }
                            }

                            @Override
                            public void onAccuracyChanged(Sensor sensor, int i) {
                            }
                        };
                        // Registered for the default accelerometer (1) at SENSOR_DELAY_NORMAL (3).
                        sensorManager.registerListener(orientationListener, sensorManager.getDefaultSensor(1), 3);
                    }
                }
            }
        }
    }

    /**
     * Both -1 values are MATCH_PARENT, so each added view fills the container; a new object is
     * returned per call.
     */
    private static FrameLayout.LayoutParams createMatchParams() {
        return new FrameLayout.LayoutParams(-1, -1);
    }

    @Override
    public final void onCloseClick(boolean fromUser) {
        if (this.callback != null) {
            this.callback.onClose();
        }
        if (this.videoDisplayer != null) {
            if (this.videoDisplayer.forceFullFit) {
                exitFullScreen2();
                this.videoDisplayer.forceFullFit = false;
            }
            this.videoDisplayer.release(fromUser);
        }
    }

    @Override
    public final void onPlayPauseChanged(boolean paused) {
        // On a change to paused, the time since playStartTime is added; the start mark is then
        // reset. E.g. start 5000, now 8000 and a total of 2000 give 5000. The long sum is
        // narrowed to int.
        long now = System.currentTimeMillis();
        if (paused) {
            this.accumulatedPlayTime = (int) ((now - this.playStartTime) + ((long) this.accumulatedPlayTime));
        }
        this.playStartTime = now;
        if (this.callback != null) {
            this.callback.onVideoPause(paused);
        }
    }

    @Override
    public final void onProgressChanged2(long j, long j2) {
        if (this.callback != null) {
            this.callback.onPlayDurationUpdate(j, j2);
        }
    }

    /**
     * 收到播放相关信息
     */
    @Override
    public final boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
        // Without a loading view no play time is tracked either; false is returned in every case.
        if (this.loadingView == null) {
            return false;
        }
        switch (what) {
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                // 开始缓冲
                this.loadingView.loading();
                // Buffering closes the current stretch by adding the time since playStartTime, the
                // same arithmetic as onPlayPauseChanged, while the start mark is left as it was.
                this.accumulatedPlayTime = (int) ((System.currentTimeMillis() - this.playStartTime) + ((long) this.accumulatedPlayTime));
                break;
            case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                // 开始渲染
                this.playStartTime = System.currentTimeMillis();
                this.loadingView.onLoadSuccess();
                if (this.activity != null && this.playInfo.isNormalPlay()) {
                    Activity topActivity = AppContext.getTopActivity();
                    if (topActivity != null) {
                        topActivity.setRequestedOrientation(2);
                    }
                }
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                // 缓冲完毕
                this.loadingView.onLoadSuccess();
                break;
            case 704:
                this.playStartTime = System.currentTimeMillis();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public final boolean onError(IMediaPlayer iMediaPlayer, int i, int i2) {
        // Leaves full screen, shows the failed state and forces portrait (1) on the captured
        // activity before saving a resume position.
        exitFullScreen2();
        if (this.loadingView != null) {
            this.loadingView.onLoadFailed();
        }
        Activity activity2 = this.activity;
        if (activity2 != null) {
            activity2.setRequestedOrientation(1);
        }
        WeiboVideoManager instance = WeiboVideoManager.getInstance();
        BaseVideoDisplayer baseVideoDisplayer = instance.player;
        if (baseVideoDisplayer != null) {
            long currentPosition = baseVideoDisplayer.getCurrentPosition();
            long duration2 = baseVideoDisplayer.getDuration2();
            // A position within 1000 of the duration counts as the end and is stored as 0: e.g.
            // 59500 of 60000 gives 0, while 40000 stays 40000. The value is keyed by video URL in
            // VideoPrefetcher and narrowed to int.
            if (duration2 - currentPosition < 1000) {
                String str = "video_play_manager";
                StringBuilder sb = new StringBuilder();
                sb.append("seekPosition     save      ");
                sb.append(currentPosition);
                Log.d(str, sb.toString());
                currentPosition = 0;
            }
            PlayItem playItem = this.playInfo;
            if (playItem != null) {
                VideoPrefetcher.getInstance().setPrefetchSize(playItem.getVideoUrl(), (int) currentPosition);
            }
        }
        // Only the video view is removed; the loading view is left where it is.
        FrameLayout container = getContainer();
        if (!(container == null || this.videoDisplayer == null)) {
            container.removeView(this.videoDisplayer.getView());
        }
        // true reports the error as handled to the player.
        return true;
    }

    /**
     * With a displayer present it only pauses; with none but a playInfo set, playback has not
     * reached startPlayback, so the pending request for that URL is cancelled and the session torn
     * down.
     */
    public final void retryPlay() {
        if (this.videoDisplayer != null) {
            this.videoDisplayer.pause();
        } else if (this.playInfo != null) {
            NetRequest.cancel(this.playInfo.getVideoUrl());
            onFullScreenEnter();
        }
    }

    /**
     * Restarts through the parent view and re-reads inVideoActivity from the stored activity.
     */
    public final void resume() {
        if (this.videoDisplayer != null) {
            this.videoDisplayer.parentView.start();
        }
        checkVideoActivity();
    }

    /**
     * Same shape as retryPlay, but an existing displayer is closed through its parent view rather
     * than paused.
     */
    public final void pause2() {
        boolean z = this.videoDisplayer != null;
        StringBuilder sb = new StringBuilder();
        sb.append("listItemViewVideoDisplayer != null");
        sb.append(z);
        if (this.videoDisplayer != null) {
            this.videoDisplayer.parentView.close();
        } else if (this.playInfo != null) {
            NetRequest.cancel(this.playInfo.getVideoUrl());
            onFullScreenEnter();
        }
    }

    /**
     * false when no displayer exists, otherwise the parent view's own result.
     */
    public final boolean exitFullScreen2() {
        StringBuilder sb = new StringBuilder();
        sb.append(getClass().getSimpleName());
        sb.append(" exitFullScreen()");
        TextureVideoView textureVideoView = this.videoDisplayer;
        return textureVideoView != null ? textureVideoView.parentView.exitFullScreen() : false;
    }

    /**
     * A new SignedUrlFetcher is made per request and given urlCallback.
     */
    public static void fetchVideoUrl(String str, UrlCallback urlCallback) {
        new SignedUrlFetcher().requestSignedUrl(str, urlCallback);
    }

    /**
     * True only with a displayer whose media player exists and reports being in a playback state.
     */
    public final boolean isPlayerPlaying() {
        boolean z = false;
        if (this.videoDisplayer == null) {
            return false;
        }
        BaseVideoDisplayer mediaPlayer = this.videoDisplayer.getMediaPlayer();
        if (mediaPlayer != null) {
            z = mediaPlayer.isInPlaybackState();
        }
        return z;
    }

    /**
     * Pauses only when something is playing and the activity's key equals activityKey, so
     * callbacks from other screens leave playback alone.
     */
    public static void onActivityPause(BaseActivity baseActivity) {
        if (InstanceHolder.instance.isPlayerPlaying() && isActivityMatched(baseActivity)) {
            InstanceHolder.instance.pause2();
        }
    }

    /**
     * Stop does not pause here; it sets sPausedByActivity and marks resumePending on the
     * displayer.
     */
    public static void onActivityStop(BaseActivity baseActivity) {
        if (InstanceHolder.instance.isPlayerPlaying() && isActivityMatched(baseActivity)) {
            sPausedByActivity = true;
            VideoPlayManager videoPlayManager = InstanceHolder.instance;
            if (videoPlayManager.videoDisplayer != null) {
                videoPlayManager.videoDisplayer.resumePending = true;
            }
        }
    }

    /**
     * Clears the flag for a matched activity even when nothing is playing.
     */
    public static void onActivityStart(BaseActivity baseActivity) {
        if (isActivityMatched(baseActivity)) {
            sPausedByActivity = false;
        }
    }

    /**
     * Only the top activity is handled. Landscape (2) enters full screen and records success in
     * enteredFullScreen; portrait (1) exits only if that flag was set, so a full screen entered
     * another way is not left here. The cover check runs for the top activity whether or not it
     * matched.
     */
    public static void onActivityConfigChanged(BaseActivity baseActivity) {
        boolean z = false;
        if (AppContext.getTopActivity() == baseActivity) {
            if (isActivityMatched(baseActivity) && InstanceHolder.instance.isPlayerPlaying() && InstanceHolder.instance.isPlayerPlaying()) {
                if (baseActivity.getResources().getConfiguration().orientation == 2) {
                    VideoPlayManager videoPlayManager = InstanceHolder.instance;
                    StringBuilder sb = new StringBuilder();
                    sb.append(videoPlayManager.getClass().getSimpleName());
                    sb.append(" enterFullScreen()");
                    if (videoPlayManager.videoDisplayer != null) {
                        z = videoPlayManager.videoDisplayer.parentView.enterFullScreen();
                    }
                    if (z) {
                        InstanceHolder.instance.enteredFullScreen = true;
                    }
                } else if (baseActivity.getResources().getConfiguration().orientation == 1 && InstanceHolder.instance.enteredFullScreen) {
                    InstanceHolder.instance.exitFullScreen2();
                    InstanceHolder.instance.enteredFullScreen = false;
                }
            }
            TextureVideoView textureVideoView = InstanceHolder.instance.videoDisplayer;
            if (textureVideoView != null) {
                textureVideoView.showCoverIfPlaying();
            }
        }
    }

    /**
     * A null activity never matches.
     */
    public static boolean isActivityMatched(Activity activity2) {
        if (activity2 == null) {
            return false;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(activity2.getClass().getSimpleName());
        sb.append(activity2.hashCode());
        return TextUtils.equals(sb.toString(), InstanceHolder.instance.activityKey);
    }

    /**
     * Moves the live video view into viewGroup, which has to be a FrameLayout for the cast below,
     * and makes activity2 the owner. playInfo must be set, and when the type changes
     * videoDisplayer and loadingView are used without null checks.
     */
    public final void attachToContainer(ViewGroup viewGroup, Activity activity2,
                                        PlayerCallback playerCallback, PlayType playType) {
        if (this.playInfo.playType != playType) {
            // 变更播放类型 NORMAL AUTO
            TextureVideoView textureVideoView = this.videoDisplayer;
            textureVideoView.playItem.playType = playType;
            // Switching to AUTO mutes, hides the controls and blocks clicks unless
            // mIsInternalConsumeClick is set; switching to NORMAL restores clicks and full volume.
            if (textureVideoView.playItem.isAutoPlay()) {
                if (!textureVideoView.playItem.mediaData.mIsInternalConsumeClick) {
                    textureVideoView.parentView.setClickable(false);
                }
                textureVideoView.parentView.hideControl();
                textureVideoView.getMediaPlayer().setVolume(0.0f);
            } else {
                textureVideoView.parentView.setClickable(true);
                textureVideoView.getMediaPlayer().setVolume(1.0f);
            }
            this.videoDisplayer.videoClickListener = playerCallback;
            this.loadingView.changePlayType(playType);
        }
        if (this.playInfo.isNormalPlay()) {
            this.autoOrientation = true;
        }
        if (this.videoDisplayer != null) {
            // Pending flags are set on the displayer before the move, and NORMAL also asks for the
            // controller.
            this.videoDisplayer.startPending = true;
            this.videoDisplayer.controlsPending = true;
            if (playType == PlayType.NORMAL) {
                this.videoDisplayer.showControllerPending = true;
            }
            // The loading view is detached and not re-added to the new container.
            ViewGroup viewGroup2 = (ViewGroup) this.loadingView.getParent();
            if (viewGroup2 != null) {
                viewGroup2.removeView(this.loadingView);
            }
            this.videoDisplayer.clearCover();
            // The video view is taken from its current parent, which must exist, and appended to
            // viewGroup.
            View view = this.videoDisplayer.getView();
            ((ViewGroup) view.getParent()).removeView(view);
            viewGroup.addView(view);
            this.containerRef = new WeakReference<>((FrameLayout) viewGroup);
            // The old activity goes back to portrait (1); the new one gets user rotation (2) for
            // NORMAL or portrait for AUTO, and activityKey is rebuilt so the lifecycle hooks
            // follow it.
            if (this.activity != null) {
                this.activity.setRequestedOrientation(1);
            }
            if (activity2 != null) {
                if (playType == PlayType.NORMAL) {
                    activity2.setRequestedOrientation(2);
                } else if (playType == PlayType.AUTO) {
                    activity2.setRequestedOrientation(1);
                }
                StringBuilder sb = new StringBuilder();
                sb.append(activity2.getClass().getSimpleName());
                sb.append(activity2.hashCode());
                this.activityKey = sb.toString();
            }
            this.activity = activity2;
            this.callback = playerCallback;
        }
    }

    /**
     * NORMAL plays with sound, controller and user rotation; AUTO plays muted with controls
     * hidden.
     */
    public enum PlayType {
        NORMAL,
        AUTO
    }

    /**
     * Receives the URL from fetchVideoUrl; play's implementation stores it and starts playback.
     */
    public interface UrlCallback {

        void onUrlReady(String url);
    }

    // 播放事件回调
    public interface PlayerCallback {

        void onCompletion();

        void onClose();

        void onSeekBarShowStatusChanged(boolean visible, boolean flag);

        void onEnterFullScreen();

        void onExitFullScreen();

        void onPlayDurationUpdate(long target, long playCurTime);

        void onVideoPause(boolean isPause);

        void onVideoClick();

        void performPlayVideo(PlayType playType);
    }
}
