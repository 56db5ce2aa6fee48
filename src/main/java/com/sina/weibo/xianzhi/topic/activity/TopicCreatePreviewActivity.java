/*
 * Shows a preview of a topic being created. onCreate reads title, cover, tracked uid, types,
 * interacts and the three keyword groups from the intent as plain strings. It passes them
 * unchanged to a new TopicPreviewFragment placed in the layout's container. Missing extras arrive
 * there as null. Back presses close the screen with a translation animation.
 */
package com.sina.weibo.xianzhi.topic.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.sdk.activity.BaseActivity;
import com.sina.weibo.xianzhi.sdk.util.ActivityUtils;
import com.sina.weibo.xianzhi.topic.preview.TopicPreviewFragment;

public class TopicCreatePreviewActivity extends BaseActivity {
    private static final String TAG = TopicCreatePreviewActivity.class.getSimpleName();
    private ViewGroup container;
    private String title;
    private String coverUrl;
    private String trackUid;
    private String types;
    private String interacts;

    private String mustKeyWords;
    private String couldKeyWords;
    private String notKeyWords;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = (ViewGroup) View.inflate(this, R.layout.ai, null);
        setContentView(container);
        title = getIntent().getStringExtra("preview_title");
        coverUrl = getIntent().getStringExtra("preview_cover_string");
        trackUid = getIntent().getStringExtra("preview_track_uid");
        types = getIntent().getStringExtra("preview_types");
        interacts = getIntent().getStringExtra("preview_interacts");

        mustKeyWords = getIntent().getStringExtra("extra_must_key_words");
        couldKeyWords = getIntent().getStringExtra("extra_could_key_words");
        notKeyWords = getIntent().getStringExtra("extra_not_key_words");

        FragmentManager manager = getSupportFragmentManager();
        // The transaction is only built when a manager is returned.
        if (manager!=null) {
            FragmentTransaction ft = manager.beginTransaction();
            // replace swaps out any fragment already in the container, so each onCreate, including
            // one after recreation, installs a fresh preview fragment.
            ft.replace(R.id.nm, TopicPreviewFragment.newInstance(title, coverUrl, trackUid, types, interacts, mustKeyWords, couldKeyWords, notKeyWords)).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called; ActivityUtils does the finishing, with its animation.
        ActivityUtils.finishWithTranslationAnim(this);
    }

}
