/*
 * Parses a topic card whose type comes from the caller, along with its cover, author and block
 * list. fromJson builds one BlockInfo for each object in block_list, and isAllowContribute reads
 * the private allow_contribute code.
 */
package com.sina.weibo.xianzhi.sdk.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicCardInfo extends BaseCardInfo implements Serializable {

	public String cardId;
	private String oid;
	public String mid;
	public String title;
	public String thumbUrl;
	public String originUrl;
	public String summary;
	public String updateInfo;
	public String url;
	public boolean followed;
	public boolean pushNotice;
	public boolean pushNoticePop;
	public boolean showSquare;
	public String pushText;

	public String freshReads;

	public List<BlockInfo> blockInfoList = new ArrayList<BlockInfo>();
	public int followCount;
	@SuppressWarnings("unused")
	private int allowContribute;
	public String type;
	public WeiboUserInfo userInfo;
	public int isEdit;

	public static TopicCardInfo fromJson(JSONObject json, int cardType) {
		TopicCardInfo info = new TopicCardInfo();
		info.cardId = json.optString("cardid", "");
		info.oid = json.optString("oid", "");
		info.title = json.optString("title");
		info.mid = json.optString("mid");
		info.summary = json.optString("summary");
		// Without a cover object, thumbUrl and originUrl stay null, unlike the other strings,
		// which become empty.
		JSONObject coverJson = json.optJSONObject("cover");
		if (coverJson != null) {
			info.thumbUrl = coverJson.optString("thumb_url");
			info.originUrl = coverJson.optString("origin_url");
		}

		info.updateInfo = json.optString("update_info", "");
		info.url = json.optString("url", "");
		info.followed = json.optBoolean("followed", false);
		// followCount is read from the reads key.
		info.followCount = json.optInt("reads");
		info.pushNotice = json.optBoolean("push_notice", false);
		info.pushNoticePop = json.optBoolean("push_notice_pop", false);
		info.allowContribute = json.optInt("allow_contribute");
		info.pushText = json.optString("total_push_text");
		info.type = json.optString("type");
		info.showSquare = json.optBoolean("show_square", false);
		info.isEdit = json.optInt("is_edit");
		info.freshReads = json.optString("fresh_reads");
		JSONObject userObj = json.optJSONObject("user");
		if (userObj != null) {
			info.userInfo = new WeiboUserInfo(userObj);
		}
		// A missing block_list leaves an empty list, and entries that are not objects are skipped.
		JSONArray blocks = json.optJSONArray("block_list");
		if (blocks != null) {
			for (int i = 0; i < blocks.length(); i++) {
				JSONObject bObj = blocks.optJSONObject(i);
				if (bObj != null) {
					BlockInfo block = BlockInfo.fromJson(bObj);
					info.blockInfoList.add(block);
				}
			}
		}
		// The type is assigned last, from the argument, so this parser yields whatever card type
		// the caller passes.
		info.cardType = cardType;
		return info;
	}

	/**
	 * 用户是否可以投稿
	 */
	public final boolean isAllowContribute() {
		// Only the value 1 counts as allowed; a missing key parses to 0 and gives false.
		return allowContribute == 1;
	}

}
