/*
 * Opens the main screen signed out, through the sign-in page's skip. It then checks that the Me
 * tab, and a row that needs a session, each raise the login dialog.
 */
package com.sina.weibo.xianzhi.profile;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

import static org.junit.Assert.assertTrue;

/** The profile tab signed out: the login choice comes up, and a row needing sign-in asks again. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSignedOutTest {

    @Test
    public void signedOutTabOffersTheLoginChoice() {
        Host host = new Host();
        Activity main = Steps.mainSignedOut(host);
        Steps.tap(host, main, "Me");
        assertTrue(Steps.find(Steps.dialog(), "Log in to continue") != null);
        assertTrue(Host.texts(main).contains("Tap to sign in"));
        // Closing the login dialog first lets the next tap reach the profile rows instead of the
        // dialog.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().onBackPressed();
        Steps.tap(host, main, "My topics");
        assertTrue(Steps.find(Steps.dialog(), "Log in to continue") != null);
        assertTrue(Host.texts(main).contains("Notices"));
    }
}
