/*
 * Repost card: under the common microblog frame it hosts a nested card view for the reposted post,
 * built by CardViewFactory from that post's card type. The nested view is rebuilt only when the
 * type differs from the last one; otherwise it is rebound with update() on each bind. Auto-play
 * queries are passed through to the nested view when it supports them, and give null, false or no
 * action otherwise.
 */
package com.sina.weibo.xianzhi.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.application.XianzhiApplication;
import com.sina.weibo.xianzhi.card.info.CardData;
import com.sina.weibo.xianzhi.detail.WeiboDetailActivity;
import com.sina.weibo.xianzhi.sdk.autoplay.AutoPlayInfo;
import com.sina.weibo.xianzhi.sdk.autoplay.target.AutoPlayTarget;
import com.sina.weibo.xianzhi.sdk.model.MBlogCardInfo;
import com.sina.weibo.xianzhi.sdk.util.ActivityUtils;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.video.model.MediaDataObject;
import com.sina.weibo.xianzhi.video.util.AutoPlayUtils;
import com.sina.weibo.xianzhi.view.widget.InterceptEventFramLayout;

public class CardForwardView extends BaseWeiboCardView implements AutoPlayUtils.AutoPlayView {

    private BaseWeiboCardView forwardCardView;
    /**
     * Type of the nested view currently held; createForwardView sets it, and updateWeiboView
     * compares against it to decide whether to rebuild.
     */
    private int lastForwardCardType = -1;

    private InterceptEventFramLayout flForwardWeiboContainer;

    public CardForwardView(Context context) {
        super(context);
    }

    @Override
    protected void initWeiboLayout() {
        rootLinearLayout.setOrientation(LinearLayout.VERTICAL);
        View.inflate(getContext(), R.layout.b4, rootLinearLayout);
        flForwardWeiboContainer = (InterceptEventFramLayout) findViewById(R.id.cw);
        // cardInfo is already set here because the base class stores it before running initLayout.
        MBlogCardInfo forwardWeibo = cardInfo.retweetedMblog;
        if (forwardWeibo != null) {
            createForwardView(forwardWeibo.getCardType());
        }
    }


    @Override
    protected void updateWeiboView(MBlogCardInfo cardInfo) {
        // Every card bound here must carry retweetedMblog, since its card type is read without a
        // null check.
        final MBlogCardInfo retweetedWeibo = cardInfo.retweetedMblog;

        if (lastForwardCardType != retweetedWeibo.getCardType()) {
            createForwardView(retweetedWeibo.getCardType());
        }
        // The nested update() runs the nested view's initLayout on its first call, which sets its
        // padding; the setCardPadding call after it therefore overrides that padding with 10 dp
        // sides and a 12 dp bottom.
        forwardCardView.update(new CardData(retweetedWeibo, position, 4097, false, false));
        forwardCardView.setCardPadding(ScreenUtils.dpToPx(10), (int) ResourceUtil.getDimension2(R.dimen.bk)
                , ScreenUtils.dpToPx(10), ScreenUtils.dpToPx(12));

        // Link cards get a container colour instead of the detail listener, so taps on their link
        // area go to the link view's own handler.
        if (forwardCardView instanceof CardLinkView) {
            ((CardLinkView) forwardCardView).setLinkContainerBackground(R.color.b);
        } else {
            flForwardWeiboContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = XianzhiApplication.getCurrentActivity();
                    if (activity != null) {
                        Intent intent = new Intent(activity, WeiboDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("mblog", retweetedWeibo);
                        intent.putExtras(bundle);

                        ActivityUtils.startActivityWithInAnim(activity, intent);
                    }

                }
            });
        }
    }


    private void createForwardView(int forwardCardType) {
        // The old nested view is removed first so the container holds only the new one.
        flForwardWeiboContainer.removeAllViews();
        forwardCardView = CardViewFactory.createCardView(getContext(), forwardCardType);
        if (forwardCardView instanceof BaseCardPicsView) {
            // Picture cards are given their width up front: on a 1080 px screen with dpToPx(60)
            // returning 180, the container width is 900.
            int ivWidth = ScreenUtils.getScreenWidth(context)
                    - ScreenUtils.dpToPx(60);
            ((BaseCardPicsView) forwardCardView).setContainerWidth(ivWidth);
        }
        flForwardWeiboContainer.addView(forwardCardView);
        lastForwardCardType = forwardCardType;
    }


    @Override
    public View getAutoPlayView() {
        return forwardCardView;
    }

    @Override
    public AutoPlayInfo getAutoPlayInfo() {
        if (forwardCardView instanceof AutoPlayTarget) {
            return ((AutoPlayTarget) forwardCardView).getAutoPlayInfo();
        }
        return null;
    }

    @Override
    public ViewGroup getAutoPlayContainer() {
        if (forwardCardView instanceof AutoPlayTarget) {
            return ((AutoPlayTarget) forwardCardView).getAutoPlayContainer();
        }
        return null;
    }

    @Override
    public MediaDataObject getMediaDataObject() {
        if (forwardCardView instanceof AutoPlayUtils.AutoPlayView) {
            return ((AutoPlayUtils.AutoPlayView) forwardCardView).getMediaDataObject();
        }
        return null;
    }

    @Override
    public boolean isPlayCompletion() {
        if (forwardCardView instanceof AutoPlayUtils.AutoPlayView) {
            return ((AutoPlayUtils.AutoPlayView) forwardCardView).isPlayCompletion();
        }
        return false;
    }

    @Override
    public void autoPlayDestroy() {
        if (forwardCardView instanceof AutoPlayUtils.AutoPlayView) {
            ((AutoPlayUtils.AutoPlayView) forwardCardView).autoPlayDestroy();
        }
    }
}
