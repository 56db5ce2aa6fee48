/*
 * Opens a user card dialog for the second shown reply's userName, read from secondComment when
 * clicked, so it follows the latest update.
 */
package com.sina.weibo.xianzhi.detail.view;

import android.view.View;

import com.sina.weibo.xianzhi.profile.usercard.UserCardDialog;

final class SecondReplyNameSpan extends PlainClickableSpan {
	final CommentCardViews cardViews;

	SecondReplyNameSpan(CommentCardViews commentCardViews) {
		super();
		cardViews = commentCardViews;
	}

	@Override
	public final void onClick(View view) {
		UserCardDialog.create(cardViews.context, cardViews.secondComment.userName).show();
	}
}
