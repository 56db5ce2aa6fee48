/*
 * Replaces the platform's plain paste in this text field. A context-menu paste swaps the selected
 * range for the clipboard's first item, after passing it through TextSpanHelper.toSpannable. When
 * the view is unfocused, the whole text is replaced instead. Every input connection it creates has
 * the no-enter-action IME flag cleared. All other menu items fall through to EditText.
 */
package com.sina.weibo.xianzhi.detail.view;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.sina.weibo.xianzhi.helper.TextSpanHelper;

@SuppressLint("AppCompatCustomView")
public class CustomEditText extends EditText {
    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context) {
        super(context);
    }

    /**
     * Clears IME_FLAG_NO_ENTER_ACTION, which TextView sets for multi-line input, so the keyboard
     * may offer its editor action key; outAttrs is left as is when no connection is created.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        if(connection != null) {
            outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        }
        return connection;
    }

    @Override public boolean onTextContextMenuItem(int id) {
        boolean consumed = false;

        if (id == android.R.id.paste) {
            // With no focus there is no caret to honour, so the range defaults to the whole text
            // and a paste replaces everything.
            int min = 0;
            int max = getText().length();

            if (isFocused()) {
                final int selStart = getSelectionStart();
                final int selEnd = getSelectionEnd();

                // max(0, …) clamps the -1 reported when there is no selection, and ordering the
                // ends handles backwards selections: start 5 and end 2 give min 2, max 5.
                min = Math.max(0, Math.min(selStart, selEnd));
                max = Math.max(0, Math.max(selStart, selEnd));
            }

            final ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(
                    Context.CLIPBOARD_SERVICE);
            final ClipData clip = clipboard.getPrimaryClip();
            if (clip != null) {
                // Only the first clip item is used; an item without text gives null and nothing is
                // inserted.
                final CharSequence text = clip.getItemAt(0).getText();
                if (text != null) {
                    String content  = text.toString();
                    SpannableString result = TextSpanHelper.toSpannable(getContext(), content);
                    Editable content1 = getEditableText();
                    // Putting the cursor at the end of the replaced range first lets replace carry
                    // it to the end of the inserted text.
                    Selection.setSelection(content1, max);
                    content1.replace(min, max, result);
                }
            }

            // Paste counts as handled even when nothing was inserted, so EditText's own paste
            // never runs.
            consumed = true;
        }

        if (!consumed) {
            consumed = super.onTextContextMenuItem(id);
        }

        return consumed;
    }
}
