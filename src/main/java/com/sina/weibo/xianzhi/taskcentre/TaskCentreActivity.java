/*
 * Builds the task-centre sign page URL and shows it in the browser base class. The title bar is
 * drawn over the page, and its look follows scrolling: it starts transparent with a white title,
 * fades its background in as the page scrolls, and turns dark once more than half faded.
 * onPageLoaded keeps this scroll-driven look only on the sign page. On other pages it fixes the
 * bar dark and pads the content below it. The darkStyle field remembers the current look so
 * setTitleStyle changes views only on a real switch.
 */
package com.sina.weibo.xianzhi.taskcentre;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.sdk.activity.LoginChecker;
import com.sina.weibo.xianzhi.sdk.browser.BrowserActivity;
import com.sina.weibo.xianzhi.sdk.immersive.StatusBarHelper;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;

/**
 * 任务中心主页面
 */
public class TaskCentreActivity extends BrowserActivity {
	
	/** 滑动过程中标题栏效果是否需要跟随变化 */
	private boolean autoTitleBar = true;
	/** 滑动标题背景透明变化系数 */
	private float scrollAlpha;
	/** 标题栏当前是否为深色 */
	private boolean darkStyle;
	
	@Override
	public final void readIntentArgs() {
		super.readIntentArgs();
		
		// url is assigned outright after super, so this value is what stays in the field; the
		// status-bar height goes to the page so it can lay itself out under the transparent bar.
		url= "https://novelty.h5.weibo.cn/task/sign?"
			+"immersiveHeight="+ScreenUtils.getStatusBarHeight(TaskCentreActivity.this.activity);
		
		// The remind time is cast to String; null or empty values add no parameter.
		String noticeTime = (String)ManagerProvider.getPrimaryManager().taskRemindTime.value;
		if (! TextUtils.isEmpty(noticeTime)) {
			url += "&noticeTime="+noticeTime;
		}
		if (! TextUtils.isEmpty(LoginChecker.imei)) {
			url += "&imei="+LoginChecker.imei;
		}
	}
	
	/**
	 * 设置沉浸式。
	 */
	@Override
	public final void applyImmersive() {
		// Starts with a non-light status bar to match the white title; setTitleStyle flips it
		// later.
		StatusBarHelper.getInstance().setLightStatusBar(TaskCentreActivity.this.activity, false);
	}
	
	@Override
	public final boolean isImmersive2() {
		return false;
	}
	
	@Override
	public final void initViews() {
		super.initViews();
		// The bar grows by the status-bar height and pads its content down, e.g. 48 px plus 24 px
		// gives 72 px, so the title sits below the status bar.
		if (StatusBarHelper.getInstance().isImmersiveSupported()) {
			int statusBarHeight = StatusBarHelper.getInstance().getStatusBarHeight(activity);
			titleBar.setPadding(0, statusBarHeight, 0, 0);
			ViewGroup.LayoutParams vlp = titleBar.getLayoutParams();
			vlp.height += statusBarHeight;
			titleBar.setLayoutParams(vlp);
		}
		titleBar.setBackBtnImageResource(R.drawable.h5);
		titleBar.setTitleTextColor(Color.WHITE);
		titleBar.setBackgroundColor(ResourceUtil.getColor2(R.color.b));
		titleBar.setTitleBarBackgroundAlpha(0);
		
		// Zero padding lets the page draw behind the transparent bar.
		contentLayout.setPadding(0, 0, 0, 0);
	}
	
	@Override
	public final void onScrollChanged(int scrollY) {
		super.onScrollChanged(scrollY);
		if (autoTitleBar) {
			int titleBarHeight = titleBar.getHeight();
			// Height is 0 before layout; this guard avoids dividing by zero.
			if (titleBarHeight!=0) {
				
				// For example, scrollY 60 over height 120 gives 0.5, which stays light because the
				// test is > 0.5. scrollY 90 gives 0.75, which is dark. Anything past the height is
				// capped at 1.
				scrollAlpha = (float)scrollY/(float)titleBarHeight;
				if (scrollAlpha>1) {
					scrollAlpha = 1;
				}
				setTitleStyle(scrollAlpha>0.5f);
				titleBar.setTitleBarBackgroundAlpha(scrollAlpha);
			}
		}
	}
	
	@Override
	public final void onPageLoaded(String url) {
		super.onPageLoaded(url);
		if (! TextUtils.isEmpty(url)) {
			// Prefix match against the URL built in readIntentArgs, so reloads of the sign page
			// match whatever parameters follow.
			if (url.startsWith("https://novelty.h5.weibo.cn/task/sign?immersiveHeight=")) {
				autoTitleBar = true;
				// Restores the look from the last scroll, because the other branch forces it dark.
				setTitleStyle(scrollAlpha>0.5f);
				contentLayout.setPadding(0, 0, 0, 0);
			} else {
				autoTitleBar = false;
				int titleBarHeight = titleBar.getHeight();
				contentLayout.setPadding(0, titleBarHeight, 0, 0);
				
				setTitleStyle(true);
			}
		}
	}
	
	/**
	 * 设置标题样式
	 * @param darkStyle true-深色；false-浅色
	 */
	private void setTitleStyle(boolean darkStyle) {
		// The field starts false, matching initViews' white setup, so repeated calls with the same
		// value do nothing.
		if (this.darkStyle != darkStyle) {
			if (darkStyle) {
				titleBar.setBackBtnImageResource(R.drawable.h4);
				titleBar.setTitleTextColor(Color.BLACK);
			} else {
				titleBar.setBackBtnImageResource(R.drawable.h5);
				titleBar.setTitleTextColor(Color.WHITE);
			}
			titleBar.showOrHideDivider(darkStyle);
			StatusBarHelper.getInstance().setLightStatusBar(activity, darkStyle);
			this.darkStyle = darkStyle;
		}
	}
}
