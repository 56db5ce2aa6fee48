/*
 * Completes a title save. When the response's message field is "ok", the new title is written into
 * the title screen's launch intent as topic_title. That intent is returned with RESULT_OK, and the
 * screen closes with its translation animation. Any other response leaves the screen open with no
 * feedback.
 */
package com.sina.weibo.xianzhi.topic.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.sina.weibo.xianzhi.sdk.network.callbacks.SuccessListener;
import com.sina.weibo.xianzhi.sdk.util.ActivityUtils;

import org.json.JSONObject;

 final class UpdateSuccessListener implements SuccessListener {
    final TitleSaveClickListener host;

    UpdateSuccessListener(TitleSaveClickListener host) {
        this.host = host;
    }

    @Override
    public final void onSuccess(Object response) {
        JSONObject json = (JSONObject) response;
        if (json != null
                && TextUtils.equals(json.optString("message"),
                "ok")) {
            // host.host is the TopicTitleUpdateActivity reached through the save listener. Reusing
            // its launch intent returns the caller's extras together with the new title.
            Intent data = host.host.getIntent();
            data.putExtra("topic_title", host.host.titleEditText.getText().toString());
            host.host.setResult(Activity.RESULT_OK, data);
            ActivityUtils.finishWithTranslationAnim(host.host.activity);
        }
    }
}
