/*
 * A title bar for the video player that inflates its layout into itself and shows a back button, a
 * round avatar, a main title and a summary. Setters return the view so calls can be chained. Taps
 * on the back button and on the title row are passed to optional listeners, and the title row can
 * fade in or out.
 */
package com.sina.weibo.xianzhi.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibo.xianzhi.helper.ImageConfig;
import com.sina.weibo.xianzhi.sdk.manager.ImageManager;
import com.sina.weibo.xianzhi.sdk.widget.roundimage.RoundedImageView;
import com.sina.weibo.xianzhi.video.ResourceIds;

public class VideoTopicTitle extends LinearLayout {
    private ImageView ivBack;
    private RoundedImageView ivAvatar;
    private TextView tvMain;
    private TextView tvSummary;
    private RelativeLayout rlVideoTopicTitle;

    private Context mContext;
    private VideoCloseClickListener videoCloseClickListener;
    private VideoTitleClickListener videoTitleClickListener;

    public VideoTopicTitle(Context context) {
        super(context);
        initView(context, null);
    }

    public VideoTopicTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public VideoTopicTitle(Context context, AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Every constructor calls this; the layout is inflated with this view as its root, so the
     * child lookups that follow find its views.
     */
    public void initView(Context context, AttributeSet attrs) {
        mContext = context;
        View.inflate(context, ResourceIds.LayoutRes.video_player_topic_title, this);
        ivBack = (ImageView) findViewById(ResourceIds.IdRes.iv_video_title_back);
        ivAvatar = (RoundedImageView) findViewById(ResourceIds.IdRes.iv_detail_title_avatar);
        tvMain = (TextView) findViewById(ResourceIds.IdRes.tv_detail_title_main_text);
        tvSummary = (TextView) findViewById(ResourceIds.IdRes.tv_detail_title_summary);
        rlVideoTopicTitle = (RelativeLayout) findViewById(ResourceIds.IdRes.rl_video_top_title_layout);

        // A tap while no listener is set does nothing.
        ivBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (videoCloseClickListener != null) {
                    videoCloseClickListener.onCloseClick();
                }
            }
        });

        rlVideoTopicTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoTitleClickListener != null) {
                    videoTitleClickListener.onTitleClick();
                }
            }
        });
    }

    public VideoTopicTitle setAvatar(String url) {
        // The image loads asynchronously into the avatar with the shared default options.
        ImageManager.getInstance().loadWithListener(mContext, url, ivAvatar, ImageConfig.getInstance().getDefaultOptions());
        return this;
    }

    public VideoTopicTitle setMainTitle(String mainText) {
        tvMain.setText(mainText);
        return this;
    }

    public VideoTopicTitle setSummary(String summary) {
        tvSummary.setText(summary);
        return this;
    }

    public VideoTopicTitle setVideoCloseClickListener(VideoCloseClickListener videoCloseClickListener) {
        this.videoCloseClickListener = videoCloseClickListener;
        return this;
    }

    public VideoTopicTitle setVideoTitleClickListener(VideoTitleClickListener videoTitleClickListener) {
        this.videoTitleClickListener = videoTitleClickListener;
        return this;
    }

    /**
     * 显示或隐藏标题栏
     *
     * @param visible 显示或隐藏
     */
    public void setTopicTitleVisible(boolean visible) {
        // The final visibility is set before the 300 ms fade starts, so the row keeps that state
        // once the animation ends.
        if (visible) {
            rlVideoTopicTitle.setVisibility(VISIBLE);
            Animation animation = new AlphaAnimation(0f, 1f);
            animation.setDuration(300);
            rlVideoTopicTitle.startAnimation(animation);
        } else {
            // INVISIBLE keeps the row's space in the layout, so nothing shifts when the title
            // hides.
            rlVideoTopicTitle.setVisibility(INVISIBLE);
            Animation animation = new AlphaAnimation(1f, 0f);
            animation.setDuration(300);
            rlVideoTopicTitle.startAnimation(animation);
        }
    }


    /**
     * Callback for the back button.
     */
    public interface VideoCloseClickListener {
        void onCloseClick();
    }

    /**
     * Callback for taps on the title row.
     */
    public interface VideoTitleClickListener {
        void onTitleClick();
    }
}
