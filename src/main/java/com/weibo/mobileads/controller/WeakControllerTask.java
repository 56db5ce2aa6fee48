/*
 * Runnable that holds its BaseAdController only through a WeakReference and calls update() on it
 * when run, doing nothing once the controller has been garbage-collected.
 */
package com.weibo.mobileads.controller;

import java.lang.ref.WeakReference;

public final class WeakControllerTask implements Runnable {
    private WeakReference<BaseAdController> controllerRef;

    public WeakControllerTask(BaseAdController controller) {
        controllerRef = new WeakReference<BaseAdController>(controller);
    }

    @Override public final void run() {
        BaseAdController controller = controllerRef.get();

        if (controller != null) {
            controller.update();
        }
    }
}
