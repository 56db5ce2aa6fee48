/*
 * Mode bit flags: each nonzero mode has its own bit, so modes combine with OR.
 */
package com.sina.weibo.xianzhi.sdk.flag;

/**
 * 标志位
 */
public final class Flags {

	public static int MODE_NONE = 0;

	public static int MODE_FIRST = 1 << 0;

	public static int MODE_SECOND = 1 << 1;

	public static int MODE_FOURTH = 1 << 2;

}
