/*
 * One tab cell. It inflates a layout holding a normal icon, an overlaid special icon, a title, a
 * badge view and a notice-number label. bindItem resolves drawables, titles, colours and
 * animations from a BottomBarItem, and the state methods depend on those values. The cell has two
 * modes, judged only by whether the special icon is visible: selected and unSelected both force
 * normal mode, while changeToSpecial and changeToNormal switch modes with optional animations.
 * BottomBar drives it through these protected methods.
 */
package com.sina.weibo.xianzhi.sdk.widget.bottombar;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibo.xianzhi.sdk.AppResources;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;

public class BottomBarItemView extends RelativeLayout {

    private static final String TAG = "BottomBarItemView";
    private View badgeView;

    private ImageView tabNormalImage;
    private ImageView tabSpecialImage;
    private TextView tabTextView;
    private TextView tvNotice;

    private Drawable unselectedIcon, selectedIcon;
    private String title, specialTitle;
    private int unselectedTitleColorRes, selectedTitleColorRes;
    private int position;

    private Animation specialInAnim;
    private Animation specialOutAnim;
    private Animation normalInAnim;
    private Animation normalOutAnim;
    private Animation specialReselectedAnim;

    public BottomBarItemView(Context context) {
        super(context);
        initLayout();
        initView();
    }

    public BottomBarItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initLayout();
        initView();
    }

    public BottomBarItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
        initView();
    }

    @TargetApi(21)
    public BottomBarItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initLayout();
        initView();
    }

    /**
     * A non-zero titleResId takes precedence over the plain title, and a null or empty
     * specialTitle becomes "". The two colour fields end up holding resolved colour values from
     * getColor, not resource ids.
     */
    protected void bindItem(BottomBarItem bottomBarItem) {

        setIcon(ContextCompat.getDrawable(getContext(), bottomBarItem.selectedIconRes),
                ContextCompat.getDrawable(getContext(), bottomBarItem.unselectedIconRes));
        title = (bottomBarItem.titleResId != 0) ? getContext().getString(bottomBarItem.titleResId) : bottomBarItem.title;
        specialTitle = TextUtils.isEmpty(bottomBarItem.specialTitle) ? "" : bottomBarItem.specialTitle;
        position = bottomBarItem.position;

        // With no special icon resource, the special image starts empty; changeToSpecial can still
        // supply one later.
        Drawable specialIcon = (bottomBarItem.specialIconRes!=0)?
                ContextCompat.getDrawable(getContext(),bottomBarItem.specialIconRes):null;
        selectedTitleColorRes = getContext().getResources().getColor(bottomBarItem.selectedColorId);
        unselectedTitleColorRes = getContext().getResources().getColor(bottomBarItem.unselectedColorId);
        tabSpecialImage.setImageDrawable(specialIcon);
        badgeView.setBackgroundDrawable(bottomBarItem.badgeBgResId != 0 ?
                ContextCompat.getDrawable(getContext(), bottomBarItem.badgeBgResId) : null);

        loadAllAnimation(bottomBarItem);
    }

    private void loadAllAnimation(BottomBarItem bottomBarItem) {
        normalInAnim = loadAnimation(bottomBarItem.normalInAnimRes);
        normalOutAnim = loadAnimation(bottomBarItem.normalOutAnimRes);
        specialInAnim = loadAnimation(bottomBarItem.specialInAnimRes);
        specialOutAnim = loadAnimation(bottomBarItem.specialOutAnimRes);
        specialReselectedAnim = loadAnimation(bottomBarItem.specialReselectedAnimRes);
    }

    /**
     * Returns null for 0, which is why every caller checks for null before starting an animation.
     */
    private Animation loadAnimation(int animResId) {
        return animResId != 0 ? AnimationUtils.loadAnimation(getContext(), animResId) : null;
    }

    protected int getPosition() {
        return position;
    }

    /**
     * Zero width with weight 1 makes sibling tabs in BottomBar split the bar's width equally.
     */
    private void initLayout() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.weight = 1;
        setLayoutParams(layoutParams);
    }

    private void initView() {
        // Attaching to this view makes the inflated views its children, so the findViewById
        // lookups below find them.
        LayoutInflater.from(getContext()).inflate(AppResources.LayoutRes.tab_item_layout, this, true);
        tabNormalImage = (ImageView) findViewById(AppResources.IdRes.tab_image);
        tabSpecialImage = (ImageView) findViewById(AppResources.IdRes.tab_special_image);
        tabTextView = (TextView) findViewById(AppResources.IdRes.tab_text);
        badgeView = findViewById(AppResources.IdRes.tab_badge);
        tvNotice = (TextView) findViewById(AppResources.IdRes.tv_notice_num);
    }

    protected void changeToSpecial() {
        changeToSpecial(0);
    }

    /**
     * Does nothing if already in special mode. The mode-change animations run on the whole cell,
     * not on one icon. The special title is applied only when non-empty and uses the selected
     * colour.
     */
    protected void changeToSpecial(int specialIconResId) {
        if (!isInSpecial()) {
            if (normalOutAnim != null)
                startAnimation(normalOutAnim);
            tabNormalImage.setVisibility(View.INVISIBLE);
            if (specialIconResId > 0) {
                tabSpecialImage.setImageDrawable(ResourceUtil.getDrawable2(specialIconResId));
            }
            tabSpecialImage.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(specialTitle)) {
                tabTextView.setText(specialTitle);
                tabTextView.setTextColor(selectedTitleColorRes);
            }
            if (specialInAnim != null)
                startAnimation(specialInAnim);
        }
    }

    /**
     * Restores the normal title in the selected colour but keeps whichever normal icon selected or
     * unSelected last set.
     */
    protected void changeToNormal() {
        if (!isInNormal()) {
            if (specialOutAnim != null)
                startAnimation(specialOutAnim);
            tabNormalImage.setVisibility(View.VISIBLE);
            tabSpecialImage.setVisibility(View.INVISIBLE);
            tabTextView.setText(title);
            tabTextView.setTextColor(selectedTitleColorRes);
            if (normalInAnim != null)
                startAnimation(normalInAnim);
        }
    }

    protected void showBadgeView() {
        badgeView.setVisibility(View.VISIBLE);
    }

    protected void hideBadgeView() {
        badgeView.setVisibility(View.GONE);
    }

    /**
     * A number of 0 or less leaves the label as it was, so only hideNoticeNum hides it.
     */
    protected void showNoticeNum(int number) {
        if (number > 0) {
            tvNotice.setVisibility(VISIBLE);
            tvNotice.setText(String.valueOf(number));
        }
    }

    protected void hideNoticeNum() {
        tvNotice.setVisibility(GONE);
    }

    /**
     * In special mode a repeat tap animates only the special icon; in normal mode it does nothing.
     */
    protected void reSelected() {
        if (tabSpecialImage.getVisibility() == View.VISIBLE) {
            Log.i(TAG,"in special action!!!! start animation!!!!!");
            if (specialReselectedAnim!=null)
                tabSpecialImage.startAnimation(specialReselectedAnim);
        }
    }

    /**
     * Forces normal mode, stops running icon animations, shows the selected icon and colour, and
     * clears the notice number.
     */
    protected void selected() {
        tabSpecialImage.setVisibility(View.INVISIBLE);
        tabNormalImage.setVisibility(View.VISIBLE);
        tabSpecialImage.clearAnimation();
        tabNormalImage.clearAnimation();
        tabNormalImage.setImageDrawable(selectedIcon);
        tabTextView.setText(title);
        tabTextView.setTextColor(selectedTitleColorRes);
        hideNoticeNum();
    }

    protected void unSelected() {
        tabSpecialImage.setVisibility(View.INVISIBLE);
        tabNormalImage.setVisibility(View.VISIBLE);
        // Also clears the cell's own animation, which is where changeToSpecial and changeToNormal
        // start theirs.
        clearAnimation();
        tabSpecialImage.clearAnimation();
        tabNormalImage.clearAnimation();
        tabNormalImage.setImageDrawable(unselectedIcon);
        tabTextView.setText(title);
        tabTextView.setTextColor(unselectedTitleColorRes);
        hideNoticeNum();
    }

    private void setIcon(Drawable selected, Drawable unselected) {
        selectedIcon = selected;
        unselectedIcon = unselected;
    }

    private boolean isInNormal() {
        return !isInSpecial();
    }

    /**
     * The mode has no separate flag: any code that makes the special image visible puts the cell
     * in special mode.
     */
    protected boolean isInSpecial() {
        return tabSpecialImage.getVisibility() == View.VISIBLE;
    }
}
