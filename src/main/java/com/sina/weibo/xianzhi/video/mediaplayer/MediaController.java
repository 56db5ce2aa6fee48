/*
 * Implements an overlay video controller that drives a player through PlayerControl and reports
 * what the user does through MediaControl. It binds a play/pause button, a 0–1000 seek bar
 * mirrored by a thin progress bar, time labels, a close view, a rotate button and a bar of
 * comment, repost, share and like actions for an MBlogCardInfo. A weakly held Handler runs two
 * timed messages: FADE_OUT hides the controls, and SHOW_PROGRESS refreshes progress and re-posts
 * itself about once a second. isExpand picks the full-screen or normal layout, and showing or
 * hiding slides the matching pieces with translationY animations. The card info and media data
 * object should be set before the views are bound. setMediaPlayer and setMediaControl must come
 * before show or playback calls, because several methods dereference mPlayer and mMediaControl
 * without checks.
 */
package com.sina.weibo.xianzhi.video.mediaplayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.manager.ActionRequest;
import com.sina.weibo.xianzhi.sdk.activity.LoginChecker;
import com.sina.weibo.xianzhi.sdk.flag.Flags;
import com.sina.weibo.xianzhi.event.FeedSyncEvent;
import com.sina.weibo.xianzhi.sdk.model.MBlogCardInfo;
import com.sina.weibo.xianzhi.sdk.util.ActivityUtils;
import com.sina.weibo.xianzhi.sdk.util.CustomToast;
import com.sina.weibo.xianzhi.sdk.util.GeneralUtils;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.sdk.util.TimeUtils;
import com.sina.weibo.xianzhi.sdk.widget.dialog.ShareDialog;
import com.sina.weibo.xianzhi.sdk.widget.like.LikeImageView;
import com.sina.weibo.xianzhi.video.ResourceIds;
import com.sina.weibo.xianzhi.video.VideoPlayManager;
import com.sina.weibo.xianzhi.video.activity.VideoActivity;
import com.sina.weibo.xianzhi.video.model.MediaDataObject;
import com.sina.weibo.xianzhi.video.widget.VideoTopicTitle;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;

/**
 * The layout is bound either by onFinishInflate or by setAnchorView. Both call initControllerView
 * on rootView, which only the two-argument constructor assigns.
 */
public class MediaController extends FrameLayout {
    private static final String TAG = "MediaController";
    /**
     * Auto-hide delay in milliseconds, used when playback resumes through doPauseResume; other
     * paths pass the literal 3000.
     */
    private static final int sDefaultTimeout = 3000;
    private static final float sDefaultAlpha = 0.3F;
    /**
     * Message codes handled by MessageHandler: FADE_OUT calls hide(), SHOW_PROGRESS refreshes the
     * bars and reschedules itself.
     */
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;
    private static final int sDefaultAnimationTimeout = 300;
    private static int GOING_EDNING_TIME = 4000;
    public static final String INTENT_NAME_CARD_ID = "cardid";
    /**
     * Bundle keys for the comment screen launched from the comment bar: the blog mid and the
     * serialized card.
     */
    public static String BLOG_MID = "blog_mid";
    public static String ORIGIN_BLOG = "origin_blog";
    private PlayerControl mPlayer;
    private Context mContext;
    private MediaDataObject mMediaDataObject;
    private ProgressBar mProgressBar;
    private SeekBar mSeekBar;
    private TextView mEndTime, mCurrentTime;
    private boolean mShowing;
    /**
     * Set true when a seek-bar slide starts and false when it ends, in both directions.
     */
    private boolean isAnimating;//是否正在执行动画
    /**
     * True while the user holds the seek bar. setProgress and the SHOW_PROGRESS loop skip their
     * updates meanwhile, so the thumb is not pulled back to the playing position.
     */
    private boolean mDragging;
    /**
     * When true, every drag movement seeks immediately and audio is muted for the drag; when
     * false, a single seek happens on release.
     */
    private boolean mInstantSeeking = false;//专门用来判定是否滑动一直推送
    /**
     * Full-screen flag. It decides whether show and hide animate the close view or the bottom
     * info, and any close click resets it.
     */
    private boolean isExpand = false;//记录是否是展开的状况
    private View rotateScreenView, mRlClose;
    private ImageButton mPauseButton;
    private AudioManager mAM;
    public ImageView mIvPlay;
    private View anchorView;
    private MediaControl mMediaControl;//这个是我们自己的关联接口
    private MBlogCardInfo mBlogCardInfo;
    private CloseClickListener mClickListenerForClose;
    private View mCommentLayout;
    private View mSeekBarLayout;
    private View llComment, llRepost, rlBottomLayout;
    private TextView tvLikeCount, tvCommentCount, tvVideoTitle, tvRepostCount;
    private ImageView ivShare;
    private LikeImageView ivLikeIcon;
    /**
     * Duration last read by setProgress, used to turn seek-bar progress (0–1000) back into a
     * position. It stays 0 until the first refresh, so a drag before that maps to position 0.
     */
    private long mDuration;
    private VideoTopicTitle videoTopicTitle;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new MessageHandler(this);
    /**
     * Besides the button, pause() and start() call this listener directly, so all three share
     * doPauseResume.
     */
    private OnClickListener mPauseListener = new OnClickListener() {
        public final void onClick(View v) {
            doPauseResume();
        }
    };
    private View rootView;
    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        public final void onStartTrackingTouch(SeekBar seekBar) {
            mDragging = true;
            // A one-hour timeout keeps the controls up for the whole drag, and the periodic
            // refresh is stopped so it cannot overwrite the thumb.
            show(3600000);
            mHandler.removeMessages(SHOW_PROGRESS);
            if (mInstantSeeking) {
                // Sound is muted only in instant mode, where each move seeks. onStopTrackingTouch
                // unmutes in every mode.
                mAM.setStreamMute(AudioManager.STREAM_MUSIC, true);//静音
            }

        }

        public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                // The bar runs from 0 to 1000. With mDuration 120000 and progress 250 the position
                // is 120000*250/1000 = 30000. Only user changes get here, so setProgress calls
                // made by the code never cause a seek.
                long position = mDuration * (long) progress / 1000L;
                String timeShow = TimeUtils.formatDuration(position);//根据进度条进度，绘制时间显示
                if (mInstantSeeking) {
                    mPlayer.seekTo(position);
                }
                if (mCurrentTime != null) {
                    mCurrentTime.setText(timeShow);
                }
            }
        }

        public final void onStopTrackingTouch(SeekBar seekBar) {
            // In non-instant mode this is the only seek, made once from the final thumb position.
            if (!mInstantSeeking) {
                mPlayer.seekTo(mDuration * (long) seekBar.getProgress() / 1000L);
            }

            // A paused player is resumed through the same toggle as the button, which also
            // restarts the progress loop and schedules the auto-hide.
            if (mPlayer.isPaused()) {
                doPauseResume();
            }

            show(3000);
            mHandler.removeMessages(SHOW_PROGRESS);
            // Unmuted whatever the mode, then dragging is cleared before the refresh loop restarts
            // one second later.
            mAM.setStreamMute(AudioManager.STREAM_MUSIC, false);//取消静音
            mDragging = false;
            mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000L);//绘制刷新时间
            // Starts the player again if it still is not playing, for example when the seek was
            // made after playback completed.
            restartAfterCompletion();

        }
    };

    /**
     * Sets neither rootView nor the AudioManager; the two-argument constructor sets both.
     */
    public MediaController(Context context) {
        super(context);
    }

    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.rootView = this;//这里会直接赋值
        this.initController(context);
    }

    /**
     * Binds the action bar from v, except the repost count, which is looked up from this view. It
     * needs mRlClose already bound, which initControllerView does before calling here.
     */
    public void initWeiboCommentBar(View v) {
        tvVideoTitle = (TextView) v.findViewById(ResourceIds.IdRes.mediacontroller_video_title);
        tvCommentCount = (TextView) v.findViewById(ResourceIds.IdRes.tv_card_mediacontroller_comment_count);
        tvLikeCount = (TextView) v.findViewById(ResourceIds.IdRes.tv_mediacontroller_like_count);
        mCommentLayout = v.findViewById(ResourceIds.IdRes.mediacontroller_comment_bar);
        llComment = v.findViewById(ResourceIds.IdRes.ll_video_comment_layout);
        llRepost = v.findViewById(ResourceIds.IdRes.ll_video_repost_layout);
        ivShare = (ImageView) v.findViewById(ResourceIds.IdRes.iv_mediacontroller_share);
        rlBottomLayout = v.findViewById(ResourceIds.IdRes.rl_video_bottom_layout);
        videoTopicTitle = (VideoTopicTitle) v.findViewById(ResourceIds.IdRes.layout_video_topic_title);
        tvRepostCount = (TextView) this.findViewById(ResourceIds.IdRes.tv_card_tool_repost_count);//找到子控件

        // The info pieces start invisible; showOrHideController and setVideoInfoVisible reveal
        // them later.
        tvVideoTitle.setVisibility(View.INVISIBLE);
        rlBottomLayout.setVisibility(View.INVISIBLE);
        videoTopicTitle.setVisibility(View.INVISIBLE);
        mRlClose.setVisibility(View.INVISIBLE);

        // Without card info the bar stays hidden and no listeners or counts are set.
        if (mBlogCardInfo == null)
            return;
        //评论相关展示
        if (mBlogCardInfo.numberDisplayStrategyInfo != null && (mBlogCardInfo.numberDisplayStrategyInfo.applySceneFlag & Flags.MODE_SECOND) != 0
                && mBlogCardInfo.commentsCount > mBlogCardInfo.numberDisplayStrategyInfo.displayMinNumber) {
            // The strategy text replaces the count only when the MODE_SECOND bit is set and the
            // count exceeds displayMinNumber; this branch leaves visibility as it was. With
            // displayMinNumber 100, 150 comments show displayText, 50 shows the formatted 50, and
            // 0 hides the label.
            tvCommentCount.setText(mBlogCardInfo.numberDisplayStrategyInfo.displayText);
        } else if (mBlogCardInfo.commentsCount > 0) {
            tvCommentCount.setVisibility(VISIBLE);
            tvCommentCount.setText(GeneralUtils.formatCount((mBlogCardInfo.commentsCount)));
        } else {
            tvCommentCount.setVisibility(INVISIBLE);
        }

        //转发相关展示
        if (mBlogCardInfo.numberDisplayStrategyInfo != null && (mBlogCardInfo.numberDisplayStrategyInfo.applySceneFlag & Flags.MODE_FIRST) != 0
                && mBlogCardInfo.repostCount > mBlogCardInfo.numberDisplayStrategyInfo.displayMinNumber) {
            // Same rule as the comment count, but keyed on the MODE_FIRST bit and repostCount.
            tvRepostCount.setText(mBlogCardInfo.numberDisplayStrategyInfo.displayText);
        } else if (mBlogCardInfo.repostCount > 0) {
            tvRepostCount.setVisibility(View.VISIBLE);
            tvRepostCount.setText(GeneralUtils.formatCount(mBlogCardInfo.repostCount));
        } else {
            tvRepostCount.setVisibility(View.INVISIBLE);
        }
        // Click handlers are attached only when the top activity is a VideoActivity; otherwise
        // this method gives comment, repost and share no listeners. The target screens are started
        // by class-name string through ComponentName.
        final Activity topActivity = AppContext.getTopActivity();
        if (topActivity instanceof VideoActivity) {
            llComment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(topActivity, "com.sina.weibo.xianzhi.detail.VideoCommentActivity"));
                    Bundle bundle = new Bundle();
                    bundle.putString(BLOG_MID, mBlogCardInfo.mid);
                    bundle.putSerializable(ORIGIN_BLOG, mBlogCardInfo);
                    intent.putExtras(bundle);
                    topActivity.startActivity(intent);
                    topActivity.overridePendingTransition(ResourceIds.AnimRes.activity_up_in, ResourceIds.AnimRes.activity_down_out);
                }
            });

            llRepost.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentRepost = new Intent();
                    intentRepost.setComponent(new ComponentName(topActivity, "com.sina.weibo.xianzhi.share.dialog.ShareToWBActivity"));
                    intentRepost.putExtra("weibo_cardinfo", mBlogCardInfo);
                    ActivityUtils.startActivityWithInAnim(topActivity, intentRepost);
                }
            });
            ivShare.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareDialog.createWithCard(topActivity, mBlogCardInfo).show();
                }
            });
        }

        //设置标题
        if (mBlogCardInfo.cardVideoInfo != null && !TextUtils.isEmpty(mBlogCardInfo.cardVideoInfo.summary)) {
            // Without a non-empty summary the title keeps whatever text it already had.
            tvVideoTitle.setText(mBlogCardInfo.cardVideoInfo.summary);
        }

        //设置点赞相关
        final String mid = mBlogCardInfo.mid;
        // Null when the card has no topic. It is passed to the like request and also decides
        // whether the title click opens a topic page.
        final String topicCardId = mBlogCardInfo.topicCardInfo != null ? mBlogCardInfo.topicCardInfo.cardId : null;

        ivLikeIcon = (LikeImageView) v.findViewById(ResourceIds.IdRes.iv_mediacontroller_like);
        ivLikeIcon.updateState(mBlogCardInfo.liked);
        updateLikeCount(mBlogCardInfo);
        ivLikeIcon.setLikeManager(new ActionRequest("weibo_like", mid, topicCardId, "0"));
        ivLikeIcon.setOnStateChangedListener(new LikeImageView.OnStateChangedListener() {
            @Override
            public void onStateChanged(boolean isChecked) {
                // Updates the model in place: a like adds one, an unlike subtracts one only when
                // the count is above 0, so it never goes negative. For example 5 becomes 6 on
                // like, and 0 stays 0 on unlike. The new count is then posted as a LIKE_SYNC
                // FeedSyncEvent with id 4116.
                mBlogCardInfo.liked = isChecked;
                int count = mBlogCardInfo.attitudesCount;
                if (isChecked) {
                    count = mBlogCardInfo.attitudesCount + 1;
                    mBlogCardInfo.attitudesCount = count;
                } else if (count > 0) {
                    count = mBlogCardInfo.attitudesCount - 1;
                    mBlogCardInfo.attitudesCount = count;
                }
                updateLikeCount(mBlogCardInfo);

                FeedSyncEvent syncEvent = new FeedSyncEvent(4116, FeedSyncEvent.SyncType.LIKE_SYNC);
                syncEvent.feedId = mid;
                syncEvent.forceSync = isChecked;
                syncEvent.syncCount = count;
                syncEvent.syncId = 4116;
                EventBus.getDefault().post(syncEvent);
            }
        });
        ivLikeIcon.setOnNotLoginJumpListener(new LikeImageView.OnNotLoginJumpListener() {
            @Override
            public void jumpToLogin() {
                CustomToast.showTextToast(AppContext.application, "未登录");
            }
        });

        // The avatar prefers the topic thumbnail, then the user's HD avatar, then an empty string;
        // the main title below follows the same topic-then-user order.
        VideoTopicTitle videoTopicTitle2 = videoTopicTitle.setAvatar(mBlogCardInfo.topicCardInfo != null ? mBlogCardInfo.topicCardInfo.thumbUrl : (mBlogCardInfo.userInfo != null ? mBlogCardInfo.userInfo.avatarHd : ""));
        String mainTitle = mBlogCardInfo.topicCardInfo != null ? mBlogCardInfo.topicCardInfo.title : (mBlogCardInfo.userInfo != null ? mBlogCardInfo.userInfo.screenName : "");
        videoTopicTitle2.setMainTitle(mainTitle)
                .setSummary(mBlogCardInfo.time)
                .setVideoTitleClickListener(new VideoTopicTitle.VideoTitleClickListener() {
                    @Override
                    public void onTitleClick() {
                        // The topic page opens only when there is a non-empty topic card id and a
                        // top activity.
                        if (!TextUtils.isEmpty(topicCardId) && topActivity != null) {
                            //打开话题卡片
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName(topActivity, "com.sina.weibo.xianzhi.mainfeed.topic.TopicDetailActivity"));
                            intent.putExtra("cardid", topicCardId);
                            topActivity.startActivity(intent);
                        }
                    }
                })
                .setVideoCloseClickListener(new VideoTopicTitle.VideoCloseClickListener() {
                    @Override
                    public void onCloseClick() {
                        // The title bar's close button goes through the same CloseClickListener
                        // with programmatic left false, so it is reported as a user close.
                        mClickListenerForClose.onClick(mRlClose);
                    }
                });
    }

    public void setMediaPlayer(PlayerControl player) {
        // The icon is refreshed at once so it matches the new player's state.
        mPlayer = player;
        updatePausePlay();
    }

    public void setInstantSeeking(boolean instantSeeking) {
        mInstantSeeking = instantSeeking;
    }

    public void show() {
        show(3000);
    }

    public void show(int timeout) {
        // The show animation runs only on a change from hidden to shown, and only while the anchor
        // is attached to a window (non-null token). Later calls just refresh the icon and the
        // timer.
        if (!mShowing && anchorView != null && anchorView.getWindowToken() != null) {
            if (mPauseButton != null) {
                mPauseButton.requestFocus();
            }

            setVisibility(View.VISIBLE);
            showOrHideController(false, 300);
            mShowing = true;
        }

        updatePausePlay();
        // A timeout of 0 keeps the controls up until hide() is called. Any other value replaces
        // the pending FADE_OUT, so each call restarts the countdown.
        if (timeout != 0) {
            mHandler.removeMessages(FADE_OUT);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(FADE_OUT), (long) timeout);
        }

    }

    public void removeUpdateProgress() {
        // Breaks the self-rescheduling SHOW_PROGRESS loop.
        mHandler.removeMessages(SHOW_PROGRESS);
    }

    public void updateProgress() {
        // Posts an immediate refresh; MessageHandler then keeps re-posting it about once a second
        // while no drag is in progress.
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
    }

    /**
     * visible 为 true 时隐藏控制栏，为 false 时显示控制栏
     */
    private void showOrHideController(boolean visible, int duration) {
        // The flag is inverted: true hides and false shows, so listeners receive !visible. Hide
        // and show use the same offsets (fixed dp plus LoginChecker.navigationBarHeight or z), so each piece ends
        // back at translation 0 when shown.
        if (mMediaControl != null)
            mMediaControl.onControllerVisibilityChanged(!visible, isExpand);
        // Hiding slides the seek bar down and makes the thin progress bar visible when the slide
        // ends. Showing hides that bar as the slide starts, so the end state has either the seek
        // bar or the thin bar in view. In expanded mode only the close view moves; in normal mode
        // the bottom layout moves 20dp and the title fades.
        if (visible) {
            ObjectAnimator seekBarDownObjectAnimator = ObjectAnimator.ofFloat(mSeekBarLayout, View.TRANSLATION_Y, new float[]{0.0F, ScreenUtils.dpToPx(40.0F) + LoginChecker.navigationBarHeight});
            seekBarDownObjectAnimator.setDuration(duration);
            seekBarDownObjectAnimator.addListener(new AnimatorListenerAdapter() {
                public void onAnimationStart(Animator animation) {
                    isAnimating = true;
                }

                public void onAnimationEnd(Animator animation) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    isAnimating = false;
                }
            });
            seekBarDownObjectAnimator.start();
            if (isExpand) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(mRlClose, View.TRANSLATION_Y, new float[]{0.0F, -(ScreenUtils.dpToPx(38.0F) + LoginChecker.statusBarHeight)});
                animator.setDuration(duration);
                animator.start();
            } else {
                videoTopicTitle.setTopicTitleVisible(false);
                ObjectAnimator layoutObjectAnimator = ObjectAnimator.ofFloat(rlBottomLayout, View.TRANSLATION_Y, new float[]{0.0F, ScreenUtils.dpToPx(20.0F)});
                layoutObjectAnimator.setDuration(duration);
                layoutObjectAnimator.start();
                tvVideoTitle.setVisibility(View.INVISIBLE);
                AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0F, 0.0F);
                fadeOutAnimation.setDuration(300L);
                tvVideoTitle.startAnimation(fadeOutAnimation);
            }
        } else //show
        {
            // initControllerView leaves the seek bar GONE, so the first show must make it visible
            // before sliding it up.
            mSeekBarLayout.setVisibility(View.VISIBLE);
            mSeekBarLayout.clearAnimation();
            ObjectAnimator seekBarUpObjectAnimator = ObjectAnimator.ofFloat(mSeekBarLayout, View.TRANSLATION_Y, new float[]{ScreenUtils.dpToPx(40.0F) + LoginChecker.navigationBarHeight, 0.0F});
            seekBarUpObjectAnimator.setDuration(duration);
            seekBarUpObjectAnimator.addListener(new AnimatorListenerAdapter() {
                public void onAnimationStart(Animator animation) {
                    mProgressBar.setVisibility(View.INVISIBLE);
                    isAnimating = true;
                }

                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    isAnimating = false;
                }
            });
            seekBarUpObjectAnimator.start();

            if (isExpand) {
                //展开
                mRlClose.setVisibility(VISIBLE);
                ObjectAnimator closeAnimator = ObjectAnimator.ofFloat(mRlClose, View.TRANSLATION_Y
                        , new float[]{-(ScreenUtils.dpToPx(38.0F) + LoginChecker.statusBarHeight), 0.0F});
                closeAnimator.setDuration(duration);
                closeAnimator.start();
            } else {
                //正常模式
                videoTopicTitle.setVisibility(VISIBLE);
                videoTopicTitle.setTopicTitleVisible(true);
                rlBottomLayout.setVisibility(View.VISIBLE);
                ObjectAnimator layoutUpObjectAnimator = ObjectAnimator.ofFloat(rlBottomLayout, View.TRANSLATION_Y, new float[]{ScreenUtils.dpToPx(20.0F), 0.0F});
                layoutUpObjectAnimator.setDuration(duration);
                layoutUpObjectAnimator.start();
                tvVideoTitle.setVisibility(View.VISIBLE);
                AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0F, 1.0F);
                fadeInAnimation.setDuration(300L);
                tvVideoTitle.startAnimation(fadeInAnimation);
            }
        }
    }

    /**
     * Switches between the close view and the bottom info, and each call shows one and hides the
     * other. exitFullScreen passes true and enterFullScreen passes false.
     */
    private void setVideoInfoVisible(boolean visible) {
        if (visible) {
            mRlClose.setVisibility(View.INVISIBLE);
            rlBottomLayout.setVisibility(View.VISIBLE);
            videoTopicTitle.setVisibility(View.VISIBLE);
        } else {
            mRlClose.setVisibility(View.VISIBLE);
            rlBottomLayout.setVisibility(View.INVISIBLE);
            videoTopicTitle.setVisibility(View.INVISIBLE);
        }

    }

    public boolean isShowing() {
        return mShowing;
    }

    public void hide() {
        hide(300);
    }

    public void hide(int duration) {

        // Does nothing without an anchor or when already hidden. An exception from the animation
        // is swallowed, yet mShowing is still cleared, so the next show() runs the show animation
        // again.
        if (anchorView != null && mShowing) {

            try {

                showOrHideController(true, duration);

            } catch (Exception e) {

            }

            mShowing = false;
        }

    }

    public void showOrHide(boolean flag, boolean toggle) {
        // In expanded mode this always toggles; in normal mode it toggles only when toggle is
        // true. flag plays no part in the result.
        if (isExpand) {
            if (mShowing) {
                hide();
            } else {
                show();
            }
        } else if (toggle) {
            if (mShowing) {
                hide();
            } else {
                show();
            }
        }
    }

    /**
     * Returns the current position, or 0 when there is no player or a drag is active.
     * MessageHandler uses it to time the next tick.
     */
    private long setProgress() {
        long position = 0L;
        if (mPlayer != null && !mDragging) {
            position = (long) mPlayer.getCurrentPosition();
            long duration = (long) mPlayer.getDuration2();
            if (duration > 0) {
                // Reported only for a positive duration, and this requires mMediaControl to be
                // set.
                mMediaControl.onProgressChanged2(position, duration);
            }

            if (mSeekBar != null) {
                long progress;
                if (duration > 0) {
                    // Maps the position onto the 0–1000 scale of both bars: position 45000 of
                    // duration 180000 gives 45000*1000/180000 = 250.
                    progress = position * 1000L / duration;
                    mSeekBar.setProgress((int) progress);
                    mProgressBar.setProgress((int) progress);
                }

                // Buffer percentage times 10 puts 0–100 on the same 0–1000 scale, so 40% becomes
                // 400.
                progress = (long) mPlayer.getBufferPercentage();
                mSeekBar.setSecondaryProgress((int) progress * 10);//进行缓冲的进度记录
                mProgressBar.setSecondaryProgress((int) progress * 10);//进行缓冲的进度记录
            }

            // Stored even when the player reports no positive duration, so the end-time label and
            // drag mapping follow the player's current answer.
            this.mDuration = duration;
            if (mEndTime != null) {
                mEndTime.setText(TimeUtils.formatDuration(this.mDuration));
            }

            if (mCurrentTime != null) {
                mCurrentTime.setText(TimeUtils.formatDuration(position));
            }
        }

        return position;
    }

    /**
     * Moves both bars to a given position without seeking the player or updating the time labels.
     * Nothing happens during a drag or when the duration is not positive.
     */
    public void moveProgress(long position) {
        if (mPlayer != null && !mDragging) {
            long duration = (long) mPlayer.getDuration2();
            if (mSeekBar != null) {
                long progress;
                if (duration > 0) {
                    progress = position * 1000L / duration;
                    mSeekBar.setProgress((int) progress);
                    mProgressBar.setProgress((int) progress);
                }

            }
        }
    }

    /**
     * Never consumes a touch, so the parent view gets it.
     */
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    public boolean onTrackballEvent(MotionEvent event) {
        show(3000);
        return false;
    }

    /**
     * 更新暂停播放图标
     */
    private void updatePausePlay() {
        // Shows the pause icon only when the player is neither paused nor loading, and the play
        // icon otherwise. mPlayer must be set whenever the pause button exists.
        if (rootView != null && mPauseButton != null) {
            if (!mPlayer.isPaused() && !mPlayer.isLoading()) {
                mPauseButton.setImageResource(ResourceIds.DrawableRes.video_icon_pause);
            } else {
                mPauseButton.setImageResource(ResourceIds.DrawableRes.video_icon_play);
            }
        }
    }

    /**
     * Toggles by isPlaying(). Pausing cancels the pending auto-hide so the controls stay up.
     * Resuming first calls checkVideoActivity when the player is still loading, then restarts the
     * progress loop and schedules a hide after sDefaultTimeout. Both paths need mMediaControl set.
     */
    private void doPauseResume() {
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause3();
                mMediaControl.onPlayPauseChanged(true);
                mHandler.removeMessages(FADE_OUT);
            } else {
                if (mPlayer.isLoading()) {
                    VideoPlayManager.getInstance().checkVideoActivity();
                }
                mPlayer.start2();

                updateProgress();//更新进度条
                mMediaControl.onPlayPauseChanged(false);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(FADE_OUT), (long) sDefaultTimeout);
            }

            updatePausePlay();
        }

    }

    /**
     * A playing player is paused exactly as a button tap would; a completed one is closed instead.
     * Any other state is left alone.
     */
    public void pause() {
        if (mPlayer != null) {
            if (this.mPlayer.isPlaying()) {
                mPauseListener.onClick(this.mPauseButton);
            } else if (this.mPlayer.isCompleted()) {
                close();
            }
        }
    }

    /**
     * Only acts when not playing, so calling it during playback never pauses.
     */
    public void start() {
        if (mPlayer != null && !this.mPlayer.isPlaying()) {
            mPauseListener.onClick(this.mPauseButton);
        }
    }

    public void updateVideoWeiboInfo(MBlogCardInfo info) {
        //同步点赞状态
        if (mBlogCardInfo != null && !TextUtils.isEmpty(info.mid) && TextUtils.equals(this.mBlogCardInfo.mid, info.mid)) {
            // Like state is copied only when the incoming mid is non-empty and equals the current
            // card's mid. info itself must not be null.
            mBlogCardInfo.attitudesCount = info.attitudesCount;
            mBlogCardInfo.liked = info.liked;
            updateLikeCount(mBlogCardInfo);
            ivLikeIcon.updateState(mBlogCardInfo.liked);
        }
    }


    private void updateLikeCount(MBlogCardInfo info) {
        //点赞
        if (info.numberDisplayStrategyInfo != null && (info.numberDisplayStrategyInfo.applySceneFlag & Flags.MODE_FOURTH) != 0 && info.attitudesCount > info.numberDisplayStrategyInfo.displayMinNumber) {
            // Uses the same display-strategy rule as the other counts, keyed on the MODE_FOURTH
            // bit. The label colour then follows the liked flag whichever branch set the text.
            tvLikeCount.setVisibility(View.VISIBLE);
            tvLikeCount.setText(info.numberDisplayStrategyInfo.displayText);
        } else if (info.attitudesCount > 0) {
            tvLikeCount.setVisibility(View.VISIBLE);
            tvLikeCount.setText(GeneralUtils.formatCount(info.attitudesCount));
        } else {
            tvLikeCount.setVisibility(View.INVISIBLE);
        }

        if (info.liked) {
            tvLikeCount.setTextColor(ResourceUtil.getColor2(ResourceIds.ColorRes.comment_like_color));
        } else {
            tvLikeCount.setTextColor(ResourceUtil.getColor2(ResourceIds.ColorRes.comment_unlike_color));
        }

    }

    public void close() {
        // Fakes a close-view click with programmatic set to true, so MediaControl can tell a
        // code-driven close from a user one. The flag is reset straight after, so later taps
        // report false.
        if (mPlayer != null && mRlClose != null) {
            mClickListenerForClose.programmatic = true;//程序行为，
            mClickListenerForClose.onClick(mRlClose);
            mClickListenerForClose.programmatic = false;//用户行为
        }
    }

    /**
     * 退出全面
     */
    public boolean exitFullScreen() {
        // Returns false without a player or when not expanded. setPageType(SHRINK) sets the close
        // view to GONE, and setVideoInfoVisible(true) then makes it INVISIBLE, so INVISIBLE is the
        // final state.
        if (mPlayer != null && isExpand) {
            if (mMediaControl != null) {
                mMediaControl.onFullScreenChanged(false);
            }

            setPageType(PageType.SHRINK);
            isExpand = false;
            setVideoInfoVisible(true);
            // If the controls are hidden, the hide animation runs with duration 0 to snap the
            // normal-mode pieces to their hidden offsets, and a FADE_OUT is scheduled for three
            // seconds later.
            if (!mShowing) {
                showOrHideController(true, 0);
                mHandler.removeMessages(FADE_OUT);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(FADE_OUT), 3000L);
            }

            return true;
        } else {
            return false;
        }
    }

    private void setSeekBarAndCloseAlpha(float alpha) {
        mSeekBarLayout.setAlpha(alpha);
        mRlClose.setAlpha(alpha);
    }

    private void innerEnterFullScreen(boolean rotate) {
        // Orientation value 0 is landscape in Android's orientation constants. The rotate path
        // relies on the orientation change to take effect, while the other path switches the
        // layout directly.
        if (rotate) {
            Activity activity = AppContext.getTopActivity();
            if (activity != null) {
                activity.setRequestedOrientation(0);
            }
        } else {
            enterFullScreen();
        }

    }

    /**
     * 进入全面
     */
    public boolean enterFullScreen() {
        // Mirrors exitFullScreen. When the controls are hidden, the show animation runs with
        // duration 0, which places the seek bar and close view in their shown positions without
        // setting mShowing.
        if (mPlayer != null && !isExpand) {
            if (mMediaControl != null) {
                mMediaControl.onFullScreenChanged(true);
            }

            setPageType(PageType.EXPAND);
            isExpand = true;
            setVideoInfoVisible(false);
            if (!mShowing) {
                showOrHideController(false, 0);
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Also enables or disables the pause button and seek bar, when they are bound.
     */
    public void setEnabled(boolean enabled) {
        if (mPauseButton != null) {
            mPauseButton.setEnabled(enabled);
        }

        if (mSeekBar != null) {
            mSeekBar.setEnabled(enabled);
        }

        super.setEnabled(enabled);
    }

    public void setAnchorView(View view) {
        // The anchor must be attached to a window for show() to do anything. Setting it rebinds
        // the whole layout, including a new CloseClickListener.
        anchorView = view;
        initControllerView(rootView);
    }

    private boolean initController(Context context) {
        mContext = context;
        // This AudioManager is used only to mute and unmute the music stream during seeks.
        mAM = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        return true;
    }

    public void onFinishInflate() {
        super.onFinishInflate();
        // rootView is null only after the one-argument constructor, in which case no views are
        // bound here.
        if (rootView != null) {
            initControllerView(rootView);
        }

    }

    public void setMediaDataObject(MediaDataObject mediaDataObject) {
        mMediaDataObject = mediaDataObject;
    }

    public void setmBlogCardInfo(MBlogCardInfo blogCardInfo) {
        mBlogCardInfo = blogCardInfo;
    }

    private void setPageType(PageType pageType) {
        if (mRlClose != null) {
            // SHRINK makes the close view GONE and EXPAND makes it VISIBLE.
            mRlClose.setVisibility(pageType.equals(PageType.SHRINK) ? View.GONE : View.VISIBLE);
        }

    }

    public boolean isShrinkPageType() {
        // Requires setMediaDataObject to have been called.
        return PageType.SHRINK == this.mMediaDataObject.pageType;
    }

    private void initControllerView(View view) {
        //播放暂停按钮
        mPauseButton = (ImageButton) view.findViewById(ResourceIds.IdRes.mediacontroller_play_pause);
        // The pause button and seek bar are optional in the layout, but the seek bar container,
        // close view and rotate button are dereferenced without checks, so the layout must contain
        // them.
        if (mPauseButton != null) {
            mPauseButton.requestFocus();
            mPauseButton.setOnClickListener(mPauseListener);
        }

        //进度条
        mSeekBar = (SeekBar) view.findViewById(ResourceIds.IdRes.mediacontroller_seekbar);
        // The maximum of 1000 matches the progress scale used by setProgress, moveProgress and the
        // seek listener.
        if (mSeekBar != null) {
            if (mSeekBar instanceof SeekBar) {
                SeekBar seekBar = (SeekBar) mSeekBar;
                seekBar.setOnSeekBarChangeListener(mSeekListener);

            }

            mSeekBar.setMax(1000);
        }

        //时间显示结构
        mEndTime = (TextView) view.findViewById(ResourceIds.IdRes.mediacontroller_time_total);
        mCurrentTime = (TextView) view.findViewById(ResourceIds.IdRes.mediacontroller_time_current);
        mSeekBarLayout = view.findViewById(ResourceIds.IdRes.seekBar);
        mSeekBarLayout.setVisibility(View.GONE);
        //关闭按钮
        mRlClose = view.findViewById(ResourceIds.IdRes.rl_media_control_close);
        // The close listener is created only here, so close() and the title's close button work
        // only after the views are bound.
        mClickListenerForClose = new CloseClickListener();
        mRlClose.setOnClickListener(mClickListenerForClose);

        rotateScreenView = view.findViewById(ResourceIds.IdRes.mediacontroller_rotate_screen);
        rotateScreenView.setOnClickListener(new OnClickListener() {
            public final void onClick(View v) {
                Activity activity = AppContext.getTopActivity();
                if (activity != null) {
                    // Toggles between landscape (0) and portrait (1). Any other requested
                    // orientation, such as unspecified, goes to landscape.
                    if (activity.getRequestedOrientation() == 0) {
                        activity.setRequestedOrientation(1);
                    } else {
                        activity.setRequestedOrientation(0);
                    }
                }

            }
        });

        mProgressBar = (ProgressBar) view.findViewById(ResourceIds.IdRes.progressBar);
        //播放图标
        mIvPlay = (ImageView) view.findViewById(ResourceIds.IdRes.iv_play_video_controller);
        // The page type is applied before initWeiboCommentBar, which then hides the close view
        // again until the controls are shown.
        if (mIvPlay != null)
            mIvPlay.setVisibility(View.GONE);//播放图标隐藏
        if (mMediaDataObject != null)
            setPageType(mMediaDataObject.pageType);
        initWeiboCommentBar(view);
    }

    public void setMediaControl(MediaControl mediaControl) {
        this.mMediaControl = mediaControl;
    }

    public void release() {
        // Fills both bars to the 1000 maximum, then drops every pending message so no hide or
        // refresh runs after release.
        if (mSeekBar != null && mProgressBar != null) {
            mSeekBar.setProgress(1000);
            mProgressBar.setProgress(1000);
        }
        mHandler.removeCallbacksAndMessages((Object) null);
    }


    /**
     * Returns 0 when no player is set, instead of failing.
     */
    public long getDuration() {
        return this.mPlayer != null ? (long) this.mPlayer.getDuration2() : 0L;
    }

    public long getCurrentDuration() {
        return mPlayer != null ? (long) mPlayer.getCurrentPosition() : 0L;
    }

    public void seekToProgress(long position) {
        // Guarded only by the seek bar, so mPlayer must already be set. The bars refresh at once,
        // playback resumes if stopped, and the periodic refresh restarts one second later.
        if (this.mSeekBar != null) {
            mPlayer.seekTo(position);
            setProgress();
            this.restartAfterCompletion();
            this.mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000L);
        }
    }

    public void restartAfterCompletion() {
        // Does nothing while playing. Otherwise it starts the player, reports it as unpaused and
        // schedules a hide in three seconds.
        if (mPlayer != null && !mPlayer.isPlaying()) {
            mPlayer.start2();
            this.mMediaControl.onPlayPauseChanged(false);
            this.mHandler.sendMessageDelayed(mHandler.obtainMessage(FADE_OUT), 3000L);
        }
    }


    /**
     * EXPAND shows the close view and SHRINK hides it, both through setPageType.
     */
    public static enum PageType {
        EXPAND,
        SHRINK;

        private PageType() {
        }
    }

    public interface FullScreenListener {
        void onFullScreenEnter();

        void onFullScreenExit();
    }

    /**
     * Outward callbacks; onPlayPauseChanged receives true when the player was paused and false
     * when it was started.
     */
    public interface MediaControl {
        void onProgressChanged2(long position, long duration);

        void onFullScreenChanged(boolean fullScreen);

        void onControllerVisibilityChanged(boolean visible, boolean expanded);

        void onCloseClick(boolean programmatic);

        void onPlayPauseChanged(boolean paused);
    }

    /**
     * seekTo takes values in the same units as getCurrentPosition and getDuration2.
     * getBufferPercentage is treated as a 0–100 value.
     */
    public interface PlayerControl {
        void start2();

        void seekTo(long position);

        void pause3();

        int getDuration2();

        int getCurrentPosition();

        boolean isPlaying();

        int getBufferPercentage();

        boolean isCompleted();

        boolean isPaused();

        boolean isLoading();
    }

    /**
     * Tells MediaControl whether close() triggered the click, and clears every pending message
     * only when MediaControl is set. isExpand is always reset, but no layout change is made here.
     */
    final class CloseClickListener implements OnClickListener {
        boolean programmatic = false;

        public CloseClickListener() {
        }

        @Override
        public final void onClick(View v) {
            if (mMediaControl != null) {
                mMediaControl.onCloseClick(programmatic);
                mHandler.removeCallbacksAndMessages(null);
            }
            isExpand = false;
        }
    }

    /**
     * 静态消息处理器，弱引用持有控制器
     */
    private static final class MessageHandler extends Handler {
        /**
         * When the controller has been collected, pending messages are dropped without any action.
         */
        WeakReference<MediaController> controllerRef;

        public MessageHandler(MediaController controller) {
            controllerRef = new WeakReference<MediaController>((MediaController) controller);
        }

        public final void handleMessage(Message msg) {
            MediaController controller = controllerRef.get();
            if (controller != null) {
                switch (msg.what) {
                    case FADE_OUT:
                        controller.hide();
                        break;
                    case SHOW_PROGRESS:
                        long position = controller.setProgress();
                        if (!controller.mDragging) {
                            // Aligns the next tick with the next whole thousand of the position:
                            // at position 12340 the delay is 1000 - 340 = 660. During a drag the
                            // loop stops, and onStopTrackingTouch restarts it.
                            sendMessageDelayed(this.obtainMessage(SHOW_PROGRESS), 1000L - position % 1000L);
                            controller.updatePausePlay();
                        }

                }
            }
        }
    }
}
