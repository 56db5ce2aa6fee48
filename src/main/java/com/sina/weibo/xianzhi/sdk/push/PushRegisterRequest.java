/*
 * Builds the request that registers this device for push with the server under xz/push/register.
 * getParams adds the device key, the registration id from PushConfig, an optional location and the
 * push_off flag to the base parameters.
 */
package com.sina.weibo.xianzhi.sdk.push;

import android.text.TextUtils;

import com.sina.weibo.xianzhi.sdk.network.JsonObjectRequest;

import java.util.Map;

/**
 * 向闲置上传推送regid
 * 
 */
public final class PushRegisterRequest extends JsonObjectRequest {
	String deviceKey;
	String location;
	int pushOff;

	/**
	 * 构造闲置的推送注册请求
	 * 
	 * @param deviceKey 设备标识
	 * @param pushOff 0接收推送 1不接收推送
	 */
	public PushRegisterRequest(String deviceKey, int pushOff) {
		super(1, "xz/push/register");
		this.deviceKey = deviceKey;
		// location is always null from this constructor, so getParams leaves it out unless code in
		// this package sets the field.
		this.location = null;
		this.pushOff = pushOff;
	}

	@Override
	protected final Map<String, String> getParams() {
		Map<String, String> paramsMap = super.getParams();

		new StringBuilder("gdid================>").append(deviceKey);
		paramsMap.put("device_key", deviceKey);

		// 用于推送服务
		if (!TextUtils.isEmpty(PushConfig.registrationId)) {
			paramsMap.put("regid", PushConfig.registrationId);
		} else {
			paramsMap.put("regid", "");
		}

		// 定位
		if (location != null) {
			new StringBuilder("定位信息：").append(location);
			paramsMap.put("location", location);
		}

		// 1=不接收。0=接收
		paramsMap.put("push_off", String.valueOf(pushOff));

		return paramsMap;
	}
}
