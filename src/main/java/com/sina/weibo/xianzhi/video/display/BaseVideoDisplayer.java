/*
 * Provides the shared base for video display surfaces: it holds a player wrapper and a container
 * view, receives player events as a WeiboVideoManager.PlayerEventListener, and relays them to
 * listeners that callers register. release and saveProgress store the current position in
 * VideoPrefetcher and mark the video's cache entry; release also tears down the native player and
 * detaches the manager's event listener. TouchListener turns taps into onTap and vertical swipes
 * into screen brightness changes (left half) or volume changes (right half). Each change is shown
 * through a lazily created adjust dialog, and showAdjustDialog and hideBrightnessDialog coordinate
 * that dialog through one Handler.
 */
package com.sina.weibo.xianzhi.video.display;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.video.WeiboVideoManager;
import com.sina.weibo.xianzhi.video.cache.MediaCacheManagerModelManager;
import com.sina.weibo.xianzhi.video.cache.VideoPrefetcher;
import com.sina.weibo.xianzhi.video.cache.store.CacheEntry;
import com.sina.weibo.xianzhi.video.mediaplayer.MediaController;
import com.sina.weibo.xianzhi.video.util.BrightnessVolumeUtils;
import com.sina.weibo.xianzhi.video.view.BrightnessVolumeAdjustDialogView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * This class only reads context, container and mediaPlayerWrapper and never assigns them, and each
 * method that touches the player checks it for null first, returning 0 or false or doing nothing.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public abstract class BaseVideoDisplayer implements TextureView.SurfaceTextureListener, WeiboVideoManager.PlayerEventListener {
    /**
     * Used by the touch listener for settings, preferences, volume and starting the permission
     * screen, and by showAdjustDialog to build the dialog.
     */
    protected Context context;

    /**
     * content视图，要把视图添加到container中
     */
    protected ViewGroup container;

    /**
     * media player
     */
    protected com.sina.weibo.xianzhi.video.mediaplayer.BaseVideoDisplayer mediaPlayerWrapper;
    /**
     * 播放器surface宿主view
     */
    protected TextureView textureView;

    /** 改变音量，亮度时显示的弹窗   */
    protected BrightnessVolumeAdjustDialogView brightnessDialog;

    /**
     * Receives onFullScreenEnter from release and onFullScreenExit from saveProgress.
     */
    protected MediaController.FullScreenListener controllerListener;
    /**
     * These listeners are optional; each matching player callback below forwards to one only when
     * it is non-null.
     */
    protected IMediaPlayer.OnCompletionListener completionListener;
    protected MediaController.MediaControl seekListener;
    protected IMediaPlayer.OnInfoListener infoListener;
    protected IMediaPlayer.OnErrorListener errorListener;
    protected IMediaPlayer.OnPreparedListener preparedListener;
    protected IMediaPlayer.OnBufferingUpdateListener bufferingListener;

    /**
     * Includes the runtime subclass name, so each subclass logs under its own tag.
     */
    protected final String tag = "BaseVideoDisplayer_" + this.getClass().getSimpleName();

    /**
     * Starts true and changes only on the buffering start and end info codes in onPlayerInfo;
     * every other info code leaves it unchanged.
     */
    protected boolean buffering = true;

    /**
     * Shared by showAdjustDialog and hideBrightnessDialog, so that a new show can cancel a hide
     * that is still pending. Handler() binds to the constructing thread's Looper, so the displayer
     * must be created on a thread that has one.
     */
    private Handler handler = new Handler();

    /** 暂停时保存的播放进度 */
    protected long savedPosition = 0;

    /**
     * 是否是前台状态
     */
    protected boolean active = true;

    /**
     * 返回显示内容的view
     *
     * @return content视图
     */
    public final View getView() {
        return container;
    }

    /**
     * 返回当前播放器进度
     *
     * @return 当前播放进度
     */
    public final long getPosition() {
        return mediaPlayerWrapper != null ? mediaPlayerWrapper.getCurrentPosition() : 0;
    }

    /**
     * 暂停播放器
     */
    public void pause() {
        // Cleared before the null check, so the displayer reads as backgrounded even when no
        // player exists.
        active = false;
        if (mediaPlayerWrapper != null) {
            mediaPlayerWrapper.pause3();
            // Read after pause3(), so the saved value is where the player stopped.
            savedPosition = mediaPlayerWrapper.getCurrentPosition();
        }
    }

    public void onStart() {
        // 子类实现逻辑
    }

    /**
     * 播放器是否在播放中
     *
     * @return 是否播放中
     */
    public final boolean isPlaying() {
        return mediaPlayerWrapper != null && mediaPlayerWrapper.isPlaying();
    }

    /**
     * 播放器回收
     * @param autoReplay 为false时保存的进度归零
     */
    public final void release(boolean autoReplay) {
        // The position is written to VideoPrefetcher's position map before the native player is stopped and
        // nulled; in the other order there would be no player left to read it from.
        if (mediaPlayerWrapper != null) {
            com.sina.weibo.xianzhi.video.mediaplayer.BaseVideoDisplayer player = mediaPlayerWrapper;
            // Marks this video's cache entry with state 1 and notifies the prefetcher, whether or
            // not a native player still exists.
            CacheEntry entry = MediaCacheManagerModelManager.getStore(false).getEntry(player.videoKey);
            if (entry != null) {
                entry.state = 1;
                MediaCacheManagerModelManager.getStore(false).updateEntryState(entry, 1);
                VideoPrefetcher.getInstance();
                VideoPrefetcher.notifyBackToBackground();
            }
            if (player.mediaPlayer != null) {
                // Example: with a duration of 60000 ms and a position of 59500 ms, the gap is 500,
                // which is under 1000, so 0 is saved and the next play starts from the beginning;
                // at a position of 30000 ms, 30000 is kept.
                long currentPosition = player.mediaPlayer.getCurrentPosition();
                // 接近结尾时进度归零
                if (player.mediaPlayer.getDuration() - currentPosition < 1000L) {
                    Log.d(com.sina.weibo.xianzhi.video.mediaplayer.BaseVideoDisplayer.TAG, "seekPosition     save      " + currentPosition);
                    currentPosition = 0L;
                }
                // With autoReplay false, the position is discarded even when it is far from the
                // end.
                if (!autoReplay) {
                    currentPosition = 0L;
                }
                // The URL is the key the position is stored under; if the URL is empty, no
                // position is written.
                if (!TextUtils.isEmpty(player.videoUrl)) {
                    VideoPrefetcher.getInstance().setPrefetchSize(player.videoUrl, (int) currentPosition);
                }
            }
            if (player.mediaPlayer != null) {
                player.setVolume(0.0F);
                // The native player is stopped, released and nulled, so on a second release the
                // player.mediaPlayer checks above skip the position and teardown steps.
                player.mediaPlayer.stop();
                player.mediaPlayer.release();
                player.mediaPlayer = null;
                player.playState = 0;
                player.targetState = 0;
            }
            // With the URL cleared, a later release or saveProgress on this wrapper stores no
            // position.
            player.videoUrl = "";
            player.mediaData = null;
            player.cacheCallback = null;
            // Clears the manager's single event listener, so the onPlayer callbacks stop arriving
            // until some displayer is registered again.
            WeiboVideoManager.getInstance().eventListener = null;
        }
        savedPosition = 0;
        if (controllerListener != null) {
            controllerListener.onFullScreenEnter();
        }
    }

    /**
     * 保存播放器进度
     */
    public final void saveProgress() {
        // Does the same position bookkeeping as release but keeps the player alive, never applies
        // the autoReplay reset, and leaves savedPosition as it was.
        if (mediaPlayerWrapper != null) {
            com.sina.weibo.xianzhi.video.mediaplayer.BaseVideoDisplayer player = mediaPlayerWrapper;
            CacheEntry entry = MediaCacheManagerModelManager.getStore(false).getEntry(player.videoKey);
            if (entry != null) {
                entry.state = 1;
                MediaCacheManagerModelManager.getStore(false).updateEntryState(entry, 1);
                VideoPrefetcher.getInstance();
                VideoPrefetcher.notifyBackToBackground();
            }
            if (player.mediaPlayer != null) {
                long currentPosition = player.mediaPlayer.getCurrentPosition();
                // 接近结尾时进度归零
                if (player.mediaPlayer.getDuration() - currentPosition < 1000L) {
                    Log.d(com.sina.weibo.xianzhi.video.mediaplayer.BaseVideoDisplayer.TAG, "seekPosition     save      " + currentPosition);
                    currentPosition = 0L;
                }
                if (!TextUtils.isEmpty(player.videoUrl)) {
                    VideoPrefetcher.getInstance().setPrefetchSize(player.videoUrl, (int) currentPosition);
                }
            }
        }
        // Notifies the listener even when there is no player.
        if (controllerListener != null) {
            controllerListener.onFullScreenExit();
        }
    }

    /**
     * 异步准备回调
     */
    @Override
    public final void onPlayerPrepared(IMediaPlayer mp) {
        // Player callbacks arrive here from WeiboVideoManager only while this displayer is its
        // event listener.
        if (preparedListener != null) {
            preparedListener.onPrepared(mp);
        }
    }

    @Override
    public final void onPlayerInfo(IMediaPlayer mp, int arg1, int arg2) {
        // Defaults to the numeric code; only the two buffering codes get a readable name.
        String bufferingType = String.valueOf(arg1);
        switch (arg1) {
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                buffering = true;
                bufferingType = "MEDIA_INFO_BUFFERING_START";
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                buffering = false;
                bufferingType = "MEDIA_INFO_BUFFERING_END";
                break;
        }

        new StringBuilder("onInfo bufferingType = ").append(bufferingType).append(", arg1 = ").append(arg2);
        if (infoListener != null) {
            infoListener.onInfo(mp, arg1, arg2);
        }
    }

    @Override
    public final void onPlayerBuffering(IMediaPlayer iMediaPlayer, int percent) {
        if (bufferingListener != null) {
            bufferingListener.onBufferingUpdate(iMediaPlayer, percent);
        }
    }

    @Override
    public final void onPlayerError(IMediaPlayer mp, int arg0, int arg1, String arg2) {
        new StringBuilder("onError arg0 = ").append(arg0).append(", arg1 = ").append(arg1).append(", arg2 = ").append(arg2);
        if (errorListener != null) {
            // The error's string detail is not passed on, because the listener accepts only the
            // two codes.
            errorListener.onError(mp, arg0, arg1);
        }
    }

    @Override
    public void onPlayerCompletion(IMediaPlayer mp, boolean playHistory) {
        if (completionListener != null) {
            completionListener.onCompletion(mp);
        }
    }

    @Override
    public final void onVideoSizeChanged(int width, int height, int arg4) {
        new StringBuilder("onSizeChangedListener arg1 = ").append(width).append(", arg2 = ").append(height)
                .append(", arg3 = , arg4 = ").append(arg4);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        new StringBuilder("onSurfaceTextureAvailable width = ").append(width).append(", height = ").append(height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        new StringBuilder("onSurfaceTextureSizeChanged width = ").append(width).append(", height = ").append(height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets TextureView release the SurfaceTexture itself, and nothing may
        // render into it afterwards.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    public final void setControllerListener(MediaController.FullScreenListener controllerListener) {
        this.controllerListener = controllerListener;
    }

    public final void setOnCompletionListener(IMediaPlayer.OnCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public final void setSeekListener(MediaController.MediaControl seekListener) {
        this.seekListener = seekListener;
    }

    public final void setOnInfoListener(IMediaPlayer.OnInfoListener infoListener) {
        this.infoListener = infoListener;
    }

    public final void setOnErrorListener(IMediaPlayer.OnErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public final void setOnPreparedListener(IMediaPlayer.OnPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    public final com.sina.weibo.xianzhi.video.mediaplayer.BaseVideoDisplayer getMediaPlayer() {
        return mediaPlayerWrapper;
    }

    /**
     * 点击事件逻辑
     */
    protected abstract void onTap();

    /**
     * Consumes every event it sees by always returning true, and keeps its state across the events
     * of one gesture: the down point for tap detection, and a moving start point for swipe steps.
     */
    protected final class TouchListener implements View.OnTouchListener {

        /**
         * Start point of the current swipe step; it is moved to the finger after each brightness
         * or volume change, so the next step is measured from there.
         */
        private float startX;
        private float startY;

        /** 按下位置 */
        private int downX;
        private int downY;

        /** 是否是点击事件， down与up的位置间距如果能超过一个阈值就不会回调tap事件 */
        private boolean isTap = true;
        /** swipe threshold */
        private int swipeThreshold = ScreenUtils.dpToPx(30.0F);
        /** 位置间距阈值 如果超过这个值，不会回调点击事件，用来防抖动 */
        private int touchSlop;

        {
            // Taken once per listener; a value of 0 is replaced with 8 dp when the finger lifts.
            touchSlop = ViewConfiguration.get(AppContext.application)
                    .getScaledTouchSlop();
        }

        @SuppressLint("NewApi")
        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            final float x = event.getRawX();
            final float y = event.getRawY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startX = x;
                    startY = y;
                    downX = (int) x;
                    downY = (int) y;
                    break;
                case MotionEvent.ACTION_UP:
                    hideBrightnessDialog();
                    if (touchSlop == 0) {
                        touchSlop = ScreenUtils.dpToPx(8.0F);
                    }
                    // 判断位置间距的阈值
                    if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
                        isTap = false;
                    }
                    startX = 0;
                    startY = 0;
                    downX = 0;
                    if (isTap) {
                        onTap();
                    }
                    // Reset after every lift, so each new gesture starts as a possible tap.
                    isTap = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float disX = x - startX;
                    float disY = y - startY;
                    float y_distance = Math.abs(disY);
                    float x_distance = Math.abs(disX);
                    //判断 Y方向滑动距离 > 设定范围 && x的方向滑动距离< 范围
                    if (x_distance < ScreenUtils.dpToPx(20.0F) && y_distance > swipeThreshold) {
                        // Recomputed as start minus current, so moving the finger up, which lowers
                        // raw y, gives a positive value that increases brightness or volume.
                        disY = startY - y;
                        DisplayMetrics dm = AppContext.application.getResources().getDisplayMetrics();
                        int screenWidth = dm.widthPixels;
                        // getX is relative to the touched view while screenWidth is the display
                        // width, so the split falls at half the screen width measured from the
                        // view's left edge.
                        if (event.getX() < screenWidth / 2) {
                            // On API 23 and above without write-settings permission, brightness
                            // cannot be written: the settings screen is opened once, tracked by
                            // the preference flag, and the move is dropped without moving the
                            // start point.
                            if (Build.VERSION.SDK_INT >= 23 && !Settings.System.canWrite(context)) {
                                SharedPreferences sp = context.getSharedPreferences("settedSystemAuthority", 0);
                                boolean settedSystemAuthority = sp.getBoolean("settedSystemAuthority", false);
                                if (!settedSystemAuthority) {
                                    SharedPreferences.Editor e = sp.edit();
                                    e.putBoolean("settedSystemAuthority", true);
                                    e.commit();
                                    Intent permissionIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                    permissionIntent.setData(Uri.parse("package:" + context.getPackageName()));
                                    permissionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(permissionIntent);
                                }
                                break;
                            } else {
                                final ContentResolver resolver = context.getContentResolver();
                                //滑动屏幕左半边改变屏幕亮度
                                int brightness = BrightnessVolumeUtils.getScreenBrightness(context.getContentResolver());
                                int targetBrightness;
                                // swipeThreshold / 10 is integer division. Example: if
                                // swipeThreshold is 90 px, a 99 px upward move gives 99 / 9 = 11,
                                // so brightness rises by 11; the result is clamped to 5..255, and
                                // floor or ceil rounds away from zero.
                                if (disY / (swipeThreshold / 10) + brightness < 5) {
                                    targetBrightness = 5;
                                } else if (disY / (swipeThreshold / 10) + brightness > 255) {
                                    targetBrightness = 255;
                                } else {
                                    if (disY < 0) {
                                        targetBrightness = brightness + (int) Math.floor(disY / (swipeThreshold / 10));
                                    } else {
                                        targetBrightness = brightness + (int) Math.ceil(disY / (swipeThreshold / 10));
                                    }
                                }
                                try {
                                    // Switches the system to manual brightness first, so that the
                                    // level written next is the one that applies; a failure here
                                    // is only logged and the level is still written.
                                    if (BrightnessVolumeUtils.getScreenBrightnessMode(resolver) != Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
                                        try {
                                            Settings.System.putInt(resolver,
                                                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                                                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, targetBrightness);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Maps the 0..255 level onto the dialog's 0..16 bar; for example,
                                // 255 gives 16.0 and 128 gives about 8.03.
                                float ratingBarCurrent = (float) (targetBrightness * 16.0 / 255);
                                showAdjustDialog(BrightnessVolumeAdjustDialogView.AdjustType.brightness, ratingBarCurrent);

                            }
                        } else {
                            //滑动屏幕右半边改变音量
                            int volumn = BrightnessVolumeUtils.getMaxVolume(context);
                            // Each swipeThreshold of travel is one volume step, rounded away from
                            // zero. Because a step needs more than one threshold of travel, the
                            // smallest step is 2: with a threshold of 90, a 91 px move gives
                            // ceil(1.01) = 2.
                            int currentSetByVolumn = BrightnessVolumeUtils.getCurrentVolume(context);
                            int target;
                            if (disY < 0) {// 下滑 降低音量
                                target = (int) (currentSetByVolumn +
                                        Math.floor(disY / swipeThreshold));
                            } else {// 上滑 增加音量
                                target = (int) (currentSetByVolumn +
                                        Math.ceil(disY / swipeThreshold));
                            }
                            // Clamps to 0..max, so a swipe past either end stays at the limit.
                            if (target > volumn) {// 调整到最大值
                                target = volumn;
                            } else if (target < 0) {// 调整到最小值
                                target = 0;
                            }
                            BrightnessVolumeUtils.setVolume(context, target);
                            // Scales onto the same 0..16 bar; for example, with a maximum of 15,
                            // volume 15 gives 16.0.
                            float ratingBarCurrent = (float) (target * 16.0 / volumn);
                            showAdjustDialog(BrightnessVolumeAdjustDialogView.AdjustType.volume, ratingBarCurrent);
                        }

                        // The next step is measured from this point, so a long swipe applies
                        // several steps as it crosses each threshold.
                        startX = x;
                        startY = y;
                    }
                    break;
            }
            return true;
        }
    }

    /**
     * 显示 音量/亮度 调整的dialog
     */
    protected final void showAdjustDialog(BrightnessVolumeAdjustDialogView.AdjustType type, float current) {
        // The dialog is created once and added to the container only if a container exists; later
        // calls reskin it for the new type instead of creating another.
        if (brightnessDialog == null) {
            brightnessDialog = new BrightnessVolumeAdjustDialogView(context, type);
            if (container != null) {
                container.addView(brightnessDialog);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                params.setMargins(0, ScreenUtils.getStatusBarHeight(context) / 2, 0, 0);
                brightnessDialog.setLayoutParams(params);
            }
        } else {
            brightnessDialog.initSkin(type);
        }
        // Cancels any pending hide from hideBrightnessDialog and stops its fade, so the dialog
        // stays fully visible while the drag continues.
        handler.removeCallbacksAndMessages(null);
        brightnessDialog.clearAnimation();
        brightnessDialog.setRatingBar(current);
        brightnessDialog.invalidate();
        brightnessDialog.setVisibility(View.VISIBLE);
    }

    protected final void hideBrightnessDialog() {
        // Acts only while the dialog is visible: it fades the dialog to 0.1 alpha over 500 ms and
        // sets it to GONE after the same 500 ms on the shared handler, which showAdjustDialog can
        // cancel.
        if (brightnessDialog != null && brightnessDialog.getVisibility() == View.VISIBLE) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    brightnessDialog.setVisibility(View.GONE);
                }
            }, 500);
            AlphaAnimation animation = new AlphaAnimation(1.0f, 0.1f);
            animation.setDuration(500);
            brightnessDialog.startAnimation(animation);
        }
    }

}
