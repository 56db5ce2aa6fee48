/*
 * Plays the gifs and videos of a single feed card one after another inside that card's container.
 * shouldAutoPlay either rechecks the card it already holds or loads a new card's url list, rects
 * and container from the GifAutoPlayTarget, starting at sPendingIndex. playAt lays a reused
 * ImageView (for .gif urls) or a reused FrameLayout (otherwise) over the item's rect, and starts
 * it only while the item's middle lies inside the container's visible area. A finished gif or
 * video sends an EVENT_PAUSE message carrying its url to playNext, which advances until the list
 * runs out. mCurrentIndex, the two lists, mContainer and AutoPlayUtils.currentVideoKey are the
 * shared state, and reset clears them all.
 */
package com.sina.weibo.xianzhi.gifautoplay;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.autoplay.AutoPlayInfo;
import com.sina.weibo.xianzhi.sdk.autoplay.gif.AutoPlayListener;
import com.sina.weibo.xianzhi.sdk.autoplay.gif.GifAutoPlayTarget;
import com.sina.weibo.xianzhi.sdk.manager.ImageManager;
import com.sina.weibo.xianzhi.video.VideoPlayManager;
import com.sina.weibo.xianzhi.video.gif.GifPlayManager;
import com.sina.weibo.xianzhi.video.mediaplayer.MediaController;
import com.sina.weibo.xianzhi.video.model.MediaDataObject;
import com.sina.weibo.xianzhi.video.util.AutoPlayUtils;

import java.util.ArrayList;
import java.util.List;

public class GifAutoPlayController implements AutoPlayListener {
    private static final String TAG = GifAutoPlayController.class.getSimpleName();
    /**
     * Message code meaning the current item finished; msg.obj holds the finished url.
     */
    private static final int EVENT_PAUSE = 257;

    /**
     * Parallel to mGifRects: url i plays in rect i. mCurrentIndex equal to the url count marks a
     * card that has finished or has no items.
     */
    private List<String> mGifUrls = new ArrayList<String>();
    private List<Rect> mGifRects = new ArrayList<Rect>();

    private AutoPlayInfo mAutoPlayItem;
    private int mCurrentIndex;

    private ViewGroup mContainer;
    /**
     * Reused for every non-gif item of every card; it is moved between containers, never
     * recreated.
     */
    private FrameLayout mVideoContainer = new FrameLayout(AppContext.application);
    private ImageView mGifView = new ImageView(AppContext.application);

    /**
     * Start index for the next new card. shouldAutoPlay reads it once and sets it back to 0, and
     * an out-of-range value falls back to 0.
     */
    public static int sPendingIndex;
    /**
     * Uses the looper of the constructing thread. Returning false lets the Handler's own
     * handleMessage also see the message.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_PAUSE: {
                    GifAutoPlayController.this.playNext(msg.obj.toString());
                    break;
                }
            }
            return false;
        }
    });

    @Override
    public final boolean shouldAutoPlay(AutoPlayInfo item, GifAutoPlayTarget target) {
        boolean result = false;
        // Same card as the one already loaded: keep playing while the current item's middle is
        // visible; otherwise release the gif view, drop pending advances and move on with
        // playNext.
        if (mAutoPlayItem != null && TextUtils.equals(mAutoPlayItem.cardId, item.cardId)) {
            // Once every item has played, the method returns false without restarting the card.
            if (mCurrentIndex != mGifUrls.size()) {
                Rect rect = mGifRects.get(mCurrentIndex);
                String url = mGifUrls.get(mCurrentIndex);

                Rect rectContainer = new Rect();
                mContainer.getLocalVisibleRect(rectContainer);
                // rect.bottom is used as a height, so rect.top + rect.bottom / 2 is the item's
                // middle. For example, top 200 and height 300 give 350, which a visible area from
                // 100 to 600 contains, so the item keeps playing.
                if (rectContainer.top >= 0
                        && rectContainer.top <= rect.top + rect.bottom / 2
                        && rectContainer.bottom >= rect.top + rect.bottom / 2) {
                    return true;
                } else {
                    releaseGifView();
                    mHandler.removeMessages(EVENT_PAUSE);
                    result = playNext(url);
                }
            }
        } else {
            // A different card, or none yet: the previous gif view is released if an item was
            // still in progress, then all state is replaced from the new target.
            if (mCurrentIndex != mGifUrls.size()) {
                releaseGifView();
            }
            mAutoPlayItem = item;
            // Records the card now in charge of auto play; reset and playNext clear it.
            AutoPlayUtils.currentVideoKey = item.cardId;
            mHandler.removeMessages(EVENT_PAUSE);
            mGifUrls.clear();
            mGifUrls.addAll(target.getGifImageUrlList());

            mGifRects.clear();
            mGifRects.addAll(target.getGifViewRectList());
            mContainer = target.getAutoPlayContainer();
            mCurrentIndex = sPendingIndex;
            if (mCurrentIndex < 0 || mCurrentIndex >= mGifRects.size()) {
                mCurrentIndex = 0;
            }
            sPendingIndex = 0;
            // An empty url list leaves result false and plays nothing.
            if (!mGifUrls.isEmpty()) {
                result = playAt(mGifRects.get(mCurrentIndex), mGifUrls.get(mCurrentIndex));
            }
        }
        return result;
    }

    @Override
    public final void onAutoPlayReset() {
        // The gif view is released only when an item was in progress; then all state is cleared.
        if (mCurrentIndex != mGifUrls.size()) {
            releaseGifView();
        }
        reset();
    }

    /**
     * Drops pending EVENT_PAUSE messages so a late finish cannot advance a card that is gone, and
     * detaches both player views from the old container.
     */
    final void reset() {
        mCurrentIndex = 0;
        mAutoPlayItem = null;
        mGifUrls.clear();
        mGifRects.clear();
        mHandler.removeMessages(EVENT_PAUSE);
        AutoPlayUtils.currentVideoKey = null;
        if (null != mContainer) {
            mContainer.removeView(mVideoContainer);
            mContainer.removeView(mGifView);
            mContainer = null;
        }
    }

    /**
     * Places the view first, then starts loading only if the item's middle is visible. Otherwise
     * playNext skips ahead, and playNext calls playAt again, so several hidden items can be passed
     * over in one call.
     */
    private boolean playAt(Rect rect, final String url) {
        // The .gif suffix selects the ImageView path. Any other url, including an empty one, takes
        // the video path.
        if (url.endsWith(".gif")) {
            ViewGroup parentView = mContainer;
            // Both player views are detached from any parent first, because Android lets a view
            // have only one parent at a time.
            removeViews();
            mGifView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            parentView.addView(mGifView);
            layoutPlayerView(rect, false);
        } else {
            ViewGroup parentView = mContainer;
            removeViews();
            parentView.addView(mVideoContainer);
            layoutPlayerView(rect, true);
        }
        Rect rectContainer = new Rect();
        mContainer.getLocalVisibleRect(rectContainer);
        if (rectContainer.top >= 0
                && rectContainer.top <= rect.top + rect.bottom / 2
                && rectContainer.bottom >= rect.top + rect.bottom / 2) {
            if (url.endsWith(".gif")) {
                final ImageView imageView = mGifView;
                // Source data is cached on disk, and the listener returns false so Glide still
                // sets the drawable on the target. The target's second argument limits the gif to
                // one loop, which matches the delay computed from one pass over its frames.
                Glide.with(AppContext.application)
                        .load(url)
                        .dontAnimate()
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .listener(new RequestListener<String, GlideDrawable>() {

                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                                           boolean isFromMemoryCache, boolean isFirstResource) {
                                GlideDrawable drawable = resource;
                                Message msg = new Message();
                                msg.obj = url;
                                msg.what = EVENT_PAUSE;
                                // A non-animated drawable advances immediately instead of after a
                                // frame total.
                                if (drawable instanceof GifDrawable) {
                                    // play the next one after all frames of the gif have been shown
                                    GifDrawable gifDrawable = (GifDrawable) drawable;
                                    GifDecoder decoder = gifDrawable.getDecoder();
                                    // The delay is the sum of decoder.getDelay(i) over every index
                                    // below gifDrawable.getFrameCount(). Three values of 100, 100 and
                                    // 50 give 250 ms.
                                    long duration = 0;
                                    for (int i = 0; i < gifDrawable.getFrameCount(); i++) {
                                        duration += decoder.getDelay(i);
                                    }
                                    mHandler.sendMessageDelayed(msg, duration);
                                } else {
                                    mHandler.sendMessage(msg);
                                }
                                return false;
                            }
                        })
                        .into(new GlideDrawableImageViewTarget(imageView, 1));
            } else {

                FrameLayout videoContainer = mVideoContainer;
                String videoUrl = url;
                // An empty url cannot play, so it is reported as finished at once and playNext
                // moves on.
                if (TextUtils.isEmpty(videoUrl)) {
                    Message msg = new Message();
                    msg.obj = url;
                    msg.what = EVENT_PAUSE;
                    mHandler.sendMessage(msg);
                } else {
                    MediaDataObject mediaDataObject = new MediaDataObject(videoUrl, 0L,
                            MediaController.PageType.SHRINK);
                    //设置宽高比
                    int width = videoContainer.getMeasuredWidth();
                    int height = videoContainer.getMeasuredHeight();
                    // The ratio is measured width over height; for example, 640 by 360 gives about
                    // 1.78. Before the container is measured, either size is 0, and the ratio
                    // falls back to 1.
                    if (width != 0 && height != 0) {
                        mediaDataObject.mRatio = (float) width / height;
                    } else {
                        mediaDataObject.mRatio = 1f;
                    }

                    // The video runs without its controller and handles its own clicks.
                    mediaDataObject.mIsInternalConsumeClick = true;
                    mediaDataObject.mIsShowController = false;
                    GifPlayManager.getInstance().play(mediaDataObject,
                            videoContainer,
                            new GifPlayManager.PlayCallback() {
                                @Override
                                public void onStart() {
                                    reset();
                                }

                                @Override
                                public void onEnd() {
                                    // Video end goes through the same EVENT_PAUSE path as a
                                    // finished gif.
                                    Message msg = new Message();
                                    msg.obj = url;
                                    msg.what = EVENT_PAUSE;
                                    mHandler.sendMessage(msg);
                                }
                            },
                            VideoPlayManager.PlayType.AUTO,
                            false);

                }
            }
            // true means an item was started in the visible area.
            return true;
        } else {
            // Item not visible: drop any pending advance, release the gif view and try the next
            // index.
            mHandler.removeMessages(EVENT_PAUSE);
            releaseGifView();
            return playNext(url);
        }
    }

    /**
     * rect.left and rect.top give the position through setX and setY, and rect.right and
     * rect.bottom serve as width and height. A rect of (10, 200, 300, 150) gives a 300 by 150 view
     * at x 10, y 200. The casts need RelativeLayout params, as when mContainer is a
     * RelativeLayout.
     */
    private void layoutPlayerView(Rect rect, boolean isVideo) {
        if (isVideo) {
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) mVideoContainer.getLayoutParams();
            layoutParams.height = rect.bottom;
            layoutParams.width = rect.right;
            mVideoContainer.setX(rect.left);
            mVideoContainer.setY(rect.top);
            mVideoContainer.setLayoutParams(layoutParams);
        } else {
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) mGifView.getLayoutParams();
            layoutParams.height = rect.bottom;
            layoutParams.width = rect.right;
            mGifView.setX(rect.left);
            mGifView.setY(rect.top);
            mGifView.setLayoutParams(layoutParams);
        }
    }

    private boolean playNext(String url) {
        // The gif view is released only when url belongs to the current list; the index advances
        // either way.
        if (mGifUrls.contains(url)) {
            releaseGifView();
        }
        mCurrentIndex++;
        // With three urls at index 2, the index becomes 3 and the card stops. currentVideoKey is
        // cleared, both views are detached, the gif player is closed and false is returned.
        if (mCurrentIndex < mGifUrls.size()) {
            return playAt(mGifRects.get(mCurrentIndex), mGifUrls.get(mCurrentIndex));
        } else {
            AutoPlayUtils.currentVideoKey = null;
            removeViews();
            GifPlayManager.getInstance().close();
            return false;
        }
    }

    /**
     * Any current parent must be a RelativeLayout for these casts; a view without a parent is left
     * alone.
     */
    private void removeViews() {
        if (mVideoContainer.getParent() != null) {
            RelativeLayout parent = (RelativeLayout) mVideoContainer.getParent();
            parent.removeView(mVideoContainer);
        }
        if (mGifView.getParent() != null) {
            RelativeLayout parent = (RelativeLayout) mGifView.getParent();
            parent.removeView(mGifView);
        }
    }

    /**
     * Hands mGifView to ImageManager's loader to clear. The view stays in its container;
     * removeViews is what detaches it.
     */
    private void releaseGifView() {
        ImageManager imageManager = ImageManager.getInstance();
        ImageView gifView = mGifView;
        imageManager.imageLoader.clearView(gifView);
    }

    /**
     * downgradeHttps() downgrade https to http if it start with https.
     *
     * @param originalUrl - the original url.
     * @return - downgraded url.
     */
    public static String downgradeHttps(String originalUrl) {
        // Null or empty input returns an empty string. Input not starting with https is returned
        // as is; otherwise only the first https becomes http and the rest of the url is kept.
        String downgradedUrl = "";
        if (!TextUtils.isEmpty(originalUrl)) {
            if (!originalUrl.startsWith("https")) {
                return originalUrl;
            }
            downgradedUrl = originalUrl.replaceFirst("https", "http");
        }
        return downgradedUrl;
    }
}
