/*
 * Static account helpers: one sends a local broadcast with the clear_stack action, and one masks a
 * phone number by keeping a few leading and trailing characters and starring the middle. Also
 * holds two static int fields that callers read and write directly.
 */
package com.sina.weibo.xianzhi.sdk.account.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public final class AccountUtil {

    public static int sFlag = 0;

    /**
     * Status bar height in px, looked up once by VerifySmsCodeActivity and cached here.
     */
    public static int statusBarHeight = 0;

    public static void clearStack(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.sina.weibo.action.clear_stack");
        // Only receivers registered with this app's LocalBroadcastManager for this action get it;
        // nothing is sent system-wide.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 对手机号进行脱敏
     *
     * @param phoneNum 正确的手机号码
     * @return 脱敏后的手机号码
     */
    public static String maskPhone(String phoneNum) {
        // phoneNum must be non-null and non-empty, since even the shortest branch calls
        // substring(0, 1).
        int phoneLenght = phoneNum.length();
        StringBuffer displayPhone = new StringBuffer();
        // An 11-character number keeps 3 leading and 3 trailing characters with 5 stars between.
        // With 6 characters it is 2 kept, 2 stars, 2 kept, and with 3 characters it is 1, 1 star,
        // 1.
        if (phoneLenght >= 8) {
            displayPhone.append(phoneNum.substring(0, 3));
            appendStars(displayPhone, phoneLenght - 6);
            displayPhone.append(phoneNum.substring(phoneLenght - 3, phoneLenght));
        } else if (phoneLenght >= 5) {
            displayPhone.append(phoneNum.substring(0, 2));
            appendStars(displayPhone, phoneLenght - 4);
            displayPhone.append(phoneNum.substring(phoneLenght - 2, phoneLenght));
        } else {
            displayPhone.append(phoneNum.substring(0, 1));
            appendStars(displayPhone, phoneLenght - 2);
            displayPhone.append(phoneNum.substring(phoneLenght - 1, phoneLenght));
        }
        return displayPhone.toString();
    }

    /**
     * A zero or negative count appends nothing.
     */
    private static void appendStars(StringBuffer sb, int num) {
        for (int i = 0; i < num; i++) {
            sb.append("*");
        }
    }

}
