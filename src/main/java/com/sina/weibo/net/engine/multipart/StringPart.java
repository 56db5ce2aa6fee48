/*
 * Text as an 8bit text/plain multipart part, encoded in the charset given at construction; it
 * keeps the base class's null filename.
 */
package com.sina.weibo.net.engine.multipart;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StringPart extends BodyPart {

	private final String value;
	private final String charset;

	public StringPart(String value, String charset) {
		this.value = value;
		this.charset = charset;
	}

	@Override
	public String getContentType() {
		return "text/plain";
	}

	@Override
	public String getCharset() {
		return charset;
	}

	@Override
	public String getTransferEncoding() {
		return "8bit";
	}

	@Override
	public InputStream getInputStream() throws IOException {
		// Encodes on each call; an unknown charset name throws UnsupportedEncodingException, an
		// IOException, here rather than in the constructor.
		return new ByteArrayInputStream(value.getBytes(charset));
	}
}
