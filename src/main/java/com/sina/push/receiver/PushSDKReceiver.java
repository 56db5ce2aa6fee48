/*
 * Handles system broadcasts for the push SDK. On a connectivity change it refreshes the cached
 * network state and, when a network type is known, sends command 602 on channel 0 to the app's
 * push service. Separately, when the stored preference says the push service is enabled, a
 * connectivity change also sends command 505 and boot completion sends command 504 through
 * PushCommands. A single connectivity broadcast can therefore start two commands.
 */
package com.sina.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.sina.push.core.PushCommands;
import com.sina.push.net.util.NetworkMonitor;
import com.sina.push.utils.DeviceInfoUtil;
import com.sina.push.utils.LogUtil;
import com.sina.push.utils.PreferenceUtil;

public class PushSDKReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, android.content.Intent intent) {
		String action = intent.getAction();
		// The tag is set from the app id before any logging, so every later line in this call
		// carries it.
		LogUtil.initTag(PreferenceUtil.getInstance(context).getAppid());
		LogUtil.debug("PushSDKReceiver:" + action);
		if (action != null) {
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				LogUtil.info("CONNECTIVITY_ACTION"
						+ NetworkMonitor.getNetworkType(context));
				// getNetworkType is read once before this update, only for the log line, and again
				// after it; only the second read decides whether a command is sent.
				NetworkMonitor.updateNetworkState(context);
				// When the type is UNKNOW, no command 602 is sent, but the enabled check below
				// still runs.
				if (NetworkMonitor.getNetworkType(context) != NetworkMonitor.NetworkType.UNKNOW) {
					String startAction = "sina.push.action.service."
							+ PreferenceUtil.getInstance(context).getAppid();
					Intent RegisterIntent = new Intent(startAction);
					RegisterIntent.putExtra(
							"key.command.channel",
							0);
					RegisterIntent.putExtra("key.command",
							602);
					context.startService(DeviceInfoUtil.createExplicitIntent(context,
							RegisterIntent));
				}
			}

			// This check runs for every non-null action, including the connectivity case already
			// handled above.
			boolean isBootable = PreferenceUtil.getInstance(context)
					.isPushServiceEnabled();
			LogUtil.debug("isBootable:" + isBootable);
			if (isBootable) {
				if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
					// 网络状态改变
					LogUtil.info("NetWork Changed.");
					LogUtil.debug("debug NetWork Changed");
					PushCommands.sendCommand(context,
							505, 0);
				} else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
					// 启动广播
					LogUtil.debug("Boot Completed.");
					// Boot completion uses channel 2, while the network commands in this file use
					// channel 0.
					PushCommands.sendCommand(context,
							504, 2);
				}
			}
		}
	}

}
