/*
 * Tracks one IMediaPlayer's lifecycle through two integer states: playState, what the player is in
 * now, and targetState, what callers asked for. start2 and pause3 act on the player only once it
 * is in a playback state, but they always record the request. The internal* listener fields update
 * both states from player callbacks and then forward each event to the matching public listener
 * field. Because of this, a start2 or pause3 issued before preparation still decides whether
 * internalPreparedListener starts playback. release2 saves the position, then drops the player,
 * its Surface and, on request, the controller.
 */
package com.sina.weibo.xianzhi.video.mediaplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.Surface;

import com.sina.weibo.xianzhi.video.cache.VideoPrefetcher;
import com.sina.weibo.xianzhi.video.cache.store.CacheEntry;
import com.sina.weibo.xianzhi.video.model.MediaDataObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.cache.WeiboMediaCacheInfo;

public class BaseVideoDisplayer implements MediaController.PlayerControl {
    public static final String TAG = "BaseVideoDisplayer_" + BaseVideoDisplayer.class.getSimpleName();
    public MediaDataObject mediaData;
    public CacheEntry cacheCallback;
    public boolean isLoaded;
    public boolean isRequested;
    public VideoSizeListener sizeListener;
    public int playerNumber;
    public IMediaPlayer mediaPlayer;
    public boolean isCacheReady;
    /**
     * Holds one of the codes listed above the constructor; only the internal listeners, start2,
     * pause3 and release2 change it.
     */
    public int playState;
    /**
     * Requested state. The prepared callback reads it, so an early pause3 (4) keeps a freshly
     * prepared player from starting.
     */
    public int targetState;
    public IMediaPlayer.OnCompletionListener completionListener;
    public IMediaPlayer.OnErrorListener errorListener;
    public IMediaPlayer.OnBufferingUpdateListener bufferingListener;
    public IMediaPlayer.OnInfoListener infoListener;
    public IMediaPlayer.OnFrameInfoListener frameInfoListener;
    public IMediaPlayer.OnPreparedListener preparedListener;
    public DisplayCallback displayCallback;
    public MediaController controller;
    public String videoUrl;
    public String videoKey;
    /**
     * Stays -1 until release2 writes the position there; after a completion it becomes 0.
     */
    public long savedPosition = -1;
    public long lastUpdateTime;
    public Surface surface;
    public boolean isBuffering;
    /**
     * Cached duration. 0 or -1 means not cached; getDuration2 asks the player only while the value
     * is not positive.
     */
    public long duration;
    public int bufferPercent;
    /**
     * Start offset for the next open, consumed by the view that opens the player.
     */
    public long seekPosition;
    public long openTime;
    public long preparedTime;
    public boolean firstPrepare;
    public boolean useMediaCodec;
    public boolean realtimeMode;
    public Context context;
    private float volume;

    // Player states: -1 error, 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused, 5 completed
    public BaseVideoDisplayer() {
        duration = 0;
        playState = 0;
        targetState = 0;
        // -1 marks that setVolume has not been called yet.
        volume = -1.0f;
        lastUpdateTime = 0;
        isCacheReady = false;
    }

    public BaseVideoDisplayer(Context _context) {
        this();
        context = _context;
    }

    /**
     * mediaData must be non-null, because its URL is read here. Also cancels any prefetch queued
     * under the same key and clears isCacheReady; the current player is left as it is.
     */
    public final void setDataSource(MediaDataObject mediaData, String videoKey, CacheEntry callback) {
        this.mediaData = mediaData;
        videoUrl = mediaData.mVideoUrl;
        this.videoKey = videoKey;
        isCacheReady = false;

        cacheCallback = callback;
        VideoPrefetcher.getInstance().cancelPrefetch(videoKey);
    }

    public final void setDisplayMode(int mode) {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplayMode(mode);
        }
    }


    /**
     * Does nothing without a player. Otherwise releases the previous Surface before wrapping the
     * new texture, so only one Surface is held, then switches the player to display mode 1.
     */
    public final void setSurface(SurfaceTexture textureView, String playdKey) {
        new StringBuilder("setSurface displayMode = ")
                .append("1")
                .append(", currentKey = ")
                .append(playdKey).append(", mVideoKey = ").append(videoKey);
        if (mediaPlayer != null) {
            if (surface != null)
                surface.release();
            surface = new Surface(textureView);
            mediaPlayer.setSurface(surface);
            setDisplayMode(1);
        }
    }

    @Override
    public final int getDuration2() {
        if (isStateReady()) {
            if (duration > 0) {
                return (int) duration;
            }
            duration = mediaPlayer.getDuration();
            return (int) duration;
        } else {
            duration = -1;
            return (int) duration;
        }
    }

    /**
     * True only for states 2 to 5 (prepared, playing, paused, completed) with a player present.
     */
    public final boolean isInPlaybackState() {
        return mediaPlayer != null && playState != -1 && playState != 0 && playState != 1;
    }

    @Override
    public final boolean isLoading() {
        return mediaPlayer != null && playState == 1;
    }

    /**
     * Looser than isInPlaybackState: the error state -1 also counts, so position and duration are
     * still read after an error.
     */
    private boolean isStateReady() {
        return mediaPlayer != null && playState != 0 && playState != 1;
    }

    public final void setVolume(float volume) {
        // Calls the player whenever one exists. The value is stored even when there is no
        // player.
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
        this.volume = volume;
    }

    /**
     * The position is taken before the player is nulled, because getCurrentPosition needs the
     * player. With clearTargetState false, targetState and the controller survive the release.
     */
    public final void release2(boolean clearTargetState) {
        Log.d(TAG, "Releasing media player.");

        if (playState == 5) {
            savedPosition = 0;
        } else {
            savedPosition = getCurrentPosition();
        }

        if (mediaPlayer != null) {
            // Release the player
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            playState = 0;
            // Clear the target state
            if (clearTargetState) {
                targetState = 0;
            }
            Log.d(TAG, "Released media player.");
        } else {
            Log.d(TAG, "Media player was null, did not release.");
        }

        if (surface != null) {
            surface.release();
            surface = null;
        }

        if (clearTargetState && controller != null) {
            controller.release();
            controller = null;
        }

        isLoaded = false;
        isRequested = false;
    }

    @Override
    public final boolean isPlaying() {
        return isInPlaybackState() ? mediaPlayer.isPlaying() : false;
    }


    @Override
    public final boolean isPaused() {
        return playState == 4;
    }

    @Override
    public final boolean isCompleted() {
        return playState == 5;
    }

    @Override
    public final void start2() {
        if (isInPlaybackState()) {
            Log.d(TAG, "Starting media player for number " + playerNumber);
            mediaPlayer.start();
            playState = 3;
        } else {
            Log.d(TAG, "Could not start. Current state " + playState);
        }
        // Regardless, set target state to playing
        targetState = 3;
    }

    @Override
    public final void pause3() {
        if (isInPlaybackState()) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                playState = 4;
            }
        }
        // Regardless, set target state to paused
        targetState = 4;
    }


    @Override
    public final int getCurrentPosition() {
        // Returns 0 when there is no player or it is idle or preparing.
        return isStateReady() ? (int) mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public final void seekTo(long i) {
        if (isInPlaybackState()) {
            try {
                mediaPlayer.seekTo(i);
            } catch (IllegalStateException e) {
                e.toString();
            }
        }
    }

    @Override
    public final int getBufferPercentage() {
        // Returns the last percent stored by internalBufferingListener, or 0 without a player.
        return mediaPlayer != null ? bufferPercent : 0;
    }

    public final WeiboMediaCacheInfo getCacheInfo() {
        return mediaPlayer != null ? mediaPlayer.getCacheInfo() : null;
    }


    /**
     * Declares no methods.
     */
    public interface DisplayCallback {

    }


    /**
     * The video size change listener
     */
    public interface VideoSizeListener {
        void onVideoSizeChanged2(int mVideoWidth, int mVideoHeight, int sar_den);
    }


    /**
     * Sets both states to 5, so a later release2 saves position 0; the controller is then shown
     * for 3000 ms.
     */
    public IMediaPlayer.OnCompletionListener internalCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(final IMediaPlayer mp) {
            playState = 5;
            targetState = 5;

            if (completionListener != null) {
                completionListener.onCompletion(mp);
            }


            if (controller != null) {
                controller.show(3000);
            }
        }
    };

    /**
     * Both states become -1, so isInPlaybackState fails afterwards. Returning true reports the
     * error as handled to the player.
     */
    public IMediaPlayer.OnErrorListener internalErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(final IMediaPlayer mp, final int framework_err, final int impl_err) {
            playState = -1;
            targetState = -1;

            if (controller != null) {
                controller.hide();
            }

            if (errorListener != null) {
                errorListener.onError(mediaPlayer, framework_err, impl_err);
            }

            return true;

        }
    };

    public IMediaPlayer.OnBufferingUpdateListener internalBufferingListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            // Stored and forwarded as reported.
            bufferPercent = percent;
            if (bufferingListener != null)
                bufferingListener.onBufferingUpdate(mp, bufferPercent);
        }
    };

    /**
     * With an infoListener set, isBuffering follows the buffering start and end codes and every
     * event is forwarded. Without one, the player itself is paused on buffering start and
     * restarted on end; playState and isBuffering are left unchanged.
     */
    public IMediaPlayer.OnInfoListener internalInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int arg1, int arg2) {
            if (infoListener != null) {
                if (arg1 == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    isBuffering = true;
                } else if (arg1 == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    isBuffering = false;
                }
                infoListener.onInfo(mp, arg1, arg2);
            } else {
                if (mediaPlayer != null) {
                    if (arg1 == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        mediaPlayer.pause();
                    } else if (arg1 == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        mediaPlayer.start();
                    }
                }
            }
            return true;
        }
    };

    public IMediaPlayer.OnFrameInfoListener internalFrameInfoListener = new IMediaPlayer.OnFrameInfoListener() {
        @Override
        public void onFrameInfo(IMediaPlayer mp, int frameInfo) {
            if (frameInfoListener != null)
                frameInfoListener.onFrameInfo(mp, frameInfo);
        }
    };

    public IMediaPlayer.OnPreparedListener internalPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            // Set before the start2 call below, which needs state 2 to pass isInPlaybackState.
            playState = 2;
            // targetState is set to 3 here unless an earlier pause3 asked for paused, so every
            // prepare ends in start2 except after a pause3.
            if (targetState != 4) {
                targetState = 3;
            }

            if (preparedListener != null) {
                preparedListener.onPrepared(mediaPlayer);
            }

            if (controller != null) {
                // Enable player controls
                controller.setEnabled(true);
                controller.updateProgress();
            }

            // Target state is playing, so start
            if (targetState == 3) {
                start2();
            }

        }
    };


    public IMediaPlayer.OnVideoSizeChangedListener internalSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
            // Only width, height and sar_den are passed on; sar_num is not.
            if (sizeListener != null)
                sizeListener.onVideoSizeChanged2(width, height, sar_den);
        }
    };

}
