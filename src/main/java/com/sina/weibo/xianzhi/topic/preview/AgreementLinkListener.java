/*
 * Handles taps on the agreement link in the submit dialog. It wraps the URI from string resource
 * bn, which is the same text the link shows, in an ACTION_VIEW intent and passes it to
 * handleIntent.
 */
package com.sina.weibo.xianzhi.topic.preview;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;

final class AgreementLinkListener implements View.OnClickListener {
    private final TopicPreviewFragment fragment;

    AgreementLinkListener(TopicPreviewFragment previewFragment) {
        fragment = previewFragment;
    }

    @Override
    public final void onClick(View v) {
        Uri uri1 = Uri.parse(ResourceUtil.getString2(R.string.bn));
        Intent intent1 = new Intent(Intent.ACTION_VIEW, uri1);
        fragment.handleIntent(intent1);
    }
}
