/*
 * Binds a comment preview inside a card view: up to two replies shown as "name: text" with a
 * clickable name and emoticons replaced, plus an optional extra line. The constructor looks up
 * three text views and one layout from the card once, and update rebinds them on every call.
 * update also stores the shown replies in firstComment and secondComment, which the two name span
 * classes read when clicked. So update must run before a name can be clicked, and each later
 * update changes which reply a click refers to.
 */
package com.sina.weibo.xianzhi.detail.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.card.BaseCardView;
import com.sina.weibo.xianzhi.emotion.EmotionSpanner;
import com.sina.weibo.xianzhi.view.textview.ClickableMovementMethod;
import com.sina.weibo.xianzhi.sdk.model.CommentInfo;

public final class CommentCardViews {
	private BaseCardView cardView;
	
	Context context;
	TextView firstTextView;
	TextView secondTextView;
	TextView thirdTextView;
	LinearLayout container;
	
	/**
	 * Package-visible so FirstReplyNameSpan and SecondReplyNameSpan can read the current reply at
	 * click time instead of keeping their own copy.
	 */
	CommentInfo firstComment;
	CommentInfo secondComment;
	
	public CommentCardViews(BaseCardView cardView) {
		this.cardView = cardView;
		context = this.cardView.getContext();
		firstTextView = (TextView) cardView.findViewById(R.id.sk);
		secondTextView = (TextView) cardView.findViewById(R.id.sl);
		thirdTextView = (TextView) cardView.findViewById(R.id.qv);
		container = (LinearLayout) cardView.findViewById(R.id.gl);
	}

	/**
	 * Shows the first two replies as "name: text" (the name opens the user card) and the "more"
	 * line from more_info; with no replies the container is hidden.
	 */
	public final void update(CommentInfo commentInfo) {
		if (commentInfo == null || commentInfo.comments == null || commentInfo.comments.isEmpty()) {
			container.setVisibility(View.GONE);
			return;
		}
		container.setVisibility(View.VISIBLE);
		firstComment = commentInfo.comments.get(0);
		bindReply(firstTextView, firstComment, new FirstReplyNameSpan(this));
		if (commentInfo.comments.size() > 1) {
			secondComment = commentInfo.comments.get(1);
			bindReply(secondTextView, secondComment, new SecondReplyNameSpan(this));
		} else {
			// Cleared so a reply from an earlier update does not stay stored once the list has
			// only one entry.
			secondComment = null;
			secondTextView.setVisibility(View.GONE);
		}
		if (TextUtils.isEmpty(commentInfo.moreInfo)) {
			thirdTextView.setVisibility(View.GONE);
		} else {
			thirdTextView.setVisibility(View.VISIBLE);
			thirdTextView.setText(commentInfo.moreInfo);
		}
	}

	/**
	 * Builds name + ": " + text, with null parts turned into empty strings. For example, name
	 * "ann" and text "hi" give "ann: hi", and the span covers indices 0 to 3, so only the name is
	 * clickable. A null name gives an empty span.
	 */
	private void bindReply(TextView textView, CommentInfo reply, PlainClickableSpan nameSpan) {
		String name = reply.userName == null ? "" : reply.userName;
		SpannableString text = new SpannableString(name + ": " + (reply.text == null ? "" : reply.text));
		text.setSpan(nameSpan, 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Runs after the name span is set and covers the whole string, so emoticons in the name or
		// the text are replaced.
		EmotionSpanner.replaceEmoticons(context, text, 0, text.length(), textView);
		textView.setText(text);
		// A TextView only passes touches to clickable spans when it has a movement method.
		textView.setMovementMethod(ClickableMovementMethod.getInstance());
		textView.setVisibility(View.VISIBLE);
	}
}
