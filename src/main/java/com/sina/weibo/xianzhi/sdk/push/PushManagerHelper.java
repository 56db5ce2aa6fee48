/*
 * Manages push registration. initPush sets up the push SDK channel with the app's channel and
 * source identifiers. uploadRegistration sends the device's gdid and push preference to the server
 * through PushRegisterRequest, then stores the upload time in the primary manager. A single
 * instance, created on first use, is shared through getInstance.
 */
package com.sina.weibo.xianzhi.sdk.push;

import android.text.TextUtils;

import com.sina.push.PushManager;
import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.network.base.NetError;
import com.sina.weibo.xianzhi.sdk.network.callbacks.ErrorListener;
import com.sina.weibo.xianzhi.sdk.network.callbacks.SuccessListener;
import com.sina.weibo.xianzhi.sdk.util.AppInfoUtils;
import com.sina.weibo.xianzhi.sdk.util.ChannelUtils;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;

import org.json.JSONObject;

/**
 * 推送服务管理器
 * 
 */
public final class PushManagerHelper {
	public final String tag = getClass().getSimpleName();

	private static PushManagerHelper instance;

	private PushManager pushManager;

	public static PushManagerHelper getInstance() {
		if (instance == null) {
			instance = new PushManagerHelper();
		}

		return instance;
	}

	/**
	 * 初始化推送服务
	 */
	public final void initPush() {
		pushManager = PushManager.getInstance(AppContext.application);
		pushManager.initPushChannel("1000", "YOUR_PUSH_APP_ID", ChannelUtils.getWmChannel(), AppInfoUtils.getXianzhiFrom());
	}

	/**
	 * Reads gdid and pushStatus from the primary manager; when gdid is empty, register returns
	 * without sending a request or recording a time.
	 */
	public final void uploadRegistration() {
		// pushStatus true maps to pushOff 0 (receive) and false maps to 1 (do not receive).
		register((String) ManagerProvider.getPrimaryManager().gdid.value, (Boolean) ManagerProvider.getPrimaryManager().pushStatus.value ? 0 : 1);
	}

	/**
	 * 注册推送
	 * @param gdid 设备标识
	 * @param pushOff 0接收推送 1不接受推送
	 */
	public final void register(String gdid, int pushOff) {
		if (TextUtils.isEmpty(gdid)) {
			return;
		}

		// Both listeners only inspect the response; neither changes any state.
		SuccessListener successListener = new SuccessListener() {
			@Override
			public void onSuccess(Object result) {
				JSONObject nrJSONObject = (JSONObject) result;
				if (nrJSONObject != null) {
					new StringBuilder("返回值为:").append(nrJSONObject.toString());
				}
			}
		};

		ErrorListener errorListener = new ErrorListener() {
			@Override
			public void onError(NetError error) {
				if (error != null) {
					new StringBuilder("返回值NetError为:").append(error.toString());
				}
			}
		};

		PushRegisterRequest request = new PushRegisterRequest(gdid, pushOff);
		request.execute(tag, successListener, errorListener);

		// The upload time is saved as soon as execute returns, whatever the server answers later.
		ManagerProvider.getPrimaryManager().uploadGdidTime.set(System.currentTimeMillis()).applyChanges();
	}
}
