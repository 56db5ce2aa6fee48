package com.sina.weibo.xianzhi.sdk.manager;

import com.sina.weibo.xianzhi.sdk.interaction.TaskScoreRequest;

/**
 * Reports a scored task (xz/taskscore/score) to the server: 1 after a share or repost, 0 when
 * the app is opened from a push. The reply is not used.
 */
public final class RemoteFetcher {

    public final void loadNotices(int type) {
        new TaskScoreRequest(type).execute(null, null);
    }
}
