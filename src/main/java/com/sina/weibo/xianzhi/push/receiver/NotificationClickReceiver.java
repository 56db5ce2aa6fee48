/*
 * Handles the click_notification broadcast by opening WeiboDetailActivity for the PushData in the
 * push_data extra. The s field is parsed as a URI, and its mid and cardid query parameters are
 * passed on, together with any Xiaomi channel flag and message id.
 */
package com.sina.weibo.xianzhi.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.sina.weibo.xianzhi.detail.WeiboDetailActivity;
import com.sina.weibo.xianzhi.push.model.PushData;
import com.sina.weibo.xianzhi.sdk.statistics.page.LuiIntent;

/**
 * 显示通知和点击点亮屏幕的通知  的点击事件的接收广播
 */
public class NotificationClickReceiver extends BroadcastReceiver {

    protected final static String TAG = "NotificationMgr";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if(intent==null||!intent.getAction().equals("click_notification")){
            return;
        }
        final PushData pushData = (PushData) intent.getSerializableExtra("push_data");


        // Both stay empty strings when s is empty. If s is set but lacks a parameter,
        // getQueryParameter yields null, and null is put as that extra.
        String mid = "";
        String cardid = "";
        String s = pushData.getS();
        if(!TextUtils.isEmpty(s)){
            Uri uri = Uri.parse(s);
            mid = uri.getQueryParameter("mid");
            cardid = uri.getQueryParameter("cardid");
        }

        LuiIntent intent2 = new LuiIntent(context, WeiboDetailActivity.class);

        // A time-based action keeps each launch intent distinct from earlier ones.
        String uniqueAction = String.valueOf(System.currentTimeMillis());
        intent2.setAction(uniqueAction);
        if(pushData.isXiaomiChannel()){
            intent2.putExtra("from_xiaomi_channel",true);
        }

        if(!TextUtils.isEmpty(pushData.getXiaomi_msgId())){
            intent2.putExtra("xiaomi_msgId",pushData.getXiaomi_msgId());
        }
        intent2.putExtra("mid", mid);
        intent2.putExtra("cardid", cardid);
        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent2);
    }
}
