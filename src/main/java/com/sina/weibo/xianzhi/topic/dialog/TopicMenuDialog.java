/*
 * Builds a dialog around an inflated menu layout, with a 10 dp margin at the bottom, left and
 * right. One action control forwards clicks to the caller's listener, and another control
 * dismisses the dialog. create returns null unless the context is a BaseActivity, which is then
 * kept in the public activity field.
 */
package com.sina.weibo.xianzhi.topic.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.sdk.activity.BaseActivity;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.sdk.widget.dialog.BaseDialog;

public final class TopicMenuDialog extends BaseDialog {
    public Activity activity;
    private View.OnClickListener clickListener;

    public static TopicMenuDialog create(Context context, View.OnClickListener clickListener) {
        TopicMenuDialog result = null;

        if (context instanceof BaseActivity) {
            View contentView = View.inflate(context, R.layout.ca, null);
            result = new TopicMenuDialog(context, contentView, clickListener);
        }

        return result;
    }

    private TopicMenuDialog(Context context, View content, View.OnClickListener clickListener) {
        super(context, content);

        if (context instanceof BaseActivity) {
            this.activity = (Activity) context;
        }

        this.clickListener = clickListener;

        // The layout was inflated with no parent, so the cast depends on the superclass
        // constructor having given the content FrameLayout params.
        FrameLayout.LayoutParams contentLayoutParams = (FrameLayout.LayoutParams) content.getLayoutParams();
        contentLayoutParams.bottomMargin = ScreenUtils.dpToPx(10.0F);
        contentLayoutParams.leftMargin = ScreenUtils.dpToPx(10.0F);
        contentLayoutParams.rightMargin = ScreenUtils.dpToPx(10.0F);
        content.setLayoutParams(contentLayoutParams);

        // With no listener the action control gets no click handler, so tapping it does nothing.
        // The listener's click is not followed by a dismiss.
        if (null != this.clickListener) {
            content.findViewById(R.id.rs).setOnClickListener(this.clickListener);
        }

        content.findViewById(R.id.od).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
