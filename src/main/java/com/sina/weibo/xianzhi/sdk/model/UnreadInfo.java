package com.sina.weibo.xianzhi.sdk.model;

/**
 * Unread notice counts of the signed-in user (xz/user/unread), kept by profile.UnreadCountManager.
 */
public class UnreadInfo {
	public int commentCount;
	public int attitudeCount;
	public String fansCount;
	public String followCount;
}
