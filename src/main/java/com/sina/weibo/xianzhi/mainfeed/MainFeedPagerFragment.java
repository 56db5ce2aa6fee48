/*
 * Hosts the main feed pager, whose pages are indexed 0 to 2 here, along with a sliding tab strip
 * and a search button. currentPage is the shared state. It starts from the saved position passed
 * in through arguments, changes when a page is selected or a deep-link query arrives, and is
 * written back in onPause so newInstance can restore it. The child for currentPage is looked up
 * through the adapter's page cache, and refresh, visibility and page-name requests are forwarded
 * to it. Each page selection sends an ItemState to the action listener.
 */
package com.sina.weibo.xianzhi.mainfeed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.base.AutoPlayFeedFragment;
import com.sina.weibo.xianzhi.base.BaseFragment;
import com.sina.weibo.xianzhi.base.ItemState;
import com.sina.weibo.xianzhi.sdk.manager.ImageManager;
import com.sina.weibo.xianzhi.sdk.util.ActivityUtils;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;
import com.sina.weibo.xianzhi.sdk.util.PushPermissionHelper;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.search.SearchActivity;
import com.sina.weibo.xianzhi.video.VideoPlayManager;
import com.sina.weibo.xianzhi.view.slidingtab.SlidingTabLayout;
import com.sina.weibo.xianzhi.view.widget.BubbleDialog;

public final class MainFeedPagerFragment extends BaseFragment implements SlidingTabLayout.ListRefreshCallback {

    // 用于页面的显示
    private ViewPager viewPager;
    /**
     * Stays null until onViewCreated, so getCurrentFragment returns null before the view exists.
     */
    private MainFeedPagerAdapter pagerAdapter;

    /**
     * Holds the follow-guide dialog last taken from the current MainFeedFragment; it is only kept
     * so it can be dismissed.
     */
    private BubbleDialog bubbleDialog;//气泡弹窗

    // 页签
    private SlidingTabLayout tabLayout;
    // 搜索
    public ImageView searchButton;

    // 记录最后显示的页面
    private int currentPage = 1;

    // fragment是否可见
    private boolean isVisible;

    /**
     * Uses the adapter's cached page for currentPage rather than asking the pager, so the result
     * follows currentPage even right after handleIntent has changed it.
     */
    public final AutoPlayFeedFragment getCurrentFragment() {
        return pagerAdapter != null ? pagerAdapter.instantiateCachedPage(viewPager, currentPage) : null;
    }

    /**
     * Stores the last saved position under "position", which onAttach copies into currentPage.
     */
    public static MainFeedPagerFragment newInstance() {
        Bundle arguments = new Bundle();
        arguments.putInt("position", (Integer) ManagerProvider.getPrimaryManager().lastMainFeedPosition.value);
        MainFeedPagerFragment fragment = new MainFeedPagerFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle arguments = getArguments();
        // When there are no arguments the default page 1 stays. A Bundle that lacks "position"
        // returns 0 from getInt.
        if (arguments != null)
            currentPage = arguments.getInt("position");
    }

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(activity, R.layout.cx, null);
    }

    @Override
    public final void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        // 新建并初始化页面适配器
        viewPager = (ViewPager) findViewSafely(rootView, R.id.ie);
        pagerAdapter = new MainFeedPagerAdapter(getChildFragmentManager());
        // With a limit of 2, pages up to two positions from the current one stay alive, so from
        // page 0 the page at index 2 is kept as well.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        // The listener is added after this call, so selecting the restored page here does not
        // trigger onPageSelected.
        viewPager.setCurrentItem(currentPage);

        // Whenever the pager scrolls, any follow-guide bubble shown over an empty MainFeedFragment
        // list is dismissed.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (getCurrentFragment() instanceof MainFeedFragment) {
                    if (((MainFeedFragment) getCurrentFragment()).isListEmpty()) {
                        bubbleDialog = ((MainFeedFragment) getCurrentFragment()).followGuideDialog;
                        if (bubbleDialog != null) {
                            bubbleDialog.dismiss();
                        }
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Must be updated first, because getCurrentFragment in the condition below reads
                // currentPage.
                currentPage = position;
                // 告知播放状态
                ItemState state = new ItemState();
                // Pages 0 and 2 always get 4100. Page 1 gets 4100 only while its scrollOffset is
                // under twice the content height, and 4099 otherwise. Example: with a content
                // height of 1000 px, an offset of 1500 gives 4100 and an offset of 2500 gives
                // 4099.
                if (position == 0 || position == 2 || (position == 1 && ((MainFeedFragment) getCurrentFragment()).scrollOffset < ScreenUtils.getContentHeight(activity) * 2)) {
                    state.position = 4100;
                } else {
                    state.position = 4099;
                }
                // The state is reported with this pager fragment as its source.
                actionListener.onItemAction(MainFeedPagerFragment.this, state);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (getCurrentFragment() instanceof MainFeedFragment) {
                    if (((MainFeedFragment) getCurrentFragment()).isListEmpty()) {
                        bubbleDialog = ((MainFeedFragment) getCurrentFragment()).followGuideDialog;
                        if (bubbleDialog != null) {
                            bubbleDialog.dismiss();
                        }
                    }
                }
            }
        });

        // 页签
        tabLayout = (SlidingTabLayout) findViewSafely(rootView, R.id.id);
        // The first tab gets a smaller padding than the tabs after it.
        tabLayout.setFirstTabPadding(7);
        tabLayout.setTabPadding(16);
        // Tab refresh requests from the strip reach onRefresh, which reloads the current page.
        tabLayout.setListRefreshCallback(this);
        tabLayout.setViewPager(viewPager);


        // 搜索
        searchButton = (ImageView) findViewSafely(rootView, R.id.ic);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Applies the same bubble dismissal as the pager listener before the search screen
                // opens.
                if (getCurrentFragment() instanceof MainFeedFragment) {
                    if (((MainFeedFragment) getCurrentFragment()).isListEmpty()) {
                        bubbleDialog = ((MainFeedFragment) getCurrentFragment()).followGuideDialog;
                        if (bubbleDialog != null) {
                            bubbleDialog.dismiss();
                        }
                    }
                }
                Intent intent = new Intent(activity, SearchActivity.class);
                ActivityUtils.startActivityWithInAnim(activity, intent);
            }
        });
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Posting through a new main-thread Handler runs the push permission check after onCreate
        // and the current message have finished.
        new Handler().post(new Runnable() {
            @Override
            public final void run() {
                PushPermissionHelper.checkPrimaryPrompt();
            }
        });
    }

    @Override
    public final void handleIntent(Intent intent) {
        // Only hierarchical data URIs are read, since getQueryParameter throws on opaque URIs.
        super.handleIntent(intent);
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null && uri.isHierarchical()) {
                // The values "follow", "hot" and "track", compared case-insensitively, map to
                // pages 0, 1 and 2. Any other non-empty value keeps currentPage but still
                // reselects and refreshes it. Example: ?page=HOT&cardids=x selects page 1 and
                // hands "x" to its feed before the refresh.
                String page = uri.getQueryParameter("page");
                if (!TextUtils.isEmpty(page)) {
                    if ("follow".equalsIgnoreCase(page)) {
                        // 关注
                        currentPage = 0;
                    } else if ("hot".equalsIgnoreCase(page)) {
                        // 热门
                        currentPage = 1;
                    } else if ("track".equalsIgnoreCase(page)) {
                        // 追踪
                        currentPage = 2;
                    }
                    // Before the view exists only currentPage changes, and onViewCreated later
                    // selects that page.
                    if (viewPager != null) {
                        viewPager.setCurrentItem(currentPage);
                        AutoPlayFeedFragment feedFragment = pagerAdapter.instantiateCachedPage(viewPager, currentPage);
                        // Only the track and hot pages are refreshed here; page 0 is only
                        // selected.
                        if (currentPage == 2) {
                            if (feedFragment instanceof TrackFeedFragment)
                                feedFragment.onFeedRefreshed();
                        } else if (currentPage == 1) {
                            // The card ids are set on the hot feed before onFeedRefreshed, so they
                            // are in place when the reload starts.
                            String cardIds = uri.getQueryParameter("cardids");
                            if (feedFragment instanceof MainFeedFragment) {
                                ((MainFeedFragment) feedFragment).cardIds = cardIds;
                                feedFragment.onFeedRefreshed();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void refreshData() {
        getCurrentFragment().onFeedRefreshed();
    }

    @Override
    public final void onPause() {
        // 保存当前活动的页面
        super.onPause();
        // Saving the page on pause lets the next newInstance open on the same page.
        ManagerProvider.getPrimaryManager().lastMainFeedPosition.set(currentPage).applyChanges();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void registerEventBus() {
        // Marks the pager visible, pauses shared video playback, then tells the current child it
        // is shown. The null check covers calls made before the view is built.
        isVisible = true;
        // 暂停播放
        VideoPlayManager.getInstance().pause2();

        // 通知当前的页面已显示
        AutoPlayFeedFragment currentFragment = getCurrentFragment();
        if (currentFragment != null)
            currentFragment.notifyVisible();
    }

    @Override
    public final void unregisterEventBus() {
        // The reverse of registerEventBus: it resumes playback, hides the current child and stops
        // the slideshow auto-play.
        isVisible = false;

        // 重新开始播放
        VideoPlayManager.getInstance().retryPlay();
        // 通知当前选中的页面已隐藏
        getCurrentFragment().notifyHidden();

        // 停止幻灯片的自动播放
        ImageManager.getInstance().stopAutoPlay();
    }

    @Override
    public final void onRefresh() {
        // Called by the tab strip through ListRefreshCallback and reloads the current page from
        // the top.
        getCurrentFragment().onFeedRefreshed();
    }

    @Override
    public final String getPageName() {
        // Falls back to the base page name when no child page is available yet.
        AutoPlayFeedFragment fragment = getCurrentFragment();
        return fragment != null ? fragment.getPageName() : super.getPageName();
    }
}
