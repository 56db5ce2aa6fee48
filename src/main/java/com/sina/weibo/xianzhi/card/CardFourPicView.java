/*
 * Four-image variant of the picture card. It inflates its layout into rootLinearLayout and sizes
 * one big and three small thumbnails using widths from BaseCardPicsView.
 */
package com.sina.weibo.xianzhi.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.view.widget.TaggedImageView;

public class CardFourPicView extends BaseCardPicsView {
    private TaggedImageView ivCardThumb_1;
    private TaggedImageView ivCardThumb_2;
    private TaggedImageView ivCardThumb_3;
    private TaggedImageView ivCardThumb_4;

    public CardFourPicView(Context context) {
        super(context);
    }

    public CardFourPicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initWeiboPicsLayout() {
        rootLinearLayout.setOrientation(LinearLayout.VERTICAL);
        inflate(getContext(), R.layout.b5, rootLinearLayout);

        ivCardThumb_1 = (TaggedImageView) findViewById(R.id.dm);
        ivCardThumb_2 = (TaggedImageView) findViewById(R.id.dn);
        ivCardThumb_3 = (TaggedImageView) findViewById(2131296418);
        ivCardThumb_4 = (TaggedImageView) findViewById(R.id.dp);
    }

    @Override
    protected void updateImagesSize() {
        int bigPicWidth = getBigPicWidth();
        int middlePicWidth = getMiddlePicWidth();
        int smallPicWidth = getSmallPicWidth();
        ViewGroup.LayoutParams params = imagesContainer.getLayoutParams();
        // Container width is the big image width, and its height is one middle plus one small
        // image plus a 4 dp gap; with middle 300 px, small 196 px and 4 dp as 8 px, the height is
        // 504 whatever the big width is.
        params.width = bigPicWidth;
        params.height = middlePicWidth + smallPicWidth + ScreenUtils.dpToPx(4);

        setBigPicSize(ivCardThumb_1);
        setSmallPicSize(ivCardThumb_2);
        setSmallPicSize(ivCardThumb_3);
        setSmallPicSize(ivCardThumb_4);
    }
}
