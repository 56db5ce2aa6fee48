/*
 * Client-side facade of a push SDK that drives a separate push service through explicit service
 * intents. A process-wide singleton keeps the context, the action suffix and channel code set by
 * initPushChannel, and a static initialized flag. Most commands build an intent holding the
 * channel, a numeric command code and optional string or byte parameters, then start the service
 * with it. initPushChannel must run first: close, getGdid, refreshConnection and switchUser check
 * the flag, and the action suffix is null before it. Device ids are read back through a content
 * provider URI chosen by channel, and a wesync socket can be opened directly.
 */
package com.sina.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;

import com.sina.push.datacenter.DataUriProvider;
import com.sina.push.datacenter.ProviderValueStore;
import com.sina.push.datacenter.PushPrefData;
import com.sina.push.net.wesync.WesyncConnection;
import com.sina.push.task.EventDispatcher;
import com.sina.push.utils.DeviceInfoUtil;
import com.sina.push.utils.LogUtil;
import com.sina.push.utils.PreferenceUtil;

import java.net.Socket;

import javax.net.ssl.TrustManager;

public class PushManager {
	private String actionSuffix;
	private int channelCode = -1; // 信道编码，非信道类型
	private Context context;
	private static PushManager instance = null;
	private Socket socket = null;
	/**
	 * Static, so shared by the single instance; set by initPushChannel and cleared by close.
	 */
	private static boolean initialized = false;
	WesyncConnection wesyncConnection = null;

	private PushManager(Context context) {
		this.context = context;
	}

	/**
	 * Uses a fixed action instead of actionSuffix, so binary commands do not depend on
	 * initPushChannel; the byte array extra is left out when data is null or empty.
	 */
	private void sendBinaryCommand(Context appContext, int channel, int cmdCode, byte[] data) {
		String action = "sina.push.action.service.1004";
		Intent intent = new Intent(action);
		intent.putExtra("key.command.channel", channel);
		intent.putExtra("key.command", cmdCode);
		if (data != null && data.length > 0) {
			intent.putExtra("key.command.byteArray" , data );
		}
		appContext.startService(DeviceInfoUtil.createExplicitIntent(appContext, intent));
	}

	/**
	 * Send command to LQService by customized channel
	 */
    private void sendCommand(Context appContext, int channel, int cmdCode, String... params) {
		LogUtil.info("sendCmd--->[channel=" + channel + ",cmdcode=" + cmdCode
				+ ",params=" + DeviceInfoUtil.arrayToString(params) + "]");
		String action = "sina.push.action.service."
				+ actionSuffix;
		Intent intent = new Intent(action);
		intent.putExtra("key.command.channel", channel);
		intent.putExtra("key.command", cmdCode);
		// One parameter goes in key.command.param as a String, two or more in key.command.params
		// as an array, and with none only channel and code are sent; the four or six values from
		// initPushChannel always take the array path.
		if (params != null && params.length > 0) {
			if (params.length == 1) {
				intent.putExtra("key.command.param", params[0]);
			} else {
				String[] pass = params;
				intent.putExtra("key.command.params", pass);
			}
		}
		appContext.startService(DeviceInfoUtil.createExplicitIntent(appContext, intent));
	}

	/**
	 * The context from the first call is kept for the life of the process; contexts passed later
	 * are ignored.
	 */
	public synchronized static PushManager getInstance(Context context) {
		if (instance == null) {
			instance = new PushManager(context);
		}
		return instance;
	}

	/** 关闭消息通道 */
	public void close() {
		LogUtil.info("PushManager.close current channel!");
		// Clearing the flag before sending means repeated close calls send command 501 only once.
		if (initialized) {
			initialized = false;
			sendCommand(this.context, this.channelCode,
					501);
		}
	}

    public String getAid() {
        return PreferenceUtil.getInstance(this.context).getAid();
    }

    /** 获取设备编码 */
	public String getGdid() {
		String gdid = "";
		LogUtil.info("getGdid function is invoked,pid" + Process.myPid());
		LogUtil.info("getGdid function is invoked,channelCode" + channelCode);
		LogUtil.info("getGdid function is invoked,isInit" + initialized);
		if (initialized) {
			try {
				Uri pushUri = null;
				// Channel 0 reads the default URI and 1 the secondary one; any other code,
				// including -1 before initialization, throws and is caught below, so the result
				// stays empty.
				switch (channelCode) {
				case 0:
					pushUri = DataUriProvider.getDefaultGdidUri(context);
					break;
				case 1:
					pushUri = DataUriProvider.getSecondaryGdidUri(context);
					break;
				default:
					throw new IllegalStateException("Not channel exist!"
							+ channelCode);
				}
				ProviderValueStore valueStore = new ProviderValueStore(context);
				gdid = valueStore.getProviderValue(pushUri);
				LogUtil.info("getGdid function is invoked,gdid" + gdid);
			} catch (Exception e) {
				LogUtil.error(e.getMessage());
			}
		}
		// Empty when not initialized or when the lookup failed.
		return gdid;
    }

    /**
     * Unlike getGdid, ignores the initialized flag and channel and always reads the default URI.
     */
    public String getGdidForPlugin() {
        LogUtil.info("getGdid function is invoked,pid" + Process.myPid());
        String gdid = "";
        try {
            Uri pushUri = null;
            pushUri = DataUriProvider.getDefaultGdidUri(context);
            ProviderValueStore valueStore = new ProviderValueStore(context);
            gdid = valueStore.getProviderValue(pushUri);
            LogUtil.info("getGdid function is invoked,gdid" + gdid);
        } catch (Exception e) {
            LogUtil.error(e.getMessage());
        }
        return gdid;
    }

    public String getGwid() {
        return PreferenceUtil.getInstance(this.context).getGwid();
    }

    /** 获取当前消息通知状态 */
	public int getPushState() {
        // Returns 0 when the stored init flag is not 1, otherwise 2 without a network and 1 with
        // one.
        int state = 1;
        if (PreferenceUtil.getInstance(context).getPushInit() != 1) {
            return 0;
        }
        if (DeviceInfoUtil.isNetworkUnavailable(context)) {
            state = 2;
        } else {
            state = 1;
        }
        return state;
    }

	public Socket getWesyncSocket(String host, int port,
			TrustManager[] trustManager, Context context, int timeout)
			throws Exception {
		// Each call replaces the stored connection and socket with new ones; the elapsed
		// milliseconds are only logged.
		long startTime = System.currentTimeMillis();
		wesyncConnection = new WesyncConnection(context, host, port,
				trustManager, timeout);
		socket = wesyncConnection.createSocket();
		LogUtil.info("WesyncSocketManager duration:"
				+ (System.currentTimeMillis() - startTime));
		return socket;
	}

	/**
	 * 初始化消息通道
	 */
    public void initPushChannel(String... params) {
		// The flag is set before the argument check, so a call with the wrong number of values
		// returns with initialized true while actionSuffix and channelCode keep their previous
		// values.
		PushManager.initialized = true;
		if (params == null || !(params.length == 4 || params.length == 6)) {
			// illegal arguments
			return;
        }
        // The first value becomes the action suffix and the second is mapped to the channel code;
        // the whole array is then forwarded with command 500.
        actionSuffix = params[0];
        channelCode = PushPrefData.getChannelCode(params[1]);
		if (PushManager.initialized) {
			sendCommand(this.context, channelCode, 500,
					params);
		}
	}

    public void refreshConnection() {
        LogUtil.info("refresh Socket Connection channelCode=" + channelCode + ",isInit="
                + initialized);
        // Works only on channel 0 after initialization; otherwise it just logs a warning.
        if (this.channelCode != 0 || !initialized) {
            LogUtil.warning("Don't support this function");
            return;
        }
        sendCommand(this.context, 0,
                602);
    }

    public void sendBusinessData(byte[] data) {
        LogUtil.info("Client request to send Business data, data:" + data);
        // Null or empty payloads are dropped; others go on channel 0 with command 613 through the
        // fixed-action path.
        if (data == null || data.length <= 0) {
            return;
        }
        sendBinaryCommand(context, 0, 613, data);
	}

    /**
     * 发送客户端点击反馈
     */
    public void sendClickFeedBack(Intent pushIntent) {
        try {
            // Both extra keys end with the sinapush_appid meta-data value, so only intents tagged
            // for this app id send feedback, with the stored string as the single parameter of
            // command 606; any exception, such as from a null intent, is printed and swallowed.
            String requestKey = "key.notification.from.sina.mps."
                    + DeviceInfoUtil.MetaData.getValue(context, "sinapush_appid");
            // 判断是否是推送消息
            if (pushIntent.getBooleanExtra(requestKey, false)) {
                Bundle bundle1 = pushIntent.getExtras();
                String key = "key.notification.data.from.sina.mps."
                        + DeviceInfoUtil.MetaData.getValue(context,
                        "sinapush_appid");
                String clientStr = bundle1.getString(key);
                sendCommand(this.context, 0,
                        606,
                        clientStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendUploadData(byte[] data) {
        LogUtil.info("Client request to send upload data!");
        LogUtil.info("Client request to send upload data, data:" + data);
        if (data == null || data.length <= 0) {
            return;
        }
        sendBinaryCommand(context, 0, 608, data);
    }

    public void setPushLoggable(boolean mode) {
        LogUtil.info("set push sdk loggable=" + mode);
        // Uses the current channel code, which is -1 until initPushChannel sets it.
        sendCommand(this.context, channelCode,
                604, String.valueOf(mode));
    }

    public void setStartHB(boolean mode) {
        LogUtil.info("set push sdk HBThread start" + mode);
        sendCommand(this.context, channelCode,
                612, String.valueOf(mode));
    }

    public void shutDownWesyncConnect() {
        // The shutdown runs as a task submitted to the EventDispatcher, not on the calling thread.
        EventDispatcher.getInstance().submit(new WesyncShutdownTask(this));
	}

    public void switchChannelTo(String... params) {
		// Switching reuses initialization, so the same length rule applies and only a valid array
		// overwrites the suffix and channel code.
		initPushChannel(params);
	}

	public void switchUser(String userId, String password) {
		if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(password)) {
			// illegal arguments
			return;
		}
		// Needs both credentials non-empty and an initialized channel; then the wesync shutdown is
		// submitted and command 603 carrying both values is sent on channel 0.
		if (!initialized) {
			LogUtil.warning("NO channel exist! build one via openChannel firstly!");
			return;
		}
		// 记录切换用户操作
		LogUtil.info("switchUser startTime:" + System.currentTimeMillis());
		shutDownWesyncConnect();
		sendCommand(this.context, 0,
				603, userId, password);
	}
}
