// Stand-in for the sign-in SDK's com.sina.weibo.sdk.api.WeiboMultiMessage (not served): a share message.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public ImageObject imageObject;
}
