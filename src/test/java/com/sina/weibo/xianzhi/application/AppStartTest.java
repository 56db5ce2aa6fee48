/*
 * Starts the app in a main-process test and checks what start-up leaves in shared state: the
 * session read from storage, a device id, portrait screen sizes, the xxhdpi density used by dp
 * conversion, and the launcher activity recorded as the top one.
 */
package com.sina.weibo.xianzhi.application;

import android.app.Activity;
import android.text.TextUtils;

import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.activity.LoginChecker;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class AppStartTest {

    /**
     * Runs once before any Host in this class is created, so the values are in storage when the
     * app starts.
     */
    @BeforeClass
    public static void sessionFromAnEarlierRun() {
        Host.storedBeforeStart("user", "uid", "1001");
        Host.storedBeforeStart("user", "gsid", "gsid-1001");
    }

    @Test
    public void mainProcessStartLoadsSessionDeviceAndScreen() {
        // Only constructing the Host comes before these checks, so start-up has already loaded
        // them.
        Host host = new Host();
        assertEquals("1001", LoginChecker.uid);
        assertEquals("gsid-1001", LoginChecker.gsid);
        assertTrue(LoginChecker.isLoggedIn());
        assertFalse(TextUtils.isEmpty(ManagerProvider.getPrimaryManager().deviceId.value));
        assertTrue(LoginChecker.screenWidth > 0 && LoginChecker.screenWidth <= LoginChecker.screenHeight);
        // xxhdpi: 3 px a dp, read by every layout computation.
        assertEquals(30, ScreenUtils.dpToPx(10));
        Activity splash = host.start(host.launcher());
        assertSame(splash, AppContext.getTopActivity());
    }
}
