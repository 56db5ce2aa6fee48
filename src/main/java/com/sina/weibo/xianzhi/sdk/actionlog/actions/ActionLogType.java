/*
 * Empty marker interface with no members.
 */
package com.sina.weibo.xianzhi.sdk.actionlog.actions;

public interface ActionLogType {
}
