/*
 * Static helpers for the in-app browser. They cover URL and scheme constants, regex matching,
 * reflective access to WebView members, loading a script asset as a single "javascript:" URL,
 * running script with a loadUrl fallback, and deriving host names and page titles.
 * evaluateJavascript pairs with loadWeiboJSString, whose "javascript:" prefix lets the same string
 * also run through loadUrl on older releases. Most helpers swallow failures and return null, false
 * or an empty string instead of throwing.
 */
package com.sina.weibo.xianzhi.sdk.browser.jsbridge.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeiboBrowserUtils {

	// weiyou url base begin
	public static final String WEIYOU_URL_BASE = "http://chat.example";
	public static final String WEIYOU_OLD_URL_BASE = "http://chat-legacy.example";
	// weiyou url base end

	// article url scheme begin
	/**
	 * 支付完成后的scheme
	 */
	public static final String PAY_BROWSER_SCHEME = "sinaweibo://browser/pay?status=1";

	/**
	 * 内置浏览器关闭的scheme
	 */
	public static final String BROWSER_CLOSE_SCHEME = "sinaweibo://browser/close";


	/**
	 * 文章详情页分享的scheme
	 */
	public static final String SHARE_ARTICLE_SCHEME = "sinaweibo://articlebrowsershare";


    public static final String PAY_NOTE_BROWSER_SCHEME = "sinaweibo://browser/setnote";
	// article url scheme end

	// app market
    public static final String MSTORE_URI_HEADER = "mstore:";
    public static final String MEIZU_URL_BASE = "http://app.meizu.com/phone/apps/";
    public static final String SAMSUNG_MAIN = "samsungapps://MainPage/";
    public static final String SAMSUNG_PRODUTE = "samsungapps://ProductDetail/";


	/**
	 * Requires the whole string to match (matches), unlike patternCheck, which accepts a match
	 * anywhere (find); empty inputs or an invalid regex give false.
	 */
	public static boolean isContains(String regex, String orig) {
		boolean result = false;
		if (!TextUtils.isEmpty(orig) && !TextUtils.isEmpty(regex)) {
			try {
				Pattern pattern = Pattern.compile(regex);
				result = pattern.matcher(orig).matches();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static Object getPrivateProperty(Object owner, String objName) {
		try {
			// The field is looked up on WebView itself, not on the owner's class, so only fields
			// declared directly by WebView are found.
			Field privateField = WebView.class.getDeclaredField(objName);
			privateField.setAccessible(true);
			return privateField.get(owner);
		} catch (SecurityException | NoSuchFieldException | IllegalArgumentException |
				IllegalAccessException | ClassCastException e) {
		}
		return null;
	}

	public static Object invokeMethod(Object instance, String methodName, Class<?>[] parameterTypes, Object[] parameters){
		try {
			Method method = instance.getClass().getMethod(methodName, parameterTypes);
			return method.invoke(instance, parameters);
		} catch (SecurityException |  NoSuchMethodException |IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
		}
		return null;
	}

	public static String loadWeiboJSString(Context context,
										   String assetsFileName) {
		StringBuffer sb = new StringBuffer();
		InputStream inputStream = null;
		InputStreamReader inputStreamReader = null;
		BufferedReader reader = null;

		try {
			inputStream = context.getAssets().open(assetsFileName);
			inputStreamReader = new InputStreamReader(inputStream);
			reader = new BufferedReader(inputStreamReader);
			// Lines are joined without newlines, so the asset must not depend on line breaks, for
			// example through // comments or omitted semicolons. The prefix is written only after
			// the first readLine succeeds, so an asset that cannot be opened yields an empty
			// string.
			String tempString = reader.readLine();
			sb.append("javascript:");
			while (tempString != null) {
				sb.append(tempString);
				tempString = reader.readLine();
			}

		} catch (IOException e) {
		} finally {
			try {
				if (reader != null)
					reader.close();
				if (inputStreamReader != null)
					inputStreamReader.close();
				if (inputStream != null)
					inputStream.close();
			} catch (IOException e) {
			}

		}
		return sb.toString();
	}

	public static void evaluateJavascript(WebView webView, String oneJS, ValueCallback<String> valueCallback) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			// evaluateJavascript can throw IllegalStateException; in that case execution drops
			// through to loadUrl.
			try {
				webView.evaluateJavascript(oneJS, valueCallback);
				return;
			} catch(IllegalStateException e){
			}
		}
		webView.loadUrl(oneJS);
	}

	public static boolean patternCheck(String orig, String regex){
		Pattern pattern = Pattern.compile(regex);
		Matcher m = pattern.matcher(orig);
		return m.find();
	}

	public static String getDomainName(String url) throws URISyntaxException {
		URI uri = new URI(url);
		String domain = uri.getHost();
		// A URL with no host, such as a relative path, gives an empty string; a syntactically
		// invalid URL throws.
		if (TextUtils.isEmpty(domain)) {
			return "";
		}
		return domain;
	}



	public static String getTitle(WebView webView) {
		if (webView == null) {
			return "";
		}
		String title = webView.getTitle();
		String url = webView.getUrl();
		if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(url)) {
			String protocol = Uri.parse(url).getScheme();
			String urlPrefix = protocol + "://" + title;
			if (url.startsWith(urlPrefix)) {
				title = "";
			} else {
				if (title.startsWith("http") && url.startsWith(title)) {
					title = "";
				}
			}
		}
		return title;
	}
}
