/*
 * Constructing it clears session data for the given context through CacheCleaner. It keeps no
 * state of its own.
 */
package com.sina.weibo.xianzhi.model2;

import android.content.Context;

import com.sina.weibo.xianzhi.sdk.manager.CacheCleaner;

public final class ContextInitializer {
    public ContextInitializer(Context context) {
        CacheCleaner.clearSessionData(context);
    }
}
