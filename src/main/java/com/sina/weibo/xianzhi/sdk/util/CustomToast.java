/*
 * Shows one transient message at a time: a toast built from a text layout or an icon layout, or a
 * modal loading dialog with a spinning icon. The static currentToast and customLoadingDialog hold
 * the single visible item, and every show call first cancels the current toast and dismisses the
 * loading dialog, so a new message replaces the old one. Toasts are built on the application
 * context, while the loading dialog needs an Activity.
 */
package com.sina.weibo.xianzhi.sdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.xianzhi.sdk.AppResources;

/**
 * 自定义，显示文字或者图片的Toast
 */
public final class CustomToast extends Toast {

	/**
	 * Type codes passed to showToast; TEXT and CUSTOM pick the text layout, and the rest pick the
	 * icon layout.
	 */
	public static final int TEXT_TOAST = 0;
	public static final int SUCCESS_TOAST = 1;
	public static final int FAILED_TOAST = 2;
	public static final int ERROR_TOAST = 3;
	public static final int CUSTOM_TOAST = 4;

	public static void showLoading(final Context context, final CharSequence message) {
		if (currentToast != null) {
			currentToast.cancel();
		}
		dismissLoading();
		// The cast means context must be an Activity.
		LoadingDialog loadingDialog = new LoadingDialog((Activity) context,
				AppResources.StyleRes.toast_loading);
		loadingDialog.setCanceledOnTouchOutside(false);
		// The message is only stored here and is applied when the dialog builds its views in
		// onCreate.
		loadingDialog.setMessage(message);
		customLoadingDialog = loadingDialog;
		if (!loadingDialog.isShowing()) {
			customLoadingDialog.show();
		}
	}

	public static void dismissLoading() {
		if (customLoadingDialog != null) {
			if (customLoadingDialog.isShowing()) {
				customLoadingDialog.cancel();
			}
			// The field is cleared even when the dialog is not showing, so a later call does not
			// act on a stale dialog.
			customLoadingDialog = null;
		}
	}

	public static void showSuccessToast(final Context context, final CharSequence message) {
		showToast(context, SUCCESS_TOAST, message);
	}

	public static void showFailedToast(final Context context, final CharSequence message) {
		showToast(context, FAILED_TOAST, message);
	}

	public static void showErrorToast(final Context context, final CharSequence message) {
		showToast(context, ERROR_TOAST, message);
	}

	public static void showTextToast(final Context context, final CharSequence message) {
		showToast(context, TEXT_TOAST, message);
	}

	/**
	 * Produces the same failed-icon toast as showFailedToast.
	 */
	public static void showFailedToastAlt(final Context context, final CharSequence message) {
		showToast(context, FAILED_TOAST, message);
	}

	private static void showToast(final Context context, final int toastType,
			final CharSequence message) {
		if (currentToast != null) {
			currentToast.cancel();
		}
		dismissLoading();
		if (toastType == TEXT_TOAST) {
			currentToast = createTextToast(context, TEXT_TOAST, message);
		} else if (toastType == CUSTOM_TOAST) {
			currentToast = createTextToast(context, CUSTOM_TOAST, message);
		} else {
			// Success, failed and error get their built-in icons; any other code reaches
			// createImageToast, where it is used as a drawable resource id.
			currentToast = createImageToast(context, toastType, message, Toast.LENGTH_SHORT);
		}
		currentToast.show();
	}

	/** 私有构造方法 */
	private CustomToast(final Context context) {
		super(context);
	}

	private TextView messageView;

	public ImageView icon;

	private static AlertDialog customLoadingDialog;

	private static Toast currentToast;

	@Override
	public final void setText(final int resId) {
		// Forwards to the message view of the custom layout.
		messageView.setText(resId);
	}

	@Override
	public final void setText(final CharSequence s) {
		messageView.setText(s);
	}

	public static CustomToast createImageToast(final Context context, final int imageType,
			final CharSequence message, final int duration) {
		final Context appContext = context.getApplicationContext();
		final CustomToast toast = new CustomToast(appContext);
		final LayoutInflater inflater = (LayoutInflater) appContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(AppResources.LayoutRes.toast_image,
				null);
		final ImageView icon = (ImageView) view.findViewById(AppResources.IdRes.icon);
		final TextView messageView = (TextView) view.findViewById(AppResources.IdRes.message);

		if (imageType == SUCCESS_TOAST) {
			icon.setImageResource(AppResources.DrawableRes.alert_success_icon);
		} else if (imageType == FAILED_TOAST) {
			icon.setImageResource(AppResources.DrawableRes.alert_failed_icon);
		} else if (imageType == ERROR_TOAST) {
			icon.setImageResource(AppResources.DrawableRes.alert_error_icon);
		} else {
			// Any value other than the three type codes is treated as a drawable resource id, so
			// callers can pass their own icon.
			icon.setImageResource(imageType);
		}

		toast.messageView = messageView;
		toast.icon = icon;
		toast.setView(view);
		// Image toasts are always centred and use the caller's duration.
		toast.setGravity(Gravity.CENTER, 0, 0);
		messageView.setText(message);
		toast.setDuration(duration);
		return toast;
	}

	private static CustomToast createTextToast(final Context context, final int imageType,
			final CharSequence message) {
		final Context appContext = context.getApplicationContext();
		final CustomToast toast = new CustomToast(appContext);
		final LayoutInflater inflater = (LayoutInflater) appContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(AppResources.LayoutRes.toast_text, null);
		final TextView messageView = (TextView) view.findViewById(AppResources.IdRes.message);
		messageView.setText(message);

		toast.messageView = messageView;
		toast.setView(view);

		// Only TEXT_TOAST is centred; CUSTOM_TOAST keeps the default toast position.
		if (imageType == TEXT_TOAST) {
			toast.setGravity(Gravity.CENTER, 0, 0);
		}
		toast.setDuration(Toast.LENGTH_SHORT);
		return toast;
	}

	public static final class LoadingDialog extends AlertDialog {

		public LoadingDialog(Context context, int theme) {
			super(context, theme);
		}

		@Override
		protected final void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// Reuses the image toast layout and swaps in the loading icon.
			setContentView(AppResources.LayoutRes.toast_image);

			final ImageView mIconView = (ImageView) findViewById(AppResources.IdRes.icon);
			mIconView.setImageResource(AppResources.DrawableRes.alert_load_icon);

			final TextView messageView = (TextView) findViewById(AppResources.IdRes.message);

			// A null or empty message hides the text, so only the spinner shows.
			if (!TextUtils.isEmpty(message)) {
				messageView.setVisibility(View.VISIBLE);
				messageView.setText(message);
			} else {
				messageView.setVisibility(View.GONE);
			}

			// One full turn around the icon's centre every 1000 ms at constant speed; a repeat
			// count of -1 is Animation.INFINITE, so it keeps spinning while the dialog is shown.
			RotateAnimation mVanishingAnim = new RotateAnimation(0.0F, 360.0F,
					Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
			mVanishingAnim.setDuration(1000);
			mVanishingAnim.setRepeatCount(0 - 1);
			mVanishingAnim.setRepeatMode(0 - 1);
			mVanishingAnim.setInterpolator(new LinearInterpolator());
			mVanishingAnim.setFillAfter(true);
			mVanishingAnim.setFillEnabled(true);
			mIconView.startAnimation(mVanishingAnim);
		}

		private CharSequence message;

		@Override
		public final void setMessage(CharSequence message) {
			this.message = message;
		}

	}
}
