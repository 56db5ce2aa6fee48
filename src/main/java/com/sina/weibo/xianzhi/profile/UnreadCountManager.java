package com.sina.weibo.xianzhi.profile;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sina.weibo.xianzhi.api.UserUnreadRequest;
import com.sina.weibo.xianzhi.model2.ShareParams;
import com.sina.weibo.xianzhi.sdk.activity.LoginChecker;
import com.sina.weibo.xianzhi.sdk.model.UnreadInfo;
import com.sina.weibo.xianzhi.sdk.network.base.NetError;
import com.sina.weibo.xianzhi.sdk.network.callbacks.ErrorListener;
import com.sina.weibo.xianzhi.sdk.network.callbacks.SuccessListener;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Keeps the unread notice counts (xz/user/unread). Message 1 on the handler polls the server and
 * schedules the next poll; each change is posted as ShareParams (density = unread total, title =
 * follow count, url = fans count) for the bottom bar badge and the profile tab.
 */
public final class UnreadCountManager {
    private static final long POLL_INTERVAL = 60 * 1000L;
    private static UnreadCountManager instance;

    public UnreadInfo unreadInfo = new UnreadInfo();

    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                refresh(true);
            }
        }
    };

    private UnreadCountManager() {
    }

    public static synchronized UnreadCountManager getInstance() {
        if (instance == null) {
            instance = new UnreadCountManager();
        }
        return instance;
    }

    public boolean hasUnread() {
        return unreadInfo.commentCount + unreadInfo.attitudeCount > 0;
    }

    public boolean hasOnlyAttitude() {
        return unreadInfo.commentCount <= 0 && unreadInfo.attitudeCount > 0;
    }

    public int getAttitudeCount() {
        return unreadInfo.attitudeCount;
    }

    public void clearCommentCount() {
        unreadInfo.commentCount = 0;
        notifyChanged();
    }

    public void clearAttitudeCount() {
        unreadInfo.attitudeCount = 0;
        notifyChanged();
    }

    /**
     * Loads the counts; with schedule set, the next poll is queued as message 1 whatever the result.
     */
    public void refresh(final boolean schedule) {
        if (!LoginChecker.isLoggedIn()) {
            if (schedule) {
                handler.sendEmptyMessageDelayed(1, POLL_INTERVAL);
            }
            return;
        }
        new UserUnreadRequest(new HashMap<String, String>()).execute(new SuccessListener() {
            @Override
            public void onSuccess(Object response) {
                JSONObject data = response == null ? null : ((JSONObject) response).optJSONObject("data");
                if (data != null) {
                    UnreadInfo info = new UnreadInfo();
                    info.commentCount = data.optInt("comment");
                    info.attitudeCount = data.optInt("attitude");
                    info.fansCount = data.optString("fans_count");
                    info.followCount = data.optString("follow_count");
                    unreadInfo = info;
                    notifyChanged();
                }
                if (schedule) {
                    handler.sendEmptyMessageDelayed(1, POLL_INTERVAL);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(NetError error) {
                if (schedule) {
                    handler.sendEmptyMessageDelayed(1, POLL_INTERVAL);
                }
            }
        });
    }

    private void notifyChanged() {
        ShareParams shareParams = new ShareParams();
        shareParams.density = unreadInfo.commentCount + unreadInfo.attitudeCount;
        shareParams.enabled = hasUnread();
        shareParams.title = unreadInfo.followCount;
        shareParams.url = unreadInfo.fansCount;
        EventBus.getDefault().post(shareParams);
    }
}
