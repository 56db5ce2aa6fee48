package com.sina.weibo.net.engine.multipart;

import java.io.IOException;
import java.io.InputStream;

/**
 * One part of a multipart/form-data body, as HttpEngine writes it.
 */
public abstract class BodyPart {

	public String getFilename() {
		return null;
	}

	public abstract String getContentType();

	public String getCharset() {
		return null;
	}

	public String getTransferEncoding() {
		return "binary";
	}

	public abstract InputStream getInputStream() throws IOException;
}
