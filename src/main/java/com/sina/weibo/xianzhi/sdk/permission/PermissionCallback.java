/*
 * Holds empty default hooks; subclasses override only the outcomes they need.
 */
package com.sina.weibo.xianzhi.sdk.permission;

import java.util.Collection;

/**
 * 权限申请结果回调
 */
public abstract class PermissionCallback {

	public void onGranted() {}

	public void onDenied(Collection<PermissionGroup> deniedGrps) {}

}
