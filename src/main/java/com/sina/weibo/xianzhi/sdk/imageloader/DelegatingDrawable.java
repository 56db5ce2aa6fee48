package com.sina.weibo.xianzhi.sdk.imageloader;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public final class DelegatingDrawable extends Drawable implements Drawable.Callback {
	com.bumptech.glide.load.resource.drawable.GlideDrawable delegate;

	@Override
	public final void draw(Canvas canvas) {
		if (delegate != null) {
			delegate.draw(canvas);
		}
	}

	@Override
	public final void setAlpha(int alpha) {
		if (delegate != null) {
			delegate.setAlpha(alpha);
		}
	}

	@Override
	public final void setColorFilter(ColorFilter cf) {
		if (delegate != null) {
			delegate.setColorFilter(cf);
		}
	}

	@Override
	public final int getOpacity() {
		// With no delegate yet, opacity is reported as PixelFormat.UNKNOWN.
		return delegate != null ? delegate.getOpacity() : PixelFormat.UNKNOWN;
	}

	@Override
	public final void invalidateDrawable(Drawable who) {
		// The delegate's callback is this object, so an animated delegate's invalidation travels
		// here and then to the outer callback; without an outer callback it is dropped.
		if (getCallback() != null) getCallback().invalidateDrawable(who);
	}

	@Override
	public final void scheduleDrawable(Drawable who, Runnable what, long when) {
		if (getCallback() != null) getCallback().scheduleDrawable(who, what, when);
	}

	@Override
	public final void unscheduleDrawable(Drawable who, Runnable what) {
		if (getCallback() != null) getCallback().unscheduleDrawable(who, what);
	}
}
