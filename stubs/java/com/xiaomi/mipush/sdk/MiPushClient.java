// Stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk.MiPushClient), which is not served
// here. There is no Xiaomi push service on this device, so registerPush reports a failed
// "register" command to the app's PushMessageReceiver (result code 70000001) and no reg id.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class MiPushClient {

    public static final String COMMAND_REGISTER = "register";

    public static void registerPush(Context context, String appId, String appKey) {
        MiPushCommandMessage result = new MiPushCommandMessage();
        result.setCommand(COMMAND_REGISTER);
        result.setResultCode(70000001L);
        result.setCommandArguments(new ArrayList<String>());
        Intent intent = new Intent(PushMessageReceiver.ACTION_ERROR);
        intent.setPackage(context.getPackageName());
        intent.putExtra("key_command", result);
        context.sendBroadcast(intent);
    }
}
