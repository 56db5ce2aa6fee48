/*
 * Bridges the Xiaomi push SDK into the app's notifications. Pass-through messages and arrived
 * notification messages both go through handlePushData. That method URL-decodes the content,
 * parses it as PushData JSON, replaces the title with the Xiaomi title, tags the data with the
 * Xiaomi channel flag and message id, and passes it to NotificationMgr. A successful register
 * command stores the registration id in PushConfig.
 */
package com.sina.weibo.xianzhi.push.receiver;

import android.content.Context;
import android.text.TextUtils;

import com.sina.weibo.xianzhi.push.NotificationMgr;
import com.sina.weibo.xianzhi.push.model.PushData;
import com.sina.weibo.xianzhi.sdk.push.PushConfig;
import com.sina.weibo.xianzhi.sdk.util.JsonUtil;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.net.URLDecoder;
import java.util.List;

public class XiaomiPushReceiver extends PushMessageReceiver {

    @Override
	public void onReceivePassThroughMessage(Context context,
			MiPushMessage message) {
        handlePushData(context,message);

	}

    @Override
    public void onCommandResult(Context context,
			MiPushCommandMessage message) {


		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		// 注册成功时保存regId
		if ("register".equals(command)) {
			// A result code of 0 means registration succeeded, and the first command argument is
			// then taken as the regId.
			if (message.getResultCode() == 0L) {
				PushConfig.registrationId = arguments.get(0);
			}
		}
	}


    /**
     * 把小米推送的消息内容解析为PushData并显示通知
     */
    public void handlePushData(Context context, MiPushMessage message){

        String content = null;
        try {
            //小米的中文需要进行编码， 通过URLDecoder.decode 来解码
            String xiaomi_content = message.getContent();
            // URLDecoder also turns any plus sign into a space. Decoded content that is blank
            // returns without showing a notification.
            content = URLDecoder.decode(xiaomi_content, "UTF-8");
            if(null==content||TextUtils.isEmpty(content.trim())){
                return;
            }
            // Any exception from decoding, parsing (including a null parse result) or notifying is
            // caught below and only printed, so that message is dropped.
            PushData pushData = JsonUtil.fromJson(content, PushData.class);
            String xiaomi_title = message.getTitle();
            pushData.setTitle(xiaomi_title);
            pushData.setIsXiaomiChannel(true);
            String xiaomi_mid = message.getMessageId();
            pushData.setXiaomi_msgId(xiaomi_mid);
            // The channel flag and message id set above stay on this PushData.
            // NotificationClickReceiver reads them back from push_data and forwards them to the
            // detail screen.
            NotificationMgr.getInstance(context).notifyPushData(pushData);

            if(!TextUtils.isEmpty(pushData.getC())){
                new StringBuilder("xiaomi_getFields_c:").append(pushData.getC());
                new StringBuilder("pushData.getC():").append(pushData.getC());
            }

        }catch (Exception e){
            e.printStackTrace();
        }



    }

    @Override
    public void onNotificationMessageClicked(Context context,
                                             MiPushMessage message) {
		// Clicks are left to the SDK's default handling, and no PushData is built here.
		super.onNotificationMessageClicked(context, message);
    }

    @Override
    public void onNotificationMessageArrived(Context context,
			MiPushMessage message) {
        handlePushData(context,message);
    }

}
