package com.sina.weibo.xianzhi.browser;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.push.PushService;
import com.sina.weibo.xianzhi.sdk.AppResources;
import com.sina.weibo.xianzhi.sdk.activity.LoginChecker;
import com.sina.weibo.xianzhi.sdk.browser.BrowserActivity;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.taskcentre.TaskCentreActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The in-app browser, its JS bridge, the task centre and the daily reminder. Robolectric's WebView
 * loads and runs nothing: a test does what the WebView and the page's script (wbjs.js) would do,
 * calling the app's WebViewClient/WebChromeClient with the page's events and the bridge URLs the
 * script navigates to, and reads the answers the app evaluates in the page.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    private static final String PAGE = "https://m.xianzhi.example/panorama/1";

    @Test
    public void linkOpensPageWithTitleProgressAndGoesBackInPageFirst() {
        Host host = new Host();
        Activity page = host.start(new Intent(host.app, BrowserActivity.class)
                .putExtra("extra_url", PAGE).putExtra("extra_title", "全景图"));
        WebView web = page.findViewById(AppResources.IdRes.browser_webview);
        ProgressBar progress = page.findViewById(AppResources.IdRes.browser_progress);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(PAGE, shadow.getLastLoadedUrl());
        assertTrue(Host.texts(page).contains("全景图"));

        shadow.getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(40, progress.getProgress());
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadow.getWebChromeClient().onReceivedTitle(web, "Panorama");
        shadow.getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, progress.getVisibility());
        assertTrue(Host.texts(page).contains("Panorama"));

        // A web link stays in the page; another scheme goes to the system.
        String next = PAGE + "?part=2";
        assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(web, next));
        shadow.pushEntryToHistory(PAGE);
        shadow.pushEntryToHistory(next);
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "mailto:help@xianzhi.example"));
        Intent mail = host.nextStarted();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:help@xianzhi.example", mail.getDataString());

        page.onBackPressed();
        assertEquals(PAGE, web.getUrl());
        assertFalse(page.isFinishing());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    /** The account page the sign-in opens on an error URL hands the app an alt ticket. */
    @Test
    public void pageSignsInWithAltTicket() {
        Host host = new Host();
        Activity page = host.start(new Intent(host.app, BrowserActivity.class).putExtra("extra_url", PAGE));
        WebView web = loadPage(host, page);
        call(host, web, "LoginWithALTAction", "{\"alt\":\"alt_1000003\"}");
        waitFor(host, page::isFinishing);
        assertEquals("1000003", LoginChecker.uid);
        assertEquals("gsid_1000003", LoginChecker.gsid);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    /**
     * The task-centre page sets a reminder at 08:30; the alarm fires, the app posts the reminder,
     * whose tap opens the task centre with that time, and the alarm is set again a day later.
     */
    @Test
    public void pageSetsDailyReminderWhoseNoticeOpensTaskCentre() throws Exception {
        Host host = new Host();
        Activity page = host.start(taskCentre(host));
        WebView web = loadPage(host, page);
        assertNull(call(host, web, "SetTaskRemindAction", "{\"status\":1,\"hour\":\"08\",\"minute\":\"30\"}"));
        assertEquals("08:30", ManagerProvider.getPrimaryManager().taskRemindTime.value);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(todayAt(8, 30), alarm.getTriggerAtMs());

        // The app is in front when the alarm goes off (what the OS lists as the top task).
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(page, TaskCentreActivity.class);
        shadowOf((ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        alarms.fireAlarm(alarm);
        host.idle(Duration.ofMillis(100));
        Intent service = shadowOf((android.app.Application) host.app).getNextStartedService();
        assertEquals(PushService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(PushService.class, service).create().startCommand(0, 1);

        Notification notice = shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("嘎，该签到啦。", notice.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(todayAt(8, 30) + AlarmManager.INTERVAL_DAY, alarms.peekNextScheduledAlarm().getTriggerAtMs());
        // the next day the app is not in front: no notice then, and the day after is still set
        shadowOf((ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        host.idle(Duration.ofMillis(100));
        assertEquals(todayAt(8, 30) + 2 * AlarmManager.INTERVAL_DAY, alarms.peekNextScheduledAlarm().getTriggerAtMs());

        notice.contentIntent.send();
        Intent opened = host.nextStarted();
        assertEquals(TaskCentreActivity.class.getName(), opened.getComponent().getClassName());
        Activity centre = host.start(opened);
        assertTrue(shadowOf((WebView) centre.findViewById(AppResources.IdRes.browser_webview)).getLastLoadedUrl()
                .matches("https://novelty\\.h5\\.weibo\\.cn/task/sign\\?immersiveHeight=\\d+&noticeTime=08:30(&imei=.*)?"));
    }

    /** The sign button's Intent: the page under a see-through title bar that turns solid as the page scrolls. */
    @Test
    public void taskCentreTitleFadesInWithScroll() {
        Host host = new Host();
        Activity centre = host.start(taskCentre(host));
        View title = centre.findViewById(AppResources.IdRes.browser_titlebar);
        WebView web = centre.findViewById(AppResources.IdRes.browser_webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://novelty.h5.weibo.cn/task/sign?immersiveHeight="));
        assertTrue(Host.texts(centre).contains(ResourceUtil.getString2(R.string.hx)));
        assertEquals(0, title.getBackground().getAlpha());
        web.scrollTo(0, title.getHeight() / 4);
        assertEquals(255 / 4, title.getBackground().getAlpha(), 2);
        web.scrollTo(0, title.getHeight() * 3);
        assertEquals(255, title.getBackground().getAlpha());
    }

    /** Bridge answers: a missing parameter, an unknown action; clearing the reminder cancels its alarm. */
    @Test
    public void bridgeAnswersErrorsAndClearsReminder() throws Exception {
        Host host = new Host();
        Activity page = host.start(taskCentre(host));
        WebView web = loadPage(host, page);
        JSONObject missing = call(host, web, "SetTaskRemindAction", "{\"status\":1,\"hour\":\"21\"}");
        assertEquals(2, missing.getInt("status"));
        assertTrue(missing.getBoolean("failed"));
        assertEquals("cb_" + calls, missing.getString("__callback_id"));
        AlarmManager am = (AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE);
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
        assertEquals(1, call(host, web, "NoSuchAction", "{}").getInt("status"));

        assertNull(call(host, web, "SetTaskRemindAction", "{\"status\":1,\"hour\":\"21\",\"minute\":\"05\"}"));
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());
        assertNull(call(host, web, "SetTaskRemindAction", "{\"status\":0,\"hour\":\"21\",\"minute\":\"05\"}"));
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
        assertEquals("", ManagerProvider.getPrimaryManager().taskRemindTime.value);

        Activity login = host.start(new Intent(host.app, BrowserActivity.class).putExtra("extra_url", PAGE));
        JSONObject noAlt = call(host, loadPage(host, login), "LoginWithALTAction", "{}");
        assertEquals(2, noAlt.getInt("status"));
        assertTrue(login.isFinishing());
    }

    /** The Intent the profile's sign button and the attendance icon start. */
    private static Intent taskCentre(Host host) {
        return new Intent(host.app, TaskCentreActivity.class).putExtra("extra_title", ResourceUtil.getString2(R.string.hx));
    }

    /** The page finishes loading; the app injects wbjs.js into it. */
    private static WebView loadPage(Host host, Activity activity) {
        WebView web = activity.findViewById(AppResources.IdRes.browser_webview);
        ShadowWebView shadow = shadowOf(web);
        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
        waitFor(host, () -> String.valueOf(shadow.getLastEvaluatedJavascript()).startsWith("javascript:(function (config)"));
        assertTrue(shadow.getLastEvaluatedJavascript().endsWith("})({\"initTextPercent\":100})"));
        return web;
    }

    private static int calls;

    /**
     * What wbjs.js does for WeiboJSBridge.invoke(action, params, callback): it queues the call and
     * loads bridge_invoke_message; the app asks for the queue, which the script hands over as
     * base64 JSON in a bridge_transfer_data URL. Returns the app's answer to the page, or null.
     */
    private static JSONObject call(Host host, WebView web, String action, String params) {
        ShadowWebView shadow = shadowOf(web);
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "wbjsbridge://bridge_invoke_message"));
        assertEquals("javascript:WeiboJSBridge._messageQueue()", shadow.getLastEvaluatedJavascript());
        String queue = "[{\"__msg_type\":\"call\",\"__callback_id\":\"cb_" + (++calls) + "\",\"action\":\"" + action
                + "\",\"params\":" + params + "}]";
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, "wbjsbridge://bridge_transfer_data/SCENE_MESSAGEQUEUE&"
                + Base64.getEncoder().encodeToString(queue.getBytes(StandardCharsets.UTF_8)));
        host.idle(Duration.ofMillis(100));
        String js = shadow.getLastEvaluatedJavascript();
        String prefix = "javascript:WeiboJSBridge._handleMessage(";
        try {
            return js.startsWith(prefix) ? new JSONObject(js.substring(prefix.length(), js.length() - 1)) : null;
        } catch (org.json.JSONException e) {
            throw new AssertionError(js, e);
        }
    }

    private static long todayAt(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Runs the main thread in small steps (a reply arrives on another thread) until the condition holds. */
    private static void waitFor(Host host, BooleanSupplier condition) {
        assertTrue(host.await(condition, Duration.ofSeconds(10)));
    }

}
