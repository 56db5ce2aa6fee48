/*
 * Holds the push registration id, which PushRegisterRequest sends as regid.
 */
package com.sina.weibo.xianzhi.sdk.push;

/**
 * 推送配置类
 * 
 */
public final class PushConfig {
    public static String registrationId = "";
}
