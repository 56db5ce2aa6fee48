/*
 * Lays out a card's pictures in a container, loads each one into a tagged image view, and reports
 * GIF positions for auto play. On layout init the subclass inflates its layout first. Then the
 * container is looked up and its TaggedImageView children are collected in child order, all
 * sharing one click listener. On update the subclass sizes the views, and each view is paired with
 * the card image at the same index. All sizes derive from containerWidth, and tapping a picture
 * opens the image viewer at that picture's index.
 */
package com.sina.weibo.xianzhi.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.helper.ImageConfig;
import com.sina.weibo.xianzhi.imageviewer.ImageViewerActivity;
import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.manager.ImageManager;
import com.sina.weibo.xianzhi.sdk.autoplay.AutoPlayInfo;
import com.sina.weibo.xianzhi.sdk.autoplay.gif.GifAutoPlayTarget;
import com.sina.weibo.xianzhi.sdk.model.CardImage;
import com.sina.weibo.xianzhi.sdk.model.MBlogCardInfo;
import com.sina.weibo.xianzhi.sdk.util.ActivityUtils;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.view.widget.TaggedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 卡片图片布局
 */
public abstract class BaseCardPicsView extends BaseWeiboCardView implements GifAutoPlayTarget {
    // 卡片图片间距
    protected static final int CARD_PICS_SPACE = 4;
    /**
     * 播放GIF数据
     */
    private AutoPlayInfo autoPlayInfo;

    /**
     * 图片ViewList
     */
    private List<TaggedImageView> cardImageViews = new ArrayList<TaggedImageView>();

    /**
     * 图片容器
     */
    protected RelativeLayout imagesContainer;

    // 卡片宽度
    private int containerWidth;
    /**
     * A single listener instance is created in the constructor and attached to every collected
     * image view in initImageViews.
     */
    protected PicClickListener onPicClickListener;

    public BaseCardPicsView(Context context) {
        this(context, null);
    }

    public BaseCardPicsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Content width is the screen width minus 40dp; for example, a 1080px screen at density 3
        // gives 1080 - 120 = 960px.
        containerWidth = ScreenUtils.getScreenWidth(context) - ScreenUtils.dpToPx(40.0F);
        onPicClickListener = new PicClickListener();
    }

    @Override
    protected final void initWeiboLayout() {
        // The subclass must inflate its layout here, before the container lookup below, or
        // initImageViews throws.
        initWeiboPicsLayout();
        imagesContainer = (RelativeLayout) findViewById(R.id.rl_card_gif_play_container);
        initImageViews();
    }

    @Override
    protected void updateWeiboView(MBlogCardInfo cardInfo) {
        // Returning early when there are fewer images than views guarantees cardImages.get(i) is
        // valid for every view. Images beyond the view count are not loaded.
        if (cardInfo == null || null == cardInfo.cardImages
                || cardInfo.cardImages.size() < cardImageViews.size()) {
            return;
        }
        updateImagesSize();
        final List<CardImage> cardImages = cardInfo.cardImages;
        for (int i = 0; i < cardImageViews.size(); i++) {
            final TaggedImageView imageView = cardImageViews.get(i);
            final CardImage picturePojo = cardImages.get(i);
            // The sixth view carries the "more" badge. With 9 images it shows 9 - 5 = 4, and with
            // exactly 6 images it shows 0.
            if (i == 5) {
                if (cardImages.size() > 6) {
                    imageView.setMorePicCount(cardImages.size() - 5);
                } else {
                    imageView.setMorePicCount(0);
                }
            }
            // The GIF and long-picture tags come from the same type checks used by the auto-play
            // methods and the load branch below.
            imageView.setIsGif(picturePojo.isTypeThree());
            imageView.setIsLongPic(picturePojo.isTypeOneOrTwo());
            // Long images are loaded after the view's next layout pass, once it has its size.
            // Other images are loaded straight away.
            if (picturePojo.isTypeOneOrTwo()) {
                imageView.post(new Runnable() {
                    @Override
                    public final void run() {
                        ImageManager.getInstance().loadWithListener(
                                context,
                                picturePojo.desUrl,
                                imageView,
                                ImageConfig.getInstance().getDefaultOptions());
                    }
                });
            } else {
                ImageManager.getInstance().loadWithListener(
                        context,
                        picturePojo.desUrl,
                        imageView,
                        ImageConfig.getInstance().getDefaultOptions());
            }
        }
    }

    /**
     * 动态显示图片数量
     */
    protected abstract void updateImagesSize();

    /**
     * 初始化图片布局
     */
    protected abstract void initWeiboPicsLayout();

    @Override
    public View getAutoPlayView() {
        return thisView;
    }

    @Override
    public AutoPlayInfo getAutoPlayInfo() {
        // The previous AutoPlayInfo is passed back in, so obtain can reuse it for the same mid and
        // image list.
        autoPlayInfo = AutoPlayInfo.obtain(autoPlayInfo, ((MBlogCardInfo) cardInfo).mid,
                null, ((MBlogCardInfo) cardInfo).cardImages);
        return autoPlayInfo;
    }

    @Override
    public ViewGroup getAutoPlayContainer() {
        return imagesContainer;
    }

    /**
     * 判定是否有GIF图片, 并且该图片顶部被遮挡不超过图片高度的1/2
     *
     * @return true则有gif图并且该图片顶部被遮挡不超过图片高度的1/2，false则没有
     */
    @Override
    public boolean hasAutoPlayView() {
        // The loop is bounded by both lists, so a card with more images than views never indexes
        // past the views.
        boolean hasAutoPlayView = false;
        if (((MBlogCardInfo) cardInfo).cardImages != null && !((MBlogCardInfo) cardInfo).cardImages.isEmpty()) {
            for (int i = 0; i < ((MBlogCardInfo) cardInfo).cardImages.size() && i < cardImageViews.size(); i++) {
                if (((MBlogCardInfo) cardInfo).cardImages.get(i).isTypeThree()) {
                    final Rect rect = new Rect();
                    cardImageViews.get(i).getLocalVisibleRect(rect);
                    final int height = cardImageViews.get(i).getHeight();
                    // getLocalVisibleRect puts the clipped-off top amount in rect.top. With a
                    // height of 300, a top between 0 and 150 passes, meaning at most half the GIF
                    // is hidden.
                    if (rect.top >= 0 && rect.top <= height / 2) {
                        hasAutoPlayView = true;
                        break;
                    }
                }
            }
        }
        return hasAutoPlayView;
    }

    @Override
    public List<String> getGifImageUrlList() {
        List<String> mGifList = new ArrayList<String>();
        if (((MBlogCardInfo) cardInfo).cardImages != null && !((MBlogCardInfo) cardInfo).cardImages.isEmpty()) {
            for (int i = 0; i < ((MBlogCardInfo) cardInfo).cardImages.size() && i < cardImageViews.size(); i++) {
                // The order matches getGifViewRectList, so the URL and the rect at the same index
                // describe the same GIF.
                if (((MBlogCardInfo) cardInfo).cardImages.get(i).isTypeThree()) {
                    mGifList.add(((MBlogCardInfo) cardInfo).cardImages.get(i).originUrl);
                }
            }
        }
        return mGifList;
    }

    @Override
    public List<Rect> getGifViewRectList() {
        List<Rect> mGifList = new ArrayList<Rect>();
        if (((MBlogCardInfo) cardInfo).cardImages != null && !((MBlogCardInfo) cardInfo).cardImages.isEmpty()) {
            for (int i = 0; i < ((MBlogCardInfo) cardInfo).cardImages.size() && i < cardImageViews.size(); i++) {
                if (((MBlogCardInfo) cardInfo).cardImages.get(i).isTypeThree()) {
                    Rect rect = new Rect();
                    // Left and top are the view's position inside its parent, while right and
                    // bottom hold the view's width and height rather than edge coordinates.
                    rect.left = (int) cardImageViews.get(i).getX();
                    rect.top = (int) cardImageViews.get(i).getY();
                    rect.right = cardImageViews.get(i).getWidth();
                    rect.bottom = cardImageViews.get(i).getHeight();
                    mGifList.add(rect);
                }
            }
        }
        return mGifList;
    }

    /**
     * 获取Image ViewList
     */
    private void initImageViews() {
        // The subclass layout must contain rl_card_gif_play_container as a RelativeLayout.
        if (imagesContainer == null) {
            throw new NullPointerException("imagesContainer must not be null");
        }
        // Only TaggedImageView children are kept, in child order. That order fixes which card
        // image each view shows and the index the viewer opens at.
        for (int i = 0; i < imagesContainer.getChildCount(); i++) {
            View v = imagesContainer.getChildAt(i);
            if (v instanceof TaggedImageView) {
                v.setOnClickListener(onPicClickListener);
                cardImageViews.add((TaggedImageView) v);
            }
        }
    }

    /**
     * 设置大图图片尺寸
     *
     * @param imageView 图片容器
     */
    protected void setBigPicSize(ImageView imageView) {
        if (imageView != null) {
            // A big picture spans the full width at the middle height. With a 960px width and 4dp
            // = 12px, it becomes 960 x 474.
            int bigPicWidth = getBigPicWidth();
            int middlePicWidth = getMiddlePicWidth();
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.width = bigPicWidth;
            layoutParams.height = middlePicWidth;
            imageView.setLayoutParams(layoutParams);
        }
    }

    /**
     * 设置中图图片尺寸
     *
     * @param imageView 图片容器
     */
    protected void setMiddlePicSize(ImageView imageView) {
        if (imageView != null) {
            int middlePicWidth = getMiddlePicWidth();
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.width = middlePicWidth;
            layoutParams.height = middlePicWidth;
            imageView.setLayoutParams(layoutParams);
        }
    }

    /**
     * 设置小图图片尺寸
     *
     * @param imageView 图片容器
     */
    protected void setSmallPicSize(ImageView imageView) {
        if (imageView != null) {
            int smallPicWidth = getSmallPicWidth();
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.width = smallPicWidth;
            layoutParams.height = smallPicWidth;
            imageView.setLayoutParams(layoutParams);
        }
    }

    /**
     * This only affects sizes computed afterwards, so it must be called before the set*PicSize
     * calls to change them.
     */
    protected void setContainerWidth(int containerWidth) {
        this.containerWidth = containerWidth;
    }

    /**
     * 获取大号图宽度
     */
    public int getBigPicWidth() {
        return containerWidth;
    }

    /**
     * 获取中号图宽度
     */
    public int getMiddlePicWidth() {
        // Two pictures side by side with one gap: (960 - 12) / 2 = 474.
        return (containerWidth - ScreenUtils.dpToPx(CARD_PICS_SPACE)) / 2;
    }

    /**
     * 获取小号图宽度
     */
    public int getSmallPicWidth() {
        // Three pictures across with two gaps: (960 - 24) / 3 = 312.
        return (containerWidth - ScreenUtils.dpToPx(2 * CARD_PICS_SPACE)) / 3;
    }

    protected final class PicClickListener implements View.OnClickListener {

        @Override
        public final void onClick(View v) {
            if (v instanceof TaggedImageView) {
                // The index within the collected views equals the index in cardImages, because
                // updateWeiboView pairs them that way.
                int selectIndex = cardImageViews.indexOf(v);
                Activity activity = AppContext.getTopActivity();
                Intent intent = new Intent(activity, ImageViewerActivity.class);
                // The cast requires cardImages to be an ArrayList at runtime; otherwise it throws
                // ClassCastException.
                intent.putExtra("pic_list", (ArrayList) ((MBlogCardInfo) cardInfo).cardImages);
                intent.putExtra("default_pic_index", selectIndex);
                intent.putExtra("touch_cancellable", true);
                ActivityUtils.startActivityWithInAnim(activity, intent);
            }
        }
    }
}
