/*
 * Builds and drives the logged-in user's profile screen: a scrolling page with a header, title
 * bar, user info, unread counts, a sign-in button and entries that open sub-pages.
 * createContentView wires the views and registers with EventBus, and onDestroy unregisters it.
 * User data arrives through EventBus events and is applied by bindUserInfo, which also keeps the
 * user object that avatar and name clicks read later. Taps go through onClick, and most of them
 * reach openPage, which may ask the user to log in before showing a page. Scrolling shifts the
 * header and fades in the title bar, while updateSignStatus runs again on resume and on
 * re-registration to refresh the sign-in state from the server.
 */
package com.sina.weibo.xianzhi.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.api.UserInitStatusRequest;
import com.sina.weibo.xianzhi.login.dialog.LoginChoiceDialog;
import com.sina.weibo.xianzhi.mainfeed.topic.TopicDetailActivity;
import com.sina.weibo.xianzhi.model2.ContextInitializer;
import com.sina.weibo.xianzhi.model2.ShareParams;
import com.sina.weibo.xianzhi.profile.model.SignStatusInfo;
import com.sina.weibo.xianzhi.sdk.activity.LoginChecker;
import com.sina.weibo.xianzhi.event.UserInfoEvent;
import com.sina.weibo.xianzhi.sdk.manager.ImageManager;
import com.sina.weibo.xianzhi.sdk.immersive.StatusBarHelper;
import com.sina.weibo.xianzhi.sdk.model.WeiboUserInfo;
import com.sina.weibo.xianzhi.sdk.network.callbacks.SuccessListener;
import com.sina.weibo.xianzhi.sdk.util.ActivityUtils;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.sdk.util.UrlUtil;
import com.sina.weibo.xianzhi.sdk.widget.dialog.ShareDialog;
import com.sina.weibo.xianzhi.sdk.widget.roundimage.RoundedImageView;
import com.sina.weibo.xianzhi.sdk.widget.title.GeneralTitleView;
import com.sina.weibo.xianzhi.sdk.sso.LoginRequester;
import com.sina.weibo.xianzhi.taskcentre.TaskCentreActivity;
import com.sina.weibo.xianzhi.view.widget.BounceScrollView;

import org.json.JSONObject;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class MyProfileFragment extends ProfileBaseActivity implements
		View.OnClickListener,
		NestedScrollView.OnScrollChangeListener
{

	private static final float titleBarHeight = ScreenUtils.dpToPx(66);
	private BounceScrollView scrollView;
	private GeneralTitleView titleView;

	private RelativeLayout headerLayout;
	/**
	 * Set only by bindUserInfo, and null while logged out; onClick reads its H5 URL when the
	 * avatar or name is tapped.
	 */
	private WeiboUserInfo userInfo;

	private TextView nameText;
	private RoundedImageView avatarView;

	private TextView followText;
	private TextView praiseText;
	private TextView createText;
	private RelativeLayout noticeLayout;

	private TextView topicText;
	private TextView helpText;
	private TextView fansCountText;
	private TextView followCountText;

	private TextView bioText;

    TextView signButton;
    TextView signDescText;

	/**
	 * The Bundle is empty, so no arguments are passed.
	 */
	public static MyProfileFragment newInstance()
	{
		Bundle bundle = new Bundle();
		MyProfileFragment fragment = new MyProfileFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

    private View rootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fetching runs only for a logged-in user; the user fields on screen are filled only by
        // the UserInfoEvent handler further down.
        if (LoginChecker.isLoggedIn()){
            new LoginRequester(activity, false).fetchUserInfo();
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This is paired with the unregister in onDestroy. EventBus rejects a second registration
        // of the same subscriber, so this must not run again before then.
        EventBus.getDefault().register(this);
        rootView = inflater.inflate(R.layout.d2, container, false);
        titleView = (GeneralTitleView)rootView.findViewById(R.id.jw);
        titleView.setTitleName(getString(R.string.gh));
        // The title starts fully transparent so that it is invisible at scroll position zero;
        // onScrollChange fades it in later.
        titleView.setTitleViewAlpha(0f);
        titleView.getIvBack().setVisibility(View.GONE);
        titleView.setOnTitleRightViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The settings page is opened without a login check, unlike the list pages in
                // onClick.
                openPage("setting", false);
            }
        });


        scrollView = (BounceScrollView) rootView.findViewById(R.id.ju);
        scrollView.setOnScrollChangeListener(this);

        headerLayout = (RelativeLayout) rootView.findViewById(R.id.ge);
        ViewGroup.LayoutParams layoutParams = headerLayout.getLayoutParams();

        StatusBarHelper.getInstance();
        // The header is 20dp taller when immersive mode is supported, which leaves room for the
        // status bar drawn over it.
        layoutParams.height = StatusBarHelper.isImmersiveSupported() ? ScreenUtils.dpToPx(167) : ScreenUtils.dpToPx(147);
        headerLayout.setLayoutParams(layoutParams);

        nameText = (TextView) rootView.findViewById(R.id.rg);
        avatarView = (RoundedImageView) rootView.findViewById(R.id.ff);
        followText = (TextView) rootView.findViewById(R.id.rb);
        praiseText = (TextView) rootView.findViewById(R.id.rh);
        createText = (TextView) rootView.findViewById(R.id.rc);
        noticeLayout = (RelativeLayout) rootView.findViewById(R.id.gf);

        topicText = (TextView) rootView.findViewById(R.id.ra);
        fansCountText = (TextView) rootView.findViewById(R.id.r1);
        followCountText = (TextView) rootView.findViewById(R.id.qx);
        helpText = (TextView) rootView.findViewById(R.id.rd);

        signButton = (TextView) rootView.findViewById(R.id.re);
        signDescText = (TextView) rootView.findViewById(R.id.rf);

        bioText = (TextView) rootView.findViewById(R.id.r_);

        nameText.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        followText.setOnClickListener(this);
        praiseText.setOnClickListener(this);
        createText.setOnClickListener(this);
        noticeLayout.setOnClickListener(this);
        topicText.setOnClickListener(this);
        helpText.setOnClickListener(this);
        signButton.setOnClickListener(this);
        rootView.findViewById(R.id.jx).setOnClickListener(this);

        // The sign-in views are set here, before the first resume, so that they match the
        // server-side flag right away.
        updateSignStatus();
        return rootView;
    }

    @Override
    public void onViewStateRestored(Bundle outState) {
        super.onViewStateRestored(outState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateNotification(ShareParams shareParams) {
        // Each view and the event are checked, so an event that arrives before the views exist, or
        // with no payload, changes nothing.
        if (followCountText != null && fansCountText != null && shareParams != null) {
            // The event fields are reused as two count strings: title fills the follow count and
            // url fills the fan count.
            followCountText.setText(shareParams.title);
            fansCountText.setText(shareParams.url);
        }
    }

    @Override
    public void applyImmersivePadding(View inset) {
        android.widget.RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        // The title bar is pushed below the status bar in two steps: the status bar height becomes
        // top padding and is also added to the bar's height. For example, a 150px bar with a 72px
        // status bar becomes 222px tall, and the content keeps its 150px.
        int h = ScreenUtils.getStatusBarHeight(activity);
        titleView.setPadding(0,h,0,0);
        titleParams.height = titleView.getLayoutParams().height + h;
        titleView.setLayoutParams(titleParams);
    }

    @Override
    public void onResume() {
        super.onResume();

        LoginChecker.isLoggedIn();

        // Real counts are shown only when the unread manager reports unread data; otherwise a
        // placeholder string goes in the fan count and the follow count is cleared.
        if (UnreadCountManager.getInstance().hasUnread()) {
            fansCountText.setText(UnreadCountManager.getInstance().unreadInfo.fansCount);
            followCountText.setText(UnreadCountManager.getInstance().unreadInfo.followCount);
        } else {
            fansCountText.setText(ResourceUtil.getString2(R.string.en));
            followCountText.setText("");
        }

        // The sign-in status is requested again on each resume, so a sign-in made on another
        // screen shows up here.
        updateSignStatus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the register call in createContentView.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
	public void onClick(View v)
	{
		String url = null;
		// Every case that sets url leaves this as true, so every list page opened from here needs
		// a login.
		boolean needCheckLogin = true;

		switch (v.getId())
		{
		case R.id.ff:
		case R.id.rg:
			// A logged-out user gets the login dialog with no follow-up action; a logged-in user
			// with no bound info, or an empty H5 URL, gets no response to the tap.
			if (!LoginChecker.isLoggedIn())
			{
                LoginChoiceDialog.showWithListener(activity, null);
			}
			else
			{
				if(this.userInfo != null)
				{
					 String h5Url = this.userInfo.getH5Url();
					 if (!TextUtils.isEmpty(h5Url))
					 {
                         UrlUtil.openUrl(activity, h5Url, 0);
					 }
				}

			}
			break;

		case R.id.rc:
			needCheckLogin = true;
			url = "createlist";
			break;

		case R.id.rh:
			needCheckLogin = true;
			url = "praiselist";
			break;

		case R.id.rb:
			needCheckLogin = true;
			url = "myfollowlist";
			break;

		case R.id.gf:
			needCheckLogin = true;
			url = "mynoticelist";
			break;

		case R.id.ra:
			TopicDetailActivity.start(activity);
			break;

		case R.id.rd:
            // Opens a share dialog for a fixed H5 address rather than a page in the app.
            ShareDialog mdialog = ShareDialog.createWithUrl(activity,"http://app.example/h5/xz");
            mdialog.show();
			break;

        case R.id.re:
            // A logged-out user is sent to the login dialog; a logged-in user goes to the task
            // centre, with a title passed as the extra_title extra.
            if (!LoginChecker.isLoggedIn()) {
                LoginChoiceDialog.show2(activity);
            } else {
                Intent intent = new Intent(activity, TaskCentreActivity.class);
                intent.putExtra("extra_title", ResourceUtil.getString2(R.string.hx));
                ActivityUtils.startActivityWithInAnim(activity, intent);
            }

            break;
		}

		// Cases that act directly, such as topic, share and sign, leave url null, so they skip
		// openPage.
		if (!TextUtils.isEmpty(url))
		{
			openPage(url,needCheckLogin);
		}

	}

    @Override
    public void onScrollChange(NestedScrollView v, int x, int y, int oldX, int oldY) {
        new StringBuilder().append(scrollView.getScrollY() / titleBarHeight).append(" scroll view y is ").append(scrollView.getScrollY());
        // The header moves up by exactly the scroll distance, so it scrolls with the content even
        // though it is positioned on its own.
        headerLayout.setY(-scrollView.getScrollY());

        // The title fades in over the name's height plus 25dp. For example, with a 60px name and
        // 25dp equal to 75px, fadeDistance is 135px, so a scroll of 54px gives alpha 0.4, and any
        // scroll of 135px or more gives full opacity.
        float fadeDistance = nameText.getHeight() + ScreenUtils.dpToPx(25);
        float scrollY = scrollView.getScrollY();
        if (scrollView.getScrollY() > 0 ) {
            float alpha = scrollY / fadeDistance;
            if (alpha > 1.0f) {
                alpha = 1.0f;
            }
            titleView.setTitleViewAlpha(alpha);
            titleView.setBackgroundColor(ResourceUtil.getColor2(R.color.en));
            titleView.setTitleBarBackgroundAlpha(alpha);

        } else {
            // At zero scroll, or at a negative scroll from the bounce overscroll, both title and
            // background are reset to fully transparent.
            titleView.setTitleViewAlpha(0f);
            titleView.setTitleBarBackgroundAlpha(0f);
        }

    }

	/**
	 * No thread mode is set, so EventBus delivers this on the thread that posted the event.
	 */
	@Subscribe
	public void handleLoadUserInfoSuccessEvent(UserInfoEvent event) {
        bindUserInfo(event.user, true);
	}

    @Subscribe
    public void handleLogoutEvent(ContextInitializer event) {
        bindUserInfo((WeiboUserInfo) null, false);
    }

	@Override
    public void registerEventBus() {
        super.registerEventBus();
        // This runs only while the screen is attached to its activity, since it touches views and
        // resources.
        if (activity != null && isAdded()) {
            updateSignStatus();
            if (scrollView != null) {
                scrollView.setScrollY(0);
            }
            // The counts are blanked until the unread refresh below supplies new values.
            fansCountText.setText("");
            followCountText.setText("");

            UnreadCountManager.getInstance().refresh(false);
        }
    }

    @Override
    public void unregisterEventBus() {
        super.unregisterEventBus();

    }

    @Override
    public void refreshData() {
        if (scrollView != null) {
            scrollView.setScrollY(0);
        }
    }

    private void bindUserInfo(WeiboUserInfo user, boolean initDataAndView) {
        // The user is applied only when both the flag is set and a user is given; any other
        // combination shows the logged-out state.
        if (initDataAndView && user != null) {
            ImageManager.getInstance().loadWithPlaceholders(activity, user.avatarHd, avatarView);
            nameText.setText(user.screenName);
            // The bio is set here but is not cleared in the logged-out branch below.
            bioText.setText(user.description);
            this.userInfo = user;
        } else {
            avatarView.setImageDrawable(ResourceUtil.getDrawable2(R.drawable.g9));
            // The logged-out label means "tap to log in".
            nameText.setText("点击登录");
            this.userInfo = null;
        }
    }

	private void openPage(final String page, boolean needCheckLogin)
	{
        // When a login is needed and missing, the page is shown only from the dialog's success
        // callback, so a cancelled login opens nothing.
        if (needCheckLogin && !LoginChecker.isLoggedIn()) {

            LoginChoiceDialog.showWithListener(activity, new LoginChoiceDialog.SuccessListener() {
                @Override
                public void onSuccess() {
                    showFragment(page);
                }
            });

		} else {
            showFragment(page);
		}
	}

    private void updateSignStatus () {
        // The flag decides whether the sign-in button and its caption take the place of the bio.
        if ((Boolean)ManagerProvider.getPrimaryManager().shouldShowSignBtn.value) {
            signButton.setVisibility(View.VISIBLE);
            signDescText.setVisibility(View.VISIBLE);
            bioText.setVisibility(View.GONE);
            // The request is sent each time this runs while the flag is on, which includes view
            // creation, each resume and each re-registration.
            UserInitStatusRequest request = new UserInitStatusRequest();
            request.execute(new SuccessListener() {
                @Override
                public void onSuccess(Object result) {
                    JSONObject jsonObject = (JSONObject) result;
                    if (jsonObject != null) {
                        // The reply is read as data.signin; if any level is missing, the button
                        // keeps its current look and text.
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data != null) {
                            JSONObject signData = data.optJSONObject("signin");
                            if (signData != null) {
                                SignStatusInfo signStatusInfo = SignStatusInfo.parse(signData);
                                if (signStatusInfo.isSingned) {
                                    signButton.setBackground(ResourceUtil.getDrawable2(R.drawable.i9));
                                    // "已签到" means "signed in" and "签到" means "sign in"; each label
                                    // comes with its own background drawable.
                                    signButton.setText("已签到");
                                } else {
                                    signButton.setBackground(ResourceUtil.getDrawable2(R.drawable.g_));
                                    signButton.setText("签到");
                                }

                                signDescText.setText(signStatusInfo.text);
                            }
                        }

                    }
                }
            },null);
        } else {
            // With the flag off, only the bio shows and no request is sent.
            signButton.setVisibility(View.GONE);
            signDescText.setVisibility(View.GONE);
            bioText.setVisibility(View.VISIBLE);
        }
    }

}
