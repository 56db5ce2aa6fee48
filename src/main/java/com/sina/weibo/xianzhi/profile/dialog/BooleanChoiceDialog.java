/*
 * Shows a two-option dialog and reports a boolean choice to a listener, then closes. create checks
 * the context type, and the constructor sets margins and routes three buttons to onClick. Set
 * listener before a click to receive the result.
 */
package com.sina.weibo.xianzhi.profile.dialog;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.sdk.activity.BaseActivity;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.sdk.widget.dialog.BaseDialog;

public final class BooleanChoiceDialog extends BaseDialog implements View.OnClickListener {
	private Context context;
	public boolean checked;
	private TextView label;

	public OnBooleanSelectedListener listener;

	private BooleanChoiceDialog(Context context, View view, boolean checked) {
		super(context, view);
		this.context = context;
		this.checked = checked;

		// The view was inflated with no root, so it has no layout params of its own. These params
		// must come from the base constructor attaching it, and the cast needs that parent to be a
		// FrameLayout.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
		params.bottomMargin = ScreenUtils.dpToPx(10.0F);
		params.leftMargin = ScreenUtils.dpToPx(10.0F);
		params.rightMargin = ScreenUtils.dpToPx(10.0F);
		view.setLayoutParams(params);

        findViewById(R.id.rr).setOnClickListener(this);
        findViewById(R.id.rq).setOnClickListener(this);
        findViewById(R.id.oc).setOnClickListener(this);

        this.label = (TextView) findViewById(R.id.su);
	}

	/**
	 * Returns null for any context that is not a BaseActivity, so callers must check the result.
	 */
	public static BooleanChoiceDialog create(Context context, boolean checked) {
		if (context instanceof BaseActivity) {
			final View view = View.inflate(context, R.layout.cj, null);
			return new BooleanChoiceDialog(context, view, checked);
		} else {
			return null;
		}
	}

	@Override
	public final void dismiss() {
		super.dismiss();
	}

	@Override
	public final void onClick(View v) {
		// rr sets true and rq sets false. oc matches neither case, so checked keeps its prior
		// value but is still reported before the dialog closes.
		switch (v.getId()) {
			case R.id.rr: this.checked = true; break;
			case R.id.rq: this.checked = false; break;
		}
		if (this.listener != null) {
			this.listener.onSelected(this.checked);
		}
		dismiss();
	}


	public interface OnBooleanSelectedListener {
		void onSelected(boolean checked);
	}
}
