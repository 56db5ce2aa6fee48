/*
 * Android service that starts the push clients while the push setting is on and turns start
 * intents into notifications through the shared NotificationMgr. Each start reads NOTIFY_DATA_TYPE
 * and KEY_PAYLOAD: type 1 posts a routed push, type 2 a sign-in reminder, and any other value only
 * keeps the service running. The click receiver registered in onCreate is unregistered in
 * onDestroy, so the two must stay paired. Notify calls hold mMutex so those made through this
 * service run one at a time.
 */
package com.sina.weibo.xianzhi.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.application.XianzhiApplication;
import com.sina.weibo.xianzhi.push.model.PushData;
import com.sina.weibo.xianzhi.push.receiver.NotificationClickReceiver;
import com.sina.weibo.xianzhi.sdk.push.PushManagerHelper;
import com.sina.weibo.xianzhi.sdk.network.callbacks.ErrorListener;
import com.sina.weibo.xianzhi.sdk.network.callbacks.SuccessListener;
import com.sina.weibo.xianzhi.sdk.network.base.NetError;
import com.sina.weibo.xianzhi.sdk.util.GeneralUtils;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理推送消息并显示通知栏通知的服务。
 */

public class PushService extends Service {
    protected static final String TAG = "PushService";

    public static final String ACTION_ALARM = "alarm";
    public static final String TRIGGER_AT_MILLS = "trigger_at_mills";
    public static final String ACTION_CLICK_NOTIFICATION = "click_notification";// 点击事件
    public static final String ACTION_CLEAR_NOTIFICATION = "clear_notification";// 清除事件
    public static final String KEY_PAYLOAD = "payload";
    public static final String NOTIFY_DATA_TYPE = "notify_data_type";

    /**
     * Values of the NOTIFY_DATA_TYPE extra; TYPE_NOTIFY_NONE is also the result when the extra is
     * absent.
     */
    public static final int TYPE_NOTIFY_NONE = 0;
    public static final int TYPE_NOTIFY_MPS = 1;
    public static final int TYPE_NOTIFY_LOCAL_SIGN_IN = 2;
    /**
     * Overwritten from each start intent, so it only reflects the most recent one.
     */
    private int notifyDataType = TYPE_NOTIFY_MPS;

    private NotificationClickReceiver mClickNotificationListener; // 通知条目点击广播
    private NotificationManager mNotificationManager; // 状态栏通知管理器
    private final Object mMutex = new Object(); // 同步锁，为PushMessage操作时加锁
    private Notification mNotification;

    private NotificationMgr notifyMgr = null;


    @Override
    public IBinder onBind(Intent intent) {
        // Returns null because the service is only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Passes the service as context, which NotificationMgr keeps only when this is the first
        // getInstance call.
        notifyMgr = NotificationMgr.getInstance(this);
        registerOnClickBroastReceiver();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // pushStatus.value must hold a Boolean; null would fail on unboxing.
        boolean usePush = (boolean) ManagerProvider.getPrimaryManager().pushStatus.value;
        //启动推送服务
        if (usePush) {
            // Runs on every start command while push is enabled, not only when the service is
            // first created.
            PushManagerHelper.getInstance().initPush();
            com.xiaomi.mipush.sdk.MiPushClient.registerPush(XianzhiApplication.getInstance(), "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY");
        }
        //处理推送消息
        if (intent != null) {
            // A sticky restart delivers a null intent, which carries nothing to post.
            newNotifyMethod(intent);
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }


    /**
     * 注册点击通知的广播
     */
    private void registerOnClickBroastReceiver() {
        mClickNotificationListener = new NotificationClickReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_CLICK_NOTIFICATION);
        // From API 33 the receiver is registered as not exported, so only broadcasts from this app
        // reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mClickNotificationListener, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mClickNotificationListener, filter);
        }
    }


    /**
     * 新的通知的通知方法
     */
    private void newNotifyMethod(Intent intent) {
        // The setting is checked again so that no payload is posted while push is disabled.
        if (!(boolean) ManagerProvider.getPrimaryManager().pushStatus.value) {
            return;
        }
        notifyDataType = intent.getIntExtra(NOTIFY_DATA_TYPE, TYPE_NOTIFY_NONE);
        if (notifyDataType == TYPE_NOTIFY_MPS) {
            // The payload must have been put as a Serializable PushData; a missing payload posts
            // nothing.
            PushData data = (PushData) intent.getSerializableExtra(KEY_PAYLOAD);
            if (data != null) {
                synchronized (mMutex) {
                    notifyMgr.notifyPushData(data);
                }
            }
        } else if (notifyDataType == TYPE_NOTIFY_LOCAL_SIGN_IN) {
            PushData data = (PushData) intent.getSerializableExtra(KEY_PAYLOAD);
            if (data != null) {
                synchronized (mMutex) {
                    notifyMgr.notifyLocalSignInPushData(data);
                }
            }
        } else {
            new StringBuilder("什么也不是，只是开启服务，开启push,notifyDataType = ").append(notifyDataType);
        }
    }

    private void notifyTestNotification(Intent intent) {
        PushData data = new PushData();
        // Keeps the last six digits of the current millis, e.g. 12345678 % 1000000 = 345678, so
        // repeated test titles differ.
        String timeStamp = "---" + System.currentTimeMillis() % 1000000 + "--";
        data.setTitle("测试标题" + timeStamp);
        StringBuilder result = new StringBuilder();
        // Fifteen numbered segments give content long enough to overflow a single line.
        for (int i = 0; i < 15; i++) {
            result.append("测试内容【" + i + "】");
        }
        data.setContent(result.toString());
        data.setPush_data_type(64);
        data.setObjectid("abcdefg");
        data.setMid("4262529389912571");
        synchronized (mMutex) {
            notifyMgr.notifyPushData(data);
        }
    }

    /**
     * 测试用的标准通知
     */
    private void notifyTestStandardNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        // A fixed id makes each call replace the previous test notification.
        int id = 3;
        builder.setContentTitle("测试标题").setContentText("测试内容").setTicker("测试通知来啦");
        builder.setWhen(System.currentTimeMillis());
        builder.setPriority(0);
        builder.setOngoing(false);
        // 2 is Notification.DEFAULT_VIBRATE and priority 0 is PRIORITY_DEFAULT.
        builder.setDefaults(2);
        builder.setSmallIcon(R.mipmap.ic_launcher);

        Notification notification = builder.build();

        //点击之后自动消除
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(id, notification);

    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate; unregistering a receiver that was never registered
        // throws IllegalArgumentException.
        unregisterReceiver(mClickNotificationListener);
        super.onDestroy();
    }


    /**
     * 推送通知里面的回调
     */
    private SuccessListener<org.json.JSONObject> mSuccessListener = new SuccessListener<JSONObject>() {
        // optString yields an empty string when status is absent, while getString throws
        // JSONException for a missing message, which lands in the catch.
        @Override
        public void onSuccess(org.json.JSONObject t) {
            if (GeneralUtils.isNotEmpty(t)) {
                try {
                    String status = t.optString("status");
                    String message = t.getString("message");
                    if ("1".equals(status)) {
                        "ok".equals(message);
                    }
                } catch (JSONException e) {
                    new StringBuilder("deletePushNotification fail2").append(e.toString());
                }
            }
        }
    };

    /**
     * Network errors are ignored and no retry or notice follows.
     */
    private ErrorListener mErrorListener = new ErrorListener() {
        @Override
        public void onError(NetError error) {
        }
    };
}
