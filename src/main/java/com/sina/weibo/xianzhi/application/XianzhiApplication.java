/*
 * Sets up process-wide state for the app. attachBaseContext runs first: it publishes the instance
 * to AppContext, registers activity tracking, installs the NetRequest header provider and then
 * MultiDex. onCreate does its work only in the process whose name equals the package name. There
 * it starts crash reporting, the device id, the test-server toggle and the Weibo SDK, fills
 * LoginChecker's static screen, network, device and account fields, then starts analytics and the
 * screenshot observer. As AppContext.UrlHandler, it schedules or cancels an alarm broadcast to
 * SDKMsgReceiver.
 */
package com.sina.weibo.xianzhi.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.view.KeyCharacterMap;
import android.view.ViewConfiguration;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.sina.deviceidjnisdk.DeviceIdFactory;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.xianzhi.emotion.EmotionLoader;
import com.sina.weibo.xianzhi.gifautoplay.GifAutoPlayController;
import com.sina.weibo.xianzhi.push.receiver.SDKMsgReceiver;
import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.ServerToggle;
import com.sina.weibo.xianzhi.sdk.activity.LoginChecker;
import com.sina.weibo.xianzhi.sdk.storage.preference.DebugSettings;
import com.sina.weibo.xianzhi.sdk.lifecycle.ActivityTracker;
import com.sina.weibo.xianzhi.sdk.manager.ForegroundTracker;
import com.sina.weibo.xianzhi.sdk.manager.GuestSession;
import com.sina.weibo.xianzhi.sdk.manager.ImageManager;
import com.sina.weibo.xianzhi.sdk.network.NetRequest;
import com.sina.weibo.xianzhi.sdk.network.base.HeaderProvider;
import com.sina.weibo.xianzhi.sdk.network.params.CommonParams;
import com.sina.weibo.xianzhi.sdk.permission.PermissionGroup;
import com.sina.weibo.xianzhi.sdk.permission.PermissionManager;
import com.sina.weibo.xianzhi.sdk.share.screenshot.ScreenshotObserver;
import com.sina.weibo.xianzhi.sdk.util.AppInfoUtils;
import com.sina.weibo.xianzhi.sdk.util.ChannelUtils;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.sdk.util.TimeUtils;
import com.sina.weibo.xianzhi.startup.StartupPermissions;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import io.fabric.sdk.android.Fabric;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class XianzhiApplication extends Application implements AppContext.UrlHandler {
    /**
     * Assigned in attachBaseContext, so getInstance returns null until the framework has attached
     * the base context.
     */
    private static XianzhiApplication instance;

    public static Activity getCurrentActivity() {
        return AppContext.getTopActivity();
    }

    public static XianzhiApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Published before any other setup, so the steps below and everything in onCreate can
        // already read getInstance and AppContext.application.
        instance = this;
        AppContext.application = instance;
        AppContext.activityStack = new ActivityTracker();
        // Registered before onCreate, so the tracker gets the lifecycle callbacks of every
        // activity created after this point.
        AppContext.application.registerActivityLifecycleCallbacks(AppContext.activityStack);
        // Static hook read by NetRequest. getHeaders builds a fresh common-parameter map on each
        // call, and getHeadersFor builds cookie headers for the given URL.
        NetRequest.headerProvider = new HeaderProvider() {
            @Override
            public final HashMap<String, String> getHeaders() {
                return CommonParams.buildCommonParams();
            }

            @Override
            public final HashMap<String, String> getHeadersFor(String url) {
                return CommonParams.buildCookieHeaders(url);
            }
        };
        // MultiDex.install loads the secondary dex files, so every class reached earlier in this
        // method must come from the primary dex.
        MultiDex.install(base);
    }

    @Override
    public void onCreate() {
        boolean primaryProc;
        super.onCreate();
        ActivityManager am = (ActivityManager) getSystemService("activity");
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProc = getPackageName();
        int pid = android.os.Process.myPid();
        // Scans the running processes for the entry with this pid. A match whose name differs from
        // the package name, such as a separate service process, sets primaryProc to false.
        Iterator<ActivityManager.RunningAppProcessInfo> iterator = processInfos.iterator();
        // Initialisation below only runs in the main process
        while (true) {
            if (!iterator.hasNext()) {
                // If no entry carries this pid, the process is treated like a secondary one, and
                // none of the setup below runs.
                primaryProc = false;
                break;
            }
            ActivityManager.RunningAppProcessInfo processInfo = iterator.next();
            if (processInfo.pid == pid) {
                StringBuilder sb = new StringBuilder();
                sb.append("进程名：");
                sb.append(processInfo.processName);
                primaryProc = TextUtils.equals(mainProc, processInfo.processName);
                break;
            }
        }
        if (primaryProc) {
            ForegroundTracker.getInstance().setForeground(true);
            CrashReport.UserStrategy userStrategy = new CrashReport.UserStrategy(this);
            userStrategy.setAppChannel(ChannelUtils.getWmChannel());
            userStrategy.setAppVersion(AppInfoUtils.getVersionName());
            CrashReport.setIsDevelopmentDevice(this, false);
            // Bugly is given the channel and version name. Crashlytics, on the next lines, is
            // started enabled and tagged with the stored user id, so both reporters run side by
            // side.
            CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false, userStrategy);
            Fabric.with(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build());
            Crashlytics.setUserIdentifier((String) ManagerProvider.getSecondaryManager().userId.value);
            AppContext.imageLoader = ImageManager.getInstance().imageLoader;
            PermissionManager.InstanceHolder.getInstance();
            PermissionManager.areAllGranted(PermissionGroup.Phone);
            // The device id is fetched only while the stored one is empty, and it is saved only if
            // non-empty. A failed or empty lookup is swallowed, so start-up goes on and the next
            // launch tries again.
            if (TextUtils.isEmpty((String) ManagerProvider.getPrimaryManager().deviceId.value)) {
                try {
                    String deviceId = DeviceIdFactory.getInstance(this).getDeviceId();
                    if (!TextUtils.isEmpty(deviceId)) {
                        ManagerProvider.getPrimaryManager().deviceId.set(deviceId).applyChanges();
                    }
                } catch (Exception e) {
                }
            }
            // Copies the debug setting into the static ServerToggle and mirrors it into the
            // "projectTest" preferences under "is_test_server", so code that reads either source
            // sees the same value.
            ServerToggle.testServerEnabled = (Boolean) DebugSettings.getInstance().isTestServer.value;
            DebugSettings.getInstance();
            AppContext.application.getSharedPreferences("projectTest", 0).edit()
                    .putBoolean("is_test_server", ServerToggle.testServerEnabled).apply();
            WbSdk.install(this, new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", ""));
            GuestSession.getAid();
            Context context = instance;
            try {
                // If the package is not found, versionName and versionCode keep whatever values
                // they held before.
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 16384);
                LoginChecker.versionName = packageInfo.versionName;
                LoginChecker.versionCode = packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
            }
            LoginChecker.displayMetrics = context.getResources().getDisplayMetrics();
            LoginChecker.screenWidth = LoginChecker.displayMetrics.widthPixels;
            LoginChecker.screenHeight = LoginChecker.displayMetrics.heightPixels;
            // Always store the screen size in portrait orientation
            if (LoginChecker.screenWidth > LoginChecker.screenHeight) {
                // Example: a 1920x1080 landscape display is stored as screenWidth 1080 and
                // screenHeight 1920.
                LoginChecker.screenWidth = LoginChecker.displayMetrics.heightPixels;
                LoginChecker.screenHeight = LoginChecker.displayMetrics.widthPixels;
            }
            LoginChecker.density = LoginChecker.displayMetrics.density;
            LoginChecker.densityDpi = LoginChecker.displayMetrics.densityDpi;
            Context applicationContext = AppContext.application;
            boolean hasPermanentMenuKey = ViewConfiguration.get(applicationContext).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(4);
            // A software navigation bar is only assumed without hardware menu and back keys
            if (hasPermanentMenuKey || hasBackKey) {
                LoginChecker.navigationBarHeight = 0;
            } else {
                Resources resources = applicationContext.getResources();
                int orientation = resources.getConfiguration().orientation;
                // The screen counts as large when the low four bits of screenLayout are 3 or more.
                // Orientation value 1 selects navigation_bar_height. Otherwise large screens use
                // navigation_bar_height_landscape and all others use navigation_bar_width.
                boolean largeScreen = (applicationContext.getResources().getConfiguration().screenLayout & 15) >= 3;
                int resourceId = -1;
                if (largeScreen) {
                    if (orientation == 1) {
                        resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
                    } else {
                        resourceId = resources.getIdentifier("navigation_bar_height_landscape", "dimen", "android");
                    }
                } else if (orientation == 1) {
                    resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
                } else {
                    resourceId = resources.getIdentifier("navigation_bar_width", "dimen", "android");
                }
                // getIdentifier returns 0 for a missing dimen, and that case falls to the zero
                // branch.
                if (resourceId > 0) {
                    LoginChecker.navigationBarHeight = resources.getDimensionPixelSize(resourceId);
                } else {
                    LoginChecker.navigationBarHeight = 0;
                }
            }
            LoginChecker.statusBarHeight = ScreenUtils.getStatusBarHeight(AppContext.application);
            // True only for a bar taller than 10 pixels, so it is false whenever the hardware-key
            // branch set the height to 0.
            LoginChecker.hasSmartBar = LoginChecker.navigationBarHeight > 10;
            // Example: with a screenWidth of 1080 at density 3, 40dp is 120px, so contentWidth is
            // 960 and imageHeight is 960 / 1.7777778, which is 540, a 16:9 box.
            LoginChecker.contentWidth = LoginChecker.screenWidth - ScreenUtils.dpToPx(40.0f);
            LoginChecker.imageHeight = (int) (((float) LoginChecker.contentWidth) / 1.7777778f);
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
            // When there is no active network, type and subtype become empty strings. When the
            // manager itself is null, both fields keep their previous values.
            if (connectivityManager != null) {
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                LoginChecker.networkType = activeNetworkInfo == null ? "" : activeNetworkInfo.getTypeName();
                LoginChecker.networkSubtype = activeNetworkInfo == null ? "" : activeNetworkInfo.getSubtypeName();
            }
            // Any exception here, including a null WifiManager, is swallowed and leaves macAddress
            // unchanged.
            try {
                WifiInfo connectionInfo = ((WifiManager) context.getSystemService("wifi")).getConnectionInfo();
                if (connectionInfo != null) {
                    LoginChecker.macAddress = connectionInfo.getMacAddress();
                }
            } catch (Exception e) {
            }
            LoginChecker.model = Build.MODEL;
            LoginChecker.deviceInfo = AppInfoUtils.getDeviceInfo(context);
            LoginChecker.memoryClass = ((ActivityManager) context.getSystemService("activity")).getMemoryClass();
            LoginChecker.osVersion = Build.VERSION.RELEASE;
            // Account values are copied once at start-up, and nothing in this class refreshes them
            // afterwards.
            LoginChecker.uid = (String) ManagerProvider.getSecondaryManager().userId.value;
            LoginChecker.gsid = (String) ManagerProvider.getSecondaryManager().gsid.value;
            LoginChecker.token = (String) ManagerProvider.getSecondaryManager().accessToken.value;
            LoginChecker.userName = (String) ManagerProvider.getSecondaryManager().userName.value;
            LoginChecker.expireTime = (Long) ManagerProvider.getSecondaryManager().tokenExpiresTimeMillis.value;
            ImageManager.getInstance().autoPlayController = new GifAutoPlayController();
            StartupPermissions.SingletonHolder.getInstance();
            PermissionManager.InstanceHolder.getInstance();
            // Phone details are read only when every permission in the Phone group is already
            // granted. Otherwise initPhoneInfo is not called here.
            if (PermissionManager.areAllGranted(PermissionGroup.Phone)) {
                LoginChecker.initPhoneInfo(context);
            }
            EmotionLoader.loadEmotions();
            UMConfigure.init(this, "YOUR_UMENG_APP_KEY", ChannelUtils.getWmChannel(), 1, null);
            MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
            // Umeng analytics does not catch uncaught exceptions, so crashes reach the Bugly and
            // Crashlytics reporters set up above.
            MobclickAgent.setCatchUncaughtExceptions(false);
            ScreenshotObserver.register(this);
        }
    }

    /**
     * Turns a time-of-day string into a trigger time through TimeUtils.parseTodayTime, then sets
     * or cancels an alarm that broadcasts "alarm" to SDKMsgReceiver with that time as an extra. It
     * returns false only when parsing throws a ParseException.
     */
    private static boolean scheduleAlarm(Context context, String timeWithinToday, boolean cancel) {
        try {
            long alarmTime = TimeUtils.parseTodayTime(timeWithinToday);
            // Request code 0 with the same component and action gives the same PendingIntent
            // identity on every call. This lets a cancel call match an alarm set earlier, since
            // extras play no part in that match.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, SDKMsgReceiver.class).setAction("alarm").putExtra("trigger_at_mills", alarmTime), 134217728);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService("alarm");
            if (cancel) {
                alarmManager.cancel(pendingIntent);
            } else {
                // On API 23 and up the alarm is exact and may fire while idle, and on 19 to 22 it
                // is exact. In both cases it fires once. Below 19 it repeats every 86400000 ms,
                // which is 24 hours.
                if (Build.VERSION.SDK_INT >= 23) {
                    alarmManager.setExactAndAllowWhileIdle(0, alarmTime, pendingIntent);
                } else if (Build.VERSION.SDK_INT >= 19) {
                    alarmManager.setExact(0, alarmTime, pendingIntent);
                } else {
                    alarmManager.setRepeating(0, alarmTime, 86400000L, pendingIntent);
                }
            }
            return true;
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public final boolean handleUrl(Context context, String url, boolean cancel) {
        // The url argument is passed on as the time-of-day string, and the result reports whether
        // it could be parsed.
        return scheduleAlarm(context, url, cancel);
    }
}
