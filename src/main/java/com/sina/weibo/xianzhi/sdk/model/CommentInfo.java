/*
 * Parses a comment card with its author, link structs, first image, nested replies and
 * number-display rule. fromJson recurses into the comments array, so each reply is a full
 * CommentInfo with its own cardType of 17 and its own sub-replies. Missing scalar keys fall back
 * to org.json defaults: 0, false or an empty string.
 */
package com.sina.weibo.xianzhi.sdk.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 卡片之一的评论
 */
public class CommentInfo extends BaseCardInfo {
	public Long id;
	public Long rootId;
	public String time;
	public String userName;
	public WeiboUserInfo userInfo;
	public String userAvatar;
	public boolean like;
	public boolean disableReply;
	public String text;
	public List<UrlStruct> urlStructList = new ArrayList<UrlStruct>();
	public List<CommentInfo> comments = new ArrayList<CommentInfo>();
	public int likeCount;
	public CardImage cardImage;
	public String moreInfo;
	public NumberDisplayStrategyInfo numberDisplayStrategyInfo;
	@SuppressWarnings("unused")
	private int totalNum;

	public static CommentInfo fromJson(JSONObject json) {
		CommentInfo info = new CommentInfo();
		info.time = json.optString("time");
		// optLong returns 0 for a missing key, so id and rootId become a boxed 0 rather than null.
		info.id = json.optLong("id");
		info.rootId = json.optLong("rootid");
		info.text = json.optString("text");
		info.disableReply = json.optBoolean("disable_reply");
		info.like = json.optBoolean("liked");
		info.likeCount = json.optInt("like_count");
		info.totalNum = json.optInt("total_number");
		JSONObject userObj = json.optJSONObject("user");
		// userName and userAvatar are taken from the parsed user and stay null when there is no
		// user object.
		if (userObj != null) {
			info.userInfo = new WeiboUserInfo(userObj);
			info.userName = info.userInfo.screenName;
			info.userAvatar = info.userInfo.avatarLarge;
		}

		JSONArray urlArr = json.optJSONArray("url_struct");
		if (urlArr != null && urlArr.length() > 0) {
			for (int i = 0, len = urlArr.length(); i < len; i++) {
				JSONObject obj = urlArr.optJSONObject(i);
				if (obj != null) {
					UrlStruct urlStruct = UrlStruct.fromJson(obj);
					info.urlStructList.add(urlStruct);
				}
			}
		}

		JSONArray imgsArr = json.optJSONArray("imgs");
		if (imgsArr != null && imgsArr.length() > 0) {
			// Only the first entry of imgs is kept; any further images are ignored.
			JSONObject obj = imgsArr.optJSONObject(0);
			if (obj != null) {
				info.cardImage = CardImage.fromJson(obj);
			}
		}

		/**
		 * 这里再次解析 sublist
		 */
		JSONArray commentsArray = json.optJSONArray("comments");
		if (commentsArray != null && commentsArray.length() > 0) {
			CommentInfo ci;
			for (int i = 0; i < commentsArray.length(); i++) {
				// Entries that are not JSON objects are skipped; the rest keep their array order.
				JSONObject cmtObj = commentsArray.optJSONObject(i);
				if (cmtObj != null) {
					ci = CommentInfo.fromJson(cmtObj);
					info.comments.add(ci);
				}
			}
		}
		JSONObject moreInfoObj = json.optJSONObject("more_info");
		if (moreInfoObj != null) {
			info.moreInfo = moreInfoObj.optString("text");
		}
		JSONObject numberDisplayStrategyObj = json.optJSONObject("number_display_strategy");
		if (numberDisplayStrategyObj != null) {
			NumberDisplayStrategyInfo obj = new NumberDisplayStrategyInfo();
			obj.readFromJson(numberDisplayStrategyObj);
			info.numberDisplayStrategyInfo = obj;
		}
		info.cardType = 17;
		return info;
	}

}
