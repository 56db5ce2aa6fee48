/*
 * Inflates a small panel that shows a label, an icon and a level bar for brightness or volume
 * changes. initSkin picks the label and icon for the type. setRatingBar updates the level and, for
 * volume at zero, swaps the bar for a mute label. The attribute-set constructor leaves the type
 * null until initSkin is called.
 */
package com.sina.weibo.xianzhi.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibo.xianzhi.video.ResourceIds;

/**
 * 此类为为视频播放界面设置 点中亮度或者音量图标 显示 亮度值或者音量值的简洁dialog view
 */
public class BrightnessVolumeAdjustDialogView extends LinearLayout {
    private TextView mAdjustText;
    private ImageView mAdjustIcon;
    private TextView mMuteText;
    private RelativeLayout mAdjustViewLayout;
    private VolumeAdjustView mVolumeAdjustView;

    /**
     * Null after the attribute-set constructor until initSkin runs; in that case setRatingBar
     * behaves as for brightness.
     */
    private AdjustType type;

    public BrightnessVolumeAdjustDialogView(Context context, AdjustType adjustType) {
        super(context);
        type = adjustType;
        LayoutInflater.from(context).inflate(ResourceIds.LayoutRes.brightness_volume_adjust_dialog, this, true);
        initView();
        initSkin(type);
    }

    public BrightnessVolumeAdjustDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(ResourceIds.LayoutRes.brightness_volume_adjust_dialog, this, true);
        initView();
    }

    private void initView() {
        mAdjustText = (TextView) findViewById(ResourceIds.IdRes.adjust_text);
        mAdjustIcon = (ImageView) findViewById(ResourceIds.IdRes.adjust_icon);
        mMuteText = (TextView) findViewById(ResourceIds.IdRes.mute_text);
        mAdjustViewLayout = (RelativeLayout) findViewById(ResourceIds.IdRes.adjustViewLayout);
        mVolumeAdjustView = (VolumeAdjustView) findViewById(ResourceIds.IdRes.volumeAdjustView);
    }

    /**
     * Also called by the type constructor, and can be called again to switch the panel between
     * modes.
     */
    public void initSkin(AdjustType adjustType) {
        type = adjustType;
        switch (adjustType) {
            case brightness:
                mAdjustText.setText(getResources().getString(ResourceIds.StringRes.brightness));
                mAdjustIcon.setBackgroundResource(ResourceIds.DrawableRes.toast_icon_light);
                break;
            case volume:
                mAdjustText.setText(getResources().getString(ResourceIds.StringRes.setting_remind_ring));
                mAdjustIcon.setBackgroundResource(ResourceIds.DrawableRes.toast_icon_voice);
                break;
        }
    }

    /**
     * The bar gets the truncated value (3.7 shows 3), but the mute check uses the float. So 0.5
     * sets rating 0 while still showing the bar and the voice icon.
     */
    public void setRatingBar(float ratingCount) {
        mVolumeAdjustView.setRating((int) ratingCount);

        //音量大小为0之后换换成mute状态显示，且不显示音量调节view
        if (AdjustType.volume.equals(type)) {
            if (ratingCount != 0) {
                mAdjustIcon.setBackgroundResource(ResourceIds.DrawableRes.toast_icon_voice);
            } else {
                mAdjustIcon.setBackgroundResource(ResourceIds.DrawableRes.toast_icon_mute);
                mMuteText.setVisibility(View.VISIBLE);
                mVolumeAdjustView.setVisibility(View.GONE);
                mAdjustViewLayout.setVisibility(View.GONE);
                return;
            }
        }
        // Reached for brightness and for non-zero volume; restores the views that an earlier mute
        // hid.
        mMuteText.setVisibility(View.GONE);
        mVolumeAdjustView.setVisibility(View.VISIBLE);
        mAdjustViewLayout.setVisibility(View.VISIBLE);
    }

    public static enum AdjustType {brightness, volume}
}
