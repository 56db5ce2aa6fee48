/*
 * Resolves the WM channel from the cfg.json asset, caching both the parsed JSON and the channel in
 * static fields, and falls back to "xianzhi" when the asset or key is missing.
 */
package com.sina.weibo.xianzhi.sdk.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.sina.weibo.xianzhi.sdk.AppContext;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读取渠道号辅助类
 */
public final class ChannelUtils {

	/**
	 * 读取wm标识号
	 */
	public static String getWmChannel() {
		// A missing asset or unparsable JSON returns the default without caching it, so later
		// calls read the asset again.
		if (TextUtils.isEmpty(channel)) {
			try {
				JSONObject json = readConfigJson(AppContext.application);
				if (json == null) {
					return defaultChannel;
				}
				channel = json.optString("WM");
				if (TextUtils.isEmpty(channel)) {
					channel = defaultChannel;
				}	
			} catch (IOException ioe) {
				return defaultChannel;
			}
		}
		return channel;
	}

	private static JSONObject readConfigJson(final Context context) throws IOException {
		if (configJson != null) {
			return configJson;
		}
		AssetManager assetManager = context.getAssets();
		InputStream is = null;
		try {
			is = assetManager.open("cfg.json");
			// The buffer is sized from available() and read until end of stream, then decoded with
			// the platform default charset.
			byte[] buffer = new byte[is.available()];
			while (is.read(buffer) != -1)
				;
			String content = new String(buffer);
			configJson = new JSONObject(content);
		} catch (IOException ie) {
		} catch (JSONException je) {
		} finally {
			if (is != null) {
				is.close();
			}
		}
		return configJson;
	}

	protected static JSONObject configJson;

	/** 默认WM */
	private static String defaultChannel = "xianzhi";

	private static String channel;

}
