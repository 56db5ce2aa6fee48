package com.sina.weibo.xianzhi.sdk.event;

/**
 * Posted on EventBus when a sign-in ends without a session (cancelled, failed or invalid token).
 */
public final class EventUtils {
}
