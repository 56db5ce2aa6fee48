// Stand-in for the sign-in SDK's com.sina.weibo.sdk.api.WebpageObject (not served): a web page share object.
package com.sina.weibo.sdk.api;

public class WebpageObject {
}
