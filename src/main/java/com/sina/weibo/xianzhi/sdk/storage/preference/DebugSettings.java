/*
 * Debug switches kept in the private preferences file "projectTest", reached through one lazily
 * built instance.
 */
package com.sina.weibo.xianzhi.sdk.storage.preference;

import android.content.Context;

import com.sina.weibo.xianzhi.sdk.AppContext;

public final class DebugSettings extends PreferenceStore {

    private static DebugSettings instance;

    /**
     * 是否使用测试环境
     */
    public BooleanPref isTestServer = new BooleanPref("is_test_server", false);

    /**
     * 自定义跳转页
     */
    public BooleanPref debugEnterSourcePage = new BooleanPref("debug_enter_source_page", false);

    /**
     * 自定义跳转页(2)
     */
    public BooleanPref debugEnterSourcePage2 = new BooleanPref("debug_enter_source_page_2", false);

    /**
     * 内存泄露检测工具
     */
    public BooleanPref enableLeakCanary = new BooleanPref("enable_leakcanary", true);

    // 全局选择https的配置
    public IntPref httpsChoice = new IntPref("https_choice", 0);

    private DebugSettings(Context context) {
        super(context.getSharedPreferences("projectTest", Context.MODE_PRIVATE));
    }

    /**
     * Builds the instance on first call from AppContext.application, which must already be set;
     * later calls return the same object, so its cached values and pending edits are shared by all
     * callers.
     */
    public static DebugSettings getInstance() {
        if (instance == null) {
            instance = new DebugSettings(AppContext.application);
        }
        return instance;
    }
}
