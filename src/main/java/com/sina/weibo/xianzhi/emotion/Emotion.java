/*
 * Holds one emotion entry parsed from a JSON object: its names, type, remote url and image file
 * names, plus a local file path that the loader fills in later.
 */
package com.sina.weibo.xianzhi.emotion;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class Emotion implements Serializable {

	public static enum TYPE {
		IMAGE(0), EMOJI(1);

		TYPE(int type) {
			value = type;
		}

		public int value;
	}

	public Emotion() {
	}

	/**
	 * A null object leaves every field at its default. Missing keys become empty strings or 0
	 * through optString and optInt.
	 */
	public Emotion(JSONObject jObj) {
		if (null != jObj) {
			chsName = jObj.optString("chs");
			chtName = jObj.optString("cht");
			type = jObj.optInt("type");
			netUrl = jObj.optString("url");
			gif = jObj.optString("gif");
			png = jObj.optString("png");
		}
	}

	public String netUrl;
	public String localPath;
	public String chsName;
	public String chtName;
	public int type;

	private String emotionPackageId;
	private int unicode;
	private int resid;
	private String recentEmotionDes;
	private String gif;
	private String png;

	/**
	 * Returns the png name, or the gif name when png is null or empty.
	 */
	public String getImagePath() {
		return TextUtils.isEmpty(png) ? gif : png;
	}

	@Override
	public boolean equals(Object o) {
		boolean same = false;

		// Two emotions match when resid agrees and then, by the other one's type, unicode agrees
		// for EMOJI or chsName for IMAGE. Any other type gives false.
		if (null != o && o instanceof Emotion) {
			Emotion e = (Emotion) o;
			same = e.resid == this.resid;
			if (same) {
				if (e.type == TYPE.EMOJI.value) {
					same = e.unicode == this.unicode;
				} else if (e.type == TYPE.IMAGE.value) {
					same = TextUtils.equals(e.chsName, this.chsName);
				} else {
					same = false;
				}
			}
		}

		return same;
	}

}
