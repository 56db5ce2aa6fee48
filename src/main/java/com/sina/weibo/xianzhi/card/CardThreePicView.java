package com.sina.weibo.xianzhi.card;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.view.widget.TaggedImageView;

public class CardThreePicView extends BaseCardPicsView {
    private TaggedImageView ivCardThumb_1;
    private TaggedImageView ivCardThumb_2;
    private TaggedImageView ivCardThumb_3;

    public CardThreePicView(Context context) {
        super(context);
    }

    @Override
    protected void initWeiboPicsLayout() {
        rootLinearLayout.setOrientation(LinearLayout.VERTICAL);
        inflate(getContext(), R.layout.be, rootLinearLayout);

        ivCardThumb_1 = (TaggedImageView) findViewById(R.id.dm);
        ivCardThumb_2 = (TaggedImageView) findViewById(R.id.dn);
        ivCardThumb_3 = (TaggedImageView) findViewById(R.id.f_);
    }

    @Override
    protected void updateImagesSize() {
        int bigPicWidth = getBigPicWidth();
        int middlePicWidth = getMiddlePicWidth();
        ViewGroup.LayoutParams params = imagesContainer.getLayoutParams();
        params.width = bigPicWidth;
        // Example: a middle width of 150 at density 3 gives a height of 300 + 12 = 312.
        params.height = middlePicWidth * 2 + ScreenUtils.dpToPx(4.0F);
        setBigPicSize(ivCardThumb_1);
        setMiddlePicSize(ivCardThumb_2);
        setMiddlePicSize(ivCardThumb_3);
    }

}
