package com.sina.weibo.xianzhi.sdk.model;

/**
 * 此类是所有 cardInfo，即卡片对象的基类（例如 topicCard 或是 CommentInfo 对象，都是一个卡片对象）
 */
public class BaseModel {
	
}
