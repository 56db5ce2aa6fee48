/*
 * Performs one blocking HTTP request over HttpURLConnection, driven by a RequestParams, and
 * reports everything in an HttpResult. execute appends query parameters to the URL, opens the
 * connection (through a proxy if one is given) and applies headers. It streams a POST body from
 * either an InputStream or a MultipartEntity through writeMultipart. It then reads the status, the
 * headers and, depending on the request flags and the response Content-Type, the body as text, as
 * bytes or as a live stream. The two estimate helpers give approximate character counts that feed
 * only the size fields of the result.
 */
package com.sina.weibo.net.engine;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.net.engine.RequestParams.Body;
import com.sina.weibo.net.engine.multipart.BodyPart;
import com.sina.weibo.net.engine.multipart.MultipartEntity;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.zip.GZIPInputStream;

public final class HttpEngine {

	/**
	 * Approximates the request size as the character length of a synthetic request line, plus one
	 * "key: value\n" line per header, plus postLength. For a GET with path "/a", no query and one
	 * header A=b, "GET /a HTTP/1.1\n" is 16 characters and "A: b\n" is 5, so with postLength 0 the
	 * result is 21. It counts characters, not encoded bytes. If anything throws, the size gathered
	 * so far is still returned with postLength added.
	 */
	private static long estimateRequestSize(URL url, RequestType requestMethod, Map<String, String> header,
			long postLength) {

		String tempStr;
		int requestSize = 0;

		try {
			StringBuilder request = new StringBuilder();
			tempStr = url.getPath();
			String path = tempStr == null ? "" : tempStr;
			tempStr = url.getQuery();
			String query = tempStr == null ? "" : tempStr;
			// Path and query are appended back to back, and a null path or query counts as empty.
			request.append(requestMethod.method).append(" ").append(path).append(query)
					.append(" ").append("HTTP/1.1\n");
			requestSize = request.length();

			int headerSize = 0;
			if (header != null) {
				Set<Entry<String, String>> entries = header.entrySet();
				request = new StringBuilder();
				if (entries != null) {
					String key;
					String value;
					for (Entry<String, String> entry : entries) {
						key = entry.getKey();
						key = key == null ? "" : key;
						value = entry.getValue();
						value = value == null ? "" : value;
						request.append(key).append(": ").append(value).append("\n");
					}
					headerSize = request.length();
				}
			}

			requestSize += headerSize;

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return requestSize + postLength;

	}

	/**
	 * Counts the characters of "key: firstValue\n" over the response header map, using only the
	 * first value of each list. A null key, which HttpURLConnection uses for the status line,
	 * counts as an empty string, and so does a null or empty list. Returns 0 for a null map or on
	 * any exception.
	 */
	private static long estimateHeaderSize(Map<String, List<String>> header) {
		try {
			if (header != null) {
				Set<Entry<String, List<String>>> entries = header.entrySet();
				int headerSize = 0;
				StringBuilder header_str = new StringBuilder();
				if (entries != null) {
					String key;
					List<String> value;
					for (Entry<String, List<String>> entry : entries) {
						key = entry.getKey();
						key = key == null ? "" : key;
						value = entry.getValue();
						String firstValue = "";
						if (value != null && value.size() > 0) {
							firstValue = value.get(0);
							firstValue = firstValue == null ? "" : firstValue;
						}

						header_str.append(key).append(": ").append(firstValue).append("\n");
					}
					headerSize = header_str.length();
				}

				return headerSize;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}
	
	/**
	 * Writes each part as a boundary line, then a Content-Disposition line with the name and
	 * optional filename, Content-Type with an optional quoted charset, and
	 * Content-Transfer-Encoding. A blank line, the raw part bytes and CRLF follow, and the closing
	 * "--boundary--" line comes last. The returned count covers only part payload bytes, not
	 * boundaries or headers.
	 */
	private static long writeMultipart(final DataOutputStream output, final MultipartEntity multipart, String boundary) throws Exception {
		long requestUploadContentLength = 0;
		final String freeLine = "\r\n";
		for (Entry<String, BodyPart> bodyPartEntry : multipart.parts.entrySet()) {
			String key = bodyPartEntry.getKey();
			BodyPart bodyPart = bodyPartEntry.getValue();
			output.writeBytes("--" + boundary + freeLine);
			output.writeBytes("Content-Disposition: form-data");
			// Name and filename are written as UTF-8 bytes. writeBytes in the other header lines
			// keeps only the low byte of each char, so only these two values carry non-ASCII text
			// intact.
			output.write(("; name=\"" + key + "\"").getBytes("UTF-8"));

			String filename = bodyPart.getFilename();
			if (!TextUtils.isEmpty(filename)) {
				output.write(("; filename=\"" + filename + "\"").getBytes("UTF-8"));
			}

			output.writeBytes(freeLine);

			output.writeBytes("Content-Type: " + bodyPart.getContentType());
			String charset = bodyPart.getCharset();
			if (!TextUtils.isEmpty(charset)) {
				output.writeBytes(";charset=\"" + charset + "\"");
			}
			output.writeBytes(freeLine);

			output.writeBytes("Content-Transfer-Encoding: " + bodyPart.getTransferEncoding());
			output.writeBytes(freeLine);
			output.writeBytes(freeLine);

			InputStream inputStream = bodyPart.getInputStream();
			int readTotallen = -1;
			final byte[] readBuffer = new byte[1024 * 16];
			// Each part's stream is closed even when reading or writing fails, and the failure
			// still propagates to execute.
			try {
				while ((readTotallen = inputStream.read(readBuffer)) != -1) {
					output.write(readBuffer, 0, readTotallen);
					output.flush();
					requestUploadContentLength += readTotallen;
				}
			} finally {
				inputStream.close();
			}

			output.writeBytes(freeLine);
		}
		output.writeBytes("--" + boundary + "--" + freeLine);
		output.flush();
		return requestUploadContentLength;
	}
	
	/**
	 * Never throws: any Exception or OutOfMemoryError is stored in response.exception, with fields
	 * filled up to the failing step. The connection is disconnected unless a stream is handed back
	 * in responseStream, in which case the caller owns the open stream.
	 */
	public static HttpResult execute(RequestParams request) {
		HttpResult response = new HttpResult();
		boolean parseText = request.parseText;
		boolean keepBytes = request.keepBytes;
		boolean streamResult = request.streamResult;
		boolean followRedirects = request.followRedirects;
		String method;
		InputStream inputStream = null;

		int buffer_length;

		byte[] buffer;
		int code_length;
		String url = request.url;
		Map<String, String> headers = request.headers;
		Bundle queryParams = request.queryParams;
		Body<?> body = request.body;
		RequestType requestMethod = request.method;
		Proxy proxy = request.proxy;

		URL httpURL;

		HttpURLConnection urlConnection = null;
		try {
			if (queryParams != null && queryParams.size() > 0
					&& queryParams != null && !queryParams.isEmpty()) {
				URI tempUri = URI.create(url);
				Uri.Builder builder = new Uri.Builder();
				builder.scheme(tempUri.getScheme());
				builder.encodedAuthority(tempUri.getRawAuthority());
				builder.encodedPath(tempUri.getRawPath());
				builder.encodedQuery(tempUri.getRawQuery());
				builder.encodedFragment(tempUri.getRawFragment());
				Object obj;
				for (String key : queryParams.keySet()) {
					obj = queryParams.get(key);
					if (obj != null) {
						builder.appendQueryParameter(key, String.valueOf(obj));
					}
				}
				url = builder.build().toString();
			}

			response.requestGetParams = queryParams;
			// requestTime is stamped before the connection opens, so responseTime minus
			// requestTime includes connecting and uploading.
			response.requestTime = System.currentTimeMillis();
			response.requestMethod = requestMethod.method;
			response.requestUrl = url;
			httpURL = new URL(url);
			method = requestMethod.method;
			String protocol = httpURL.getProtocol();
			if (proxy != null) {
				urlConnection = (HttpURLConnection) httpURL
						.openConnection(proxy);
			} else {
				urlConnection = (HttpURLConnection) httpURL.openConnection();
			}
			boolean supportHttps = "https".equalsIgnoreCase(protocol);

			urlConnection.setRequestMethod(method);
			urlConnection.setDoInput(true);
			// Timeouts are 30 seconds to connect and 60 seconds for each read.
			urlConnection.setConnectTimeout(1000 * 30);
			urlConnection.setReadTimeout(1000 * 60);
			urlConnection.setInstanceFollowRedirects(followRedirects);
			if (headers != null && headers.size() > 0) {
				for (Entry<String, String> nameValueEntry : headers.entrySet()) {
					urlConnection.setRequestProperty(nameValueEntry.getKey(),
							nameValueEntry.getValue());
				}
			}

			response.requestHeaders = urlConnection.getRequestProperties();

			// A body is sent only for POST, so a GET carrying a body ignores it. The byte count
			// stored in postContentLength excludes multipart boundaries and part headers.
			if (RequestType.POST.equals(requestMethod)&&body != null) {
				urlConnection.setDoOutput(true);
				urlConnection.setUseCaches(false);
				DataOutputStream outputStream_data = null;
				long requestUploadContentLength = 0;
				Object bodyObject = body.value;
				if (bodyObject instanceof InputStream) {
					InputStream inputStream_data = (InputStream) bodyObject;
					outputStream_data = new DataOutputStream(
							urlConnection.getOutputStream());
					buffer_length = -1;
					buffer = new byte[1024 * 16];
					try {
						while ((buffer_length = inputStream_data.read(buffer)) != -1) {
							outputStream_data.write(buffer, 0, buffer_length);
							outputStream_data.flush();

							requestUploadContentLength += buffer_length;
						}
					} finally {
						inputStream_data.close();
					}
				} else if (bodyObject instanceof MultipartEntity) {
					MultipartEntity multipart = (MultipartEntity) bodyObject;
					
					// The boundary is taken from the current time in milliseconds. It must be put
					// into Content-Type before getOutputStream, because request properties cannot
					// change once the connection is made.
					final String boundary = "------------"+System.currentTimeMillis();
					urlConnection.setRequestProperty("Content-Type",
							"multipart/form-data;boundary=" + boundary);
					outputStream_data = new DataOutputStream(urlConnection.getOutputStream());
					requestUploadContentLength = writeMultipart(outputStream_data, multipart, boundary);
				}
				outputStream_data.close();

				response.postContentLength = requestUploadContentLength;

			}
			// Uses only the caller's headers, so the multipart Content-Type added above is not
			// counted.
			response.totalLength = estimateRequestSize(httpURL, requestMethod, headers, response.postContentLength);

			// getResponseCode completes the exchange. statusCode is recorded before the body is
			// touched, so it is kept even if reading the body fails later.
			response.statusCode = urlConnection.getResponseCode();

			response.responseTime = System.currentTimeMillis();

			Map<String, List<String>> requestProperties = urlConnection
					.getHeaderFields();
			response.responseHeaders = requestProperties;

			// getContentLength is -1 when the server sends no length. These values are provisional
			// and are replaced below whenever the body is read.
			int responseContentLength = urlConnection.getContentLength();
			long responseHeaderSize = estimateHeaderSize(requestProperties);

			response.responseContentLength = responseContentLength;
			response.responseTotalLength = responseContentLength
					+ responseHeaderSize;

			// HttpURLConnection throws here for error statuses such as 404 or 500. Those responses
			// end in response.exception with statusCode and headers set but no body.
			inputStream = urlConnection.getInputStream();
			List<String> typeList;
			// Only the first Content-Encoding value is checked for "gzip", ignoring case, and the
			// wrapped stream then yields decompressed bytes.
			if (requestProperties != null
					&& (typeList = requestProperties.get("Content-Encoding")) != null
					&& typeList.size() > 0) {
				if (typeList.get(0) != null
						&& typeList.get(0).toLowerCase().indexOf("gzip") >= 0) {
					inputStream = new GZIPInputStream(inputStream);
				}
			}
			// In streaming mode nothing is read here, and the finally block leaves the connection
			// open for the caller.
			if (streamResult) {
				response.responseStream = inputStream;
			} else if (inputStream != null) {

				String encode = "UTF-8";
				boolean canParseBinary = false;
				boolean needParse = false;
				// The charset is everything after "charset=" in the lowercased first Content-Type
				// value, trimmed, so "text/html; charset=utf-8" gives "utf-8"; without one, UTF-8
				// is used. A type that names a charset or contains text, json or xml counts as
				// readable text. "image/png" does not, so its body is read only when parseText or
				// keepBytes is set.
				if (requestProperties != null
						&& (typeList = requestProperties.get("Content-Type")) != null
						&& typeList.size() > 0) {
					try {
						String typeStr = null;
						String type = typeList.get(0).toLowerCase();
						int startIndex = type.indexOf("charset=");
						if (startIndex != -1) {
							typeStr = type.substring(startIndex
									+ "charset=".length(), type.length());
							typeStr = typeStr.trim();
							encode = typeStr;
						}

						if (type.contains("charset=") || type.contains("text")
								|| type.contains("json") || type.contains("xml")) {
							canParseBinary = true;
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				// -- 原始内容需要解析
				if (canParseBinary || parseText || keepBytes) {
					needParse = true;
				}
				// The whole body is buffered in memory, and an OutOfMemoryError is caught below.
				// When no flag applies and the type is not textual, the body is left unread.
				if (needParse) {
					buffer_length = -1;
					buffer = new byte[1024 * 16];
					code_length = 0;
					ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
					while ((buffer_length = inputStream.read(buffer)) != -1) {
						if (needParse) {
							byteArrayOutputStream.write(buffer, 0,
									buffer_length);
						}
						code_length += buffer_length;
					}

					// The counts now reflect bytes actually read after any gzip decoding,
					// replacing the header value. A gzip body with Content-Length 100 that
					// inflates to 400 bytes reports 400.
					response.responseContentLength = code_length;
					response.responseTotalLength = code_length + responseHeaderSize;
					if (keepBytes) {
						response.responseBytes = byteArrayOutputStream.toByteArray();
					}
					// Decoding uses the parsed charset name. An unknown name throws
					// UnsupportedEncodingException, which lands in response.exception, and
					// responseBytes may already be set by then.
					if (canParseBinary || parseText) {
						buffer = byteArrayOutputStream.toByteArray();
						response.responseStr = new String(buffer, encode);
					}
					byteArrayOutputStream.close();
				}
			}
			// finishTime stays 0 when any step failed.
			response.finishTime = System.currentTimeMillis();
		} catch (Exception e) {
			response.exception = e;
		} catch (OutOfMemoryError e) {
			response.exception = e;
		} finally {
			if (urlConnection != null && (!streamResult || response.responseStream == null)) {
				urlConnection.disconnect();
			}
		}
		return response;
	}
}
