/*
 * A dialog that takes a short text entry and passes it to a listener when the user confirms.
 * presentDialog inflates the layout and shows the dialog. The constructor wires the views in a
 * fixed order: an input filter strips commas, a layout listener raises the soft keyboard, and a
 * text watcher toggles the clear button, the warning and the confirm button. A keyboard listener
 * dismisses the dialog once the keyboard hides. onClick checks the text again before handing it to
 * the listener.
 */
package com.sina.weibo.xianzhi.topic.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.utils.KeyboardUtil;
import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.util.CustomToast;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.sdk.util.TextUtil;
import com.sina.weibo.xianzhi.sdk.widget.dialog.BaseDialog;

public final class AmountInputDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Called with the raw text only when its TextUtil.getTextLength value is above 0 and at most
     * 10.
     */
    public interface OnAmountConfirmListener {
        void onAmountConfirmed(String amount);
    }

    private Context context;
    private OnAmountConfirmListener listener;
    private EditText inputField;
    private TextView confirmButton, warningText;
    private ImageView clearButton;

    public static void presentDialog(Context context, OnAmountConfirmListener listener) {
        View mConvertView = View.inflate(context, R.layout.ck, null);
        new AmountInputDialog(context, mConvertView, listener).show();
    }

    private AmountInputDialog(Context context, View mConvertView, OnAmountConfirmListener listener) {
        super(context, mConvertView);
        this.context = context;
        this.listener = listener;
        // The cast assumes the view's layout params are FrameLayout params by the time the
        // superclass constructor returns; otherwise this line fails before any view is wired.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mConvertView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ScreenUtils.dpToPx(158.0F);
        mConvertView.setLayoutParams(layoutParams);

        inputField = (EditText) findViewById(R.id.nr);
        confirmButton = (TextView) findViewById(R.id.c_);
        clearButton = (ImageView) findViewById(R.id.e4);
        warningText = (TextView) findViewById(R.id.nt);
        confirmButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        // Starts disabled because the field is empty and no text change has run yet.
        confirmButton.setEnabled(false);

        inputField.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String s = source.toString();
                // If the inserted text contains a comma, the comma-free copy is inserted instead,
                // so pasting "1,000" inserts "1000". Returning null keeps the insertion unchanged.
                if (s.contains(",")) {
                    return s.replaceAll(",", "");
                } else {
                    return null;
                }
            }
        }});

        // This listener is never removed, so focus and the keyboard request repeat on every layout
        // pass of the tree.
        inputField.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                inputField.requestFocus();
                // 弹出软键盘
                Context context = AmountInputDialog.this.context;
                if (context != null) {
                    // Any failure to show the keyboard is swallowed, so the dialog still opens
                    // without it.
                    try {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.showSoftInput(inputField, 0);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });

        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                float amount = TextUtil.getTextLength(str);
                // The measured length picks the state: 0 hides the clear button and disables
                // confirm; 1 to 10 enables confirm; 11 or more shows the warning and disables
                // confirm.
                if (amount <= 0) {
                    clearButton.setVisibility(View.INVISIBLE);
                    warningText.setVisibility(View.INVISIBLE);
                    confirmButton.setEnabled(false);
                } else if (amount <= 10.0f) {
                    clearButton.setVisibility(View.VISIBLE);
                    warningText.setVisibility(View.INVISIBLE);
                    confirmButton.setEnabled(true);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    warningText.setVisibility(View.VISIBLE);
                    confirmButton.setEnabled(false);
                }
            }
        });

        // 键盘收起时关闭dialog
        KeyboardUtil.registerKeyboardListener(AppContext.getTopActivity(),new KeyboardUtil.KeyboardHeightListener() {
            @Override
            public void onKeyboardShown(int height) {
            }

            @Override
            public void onKeyboardHidden() {
                // Closing the keyboard, for example with the back key, closes the dialog as well.
                dismiss();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.c_: {
                String amount = inputField.getText().toString();
                // A comma shows a toast instead of confirming, even though the input filter
                // removes commas as they are typed.
                if (amount.contains(",")) {
                    CustomToast.showTextToast(getContext(), ResourceUtil.getString2(R.string.az));
                } else {
                    float num = TextUtil.getTextLength(amount);
                    // Repeats the watcher's range check, so the listener only ever sees text
                    // measuring 1 to 10. With a null listener the click does nothing.
                    if (listener != null && num > 0 && num <= 10) {
                        // Dismisses before the callback runs, so the listener can open other UI
                        // without the dialog still on screen.
                        dismiss();
                        listener.onAmountConfirmed(amount);
                    }
                }
                break;
            }
            case R.id.e4: {
                // Clearing goes through the text watcher, which then hides this button and
                // disables confirm.
                inputField.setText("");
                break;
            }
            default:
                break;
        }
    }
}
