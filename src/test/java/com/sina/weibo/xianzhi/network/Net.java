package com.sina.weibo.xianzhi.network;

import android.os.Looper;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import host.Host;

/** Waits for what the app's network threads hand to the main thread. */
final class Net {
    private Net() {
    }

    /**
     * Runs the main looper until done holds, for at most about 10 s: each step waits (up to 100 ms)
     * for a message from another thread (Volley, Glide, Rx), then runs what is due.
     */
    static boolean await(Host host, BooleanSupplier done) {
        ShadowPausedLooper main = Shadow.extract(Looper.getMainLooper());
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            main.poll(100);
            host.idle(Duration.ofMillis(100));
        }
        return done.getAsBoolean();
    }
}
