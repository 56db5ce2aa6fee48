package com.sina.weibo.xianzhi.card.info;

import com.sina.weibo.xianzhi.sdk.model.BaseCardInfo;

/**
 * 卡片信息数据，用于上下文对象传递数据
 */
public final class CardData {

    // 数据
    public BaseCardInfo cardInfo;
    // 数据在整个列表的位置
    public int position;
    // 页面（信息流）类型
    public int pageId;
    // 是否展示工具栏
    public boolean showToolBar;
    // 是否展示分割线
    public boolean showDivider;

    /**
     * Three-argument form: the tool bar and the divider are shown by default.
     */
    public CardData(BaseCardInfo info, int index, int type) {
        this(info, index, type, true, true);
    }

    public CardData(BaseCardInfo info, int index, int type, boolean showToolBar,
            boolean showDivider) {
        this.cardInfo = info;
        this.position = index;
        this.pageId = type;
        this.showToolBar = showToolBar;
        this.showDivider = showDivider;
    }
}
