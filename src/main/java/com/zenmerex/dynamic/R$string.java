/*
 * Maps 601 names to int constants, each a public static final field, with no methods and no other
 * state. The values climb from 2131820544 on the first field to 2131821210 on the last, and no two
 * fields share a value. They are not contiguous, though: 66 numbers inside that span belong to no
 * field. Because every field is a compile-time constant, Java copies its number into each class
 * that reads it, so a reader keeps the old number until that reader is itself recompiled. The
 * class holds no text, only the numbers that stand for each name.
 */
package com.zenmerex.dynamic;

/**
 * Declared final, so no class can extend it. The dollar sign is an ordinary identifier character
 * in Java, so source code refers to this type literally as R$string. With no declared constructor
 * the compiler supplies a public no-argument one, but an instance would carry no state, since
 * every field is static. Each field is a constant expression with a distinct value, so these
 * fields can serve as case labels in a single switch without clashing.
 */
public final class R$string {
    /**
     * This is the lowest value in the class. Names that start with a capital letter come first,
     * and the numbers follow that order: each value from here down is exactly one above the field
     * before it, until the first break after account_setting_target. The fields whose names
     * contain PUSH, APPID, APPKEY or SECRET hold bare ints like every other field; no id, key or
     * secret text is stored in this class.
     */
    public static final int HUAWEI_PUSH_APPID = 2131820544;
    public static final int MI_PUSH_APPID = 2131820545;
    public static final int MI_PUSH_APPKEY = 2131820546;
    public static final int N_A = 2131820547;
    public static final int OPPO_PUSH_APPKEY = 2131820548;
    public static final int OPPO_PUSH_SECRET = 2131820549;
    /**
     * The TrackType_ names sort after the OPPO_ names because T follows O. Their six values,
     * 2131820550 through 2131820555, run in the alphabetical order of the suffixes: audio,
     * metadata, subtitle, timedtext, unknown, video.
     */
    public static final int TrackType_audio = 2131820550;
    public static final int TrackType_metadata = 2131820551;
    public static final int TrackType_subtitle = 2131820552;
    public static final int TrackType_timedtext = 2131820553;
    public static final int TrackType_unknown = 2131820554;
    public static final int TrackType_video = 2131820555;
    public static final int VIVO_PUSH_APPID = 2131820556;
    public static final int VIVO_PUSH_APPKEY = 2131820557;
    /**
     * The VideoView_ fields span 2131820558 to 2131820573 with no gap, sixteen consecutive values.
     * Within that run the ar_ names come first, then error_, player_ and render_, in letter order.
     */
    public static final int VideoView_ar_16_9_fit_parent = 2131820558;
    public static final int VideoView_ar_4_3_fit_parent = 2131820559;
    public static final int VideoView_ar_aspect_fill_parent = 2131820560;
    public static final int VideoView_ar_aspect_fit_parent = 2131820561;
    public static final int VideoView_ar_aspect_wrap_content = 2131820562;
    public static final int VideoView_ar_match_parent = 2131820563;
    public static final int VideoView_error_button = 2131820564;
    public static final int VideoView_error_text_invalid_progressive_playback = 2131820565;
    public static final int VideoView_error_text_unknown = 2131820566;
    public static final int VideoView_player_AndroidMediaPlayer = 2131820567;
    public static final int VideoView_player_IjkExoMediaPlayer = 2131820568;
    public static final int VideoView_player_IjkMediaPlayer = 2131820569;
    public static final int VideoView_player_none = 2131820570;
    public static final int VideoView_render_none = 2131820571;
    public static final int VideoView_render_surface_view = 2131820572;
    public static final int VideoView_render_texture_view = 2131820573;
    /**
     * a_cache is the first name that starts with a lowercase letter, because lowercase letters
     * compare above every capital. It sits before the abc_ names because the underscore compares
     * below b. Its value, 2131820574, has no link to v_cache further down, which holds 2131821205.
     */
    public static final int a_cache = 2131820574;
    /**
     * The abc_ fields run from 2131820575 to 2131820601, twenty-seven consecutive values.
     * abc_prepend_shortcut_label lands after all the abc_menu_ names because p follows m.
     */
    public static final int abc_action_bar_home_description = 2131820575;
    public static final int abc_action_bar_up_description = 2131820576;
    public static final int abc_action_menu_overflow_description = 2131820577;
    public static final int abc_action_mode_done = 2131820578;
    public static final int abc_activity_chooser_view_see_all = 2131820579;
    public static final int abc_activitychooserview_choose_application = 2131820580;
    public static final int abc_capital_off = 2131820581;
    public static final int abc_capital_on = 2131820582;
    public static final int abc_menu_alt_shortcut_label = 2131820583;
    public static final int abc_menu_ctrl_shortcut_label = 2131820584;
    public static final int abc_menu_delete_shortcut_label = 2131820585;
    public static final int abc_menu_enter_shortcut_label = 2131820586;
    public static final int abc_menu_function_shortcut_label = 2131820587;
    public static final int abc_menu_meta_shortcut_label = 2131820588;
    public static final int abc_menu_shift_shortcut_label = 2131820589;
    public static final int abc_menu_space_shortcut_label = 2131820590;
    public static final int abc_menu_sym_shortcut_label = 2131820591;
    public static final int abc_prepend_shortcut_label = 2131820592;
    public static final int abc_search_hint = 2131820593;
    public static final int abc_searchview_description_clear = 2131820594;
    public static final int abc_searchview_description_query = 2131820595;
    public static final int abc_searchview_description_search = 2131820596;
    public static final int abc_searchview_description_submit = 2131820597;
    public static final int abc_searchview_description_voice = 2131820598;
    public static final int abc_shareactionprovider_share_with = 2131820599;
    public static final int abc_shareactionprovider_share_with_application = 2131820600;
    public static final int abc_toolbar_collapse_description = 2131820601;
    /**
     * The account_ fields hold 2131820602 through 2131820612 with no gap, ending the first
     * unbroken run that began at 2131820544.
     */
    public static final int account_exit_cancel = 2131820602;
    public static final int account_exit_hint_title = 2131820603;
    public static final int account_setting_add_introduction = 2131820604;
    public static final int account_setting_area = 2131820605;
    public static final int account_setting_birthday = 2131820606;
    public static final int account_setting_id = 2131820607;
    public static final int account_setting_introduction = 2131820608;
    public static final int account_setting_nike_name = 2131820609;
    public static final int account_setting_select = 2131820610;
    public static final int account_setting_sex = 2131820611;
    public static final int account_setting_target = 2131820612;
    /**
     * alert_record holds 2131820614, so 2131820613 belongs to no field in this class. Adding one
     * to account_setting_target therefore does not give this constant. Refer to each field by its
     * name rather than by an offset from a neighbour.
     */
    public static final int alert_record = 2131820614;
    public static final int androidx_camera_default_config_provider = 2131820615;
    public static final int app_downloading_hint = 2131820616;
    public static final int app_name = 2131820617;
    public static final int app_name_share = 2131820618;
    public static final int appbar_scrolling_view_behavior = 2131820619;
    public static final int bit_rate = 2131820620;
    public static final int bottom_sheet_behavior = 2131820621;
    public static final int browse_count = 2131820622;
    public static final int camera_access = 2131820623;
    public static final int camera_access_content = 2131820624;
    public static final int camera_init = 2131820625;
    /**
     * character_counter_content_description holds 2131820627, which leaves 2131820626, the number
     * after camera_init, unused.
     */
    public static final int character_counter_content_description = 2131820627;
    public static final int character_counter_overflowed_content_description = 2131820628;
    public static final int character_counter_pattern = 2131820629;
    /**
     * chat_popup_report holds 2131820635, six above character_counter_pattern's 2131820629, so
     * 2131820630 to 2131820634 are unused. The next field, chip_text, jumps by seventeen to
     * 2131820652. The sixteen unused numbers between them form the widest gap in the class.
     */
    public static final int chat_popup_report = 2131820635;
    public static final int chip_text = 2131820652;
    public static final int clear_text_end_icon_content_description = 2131820653;
    public static final int click_loading = 2131820654;
    public static final int click_retry = 2131820655;
    public static final int clike_empty_content = 2131820656;
    public static final int close = 2131820657;
    /**
     * collect_success_favorite_name_format holds 2131820659, leaving 2131820658 after close
     * unused. It sorts before the collection_ names because the underscore after collect compares
     * below the i of collection.
     */
    public static final int collect_success_favorite_name_format = 2131820659;
    /**
     * The collection_ fields run from 2131820660 to 2131820690 with no gap, thirty-one consecutive
     * values in letter order of their suffixes.
     */
    public static final int collection_account_manager = 2131820660;
    public static final int collection_activity_setting = 2131820661;
    public static final int collection_activity_setting_account = 2131820662;
    public static final int collection_activity_setting_my_card = 2131820663;
    public static final int collection_add_topic = 2131820664;
    public static final int collection_add_topic_pre = 2131820665;
    public static final int collection_common = 2131820666;
    public static final int collection_common_setting = 2131820667;
    public static final int collection_favorites_add_top = 2131820668;
    public static final int collection_favorites_add_top_pre = 2131820669;
    public static final int collection_favorites_choose_cover = 2131820670;
    public static final int collection_favorites_folder = 2131820671;
    public static final int collection_favorites_folder_hint = 2131820672;
    public static final int collection_favorites_introduction = 2131820673;
    public static final int collection_favorites_new_folder_title = 2131820674;
    public static final int collection_favorites_new_folder_title_hint = 2131820675;
    public static final int collection_favorites_sort = 2131820676;
    public static final int collection_favorites_title = 2131820677;
    public static final int collection_new_folder_cancel = 2131820678;
    public static final int collection_new_folder_confirm = 2131820679;
    public static final int collection_new_folder_set_private = 2131820680;
    public static final int collection_participation_topic = 2131820681;
    public static final int collection_personal_info = 2131820682;
    public static final int collection_select_favorites_folder = 2131820683;
    public static final int collection_select_favorites_folder_new = 2131820684;
    public static final int collection_setting_about = 2131820685;
    public static final int collection_setting_about_ours = 2131820686;
    public static final int collection_setting_not_interest_set = 2131820687;
    public static final int collection_setting_privacy_security_set = 2131820688;
    public static final int collection_setting_suggest = 2131820689;
    public static final int collection_wow_assistant = 2131820690;
    /**
     * connect_server_fail_prompt_toast (2131820692), cover (2131820694) and discard (2131820696)
     * are each two above the field before them, so 2131820691, 2131820693 and 2131820695 are
     * unused.
     */
    public static final int connect_server_fail_prompt_toast = 2131820692;
    public static final int cover = 2131820694;
    public static final int discard = 2131820696;
    public static final int discard_edits = 2131820697;
    public static final int discard_edits_alert = 2131820698;
    public static final int done = 2131820699;
    public static final int download_not_permissions_hint = 2131820700;
    public static final int dummy_button = 2131820701;
    public static final int dummy_content = 2131820702;
    public static final int enable = 2131820703;
    public static final int error_icon_content_description = 2131820704;
    public static final int errormsg_client = 2131820705;
    public static final int errormsg_http_statuserror = 2131820706;
    public static final int errormsg_network_timeout = 2131820707;
    public static final int errormsg_network_unfind = 2131820708;
    public static final int errormsg_ssl = 2131820709;
    public static final int exit = 2131820710;
    public static final int exposed_dropdown_menu_content_description = 2131820711;
    public static final int fab_transformation_scrim_behavior = 2131820712;
    public static final int fab_transformation_sheet_behavior = 2131820713;
    public static final int favorites_contain_num = 2131820714;
    public static final int first_fragment_label = 2131820715;
    public static final int followed = 2131820716;
    /**
     * fps holds 2131820719, three above followed at 2131820716, and gallery below it holds
     * 2131820721. So 2131820717, 2131820718 and 2131820720 are unused.
     */
    public static final int fps = 2131820719;
    public static final int gallery = 2131820721;
    public static final int getting_message_fail_prompt_toast = 2131820722;
    /**
     * hello_first_fragment holds 2131820726, four above getting_message_fail_prompt_toast at
     * 2131820722, leaving 2131820723 to 2131820725 unused.
     */
    public static final int hello_first_fragment = 2131820726;
    public static final int hello_second_fragment = 2131820727;
    /**
     * hide_bottom_view_on_scroll_behavior holds 2131820729, so 2131820728, the number after
     * hello_second_fragment, is unused.
     */
    public static final int hide_bottom_view_on_scroll_behavior = 2131820729;
    public static final int hint_phone_num = 2131820730;
    public static final int hint_verification_code = 2131820731;
    /**
     * The hms_ fields run from 2131820732 to 2131820755 with no gap, twenty-four consecutive
     * values.
     */
    public static final int hms_abort = 2131820732;
    public static final int hms_abort_message = 2131820733;
    public static final int hms_bindfaildlg_message = 2131820734;
    public static final int hms_bindfaildlg_title = 2131820735;
    public static final int hms_cancel = 2131820736;
    public static final int hms_check_failure = 2131820737;
    public static final int hms_check_no_update = 2131820738;
    public static final int hms_checking = 2131820739;
    public static final int hms_confirm = 2131820740;
    public static final int hms_download_failure = 2131820741;
    public static final int hms_download_no_space = 2131820742;
    public static final int hms_download_retry = 2131820743;
    public static final int hms_downloading = 2131820744;
    public static final int hms_downloading_loading = 2131820745;
    public static final int hms_downloading_new = 2131820746;
    public static final int hms_gamebox_name = 2131820747;
    public static final int hms_install = 2131820748;
    public static final int hms_install_message = 2131820749;
    public static final int hms_push_channel = 2131820750;
    public static final int hms_retry = 2131820751;
    public static final int hms_update = 2131820752;
    public static final int hms_update_message = 2131820753;
    public static final int hms_update_message_new = 2131820754;
    public static final int hms_update_title = 2131820755;
    public static final int icon_content_description = 2131820756;
    public static final int ijkplayer_dummy = 2131820757;
    /**
     * im_invite_receive holds 2131820764, seven above ijkplayer_dummy's 2131820757, so the six
     * numbers 2131820758 to 2131820763 are unused.
     */
    public static final int im_invite_receive = 2131820764;
    public static final int im_invite_received = 2131820765;
    public static final int im_invite_refuse = 2131820766;
    public static final int im_invite_refused = 2131820767;
    public static final int im_invite_send_ed = 2131820768;
    /**
     * introduction_hint holds 2131820771, leaving 2131820769 and 2131820770 after
     * im_invite_send_ed unused.
     */
    public static final int introduction_hint = 2131820771;
    public static final int introduction_hint_num = 2131820772;
    public static final int introduction_hint_server = 2131820773;
    public static final int item_view_role_description = 2131820774;
    public static final int load_cost = 2131820775;
    public static final int loading = 2131820776;
    /**
     * material_slider_range_end holds 2131820783, seven above loading at 2131820776. Because e
     * sorts before s, the end field has the lower number: end is 2131820783 and start is
     * 2131820784. Do not assume the start constant comes first.
     */
    public static final int material_slider_range_end = 2131820783;
    public static final int material_slider_range_start = 2131820784;
    /**
     * media_information holds 2131820789, leaving 2131820785 to 2131820788 unused after
     * material_slider_range_start.
     */
    public static final int media_information = 2131820789;
    /**
     * The meteor_ names run from 2131820790 to 2131820877 without a gap. After two unused numbers
     * they resume at 2131820880 and continue to 2131820962, giving 171 meteor_ fields in all.
     */
    public static final int meteor_account_other_login = 2131820790;
    public static final int meteor_add_to = 2131820791;
    public static final int meteor_add_to_num = 2131820792;
    public static final int meteor_agreement = 2131820793;
    public static final int meteor_at_my_follow = 2131820794;
    public static final int meteor_back_confirm = 2131820795;
    public static final int meteor_batch = 2131820796;
    public static final int meteor_block = 2131820797;
    public static final int meteor_block_hint = 2131820798;
    public static final int meteor_block_hint_Toast = 2131820799;
    public static final int meteor_block_success = 2131820800;
    public static final int meteor_block_title = 2131820801;
    public static final int meteor_c_of_friend = 2131820802;
    public static final int meteor_c_of_qq = 2131820803;
    /**
     * meteor_cancel (2131820804) is a separate number from pickerview_cancel (2131821030),
     * picture_cancel (2131821045) and the other cancel names. Swapping one for another changes
     * which entry a caller gets, even though the names look alike. The same holds for the several
     * confirm, send and done fields.
     */
    public static final int meteor_cancel = 2131820804;
    public static final int meteor_cancel_block = 2131820805;
    public static final int meteor_cancel_block_success = 2131820806;
    public static final int meteor_cancel_publish = 2131820807;
    public static final int meteor_cancel_publish_hint = 2131820808;
    public static final int meteor_clear = 2131820809;
    public static final int meteor_clear_all_history = 2131820810;
    public static final int meteor_clear_cache_title = 2131820811;
    public static final int meteor_collect_selected = 2131820812;
    public static final int meteor_collect_success = 2131820813;
    public static final int meteor_comment_count = 2131820814;
    public static final int meteor_comment_delete = 2131820815;
    public static final int meteor_comment_delete_hint = 2131820816;
    public static final int meteor_comment_length_hit = 2131820817;
    public static final int meteor_comment_reply = 2131820818;
    public static final int meteor_complete = 2131820819;
    public static final int meteor_confirm = 2131820820;
    public static final int meteor_content_hint_num = 2131820821;
    public static final int meteor_cooperate_favorite_receiver_hint = 2131820822;
    public static final int meteor_cooperate_favorite_receiver_title_hint = 2131820823;
    public static final int meteor_cooperate_favorite_send_hint = 2131820824;
    public static final int meteor_cooperate_favorite_send_title_hint = 2131820825;
    public static final int meteor_cooperate_favorite_session_txt = 2131820826;
    public static final int meteor_cooperate_friend_list = 2131820827;
    public static final int meteor_cooperate_invite = 2131820828;
    public static final int meteor_cooperate_invite_share = 2131820829;
    public static final int meteor_copy = 2131820830;
    public static final int meteor_copy_link = 2131820831;
    public static final int meteor_create = 2131820832;
    public static final int meteor_daily = 2131820833;
    public static final int meteor_daily_empty = 2131820834;
    public static final int meteor_delete_title = 2131820835;
    public static final int meteor_determine = 2131820836;
    public static final int meteor_download = 2131820837;
    public static final int meteor_download_other_image_res = 2131820838;
    public static final int meteor_download_other_video_res = 2131820839;
    public static final int meteor_download_to_camera = 2131820840;
    public static final int meteor_dy_dimensionality_input = 2131820841;
    public static final int meteor_dynamic_title = 2131820842;
    public static final int meteor_edit = 2131820843;
    public static final int meteor_empty_block_hint = 2131820844;
    public static final int meteor_empty_home_page = 2131820845;
    public static final int meteor_empty_home_page_msg = 2131820846;
    public static final int meteor_empty_im_comment = 2131820847;
    public static final int meteor_empty_im_dynamic = 2131820848;
    public static final int meteor_empty_im_favorite = 2131820849;
    public static final int meteor_empty_im_follow = 2131820850;
    public static final int meteor_empty_im_news = 2131820851;
    public static final int meteor_empty_not_comment = 2131820852;
    public static final int meteor_empty_not_discover = 2131820853;
    public static final int meteor_empty_other_favorite = 2131820854;
    public static final int meteor_empty_other_relation_recommend = 2131820855;
    public static final int meteor_empty_self_content = 2131820856;
    public static final int meteor_empty_self_favorite = 2131820857;
    public static final int meteor_empty_similar_content = 2131820858;
    public static final int meteor_empty_top_newly = 2131820859;
    public static final int meteor_empty_top_recommend = 2131820860;
    public static final int meteor_err_refresh = 2131820861;
    public static final int meteor_exclusive_topic = 2131820862;
    public static final int meteor_exit_confirm = 2131820863;
    public static final int meteor_exit_cooperate_hint = 2131820864;
    public static final int meteor_fans_title = 2131820865;
    public static final int meteor_favorite_cooperate_full = 2131820866;
    public static final int meteor_favorites_title = 2131820867;
    public static final int meteor_feature_video = 2131820868;
    public static final int meteor_features_video_empty = 2131820869;
    public static final int meteor_fetch_app_config_err = 2131820870;
    public static final int meteor_fetch_data_err = 2131820871;
    public static final int meteor_follow_list_title = 2131820872;
    public static final int meteor_follow_title = 2131820873;
    public static final int meteor_group_create = 2131820874;
    public static final int meteor_group_create_right = 2131820875;
    public static final int meteor_group_mem_empty = 2131820876;
    public static final int meteor_group_msg_empty_hint = 2131820877;
    /**
     * meteor_im_recall_msg holds 2131820880, so 2131820878 and 2131820879, between it and
     * meteor_group_msg_empty_hint, are unused.
     */
    public static final int meteor_im_recall_msg = 2131820880;
    public static final int meteor_im_recall_msg_mark = 2131820881;
    public static final int meteor_im_recall_msg_nin = 2131820882;
    public static final int meteor_inner_friend = 2131820883;
    public static final int meteor_inner_friend_empty_hint = 2131820884;
    public static final int meteor_inner_friend_invite_empty_hint = 2131820885;
    public static final int meteor_inner_friend_max = 2131820886;
    public static final int meteor_inner_only_send = 2131820887;
    public static final int meteor_inspect = 2131820888;
    public static final int meteor_inspect_success = 2131820889;
    public static final int meteor_invite_cooperate_favorite = 2131820890;
    public static final int meteor_invite_favorites = 2131820891;
    public static final int meteor_look_picture_pattern = 2131820892;
    public static final int meteor_lose_interest_in = 2131820893;
    public static final int meteor_max_at_ten_user = 2131820894;
    public static final int meteor_maximum_topics_hint = 2131820895;
    public static final int meteor_media_count_format = 2131820896;
    public static final int meteor_meme_emo_ji_title = 2131820897;
    public static final int meteor_meme_emo_not_empty = 2131820898;
    public static final int meteor_meme_wa_ou_title = 2131820899;
    public static final int meteor_msg_not_support = 2131820900;
    public static final int meteor_my_attention = 2131820901;
    public static final int meteor_net_no_wifi = 2131820902;
    public static final int meteor_net_not = 2131820903;
    public static final int meteor_newly_member = 2131820904;
    public static final int meteor_newly_message = 2131820905;
    public static final int meteor_next = 2131820906;
    public static final int meteor_no_add_topic = 2131820907;
    public static final int meteor_not_fans = 2131820908;
    public static final int meteor_not_follow_favorite = 2131820909;
    public static final int meteor_not_follow_topic = 2131820910;
    public static final int meteor_not_follow_user = 2131820911;
    public static final int meteor_not_has_dynamic_detail_info = 2131820912;
    public static final int meteor_not_has_dynamic_info = 2131820913;
    public static final int meteor_not_interested = 2131820914;
    public static final int meteor_not_select_relation_res = 2131820915;
    public static final int meteor_not_show = 2131820916;
    public static final int meteor_novice_add_friend = 2131820917;
    public static final int meteor_novice_guide_click_hint = 2131820918;
    public static final int meteor_novice_guide_collect = 2131820919;
    public static final int meteor_novice_guide_left_slide = 2131820920;
    public static final int meteor_novice_guide_recommend = 2131820921;
    public static final int meteor_novice_similar_content = 2131820922;
    public static final int meteor_num_views = 2131820923;
    public static final int meteor_one_blank = 2131820924;
    public static final int meteor_one_s_blank = 2131820925;
    public static final int meteor_open_local_image_hint = 2131820926;
    public static final int meteor_pic_album_empty_res = 2131820927;
    public static final int meteor_protect_rights = 2131820928;
    public static final int meteor_qq_friend = 2131820929;
    public static final int meteor_remove_cooperate_hint = 2131820930;
    public static final int meteor_repeat_topic = 2131820931;
    public static final int meteor_reply = 2131820932;
    public static final int meteor_reply_str = 2131820933;
    public static final int meteor_report = 2131820934;
    public static final int meteor_right_next = 2131820935;
    public static final int meteor_rights_protection = 2131820936;
    public static final int meteor_save = 2131820937;
    public static final int meteor_search_content_empty = 2131820938;
    public static final int meteor_search_history = 2131820939;
    public static final int meteor_select = 2131820940;
    public static final int meteor_select_video_cover = 2131820941;
    public static final int meteor_self_group = 2131820942;
    public static final int meteor_send = 2131820943;
    public static final int meteor_send_count = 2131820944;
    public static final int meteor_sex_man = 2131820945;
    public static final int meteor_sex_woman = 2131820946;
    public static final int meteor_share_to = 2131820947;
    public static final int meteor_show_num_reply = 2131820948;
    public static final int meteor_strive_load_data = 2131820949;
    public static final int meteor_topic_details_scheme_format = 2131820950;
    public static final int meteor_topic_prefix = 2131820951;
    public static final int meteor_topic_search_hint = 2131820952;
    public static final int meteor_topic_title = 2131820953;
    public static final int meteor_two_blank = 2131820954;
    public static final int meteor_underline_format = 2131820955;
    public static final int meteor_update = 2131820956;
    public static final int meteor_uploading = 2131820957;
    public static final int meteor_user_follow_title = 2131820958;
    public static final int meteor_version_info = 2131820959;
    public static final int meteor_version_name = 2131820960;
    public static final int meteor_wei_bo = 2131820961;
    public static final int meteor_wei_xin = 2131820962;
    /**
     * meter_delete comes after every meteor_ field because the names agree through mete and then o
     * sorts before r. Its value, 2131820963, is one above meteor_wei_xin.
     */
    public static final int meter_delete = 2131820963;
    /**
     * The mi__selected_ names, with a double underscore, come before mi_bit_rate because the
     * second underscore compares below b. The mi_ fields run from 2131820964 to 2131820980 with no
     * gap, seventeen values.
     */
    public static final int mi__selected_audio_track = 2131820964;
    public static final int mi__selected_subtitle_track = 2131820965;
    public static final int mi__selected_video_track = 2131820966;
    public static final int mi_bit_rate = 2131820967;
    public static final int mi_channels = 2131820968;
    public static final int mi_codec = 2131820969;
    public static final int mi_frame_rate = 2131820970;
    public static final int mi_language = 2131820971;
    public static final int mi_length = 2131820972;
    public static final int mi_media = 2131820973;
    public static final int mi_pixel_format = 2131820974;
    public static final int mi_player = 2131820975;
    public static final int mi_profile_level = 2131820976;
    public static final int mi_resolution = 2131820977;
    public static final int mi_sample_rate = 2131820978;
    public static final int mi_stream_fmt1 = 2131820979;
    public static final int mi_type = 2131820980;
    /**
     * mtrl_badge_numberless_content_description holds 2131820983, leaving 2131820981 and
     * 2131820982 after mi_type unused. The mtrl_ fields then run without a gap to 2131821017,
     * thirty-five values.
     */
    public static final int mtrl_badge_numberless_content_description = 2131820983;
    public static final int mtrl_chip_close_icon_content_description = 2131820984;
    public static final int mtrl_exceed_max_badge_number_content_description = 2131820985;
    public static final int mtrl_exceed_max_badge_number_suffix = 2131820986;
    public static final int mtrl_picker_a11y_next_month = 2131820987;
    public static final int mtrl_picker_a11y_prev_month = 2131820988;
    public static final int mtrl_picker_announce_current_selection = 2131820989;
    public static final int mtrl_picker_cancel = 2131820990;
    public static final int mtrl_picker_confirm = 2131820991;
    public static final int mtrl_picker_date_header_selected = 2131820992;
    public static final int mtrl_picker_date_header_title = 2131820993;
    public static final int mtrl_picker_date_header_unselected = 2131820994;
    public static final int mtrl_picker_day_of_week_column_header = 2131820995;
    public static final int mtrl_picker_invalid_format = 2131820996;
    public static final int mtrl_picker_invalid_format_example = 2131820997;
    public static final int mtrl_picker_invalid_format_use = 2131820998;
    public static final int mtrl_picker_invalid_range = 2131820999;
    public static final int mtrl_picker_navigate_to_year_description = 2131821000;
    public static final int mtrl_picker_out_of_range = 2131821001;
    public static final int mtrl_picker_range_header_only_end_selected = 2131821002;
    public static final int mtrl_picker_range_header_only_start_selected = 2131821003;
    public static final int mtrl_picker_range_header_selected = 2131821004;
    public static final int mtrl_picker_range_header_title = 2131821005;
    public static final int mtrl_picker_range_header_unselected = 2131821006;
    public static final int mtrl_picker_save = 2131821007;
    public static final int mtrl_picker_text_input_date_hint = 2131821008;
    public static final int mtrl_picker_text_input_date_range_end_hint = 2131821009;
    public static final int mtrl_picker_text_input_date_range_start_hint = 2131821010;
    public static final int mtrl_picker_text_input_day_abbr = 2131821011;
    public static final int mtrl_picker_text_input_month_abbr = 2131821012;
    public static final int mtrl_picker_text_input_year_abbr = 2131821013;
    public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131821014;
    public static final int mtrl_picker_toggle_to_day_selection = 2131821015;
    public static final int mtrl_picker_toggle_to_text_input_mode = 2131821016;
    public static final int mtrl_picker_toggle_to_year_selection = 2131821017;
    public static final int next = 2131821018;
    public static final int next_alert = 2131821019;
    public static final int next_option = 2131821020;
    public static final int no_available_network_prompt_toast = 2131821021;
    public static final int not_followed = 2131821022;
    /**
     * password_toggle_content_description holds 2131821024, so 2131821023, the number after
     * not_followed, is unused.
     */
    public static final int password_toggle_content_description = 2131821024;
    public static final int path_password_eye = 2131821025;
    public static final int path_password_eye_mask_strike_through = 2131821026;
    public static final int path_password_eye_mask_visible = 2131821027;
    public static final int path_password_strike_through = 2131821028;
    public static final int photo = 2131821029;
    /**
     * The pickerview_ fields take 2131821030 to 2131821037, and the picture_ fields follow
     * directly from 2131821038 to 2131821099, sixty-two consecutive values.
     */
    public static final int pickerview_cancel = 2131821030;
    public static final int pickerview_day = 2131821031;
    public static final int pickerview_hours = 2131821032;
    public static final int pickerview_minutes = 2131821033;
    public static final int pickerview_month = 2131821034;
    public static final int pickerview_seconds = 2131821035;
    public static final int pickerview_submit = 2131821036;
    public static final int pickerview_year = 2131821037;
    public static final int picture_all_audio = 2131821038;
    public static final int picture_audio = 2131821039;
    public static final int picture_audio_empty = 2131821040;
    public static final int picture_audio_error = 2131821041;
    public static final int picture_camera = 2131821042;
    public static final int picture_camera_roll = 2131821043;
    public static final int picture_camera_roll_num = 2131821044;
    public static final int picture_cancel = 2131821045;
    public static final int picture_choose_limit_seconds = 2131821046;
    public static final int picture_choose_max_seconds = 2131821047;
    public static final int picture_choose_min_seconds = 2131821048;
    public static final int picture_completed = 2131821049;
    public static final int picture_confirm = 2131821050;
    public static final int picture_data_exception = 2131821051;
    public static final int picture_data_null = 2131821052;
    public static final int picture_done = 2131821053;
    public static final int picture_done_front_num = 2131821054;
    public static final int picture_empty = 2131821055;
    public static final int picture_empty_audio_title = 2131821056;
    public static final int picture_empty_title = 2131821057;
    public static final int picture_error = 2131821058;
    public static final int picture_gif_tag = 2131821059;
    public static final int picture_go_setting = 2131821060;
    public static final int picture_jurisdiction = 2131821061;
    public static final int picture_know = 2131821062;
    public static final int picture_long_chart = 2131821063;
    public static final int picture_message_audio_max_num = 2131821064;
    public static final int picture_message_max_num = 2131821065;
    public static final int picture_message_res_max_num = 2131821066;
    public static final int picture_message_video_max_num = 2131821067;
    public static final int picture_min_img_num = 2131821068;
    public static final int picture_min_video_num = 2131821069;
    public static final int picture_not_crop_data = 2131821070;
    public static final int picture_original_image = 2131821071;
    public static final int picture_pause_audio = 2131821072;
    public static final int picture_photo_camera = 2131821073;
    public static final int picture_photo_pictures = 2131821074;
    public static final int picture_photo_recording = 2131821075;
    public static final int picture_photograph = 2131821076;
    public static final int picture_play_audio = 2131821077;
    public static final int picture_please = 2131821078;
    public static final int picture_please_select = 2131821079;
    public static final int picture_preview = 2131821080;
    public static final int picture_preview_image_num = 2131821081;
    public static final int picture_preview_num = 2131821082;
    public static final int picture_prompt = 2131821083;
    public static final int picture_prompt_content = 2131821084;
    public static final int picture_quit_audio = 2131821085;
    public static final int picture_record_video = 2131821086;
    public static final int picture_recording_time_is_short = 2131821087;
    public static final int picture_rule = 2131821088;
    public static final int picture_save_error = 2131821089;
    public static final int picture_save_success = 2131821090;
    public static final int picture_select = 2131821091;
    public static final int picture_send = 2131821092;
    public static final int picture_send_num = 2131821093;
    public static final int picture_stop_audio = 2131821094;
    public static final int picture_take_picture = 2131821095;
    public static final int picture_tape = 2131821096;
    public static final int picture_video_error = 2131821097;
    public static final int picture_video_toast = 2131821098;
    public static final int picture_warning = 2131821099;
    public static final int press_to_record = 2131821100;
    public static final int previous = 2131821101;
    public static final int recent = 2131821102;
    /**
     * The regions_ fields hold 2131821103 to 2131821109 with no gap. regions_str_point sorts after
     * regions_start_location because r follows a at the fourth letter.
     */
    public static final int regions_china = 2131821103;
    public static final int regions_current_location = 2131821104;
    public static final int regions_not_available = 2131821105;
    public static final int regions_other = 2131821106;
    public static final int regions_start_location = 2131821107;
    public static final int regions_str_point = 2131821108;
    public static final int regions_title_name = 2131821109;
    public static final int res_ram_max_size = 2131821110;
    public static final int res_ram_single_max_size = 2131821111;
    public static final int sample = 2131821112;
    public static final int search_empty_text = 2131821113;
    public static final int search_menu_title = 2131821114;
    public static final int second_fragment_label = 2131821115;
    public static final int seek_cost = 2131821116;
    public static final int seek_load_cost = 2131821117;
    /**
     * settings holds 2131821122, five above seek_load_cost at 2131821117, so 2131821118 to
     * 2131821121 are unused.
     */
    public static final int settings = 2131821122;
    public static final int show_info = 2131821123;
    public static final int similar_favorites_num = 2131821124;
    public static final int status_bar_notification_info_overflow = 2131821125;
    /**
     * The strNetworkTips names come after status_bar_notification_info_overflow because sta sorts
     * before str. strNetwork comes before strNotification because e precedes o. The strToast and
     * strUpgrade names follow, and the whole str run spans 2131821126 to 2131821149 with no gap.
     */
    public static final int strNetworkTipsCancelBtn = 2131821126;
    public static final int strNetworkTipsConfirmBtn = 2131821127;
    public static final int strNetworkTipsMessage = 2131821128;
    public static final int strNetworkTipsTitle = 2131821129;
    public static final int strNotificationClickToContinue = 2131821130;
    public static final int strNotificationClickToInstall = 2131821131;
    public static final int strNotificationClickToRetry = 2131821132;
    public static final int strNotificationClickToView = 2131821133;
    public static final int strNotificationDownloadError = 2131821134;
    public static final int strNotificationDownloadSucc = 2131821135;
    public static final int strNotificationDownloading = 2131821136;
    public static final int strNotificationHaveNewVersion = 2131821137;
    public static final int strToastCheckUpgradeError = 2131821138;
    public static final int strToastCheckingUpgrade = 2131821139;
    public static final int strToastYourAreTheLatestVersion = 2131821140;
    public static final int strUpgradeDialogCancelBtn = 2131821141;
    public static final int strUpgradeDialogContinueBtn = 2131821142;
    public static final int strUpgradeDialogFeatureLabel = 2131821143;
    public static final int strUpgradeDialogFileSizeLabel = 2131821144;
    public static final int strUpgradeDialogInstallBtn = 2131821145;
    public static final int strUpgradeDialogRetryBtn = 2131821146;
    public static final int strUpgradeDialogUpdateTimeLabel = 2131821147;
    public static final int strUpgradeDialogUpgradeBtn = 2131821148;
    public static final int strUpgradeDialogVersionLabel = 2131821149;
    /**
     * The superplayer_ fields take 2131821150 to 2131821159. superplayer_hardware_Acceleration
     * keeps its capital letter as it stands, and the capital has no effect on its position here
     * because the names already differ at the h.
     */
    public static final int superplayer_back_live = 2131821150;
    public static final int superplayer_brightness = 2131821151;
    public static final int superplayer_hardware_Acceleration = 2131821152;
    public static final int superplayer_mirror = 2131821153;
    public static final int superplayer_multi_speed_playback = 2131821154;
    public static final int superplayer_original_picture = 2131821155;
    public static final int superplayer_sharpness = 2131821156;
    public static final int superplayer_small_video_special_effects_editing = 2131821157;
    public static final int superplayer_sound = 2131821158;
    public static final int superplayer_test_video = 2131821159;
    public static final int tab_text_1 = 2131821160;
    public static final int tab_text_2 = 2131821161;
    public static final int tcp_speed = 2131821162;
    public static final int third_app_dl_cancel_download_prompt_ex = 2131821163;
    public static final int third_app_dl_install_failed = 2131821164;
    public static final int third_app_dl_sure_cancel_download = 2131821165;
    /**
     * title_activity_fullscreen holds 2131821167, leaving 2131821166, after
     * third_app_dl_sure_cancel_download, unused.
     */
    public static final int title_activity_fullscreen = 2131821167;
    public static final int title_activity_main = 2131821168;
    public static final int toggle_player = 2131821169;
    public static final int toggle_ratio = 2131821170;
    public static final int toggle_render = 2131821171;
    public static final int tracks = 2131821172;
    public static final int trim = 2131821173;
    /**
     * The ucrop_ fields take 2131821174 to 2131821182, and the upsdk_ fields follow without a gap
     * from 2131821183 to 2131821198, sixteen values.
     */
    public static final int ucrop_crop = 2131821174;
    public static final int ucrop_error_input_data_is_absent = 2131821175;
    public static final int ucrop_gif_tag = 2131821176;
    public static final int ucrop_label_edit_photo = 2131821177;
    public static final int ucrop_label_original = 2131821178;
    public static final int ucrop_menu_crop = 2131821179;
    public static final int ucrop_mutate_exception_hint = 2131821180;
    public static final int ucrop_rotate = 2131821181;
    public static final int ucrop_scale = 2131821182;
    public static final int upsdk_app_dl_installing = 2131821183;
    public static final int upsdk_app_download_info_new = 2131821184;
    public static final int upsdk_app_size = 2131821185;
    public static final int upsdk_app_version = 2131821186;
    public static final int upsdk_cancel = 2131821187;
    public static final int upsdk_checking_update_prompt = 2131821188;
    public static final int upsdk_choice_update = 2131821189;
    public static final int upsdk_detail = 2131821190;
    public static final int upsdk_install = 2131821191;
    public static final int upsdk_ota_app_name = 2131821192;
    public static final int upsdk_ota_cancel = 2131821193;
    public static final int upsdk_ota_force_cancel_new = 2131821194;
    public static final int upsdk_ota_notify_updatebtn = 2131821195;
    public static final int upsdk_ota_title = 2131821196;
    public static final int upsdk_update_check_no_new_version = 2131821197;
    public static final int upsdk_updating = 2131821198;
    public static final int user_protocol = 2131821199;
    public static final int user_protocol_str = 2131821200;
    /**
     * v_cache holds 2131821205, five above user_protocol_str at 2131821200, so 2131821201 to
     * 2131821204 are unused. It sorts before vdec because the underscore compares below d.
     */
    public static final int v_cache = 2131821205;
    public static final int vdec = 2131821206;
    public static final int video = 2131821207;
    public static final int video_clip_failed = 2131821208;
    public static final int video_sound_off = 2131821209;
    /**
     * This is the highest value in the class. From 2131820544 to 2131821210 there are 667 numbers,
     * of which 601 are held by the fields above and 66 by none, so the count of fields cannot be
     * worked out from the first and last values.
     */
    public static final int video_sound_on = 2131821210;
}
