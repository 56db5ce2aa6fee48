/*
 * Base for feed card views, which fill the parent's width and wrap their content height. A caller
 * drives it through update(CardData). That call records position and page, resets the height to
 * wrap content and stores the payload as T. It then runs initLayout on the first call only, and
 * finally calls updateView. Subclasses therefore build their children lazily, and they may read
 * cardInfo inside initLayout because it is set before that step.
 */
package com.sina.weibo.xianzhi.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sina.weibo.xianzhi.card.info.CardData;
import com.sina.weibo.xianzhi.sdk.model.BaseCardInfo;

public abstract class BaseCardView<T extends BaseCardInfo> extends LinearLayout {
    protected BaseCardView thisView;
    protected int pageId;
    protected T cardInfo;

    private boolean isInit = true;
    protected int position = -1;
    protected Context context;

    public BaseCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        thisView = this;

        setClipChildren(false);
        setClipToPadding(false);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
    }

    public BaseCardView(Context context) {
        this(context, null);
    }

    public final void update(CardData cardInfo) {
        if (cardInfo == null || cardInfo.cardInfo == null) {
            return;
        }
        position = cardInfo.position;
        pageId = cardInfo.pageId;

        // Resets any fixed height left by an earlier bind, such as the one setWeiboLikeImageView
        // sets, so a reused view measures again from wrap content.
        ViewGroup.LayoutParams p = getLayoutParams();
        if (null != p) {
            p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            setLayoutParams(p);
        }

        // The cast is unchecked, so the payload must match the subclass's T; a mismatch only shows
        // up where the subclass reads cardInfo.
        setCardInfo((T) cardInfo.cardInfo);
        if (isInit) {
            initCardView();
        }
        updateView(cardInfo);
    }

    private void initCardView() {
        isInit = false;
        initLayout();
    }

    public void setCardInfo(T cardInfo) {
        this.cardInfo = cardInfo;
    }

    protected abstract void initLayout();

    protected abstract void updateView(CardData cardInfo);
}
