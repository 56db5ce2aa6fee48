/*
 * Lets the user pick one of three AppSettings modes from a dialog. create checks the context, the
 * constructor routes four buttons to onClick, and onClick maps the clicked id to a mode. The value
 * passed to create is kept when no mode button is clicked.
 */
package com.sina.weibo.xianzhi.profile.dialog;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.sdk.activity.BaseActivity;
import com.sina.weibo.xianzhi.sdk.storage.preference.AppSettings;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.sdk.widget.dialog.BaseDialog;

/**
 * Display mode picker. A click saves to autoPlayGifAndVideo, then tells the listener, then dismisses.
 */
public final class IntChoiceDialog extends BaseDialog implements View.OnClickListener {
	private Context context;
	public int selected;

	public OnIntSelectedListener listener;

	/**
	 * selected starts as the caller's current value. It is public, so it still holds the last
	 * choice after dismiss.
	 */
	private IntChoiceDialog(Context context, View view, int selected) {
		super(context, view);
		this.context = context;
		this.selected = selected;

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
		params.bottomMargin = ScreenUtils.dpToPx(10.0F);
		params.leftMargin = ScreenUtils.dpToPx(10.0F);
		params.rightMargin = ScreenUtils.dpToPx(10.0F);
		view.setLayoutParams(params);

        findViewById(R.id.oa).setOnClickListener(this);
        findViewById(R.id.o9).setOnClickListener(this);
        findViewById(R.id.o_).setOnClickListener(this);
        findViewById(R.id.oc).setOnClickListener(this);
	}

	public static IntChoiceDialog create(Context context, int selected) {
		if (context instanceof BaseActivity) {
			final View view = View.inflate(context, R.layout.cn, null);
			return new IntChoiceDialog(context, view, selected);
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
		// oa, o9 and o_ map to MODE_SECOND, MODE_THIRD and MODE_DEFAULT. oc falls through
		// unchanged, so it saves the initial value again; for example, a dialog opened with
		// MODE_DEFAULT saves MODE_DEFAULT.
		switch (v.getId()) {
			case R.id.oa: this.selected = AppSettings.MODE_SECOND; break;
			case R.id.o9: this.selected = AppSettings.MODE_THIRD; break;
			case R.id.o_: this.selected = AppSettings.MODE_DEFAULT; break;
		}
		// Because the value is saved before notifying, the listener sees the preference already
		// applied.
		ManagerProvider.getPrimaryManager().autoPlayGifAndVideo.set(this.selected).applyChanges();
		if (this.listener != null) {
			this.listener.onSelected(this.selected);
		}
		dismiss();
	}


	public interface OnIntSelectedListener {
		void onSelected(int selected);
	}
}
