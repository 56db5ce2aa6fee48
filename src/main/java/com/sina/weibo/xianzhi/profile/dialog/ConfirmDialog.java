/*
 * Shows a dialog in which the qr button runs a caller-supplied click listener and the rj button
 * only closes the dialog. create builds it only for a BaseActivity context and otherwise returns
 * null.
 */
package com.sina.weibo.xianzhi.profile.dialog;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.sdk.activity.BaseActivity;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.sdk.widget.dialog.BaseDialog;

public final class ConfirmDialog extends BaseDialog {
	private Context context;

	private View.OnClickListener listener;

	private ConfirmDialog(Context context, View view, View.OnClickListener listener) {
		super(context, view);
		this.context = context;
		this.listener = listener;

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
		params.bottomMargin = ScreenUtils.dpToPx(10.0F);
		params.leftMargin = ScreenUtils.dpToPx(10.0F);
		params.rightMargin = ScreenUtils.dpToPx(10.0F);
		view.setLayoutParams(params);
		// Nothing here dismisses the dialog on qr; the caller's listener owns that step. With a
		// null listener, this code gives qr no handler.
		if (this.listener != null) {
			view.findViewById(R.id.qr).setOnClickListener(listener);
		}

		view.findViewById(R.id.rj).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public static ConfirmDialog create(Context context, View.OnClickListener listener) {
		if (context instanceof BaseActivity) {
			View view = View.inflate(context, R.layout.cg, null);
			return new ConfirmDialog(context, view, listener);
		} else {
			return null;
		}
	}
}
