/*
 * Runs the settings screen: onViewCreated binds each row, and one onClick switch on the view id
 * sends each tap to a sub-screen, cache clearing, login or logout, the open-screen page, the
 * agreement page or the update check. Clearing the cache is a chain of steps: a confirm dialog
 * built on first use, then a storage permission request, then ClearCacheTask on the shared
 * AsyncExecutor, which reads the two cache-location fields set just before it starts. Logout
 * starts background clears of the contact cache and emotion preferences, resets unread counts and
 * posts state events on EventBus. The login row's text is kept in step with LoginChecker through
 * updateLoginText.
 */
package com.sina.weibo.xianzhi.profile.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.application.XianzhiApplication;
import com.sina.weibo.xianzhi.base.MainTabActivity;
import com.sina.weibo.xianzhi.contact.ContactRepository;
import com.sina.weibo.xianzhi.detail.EmotionPreferStore;
import com.sina.weibo.xianzhi.login.activity.OpenScreenActivity;
import com.sina.weibo.xianzhi.login.dialog.LoginChoiceDialog;
import com.sina.weibo.xianzhi.model2.ContextInitializer;
import com.sina.weibo.xianzhi.model2.ShareParams;
import com.sina.weibo.xianzhi.profile.ProfileBaseActivity;
import com.sina.weibo.xianzhi.profile.UnreadCountManager;
import com.sina.weibo.xianzhi.profile.dialog.ConfirmDialog;
import com.sina.weibo.xianzhi.sdk.ServerToggle;
import com.sina.weibo.xianzhi.sdk.activity.LoginChecker;
import com.sina.weibo.xianzhi.sdk.model.UnreadInfo;
import com.sina.weibo.xianzhi.sdk.permission.PermissionCallback;
import com.sina.weibo.xianzhi.sdk.permission.PermissionGroup;
import com.sina.weibo.xianzhi.sdk.permission.PermissionManager;
import com.sina.weibo.xianzhi.sdk.push.PushManagerHelper;
import com.sina.weibo.xianzhi.sdk.thread.AsyncExecutor;
import com.sina.weibo.xianzhi.sdk.thread.AsyncUtils;
import com.sina.weibo.xianzhi.sdk.thread.ExtendedAsyncTask;
import com.sina.weibo.xianzhi.sdk.util.ActivityUtils;
import com.sina.weibo.xianzhi.sdk.util.AppInfoUtils;
import com.sina.weibo.xianzhi.sdk.util.CustomToast;
import com.sina.weibo.xianzhi.sdk.util.FileUtils;
import com.sina.weibo.xianzhi.sdk.util.JsonCacheStore;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;
import com.sina.weibo.xianzhi.sdk.util.NetworkUtil;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.sdk.util.UrlUtil;
import com.sina.weibo.xianzhi.sdk.widget.dialog.BasicDialog;
import com.sina.weibo.xianzhi.sdk.widget.title.GeneralTitleView;
import com.sina.weibo.xianzhi.video.cache.CacheUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.Collection;

public final class SettingsFragment2 extends ProfileBaseActivity implements View.OnClickListener {
    /**
     * Built on the first tap of the clear-cache row and reused after that.
     */
    private Dialog clearCacheDialog;
    private TextView clearCacheText;
    private GeneralTitleView generalTitleView;
    private TextView genericSettingText;
    private ConfirmDialog logoutDialog;
    private TextView agreementText;
    private TextView loginText;
    private TextView openScreenText;
    /**
     * Set in the permission-granted callback just before ClearCacheTask starts, and null until
     * then; the task reads it from this field rather than from its parameters.
     */
    File pictureCacheDir;
    private TextView pushSwitchText;
    private TextView versionText;
    /**
     * Set together with pictureCacheDir from CacheUtils.getCacheDirectory(), and read by every
     * step of ClearCacheTask.
     */
    String videoCachePath;

    // Deletes the picture and video caches in the background
    final class ClearCacheTask extends ExtendedAsyncTask {
        /**
         * The constructor is private, so only SettingsFragment2 creates this task.
         */
        private ClearCacheTask() {
        }

        @Override
        protected final Object doInBackground(Object[] pArr) {
            // Both deletions run on the background thread, using the locations fixed before
            // execution began.
            FileUtils.deleteFilesOlderThan(SettingsFragment2.this.pictureCacheDir, System.currentTimeMillis());
            FileUtils.deletePath(SettingsFragment2.this.videoCachePath);
            return null;
        }

        @Override
        protected final void onPreExecute() {
            // The loading toast and the before-size logs appear only when a video cache path
            // exists; with an empty path the task still runs, but no loading toast is shown.
            if (!TextUtils.isEmpty(SettingsFragment2.this.videoCachePath)) {
                Log.e("SettingFragment", "-------before----pictureSize-->" + FileUtils.getDirSize(SettingsFragment2.this.pictureCacheDir));
                Log.e("SettingFragment", "-------before----videoSize-->" + FileUtils.getDirSize(new File(SettingsFragment2.this.videoCachePath)));
                CustomToast.showLoading(SettingsFragment2.this.getActivity(), "正在清理缓存");
            }
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The success toast is shown every time, because doInBackground always returns null
            // and nothing here checks whether any file was deleted.
            CustomToast.showSuccessToast(SettingsFragment2.this.getActivity(), "缓存清除成功");
            if (!TextUtils.isEmpty(SettingsFragment2.this.videoCachePath)) {
                Log.e("SettingFragment", "-------after----pictureSize-->" + FileUtils.getDirSize(SettingsFragment2.this.pictureCacheDir));
                Log.e("SettingFragment", "-------after----videoSize-->" + FileUtils.getDirSize(new File(SettingsFragment2.this.videoCachePath)));
            }
        }
    }

    public static SettingsFragment2 newInstance() {
        return new SettingsFragment2();
    }

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.d6, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.generalTitleView = (GeneralTitleView) view.findViewById(R.id.n7);
        this.pushSwitchText = (TextView) view.findViewById(R.id.sb);
        this.genericSettingText = (TextView) view.findViewById(R.id.s8);
        this.agreementText = (TextView) view.findViewById(R.id.sd);
        this.openScreenText = (TextView) view.findViewById(R.id.sa);
        this.clearCacheText = (TextView) view.findViewById(R.id.s9);
        // The update-check row has no field; it is routed by id into the shared onClick switch
        // like the other rows.
        view.findViewById(R.id.se).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.tq)).setText(String.format(ResourceUtil.getString2(R.string.cv), new Object[]{AppInfoUtils.getVersionName()}));
        this.loginText = (TextView) view.findViewById(R.id.s_);
        this.versionText = (TextView) view.findViewById(R.id.sf);
        // The version name gets a "V" prefix, so a version name of 2.3.0 is shown as V2.3.0.
        this.versionText.setText("V" + AppInfoUtils.getVersionName());
        this.pushSwitchText.setOnClickListener(this);
        this.genericSettingText.setOnClickListener(this);
        this.agreementText.setOnClickListener(this);
        this.openScreenText.setOnClickListener(this);
        this.clearCacheText.setOnClickListener(this);
        this.loginText.setOnClickListener(this);
        // A long press on the agreement row calls ServerToggle.toggleServer instead of opening the
        // agreement.
        this.agreementText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View v) {
                // Returning true consumes the long press, so lifting the finger does not also
                // deliver the normal click that opens the agreement page.
                ServerToggle.toggleServer(SettingsFragment2.this.activity);
                return true;
            }
        });
        this.generalTitleView.setOnBackViewClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ((MainTabActivity) SettingsFragment2.this.activity).popFragment(SettingsFragment2.this);
            }
        });
        // The login row starts with text matching the current session.
        if (LoginChecker.isLoggedIn()) {
            updateLoginText(true);
        } else {
            updateLoginText(false);
        }
    }

    @Override
    public final void refreshData() {
    }

    @Override
    public final void onClick(View v) {
        // Every case returns, so no case falls through to the next, and ids not listed here are
        // ignored.
        switch (v.getId()) {
            case R.id.s8:
                showFragment("genericsetting");
                return;
            case R.id.s9:
                // The dialog and both of its button handlers are built only once.
                if (this.clearCacheDialog == null) {
                    BasicDialog.Builder builder = new BasicDialog.Builder(getActivity());
                    builder.message = "清除所有缓存内容";
                    BasicDialog.Builder cancelWithText = builder.setCancelWithText("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    this.clearCacheDialog = cancelWithText.setConfirm("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            // The cache locations are resolved and the task started only inside
                            // onGranted; if permission is denied, nothing happens and no message
                            // is shown.
                            PermissionManager.InstanceHolder.getInstance().request(new PermissionCallback() {
                                @Override
                                public final void onDenied(Collection<PermissionGroup> permissions) {
                                }

                                @Override
                                public final void onGranted() {
                                    // This is the Glide photo cache directory under the named
                                    // disk-cache subfolder.
                                    SettingsFragment2.this.pictureCacheDir = Glide.getPhotoCacheDir(SettingsFragment2.this.getActivity(), "image_manager_disk_cache");
                                    SettingsFragment2.this.videoCachePath = CacheUtils.getCacheDirectory();
                                    ClearCacheTask task = new ClearCacheTask();
                                    // The parameter array is empty because the task takes its
                                    // inputs from the outer fields.
                                    task.setmParams(new Void[0]);
                                    AsyncExecutor.InstanceHolder.getInstance().execute(task);
                                }
                            }, PermissionGroup.Storage, PermissionGroup.ReadStorage);
                            // The dialog is dismissed right after the permission request, without
                            // waiting for the user's answer.
                            dialog.dismiss();
                        }
                    }).create();
                }
                this.clearCacheDialog.show();
                return;
            case R.id.s_:
                // The login row branches three ways: a logged-in user gets the logout
                // confirmation, an online logged-out user gets the login dialog, and an offline
                // user gets an error toast.
                if (LoginChecker.isLoggedIn()) {
                    if (this.logoutDialog == null) {
                        // The confirmation dialog is created on the first logout attempt and
                        // reused; its handler carries out the whole logout sequence.
                        this.logoutDialog = ConfirmDialog.create(this.activity, new View.OnClickListener() {
                            @Override
                            public final void onClick(View v) {
                                // The push registration of this device (its stored gdid) is
                                // switched off before any of the reset steps below.
                                String gdid = (String) ManagerProvider.getPrimaryManager().gdid.value;
                                PushManagerHelper.getInstance().register(gdid, 1);
                                // The row switches to logged-out text at once, before the
                                // background clearing tasks have finished.
                                SettingsFragment2.this.updateLoginText(false);
                                // Clear the contact cache and the emotion preferences for the logged-out state
                                ContactRepository contactRepository = ContactRepository.getInstance();
                                // The new task is stored on the repository before it is submitted,
                                // so the repository's clearTask field always refers to the latest
                                // one.
                                contactRepository.clearTask = contactRepository.new ClearCacheTask();
                                // The task deletes the signed-in account's contact cache file,
                                // named while the session is still in place.
                                String[] params = {JsonCacheStore.getContactFileName()};
                                contactRepository.clearTask.setmParams(params);
                                AsyncExecutor contactExecutor = AsyncExecutor.InstanceHolder.getInstance();
                                ContactRepository.ClearCacheTask loadTask = contactRepository.clearTask;
                                AsyncUtils.Business contactBusiness = AsyncUtils.Business.HIGH_IO;
                                contactExecutor.execute(loadTask);
                                // Emotion preferences are cleared by a second task on the same
                                // shared executor.
                                EmotionPreferStore emotionPreferStore = EmotionPreferStore.getInstance();
                                EmotionPreferStore.ClearPreferTask refreshTask = emotionPreferStore.new ClearPreferTask((byte) 0);
                                AsyncExecutor emotionExecutor = AsyncExecutor.InstanceHolder.getInstance();
                                AsyncUtils.Business emotionBusiness = AsyncUtils.Business.HIGH_IO;
                                emotionExecutor.execute(refreshTask);
                                // A ContextInitializer built with the current activity is posted
                                // to EventBus subscribers.
                                EventBus.getDefault().post(new ContextInitializer(SettingsFragment2.this.getActivity()));
                                // Unread counters are replaced with a new, empty UnreadInfo.
                                UnreadCountManager.getInstance().unreadInfo = new UnreadInfo();
                                // A ShareParams with enabled set to false is posted so that
                                // subscribers receive the disabled sharing state.
                                ShareParams shareParams = new ShareParams();
                                shareParams.enabled = false;
                                EventBus.getDefault().post(shareParams);
                                CustomToast.showSuccessToast(SettingsFragment2.this.activity, "退出成功");
                                // The dialog is dismissed only after every reset step has been
                                // started.
                                SettingsFragment2.this.logoutDialog.dismiss();
                            }
                        });
                    }
                    this.logoutDialog.show();
                    return;
                } else if (NetworkUtil.isNetworkConnected(getActivity())) {
                    LoginChoiceDialog.showWithListener(this.activity, new LoginChoiceDialog.SuccessListener() {
                        @Override
                        public final void onSuccess() {
                            // LoginChecker is checked again inside the callback; if it still
                            // reports logged out, the row reverts to logged-out text and no toast
                            // is shown.
                            if (LoginChecker.isLoggedIn()) {
                                SettingsFragment2.this.updateLoginText(true);
                                CustomToast.showSuccessToast(SettingsFragment2.this.activity, ResourceUtil.getString2(R.string.eg));
                                return;
                            }
                            SettingsFragment2.this.updateLoginText(false);
                        }
                    });
                    return;
                } else {
                    CustomToast.showErrorToast(this.activity, getString(R.string.ff));
                    return;
                }
            case R.id.sa:
                // The open-screen page is started with an extra that tells it which page type
                // opened it.
                Intent intent = new Intent(this.activity, OpenScreenActivity.class);
                intent.putExtra("intent_from_page_type", 1);
                ActivityUtils.startActivityWithInAnim(this.activity, intent);
                return;
            case R.id.sb:
                // Push settings are gated the same way as the follow list: opened directly when
                // logged in, otherwise only from the login dialog's success callback.
                if (LoginChecker.isLoggedIn()) {
                    showFragment("pushswitch");
                    return;
                } else {
                    LoginChoiceDialog.showWithListener(this.activity, new LoginChoiceDialog.SuccessListener() {
                        @Override
                        public final void onSuccess() {
                            SettingsFragment2.this.showFragment("pushswitch");
                        }
                    });
                    return;
                }
            case R.id.sd:
                // The agreement page is opened from the application's current activity rather than
                // from this fragment's activity.
                UrlUtil.openUrl(XianzhiApplication.getCurrentActivity(), "https://m.portal.example/c/regagreement?from=h5&showmenu=0&lang=zh_CN", 0);
                return;
            case R.id.se:
                // The update check runs only when the host is a MainTabActivity; any other host
                // ignores the tap.
                if (this.activity instanceof MainTabActivity) {
                    ((MainTabActivity) this.activity).checkAppUpdate();
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * true shows the logged-in string R.string.ei and false shows R.string.e_; every place that
     * sets the login row goes through this method.
     */
    private void updateLoginText(boolean isLogin) {
        if (isLogin) {
            this.loginText.setText(R.string.ei);
        } else {
            this.loginText.setText(R.string.e_);
        }
    }

    /**
     * This override only re-syncs the login row with LoginChecker, using the same check as
     * onViewCreated.
     */
    @Override
    public final void unregisterEventBus() {
        if (LoginChecker.isLoggedIn()) {
            updateLoginText(true);
        } else {
            updateLoginText(false);
        }
    }
}
