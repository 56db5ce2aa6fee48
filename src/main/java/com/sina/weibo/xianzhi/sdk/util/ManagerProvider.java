package com.sina.weibo.xianzhi.sdk.util;

import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.storage.preference.AppSettings;
import com.sina.weibo.xianzhi.sdk.storage.preference.UserSettings;

/**
 * Holds the one instance of each preference store, so every caller shares its cached values and
 * its editor: AppSettings ("setting") and UserSettings ("user").
 */
public final class ManagerProvider {
    private static AppSettings primaryManager;
    private static UserSettings secondaryManager;

    private ManagerProvider() {
    }

    public static synchronized AppSettings getPrimaryManager() {
        if (primaryManager == null) {
            primaryManager = new AppSettings(AppContext.application);
        }
        return primaryManager;
    }

    public static synchronized UserSettings getSecondaryManager() {
        if (secondaryManager == null) {
            secondaryManager = new UserSettings(AppContext.application);
        }
        return secondaryManager;
    }
}
