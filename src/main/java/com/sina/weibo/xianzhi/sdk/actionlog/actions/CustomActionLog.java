/*
 * Action log record whose action key is supplied by the caller.
 */
package com.sina.weibo.xianzhi.sdk.actionlog.actions;

import com.sina.weibo.xianzhi.sdk.actionlog.ActionLog;

public final class CustomActionLog extends ActionLog {
    public CustomActionLog(String action) {
        this.action = action;
    }
}
