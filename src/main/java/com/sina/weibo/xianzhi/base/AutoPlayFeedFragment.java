/*
 * Runs feed auto play from fragment lifecycle and scroll callbacks. Each trigger passes the list
 * from getRecyclerView2() and the range from getFirstVisiblePosition2() to
 * getLastVisiblePosition2(), both supplied by subclasses, to AutoPlayUtils.autoPlayVisibleViews.
 * Resuming or showing the fragment posts a play request on mHandler, while scroll-state changes
 * call it directly with the new state. During scrolling, the current video and gif containers are
 * checked against the visible range, and any that left it is paused, destroyed or closed. Pausing
 * or hiding stops video through VideoPlayManager.pause2(), and the static sPaused flag, shared by
 * every instance, switches the scroll checks off between onPause and onResume.
 */
package com.sina.weibo.xianzhi.base;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.sina.weibo.xianzhi.base.adapter.BaseListAdapter;
import com.sina.weibo.xianzhi.sdk.manager.ImageManager;
import com.sina.weibo.xianzhi.video.VideoPlayManager;
import com.sina.weibo.xianzhi.video.gif.GifPlayManager;
import com.sina.weibo.xianzhi.video.util.AutoPlayUtils;
import com.sina.weibo.xianzhi.view.widget.SwipeRecyclerView;

/**
 * Fragment that can auto play gif or video in the feed.
 */
public abstract class AutoPlayFeedFragment extends com.sina.weibo.xianzhi.sdk.activity.BaseFragment implements BaseFeedList.ScrollListener {

    /** If it is paused or not. */
    private static boolean sPaused;
    /**
     * Last state passed to onScrollStateChanged, starting at idle. Every autoPlayVisibleViews call
     * receives it, including posted requests, which read it when they run.
     */
    protected int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    /**
     * Bound to the looper of the thread that builds the fragment, so runnables from onResume and
     * scheduleAutoPlay run on that thread.
     */
    protected Handler mHandler = new Handler();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        SwipeRecyclerView recyclerView = getRecyclerView2();
        // Clears the shared flag so onScrolled resumes its out-of-view checks. Because the flag is
        // static, resuming any one fragment turns the checks back on for all of them.
        sPaused = false;

        if (null != recyclerView) {
            BaseListAdapter adapter = recyclerView.getAdapter();
            // A request is queued only when the adapter holds data. With no list, no adapter or
            // zero items, nothing is scheduled.
            if (adapter != null && adapter.getDataCount() > 0) {
                // The list and positions are read again when the runnable runs 100 ms later, not
                // when it is posted, so they describe the list at that moment.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Plays only when isVisibleToUser() is true and mUserVisible is false. The
                        // final true argument differs from the false that onScrollStateChanged
                        // passes.
                        if (isVisibleToUser() && !mUserVisible) {
                            AutoPlayUtils.autoPlayVisibleViews(
                                    getRecyclerView2(),
                                    getFirstVisiblePosition2(),
                                    getLastVisiblePosition2(),
                                    scrollState,
                                    true);
                        }
                    }
                }, 100L);

            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // The flag is set before pausing so that any onScrolled call that follows skips its
        // visibility checks.
        sPaused = true;
        VideoPlayManager.getInstance().pause2();
    }


    @Override
    public final void onScrollStateChanged(int scrollState) {
        // The state is stored before the empty check so that onScrolled and posted requests see it
        // even while the list has no data.
        this.scrollState = scrollState;

        if (isListEmpty()) {
            return;
        }

        // Every state change, including one into dragging or settling, reruns autoPlayVisibleViews
        // with the new state and false as the last argument.
        AutoPlayUtils.autoPlayVisibleViews(getRecyclerView2(),
                getFirstVisiblePosition2(),
                getLastVisiblePosition2(),
                this.scrollState,
                false);
    }

    @Override
    public void onScrolled(RecyclerView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (isListEmpty()) {
            return;
        }
        //此处处理视频的自动销毁
        if (!sPaused) {
            // Both positions are read once and shared by the video check and the gif check below.
            int firstVisiblePosition = getFirstVisiblePosition2();
            int lastVisiblePosition = getLastVisiblePosition2();
            ViewGroup videoContainer = VideoPlayManager.getInstance().getVideoContainer();
            new StringBuilder("onScroll ... checkAndClearCurrentVideoView ... getCurrentCardContainer()\uff1a")
                    .append(videoContainer);
            // When the video container has left the range, video is paused and the player held in
            // currentPlayerRef, if still reachable, is destroyed. Nulling the reference makes
            // later passes skip it.
            if (AutoPlayUtils.isOutOfVisibleArea(videoContainer, firstVisiblePosition, lastVisiblePosition)) {
                VideoPlayManager.getInstance().pause2();
                if (AutoPlayUtils.currentPlayerRef != null) {
                    AutoPlayUtils.AutoPlayView autoPlayView = AutoPlayUtils.currentPlayerRef.get();
                    if (autoPlayView != null) {
                        autoPlayView.autoPlayDestroy();
                    }
                    AutoPlayUtils.currentPlayerRef = null;
                }
            }
            // With no gif player, the real container is checked. When the player's cropToFill is
            // set, null is passed to isOutOfVisibleArea instead.
            GifPlayManager gifPlayManager = GifPlayManager.getInstance();
            // A gif that must keep playing is never cleared while scrolling
            FrameLayout gifContainer = (gifPlayManager.player != null ? gifPlayManager.player.cropToFill : false)
                    ? null : gifPlayManager.getContainer();
            new StringBuilder("onScroll ... checkAndClearCurrentVideoView ... getCurrentCardContainer()\uff1a")
                    .append(videoContainer);
            // Closes the gif player once its container has scrolled out of the range.
            if (AutoPlayUtils.isOutOfVisibleArea(gifContainer, firstVisiblePosition, lastVisiblePosition)) {
                GifPlayManager.getInstance().close();
            }
        }
        if (scrollState != RecyclerView.SCROLL_STATE_IDLE) {
            ImageManager.getInstance();
        }
    }

    /**
     * A missing list, a missing adapter and an adapter with zero data items all count as empty, so
     * the scroll callbacks return early in each case.
     */
    private boolean isListEmpty() {


        SwipeRecyclerView swipeView = getRecyclerView2();
        if (null != swipeView) {
            BaseListAdapter adapter = swipeView.getAdapter();
            if (adapter != null && adapter.getDataCount() != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Unlike onResume, this posts with no delay and no data check. The request runs after the
     * calling method has returned.
     */
    public final void scheduleAutoPlay() {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isVisibleToUser() && !mUserVisible) {
                    AutoPlayUtils.autoPlayVisibleViews(
                            getRecyclerView2(),
                            getFirstVisiblePosition2(),
                            getLastVisiblePosition2(),
                            scrollState,
                            true);
                }
            }
        });
    }

    /**
     * Last value given to setUserVisibleHint, false by default. Posted requests read it when they
     * run, not when they are posted.
     */
    boolean mUserVisible;

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mUserVisible = isVisibleToUser;

    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Pauses when the fragment is hidden and schedules auto play when it is shown again.
        if (hidden)
            VideoPlayManager.getInstance().pause2();
        else
            scheduleAutoPlay();
    }

    public void onFeedRefreshed() {
    }

    /**
     * A null return makes isListEmpty report empty and stops onResume from scheduling play.
     */
    public abstract SwipeRecyclerView getRecyclerView2();

    /**
     * 获取第一个可见item的position
     */
    public abstract int getFirstVisiblePosition2();

    /**
     * 获取最后一个可见item的position
     */
    public abstract int getLastVisiblePosition2();

}
