/*
 * Builds the request that removes a like from an mblog within a card. It passes 0 and the path
 * "xz/mblog/unlike" to the parent, and sends the ids as "mid" and "cardid".
 */
package com.sina.weibo.xianzhi.sdk.interaction;

import com.sina.weibo.xianzhi.sdk.network.JsonObjectRequest;

import java.util.Map;

/**
 * 微博取消点赞请求.
 */
public final class MblogUnlikeRequest extends JsonObjectRequest {

    private String mblogId;
    private String cardId;

    /**
     * 构造方法.
     * @param mblogId 微博id
     * @param cardId  卡片id
     */
    public MblogUnlikeRequest(String mblogId, String cardId) {
        super(0, "xz/mblog/unlike");
        this.mblogId = mblogId;
        this.cardId = cardId;
    }

    @Override
    protected final Map<String, String> buildParams() {
        // Adds to the parent's map, so any parameters the parent already sets are kept.
        Map<String, String> params = super.buildParams();
        params.put("mid", mblogId);
        params.put("cardid", cardId);
        return params;
    }
}
