/*
 * Builds a Volley request that sends a caller-supplied byte array as the HTTP body, with custom
 * headers, and returns the response decoded as a string. The constructor copies the headers into
 * this object's own map. When sending, Volley reads them back through getHeaders and reads the
 * body through getBody. It then decodes the reply in parseNetworkResponse and passes the text to
 * deliverResponse. This class never writes to params.
 */
package com.sina.weibo.xianzhi.sdk.network.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.sina.weibo.xianzhi.sdk.network.base.NetParamHashMap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class NetByteArrayRequest extends Request<String> {
    private static final String TAG = NetByteArrayRequest.class.getSimpleName();
	private Response.Listener<String> listener;

    private NetParamHashMap params = new NetParamHashMap();
    protected String url;
	private byte[] body;
	Map<String, String> headers = new HashMap<String, String>();


	public NetByteArrayRequest(int method, String url,
							   Map<String, String> customHeaders,
							   Response.Listener<String> listener, Response.ErrorListener errorListener, byte[] body){
		super(method, url, errorListener);
		
		this.url = url;

		this.listener = listener;
		this.body = body;
		// Copying the entries means later changes to the caller's map are not seen when Volley
		// calls getHeaders.
		headers.putAll(customHeaders);
	}
	
	@Override
    protected final void deliverResponse(final String response) {
		// With a null listener the decoded text is dropped and nothing else is notified.
		if (listener != null)
        	listener.onResponse(response);
	}
	
	@Override
	public final Map<String, String> getHeaders() throws AuthFailureError {
		return headers;
	}
	@Override
	public final byte[] getBody() throws AuthFailureError {
		// Writing the stored bytes into a ByteArrayOutputStream hands Volley a new array on each
		// call rather than the field itself.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		StringBuffer sb = new StringBuffer();
		try {
			// The catch only satisfies the checked IOException that OutputStream.write declares.
			bos.write(this.body);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bos.toByteArray();
	}
	@Override
    protected final Map<String, String> getParams() throws AuthFailureError{
		return params;
	}
	
	@Override
    protected final Response<String> parseNetworkResponse(final NetworkResponse response) {
		Response<String> result;
		try {
			// The charset comes from the Content-Type header; HttpHeaderParser falls back to
			// ISO-8859-1 when the header names none.
			String parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			result = Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
		} catch (final UnsupportedEncodingException e) {
			// If the platform does not know the named charset, the body is decoded with the
			// platform default instead of failing.
			String parsed = new String(response.data);
			result = Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
		}catch (final Exception e) {
			result = Response.error(new ParseError(e));
		} catch (final OutOfMemoryError e) {
			// An OutOfMemoryError while decoding is turned into a ParseError for the error
			// listener, after a GC is requested.
			System.gc();
			result = Response.error(new ParseError(e));
		}

		return result;
	}

}
