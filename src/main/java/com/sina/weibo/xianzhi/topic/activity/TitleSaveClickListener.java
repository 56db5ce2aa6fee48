/*
 * Handles the save tap on the title edit screen. A title that is too long gets a toast. When an
 * existing card is being edited and its title is unchanged, the screen closes without a request.
 * Otherwise a title-check request is sent, and its success and error listeners either finish the
 * screen or report the failure.
 */
package com.sina.weibo.xianzhi.topic.activity;

import android.text.TextUtils;
import android.view.View;

import com.sina.weibo.xianzhi.api.SubjectCheckTitleRequest;
import com.sina.weibo.xianzhi.sdk.util.ActivityUtils;
import com.sina.weibo.xianzhi.sdk.util.CustomToast;
import com.sina.weibo.xianzhi.sdk.util.TextUtil;

import java.util.HashMap;

/**
 * 保存标题按钮监听器
 */
final class TitleSaveClickListener implements View.OnClickListener {
    final TopicTitleUpdateActivity host;

    TitleSaveClickListener(TopicTitleUpdateActivity host) {
        this.host = host;
    }

    @Override
    public final void onClick(View v) {
        // Length comes from TextUtil.getTextLength, not String.length, and is compared against 25
        // as a float, so the limit is 25 in whatever units that helper counts.
        if (TextUtil.getTextLength(host.titleEditText.getText()
                .toString()) > 25.0F) {
            CustomToast
                    .showErrorToast(host.activity, "最多25个字");
        } else if (!TextUtils.isEmpty(host.cardId) && TextUtils.equals(host.originalTitle, host.titleEditText.getText().toString())) {
            ActivityUtils.finishWithTranslationAnim(host.activity);
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("title", host.titleEditText.getText().toString());
            // The card id is sent only when editing; a new topic sends the title alone.
            if (!TextUtils.isEmpty(host.cardId)) {
                params.put("cardid", host.cardId);
            }
            new SubjectCheckTitleRequest(params).execute(
                    new UpdateSuccessListener(this),
                    new UpdateErrorListener(this));

        }
    }
}
