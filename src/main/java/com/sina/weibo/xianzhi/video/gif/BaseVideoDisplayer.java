/*
 * Wraps one IMediaPlayer behind the MediaControl interface and tracks an integer playState next to
 * a desired targetState. The values are -1 after an error, 0 after construction or release, 1 once
 * preparation starts, 2 when prepared, 3 after start, 4 after pause and 5 at completion. The
 * handler objects built in the instance initializer are the ones attached to the player. Each
 * handler updates these states or the buffer fields, then forwards to the matching outward
 * listener field if one is set. play and pause record intent in targetState even before the player
 * is ready, and the prepared handler reads that intent to decide whether to start.
 */
package com.sina.weibo.xianzhi.video.gif;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.Surface;

import com.sina.weibo.xianzhi.video.cache.VideoPrefetcher;
import com.sina.weibo.xianzhi.video.cache.store.CacheEntry;
import com.sina.weibo.xianzhi.video.model.MediaDataObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.cache.WeiboMediaCacheInfo;

public class BaseVideoDisplayer implements GifMediaController.MediaControl {

    static final String TAG = "BaseVideoDisplayer_" + BaseVideoDisplayer.class.getSimpleName();
    private Context context;
    Surface surface;
    String videoUrl;
    String videoKey;
    MediaDataObject mediaData;
    /**
     * Appears in log messages when the player starts or is created.
     */
    public int playerNumber;

    /**
     * TextureVideoDisplayer fills this from the prefetch size before opening; a nonzero value is
     * multiplied by 1000, passed to setStartTime and then cleared.
     */
    long seekPosition = 0;

    DisplayStateListener stateListener;
    VideoSizeListener sizeListener;

    // 音量
    private float volume = -1.0f;

    /**
     * 当前播放时长
     */
    long duration = 0;

    /**
     * -1 means no position is recorded; release stores the current position here, or 0 if playback
     * had completed.
     */
    long savedPosition = -1;

    CacheEntry cacheInfo;

    /**
     * Holds the last buffering value plus one, as written by bufferingHandler.
     */
    int bufferPercent;
    /**
     * Toggled by info codes 701 and 702, but only while infoListener is set.
     */
    boolean buffering;
    /**
     * current media player state
     */
    int playState;
    /**
     * desired media player state
     */
    int targetState;
    IMediaPlayer mediaPlayer;
    /**
     * Each *Handler field is what gets attached to the player; each *Listener field is an optional
     * outside delegate that the handler calls after updating state.
     */
    IMediaPlayer.OnErrorListener errorListener;
    IMediaPlayer.OnErrorListener errorHandler;
    IMediaPlayer.OnInfoListener infoListener;
    IMediaPlayer.OnInfoListener infoHandler;
    IMediaPlayer.OnFrameInfoListener frameInfoListener;
    IMediaPlayer.OnFrameInfoListener frameInfoHandler;
    IMediaPlayer.OnCompletionListener completionListener;
    IMediaPlayer.OnCompletionListener completionHandler;
    IMediaPlayer.OnBufferingUpdateListener bufferingListener;
    IMediaPlayer.OnBufferingUpdateListener bufferingHandler;
    IMediaPlayer.OnPreparedListener preparedListener;
    IMediaPlayer.OnPreparedListener preparedHandler;
    IMediaPlayer.OnVideoSizeChangedListener sizeChangedHandler;
    boolean loading;
    /**
     * Both flags are read when TextureVideoDisplayer configures a new IjkMediaPlayer, and release
     * resets both to false.
     */
    boolean realtime;
    boolean hardwareDecode;

    {
        completionHandler = new IMediaPlayer.OnCompletionListener() {

            @Override
            public final void onCompletion(IMediaPlayer mp) {
                // Completion leaves isPlayable true (state 5), and a later release then saves
                // position 0 instead of querying the player.
                playState = 5;
                targetState = 5;
                if (completionListener != null) {
                    completionListener.onCompletion(mp);
                }
            }
        };
        errorHandler = new IMediaPlayer.OnErrorListener() {

            @Override
            public final boolean onError(IMediaPlayer mp, int what, int extra) {
                // State -1 makes isPlayable false, so play and pause only record targetState until
                // a new player is opened.
                playState = -1;
                targetState = -1;
                if (errorListener != null) {

                    if (errorListener.onError(mediaPlayer, what, extra)) {
                    }
                }

                // True is returned whatever the outward listener returns.
                return true;
            }
        };
        bufferingHandler = new IMediaPlayer.OnBufferingUpdateListener() {

            @Override
            public final void onBufferingUpdate(IMediaPlayer mp, int what) {
                // The forwarded value is shifted by one as well, so a report of 99 is stored and
                // passed on as 100.
                bufferPercent = what + 1;
                if (bufferingListener != null) {
                    bufferingListener.onBufferingUpdate(mp, what + 1);
                }
            }

        };
        infoHandler = new IMediaPlayer.OnInfoListener() {

            @Override
            public final boolean onInfo(IMediaPlayer mp, int what, int extra) {
                if (infoListener != null) {
                    // With an outward listener, codes 701 and 702 only set the buffering flag and
                    // the listener decides what to do.
                    if (what == 701) {
                        buffering = true;
                    } else if (what == 702) {
                        buffering = false;
                    }
                    infoListener.onInfo(mp, what, extra);
                } else if (mediaPlayer != null) {
                    if (what == 701) {
                        mediaPlayer.pause();
                    } else if (what == 702) {
                        mediaPlayer.start();
                    }
                }
                return true;
            }
        };

        frameInfoHandler = new IMediaPlayer.OnFrameInfoListener() {
            @Override
            public final void onFrameInfo(IMediaPlayer iMediaPlayer, int i) {
                if (frameInfoListener != null) {
                    frameInfoListener.onFrameInfo(iMediaPlayer, i);
                }
            }
        };


        preparedHandler = new IMediaPlayer.OnPreparedListener() {

            @Override
            public final void onPrepared(IMediaPlayer mp) {
                // State 2 makes isPlayable true, which play() below needs in order to actually
                // start the player.
                playState = 2;
                // targetState is set to 3 before the listener runs, unless pause() already set it
                // to 4. A listener that calls pause() sets it to 4, and the check below then keeps
                // the player paused.
                if (targetState != 4) {
                    targetState = 3;
                }
                if (preparedListener != null) {
                    preparedListener.onPrepared(mediaPlayer);
                }
                if (targetState == 3) {
                    play();
                }
            }
        };
        sizeChangedHandler = new IMediaPlayer.OnVideoSizeChangedListener() {


            @Override
            public final void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int i, int i1, int i2, int i3) {
                if (sizeListener != null) {
                    // The four integers are passed on unchanged, in the order the player reported
                    // them.
                    sizeListener.onVideoSizeChanged3(iMediaPlayer, i, i1, i2, i3);
                }
            }
        };
    }

    public BaseVideoDisplayer() {

    }

    /**
     * Sets both states to 0 explicitly; the no-argument constructor relies on field defaults and
     * leaves context null.
     */
    public BaseVideoDisplayer(Context context) {
        this.context = context;
        loading = false;
        playState = 0;
        targetState = 0;
    }

    /**
     * Only records what to open; TextureVideoDisplayer later builds the player from videoUrl and
     * cacheInfo. mediaData must be non-null because its mVideoUrl is read. Any prefetch running
     * under cacheKey is cancelled.
     */
    public final void setDataSource(MediaDataObject mediaData, String cacheKey, CacheEntry mCacheInfo) {
        this.mediaData = mediaData;
        videoUrl = mediaData.mVideoUrl;
        videoKey = cacheKey;
        loading = false;
        cacheInfo = mCacheInfo;
        VideoPrefetcher.getInstance().cancelPrefetch(cacheKey);
    }


    public final void setDisplayMode(int mode) {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplayMode(mode);
        }
    }

    public final void setSurface(SurfaceTexture surfaceTex, String currentKey) {
        new StringBuilder("setSurface displayMode = 1, currentKey = ").append(currentKey).append(", mVideoKey = ").append(videoKey);

        // Without a player this does nothing. Otherwise the previous Surface is released before
        // the new texture is wrapped and given to the player.
        if (mediaPlayer != null) {
            if (surface != null) {
                surface.release();
            }
            surface = new Surface(surfaceTex);
            mediaPlayer.setSurface(surface);
            setDisplayMode(1);
        }
    }

    /**
     * 获取当前播放时长 毫秒
     */
    public final int getDuration() {
        // The first positive duration from the player is cached. A cached value of 0 or -1 makes
        // the next call query the player again. When inactive, for example after release sets
        // state 0, the cache is set to -1 and -1 is returned.
        if (isActive()) {
            if (duration > 0) {
                return (int) duration;
            } else {
                duration = mediaPlayer.getDuration();
                return (int) duration;
            }
        } else {
            duration = -1;
            return (int) duration;
        }
    }

    /**
     * 是否已准备好，可以播放
     */
    public final boolean isPlayable() {
        // True for states 2, 3, 4 and 5.
        return mediaPlayer != null && playState != -1 && playState != 0 && playState != 1;
    }

    @Override
    public final boolean isPaused() {
        return mediaPlayer != null && playState == 4;
    }

    /**
     * Unlike isPlayable, this also accepts the error state -1, so position and duration are still
     * read from a player that failed.
     */
    private boolean isActive() {
        return mediaPlayer != null && playState != 0 && playState != 1;
    }

    /**
     * 设置音量
     */
    public final void setVolume(float newVolume) {
        // The player is called only when the value differs from the last one stored, and the value
        // is stored even when no player exists.
        if (mediaPlayer != null && volume != newVolume) {
            mediaPlayer.setVolume(newVolume, newVolume);
        }
        volume = newVolume;
    }

    /**
     * 释放资源
     */
    public final void release(boolean resetTargetState) {

        Log.d(TAG, "Releasing media player.");

        // The position must be read here, before mediaPlayer is nulled and playState reset,
        // because getCurrentPosition needs isActive.
        if (playState == 5) {
            savedPosition = 0;
        } else {
            savedPosition = getCurrentPosition();
        }
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            playState = 0;
            // Passing false keeps the caller's play or pause intent across a player re-creation,
            // as TextureVideoDisplayer does before opening a new video.
            if (resetTargetState)
                targetState = 0;
            Log.d(TAG, "Released media player.");
        } else {
            Log.d(TAG, "Media player was null, did not release.");
        }
        realtime = false;
        hardwareDecode = false;

    }

    @Override
    public final boolean isPlaying() {
        return isPlayable() && mediaPlayer.isPlaying();
    }

    @Override
    public final void play() {
        // Before preparation completes, only targetState 3 is recorded, and preparedHandler then
        // starts the player.
        if (isPlayable()) {
            Log.d(TAG, "Starting media player for number " + playerNumber);
            mediaPlayer.start();
            playState = 3;
        } else {
            Log.d(TAG, "Could not start. Current state " + playState);
        }
        targetState = 3;
    }

    @Override
    public final void pause() {
        if (isPlayable()) {
            // The player is paused only if it is actually playing. targetState 4 is recorded in
            // every case, so a later prepare does not auto-start.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                playState = 4;
            }
        }
        targetState = 4;
    }

    /**
     * 获取当前时长
     *
     * @return 当前时长
     */
    public final int getCurrentPosition() {
        if (isActive()) {
            return (int) mediaPlayer.getCurrentPosition();
        } else {
            return 0;
        }
    }

    /**
     * 获取当前缓冲
     *
     * @return 缓冲信息
     */
    public final WeiboMediaCacheInfo getCacheInfo() {
        // Returns null when no player exists.
        return mediaPlayer != null ? mediaPlayer.getCacheInfo() : null;
    }

    public interface VideoSizeListener {

        void onVideoSizeChanged3(IMediaPlayer iMediaPlayer, int i, int i1, int i2, int i3);
    }


    /**
     * Declares no methods; GifManager implements it and is stored in stateListener.
     */
    public interface DisplayStateListener {
    }


}
