/*
 * Parses one block_list entry into a card of type 14. Equality compares only blockId, so two
 * blocks with the same id but different names are equal.
 */
package com.sina.weibo.xianzhi.sdk.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 分组信息
 */
public class BlockInfo extends BaseCardInfo implements Serializable {
	public int blockId;
	public String blockName;
	@SuppressWarnings("unused")
	private int sinceId;

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o instanceof BlockInfo) {
			if (o == null) {
				if (this == null)
					result = true;
			} else {
				if (this.blockId == ((BlockInfo) o).blockId)
					result = true;
			}
		}
		return result;
	}

	public static BlockInfo fromJson(JSONObject json) {
		BlockInfo bi = new BlockInfo();
		// A missing blockid yields -1, so all blocks without an id compare equal to each other.
		bi.blockId = json.optInt("blockid", -1);
		bi.blockName = json.optString("block_name");
		bi.sinceId = json.optInt("since_id", 0);
		bi.cardType = 14;
		return bi;
	}
}
