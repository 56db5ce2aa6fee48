/*
 * Checks runtime permissions for a set of PermissionGroup values and reports the outcome through a
 * PermissionCallback. request sorts and deduplicates the groups, and requestInternal splits them
 * into granted and not granted. If all are granted it calls onGranted directly. While the app is
 * in the foreground it hands the missing ones to PermissionActivity together with a key into
 * pendingCallbacks; in the background it reports them as denied. The single instance lives in
 * InstanceHolder.
 */
package com.sina.weibo.xianzhi.sdk.permission;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.util.AppInfoUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public final class PermissionManager {

	public static final class InstanceHolder {
		/**
		 * Created when InstanceHolder is first loaded, which the JVM does lazily and
		 * thread-safely.
		 */
		private static PermissionManager instance = new PermissionManager();

		public static PermissionManager getInstance() {
			return instance;
		}
	}

	private PermissionManager() {
	}
	// 存储权限请求回调
	Map<Long, PermissionCallback> pendingCallbacks = new HashMap<>();

	/**
	 * 请求权限
	 */
	public final void request(PermissionCallback callback, PermissionGroup... permGrps) {

		// An empty call is rejected with a RuntimeException before any check runs.
		if (permGrps.length == 0) {
			throw new RuntimeException("PermissionManager :\u8bf7\u81f3\u5c11\u4f20\u5165\u4e00\u4e2a\u6743\u9650");
		}


		// The TreeSet drops duplicate groups and orders them by enum declaration, so the lists
		// passed on follow that order.
		TreeSet<PermissionGroup> sortedSet = new TreeSet<>();
		for (PermissionGroup p : permGrps) {
			sortedSet.add(p);
		}

		requestInternal(callback, sortedSet);
	}

	private void requestInternal(
			PermissionCallback callback,
			TreeSet<PermissionGroup> permGrps) {
		// 将未授权的权限收集起来，用来弹窗
		ArrayList<String> notGrantedPermissions = new ArrayList<>();
		ArrayList<String> grantedPermissions = new ArrayList<>();

		for (PermissionGroup permGrp : permGrps) {
			String permission = permGrp.mRequestPermission;
			boolean status = false;
			try {
				// A permission check that throws is treated as not granted.
				if (ActivityCompat.checkSelfPermission(AppContext.application, permission) == PackageManager.PERMISSION_GRANTED) {
					status = true;
				}
			} catch (Exception e) {
				status = false;
			}
			if (status) {
				grantedPermissions.add(permission);
			} else {
				notGrantedPermissions.add(permission);
			}
		}
		if (notGrantedPermissions.isEmpty()) {
			// 所有权限已经授权
			callback.onGranted();
		} else {
			// 检查app在前台就弹窗，否则进行拒绝操作
			if (AppInfoUtils.isAppInForeground(AppContext.application)) {
				// The current time, moved past any key still pending, is the key stored
				// with the callback and passed to PermissionActivity.
				long time = System.currentTimeMillis();
				// Incrementing keeps a callback still pending from the same millisecond from being
				// overwritten; for example, two requests at 1000 are stored under 1000 and 1001.
				while (pendingCallbacks.containsKey(time)) {
					time++;
				}
				pendingCallbacks.put(time, callback);
				PermissionActivity.start(time, notGrantedPermissions, grantedPermissions);
			} else {
				// In the background no dialog is shown, and every missing permission is reported
				// as denied.
				callback.onDenied(toPermissionGroups(notGrantedPermissions));
			}
		}
	}

	/**
	 * Keeps the input order and maps an empty collection to an empty list.
	 */
	static List<PermissionGroup> toPermissionGroups(Collection<String> perms) {
		List<PermissionGroup> pGrps = new ArrayList<>();
		if (!perms.isEmpty()) {
			for (String perm : perms) {
				pGrps.add(PermissionGroup.fromPermission(perm));
			}
		}
		return pGrps;
	}

	/**
	 * 直接提供是否获取了权限（只检查第一个权限组）
	 * @param permissionGroups 要获取的权限
	 * @return 第一个权限组是否已获取
	 */
	public static boolean areAllGranted(final PermissionGroup... permissionGroups) {
		for (int i = 0; i <= 0; i++) {
			String permission = permissionGroups[i].mRequestPermission;
			boolean status = false;

			// The check runs against the application context, so no Activity is needed.
			if (ActivityCompat.checkSelfPermission(AppContext.application, permission) != PackageManager.PERMISSION_GRANTED) {
				return status;
			}

		}
		return true;
	}
}
