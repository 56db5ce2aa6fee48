/*
 * A title bar that inflates its layout into itself and exposes tvJumpToDefault so the hosting
 * screen can set its click handling.
 */
package com.sina.weibo.xianzhi.login.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;

public class TopicGuideTitleView extends RelativeLayout {

    public TextView tvJumpToDefault;

    public TopicGuideTitleView(Context context) {
        this(context, null);
    }

    public TopicGuideTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as the root attaches the layout directly, so the returned view is
        // this layout itself.
        ViewGroup inflaterView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.ed, this);
        tvJumpToDefault = (TextView) inflaterView.findViewById(R.id.qo);

    }

}
