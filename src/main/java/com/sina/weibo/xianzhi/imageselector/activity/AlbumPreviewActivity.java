/*
 * Shows a full-screen, swipeable picture preview. onCreate reads the picture and the optional
 * selection from the intent. It fills items either with the whole selection, when the picture is
 * in it, or with the picture alone. It then attaches PreviewAdapter, which builds one page per
 * entry of items on demand. With no picture the screen closes at once.
 */
package com.sina.weibo.xianzhi.imageselector.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sina.weibo.xianzhi.imageselector.entity.ImageItem;
import com.sina.weibo.xianzhi.sdk.activity.BaseActivity;
import com.sina.weibo.xianzhi.sdk.manager.ImageManager;

import java.util.ArrayList;

/**
 * Full-screen preview of the picture "extra_item". When the "state_selection" list in
 * "extra_default_bundle" holds it, the other pictures of that list are a swipe away. A tap
 * closes the preview.
 */
public class AlbumPreviewActivity extends BaseActivity {
    /**
     * Filled once in onCreate before the adapter is attached; PreviewAdapter reads it for both the
     * page count and each page's uri.
     */
    private final ArrayList<ImageItem> items = new ArrayList<>();

    @Override
    public final boolean isImmersive2() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageItem item = getIntent().getParcelableExtra("extra_item");
        Bundle bundle = getIntent().getBundleExtra("extra_default_bundle");
        ArrayList<ImageItem> selection = bundle == null ? null : bundle.<ImageItem>getParcelableArrayList("state_selection");
        // Stays -1 when there is no picture, no selection, or the picture's uri is not in the
        // selection.
        int index = -1;
        if (item != null && selection != null) {
            for (int i = 0; i < selection.size(); i++) {
                // Items unparcelled from separate extras are distinct objects, so they are matched
                // by uri equality rather than identity.
                if (selection.get(i).uri.equals(item.uri)) {
                    index = i;
                    break;
                }
            }
        }
        // Example: a selection of 3 whose second entry has the picture's uri gives 3 pages opening
        // at index 1. A picture missing from the selection gives 1 page at 0.
        if (index >= 0) {
            items.addAll(selection);
        } else if (item != null) {
            items.add(item);
            index = 0;
        } else {
            // Neither a picture nor a match means there is nothing to show; the return skips
            // building the pager.
            finish();
            return;
        }
        ViewPager pager = new ViewPager(this);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PreviewAdapter());
        // Must follow setAdapter, because ViewPager ignores a current-item request while it has no
        // adapter with pages.
        pager.setCurrentItem(index);
        setContentView(pager);
    }

    private final class PreviewAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page key returned by instantiateItem is the ImageView itself.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A fresh ImageView is made for every page instantiation; views are not reused.
            ImageView imageView = new ImageView(AlbumPreviewActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Loading starts after the view is in the container, so placeholders show while the
            // image arrives.
            ImageManager.getInstance().loadWithPlaceholders(AlbumPreviewActivity.this, items.get(position).uri.toString(), imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // object is the ImageView that instantiateItem returned for this position.
            container.removeView((View) object);
        }
    }
}
