/*
 * Hosts a MediaController over a video and turns touches into tap callbacks and horizontal
 * seeking. initMediaController inflates the controller, wires it to the player engine and the
 * video data, and adds it full size; most other public methods forward to it. Touches reach the
 * GestureDetector only while a controller exists and is not in shrink page mode. onDown records
 * the start position, each horizontal scroll recomputes a clamped target that moves the progress
 * bar and updates a toast, and the real seek runs once, in onTouchEvent on finger up or cancel.
 * The video duration is fetched lazily and cached.
 */
package com.sina.weibo.xianzhi.video.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.model.MBlogCardInfo;
import com.sina.weibo.xianzhi.sdk.util.CustomToast;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.sdk.util.TimeUtils;
import com.sina.weibo.xianzhi.video.ResourceIds;
import com.sina.weibo.xianzhi.video.mediaplayer.MediaController;
import com.sina.weibo.xianzhi.video.model.MediaDataObject;

public class FlVideoParentView extends FrameLayout {

    public static final String TAG = "FlVideoParentView";

    /**
     * Null until initMediaController runs; the wrappers without a null check need that call first.
     */
    public MediaController mMediaController;

    private GestureDetector gestureDetector;
    private CustomToast seekToast;
    /**
     * Playback position read in onDown; every scroll step of one gesture measures from this fixed
     * base.
     */
    private long lastPosition;
    /**
     * Cached by getDuration; 0 means not yet known.
     */
    private long duration;
    /**
     * Clamped seek target from the latest horizontal scroll, applied on finger up or cancel.
     */
    private long curPosition;

    private OnVideoClickListener onVideoClickListener;

    public interface OnVideoClickListener {
        void onSingleTap();

        void onDoubleTap2();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // seekToast is non-null only after a horizontal scroll has shown it, so it marks a pending
        // seek; the player seeks once, when the finger lifts or the gesture is cancelled.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (seekToast != null) {
                seekToast.cancel();
                seekToast = null;
                mMediaController.seekToProgress(curPosition);
            }
        }
        // In shrink page mode, or with no controller, gestures are ignored and the default view
        // handling runs instead.
        if (mMediaController != null && !mMediaController.isShrinkPageType() && gestureDetector != null) {
            // Runs after the pending seek above, so a seek from the previous scroll is applied
            // before the detector sees the up event.
            return gestureDetector.onTouchEvent(event);
        } else {
            return super.onTouchEvent(event);
        }
    }

    public FlVideoParentView(Context context) {
        this(context, null);
    }

    public FlVideoParentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlVideoParentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The detector is built with the current top activity rather than this view's own context.
        Activity topActivity = AppContext.getTopActivity();
        gestureDetector = new GestureDetector(topActivity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onVideoClickListener != null) {
                    onVideoClickListener.onSingleTap();
                }
                // Returning true marks the tap as handled whether or not a listener is set.
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (onVideoClickListener != null) {
                    onVideoClickListener.onDoubleTap2();
                }
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown is what lets the detector go on to report scrolls and
                // taps for this gesture.
                lastPosition = mMediaController.getCurrentDuration();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                new StringBuilder("onFling velocityX is ").append(velocityX).append(" velocityY is ").append(velocityY);
                return super.onFling(e1, e2, velocityX, velocityY);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                    float distanceX, float distanceY) {
                new StringBuilder("onScroll distanceX is ").append(distanceX).append(" distanceY is ").append(distanceY);

                // Offsets run from the gesture's first event, not from the previous step, so the
                // target is absolute for the whole swipe.
                float deltY = e2.getY() - e1.getY();
                float deltX = e2.getX() - e1.getX();
                new StringBuilder("onScroll deltX is ").append(deltX).append(" deltY is ").append(deltY);

                boolean isHorScroll;
                // The larger of the two offsets decides the direction; a tie counts as vertical.
                if (Math.abs(deltX) > Math.abs(deltY)) {
                    isHorScroll = true;
                    // A swipe across the full screen width seeks through the whole video
                    long seekTime = (long) (deltX / ScreenUtils.getScreenWidth(getContext()) * getDuration());
                    int icon;
                    if (deltX > 0) {
                        icon = ResourceIds.DrawableRes.video_fastforward_icon;
                    } else {
                        icon = ResourceIds.DrawableRes.video_back_icon;
                    }

                    // Continuing the example, a base of 100000 gives 250000; the result is then
                    // clamped to the range 0 to the duration.
                    curPosition = seekTime + lastPosition;
                    if (curPosition > getDuration()) {
                        curPosition = getDuration();
                    } else if (curPosition < 0) {
                        curPosition = 0;
                    }
                    if (mMediaController != null) {
                        // Progress updates are stopped so the timer does not overwrite the bar
                        // while the finger drags it.
                        mMediaController.removeUpdateProgress();
                        mMediaController.moveProgress(curPosition);
                    }
                    showSeekToast(icon, TimeUtils.formatDuration(curPosition) + "/" + TimeUtils.formatDuration(getDuration()));

                } else {
                    isHorScroll = false;
                }

                // A horizontal scroll is always consumed; a vertical one falls back to the default
                // listener result.
                return isHorScroll || super.onScroll(e1, e2, distanceX, distanceY);
            }
        });
    }

    private long getDuration() {
        // Re-queried on each call while it stays 0, so a duration that is not ready yet is picked
        // up later.
        if (duration == 0 && mMediaController != null) {
            duration = mMediaController.getDuration();
        }
        return duration;
    }

    public void setOnVideoClickListener(OnVideoClickListener onVideoClickListener) {
        this.onVideoClickListener = onVideoClickListener;
    }

    public void showOrHideMediaController(boolean show, boolean animation) {
        mMediaController.showOrHide(show, animation);
    }


    public void mediaControlStart() {
        mMediaController.start();
    }

    public void mediaControlShow() {
        mMediaController.show();
    }

    public MediaController initMediaController(MediaController.PlayerControl mEngine
            , MediaDataObject mediaDataObject, MBlogCardInfo mBlogCardInfo) {
        // Inflated without a parent, then attached to this view below with MATCH_PARENT in both
        // directions, so it covers the whole frame.
        mMediaController = (MediaController) View.inflate(AppContext.application, ResourceIds.LayoutRes.media_control, null);
        mMediaController.setMediaDataObject(mediaDataObject);
        mMediaController.setmBlogCardInfo(mBlogCardInfo);
        mMediaController.setMediaPlayer(mEngine);
        // Makes this view the anchor the controller positions itself against.
        mMediaController.setAnchorView(this);
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mMediaController, frameParams);
        return mMediaController;
    }


    public void setMediaControlListener(MediaController.MediaControl mediaControlListener) {
        if (null != mMediaController) {
            mMediaController.setMediaControl(mediaControlListener);
        }
    }

    public void pause() {
        if (null != mMediaController) {
            mMediaController.pause();
        }
    }

    public void start() {
        if (null != mMediaController) {
            mMediaController.start();
        }
    }

    public void updateVideoWeiboInfo(MBlogCardInfo videoWeiboInfo) {
        if (null != mMediaController) {
            mMediaController.updateVideoWeiboInfo(videoWeiboInfo);
        }
    }

    public void close() {
        if (null != mMediaController) {
            mMediaController.close();
        }
    }


    /**
     * 退出全屏。
     */
    public boolean exitFullScreen() {
        // Reports false when no controller is set.
        return mMediaController != null ? mMediaController.exitFullScreen() : false;
    }

    /**
     * 进入全屏。
     */
    public boolean enterFullScreen() {
        return mMediaController != null ? mMediaController.enterFullScreen() : false;
    }

    public void onVideoClick() {
        if (mMediaController != null) {
            // Hides the controller with animation; it does not toggle it.
            mMediaController.showOrHide(false, true);
        }
    }

    public void release() {
        if (mMediaController != null) {
            mMediaController.release();
        }
    }

    //只隐藏controller
    public void hideControl() {
        mMediaController.hide(0);
    }

    public void showMediaController() {
        if (null != mMediaController) {
            mMediaController.show();
        }
    }

    /**
     * Reuses one toast for the whole gesture, changing only its icon and text on each scroll step.
     */
    private void showSeekToast(int icon, String toastTxt) {
        if (seekToast == null) {
            // A duration of Integer.MAX_VALUE keeps the toast up until onTouchEvent cancels it on
            // ACTION_UP or ACTION_CANCEL. The icon given here is replaced on the next line.
            seekToast = CustomToast.createImageToast(getContext(),
                    ResourceIds.DrawableRes.video_fastforward_icon, toastTxt, Integer.MAX_VALUE);
        }
        seekToast.icon.setImageResource(icon);
        seekToast.setText(toastTxt);
        seekToast.show();
    }
}
