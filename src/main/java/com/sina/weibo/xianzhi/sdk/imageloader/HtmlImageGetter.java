/*
 * Loads images referenced in HTML shown in a TextView. Html calls getDrawable for each image URL
 * and gets an empty DelegatingDrawable at once, while Glide fetches the image into a
 * DrawableTarget. When the image arrives, the target scales it to the text size, installs it as
 * the placeholder's delegate and re-sets the text so the TextView lays out and draws it. The
 * getter stores itself in the TextView's tag under drawable_callback_tag, so animated images can
 * find it and route frame invalidations to textView.invalidate().
 */
package com.sina.weibo.xianzhi.sdk.imageloader;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.sina.weibo.xianzhi.sdk.AppResources;

import java.util.HashSet;
import java.util.Set;

/**
 * Html内容里面的图片显示
 * 
 */
public final class HtmlImageGetter implements Drawable.Callback, Html.ImageGetter {
	private final Context context;
	private final TextView textView;
	/**
	 * Holds a reference to each DrawableTarget created by getDrawable for as long as this getter
	 * lives.
	 */
	private final Set<DrawableTarget> targets;

	public static HtmlImageGetter fromView(View view) {
		return (HtmlImageGetter) view.getTag(AppResources.IdRes.drawable_callback_tag);
	}

	public HtmlImageGetter(Context context, TextView textView) {
		this.context = context;
		this.textView = textView;
		this.targets = new HashSet<>();
		// Animated images later find this getter through this tag via fromView, so the tag has to
		// be set before any image finishes loading.
		textView.setTag(AppResources.IdRes.drawable_callback_tag, this);
	}

	@Override
	public final Drawable getDrawable(String url) {
		final DelegatingDrawable drawable = new DelegatingDrawable();
		Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new DrawableTarget(textView, drawable));
		return drawable;
	}

	@Override
	public final void invalidateDrawable(Drawable who) {
		textView.invalidate();
	}

	@Override
	public final void scheduleDrawable(Drawable who, Runnable what, long when) {
	}

	@Override
	public final void unscheduleDrawable(Drawable who, Runnable what) {
	}

	private final class DrawableTarget extends ViewTarget<TextView, GlideDrawable> {
		private final DelegatingDrawable drawable;
		private Request request;
		private TextView textView;

		DrawableTarget(TextView textView, DelegatingDrawable drawable) {
			super(textView);
			this.textView = textView;
			targets.add(this);
			this.drawable = drawable;
		}

		/**
		 * The request is kept in a field instead of the view's tag, so several images in one
		 * TextView each keep their own request rather than a new load finding and clearing the
		 * previous one.
		 */
		@Override
		public final void setRequest(Request request) {
			this.request = request;
		}

		@Override
		public final Request getRequest() {
			return this.request;
		}

		@Override
		public final void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
			GlideDrawable realSource = resource;
			new StringBuilder("Image width is ").append(realSource.getIntrinsicWidth());
			// a: the view held by the target
			new StringBuilder("View width is ").append(view.getWidth());

			// Calulate new Image Dimension, and resize drawables
			float newWidth;
			float newHeight;
			// Both branches scale the image so its height equals the text size and keep the aspect
			// ratio; for example a 200x96 image with text size 48 has ratio 2 and becomes 100x48,
			// and a 50x24 image becomes 100x48.
			if (realSource.getIntrinsicHeight() >= textView.getTextSize()) {
				float scaleRatio = realSource.getIntrinsicHeight() / textView.getTextSize();
				newWidth = ((float) realSource.getIntrinsicWidth()) / scaleRatio;
				newHeight = ((float) realSource.getIntrinsicHeight()) / scaleRatio;
			} else {
				float scaleRatio = textView.getTextSize() / realSource.getIntrinsicHeight();
				newWidth = realSource.getIntrinsicWidth() * scaleRatio;
				newHeight = realSource.getIntrinsicHeight() * scaleRatio;
			}

			System.out.println("New Image width is " + newWidth);

			Rect rect = new Rect(0, 0, Math.round(newWidth), Math.round(newHeight));

			realSource.setBounds(rect);
			drawable.setBounds(rect);

			final DelegatingDrawable delegatingDrawable = drawable;

			// Detaching the old delegate stops it from invalidating through this placeholder once
			// it has been replaced.
			if (delegatingDrawable.delegate != null) {
				delegatingDrawable.delegate.setCallback(null);
			}

			realSource.setCallback(delegatingDrawable);
			delegatingDrawable.delegate = realSource;
			// For animated images the placeholder's callback becomes this getter, completing the
			// chain from GIF frame to placeholder to getter to TextView; it is set before start()
			// so the first frames are not lost.
			if (realSource.isAnimated()) {
				drawable.setCallback(HtmlImageGetter.fromView(getView()));
				realSource.setLoopCount(GlideDrawable.LOOP_FOREVER);
				realSource.start();
			}

			// Force drawable invalidate
			getView().setText(getView().getText());
			getView().invalidate();
		}
	}
}
