/*
 * A single manager runs one gif-style video at a time. play builds a PlayItem, releases any
 * earlier playback, and keeps the container by weak reference. setupPlayer creates a
 * TextureVideoDisplayer, registers this manager as its control callback and listeners, and places
 * its view in the container. Player events come back here: completion either restarts or ends. A
 * play-state change releases the player, which in turn calls onRelease to reset all state. Played
 * time is counted from info reports and pause changes.
 */
package com.sina.weibo.xianzhi.video.gif;

import android.app.Activity;
import android.content.Context;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.model.MBlogCardInfo;
import com.sina.weibo.xianzhi.sdk.network.NetRequest;
import com.sina.weibo.xianzhi.sdk.util.CpuUtils;
import com.sina.weibo.xianzhi.sdk.util.CustomToast;
import com.sina.weibo.xianzhi.video.VideoPlayManager;
import com.sina.weibo.xianzhi.video.cache.VideoPrefetcher;
import com.sina.weibo.xianzhi.video.model.MediaDataObject;
import com.sina.weibo.xianzhi.video.model.PlayItem;
import com.sina.weibo.xianzhi.video.util.AutoPlayUtils;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class GifPlayManager implements GifMediaController.MediaControlListener, GifMediaController.PlaybackCallback,
		IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener{

	public static boolean sFullScreen;
    public static final String TAG = GifPlayManager.class.getSimpleName();
    private static SensorManager sensorManager;
    private static SensorEventListener orientationListener;
    /**
     * A weak reference keeps the manager from holding a removed view alive; getContainer returns
     * null once it is collected.
     */
    private WeakReference<FrameLayout> containerRef;
    public FrameLayout container;
    private Context context = AppContext.application;
    public boolean active = false;
    public String currentActivityKey = "";
    private Handler handler = new Handler();

    private PlayCallback callback;
    private Set<WeakReference<Object>> pendingRefs = new HashSet<>();
    public TextureVideoDisplayer player;
    public PlayItem playInfo;
    private Activity activity;
    /**
     * Played time in milliseconds, counted up at each pause or stall from startTimeMillis.
     */
    private int playedMillis;
    private long startTimeMillis;
    

    /**
     * The holder class is loaded on the first getInstance call, so the instance is created lazily
     * and only once.
     */
    private static final class InstanceHolder {
        private static final GifPlayManager INSTANCE = new GifPlayManager();
    }

    private GifPlayManager() {
    }
    
    public static GifPlayManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public final void play(MediaDataObject object, FrameLayout container, PlayCallback callback, VideoPlayManager.PlayType playType, Boolean b) {
        // The Boolean is unboxed, so a null value throws a NullPointerException.
        this.autoReplay = b.booleanValue();
        if(container != null) {
            final PlayItem playItem = new PlayItem(cardInfo, object, playType);
            for(WeakReference<Object> ref : this.pendingRefs) {
            	ref.get();
            }

            // Returns before releasing anything, so on x86 an earlier playback keeps running.
            if(CpuUtils.isX86Arch()) {
                CustomToast.showErrorToast(AppContext.application, "抱歉，视频播放不支持x86架构cpu。");
                return;
            }

            // No code here clears callback, onRelease included, so after the first play this
            // release runs on every later call, against the old container.
            if(this.callback != null) {
                this.onRelease();
            }

            this.playInfo = playItem;
            if(this.playInfo.isNormalPlay()) {
                this.fullyCached = true;
            }

            this.callback = callback;
            // Replaced only after onRelease, so the release above works on the previous container.
            this.containerRef = new WeakReference<>(container);
            this.activity = AppContext.getTopActivity();
            this.setupPlayer(playItem, callback);
        }
    }
    
    public boolean fullScreen;
    private boolean fullyCached;
	private MBlogCardInfo cardInfo;
	private boolean autoReplay;


    public final FrameLayout getContainer() {
        return this.containerRef != null?(FrameLayout)this.containerRef.get():null;
    }

    private void setupPlayer(final PlayItem playItem, final PlayCallback callback) {

        Activity topActivity = AppContext.getTopActivity();
        if(topActivity != null) {
            // The key joins the activity class name with its hashCode, which identifies this
            // particular activity instance.
            this.currentActivityKey = topActivity.getClass().getSimpleName() + topActivity.hashCode();
        }
        
    	player = new TextureVideoDisplayer(context, playItem, callback);
    	player.setControlCallback((GifMediaController.PlaybackCallback)this);
        player.setCompletionListener((IMediaPlayer.OnCompletionListener)this);
        player.setMediaControlListener((GifMediaController.MediaControlListener)this);
        player.setInfoListener((IMediaPlayer.OnInfoListener)this);
        player.setErrorListener((IMediaPlayer.OnErrorListener)this);
        // Auto-play items are muted as soon as the player is prepared.
        player.setPreparedListener(new IMediaPlayer.OnPreparedListener() {
			
			@Override
			public final void onPrepared(IMediaPlayer mp) {
				if(player != null && playItem.isAutoPlay()){
					player.getVideoPlayer().setVolume(0.0F);
            	}
			}
		});

        FrameLayout container = this.getContainer();
        
        if(container != null) {
            int childCount = container.getChildCount();
            // Removal runs only when there is more than one child, from the last index down, so
            // removals never shift unvisited indices. Example: 3 children removes 2, 1, then 0. A
            // single child stays and the player view goes in beneath it at index 0.
            if (childCount > 1) {
	            for(int i = childCount - 1; i >= 0; i--) {
	                View child = container.getChildAt(i);
	                if(child != null && child != container) {
	                	container.removeViewAt(i);
	                }
	            }
            }
            // -1 for both sizes is MATCH_PARENT, so the view fills the container.
            container.addView(player.getView(), 0, new FrameLayout.LayoutParams(-1, -1));
            container.setVisibility(View.VISIBLE);
        }
        
    }

    @Override
    public final void onRelease() {
        // Any exception is swallowed, so a failure midway leaves the state partly reset.
        try {
        	FrameLayout container = this.getContainer();
        	
            if(container != null) {
                // With a live container but no playInfo nothing is reset, so a second call after a
                // full release stops here.
                if(this.playInfo == null) {
                    return;
                }
                
                // Only shrink-page items have their views removed; other containers keep theirs.
                if(this.playInfo.isShrinkPage()) {
                    container.removeAllViews();
                }
            }

            if(this.player != null) {
                this.player.onPlaybackEnd();
                this.player = null;
            }

            this.container = null;
            this.active = false;
            this.playInfo = null;
            this.activity = null;
            // The sensor fields are static, so the orientation listener is unregistered once and
            // then forgotten.
            if(sensorManager != null && orientationListener != null) {
                sensorManager.unregisterListener(orientationListener);
                orientationListener = null;
            }
            
            this.fullScreen = false;
            this.fullyCached = false;
            AutoPlayUtils.currentVideoKey = null;

        } catch (Exception e) {
        }
    }
    

    @Override
    public final void onDetach() {
        try {

        	FrameLayout container = this.getContainer();
            if(container == null) {
                return;
            }
            
            // Views are removed only for shrink-page items; the player and state are left as they
            // are.
            if(this.playInfo != null && this.playInfo.isShrinkPage()) {
                container.removeAllViews();
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onCompletion(IMediaPlayer mediaPlayer) {
        if(this.player != null) {
            // Auto replay restarts through the parent view only when there is media data;
            // otherwise the callback gets onEnd and the player is paused, which calls onDetach
            // here.
            if(this.playInfo != null && this.playInfo.mediaData != null && autoReplay) {
                player.parentView.start();
            } else {
                if(this.callback != null) {
                    this.callback.onEnd();
                }

                player.pausePlayback();
            }
        }
    }

    @Override
    public final void onPlayStateChanged(boolean createFromType) {
        if(this.callback != null) {
            this.callback.onStart();
        }
        
        if(this.player != null) {
            if(this.player.cropToFill) {
           		 this.player.cropToFill = false;
           	}
            this.player.releasePlayer(createFromType);
         }

    }

    @Override
    public final void onPauseStateChanged(boolean paused) {
        // On pause, adds the time since the timer started. Example: 1500 + (10000 - 7000) = 4500.
        // On resume, restarts the timer.
        if(paused) {
            this.playedMillis = (int)((long)this.playedMillis + (System.currentTimeMillis() - this.startTimeMillis));
        } else {
            this.startTimeMillis = System.currentTimeMillis();
        }
    }

    @Override
    public boolean onInfo(IMediaPlayer mediaPlayer, int what, int arg2) {
        // Time is added on 701 and on pause reports, and the timer restarts on 3, 704 and resume
        // reports. Time between an add and the next restart is not counted.
        switch (what) {
	        case 3:
	            this.startTimeMillis = System.currentTimeMillis();
	            // playInfo is read only when activity is set; play sets both and onRelease clears
	            // both together.
	            if(this.activity != null && this.playInfo.isNormalPlay()) {
	            	 Activity topActivity = AppContext.getTopActivity();
	            	 if(topActivity != null) {
	            		 topActivity.setRequestedOrientation(2);
	            	 }
	            }
	            break;
	        case 701:
	            this.playedMillis = (int)((long)this.playedMillis + (System.currentTimeMillis() - this.startTimeMillis));
	            break;
	        case 704:
	            this.startTimeMillis = System.currentTimeMillis();
	            break;
	    }
        return false;
    }

    @Override
    public boolean onError(IMediaPlayer mediaPlayer, int what, int extra) {
        // Resets the requested orientation of the activity saved at play time.
        if(this.activity != null) {
            this.activity.setRequestedOrientation(1);
        }

        // The position is read from GifManager's player, not this.player, using the same rule as
        // releasePlayer: within 1000 ms of the end it is saved as 0.
        BaseVideoDisplayer player = GifManager.getInstance().player;
        if(player != null) {
            long seekPosition = player.getCurrentPosition();
            // 接近结尾时不保存播放位置
            if(player.getDuration() - seekPosition < 1000L) {
                StringBuilder msg = new StringBuilder();
                msg.append("seekPosition     save      ");
                msg.append(seekPosition);
                Log.d("video_play_manager", msg.toString());
                seekPosition = 0L;
            }

            if(this.playInfo != null) {
                VideoPrefetcher.getInstance().setPrefetchSize(this.playInfo.getVideoUrl(), (int)seekPosition);
            }
        }
        FrameLayout container = this.getContainer();
        if(container != null) {
	        if(this.player != null) {
	            // The view is removed but this.player is not released here.
	            container.removeView(this.player.getView());
	        }
        }
        
        // Returning true reports the error to the player as handled.
        return true;
    }

    public final void close() {
        if(this.player != null) {
            // With a player, closing goes through its parent view. Without one, an item still
            // pending has its network request cancelled by URL and the state released directly.
            this.player.parentView.close();
        } else if(this.playInfo != null) {
            NetRequest.cancel(this.playInfo.getVideoUrl());
            this.onRelease();
        }

    }
    
    /**
     * onStart is called from onPlayStateChanged; onEnd is called when playback completes without
     * auto replay.
     */
    public interface PlayCallback {
        void onStart();
        void onEnd();
    }

}
