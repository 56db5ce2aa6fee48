package com.sina.weibo.xianzhi.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.application.XianzhiApplication;
import com.sina.weibo.xianzhi.profile.usercard.UserCardDialog;
import com.sina.weibo.xianzhi.sdk.model.UrlStruct;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.sdk.util.UrlUtil;
import com.sina.weibo.xianzhi.view.CenteredImageSpan;
import com.sina.weibo.xianzhi.view.textview.LinkSpan;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds the spans of post and comment text: "@name" mentions (tap opens the user card) and the
 * links of url_struct (tap opens the url); the emoticon image span is made here for EmotionSpanner.
 */
public final class TextSpanHelper {

    private static final Pattern MENTION_PATTERN = Pattern.compile("@[-_a-zA-Z0-9\u4e00-\u9fa5]+");

    public static SpannableString toSpannable(final Context context, String text) {
        if (text == null) {
            text = "";
        }
        SpannableString spannable = new SpannableString(text);
        Matcher matcher = MENTION_PATTERN.matcher(text);
        while (matcher.find()) {
            final String name = matcher.group().substring(1);
            spannable.setSpan(new LinkSpan(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserCardDialog dialog = UserCardDialog.create(v.getContext(), name);
                    if (dialog != null) {
                        dialog.show();
                    }
                }
            }, ResourceUtil.getColor2(R.color.f8)), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * Each url_struct whose original url stands in the text is shown as its title, a link that
     * opens the url.
     */
    public static Spannable applyUrlSpans(TextView textView, SpannableString text, List<UrlStruct> urlStructs) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        if (urlStructs == null) {
            return builder;
        }
        for (final UrlStruct urlStruct : urlStructs) {
            if (urlStruct == null || TextUtils.isEmpty(urlStruct.urlOrigin)) {
                continue;
            }
            String title = TextUtils.isEmpty(urlStruct.urlTitle) ? urlStruct.urlOrigin : urlStruct.urlTitle;
            int start = builder.toString().indexOf(urlStruct.urlOrigin);
            while (start >= 0) {
                builder.replace(start, start + urlStruct.urlOrigin.length(), title);
                builder.setSpan(new LinkSpan(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UrlUtil.openUrl(XianzhiApplication.getCurrentActivity(), urlStruct.urlOrigin, 0);
                    }
                }, ResourceUtil.getColor2(R.color.f8)), start, start + title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = builder.toString().indexOf(urlStruct.urlOrigin, start + title.length());
            }
        }
        return builder;
    }

    /**
     * The emoticon image at path, as large as the text of textView.
     */
    public static ImageSpan createEmotionSpan(String path, TextView textView) {
        int size = (int) textView.getTextSize();
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        BitmapDrawable drawable = new BitmapDrawable(textView.getResources(), bitmap);
        drawable.setBounds(0, 0, size, size);
        return new CenteredImageSpan(drawable);
    }
}
