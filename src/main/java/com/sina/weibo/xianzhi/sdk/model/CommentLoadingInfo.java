/*
 * Placeholder card built on the client while data loads; the caller supplies both the card type
 * and the message.
 */
package com.sina.weibo.xianzhi.sdk.model;

/**
 * 分布加载的无效的 pair 数据。不进行有效的数据展示，只在加载的时候进行使用
 * 这个对象不进行解析，只在客户端生成
 */
public class CommentLoadingInfo extends BaseCardInfo {

	/**
	 * 加载界面显示的文字（例如正在加载）
	 */
	public String loadingMsg;
	
	public CommentLoadingInfo(int cardType, String msg) {
		this.loadingMsg = msg;
		this.cardType = cardType;
	}
	
}
