/*
 * Base for fragments that report item events to their host activity. onAttach keeps the host as
 * actionListener when it implements OnActionListener. registerEventBus and unregisterEventBus
 * enter and leave PageTracker with the inherited visibilityListener, and subclasses must supply
 * refreshData.
 */
package com.sina.weibo.xianzhi.base;

import android.content.Context;
import android.view.View;

import com.sina.weibo.xianzhi.sdk.immersive.StatusBarHelper;
import com.sina.weibo.xianzhi.sdk.statistics.page.PageTracker;

public abstract class BaseFragment extends com.sina.weibo.xianzhi.sdk.activity.BaseFragment {
    /**
     * Callback interface for owning activities
     */
    public interface OnActionListener {
        /**
         * Receives the sending fragment and an ItemState carrying a position and extras.
         */
        void onItemAction(BaseFragment fragment, ItemState event);
    }

    /**
     * Callback to send events to owning Activity.
     */
    public OnActionListener actionListener;


    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // A host that does not implement the interface leaves actionListener unchanged, which is
        // null on the first attach, so callers check it before use.
        if (activity instanceof OnActionListener) {
            actionListener = (OnActionListener) activity;
        }
    }


    /**
     * Pairs with unregisterEventBus, which passes the same visibilityListener to onPageExit.
     */
    public void registerEventBus() {

        //register page tracker
        PageTracker.getInstance().onPageEnter(this.visibilityListener);

    }

    public void unregisterEventBus() {

        //unregister page tracker
        PageTracker.getInstance().onPageExit(this.visibilityListener);
    }

    /**
     * UI是否需要预留状态栏位置。
     *
     * @return false：不需要预留（将预留位置去掉），true：需要预留
     */
    @Override
    public boolean needsImmersivePadding() {
        StatusBarHelper.getInstance();
        return StatusBarHelper.isImmersiveSupported();
    }

    /**
     * Returns the view with id resId as the type the caller assigns it to. findViewById gives null
     * when no view has that id.
     */
    protected final <E extends View> E findViewSafely(View view, int resId) {
        try {
            return (E) view.findViewById(resId);
        } catch (ClassCastException ex) {
            toString();
            new StringBuilder("Could not cast View to concrete class: ").append(ex.getMessage());
            throw ex;
        }
    }

    public abstract void refreshData();


}
