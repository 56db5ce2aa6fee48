/*
 * Requests the Phone and Storage permission groups at startup through one shared instance. Either
 * callback posts a FlagHolder event with flag 0 on the default EventBus. Before posting, it sets
 * up a device id if none exists, in onGranted, or in onDenied when Phone is among the denied
 * groups.
 */
package com.sina.weibo.xianzhi.startup;

import android.text.TextUtils;

import com.sina.weibo.xianzhi.application.XianzhiApplication;
import com.sina.weibo.xianzhi.model2.FlagHolder;
import com.sina.weibo.xianzhi.sdk.activity.LoginChecker;
import com.sina.weibo.xianzhi.sdk.permission.PermissionCallback;
import com.sina.weibo.xianzhi.sdk.permission.PermissionGroup;
import com.sina.weibo.xianzhi.sdk.permission.PermissionManager;

import java.util.Collection;

import org.greenrobot.eventbus.EventBus;

public final class StartupPermissions {
	private StartupPermissions() {

	}
	
	/**
	 * Instance method, so callers reach it through SingletonHolder.getInstance().
	 */
	public void requestPermissions() {
		PermissionManager.InstanceHolder.getInstance()
				.request(new PermissionCallback() {
					@Override
					public void onGranted() {
						if (TextUtils.isEmpty(LoginChecker.deviceId)) {
							LoginChecker.initDeviceId(XianzhiApplication
											.getInstance());
						}
						EventBus.getDefault().post(new FlagHolder((byte) 0));
					}

					@Override
					public void onDenied(
							Collection<PermissionGroup> deniedPermissions) {
						if (deniedPermissions
								.contains(PermissionGroup.Storage)) {

						}
						if (deniedPermissions.contains(PermissionGroup.Phone)) {
							if (TextUtils.isEmpty(LoginChecker.deviceId)) {
								LoginChecker
										.initDeviceId(XianzhiApplication
												.getInstance());
							}

						}

						EventBus.getDefault().post(new FlagHolder((byte) 0));
					}
				}, PermissionGroup.Phone, PermissionGroup.Storage);
	}
	
	public static final class SingletonHolder {
		/**
		 * Created eagerly when SingletonHolder is first used; the private constructor leaves
		 * getInstance as the only way to get one.
		 */
		private static StartupPermissions instance = new StartupPermissions();

		public static StartupPermissions getInstance() {
			return instance;
		}

	}
}
