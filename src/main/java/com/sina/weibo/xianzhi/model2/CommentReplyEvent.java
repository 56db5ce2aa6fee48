package com.sina.weibo.xianzhi.model2;

/**
 * Event: reply to a comment. mid is the post, commentId the comment replied to, userName its
 * author; type 4105 marks a reply asked from the notice list.
 */
public final class CommentReplyEvent {
    public String mid;
    public String commentId;
    public String userName;
    public int    type;

    public CommentReplyEvent(String mid, String commentId, String userName) {
        this.mid = mid;
        this.commentId = commentId;
        this.userName = userName;
    }
}
