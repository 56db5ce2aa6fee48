/*
 * Shows a four-option context menu in a PopupWindow positioned relative to an anchor view. show()
 * reads the anchor's screen position and inflates one of two layouts, depending on whether the
 * anchor leaves more than 110dp above it. initMenu then looks up the option views, rebuilds the
 * window and wires the clicks. Each click dismisses the popup before forwarding to actionListener.
 * Dismissal calls dismissCallback if set, or else resets the anchor's background color.
 * hideLastOption is read only while the menu is built, so it has to be set before show().
 */
package com.sina.weibo.xianzhi.view.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;

public final class ItemMenuPopup {

  private Context context;
  /**
   * Looked up again on every show(), because menuView is re-inflated each time.
   */
  private LinearLayout firstOption, secondOption, thirdOption, fourthOption;
  private View menuView;
  public ActionListener actionListener;

  public DismissCallback dismissCallback;
  /**
   * Read only inside initMenu, so changing it after show() has no effect on a menu that is already
   * open.
   */
  public boolean hideLastOption;

  public ItemMenuPopup(Context context) {
    this.context = context;
  }

  public final void show(final View anchor, final boolean isDelete) {

    int[] location = new int[2];
    anchor.getLocationOnScreen(location);

    // The popup is 224dp wide, so starting it at half the screen width minus 112dp centers it
    // horizontally.
    int x = ScreenUtils.getScreenWidth(context) / 2 - ScreenUtils.dpToPx(112);
    // If the anchor's top is more than 110dp below the screen top, the menu opens 10dp above that
    // point using layout dl; otherwise it opens below the anchor using layout dm.
    if (location[1] > ScreenUtils.dpToPx(110)) {
      int y = location[1] - ScreenUtils.dpToPx(10);

      menuView = LayoutInflater.from(context).inflate(R.layout.dl, null, false);
      initMenu(anchor, isDelete);
      popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.START, x, y);
    } else {
      int y;
      View v = anchor.findViewById(R.id.pe);
      if (v != null) {
        // getBottom() is relative to v's parent, so adding it to the anchor's screen top gives v's
        // bottom edge when that parent starts at the anchor's top; a further 47dp is then added.
        y = location[1] + v.getBottom() + ScreenUtils.dpToPx(47);
      } else {
        y = location[1] + anchor.getHeight() - ScreenUtils.dpToPx(10);
      }

      // If the computed y still falls within the status bar height plus 88dp, the popup falls back
      // to the anchor's bottom minus 10dp.
      if (y < (ScreenUtils.getStatusBarHeight(context)+ ScreenUtils.dpToPx(88))) {
        y = location[1] + anchor.getHeight() - ScreenUtils.dpToPx(10);
      }
      //更改menu内容
      menuView = LayoutInflater.from(context).inflate(R.layout.dm, null, false);
      initMenu(anchor, isDelete);
      popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.START, x, y);
    }
  }

  /**
   * Replaced on every show(); the click and dismiss handlers use the window built most recently.
   */
  PopupWindow popupWindow;

  private void initMenu(final View anchor, final boolean isDelete) {
    firstOption = (LinearLayout) menuView.findViewById(R.id.hf);
    secondOption = (LinearLayout) menuView.findViewById(R.id.h_);
    thirdOption = (LinearLayout) menuView.findViewById(R.id.he);
    fourthOption = (LinearLayout) menuView.findViewById(R.id.hg);

    if (isDelete) {
      /* 修改为删除*/
      ((ImageView) menuView.findViewById(R.id.fh)).setImageResource(R.drawable.fe);
      ((TextView) menuView.findViewById(R.id.rz)).setText("删除");
    }

    if (hideLastOption) {
      fourthOption.setVisibility(View.GONE);
    }

    // 创建一个PopupWindow
    popupWindow = new PopupWindow(menuView, ScreenUtils.dpToPx(224), WindowManager.LayoutParams.WRAP_CONTENT, true);
    // 需要设置一下此参数，点击外边可消失
    popupWindow.setBackgroundDrawable(new ColorDrawable(0));
    //设置点击窗口外边窗口消失
    popupWindow.setOutsideTouchable(true);
    // This overrides the focusable=true passed to the constructor, so the window does not take
    // input focus.
    popupWindow.setFocusable(false);
    // 允许触摸
    popupWindow.setTouchable(true);
    // A dismissCallback replaces the default handling: when one is set, the anchor background is
    // left alone.
    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {
        if (dismissCallback != null) {
          dismissCallback.onDismiss2();
        } else {
          anchor.setBackgroundColor(AppContext.application.getResources().getColor(R.color.b));
        }
      }
    });
    firstOption.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The popup is dismissed before the action is forwarded, so the dismiss handling runs
        // ahead of the listener call.
        popupWindow.dismiss();
        if (actionListener != null) {
          actionListener.onFirstOption();
        }
      }
    });
    secondOption.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        popupWindow.dismiss();
        if (actionListener != null) {
          actionListener.onSecondOption();
        }
      }
    });
    thirdOption.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        popupWindow.dismiss();
        if (actionListener != null) {
          // isDelete is captured from show(), and for each shown menu it picks exactly one of
          // onDelete or onAltOption for the third option.
          if (isDelete) {
            actionListener.onDelete();
          } else {
            actionListener.onAltOption();
          }
        }
      }
    });
    fourthOption.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        popupWindow.dismiss();
        if (actionListener != null) {

          actionListener.onFourthOption();
        }
      }
    });
  }

  /**
   * onAltOption and onDelete are never both possible for one menu; the isDelete flag of that
   * show() decides which one the third option reports.
   */
  public interface ActionListener {

    void onFirstOption();

    void onSecondOption();

    void onAltOption();

    void onDelete();

    void onFourthOption();
  }

  public interface DismissCallback {

    void onDismiss2();
  }
}
