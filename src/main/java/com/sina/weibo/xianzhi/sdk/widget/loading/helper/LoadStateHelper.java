package com.sina.weibo.xianzhi.sdk.widget.loading.helper;

import android.view.View;

import com.sina.weibo.xianzhi.sdk.widget.loading.LoadingInterface;
import com.sina.weibo.xianzhi.sdk.widget.loading.stateview.BaseLoadState;

/**
 * Helper class for loading state views
 */

public final class LoadStateHelper {

    /**
     * Holds the single instance. It is created when this holder class first loads, and callers
     * reach the static helper through it.
     */
    public static final class SingletonHolder {
        private static final LoadStateHelper instance = new LoadStateHelper();

        public static LoadStateHelper getInstance() {
            return instance;
        }
    }

    private LoadStateHelper() {

    }


    /**
     * Shows the view when its load type matches the info's type, hides it otherwise.
     *
     */
    public static void updateVisibility(BaseLoadState view, LoadingInterface.LoadInfo info) {
        // Matching is by enum identity, so only a child whose load type equals info.type becomes
        // visible.
        if (info.type == view.getChildLoadType()) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

}
