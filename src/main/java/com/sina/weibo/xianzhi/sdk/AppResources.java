package com.sina.weibo.xianzhi.sdk;

import com.sina.weibo.xianzhi.R;

/**
 * The SDK module's resources under readable names. Each field is the R value of the resource with
 * that name; the ids that video/ResourceIds holds as numbers are pinned to those same numbers in
 * res/values/public.xml, so both classes name one set of resources.
 */
public final class AppResources {
    public static final class LayoutRes {
        public static final int activity_browser = R.layout.activity_browser;
        public static final int dialog_basic = R.layout.dialog_basic;
        public static final int dialog_weibo_share = R.layout.dialog_weibo_share;
        public static final int fragment_browser = R.layout.fragment_browser;
        public static final int layout_intro_dialog = R.layout.layout_intro_dialog;
        public static final int layout_share_screenshot_dialog = R.layout.layout_share_screenshot_dialog;
        public static final int load_state_error_1 = R.layout.load_state_error_1;
        public static final int load_state_loading_default_content = R.layout.load_state_loading_default_content;
        public static final int load_state_loading_progress = R.layout.load_state_loading_progress;
        public static final int load_state_no_data = R.layout.load_state_no_data;
        public static final int load_state_no_net = R.layout.load_state_no_net;
        public static final int tab_item_layout = R.layout.tab_item_layout;
        public static final int toast_image = R.layout.toast_image;
        public static final int toast_text = R.layout.toast_text;
        public static final int verification_code_activity_signup = R.layout.verification_code_activity_signup;
        public static final int verify_account_safe_activity = R.layout.verify_account_safe_activity;
    }

    public static final class IdRes {
        public static final int browser_layout = R.id.browser_layout;
        public static final int browser_progress = R.id.browser_progress;
        public static final int browser_titlebar = R.id.browser_titlebar;
        public static final int browser_webview = R.id.browser_webview;
        public static final int bt_verify_accnout_safe_commit = R.id.bt_verify_accnout_safe_commit;
        public static final int btn_cancel = R.id.btn_cancel;
        public static final int btn_confirm = R.id.btn_confirm;
        public static final int btn_load_error = R.id.btn_load_error;
        public static final int btn_no_data = R.id.btn_no_data;
        public static final int btn_no_net = R.id.btn_no_net;
        public static final int check1 = R.id.check1;
        public static final int check2 = R.id.check2;
        public static final int check3 = R.id.check3;
        public static final int confirm_bt = R.id.confirm_bt;
        public static final int content = R.id.content;
        public static final int dialog_message = R.id.dialog_message;
        public static final int drawable_callback_tag = R.id.drawable_callback_tag;
        public static final int fl_intro_dialog = R.id.fl_intro_dialog;
        public static final int icon = R.id.icon;
        public static final int iv_no_data = R.id.iv_no_data;
        public static final int iv_share_to_friendcircle = R.id.iv_share_to_friendcircle;
        public static final int iv_share_to_qq = R.id.iv_share_to_qq;
        public static final int iv_share_to_wechat = R.id.iv_share_to_wechat;
        public static final int iv_share_to_weibo = R.id.iv_share_to_weibo;
        public static final int load_state_loadingview = R.id.load_state_loadingview;
        public static final int login_progressbar = R.id.login_progressbar;
        public static final int message = R.id.message;
        public static final int number1 = R.id.number1;
        public static final int number2 = R.id.number2;
        public static final int number3 = R.id.number3;
        public static final int phonelist1 = R.id.phonelist1;
        public static final int phonelist2 = R.id.phonelist2;
        public static final int phonelist3 = R.id.phonelist3;
        public static final int resent_verification_bt = R.id.resent_verification_bt;
        public static final int rootview = R.id.rootview;
        public static final int smsverifylayout = R.id.smsverifylayout;
        public static final int sv_root = R.id.sv_root;
        public static final int tab_badge = R.id.tab_badge;
        public static final int tab_image = R.id.tab_image;
        public static final int tab_special_image = R.id.tab_special_image;
        public static final int tab_text = R.id.tab_text;
        public static final int tvBack = R.id.tvBack;
        public static final int tv_dialog_weibo_cancel = R.id.tv_dialog_weibo_cancel;
        public static final int tv_dialog_weibo_copy_link = R.id.tv_dialog_weibo_copy_link;
        public static final int tv_dialog_weibo_friend_circle = R.id.tv_dialog_weibo_friend_circle;
        public static final int tv_dialog_weibo_more = R.id.tv_dialog_weibo_more;
        public static final int tv_dialog_weibo_qq = R.id.tv_dialog_weibo_qq;
        public static final int tv_dialog_weibo_qzone = R.id.tv_dialog_weibo_qzone;
        public static final int tv_dialog_weibo_wechat = R.id.tv_dialog_weibo_wechat;
        public static final int tv_dialog_weibo_weibo = R.id.tv_dialog_weibo_weibo;
        public static final int tv_intro_dialog = R.id.tv_intro_dialog;
        public static final int tv_load_error_text = R.id.tv_load_error_text;
        public static final int tv_no_data = R.id.tv_no_data;
        public static final int tv_notice_num = R.id.tv_notice_num;
        public static final int tv_tips = R.id.tv_tips;
        public static final int tv_title_bar_back = R.id.tv_title_bar_back;
        public static final int tv_verify_account_safe_msg = R.id.tv_verify_account_safe_msg;
        public static final int v_divider_line = R.id.v_divider_line;
        public static final int verification_code = R.id.verification_code;
    }

    public static final class StringRes {
        public static final int account_regist = R.string.account_regist;
        public static final int account_safe_msg2 = R.string.account_safe_msg2;
        public static final int account_smscode_reget = R.string.account_smscode_reget;
        public static final int account_verification_content = R.string.account_verification_content;
        public static final int app_name = R.string.app_name;
        public static final int cancel = R.string.cancel;
        public static final int confirm = R.string.confirm;
        public static final int guide_intro_long_press_to_share = R.string.guide_intro_long_press_to_share;
        public static final int guide_intro_swipe_down_to_close_comment = R.string.guide_intro_swipe_down_to_close_comment;
        public static final int guide_intro_swipe_down_to_close_pic = R.string.guide_intro_swipe_down_to_close_pic;
        public static final int guide_intro_swipe_down_to_close_video = R.string.guide_intro_swipe_down_to_close_video;
        public static final int guide_intro_swipe_righ_to_close = R.string.guide_intro_swipe_righ_to_close;
        public static final int login = R.string.login;
        public static final int logining = R.string.logining;
        public static final int mixture_sms_verify = R.string.mixture_sms_verify;
        public static final int network_data_error = R.string.network_data_error;
        public static final int network_error_desc = R.string.network_error_desc;
        public static final int new_regist_code_empty = R.string.new_regist_code_empty;
        public static final int new_regist_confirm_registing = R.string.new_regist_confirm_registing;
        public static final int new_regist_resent_verification_code_bt = R.string.new_regist_resent_verification_code_bt;
        public static final int new_regist_resent_verification_content = R.string.new_regist_resent_verification_content;
        public static final int processing = R.string.processing;
        public static final int share_app_to_weibo_desp = R.string.share_app_to_weibo_desp;
        public static final int toggle_to_online = R.string.toggle_to_online;
        public static final int toggle_to_testserver = R.string.toggle_to_testserver;
    }

    public static final class ColorRes {
        public static final int WHITE = R.color.WHITE;
        public static final int color_primary_blue = R.color.color_primary_blue;
        public static final int common_button_disabled_text = R.color.common_button_disabled_text;
        public static final int common_gray_93 = R.color.common_gray_93;
        public static final int common_prompt_red = R.color.common_prompt_red;
        public static final int image_border_color = R.color.image_border_color;
        public static final int transparent = R.color.transparent;
    }

    public static final class DrawableRes {
        public static final int alert_error_icon = R.drawable.alert_error_icon;
        public static final int alert_failed_icon = R.drawable.alert_failed_icon;
        public static final int alert_load_icon = R.drawable.alert_load_icon;
        public static final int alert_success_icon = R.drawable.alert_success_icon;
        public static final int navigationbar_icon_back_withtext_normal = R.drawable.navigationbar_icon_back_withtext_normal;
        public static final int popup_background = R.drawable.popup_background;
    }

    public static final class AnimRes {
        public static final int activity_fade_in = R.anim.activity_fade_in;
        public static final int activity_fade_out = R.anim.activity_fade_out;
        public static final int activity_start_in = R.anim.activity_start_in;
        public static final int activity_start_out = R.anim.activity_start_out;
        public static final int activity_translation_in = R.anim.activity_translation_in;
        public static final int activity_translation_out = R.anim.activity_translation_out;
        public static final int anim_empty = R.anim.anim_empty;
    }

    public static final class DimenRes {
        public static final int main_tab_bar_height = R.dimen.main_tab_bar_height;
    }

    public static final class StyleRes {
        public static final int[] RoundCornerLayout = R.styleable.RoundCornerLayout;
        public static final int RoundCornerLayout_corner_mode = R.styleable.RoundCornerLayout_corner_mode;
        public static final int RoundCornerLayout_layout_corner_radius = R.styleable.RoundCornerLayout_layout_corner_radius;
        public static final int RoundCornerLayout_layout_inner_border_color = R.styleable.RoundCornerLayout_layout_inner_border_color;
        public static final int RoundCornerLayout_layout_inner_border_width = R.styleable.RoundCornerLayout_layout_inner_border_width;
        public static final int basic_dialog = R.style.basic_dialog;
        public static final int common_dialog = R.style.common_dialog;
        public static final int toast_loading = R.style.toast_loading;
    }

    public static final class drawable {
        public static final int empty_icon_content = R.drawable.empty_icon_content;
        public static final int timeline_toolbar_icon_like = R.drawable.timeline_toolbar_icon_like;
        public static final int timeline_toolbar_icon_unlike = R.drawable.timeline_toolbar_icon_unlike;
    }

    public static final class string {
        public static final int permission_account_and_contacts = R.string.permission_account_and_contacts;
        public static final int permission_camera = R.string.permission_camera;
        public static final int permission_location = R.string.permission_location;
        public static final int permission_phone = R.string.permission_phone;
        public static final int permission_read_external_storage = R.string.permission_read_external_storage;
        public static final int permission_storage = R.string.permission_storage;
    }

    public static final class mipmap {
        public static final int ic_launcher = R.mipmap.ic_launcher;
    }
}
