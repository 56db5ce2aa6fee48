/*
 * Serializable model read from a JSON object. The constructor fills code, cpt and entry from keys
 * of the same names, cptUrl from "pic" and cptTitle from "q". optString gives "" for absent keys,
 * while type, title and isWeiKey keep their defaults.
 */
package com.sina.weibo.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessCode extends ApiModel implements Serializable{
	

	private static final long serialVersionUID = -710742306827240265L;

	public int type;

	public String code;

	public String cpt;

	public String title;

	public String entry;

	public String cptUrl;

	public String cptTitle;
	
	public boolean isWeiKey;

	public AccessCode(JSONObject objJson) throws JSONException {
		code = objJson.optString("code");
		cpt = objJson.optString("cpt");
		cptUrl = objJson.optString("pic");
		cptTitle = objJson.optString("q");
		entry = objJson.optString("entry");
	}
}
