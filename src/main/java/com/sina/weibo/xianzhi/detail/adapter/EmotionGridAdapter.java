/*
 * Grid of 32dp emotion images. Each bound cell stores its Emotion as a view tag under R.id.mv. The
 * adapter is the click listener for every cell and reads that tag back to report the selection.
 * Images load from the emotion's local file; a cell whose emotion has no local path is cleared.
 */
package com.sina.weibo.xianzhi.detail.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.base.adapter.HeaderFooterListAdapter;
import com.sina.weibo.xianzhi.base.adapter.ItemViewHolder;
import com.sina.weibo.xianzhi.detail.view.EmotionSelectorContainer;
import com.sina.weibo.xianzhi.emotion.Emotion;
import com.sina.weibo.xianzhi.helper.ImageConfig;
import com.sina.weibo.xianzhi.sdk.manager.ImageManager;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 表情列表数据适配器
 */
public class EmotionGridAdapter extends HeaderFooterListAdapter implements View.OnClickListener {

    private static final String TAG = EmotionGridAdapter.class.getSimpleName();

    private Context context;

    private ArrayList<Emotion> emotions = new ArrayList<Emotion>();

    public EmotionSelectorContainer.EmotionSelectListener listener;

    public EmotionGridAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public final int getItemType(int position) {
        // Only one row type, so every cell is an emotion image.
        return 0; // 都是表情
    }

    @Override
    public final ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        ImageView m = new ImageView(context);
        m.setLayoutParams(new ViewGroup.LayoutParams(ScreenUtils.dpToPx(32.0F), ScreenUtils.dpToPx
                (32.0F)));
        // One listener serves all cells, so the view tag is what tells onClick which emotion was
        // tapped.
        m.setOnClickListener(this);
        ItemViewHolder holder = new ItemViewHolder(m);
        return holder;
    }

    @Override
    public final void bindItem(ItemViewHolder holder, int position, Object item) {
        Emotion e = (Emotion) item;
        ImageView m = (ImageView) holder.itemView;
        if (m != null) {
            // The tag is reset on every bind, so a recycled cell reports its current emotion and
            // not an old one.
            m.setTag(R.id.mv, e);
            if (!TextUtils.isEmpty(e.localPath)) {
                ImageManager.getInstance().loadWithListener(context, Uri.fromFile(new File(e
                        .localPath)).toString(), m, ImageConfig.getInstance().getDefaultOptions());
            } else {
                // Clearing the image stops a recycled cell from showing the previous emotion.
                m.setImageDrawable(null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag(R.id.mv);
        Emotion e = null;
        if (tag instanceof Emotion) {
            e = (Emotion) tag;
        }
        // The selection is passed on only when a listener is set and the emotion has a non-empty
        // chsName. Untagged cells and cells with a blank name do nothing.
        if (listener != null && e != null && !TextUtils.isEmpty(e.chsName)) {
            listener.onEmotionSelected(e);
        }
    }
}
