/*
 * Hosts a BlogDetailFragment for one post, taking the post either from a deep-link URI (mid and
 * cardid query parameters) or from intent extras (card, scroll flag, mid, cardid). The activity
 * forwards picker results and outside touches to the fragment's commentBar, and does so only when
 * that bar exists. It also logs a default action on creation. Opening from a push additionally
 * asks RemoteFetcher to load notices.
 */
package com.sina.weibo.xianzhi.detail;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.detail.view.CommentResponseBar;
import com.sina.weibo.xianzhi.utils.KeyboardUtil;
import com.sina.weibo.xianzhi.login.activity.SplashActivity;
import com.sina.weibo.xianzhi.sdk.activity.BaseActivity;
import com.sina.weibo.xianzhi.sdk.actionlog.actions.DefaultActionLog;
import com.sina.weibo.xianzhi.sdk.manager.RemoteFetcher;
import com.sina.weibo.xianzhi.sdk.model.MBlogCardInfo;
import com.sina.weibo.xianzhi.sdk.util.ActLogUtils;
import com.sina.weibo.xianzhi.sdk.util.ActivityUtils;
import com.sina.weibo.xianzhi.topic.model.TopicUser;

import java.util.List;

/**
 * 贴子详情
 */
public class WeiboDetailActivity extends BaseActivity {
    private static final String TAG = WeiboDetailActivity.class.getSimpleName();

    private MBlogCardInfo blogCardInfo;
    private boolean scrollToComment;
    private String mid;
    private String cardId;
    public BlogDetailFragment detailFragment;

    private boolean isFromPush;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ar);
        Intent intent = getIntent();
        if (intent != null) {
            // A URI takes priority. Then only mid and cardid are read, leaving blogCardInfo null
            // and scrollToComment false.
            Uri data = intent.getData();
            if (data != null) {
                mid = data.getQueryParameter("mid");
                cardId = data.getQueryParameter("cardid");
            } else {
                blogCardInfo = (MBlogCardInfo) intent.getSerializableExtra("mblog");
                scrollToComment = intent.getBooleanExtra("scroll", false);
                mid = intent.getStringExtra("mid");
                cardId = intent.getStringExtra("cardid");
            }
            // Read on both paths; a push launch calls loadNotices(0) before the fragment is
            // created.
            isFromPush = intent.getBooleanExtra("key_is_push", false);
            if(isFromPush){
                (new RemoteFetcher()).loadNotices(0);
            }
        }
        // The fragment receives whatever was gathered above, including nulls; replace() puts it in
        // the R.id.um container.
        detailFragment = BlogDetailFragment.newInstance(blogCardInfo,scrollToComment,mid,cardId);
        getSupportFragmentManager().beginTransaction().replace(R.id.um,detailFragment).commit();

        ActLogUtils.logAction(new DefaultActionLog());
    }

    /**
     * When this is the only activity in its task, back opens SplashActivity in a new task instead
     * of just leaving the app. Otherwise the activity finishes with the translation animation.
     * Either way the method returns false and the superclass never sees the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode== KeyEvent.KEYCODE_BACK){
            if (ActivityUtils.isSingleActivityInTask()) {
                finish();
                Intent intent = new Intent(this, SplashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ActivityUtils.startActivityWithInAnim(this, intent);
            } else {
                ActivityUtils.finishWithTranslationAnim(this);
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final String getPageName() {
        return super.getPageName();
    }

    /**
     * Same rule as the comment panel: a touch-down that dismisses the keyboard around the
     * fragment's commentBar is consumed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN
                && detailFragment != null && detailFragment.commentBar != null && KeyboardUtil.hideIfTouchOutside(activity, detailFragment.commentBar, ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }


    /**
     * Mirrors the comment panel's handling of codes 10022 and 10023, but targets the fragment's
     * commentBar and does nothing when the fragment or bar is missing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 10022) {
                List<String> pathList = data.getStringArrayListExtra("extra_result_selection_path");
                List<Parcelable> uriList = data.getParcelableArrayListExtra("extra_result_selection");
                if (pathList != null && uriList != null) {
                    String path = pathList.get(0);
                    Uri uri = (Uri) uriList.get(0);
                    if (detailFragment != null) {
                        BlogDetailFragment fragment = detailFragment;
                        if (fragment.commentBar != null) {
                            fragment.commentBar.inputText.requestFocus();
                            KeyboardUtil.showSoftInput(fragment.activity, fragment.commentBar.inputText);
                            fragment.commentBar.setUploadPic(path, uri);
                        }
                    }
                }
            } else if (requestCode == 10023) {
                TopicUser contact = (TopicUser) data.getSerializableExtra("intent_contact_obj");
                if (contact != null && detailFragment != null && detailFragment.commentBar != null) {
                    CommentResponseBar bar = detailFragment.commentBar;
                    bar.typeInUser(contact);
                    KeyboardUtil.showSoftInput(this, bar.inputText);
                }
            }
        }
    }
}
