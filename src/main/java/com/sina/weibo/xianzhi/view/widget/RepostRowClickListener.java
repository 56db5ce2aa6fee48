/*
 * Reposts the popup's card by sending MblogRepostRequest with the card's mid and card id. Results
 * go to RepostSuccessListener and RepostErrorListener. If the user is not logged in, it first
 * shows the login choice dialog and sends the request only from that dialog's success callback.
 */
package com.sina.weibo.xianzhi.view.widget;

import android.view.View;

import com.sina.weibo.xianzhi.api.MblogRepostRequest;
import com.sina.weibo.xianzhi.login.dialog.LoginChoiceDialog;
import com.sina.weibo.xianzhi.sdk.activity.LoginChecker;

import java.util.HashMap;

public final class RepostRowClickListener implements View.OnClickListener {
    final TopicCardPopup popup;

    public RepostRowClickListener(TopicCardPopup topicCardPopup) {
        this.popup = topicCardPopup;
    }

    @Override
    public final void onClick(View v) {
        if (!LoginChecker.isLoggedIn()) {
            // If the login never succeeds, no repost request is sent.
            LoginChoiceDialog.showWithListener(popup.context, new LoginChoiceDialog.SuccessListener() {
                @Override
                public final void onSuccess() {
                    HashMap<String, String> paramMap = new HashMap<String, String>();
                    paramMap.put("mid", popup.cardInfo.mid);
                    paramMap.put("cardid", popup.cardInfo.cardId);
                    MblogRepostRequest repostRequest = new MblogRepostRequest(paramMap);
                    repostRequest.execute(new RepostSuccessListener(popup),
                            new RepostErrorListener(popup));
                }
            });
        } else {
            HashMap<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("mid", popup.cardInfo.mid);
            paramMap.put("cardid", popup.cardInfo.cardId);
            MblogRepostRequest repostRequest = new MblogRepostRequest(paramMap);
            repostRequest.execute(new RepostSuccessListener(popup),
                    new RepostErrorListener(popup));
        }

        // In both branches the popup closes right after the click, without waiting for the login
        // or the request. The callbacks use popup.context rather than the popup window.
        popup.popupWindow.dismiss();
    }
}
