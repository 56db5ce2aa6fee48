package com.sina.weibo.xianzhi.card;

import android.content.Context;
import android.widget.LinearLayout;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.view.widget.TaggedImageView;

public class CardThreePicInRowView extends BaseCardPicsView {
    private TaggedImageView ivCardThumb_1;
    private TaggedImageView ivCardThumb_2;
    private TaggedImageView ivCardThumb_3;

    /**
     * Only the Context constructor exists, so the view is built in code; XML inflation needs the
     * AttributeSet form.
     */
    public CardThreePicInRowView(Context context) {
        super(context);
    }

    @Override
    protected void initWeiboPicsLayout() {
        rootLinearLayout.setOrientation(LinearLayout.VERTICAL);
        inflate(getContext(), R.layout.bf, rootLinearLayout);

        ivCardThumb_1 = (TaggedImageView) findViewById(R.id.dm);
        ivCardThumb_2 = (TaggedImageView) findViewById(R.id.dn);
        ivCardThumb_3 = (TaggedImageView) findViewById(R.id.f_);
    }

    @Override
    protected void updateImagesSize() {
        setSmallPicSize(ivCardThumb_1);
        setSmallPicSize(ivCardThumb_2);
        setSmallPicSize(ivCardThumb_3);
    }
}
