/*
 * Hosts three bottom tabs (home feed, discover, profile) and swaps their fragments in the single
 * container R.id.bm. Tab selection creates each tab's root fragment lazily and caches it in
 * tabFragments. The profile tab also keeps a stack of pushed sub-pages (notice lists, settings and
 * others): showFragmentByTag pushes them, popFragment and onBackPressed unwind them, and
 * reselecting the tab clears them. currentFragment is the shared pointer that every hide/show,
 * back press, intent and touch handler reads. Startup refreshes push registration and the token
 * once a day, handles runtime permissions and starts log reporting; a FlagHolder event then drives
 * a settings request that feeds the update prompt, ads and the attendance guide.
 */
package com.sina.weibo.xianzhi.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.ad.AdManager;
import com.sina.weibo.xianzhi.api.SettingRequest;
import com.sina.weibo.xianzhi.api.UpdateRequest;
import com.sina.weibo.xianzhi.detail.view.CommentResponseBar;
import com.sina.weibo.xianzhi.discover.activity.DiscoverFragment;
import com.sina.weibo.xianzhi.login.dialog.LoginChoiceDialog;
import com.sina.weibo.xianzhi.mainfeed.MainFeedFragment;
import com.sina.weibo.xianzhi.mainfeed.MainFeedPagerFragment;
import com.sina.weibo.xianzhi.model2.FlagHolder;
import com.sina.weibo.xianzhi.model2.ShareParams;
import com.sina.weibo.xianzhi.profile.MyProfileFragment;
import com.sina.weibo.xianzhi.profile.UnreadCountManager;
import com.sina.weibo.xianzhi.profile.fragment.CommentNoticeFragment;
import com.sina.weibo.xianzhi.profile.fragment.LikeNoticeFragment;
import com.sina.weibo.xianzhi.profile.fragment.ProfileFragment;
import com.sina.weibo.xianzhi.profile.fragment.SettingsFragment;
import com.sina.weibo.xianzhi.profile.fragment.SettingsFragment2;
import com.sina.weibo.xianzhi.profile.fragment.SubjectFollowFragment;
import com.sina.weibo.xianzhi.profile.fragment.TopicFollowFragment;
import com.sina.weibo.xianzhi.profile.fragment.UserLikeFragment;
import com.sina.weibo.xianzhi.sdk.activity.BaseActivity;
import com.sina.weibo.xianzhi.sdk.activity.BaseFragment;
import com.sina.weibo.xianzhi.sdk.activity.LoginChecker;
import com.sina.weibo.xianzhi.sdk.auth.TokenRefreshListener;
import com.sina.weibo.xianzhi.sdk.actionlog.LogReporter;
import com.sina.weibo.xianzhi.sdk.actionlog.ReportTask;
import com.sina.weibo.xianzhi.sdk.network.JsonObjectRequest;
import com.sina.weibo.xianzhi.sdk.network.base.NetError;
import com.sina.weibo.xianzhi.sdk.network.base.NetParamHashMap;
import com.sina.weibo.xianzhi.sdk.network.callbacks.ErrorListener;
import com.sina.weibo.xianzhi.sdk.network.callbacks.SuccessListener;
import com.sina.weibo.xianzhi.sdk.permission.PermissionCallback;
import com.sina.weibo.xianzhi.sdk.permission.PermissionGroup;
import com.sina.weibo.xianzhi.sdk.permission.PermissionManager;
import com.sina.weibo.xianzhi.sdk.push.PushManagerHelper;
import com.sina.weibo.xianzhi.sdk.util.ActivityUtils;
import com.sina.weibo.xianzhi.sdk.util.AppInfoUtils;
import com.sina.weibo.xianzhi.sdk.util.ChannelUtils;
import com.sina.weibo.xianzhi.sdk.util.CustomToast;
import com.sina.weibo.xianzhi.sdk.util.FileUtils;
import com.sina.weibo.xianzhi.sdk.util.GeneralUtils;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.sdk.util.TimeUtils;
import com.sina.weibo.xianzhi.sdk.widget.bottombar.BottomBar;
import com.sina.weibo.xianzhi.sdk.widget.bottombar.BottomBarItem;
import com.sina.weibo.xianzhi.sdk.widget.bottombar.OnTabSelectedListener;
import com.sina.weibo.xianzhi.sdk.widget.dialog.CommonDialog;
import com.sina.weibo.xianzhi.startup.StartupPermissions;
import com.sina.weibo.xianzhi.taskcentre.TaskCentreActivity;
import com.sina.weibo.xianzhi.topic.activity.TopicCreateActivity;
import com.sina.weibo.xianzhi.topic.model.TopicUser;
import com.sina.weibo.xianzhi.utils.KeyboardUtil;
import com.sina.weibo.xianzhi.update.ApkInstallIntent;
import com.sina.weibo.xianzhi.update.DownloadNotifier;
import com.sina.weibo.xianzhi.update.DownloadService;
import com.sina.weibo.xianzhi.view.widget.BubbleDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.ParseException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Implements OnActionListener so that child fragments can ask it, through onItemAction, to switch
 * tabs, push profile sub-pages or change the home item's look.
 */
public class MainTabActivity
        extends BaseActivity
        implements com.sina.weibo.xianzhi.base.BaseFragment.OnActionListener {
    private BottomBar bottomBar;
    /**
     * Stays -1 until onTabSelected first runs. After that it holds the selected position, which
     * onBackPressed, handleIntent and markTabSpecial read to know which tab is showing.
     */
    private int currentTabPosition = -1;
    /**
     * The fragment now visible in the container. Every transaction here hides it before showing
     * another and then reassigns it, so it must stay in step with what is actually displayed.
     */
    public BaseFragment currentFragment;
    /**
     * Profile-tab sub-pages, with the visible one on top. popFragment pops it and onTabReselected
     * empties it; when it is empty, the tab's root tabFragments.get(2) is what shows.
     */
    private Stack<BaseFragment> backStack = new Stack<>();
    /**
     * Root fragment for each tab position 0 to 2, filled lazily by onTabSelected. A missing entry
     * means that tab has not been opened yet in this activity instance.
     */
    private SparseArray<com.sina.weibo.xianzhi.base.BaseFragment> tabFragments = new SparseArray<>(4);

    /**
     * Time of the last back press that only showed the exit tip; a second press within 2000 ms of
     * it exits.
     */
    private long lastBackPressTime;

    private UnreadCountManager noticeHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onUpdateBottomIcon and
        // onRequestSetting receive posted events for the activity's whole life.
        EventBus.getDefault().register(this);

        setContentView(R.layout.aa);

        bottomBar = findViewById(R.id.a8);
        bottomBar.setTextColor(R.color.f6, R.color.f7);
        BottomBarItem homeItem = new BottomBarItem(R.drawable.ib, R.drawable.ic, getString(R.string.dt));
        homeItem.specialIconRes = R.drawable.id;
        homeItem.specialTitle = ResourceUtil.getString2(R.string.du);
        homeItem.normalInAnimRes = R.anim.ah;
        homeItem.normalOutAnimRes = R.anim.ai;
        homeItem.specialInAnimRes = R.anim.ah;
        homeItem.specialOutAnimRes = R.anim.ai;
        // Items are added in order, which fixes their positions: 0 home, 1 the second item, 2
        // profile. The same positions key tabFragments and the switch statements in the tab
        // listener.
        BottomBar bar = bottomBar.addItem(homeItem)
                .addItem(new BottomBarItem(R.drawable.i_, R.drawable.ia, getString(R.string.d1)));
        BottomBarItem profileItem = new BottomBarItem(2131231048, R.drawable.ig, getString(R.string.gh));
        profileItem.specialIconRes = R.drawable.g4;
        profileItem.normalInAnimRes = R.anim.ah;
        profileItem.normalOutAnimRes = R.anim.ai;
        profileItem.specialInAnimRes = R.anim.ah;
        profileItem.specialOutAnimRes = R.anim.ai;
        bar.addItem(profileItem);
        // Set before selectTab(0) below, so the first selection reaches onTabSelected and creates
        // the home fragment.
        bottomBar.setOnTabSelectedListener(tabSelectedListener);
        bottomBar.initialise();
        // Tab fragments restored into the container are dropped, since selectTab adds new ones.
        if (savedInstanceState != null) {
            FragmentTransaction restored = getSupportFragmentManager().beginTransaction();
            removeRestoredFragments(restored, R.id.bm);
            // commitNow applies the removal synchronously, before selectTab(0) queues its own add
            // on the same container.
            restored.commitNow();
        }
        bottomBar.selectTab(0);
        // Looked up after selectTab(0), but onTabSelected only touches this view for position 2,
        // which cannot be the first selection.
        attendanceIcon = findViewById(R.id.fs);

        long now = System.currentTimeMillis();
        long time = ManagerProvider.getPrimaryManager().uploadGdidTime.value;
        // 24 * 3600 * 1000 = 86,400,000 ms, so the registration is uploaded again only when more
        // than one day has passed since the stored time. A stored value of 0 always qualifies.
        if ((now - time) > 24 * 3600 * 1000) {
            PushManagerHelper.getInstance().uploadRegistration();
        }

        long refreshTime = ManagerProvider.getSecondaryManager().updateAccessTokenTime.value;
        // Uses the same one-day window, and only for a logged-in user. With no gsid the request
        // sends the stored refresh token; otherwise it asks for a gsid refresh.
        // TokenRefreshListener handles the reply.
        if ((now - refreshTime) > 24 * 3600 * 1000 && LoginChecker.isLoggedIn()) {
            NetParamHashMap params = new NetParamHashMap();
            if (TextUtils.isEmpty(LoginChecker.gsid)) {
                params.putParam("type", "refresh_token");
                params.putParam("refresh_token", ManagerProvider.getSecondaryManager().refreshToken.value);
            } else {
                params.putParam("type", "refresh_gsid");
            }
            new JsonObjectRequest(0, "xz/user/refreshtoken", params)
                    .execute(new TokenRefreshListener(), null);
        }
        // Below Android M nothing is asked at runtime, so the FlagHolder event that
        // onRequestSetting listens for is posted at once. On M and later this method posts none.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            EventBus.getDefault().post(new FlagHolder((byte) 0));
        } else {
            StartupPermissions.SingletonHolder.getInstance();
            PermissionManager.InstanceHolder.getInstance();
            boolean permissionNeeded;
            // Permission counts as needed if either the storage group or the phone group lacks a
            // grant. The phone check runs only when storage is fully granted.
            if (PermissionManager.areAllGranted(PermissionGroup.Storage)) {
                PermissionManager.InstanceHolder.getInstance();
                permissionNeeded = !PermissionManager.areAllGranted(PermissionGroup.Phone);
            } else {
                permissionNeeded = true;
            }
            // 未请求过权限，且仍未通过
            if (permissionNeeded && !ManagerProvider.getPrimaryManager().requestPermissionDialogShowed.value) {
                // The flag is saved before the dialog shows, so a later launch skips the dialog
                // and calls requestPermissions directly, even if the button here was never tapped.
                ManagerProvider.getPrimaryManager().requestPermissionDialogShowed.set(true).applyChanges();
                View view = getLayoutInflater().inflate(R.layout.ch, null);
                final CommonDialog permissionDialog = CommonDialog.create(MainTabActivity.this.activity, view);
                // The dialog cannot be cancelled; its only exit is the button, which requests the
                // permissions and then dismisses it.
                permissionDialog.setCancelable(false);
                view.findViewById(R.id.pj).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StartupPermissions.SingletonHolder.getInstance().requestPermissions();
                        permissionDialog.dismiss();
                    }
                });
                permissionDialog.show();
            } else {
                StartupPermissions.SingletonHolder.getInstance().requestPermissions();
            }
        }
        LogReporter logReporter = LogReporter.getInstance();
        // Starts the periodic report loop only when no task exists, so a recreated activity does
        // not schedule a second chain. onDestroy clears reportTask so that the next onCreate
        // starts a new one.
        if (logReporter.reportTask == null) {
            logReporter.reportTask = new ReportTask(logReporter);
            logReporter.running = true;
            logReporter.handler.postDelayed(logReporter.reportTask, logReporter.getIntervalMillis());
        }

        // Push is initialised only when the stored push switch is on.
        if (ManagerProvider.getPrimaryManager().pushStatus.value) {
            PushManagerHelper.getInstance().initPush();
        }

        noticeHelper = UnreadCountManager.getInstance();

        // Posted rather than called directly, so the launch intent is handled after onCreate
        // returns, by which point tab 0 has been selected and currentFragment is set.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = getIntent();
                if (intent != null) {
                    handleIntent(intent);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clears any pending message before scheduling message 1 after 1000 ms, so repeated starts
        // never leave two queued. onStop clears the queue again while the activity is stopped.
        noticeHelper.handler.removeCallbacksAndMessages(null);
        noticeHelper.handler.sendEmptyMessageDelayed(1, 1000L);
    }

    @Override
    protected void onStop() {
        super.onStop();
        noticeHelper.handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        LogReporter logReporter = LogReporter.getInstance();
        // Stops the report loop and drops the task, so the null check in onCreate starts a fresh
        // one.
        logReporter.running = false;
        logReporter.reportTask = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // On return from topic creation, the followed-subject list reloads if that sub-page is
            // showing. This happens before handleIntent routes the intent.
            if (TextUtils.equals(intent.getStringExtra("intent_from_page"),
                    TopicCreateActivity.class.getSimpleName())) {
                if (currentFragment instanceof SubjectFollowFragment) {
                    ((SubjectFollowFragment) currentFragment).followList.reloadFeedList(null);
                }
            }
            handleIntent(intent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateBottomIcon(ShareParams shareParams) {
        // Only a ShareParams event that is enabled and has a positive density, with the
        // notice-reminder setting on, switches the profile item (position 2) to its special look
        // with a badge. A null event or a density of zero changes nothing.
        if (shareParams != null && shareParams.density > 0 && shareParams.enabled) {
            if (ManagerProvider.getPrimaryManager().isNoticeRemindDisplayEnable.value) {
                bottomBar.changeItemToSpecialWithBadge(2, shareParams.density, R.drawable.ie);
            }
        }
    }

    @Subscribe
    public void onRequestSetting(FlagHolder holder) {
        // Only a FlagHolder whose ready flag is set starts the settings request. Each section
        // below is optional and read from the response's data object.
        if (holder != null && holder.ready) {
            new SettingRequest(new HashMap<String, String>()).execute("MainTabActivity", new SuccessListener() {
                @Override
                public void onSuccess(Object response) {
                    JSONObject jsonObject = (JSONObject) response;
                    jsonObject.toString();
                    JSONObject json = jsonObject.optJSONObject("data");
                    if (json != null && json.has("app_version")) {
                        JSONObject jo = json.optJSONObject("app_version");
                        String toastMessage = "";
                        if (jo != null) {
                            final long versionCode = jo.optInt("version_code");
                            final String md5 = jo.optString("md5");
                            // A server version code that is not newer than the installed one needs
                            // no prompt.
                            if (versionCode <= AppInfoUtils.getVersionCode()) {
                                toastMessage = ResourceUtil.getString2(R.string.cu);
                            } else {
                                boolean shouldUpdate2UserTip = true;
                                if (shouldUpdate2UserTip) {
                                    long lastUserTipTime = ManagerProvider.getPrimaryManager().ignoreUpdateTime.value;
                                    long lastUserTipVersion = ManagerProvider.getPrimaryManager().ignoreUpdateVersionCode.value;
                                    // Suppression window: no prompt appears if the user dismissed
                                    // this same version code less than 72 * 3600 * 1000 =
                                    // 259,200,000 ms (three days) ago. Example: version 120
                                    // dismissed at time T; a response for 120 at T + 1 day is
                                    // skipped, while one for 121, or for 120 at T + 4 days, is
                                    // prompted. A stored 0 in either value means nothing was
                                    // dismissed.
                                    if (lastUserTipTime != 0 && lastUserTipVersion != 0) {
                                        if (lastUserTipVersion == versionCode && System.currentTimeMillis() < lastUserTipTime + (72 * 3600 * 1000)) {
                                            shouldUpdate2UserTip = false;
                                        }
                                    }
                                }

                                if (shouldUpdate2UserTip) {
                                    final String versionName = jo.optString("version");
                                    final String updateTip = jo.optString("text");
                                    final String apkUrl = jo.optString("download_url");
                                    // The file name comes from the version code, the same name
                                    // startDownloadService hands to DownloadService, so an earlier
                                    // finished download is found here.
                                    final String apkName = DownloadNotifier.getApkFileName(versionCode);
                                    final File file = new File(FileUtils.getApkDir(), apkName);
                                    if (file.exists()) { // apk file exists, just verify & install
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                            verifyAndInstall(file, versionCode, versionName, updateTip, apkUrl, md5);
                                        } else {
                                            // On M and later, reading the existing APK needs the
                                            // read-storage grant. If that is denied, the user is
                                            // offered a fresh download instead.
                                            PermissionManager.InstanceHolder.getInstance().request(new PermissionCallback() {
                                                @Override
                                                public void onGranted() {
                                                    verifyAndInstall(file, versionCode, versionName, updateTip, apkUrl, md5);
                                                }

                                                @Override
                                                public void onDenied(Collection<PermissionGroup> denied) {
                                                    showUpdateDialog(versionCode, updateTip, apkUrl);
                                                }
                                            }, PermissionGroup.ReadStorage);
                                        }
                                    } else {
                                        showUpdateDialog(versionCode, updateTip, apkUrl);
                                    }
                                }
                            }
                        }
                    }
                    // The ads config is replaced when present and cleared otherwise, so a response
                    // with no ads, or with no data, removes earlier ads.
                    if (json != null && json.has("ads")) {
                        AdManager.update(json.optJSONObject("ads"));
                    } else {
                        AdManager.clear();
                    }
                    // The profile item turns special at most once per calendar day. The stored
                    // openAppTimeEachDay is compared by day with now and is updated only when the
                    // mark is shown. attendanceShown records this for the guide check just below.
                    if (json != null && json.has("mycenter_attendance")) {
                        mycenterAttendance = json.optBoolean("mycenter_attendance");
                        long lastShowTime = ManagerProvider.getPrimaryManager().openAppTimeEachDay.value;
                        long now = System.currentTimeMillis();
                        Date d1 = new Date(lastShowTime);
                        Date d2 = new Date(now);
                        try {
                            if (TimeUtils.isDifferentDay(d1, d2) && mycenterAttendance) {
                                markTabSpecial(2);
                                ManagerProvider.getPrimaryManager().openAppTimeEachDay.set(now).commitChanges();
                                attendanceShown = true;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    // This check needs attendanceShown from the block above, so the guide can only
                    // appear in a response that also marked the profile tab.
                    if (json != null && json.has("new_user_navigation_attendance")) {
                        newUserNavigationAttendance = json.optBoolean("new_user_navigation_attendance");
                        boolean loginRewardDisplayed = ManagerProvider.getPrimaryManager().isSignFloatShowed.value;
                        // The guide is shown at most once, because isSignFloatShowed is saved
                        // as soon as it appears. It hides itself after 6000 ms unless a click or
                        // selecting tab 2 has already hidden it.
                        if (!loginRewardDisplayed && attendanceShown && newUserNavigationAttendance) {
                            attendanceIcon.setVisibility(View.VISIBLE);
                            ManagerProvider.getPrimaryManager().isSignFloatShowed.set(true).commitChanges();
                            guideInAnimation = (AnimationSet) AnimationUtils.loadAnimation(MainTabActivity.this, R.anim.aa);
                            guideOutAnimation = (AnimationSet) AnimationUtils.loadAnimation(MainTabActivity.this, R.anim.a_);
                            attendanceIcon.startAnimation(guideInAnimation);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (attendanceIcon.getVisibility() == View.VISIBLE) {
                                        attendanceIcon.startAnimation(guideOutAnimation);
                                        attendanceIcon.setVisibility(View.GONE);
                                    }
                                }
                            }, 6000);
                            // A tap opens the login choice for a guest, or the task centre for a
                            // logged-in user. It then hides the guide the same way the timeout
                            // does.
                            attendanceIcon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!LoginChecker.isLoggedIn()) {
                                        LoginChoiceDialog.show2(MainTabActivity.this);
                                    } else {
                                        Intent in = new Intent(activity, TaskCentreActivity.class);
                                        in.putExtra("extra_title", ResourceUtil.getString2(R.string.hx));
                                        ActivityUtils.startActivityWithInAnim(activity, in);
                                    }
                                    attendanceIcon.startAnimation(guideOutAnimation);
                                    attendanceIcon.setVisibility(View.GONE);
                                }
                            });
                        } else {
                            // In every other case the guide stays hidden, including one left
                            // visible by an earlier response.
                            attendanceIcon.setVisibility(View.GONE);
                        }
                    }
                    if (json != null && json.has("attendance")) {
                        boolean enable = json.optBoolean("attendance");
                        boolean isInBlackList = false;
                        // The channel is treated as closed when its non-empty channel string
                        // occurs anywhere in attendance_close_channels, a plain substring test.
                        // For example, the list "c1,c2" with channel "c2" disables attendance. The
                        // result is saved to shouldShowSignBtn.
                        if (json.has("attendance_close_channels")) {
                            String list = json.optString("attendance_close_channels");
                            if (list != null) {
                                String wmChannel = ChannelUtils.getWmChannel();
                                if (!TextUtils.isEmpty(wmChannel)) {
                                    isInBlackList = list.contains(wmChannel);
                                }
                            }
                        }
                        attendanceEnabled = enable && !isInBlackList;
                        ManagerProvider.getPrimaryManager().shouldShowSignBtn.set(attendanceEnabled).commitChanges();
                    }
                }

            }, new ErrorListener() {
                @Override
                public void onError(NetError e) {
                }
            });
        }
    }

    /**
     * Bottom bar callbacks: selecting builds or shows a tab's fragment, unselecting unregisters
     * the tab root's event bus, and reselecting refreshes or resets the tab.
     */
    private OnTabSelectedListener tabSelectedListener = new OnTabSelectedListener() {
        @Override
        public void onTabSelected(int position) {
            // Leaving the home tab closes the follow-guide bubble of the visible feed page, so it
            // does not stay over another tab.
            if (position != 0 && (currentFragment instanceof MainFeedPagerFragment) && (((MainFeedPagerFragment) currentFragment).getCurrentFragment()) instanceof MainFeedFragment) {
                MainFeedFragment mainFeedFragment = (MainFeedFragment) ((MainFeedPagerFragment) currentFragment).getCurrentFragment();
                BubbleDialog bubbleDialog = mainFeedFragment.followGuideDialog;
                if (bubbleDialog != null && bubbleDialog.isShowing()) {
                    bubbleDialog.dismiss();
                }
            }
            currentTabPosition = position;
            com.sina.weibo.xianzhi.base.BaseFragment fragment;
            String tag;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The old fragment is hidden, not removed, so each tab keeps its state across
            // switches.
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
            fragment = tabFragments.get(position);
            // First visit to this position: the fragment is created, tagged and cached. The
            // profile tab also hides the attendance guide and asks a guest to log in.
            if (fragment == null) {
                // attendance ui
                if (position == 2) {
                    if (attendanceIcon.getVisibility() == View.VISIBLE) {
                        attendanceIcon.startAnimation(guideOutAnimation);
                        attendanceIcon.setVisibility(View.GONE);
                    }
                    if (!LoginChecker.isLoggedIn()) {
                        LoginChoiceDialog.show2(MainTabActivity.this);
                    }
                }
                fragment = MainFeedPagerFragment.newInstance();
                switch (position) {
                    case 0: {
                        fragment = MainFeedPagerFragment.newInstance();
                        break;
                    }
                    case 1: {
                        fragment = DiscoverFragment.newInstance();
                        break;
                    }
                    case 2: {
                        fragment = MyProfileFragment.newInstance();
                        break;
                    }
                    default:
                        break;
                }
                // Tags follow the same positions. An unexpected position falls back to the home
                // fragment and the "mainfeed" tag.
                tag = "mainfeed";
                switch (position) {
                    case 0:
                        tag = "mainfeed";
                        break;
                    case 1:
                        tag = "discovery";
                        break;
                    case 2:
                        tag = "profile";
                        break;
                    default:
                        break;
                }
                transaction.add(R.id.bm, fragment, tag);
                tabFragments.put(position, fragment);
                currentFragment = fragment;
            } else {
                boolean noticeEnabled = ManagerProvider.getPrimaryManager().isNoticeRemindDisplayEnable.value;
                // if there is unread msg, show the notice page
                if (position == 2 && UnreadCountManager.getInstance().hasUnread() && noticeEnabled) {
                    if (UnreadCountManager.getInstance().hasOnlyAttitude()) {
                        showFragmentByTag("noticepraise");
                    } else {
                        showFragmentByTag("mynoticelist");
                    }
                } else if (position == 2 && !backStack.empty()) {
                    transaction.show(backStack.peek());
                    currentFragment = backStack.peek();
                } else {
                    transaction.show(fragment);
                    currentFragment = fragment;
                }
            }
            transaction.commit();
            // registerEventBus runs on the cached root even when a notice page or sub-page is
            // shown instead. onTabUnselected undoes it for the same position.
            fragment.registerEventBus();
        }

        @Override
        public void onTabUnselected(int position) {
            // Only the tab root is unregistered. If no root exists because the tab was never
            // built, the method returns without doing anything.
            com.sina.weibo.xianzhi.base.BaseFragment fragment = tabFragments.get(position);
            if (fragment == null) {
                new StringBuilder().append("onTabUnselected, the fragment is null for position: ").append(position)
                        .append(" size: ").append(tabFragments.size());
                return;
            }
            fragment.unregisterEventBus();
        }

        @Override
        public void onTabReselected(int position, boolean shouldChangeToNormal) {
            com.sina.weibo.xianzhi.base.BaseFragment fragment = tabFragments.get(position);
            if (fragment == null) {
                new StringBuilder().append("onTabUnselected, the fragment is null for position: ").append(position)
                        .append(" size: ").append(tabFragments.size());
            } else {
                boolean noticeEnabled = ManagerProvider.getPrimaryManager().isNoticeRemindDisplayEnable.value;
                // if there is unread msg, show the notice page
                if (position == 2 && UnreadCountManager.getInstance().hasUnread() && noticeEnabled) {
                    if (UnreadCountManager.getInstance().hasOnlyAttitude()) {
                        showFragmentByTag("noticepraise");
                    } else {
                        showFragmentByTag("mynoticelist");
                    }
                } else if (position == 2 && currentFragment != fragment) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    while (!backStack.isEmpty()) {
                        transaction.remove(backStack.pop());
                    }
                    transaction.show(fragment);
                    fragment.registerEventBus();
                    currentFragment = fragment;
                    transaction.commit();
                } else {
                    fragment.refreshData();
                }
                // shouldChangeToNormal comes from the bar and puts a specially styled item back to
                // its normal icon after the reselect is handled.
                if (shouldChangeToNormal) {
                    bottomBar.changeItemToNormal(position);
                }
            }
        }
    };

    @Override
    public final void onItemAction(final com.sina.weibo.xianzhi.base.BaseFragment target, final ItemState itemState) {
        if (target != null) {
            // Action codes from child fragments. 4097 selects the tab given in
            // "select_tab_position". 4098 pushes the profile sub-page named by
            // "show_fragment_tag". 4099 marks the home item special, but only while home is
            // current. 4100 resets it. A null target does nothing.
            if (itemState.position == 4097) {
                int positon = itemState.extras.getInt("select_tab_position");
                bottomBar.selectTab(positon);
            }
            if (itemState.position == 4098) {
                String fragmentTag = itemState.extras.getString("show_fragment_tag");
                showFragmentByTag(fragmentTag);
            }
            if (itemState.position == 4099) {
                markTabSpecial(0);
            }
            if (itemState.position == 4100) {
                bottomBar.changeItemToNormal(0);
            }
        }
    }

    @Override
    public final boolean isImmersive2() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // On the profile tab with a sub-page showing, back pops that page instead of exiting.
        // Otherwise a double press exits: the first press shows a tip and stores the time, and a
        // second within 2000 ms calls super. Example: presses at 10,000 and 11,500 ms exit;
        // presses at 10,000 and 12,500 ms only show the tip again.
        if (currentTabPosition == 2
                && !(currentFragment instanceof MyProfileFragment)
                && !backStack.empty()) {
            popFragment(backStack.peek());
        } else {
            long now = System.currentTimeMillis();
            if (now - lastBackPressTime < 2 * 1000) {
                super.onBackPressed();
            } else {
                GeneralUtils.showTipMessage("再按一次退出");
                lastBackPressTime = now;
            }
        }
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                String pathSegment = uri.getHost();
                int position = 0;
                // The URI host picks the tab: home 0, discovery 1, profile 2; a null or unknown
                // host gives 0. The tab is switched only if needed, then the intent goes to the
                // now-current fragment. Intents without data are ignored.
                switch (pathSegment == null ? "" : pathSegment) {
                    case "home": {
                        position = 0;
                        break;
                    }
                    case "discovery": {
                        position = 1;
                        break;
                    }
                    case "profile": {
                        position = 2;
                        break;
                    }
                }
                if (currentTabPosition != position) {
                    bottomBar.selectTab(position);
                }
                if (currentFragment instanceof com.sina.weibo.xianzhi.base.BaseFragment) {
                    currentFragment.handleIntent(intent);
                }
            }
        }
    }

    private void showFragmentByTag(final String tag) {
        // Each call creates a new fragment for the tag, and an unknown tag gets a
        // MyProfileFragment. The tag also becomes the fragment manager's tag.
        BaseFragment fragment = MyProfileFragment.newInstance();
        switch (tag) {
            case "mynoticelist":
                fragment = CommentNoticeFragment.newInstance();
                break;
            case "noticepraise":
                fragment = LikeNoticeFragment.newInstance();
                break;
            case "createlist":
                fragment = SubjectFollowFragment.newInstance();
                break;
            case "myfollowlist":
                fragment = TopicFollowFragment.newInstance();
                break;
            case "praiselist":
                fragment = UserLikeFragment.newInstance();
                break;
            case "setting":
                fragment = SettingsFragment2.newInstance();
                break;
            case "pushswitch":
                fragment = ProfileFragment.newInstance();
                break;
            case "genericsetting":
                fragment = SettingsFragment.newInstance();
                break;
            default:
                break;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        // Sub-pages are tracked in backStack, not in the fragment manager's back stack, so going
        // back runs through onBackPressed and popFragment.
        transaction.disallowAddToBackStack();
        transaction.add(R.id.bm, fragment, String.valueOf(tag));
        transaction.show(fragment);
        currentFragment = fragment;
        transaction.commit();
        // Pushes unless the same instance is already on top.
        if (backStack.empty()) {
            backStack.push(fragment);
        } else if (backStack.peek() != fragment) {
            backStack.push(fragment);
        }
    }

    /**
     * Removes the given fragment and pops the stack top; onBackPressed passes backStack.peek(), so
     * both are the same page. If the stack is then empty, the profile root is shown and its event
     * bus registered again, so tabFragments must hold position 2 by then.
     */
    public final void popFragment(BaseFragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(fragment);
        if (!backStack.empty()) {
            backStack.pop();
        }
        if (!backStack.empty()) {
            transaction.show(backStack.peek());
            currentFragment = backStack.peek();
        } else {
            transaction.show(tabFragments.get(2));
            currentFragment = tabFragments.get(2);
            tabFragments.get(2).registerEventBus();
        }
        transaction.commit();
    }

    private void markTabSpecial(int position) {
        // Case 0 falls through to case 2 only when home is the current tab, so the home item
        // changes look only while it is visible. Position 2 always changes, and other positions
        // are ignored.
        switch (position) {
            case 0:
                if (currentTabPosition != position) {
                    return;
                }
            case 2:
                bottomBar.changeItemToSpecial(position);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a touch down while the comment notice page has its reply bar, a touch outside the bar
        // that hides the keyboard is consumed and not passed on.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (currentFragment instanceof CommentNoticeFragment) {
                CommentResponseBar bar = ((CommentNoticeFragment) currentFragment).commentBar;
                if (bar != null) {
                    if (KeyboardUtil.hideIfTouchOutside(activity, bar, ev)) {
                        return true;
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public final String getPageName() {
        // Reports the visible fragment's page name, falling back to the activity's own when none
        // is set.
        return currentFragment != null ? currentFragment.getPageName() : super.getPageName();
    }

    /**
     * Manual update check; the loading indicator stays until success or error. Unlike
     * onRequestSetting, it ignores the three-day dismissal window and shows a text toast when the
     * app is already up to date.
     */
    public final void checkAppUpdate() {
        CustomToast.showLoading(activity, "正在请求");
        // send request
        new UpdateRequest(new HashMap<String, String>())
                .execute("MainTabActivity", new SuccessListener() {
                    @Override
                    public void onSuccess(Object response) {
                        JSONObject jsonObject = (JSONObject) response;
                        CustomToast.dismissLoading();
                        jsonObject.toString();
                        String toastMessage = "";
                        JSONObject dataJson = jsonObject.optJSONObject("data");
                        if (dataJson != null) {
                            // optInt gives 0 when version_code is missing, which counts as not
                            // newer.
                            final long versionCode = dataJson.optInt("version_code");
                            final String md5 = dataJson.optString("md5");
                            if (versionCode <= AppInfoUtils.getVersionCode()) {
                                // case "the latest version"
                                toastMessage = ResourceUtil.getString2(R.string.cu);
                            } else {
                                final String versionName = dataJson.optString("version");
                                final String updateTip = dataJson.optString("text");
                                final String apkUrl = dataJson.optString("download_url");
                                final String apkName = DownloadNotifier.getApkFileName(versionCode);
                                final File file = new File(FileUtils.getApkDir(), apkName);
                                if (file.exists()) { // apk file exists, just verify & install
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                        verifyAndInstall(file, versionCode, versionName, updateTip, apkUrl, md5);
                                    } else {
                                        PermissionManager.InstanceHolder.getInstance().request(new PermissionCallback() {
                                            @Override
                                            public void onGranted() {
                                                verifyAndInstall(file, versionCode, versionName, updateTip, apkUrl, md5);
                                            }

                                            @Override
                                            public void onDenied(Collection<PermissionGroup> denied) {
                                                showUpdateDialog(versionCode, updateTip, apkUrl);
                                            }
                                        }, PermissionGroup.ReadStorage);
                                    }
                                } else {
                                    showUpdateDialog(versionCode, updateTip, apkUrl);
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(toastMessage)) {
                            CustomToast.showTextToast(activity, toastMessage);
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(NetError e) {
                        CustomToast.dismissLoading();
                    }
                });
    }

    /**
     * Checks an already downloaded APK before offering to install it. A matching MD5 shows the
     * install dialog; a mismatch falls back to the download dialog, so a bad file leads to a fresh
     * download offer.
     */
    final void verifyAndInstall(final File file, final long versionCode, final String versionName,
                                final String updateTip, final String apkUrl, final String md5) {
        // file exists, check md5
        Observable<String> md5Observable = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                String fileMd5 = FileUtils.getFileMd5(file);
                emitter.onNext(fileMd5);
            }
        });

        // The hash is computed on an io thread and delivered on the main thread, where the dialog
        // can be built.
        md5Observable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String fileMd5) throws Exception {
                if (TextUtils.equals(md5, fileMd5)) {
                    View view = getLayoutInflater().inflate(R.layout.cl, null);
                    final CommonDialog dialog = CommonDialog.create(MainTabActivity.this.activity, view);
                    TextView updateTipTv = view.findViewById(R.id.qu);
                    // Html.fromHtml with flags exists from API 24; older versions use the
                    // single-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        updateTipTv.setText(Html.fromHtml(updateTip, Html.FROM_HTML_MODE_LEGACY, null, null));
                    } else {
                        //noinspection deprecation
                        updateTipTv.setText(Html.fromHtml(updateTip));
                    }
                    View update = view.findViewById(R.id.pj);
                    dialog.setCancelable(false);
                    update.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Installing needs the storage group on M and later. If it is denied,
                            // the dialog is still dismissed and nothing is installed.
                            if (file != null && file.exists()) {
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                    ApkInstallIntent.install(file);
                                } else {
                                    PermissionManager.InstanceHolder.getInstance().request(new PermissionCallback() {
                                        @Override
                                        public void onGranted() {
                                            ApkInstallIntent.install(file);
                                        }

                                        @Override
                                        public void onDenied(Collection<PermissionGroup> denied) {
                                        }
                                    }, PermissionGroup.Storage);
                                }
                            }
                            dialog.dismiss();
                        }
                    });
                    view.findViewById(R.id.oc).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    showUpdateDialog(versionCode, updateTip, apkUrl);
                }
            }
        }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer());
    }

    /**
     * Offers a download. Confirming starts DownloadService, after the storage grant on M and
     * later. Cancelling records the version code and time that onRequestSetting uses for its
     * 72-hour suppression.
     */
    final void showUpdateDialog(final long versionCode, String updateTip, final String apkUrl) {
        View view = getLayoutInflater().inflate(R.layout.cl, null);
        final CommonDialog dialog = CommonDialog.create(MainTabActivity.this.activity, view);
        TextView updateTipTv = view.findViewById(R.id.qu);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            updateTipTv.setText(Html.fromHtml(updateTip, Html.FROM_HTML_MODE_LEGACY, null, null));
        } else {
            //noinspection deprecation
            updateTipTv.setText(Html.fromHtml(updateTip));
        }
        View update = view.findViewById(R.id.pj);
        dialog.setCancelable(false);
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    MainTabActivity.this.startDownloadService(versionCode, apkUrl);
                } else {
                    PermissionManager.InstanceHolder.getInstance().request(new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            MainTabActivity.this.startDownloadService(versionCode, apkUrl);
                        }

                        @Override
                        public void onDenied(Collection<PermissionGroup> denied) {
                        }
                    }, PermissionGroup.Storage);
                }
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.oc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ManagerProvider.getPrimaryManager().ignoreUpdateVersionCode.set(versionCode).commitChanges();
                ManagerProvider.getPrimaryManager().ignoreUpdateTime.set(System.currentTimeMillis()).commitChanges();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The file name, derived from versionCode, is the one both update checks look for in the APK
     * directory.
     */
    private void startDownloadService(long versionCode, String apkUrl) {
        Intent in = new Intent(activity, DownloadService.class);
        in.setAction("com.sina.weibo.xianzhi.update.downloadservice.start");
        in.putExtra("download_file_name", DownloadNotifier.getApkFileName(versionCode));
        in.putExtra("download_path", apkUrl);
        startService(in);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled. Request code 10022 carries picture selection lists,
        // and only their first entries are used; 10023 carries a picked user. Both apply to the
        // comment bar only while the comment notice page is current, and they bring up the
        // keyboard.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 10022) {
                List<String> selectedPicturePath = data.getStringArrayListExtra("extra_result_selection_path");
                List<Parcelable> imageUris = data.getParcelableArrayListExtra("extra_result_selection");
                if (selectedPicturePath != null && imageUris != null) {
                    String picturePath = selectedPicturePath.get(0);
                    Uri imageUri = (Uri) imageUris.get(0);
                    if (currentFragment instanceof CommentNoticeFragment) {
                        CommentResponseBar bar = ((CommentNoticeFragment) currentFragment).commentBar;
                        if (bar != null) {
                            bar.inputText.requestFocus();
                            KeyboardUtil.showSoftInput(activity, bar.inputText);
                            bar.setUploadPic(picturePath, imageUri);
                        }
                    }
                }
            } else if (requestCode == 10023) {
                TopicUser user = (TopicUser) data.getSerializableExtra("intent_contact_obj");
                if (user != null) {
                    if (currentFragment instanceof CommentNoticeFragment) {
                        CommentResponseBar bar = ((CommentNoticeFragment) currentFragment).commentBar;
                        if (bar != null) {
                            bar.typeInUser(user);
                            KeyboardUtil.showSoftInput(MainTabActivity.this, bar.inputText);
                        }
                    }
                }
            }
        }
    }

    /**
     * Guide animations, loaded when the guide first shows; the timeout, the tap handler and
     * onTabSelected all reuse guideOutAnimation.
     */
    public AnimationSet guideInAnimation;
    public AnimationSet guideOutAnimation;
    boolean newUserNavigationAttendance;
    boolean mycenterAttendance;
    ImageView attendanceIcon;
    /**
     * Main-thread handler used for the deferred intent handling and the guide's 6000 ms timeout.
     */
    Handler handler = new Handler();
    /**
     * Set once the profile item has been marked special in this activity's life; the new-user
     * guide requires it.
     */
    boolean attendanceShown = false;
    /**
     * Result of the attendance flag and the channel check, also saved as shouldShowSignBtn.
     */
    boolean attendanceEnabled;
}
