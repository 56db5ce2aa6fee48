/*
 * Holder of two texts and two numbers; the texts start as empty strings rather than null.
 */
package com.sina.weibo.xianzhi.sdk.model;

public final class PairHolder {
	public String firstText = "";
	public String secondText = "";
	public int firstNumber;
	public int secondNumber;
}
