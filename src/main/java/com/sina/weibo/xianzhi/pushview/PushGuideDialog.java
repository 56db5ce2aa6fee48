package com.sina.weibo.xianzhi.pushview;

import android.content.Context;
import android.content.DialogInterface;

import com.sina.weibo.xianzhi.sdk.widget.dialog.BasicDialog;

/**
 * Asks, right after a topic is followed, whether its updates should come as push notices. A
 * confirmed choice is sent with PushStateRequester; listener then gets the state the server took,
 * or the unchanged state when the user declines.
 */
public class PushGuideDialog {
    private final Context context;
    public OnGuideListener listener;

    public PushGuideDialog(Context context) {
        this.context = context;
    }

    /**
     * act is the topic's current push state; confirming asks the server for !act.
     */
    public void show(final String cardId, final boolean act) {
        BasicDialog.Builder builder = new BasicDialog.Builder(context);
        builder.message = act ? "关闭这个话题的推送提醒？" : "开启推送，第一时间收到这个话题的更新？";
        builder.setConfirm(act ? "关闭" : "开启", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PushStateRequester requester = new PushStateRequester(context);
                requester.callback = new PushStateRequester.StateCallback() {
                    @Override
                    public void onStateChanged(boolean success) {
                        if (listener != null) {
                            listener.onPushStateSelected(success);
                        }
                    }
                };
                requester.sendState(cardId, act);
            }
        });
        builder.setCancel(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onPushStateSelected(act);
                }
            }
        });
        builder.create().show();
    }

    public interface OnGuideListener {
        void onPushStateSelected(boolean pushNotice);
    }
}
