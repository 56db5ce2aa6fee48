package com.sina.weibo.xianzhi.model;

import com.sina.weibo.xianzhi.sdk.model.BaseCardInfo;

import java.io.Serializable;

/**
 * Placeholder card (type 16) at the end of a topic block that has more posts; binding it loads
 * the next page of block nextBlockId from sinceId.
 */
public class LoadMoreInfo extends BaseCardInfo implements Serializable {

    public int nextBlockId;
    public int sinceId;

    public LoadMoreInfo(int nextBlockId, int sinceId) {
        this.nextBlockId = nextBlockId;
        this.sinceId = sinceId;
        this.cardType = 16;
    }
}
