package com.sina.weibo.xianzhi.push;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.sina.push.gateway.PushGateway;
import com.sina.weibo.xianzhi.base.MainTabActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import host.Host;

import static org.robolectric.Shadows.shadowOf;

/** What the push tests share: the local gateway, the device's push test setting, and the system's part in starting services. */
final class Steps {
    private static final Map<String, ServiceController<? extends Service>> RUNNING = new HashMap<>();

    private Steps() {
    }

    /** Starts a local gateway and stores the push test setting pointing the client at it. */
    static PushGateway gateway(Host host) throws Exception {
        PushGateway gateway = new PushGateway(0).start();
        host.app.getSharedPreferences("sina_push_pref", Context.MODE_MULTI_PROCESS).edit()
                .putBoolean("key.test.env", true).putString("key.test.host", "127.0.0.1")
                .putInt("key.test.port", gateway.getPort()).commit();
        return gateway;
    }

    /** The main screen, the app's task on top as the system lists it. */
    static MainTabActivity main(Host host) {
        MainTabActivity main = (MainTabActivity) host.start(new Intent(host.app, MainTabActivity.class));
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = main.getComponentName();
        shadowOf((ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        return main;
    }

    /**
     * Runs the main looper and the services the app starts (one instance per service, as the
     * system keeps it) until done holds, for at most about 10 s.
     */
    static boolean await(Host host, BooleanSupplier done) {
        return host.await(() -> {
            ShadowApplication app = shadowOf((Application) host.app);
            for (Intent intent = app.getNextStartedService(); intent != null; intent = app.getNextStartedService()) {
                start(intent);
            }
            return done.getAsBoolean();
        }, Duration.ofSeconds(10));
    }

    private static void start(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> service = RUNNING.get(name);
        if (service == null) {
            try {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            RUNNING.put(name, service);
        }
        service.withIntent(intent).startCommand(0, 1);
    }

    static List<Notification> notifications(Host host) {
        return shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }
}
