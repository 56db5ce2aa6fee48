/*
 * Holds the callback for the discovery stage; FileUploader sets it and calls it from its own
 * network listeners with the parsed info or an error text.
 */
package com.sina.weibo.xianzhi.upload.request;

import com.sina.weibo.xianzhi.upload.info.DiscoveryInfo;

public final class DiscoveryRequest {
    private String requestType = "";
    private boolean loading = false;
    private String sessionKey = "";
    private String fileName = "";
    private String token = "";
    //请求回调
    public DiscoveryCallback callback;

    public interface DiscoveryCallback {
        void onDiscovered(DiscoveryInfo info);
        void onDiscoveryError(String error);
    }
}
