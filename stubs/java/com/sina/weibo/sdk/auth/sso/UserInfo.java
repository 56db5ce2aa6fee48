// Stand-in for the sign-in SDK's com.sina.weibo.sdk.auth.sso.UserInfo (not served): one account of the client.
package com.sina.weibo.sdk.auth.sso;

public class UserInfo {
}
