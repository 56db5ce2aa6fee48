/*
 * Continues the publish flow after a login made through the login choice dialog: it opens
 * TopicPublishActivity for the topic with request code 10024, the code the fragment's
 * onActivityResult checks.
 */
package com.sina.weibo.xianzhi.mainfeed.topic;

import android.content.Intent;

import com.sina.weibo.xianzhi.login.dialog.LoginChoiceDialog;
import com.sina.weibo.xianzhi.mainfeed.TopicPublishActivity;

final class LoginCallback implements LoginChoiceDialog.SuccessListener {
    final PublishClickListener listener;

    LoginCallback(PublishClickListener o){
        listener = o;
    }

    @Override
    public final void onSuccess() {
        Intent intent = new Intent(listener.fragment.activity, TopicPublishActivity.class);
        intent.putExtra("topicInfo", listener.fragment.topicCardInfo);
        listener.fragment.startActivityForResult(intent, 10024);
    }
}
