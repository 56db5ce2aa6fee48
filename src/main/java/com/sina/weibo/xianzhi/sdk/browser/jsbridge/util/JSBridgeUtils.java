/*
 * Helpers for bridge actions. Permission checks look a permission up in the list the app requests
 * in its own manifest, and readers load a file path or a content Uri fully into a byte array. The
 * permission checks report whether a permission is declared, not whether it has been granted at
 * runtime; the storage check also requires external storage to be mounted. Both readers return
 * null when opening or reading fails.
 */
package com.sina.weibo.xianzhi.sdk.browser.jsbridge.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.sina.weibo.xianzhi.sdk.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class JSBridgeUtils {
	private static final String TAG = "JSBridgeUtils";

	public static boolean canAccessNetworkState(Context context) {
		return isPermissionEnable(context, Manifest.permission.ACCESS_NETWORK_STATE);
	}

	public static boolean canAccessExternalStorage(Context context) {
		boolean result = false;
		if(FileUtils.isExternalStorageMounted()) {
			result = isPermissionEnable(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		return result;
	}

	public static boolean canAccessLocation(Context context) {
		return isPermissionEnable(context, Manifest.permission.ACCESS_FINE_LOCATION);
	}

	/**
	 * Scans requestedPermissions one entry at a time; an empty permission name or a package that
	 * cannot be found yields false.
	 */
	private static boolean isPermissionEnable(Context context, String per) {
		boolean result = false;
		try {
			if(!TextUtils.isEmpty(per)) {
				PackageInfo pack = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
				String[] ps = pack.requestedPermissions;
				final int length = ps.length;
				for (int i=0; i<length; ++i) {
					if(per.equals(ps[i])) {
						result = true;
						break;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return result;
	}

	/**
	 * Reads in 1024-byte chunks until the end of the stream; on a missing file or a read error the
	 * exception is printed and null is returned.
	 */
	public static byte[] getBytes(String filePath){
        byte[] buffer = null;
        try {
            File file = new File(filePath);
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
            byte[] b = new byte[1024];
            int n;
            while ((n = fis.read(b)) != -1) {
                    bos.write(b, 0, n);
            }
            fis.close();
            bos.close();
            buffer = bos.toByteArray();
        } catch (FileNotFoundException e) {
                e.printStackTrace();
        } catch (IOException e) {
                e.printStackTrace();
        }
        return buffer;
	}

	/**
	 * 读取Uri对应的数据, 超过size大小时中止读取
	 */
	public static byte[] getBytes(Context context, Uri uri, final long size) {
        byte[] buffer = null;
        if(uri != null) {
        	InputStream fis = null;
        	ByteArrayOutputStream bos = null;
        	try {
				fis = context.getContentResolver().openInputStream(uri);
				bos = new ByteArrayOutputStream(1024);
				byte[] b = new byte[1024];
				int n;
				while ((n = fis.read(b)) != -1) {
					bos.write(b, 0, n);
					// The cap is checked after each write, so the result can exceed size by up to
					// one chunk: with size 1000, a first read of 1024 bytes stops the loop and all
					// 1024 bytes are returned.
					if(bos.size() > size) {
						fis.close();
						bos.close();
						break;
					}
				}
				buffer = bos.toByteArray();
	        } catch (FileNotFoundException e) {
	        } catch (IOException e) {
	        } finally {
	        	try{
	        		if(fis != null) {
						fis.close();
					}
	        		if(bos != null) {
						bos.close();
					}
	        	} catch (Exception e) {}
	        }
        }
        return buffer;
	}

	public static String getActionName(Class<?> clazz) {
		// An action's name is its bare class name, without the package.
		return clazz.getSimpleName();
	}
}
