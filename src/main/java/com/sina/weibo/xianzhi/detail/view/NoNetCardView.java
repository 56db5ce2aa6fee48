/*
 * Full-width card, half the content height tall, that shows its CommentLoadingInfo's loadingMsg.
 * Its retry button posts a new EmptyConstants on the default EventBus. The message is written in
 * initLayout and again on every updateView.
 */
package com.sina.weibo.xianzhi.detail.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.card.BaseCardView;
import com.sina.weibo.xianzhi.card.info.CardData;
import com.sina.weibo.xianzhi.model2.EmptyConstants;
import com.sina.weibo.xianzhi.sdk.model.CommentLoadingInfo;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;

public class NoNetCardView extends BaseCardView<CommentLoadingInfo> {

    private TextView tvLoadingInfo;
    private Button btnRetry;

    public NoNetCardView(Context context) {
        super(context);
        View view = View.inflate(context, R.layout.ek, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // A content height of 1800px gives a 900px card.
        layoutParams.height = ScreenUtils.getContentHeight(context)/2;
        view.setLayoutParams(layoutParams);
        addView(view);
    }

    @Override
    protected void initLayout() {
        tvLoadingInfo = (TextView) findViewById(R.id.qy);
        btnRetry = (Button) findViewById(R.id.ap);
        // Only the button posts the event; taps elsewhere on the card do nothing here.
        btnRetry.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                org.greenrobot.eventbus.EventBus.getDefault().post(new EmptyConstants());
            }
        });
        tvLoadingInfo.setText(cardInfo.loadingMsg);
     }

    /**
     * Reads cardInfo rather than the passed cardData, so the text reflects whatever loadingMsg
     * cardInfo holds at that moment.
     */
    @Override
    protected void updateView(CardData cardData) {
        tvLoadingInfo.setText(cardInfo.loadingMsg);
    }
}
