/*
 * Adds image spans over a range of a Spannable shown in a TextView. First, each bracketed token is
 * replaced by the local image registered for it in EmotionTables.localPathByName. Then single
 * characters and surrogate pairs that have a drawable in EmotionTables.unicodeToRes get that
 * drawable.
 */
package com.sina.weibo.xianzhi.emotion;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.helper.TextSpanHelper;
import com.sina.weibo.xianzhi.view.CenteredImageSpan;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class EmotionSpanner {
    /**
     * Must stay in ascending order, because lookups use Arrays.binarySearch.
     */
    private static final char[] bmpEmojiChars = new char[] {'☀', '☁', '☔', '☕', '⚡', '⚽', '✊', '✌', '❤'};
    private static Pattern emoticonPattern;

    public static void replaceEmoticons(Context context, Spannable spannable, int start, int length, TextView textView) {
        int emojiSize = (int) textView.getTextSize();
        // Matching runs on the sub-range, so match offsets are relative and are shifted by start
        // when the span is set. For example, a match at 2..8 with start 10 covers 12..18 in the
        // full text.
        Spannable span = (Spannable) spannable.subSequence(start, start + length);
        if (emoticonPattern == null) {
            emoticonPattern = Pattern.compile("\\[(\\S+?)\\]");
        }
        for (Matcher matcher = emoticonPattern.matcher(span); matcher.find(); ) {
            int msgStart = matcher.start();
            int msgEnd = matcher.end();
            // The key is the whole bracketed token, so only names registered with their brackets
            // are found.
            String path = EmotionTables.localPathByName.get("[" + matcher.group(1) + "]");
            if (!TextUtils.isEmpty(path)) {
                // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge is
                // not covered by the span.
                spannable.setSpan(
                        TextSpanHelper.createEmotionSpan(path, textView),
                        msgStart + start, msgEnd + start, 33);
            }
        }
        applyEmojiSpans(context, spannable, start, length, emojiSize);
    }

    private static void applyEmojiSpans(Context context, Spannable spannable, int start, int length, int emojiSize) {
        int codePointType;
        for (int index = start; index < start + length; ++index) {
            char character = spannable.charAt(index);
            // 55296 to 57343 is the UTF-16 surrogate range. It is checked before the BMP table so
            // that a pair is read as one code point.
            if (character >= 55296 && character <= 57343) {
                codePointType = 3;
            } else if (Arrays.binarySearch(bmpEmojiChars, character) >= 0) {
                codePointType = 2;
            } else {
                codePointType = 1;
            }
            if (codePointType != 1) {
                // Listed BMP characters pass -1 and are sized from a dimension resource; code
                // points from surrogate pairs use the text size.
                if (codePointType == 2) {
                    char c = spannable.charAt(index);
                    Integer res = EmotionTables.unicodeToRes.get((int) c);
                    if (res != null && res > 0) {
                        spannable.setSpan(
                                createEmojiSpan(context, res, -1),
                                index, index + Character.charCount(c), 33);
                    }
                } else {
                    int codePoint = Character.codePointAt(spannable, index);
                    Integer res = EmotionTables.unicodeToRes.get(codePoint);
                    if (res != null && res > 0) {
                        spannable.setSpan(
                                createEmojiSpan(context, res, emojiSize),
                                index, index + Character.charCount(codePoint), 33);
                    }
                    // Skips the second half of the pair so it is not examined again. For example,
                    // 0x1f631 takes two chars and gets one span over both.
                    ++index;
                }
            }
        }
    }

    private static ImageSpan createEmojiSpan(Context context, int res, int emojiSize) {
        if (emojiSize == -1) {
            emojiSize = context.getResources().getDimensionPixelSize(R.dimen.eh);
        }
        final Drawable drawable =
                context.getResources().getDrawable(res);
        drawable.setBounds(0, 0, emojiSize, emojiSize);
        return new CenteredImageSpan(drawable);
    }
}
