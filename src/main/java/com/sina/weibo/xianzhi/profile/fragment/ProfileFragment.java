/*
 * Shows a settings-style screen where the label valueText mirrors the shared integer
 * pushModeSetting, a choice dialog changes it, and a row opens the follow list once the user is
 * logged in. onViewCreated binds all three click handlers and then fills the label from the stored
 * setting. The picker dialog is built on the first tap and reused, with its selected index copied
 * from the setting before each show. Choices come back through the dialog listener into showValue,
 * which turns the integer into text by indexing a string array.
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
import com.sina.weibo.xianzhi.login.dialog.LoginChoiceDialog;
import com.sina.weibo.xianzhi.profile.ProfileBaseActivity;
import com.sina.weibo.xianzhi.profile.dialog.IntChoiceDialog;
import com.sina.weibo.xianzhi.profile.dialog.SortOptionDialog;
import com.sina.weibo.xianzhi.sdk.activity.LoginChecker;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;
import com.sina.weibo.xianzhi.sdk.widget.title.GeneralTitleView;

public final class ProfileFragment extends ProfileBaseActivity {
    /**
     * Null until the picker row is first tapped; after that the same dialog and listener are kept
     * for the life of the fragment.
     */
    SortOptionDialog picker;
    private LinearLayout followListLayout;
    private LinearLayout pickerLayout;
    private GeneralTitleView titleView;
    private TextView valueText;

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.d3, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.titleView = (GeneralTitleView) view.findViewById(R.id.n9);
        // The back arrow pops this fragment from its host; the cast means the host activity must
        // be a MainTabActivity, or a ClassCastException is thrown on tap.
        this.titleView.getIvBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ((MainTabActivity) ProfileFragment.this.activity).popFragment(ProfileFragment.this);
            }
        });
        this.pickerLayout = (LinearLayout) view.findViewById(R.id.gg);
        this.pickerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The setting is re-read on every tap, so the dialog opens on the stored value
                // even if it changed since the view was created.
                int i = ((Integer) ManagerProvider.getPrimaryManager().pushModeSetting.value).intValue();
                if (ProfileFragment.this.picker == null) {
                    // Only the first tap creates the dialog and attaches the listener, so later
                    // taps never stack a second listener.
                    ProfileFragment.this.picker = SortOptionDialog.create(ProfileFragment.this.activity, i);
                    ProfileFragment.this.picker.listener = new IntChoiceDialog.OnIntSelectedListener() {
                        @Override
                        public final void onSelected(int index) {
                            // The chosen index goes straight to showValue to refresh the label.
                            ProfileFragment.this.showValue(index);
                        }
                    };
                }
                // Because the dialog is reused, its selection must be reset here; otherwise it
                // would still show whatever was picked the last time it was open.
                ProfileFragment.this.picker.selectedIndex = i;
                ProfileFragment.this.picker.show();
            }
        });
        this.valueText = (TextView) view.findViewById(R.id.rk);
        this.followListLayout = (LinearLayout) view.findViewById(R.id.gm);
        this.followListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // A logged-in user goes straight to the follow list; otherwise the login dialog is
                // shown and the same fragment is opened only from its success callback.
                if (LoginChecker.isLoggedIn()) {
                    ProfileFragment.this.showFragment("myfollowlist");
                } else {
                    LoginChoiceDialog.showWithListener(ProfileFragment.this.activity, new LoginChoiceDialog.SuccessListener() {
                        @Override
                        public final void onSuccess() {
                            ProfileFragment.this.showFragment("myfollowlist");
                        }
                    });
                }
            }
        });
        // The first label comes from the same setting the picker reads, so label and dialog start
        // out in agreement.
        showValue(((Integer) ManagerProvider.getPrimaryManager().pushModeSetting.value).intValue());
    }

    @Override
    public final void refreshData() {
    }

    /**
     * sortType is used directly as an index into the string array, so it must lie between 0 and
     * the array length minus one; for example, 1 shows the array's second entry, and an
     * out-of-range value throws ArrayIndexOutOfBoundsException.
     */
    public final void showValue(int sortType) {
        this.valueText.setText(getResources().getStringArray(R.array.b)[sortType]);
    }
}
