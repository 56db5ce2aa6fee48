/*
 * Routes an ad click through a short-lived activity. A static launcher stores the controller,
 * click data and a follow-up intent in static fields, then starts the activity in a new task.
 * onCreate reads those fields and tries to dispatch the click URL, the backup URL or an HTML5 URL
 * through the controller, recording the chosen URL in BaseAdController.lastAdUrl. If nothing was
 * opened, it starts the follow-up intent and finishes at once; otherwise it waits for a second
 * onResume and then does the same. onDestroy drops the controller, click info and next intent, so
 * every use needs a launcher call first.
 */
package com.weibo.mobileads.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.weibo.mobileads.DxUriBuilder;
import com.weibo.mobileads.DxUrlDispatcher;
import com.weibo.mobileads.controller.BaseAdController;
import com.weibo.mobileads.model.AdInfo;
import com.weibo.mobileads.util.UrlOpener;

import java.util.HashMap;

public class AdClickActivity extends Activity {
	
	/**
	 * Handed from a launcher to the new instance through statics, because the launch intent
	 * carries no extras; the next intent is also saved in instance state.
	 */
	private static Intent sNextIntent = null;
	private static BaseAdController sAdController = null;
	private static AdInfo.ClickRect sClickInfo = null ;
	private static String sUrl = "";
	/**
	 * Picks the branch onCreate takes; each launcher overwrites it.
	 */
	private static String sMode = "click_ad_mode";
	private static final String CLICK_AD_MODE = "click_ad_mode";
	private static final String HTML5_SCHEME_MODE = "html5_scheme_mode";
	/**
	 * True until the first onResume, so only a later resume, after returning from the dispatched
	 * target, moves on to the next intent.
	 */
	private boolean mFirstLaunch = true;
	
	/**
	 * Stores its arguments even when clickinfo is null; onCreate then skips dispatch and goes
	 * straight to the next intent. lastAdUrl changes here only for a non-empty click URL. context
	 * must not be null.
	 */
	public static void launchClickAd(Context context, BaseAdController controller, AdInfo.ClickRect clickinfo, Intent next) {
		sNextIntent = next;
		sAdController = controller;
		sClickInfo = clickinfo;
		// set target
		if(clickinfo!=null && !TextUtils.isEmpty(clickinfo.clickUrl))
			BaseAdController.lastAdUrl = clickinfo.clickUrl;

		// The application context plus FLAG_ACTIVITY_NEW_TASK lets this start from any context,
		// including one that is not an activity.
		Intent intent = new Intent(context.getApplicationContext(),
				AdClickActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		sMode = CLICK_AD_MODE;
	}

	/**
	 * Unlike launchClickAd, does nothing when context, controller or url is missing, and leaves
	 * the previous static values in place.
	 */
	public static void launchHtml5Scheme(Context context, BaseAdController controller, 
			String url, Intent next) {
		if (context != null && controller != null
				&& !TextUtils.isEmpty(url)) {
			sNextIntent = next;
			sAdController = controller;
			sUrl = url;
			Intent intent = new Intent(context.getApplicationContext(),
					AdClickActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			sMode = HTML5_SCHEME_MODE;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Intent close SPLASHAD activity
		Intent intent = new Intent("weibo_close_falshad");
		sendBroadcast(intent);

		// After recreation the previous instance's onDestroy has nulled the statics, so the saved
		// next intent is used, and with no controller the activity moves straight on.
		if (savedInstanceState != null) {
			mFirstLaunch = savedInstanceState.getBoolean("is_first");
			if (sNextIntent == null) {
				sNextIntent = savedInstanceState.getParcelable("next_intent");
			}
		}
		boolean dispacherSuccess = false;
		if (sAdController != null) {
			AdInfo adInfo = sAdController.getAdInfo();
			if (adInfo != null) {
				if (CLICK_AD_MODE.equals(sMode)) {
					if (sClickInfo != null) {
						String clickUrl = sClickInfo.clickUrl;
						String backupUrl = sClickInfo.backUpClickUrl;
						// Empty click URL and empty backup clears lastAdUrl with no dispatch; an
						// empty click URL with a backup dispatches the backup. The close-ad URL in
						// either slot is recorded but never dispatched, so the activity finishes
						// at once.
						if (TextUtils.isEmpty(clickUrl)) {
							if (TextUtils.isEmpty(backupUrl)) {
								BaseAdController.lastAdUrl = null;
								dispacherSuccess = false;
							} else if(!backupUrl.equalsIgnoreCase("wbad://closead")){
								Uri uri = DxUriBuilder.openUrlUri(backupUrl);
								BaseAdController.lastAdUrl = backupUrl;
								dispacherSuccess = DxUrlDispatcher.dispatch(sAdController, DxUrlDispatcher.handlers, uri, sAdController.getWebView());
							}else{
								BaseAdController.lastAdUrl = "wbad://closead";
								dispacherSuccess = false;
							}
						} else {
							if (clickUrl.equalsIgnoreCase("wbad://closead")) {
								BaseAdController.lastAdUrl = "wbad://closead";
								dispacherSuccess = false;
							} else {
								// dispatch url
								Uri uri = null;
								// The URI is built by ad URL type; DOWNLOAD ignores clickUrl, and
								// a type not listed leaves uri null.
								switch (adInfo.adUrlType) {
								case WEBSITE:
								case CPADOWNLOAD:
								case HTML5:
								case WEIBOBROWSER:
									uri = DxUriBuilder.openUrlUri(clickUrl);
									break;
								case MAP:
									uri = DxUriBuilder.mapUri(clickUrl);
									break;
								case CALL:
									uri = DxUriBuilder.callUri(clickUrl);
									break;
								case SEARCH:
									uri = DxUriBuilder.browserUri(clickUrl);
									break;
								case MARKET:
									uri = DxUriBuilder.appUri(clickUrl);
									break;
								case DOWNLOAD:
									uri = DxUriBuilder.downloadUri();
									break;
								}
								dispacherSuccess = DxUrlDispatcher.dispatch(sAdController, DxUrlDispatcher.handlers, uri, sAdController.getWebView());
								// On failure the backup URL is tried, and lastAdUrl is set to it
								// before that second dispatch, whatever its result.
								if (dispacherSuccess == true) {
									BaseAdController.lastAdUrl = clickUrl;
								}else if(!TextUtils.isEmpty(backupUrl)){
									//dispatch failed open backupurl
									uri = DxUriBuilder.openUrlUri(backupUrl);
									BaseAdController.lastAdUrl = backupUrl;
									dispacherSuccess = DxUrlDispatcher.dispatch(sAdController, DxUrlDispatcher.handlers, uri, sAdController.getWebView());
								}
							}
						}
					} else {
						dispacherSuccess = false;
					}
				} else if (HTML5_SCHEME_MODE.equals(sMode)) {
					// The HTML5 URL goes to handleUrlClick in a one-entry map under key "u".
					final HashMap<String, String> u3p1 = new HashMap<String, String>();
					u3p1.put("u", sUrl);
					BaseAdController.lastAdUrl = sUrl;
					dispacherSuccess = UrlOpener.handleUrlClick(sAdController, u3p1);
				}
			}
		}
		// Finish now if nothing was opened or this is a restored instance past its first resume;
		// otherwise stay until onResume runs again.
		if (!dispacherSuccess || !mFirstLaunch) {
			launchNextAndFinish();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			outState.putBoolean("is_first", mFirstLaunch);
			// Kept so a recreated instance can still launch the next intent after onDestroy has
			// nulled the static field.
			outState.putParcelable("next_intent", sNextIntent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first resume follows onCreate directly and is skipped; any later one means the user
		// came back.
		if (!mFirstLaunch) {
			launchNextAndFinish();
		}
		mFirstLaunch = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		sNextIntent = null;
		sAdController = null;
		sClickInfo = null;
	}
	
	private void launchNextAndFinish() {
		if (sNextIntent != null) {
			// setFlags replaces every flag the caller set on the next intent with NEW_TASK alone.
			sNextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(sNextIntent);
		}
		finish();
	}

}
