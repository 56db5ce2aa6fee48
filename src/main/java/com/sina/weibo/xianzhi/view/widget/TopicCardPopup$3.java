package com.sina.weibo.xianzhi.view.widget;

import android.view.View;

import com.sina.weibo.xianzhi.api.MblogRepostRequest;
import com.sina.weibo.xianzhi.login.dialog.LoginChoiceDialog;
import com.sina.weibo.xianzhi.sdk.activity.LoginChecker;

import java.util.HashMap;

public final class TopicCardPopup$3 implements View.OnClickListener {
    final TopicCardPopup popup;

    public TopicCardPopup$3(TopicCardPopup topicCardPopup) {
        this.popup = topicCardPopup;
    }

    @Override
    public final void onClick(View v) {
        if (!LoginChecker.isLoggedIn()) {
            LoginChoiceDialog.showWithListener(popup.context, new LoginChoiceDialog.SuccessListener() {
                @Override
                public final void onSuccess() {
                    HashMap<String, String> paramMap = new HashMap<String, String>();
                    paramMap.put("mid", popup.cardInfo.mid);
                    paramMap.put("cardid", popup.cardInfo.cardId);
                    MblogRepostRequest repostRequest = new MblogRepostRequest(paramMap);
                    repostRequest.execute(new TopicCardPopup$5(popup),
                            new TopicCardPopup$6(popup));
                }
            });
        } else {
            HashMap<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("mid", popup.cardInfo.mid);
            paramMap.put("cardid", popup.cardInfo.cardId);
            MblogRepostRequest repostRequest = new MblogRepostRequest(paramMap);
            repostRequest.execute(new TopicCardPopup$5(popup),
                    new TopicCardPopup$6(popup));
        }

        popup.popupWindow.dismiss();
    }
}
