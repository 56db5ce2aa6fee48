package com.sina.weibo.xianzhi.login;

import android.app.Activity;
import android.content.Intent;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** What a person and the system do on the way through sign-in, shared by the sign-in tests. */
final class Steps {

    private Steps() {
    }

    /** Runs the main thread (see Host.await) until the condition holds, at most 20 s. */
    static void waitFor(Host host, BooleanSupplier condition) {
        assertTrue(host.await(condition, Duration.ofSeconds(20)));
    }

    /** The texts of the toast shown last. */
    static java.util.List<String> toast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        java.util.List<String> texts = new java.util.ArrayList<>();
        if (toast != null) {
            collect(toast.getView(), texts);
        }
        return texts;
    }

    private static void collect(android.view.View v, java.util.List<String> out) {
        if (v instanceof android.widget.TextView) {
            out.add(String.valueOf(((android.widget.TextView) v).getText()));
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The next activity the app starts; it must be of the given class (Activity: any). */
    static Intent awaitStarted(Host host, Class<?> expected) {
        Intent[] next = new Intent[1];
        waitFor(host, () -> next[0] != null || (next[0] = host.nextStarted()) != null);
        if (expected != Activity.class) {
            assertEquals(expected.getName(), next[0].getComponent().getClassName());
        }
        return next[0];
    }

    /** Puts the maker's app on the device: a package whose launcher page is its sign-in page. */
    static void installWeiboApp(Host host) {
        android.content.ComponentName page = new android.content.ComponentName("com.sina.weibo", "com.sina.weibo.MainActivity");
        android.content.IntentFilter launcher = new android.content.IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        org.robolectric.shadows.ShadowPackageManager pm = org.robolectric.Shadows.shadowOf(host.app.getPackageManager());
        pm.addActivityIfNotPresent(page);
        pm.addIntentFilterForActivity(page, launcher);
    }

    /** The sign-in page the maker's app shows answers for the person signed in there (uid, with its token). */
    static void weiboAppAnswers(Host host, String uid, String token) {
        Activity delegate = host.start(awaitStarted(host, com.sina.weibo.xianzhi.sdk.sso.ActivityLoginDelegate.class));
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = org.robolectric.Shadows.shadowOf(delegate).getNextStartedActivityForResult();
        assertEquals("com.sina.weibo", host.nextStarted().getComponent().getPackageName());
        Intent answer = new Intent().putExtra("uid", uid).putExtra("access_token", token).putExtra("expires_in", "86400");
        org.robolectric.Shadows.shadowOf(delegate).receiveResult(asked.intent, Activity.RESULT_OK, answer);
    }
}
