/*
 * Base for video screens that forwards Android lifecycle events to VideoPlayManager. Creation
 * calls pause2 on the shared instance, and resume and stop report this activity through
 * onActivityStart and onActivityStop. Destroy passes the activity to isActivityMatched, and
 * configuration changes go to onActivityConfigChanged. Subclasses that override these callbacks
 * must call super for this forwarding to happen.
 */
package com.sina.weibo.xianzhi.video.activity;

import android.content.res.Configuration;
import android.os.Bundle;

import com.sina.weibo.xianzhi.sdk.activity.BaseActivity;
import com.sina.weibo.xianzhi.video.VideoPlayManager;

public abstract class BaseVideoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs right after super.onCreate, so playback on the shared manager is paused before a
        // subclass such as VideoActivity builds its own views.
        VideoPlayManager.getInstance().pause2();
    }

    @Override
    protected void onResume() {
        super.onResume();
        new StringBuilder().append(getClass().getSimpleName())
                .append(" onResume()");
        VideoPlayManager.onActivityStart(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        new StringBuilder().append(getClass().getSimpleName())
                .append(" onPause()");
    }

    @Override
    protected void onStart() {
        super.onStart();
        new StringBuilder().append(getClass().getSimpleName())
                .append(" onStart()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        new StringBuilder().append(getClass().getSimpleName())
                .append(" onStop()");
        VideoPlayManager.onActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VideoPlayManager.isActivityMatched(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        VideoPlayManager.onActivityConfigChanged(this);
    }
}
