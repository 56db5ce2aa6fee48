/*
 * Routes broadcasts from the push SDK and from this receiver's own daily alarm. The alarm action
 * starts PushService with a local check-in PushData of type 2, then re-arms itself one day later,
 * so the reminder repeats as a chain of exact alarms. Next, the int extra action selects an SDK
 * message. Code 10001 parses the packet JSON into PushData and starts PushService with type 1.
 * Code 10003 stores a changed gdid and uploads the registration. The other codes only log or read
 * an extra. On Android O and later, both service starts happen only while an app activity is on
 * top.
 */
package com.sina.weibo.xianzhi.push.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.sina.push.response.PushDataPacket;
import com.sina.push.service.message.GdidServiceMsg;
import com.sina.push.utils.LogUtil;
import com.sina.weibo.xianzhi.push.PushService;
import com.sina.weibo.xianzhi.push.model.PushData;
import com.sina.weibo.xianzhi.push.model.PushDataPacketSrcData;
import com.sina.weibo.xianzhi.sdk.push.PushManagerHelper;
import com.sina.weibo.xianzhi.sdk.util.ActivityUtils;
import com.sina.weibo.xianzhi.sdk.util.JsonUtil;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;

/**
 * 接收服务给的消息
 */
public class SDKMsgReceiver extends BroadcastReceiver {

    private static final String TAG = "SDKMsgReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.debug("SDKMsgReceiver receive Msg.....");

        String action = intent.getAction();
        // The alarm branch does not return, so an alarm intent also reaches the switch below. It
        // carries no action int extra, so it falls to default.
        if (action.equals("alarm")) {//用来精准定时器的 发送的clock
            // Defaults to 0 when the extra is missing, in which case the next alarm is set for one
            // day after the epoch.
            long trigger_at_mills = intent.getLongExtra("trigger_at_mills", 0);

            Intent pushService = new Intent(context, PushService.class);

            PushData pushData = new PushData();
            pushData.setTitle("嘎，该签到啦。");

            // The type value separates this local check-in payload (2) from SDK pushes, which use
            // 1 below.
            pushService.putExtra("notify_data_type", 2);
            pushService.putExtra("payload",pushData);


            // From Android O, startService from the background throws, so it is only called while
            // an app activity is on top; the next day's alarm is set either way.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                boolean topActivityInApp = ActivityUtils.isTopActivityInApp(context);
                if(!topActivityInApp){
                    pushService = null;
                }
            }
            if (pushService != null) {
                context.startService(pushService);
            }

            //本地签到第二天的重复
            Intent pushIntent = new Intent(context, SDKMsgReceiver.class);
            pushIntent.setAction("alarm");
            // Example: trigger_at_mills T schedules the next alarm at T + 86,400,000 ms, which is
            // the same clock time on the following day.
            long l = trigger_at_mills +
                    AlarmManager.INTERVAL_DAY;
            pushIntent.putExtra("trigger_at_mills",l);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
            // trigger_at_mills extra. Scheduling it again therefore replaces the pending alarm
            // instead of adding a second one.
            PendingIntent pIntent = PendingIntent.getBroadcast(
                    context
                    , 0
                    , pushIntent
                    , PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0)
            );

            final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // From M, setExactAndAllowWhileIdle fires even in idle mode. From KITKAT up to M,
            // setExact is used. Below KITKAT no new alarm is set, so the daily chain ends.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                        l,pIntent);
            }else if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
                alarmManager.setExact(AlarmManager.RTC_WAKEUP,
                        l,pIntent);
            }

        }

        switch (intent.getIntExtra("action", -1)) {

            case 10001:
                // The packet's source JSON must hold the PushData under extra. A parse exception
                // or a missing extra leaves pushData null, and nothing is started.
                PushDataPacket pushDataPacket = intent.getParcelableExtra("KEY_MSG_MPS_PUSH_DATA");
                if (pushDataPacket != null) {

                    String json = pushDataPacket.getSrcJson();
                    PushData pushData = null;
                    try {
                        PushDataPacketSrcData srcData = JsonUtil.fromJson(json, PushDataPacketSrcData.class);
                        if(null!=srcData){
                            pushData = srcData.getExtra();
                        }
                    }catch (Exception e){
                        // 解析失败时不处理
                    }

                    if(null!=pushData){
                        //启动内置的通知服务传对象过去
                        Intent handleExtra = new Intent(context, PushService.class);
                        handleExtra.putExtra("notify_data_type", 1);
                        handleExtra.putExtra("payload",pushData);

                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                            boolean topActivityInApp = ActivityUtils.isTopActivityInApp(context);
                            if(!topActivityInApp){
                                // Returning skips the service start. For this case the switch has
                                // nothing left to do anyway.
                                return;
                            }
                        }
                        context.startService(handleExtra);
                    }
                }
                break;
            case 10003:

                Bundle bundle = intent.getBundleExtra("KEY_MSG_GDID");
                GdidServiceMsg gdidMsg = (GdidServiceMsg) new GdidServiceMsg().parserFromBundle(bundle);
                new StringBuilder("SDKMsgReceiver gdid ===========").append(gdidMsg.getGdid());

                String gdid = "";

                gdid = (String) ManagerProvider.getPrimaryManager().gdid.value;
                // True when no gdid was stored or the SDK reports a different one. The value is
                // saved and uploaded only then, so repeats of the same gdid cause no upload.
                boolean b = null == gdid || !gdid.equals(gdidMsg.getGdid());
                if (b) {
                    //保存渠道 gdid
                    ManagerProvider.getPrimaryManager().gdid.set(gdidMsg.getGdid()).commitChanges();

                    //上传给服务器
                    PushManagerHelper.getInstance().uploadRegistration();


                }

                break;
            case 10006:

                String aidt = intent.getStringExtra("KEY_MSG_SAE_DATA");
                LogUtil.debug("SDKMsgReceiver aid ===========" + aidt);
                break;
            case 10004:

                intent.getParcelableExtra("KEY_MSG_COMMAND_INFO");
                break;
            case 10008:
                LogUtil.debug("MPSConsts.MSG_CHANNEL_HAS_BEEN_BUILDED!");
                break;
            default:
                break;
        }

    }

}
