/*
 * Builds a popup for a topic card: the constructor inflates the layout, looks up its three rows,
 * title, subtitle and two images, and wraps the content in a focusable PopupWindow as wide as the
 * screen minus 40dp. The class itself neither shows the popup nor attaches click handlers; it
 * exposes the views, the window and the listener as public fields so that other code can fill and
 * show them.
 */
package com.sina.weibo.xianzhi.view.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.sdk.model.TopicCardInfo;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;

/**
 * Popup shown for a topic card.
 */
public final class TopicCardPopup {
    /**
     * Inflated with a null parent, so layout params come from the PopupWindow once shown.
     */
    public View contentView;
    public Context context;
    public Window window;
    public PopupWindow popupWindow;
    TopicCardInfo cardInfo;
    public ActionListener listener;
    public RelativeLayout firstRow;
    public TextView titleText;
    public ImageView iconImage;
    public TextView subtitleText;
    public ImageView arrowImage;
    public RelativeLayout secondRow;
    public RelativeLayout thirdRow;

    /**
     * Two callbacks; nothing in this class calls them.
     */
    public interface ActionListener {
        void onPrimaryClick();

        void onSecondaryClick();
    }

    /**
     * The card info is stored as given and is not read during construction.
     */
    public TopicCardPopup(Context context, TopicCardInfo cardInfo) {
        this.context = context;
        this.cardInfo = cardInfo;

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        contentView = layoutInflater.inflate(R.layout.e3, null, false);
        titleText = (TextView) contentView.findViewById(R.id.q7);
        iconImage = (ImageView) contentView.findViewById(R.id.eq);
        firstRow = (RelativeLayout) contentView.findViewById(R.id.kv);
        subtitleText = (TextView) contentView.findViewById(R.id.q2);
        arrowImage = (ImageView) contentView.findViewById(R.id.ep);
        secondRow = (RelativeLayout) contentView.findViewById(R.id.ku);
        thirdRow = (RelativeLayout) contentView.findViewById(R.id.gi);

        // Focusable, with wrap-content height; the width matches the other popups in this package.
        popupWindow = new PopupWindow(contentView,
                ScreenUtils.getScreenWidth(context) - ScreenUtils.dpToPx(40.0F),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // A transparent background with outside touch enabled lets a tap outside close the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);


    }
}
