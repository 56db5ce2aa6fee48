/*
 * Holds the init stage's parameters and callback; buildParams turns UploadUrls into query
 * parameters, and FileUploader sends them and reports the parsed record or an error through
 * callback.
 */
package com.sina.weibo.xianzhi.upload.request;

import com.sina.weibo.xianzhi.sdk.network.base.NetParamHashMap;
import com.sina.weibo.xianzhi.upload.info.UploadRecord;
import com.sina.weibo.xianzhi.upload.info.UploadUrls;

import java.util.HashMap;

public class InitRequest {
    static final String TAG = InitRequest.class.getSimpleName();
    //init请求参数
    public UploadUrls params;
    //请求回调
    public InitCallback callback;

    public InitRequest( UploadUrls params ) {
        this.params = params;
    }

    /**
     * Maps uploadUrl to length, mergeUrl to check and bypassUrl to name, with type fixed to pic;
     * null params give an empty map.
     */
    public static HashMap<String, String> buildParams( UploadUrls params ) {
        HashMap<String, String> map = new NetParamHashMap();
        if (params != null) {
            map.put( "length", params.uploadUrl );
            map.put( "type", "pic" );
            map.put( "check", params.mergeUrl );
            map.put( "name", params.bypassUrl );
        }
        return map;
    }

    public interface InitCallback {
        void onInit( UploadRecord uploadRecord );

        void onInitError( String errorInfo );
    }
}
