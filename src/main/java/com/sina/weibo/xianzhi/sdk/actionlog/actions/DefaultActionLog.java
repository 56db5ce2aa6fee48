/*
 * Action log record with a fixed action key.
 */
package com.sina.weibo.xianzhi.sdk.actionlog.actions;

import com.sina.weibo.xianzhi.sdk.actionlog.ActionLog;

public final class DefaultActionLog extends ActionLog {
    public DefaultActionLog() {
        action = "2929";
    }
}
