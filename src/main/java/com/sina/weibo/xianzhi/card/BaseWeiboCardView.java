/*
 * Common frame for microblog cards: the constructor inflates a shared layout holding a root
 * container, a divider, a like image and a follow-guide stub. On the first bind, initLayout lets
 * the subclass add content to the root, sets padding and creates the title, topic header and
 * toolbar binders. On every bind, updateView feeds those binders, toggles the divider and the
 * detail click, calls the subclass's updateWeiboView and hides the guide stub. A tap on the root
 * opens WeiboDetailActivity with the post serialized under "mblog".
 */
package com.sina.weibo.xianzhi.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.application.XianzhiApplication;
import com.sina.weibo.xianzhi.card.info.CardData;
import com.sina.weibo.xianzhi.detail.WeiboDetailActivity;
import com.sina.weibo.xianzhi.detail.view.WeiboLikeImageView;
import com.sina.weibo.xianzhi.sdk.model.MBlogCardInfo;
import com.sina.weibo.xianzhi.sdk.util.ActivityUtils;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.sdk.util.ViewUtil;

public abstract class BaseWeiboCardView extends BaseCardView<MBlogCardInfo> {
    public final static String TAG = "BaseWeiboCardView";

    protected LinearLayout rootLinearLayout;
    private View dividerView;

    private CardTopicHeader headerBar;
    private CardToolBar toolBar;
    private CardTextBinder titleBar;
    /**
     * Holds the same value as the inherited pageId, since both are copied from CardData.pageId on
     * each update; the click listener and setWeiboLikeImageView read this one.
     */
    private int pageID;

    private WeiboLikeImageView weiboLikeImageView;
    private boolean isShowingGuide;
    private int cardHeight;
    public ViewStub vsFollowBtnGuide;

    public BaseWeiboCardView(Context context) {
        this(context, null);
    }

    public BaseWeiboCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The shared frame is inflated at construction; subclasses add their own content into
        // rootLinearLayout later, in initWeiboLayout.
        View.inflate(context, R.layout.at, this);
        setOrientation(LinearLayout.VERTICAL);
        rootLinearLayout = (LinearLayout) findViewById(R.id.h8);
        dividerView = (View) findViewById(R.id.au);
        weiboLikeImageView = (WeiboLikeImageView) findViewById(R.id.ur);
        vsFollowBtnGuide = (ViewStub) findViewById(R.id.ui);
    }

    /**
     * Runs once, with the first bound card. The detail click listener is attached only if that
     * first card has topicCardInfo. Each later bind attaches or clears it for its own card.
     */
    @Override
    protected final void initLayout() {
        initWeiboLayout();

        int left = (int) ResourceUtil.getDimension2(R.dimen.bi);
        int top = (int) (ResourceUtil.getDimension2(R.dimen.bk));
        int right = (int) ResourceUtil.getDimension2(R.dimen.bj);
        int bottom = (int) 0;
        setCardPadding(left, top, right, bottom);

        if (((MBlogCardInfo) cardInfo).topicCardInfo != null) {
            rootLinearLayout.setOnClickListener(new DetailClickListener());
        }

        // Built after the subclass layout exists; because initLayout always runs before updateView
        // in update(), these binders are non-null when updateView uses them.
        titleBar = new CardTextBinder(this);
        headerBar = new CardTopicHeader(this);
        toolBar = new CardToolBar(this);
    }

    @Override
    protected final void updateView(CardData cardInfo) {
        if (cardInfo == null || cardInfo.cardInfo == null) {
            return;
        }
        pageID = cardInfo.pageId;
        titleBar.bindCard(cardInfo);
        headerBar.bind(this.cardInfo);
        toolBar.bind(cardInfo);
        showDivider(cardInfo.showDivider);
        // Set or cleared on every bind so a reused view never keeps the detail click of an earlier
        // card that had topicCardInfo.
        if (this.cardInfo != null && this.cardInfo.topicCardInfo != null) {
            rootLinearLayout.setOnClickListener(new DetailClickListener());
        } else {
            rootLinearLayout.setOnClickListener(null);
        }

        updateWeiboView(this.cardInfo);
        // 先隐藏引导
        vsFollowBtnGuide.setVisibility(View.GONE);
    }

    protected abstract void initWeiboLayout();

    protected abstract void updateWeiboView(MBlogCardInfo cardInfo);

    /**
     * Reads the current height, so it only gives useful numbers after layout. For page 4099, a 400
     * px card is fixed at 400 px and the like image gets a top margin of (400 - 480) / 2 = -40,
     * while a 600 px card keeps wrap content and gets 60. A fixed height lasts until the next
     * update() resets it.
     */
    public void setWeiboLikeImageView() {
        cardHeight = getHeight();
        RelativeLayout.LayoutParams p;
        p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        p.addRule(RelativeLayout.CENTER_HORIZONTAL);
        if (getPageID() == 4099) {
            if (cardHeight < 480) {
                //当卡片高度小于正常高度时,需要修改卡片的高度为自适应
                ViewGroup.LayoutParams params = getLayoutParams();
                params.height = cardHeight;
                setLayoutParams(params);
            }
            int height = (cardHeight - 480) / 2;
            p.setMargins(0, height, 0, 0);
        } else {
            // This branch adds 52 dp before comparing and subtracts 26 dp from the margin: with
            // cardHeight 600 and dpToPx(26) returning 52, the margin is 60 - 52 = 8.
            if (cardHeight + ScreenUtils.dpToPx(52) < 480) {
                ViewGroup.LayoutParams params = getLayoutParams();
                params.height = cardHeight;
                setLayoutParams(params);
            }
            int height = (cardHeight - 480) / 2 - ScreenUtils.dpToPx(26);
            p.setMargins(0, height, 0, 0);
        }
        weiboLikeImageView.setLayoutParams(p);
    }

    public void showDivider(boolean show) {
        if (show) {
            dividerView.setVisibility(VISIBLE);
        } else {
            dividerView.setVisibility(GONE);
        }
    }

    public void setCardPadding(int left, int top, int right, int bottom) {
        rootLinearLayout.setPadding(left, top, right, bottom);
    }

    @Override
    public boolean performClick() {
        return rootLinearLayout.performClick();
    }

    private final class DetailClickListener implements OnClickListener {

        @Override
        public final void onClick(View v) {
            if (!ViewUtil.isTooFrequent() && pageID != 4100) {
                Activity activity = XianzhiApplication.getCurrentActivity();
                if (activity != null) {
                    Intent i = new Intent(activity, WeiboDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("mblog", cardInfo);
                    i.putExtras(bundle);
                    ActivityUtils.startActivityWithInAnim(activity, i);
                }
            }
        }
    }

    public WeiboLikeImageView getWeiboLikeImageView() {
        return weiboLikeImageView;
    }

    public boolean isShowingGuide() {
        return isShowingGuide;
    }

    public void setShowingGuide(boolean showingGuide) {
        isShowingGuide = showingGuide;
    }

    public int getPageID() {
        return pageID;
    }
}
