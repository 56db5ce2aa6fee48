package com.sina.weibo.xianzhi.network;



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
        return host.await(done, Duration.ofSeconds(10));
    }
}
