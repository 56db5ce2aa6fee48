package com.sina.weibo.xianzhi.topic;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A span that calls {@link View.OnClickListener#onClick (View)} method
 * when clicked. The underline is hidden from the text in its {@link #updateDrawState(TextPaint)} method.
 */
public final class NoUnderlineClickSpan extends ClickableSpan implements View.OnClickListener {
	/**
	 * Must be non-null; onClick calls it without a check.
	 */
	private final View.OnClickListener clickListener;
	
	public NoUnderlineClickSpan(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}
	
	@Override
	public void onClick(View widget) {
		clickListener.onClick(widget);
	}
	
	@Override
	public void updateDrawState(TextPaint ds) {
		// The superclass sets the link colour and underline first. Turning the underline off
		// afterwards is what removes it, so keep this order.
		super.updateDrawState(ds);
		ds.setUnderlineText(false);
	}
}
