/*
 * Reports whether the os.arch system property names an x86 or i686 processor; a missing property
 * counts as not x86.
 */
package com.sina.weibo.xianzhi.sdk.util;

public final class CpuUtils {

	public static boolean isX86Arch() {
		final String arch = System.getProperty("os.arch");
		return arch != null && (arch.contains("x86") || arch.contains("i686"));
	}

	private static String[] cachedArchs = null;

	public static Object[] defaultValues = { "-1", -1, "-1" };

}
