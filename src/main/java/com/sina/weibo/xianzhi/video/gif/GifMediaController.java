/*
 * Sits between a MediaControl player and a MediaControlListener: play and pause requests go to the
 * control, and each change is reported to the listener. FlGifParentView sets both package-level
 * fields.
 */
package com.sina.weibo.xianzhi.video.gif;

/**
 * Media controller
 */
public final class GifMediaController {

    // 实际的播放器
    MediaControl control;
    // 播放器对外提供的状态变化监听
    MediaControlListener listener;

    /**
     * 播放、暂停切换
     */
    final void togglePlayback(){
        // The listener is called without a null check, so it must be set whenever control is.
        if(control != null){
            if(control.isPlaying()){
                control.pause();
                listener.onPauseStateChanged(true);
            }else{
                control.play();
                listener.onPauseStateChanged(false);
            }
        }
    }

    /**
     * 播放
     */
    public final void play(){
        if(control != null){
            if(!control.isPlaying()){
                // Toggles only when not playing, so play never pauses.
                togglePlayback();
            }
        }
    }
    
    /**
     * 停止播放
     */
    public final void stop(){
        if(control != null){
            // Stop does not touch the control; it only reports false to the listener.
            listener.onPlayStateChanged(false);
        }
    }

    /**
     * 播放器状态变化监听
     */
	public interface MediaControlListener{
		void onPlayStateChanged(boolean flag);
		void onPauseStateChanged(boolean isPlaying);
	}
    
    /**
     * 播放相关的回调接口，由播放器的显示对象实现
     */
    public interface PlaybackCallback {  
        // 播放器结束  
        void onRelease();  
        // 播放器对象从容器中解除  
    	void onDetach();  
    }

    /**
     * 媒体播放控制接口。播放器对象应该实现这个接口。
     */
	public interface MediaControl {
		void play();
		void pause();
		boolean isPlaying();
		boolean isPaused();
	}
    
}
