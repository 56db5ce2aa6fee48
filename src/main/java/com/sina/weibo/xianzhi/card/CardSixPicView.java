package com.sina.weibo.xianzhi.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.view.widget.TaggedImageView;

public class CardSixPicView extends BaseCardPicsView {
    private TaggedImageView ivCardThumb_1;
    private TaggedImageView ivCardThumb_2;
    private TaggedImageView ivCardThumb_3;
    private TaggedImageView ivCardThumb_4;
    private TaggedImageView ivCardThumb_5;
    private TaggedImageView ivCardThumb_6;

    public CardSixPicView(Context context) {
        super(context);
    }

    /**
     * The AttributeSet constructor lets the view be inflated from XML.
     */
    public CardSixPicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initWeiboPicsLayout() {
        rootLinearLayout.setOrientation(LinearLayout.VERTICAL);
        inflate(getContext(), R.layout.bc, rootLinearLayout);

        ivCardThumb_1 = (TaggedImageView) findViewById(R.id.dm);
        ivCardThumb_2 = (TaggedImageView) findViewById(R.id.dn);
        ivCardThumb_3 = (TaggedImageView) findViewById(R.id.f_);
        ivCardThumb_4 = (TaggedImageView) findViewById(R.id.dp);
        ivCardThumb_5 = (TaggedImageView) findViewById(R.id.dq);
        ivCardThumb_6 = (TaggedImageView) findViewById(R.id.dr);
    }

    @Override
    protected void updateImagesSize() {
        int smallPicWidth = getSmallPicWidth();
        ViewGroup.LayoutParams params = imagesContainer.getLayoutParams();
        // Example: a smallPicWidth of 200 at density 3 gives 600 + 24 = 624 wide and 400 + 12 =
        // 412 tall.
        params.width = smallPicWidth * 3 + ScreenUtils.dpToPx(8.0F);
        params.height = smallPicWidth * 2 + ScreenUtils.dpToPx(4.0F);
        // These calls depend on the six fields bound in initWeiboPicsLayout, so that method must
        // run before this one.
        setSmallPicSize(ivCardThumb_1);
        setSmallPicSize(ivCardThumb_2);
        setSmallPicSize(ivCardThumb_3);
        setSmallPicSize(ivCardThumb_4);
        setSmallPicSize(ivCardThumb_5);
        setSmallPicSize(ivCardThumb_6);
    }
}
