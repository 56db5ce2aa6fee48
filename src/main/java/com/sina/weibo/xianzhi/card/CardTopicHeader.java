/*
 * Shows the header of a topic card: a time label, shown only on two page ids, and a "more" button,
 * shown only when the topic author's screen name matches the stored user name. Tapping the button
 * opens a TopicMenuDialog on the current activity. The dialog's action calls deleteTopic, which
 * sends a MblogDeleteRequest built from the card that was bound last. DeleteSuccessCallback and
 * DeleteErrorCallback receive the result. bind has to run before the dialog action fires, because
 * deleteTopic reads the card stored by bind.
 */
package com.sina.weibo.xianzhi.card;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.api.MblogDeleteRequest;
import com.sina.weibo.xianzhi.application.XianzhiApplication;
import com.sina.weibo.xianzhi.sdk.model.MBlogCardInfo;
import com.sina.weibo.xianzhi.sdk.network.base.NetParamHashMap;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;
import com.sina.weibo.xianzhi.topic.dialog.TopicMenuDialog;

/**
 * <p>
 * 话题卡片的头部。
 * </p>
 */

public final class CardTopicHeader {

    private RelativeLayout layoutHeader;
    private TextView tvTime;
    private ImageView ivMore;
    /**
     * Replaced on every tap of the more button, so deleteTopic dismisses whichever dialog was
     * opened most recently.
     */
    TopicMenuDialog topicDialog;

    BaseWeiboCardView cardView;
    /**
     * Set by bind and read later when the dialog action fires, so a delete acts on the card most
     * recently bound to this header.
     */
    MBlogCardInfo blogCardInfo;

    public CardTopicHeader(BaseWeiboCardView cardView) {
        this.cardView = cardView;

        // The views are looked up in the owning card view, so every card layout that uses this
        // header must contain these ids.
        layoutHeader = (RelativeLayout) cardView.findViewById(R.id.kn);
        tvTime = (TextView) cardView.findViewById(R.id.og);
        ivMore = (ImageView) cardView.findViewById(R.id.ds);

        ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When there is no current activity the tap does nothing and topicDialog keeps its
                // previous value.
                Activity activity = XianzhiApplication.getCurrentActivity();
                if (activity != null) {
                    topicDialog = TopicMenuDialog.create(activity, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteTopic();
                        }
                    });
                    topicDialog.show();
                }
            }
        });
    }

    public final void bind(MBlogCardInfo blogCardInfo) {
        this.blogCardInfo = blogCardInfo;
        // Only page ids 4099 and 4118 show the header with the post time; every other page hides
        // the whole header layout.
        if (cardView.pageId == 4099 || cardView.pageId == 4118) {
            layoutHeader.setVisibility(View.VISIBLE);
            tvTime.setText(blogCardInfo.time);
        } else {
            layoutHeader.setVisibility(View.GONE);
        }

        if (blogCardInfo != null && blogCardInfo.topicCardInfo != null &&
                blogCardInfo.topicCardInfo.userInfo != null &&
                TextUtils.equals(blogCardInfo.topicCardInfo.userInfo.screenName,
                        (CharSequence) ManagerProvider.getSecondaryManager().userName.value)) {
            // VISIBLE only when the topic author's screenName equals the stored user name.
            // Otherwise bind hides it.
            ivMore.setVisibility(View.VISIBLE);
        } else {
            ivMore.setVisibility(View.GONE);
        }
    }

    private void deleteTopic() {
        if (blogCardInfo != null) {
            MBlogCardInfo info = blogCardInfo;
            if (info.topicCardInfo != null) {
                String mid = info.mid;
                String cardId = info.topicCardInfo.cardId;
                int blockId = info.blockId;
                // The request is sent only when mid and cardId are non-empty and blockId is
                // positive; for example, blockId 0 sends nothing, but the dialog is still
                // dismissed below.
                if (!TextUtils.isEmpty(mid) && !TextUtils.isEmpty(cardId) && blockId > 0) {
                    NetParamHashMap params = new NetParamHashMap();
                    params.putParam("mid", mid);
                    params.putParam("card_id", cardId);
                    params.putParam("block_id", String.valueOf(blockId));
                    // The success callback keeps the info captured here, so its result refers to
                    // this card even if the header is bound again before the response arrives.
                    new MblogDeleteRequest(params).execute(new DeleteSuccessCallback(this, info),
                            new DeleteErrorCallback(this));
                }
            }
            // Dismissal runs whether or not a request was sent, and only while the dialog is
            // showing and its activity is present and not destroyed.
            TopicMenuDialog topicDialog = this.topicDialog;
            if (topicDialog.isShowing()) {
                if (topicDialog.activity != null && !topicDialog.activity.isDestroyed()) {
                    topicDialog.dismiss();
                }
            }
        }
    }
}
