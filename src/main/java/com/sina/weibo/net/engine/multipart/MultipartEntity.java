package com.sina.weibo.net.engine.multipart;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named parts in the order they were added.
 */
public final class MultipartEntity {

	public Map<String, BodyPart> parts = new LinkedHashMap<String, BodyPart>();

	public void addPart(String name, BodyPart part) {
		parts.put(name, part);
	}
}
