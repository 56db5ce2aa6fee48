/*
 * Shows one image in a viewer page and lets the user drag it vertically to dismiss it. update sets
 * the card and loads a thumbnail into a fixed scale view. Except for type-three cards, it also
 * loads a large image into a new scale view that takes over the thumbnail's position. checkShowGif
 * then adds a GifImageView or a video GifPlayLayout for type-three cards. Moves are intercepted
 * when the content cannot scroll vertically or sits at an edge; onTouchEvent then shifts
 * viewerContainer and fades the activity background. On release it either posts a PageCloseEvent
 * or animates back, and click results go out through OnImageListener.
 */
package com.sina.weibo.xianzhi.imageviewer.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.gifautoplay.GifAutoPlayController;
import com.sina.weibo.xianzhi.imageviewer.event.PageCloseEvent;
import com.sina.weibo.xianzhi.sdk.manager.ImageManager;
import com.sina.weibo.xianzhi.sdk.imageloader.SimpleResourceCallback;
import com.sina.weibo.xianzhi.sdk.model.CardImage;
import com.sina.weibo.xianzhi.sdk.util.CustomToast;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.sdk.util.ViewUtil;
import com.sina.weibo.xianzhi.video.VideoPlayManager;
import com.sina.weibo.xianzhi.video.gif.GifPlayManager;
import com.sina.weibo.xianzhi.video.mediaplayer.MediaController;
import com.sina.weibo.xianzhi.video.model.MediaDataObject;

import java.io.File;

public class ImageViewerItemView extends RelativeLayout {

    private static final String TAG = ImageViewerItemView.class.getSimpleName();
    /**
     * Drag distance in pixels beyond which a release closes the page; also the range over which
     * the background fades.
     */
    private static final float CLOSE_PAGE_OFFSET = 250f;

    private Context context;
    private CardImage cardImage;
    /**
     * Gates the click callbacks of the thumbnail, the large image and the GIF or video views.
     */
    private boolean touchCancellable;
    private OnImageListener onImageListener;

    private RelativeLayout viewerContainer;
    private RelativeLayout imageLayout;
    private GifImageView gifImageView;
    private GifPlayLayout gifPlayLayout;

    private final int CLICK_LONG = 1;
    private final int CLICK_SINGLE = 2;

    public ImageViewerItemView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ImageViewerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public ImageViewerItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * thumbImageView and ivProgress come from the inflated layout once, while mImageView is
     * created anew for each card in update.
     */
    private void init() {
        inflate(getContext(), R.layout.ff, this);
        viewerContainer = (RelativeLayout) findViewById(R.id.l0);
        imageLayout = (RelativeLayout) findViewById(R.id.ga);
        thumbImageView = (SubsamplingScaleImageView) findViewById(R.id.ey);
        ivProgress = (ProgressBar) findViewById(R.id.jh);
    }

    /**
     * Set by the scale views' center listeners: true when the shown image sits exactly at its top
     * or bottom edge, so a vertical move there is taken by this view as a drag.
     */
    private boolean interceptMove;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting a move turns the gesture into a drag of viewerContainer handled in
        // onTouchEvent, and the children then receive a cancel. The checks run in order, so for
        // type-three cards the isTypeThree return comes before mImageView, which update does not
        // create for them, is read. cardImage must already be set by update.
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {

            if (thumbImageView.getVisibility() == View.VISIBLE) {
                // 缩略图
                if (thumbImageView.getSHeight() < ScreenUtils.getContentHeight(context)) {
                    return true;
                }
            }

            if (cardImage.isTypeThree()) {
                return true;
            }

            // GIF
            if (gifImageView != null || gifPlayLayout != null) {
                return true;
            }

            // 长图
            if (mImageView.getSHeight() < ScreenUtils.getContentHeight(context)) {
                return true;
            }

            return interceptMove;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Y of the previous move event. 0 means no move has been seen since the last reset, so the
     * next move only records a baseline.
     */
    private float lastEventY;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag never closes the page; it only springs back.
                lastEventY = 0;
                animateToOrigin();
                break;
            case MotionEvent.ACTION_UP:
                lastEventY = 0;

                // Example: a container dragged to y = 300 gives |300| > 250 and closePage(300); at
                // y = -120 it springs back.
                if (Math.abs(viewerContainer.getY()) > CLOSE_PAGE_OFFSET) {
                    closePage(viewerContainer.getY());
                } else {
                    animateToOrigin();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The first move after interception finds lastEventY at 0, so offsetY stays 0 and
                // the container does not jump by the finger's whole Y.
                float oldEventY = lastEventY;
                float nowEventY = event.getY();

                float offsetY = 0;

                if (lastEventY != 0) {
                    offsetY = nowEventY - oldEventY;
                }

                // Offsets accumulate onto the container's current Y, so the container follows the
                // finger by relative movement.
                moveImage(viewerContainer.getY() + offsetY);
                lastEventY = nowEventY;
                break;
            default:
        }
        return super.onTouchEvent(event);
    }

    public void setOnImageClickListener(OnImageListener onImageListener) {
        this.onImageListener = onImageListener;
    }

    public void setTouchCancellable(boolean touchCancellable) {
        this.touchCancellable = touchCancellable;
    }

    /**
     * 设置图片,默认先显示缩略图，再加载高清大图
     */
    public void update(CardImage cardImage) {
        // Stored first because the config methods and later touch handling read it.
        this.cardImage = cardImage;

        configThumbView();
        showThumbPic(cardImage.desUrl);

        // Clearing the layout and both GIF references drops the previous card's views, so the GIF
        // check in onInterceptTouchEvent only sees views that checkShowGif adds for this card.
        imageLayout.removeAllViews();
        gifImageView = null;
        gifPlayLayout = null;

        // Type-three cards get no large scale view; their content comes from checkShowGif.
        if (!cardImage.isTypeThree()) {
            mImageView = new SubsamplingScaleImageView(getContext());
            configScaleImageView();

            imageLayout.addView(mImageView);
            showLargePic(cardImage);
        }
    }

    private ProgressBar ivProgress;

    SubsamplingScaleImageView mImageView;
    SubsamplingScaleImageView thumbImageView;

    /**
     * 配置缩略图控件
     */
    private void configThumbView() {
        // Scale that fits the thumbnail width to the screen. A 540 px thumbnail on a 1080 px
        // screen gives 2.0, so the max scale is 4.0, and because it is narrower than the screen
        // the min scale is 2.0. Wider images keep the view's default min scale.
        float scale = (float) ScreenUtils.getScreenWidth(context) / cardImage.width;
        thumbImageView.setMaxScale(scale * 2);
        if (cardImage.width < ScreenUtils.getScreenWidth(context)) {
            thumbImageView.setMinScale(scale);
        }
        thumbImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CUSTOM);
        thumbImageView.setZoomEnabled(false);

        thumbImageView.setOnStateChangedListener(new SubsamplingScaleImageView.DefaultOnStateChangedListener() {
            @Override
            public void onCenterChanged(PointF newCenter, int origin) {
                super.onCenterChanged(newCenter, origin);

                // The first test holds when the source's top edge is at the view's top (center.y
                // times scale equals half the view height). The second holds when the bottom edge
                // is at the view's bottom. Example: view height 2000, scale 1.5, center.y 666.7
                // gives 2000. Rounding means the match must be exact to the pixel.
                if (thumbImageView.getHeight() == Math.round(newCenter.y * 2 * thumbImageView.getScale())) {
                    interceptMove = true;
                } else if (thumbImageView.getHeight() == Math.round((cardImage.height - newCenter.y) * 2 * thumbImageView.getScale())) {
                    interceptMove = true;
                } else {
                    interceptMove = false;
                }
            }
        });

        thumbImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (touchCancellable) {
                    activityAction(CLICK_SINGLE);
                }
            }
        });
    }

    /**
     * 配置大图显示控件
     */
    private void configScaleImageView() {
        LayoutParams mImageViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mImageView.setLayoutParams(mImageViewParams);

        // 最小缩放比： 屏幕宽度 / 原图宽度
        float minScale = (float) ScreenUtils.getScreenWidth(context) / cardImage.originWidth;// 宽度填满为准
        // 最大缩放比：屏幕高度 / 原图高度
        int contentHeight = ScreenUtils.getContentHeight(context);
        float fullMaxScale = (float) contentHeight / cardImage.originHeight; // 高度填满为准
        // True for landscape sources.
        boolean isPhoto = cardImage.originWidth > cardImage.originHeight;

        if (cardImage.originWidth < ScreenUtils.getScreenWidth(context)) {
            mImageView.setMinScale(minScale);
        }
        // 图片高度大于宽度时，期望屏幕宽度填满，
        // 图片高度小于宽度时，期望能显示所有全貌
        float maxScale = isPhoto ? Math.max(1f, Math.max(minScale, fullMaxScale)) : Math.max(4f, minScale);
        // Example with a 1080 px screen and 1920 px content height. A 2000×1000 source gives
        // minScale 0.54 and fullMaxScale 1.92, so the max scale is 1.92. An 800×3000 source gives
        // minScale 1.35, which is applied because 800 < 1080, and a max scale of 4.
        mImageView.setMaxScale(maxScale);
        mImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CUSTOM);
        mImageView.setDoubleTapZoomDuration(300);
        mImageView.setDoubleTapZoomScale(2);
        // This later call replaces the 2 set just before, so a double tap zooms to maxScale.
        mImageView.setDoubleTapZoomScale(maxScale);

        mImageView.setOnStateChangedListener(new SubsamplingScaleImageView.DefaultOnStateChangedListener() {
            @Override
            public void onCenterChanged(PointF newCenter, int origin) {
                super.onCenterChanged(newCenter, origin);

                // Same edge test as for the thumbnail, measured against the large source's
                // originHeight.
                if (mImageView.getHeight() == Math.round(newCenter.y * 2 * mImageView.getScale())) {
                    interceptMove = true;
                } else if (mImageView.getHeight() == Math.round((cardImage.originHeight - newCenter.y) * 2 * mImageView.getScale())) {
                    interceptMove = true;
                } else {
                    interceptMove = false;
                }
            }
        });

        mImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (touchCancellable) {
                    activityAction(CLICK_SINGLE);
                }
            }
        });

        // Unlike the click listener, the long click reports CLICK_LONG whether or not
        // touchCancellable is set.
        mImageView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                activityAction(CLICK_LONG);

                return true;
            }
        });
    }

    private void showThumbPic(String url) {
        ImageManager.getInstance().download(context, url, new SimpleResourceCallback() {
            @Override
            public boolean onResourceReady(Bitmap resource, int originWidth, int originHeight) {
                thumbImageView.setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener() {
                    @Override
                    public void onReady() {
                        // Once the bitmap is decoded, centers the thumbnail on source point (0,0)
                        // over 1 ms.
                        thumbImageView.animateCenter(new PointF(0, 0))
                                .withDuration(1)
                                .start();
                    }
                });
                // The listener is attached before setImage so that its onReady is in place when
                // decoding finishes.
                thumbImageView.setImage(ImageSource.bitmap(resource));
                return true;
            }
        });

    }

    /**
     * 显示大图
     */
    private void showLargePic(CardImage cardImage) {
        String largeUrl = cardImage.originUrl;
        // isTypeOneOrTwo cards are downloaded to a file and shown through its path; other cards go
        // through a decoded bitmap.
        if (cardImage.isTypeOneOrTwo()) {
            loadLargeImageFromFile(largeUrl);
        } else {
            loadLargeImageFromBitmap(largeUrl);
        }
    }

    private void loadLargeImageFromFile(String imageUrl) {
        ImageManager.getInstance().downloadToFile(context, imageUrl, new SimpleTarget<File>() {

            @Override
            public void onResourceReady(File resource, GlideAnimation<? super File> transition) {
                File loadFileSucceed = resource;
                mImageView.setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener() {
                    @Override
                    public void onReady() {
                        // Centers the large image where the thumbnail was being viewed, or at
                        // (0,0) if the thumbnail has no center yet. onLoadFinish then hides the
                        // thumbnail and the progress bar.
                        PointF pointF = thumbImageView.getCenter() == null ? new PointF(0, 0) : thumbImageView.getCenter();
                        mImageView.animateCenter(pointF)
                                .withDuration(1)
                                .start();
                        onLoadFinish(true);
                    }
                });
                mImageView.setImage(ImageSource.uri(loadFileSucceed.getAbsolutePath()));
            }
        });
    }

    /**
     * 从Bitmap加载图片
     */
    private void loadLargeImageFromBitmap(String imageUrl) {
        ImageManager.getInstance().download(context, imageUrl, new SimpleResourceCallback() {
            @Override
            public boolean onResourceReady(Bitmap resource, int originWidth, int originHeight) {
                mImageView.setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener() {
                    @Override
                    public void onReady() {
                        // Same hand-over from thumbnail to large image as in the file-based load.
                        PointF pointF = thumbImageView.getCenter() == null ? new PointF(0, 0) : thumbImageView.getCenter();
                        mImageView.animateCenter(pointF)
                                .withDuration(1)
                                .start();
                        onLoadFinish(true);
                    }
                });
                mImageView.setImage(ImageSource.bitmap(resource));
                return true;
            }
        });
    }

    /**
     * 检查是否需要显示GIF或视频
     */
    public void checkShowGif(CardImage cardImage) {
        // Only type-three cards show a GIF or video; a null card is ignored.
        if (cardImage == null || !cardImage.isTypeThree()) {
            return;
        }

        // The mp4 address is used when present, otherwise originUrl.
        if (!TextUtils.isEmpty(cardImage.mp4)) {
            showGif(cardImage.mp4, cardImage);
        } else {
            String gifUrl = cardImage.originUrl;
            showGif(gifUrl, cardImage);
        }
    }

    /**
     * 原图为gif时直接使用gif播放器播放
     * 原图为视频时使用视频播放器来进行播放
     */
    private void showGif(String url, CardImage cardImage) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // 如果是Gif播放，使用原Gif播放器
        if (url.endsWith(".gif")) {
            gifImageView = new GifImageView(getContext());
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            gifImageView.setLayoutParams(params);

            gifImageView.setClickable(true);
            gifImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns early when ViewUtil.isTooFrequent() reports true, before
                    // touchCancellable is checked.
                    if (ViewUtil.isTooFrequent()) {
                        return;
                    }
                    if (touchCancellable) {
                        activityAction(CLICK_SINGLE);
                    }
                }
            });
            gifImageView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (touchCancellable) {
                        activityAction(CLICK_LONG);
                    }
                    return true;
                }
            });

            imageLayout.addView(gifImageView);

            // Success and error both end in onGifLoadFinish, so the thumbnail and progress bar are
            // hidden either way.
            ImageManager.getInstance().imageLoader.displayWithListener(context, url, gifImageView, new SimpleResourceCallback() {
                @Override
                public boolean onResourceReady(Bitmap resource, int originWidth, int originHeight) {
                    onGifLoadFinish(true);
                    return false;
                }

                @Override
                public boolean onResourceError(Exception e) {
                    onGifLoadFinish(false);
                    return false;
                }
            });
        } else {
            // 如果是视频播放，使用视频播放器
            gifPlayLayout = new GifPlayLayout(getContext());

            int height;
            if (cardImage.originHeight == 0 || cardImage.originWidth == 0) {
                height = LayoutParams.MATCH_PARENT;
            } else {
                // Keeps the source aspect ratio at full screen width: 1280×720 on a 1080 px screen
                // gives 607 px. A zero dimension, or a result of 0 or below, falls back to
                // MATCH_PARENT.
                height = (int) ((float) cardImage.originHeight / cardImage.originWidth
                        * ScreenUtils.getScreenWidth(context));
                height = height <= 0 ? LayoutParams.MATCH_PARENT : height;
            }

            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, height);
            gifPlayLayout.setLayoutParams(params);

            gifPlayLayout.setClickable(true);
            gifPlayLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ViewUtil.isTooFrequent()) {
                        return;
                    }
                    if (touchCancellable) {
                        activityAction(CLICK_SINGLE);
                    }
                }
            });
            gifPlayLayout.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (touchCancellable) {
                        activityAction(CLICK_LONG);
                    }
                    return true;
                }
            });
            imageLayout.addView(gifPlayLayout);
            // Playback starts only when GifAutoPlayController.downgradeHttps returns a non-empty
            // URL. Otherwise the layout stays empty and the thumbnail stays visible.
            String downgradeUrl = GifAutoPlayController.downgradeHttps(url);
            if (!TextUtils.isEmpty(downgradeUrl)) {
                MediaDataObject mediaDataObject = new MediaDataObject(downgradeUrl, 0L,
                        MediaController.PageType.SHRINK);
                mediaDataObject.mIsInternalConsumeClick = true;
                mediaDataObject.mIsShowController = false;
                // When playback starts, onLoadFinish hides the thumbnail and the progress bar; the
                // end callback does nothing.
                GifPlayManager.getInstance().play(mediaDataObject, gifPlayLayout, new GifPlayManager.PlayCallback() {
                    @Override
                    public void onStart() {
                        onLoadFinish(true);
                    }

                    @Override
                    public void onEnd() {

                    }
                }, VideoPlayManager.PlayType.AUTO, Boolean.valueOf(true));
            }
        }

    }

    /**
     * 一般情况加载成功后调用，
     * 特殊情况如：GIF加载之前会显示原图
     */
    final void onLoadFinish(boolean isSucceed) {
        // isSucceed is not read, so failure and success both hide the progress bar and the
        // thumbnail.
        ivProgress.setVisibility(View.GONE);
        thumbImageView.setVisibility(View.GONE);
    }

    /**
     * 特殊：GIF加载成功
     */
    private void onGifLoadFinish(boolean isSucceed) {
        onLoadFinish(isSucceed);
        // 加载成功，展示帮助文案
        if (isSucceed) {
            // The long-press hint toast shows only while the stored flag is false. Setting the
            // flag to true and applying the change keeps the toast from showing again.
            if (!(Boolean) ManagerProvider.getPrimaryManager().isGifLongPressGuideShowed.value) {
                CustomToast.showTextToast(context, ResourceUtil.getString2(R.string.dn));
                ManagerProvider.getPrimaryManager().isGifLongPressGuideShowed.set(true).applyChanges();
            }
        }
    }

    /**
     * Activity相关行为反馈
     */
    private void activityAction(int action) {
        // Without a listener the action is dropped; action values other than the two constants are
        // ignored.
        if (onImageListener != null) {
            if (action == CLICK_SINGLE) {
                onImageListener.onImageClick();
            } else if (action == CLICK_LONG) {
                onImageListener.onImageLongClick();
            }
        }
    }

    private void moveImage(float newY) {
        viewerContainer.setY(newY);

        // 设置背景色
        float f = CLOSE_PAGE_OFFSET - Math.abs(newY);
        // Opacity falls linearly from full at y = 0 down to a floor of 0.2. For example, y = 100
        // gives 150 / 250 = 0.6, or alpha 153. Any |y| of 200 or more gives 0.2, or alpha 51.
        f = f < 0 ? 0 : f;
        float alpha = f / CLOSE_PAGE_OFFSET;
        alpha = alpha < 0.2 ? (float) 0.2 : alpha;
        // The context must be an Activity because the colour is set on its content view.
        // onImageMove fires on every call, including each animation frame.
        int resColor = ResourceUtil.getColor2(R.color.a);
        int color = ResourceUtil.withAlpha(resColor, (int) (alpha * 255));
        ((Activity) context).findViewById(android.R.id.content).setBackgroundColor(color);

        if (onImageListener != null) {
            onImageListener.onImageMove();
        }
    }

    private void animateToOrigin() {
        // Springs the container from its current Y back to 0 over 200 ms. Each frame goes through
        // moveImage so the background fades back in, and onImageRelease fires once the animation
        // ends.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(viewerContainer.getY(), 0);
        valueAnimator.setDuration(200);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float newY = (float) animation.getAnimatedValue();
                moveImage(newY);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (onImageListener != null) {
                    onImageListener.onImageRelease();
                }
            }
        });
        valueAnimator.start();
    }

    private void closePage(float newY) {
        // Makes the background fully transparent. The page is neither moved nor closed here; only
        // the event is posted.
        int color = ResourceUtil.withAlpha(ResourceUtil.getColor2(R.color.a), 0);
        ((Activity) context).findViewById(android.R.id.content).setBackgroundColor(color);

        PageCloseEvent event = new PageCloseEvent();
        // A downward drag (positive Y) gives direction 1 and an upward drag gives -1, matching
        // PageCloseEvent's convention.
        if (newY > 0) {
            event.direction = 1;
        } else {
            event.direction = -1;
        }
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
    }

    /**
     * Callbacks raised for a tap, a long press, each drag step and the end of a spring-back.
     */
    public interface OnImageListener {

        void onImageClick();

        void onImageLongClick();

        void onImageMove();

        void onImageRelease();
    }
}
