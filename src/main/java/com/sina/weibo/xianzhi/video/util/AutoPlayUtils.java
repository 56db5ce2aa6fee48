/*
 * Decides which list item, if any, starts playing on its own while a feed scrolls.
 * autoPlayVisibleViews first checks the user's autoplay setting and the network. For a list at
 * rest, it then checks whether the last auto-played video or a playing long video is still on
 * screen. If neither is, or focus is set, it walks the children in order and starts the first
 * eligible video or gif. The key and a weak reference to the started video's view are kept in
 * static fields for the next call, and isOutOfVisibleArea supplies the half-height visibility test
 * used by both checks.
 */
package com.sina.weibo.xianzhi.video.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.autoplay.AutoPlayInfo;
import com.sina.weibo.xianzhi.sdk.autoplay.gif.GifAutoPlayTarget;
import com.sina.weibo.xianzhi.sdk.autoplay.target.AutoPlayTarget;
import com.sina.weibo.xianzhi.sdk.manager.ImageManager;
import com.sina.weibo.xianzhi.sdk.model.CardImage;
import com.sina.weibo.xianzhi.sdk.storage.preference.AppSettings;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;
import com.sina.weibo.xianzhi.sdk.util.NetworkUtil;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.video.VideoPlayManager;
import com.sina.weibo.xianzhi.video.gif.BaseVideoDisplayer;
import com.sina.weibo.xianzhi.video.gif.GifPlayManager;
import com.sina.weibo.xianzhi.video.model.MediaDataObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public final class AutoPlayUtils {

    /**
     * A view is out when its top lies more than half its height above top, or its middle lies
     * below the content height minus bottom. Example: top 100 and height 400 give a limit of -100,
     * so a view at y -150 is out and one at y -50 passes the upper test. A null view counts as
     * visible.
     */
    public static boolean isOutOfVisibleArea(View view, int top, int bottom) {
        boolean flag = false;
        if (null != view) {
            int[] point = new int[2];
            view.getLocationOnScreen(point);
            int height = view.getMeasuredHeight();
            StringBuilder s = new StringBuilder();
            s.append("point[1](y):").append(point[1]).append("   top:").append(top).append("     height()/ 2").append(height / 2);
            if (point[1] < top - height / 2 || point[1] + height / 2 > ScreenUtils.getContentHeight(AppContext.application) - bottom) {
                s = new StringBuilder();
                s.append("point[1](y):").append(point[1]).append("   top:").append(top).append("     height()/ 2").append(height / 2);
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Returns true if any card image of the info matches {@link CardImage#isTypeThree()}.
     */
    private static boolean anyImageLoaded(AutoPlayInfo info) {
        if (info != null) {
            for (CardImage image : info.images) {
                if (image.isTypeThree()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * auto play visible views
     *
     * @param state 滚动时状态
     * @param focus 为 true 时即使已有视频在播放也尝试自动播放
     */
    public static void autoPlayVisibleViews(ViewGroup layout, int top, int bottom, int state, boolean focus) {
        // user settings
        int mode = (Integer) ManagerProvider.getPrimaryManager().autoPlayGifAndVideo.value;
        // 是否允许自动播放
        boolean needAui = (mode == AppSettings.MODE_SECOND && NetworkUtil.isMobileConnected(AppContext.application))
                || (mode == AppSettings.MODE_THIRD && NetworkUtil.isNetworkConnected(AppContext.application));
        // Only MODE_SECOND on a mobile connection, or MODE_THIRD on any connection, continues past
        // this point; every other mode returns here.
        if (!needAui) {
            return;
        }

        // 已经播放的视频不再播放
        boolean hasPlayed = false;

        // state 0 is the list at rest. Any other state skips both checks and plays only when focus
        // is set.
        if (state == 0) {
            // 收集列表中可自动播放内容的 key
            if (layout != null) {
                ArrayList<String> videoList = new ArrayList<>();
                for (int i = 0; i < layout.getChildCount(); i++) {
                    View childView = layout.getChildAt(i);
                    if (childView instanceof AutoPlayTarget) {
                        // Video views contribute the cache key of their url, and gif targets
                        // contribute their cardId; a gif counts only once one of its images
                        // matches isTypeThree.
                        View autoPlayView = ((AutoPlayTarget) childView).getAutoPlayView();
                        List<AutoPlayInfo> list = new ArrayList<>();
                        if (autoPlayView instanceof AutoPlayView) {
                            AutoPlayInfo autoPlayInfo = ((AutoPlayView) autoPlayView).getAutoPlayInfo();
                            if (autoPlayInfo != null) {
                                list.add(autoPlayInfo);
                            }
                        } else if (autoPlayView instanceof GifAutoPlayTarget) {
                            AutoPlayInfo autoPlayInfo = ((GifAutoPlayTarget) autoPlayView).getAutoPlayInfo();
                            if (autoPlayInfo != null && anyImageLoaded(autoPlayInfo)) {
                                list.add(autoPlayInfo);
                            }
                        }
                        if (autoPlayView instanceof AutoPlayView) {
                            for (AutoPlayInfo info : list) {
                                if (info.videoInfo != null) {
                                    videoList.add(StorageUtils.toCacheKey(info.videoInfo.videoUrl));
                                }
                            }
                        } else {
                            for (AutoPlayInfo info : list) {
                                videoList.add(info.cardId);
                            }
                        }
                    }
                }
                if (videoList.size() > 0) {
                    // 当前自动播放的视频仍在列表中
                    if (videoList.contains(currentVideoKey)) {
                        hasPlayed = true;
                    }
                }
            }

            // 是否有长视频播放
            if (!hasPlayed && VideoPlayManager.getInstance().isPlayerPlaying()) {
                boolean isVideoPlaying;
                GifPlayManager gifPlayManager = GifPlayManager.getInstance();
                // A playing long video counts only if the gif manager's player has a playable
                // displayer and the video container is inside the visible band; a missing
                // container counts as out of bounds.
                if (gifPlayManager.player != null) {
                    BaseVideoDisplayer videoDisplayer = gifPlayManager.player.getVideoPlayer();
                    isVideoPlaying = videoDisplayer != null ? videoDisplayer.isPlayable() : false;
                } else {
                    isVideoPlaying = false;
                }

                // 长视频正在播放
                if (isVideoPlaying && layout != null) {
                    ViewGroup videoLayout = VideoPlayManager.getInstance().getVideoContainer();
                    boolean outOfBounds = true;
                    if (videoLayout != null) {
                        outOfBounds = isOutOfVisibleArea(videoLayout, top, bottom);
                    }

                    // 滚动的背景视频可播放的区域内是否有长视频正在播放
                    if (outOfBounds == false) {
                        hasPlayed = true;
                    }
                }
            }
        } else {
            // 非静止状态下只在 focus 时自动播放
            hasPlayed = true;
        }

        // 自动播放视频
        if (layout != null && (focus || !hasPlayed)) {
            for (int i = 0; i < layout.getChildCount(); i++) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("childView position:").append(i).append("    ..................");
                View childView = layout.getChildAt(i);
                // A child that is an AutoPlayTarget is swapped for its inner autoplay view before
                // the checks below; other children are checked as they are.
                childView = (childView instanceof AutoPlayTarget) ?
                        ((AutoPlayTarget) childView).getAutoPlayView() : childView;
                if (childView instanceof AutoPlayTarget) {
                    AutoPlayTarget autoPlayView = (AutoPlayTarget) childView;
                    boolean success = false;
                    if (autoPlayView instanceof AutoPlayView) {
                        AutoPlayView view = (AutoPlayView) autoPlayView;
                        MediaDataObject mediaDataObject = view.getMediaDataObject();
                        if (mediaDataObject != null && !TextUtils.isEmpty(mediaDataObject.mVideoUrl)) {
                            boolean outOfBounds = isOutOfVisibleArea((View) view, top, bottom);
                            if (!outOfBounds) {
                                stringBuilder = new StringBuilder();
                                stringBuilder.append("isPlayCompletion()").append(view.isPlayCompletion());
                                // 视频已播完时不自动播放，也不再查找后面的视频
                                if (view.isPlayCompletion()) {
                                    success = true;
                                } else if (state == 0) {
                                    // Recorded before playing so the next call recognizes this
                                    // video; the weak reference does not keep the view alive.
                                    currentVideoKey = StorageUtils.toCacheKey(mediaDataObject.mVideoUrl);
                                    currentPlayerRef = new WeakReference<>(view);
                                    if (autoPlayView instanceof VideoPlayManager.PlayerCallback) {
                                        ((VideoPlayManager.PlayerCallback) autoPlayView).performPlayVideo(VideoPlayManager.PlayType.AUTO);
                                        // success stays false when the view is not a
                                        // PlayerCallback, so the search moves on.
                                        success = true;
                                    }
                                }
                            }
                        }
                    } else if (autoPlayView instanceof GifAutoPlayTarget) {
                        GifAutoPlayTarget autoPlayTarget = (GifAutoPlayTarget) autoPlayView;
                        AutoPlayInfo autoPlayInfo = autoPlayTarget.getAutoPlayInfo();
                        if (anyImageLoaded(autoPlayInfo)) {
                            if (autoPlayTarget.hasAutoPlayView()) {
                                // The autoplay controller has the final say; a false answer moves
                                // on to the next child.
                                success = ImageManager.getInstance().autoPlayController.shouldAutoPlay(autoPlayInfo, autoPlayTarget);
                            }
                        }
                    }
                    // 播放一个视频后，不再搜索后面的视频
                    if (success) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Implemented by video views that can report their media, say whether playback finished, and
     * tear down autoplay.
     */
    public interface AutoPlayView extends AutoPlayTarget {
        public MediaDataObject getMediaDataObject();

        public boolean isPlayCompletion();

        public void autoPlayDestroy();
    }

    // 当前自动播放视频的 key 及其播放控件
    public static WeakReference<AutoPlayView> currentPlayerRef;
    /**
     * Cache key of the video most recently started by autoPlayVisibleViews; it is compared with
     * the keys of the current children when the list is at rest.
     */
    public static String currentVideoKey;
}
