/*
 * Describes an ad slot size in dp, where a width of -1 or a height of -2 marks that side as fluid.
 * resolve turns an unresolved size into a fixed one measured from the current display, falling
 * back to BANNER when no Context is given, and the getters, toString and pixel conversions then
 * read those fixed values. Both constructors are private, so the two constants and the copies
 * built in resolve are the only instances.
 */
package com.weibo.mobileads.model;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * 该类定义了广告的大小
 * 
 * 
 */
public final class AdSize {
	public static final AdSize FLUID = new AdSize();

	/** Mobile Marketing Association and Interactive Advertising Bureau 标准 */
	public static final AdSize BANNER = new AdSize(320, 50, "320x50");

	private int width = 0;
	private int height = 0;
	private String spec = null;
	private boolean fluidWidth = false;
	private boolean fluidHeight = false;
	private boolean valid = false;

	/**
	 * Width -1 makes this fluid in width with a fixed height of 60; the negative width makes
	 * isInvalid hold, so valid ends up false.
	 */
	private AdSize() {
		this(-1, 60, "-1x60");
		if (isInvalid()) {
			valid = false;
		} else {
			valid = true;
		}
	}

	/**
	 * 创建广告尺寸，构造函数被标记为私有是为了防止扩展，使用AdSize自带的尺寸： 本构造函数创建特定宽度和高度的广告尺寸，尺寸包括:
	 * <ul>
	 * <li>{@link AdSize#BANNER}: iAb 标准旗帜广告尺寸. (320x50) 适用于手机</li>
	 * </ul>
	 * 
	 * @param width
	 *            指拟创建广告单位的宽度
	 * @param height
	 *            指拟创建广告单位的高度
	 */
	private AdSize(int width, int height, String spec) {
		this.width = width;
		this.height = height;
		this.spec = spec;

		this.fluidWidth = width == -1;
		this.fluidHeight = height == -2;

		this.valid = false;
	}

	/**
	 * 解析AdSize。如果使用浮动的AdSize(宽度为-1)，在返回时为当前显示尺寸；否则，返回的是初始AdSize。
	 * 
	 * @return 如果AdSize是有效的，那么只返回初始的AdSize；如果使用的浮动的AdSize，返回值将会与当前显示的一致；
	 *         没有Context时，无效的AdSize返回{@link AdSize#BANNER}
	 * 
	 */
	public static AdSize resolve(AdSize adSize, Context context) {
		AdSize result = null;

		// Three cases: an unresolved size with a Context is measured, one without a Context
		// becomes BANNER, and a size with no negative side is returned unchanged.
		if (context != null && adSize.isInvalid()) {
			int width = 0;
			int height = 0;

			if (adSize.fluidWidth) {
				DisplayMetrics displayMetrics = context.getResources()
						.getDisplayMetrics();
				// Screen width in dp, e.g. 1080 px at density 3.0 gives 360.
				width = (int) (displayMetrics.widthPixels / displayMetrics.density);
			} else {
				width = adSize.getWidth2();
			}

			if (adSize.fluidHeight) {
				DisplayMetrics displayMetrics = context.getResources()
						.getDisplayMetrics();
				int density = (int) (displayMetrics.heightPixels / displayMetrics.density);
				// Height is bucketed by the screen height in dp: 1920 px at density 3.0 is 640,
				// which falls in the middle bucket and yields 50.
				if (density <= 400) {
					height = 32;
				} else if (density <= 720) {
					height = 50;
				} else {
					height = 90;
				}
			} else {
				height = adSize.getHeight2();
			}

			result = new AdSize(width, height, adSize.spec);
			result.fluidHeight = adSize.fluidHeight;
			result.fluidWidth = adSize.fluidWidth;
			result.valid = adSize.valid;
		} else if (adSize.isInvalid()) {
			result = AdSize.BANNER;
		} else {
			result = adSize;
		}

		return result;
	}

	/**
	 * 获取广告的宽度。AdSize对象的宽和高，在调用前必需要初始化，一旦初始化,值将不能够改变。
	 * 
	 * @return 广告尺寸的宽度。
	 */
	public final int getWidth2() {
		// Throws for a fluid size that has not been through resolve, so toString throws in that
		// case as well.
		if (width < 0) {
			throw new UnsupportedOperationException(
					"Ad size was not set before getWidth() was called.");
		}
		return width;
	}

	/**
	 * 获取广告的高度。AdSize对象的宽和高，在调用前必需要初始化，一旦初始化,值将不能够改变。
	 * 
	 * @return 广告尺寸的高度。
	 */
	public final int getHeight2() {
		if (height < 0) {
			throw new UnsupportedOperationException(
					"Ad size was not set before getHeight() was called.");
		}
		return height;
	}

	private boolean isInvalid() {
		return this.width < 0 || this.height < 0;
	}

	/**
	 * 获取广告的描述信息 (即宽x高)。
	 * 
	 * @return 广告的描述信息在toString()方法调用前必需已经被初始化，否则将抛出UnsupportedOperationException。
	 */
	@Override
	public final String toString() {
		return getWidth2() + "x" + getHeight2();
	}

	public final int getWidthInPixels(Context context) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				width, context.getResources().getDisplayMetrics());
	}

	public final int getHeightInPixels(Context context) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				height, context.getResources().getDisplayMetrics());
	}
}
