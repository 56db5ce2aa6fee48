/*
 * Builds a two-button message dialog. Callers fill the Builder's public fields or call its
 * setters, then call create(). create() inflates the layout, copies the texts into it, wires the
 * buttons and applies the cancel and dismiss settings. Each button dismisses the dialog, then
 * calls its listener with the platform's negative (-2) or positive (-1) button code. The Builder
 * keeps no link to the dialogs it makes, so each create() call returns a new dialog built from the
 * current fields.
 */
package com.sina.weibo.xianzhi.sdk.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.sdk.AppResources;

public final class BasicDialog extends Dialog {
    public BasicDialog(Context context, int style) {
        super(context, style);
    }

    public static final class Builder {
        public CharSequence cancelText;
        public OnClickListener cancelButtonListener;
        public CharSequence confirmText;
        public OnClickListener confirmListener;
        public Context context;
        public CharSequence message;
        public OnCancelListener cancelListener;
        public OnDismissListener dismissListener;
        /**
         * Back press cancels by default, but a touch outside the window does not unless
         * canceledOnTouchOutside is set.
         */
        public boolean cancelable = true;
        public boolean canceledOnTouchOutside = false;

        /**
         * Starts with the default cancel and confirm labels; message has no setter and stays null
         * until it is assigned directly.
         */
        public Builder(Context context) {
            this.context = context;
            this.cancelText = this.context.getText(AppResources.StringRes.cancel);
            this.confirmText = this.context.getText(AppResources.StringRes.confirm);
        }

        public final Builder setConfirm(CharSequence confirmText, OnClickListener onClickListener) {
            this.confirmText = confirmText;
            this.confirmListener = onClickListener;
            return this;
        }

        public final Builder setCancel(OnClickListener onClickListener) {
            // Unlike setCancelWithText, this always replaces the label with the dialog_cancel
            // string.
            this.cancelText = this.context.getText(R.string.dialog_cancel);
            this.cancelButtonListener = onClickListener;
            return this;
        }

        public final Builder setCancelWithText(CharSequence cancelText, OnClickListener onClickListener) {
            this.cancelText = cancelText;
            this.cancelButtonListener = onClickListener;
            return this;
        }

        public final BasicDialog create() {
            final BasicDialog dialog = new BasicDialog(this.context, AppResources.StyleRes.basic_dialog);
            View inflate = View.inflate(this.context, AppResources.LayoutRes.dialog_basic, null);
            dialog.setContentView(inflate);
            TextView textView = (TextView) inflate.findViewById(AppResources.IdRes.dialog_message);
            Button button = (Button) inflate.findViewById(AppResources.IdRes.btn_cancel);
            View findViewById = inflate.findViewById(AppResources.IdRes.v_divider_line);
            final Button button2 = (Button) inflate.findViewById(AppResources.IdRes.btn_confirm);
            textView.setText(this.message);
            button.setText(this.cancelText);
            // The cancel button and divider are made visible only when a cancel listener exists;
            // otherwise their visibility stays as the layout defines it.
            if (this.cancelButtonListener != null) {
                button.setVisibility(View.VISIBLE);
                findViewById.setVisibility(View.VISIBLE);
                button.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View view) {
                        dialog.dismiss();
                        Builder.this.cancelButtonListener.onClick(dialog, -2);
                    }
                });
            }
            button2.setText(this.confirmText);
            // The confirm button is always wired, so with no confirmListener it still closes the
            // dialog.
            button2.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    dialog.dismiss();
                    if (Builder.this.confirmListener != null) {
                        Builder.this.confirmListener.onClick(dialog, -1);
                    }
                }
            });
            // These listener fields are passed through as they are, so leaving one unset passes
            // null.
            dialog.setOnCancelListener(this.cancelListener);
            dialog.setOnDismissListener(this.dismissListener);
            dialog.setCancelable(this.cancelable);
            dialog.setCanceledOnTouchOutside(this.canceledOnTouchOutside);
            return dialog;
        }
    }
}
