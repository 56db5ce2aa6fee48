/*
 * Runs NetRequest objects on the shared RequestManager queue through Volley, either asynchronously
 * with success and error callbacks or blocking on a RequestFuture for up to ten seconds. Each
 * entry point copies the request's url, params and headers into a NetStringRequest, or into a
 * NetByteArrayRequest when raw body bytes are given. It maps the numeric method through
 * toVolleyMethod, then enqueues the request under the caller's tag. The async path checks the
 * server's JSON envelope before letting the NetRequest parse the payload, and turns failures into
 * NetError objects for the error listener.
 */
package com.sina.weibo.xianzhi.sdk.network.volley;

import android.text.format.DateUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.sina.weibo.xianzhi.sdk.network.NetRequest;
import com.sina.weibo.xianzhi.sdk.network.RequestManager;
import com.sina.weibo.xianzhi.sdk.network.base.NetError;
import com.sina.weibo.xianzhi.sdk.network.base.NetExecutor;
import com.sina.weibo.xianzhi.sdk.network.base.NetParamHashMap;
import com.sina.weibo.xianzhi.sdk.network.base.NetResult;
import com.sina.weibo.xianzhi.sdk.network.callbacks.ErrorListener;
import com.sina.weibo.xianzhi.sdk.network.callbacks.SuccessListener;
import com.sina.weibo.xianzhi.sdk.util.JsonUtil;

import java.util.concurrent.TimeUnit;

public class RequestExecutor<T> implements NetExecutor<T> {

    private static final String TAG = RequestExecutor.class.getSimpleName();

	protected RequestManager	requestQueue;

	public RequestExecutor() {
		this.requestQueue = RequestManager.getInstance();
	}
	
	@Override
    public final void executeAsync(final NetRequest<T> request, final String tag,
			final SuccessListener<T> listener, final ErrorListener errorListener) {
		NetParamHashMap params = new NetParamHashMap();
		String url = request.url;
		params.putAll(request.param());

		int volleyMethod = toVolleyMethod(request.method);
		
		NetStringRequest stringRequest = new NetStringRequest(volleyMethod, url, request.getHeaders(),
				params, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
                        	// A body containing upload_url skips the NetResult envelope check and
                        	// goes straight to the NetRequest parser; a null parse result then
                        	// fires no callback.
                        	if(response.contains("upload_url")){
                        		T result = request.parseResponse(response);
	                        	if(result != null){
	                                listener.onSuccess(result);
	                            }
                            }else{
	                        // Other responses are first read as a NetResult envelope, and
	                        // isSuccess false becomes a NetError built from that envelope.
	                        NetResult netResult = JsonUtil.fromJson(response, NetResult.class);
	                        if(!netResult.isSuccess()){
                        	// 服务端返回失败结果
                        	NetError error = new NetError(netResult);
                    		if(errorListener != null){
                    			errorListener.onError(error);
                    		}
	                    }else {
	                    		// With no success listener the payload is not parsed and neither
	                    		// callback fires.
	                    		if (listener != null) {
	                                T result = request.parseResponse(response);
	                                if(result != null){
	                                    listener.onSuccess(result);
	                                }else{
                                        // An envelope that reports success but whose payload the
                                        // NetRequest cannot parse is reported with error code
                                        // 99999 and NetError.dataErrorDesc.
                                        NetResult netResult1 = new NetResult();
                                        netResult1.errorCode = 99999;
                                        netResult1.message = NetError.dataErrorDesc;
                                        NetError error = new NetError(netResult1);
	                                    if(errorListener != null){
	                                        errorListener.onError(error);
	                                    }
	                                }
                                }
						}
                        	}
                    	}catch (Exception e) {
                        	 // Any exception from JSON reading, parsing or the success callback
                        	 // ends here and is reported the same way as a null parse result.
                        	 NetResult netResult1 = new NetResult();
                             netResult1.errorCode = 99999;
                             netResult1.message = NetError.dataErrorDesc;
                             NetError error = new NetError(netResult1);
                             if(errorListener != null){
                                 errorListener.onError(error);
                             }
                      }
		            }
		        }
		, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (errorListener != null) {
							// Transport and HTTP failures from Volley are wrapped in a NetError
							// without checking the body.
							NetError netError = new NetError(error);
							errorListener.onError(netError);
						}
					}
				});

		RequestManager.addRequest(stringRequest, tag);
	}

	@Override
    public final T execute(final NetRequest<T> request, final String tag) {
		NetParamHashMap params = new NetParamHashMap();
		String url = request.url;
		params.putAll(request.param());
		
		// The future serves as both listener and error listener, so future.get either returns the
		// body or throws an ExecutionException wrapping the VolleyError.
		RequestFuture<String> future = RequestFuture.newFuture();
		int volleyMethod = toVolleyMethod(request.method);
		NetStringRequest stringRequest = new NetStringRequest(volleyMethod, url, request.getHeaders(),
				params, future, future);
		
		RequestManager.addRequest(stringRequest, tag);
		try {
            // Blocks the calling thread for up to 10 * 1000 ms = 10 s, then parses the body with
            // the NetRequest.
            T t = request.parseResponse(future.get(10 * DateUtils.SECOND_IN_MILLIS, TimeUnit.MILLISECONDS));
            return t;
        } catch (final Exception e) {
            // On timeout, error or interrupt the queued request is cancelled so no late response
            // is delivered, and the interrupt flag is restored. Null is returned, which callers
            // cannot tell apart from a null parse result.
            stringRequest.cancel();
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            Log.w(TAG, "execute failed", e);
        }
        return null;
	}

	@Override
	public final T executeWithBody(NetRequest<T> request, String tag, byte[] body) {

		NetParamHashMap params = new NetParamHashMap();
		String url = request.url;
		params.putAll(request.param());

		RequestFuture<String> future = RequestFuture.newFuture();
		int volleyMethod = toVolleyMethod(request.method);
		// Same blocking flow as execute, except that the Volley request carries the given bytes
		// unchanged as its body.
		NetByteArrayRequest stringRequest = new NetByteArrayRequest(volleyMethod, url, request.getHeaders(), future, future, body);
		RequestManager.addRequest(stringRequest, tag);
		try {
			T t = request.parseResponse(future.get(10 * DateUtils.SECOND_IN_MILLIS, TimeUnit.MILLISECONDS));
			return t;
		} catch (final Exception e) {
			stringRequest.cancel();
			if (e instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
			Log.w(TAG, "executeWithBody failed", e);
		}
		return null;
	}


    /**
     * Only 1 maps to POST; every other value becomes GET.
     */
    private static int toVolleyMethod(final int method) {
	    switch (method) {
            case 1:
                return Request.Method.POST;
            default:
                return Request.Method.GET;
        }
	}
}
