/*
 * A clickable span over a hot comment author's name, attached by CardToolBar.bind; tapping it
 * opens UserCardDialog for the comment's userName in the parent card's context.
 */
package com.sina.weibo.xianzhi.card;

import android.view.View;

import com.sina.weibo.xianzhi.detail.view.PlainClickableSpan;
import com.sina.weibo.xianzhi.profile.usercard.UserCardDialog;
import com.sina.weibo.xianzhi.sdk.model.CommentInfo;

final class HotCommentNameClickListener extends PlainClickableSpan {
    final CardToolBar toolBar;
    final CommentInfo comment;

    HotCommentNameClickListener(CardToolBar cardtoolbar, CommentInfo commentinfo) {
        super();
        toolBar = cardtoolbar;
        comment = commentinfo;
    }

    @Override
    public final void onClick(View view) {
        UserCardDialog.create(toolBar.parentCard.context, comment.userName).show();
        return;
    }
}
