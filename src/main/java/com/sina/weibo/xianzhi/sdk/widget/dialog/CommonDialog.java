/*
 * Wraps a caller-supplied view in a dialog styled with common_dialog; the private constructor
 * leaves create() as the only way in, and the dialog comes back unshown.
 */
package com.sina.weibo.xianzhi.sdk.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.sina.weibo.xianzhi.sdk.AppResources;

public final class CommonDialog extends Dialog {
    private CommonDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static CommonDialog create(Activity activity, View view) {
        CommonDialog commonDialog = new CommonDialog(activity, AppResources.StyleRes.common_dialog);
        commonDialog.setContentView(view);
        return commonDialog;
    }
}
