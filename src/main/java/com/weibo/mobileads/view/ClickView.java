/*
 * Builds a transparent full-size overlay holding an ad's tappable regions. For each click rect it
 * adds a full-width strip whose top and height are percentages of availableHeight. Each strip
 * holds a button image whose size comes from a percentage width and an aspect ratio, shrunk to fit
 * the screen. Images load asynchronously from the local cache, switch to a pressed image on touch
 * down and back on release. All strips share one set of gesture fields, so a drag beyond 30 px
 * cancels a tap and the listener fires at most once per view.
 */
package com.weibo.mobileads.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.weibo.mobileads.model.AdInfo;
import com.weibo.mobileads.util.AdImageLoader;
import com.weibo.mobileads.util.AdUtil;
import com.weibo.mobileads.util.DeviceUtil;

public class ClickView extends RelativeLayout {

    private AdInfo adInfo = null;
    private DisplayMetrics displayMetrics;
    private FlashAdClickListener clickListener = null;

    /**
     * Latest move position. It is compared with the down position to decide whether the gesture
     * has become a drag.
     */
    private float touchX;
    private float touchY;
    private float touchDownX;
    private float touchDownY;
    /**
     * Shared by both listeners of every area, so only one gesture is tracked across the whole
     * view.
     */
    private boolean hasMoved = false;
    /**
     * Set by the first accepted tap and never cleared here. After that, every touch is consumed
     * without effect.
     */
    private boolean clicked = false;

    /**
     * Scratch size of the image currently being added. Each addClickArea call overwrites it before
     * setMiddle reads it.
     */
    private int adWidth;
    private int adHeight;
    private int screenWidth;
    private int screenHeight;

    /**
     * Display height, minus the status bar when not full screen. Every vertical percentage of a
     * click rect is taken of this value.
     */
    private int availableHeight;
    /**
     * Defaults to true, so the XML constructor measures against the whole display height.
     */
    private boolean fullScreen = true;

    public ClickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public ClickView(Context context, boolean fullScreen) {
        super(context);
        // Must be assigned before initLayout, because initLayout reads it to compute
        // availableHeight.
        this.fullScreen = fullScreen;
        initLayout();
    }

    public ClickView(Context context, AdInfo ad, boolean fullScreen) {
        this(context, fullScreen);
        this.adInfo = ad;
        if (this.adInfo != null && this.adInfo.clickRects != null) {
            try {
                // Areas are added in list order. A throwable stops the loop but keeps the areas
                // already added.
                int len = this.adInfo.clickRects.size();
                for (int i = 0; i < len; i++) {
                    AdInfo.ClickRect clickRect = this.adInfo.clickRects.get(i);
                    addClickArea(clickRect, i);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    private void initLayout() {
        LayoutParams viewlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.setLayoutParams(viewlp);
        this.setBackgroundColor(Color.TRANSPARENT);

        displayMetrics = DeviceUtil.getDisplayMetrics2(getContext());

        if (!fullScreen) {
            availableHeight = displayMetrics.heightPixels - AdUtil.getStatusBarHeight(getContext());
        } else {
            availableHeight = displayMetrics.heightPixels;
        }

        // 得到手机屏幕的大小
        screenWidth = displayMetrics.widthPixels;
        // Fitting uses availableHeight, so in non-full-screen mode images are kept clear of the
        // status bar height.
        screenHeight = availableHeight;
    }

    private void setMiddle(FixedSizeImageView imageView) {
        if (adWidth > 0 && adHeight > 0) {
            fitToScreen(imageView);
        }
    }

    /**
     * Scales the image down to fit the screen while keeping its ratio, and never scales it up.
     * Example on a 1080x1920 screen: 1440x800 becomes 1080x600; 600x2400 becomes 480x1920. Integer
     * division truncates.
     */
    private void fitToScreen(FixedSizeImageView imageView) {
        int finalAdWidth;
        int finalAdHeight;

        if (adWidth > screenWidth) {
            int adDrawableHeight = adHeight * screenWidth / adWidth;
            if (adDrawableHeight <= screenHeight) {
                // 根据屏幕宽度填满屏幕
                finalAdWidth = screenWidth;
                finalAdHeight = adHeight * screenWidth / adWidth;
            } else {
                // 根据屏幕高度填满屏幕
                finalAdWidth = adWidth * screenHeight / adHeight;
                finalAdHeight = screenHeight;
            }
        } else {
            if (adHeight > screenHeight) {
                // 根据屏幕高度填满屏幕
                finalAdWidth = adWidth * screenHeight / adHeight;
                finalAdHeight = screenHeight;
            } else {
                // 保持原始大小
                finalAdWidth = adWidth;
                finalAdHeight = adHeight;
            }
        }

        // The size takes effect at the next measure pass, in FixedSizeImageView.onMeasure.
        imageView.setFixedSize(finalAdWidth, finalAdHeight);
    }


    public void setOnFlashAdClickListener(FlashAdClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface FlashAdClickListener {
        void onFlashAdClick(AdInfo.ClickRect clickRect);
    }

    public void addClickArea(final AdInfo.ClickRect clickRect, int id) {
        if (clickRect == null) return;

        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        // The strip height is the rect's vertical span taken as a percentage and rounded by adding
        // 0.5. Example: top 80 and bottom 95 on 1800 px gives 270 px high with a 1440 px top
        // margin.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                (int) (availableHeight * ((clickRect.clickRectBottom - clickRect.clickRectTop) / 100.0) + 0.5));
        layoutParams.topMargin = (int) (availableHeight * (clickRect.clickRectTop / 100.0) + 0.5);

        final FixedSizeImageView imageView = new FixedSizeImageView(getContext());
        // The close URL tags the image as a skip button. Every other URL counts as a common click.
        if ("wbad://closead".equals(clickRect.clickUrl)) {
            imageView.setContentDescription("click_ad_skip");
            imageView.setTag(AdInfo.ClickType.SKIP);
        } else {
            imageView.setContentDescription("click_ad_common");
            imageView.setTag(AdInfo.ClickType.COMMON);
        }

        // 计算图片自己的宽度
        adWidth = (int) (displayMetrics.widthPixels * ((clickRect.btnRectRight - clickRect.btnRectLeft) / 100.0) + 0.5);

        // 图片整个背景比例是100%那么不需要计算图片自己的高度
        if ((clickRect.btnRectRight - clickRect.btnRectLeft) >= 100) {
            adHeight = (int) (availableHeight * ((clickRect.clickRectBottom - clickRect.clickRectTop) / 100.0) + 0.5);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        } else if (clickRect.btnImageWidth > 0 && clickRect.btnImageHeight > 0) {
            // 善意的判断，不以除0的方式来扼杀应用的生存权
            adHeight = (int) ((float) (clickRect.btnImageHeight * 1.0f / clickRect.btnImageWidth) * adWidth + 0.5f);
        } else {
            // 用当前屏幕已有的比例
            adHeight = (int) ((float) (displayMetrics.widthPixels * 1.0f / availableHeight) * adWidth + 0.5f);
        }
        // If either dimension rounds to zero, no fixed size is set and the image measures
        // normally.
        setMiddle(imageView);

        // The left margin is a percentage of the full display width, the same base used for
        // adWidth.
        int leftMargin = (int) (displayMetrics.widthPixels * (clickRect.btnRectLeft / 100.0) + 0.5);

        ImageLoadTask loadTask = new ImageLoadTask(imageView, clickRect.imageNormalUrl);
        loadTask.execute();

        if (DeviceUtil.isSdkAtLeast(5)) {
            try {
                String url = AdUtil.getCacheFileUrl(clickRect.imageNormalUrl);
                // Sets the cached file as the background right away, so something shows before the
                // async load finishes. An OutOfMemoryError is swallowed and the async load fills
                // the image instead.
                imageView.setBackgroundDrawable(new BitmapDrawable(getResources(), url));
            } catch (OutOfMemoryError e) {
                // 如果加载时OOM，那么就走图片加载
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A strip ending at the ad's bottom edge pins its image to the strip bottom. Any other
        // strip centres it vertically.
        if (clickRect.clickRectBottom == adInfo.bottomEdge) {
            imageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            imageLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        }

        imageLayoutParams.leftMargin = leftMargin;
        relativeLayout.addView(imageView, imageLayoutParams);
        // Returning true on DOWN keeps the strip receiving the later MOVE and UP events of that
        // gesture.
        relativeLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 已点击过则不再处理
                if (clicked) return true;
                switch (event.getAction()) {
                    // 按下
                    case MotionEvent.ACTION_DOWN:
                        hasMoved = false;
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                        if (!TextUtils.isEmpty(clickRect.clickedFileName)) {
                            // Shows the pressed image for the duration of the press.
                            ImageLoadTask loadTask = new ImageLoadTask(imageView, clickRect.clickedImageUrl);
                            loadTask.execute();
                        }
                        break;
                    // 移动
                    case MotionEvent.ACTION_MOVE:
                        if (!hasMoved) {
                            touchX = event.getX();
                            touchY = event.getY();
                            // More than 30 px on either axis marks the gesture as a drag, and it
                            // stays a drag until the next DOWN.
                            if (Math.abs(touchX - touchDownX) > 30 || Math.abs(touchY - touchDownY) > 30) {
                                hasMoved = true;
                            }
                        }
                        break;
                    // 离开
                    case MotionEvent.ACTION_UP:
                        ImageLoadTask loadTask = new ImageLoadTask(imageView, clickRect.imageNormalUrl);
                        // The normal image is restored on release whether or not the gesture
                        // counted as a tap.
                        loadTask.execute();
                        if (!hasMoved) {
                            clicked = true;
                            clickListener.onFlashAdClick(clickRect);
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        // The image consumes touches inside its own bounds, so the strip's listener never sees
        // them. That is why the same logic is repeated here.
        imageView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 已点击过则不再处理
                if (clicked) return true;
                switch (event.getAction()) {
                    // 按下
                    case MotionEvent.ACTION_DOWN:
                        hasMoved = false;
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                        if (!TextUtils.isEmpty(clickRect.clickedFileName)) {
                            ImageLoadTask loadTask = new ImageLoadTask(imageView, clickRect.clickedImageUrl);
                            loadTask.execute();
                        }
                        break;
                    // 移动
                    case MotionEvent.ACTION_MOVE:
                        if (!hasMoved) {
                            touchX = event.getX();
                            touchY = event.getY();
                            if (Math.abs(touchX - touchDownX) > 30 || Math.abs(touchY - touchDownY) > 30) {
                                hasMoved = true;
                            }
                        }
                        break;
                    // 离开
                    case MotionEvent.ACTION_UP:
                        ImageLoadTask loadTask = new ImageLoadTask(imageView, clickRect.imageNormalUrl);
                        loadTask.execute();
                        if (!hasMoved) {
                            clicked = true;
                            clickListener.onFlashAdClick(clickRect);
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        addView(relativeLayout, layoutParams);
    }



    /**
     * The cache path is resolved on the calling thread, and the bitmap is decoded in the
     * background. A null result keeps whatever the view already shows.
     */
    private final class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
        private ImageView imageView;
        private String imageUrl;

        ImageLoadTask(ImageView imageView, String imageUrl) {
            this.imageView = imageView;
            this.imageUrl = AdUtil.getCacheFileUrl(imageUrl);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap = AdImageLoader.loadBitmap(imageUrl);
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                imageView.setImageBitmap(result);
            }
        }
    }

    public static class FixedSizeImageView extends ImageView {
        /**
         * -1 means no fixed size has been set, and the view then measures like a normal ImageView.
         */
        private int fixedWidth = -1;
        private int fixedHeight = -1;

        public FixedSizeImageView(Context context) {
            super(context);
            setupView();
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        private void setupView() {
            setBackgroundColor(Color.TRANSPARENT);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // measure spec will be overwritten below when a fixed size is set
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // The fixed size overrides the parent's measure spec only after setFixedSize has
            // supplied both values.
            if (fixedWidth >= 0 && fixedHeight >= 0) {
                setMeasuredDimension(fixedWidth, fixedHeight);
            }
        }

        public void setFixedSize(int width, int height) {
            this.fixedWidth = width;
            this.fixedHeight = height;
        }
    }
}
