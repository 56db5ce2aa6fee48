/*
 * Image model built by fromJson from one image JSON object. It carries an optional FocusPoint
 * region and a private type code that is exposed only through the isType checks.
 */
package com.sina.weibo.xianzhi.sdk.model;

import java.io.Serializable;

import org.json.JSONObject;

public class CardImage implements Serializable {

	public String desUrl;
	public String picId;
	public String originUrl;
	public int height;
	public int originHeight;
	public int originWidth;
	public int width;
	public FocusPoint focusPoint;

	@SuppressWarnings("unused")
	private int type;
	public String mp4;

	/**
	 * True for type 1 or 2. A missing type key parses to 0, which makes every isType check false.
	 */
	public final boolean isTypeOneOrTwo() {
		return 1 == type || isTypeTwo();
	}

	public final boolean isTypeTwo() {
		return 2 == type;
	}

	public final boolean isTypeThree() {
		return 3 == type;
	}

	public final boolean isTypeFour() {
		return 4 == type;
	}

	public static CardImage fromJson(JSONObject json) {
		CardImage ci = new CardImage();
		ci.picId = json.optString("pic_id");
		ci.desUrl = json.optString("des_url");
		ci.originUrl = json.optString("origin_url");
		ci.width = json.optInt("width");
		ci.height = json.optInt("height");
		ci.originWidth = json.optInt("origin_width");
		ci.originHeight = json.optInt("origin_height");
		ci.type = json.optInt("type");
		ci.mp4 = json.optString("mp4");
		JSONObject fj = json.optJSONObject("focus_point");
		// focusPoint stays null when focus_point is absent. Keys missing inside it become NaN,
		// which is what optDouble returns by default.
		if (fj != null) {
			FocusPoint fp = new FocusPoint();
			fp.left = fj.optDouble("left");
			fp.top = fj.optDouble("top");
			fp.width = fj.optDouble("width");
			fp.height = fj.optDouble("height");
			ci.focusPoint = fp;
		}
		return ci;
	}

	public static class FocusPoint implements Serializable {
		public double top;
		public double left;
		public double width;
		public double height;
	}

}
