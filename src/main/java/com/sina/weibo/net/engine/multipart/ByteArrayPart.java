/*
 * Wraps a byte array as an octet-stream multipart part with the fixed filename "file".
 */
package com.sina.weibo.net.engine.multipart;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public final class ByteArrayPart extends BodyPart {

	private final byte[] bytes;

	public ByteArrayPart(byte[] bytes) {
		this.bytes = bytes;
	}

	@Override
	public String getFilename() {
		return "file";
	}

	@Override
	public String getContentType() {
		return "application/octet-stream";
	}

	@Override
	public InputStream getInputStream() {
		// A new stream is made per call, so every read starts at byte 0.
		return new ByteArrayInputStream(bytes);
	}
}
