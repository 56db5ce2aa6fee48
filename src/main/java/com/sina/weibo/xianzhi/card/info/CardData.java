package com.sina.weibo.xianzhi.card.info;

import com.sina.weibo.xianzhi.sdk.model.BaseCardInfo;

/**
 * 卡片信息数据，用于上下文对象传递数据
 */
public final class CardData {

    // 数据
    public BaseCardInfo info;
    // 数据在整个列表的位置
    public int index;
    // 卡片类型
    public int cardType;
    // 卡片是否展示
    public boolean visible;
    // 卡片是否可以被选中
    public boolean selectable;

    /**
     * Three-argument form: the card is visible and selectable by default.
     */
    public CardData(BaseCardInfo info, int index, int type) {
        this(info, index, type, true, true);
    }

    public CardData(BaseCardInfo info, int index, int type, boolean visible,
            boolean selectable) {
        this.info = info;
        this.index = index;
        this.cardType = type;
        this.visible = visible;
        this.selectable = selectable;
    }
}
