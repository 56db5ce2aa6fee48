/*
 * Persistent app-wide settings in the private preferences file "setting", each field a typed
 * preference bound to one key with a default. Field initializers run after the PreferenceStore
 * constructor has set up the preferences and editor, so each pref reads its stored value, or its
 * default when the key is absent, as the object is built. Changes made through set reach the file
 * only after commitChanges or applyChanges on this object.
 */
package com.sina.weibo.xianzhi.sdk.storage.preference;

import android.content.Context;

public final class AppSettings extends PreferenceStore {

    /**
     * Plain int constants 0, 1 and 2; MODE_SECOND here is 1 while Flags.MODE_SECOND is 2, so the
     * two sets of constants do not mix.
     */
    public static int MODE_DEFAULT = 0;

    public static int MODE_SECOND = 1;

    public static int MODE_THIRD = 2;

    /**
     * 是否已显示过登录
     */
    public BooleanPref isShowedLogin = new BooleanPref("is_showed_login", false);

    // gif自动播放
    public IntPref autoPlayGifAndVideo = new IntPref("auto_play_gif_and_video", 1);

    public IntPref pushModeSetting = new IntPref("push_mode_setting", 2);

    // 安装数
    public IntPref installCount = new IntPref("install_count", 0);

    // 是否预加载
    public IntPref isPreload = new IntPref("is_preload", 0);

    // 上次上传gdid的时间
    public LongPref uploadGdidTime = new LongPref("upload_gdid_time", 0L);

    // 设备标识
    public StringPref gdid = new StringPref("gdid", "");

    // 推送状态
    public BooleanPref pushStatus = new BooleanPref("push_status", true);

    // 设备号
    public StringPref deviceId = new StringPref("device_id", "");

    /**
     * Empty by default; the DebugSettings.isTestServer switch lives in a separate file,
     * "projectTest".
     */
    public StringPref testServerAddress = new StringPref("test_server_address", "");

    // 游客用户的uid
    public StringPref guestUserId = new StringPref("guest_user_id", "");

    public BooleanPref requestPermissionDialogShowed = new BooleanPref("request_permission_dialog_showed", false);

    public IntPref lastMainFeedPosition = new IntPref("last_main_feed_position", 1);

    /**
     * 登录成功次数
     */
    public IntPref loginSuccessTimes = new IntPref("login_success_times", 0);

    /**
     * 关注按钮引导
     */
    public BooleanPref isFollowBtnShowGuide = new BooleanPref("is_followBtn_show_guide", false);

    /**
     * 推送引导
     */
    public BooleanPref isPushShowGuide = new BooleanPref("is_push_show_guide", false);

    /**
     * 发布引导
     */
    public BooleanPref isReleaseShowGuide = new BooleanPref("is_release_show_guide", false);

    /**
     * 微博详情进入次数
     */
    public IntPref weiboDetailEnterTimes = new IntPref("weibo_detail_enter_times", 1);

    /**
     * 微博评论引导已显示过
     */
    public BooleanPref isCommentGuideShowed = new BooleanPref("is_comment_guide_showed", false);

    /**
     * 头像引导已显示过
     */
    public BooleanPref isUserAvatarGuideShowed = new BooleanPref("is_user_avatar_guide_showed", false);

    /**
     * 头像引导是否开启（评论卡片头像引导的开关，默认开启）
     */
    public BooleanPref avatarGuideEnabled = new BooleanPref("avatar_guide_enabled", true);

    /**
     * 搜索引导已显示过
     */
    public BooleanPref isSearchGuideShowed = new BooleanPref("is_search_guide_showed", false);

    /**
     * 新用户引导已显示过
     */
    public BooleanPref isNewUserGuideShowed = new BooleanPref("is_new_user_guide_showed", false);

    /**
     * 应用打开次数
     */
    public IntPref applicationOpenCount = new IntPref("application_open_count", 1);

    /**
     * 操作关注次数
     */
    public IntPref actionFollowCount = new IntPref("action_follow_count", 1);

    /**
     * 用户在图片页面gif长按引导已提示过
     */
    public BooleanPref isGifLongPressGuideShowed = new BooleanPref("is_gif_long_press_guide_showed", false);

    /**
     * 用户在图片页面下滑退出引导已提示过
     */
    public BooleanPref isPicSwipeDownGuideShowed = new BooleanPref("is_pic_swipe_down_guide_showed", false);

    /**
     * 评论右滑引导已提示过
     */
    public BooleanPref isCommentSwipeRightGuideShowed = new BooleanPref("is_comment_swipe_right_guide_showed", true);

    /**
     * 评论回复下滑引导已提示过
     */
    public BooleanPref isCommentReplySwipeDownGuideShowed = new BooleanPref("is_comment_reply_swipe_down_guide_showed", false);

    /**
     * 用户在视频页面下滑退出引导已提示过
     */
    public BooleanPref isVideoSwipeDownGuideShowed = new BooleanPref("is_video_swipe_down_guide_showed", true);

    /**
     * 是否第一次创建话题
     */
    public BooleanPref isFirstNativeCreateTheme = new BooleanPref("is_first_native_create_theme", false);

    /**
     * 是否开启下拉刷新的音效，默认开启
     */
    public BooleanPref isFeedRefreshSoundEnable = new BooleanPref("is_feed_refresh_sound_enable", true);

    /**
     * 是否开启消息提醒显示 默认关闭
     */
    public BooleanPref isNoticeRemindDisplayEnable = new BooleanPref("is_notice_remind_display_enable", false);

    /**
     * 话题发布提醒是否显示过
     */
    public BooleanPref isTopicPublishDialogShowed = new BooleanPref("is_topic_publish_dialog_showed", false);

    /**
     * 关注话题提醒是否显示
     */
    public BooleanPref isFollowedTopicDialogShowed = new BooleanPref("is_followed_topic_dialog_showed", false);

    /**
     * 记录用户“忽略”版本更新的时间和版本号
     */
    public LongPref ignoreUpdateTime = new LongPref("ignore_update_time", 0L);
    public LongPref ignoreUpdateVersionCode = new LongPref("ignore_update_version_code", 0L);

    /**
     * 是否需要显示开屏页广告
     */
    public BooleanPref isShowOpenScreenPage = new BooleanPref("is_show_open_screen_page", false);
    public StringPref openScreenAdsFileName = new StringPref("open_screen_ads_file_name", "");
    public StringPref openScreenAdsType = new StringPref("open_screen_ads_type", "");
    public StringPref openScreenAdsTitle = new StringPref("open_screen_ads_title", "");
    public StringPref openScreenAdsJumpUrl = new StringPref("open_screen_ads_jump_url", "");
    /**
     * The only open-screen field with a nonzero default, 3000; the others default to false or
     * empty strings.
     */
    public IntPref openScreenAdsDuration = new IntPref("open_screen_ads_duration", 3000);
    public StringPref openScreenAdsDownloadUrl = new StringPref("open_screen_ads_download_url", "");

    /**
     * 每日任务提醒时间
     */
    public StringPref taskRemindTime = new StringPref("task_remind_time", "");

    /**
     * 每天打开软件的时间戳
     */
    public LongPref openAppTimeEachDay = new LongPref("open_app_time_each_day", 0L);

    /**
     * 签到浮窗是否显示过，是否显示签到按钮
     */
    public BooleanPref isSignFloatShowed = new BooleanPref("is_sign_float_showed", false);
    public BooleanPref shouldShowSignBtn = new BooleanPref("should_show_sign_btn", true);

    /**
     * 创作完成提示是否显示过
     */
    public BooleanPref isCreateFinishTips = new BooleanPref("is_create_finish_tips", false);

    /**
     * Each instance gets its own editor and its own copies of the values read at construction, so
     * two AppSettings objects do not see each other's unsaved or later saved changes.
     */
    public AppSettings(Context context) {
        super(context.getSharedPreferences("setting", Context.MODE_PRIVATE));
    }
}
