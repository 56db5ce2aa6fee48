package com.sina.weibo.xianzhi.profile.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;

/**
 * Action popup with reply, view and more rows, shown next to a tapped card row.
 */
public class CommentPopupWindow {
    private static final String TAG = CommentPopupWindow.class.getSimpleName();
    PopupActionListener actionListener;
    private LinearLayout replyLayout;
    private LinearLayout viewChatLayout;
    private LinearLayout moreLayout;
    private PopupWindow popupWindow;
    private View contentView;

    private Context context;
    private boolean hideReply;

    public CommentPopupWindow(Context context, boolean hideReply) {
        this.context = context;
        this.hideReply = hideReply;
    }

    /**
     * Builds a new content view and PopupWindow on every call. actionListener is read only when a
     * row is clicked.
     */
    public final void show(View anchor, boolean viewChat) {
        int[] screenLocation = new int[2];
        anchor.getLocationOnScreen(screenLocation);

        int screenWidth = ScreenUtils.getScreenWidth(context);
        // The popup's left edge sits 84dp left of screen centre. For example, a 1080px-wide screen
        // at density 3 gives 540 − 252 = 288px.
        int startX = screenWidth/2 - ScreenUtils.dpToPx(84.0F);

        int offsetY;
        // If the anchor's top is more than 110dp from the screen top, layout e1 is used, with its
        // top 12dp above the anchor's top. Otherwise layout e2 is placed at the anchor's bottom
        // minus 13dp.
        if (screenLocation[1] > ScreenUtils.dpToPx(110.0F)) {
            offsetY = screenLocation[1] - ScreenUtils.dpToPx(12.0F);

            contentView = LayoutInflater.from(context).inflate(R.layout.e1, null, false);
            // 引用popup window详细设置
            setupPopup(anchor, viewChat);
            // 显示 popup window
            popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.START, startX, offsetY);
        } else {
            /* 显示在 view 下方 */
            offsetY = screenLocation[1] + anchor.getHeight() - ScreenUtils.dpToPx(13.0F);

            contentView = LayoutInflater.from(context).inflate(R.layout.e2, null, false);
            /* 引用popup windows详细设置 */
            setupPopup(anchor, viewChat);
            /* 显示popup windows */
            popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.START, startX, offsetY);
        }
        
    }

    private void setupPopup(final View anchor, final boolean viewChat) {
        //菜单项布局
        replyLayout = (LinearLayout) contentView.findViewById(R.id.hf);
        viewChatLayout = (LinearLayout) contentView.findViewById(R.id.ha);
        moreLayout = (LinearLayout) contentView.findViewById(R.id.he);

        // viewChat swaps the icon and label of the row to the view-conversation wording. Otherwise
        // the layout defaults stay.
        if (viewChat) {
            ImageView imageView = (ImageView) contentView.findViewById(R.id.f9);
            imageView.setImageResource(R.drawable.fb);
            TextView textView = (TextView) contentView.findViewById(R.id.r0);
            textView.setText("查看对话");
        }

        // GONE removes the reply row from the layout, so the other rows close the gap.
        if (hideReply) {
            replyLayout.setVisibility(View.GONE);
        }
        // 设置布局的参数
        popupWindow = new PopupWindow(contentView,
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT, true);
        // A non-null background lets touches outside the popup dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        // This overrides the focusable value of true passed to the constructor.
        popupWindow.setFocusable(false);
        popupWindow.setTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Resets the highlight that the card set on tap, using a different colour from the
                // highlight.
                anchor.setBackgroundColor(AppContext.application.getResources().getColor(R.color.b));
            }
        });


        // 设置按钮的点击事件
        replyLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Each row dismisses first, so the anchor background is reset before the action
                // runs. A null listener just closes the popup.
                popupWindow.dismiss();
                if (actionListener != null) {
                    actionListener.onReplyClick();
                }
            }
        });

        viewChatLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                popupWindow.dismiss();
                if (actionListener != null) {
                    actionListener.onViewClick();
                }
            }
        });

        moreLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                popupWindow.dismiss();
                if (actionListener != null) {
                    actionListener.onMoreClick();
                }
            }
        });
    }

    public interface PopupActionListener {
        void onReplyClick();
        void onViewClick();
        void onMoreClick();
    }
}
