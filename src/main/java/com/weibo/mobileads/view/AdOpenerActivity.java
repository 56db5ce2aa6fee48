/*
 * Opens ad content in its own activity, driven by an action name and string parameters carried in
 * the launch intent's extras. The static launcher admits one controller at a time; instances chain
 * through sFirstActivity, sLatestActivity and each mPreviousActivity, and the first instance
 * detaches the controller on create and releases it when it finishes. The "intent" action forwards
 * a built intent to another app and closes when this window regains focus. "webapp" and "browser"
 * load a URL or HTML into a new AdWebView under a simulated progress bar, while "interstitial" and
 * "flash" show the controller's own web view.
 */
package com.weibo.mobileads.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.weibo.mobileads.AdCacheDb;
import com.weibo.mobileads.AdWebView;
import com.weibo.mobileads.AdWebViewClient;
import com.weibo.mobileads.DxUrlDispatcher;
import com.weibo.mobileads.controller.AdViewHost;
import com.weibo.mobileads.controller.BaseAdController;
import com.weibo.mobileads.model.AdAction;
import com.weibo.mobileads.model.AdInfo;
import com.weibo.mobileads.util.AdImageLoader;
import com.weibo.mobileads.util.AdLog;

import java.util.HashMap;

public class AdOpenerActivity extends Activity implements
		MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
		View.OnClickListener, Finishable {

	/**
	 * Guards sController, sIntentActivity and the release of sFirstActivity across launch,
	 * onCreate and onDestroy.
	 */
	private static final Object LOCK = new Object();
	/**
	 * The first instance that forwarded an external intent; only it resets the controller.
	 */
	private static AdOpenerActivity sIntentActivity = null;
	/**
	 * The first live instance owns the controller: it detaches it on create and clears sController
	 * when it finishes.
	 */
	private static AdOpenerActivity sFirstActivity = null;
	/**
	 * Top of a stack of open instances; each remembers the one below in mPreviousActivity, which
	 * becomes the top again when it finishes.
	 */
	private static AdOpenerActivity sLatestActivity = null;
	private AdOpenerActivity mPreviousActivity = null;
	private boolean mIntentMode;
	/**
	 * Elapsed realtime when the intent was forwarded, used to ignore focus gains in the next 250
	 * ms.
	 */
	private long mStartTime;
	private AdWebView mAdWebView;
	private RelativeLayout mRootLayout;
	private ImageButton mCloseButton = null;
	private ProgressBar mProgressBar = null;
	private VideoView mVideoView;
	private Handler mHandler = new Handler();
	private FinishTask mFinishTask = new FinishTask();
	private ProgressTask mProgressTask = new ProgressTask();
	/**
	 * Simulated load percentage, starting at 1 and set to 100 when the page finishes.
	 */
	private int mProgress = 1;

	private static BaseAdController sController = null;

	/**
	 * Claims the static controller slot; a launch from a different controller while one is held is
	 * dropped silently. Action and params travel as a Bundle under the fixed extra key, which
	 * onCreate and showAdView read back.
	 */
	public static void launch(final BaseAdController controller,
			final AdAction data) {
		synchronized (LOCK) {
			if (sController == null) {
				sController = controller;
			} else if (sController != controller) {
				return;
			}
		}

		final Context context = controller.context;
		if (context == null) {
			return;
		}
		Intent intent = new Intent(context.getApplicationContext(),
				AdOpenerActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		final Bundle extras = new Bundle();
		extras.putString("action", data.action);
		extras.putSerializable("params", data.params);
		intent.putExtra("cn.dx.mobileads.AdOpener", extras);

		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			AdLog.logError(e.getMessage(), e);
		}
	}

	/**
	 * Close-button handler: any click finishes the activity.
	 */
	public void onClick(View v) {
		finish();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a controller there is nothing to open or detach, so finish at once.
		synchronized (LOCK) {
			if (sController == null) {
				finish();
				return;
			}
		}

		if (sFirstActivity == null) {
			sFirstActivity = this;
		}
		// Push this instance onto the stack; onDestroy pops it when finishing.
		if (mPreviousActivity == null && sLatestActivity != null) {
			mPreviousActivity = sLatestActivity;
		}
		sLatestActivity = this;

		mRootLayout = null;
		mIntentMode = false;
		mVideoView = null;

		final Intent intent = getIntent();

		final Bundle extras = intent.getBundleExtra("cn.dx.mobileads.AdOpener");
		if (extras == null) {
			finish();
			return;
		}
		final AdAction data = new AdAction(extras);

		final String action = data.action;
		final HashMap<String, String> params = data.params;

		// Only the first instance detaches the controller; nested openers reuse it.
		if (this == sFirstActivity) {
			sController.onDetach();
		}

		if (action.equals("intent")) {
			mAdWebView = null;
			mStartTime = SystemClock.elapsedRealtime();
			mIntentMode = true;

			if (params == null) {
				finish();
				return;
			}

			final String url = params.get("u");
			if (url == null) {
				finish();
				return;
			}

			// Optional "i" replaces ACTION_VIEW with a custom action and "m" adds a MIME type;
			// with neither, a plain view intent for the "u" URI is sent.
			final String intentAction = params.get("i");
			final String mimeType = params.get("m");

			final Uri uri = Uri.parse(url);

			Intent i;

			if (intentAction == null) {
				i = new Intent(Intent.ACTION_VIEW, uri);
			} else {
				i = new Intent(intentAction);
				if (mimeType != null) {
					i.setDataAndType(uri, mimeType);
				} else {
					i.setData(uri);
				}
			}

			synchronized (LOCK) {
				if (sIntentActivity == null) {
					sIntentActivity = this;
					if (sController != null) {
						sController.onReset();
					}
				}
			}
			// If no app handles the intent, log it and close rather than leave an empty activity.
			try {
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			} catch (ActivityNotFoundException e) {
				AdLog.logError(e.getMessage(), e);
				finish();
			}

		} else {
			mRootLayout = new RelativeLayout(getApplicationContext());
			LayoutParams params2 = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			mRootLayout.setLayoutParams(params2);
			mRootLayout.setVisibility(View.VISIBLE);

			if (action.equals("webapp") || action.equals("browser")) {
				// A horizontal bar 2 px high across the top, with a maximum of 100, showing
				// mProgress.
				mProgressBar = new ProgressBar(getApplicationContext(), null,
						android.R.attr.progressBarStyleHorizontal);
				mProgressBar.setMinimumHeight(1);
				mProgressBar.setIndeterminate(false);
				Drawable drawable = getResources().getDrawable(
						android.R.drawable.progress_horizontal);
				if (drawable instanceof LayerDrawable) {
					LayerDrawable layers = (LayerDrawable) drawable;
					final int count = layers.getNumberOfLayers();
					for (int i = 0; i < count; i++) {
						final Drawable d = layers.getDrawable(i);
						if (d instanceof GradientDrawable) {
							break;
						}
					}
				}
				mProgressBar.setProgressDrawable(drawable);
				mProgressBar.setMax(100);
				mProgressBar.setProgress(mProgress);
				mRootLayout.addView(mProgressBar, LayoutParams.FILL_PARENT, 2);

				try {
					// Creating the web view can throw; any failure closes the activity before
					// anything is shown.
					mAdWebView = new AdWebView(getApplicationContext(), null);
					final AdWebViewClient webViewClient = new AdWebViewClient(
							sController, DxUrlDispatcher.handlers);
					webViewClient.injectScript = true;
					// Setting 100 also stops ProgressTask from rescheduling, since it runs only
					// below 90.
					webViewClient.pageFinishedListener = new AdWebViewClient.PageFinishedListener() {
						@Override
						public void onFinished() {
							mProgress = 100;
							mProgressBar.setVisibility(View.GONE);
						}
					};
					mAdWebView.setWebViewClient(webViewClient);
				} catch (Exception e) {
					AdLog.logError(e.getMessage(), e);
					finish();
					return;
				}

				if (mAdWebView != null) {

					String url = params.get("u");
					final String baseUrl = params.get("baseurl");
					final String html = params.get("html");
					final String orientation = params.get("o");

					// A URL starting with "http", or any URL when the controller is not an
					// AdViewHost, loads unchanged; otherwise only "file:" URLs load, with ad ids
					// appended, and anything else closes the activity.
					if (url != null) {
						if (url.startsWith("http")
								|| !(sController instanceof AdViewHost)) {
							mAdWebView.loadUrl(url);
						} else {
							String posid = (String) params.get("posid");
							String adid = (String) params.get("adid");
							String adwordid = (String) params.get("adwordid");
							// A missing adwordid is looked up in the ad cache by adid.
							if (adwordid == null && adid != null) {
								adwordid = AdCacheDb.getInstance(
										getApplicationContext()).getAdwordId(
										adid);
							}
							if (url.startsWith("file:")) {

								if (url.indexOf("?") > -1)
									url += "&";
								else
									url += "?";

								url = url + "posid=" + posid + "&adid=" + adid
										+ "&adwordid=" + adwordid;
								mAdWebView.loadUrl(url);
							} else {
								finish();
								return;
							}
						}
					} else {
						// Inline HTML loads only when a base URL is given.
						if (baseUrl == null) {
							finish();
							return;
						}

						mAdWebView.loadDataWithBaseURL(baseUrl, html,
								"text/html", "utf-8", null);
					}

					int orientation2;
					// "p" forces portrait, "l" landscape; any other value uses the controller's
					// display state.
					if ("p".equals(orientation)) {
						orientation2 = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					} else if ("l".equals(orientation)) {
						orientation2 = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					} else {
						orientation2 = sController.getDisplayState();
					}

					showAdView(mAdWebView, false, orientation2);
					mHandler.postDelayed(mProgressTask, 300);

				}

			}
			else if (action.equals("interstitial")) {
				// Interstitial and flash reuse the controller's own web view and send the show
				// notification.
				mAdWebView = sController.getWebView();
				showAdView(mAdWebView, true, sController.getDisplayState());
			}
			else if (action.equals("flash")) {
				mAdWebView = sController.getWebView();
				showAdView(mAdWebView, true, sController.getDisplayState());
			}

			else {
				new StringBuilder("Unknown AdOpener, <").append(
						"action: ").append(action).append(
						">");
				finish();
			}
		}
	}

	/**
	 * Puts the web view in the root layout and makes that layout the content view. A web view that
	 * already has a parent or an activity is refused and the activity finishes. A close button
	 * goes top-left unless params set showclosebutton to "false" or no close bitmap is available.
	 * showClick sends notifyShow; onDestroy calls notifyHide for any web view still held.
	 */
	private void showAdView(AdWebView mAdWebView1, boolean showClick,
			int orientation2) {
		requestWindowFeature(1);

		Window window = getWindow();
		window.setFlags(1024, 1024);

		if (mAdWebView1.getParent() != null) {
			finish();
			return;
		}

		if (mAdWebView1.getAdActivity() != null) {
			finish();
			return;
		}
		setRequestedOrientation(orientation2);
		// Binding the view to this activity makes any other opener refuse it until onDestroy
		// unbinds it.
		mAdWebView1.setAdActivity(this);

		mRootLayout.addView(mAdWebView1, new ViewGroup.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		boolean shouldShowCloseButton = true;
		final Bundle extras = getIntent().getBundleExtra(
				"cn.dx.mobileads.AdOpener");
		if (extras != null) {
			final AdAction action = new AdAction(extras);
			HashMap<String, String> params = action.params;

			if (params != null && params.containsKey("showclosebutton")
					&& "false".equals(params.get("showclosebutton"))) {
				shouldShowCloseButton = false;
			}
		}
		if (shouldShowCloseButton) {
			Bitmap bitmap = AdImageLoader.getCloseButtonBitmap(this, -1);
			if (bitmap != null) {
				mCloseButton = new ImageButton(getApplicationContext());

				mCloseButton.setImageBitmap(bitmap);
				mCloseButton.setBackgroundDrawable(null);
				RelativeLayout.LayoutParams closeLayoutParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

				mCloseButton.setOnClickListener(this);
				mRootLayout.addView(mCloseButton, closeLayoutParams);
			}
		}

		// Content is set last, as the platform requires window features to be requested before
		// setContentView.
		setContentView(mRootLayout);

		if (showClick) {
			DxUrlDispatcher.notifyShow(mAdWebView1);
		}
	}

	/**
	 * Media callbacks report finish and load events to the page by a JavaScript call; completion
	 * also hides the video view.
	 */
	public void onCompletion(MediaPlayer arg0) {
		if (mVideoView != null) {
			mVideoView.setVisibility(View.GONE);
		}
		if (mAdWebView != null) {
			mAdWebView
					.loadUrl("javascript:DX_ReceiveMessage('onVideoEvent', {'event': 'finish'});");
		}
	}

	@Override
	public void onDestroy() {
		// Stop progress ticks before tearing down views.
		if (mHandler != null && mProgressTask != null) {
			mHandler.removeCallbacks(mProgressTask);
		}

		if (mRootLayout != null) {
			mRootLayout.removeAllViews();
		}

		// Unbinding happens on every destroy, even for recreation, so the web view can be shown
		// again.
		if (mAdWebView != null) {
			DxUrlDispatcher.notifyHide(mAdWebView);
			mAdWebView.setAdActivity(null);
		}

		// Full teardown only when the activity is really closing, not when it is recreated.
		if (this.isFinishing()) {

			if (mVideoView != null) {
				mVideoView.stopPlayback();
				mVideoView = null;
			}

			synchronized (LOCK) {
				if (sController != null && mAdWebView != null) {
					// This view is what the controller returns from getWebView, so initWebView is
					// called on the controller before the view is destroyed.
					if (mAdWebView == sController.getWebView()) {
						sController.initWebView();
					}
					mAdWebView.stopLoading();
					mAdWebView.destroy();
				}

				// Closing the first instance frees the controller slot for the next launch.
				if (this == sFirstActivity) {
					if (sController != null) {
						sController = null;
					}
					sFirstActivity = null;
				}
			}

			if (this == sIntentActivity) {
				sIntentActivity = null;
			}

			// Pop this instance off the stack.
			sLatestActivity = mPreviousActivity;
		}

		super.onDestroy();
	}

	public void onPrepared(MediaPlayer mp) {
		if (mAdWebView != null) {
			mAdWebView
					.loadUrl("javascript:DX_ReceiveMessage('onVideoEvent', {'event': 'load'});");
		}
	}

	/**
	 * Any playback error closes the activity; returning true marks the error as handled.
	 */
	public boolean onError(MediaPlayer mp, int what, int extra) {
		finish();
		return true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// In intent mode, focus returns when the user comes back from the forwarded app; gains
		// within 250 ms of forwarding are ignored.
		if (mIntentMode && hasFocus
				&& SystemClock.elapsedRealtime() - mStartTime > 250L) {
			finish();
		}

		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Finishes unless a host's ad is still visible; before finishing for a host whose ad is not
	 * FULLSCREENAD_HAND and whose view is not a FlashAd, it reports a click.
	 */
	final class FinishTask implements Runnable {

		public final void run() {
			if (sController instanceof AdViewHost) {
				AdViewHost host = (AdViewHost) sController;
				final AdInfo adInfo = host.getAdInfo();

				boolean finish = true;
				if (host.isAdVisible()) {
					finish = false;
				}
				if (finish
						&& adInfo != null
						&& adInfo.closeButtonType.code != AdInfo.CloseButtonType.FULLSCREENAD_HAND.code
						&& !(host.getAdView() instanceof FlashAd)) {
					host.onAdClicked();
				}

				if (finish) {
					AdOpenerActivity.this.finish();
				}

			} else {
				AdOpenerActivity.this.finish();
			}

		}
	}

	final class ProgressTask implements Runnable {

		public final void run() {

			// Adds 3 every 300 ms while below 90, so from 1 it stops at 91 after 30 ticks.
			if (mProgressBar != null && mProgress < 90) {
				mProgress += 3;
				mProgressBar.incrementProgressBy(3);
				mHandler.postDelayed(mProgressTask, 300);

			}
		}
	}

}
