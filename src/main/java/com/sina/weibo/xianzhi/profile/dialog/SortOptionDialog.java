/*
 * Offers three sort options in a dialog and records the chosen index, 0 to 2. It reuses
 * IntChoiceDialog's listener interface, so one handler type serves both pickers.
 */
package com.sina.weibo.xianzhi.profile.dialog;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.sdk.activity.BaseActivity;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.sdk.widget.dialog.BaseDialog;

/**
 * Sort order picker. A click saves the choice to pushModeSetting, then tells the listener, then
 * dismisses.
 */
public final class SortOptionDialog extends BaseDialog implements View.OnClickListener {
	private Context context;
	public int selectedIndex;
	
	public IntChoiceDialog.OnIntSelectedListener listener;

	private SortOptionDialog(Context context, View view, int selectedIndex) {
		super(context, view);
		this.context = context;
		this.selectedIndex = selectedIndex;

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
		params.bottomMargin = ScreenUtils.dpToPx(10.0F);
		params.leftMargin = ScreenUtils.dpToPx(10.0F);
		params.rightMargin = ScreenUtils.dpToPx(10.0F);
		view.setLayoutParams(params);

        findViewById(R.id.rl).setOnClickListener(this);
        findViewById(R.id.rn).setOnClickListener(this);
        findViewById(R.id.rm).setOnClickListener(this);
        // rj is routed to onClick as well, so it also saves and notifies instead of only closing.
        findViewById(R.id.rj).setOnClickListener(this);
	}
	
	/**
	 * Returns null unless the context is a BaseActivity.
	 */
	public static SortOptionDialog create(Context context, int selectedIndex) {
		if (context instanceof BaseActivity) {
			View view;
			view = View.inflate(context, R.layout.ci, null);
			return new SortOptionDialog(context, view, selectedIndex);
		} else {
			return null;
		}
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
			// rl gives 2, rn gives 1 and rm gives 0. rj matches no case, so the index passed to
			// create is saved unchanged; for example, create(ctx, 1) followed by rj stores 1.
			case R.id.rl: this.selectedIndex = 2; break;
			case R.id.rn: this.selectedIndex = 1; break;
			case R.id.rm: this.selectedIndex = 0; break;
		}
		ManagerProvider.getPrimaryManager().pushModeSetting.set(this.selectedIndex).applyChanges();
		if (this.listener != null) {
			this.listener.onSelected(this.selectedIndex);
		}
		dismiss();
	}
}
