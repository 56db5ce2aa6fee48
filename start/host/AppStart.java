/*
 * Runs the app from its launcher intent through each activity it goes on to start, twice in one
 * test, saving a shot per screen and per extra ViewPager page. For each screen, follow starts the
 * intent through Host, allows any permissions asked, waits, shoots, then pages through the first
 * ViewPager found depth-first. The next screen is whatever the app starts within eight seconds, or
 * after a tap on one of TAPS. A run stops when none comes or after ten screens.
 */
package host;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * The start command (README): runs the app in Robolectric against the local server and follows
 * each screen the app opens, as a person would: waits, swipes through pages, taps "Skip".
 * Two starts: the first launch, then the launcher icon again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Tried in order, and only while nothing has started; each tap that finds its label gets two
     * more seconds to start something.
     */
    private static final String[] TAPS = {"Skip", "Skip for now", "OK"};

    @Test
    public void start() throws Exception {
        Host host = new Host();
        System.out.println("[start] local server on 127.0.0.1:" + Host.port);
        follow(host, "1");
        follow(host, "2");
    }

    private static void follow(Host host, String run) throws Exception {
        Intent next = host.launcher();
        for (int n = 1; next != null && n <= 10; n++) {
            Activity activity = host.start(next);
            java.util.List<String> asked = host.allowRequestedPermissions(activity);
            if (asked != null) {
                System.out.println("[start] " + activity.getClass().getSimpleName() + " asked the system for " + asked + ": allowed");
            }
            // A condition that never holds makes await spend the full two seconds, in both
            // main-thread and real time.
            host.await(() -> false, Duration.ofSeconds(2));  // what it loads arrives
            String name = run + "-" + n + "-" + activity.getClass().getSimpleName();
            host.shot(activity, name);
            ViewPager pager = find(activity.getWindow().getDecorView());
            // Page index 0 is already in the shot above, so with three pages this saves "-page2"
            // and "-page3".
            for (int page = 1; pager != null && pager.getAdapter() != null && page < pager.getAdapter().getCount(); page++) {
                pager.setCurrentItem(page, false);
                host.idle(Duration.ofMillis(500));
                host.shot(activity, name + "-page" + (page + 1));
            }
            next = host.awaitStarted(Duration.ofSeconds(8));
            for (int i = 0; next == null && i < TAPS.length; i++) {
                if (host.tap(activity, TAPS[i])) {
                    next = host.awaitStarted(Duration.ofSeconds(2));
                }
            }
        }
    }

    /**
     * Depth-first, so the first pager in child order wins, and a pager nested inside a found pager
     * is never reached.
     */
    private static ViewPager find(View v) {
        if (v instanceof ViewPager) {
            return (ViewPager) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ViewPager p = find(((ViewGroup) v).getChildAt(i));
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }
}
