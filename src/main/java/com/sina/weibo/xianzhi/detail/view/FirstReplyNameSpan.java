/*
 * Opens a user card dialog for the first shown reply's userName, read from firstComment when the
 * click happens.
 */
package com.sina.weibo.xianzhi.detail.view;

import android.view.View;

import com.sina.weibo.xianzhi.profile.usercard.UserCardDialog;

final class FirstReplyNameSpan extends PlainClickableSpan {
	final CommentCardViews cardViews;

	FirstReplyNameSpan(CommentCardViews cardViews1) {
		super();
		cardViews = cardViews1;
	}

	@Override
	public final void onClick(View view) {
		UserCardDialog.create(cardViews.context, cardViews.firstComment.userName).show();
	}
}
