/*
 * Shows a three-page swipeable guide whose skip button behaves according to how the screen was
 * launched. The int extra "intent_from_page_type" picks the mode. Mode 1 makes the button only
 * close the screen. Any other value, 0 by default, makes it call enterApp, which opens
 * LoginActivity or MainTabActivity. The same type is passed to each GuidePageFragment, and the
 * IndicatorView is sized to the fragment count and moved on each page selection.
 */
package com.sina.weibo.xianzhi.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.base.MainTabActivity;
import com.sina.weibo.xianzhi.login.adapter.FragmentListAdapter;
import com.sina.weibo.xianzhi.login.fragment.GuidePageFragment;
import com.sina.weibo.xianzhi.login.view.IndicatorView;
import com.sina.weibo.xianzhi.sdk.activity.BaseActivity;
import com.sina.weibo.xianzhi.sdk.activity.BaseFragment;
import com.sina.weibo.xianzhi.sdk.activity.LoginChecker;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class OpenScreenActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Launch mode read from the intent; it is 0 when the extra is absent, as when SplashActivity
     * starts this screen with a plain intent.
     */
    private int pageType;

    private ViewPager viewPager;
    private IndicatorView indicator;
    private List<BaseFragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ab);

        pageType = getIntent().getIntExtra("intent_from_page_type", 0);

        TextView skipBtn = (TextView) findViewById(R.id.si);
        switch (pageType) {
            // Mode 1 only finishes, returning to whatever activity lies below, and does no
            // routing.
            case 1:
                skipBtn.setText(ResourceUtil.getString2(R.string.gk));
                skipBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                break;
            // Every other mode continues into the app through enterApp.
            default:
                skipBtn.setText(ResourceUtil.getString2(R.string.ef));
                skipBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        enterApp();
                    }
                });
                break;
        }

        viewPager = (ViewPager) findViewById(R.id.uc);
        indicator = (IndicatorView) findViewById(R.id.dd);
        viewPager.addOnPageChangeListener(this);
        // The pages are built up front at indices 0 to 2; adding one here also grows the
        // indicator, because its count is taken from this list.
        fragments = new ArrayList<>();
        fragments.add(GuidePageFragment.newInstance(0, pageType));
        fragments.add(GuidePageFragment.newInstance(1, pageType));
        fragments.add(GuidePageFragment.newInstance(2, pageType));

        FragmentListAdapter fragmentListAdapter = new FragmentListAdapter(
                getSupportFragmentManager(), fragments);
        viewPager.setAdapter(fragmentListAdapter);

        indicator.setIndicatorCount(fragments.size());
    }

    @Override
    public final boolean isImmersive2() {
        return false;
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * The same rule as SplashActivity: the login page is shown only when isShowedLogin is still
     * false and no user is logged in; otherwise the main tab opens. isShowedLogin turns true once
     * LoginActivity has been opened.
     */
    public final void enterApp() {
        // Both branches finish this screen, so back does not return to the guide.
        if (!(Boolean) ManagerProvider.getPrimaryManager().isShowedLogin.value && !LoginChecker.isLoggedIn()) {
            startActivity(new Intent(activity, LoginActivity.class));
            finish();
        } else {
            startActivity(new Intent(activity, MainTabActivity.class));
            finish();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int i) {
        // Keeps the indicator in step with the pager; the scroll callbacks are empty, so the
        // indicator changes only when a page is selected.
        indicator.setCurIndicatorIndex(i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }
}
