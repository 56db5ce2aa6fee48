/*
 * Video model parsed from a video JSON object; getRatio derives the aspect ratio from the cover
 * image size.
 */
package com.sina.weibo.xianzhi.sdk.model;

import java.io.Serializable;

import org.json.JSONObject;

public class CardVideoInfo implements Serializable {

	public String videoUrl;
	public String duration;
	private String size;
	public long expires;
	public String imgUrl;
	public int imgWidth;
	public int imgHeight;
	private float ratio = 1;
	public String summary;

	/**
	 * When both sides are positive, it recomputes and stores width/height, e.g. 1280x720 gives
	 * about 1.78. Otherwise it returns the last stored value, which starts at 1.
	 */
	public final float getRatio() {
		if (imgWidth > 0 && imgHeight > 0) {
			ratio = imgWidth * 1.0f / imgHeight;
		}
		return ratio;
	}

	public static CardVideoInfo fromJson(JSONObject json) {
		CardVideoInfo videoBean = new CardVideoInfo();
		videoBean.videoUrl = json.optString("video_url");
		videoBean.duration = json.optString("duration");
		videoBean.expires = json.optLong("expires");
		videoBean.imgUrl = json.optString("img_url");
		videoBean.size = json.optString("size");
		videoBean.imgWidth = json.optInt("img_width");
		videoBean.imgHeight = json.optInt("img_height");
		videoBean.summary = json.optString("summary");
		return videoBean;
	}

}
