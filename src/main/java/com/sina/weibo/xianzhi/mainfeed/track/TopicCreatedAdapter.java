package com.sina.weibo.xianzhi.mainfeed.track;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.weibo.xianzhi.base.adapter.BaseListAdapter;
import com.sina.weibo.xianzhi.base.adapter.ItemViewHolder;
import com.sina.weibo.xianzhi.helper.ImageConfig;
import com.sina.weibo.xianzhi.mainfeed.topic.TopicDetailActivity;
import com.sina.weibo.xianzhi.sdk.manager.ImageManager;
import com.sina.weibo.xianzhi.sdk.model.TopicMineInfo;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;

/**
 * Horizontal row of the track header: the user's own topics, cover above title; a tap opens the
 * topic page.
 */
public class TopicCreatedAdapter extends BaseListAdapter<TopicMineInfo> {

    private final Context context;

    public TopicCreatedAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        int width = ScreenUtils.dpToPx(80.0F);
        item.setLayoutParams(new ViewGroup.LayoutParams(width + ScreenUtils.dpToPx(10.0F), ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView cover = new ImageView(context);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        item.addView(cover, new LinearLayout.LayoutParams(width, width));
        TextView title = new TextView(context);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(12.0F);
        item.addView(title, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ItemViewHolder(item);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        final TopicMineInfo info = mItems.get(position);
        LinearLayout item = (LinearLayout) holder.itemView;
        ImageView cover = (ImageView) item.getChildAt(0);
        TextView title = (TextView) item.getChildAt(1);
        title.setText(info.title);
        ImageManager.getInstance().loadWithListener(context, info.originUrl, cover, ImageConfig.getInstance().getDefaultOptions());
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TopicDetailActivity.class);
                intent.putExtra("cardid", info.cardId);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
