/*
 * Maps each supported runtime permission to one constant that holds the Android permission string
 * and a hint string resource id. fromPermission does the reverse lookup, and toString returns the
 * permission string.
 */
package com.sina.weibo.xianzhi.sdk.permission;

import android.Manifest;

import com.sina.weibo.xianzhi.sdk.AppResources;

/**
 * 权限组，每组对应一个运行时权限及其提示文案
 */
public enum PermissionGroup implements Comparable<PermissionGroup> {
	/**
	 * Declaration order is the compareTo order that a TreeSet in PermissionManager uses to sort
	 * requested groups.
	 */
	Location(AppResources.string.permission_location,
			Manifest.permission.ACCESS_FINE_LOCATION),
	Storage(AppResources.string.permission_storage,
			Manifest.permission.WRITE_EXTERNAL_STORAGE),
	Phone(AppResources.string.permission_phone, Manifest.permission.READ_PHONE_STATE),
	AccountAndContacts(AppResources.string.permission_account_and_contacts,
			Manifest.permission.GET_ACCOUNTS),
	Camera(AppResources.string.permission_camera, Manifest.permission.CAMERA),
	ReadStorage(AppResources.string.permission_read_external_storage,
			Manifest.permission.READ_EXTERNAL_STORAGE);

	/**
	 * Package-private so that PermissionManager reads the permission string directly when checking
	 * and requesting.
	 */
	String mRequestPermission;
	private int mHintStrId;
	private int mRequestCount;

	private PermissionGroup(int id, String permission) {
		mHintStrId = id;
		mRequestPermission = permission;
	}


	/**
	 * Returns null for any permission other than the six listed, so lists built from it can
	 * contain null entries.
	 */
	public static PermissionGroup fromPermission(String perm) {
		switch (perm) {
		case Manifest.permission.READ_EXTERNAL_STORAGE:
			return ReadStorage;
		case Manifest.permission.ACCESS_FINE_LOCATION:
			return Location;
		case Manifest.permission.WRITE_EXTERNAL_STORAGE:
			return Storage;
		case Manifest.permission.GET_ACCOUNTS:
			return AccountAndContacts;
		case Manifest.permission.READ_PHONE_STATE:
			return Phone;
		case Manifest.permission.CAMERA:
			return Camera;
		default:
			return null;
		}
	}


	@Override
	public final String toString() {
		return mRequestPermission;
	}
}
