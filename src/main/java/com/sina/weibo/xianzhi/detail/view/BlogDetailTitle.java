/*
 * A title bar for a detail screen: it shows an avatar, a main title, a summary and a follow
 * button, and handles a back button. Every constructor routes through initView, which inflates the
 * layout into this view and wires two click paths: the back image goes to this class's onClick,
 * and a click anywhere else on the bar opens TopicDetailActivity. The setters each return this so
 * callers can chain them. setTopicId must be called with a non-empty id before the bar click does
 * anything.
 */
package com.sina.weibo.xianzhi.detail.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.follow.FollowRequestFactory;
import com.sina.weibo.xianzhi.helper.ImageConfig;
import com.sina.weibo.xianzhi.login.activity.SplashActivity;
import com.sina.weibo.xianzhi.mainfeed.topic.TopicDetailActivity;
import com.sina.weibo.xianzhi.sdk.activity.BaseActivity;
import com.sina.weibo.xianzhi.sdk.manager.ImageManager;
import com.sina.weibo.xianzhi.sdk.util.ActivityUtils;
import com.sina.weibo.xianzhi.sdk.widget.roundimage.RoundedImageView;
import com.sina.weibo.xianzhi.view.widget.FollowButton;

public class BlogDetailTitle extends LinearLayout implements View.OnClickListener {

    private Context mContext;

    private ImageView ivBack;
    private RoundedImageView ivAvatar;
    private TextView tvMain;
    private TextView tvSummary;
    public FollowButton followButton;

    /**
     * Starts empty, so a bar click before setTopicId is ignored by the isEmpty guard in initView's
     * listener.
     */
    private String topicId = "";

    public BlogDetailTitle(Context context) {
        super(context);
        initView(context, null);
    }

    public BlogDetailTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public BlogDetailTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public void initView(Context context, AttributeSet attrs) {

        this.mContext = context;

        // With this as the root, the layout's children are attached directly under this
        // LinearLayout and the returned view is this, so the lookups below search its own
        // children.
        View title = View.inflate(context, R.layout.dq, this);

        ivBack = (ImageView) title.findViewById(R.id.eo);
        ivAvatar = (RoundedImageView) title.findViewById(R.id.en);
        tvMain = (TextView) title.findViewById(R.id.pk);
        tvSummary = (TextView) title.findViewById(R.id.pl);
        followButton = (FollowButton) title.findViewById(R.id.ai);

        // The back image handles its own clicks, so a tap on it does not also reach the whole-bar
        // listener set next.
        ivBack.setOnClickListener(this);

        // The listener reads topicId when the click happens, not when it is set, so a later
        // setTopicId call takes effect without rewiring.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(topicId)) {
                    return;
                }
                Intent intent = new Intent(mContext, TopicDetailActivity.class);
                intent.putExtra("cardid", topicId);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.eo:
                // With any other kind of context the back tap does nothing.
                if (mContext instanceof BaseActivity) {
                    // Only activity left in the task: go back to the splash screen
                    if (ActivityUtils.isSingleActivityInTask()) {
                        ((BaseActivity) mContext).finish();
                        // finish() only schedules the close, so the finishing activity can still
                        // serve as the context that launches the splash screen.
                        Intent intent = new Intent((BaseActivity) mContext, SplashActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ActivityUtils.startActivityWithInAnim((BaseActivity)mContext, intent);
                    } else {
                        // Otherwise the activity closes with a translation animation, revealing
                        // the one below it in the task.
                        ActivityUtils.finishWithTranslationAnim((BaseActivity)mContext);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Loads the image into the avatar view with the default options, then returns this so calls
     * chain, e.g. setAvatar(url).setMainTitle(name).setSummary(text).
     */
    public BlogDetailTitle setAvatar(String avatar) {
        ImageManager.getInstance().loadWithListener(mContext, avatar, ivAvatar, ImageConfig.getInstance().getDefaultOptions());
        return this;
    }

    public BlogDetailTitle setMainTitle(String mainTitle) {
        tvMain.setText(mainTitle);
        return this;
    }

    public BlogDetailTitle setSummary(String summary) {
        tvSummary.setText(summary);
        return this;
    }

    /**
     * Sets the displayed follow state first, then the request factory and listener the button will
     * use for later taps.
     */
    public BlogDetailTitle updateFollowBtn(boolean followed, FollowRequestFactory followManager,
                                           FollowButton.OnStateChangedListener listener) {
        followButton.updateState(followed);
        followButton.setFollowManager(followManager);
        followButton.setOnStateChangedListener(listener);
        return this;
    }

    public BlogDetailTitle setTopicId(String topicId) {
        this.topicId = topicId;
        return this;
    }

}
