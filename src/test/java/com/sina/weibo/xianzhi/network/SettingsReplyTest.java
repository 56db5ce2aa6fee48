/*
 * Starts the main screen with a session stored before the app ran and checks two replies. The
 * session refresh replaces the stored gsid in LoginChecker and in the secondary store and leaves a
 * non-empty token. xz/setting turns on the splash flag and leaves a non-empty ad file of type
 * image in the ads directory.
 */
package com.sina.weibo.xianzhi.network;

import android.content.Intent;

import com.sina.weibo.xianzhi.base.MainTabActivity;
import com.sina.weibo.xianzhi.sdk.activity.LoginChecker;
import com.sina.weibo.xianzhi.sdk.storage.preference.AppSettings;
import com.sina.weibo.xianzhi.sdk.util.JsonCacheStore;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsReplyTest {

    @BeforeClass
    public static void signedInEarlier() {
        // Stored in BeforeClass, so the values are on the device before any Host of this class is
        // built.
        Host.storedBeforeStart("user", "uid", "1000001");
        Host.storedBeforeStart("user", "gsid", "gsid_1000001");
    }

    /** The main screen refreshes the session (xz/user/refreshtoken) and keeps the splash ad of xz/setting. */
    @Test
    public void mainScreenRefreshesSessionAndKeepsSplashAd() {
        Host host = new Host();
        // Granted on an earlier run, so the main screen goes straight on to xz/setting.
        host.grantedEarlier();
        host.start(new Intent(host.app, MainTabActivity.class));
        AppSettings settings = ManagerProvider.getPrimaryManager();
        // A gsid other than the stored one shows that the refresh reply has arrived; the splash
        // flag shows that the settings reply has arrived.
        assertTrue(Net.await(host, () -> !"gsid_1000001".equals(LoginChecker.gsid)
                && settings.isShowOpenScreenPage.value));
        assertEquals(LoginChecker.gsid, ManagerProvider.getSecondaryManager().gsid.value);
        assertNotEquals("", LoginChecker.token);
        assertTrue(new File(JsonCacheStore.getAdsDir(), settings.openScreenAdsFileName.value).length() > 0);
        assertEquals("image", settings.openScreenAdsType.value);
    }
}
