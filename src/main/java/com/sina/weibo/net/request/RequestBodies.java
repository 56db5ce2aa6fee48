/*
 * Builds the Body values that HttpEngine.execute sends for POST requests from a Bundle of
 * parameters: either a raw byte stream or a MultipartEntity of file, string and byte parts.
 */
package com.sina.weibo.net.request;

import android.os.Bundle;

import com.sina.weibo.exception.WeiboIOException;
import com.sina.weibo.net.engine.multipart.BodyPart;
import com.sina.weibo.net.engine.multipart.ByteArrayPart;
import com.sina.weibo.net.engine.multipart.FilePart;
import com.sina.weibo.net.engine.multipart.MultipartEntity;
import com.sina.weibo.net.engine.multipart.StringPart;
import com.sina.weibo.net.engine.RequestParams.Body;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Set;

public final class RequestBodies {
	
	/**
	 * Uses the first byte[] value met in the bundle's key order as the whole body and ignores
	 * every other entry; it returns null when there is none. The bundle must not be null.
	 */
	public static Body<InputStream> toByteStream(Bundle bundle) throws WeiboIOException{
		Body<InputStream> body = null;
		Object object;
		Set<String> keys = bundle.keySet();
		for (String key : keys) {
			object = bundle.get(key);
			if(object != null && object instanceof byte[]) {
				byte[] bytes = (byte[]) object;
				InputStream inputStream = new ByteArrayInputStream(bytes);
				body = new Body<InputStream>();
				body.value = inputStream;
				break;
			}
		}
		return body;
	}

	public static Body<?> buildMultipart(Bundle params)
			throws WeiboIOException {
		Body<Object> response_body = new Body<Object>();
		MultipartEntity multipart = new MultipartEntity();
		response_body.value = multipart;
		Object value;
		Bundle dataBundle;
		for (String key : params.keySet()) {
			// These two reserved keys hold a nested Bundle that maps part names to file paths, and
			// paths that do not exist are skipped silently. Files under TYPE_FILE_NAME are sent as
			// image/jpeg and files under GZIP_FILE_NAME as application/zip, whatever their
			// content. The reserved keys never become parts themselves.
			if ("TYPE_FILE_NAME".equals(key) || "GZIP_FILE_NAME".equals(key)) {
				value = params.get(key);
				if (value == null || !(value instanceof Bundle)) {
					continue;
				}
				dataBundle = (Bundle) value;
				Set<String> dataBundleSet = dataBundle.keySet();
				for (String dataBundleKey : dataBundleSet) {
					File file = new File(dataBundle.getString(dataBundleKey));
					if (!file.exists()) {
						continue;
					}
					FilePart filePart = null;
					if ("TYPE_FILE_NAME".equals(key)) {
						filePart = new FilePart(file, "image/jpeg");
					} else {
						filePart = new FilePart(file, "application/zip");
					}
					multipart.addPart(dataBundleKey, filePart);
				}
				continue;
			}

			value = params.get(key);
			// Any value that is not a byte[] becomes a UTF-8 text part of its String.valueOf form,
			// with null becoming an empty string. Its name is URL-encoded, unlike the names of
			// file and byte parts.
			if (value == null || !(value instanceof byte[])) {
				try {
					BodyPart part = new StringPart(String.valueOf(params.get(key) == null ? "" : params.get(key)),
							"UTF-8");
					multipart.addPart(URLEncoder.encode(key, "UTF-8"), part);

				} catch (Exception e) {
					throw new WeiboIOException(e);
				} 
				continue;
			}

			// byte[] values become binary parts under the raw key.
			byte[] bytes = (byte[]) value;
			BodyPart part = new ByteArrayPart(bytes);
			multipart.addPart(key, part);
		}

		return response_body;
	}
	
}
