/*
 * Chooses, once at construction, the pair of requests that like and unlike a target: comment
 * requests keyed by cid, or post requests keyed by mid and cardId. Callers use requests.doAction
 * to like and undoAction to unlike, and each call builds a new request object.
 */
package com.sina.weibo.xianzhi.sdk.manager;

import com.sina.weibo.xianzhi.sdk.interaction.CommentLikeRequest;
import com.sina.weibo.xianzhi.sdk.interaction.CommentUnlikeRequest;
import com.sina.weibo.xianzhi.sdk.interaction.MblogLikeRequest;
import com.sina.weibo.xianzhi.sdk.interaction.MblogUnlikeRequest;
import com.sina.weibo.xianzhi.sdk.network.JsonObjectRequest;

/**
 * The like toggle of a like button: "comment_like" likes/unlikes the comment cid, any other type
 * ("weibo_like") the post mid in the topic card cardId.
 */
public final class ActionRequest {

    /**
     * Final and assigned in both branches, so it is never null after construction.
     */
    public final Requests requests;

    public ActionRequest(String type, final String mid, final String cardId, final String cid) {
        // Only the exact string "comment_like" selects comments. Null or any other type, including
        // a misspelling, falls to the post branch, where cid is ignored.
        if ("comment_like".equals(type)) {
            requests = new Requests() {
                @Override
                public JsonObjectRequest doAction() {
                    return new CommentLikeRequest(cid);
                }

                @Override
                public JsonObjectRequest undoAction() {
                    return new CommentUnlikeRequest(cid);
                }
            };
        } else {
            requests = new Requests() {
                @Override
                public JsonObjectRequest doAction() {
                    return new MblogLikeRequest(mid, cardId);
                }

                @Override
                public JsonObjectRequest undoAction() {
                    return new MblogUnlikeRequest(mid, cardId);
                }
            };
        }
    }

    public interface Requests {
        JsonObjectRequest doAction();

        JsonObjectRequest undoAction();
    }
}
