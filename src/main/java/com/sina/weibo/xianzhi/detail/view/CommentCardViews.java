package com.sina.weibo.xianzhi.detail.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.card.BaseCardView;
import com.sina.weibo.xianzhi.sdk.model.CommentInfo;

/**
 * Holds the views of a comment card. Fields stay package-private so the click spans in this
 * package can read the context and comments.
 */
public final class CommentCardViews {
	private BaseCardView cardView;
	
	Context context;
	TextView firstTextView;
	TextView secondTextView;
	TextView thirdTextView;
	LinearLayout container;
	
	CommentInfo firstComment;
	CommentInfo secondComment;
	
	/**
	 * Looks up the text views and the container by id on the given card, so its layout must
	 * contain all four.
	 */
	public CommentCardViews(BaseCardView cardView) {
		this.cardView = cardView;
		context = this.cardView.getContext();
		firstTextView = (TextView) cardView.findViewById(R.id.sk);
		secondTextView = (TextView) cardView.findViewById(R.id.sl);
		thirdTextView = (TextView) cardView.findViewById(R.id.qv);
		container = (LinearLayout) cardView.findViewById(R.id.gl);
	}
}
