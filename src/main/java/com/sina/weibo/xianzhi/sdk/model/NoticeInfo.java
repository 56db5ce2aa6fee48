/*
 * Parses a notice card by reading the same JSON object both as a CommentInfo and for the notice's
 * own fields, plus an optional post and an origin snippet. cardType is not set here, so it stays 0
 * unless a caller sets it.
 */
package com.sina.weibo.xianzhi.sdk.model;

import org.json.JSONObject;

/**
 * 消息请求中“卡片”数据解析的结果
 *
 */
public class NoticeInfo extends BaseCardInfo {

	public CommentInfo commentInfo;
	public Long blogId;
	public CardImage originImage;
	public String originText;
	public String jumpType;
	public MBlogCardInfo blogCardInfo;

	public static NoticeInfo fromJson(JSONObject jsonObject) {
		NoticeInfo info = new NoticeInfo();
		info.commentInfo = CommentInfo.fromJson(jsonObject);
		info.blogId = jsonObject.optLong("mblog_id");
		info.jumpType = jsonObject.optString("jump_type");
		JSONObject mblogObj = jsonObject.optJSONObject("mblog");
		if (mblogObj != null) {
			MBlogCardInfo blogInfo = MBlogCardInfo.fromJson(mblogObj);
			// MBlogCardInfo.fromJson returns null for a post without a mid, and in that case
			// blogCardInfo stays null.
			if (blogInfo != null) {
				info.blogCardInfo = blogInfo;
			}
		}
		JSONObject originObj = jsonObject.optJSONObject("origin");
		if (originObj != null) {
			JSONObject imgObj = originObj.optJSONObject("img");
			if (imgObj != null) {
				info.originImage = CardImage.fromJson(imgObj);
			}
			info.originText = originObj.optString("text");
		}
		return info;
	}
}
