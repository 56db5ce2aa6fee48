/*
 * Builds a Volley request that sends form parameters and custom headers and returns the response
 * body decoded as a string to a listener. Both maps are copied into this object's own fields at
 * construction. Volley reads them back through getParams and getHeaders when it builds the HTTP
 * request. It then decodes the body in parseNetworkResponse, using the same fallbacks as
 * NetByteArrayRequest, and passes the text to deliverResponse.
 */
package com.sina.weibo.xianzhi.sdk.network.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.sina.weibo.xianzhi.sdk.network.base.NetParamHashMap;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public final class NetStringRequest extends Request<String> {
	private Response.Listener<String> listener;

    private NetParamHashMap params = new NetParamHashMap();
    protected String url;

	Map<String, String> headers = new HashMap<String, String>();


	public NetStringRequest(int method, String url,
                            Map<String, String> customHeaders, Map<String, String> customParams,
                            Response.Listener<String> listener, Response.ErrorListener errorListener){
		super(method, url, errorListener);
		
		this.url = url;
		// Volley form-encodes the map returned by getParams as the body of POST requests.
		this.params.putAll(customParams); 
		
		this.listener = listener;

		headers.putAll(customHeaders);

	}
	
	@Override
    protected final void deliverResponse(final String response) {
		// A null listener means the decoded response is silently dropped.
		if (listener != null)
        listener.onResponse(response);
	}
	
	@Override
	public final Map<String, String> getHeaders() throws AuthFailureError {
		return headers;
	}
	
	@Override
    protected final Map<String, String> getParams() throws AuthFailureError{
		return params;
	}
	
	@Override
    protected final Response<String> parseNetworkResponse(final NetworkResponse response) {
	    Response<String> result;
		try {
			// The charset comes from Content-Type; an unknown charset name falls through to
			// decoding with the platform default.
			String parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			result = Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
		} catch (final UnsupportedEncodingException e) {
			String parsed = new String(response.data);
			result = Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
		}catch (final Exception e) {
			result = Response.error(new ParseError(e));
		} catch (final OutOfMemoryError e) {
			// Out-of-memory while building the string is reported as a ParseError rather than
			// crashing the queue thread.
			System.gc();
			result = Response.error(new ParseError(e));
		}
		
		return result;
	}

}
