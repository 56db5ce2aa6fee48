/*
 * Builds the request for a task score. It passes 0 and the path "xz/taskscore/score" to the
 * parent, and sends the score type as "type".
 */
package com.sina.weibo.xianzhi.sdk.interaction;

import com.sina.weibo.xianzhi.sdk.network.JsonObjectRequest;

import java.util.Map;

/**
 * 任务加分请求.
 */
public final class TaskScoreRequest extends JsonObjectRequest {

    private int scoreType;

    /**
     * 构造方法.
     * @param scoreType 加分类型
     */
    public TaskScoreRequest(int scoreType) {
        super(0, "xz/taskscore/score");
        this.scoreType = scoreType;
    }

    @Override
    protected final Map<String, String> buildParams() {
        Map<String, String> params = super.buildParams();
        // The int is sent as its decimal string; for example, 3 becomes "3".
        params.put("type", String.valueOf(scoreType));
        return params;
    }
}
