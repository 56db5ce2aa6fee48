/*
 * Creates an AdRequestTask for a controller; RequestCallback exposes its signal and start3 calls.
 */
package com.weibo.mobileads;

import com.weibo.mobileads.controller.BaseAdController;

public final class AdRequestFactory {

    public static RequestCallback createRequest(BaseAdController controller) {
        return new AdRequestTask(controller);
    }

    public static interface RequestCallback {
        void signal();

        void start3();
    }
}
