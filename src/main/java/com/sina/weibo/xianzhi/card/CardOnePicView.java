/*
 * Sizes the single thumbnail of a one-picture card from the first image's original width and
 * height. initWeiboPicsLayout inflates layout bb into rootLinearLayout and binds ivCardThumb,
 * which updateImagesSize dereferences, so it has to run first. updateImagesSize reads cardInfo and
 * pageId and rewrites the thumbnail's layout params. On page 4100 the picture spans the screen
 * width less 40dp at its own aspect ratio; elsewhere its size comes from an aspect-ratio band
 * scaled from getSmallPicWidth().
 */
package com.sina.weibo.xianzhi.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.sdk.model.CardImage;
import com.sina.weibo.xianzhi.sdk.model.MBlogCardInfo;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.view.widget.TaggedImageView;

public class CardOnePicView extends BaseCardPicsView {
    private TaggedImageView ivCardThumb;

    public CardOnePicView(Context context) {
        super(context);
    }

    public CardOnePicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initWeiboPicsLayout() {
        rootLinearLayout.setOrientation(LinearLayout.VERTICAL);
        inflate(getContext(), R.layout.bb, rootLinearLayout);

        ivCardThumb = (TaggedImageView) findViewById(R.id.dl);
    }

    @Override
    protected void updateImagesSize() {
        // cardInfo must be an MBlogCardInfo with at least one image, and only the first image is
        // used.
        CardImage cardImage = ((MBlogCardInfo) cardInfo).cardImages.get(0);
        int pictureWidth = cardImage.originWidth;
        int pictureHeight = cardImage.originHeight;
        int smallPicWidth = getSmallPicWidth();
        ViewGroup.LayoutParams viewParams = ivCardThumb.getLayoutParams();

        int[] finalSize = new int[2];
        float wSha = (float) pictureWidth / pictureHeight;
        if (pageId == 4100) {
            // Example: a 1080px screen at density 3 loses 120px, giving 960, and a ratio of 1.5
            // then gives a height of 640.
            viewParams.width = ScreenUtils.getScreenWidth(context) - ScreenUtils.dpToPx(40.0F);
            viewParams.height = (int) (viewParams.width / wSha);
        } else {
            // Zero or negative dimensions become 1, so the ratio recomputed below is finite and
            // positive.
            pictureWidth = pictureWidth <= 0 ? 1 : pictureWidth;
            pictureHeight = pictureHeight <= 0 ? 1 : pictureHeight;
            wSha = (float) pictureWidth / pictureHeight;
            // Thumbnail size depends on the aspect ratio, scaled from the small picture width
            int wSth = smallPicWidth;
            int hSth;
            if (wSha < 0.1) {
                hSth = smallPicWidth * 2;
            } else if (wSha < 0.333) {
                // Height falls from 2.5 to 2 times smallPicWidth across this band. With 200 and a
                // ratio of 0.2 the factor is 2.286, so the height is 457 and the width 182.
                hSth = (int) (smallPicWidth * ((-4.286 * wSha + 5.429) * 0.5));
                wSth = (int) (hSth / 2.5);
            } else if (wSha < 0.4) {
                hSth = smallPicWidth * 2;
                wSth = (int) (hSth / 2.5);
            } else if (wSha < 1) {
                hSth = smallPicWidth * 2;
                // Integer math keeps the picture's ratio: with 200, a 300x600 picture gets 200
                // wide by 400 tall.
                wSth = hSth * pictureWidth / pictureHeight;
            } else if (wSha < 2.5) {
                wSth = smallPicWidth * 2;
                hSth = wSth * pictureHeight / pictureWidth;
            } else if (wSha < 3) {
                wSth = smallPicWidth * 2;
                hSth = (int) (wSth / 2.5);
            } else {
                // Width rises linearly with the ratio. At 3 the factor is (4.0 * 0.5) = 2 times
                // smallPicWidth, and at 10 it is (5.0 * 0.5) = 2.5 times, so 200 gives a width of
                // 500 and a height of 200.
                wSth = (int) (smallPicWidth * ((0.143 * wSha + 3.571) * 0.5));
                hSth = (int) (wSth / 2.5);
            }
            finalSize[0] = wSth;
            finalSize[1] = hSth;
            viewParams.width = finalSize[0];
            viewParams.height = finalSize[1];
        }
        ivCardThumb.setLayoutParams(viewParams);
    }

}
