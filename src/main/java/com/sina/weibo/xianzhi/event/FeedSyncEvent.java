/*
 * Mutable event describing one sync of a like, follow or push state. The constructor fixes only
 * the ID and type, and the sender fills the other public fields, of which feedId, forceSync and
 * syncCount go with LIKE_SYNC and userId and pending with follow and push syncs.
 */
package com.sina.weibo.xianzhi.event;

/**
 * @ClassName: FeedSyncEvent
 * @Description: 同步点赞和关注状态事件
 */
public final class FeedSyncEvent {
    /** 同步类型 */
    public enum SyncType {
        LIKE_SYNC, FOLLOW_SYNC, PUSH_SYNC
    }

    public int syncId;                         // 同步ID
    public SyncType syncType;                  // 同步类型
    public boolean success;                    // 是否成功
    public boolean liked;                      // 赞状态
    public boolean followed;                      // 关注状态
    public int count;                          // 赞个数
    public String message;                     // 错误消息
    public String detail;                      // 操作详情
    public String feedId;                      // 微博mid（LIKE_SYNC）
    public boolean forceSync;                  // 赞状态（LIKE_SYNC）
    public int syncCount;                      // 赞个数（LIKE_SYNC）
    public String userId;                      // 话题cardId（FOLLOW_SYNC、PUSH_SYNC）
    public boolean pending;                    // 推送开关状态（PUSH_SYNC）

    /**
     * Every other field keeps its Java default (false, 0 or null) until the sender sets it.
     */
    public FeedSyncEvent(int syncId, SyncType syncType) {
        this.syncId = syncId;
        this.syncType = syncType;
    }
}
