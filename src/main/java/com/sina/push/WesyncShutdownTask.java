/*
 * Stops the PushManager's Wesync connection if one is set and clears the field, logging once.
 */
package com.sina.push;

import com.sina.push.utils.LogUtil;

/**
 * Closes the PushManager's Wesync socket, run on the EventDispatcher.
 */
class WesyncShutdownTask implements Runnable {

    private final PushManager pushManager;

    WesyncShutdownTask(PushManager pushManager) {
        this.pushManager = pushManager;
    }

    @Override
    public void run() {
        if (pushManager.wesyncConnection != null) {
            pushManager.wesyncConnection.shutdown();
            // Clearing the field makes a repeated run do nothing.
            pushManager.wesyncConnection = null;
            LogUtil.info("Wesync connection shut down");
        }
    }
}
