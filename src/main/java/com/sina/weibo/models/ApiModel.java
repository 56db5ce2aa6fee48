package com.sina.weibo.models;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;

public abstract class ApiModel {

	/**
	 * Matches any named entity such as "&amp;". Only the five keys loaded into entityMap below
	 * have replacements.
	 */
	private final static Pattern entityPattern = Pattern
			.compile("&\\w+;");

	private final static HashMap<String, String> entityMap = new HashMap<String, String>();
	
	protected static String defaultErrorMessage = "Problem parsing API response";

	protected static String unknownErrorText = "Unknown error";

	protected XmlPullParser parser;

	static {
		entityMap.put("&lt;", "<");
		entityMap.put("&gt;", ">");
		entityMap.put("&amp;", "&");
		entityMap.put("&apos;", "'");
		entityMap.put("&quot;", "\"");
	}

}
