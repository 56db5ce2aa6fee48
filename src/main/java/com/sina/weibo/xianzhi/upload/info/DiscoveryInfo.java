/*
 * Builds a serializable holder of upload endpoint strings from a JSON object; fromJson copies five
 * string keys into the five fields.
 */
package com.sina.weibo.xianzhi.upload.info;

import java.io.Serializable;

import org.json.JSONObject;

public class DiscoveryInfo implements Serializable {


	private static final long serialVersionUID = -3015908051662851251L;
	/**
	 * 初始化地址
	 */
	public String initUrl;

	/**
	 * 上传地址，用于上传 file
	 */
	public String uploadUrl;

	/**
	 * 校验地址
	 */
	public String checkUrl;

	/**
	 * 文件合并地址
	 */
	private String mergeUrl;

	private String byPass;




	public static DiscoveryInfo fromJson(JSONObject json) {

		DiscoveryInfo discoveryInfo = new DiscoveryInfo();
		// optString gives a non-null string, an empty one when the key is absent, so every field
		// is non-null afterwards; json itself must be non-null.
		discoveryInfo.initUrl = json.optString("init_url");
		discoveryInfo.uploadUrl = json.optString("upload_url");
		discoveryInfo.checkUrl = json.optString("check_url");
		discoveryInfo.mergeUrl = json.optString("merge_url");
		discoveryInfo.byPass = json.optString("bypass");
		return discoveryInfo;
	}
}
