/*
 * Dialog offering five report options and a cancel entry, opened through the static
 * showReportDialog, which inflates the content view and shows it. The private constructor
 * stretches that view to fill its parent, less 10dp at the bottom, left and right, and routes
 * every entry to onClick. Choosing any option only dismisses the dialog and shows a 举报成功 toast;
 * cancel only dismisses it.
 */
package com.sina.weibo.xianzhi.detail.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.util.CustomToast;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.sdk.widget.dialog.BaseDialog;

public final class ReportDialog extends BaseDialog
        implements View.OnClickListener {

    /**
     * The only way to create the dialog from outside, since the constructor is private.
     */
    public static void showReportDialog(Context context) {
        View dialogView = View.inflate(context, 2131427490, null);
        ReportDialog dialog = new ReportDialog(context, dialogView);
        dialog.show();
    }

    private TextView cancelView;
    private TextView reportOption1;
    private TextView reportOption2;
    private TextView reportOption3;
    private TextView reportOption4;
    private TextView reportOption5;

    private ReportDialog(Context context, View dialogView) {
        super(context, dialogView);
        // Requires dialogView to already carry FrameLayout.LayoutParams once the super constructor
        // returns.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) dialogView.getLayoutParams();
        params.width = FrameLayout.LayoutParams.MATCH_PARENT;
        params.height = FrameLayout.LayoutParams.MATCH_PARENT;
        params.bottomMargin = ScreenUtils.dpToPx(10.0F);
        params.leftMargin = ScreenUtils.dpToPx(10.0F);
        params.rightMargin = ScreenUtils.dpToPx(10.0F);
        dialogView.setLayoutParams(params);
        reportOption1 = (TextView) dialogView.findViewById(R.id.rt);
        reportOption2 = (TextView) dialogView.findViewById(R.id.rw);
        reportOption3 = (TextView) dialogView.findViewById(R.id.rx);
        reportOption4 = (TextView) dialogView.findViewById(R.id.ry);
        reportOption5 = (TextView) dialogView.findViewById(R.id.ru);
        cancelView = (TextView) dialogView.findViewById(R.id.rv);

        reportOption1.setOnClickListener(this);
        reportOption2.setOnClickListener(this);
        reportOption3.setOnClickListener(this);
        reportOption4.setOnClickListener(this);
        reportOption5.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    /**
     * The five option ids share one branch, so the chosen option is not passed on; the toast is
     * shown on AppContext.application after dismiss.
     */
    @Override public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.rt:
            case R.id.rw:
            case R.id.rx:
            case R.id.ry:
            case R.id.ru:
                dismiss();
                CustomToast.showTextToast(AppContext.application, "举报成功");
                break;
            case R.id.rv:
                dismiss();
                break;
            default:
                break;
        }

    }
}
