/*
 * A RelativeLayout that fills itself with the guide title layout when built; both constructors
 * lead to the inflate call.
 */
package com.sina.weibo.xianzhi.login.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.sina.weibo.xianzhi.R;

/**
 * <p>
 *     用户引导标题栏
 * </p>
 */
public class UserGuideTitleView extends RelativeLayout {

    public UserGuideTitleView(Context context) {
        this(context, null);
    }

    public UserGuideTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Passing this view as root attaches the inflated children straight into it.
        LayoutInflater.from(context).inflate(R.layout.layout_userguide_title, this);
    }

}
