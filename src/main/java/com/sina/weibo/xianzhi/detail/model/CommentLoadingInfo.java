/*
 * Placeholder card that carries a loading message, with its card type chosen by the caller.
 */
package com.sina.weibo.xianzhi.detail.model;

import com.sina.weibo.xianzhi.sdk.model.BaseCardInfo;

public class CommentLoadingInfo extends BaseCardInfo {

    public String loadingMsg;

    public CommentLoadingInfo(int cardType, String message) {
        this.loadingMsg = message;
        this.cardType = cardType;
    }
}
