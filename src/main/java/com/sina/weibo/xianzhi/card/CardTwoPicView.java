/*
 * Shows two tagged thumbnails stacked vertically inside the base picture card's root layout and
 * gives both the base class's middle-picture size.
 */
package com.sina.weibo.xianzhi.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.view.widget.TaggedImageView;

public class CardTwoPicView extends BaseCardPicsView {

    private TaggedImageView ivCardThumb1;
    private TaggedImageView ivCardThumb2;

    public CardTwoPicView(Context context) {
        super(context);
    }

    public CardTwoPicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflates the two-image layout into the inherited rootLinearLayout and keeps both image
     * references for updateImagesSize to resize.
     */
    @Override
    protected void initWeiboPicsLayout() {
        rootLinearLayout.setOrientation(LinearLayout.VERTICAL);
        View.inflate(getContext(), R.layout.bo, rootLinearLayout);
        ivCardThumb1 = (TaggedImageView) findViewById(R.id.dm);
        ivCardThumb2 = (TaggedImageView) findViewById(R.id.dn);
    }

    @Override
    protected void updateImagesSize() {
        setMiddlePicSize(ivCardThumb1);
        setMiddlePicSize(ivCardThumb2);
    }
}
