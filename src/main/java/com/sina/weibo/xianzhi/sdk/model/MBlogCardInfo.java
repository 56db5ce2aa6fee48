/*
 * Parses a post into a card, collecting its video, reposted post, link structs, images, news and
 * page previews, author, a hot comment and counters. fromJson returns null when mid is missing or
 * empty, and it recurses for retweeted_status. After every field is read, it picks cardType from
 * what was found in a fixed priority order. It may then switch a three-image card to 24, based on
 * the shape of the first image.
 */
package com.sina.weibo.xianzhi.sdk.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MBlogCardInfo extends BaseCardInfo implements Serializable {

	public String mid;
	public String time;
	public String text;
	public int commentsCount;
	public int attitudesCount;
	public int repostCount;
	public String url;
	public boolean liked;
	public MBlogCardInfo retweetedMblog;
	public List<CardImage> cardImages = new ArrayList<CardImage>();
	public List<UrlStruct> urlStructList = new ArrayList<UrlStruct>();
	public CardVideoInfo cardVideoInfo;
	public PageInfo newsInfo;
	public PageInfo linkInfo;
	public CommentInfo hotComment;
	public NumberDisplayStrategyInfo numberDisplayStrategyInfo;
	public TopicCardInfo topicCardInfo;
	public WeiboUserInfo userInfo;

	public int blockId;

	public static MBlogCardInfo fromJson(JSONObject json) {
		MBlogCardInfo info = new MBlogCardInfo();
		info.mid = json.optString("mid");
		info.text = json.optString("text");
		// An absent mid reads as an empty string, so the whole post is dropped and callers must
		// handle a null result.
		if (TextUtils.isEmpty(info.mid)) {
			info = null;
		} else {
			info.mid = json.optString("mid");
			info.time = json.optString("time");
			info.text = json.optString("text");
			info.url = json.optString("url");
			JSONObject videoObj = json.optJSONObject("video");
			if (videoObj != null) {
				CardVideoInfo videoInfo = CardVideoInfo.fromJson(videoObj);
				info.cardVideoInfo = videoInfo;
			}
			JSONObject retweetObj = json.optJSONObject("retweeted_status");
			if (retweetObj != null) {
				// A reposted post without a mid parses to null and leaves retweetedMblog null, so
				// such a post is not given type 11.
				info.retweetedMblog = MBlogCardInfo.fromJson(retweetObj);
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
				for (int i = 0, len = imgsArr.length(); i < len; i++) {
					JSONObject obj = imgsArr.optJSONObject(i);
					if (obj != null) {
						CardImage cImage = CardImage.fromJson(obj);
						info.cardImages.add(cImage);
					}
				}
			}
			JSONObject newsObj = json.optJSONObject("news_info");
			if (newsObj != null) {
				PageInfo nPageInfo = new PageInfo();
				nPageInfo.readFromJson(newsObj);
				info.newsInfo = nPageInfo;
			}

			JSONObject pageObj = json.optJSONObject("page_info");
			if (pageObj != null) {
				PageInfo nPageInfo = new PageInfo();
				nPageInfo.readFromJson(pageObj);
				info.linkInfo = nPageInfo;
			}

			JSONObject userObj = json.optJSONObject("user");
			if (userObj != null) {
				info.userInfo = new WeiboUserInfo(userObj);
			}
			JSONArray cmtsArr = json.optJSONArray("hot_comments");
			if (cmtsArr != null && cmtsArr.length() > 0) {
				for (int i = 0, len = cmtsArr.length(); i < len; i++) {
					JSONObject obj = cmtsArr.optJSONObject(i);
					if (obj != null) {
						// Each non-null entry overwrites hotComment, so only the last object in
						// hot_comments is kept.
						info.hotComment = CommentInfo.fromJson(obj);
					}
				}
			}
			info.commentsCount = json.optInt("comments_count");
			info.attitudesCount = json.optInt("attitudes_count");
			info.repostCount = json.optInt("reposts_count");
			info.liked = json.optBoolean("liked");
			JSONObject numberDisplayStrategyObj = json.optJSONObject("number_display_strategy");
			if (numberDisplayStrategyObj != null) {
				NumberDisplayStrategyInfo obj = new NumberDisplayStrategyInfo();
				obj.readFromJson(numberDisplayStrategyObj);
				info.numberDisplayStrategyInfo = obj;
			}

			// Priority is video 8, repost 11, news 10, images, link 9, and otherwise plain 1. For
			// example, a post with both a video and images gets type 8, but its images are still
			// stored.
			if (info.cardVideoInfo != null) {
				info.cardType = 8;
			} else if (info.retweetedMblog != null) {
				info.cardType = 11;
			} else if (info.newsInfo != null) {
				info.cardType = 10;
			} else if (info.cardImages != null && info.cardImages.size() > 0) {
				// One to five images map to types 2 to 6, and six or more all become 7, e.g. nine
				// images give 7.
				switch (info.cardImages.size()) {
					case 1:
						info.cardType = 2;
						break;
					case 2:
						info.cardType = 3;
						break;
					case 3:
						info.cardType = 4;
						break;
					case 4:
						info.cardType = 5;
						break;
					case 5:
						info.cardType = 6;
						break;
					default:
						info.cardType = 7;
						break;
				}
			} else if (info.linkInfo != null) {
				info.cardType = 9;
			} else {
				info.cardType = 1;
			}
			// A three-image post becomes 24 when the first image's original width/height is below
			// 2. For example, 1200x800 gives 1.5 and so 24, while 3000x1000 gives 3 and stays 4.
			if (info.cardType == 4) {
				boolean showsInSquares = false;
				if (info.cardImages != null) {
					CardImage cardImg = info.cardImages.get(0);
					if (cardImg != null) {
						// With an originHeight of 0, the float division yields Infinity or NaN;
						// neither is below 2, so the type stays 4.
						float ratio = cardImg.originWidth * 1.0f / cardImg.originHeight;
						if (ratio < 2) {
							showsInSquares = true;
						}
					}
				}
				if (showsInSquares) {
					info.cardType = 24;
				}
			}
		}
		return info;
	}
}
