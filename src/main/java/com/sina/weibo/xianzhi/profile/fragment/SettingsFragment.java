/*
 * Shows three preference rows and keeps each row's label in step with the value held by the
 * primary manager. One row opens an integer choice dialog; the other two share one yes/no dialog.
 * Each click reads the current stored value before the dialog opens. Every dialog callback
 * refreshes its row's text through the matching setter, and the two switch callbacks also write
 * and commit the new value. onViewCreated fills all three labels once from the stored values, so
 * the screen is correct before any click.
 */
package com.sina.weibo.xianzhi.profile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.base.MainTabActivity;
import com.sina.weibo.xianzhi.profile.ProfileBaseActivity;
import com.sina.weibo.xianzhi.profile.dialog.BooleanChoiceDialog;
import com.sina.weibo.xianzhi.profile.dialog.IntChoiceDialog;
import com.sina.weibo.xianzhi.sdk.activity.BaseFragment;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.sdk.widget.title.GeneralTitleView;

public final class SettingsFragment extends ProfileBaseActivity
{
    private GeneralTitleView titleView;
    private LinearLayout pickerRow;
    private LinearLayout switchRowA;
    private LinearLayout switchRowB;
    private TextView pickerValue;
    private TextView switchValueA;
    private TextView switchValueB;

    /**
     * Created on the first click of the picker row and reused for later clicks, so it holds state
     * between openings.
     */
    IntChoiceDialog pickerDialog;
    /**
     * One instance serves both switch rows, so whichever row opens it must first install its own
     * listener, title and checked state.
     */
    BooleanChoiceDialog switchDialog;

    public static BaseFragment newInstance()
    {
        return new SettingsFragment();
    }

    @Override
    public final View createContentView(LayoutInflater inflater,
                                  ViewGroup container,
                                  Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.cv, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        titleView = (GeneralTitleView) view.findViewById(R.id.n9);

        // The back control pops this fragment through the host, which must be a MainTabActivity or
        // the cast throws ClassCastException.
        titleView.getIvBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                ((MainTabActivity) activity).popFragment(SettingsFragment.this);
            }
        });

        pickerRow = (LinearLayout) view.findViewById(R.id.g5);
        pickerRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Read on every click, not cached, so the dialog opens on the stored setting even
                // after it has changed since the dialog was built.
                int selected = (Integer) ManagerProvider.getPrimaryManager().autoPlayGifAndVideo.value;

                if (pickerDialog == null)
                {
                    pickerDialog = IntChoiceDialog.create(activity, selected);
                    // The listener is attached only at creation because no other row uses this
                    // dialog; it passes the chosen index to the label setter.
                    pickerDialog.listener = new IntChoiceDialog.OnIntSelectedListener() {
                        @Override
                        public void onSelected(int newSelected)
                        {
                            setPickerValue(newSelected);
                        }
                    };
                }

                // Overwrites the selection given to create(), so a reopened dialog starts from the
                // current stored value rather than the first one.
                pickerDialog.selected = selected;
                pickerDialog.show();
            }
        });

        switchRowA = (LinearLayout) view.findViewById(R.id.gh);
        switchRowA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                boolean checked = (Boolean) ManagerProvider.getPrimaryManager().isFeedRefreshSoundEnable.value;

                if (switchDialog == null)
                {
                    switchDialog = BooleanChoiceDialog.create(activity, checked);
                }
                // The dialog is shared by both switch rows
                switchDialog.listener = new BooleanChoiceDialog.OnBooleanSelectedListener() {
                    @Override
                    public void onSelected(boolean newChecked)
                    {
                        // The value is committed before the label changes, so the text shows what
                        // was actually stored.
                        ManagerProvider.getPrimaryManager().isFeedRefreshSoundEnable.set(newChecked).commitChanges();

                        setSwitchValueA(newChecked);
                    }
                };

                // Title and checked state are reset on every open because the other switch row may
                // have left its own in the shared dialog.
                switchDialog.setTitle(R.string.h8);
                switchDialog.checked = checked;
                switchDialog.show();
            }
        });

        switchRowB = (LinearLayout) view.findViewById(R.id.gd);
        switchRowB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                boolean checked = (Boolean) ManagerProvider.getPrimaryManager().isNoticeRemindDisplayEnable.value;

                if (switchDialog == null)
                {
                    switchDialog = BooleanChoiceDialog.create(activity, checked);
                }
                // The dialog is shared by both switch rows
                switchDialog.listener = new BooleanChoiceDialog.OnBooleanSelectedListener() {
                    @Override
                    public void onSelected(boolean newChecked)
                    {
                        ManagerProvider.getPrimaryManager().isNoticeRemindDisplayEnable.set(newChecked).commitChanges();

                        setSwitchValueB(newChecked);
                    }
                };

                switchDialog.setTitle(R.string.h6);
                switchDialog.checked = checked;
                switchDialog.show();
            }
        });

        pickerValue = (TextView) view.findViewById(R.id.o8);
        switchValueA = (TextView) view.findViewById(R.id.rp);
        switchValueB = (TextView) view.findViewById(R.id.r4);

        // Runs after the three value views are looked up; the setters dereference them, so moving
        // this earlier would throw NullPointerException.
        int pickerSelected = (Integer) ManagerProvider.getPrimaryManager().autoPlayGifAndVideo.value;
        setPickerValue(pickerSelected);

        boolean checked = (Boolean) ManagerProvider.getPrimaryManager().isFeedRefreshSoundEnable.value;
        setSwitchValueA(checked);

        checked = (Boolean) ManagerProvider.getPrimaryManager().isNoticeRemindDisplayEnable.value;
        setSwitchValueB(checked);
    }

    @Override
    public final void refreshData()
    {

    }

    public final void setPickerValue(int selected)
    {
        // The stored integer is used directly as an array index; it must lie in [0, length), e.g.
        // 0 shows the first entry, and any other value throws ArrayIndexOutOfBoundsException.
        String[] times = getResources().getStringArray(R.array.c);
        pickerValue.setText(times[selected]);
    }

    private void setSwitchValueA(boolean checked)
    {
        // Maps the boolean to one of two strings; row B uses the same pair, so both rows read
        // alike for the same state.
        if (checked)
            switchValueA.setText(ResourceUtil.getString2(R.string.gl));
        else
            switchValueA.setText(ResourceUtil.getString2(R.string.gk));
    }

    final void setSwitchValueB(boolean checked)
    {
        if (checked)
            switchValueB.setText(ResourceUtil.getString2(R.string.gl));
        else
            switchValueB.setText(ResourceUtil.getString2(R.string.gk));
    }
}
