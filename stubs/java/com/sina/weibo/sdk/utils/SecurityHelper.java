// Stand-in for the sign-in SDK's com.sina.weibo.sdk.utils.SecurityHelper (not served): checks that an intent's target app is present.
package com.sina.weibo.sdk.utils;

import android.content.Context;
import android.content.Intent;

public class SecurityHelper {
    /** The stand-in knows no signature to compare with; it accepts the intent when its target activity resolves. */
    public static boolean validateAppSignatureForIntent(Context context, Intent intent) {
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }
}
