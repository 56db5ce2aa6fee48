/*
 * Reacts only to the "com.sina.push.msg.proxychanged" broadcast: it shuts down the current
 * connection through PushManager, then sends command 607 on channel 0 to the push service. The
 * service action is built from the stored app id, and the broadcast's "key.command.param" extra is
 * passed along unchanged.
 */
package com.sina.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sina.push.PushManager;
import com.sina.push.utils.DeviceInfoUtil;
import com.sina.push.utils.LogUtil;
import com.sina.push.utils.PreferenceUtil;

public class ProxyReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent != null){
            String action = intent.getAction();
            if("com.sina.push.msg.proxychanged".equals(action)){
                LogUtil.info("ProxyReceiver proxyChange");
                // The old connection is closed before the command is sent, so the service receives
                // the command with no connection still open from before.
                PushManager.getInstance(context).shutDownWesyncConnect();
                Intent commandIntent = new Intent("sina.push.action.service."
                        + PreferenceUtil.getInstance(context).getAppid());
                commandIntent.putExtra("key.command", 607);
                commandIntent.putExtra("key.command.channel", 0);
                // If the broadcast has no such extra, getStringExtra returns null and null is
                // forwarded as the parameter.
                commandIntent.putExtra("key.command.param", intent.getStringExtra("key.command.param"));
                context.startService(DeviceInfoUtil.createExplicitIntent(context, commandIntent));
            }
        }
    }
}
