/*
 * Base for a video view that ties a displayer to player events. The "2" callbacks from
 * GifManager.PlayerEventListener update a buffering flag and forward to listeners installed by the
 * setters. releasePlayer and pausePlayback both move the video's cache entry to finished, notify
 * the prefetcher, and save the playback position through setPrefetchSize. releasePlayer then stops
 * and frees the media player, clears the displayer and calls onRelease. pausePlayback leaves the
 * player alive and calls onDetach. Subclasses supply videoPlayer, container and textureView.
 */
package com.sina.weibo.xianzhi.video.gif;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.sina.weibo.xianzhi.video.cache.MediaCacheManagerModelManager;
import com.sina.weibo.xianzhi.video.cache.VideoPrefetcher;
import com.sina.weibo.xianzhi.video.cache.store.CacheEntry;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * TextureView exists from API level 14, so this class needs at least that level.
 */
@TargetApi(14)
public abstract class BaseVideoView implements TextureView.SurfaceTextureListener, GifManager.PlayerEventListener{
	
    protected final String logTag = BaseVideoView.class.getSimpleName();
    protected BaseVideoDisplayer videoPlayer;
    // 播放器所属的容器
    protected ViewGroup container;
    protected Context context;
    protected GifMediaController.PlaybackCallback controlCallback;
    
    /**
     * Starts true and is switched by the buffering start and end reports in onInfo2.
     */
    protected boolean buffering =  true;
    protected long seekPosition = 0;
    protected boolean autoRestart = true;
	protected IMediaPlayer.OnCompletionListener completionListener;
	protected GifMediaController.MediaControlListener mediaControlListener;
	protected IMediaPlayer.OnInfoListener infoListener;
	protected IMediaPlayer.OnErrorListener errorListener;
	protected IMediaPlayer.OnPreparedListener preparedListener;
	protected IMediaPlayer.OnBufferingUpdateListener bufferingListener;
	
    protected TextureView textureView; 
    
    public final View getView(){
    	return container;
    }
    
    /**
     * Returns 0 when there is no displayer or no media player yet.
     */
    public final long getCurrentPosition(){
    	long ret = 0;
    	if(videoPlayer != null && videoPlayer.mediaPlayer != null)
    		ret = videoPlayer.mediaPlayer.getCurrentPosition();
    	return ret;
    }
    
    /**
     * 释放播放器，保存缓存状态和播放位置
     */
    public final void releasePlayer(boolean needCached){

    	if(videoPlayer != null){
    		BaseVideoDisplayer player = videoPlayer;
    		// The entry is found by the displayer's videoKey; if present, it is marked 1 and moved
    		// into the store's finished list.
    		CacheEntry entry = MediaCacheManagerModelManager.getStore(false).getEntry(player.videoKey);
    		if(entry != null){
    			entry.state = 1;
    			MediaCacheManagerModelManager.getStore(false).updateEntryState(entry, 1);
    			VideoPrefetcher.getInstance();
    			VideoPrefetcher.notifyBackToBackground();
    		}
    		if(player.mediaPlayer != null){
    			long currentPosition = player.mediaPlayer.getCurrentPosition();
    			// 接近结尾时不保存播放位置
    			if(player.mediaPlayer.getDuration() - currentPosition < 1000L){
    				Log.d(BaseVideoDisplayer.TAG, "seekPosition     save      " + currentPosition);
    				currentPosition = 0L;
    			}
    			// Without caching the saved position is always 0, whatever the position was.
    			if(!needCached){
    				currentPosition = 0L;
    			}
    			if(!TextUtils.isEmpty(player.videoUrl)){
    				// The position in milliseconds is handed to the prefetcher keyed by URL and
    				// narrowed to int.
    				VideoPrefetcher.getInstance().setPrefetchSize(player.videoUrl, (int) currentPosition);
    			}
    		}
    		if(player.mediaPlayer != null){
    			// The player is muted, stopped, released and then dropped, so no later call
    			// reaches a released player; both state fields return to 0.
    			player.setVolume(0.0F);
    			player.mediaPlayer.stop();
    			player.mediaPlayer.release();
    			player.mediaPlayer = null;
    			player.playState = 0;
    			player.targetState = 0;
    		}
    		// The URL, key, media data and cache info are cleared so the displayer no longer
    		// refers to this video.
    		player.videoUrl = "";
    		player.videoKey = "";
    		player.mediaData = null;
    		player.cacheInfo = null;
    	}
    	seekPosition = 0;
        // controlCallback is notified last, after the player is gone.
        if(controlCallback != null){  
            controlCallback.onRelease();
        }
        
    }
    
    /** 
     * 保存缓存状态和播放位置，并通知播放器从容器中解除
     */  
    public final void pausePlayback(){  
    	// Same saving steps as releasePlayer, but the player keeps running resources, the position
    	// is kept whatever the caching choice, and onDetach is sent instead of onRelease.
    	if(videoPlayer != null){
    		BaseVideoDisplayer player = videoPlayer;
    		CacheEntry entry = MediaCacheManagerModelManager.getStore(false).getEntry(player.videoKey);
    		if(entry != null){
    			entry.state = 1;
    			MediaCacheManagerModelManager.getStore(false).updateEntryState(entry, 1);
    			VideoPrefetcher.getInstance();
    			VideoPrefetcher.notifyBackToBackground();
    		}
    		if(player.mediaPlayer != null){
    			long currentPosition = player.mediaPlayer.getCurrentPosition();
    			if(player.mediaPlayer.getDuration() - currentPosition < 1000L){
    				Log.d(BaseVideoDisplayer.TAG, "seekPosition     save      " + currentPosition);
    				currentPosition = 0L;
    			}
    			if(!TextUtils.isEmpty(player.videoUrl)){
    				VideoPrefetcher.getInstance().setPrefetchSize(player.videoUrl, (int) currentPosition);
    			}
    		}
    	}
        if(controlCallback != null){  
            controlCallback.onDetach();  
        }
    }
    

    
    /** 
     * 强制释放播放器，不一定是播放结束 可能是交互或其他临时释放
     */  
    public void onPlaybackEnd() {}
    

	@Override
	public final void onPrepared2(IMediaPlayer mp) {
		if(preparedListener != null)
    		preparedListener.onPrepared(mp);
	}

	@Override
	public final void onInfo2(IMediaPlayer mp, int what, int extra) {
		// The numeric code is logged as is unless it is a buffering start or end, which get names.
		String bufferingType  = String.valueOf(what);
        switch (what) {  
        case IMediaPlayer.MEDIA_INFO_BUFFERING_START: {  
        	bufferingType = "MEDIA_INFO_BUFFERING_START";
            buffering = true;  
            break;  
        }  
        case IMediaPlayer.MEDIA_INFO_BUFFERING_END: {  
        	bufferingType = "MEDIA_INFO_BUFFERING_END";
            buffering = false;  
            break;  
        }
        }
        
        new StringBuilder("onInfo bufferingType = ").append(bufferingType).append(", arg1 = ").append(extra);
        // The listener gets every info report, not only the buffering ones.
        if(infoListener != null)
    		infoListener.onInfo(mp, what, extra);
	}
	
	@Override
	public final void onBufferingUpdate2(IMediaPlayer mp, int percent) {
		if(bufferingListener != null)
			bufferingListener.onBufferingUpdate(mp, percent);
	}
	
	@Override
	public final void onError2(IMediaPlayer mp, int what, int extra, String msg){

		new StringBuilder("onError arg0 = ").append(what).append(", arg1 = ").append(extra).append(", arg2 = ").append(msg);
		if(errorListener != null)
    		errorListener.onError(mp, what, extra);
	}
	
	/**
     * 当前播放视频结束时的回调
     */
	@Override
    public void onCompletion2(IMediaPlayer arg0, boolean autoLoop) {
		if(completionListener != null)
			completionListener.onCompletion(arg0);
	}
	
	@Override
	public void onVideoSizeChanged(IMediaPlayer arg0, int arg1, int arg2,
			int arg3, int arg4) {
		new StringBuilder("onSizeChangedListener arg1 = ").append(arg1).append(", arg2 = ").append(arg2)
				.append(", arg3 = , arg4 = ").append(arg4);
	}
	
	
	@Override  
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int w, int h) {
		new StringBuilder("onSurfaceTextureAvailable width = ").append(w).append(", height = ").append(h);
	}
	
	@Override  
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int w, int h) {
		new StringBuilder("onSurfaceTextureSizeChanged width = ").append(w).append(", height = ").append(h);
	}
	
	@Override  
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// Returning true lets the TextureView release the SurfaceTexture itself.
		return true;
	}
	
	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
	
	/**
	 * The setters only store the listener; the "2" callbacks above read these fields when events
	 * arrive, so a listener set later misses earlier events.
	 */
	public final void setControlCallback(GifMediaController.PlaybackCallback callback){
		this.controlCallback = callback;
	}
	
	public final void setCompletionListener(IMediaPlayer.OnCompletionListener listener)
	{
		completionListener = listener;
	}
	
	public final void setMediaControlListener(GifMediaController.MediaControlListener listener)
	{
		mediaControlListener = listener;
	}

   
	public final void setInfoListener(IMediaPlayer.OnInfoListener listener)
	{
		infoListener = listener;
	}
	
	public final void setErrorListener(IMediaPlayer.OnErrorListener listener)
	{
		errorListener = listener;
	}
	
	public final void setPreparedListener(IMediaPlayer.OnPreparedListener listener){
		preparedListener = listener;
	}
	
	public final BaseVideoDisplayer getVideoPlayer(){
		return videoPlayer;
	}
}
