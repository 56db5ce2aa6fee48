/*
 * Lets app content draw under the status bar and switches the bar's icons between dark and light,
 * with the method chosen by Android version. On 6.0 and later, setLightStatusBar first tries
 * vendor window flags through reflection, falling through up to three approaches as each throws.
 * It then applies system UI flags and a bar color. getStatusBarHeight pairs with it so layouts
 * reserve top space only from API 19 on.
 */
package com.sina.weibo.xianzhi.sdk.immersive;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 沉浸式状态栏工具类.
 */
public final class StatusBarHelper {

    private static StatusBarHelper instance;
    /**
     * Bound to the Looper of the thread that first calls getInstance, which must have one; the
     * delayed icon-color task runs there.
     */
    private Handler handler = new Handler();

    /**
     * 单例方法.
     * @return instance
     */
    public static synchronized StatusBarHelper getInstance() {
        if (instance == null) {
            instance = new StatusBarHelper();
        }
        return instance;
    }

    /* 单例阻止实例化 */
    private StatusBarHelper() {

    }

    /**
     * 设置状态栏为浅色/深色.
     * @param isLight 是否浅色状态栏
     */
    public final void setLightStatusBar(Activity activity, final boolean isLight) {
        if (!isImmersiveSupported()) {
            return;
        }
        final Window window = activity.getWindow();
        // LAYOUT_FULLSCREEN lets content extend under the status bar. The light-bar flag is added
        // only on 6.0 and later, so on 5.x isLight has no effect.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (isMarshmallowDevice()) {
            if (isLight) {
                flags = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            }
            Class<?> clazz = window.getClass();
            try {
                int tranceFlag = 0;
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                // The field is static, so the object passed to getInt is ignored.
                tranceFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                //设置或清除状态栏深色模式标志
                extraFlagField.invoke(window, isLight ? tranceFlag : 0, tranceFlag);
            } catch (Exception e) {
                // Reached when the first vendor class or method is missing. This second attempt
                // flips a bit in a private int field of the window attributes.
                try {
                    WindowManager.LayoutParams lp = window.getAttributes();
                    Field darkFlag = WindowManager.LayoutParams.class
                            .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                    Field meizuFlags = WindowManager.LayoutParams.class
                            .getDeclaredField("meizuFlags");
                    darkFlag.setAccessible(true);
                    meizuFlags.setAccessible(true);
                    int bit = darkFlag.getInt(null);
                    int value = meizuFlags.getInt(lp);
                    if (isLight) {
                        value |= bit;
                    } else {
                        value &= ~bit;
                    }
                    meizuFlags.setInt(lp, value);
                    // The attributes must be set back on the window for the changed bit to take
                    // effect.
                    window.setAttributes(lp);
                } catch (Exception e1) {
                    // Last fallback: a window method taking an icon color, black for a light bar
                    // and white otherwise. It runs 5 ms later, and any failure is ignored.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int iconColor = Color.WHITE;
                                if (isLight) {
                                    iconColor = Color.BLACK;
                                }
                                Class<?> c = window.getClass();
                                Method setStatusBarIconColor = c.getMethod("setStatusBarIconColor", int.class);
                                setStatusBarIconColor.invoke(window, iconColor);
                            } catch (Exception e) {
                            }
                        }
                    }, 5);
                }
            }
        }

        // KK只需要开启状态栏透明
        if (isKitKatDevice()) {
            // On 4.4 only a translucent bar is used, so the system UI flags and color below are
            // skipped.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            return;
        }

        try {
            window.getDecorView().setSystemUiVisibility(flags);
            // Translucency is cleared and bar backgrounds enabled so the color set below is the
            // one drawn.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (isLollipopDevice()) {
                // Black at alpha 0x99, about 60% opaque; on 5.x the light-bar flag is never
                // applied.
                window.setStatusBarColor(0x99000000);
            } else if (isMarshmallowDevice()) {
                window.setStatusBarColor(0x00000000);
            }
        } catch (NoSuchMethodError error) {
            error.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取状态栏高度.
     * @param context 上下文
     * @return statusBarHeight 状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        if (!isImmersiveSupported()) {
            // Below API 19 content never extends under the bar, so no space is reserved.
            return 0;
        }
        return ScreenUtils.getStatusBarHeight(context);
    }

    /**
     * 获取是否支持沉浸.
     * @return 如果是4.4及以上系统，返回true
     */
    public static boolean isImmersiveSupported() {
        // The three version ranges do not overlap and together cover API 19 and above.
        return isMarshmallowDevice() || isLollipopDevice() || isKitKatDevice();
    }

    @TargetApi(Build.VERSION_CODES.DONUT)
    private static boolean isKitKatDevice() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    @TargetApi(Build.VERSION_CODES.DONUT)
    private static boolean isLollipopDevice() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    @TargetApi(Build.VERSION_CODES.DONUT)
    private static boolean isMarshmallowDevice() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
