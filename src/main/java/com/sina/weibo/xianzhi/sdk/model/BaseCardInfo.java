/*
 * Base card model holding the integer card kind that the parsers set, for example 17 for comments.
 */
package com.sina.weibo.xianzhi.sdk.model;

import java.io.Serializable;

public abstract class BaseCardInfo extends BaseModel implements Serializable {
	protected int cardType;

	public final int getCardType() {
		return cardType;
	}

	public final void setCardType(int cardType) {
		this.cardType = cardType;
	}
}
