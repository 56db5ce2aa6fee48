/*
 * Embeds a video player in a card view and reacts to its surface lifecycle. The constructor builds
 * the parent view, a match-parent TextureView and tap handling. When the surface becomes
 * available, the pending flags pick a path: reattach the surface to the existing player, reattach
 * and resume, or open a fresh IjkMediaPlayer with cache, prefetch start position, listeners and a
 * media controller. A still frame captured from the TextureView is kept in coverBitmap and shown
 * in coverContainer over the video when paused or finished, and clearCover removes it again.
 */
package com.sina.weibo.xianzhi.video.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.permission.PermissionGroup;
import com.sina.weibo.xianzhi.sdk.permission.PermissionManager;
import com.sina.weibo.xianzhi.video.VideoPlayManager;
import com.sina.weibo.xianzhi.video.WeiboVideoManager;
import com.sina.weibo.xianzhi.video.cache.CacheUtils;
import com.sina.weibo.xianzhi.video.cache.MediaCacheManagerModelManager;
import com.sina.weibo.xianzhi.video.cache.VideoPrefetcher;
import com.sina.weibo.xianzhi.video.cache.store.CacheEntry;
import com.sina.weibo.xianzhi.video.mediaplayer.MediaController;
import com.sina.weibo.xianzhi.video.model.MediaDataObject;
import com.sina.weibo.xianzhi.video.model.PlayItem;
import com.sina.weibo.xianzhi.video.util.StorageUtils;
import com.sina.weibo.xianzhi.video.widget.FlVideoParentView;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public final class TextureVideoView extends BaseVideoDisplayer {

    // Our parent view.
    public FlVideoParentView parentView;

    private TouchListener sharedState;

    /**
     * One match-parent params object, reused for the TextureView, the cover container and every
     * cover ImageView.
     */
    private FrameLayout.LayoutParams layoutParams;

    // Callback for video click.
    public VideoPlayManager.PlayerCallback videoClickListener;

    // Handler for UI thread operations.
    private Handler handler2 = new Handler();

    /**
     * When set, the next available surface is attached to the existing player
     * instead of opening a new one.
     */
    public boolean startPending;

    /**
     * When set, the next available surface is attached to the existing player
     * and playback is resumed unless it was paused by the activity.
     */
    public boolean resumePending;

    /**
     * When set and the player is paused, the media controller is restarted
     * once the surface has been attached.
     */
    public boolean controlsPending;

    /**
     * Read only on the start-pending path, and only when controls are restarted there; it is reset
     * once the controller has been shown.
     */
    public boolean showControllerPending;

    public PlayItem playItem;

    /**
     * Frame captured by toggleCover or onPlayerCompletion; null means the next toggleCover must
     * capture again, and clearCover recycles it and sets it back to null.
     */
    private Bitmap coverBitmap;

    /**
     * Created only on the fresh-open path of onSurfaceTextureAvailable; toggleCover,
     * onPlayerCompletion and clearCover all use it, so they rely on that path having run.
     */
    private FrameLayout coverContainer;

    private ImageView coverView;

    /**
     * Set on a fresh open from the cache entry, and only when storage permission is granted.
     */
    public boolean cacheComplete;

    /**
     * Updated by onFullScreenChanged; it picks display mode 3 over 1 when a surface is reattached,
     * and makes toggleCover crop to the video ratio even when the canvas is wider.
     */
    public boolean forceFullFit = false;

    /**
     * Creates VideoView.
     *
     * @param context  Context the view runs in.
     * @param playItem Item holding the data needed to display and play the video.
     * @param listener Receives video click events.
     */
    public TextureVideoView(final Context context, PlayItem playItem,
                            VideoPlayManager.PlayerCallback listener) {
        this.context = context;
        this.playItem = playItem;
        // The inherited wrapper is reused if it is already set; otherwise the shared one comes
        // from WeiboVideoManager.
        if (mediaPlayerWrapper == null) {
            mediaPlayerWrapper = WeiboVideoManager.getInstance().getPlayer(this.context);
        }
        videoClickListener = listener;
        parentView = new FlVideoParentView(this.context);
        container = parentView;
        sharedState = new TouchListener();
        // Add a TextureView for rendering the video.
        textureView = new TextureView(this.context);
        // Registers this view for surface callbacks, so the surface lifecycle below drives opening
        // and reattaching.
        textureView.setSurfaceTextureListener(this);
        layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        parentView.addView(textureView, layoutParams);
        // Setup the touch listener.
        Log.d("FlVideoParentView", "clickable = " + parentView.isClickable());
        parentView.setOnVideoClickListener(new FlVideoParentView
                .OnVideoClickListener() {
            @Override
            public void onSingleTap() {
                // True only when mRatio is nonzero and above 1, e.g. 1.78 gives true, while 0 and
                // 0.56 give false; the epsilon test stands in for an exact float comparison with
                // zero.
                boolean isVertical = !(Math.abs(TextureVideoView.this.playItem.mediaData.mRatio - (float) 0) < 0.00001f)
                        && TextureVideoView.this.playItem.mediaData.mRatio > (float) 1;
                parentView.showOrHideMediaController(isVertical, TextureVideoView.this.playItem.mediaData.mIsShowController);
                if (null != videoClickListener) {
                    videoClickListener.onVideoClick();
                }
            }

            @Override
            public void onDoubleTap2() {
                // A double tap toggles playback, and the controller is shown in both cases.
                if (isPlaying()) {
                    pause();
                } else {
                    parentView.start();
                }
                parentView.showMediaController();
            }
        });
        Log.d("FlVideoParentView", "clickable = " + parentView.isClickable());
    }

    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture surfaceTexture, int width, int height) {
        super.onSurfaceTextureAvailable(surfaceTexture, width, height);
        // The flags are checked in order: startPending wins over resumePending, and only when
        // neither is set is a new player opened. Without a video URL, the flag stays set for the
        // next surface.
        if (startPending) {
            if (playItem.hasVideoUrl()) {
                // The surface is tied to the cache key derived from the URL, the same key used
                // when the data source was set.
                String videoKey = StorageUtils.toCacheKey(playItem.getVideoUrl());
                mediaPlayerWrapper.setSurface(surfaceTexture, videoKey);
                startPending = false;
                if (mediaPlayerWrapper.isPaused() && controlsPending) {
                    parentView.mediaControlStart();
                    if (showControllerPending) {
                        parentView.mediaControlShow();
                        showControllerPending = false;
                    }
                    controlsPending = false;
                }
                // Fullscreen state is reapplied on each reattach, because the new surface needs
                // its display mode again.
                if (this.forceFullFit) {
                    mediaPlayerWrapper.setDisplayMode(3);
                } else {
                    mediaPlayerWrapper.setDisplayMode(1);
                }
            }
        } else if (resumePending) {
            if (playItem.hasVideoUrl()) {
                String videoKey = StorageUtils.toCacheKey(playItem.getVideoUrl());
                mediaPlayerWrapper.setSurface(surfaceTexture, videoKey);
                resumePending = false;
                if (!VideoPlayManager.sPausedByActivity)
                    VideoPlayManager.getInstance().resume();
            }
        } else {
            // Makes this view the manager's event listener; mediaData is replaced only when it is
            // not equal to the current one.
            WeiboVideoManager.getInstance().eventListener = this;
            WeiboVideoManager videoManager = WeiboVideoManager.getInstance();
            MediaDataObject mediaData = playItem.mediaData;
            if (!mediaData.equals(videoManager.mediaData)) {
                videoManager.mediaData = mediaData;
            }
            PermissionManager.InstanceHolder.getInstance();
            // With storage permission, a cache entry is passed so playback can read from and write
            // to disk; without it the data source gets null.
            if (PermissionManager.areAllGranted(PermissionGroup.Storage)) {
                String originalVideoUrl = playItem.getVideoUrl();
                String cacheVideoUrl = StorageUtils.toCacheKey(originalVideoUrl);
                CacheEntry cacheEntry = MediaCacheManagerModelManager.getStore(false).getEntry(cacheVideoUrl);
                // When the store has no entry, a new one is built that points at the cache
                // directory plus key plus ".mp4", with zero bytes cached.
                if (cacheEntry == null) {
                    cacheEntry = new CacheEntry();
                    cacheEntry.SetCacheFileName(CacheUtils.getCacheDirectory() + "/" + cacheVideoUrl + ".mp4");
                    cacheEntry.SetCacheKey(cacheVideoUrl);
                    cacheEntry.SetCachedFileSize(0);
                    cacheEntry.SetUrlName(originalVideoUrl);
                }
                cacheComplete = cacheEntry.isFullyCached();
                mediaPlayerWrapper.setDataSource(playItem.mediaData, StorageUtils.toCacheKey(playItem.getVideoUrl()), cacheEntry);
            } else {
                mediaPlayerWrapper.setDataSource(playItem.mediaData, StorageUtils.toCacheKey(playItem.getVideoUrl()), null);
            }
            VideoPrefetcher videoPrefetcher = VideoPrefetcher.getInstance();
            // The prefetch size becomes seekPosition, which is read further down as the start
            // time.
            int prefetchPosition = videoPrefetcher.getPrefetchSize(playItem.getVideoUrl());
            mediaPlayerWrapper.seekPosition = prefetchPosition;
            // Open a new IjkMediaPlayer rendering to this surface.
            com.sina.weibo.xianzhi.video.mediaplayer.BaseVideoDisplayer wrapper = mediaPlayerWrapper;
            // A player is opened only when both the URL and the surface are non-null; otherwise
            // only a log line is written, but the cover container and controller below are still
            // set up.
            if (wrapper.videoUrl != null && surfaceTexture != null) {
                // Any earlier player is released first, and its Surface is released before a new
                // one wraps this texture.
                wrapper.release2(false);
                try {
                    wrapper.openTime = -1L;
                    wrapper.preparedTime = -1L;
                    wrapper.bufferPercent = 0;
                    wrapper.firstPrepare = true;
                    if (wrapper.surface != null) {
                        wrapper.surface.release();
                    }
                    Log.d(com.sina.weibo.xianzhi.video.mediaplayer.BaseVideoDisplayer.TAG, "Creating media player number " + wrapper.playerNumber);
                    IjkMediaPlayer player = null;
                    if (wrapper.videoUrl != null) {
                        player = new IjkMediaPlayer();
                        // All options are set before setDataSource and prepareAsync; the realtime
                        // block is added only when realtimeMode is on.
                        player.setOption(4, "framedrop", 13L);
                        player.setOption(4, "mediacodec", wrapper.useMediaCodec ? 1L : 0L);
                        if (wrapper.realtimeMode) {
                            player.setOption(4, "force_realtime", 1L);
                            player.setOption(4, "enable_fast_show_video", 1L);
                            player.setOption(4, "enable_delay_check_buffer", 1L);
                            player.setOption(4, "delay_check_buffer_duration", 2500L);
                            player.setOption(4, "realtime_trigger_discard_time", 12L);
                            player.setOption(4, "realtime_xk_discard_time", 6L);
                            player.setOption(4, "buffering_timeout", 30000L);
                        }
                        player.setOption(4, "buffering_check_by_bytes", 1L);
                        player.setOption(4, "cache-strategy-switch", 1L);
                        player.setOption(4, "enable_dns_addr_cfg", 1L);
                    }
                    wrapper.mediaPlayer = player;
                    Log.d(com.sina.weibo.xianzhi.video.mediaplayer.BaseVideoDisplayer.TAG, "Setting surface.");
                    wrapper.surface = new Surface(surfaceTexture);
                    wrapper.mediaPlayer.setSurface(wrapper.surface);
                    wrapper.setDisplayMode(1);
                    Log.d(com.sina.weibo.xianzhi.video.mediaplayer.BaseVideoDisplayer.TAG, "Setting data source.");
                    if (wrapper.cacheCallback != null) {
                        wrapper.mediaPlayer.setCache(wrapper.cacheCallback);
                    }
                    Log.d(com.sina.weibo.xianzhi.video.mediaplayer.BaseVideoDisplayer.TAG, "Setting media player listeners.");
                    Log.d(com.sina.weibo.xianzhi.video.mediaplayer.BaseVideoDisplayer.TAG, "seekPosition           " + wrapper.seekPosition);
                    new StringBuilder("seekPosition           ").append(wrapper.seekPosition);
                    // A nonzero stored value is multiplied by 1000 for setStartTime, e.g. 5
                    // becomes 5000. It is then cleared so a later open does not start at the same
                    // place.
                    if (wrapper.seekPosition != 0L) {
                        wrapper.mediaPlayer.setStartTime(wrapper.seekPosition * 1000L);
                        wrapper.seekPosition = 0L;
                    }
                    wrapper.mediaPlayer.setDataSource(wrapper.videoUrl);
                    // The wrapper's internal listeners are attached before prepareAsync, so the
                    // prepared and error callbacks cannot be missed.
                    wrapper.mediaPlayer.setOnPreparedListener(wrapper.internalPreparedListener);
                    wrapper.mediaPlayer.setOnVideoSizeChangedListener(wrapper.internalSizeChangedListener);
                    wrapper.mediaPlayer.setOnCompletionListener(wrapper.internalCompletionListener);
                    wrapper.mediaPlayer.setOnErrorListener(wrapper.internalErrorListener);
                    wrapper.mediaPlayer.setOnBufferingUpdateListener(wrapper.internalBufferingListener);
                    wrapper.mediaPlayer.setOnInfoListener(wrapper.internalInfoListener);
                    wrapper.mediaPlayer.setOnFrameInfoListener(wrapper.internalFrameInfoListener);
                    wrapper.mediaPlayer.setAudioStreamType(3);
                    wrapper.setVolume(1.0F);
                    Log.d(com.sina.weibo.xianzhi.video.mediaplayer.BaseVideoDisplayer.TAG, "Preparing media player.");
                    wrapper.mediaPlayer.prepareAsync();
                    // playState becomes 1 only after prepareAsync has returned without throwing.
                    wrapper.playState = 1;
                } catch (Exception openException) {
                    // Any exception during the open sets both states to -1 and goes through the
                    // normal error listener with what 1 and extra 0, so callers see it like a
                    // player error.
                    wrapper.playState = -1;
                    wrapper.targetState = -1;
                    wrapper.internalErrorListener.onError(wrapper.mediaPlayer, 1, 0);
                    Log.d(com.sina.weibo.xianzhi.video.mediaplayer.BaseVideoDisplayer.TAG, String.valueOf(openException.getMessage()));
                }
            } else {
                Log.d(com.sina.weibo.xianzhi.video.mediaplayer.BaseVideoDisplayer.TAG,
                        "Cannot open video, uri or surface is null number " + wrapper.playerNumber);
            }
            coverContainer = new FrameLayout(AppContext.application);
            parentView.addView(coverContainer, layoutParams);
            MediaController mediaController = parentView.initMediaController(mediaPlayerWrapper, playItem.mediaData, playItem.cardInfo);
            com.sina.weibo.xianzhi.video.mediaplayer.BaseVideoDisplayer controlledWrapper = mediaPlayerWrapper;
            // The old controller is hidden before it is replaced, and the new one is bound to the
            // wrapper it controls.
            if (controlledWrapper.controller != null) {
                controlledWrapper.controller.hide();
            }
            controlledWrapper.controller = mediaController;
            controlledWrapper.controller.setMediaPlayer(controlledWrapper);
            // Each callback forwards to the inherited seekListener when there is one, then applies
            // its own effect to the cover or to fullscreen.
            parentView.setMediaControlListener(new MediaController.MediaControl() {
                @Override
                public void onControllerVisibilityChanged(boolean visible, boolean isVertical) {
                    if (null != seekListener) {
                        seekListener.onControllerVisibilityChanged(visible, isVertical);
                    }
                }

                @Override
                public void onFullScreenChanged(boolean fullScreen) {
                    if (null != seekListener) {
                        seekListener.onFullScreenChanged(fullScreen);
                    }
                    forceFullFit = fullScreen;
                }

                @Override
                public void onCloseClick(boolean isVertical) {
                    if (null != seekListener) {
                        seekListener.onCloseClick(isVertical);
                    }
                    clearCover();
                }

                @Override
                public void onPlayPauseChanged(boolean isPlaying) {
                    if (null != seekListener) {
                        seekListener.onPlayPauseChanged(isPlaying);
                    }
                    // Passing false makes toggleCover remove any cover after its 30 ms delay; when
                    // isPlaying is true nothing happens here.
                    if (!isPlaying) {
                        toggleCover(isPlaying);
                    }
                }

                @Override
                public void onProgressChanged2(long oldPosition, long newPosition) {
                    if (null != seekListener) {
                        seekListener.onProgressChanged2(oldPosition, newPosition);
                    }
                }
            });
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mediaPlayerWrapper != null) {
            // A player that is still playing when its surface goes away is handed to retryPlay,
            // unless a reattach is already pending.
            if (mediaPlayerWrapper.isPlaying() && !startPending) {
                VideoPlayManager.getInstance().retryPlay();
            }
        }
        clearCover();
        return super.onSurfaceTextureDestroyed(surfaceTexture);
    }

    public void showCoverIfPlaying() {
        // The cover is shown only while the player reports it is paused.
        if (mediaPlayerWrapper.isPaused()) {
            toggleCover(true);
        }
    }

    public void toggleCover(boolean show) {
        if (null != textureView) {
            // A frame is captured only when no cover view is showing and no bitmap is kept yet.
            // The result is stored in coverBitmap and is shown in coverContainer here.
            if (show && coverContainer.getChildCount() == 0) {
                // A frame is captured only when no bitmap is kept, so a frame captured earlier is
                // reused until clearCover recycles it.
                if (coverBitmap == null) {
                    int mediaHeight = mediaPlayerWrapper.mediaPlayer == null ? 0 : mediaPlayerWrapper.mediaPlayer.getVideoHeight();
                    int mediaWidth = mediaPlayerWrapper.mediaPlayer == null ? 0 : mediaPlayerWrapper.mediaPlayer.getVideoWidth();
                    int canvasHeight = textureView.getHeight();
                    int canvasWidth = textureView.getWidth();
                    // Example: a 1280x720 video on a 1080x1080 view gives videoRatio 1.78 and
                    // canvasRatio 1.0. Since 1.78 is not below 1.0, maxRatio stays 1.78 and the
                    // crop keeps the letterboxed video band. When the video is narrower than the
                    // view and forceFullFit is off, the canvas ratio is used instead.
                    float videoRatio = (float) mediaWidth / (float) mediaHeight;
                    float canvasRatio = (float) canvasWidth / (float) canvasHeight;
                    float maxRatio = videoRatio;
                    if (!forceFullFit && videoRatio < canvasRatio) {
                        maxRatio = canvasRatio;
                    }
                    // The TextureView's pixels are copied into a bitmap the size of the view;
                    // after cropping, that full-size copy is recycled and only the crop is kept.
                    Bitmap bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
                    textureView.getBitmap(bitmap);
                    if (null != bitmap) {
                        coverBitmap = cropBitmap(bitmap, maxRatio);
                        bitmap.recycle();
                    }
                }
                if (null != coverBitmap) {
                    coverView = new ImageView(AppContext.application);
                    coverView.setBackgroundColor(0xFF000000);
                    coverView.setImageBitmap(coverBitmap);
                    coverContainer.addView(coverView, layoutParams);
                }
            } else if (!show && coverContainer.getChildCount() > 0) {
                // Removal is delayed 30 ms through handler2 instead of happening at once.
                handler2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clearCover();
                    }
                }, 30);
            }
        }
    }

    /**
     * Returns a centered crop of srcBitmap at width over height equal to maxRatio, cut along
     * whichever axis is too long. It returns null when the source is null, when the ratio is 0, or
     * when createBitmap throws.
     */
    private static Bitmap cropBitmap(Bitmap srcBitmap, float maxRatio) {
        if (null == srcBitmap || maxRatio == 0) {
            return null;
        }
        final int width = srcBitmap.getWidth();
        final int height = srcBitmap.getHeight();
        Bitmap croppedBitmap = null;
        try {
            // Example: a 1080x1080 source with ratio 1.78 takes the else branch. Since 1080 times
            // 1.78 is not below 1080, cropHeight is 1080/1.78, which is 607, and y is
            // (1080-607)/2, which is 236. The result is a 1080x607 band.
            if (width > height) {
                if (height * maxRatio > width) {
                    int cropHeight = (int) (width / maxRatio);
                    croppedBitmap = Bitmap.createBitmap(srcBitmap, 0, (height - cropHeight) / 2, width, cropHeight, null, false);
                } else {
                    int cropWidth = (int) (height * maxRatio);
                    croppedBitmap = Bitmap.createBitmap(srcBitmap, (width - cropWidth) / 2, 0, cropWidth, height, null, false);
                }
            } else {
                if (height * maxRatio < width) {
                    int cropWidth = (int) (height * maxRatio);
                    croppedBitmap = Bitmap.createBitmap(srcBitmap, (width - cropWidth) / 2, 0, cropWidth, height, null, false);
                } else {
                    int cropHeight = (int) (width / maxRatio);
                    croppedBitmap = Bitmap.createBitmap(srcBitmap, 0, (height - cropHeight) / 2, width, cropHeight, null, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return croppedBitmap;
    }

    @Override
    public void pause() {
        parentView.pause();
    }

    @Override
    public void onPlayerCompletion(IMediaPlayer mediaPlayer, boolean playEnd) {
        super.onPlayerCompletion(mediaPlayer, playEnd);
        // Position is divided by 1000 and then compared with 20, e.g. 25000 gives 25 and passes,
        // while 19999 gives 19 and gets no cover.
        long playProgress = getPosition() / 1000L;
        if (playProgress >= 20L) {
            coverBitmap = captureFrame();
            if (null != coverBitmap && !coverBitmap.isRecycled()) {
                // The TextureView is made fully transparent so the cover shows in its place;
                // clearCover sets alpha back to 1.
                textureView.setAlpha(0);
                coverView = new ImageView(AppContext.application);
                coverView.setBackgroundColor(0xFF000000);
                coverView.setImageBitmap(coverBitmap);
                // The container is emptied first so it holds exactly one cover view.
                coverContainer.removeAllViews();
                coverContainer.addView(coverView, layoutParams);
            }
        }
    }

    @Override
    protected void onTap() {
        parentView.onVideoClick();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Detaches this view from the manager, releases the manager's player with release2(true),
        // and releases the parent view.
        WeiboVideoManager videoManager = WeiboVideoManager.getInstance();
        videoManager.eventListener = null;
        if (videoManager.player != null) {
            videoManager.player.release2(true);
        }
        parentView.release();
    }

    private Bitmap captureFrame() {
        // Returns null when there is no TextureView or when the bitmap allocation runs out of
        // memory.
        Bitmap bmp = null;
        try {
            if (null != textureView) {
                bmp = textureView.getBitmap(Bitmap.createBitmap(textureView.getWidth(), textureView.getHeight(), Bitmap.Config.RGB_565));
            }
        } catch (OutOfMemoryError e) {
            e.getMessage();
            e.getCause();
        }
        return bmp;
    }

    public void clearCover() {
        // Restoring alpha undoes onPlayerCompletion; recycling and clearing coverBitmap forces
        // toggleCover to capture a fresh frame next time.
        textureView.setAlpha(1);
        coverContainer.removeView(coverView);
        if (null != coverBitmap) {
            coverBitmap.recycle();
            coverBitmap = null;
        }
    }
}
