/*
 * Builds an untitled, non-cancelable dialog on the platform Theme style with a transparent,
 * undimmed window background, full screen when asked. The title feature is requested in the
 * constructor, before any content is set, as the platform requires.
 */
package com.weibo.mobileads.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

public final class TransparentDialog extends Dialog {
	public TransparentDialog(Context context, boolean fullscreen) {
		super(context, android.R.style.Theme);

		final Window window = getWindow();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (fullscreen) {
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		window.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams attributes = window.getAttributes();
		attributes.alpha = 1.0f;
		attributes.dimAmount = 0.0f;
		window.setAttributes(attributes);
		setCancelable(false);
	}
}
