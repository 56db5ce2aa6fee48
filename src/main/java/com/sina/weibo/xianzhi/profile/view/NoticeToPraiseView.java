package com.sina.weibo.xianzhi.profile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.profile.UnreadCountManager;

/**
 * Entry view for praise notices, with a badge showing the unread praise count.
 */
public class NoticeToPraiseView extends LinearLayout {
    public Context thisContext;
    private TextView tvCount;

    public NoticeToPraiseView(Context context) {
        this(context, null);
    }

    public NoticeToPraiseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoticeToPraiseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        thisContext = context;
        initViews(context);
    }

    public void initViews(Context context) {
        View.inflate(context, R.layout.di, this);
        tvCount = (TextView) findViewById(R.id.j4);
        // The count is read only once, at construction. Nothing in this class refreshes it later.
        int count = UnreadCountManager.getInstance().getAttitudeCount();
        if (count > 0) {
            // Counts above 99 show "..." instead of a number. A count of 0 or less leaves the
            // badge at its layout default.
            if (count > 99) {
                tvCount.setText("...");
            } else {
                tvCount.setText(String.valueOf(UnreadCountManager.getInstance().getAttitudeCount()));
            }
            tvCount.setVisibility(View.VISIBLE);
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before the badge is cleared.
                if (extraClickListener != null) {
                    extraClickListener.onExtraClick();
                }
                // Only the badge is hidden and emptied. The count in UnreadCountManager is not
                // changed here.
                tvCount.setVisibility(View.INVISIBLE);
                tvCount.setText("");
            }
        });
    }

    private OnExtraClickListener extraClickListener;

    public void setExtraClickListener(OnExtraClickListener listener) {
        this.extraClickListener = listener;
    }

    public interface OnExtraClickListener {
        void onExtraClick();
    }
}
