/*
 * Builds a view in which an FlGifParentView holds a full-size TextureView, and drives the shared
 * GifManager player through that texture's lifecycle. When the surface becomes available it takes
 * one of three paths. It re-attaches the surface for a pending start, or re-attaches it for a
 * pending resume. Otherwise it becomes GifManager's listener, resolves a cache entry, then
 * creates, configures and asynchronously prepares an IjkMediaPlayer on the displayer. Later
 * callbacks zoom the texture for wide videos, keep a last-frame snapshot after long plays, and
 * pause or release the shared player when the surface is destroyed or playback ends.
 */
package com.sina.weibo.xianzhi.video.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.sina.weibo.xianzhi.sdk.network.NetRequest;
import com.sina.weibo.xianzhi.sdk.permission.PermissionGroup;
import com.sina.weibo.xianzhi.sdk.permission.PermissionManager;
import com.sina.weibo.xianzhi.video.cache.CacheUtils;
import com.sina.weibo.xianzhi.video.cache.MediaCacheManagerModelManager;
import com.sina.weibo.xianzhi.video.cache.VideoPrefetcher;
import com.sina.weibo.xianzhi.video.cache.store.CacheEntry;
import com.sina.weibo.xianzhi.video.model.MediaDataObject;
import com.sina.weibo.xianzhi.video.model.PlayItem;
import com.sina.weibo.xianzhi.video.util.StorageUtils;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * SurfaceTexture模式的VideoView
 *
 */
public final class TextureVideoDisplayer extends BaseVideoView {
    private FrameLayout.LayoutParams layoutParams;
    /**
     * The pending flags are consumed and cleared in onSurfaceTextureAvailable; pendingStart is
     * checked first, so it wins over pendingResume.
     */
    private boolean pendingShow;
    private boolean pendingControlStart;
    private boolean pendingStart;
    private boolean pendingResume;
    private GifPlayManager.PlayCallback callback;
    public PlayItem mediaItem;
    /**
     * Written only when storage permission is granted; otherwise it keeps its previous value.
     */
    public boolean cached;
    FlGifParentView parentView; //父布局

    /**
     * Chooses display mode 3 over 1, but only on the pending-start path.
     */
    public boolean cropToFill = false;
    /**
     * Holds a bitmap copy of the last frame taken at completion; clearSnapshot recycles it and
     * clears the field.
     */
    private Bitmap snapshot;


    public TextureVideoDisplayer(Context context, PlayItem playItem, GifPlayManager.PlayCallback callback) {
        super();
        this.context = context;
        this.mediaItem = playItem;
        // Displayers built this way share the single BaseVideoDisplayer held by GifManager, so
        // opening a video here replaces whatever another displayer was playing.
        if (this.videoPlayer == null) {
            this.videoPlayer = GifManager.getInstance().getPlayer(this.context);
        }
        this.callback = callback;
        this.parentView = new FlGifParentView(context);
        this.container = parentView;
        layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        this.textureView = new TextureView(context);
        // Registers this object for texture callbacks, which is what triggers the open or reattach
        // logic below.
        this.textureView.setSurfaceTextureListener(this);
        parentView.addView(textureView, layoutParams);

        Log.d(FlGifParentView.TAG, "clickable = " + this.parentView.isClickable());
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surface, int i, int i1) {
        super.onSurfaceTextureAvailable(surface, i, i1);

        // The surface is reattached to the existing player without reopening the video. Media
        // controls are started only if the player is in the paused state 4 and a control start was
        // requested.
        if (pendingStart) {
            if (mediaItem.hasVideoUrl()) {
                String key = StorageUtils.toCacheKey(mediaItem.getVideoUrl());
                videoPlayer.setSurface(surface, key);
                pendingStart = false;
                boolean wasPaused = videoPlayer != null && videoPlayer.playState == 4;
                if (wasPaused && pendingControlStart) {
                    parentView.mediaControlStart();
                    if (pendingShow) {
                        parentView.mediaControlShow();
                        pendingShow = false;
                    }
                    pendingControlStart = false;
                }
                if (cropToFill) {
                    videoPlayer.setDisplayMode(3);
                } else {
                    videoPlayer.setDisplayMode(1);
                }
            }
        } else if (pendingResume) {
            // After reattaching, the current GifPlayManager player's parent view is started again
            // unless full-screen mode is active.
            if (mediaItem.hasVideoUrl()) {
                String key = StorageUtils.toCacheKey(mediaItem.getVideoUrl());
                videoPlayer.setSurface(surface, key);
                pendingResume = false;
                if (!GifPlayManager.sFullScreen) {
                    GifPlayManager manager = GifPlayManager.getInstance();
                    if (manager.player != null) {
                        manager.player.parentView.start();
                    }
                }

            }
        } else {
            // Setting the listener first makes GifManager relay this video's prepare, info and
            // error events to this view.
            GifManager.getInstance().listener = this;
            GifManager gifManager = GifManager.getInstance();
            MediaDataObject mediaData = mediaItem.mediaData;
            if (!mediaData.equals(gifManager.currentMedia)) {
                gifManager.currentMedia = mediaData;
            }
            PermissionManager.InstanceHolder.getInstance();
            // Storage permission decides whether a cache entry is supplied; without it the player
            // opens with no cache.
            boolean hasAuth = PermissionManager.areAllGranted(PermissionGroup.Storage);


            if (hasAuth) {
                String videoUrl = mediaItem.getVideoUrl();
                String videoKey = StorageUtils.toCacheKey(videoUrl);

                CacheEntry cacheInfo = MediaCacheManagerModelManager.getStore(false).getEntry(videoKey);
                // A missing entry is replaced by a fresh one with size 0, whose file is <cache
                // dir>/<key>.mp4.
                if (cacheInfo == null) {
                    cacheInfo = new CacheEntry();
                    cacheInfo.SetCacheFileName(CacheUtils.getCacheDirectory() + "/" + videoKey + ".mp4");
                    cacheInfo.SetCacheKey(videoKey);
                    cacheInfo.SetCachedFileSize(0);
                    cacheInfo.SetUrlName(videoUrl);
                }
                cached = cacheInfo.isFullyCached();
                videoPlayer.setDataSource(mediaItem.mediaData, StorageUtils.toCacheKey(mediaItem.getVideoUrl()), cacheInfo);
            } else {
                videoPlayer.setDataSource(mediaItem.mediaData, StorageUtils.toCacheKey(mediaItem.getVideoUrl()), null);
            }

            //seek
            videoPlayer.seekPosition = VideoPrefetcher.getInstance().getPrefetchSize(mediaItem.getVideoUrl());
            BaseVideoDisplayer displayer = videoPlayer;
            // Opening needs both a URL and a SurfaceTexture; if either is missing, only the log
            // below runs and the controller is still initialized.
            if (displayer.videoUrl != null && surface != null) {
                // Passing false discards the previous player but keeps targetState, so a play() or
                // pause() recorded earlier still applies once this player is prepared.
                displayer.release(false);
                try {
                    // Resets per-video fields. A duration of -1 makes getDuration query the new
                    // player, and buffering stays true until info code 702 arrives.
                    displayer.duration = -1;
                    displayer.savedPosition = -1;
                    displayer.bufferPercent = 0;
                    displayer.buffering = true;
                    // The old Surface is released before a new one is wrapped around the current
                    // texture.
                    if (displayer.surface != null) {
                        displayer.surface.release();
                    }
                    Log.d(BaseVideoDisplayer.TAG, "Creating media player number " + displayer.playerNumber);
                    IjkMediaPlayer player = null;
                    if (displayer.videoUrl != null) {
                        player = new IjkMediaPlayer();
                        // Options are applied before setDataSource and prepareAsync; the realtime
                        // flag adds a further group of options.
                        player.setOption(4, "framedrop", 13L);
                        player.setOption(4, "mediacodec", displayer.hardwareDecode ? 1L : 0L);
                        if (displayer.realtime) {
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
                    displayer.mediaPlayer = player;
                    Log.d(BaseVideoDisplayer.TAG, "Setting surface.");
                    displayer.surface = new Surface(surface);
                    displayer.mediaPlayer.setSurface(displayer.surface);
                    displayer.setDisplayMode(1);
                    Log.d(BaseVideoDisplayer.TAG, "Setting data source.");
                    // The cache entry is attached only when setDataSource received one, so this is
                    // skipped when storage permission was missing.
                    if (displayer.cacheInfo != null) {
                        displayer.mediaPlayer.setCache(displayer.cacheInfo);
                    }
                    Log.d(BaseVideoDisplayer.TAG, "Setting media player listeners.");
                    Log.d(BaseVideoDisplayer.TAG, "seekPosition           " + displayer.seekPosition);
                    new StringBuilder("seekPosition           ").append(displayer.seekPosition);
                    // For example, a seekPosition of 5 is passed as 5000. Clearing it keeps the
                    // next open from reusing the offset.
                    if (displayer.seekPosition != 0) {
                        displayer.mediaPlayer.setStartTime(displayer.seekPosition * 1000L);
                        displayer.seekPosition = 0;
                    }
                    displayer.mediaPlayer.setDataSource(displayer.videoUrl);
                    // The displayer's handlers are attached, not GifManager, so every event
                    // updates playState and targetState before it is relayed.
                    displayer.mediaPlayer.setOnPreparedListener(displayer.preparedHandler);
                    displayer.mediaPlayer.setOnVideoSizeChangedListener(displayer.sizeChangedHandler);
                    displayer.mediaPlayer.setOnCompletionListener(displayer.completionHandler);
                    displayer.mediaPlayer.setOnErrorListener(displayer.errorHandler);
                    displayer.mediaPlayer.setOnBufferingUpdateListener(displayer.bufferingHandler);
                    displayer.mediaPlayer.setOnInfoListener(displayer.infoHandler);
                    displayer.mediaPlayer.setOnFrameInfoListener(displayer.frameInfoHandler);
                    displayer.mediaPlayer.setAudioStreamType(3);
                    displayer.setVolume(1.0f);
                    Log.d(BaseVideoDisplayer.TAG, "Preparing media player.");
                    // prepareAsync returns immediately; state 1 holds until preparedHandler sets 2
                    // and starts playback unless targetState is 4.
                    displayer.mediaPlayer.prepareAsync();
                    displayer.playState = 1;
                } catch (Exception ex) {
                    // Any failure marks both states as errors and runs errorHandler with code 1
                    // and extra 0. That call reaches GifManager and then this view's onError2.
                    displayer.playState = -1;
                    displayer.targetState = -1;
                    displayer.errorHandler.onError(displayer.mediaPlayer, 1, 0);
                    Log.d(BaseVideoDisplayer.TAG, String.valueOf(ex.getMessage()));
                }
            } else {
                Log.d(BaseVideoDisplayer.TAG, "Cannot open video, uri or surface is null number " + displayer.playerNumber);
            }
            // The controller is attached whether or not the open above succeeded.
            this.parentView.initMediaController(videoPlayer);
            this.parentView.setMediaControlListener(new GifMediaController.MediaControlListener() {
                @Override
                public final void onPlayStateChanged(boolean playing) {
                    if (mediaControlListener != null)
                        mediaControlListener.onPlayStateChanged(playing);
                    // Any play state change removes the snapshot and restores the texture's
                    // opacity.
                    TextureVideoDisplayer.this.clearSnapshot();
                }

                @Override
                public final void onPauseStateChanged(boolean paused) {
                    if (mediaControlListener != null)
                        mediaControlListener.onPauseStateChanged(paused);
                }


            });
        }
    }


    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        boolean isPlaying = videoPlayer != null && videoPlayer.isPlaying();

        // Only a playing player that is not waiting for a pending start is acted on. The current
        // GifPlayManager view is paused if there is one; otherwise any outstanding play request is
        // cancelled and the manager released.
        if (isPlaying && !pendingStart) {
            GifPlayManager manager = GifPlayManager.getInstance();
            if (manager.player != null) {
                manager.player.parentView.pause();
            } else if (manager.playInfo != null) {
                NetRequest.cancel(manager.playInfo.getVideoUrl());
                manager.onRelease();
            }
        }
        clearSnapshot();
        return super.onSurfaceTextureDestroyed(surfaceTexture);
    }


    @Override
    public final void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
        // Zooms only landscape or square textures for videos wider than the texture. A 400x400
        // texture with 1600x900 video gives scale 1.78. An 800x450 texture with a 2.35 video gives
        // 2.35 / 1.78, about 1.32. The zoom is centred, so the sides are cropped. Portrait
        // textures, or a scale of 1 or less, leave the current transform as it is.
        super.onVideoSizeChanged(mp, width, height, sarNum, sarDen);

        float tw = this.textureView.getWidth();
        float th = this.textureView.getHeight();
        if (width > 0 && height > 0 && tw > 0 && th > 0) {
            float videoSize = (float) width / (float) height;
            float roomSize = tw / th;
            float scale = 1;

            if (roomSize == 1) {
                if (videoSize > roomSize) {
                    scale = videoSize;
                }
            } else if (roomSize > 1f && videoSize > roomSize) {
                scale = videoSize / roomSize;
            }
            if (scale > 1f) {
                Matrix mMatrix = new Matrix();
                int hw = (int) (tw / 2);
                int hh = (int) (th / 2);
                mMatrix.setScale(scale, scale, hw, hh);
                this.textureView.setTransform(mMatrix);
            }
        }
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        super.onSurfaceTextureSizeChanged(surface, width, height);
    }

    @Override
    public final void onCompletion2(IMediaPlayer mediaPlayer, boolean i) {
        super.onCompletion2(mediaPlayer, i);
        // Integer division means 19999 gives 19 and no snapshot is taken, while 20000 gives 20.
        if (getCurrentPosition() / 1000 >= 20) {
            // 播放超过20秒时保存最后一帧快照
            this.snapshot = textureView != null
                    ? textureView.getBitmap(Bitmap.createBitmap(textureView.getWidth(), textureView.getHeight(), Bitmap.Config.RGB_565))
                    : null;


            if (snapshot != null && !snapshot.isRecycled()) {

                // The texture is made transparent only when a usable bitmap was captured;
                // clearSnapshot sets it back to opaque.
                textureView.setAlpha(0);
            }
        }
    }


    @Override
    public final void onPlaybackEnd() {
        super.onPlaybackEnd();
        GifManager gifManager = GifManager.getInstance();
        // The listener is detached first, so GifManager stops relaying events to this view.
        // release(true) then frees the media player and resets targetState to 0.
        gifManager.listener = null;
        if (gifManager.player != null) {
            gifManager.player.release(true);
        }
    }

    public final void clearSnapshot() {
        // Opacity is always restored, so the call also works when no snapshot exists.
        this.textureView.setAlpha(1);
        if (this.snapshot != null) {
            this.snapshot.recycle();
            this.snapshot = null;
        }
    }


}
