/*
 * Base fragment whose final onCreateView delegates to the subclass's createContentView and pads
 * the result below the status bar when needsImmersivePadding is overridden to return true. It
 * reports page enter and exit to the PageTracker singleton with visibilityListener, from onResume
 * and onPause and from setUserVisibleHint. An enter is sent only once the view exists and the
 * visibility hint is true, while an exit is sent on each of those calls.
 */
package com.sina.weibo.xianzhi.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.immersive.StatusBarHelper;
import com.sina.weibo.xianzhi.sdk.statistics.PageInfo2;
import com.sina.weibo.xianzhi.sdk.statistics.page.PageTracker;

public abstract class BaseFragment extends Fragment {
    public Activity activity;
    public Context appContext;
    public int index;
    protected boolean debugLog;
    protected String logPrefix;
    protected String tag;
    /**
     * Null unless a subclass sets it; it is passed to PageTracker as is.
     */
    protected PageInfo2 visibilityListener;
    protected boolean viewCreated;
    /**
     * Starts true so a fragment that is never given a visibility hint counts as visible once its
     * view exists.
     */
    private boolean userVisible;
    private boolean destroyed;

    public BaseFragment() {
        this.tag = "BaseFragment";
        this.logPrefix = "";
        this.debugLog = false;
        this.appContext = AppContext.application;
        this.visibilityListener = null;
        this.viewCreated = false;
        this.userVisible = true;
        this.destroyed = false;
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createContentView(inflater, container, savedInstanceState);
        if (needsImmersivePadding()) {
            applyImmersivePadding(view);
        }
        return view;
    }

    public boolean needsImmersivePadding() {
        return false;
    }

    public void applyImmersivePadding(View view) {
        StatusBarHelper.getInstance();
        // Uses the activity field set in onAttach(Activity); it is null before that runs.
        int statusHeight = StatusBarHelper.getStatusBarHeight(activity);
        if (statusHeight > 0) {
            view.setPadding(0, statusHeight, 0, 0);
        }
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set only after onCreateView has returned, so notifyVisible calls made earlier report
        // nothing; onResume runs after this point and reports the enter.
        this.viewCreated = true;
    }

    /**
     * Both conditions are needed because setUserVisibleHint may run before the view exists, and an enter reported
     * then would come too early.
     */
    public final boolean isVisibleToUser() {
        return (this.userVisible) && (this.viewCreated);
    }

    public final boolean isViewCreated() {
        return this.viewCreated;
    }

    public void onResume() {
        super.onResume();
        notifyVisible();
    }

    public void onPause() {
        super.onPause();
        notifyHidden();
    }

    public final void notifyVisible() {
        if (!isVisibleToUser())
            return;
        PageTracker.getInstance().onPageEnter(this.visibilityListener);
    }

    /**
     * Has no visibility check, so PageTracker also gets an exit for a fragment whose enter was
     * never reported, such as one given a false hint before its view was created.
     */
    public final void notifyHidden() {
        PageTracker.getInstance().onPageExit(this.visibilityListener);
    }

    public final void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    public void onDestroy() {
        super.onDestroy();
        this.destroyed = true;
        AppContext.clearImageCache();
    }

    public void onDetach() {
        super.onDetach();
    }

    /**
     * The flag is stored before notifying because notifyVisible reads it; a true hint arriving
     * before the view exists sends nothing, and the enter comes later from onResume.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.userVisible = isVisibleToUser;
        if (isVisibleToUser)
            notifyVisible();
        else {
            notifyHidden();
        }
    }

    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    public void handleIntent(Intent intent) {
    }

    public abstract View createContentView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle);

    public String getPageName() {
        return "";
    }
}
