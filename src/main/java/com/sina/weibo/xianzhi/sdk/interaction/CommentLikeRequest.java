/*
 * Builds the request that likes one comment. It passes 0 and the path "xz/comment/like" to the
 * parent, and sends the comment id as "cid".
 */
package com.sina.weibo.xianzhi.sdk.interaction;

import com.sina.weibo.xianzhi.sdk.network.JsonObjectRequest;

import java.util.Map;

/**
 * 评论点赞请求.
 */
public final class CommentLikeRequest extends JsonObjectRequest {

    private String commentId;

    /**
     * 构造方法.
     * @param commentId 点赞的评论id
     */
    public CommentLikeRequest(String commentId) {
        super(0, "xz/comment/like");
        this.commentId = commentId;
    }

    @Override
    protected final Map<String, String> buildParams() {
        // Adds to the parent's map instead of replacing it, so any parameters the parent sets are
        // kept.
        Map<String, String> params = super.buildParams();
        params.put("cid", commentId);
        return params;
    }
}
