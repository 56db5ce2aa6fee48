/*
 * A FrameLayout that owns a GifMediaController and passes play, pause and close requests to it.
 * initMediaController creates the controller and must run before mediaControlStart, which does no
 * null check. The other methods do nothing while no controller exists.
 */
package com.sina.weibo.xianzhi.video.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FlGifParentView extends FrameLayout{

    public final static String TAG = FlGifParentView.class.getSimpleName() ;
    
    public GifMediaController mMediaController;
         
    public FlGifParentView(Context context) {  
        this(context,null);  
    }  
    public FlGifParentView(Context context, AttributeSet attrs) {  
        this(context, attrs, 0);  
    }  
      
    public FlGifParentView(Context context, AttributeSet attrs, int defStyleAttr) {  
        super(context, attrs, defStyleAttr);  
    }  
    
    /**
     * Throws a NullPointerException if initMediaController has not run.
     */
    public void mediaControlStart(){  
        mMediaController.play();  
    }  
      
    public void mediaControlShow(){  
    }  
    
    public GifMediaController initMediaController(GifMediaController.MediaControl control){
    	mMediaController = new GifMediaController();
    	mMediaController.control = control;
    	return mMediaController;
    }
    
    /**
     * The listener is dropped if the controller does not exist yet, so call this after
     * initMediaController.
     */
    public void setMediaControlListener(GifMediaController.MediaControlListener listener){
    	if(mMediaController != null)
    		mMediaController.listener = listener;
    }
    
    /**
     * Playing is toggled to paused; already paused goes on to stop, which reports the play state
     * as false; neither state does nothing.
     */
    public void pause(){
    	if(mMediaController != null){
    		if(mMediaController.control != null){
    			if(mMediaController.control.isPlaying()){
    				mMediaController.togglePlayback();
    			}else if(mMediaController.control.isPaused())
    				mMediaController.stop();
    		}
    	}
    }
    
    public void start(){
    	if(mMediaController != null){
    		mMediaController.play();
    	}
    }
    
    public void close(){
    	if(mMediaController != null){
    		mMediaController.stop();
    	}
    }
}
