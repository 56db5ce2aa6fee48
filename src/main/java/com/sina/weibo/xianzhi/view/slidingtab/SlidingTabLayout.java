/*
 * Turns a ViewPager's pages into a horizontally scrolling row of tappable titles, held in a single
 * SlidingTabStrip child that draws the moving indicator. setViewPager installs an internal
 * page-change listener and builds one tab per adapter page. While the pager scrolls, that listener
 * passes position and offset to the strip, scales and colour-blends the two neighbouring tabs
 * between the unselected and selected looks, and recentres the row once a page settles.
 * lastPosition is shared by tab building and the listener so the previously selected tab can be
 * reset. Padding and custom-layout settings only take effect the next time tabs are built, by
 * setViewPager or notifyDataSetChanged.
 */
package com.sina.weibo.xianzhi.view.slidingtab;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.ResourceAttrs;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;

public class SlidingTabLayout extends HorizontalScrollView {

    private static final int TAB_VIEW_PADDING_DIPS = 10;
    /**
     * Both sizes are in pixels, and their ratio is the selected scale: 24dp / 18dp gives 1.333 at
     * any density.
     */
    private static final int TAB_VIEW_TEXT_UNSELECTED_SIZE = ScreenUtils.dpToPx(18.0f);
    private static final int TAB_VIEW_TEXT_SELECTED_SIZE = ScreenUtils.dpToPx(24.0f);
    public static final int TAB_VIEW_TEXT_SELECTED_COLOR = ResourceUtil.getColor2(R.color.ex);
    public static final int TAB_VIEW_TEXT_UNSELECTED_COLOR = ResourceUtil.getColor2(R.color.ey);
    public static final String TAG = "SlidingTabLayout";
    private final SlidingTabStrip mTabStrip;
    private int mTabViewLayoutId;
    private int mTabViewTextViewId;
    private int mTitleOffset;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;
    private int tabPadding;
    private int firstTabPadding;
    private ListRefreshCallback listRefreshImpl;

    /**
     * The text itself is always set at unselectFontSize; the selected look comes from scaling the
     * view by selectFontSize / unselectFontSize, not from changing the text size.
     */
    private int unselectFontSize = TAB_VIEW_TEXT_UNSELECTED_SIZE;
    private int selectFontSize = TAB_VIEW_TEXT_SELECTED_SIZE;
    private boolean showIndicator = true;

    /**
     * Index of the tab that currently has the selected scale and colour, so it can be reset when
     * another page settles.
     */
    private int lastPosition;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Styleable indices 2, 1 and 0 are read as the unselected size, the selected size and the
        // indicator flag; absent attributes keep the defaults.
        TypedArray ta = context.obtainStyledAttributes(attrs, ResourceAttrs.Styleable.SlidingTabLayout);
        if (ta != null) {
            unselectFontSize = ta.getDimensionPixelSize(2, TAB_VIEW_TEXT_UNSELECTED_SIZE);
            selectFontSize = ta.getDimensionPixelSize(1, TAB_VIEW_TEXT_SELECTED_SIZE);
            showIndicator = ta.getBoolean(0, true);
            ta.recycle();
        }

        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        // Stored in dp; createDefaultTabView multiplies by density, so 10 at density 3 gives 30
        // px.
        tabPadding = TAB_VIEW_PADDING_DIPS;

        mTabStrip = new SlidingTabStrip(context, showIndicator);
        // A HorizontalScrollView accepts only one child, so the strip must be its sole child and
        // every tab goes into the strip.
        removeAllViews();
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setTabPadding(int padding) {
        tabPadding = padding;
    }

    public void setFirstTabPadding(int padding) {
        firstTabPadding = padding;
    }

    /**
     * Returns null for an out-of-range position; with a custom layout, the result is whatever view
     * carries mTabViewTextViewId.
     */
    public TextView getTabTitleViewAt(int position) {
        if (position >= 0 && position < mTabStrip.getChildCount()) {
            View view = mTabStrip.getChildAt(position);

            if (mTabViewLayoutId != 0) {
                // Custom tab layouts hold the title in a child view
                return (TextView) view.findViewById(mTabViewTextViewId);
            }

            return (TextView) view;
        }
        return null;
    }

    /**
     * Does no bounds check, so callers must pass a valid child index; plain TextView tabs are
     * returned directly.
     */
    private TextView tabTitleAt(int position) {
        View view = mTabStrip.getChildAt(position);
        if (view instanceof TextView) {
            return (TextView) view;
        }
        return (TextView) view.findViewById(mTabViewTextViewId);
    }

	public void setCustomTabColorizer(TabColorizer tabColorizer) {
		mTabStrip.setCustomTabColorizer(tabColorizer);
	}

	public void setSelectedIndicatorColors(int... colors) {
		mTabStrip.setSelectedIndicatorColors(colors);
	}

	public void setDividerColors(int... colors) {
		mTabStrip.setDividerColors(colors);
	}

    /**
     * This listener receives forwarded callbacks, because setViewPager replaces the pager's own
     * listener with the internal one.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    /**
     * Clearing the strip first keeps a repeated call from appending a second set of tabs.
     */
    public void setViewPager(ViewPager viewPager) {
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.setOnPageChangeListener(new PageChangeListener());

            populateTabStrip();
        }
    }

    public void setListRefreshCallback(ListRefreshCallback callback) {
        listRefreshImpl = callback;
    }

	public void setUICode(String uicode) {
	}

	/**
	 * Only the first tab can take firstTabPadding, and only on its left side: with tabPadding 10,
	 * firstTabPadding 16 and density 2, tab 0 gets 32/20 px and the others 20/20 px.
	 */
	protected TextView createDefaultTabView(Context context, int position) {
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.TOP);
		textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, unselectFontSize);
		if (Build.VERSION.SDK_INT >= 14) {
			// Enable all-caps on ICS or newer
			textView.setAllCaps(true);
		}
		int padding = (int) (tabPadding * getResources().getDisplayMetrics().density);
		if (0 == position && firstTabPadding > 0) {
            padding = (int) (firstTabPadding * getResources().getDisplayMetrics().density);
            textView.setPadding(padding, 0, (int) (tabPadding * getResources().getDisplayMetrics().density), 0);
        } else {
            textView.setPadding(padding, 0, padding, 0);
        }
        return textView;
    }

    /**
     * Requires a pager with an adapter; every tab starts unselected, and then the current page's
     * tab is given the selected look.
     */
    private void populateTabStrip() {
        final PagerAdapter adapter = mViewPager.getAdapter();
        final OnClickListener tabClickListener = new TabClickListener();

        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = null;
            TextView tabTitleView = null;

            if (mTabViewLayoutId != 0) {
                // If there is a custom tab view layout id set, try and inflate it
                tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip,
                        false);
                // If the custom layout lacks that id, the tab view itself is used as the title
                // when it is a TextView.
                tabTitleView = (TextView) tabView.findViewById(mTabViewTextViewId);
            }

            if (tabView == null) {
                tabView = createDefaultTabView(getContext(), i);
            }

            if (tabTitleView == null && TextView.class.isInstance(tabView)) {
                tabTitleView = (TextView) tabView;
            }
            tabTitleView.setTextColor(TAB_VIEW_TEXT_UNSELECTED_COLOR);

            String title = "";
            CharSequence pageTitle = adapter.getPageTitle(i);
            if (TextUtils.isEmpty(pageTitle)) {
                title = "";
            } else {
                title = pageTitle.toString();
            }
            // Titles over 7 characters keep 6 and gain "...": an 8-character title becomes 9
            // characters, while a 7-character one stays whole.
            if (title.length() > 7) {
                title = title.substring(0, 6) + "...";
            }
            tabTitleView.setText(title);

            tabView.setOnClickListener(tabClickListener);

            LinearLayout.LayoutParams lp_tab = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp_tab.gravity = Gravity.CENTER_VERTICAL;
            mTabStrip.addView(tabView, lp_tab);
        }

        // The selected scale and colour are applied here only when the tab view is itself a
        // TextView, so custom-layout tabs first get them when the pager reports a settled scroll.
        int currentPage = mViewPager.getCurrentItem();
        lastPosition = currentPage;
        View tabStrip = mTabStrip.getChildAt(currentPage);
        if (tabStrip != null && tabStrip instanceof TextView) {
            ((TextView) tabStrip).setScaleX((float)selectFontSize / unselectFontSize);
            ((TextView) tabStrip).setScaleY((float)selectFontSize / unselectFontSize);
            ((TextView) tabStrip).setTextColor(TAB_VIEW_TEXT_SELECTED_COLOR);
        }
    }

    /**
     * Runs the adapter's notifyDataSetChanged() and then rebuilds every tab. A ViewPager must already be set.
     */
    public void notifyDataSetChanged() {
        // The adapter is notified before rebuilding, so getCount and getPageTitle reflect the new
        // data.
        mViewPager.getAdapter().notifyDataSetChanged();
        mTabStrip.removeAllViews();
        populateTabStrip();
    }

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mViewPager != null) {
			scrollToTab(mViewPager.getCurrentItem());
		}
		// Posted so that it runs after layout has given widths: a 1080 px bar with a 200 px first
		// tab gives 540 - 100 = 440.
		post(new Runnable() {
			@Override
			public void run() {
				View tabStrip = mTabStrip.getChildAt(0);
				int minus = 0;
				if (tabStrip != null) {
					minus = tabStrip.getWidth() / 2;
				}
				mTitleOffset = SlidingTabLayout.this.getWidth() / 2
						- minus;
				new StringBuilder("mTitleOffset:getWidth()").append(mTitleOffset);
			}
		});
	}

	/**
	 * Centres the tab against the screen width minus this view's right margin: a tab at left 600
	 * and 200 wide, on a 1080 px screen with a 80 px margin, gives 700 - 500 = 200.
	 */
	private void scrollToTab(int tabIndex) {
		final int childCount = mTabStrip.getChildCount();
		if (childCount == 0 || tabIndex < 0 || tabIndex >= childCount) {
			return;
		}
		View selectedChild = mTabStrip.getChildAt(tabIndex);
		// The cast requires this view to sit in a RelativeLayout parent; any other parent throws
		// ClassCastException.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) SlidingTabLayout.this.getLayoutParams();
		if (selectedChild != null) {
			int left = selectedChild.getLeft();
			int scrollX = left + selectedChild.getWidth() / 2
					- (ScreenUtils.getScreenWidth(getContext()) - layoutParams.rightMargin) / 2;
			smoothScrollTo(scrollX, 0);
		}
	}

    public interface TabColorizer {

        int getIndicatorColor(int position);
    }

    private final class TabClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Matches the clicked view by identity. Tapping the current tab calls the refresh
            // callback when one is set; otherwise the pager jumps, animated only to an adjacent
            // page.
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                if (v == mTabStrip.getChildAt(i)) {
                    if (mViewPager.getCurrentItem() == i && listRefreshImpl != null) {
                        listRefreshImpl.onRefresh();
                    } else {
                        mViewPager.setCurrentItem(i, Math.abs(mViewPager.getCurrentItem() - i) == 1);
                    }
                }
            }
        }
    }

    private final class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int i, float v, int i1) {
            // i is the left page of the pair on screen and v, from 0 to 1, is how far the pager
            // has moved towards i + 1.
            int tabStripChildCount = mTabStrip.getChildCount();
            if ((tabStripChildCount == 0) || (i < 0) || (i >= tabStripChildCount)) {
                return;
            }
            new StringBuilder("onPageScrolled position:").append(i).append("|positionOffset" + v);
            mTabStrip.onViewPagerPageChanged(i, v);

            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(i, v, i1);
            }

            // Mid-scroll, the two tabs trade look linearly: with the default ratio deta is 0.333,
            // so at v = 0.25 tab i scales to 1.25 and tab i + 1 to 1.083. blendColors gives v's
            // weight to its first colour, so tab i is then three quarters of the way to the
            // selected colour.
            if (v > 0) {
                float deta = (float) selectFontSize / unselectFontSize - 1.0f;
                mTabStrip.getChildAt(i).setScaleX(1 + deta * (1 - v));
                mTabStrip.getChildAt(i).setScaleY(1 + deta * (1 - v));
                tabTitleAt(i).setTextColor(SlidingTabStrip.blendColors(TAB_VIEW_TEXT_UNSELECTED_COLOR, TAB_VIEW_TEXT_SELECTED_COLOR, v));

                mTabStrip.getChildAt(i + 1).setScaleX(1 + deta * v);
                mTabStrip.getChildAt(i + 1).setScaleY(1 + deta * v);
                tabTitleAt(i + 1).setTextColor(SlidingTabStrip.blendColors(TAB_VIEW_TEXT_SELECTED_COLOR, TAB_VIEW_TEXT_UNSELECTED_COLOR, v));
            } else {
                // The page has settled: tab i takes the full selected look, and the tab last
                // marked selected is reset. lastPosition starts at 0, matching a pager that opens
                // on page 0. Scale applies to the tab view, colour to its title.
                final View selectedTab = mTabStrip.getChildAt(i);
                tabTitleAt(i).setTextColor(TAB_VIEW_TEXT_SELECTED_COLOR);
                selectedTab.setScaleX((float)selectFontSize / unselectFontSize);
                selectedTab.setScaleY((float)selectFontSize / unselectFontSize);

                if (lastPosition != i) {
                    final View lastSelectedTab = mTabStrip.getChildAt(lastPosition);
                    tabTitleAt(lastPosition).setTextColor(TAB_VIEW_TEXT_UNSELECTED_COLOR);
                    lastSelectedTab.setScaleX(1);
                    lastSelectedTab.setScaleY(1);
                    lastPosition = i;
                }
            }
            // The row is recentred only when the pager rests exactly on a page, not on every
            // scroll frame.
            if (v == 0) {
                scrollToTab(i);
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
            // Scroll-state and selection events are only forwarded; all visual updates happen in
            // onPageScrolled.
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(i);
            }
        }

        @Override
        public void onPageSelected(int i) {
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(i);
            }
        }
    }

	/**
	 * Goes through the same click listener as a tap, so tapping the current position triggers a
	 * refresh instead of a page change, and the row is recentred at once.
	 */
	public void performItemClick(int position) {
		View view = mTabStrip.getChildAt(position);
		if(null != view) {
			view.performClick();
			scrollToTab(position);
		}
	}

	/**
	 * Called when the user taps the tab of the page already shown.
	 */
	public interface ListRefreshCallback {
		void onRefresh();
	}
}
