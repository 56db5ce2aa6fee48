/*
 * Supplies fixed integer ids through six nested holder classes, each only a set of public static
 * final int fields that other classes read; there are no methods. Most fields have an inline
 * literal, which makes them constant variables that javac copies into each reading class. The rest
 * are blank finals, assigned once in their holder's static initializer when that holder is first
 * initialized. Only AnimRes takes values from another class, two entries of R.anim; every other
 * static block assigns literals. Within each holder the literals rise strictly in declaration
 * order, and the literal ranges of no two holders overlap.
 */
package com.sina.weibo.xianzhi.video;

/**
 * Declares no members of its own; every value is reached through a nested class, as in
 * ResourceIds.IdRes.seekBar. Each nested class is a separate class with its own initialization, so
 * touching one holder never runs another holder's static block, and none of them is initialized
 * just because ResourceIds is loaded. The holders appear in ascending order of their literal
 * values: AnimRes stays below 2130772016, while StringRes starts at 2131623936, above the largest
 * literal of every other holder.
 */
public final class ResourceIds {
    /**
     * Holds 36 fields: 34 with inline literals between 2130771968 and 2130772015, and the two
     * blank finals activity_down_out and activity_up_in. Because those two are set from R.anim,
     * AnimRes is the only holder whose full set of values is not fixed within this file, so the
     * rise-in-order and no-overlap rules that hold for the literals say nothing about those two
     * fields.
     */
    public static final class AnimRes {
        /**
         * An inline literal such as 2130771968 makes this a constant variable: a class that reads
         * AnimRes.abc_fade_in gets the number built into its own bytecode. Editing the number here
         * therefore changes only classes compiled again against this file, while already compiled
         * ones keep the old number. The same holds for every field with an inline initializer in
         * all six holders.
         */
        public static final int abc_fade_in = 2130771968;
        public static final int abc_fade_out = 2130771969;
        public static final int abc_grow_fade_in_from_bottom = 2130771970;
        public static final int abc_popup_enter = 2130771971;
        public static final int abc_popup_exit = 2130771972;
        public static final int abc_shrink_fade_out_from_bottom = 2130771973;
        public static final int abc_slide_in_bottom = 2130771974;
        public static final int abc_slide_in_top = 2130771975;
        public static final int abc_slide_out_bottom = 2130771976;
        public static final int abc_slide_out_top = 2130771977;
        /**
         * No initializer, so this is a blank final, and Java's definite-assignment rule makes the
         * static block below assign it exactly once. Its value is not a constant expression, so,
         * unlike abc_slide_out_top just above, it cannot serve as a switch case label or as an
         * annotation element value.
         */
        public static final int activity_down_out;
        /**
         * The literals step by one from 2130771968 to 2130771996 except where the two blank finals
         * sit: 2130771977 on abc_slide_out_top is followed by 2130771979 here, and 2130771985 on
         * activity_translation_out by 2130771987 on activity_up_out. The values the blank finals
         * get at run time come from R.anim alone; no code here ties them to 2130771978 or
         * 2130771986.
         */
        public static final int activity_fade_in = 2130771979;
        public static final int activity_fade_out = 2130771980;
        public static final int activity_scale_exit = 2130771981;
        public static final int activity_start_in = 2130771982;
        public static final int activity_start_out = 2130771983;
        public static final int activity_translation_in = 2130771984;
        public static final int activity_translation_out = 2130771985;
        /**
         * Second blank final of AnimRes, in the same form as activity_down_out. Deleting its
         * assignment in the static block leaves it unassigned, which is a compile error; giving it
         * an inline value here while keeping that assignment is rejected as well, since a final
         * field may be assigned only once.
         */
        public static final int activity_up_in;
        public static final int activity_up_out = 2130771987;
        public static final int anim_empty = 2130771988;
        public static final int design_bottom_sheet_slide_in = 2130771989;
        public static final int design_bottom_sheet_slide_out = 2130771990;
        public static final int design_fab_in = 2130771991;
        public static final int design_fab_out = 2130771992;
        public static final int design_snackbar_in = 2130771993;
        public static final int design_snackbar_out = 2130771994;
        public static final int fade_exit = 2130771995;
        public static final int fake_anim = 2130771996;
        /**
         * From fake_anim at 2130771996 the literal jumps to 2130772003 here, so no AnimRes field
         * holds any of 2130771997 through 2130772002. Later literals keep rising: 2130772008
         * through 2130772011 for the four slide_*_dialog fields, then 2130772014 and 2130772015
         * for the two zoom fields that close the class.
         */
        public static final int progressbar_style = 2130772003;
        public static final int slide_in_from_bottom_dialog = 2130772008;
        public static final int slide_in_from_top_dialog = 2130772009;
        public static final int slide_out_from_top_dialog = 2130772010;
        public static final int slide_out_to_bottom_dialog = 2130772011;
        public static final int zoom_enter = 2130772014;
        public static final int zoom_exit = 2130772015;

        static {
            // Runs once, when AnimRes is first initialized. A read of activity_down_out or
            // activity_up_in from another class triggers that initialization, while a read of a
            // field with an inline value does not. Neither assignment reads the other, so their
            // order here is free. aapt keeps type 1 for attr, so an anim cannot be pinned to
            // 0x7f01xxxx: these two take the generated ids of the same anims.
            activity_down_out = com.sina.weibo.xianzhi.R.anim.activity_down_out;
            // Uses the fully qualified name com.sina.weibo.xianzhi.R because this file sits in the
            // video subpackage and imports nothing. If R.anim.activity_up_in is itself a constant
            // variable, javac copies its number into AnimRes at compile time; otherwise this read
            // happens during AnimRes initialization and may first initialize R.anim.
            activity_up_in = com.sina.weibo.xianzhi.R.anim.activity_up_in;
        }
    }

    /**
     * Holds 155 fields: 153 inline literals from 2131099648 to 2131099892 and two blank finals.
     * Unlike AnimRes, its static block assigns literals only, so all 155 values are fixed within
     * this file and every run sees the same numbers; the blank finals differ from their neighbours
     * only in being read at run time rather than copied in at compile time.
     */
    public static final class ColorRes {
        /**
         * The ColorRes literals begin here at 2131099648, above the 2130772015 that ends the
         * AnimRes literals; the distance between the two holders is 327633, and no literal in this
         * file falls inside that span.
         */
        public static final int BLACK = 2131099648;
        public static final int WHITE = 2131099649;
        public static final int abc_background_cache_hint_selector_material_dark = 2131099650;
        public static final int abc_background_cache_hint_selector_material_light = 2131099651;
        public static final int abc_btn_colored_borderless_text_material = 2131099652;
        public static final int abc_btn_colored_text_material = 2131099653;
        public static final int abc_color_highlight_material = 2131099654;
        public static final int abc_hint_foreground_material_dark = 2131099655;
        public static final int abc_hint_foreground_material_light = 2131099656;
        public static final int abc_input_method_navigation_guard = 2131099657;
        public static final int abc_primary_text_disable_only_material_dark = 2131099658;
        public static final int abc_primary_text_disable_only_material_light = 2131099659;
        public static final int abc_primary_text_material_dark = 2131099660;
        public static final int abc_primary_text_material_light = 2131099661;
        public static final int abc_search_url_text = 2131099662;
        public static final int abc_search_url_text_normal = 2131099663;
        public static final int abc_search_url_text_pressed = 2131099664;
        public static final int abc_search_url_text_selected = 2131099665;
        public static final int abc_secondary_text_material_dark = 2131099666;
        public static final int abc_secondary_text_material_light = 2131099667;
        public static final int abc_tint_btn_checkable = 2131099668;
        public static final int abc_tint_default = 2131099669;
        public static final int abc_tint_edittext = 2131099670;
        public static final int abc_tint_seek_thumb = 2131099671;
        public static final int abc_tint_spinner = 2131099672;
        public static final int abc_tint_switch_thumb = 2131099673;
        public static final int abc_tint_switch_track = 2131099674;
        public static final int accent_material_dark = 2131099675;
        public static final int accent_material_light = 2131099676;
        public static final int account_signup_seperator = 2131099677;
        public static final int background_floating_material_dark = 2131099678;
        public static final int background_floating_material_light = 2131099679;
        public static final int background_material_dark = 2131099680;
        public static final int background_material_light = 2131099681;
        /**
         * bg_video_progress at 2131099683 follows background_material_light at 2131099681, so
         * 2131099682 belongs to no ColorRes field. Gaps like this recur through the class, and no
         * code here records a skipped number as free or as taken.
         */
        public static final int bg_video_progress = 2131099683;
        public static final int bg_video_secondary_progress = 2131099684;
        /**
         * ColorRes.bg_video_seekbar (2131099685) and DrawableRes.bg_video_seekbar (2131230868)
         * share a name but are separate fields with different numbers. A reference that names the
         * wrong holder still compiles and quietly yields the other number, so the holder prefix
         * alone selects the value.
         */
        public static final int bg_video_seekbar = 2131099685;
        public static final int bright_foreground_disabled_material_dark = 2131099686;
        public static final int bright_foreground_disabled_material_light = 2131099687;
        public static final int bright_foreground_inverse_material_dark = 2131099688;
        public static final int bright_foreground_inverse_material_light = 2131099689;
        public static final int bright_foreground_material_dark = 2131099690;
        public static final int bright_foreground_material_light = 2131099691;
        public static final int button_material_dark = 2131099692;
        public static final int button_material_light = 2131099693;
        /**
         * The literal jumps from 2131099693 on button_material_light to 2131099707 here, a step of
         * 14, after which colorAccent, colorBtn_yellow_bg, colorPrimary and colorPrimaryDark take
         * four consecutive values, 2131099707 through 2131099710.
         */
        public static final int colorAccent = 2131099707;
        public static final int colorBtn_yellow_bg = 2131099708;
        public static final int colorPrimary = 2131099709;
        public static final int colorPrimaryDark = 2131099710;
        public static final int color_black_30 = 2131099712;
        public static final int color_black_60 = 2131099715;
        public static final int color_primary_blue = 2131099718;
        public static final int color_primary_yellow = 2131099719;
        public static final int color_white_f4 = 2131099721;
        /**
         * Blank final assigned 2131099726 in the static block. That lies between color_white_f4 at
         * 2131099721 and common_404_text at 2131099740, so with the static-block values counted
         * ColorRes still rises in declaration order. Reading this field, unlike color_white_f4,
         * makes the JVM initialize ColorRes first if it has not yet done so.
         */
        public static final int comment_like_color;
        /**
         * Assigned 2131099739 in the static block, one below common_404_text at 2131099740 and
         * thirteen above comment_like_color. Being read at run time, a change to its literal
         * reaches already compiled readers without recompiling them, the reverse of the inline
         * fields around it.
         */
        public static final int comment_unlike_color;
        public static final int common_404_text = 2131099740;
        public static final int common_button_disabled_text = 2131099741;
        public static final int common_gray_33 = 2131099742;
        public static final int common_gray_63 = 2131099743;
        public static final int common_gray_93 = 2131099744;
        public static final int common_gray_a3 = 2131099745;
        public static final int common_prompt_red = 2131099746;
        /**
         * From here, design_bottom_navigation_shadow_color through design_tint_password_toggle
         * take thirteen consecutive values, 2131099747 to 2131099759; dialog_btn_color then
         * resumes at 2131099761, skipping 2131099760.
         */
        public static final int design_bottom_navigation_shadow_color = 2131099747;
        public static final int design_error = 2131099748;
        public static final int design_fab_shadow_end_color = 2131099749;
        public static final int design_fab_shadow_mid_color = 2131099750;
        public static final int design_fab_shadow_start_color = 2131099751;
        public static final int design_fab_stroke_end_inner_color = 2131099752;
        public static final int design_fab_stroke_end_outer_color = 2131099753;
        public static final int design_fab_stroke_top_inner_color = 2131099754;
        public static final int design_fab_stroke_top_outer_color = 2131099755;
        public static final int design_snackbar_background_color = 2131099756;
        public static final int design_textinput_error_color_dark = 2131099757;
        public static final int design_textinput_error_color_light = 2131099758;
        public static final int design_tint_password_toggle = 2131099759;
        public static final int dialog_btn_color = 2131099761;
        public static final int dialog_divider_color = 2131099764;
        public static final int dialog_message_text_color = 2131099766;
        public static final int dim_foreground_disabled_material_dark = 2131099774;
        public static final int dim_foreground_disabled_material_light = 2131099775;
        public static final int dim_foreground_material_dark = 2131099776;
        public static final int dim_foreground_material_light = 2131099777;
        public static final int divider_line_color = 2131099779;
        public static final int empty_page_text_color = 2131099780;
        public static final int follow_btn_bg_color = 2131099783;
        public static final int follow_btn_title_color = 2131099784;
        public static final int followed_btn_bg_color = 2131099785;
        public static final int followed_btn_title_color = 2131099786;
        public static final int foreground_material_dark = 2131099788;
        public static final int foreground_material_light = 2131099789;
        public static final int highlighted_text_material_dark = 2131099791;
        public static final int highlighted_text_material_light = 2131099792;
        public static final int image_border_color = 2131099794;
        public static final int indicator_text_color = 2131099803;
        public static final int main_feed_divider = 2131099817;
        public static final int material_blue_grey_800 = 2131099818;
        public static final int material_blue_grey_900 = 2131099819;
        public static final int material_blue_grey_950 = 2131099820;
        public static final int material_deep_teal_200 = 2131099821;
        public static final int material_deep_teal_500 = 2131099822;
        public static final int material_grey_100 = 2131099823;
        public static final int material_grey_300 = 2131099824;
        /**
         * material_grey_100, material_grey_300 and material_grey_50 take 2131099823, 2131099824
         * and 2131099825 in that declared order, so the number inside a name says nothing about
         * the order of the values; only the declaration position does.
         */
        public static final int material_grey_50 = 2131099825;
        public static final int material_grey_600 = 2131099826;
        public static final int material_grey_800 = 2131099827;
        public static final int material_grey_850 = 2131099828;
        public static final int material_grey_900 = 2131099829;
        public static final int notification_action_color_filter = 2131099830;
        public static final int notification_icon_bg_color = 2131099833;
        public static final int notification_material_background_media_default_color = 2131099834;
        public static final int page_background = 2131099838;
        public static final int primary_dark_material_dark = 2131099839;
        public static final int primary_dark_material_light = 2131099840;
        public static final int primary_material_dark = 2131099841;
        public static final int primary_material_light = 2131099842;
        public static final int primary_text_default_material_dark = 2131099843;
        public static final int primary_text_default_material_light = 2131099844;
        public static final int primary_text_disabled_material_dark = 2131099845;
        public static final int primary_text_disabled_material_light = 2131099846;
        public static final int progress_bar_color = 2131099847;
        public static final int progress_bar_enable_color = 2131099848;
        public static final int ripple_material_dark = 2131099849;
        public static final int ripple_material_light = 2131099850;
        public static final int secondary_text_default_material_dark = 2131099851;
        public static final int secondary_text_default_material_light = 2131099852;
        public static final int secondary_text_disabled_material_dark = 2131099853;
        public static final int secondary_text_disabled_material_light = 2131099854;
        public static final int switch_thumb_disabled_material_dark = 2131099859;
        public static final int switch_thumb_disabled_material_light = 2131099860;
        public static final int switch_thumb_material_dark = 2131099861;
        public static final int switch_thumb_material_light = 2131099862;
        public static final int switch_thumb_normal_material_dark = 2131099863;
        public static final int switch_thumb_normal_material_light = 2131099864;
        public static final int text_color_primary = 2131099868;
        public static final int text_color_primary_40 = 2131099869;
        public static final int text_color_primary_grey = 2131099870;
        public static final int text_color_secondary_grey = 2131099871;
        public static final int topic_collection_divider_color = 2131099873;
        public static final int topic_collection_title_bg = 2131099874;
        public static final int topic_not_open_bg = 2131099875;
        public static final int topic_publish_btn_canclick = 2131099876;
        public static final int topic_publish_btn_cantclick = 2131099877;
        public static final int topic_publish_hint_color = 2131099878;
        public static final int topic_publish_main_title = 2131099879;
        public static final int topic_publish_remain_num = 2131099880;
        public static final int track_object_description = 2131099883;
        public static final int transparent = 2131099884;
        public static final int url_link_color = 2131099885;
        public static final int video_controller_title = 2131099886;
        public static final int view_dividing_line = 2131099887;
        public static final int weibo_share_bg_gray_color = 2131099889;
        public static final int weibo_share_card_content_color = 2131099890;
        public static final int weibo_share_card_title_color = 2131099891;
        public static final int weibo_share_title_color = 2131099892;

        static {
            // Both right-hand sides are plain literals that read no other field, so swapping the
            // two lines changes nothing and the fields end with the same numbers on every run.
            // Dropping either line, or assigning either field a second time, is a compile error
            // under definite assignment.
            comment_like_color = 2131099726;
            comment_unlike_color = 2131099739;
        }
    }

    /**
     * Holds 173 fields: 165 inline literals from 2131230726 to 2131231091 and eight blank finals,
     * all declared between toast_background_white and video_loading near the end. The whole holder
     * lies above the largest ColorRes literal, 2131099892, and below the smallest IdRes literal,
     * 2131296256.
     */
    public static final class DrawableRes {
        /**
         * The first 90 literals, this field through avd_show_password, run without a gap from
         * 2131230726 to 2131230815; bg_dialog then jumps to 2131230824, and from there the steps
         * between neighbours vary.
         */
        public static final int abc_ab_share_pack_mtrl_alpha = 2131230726;
        public static final int abc_action_bar_item_background_material = 2131230727;
        public static final int abc_btn_borderless_material = 2131230728;
        public static final int abc_btn_check_material = 2131230729;
        public static final int abc_btn_check_to_on_mtrl_000 = 2131230730;
        public static final int abc_btn_check_to_on_mtrl_015 = 2131230731;
        public static final int abc_btn_colored_material = 2131230732;
        public static final int abc_btn_default_mtrl_shape = 2131230733;
        public static final int abc_btn_radio_material = 2131230734;
        public static final int abc_btn_radio_to_on_mtrl_000 = 2131230735;
        public static final int abc_btn_radio_to_on_mtrl_015 = 2131230736;
        public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230737;
        public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230738;
        public static final int abc_cab_background_internal_bg = 2131230739;
        public static final int abc_cab_background_top_material = 2131230740;
        public static final int abc_cab_background_top_mtrl_alpha = 2131230741;
        public static final int abc_control_background_material = 2131230742;
        public static final int abc_dialog_material_background = 2131230743;
        public static final int abc_edit_text_material = 2131230744;
        public static final int abc_ic_ab_back_material = 2131230745;
        public static final int abc_ic_arrow_drop_right_black_24dp = 2131230746;
        public static final int abc_ic_clear_material = 2131230747;
        public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230748;
        public static final int abc_ic_go_search_api_material = 2131230749;
        public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230750;
        public static final int abc_ic_menu_cut_mtrl_alpha = 2131230751;
        public static final int abc_ic_menu_overflow_material = 2131230752;
        public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230753;
        public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230754;
        public static final int abc_ic_menu_share_mtrl_alpha = 2131230755;
        public static final int abc_ic_search_api_material = 2131230756;
        public static final int abc_ic_star_black_16dp = 2131230757;
        public static final int abc_ic_star_black_36dp = 2131230758;
        public static final int abc_ic_star_black_48dp = 2131230759;
        public static final int abc_ic_star_half_black_16dp = 2131230760;
        public static final int abc_ic_star_half_black_36dp = 2131230761;
        public static final int abc_ic_star_half_black_48dp = 2131230762;
        public static final int abc_ic_voice_search_api_material = 2131230763;
        public static final int abc_item_background_holo_dark = 2131230764;
        public static final int abc_item_background_holo_light = 2131230765;
        public static final int abc_list_divider_mtrl_alpha = 2131230766;
        public static final int abc_list_focused_holo = 2131230767;
        public static final int abc_list_longpressed_holo = 2131230768;
        public static final int abc_list_pressed_holo_dark = 2131230769;
        public static final int abc_list_pressed_holo_light = 2131230770;
        public static final int abc_list_selector_background_transition_holo_dark = 2131230771;
        public static final int abc_list_selector_background_transition_holo_light = 2131230772;
        public static final int abc_list_selector_disabled_holo_dark = 2131230773;
        public static final int abc_list_selector_disabled_holo_light = 2131230774;
        public static final int abc_list_selector_holo_dark = 2131230775;
        public static final int abc_list_selector_holo_light = 2131230776;
        public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230777;
        public static final int abc_popup_background_mtrl_mult = 2131230778;
        public static final int abc_ratingbar_indicator_material = 2131230779;
        public static final int abc_ratingbar_material = 2131230780;
        public static final int abc_ratingbar_small_material = 2131230781;
        public static final int abc_scrubber_control_off_mtrl_alpha = 2131230782;
        public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230783;
        public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230784;
        public static final int abc_scrubber_primary_mtrl_alpha = 2131230785;
        public static final int abc_scrubber_track_mtrl_alpha = 2131230786;
        public static final int abc_seekbar_thumb_material = 2131230787;
        public static final int abc_seekbar_tick_mark_material = 2131230788;
        public static final int abc_seekbar_track_material = 2131230789;
        public static final int abc_spinner_mtrl_am_alpha = 2131230790;
        public static final int abc_spinner_textfield_background_material = 2131230791;
        public static final int abc_switch_thumb_material = 2131230792;
        public static final int abc_switch_track_mtrl_alpha = 2131230793;
        public static final int abc_tab_indicator_material = 2131230794;
        public static final int abc_tab_indicator_mtrl_alpha = 2131230795;
        public static final int abc_text_cursor_material = 2131230796;
        public static final int abc_text_select_handle_left_mtrl_dark = 2131230797;
        public static final int abc_text_select_handle_left_mtrl_light = 2131230798;
        public static final int abc_text_select_handle_middle_mtrl_dark = 2131230799;
        public static final int abc_text_select_handle_middle_mtrl_light = 2131230800;
        public static final int abc_text_select_handle_right_mtrl_dark = 2131230801;
        public static final int abc_text_select_handle_right_mtrl_light = 2131230802;
        public static final int abc_textfield_activated_mtrl_alpha = 2131230803;
        public static final int abc_textfield_default_mtrl_alpha = 2131230804;
        public static final int abc_textfield_search_activated_mtrl_alpha = 2131230805;
        public static final int abc_textfield_search_default_mtrl_alpha = 2131230806;
        public static final int abc_textfield_search_material = 2131230807;
        public static final int abc_vector_test = 2131230808;
        public static final int alert_error_icon = 2131230809;
        public static final int alert_failed_icon = 2131230810;
        public static final int alert_load_icon = 2131230811;
        public static final int alert_success_icon = 2131230812;
        public static final int article_default_tag = 2131230813;
        public static final int avd_hide_password = 2131230814;
        public static final int avd_show_password = 2131230815;
        public static final int bg_dialog = 2131230824;
        public static final int bg_dialog_btn_left = 2131230826;
        public static final int bg_dialog_btn_right = 2131230827;
        public static final int bg_dialog_top_corner = 2131230829;
        public static final int bg_empty_btn = 2131230833;
        public static final int bg_follow_btn = 2131230837;
        public static final int bg_image_default = 2131230842;
        public static final int bg_round_notice = 2131230857;
        public static final int bg_video_seekbar = 2131230868;
        public static final int browser_progress = 2131230870;
        public static final int common_icon_checkmark = 2131230880;
        public static final int corner_round_toast_bg = 2131230887;
        public static final int design_bottom_navigation_item_background = 2131230897;
        public static final int design_fab_background = 2131230898;
        public static final int design_ic_visibility = 2131230899;
        public static final int design_ic_visibility_off = 2131230900;
        public static final int design_password_eye = 2131230901;
        public static final int design_snackbar_background = 2131230902;
        public static final int empty_icon_content = 2131230934;
        public static final int empty_icon_network = 2131230935;
        public static final int gradient_video_controller = 2131230942;
        public static final int gradient_video_controller_bottom = 2131230943;
        public static final int head_default = 2131230944;
        public static final int login_button_big_orange_bg = 2131230953;
        public static final int logo_notification = 2131230963;
        public static final int navigation_empty_icon = 2131230977;
        public static final int navigationbar_icon_back_white = 2131230978;
        public static final int navigationbar_icon_back_withtext_normal = 2131230980;
        public static final int navigationbar_icon_back_withtext_normal_white = 2131230981;
        public static final int navigationbar_icon_video_close = 2131230987;
        public static final int notification_action_background = 2131230990;
        public static final int notification_bg = 2131230991;
        public static final int notification_bg_low = 2131230992;
        public static final int notification_bg_low_normal = 2131230993;
        public static final int notification_bg_low_pressed = 2131230994;
        public static final int notification_bg_normal = 2131230995;
        public static final int notification_bg_normal_pressed = 2131230996;
        public static final int notification_icon_background = 2131230997;
        public static final int notification_template_icon_bg = 2131230998;
        public static final int notification_template_icon_low_bg = 2131230999;
        public static final int notification_tile_bg = 2131231000;
        public static final int notify_panel_notification_icon_bg = 2131231001;
        public static final int po_seekbar = 2131231010;
        public static final int popup_background = 2131231012;
        public static final int progresshud_background = 2131231014;
        public static final int retry_btn_default = 2131231022;
        public static final int retry_btn_press = 2131231023;
        public static final int retry_btn_selector = 2131231024;
        public static final int reweet_no_background = 2131231025;
        /**
         * share_icon_download is 2131231031 and share_icon_link 2131231033, skipping 2131231032;
         * the six share_icon_* fields after share_icon_link then take 2131231034 through
         * 2131231039 in turn.
         */
        public static final int share_icon_download = 2131231031;
        public static final int share_icon_link = 2131231033;
        public static final int share_icon_more = 2131231034;
        public static final int share_icon_pengyouquan = 2131231035;
        public static final int share_icon_qq = 2131231036;
        public static final int share_icon_qzone = 2131231037;
        public static final int share_icon_weibo = 2131231038;
        public static final int share_icon_weixin = 2131231039;
        public static final int tableview_loading = 2131231050;
        public static final int thumb_image = 2131231053;
        public static final int timeline_icon_video = 2131231055;
        public static final int timeline_toolbar_icon_comment = 2131231060;
        public static final int timeline_toolbar_icon_like = 2131231061;
        public static final int timeline_toolbar_icon_retweet = 2131231062;
        public static final int timeline_toolbar_icon_share = 2131231063;
        public static final int timeline_toolbar_icon_unlike = 2131231064;
        public static final int toast_background_white = 2131231065;
        /**
         * This and the next seven blank finals get, in the static block, 2131231066 to 2131231068
         * for the three toast_icon_* fields and 2131231077, 2131231078 and 2131231080 to
         * 2131231082 for the five video_* ones. Each fills the gap left between its inline
         * neighbours: toast_background_white is 2131231065 just above, and video_loading
         * 2131231083 just after the last blank final.
         */
        public static final int toast_icon_light;
        public static final int toast_icon_mute;
        public static final int toast_icon_voice;
        public static final int video_back_icon;
        public static final int video_fastforward_icon;
        /**
         * Inline value 2131231079 sits between the blank finals video_fastforward_icon
         * (2131231078) and video_icon_pause (2131231080). Reading this field needs no DrawableRes
         * initialization, while reading either neighbour does, even though the three numbers are
         * consecutive.
         */
        public static final int video_icon_fullscreen = 2131231079;
        public static final int video_icon_pause;
        public static final int video_icon_play;
        public static final int video_icon_replay;
        public static final int video_loading = 2131231083;
        public static final int video_share_icon_weibo = 2131231084;
        public static final int video_share_icon_weixin = 2131231085;
        public static final int volume_adjust_ratingbar_background = 2131231086;
        public static final int weibosdk_common_shadow_top = 2131231088;
        public static final int weibosdk_empty_failed = 2131231089;
        public static final int welcome_android = 2131231090;
        public static final int welcome_android_logo = 2131231091;

        static {
            // Eight assignments, one per DrawableRes blank final, in declaration order. None reads
            // another field, so reordering them changes nothing; dropping or repeating one fails
            // compilation, since each blank final must be assigned exactly once.
            toast_icon_light = 2131231066;
            toast_icon_mute = 2131231067;
            toast_icon_voice = 2131231068;
            video_back_icon = 2131231077;
            video_fastforward_icon = 2131231078;
            video_icon_pause = 2131231080;
            video_icon_play = 2131231081;
            video_icon_replay = 2131231082;
        }
    }

    /**
     * Largest holder, 291 fields: 250 inline literals from 2131296256 to 2131297052 and 41 blank
     * finals spread through it. Each blank final's static-block value slots between its inline
     * neighbours, so the holder, both kinds counted, rises strictly in declaration order and no
     * two IdRes fields share a number.
     */
    public static final class IdRes {
        /**
         * IMAGE, NONE and TEXT (2131296256 to 2131296258) are different fields from lower-case
         * image (2131296405), none (2131296617) and text (2131296759). Java names are
         * case-sensitive, so changing the letter case in a reference switches to another value
         * without any compile error.
         */
        public static final int IMAGE = 2131296256;
        public static final int NONE = 2131296257;
        public static final int TEXT = 2131296258;
        public static final int action0 = 2131296259;
        public static final int action_bar = 2131296260;
        public static final int action_bar_activity_content = 2131296261;
        public static final int action_bar_container = 2131296262;
        public static final int action_bar_root = 2131296263;
        public static final int action_bar_spinner = 2131296264;
        public static final int action_bar_subtitle = 2131296265;
        public static final int action_bar_title = 2131296266;
        public static final int action_container = 2131296267;
        public static final int action_context_bar = 2131296268;
        public static final int action_divider = 2131296269;
        public static final int action_image = 2131296270;
        public static final int action_menu_divider = 2131296271;
        public static final int action_menu_presenter = 2131296272;
        public static final int action_mode_bar = 2131296273;
        public static final int action_mode_bar_stub = 2131296274;
        public static final int action_mode_close_button = 2131296275;
        public static final int action_text = 2131296276;
        public static final int actions = 2131296277;
        public static final int activity_chooser_view_content = 2131296278;
        public static final int add = 2131296279;
        /**
         * First of the 41 IdRes blank finals. adjustViewLayout, adjust_icon and adjust_text get
         * 2131296280 to 2131296282 in the static block, exactly the run between add at 2131296279
         * and alertTitle at 2131296283.
         */
        public static final int adjustViewLayout;
        public static final int adjust_icon;
        public static final int adjust_text;
        public static final int alertTitle = 2131296283;
        public static final int all = 2131296284;
        public static final int always = 2131296285;
        public static final int auto = 2131296286;
        public static final int beginning = 2131296287;
        public static final int bottom = 2131296289;
        public static final int browser_layout = 2131296292;
        public static final int browser_progress = 2131296293;
        public static final int browser_titlebar = 2131296294;
        public static final int browser_webview = 2131296295;
        public static final int bt_verify_accnout_safe_commit = 2131296297;
        public static final int btn_cancel = 2131296298;
        public static final int btn_confirm = 2131296300;
        public static final int btn_load_error = 2131296304;
        public static final int btn_no_data = 2131296307;
        public static final int btn_no_net = 2131296308;
        public static final int buttonPanel = 2131296311;
        public static final int cancel_action = 2131296312;
        public static final int center = 2131296316;
        public static final int center_horizontal = 2131296317;
        public static final int center_vertical = 2131296318;
        public static final int check1 = 2131296323;
        public static final int check2 = 2131296324;
        public static final int check3 = 2131296325;
        public static final int checkbox = 2131296328;
        public static final int chronometer = 2131296329;
        public static final int clip_horizontal = 2131296330;
        public static final int clip_vertical = 2131296331;
        public static final int collapseActionView = 2131296332;
        public static final int confirm_bt = 2131296339;
        /**
         * Blank final assigned 2131296346 in the static block, between confirm_bt at 2131296339
         * and content at 2131296348; content and contentPanel then take 2131296348 and 2131296349.
         */
        public static final int container_video_activity;
        public static final int content = 2131296348;
        public static final int contentPanel = 2131296349;
        public static final int custom = 2131296350;
        public static final int customPanel = 2131296351;
        public static final int decor_content_parent = 2131296352;
        public static final int default_activity_button = 2131296353;
        public static final int design_bottom_sheet = 2131296354;
        public static final int design_menu_item_action_area = 2131296355;
        public static final int design_menu_item_action_area_stub = 2131296356;
        public static final int design_menu_item_text = 2131296357;
        public static final int design_navigation_view = 2131296358;
        public static final int dialog_message = 2131296359;
        public static final int disableHome = 2131296360;
        public static final int drawable_callback_tag = 2131296365;
        public static final int edit_query = 2131296367;
        public static final int end = 2131296370;
        public static final int end_padder = 2131296371;
        public static final int enterAlways = 2131296372;
        public static final int enterAlwaysCollapsed = 2131296373;
        public static final int exitUntilCollapsed = 2131296378;
        public static final int expand_activities_button = 2131296379;
        public static final int expanded_menu = 2131296380;
        public static final int fill = 2131296384;
        public static final int fill_horizontal = 2131296385;
        public static final int fill_vertical = 2131296386;
        public static final int fixed = 2131296387;
        public static final int fl_intro_dialog = 2131296392;
        public static final int fl_register_root = 2131296393;
        public static final int home = 2131296397;
        public static final int homeAsUp = 2131296398;
        public static final int icon = 2131296399;
        public static final int icon_group = 2131296400;
        public static final int ifRoom = 2131296401;
        public static final int image = 2131296405;
        public static final int info = 2131296408;
        public static final int item_touch_helper_previous_elevation = 2131296410;
        public static final int iv_card_tool_repost = 2131296429;
        public static final int iv_clean_btn = 2131296433;
        /**
         * Blank final assigned 2131296454, with wide gaps on both sides: 21 above iv_clean_btn at
         * 2131296433 and 16 below iv_media_control_close at 2131296470.
         */
        public static final int iv_detail_title_avatar;
        public static final int iv_media_control_close = 2131296470;
        public static final int iv_mediacontroller_comment = 2131296471;
        /**
         * iv_mediacontroller_comment, inline at 2131296471, and this field and
         * iv_mediacontroller_share, blank finals set to 2131296472 and 2131296473, form one
         * unbroken run, yet only the inline one is a compile-time constant; a switch over these
         * three ids could label a case only with the first.
         */
        public static final int iv_mediacontroller_like;
        public static final int iv_mediacontroller_share;
        public static final int iv_no_data = 2131296475;
        public static final int iv_play_video;
        public static final int iv_play_video_controller;
        public static final int iv_share_to_friendcircle = 2131296492;
        public static final int iv_share_to_qq = 2131296493;
        public static final int iv_share_to_wechat;
        public static final int iv_share_to_weibo;
        public static final int iv_video_activity;
        public static final int iv_video_error_notice = 2131296505;
        public static final int iv_video_loading_view;
        public static final int iv_video_title_back;
        public static final int largeLabel = 2131296508;
        public static final int layout_video_topic_title;
        public static final int left = 2131296529;
        public static final int line1 = 2131296532;
        public static final int line2 = 2131296533;
        public static final int line3 = 2131296534;
        public static final int line_divider = 2131296535;
        public static final int listMode = 2131296536;
        public static final int list_item = 2131296537;
        public static final int ll_replay = 2131296570;
        public static final int ll_video_comment_layout;
        public static final int ll_video_like_layout = 2131296582;
        public static final int ll_video_repost_layout;
        public static final int load_state_loadingview = 2131296584;
        public static final int login_progressbar = 2131296587;
        public static final int lottie_layer_name = 2131296588;
        public static final int masked = 2131296595;
        public static final int media_actions = 2131296597;
        /**
         * This and the next six mediacontroller_* fields are blank finals that get 2131296599
         * through 2131296605 in the static block, sitting between media_actions at 2131296597 and
         * message at 2131296606.
         */
        public static final int mediacontroller_comment_bar;
        public static final int mediacontroller_play_pause;
        public static final int mediacontroller_rotate_screen;
        public static final int mediacontroller_seekbar;
        public static final int mediacontroller_time_current;
        public static final int mediacontroller_time_total;
        public static final int mediacontroller_video_title;
        public static final int message = 2131296606;
        public static final int middle = 2131296607;
        public static final int mini = 2131296608;
        public static final int multiply = 2131296610;
        public static final int mute_text;
        public static final int navigation_header_container = 2131296614;
        public static final int never = 2131296616;
        public static final int none = 2131296617;
        public static final int normal = 2131296618;
        public static final int notification_background = 2131296621;
        public static final int notification_main_column = 2131296622;
        public static final int notification_main_column_container = 2131296623;
        public static final int number1 = 2131296627;
        public static final int number2 = 2131296628;
        public static final int number3 = 2131296629;
        public static final int parallax = 2131296630;
        public static final int parentPanel = 2131296631;
        public static final int password_layout = 2131296632;
        public static final int pb_video_activity_voice;
        public static final int phone1 = 2131296636;
        public static final int phone2 = 2131296637;
        public static final int phone3 = 2131296638;
        public static final int phonedisable = 2131296639;
        public static final int phonelist = 2131296640;
        public static final int phonelist1 = 2131296641;
        public static final int phonelist2 = 2131296642;
        public static final int phonelist3 = 2131296643;
        public static final int pin = 2131296644;
        /**
         * progressBar gets 2131296650 in the static block, between pin at 2131296644 and
         * progress_circular at 2131296651; it is a different field from toast_progressbar and
         * login_progressbar, which carry their own inline numbers.
         */
        public static final int progressBar;
        public static final int progress_circular = 2131296651;
        public static final int progress_horizontal = 2131296652;
        public static final int radio = 2131296656;
        public static final int resent_verification_bt = 2131296662;
        public static final int right = 2131296667;
        public static final int right_icon = 2131296669;
        public static final int right_side = 2131296670;
        public static final int rl_media_control_close;
        public static final int rl_verification_anchor_panel = 2131296696;
        public static final int rl_video_bottom_layout;
        public static final int rl_video_move = 2131296699;
        public static final int rl_video_top_title_layout;
        public static final int rootview = 2131296702;
        public static final int rt_video_load_error;
        public static final int rt_video_loading;
        public static final int screen = 2131296705;
        public static final int scroll = 2131296706;
        public static final int scrollIndicatorDown = 2131296707;
        public static final int scrollIndicatorUp = 2131296708;
        public static final int scrollView = 2131296709;
        public static final int scroll_container = 2131296710;
        public static final int scrollable = 2131296711;
        public static final int search_badge = 2131296712;
        public static final int search_bar = 2131296713;
        public static final int search_button = 2131296714;
        public static final int search_close_btn = 2131296715;
        public static final int search_edit_frame = 2131296717;
        public static final int search_go_btn = 2131296718;
        public static final int search_mag_icon = 2131296719;
        public static final int search_plate = 2131296720;
        public static final int search_src_text = 2131296722;
        public static final int search_voice_btn = 2131296723;
        /**
         * seekBar (2131296724 from the static block) and mediacontroller_seekbar (2131296602) are
         * different fields with different values; it sits between search_voice_btn at 2131296723
         * and select_dialog_listview at 2131296725.
         */
        public static final int seekBar;
        public static final int select_dialog_listview = 2131296725;
        public static final int seperator = 2131296727;
        public static final int shortcut = 2131296728;
        public static final int showCustom = 2131296729;
        public static final int showHome = 2131296730;
        public static final int showTitle = 2131296731;
        public static final int smallLabel = 2131296732;
        public static final int smsverify = 2131296733;
        public static final int smsverifylayout = 2131296734;
        public static final int snackbar_action = 2131296735;
        public static final int snackbar_text = 2131296736;
        public static final int snap = 2131296737;
        public static final int spacer = 2131296738;
        public static final int split_action_bar = 2131296739;
        public static final int src_atop = 2131296740;
        public static final int src_in = 2131296741;
        public static final int src_over = 2131296742;
        public static final int start = 2131296743;
        public static final int status_bar_latest_event_content = 2131296744;
        public static final int strong = 2131296745;
        public static final int submenuarrow = 2131296749;
        public static final int submit_area = 2131296750;
        public static final int sv_root = 2131296751;
        public static final int tabMode = 2131296753;
        public static final int tab_badge = 2131296754;
        public static final int tab_image = 2131296755;
        public static final int tab_special_image = 2131296756;
        public static final int tab_text = 2131296757;
        public static final int text = 2131296759;
        public static final int text2 = 2131296760;
        public static final int textSpacerNoButtons = 2131296761;
        public static final int textSpacerNoTitle = 2131296762;
        public static final int text_input_password_toggle = 2131296764;
        public static final int textinput_counter = 2131296765;
        public static final int textinput_error = 2131296766;
        public static final int time = 2131296767;
        public static final int title = 2131296768;
        public static final int titleDividerNoCustom = 2131296769;
        public static final int title_template = 2131296771;
        public static final int toast_progressbar = 2131296773;
        public static final int toast_textview = 2131296774;
        public static final int top = 2131296775;
        public static final int topPanel = 2131296776;
        public static final int touch_outside = 2131296799;
        public static final int transition_current_scene = 2131296802;
        public static final int transition_scene_layoutid_cache = 2131296803;
        public static final int tvBack = 2131296804;
        /**
         * Four blank finals in a row start here: this one gets 2131296819 and
         * tv_card_tool_repost_count 2131296826, both above tvBack at 2131296804;
         * tv_detail_title_main_text and tv_detail_title_summary then get 2131296858 and
         * 2131296859, just under tv_dialog_share_title at 2131296860.
         */
        public static final int tv_card_mediacontroller_comment_count;
        public static final int tv_card_tool_repost_count;
        public static final int tv_detail_title_main_text;
        public static final int tv_detail_title_summary;
        public static final int tv_dialog_share_title = 2131296860;
        public static final int tv_dialog_weibo_cancel = 2131296866;
        public static final int tv_dialog_weibo_copy_link = 2131296867;
        public static final int tv_dialog_weibo_download = 2131296868;
        public static final int tv_dialog_weibo_friend_circle = 2131296869;
        public static final int tv_dialog_weibo_more = 2131296870;
        public static final int tv_dialog_weibo_qq = 2131296871;
        public static final int tv_dialog_weibo_qzone = 2131296872;
        public static final int tv_dialog_weibo_wechat = 2131296873;
        public static final int tv_dialog_weibo_weibo = 2131296874;
        public static final int tv_intro_dialog = 2131296897;
        public static final int tv_load_error_text = 2131296900;
        public static final int tv_loading;
        public static final int tv_mediacontroller_like_count;
        public static final int tv_net_unavailable_text = 2131296909;
        public static final int tv_no_data = 2131296910;
        public static final int tv_notice_num = 2131296913;
        public static final int tv_share_to = 2131296965;
        public static final int tv_tips = 2131296976;
        public static final int tv_title_bar_back = 2131296978;
        public static final int tv_verification_title = 2131297009;
        public static final int tv_verify_account_safe_msg = 2131297010;
        public static final int tv_verify_account_safe_title = 2131297011;
        public static final int tv_video_retry;
        public static final int up = 2131297018;
        public static final int useLogo = 2131297019;
        public static final int v_divider_line = 2131297023;
        public static final int verification_code = 2131297024;
        public static final int view_load_error = 2131297027;
        public static final int view_load_error_center = 2131297028;
        public static final int view_loading = 2131297029;
        public static final int view_no_data = 2131297030;
        public static final int view_no_data_center = 2131297031;
        public static final int view_no_net = 2131297032;
        public static final int view_no_net_center = 2131297033;
        public static final int view_offset_helper = 2131297034;
        public static final int visible = 2131297037;
        /**
         * volumeAdjustView gets 2131297038 in the static block, one above visible at 2131297037
         * and four below weak at 2131297042.
         */
        public static final int volumeAdjustView;
        public static final int weak = 2131297042;
        public static final int withText = 2131297049;
        public static final int wrap_content = 2131297052;

        static {
            // 41 assignments of literals, one for each IdRes blank final in declaration order. A
            // blank final added above needs its own line here, or javac rejects the class for
            // leaving it unassigned; nothing here reads another field, so line order has no effect
            // on the results.
            adjustViewLayout = 2131296280;
            adjust_icon = 2131296281;
            adjust_text = 2131296282;
            container_video_activity = 2131296346;
            iv_detail_title_avatar = 2131296454;
            iv_mediacontroller_like = 2131296472;
            iv_mediacontroller_share = 2131296473;
            iv_play_video = 2131296481;
            iv_play_video_controller = 2131296482;
            iv_share_to_wechat = 2131296494;
            iv_share_to_weibo = 2131296495;
            iv_video_activity = 2131296504;
            iv_video_loading_view = 2131296506;
            iv_video_title_back = 2131296507;
            layout_video_topic_title = 2131296528;
            ll_video_comment_layout = 2131296581;
            ll_video_repost_layout = 2131296583;
            mediacontroller_comment_bar = 2131296599;
            mediacontroller_play_pause = 2131296600;
            mediacontroller_rotate_screen = 2131296601;
            mediacontroller_seekbar = 2131296602;
            mediacontroller_time_current = 2131296603;
            mediacontroller_time_total = 2131296604;
            mediacontroller_video_title = 2131296605;
            mute_text = 2131296611;
            pb_video_activity_voice = 2131296635;
            progressBar = 2131296650;
            rl_media_control_close = 2131296690;
            rl_video_bottom_layout = 2131296698;
            rl_video_top_title_layout = 2131296700;
            rt_video_load_error = 2131296703;
            rt_video_loading = 2131296704;
            seekBar = 2131296724;
            tv_card_mediacontroller_comment_count = 2131296819;
            tv_card_tool_repost_count = 2131296826;
            tv_detail_title_main_text = 2131296858;
            tv_detail_title_summary = 2131296859;
            tv_loading = 2131296901;
            tv_mediacontroller_like_count = 2131296904;
            tv_video_retry = 2131297014;
            volumeAdjustView = 2131297038;
        }
    }

    /**
     * Holds 83 fields: 78 inline literals from 2131427328 to 2131427553 and five blank finals,
     * whose static-block values run from 2131427381 to 2131427554. The last of them,
     * video_player_topic_title, holds the largest number in the holder.
     */
    public static final class LayoutRes {
        /**
         * The first 27 literals, this field through abc_select_dialog_material, run without a gap
         * from 2131427328 to 2131427354; activity_browser then jumps to 2131427358.
         */
        public static final int abc_action_bar_title_item = 2131427328;
        public static final int abc_action_bar_up_container = 2131427329;
        public static final int abc_action_bar_view_list_nav_layout = 2131427330;
        public static final int abc_action_menu_item_layout = 2131427331;
        public static final int abc_action_menu_layout = 2131427332;
        public static final int abc_action_mode_bar = 2131427333;
        public static final int abc_action_mode_close_item_material = 2131427334;
        public static final int abc_activity_chooser_view = 2131427335;
        public static final int abc_activity_chooser_view_list_item = 2131427336;
        public static final int abc_alert_dialog_button_bar_material = 2131427337;
        public static final int abc_alert_dialog_material = 2131427338;
        public static final int abc_alert_dialog_title_material = 2131427339;
        public static final int abc_dialog_title_material = 2131427340;
        public static final int abc_expanded_menu_layout = 2131427341;
        public static final int abc_list_menu_item_checkbox = 2131427342;
        public static final int abc_list_menu_item_icon = 2131427343;
        public static final int abc_list_menu_item_layout = 2131427344;
        public static final int abc_list_menu_item_radio = 2131427345;
        public static final int abc_popup_menu_header_item_layout = 2131427346;
        public static final int abc_popup_menu_item_layout = 2131427347;
        public static final int abc_screen_content_include = 2131427348;
        public static final int abc_screen_simple = 2131427349;
        public static final int abc_screen_simple_overlay_action_mode = 2131427350;
        public static final int abc_screen_toolbar = 2131427351;
        public static final int abc_search_dropdown_item_icons_2line = 2131427352;
        public static final int abc_search_view = 2131427353;
        public static final int abc_select_dialog_material = 2131427354;
        public static final int activity_browser = 2131427358;
        /**
         * Blank final assigned 2131427381, well above activity_browser at 2131427358;
         * brightness_volume_adjust_dialog follows with 2131427383, and
         * design_bottom_navigation_item resumes the literals at 2131427420.
         */
        public static final int activity_video;
        public static final int brightness_volume_adjust_dialog;
        public static final int design_bottom_navigation_item = 2131427420;
        public static final int design_bottom_sheet_dialog = 2131427421;
        public static final int design_layout_snackbar = 2131427422;
        public static final int design_layout_snackbar_include = 2131427423;
        public static final int design_layout_tab_icon = 2131427424;
        public static final int design_layout_tab_text = 2131427425;
        public static final int design_menu_item_action_area = 2131427426;
        public static final int design_navigation_item = 2131427427;
        public static final int design_navigation_item_header = 2131427428;
        public static final int design_navigation_item_separator = 2131427429;
        public static final int design_navigation_item_subheader = 2131427430;
        public static final int design_navigation_menu = 2131427431;
        public static final int design_navigation_menu_item = 2131427432;
        public static final int design_text_input_password_icon = 2131427433;
        public static final int dialog_basic = 2131427434;
        public static final int dialog_weibo_share = 2131427453;
        public static final int fragment_browser = 2131427455;
        public static final int layout_intro_dialog = 2131427499;
        public static final int layout_share_screenshot_dialog = 2131427512;
        public static final int load_state_error_1 = 2131427519;
        public static final int load_state_loading_default_content = 2131427520;
        public static final int load_state_loading_progress = 2131427521;
        public static final int load_state_no_data = 2131427522;
        public static final int load_state_no_net = 2131427523;
        /**
         * media_control gets 2131427524 in the static block, filling the single step between
         * load_state_no_net at 2131427523 and notification_action at 2131427525.
         */
        public static final int media_control;
        public static final int notification_action = 2131427525;
        public static final int notification_action_tombstone = 2131427526;
        public static final int notification_media_action = 2131427528;
        public static final int notification_media_cancel_action = 2131427529;
        public static final int notification_template_big_media = 2131427531;
        public static final int notification_template_big_media_custom = 2131427532;
        public static final int notification_template_big_media_narrow = 2131427533;
        public static final int notification_template_big_media_narrow_custom = 2131427534;
        public static final int notification_template_custom_big = 2131427535;
        public static final int notification_template_icon_group = 2131427536;
        public static final int notification_template_lines_media = 2131427537;
        public static final int notification_template_media = 2131427538;
        public static final int notification_template_media_custom = 2131427539;
        public static final int notification_template_part_chronometer = 2131427540;
        public static final int notification_template_part_time = 2131427541;
        public static final int select_dialog_item_material = 2131427542;
        public static final int select_dialog_multichoice_material = 2131427543;
        public static final int select_dialog_singlechoice_material = 2131427544;
        public static final int support_simple_spinner_dropdown_item = 2131427545;
        public static final int tab_item_layout = 2131427546;
        public static final int toast_image = 2131427547;
        public static final int toast_progress_text = 2131427548;
        public static final int toast_text = 2131427549;
        public static final int verification_code_activity_signup = 2131427550;
        public static final int verify_account_safe_activity = 2131427551;
        /**
         * video_layout_loading, video_layout_play_completion and video_player_topic_title hold
         * 2131427552, 2131427553 and 2131427554, alternating blank final, inline literal and blank
         * final; only the middle one is copied into readers at compile time.
         */
        public static final int video_layout_loading;
        public static final int video_layout_play_completion = 2131427553;
        public static final int video_player_topic_title;

        static {
            // Five literal assignments, one per LayoutRes blank final in declaration order; none
            // depends on another, and each field must appear here exactly once for the class to
            // compile.
            activity_video = 2131427381;
            brightness_volume_adjust_dialog = 2131427383;
            media_control = 2131427524;
            video_layout_loading = 2131427552;
            video_player_topic_title = 2131427554;
        }
    }

    /**
     * Holds 132 fields: 128 inline literals from 2131623936 to 2131624310 and four blank finals.
     * Its smallest literal sits above the largest LayoutRes value, 2131427554, closing the
     * ascending chain of holders that starts with AnimRes.
     */
    public static final class StringRes {
        /**
         * The first 44 literals, this field through appbar_scrolling_view_behavior, run without a
         * gap from 2131623936 to 2131623979; auto_play_all then resumes at 2131623981, skipping
         * 2131623980.
         */
        public static final int abc_action_bar_home_description = 2131623936;
        public static final int abc_action_bar_home_description_format = 2131623937;
        public static final int abc_action_bar_home_subtitle_description_format = 2131623938;
        public static final int abc_action_bar_up_description = 2131623939;
        public static final int abc_action_menu_overflow_description = 2131623940;
        public static final int abc_action_mode_done = 2131623941;
        public static final int abc_activity_chooser_view_see_all = 2131623942;
        public static final int abc_activitychooserview_choose_application = 2131623943;
        public static final int abc_capital_off = 2131623944;
        public static final int abc_capital_on = 2131623945;
        public static final int abc_font_family_body_1_material = 2131623946;
        public static final int abc_font_family_body_2_material = 2131623947;
        public static final int abc_font_family_button_material = 2131623948;
        public static final int abc_font_family_caption_material = 2131623949;
        public static final int abc_font_family_display_1_material = 2131623950;
        public static final int abc_font_family_display_2_material = 2131623951;
        public static final int abc_font_family_display_3_material = 2131623952;
        public static final int abc_font_family_display_4_material = 2131623953;
        public static final int abc_font_family_headline_material = 2131623954;
        public static final int abc_font_family_menu_material = 2131623955;
        public static final int abc_font_family_subhead_material = 2131623956;
        public static final int abc_font_family_title_material = 2131623957;
        public static final int abc_search_hint = 2131623958;
        public static final int abc_searchview_description_clear = 2131623959;
        public static final int abc_searchview_description_query = 2131623960;
        public static final int abc_searchview_description_search = 2131623961;
        public static final int abc_searchview_description_submit = 2131623962;
        public static final int abc_searchview_description_voice = 2131623963;
        public static final int abc_shareactionprovider_share_with = 2131623964;
        public static final int abc_shareactionprovider_share_with_application = 2131623965;
        public static final int abc_toolbar_collapse_description = 2131623966;
        public static final int account_msgverity_clickable = 2131623967;
        public static final int account_msgverity_tips = 2131623968;
        public static final int account_regist = 2131623969;
        public static final int account_safe_msg = 2131623970;
        public static final int account_safe_msg2 = 2131623971;
        public static final int account_safe_title = 2131623972;
        public static final int account_smscode_none = 2131623973;
        public static final int account_smscode_reget = 2131623974;
        public static final int account_verification_content = 2131623975;
        public static final int account_verification_title = 2131623976;
        public static final int account_verified_back = 2131623977;
        public static final int app_name = 2131623978;
        public static final int appbar_scrolling_view_behavior = 2131623979;
        public static final int auto_play_all = 2131623981;
        public static final int auto_play_cellular_tip = 2131623982;
        public static final int auto_play_close = 2131623983;
        public static final int auto_play_gif_and_video = 2131623984;
        public static final int auto_play_wifi = 2131623985;
        public static final int bottom_sheet_behavior = 2131623987;
        /**
         * Blank final set to 2131623988, one above bottom_sheet_behavior at 2131623987 and one
         * below cancel at 2131623989; auto_play_wifi above ends at 2131623985, so 2131623986
         * belongs to no field here.
         */
        public static final int brightness;
        public static final int cancel = 2131623989;
        public static final int character_counter_pattern = 2131623990;
        public static final int comment_share_text_bottom_content = 2131623992;
        public static final int comment_share_text_bottom_title = 2131623993;
        public static final int comment_share_text_save_pic_success = 2131623994;
        public static final int comment_share_title = 2131623995;
        public static final int comment_share_to = 2131623996;
        public static final int confirm = 2131623997;
        /**
         * The literal jumps from 2131623997 on confirm to 2131624093 here, a step of 96, the
         * widest gap between neighbours in StringRes.
         */
        public static final int guide_intro_long_press_to_share = 2131624093;
        public static final int guide_intro_swipe_down_to_close_comment = 2131624094;
        public static final int guide_intro_swipe_down_to_close_pic = 2131624095;
        public static final int guide_intro_swipe_down_to_close_video = 2131624096;
        public static final int guide_intro_swipe_righ_to_close = 2131624097;
        public static final int image_share_emoji_to_wechat = 2131624115;
        public static final int image_share_save_image = 2131624116;
        public static final int image_share_shareto_friendcircle = 2131624117;
        public static final int image_share_shareto_qq = 2131624118;
        public static final int image_share_shareto_wechat = 2131624119;
        public static final int login = 2131624121;
        public static final int login_exception = 2131624123;
        public static final int login_get_sms_code = 2131624125;
        public static final int logining = 2131624129;
        public static final int media_controller_play_pause = 2131624139;
        public static final int media_topbar_close = 2131624140;
        public static final int media_topbar_name = 2131624141;
        public static final int media_video_error_btn = 2131624142;
        public static final int media_video_error_title = 2131624143;
        public static final int media_video_error_unknow = 2131624144;
        public static final int media_video_invalid_progressive_playback = 2131624145;
        public static final int media_video_loading_progress = 2131624146;
        public static final int media_video_loading_text = 2131624147;
        public static final int media_video_small_loading_text = 2131624148;
        public static final int mixture_sms_verify = 2131624149;
        public static final int mobile_play_video_hint_title = 2131624150;
        public static final int mobile_play_video_hint_video_size = 2131624151;
        public static final int mute = 2131624154;
        public static final int net_unavailable_desc = 2131624161;
        public static final int net_unavailable_retry = 2131624162;
        public static final int network_data_error = 2131624163;
        public static final int network_error = 2131624164;
        public static final int network_error_desc = 2131624165;
        public static final int new_regist_code_empty = 2131624166;
        public static final int new_regist_confirm_registing = 2131624167;
        public static final int new_regist_input_code = 2131624168;
        public static final int new_regist_resent_verification_code_bt = 2131624169;
        public static final int new_regist_resent_verification_content = 2131624170;
        public static final int no_data_desc = 2131624171;
        public static final int no_remind = 2131624172;
        public static final int password_toggle_content_description = 2131624182;
        public static final int path_password_eye = 2131624183;
        public static final int path_password_eye_mask_strike_through = 2131624184;
        public static final int path_password_eye_mask_visible = 2131624185;
        public static final int path_password_strike_through = 2131624186;
        public static final int permission_account_and_contacts = 2131624187;
        public static final int permission_camera = 2131624188;
        public static final int permission_location = 2131624197;
        public static final int permission_phone = 2131624198;
        public static final int permission_read_external_storage = 2131624199;
        public static final int permission_storage = 2131624200;
        public static final int play_video = 2131624201;
        public static final int processing = 2131624202;
        public static final int refresh_sound_disable = 2131624206;
        public static final int refresh_sound_enable = 2131624207;
        public static final int request_push_permission_text = 2131624218;
        public static final int request_push_permission_title = 2131624219;
        public static final int score_error = 2131624221;
        public static final int search_menu_title = 2131624223;
        /**
         * Blank final set to 2131624245, between search_menu_title at 2131624223 and the next
         * field at 2131624250.
         */
        public static final int setting_remind_ring;
        public static final int share_app_to_weibo_desp = 2131624250;
        public static final int share_cancel = 2131624251;
        public static final int share_fail = 2131624252;
        public static final int share_success = 2131624253;
        public static final int status_bar_notification_info_overflow = 2131624254;
        public static final int toggle_to_online = 2131624259;
        public static final int toggle_to_testserver = 2131624260;
        public static final int video_down_desc = 2131624288;
        /**
         * video_error_retry and video_network_error_retry get 2131624289 and 2131624291, between
         * video_down_desc at 2131624288 and video_replay at 2131624292; 2131624290 belongs to no
         * StringRes field.
         */
        public static final int video_error_retry;
        public static final int video_network_error_retry;
        public static final int video_replay = 2131624292;
        public static final int video_start_load_wait = 2131624293;
        public static final int weibo_share_to = 2131624310;

        static {
            // Four literal assignments, matching the four StringRes blank finals in declaration
            // order. Like the other holders except AnimRes, this block reads no other class, so
            // initializing StringRes depends on nothing outside it.
            brightness = 2131623988;
            setting_remind_ring = 2131624245;
            video_error_retry = 2131624289;
            video_network_error_retry = 2131624291;
        }
    }
}
