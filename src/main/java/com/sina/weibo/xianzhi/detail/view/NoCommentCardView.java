/*
 * Full-width card, half the content height tall, that shows its CommentLoadingInfo's loadingMsg
 * with the button and image hidden. A tap anywhere on the card posts a new EmptyConstants on the
 * default EventBus. The message is set only in initLayout, since updateView does nothing.
 */
package com.sina.weibo.xianzhi.detail.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.card.BaseCardView;
import com.sina.weibo.xianzhi.card.info.CardData;
import com.sina.weibo.xianzhi.model2.EmptyConstants;
import com.sina.weibo.xianzhi.sdk.model.CommentLoadingInfo;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;

public class NoCommentCardView extends BaseCardView<CommentLoadingInfo> {

    private TextView tvLoadingInfo;
    private Button btnNoData;
    private ImageView ivNoData;

    public NoCommentCardView(Context context) {
        super(context);
        View view = View.inflate(context, R.layout.ej, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Half of ScreenUtils' content height, so 1800px gives a 900px card; the WRAP_CONTENT
        // passed to the constructor is overwritten.
        layoutParams.height = ScreenUtils.getContentHeight(context)/2;
        view.setLayoutParams(layoutParams);
        addView(view);
    }

    /**
     * Reads cardInfo.loadingMsg, so cardInfo must already be set when the base class calls this.
     */
    @Override
    protected void initLayout() {
        tvLoadingInfo = (TextView) findViewById(R.id.qz);
        tvLoadingInfo.setText(cardInfo.loadingMsg);
        btnNoData = (Button) findViewById(R.id.ao);
        ivNoData = (ImageView) findViewById(R.id.f8);
        btnNoData.setVisibility(GONE);
        ivNoData.setVisibility(GONE);
        // The listener sits on the whole card, since the button that could carry it is hidden.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                org.greenrobot.eventbus.EventBus.getDefault().post(new EmptyConstants());
            }
        });
    }

    @Override
    protected void updateView(CardData cardData) {

    }
}
