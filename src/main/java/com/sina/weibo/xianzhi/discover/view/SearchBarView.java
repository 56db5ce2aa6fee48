/*
 * A search box shown as a list header; tapping its text opens SearchActivity through ActivityUtils
 * with an entry animation.
 */
package com.sina.weibo.xianzhi.discover.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.sdk.util.ActivityUtils;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.search.SearchActivity;

public class SearchBarView extends RelativeLayout {

    private static final String TAG = SearchBarView.class.getSimpleName();

    private Activity thisContext;

    public SearchBarView(Activity context) {
        this(context, null);
        // Set after the delegating constructor has run; the click listener reads it only when
        // tapped, by which point it is assigned.
        thisContext = context;
    }

    public SearchBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.e7, this);
        // 10dp top and 14dp bottom padding around the search box.
        setPadding(0, ScreenUtils.dpToPx(10.0F), 0, ScreenUtils.dpToPx(14.0F));
        TextView searchText = (TextView) this.findViewById(R.id.s4);
        // Not focusable, so the first tap goes straight to the click listener instead of first
        // taking focus.
        searchText.setFocusable(false);
        searchText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(thisContext, SearchActivity.class);
                ActivityUtils.startActivityWithInAnim(thisContext, it);
            }
        });
    }

}
