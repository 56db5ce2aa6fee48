package com.weibo.mobileads.model;

/**
 * 广告计数器，起到计数频率作用
 * 
 * 
 */
public final class Counters {
	/**
	 * 刷新广告的次数
	 */
	public int count3;

	/**
	 * 应用活跃计数器
	 */
	public int count1;

	/**
	 * 刷新Banner的次数
	 */
	public int count2;
}
