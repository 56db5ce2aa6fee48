/*
 * Sets the shared toast held by ToastManager to the given message and shows it; post it to
 * ToastManager.handler so the toast already exists.
 */
package com.sina.weibo.xianzhi.sdk.widget;

public final class TipPostRunnable implements Runnable {
    final String message;
    final ToastManager toastManager;

    public TipPostRunnable(ToastManager toastManager, String message) {
        this.toastManager = toastManager;
        this.message = message;
    }

    public final void run() {
        this.toastManager.toast.setText(this.message);
        this.toastManager.toast.show();
    }
}
