/*
 * Opens a tapped card image. Images whose isTypeFour() is true go to BrowserActivity with the
 * image's originUrl and a fixed title. Every other image goes to ImageViewerActivity as a one-item
 * list. Both screens are started from AppContext's top activity, not from the clicked view's
 * context.
 */
package com.sina.weibo.xianzhi.card;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.sina.weibo.xianzhi.imageviewer.ImageViewerActivity;
import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.browser.BrowserActivity;
import com.sina.weibo.xianzhi.sdk.model.CardImage;
import com.sina.weibo.xianzhi.sdk.util.ActivityUtils;

import java.util.ArrayList;

final class CardImageClickListener implements android.view.View.OnClickListener {
    final CardToolBar toolBar;
    final CardImage image;

    CardImageClickListener(CardToolBar cardtoolbar, CardImage cardimage) {
        toolBar = cardtoolbar;
        image = cardimage;
    }

    @Override
    public final void onClick(View view) {
        Activity activity = AppContext.getTopActivity();
        if (image.isTypeFour()) {
            Intent intent = new Intent(activity, BrowserActivity.class);
            intent.putExtra("extra_url", image.originUrl);
            intent.putExtra("extra_title", "\u5168\u666F\u56FE");
            ActivityUtils.startActivityWithInAnim(activity, intent);
            return;
        } else {
            Intent intent1 = new Intent(activity, ImageViewerActivity.class);
            // The viewer takes a list and a start index, so wrapping the single image and passing
            // index 0 shows just this image.
            ArrayList arraylist = new ArrayList();
            arraylist.add(image);
            intent1.putExtra("pic_list", arraylist);
            intent1.putExtra("default_pic_index", 0);
            intent1.putExtra("touch_cancellable", true);
            ActivityUtils.startActivityWithoutAnim(activity, intent1);
            return;
        }
    }
}
