package com.sina.weibo.xianzhi.event;

import com.sina.weibo.xianzhi.sdk.model.WeiboUserInfo;

/**
 * Posted when the user's info is loaded at login; loggedIn tells a fresh login from an
 * automatic one.
 */
public final class UserInfoEvent {

    public WeiboUserInfo user;
    public boolean loggedIn;

    public UserInfoEvent(WeiboUserInfo user, boolean loggedIn) {
        this.user = user;
        this.loggedIn = loggedIn;
    }
}
