/*
 * Wraps a BannerAdController, adds the controller's container as its only child, and acts as the
 * controller's AdViewCallback. Attaching to a window enables auto refresh and calls onAttach;
 * detaching disables refresh. As the callback, it opens the current ad's URL through UrlOpener on
 * a tap. It also shows or hides a close button, created on first use, whose tap goes to
 * controller.handleClose. onSkip and onVisible do nothing, and getmAdWebviewDelegate returns null.
 */
package com.weibo.mobileads.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.weibo.mobileads.controller.BannerAdController;
import com.weibo.mobileads.markers.Marker;
import com.weibo.mobileads.model.AdInfo;
import com.weibo.mobileads.model.AdRequest;
import com.weibo.mobileads.model.AdSize;
import com.weibo.mobileads.util.AdImageLoader;
import com.weibo.mobileads.util.UrlOpener;

import java.util.HashMap;

/**
 * The banner ad widget for one position: it shows the cached ad chosen for it, refreshes while it
 * is attached to a window, opens the ad's link on a tap and offers a close button when the ad
 * allows closing.
 */
public class WeiboBannerAd extends RelativeLayout implements AdViewCallback {

    private BannerAdController controller;

    private RelativeLayout adLayout;

    private ImageButton closeButton = null;

    public WeiboBannerAd(Context context, String posId, AdSize adSize, AdRequest adRequest) {
        super(context);
        // A null request is replaced with a default AdRequest, so the controller always receives
        // one.
        if (adRequest == null) {
            adRequest = new AdRequest();
        }
        controller = new BannerAdController(context, this, adSize, posId, null, adRequest);
        controller.setAdRequest(adRequest);
        // The cast requires the container to be a RelativeLayout, and the close button's alignment
        // rules depend on that.
        adLayout = (RelativeLayout) controller.getContainer();
        addView(adLayout);
    }

    /**
     * The layout holding the ad's view; hidden while there is no ad to show.
     */
    public View getAdLayout() {
        return adLayout;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        controller.enableAutoRefresh();
        controller.onAttach();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Refresh stops while the view is detached; onAttachedToWindow turns it on again when the
        // view is reattached.
        controller.disableAutoRefresh();
        super.onDetachedFromWindow();
    }

    /**
     * Counts the click and opens the ad's link.
     */
    @Override
    public void onViewClick() {
        AdInfo adInfo = controller.getAdInfo();
        // With no current ad, the tap is ignored.
        if (adInfo == null) {
            return;
        }
        controller.onAdDisplayed();
        HashMap<String, String> params = new HashMap<String, String>();
        // The ad's URL goes to UrlOpener under key "u", together with the controller.
        params.put("u", adInfo.adUrl);
        UrlOpener.handleUrlClick(controller, params);
    }

    @Override
    public void showCloseButton() {
        // The button is created and added to adLayout only on the first call. Later calls just
        // make it visible, so the container never gets a second button.
        if (closeButton == null) {
            // -1 selects the default 30 dp size. AdImageLoader keeps the first bitmap it draws and
            // returns it to every caller, whatever size they ask for.
            Bitmap bitmap = AdImageLoader.getCloseButtonBitmap(getContext(), -1);
            closeButton = new ImageButton(getContext());
            closeButton.setImageBitmap(bitmap);
            // With no background, only the drawn circle and cross show.
            closeButton.setBackgroundDrawable(null);
            closeButton.setContentDescription("close_ad");
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Pins the button to the container's top-right corner.
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    controller.handleClose();
                }
            });
            adLayout.addView(closeButton, params);
        }
        closeButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideCloseButton() {
        // Before the first showCloseButton there is no button, so there is nothing to hide.
        if (closeButton != null) {
            closeButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSkip(boolean jump) {
    }

    @Override
    public void onVisible() {
    }

    @Override
    public Marker getmAdWebviewDelegate() {
        return null;
    }
}
