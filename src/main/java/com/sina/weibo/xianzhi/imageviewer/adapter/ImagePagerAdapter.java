/*
 * Supplies one ImageViewerItemView per CardImage to a ViewPager, building each page view when the
 * pager asks for it and removing it when the pager discards it. Each new page is sized to fill the
 * pager, bound to its image, and given the touch-cancel flag and listener the adapter was built
 * with. When a different page becomes primary and its image has isTypeThree() true, that page is
 * asked to check for a GIF, and its position is recorded in GifAutoPlayController.sPendingIndex.
 */
package com.sina.weibo.xianzhi.imageviewer.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.sina.weibo.xianzhi.gifautoplay.GifAutoPlayController;
import com.sina.weibo.xianzhi.imageviewer.view.ImageViewerItemView;
import com.sina.weibo.xianzhi.sdk.model.CardImage;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {

    private static final String TAG = ImagePagerAdapter.class.getSimpleName();

    private Context context;
    private ArrayList<CardImage> images;
    /**
     * Holds the last view passed to setPrimaryItem, so the adapter reacts only when the primary
     * page changes.
     */
    private ImageViewerItemView primaryItem;
    private boolean touchCancellable = false;
    private ImageViewerItemView.OnImageListener imageClickListener;

    public int currentPosition;

    public ImagePagerAdapter(Context context, ArrayList<CardImage> images,
                             boolean touchCancellable, ImageViewerItemView.OnImageListener l) {
        this.context = context;
        this.images = images;
        this.touchCancellable = touchCancellable;
        imageClickListener = l;
    }

    @Override
    public final int getCount() {
        // A null list gives zero pages.
        return images != null ? images.size() : 0;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so matching is by
        // identity.
        return view == object;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        ImageViewerItemView imageView = new ImageViewerItemView(context);
        // A freshly built view may have no layout params, so ViewPager.LayoutParams are created
        // before both sizes are forced to MATCH_PARENT.
        ViewGroup.LayoutParams params= imageView.getLayoutParams();
        if (params == null){
            params = new ViewPager.LayoutParams();
        }
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height =  ViewGroup.LayoutParams.MATCH_PARENT;
        imageView.setLayoutParams(params);
        container.addView(imageView);

        // Any exception from binding is caught; the page stays added and is still returned, only
        // without its image.
        try {
            if (images != null) {
                imageView.update(images.get(position));
            }
        } catch (Exception e) {
        }

        imageView.setTouchCancellable(touchCancellable);
        imageView.setOnImageClickListener(imageClickListener);
        return imageView;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public final void setPrimaryItem(ViewGroup container, int position, Object object) {
        // ViewPager calls this repeatedly for the same page, so the work runs only when the
        // primary view object changes. A position outside the list yields null and skips the GIF
        // check.
        if (object instanceof ImageViewerItemView) {
            if (object != primaryItem) {
                primaryItem = (ImageViewerItemView)object;
                CardImage imageObj = (images != null && position >= 0 && position < images.size()) ? images.get(position) : null;
                if (imageObj != null && imageObj.isTypeThree()) {
                    primaryItem.checkShowGif(imageObj);
                    GifAutoPlayController.sPendingIndex = position;
                }
            }
        }
    }
}
