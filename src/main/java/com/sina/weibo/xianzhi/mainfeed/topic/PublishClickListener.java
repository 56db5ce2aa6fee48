/*
 * Handles the publish button. It first dismisses the publish guide bubble if one was built. It
 * then opens TopicPublishActivity for the topic when the user is logged in, or shows the login
 * choice dialog, whose LoginCallback does the same after login.
 */
package com.sina.weibo.xianzhi.mainfeed.topic;

import android.content.Intent;
import android.view.View;

import com.sina.weibo.xianzhi.login.dialog.LoginChoiceDialog;
import com.sina.weibo.xianzhi.mainfeed.TopicPublishActivity;
import com.sina.weibo.xianzhi.sdk.activity.LoginChecker;

final class PublishClickListener implements View.OnClickListener{
    final TopicDetailFragment2 fragment;

    PublishClickListener(TopicDetailFragment2 g){
        fragment = g;
    }

    @Override
    public final void onClick(View v) {
        if(fragment.publishGuideDialog != null){
            fragment.publishGuideDialog.dismiss();
        }
        if(!LoginChecker.isLoggedIn()){
            LoginChoiceDialog.showWithListener(fragment.getContext(), new LoginCallback(this));
        }else{
            Intent intent = new Intent(fragment.activity, TopicPublishActivity.class);
            intent.putExtra("topicInfo", fragment.topicCardInfo);
            // Request code 10024 must match LoginCallback and
            // TopicDetailFragment2.onActivityResult.
            fragment.startActivityForResult(intent, 10024);
        }
    }
}
