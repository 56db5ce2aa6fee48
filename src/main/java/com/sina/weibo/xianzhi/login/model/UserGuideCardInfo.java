/*
 * One topic card of the guide, filled from a JSON object by the constructor. The opt methods never
 * throw on missing keys: absent strings become empty, absent booleans become false, and an absent
 * cover object reaches CoverInfo as null.
 */
package com.sina.weibo.xianzhi.login.model;

import com.sina.weibo.xianzhi.sdk.model.BaseCardInfo;

import java.io.Serializable;

import org.json.JSONObject;

public class UserGuideCardInfo extends BaseCardInfo implements Serializable{
	public String cardId;
	public CoverInfo cover;
	public String title;
	public boolean followed;
	private String oid;
	private String url;
	public boolean pushNotice;

	public UserGuideCardInfo(JSONObject data) {
		cardId = data.optString("cardid");
		JSONObject cover_data = data.optJSONObject("cover");
		cover = new CoverInfo(cover_data);
		title = data.optString("title");
		followed = data.optBoolean("followed");
		url = data.optString("url");
		oid = data.optString("oid");
		pushNotice = data.optBoolean("push_notice");
	}
}
