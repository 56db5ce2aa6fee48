package com.sina.push.core;

import android.content.Context;
import android.content.Intent;

import com.sina.push.utils.DeviceInfoUtil;
import com.sina.push.utils.PreferenceUtil;

/**
 * Commands the SDK's own receivers send to SinaPushService.
 */
public final class PushCommands {

    /** 505 with this argument asks the service to make sure the connection is up. */
    public static final int CHECK_CONNECTION = 1;

    private PushCommands() {
    }

    /**
     * Sends command cmd with the int argument arg ("key.command.arg") on channel 0 to the
     * service of the stored app id.
     */
    public static void sendCommand(Context context, int cmd, int arg) {
        Intent intent = new Intent("sina.push.action.service."
                + PreferenceUtil.getInstance(context).getAppid());
        intent.putExtra("key.command.channel", 0);
        intent.putExtra("key.command", cmd);
        intent.putExtra("key.command.arg", arg);
        context.startService(DeviceInfoUtil.createExplicitIntent(context, intent));
    }

    public static void checkConnection(Context context) {
        sendCommand(context, 505, CHECK_CONNECTION);
    }
}
