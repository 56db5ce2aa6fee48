/*
 * Builds a dialog around an inflated layout, with a 10 dp margin at the bottom, left and right.
 * Its edit control is shown and wired to the caller's listener only when the card info allows
 * editing, and two other controls simply dismiss it. Instances come only from create, which
 * returns null unless the context is a BaseActivity. That activity is kept so dismissSafely can
 * skip dismissing once the activity is destroyed.
 */
package com.sina.weibo.xianzhi.topic.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.sdk.activity.BaseActivity;
import com.sina.weibo.xianzhi.sdk.model.TopicCardInfo;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.sdk.widget.dialog.BaseDialog;

public final class TopicCardEditDialog extends BaseDialog {
    /**
     * Set only when the context is a BaseActivity, which create already requires; dismissSafely
     * treats null as a reason not to dismiss.
     */
    private Activity activity;
    private View.OnClickListener clickListener;

    public static TopicCardEditDialog create(Context context, TopicCardInfo topicCardInfo, View.OnClickListener clickListener) {
        TopicCardEditDialog result = null;

        if (context instanceof BaseActivity) {
            View contentView = View.inflate(context, R.layout.cb, null);
            result = new TopicCardEditDialog(context, contentView, clickListener, topicCardInfo);
        }

        return result;
    }

    private TopicCardEditDialog(Context context, View content, View.OnClickListener clickListener, TopicCardInfo topicCardInfo) {
        super(context, content);

        if (context instanceof BaseActivity) {
            this.activity = (Activity) context;
        }

        this.clickListener = clickListener;

        // The layout was inflated with no parent, so it has params here only if the superclass
        // constructor attached it, and the cast needs them to be FrameLayout params.
        FrameLayout.LayoutParams contentLayoutParams = (FrameLayout.LayoutParams) content.getLayoutParams();
        contentLayoutParams.bottomMargin = ScreenUtils.dpToPx(10.0F);
        contentLayoutParams.leftMargin = ScreenUtils.dpToPx(10.0F);
        contentLayoutParams.rightMargin = ScreenUtils.dpToPx(10.0F);
        content.setLayoutParams(contentLayoutParams);

        // Example: with a listener, non-null info and isEdit 1 the edit control is shown; with
        // isEdit 0, or a missing listener or info, it is hidden with GONE. Its click goes only to
        // the caller's listener, so the dialog does not dismiss itself on edit.
        if (null != this.clickListener && null != topicCardInfo && topicCardInfo.isEdit > 0) {
            View editView = content.findViewById(R.id.q1);
            editView.setVisibility(View.VISIBLE);
            editView.setOnClickListener(this.clickListener);
        } else {
            content.findViewById(R.id.q1).setVisibility(View.GONE);
        }

        content.findViewById(R.id.od).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        content.findViewById(R.id.s1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Dismisses only while showing and while the held activity exists and is not destroyed;
     * otherwise it does nothing.
     */
    public final void dismissSafely() {
        if (isShowing()) {
            if (null != activity && !activity.isDestroyed()) {
                dismiss();
            }
        }
    }
}
