/*
 * Five-image variant of the picture card. It inflates its layout into rootLinearLayout and, when
 * asked to size images, fits two middle-size and three small-size thumbnails into one container
 * using widths supplied by BaseCardPicsView.
 */
package com.sina.weibo.xianzhi.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.view.widget.TaggedImageView;

public class CardFivePicView extends BaseCardPicsView {
    private TaggedImageView ivCardThumb_1;
    private TaggedImageView ivCardThumb_2;
    private TaggedImageView ivCardThumb_3;
    private TaggedImageView ivCardThumb_4;
    private TaggedImageView ivCardThumb_5;

    public CardFivePicView(Context context) {
        super(context);
    }

    public CardFivePicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initWeiboPicsLayout() {
        rootLinearLayout.setOrientation(LinearLayout.VERTICAL);
        inflate(getContext(), R.layout.b3, rootLinearLayout);

        ivCardThumb_1 = (TaggedImageView) findViewById(R.id.dm);
        ivCardThumb_2 = (TaggedImageView) findViewById(R.id.dn);
        ivCardThumb_3 = (TaggedImageView) findViewById(2131296418);
        ivCardThumb_4 = (TaggedImageView) findViewById(R.id.dp);
        ivCardThumb_5 = (TaggedImageView) findViewById(R.id.dq);
    }

    @Override
    protected void updateImagesSize() {
        int middlePicWidth = getMiddlePicWidth();
        int smallPicWidth = getSmallPicWidth();
        ViewGroup.LayoutParams params = imagesContainer.getLayoutParams();
        // The container is two middle images plus a 4 dp gap wide, and one middle plus one small
        // image plus 4 dp high; with middle 300 px, small 196 px and 4 dp as 8 px, that gives 608
        // by 504.
        params.width = middlePicWidth * 2 + ScreenUtils.dpToPx(4);
        params.height = middlePicWidth + smallPicWidth + ScreenUtils.dpToPx(4);

        setMiddlePicSize(ivCardThumb_1);
        setMiddlePicSize(ivCardThumb_2);
        setSmallPicSize(ivCardThumb_3);
        setSmallPicSize(ivCardThumb_4);
        setSmallPicSize(ivCardThumb_5);
    }
}
