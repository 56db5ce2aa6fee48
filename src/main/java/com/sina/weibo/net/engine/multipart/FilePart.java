/*
 * A disk file as a multipart part, named by the file's own name and typed by the caller.
 */
package com.sina.weibo.net.engine.multipart;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FilePart extends BodyPart {

	private final File file;
	private final String contentType;

	public FilePart(File file, String contentType) {
		this.file = file;
		this.contentType = contentType;
	}

	@Override
	public String getFilename() {
		return file.getName();
	}

	@Override
	public String getContentType() {
		return contentType;
	}

	@Override
	public InputStream getInputStream() throws IOException {
		// The file is opened only here, so a missing file fails at send time rather than at
		// construction.
		return new FileInputStream(file);
	}
}
