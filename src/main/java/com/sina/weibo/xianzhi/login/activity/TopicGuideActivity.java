/*
 * Hosts the two-page topic guide reached from a first sign-in, and opens MainTabActivity when the
 * action button is pressed. A GuidePagerAdapter supplies two TopicGuideFragment pages. The page
 * listener tracks currentPosition, swaps the two indicator drawables and dismisses the visible
 * page's tip bubble during scrolling. The CustomButton updates its state from the selected count
 * reported to it. A fragment can switch pages by sending onItemAction an ItemState with position
 * 4097 and a "select_tab_position" extra.
 */
package com.sina.weibo.xianzhi.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.base.BaseFragment;
import com.sina.weibo.xianzhi.base.ItemState;
import com.sina.weibo.xianzhi.base.MainTabActivity;
import com.sina.weibo.xianzhi.login.adapter.GuidePagerAdapter;
import com.sina.weibo.xianzhi.login.fragment.TopicGuideFragment;
import com.sina.weibo.xianzhi.login.view.CustomButton;
import com.sina.weibo.xianzhi.sdk.activity.BaseActivity;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;

import java.util.ArrayList;

public class TopicGuideActivity extends BaseActivity implements BaseFragment.OnActionListener{

    public CustomButton actionButton;
    public ViewPager viewPager;
    private GuidePagerAdapter adapter;
    /**
     * Index of the last selected page; it starts at 0 and is what getCurrentFragment looks up.
     */
    int currentPosition ;
    ImageView firstIndicator;
    ImageView secondIndicator;
    private final String tag="TopicGuideActivity";
    public int initialPosition =0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_);

     actionButton = (CustomButton)findViewById(R.id.am);
     viewPager = (ViewPager)findViewById(R.id.ug);
     firstIndicator = (ImageView)findViewById(R.id.ez);
     secondIndicator = (ImageView)findViewById(R.id.fl);

     actionButton.setOnStateChangeListener(new CustomButton.OnStateChangeListener() {
         @Override
         public void onSelectionChanged(ArrayList<String> titles, ArrayList<String> ids) {

         }

         @Override
         public void onSelectedCountChanged(int count) {
             // The button redraws its state from the number of selected items its own listener
             // reports.
             actionButton.updateState(count);
         }
     });

        actionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Stores feed position 1 before opening the main tab; LoginActivity stores 0 on
                // its way here.
                ManagerProvider.getPrimaryManager().lastMainFeedPosition.set(1).applyChanges();
                Intent intent = new Intent(TopicGuideActivity.this, MainTabActivity.class);
                startActivity(intent);
                finish();
            }
        });

     adapter = new GuidePagerAdapter (getSupportFragmentManager());
     viewPager.setAdapter(adapter);
     // currentPosition is still 0 at this point, so the pager opens on the first page.
     viewPager.setCurrentItem(currentPosition);

     viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
         @Override
         public void onPageScrolled(int i, float v, int i1) {
             // Each scroll callback dismisses the visible page's tip bubble, if that page has one.
             if (getCurrentFragment() instanceof TopicGuideFragment){
                 if (getCurrentFragment().tipBubble != null){
                     getCurrentFragment().tipBubble.dismiss();
                 }
             }
         }

         @Override
         public void onPageSelected(int position) {
             currentPosition =position;
             // Position 0 highlights the first indicator and any other position the second; with
             // two pages this covers both.
             if (position == 0){
                 firstIndicator.setImageDrawable(ResourceUtil.getDrawable2(R.drawable.b9));
                 secondIndicator.setImageDrawable(ResourceUtil.getDrawable2(R.drawable.ax));
             }else{
                 firstIndicator.setImageDrawable(ResourceUtil.getDrawable2(R.drawable.ax));
                 secondIndicator.setImageDrawable(ResourceUtil.getDrawable2(R.drawable.b9));
             }
         }

         @Override
         public void onPageScrollStateChanged(int i) {

         }
     });

    }

    public final TopicGuideFragment getCurrentFragment(){

        // instantiateItem returns the fragment the adapter already holds for currentPosition or
        // builds it through getItem; the result is null only before the adapter is set.
        return adapter != null ? (TopicGuideFragment) adapter.instantiateItem(viewPager, currentPosition):null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onItemAction(BaseFragment source, final ItemState state) {
            // Only actions whose ItemState.position is 4097 are handled; Bundle.getInt gives page
            // 0 when "select_tab_position" is absent.
            if (source != null && state.position ==4097) {
                Bundle bundle = state.extras;
                int index = bundle.getInt("select_tab_position");
                viewPager.setCurrentItem(index);
            }

    }
}
