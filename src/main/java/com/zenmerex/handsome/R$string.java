/*
 * Gives each named string entry a distinct int constant, so code can pass or compare the number
 * instead of the name. The class has no methods and no mutable state; it is just a table of 667
 * public static final int fields, read directly wherever they are needed. Every value is the
 * shared base 0x7f110000 plus an index counting up by one from 0, with no gaps or repeats. The
 * fields follow one another in the order of their names, compared character by character by
 * character code, so uppercase names come before lowercase ones and an underscore comes before a
 * lowercase letter.
 */
package com.zenmerex.handsome;

/**
 * The class is final and declares no constructor, so it cannot be extended. Java gives it an
 * implicit public no-argument constructor, but an instance carries no data, since every member is
 * static. Each field is a constant variable: it is static, final, primitive and set from a
 * constant expression. Java therefore copies its number into every class compiled against it. If a
 * value here changes, any class compiled earlier keeps the old number until it is recompiled.
 */
public final class R$string {
  /**
   * Index 0, so this equals the base 0x7f110000. Names starting with an uppercase letter come
   * first because uppercase codes (65 to 90) are lower than lowercase codes (97 to 122). That is
   * why the names from here to VIVO_PUSH_APPKEY fill indexes 0 through 13 before any lowercase
   * name. Every value in the table has its top bit clear, so all of them are positive ints and
   * keep the same order whether compared signed or unsigned.
   */
  public static final int HUAWEI_PUSH_APPID = 0x7f110000;

  public static final int MI_PUSH_APPID = 0x7f110001;

  public static final int MI_PUSH_APPKEY = 0x7f110002;

  /**
   * Index 3, since 0x7f110003 minus the base is 3. This name sorts after MI_PUSH_APPKEY because
   * its first character, 'N' (78), is above 'M' (77).
   */
  public static final int N_A = 0x7f110003;

  public static final int OPPO_PUSH_APPKEY = 0x7f110004;

  public static final int OPPO_PUSH_SECRET = 0x7f110005;

  /**
   * The six TrackType_ entries take indexes 6 through 11 in suffix order: audio, metadata,
   * subtitle, timedtext, unknown, video. Adding another TrackType_ name, for example one ending in
   * "text", would push every later field up by one index. That includes all of the VideoView_ and
   * lowercase entries.
   */
  public static final int TrackType_audio = 0x7f110006;

  public static final int TrackType_metadata = 0x7f110007;

  public static final int TrackType_subtitle = 0x7f110008;

  public static final int TrackType_timedtext = 0x7f110009;

  public static final int TrackType_unknown = 0x7f11000a;

  public static final int TrackType_video = 0x7f11000b;

  /**
   * VIVO_PUSH_APPID (index 12) comes before VideoView_ar_16_9_fit_parent (index 14). At the second
   * character, 'I' (73) is lower than 'i' (105), so case alone decides the order here.
   */
  public static final int VIVO_PUSH_APPID = 0x7f11000c;

  public static final int VIVO_PUSH_APPKEY = 0x7f11000d;

  /**
   * VideoView_ar_16_9_fit_parent sits before VideoView_ar_4_3_fit_parent because names are
   * compared one character at a time, not as numbers. '1' (49) beats '4' (52), even though 16 is
   * greater than 4. Both digit-led suffixes also come before the letter-led ones ("aspect_",
   * "match_") because digit codes are below letter codes.
   */
  public static final int VideoView_ar_16_9_fit_parent = 0x7f11000e;

  public static final int VideoView_ar_4_3_fit_parent = 0x7f11000f;

  public static final int VideoView_ar_aspect_fill_parent = 0x7f110010;

  public static final int VideoView_ar_aspect_fit_parent = 0x7f110011;

  public static final int VideoView_ar_aspect_wrap_content = 0x7f110012;

  public static final int VideoView_ar_match_parent = 0x7f110013;

  /**
   * Index 20, since 0x14 is 20. The error_ entries sort after the ar_ entries because 'e' is above
   * 'a' at the first character after "VideoView_".
   */
  public static final int VideoView_error_button = 0x7f110014;

  public static final int VideoView_error_text_invalid_progressive_playback = 0x7f110015;

  public static final int VideoView_error_text_unknown = 0x7f110016;

  /**
   * The four player_ entries run from index 23 to 26. AndroidMediaPlayer comes first because 'A'
   * is the lowest first letter. IjkExoMediaPlayer precedes IjkMediaPlayer because 'E' (69) is
   * below 'M' (77). The lowercase "none" comes last because every uppercase code is below every
   * lowercase one.
   */
  public static final int VideoView_player_AndroidMediaPlayer = 0x7f110017;

  public static final int VideoView_player_IjkExoMediaPlayer = 0x7f110018;

  public static final int VideoView_player_IjkMediaPlayer = 0x7f110019;

  public static final int VideoView_player_none = 0x7f11001a;

  /**
   * The render_ entries follow player_ because 'r' is above 'p'. Within them, "none" precedes
   * "surface_view" and "texture_view" by first letter: 'n' < 's' < 't'.
   */
  public static final int VideoView_render_none = 0x7f11001b;

  public static final int VideoView_render_surface_view = 0x7f11001c;

  public static final int VideoView_render_texture_view = 0x7f11001d;

  /**
   * Index 30 (0x1e), the first lowercase name. It comes before every abc_ name because '_' (95) is
   * below 'b' (98) at the second character.
   */
  public static final int a_cache = 0x7f11001e;

  /**
   * The abc_ names fill the 27 consecutive indexes from 0x1f to 0x39. Removing any of them would
   * pull every later field's value down by one.
   */
  public static final int abc_action_bar_home_description = 0x7f11001f;

  public static final int abc_action_bar_up_description = 0x7f110020;

  public static final int abc_action_menu_overflow_description = 0x7f110021;

  public static final int abc_action_mode_done = 0x7f110022;

  public static final int abc_activity_chooser_view_see_all = 0x7f110023;

  public static final int abc_activitychooserview_choose_application = 0x7f110024;

  public static final int abc_capital_off = 0x7f110025;

  public static final int abc_capital_on = 0x7f110026;

  /**
   * The nine abc_menu_*_shortcut_label entries are ordered by the word in the middle: alt, ctrl,
   * delete, enter, function, meta, shift, space, sym. They occupy 0x7f110027 through 0x7f11002f.
   */
  public static final int abc_menu_alt_shortcut_label = 0x7f110027;

  public static final int abc_menu_ctrl_shortcut_label = 0x7f110028;

  public static final int abc_menu_delete_shortcut_label = 0x7f110029;

  public static final int abc_menu_enter_shortcut_label = 0x7f11002a;

  public static final int abc_menu_function_shortcut_label = 0x7f11002b;

  public static final int abc_menu_meta_shortcut_label = 0x7f11002c;

  public static final int abc_menu_shift_shortcut_label = 0x7f11002d;

  public static final int abc_menu_space_shortcut_label = 0x7f11002e;

  public static final int abc_menu_sym_shortcut_label = 0x7f11002f;

  /**
   * abc_prepend_shortcut_label comes after every abc_menu_ name because 'p' (112) is above 'm'
   * (109), and before abc_search_hint because 'p' is below 's'.
   */
  public static final int abc_prepend_shortcut_label = 0x7f110030;

  public static final int abc_search_hint = 0x7f110031;

  public static final int abc_searchview_description_clear = 0x7f110032;

  public static final int abc_searchview_description_query = 0x7f110033;

  public static final int abc_searchview_description_search = 0x7f110034;

  public static final int abc_searchview_description_submit = 0x7f110035;

  public static final int abc_searchview_description_voice = 0x7f110036;

  public static final int abc_shareactionprovider_share_with = 0x7f110037;

  public static final int abc_shareactionprovider_share_with_application = 0x7f110038;

  public static final int abc_toolbar_collapse_description = 0x7f110039;

  /**
   * The account_ names start here, right after the last abc_ name. At the second character, 'c'
   * (99) in "ac" is above 'b' (98) in "ab".
   */
  public static final int account_exit_cancel = 0x7f11003a;

  public static final int account_exit_hint_title = 0x7f11003b;

  public static final int account_setting_add_introduction = 0x7f11003c;

  public static final int account_setting_area = 0x7f11003d;

  public static final int account_setting_birthday = 0x7f11003e;

  public static final int account_setting_id = 0x7f11003f;

  public static final int account_setting_introduction = 0x7f110040;

  public static final int account_setting_nike_name = 0x7f110041;

  public static final int account_setting_select = 0x7f110042;

  public static final int account_setting_sex = 0x7f110043;

  public static final int account_setting_target = 0x7f110044;

  public static final int action_settings = 0x7f110045;

  public static final int alert_record = 0x7f110046;

  /**
   * This name sits between alert_record and app_downloading_hint because the second characters 'l'
   * (108), 'n' (110) and 'p' (112) rise in that order.
   */
  public static final int androidx_camera_default_config_provider = 0x7f110047;

  public static final int app_downloading_hint = 0x7f110048;

  /**
   * Index 73 (0x49). app_name comes before app_name_share because a name that is a prefix of
   * another sorts first. Only the shorter name has ended when the two are compared.
   */
  public static final int app_name = 0x7f110049;

  public static final int app_name_share = 0x7f11004a;

  public static final int appbar_scrolling_view_behavior = 0x7f11004b;

  public static final int bit_rate = 0x7f11004c;

  public static final int bottom_sheet_behavior = 0x7f11004d;

  public static final int browse_count = 0x7f11004e;

  public static final int camera_access = 0x7f11004f;

  public static final int camera_access_content = 0x7f110050;

  public static final int camera_init = 0x7f110051;

  /**
   * Index 82 (0x52). The plain word here is separate from other cancel-like names elsewhere in the
   * table. Each name gets its own index even when the names look alike.
   */
  public static final int cancel = 0x7f110052;

  public static final int character_counter_content_description = 0x7f110053;

  /**
   * character_counter_overflowed_content_description comes before character_counter_pattern
   * because 'o' (111) is below 'p' (112) at the first character where they differ.
   */
  public static final int character_counter_overflowed_content_description = 0x7f110054;

  public static final int character_counter_pattern = 0x7f110055;

  public static final int chat_msg_nomore = 0x7f110056;

  public static final int chat_pic = 0x7f110057;

  public static final int chat_popup_at = 0x7f110058;

  public static final int chat_popup_copy = 0x7f110059;

  public static final int chat_popup_relay = 0x7f11005a;

  public static final int chat_popup_report = 0x7f11005b;

  public static final int chat_popup_revert = 0x7f11005c;

  /**
   * chat_revoke_failed follows the chat_popup_ names because 'r' is above 'p', and precedes
   * chat_send because 'r' is below 's'.
   */
  public static final int chat_revoke_failed = 0x7f11005d;

  public static final int chat_send = 0x7f11005e;

  public static final int chat_send_failed_frequency = 0x7f11005f;

  public static final int chat_send_illegal = 0x7f110060;

  public static final int chat_send_status_read = 0x7f110061;

  public static final int chat_send_status_sending = 0x7f110062;

  public static final int chat_send_status_sent = 0x7f110063;

  public static final int chat_takepic = 0x7f110064;

  public static final int chat_toast_expire = 0x7f110065;

  public static final int chat_toast_send_failed = 0x7f110066;

  public static final int chat_toast_time_short = 0x7f110067;

  public static final int chat_toast_voice = 0x7f110068;

  /**
   * chatset_ names follow every chat_ name. At the fifth character, '_' (95) in "chat_" is below
   * 's' (115) in "chats".
   */
  public static final int chatset_ban = 0x7f110069;

  public static final int chatset_title = 0x7f11006a;

  public static final int chatset_top = 0x7f11006b;

  public static final int chip_text = 0x7f11006c;

  public static final int clear_text_end_icon_content_description = 0x7f11006d;

  public static final int click_loading = 0x7f11006e;

  public static final int click_retry = 0x7f11006f;

  /**
   * clike_empty_content comes after click_retry. Both share "cli", and then 'k' (107) in "clik" is
   * above 'c' (99) in "clic".
   */
  public static final int clike_empty_content = 0x7f110070;

  /**
   * Index 113 (0x71). closeString follows at index 114 because "close" is a prefix of it. The
   * uppercase 'S' in closeString plays no part, since the shorter name ends first.
   */
  public static final int close = 0x7f110071;

  public static final int closeString = 0x7f110072;

  /**
   * collect_success_favorite_name_format precedes every collection_ name. At the eighth character,
   * '_' (95) in "collect_" is below 'i' (105) in "collecti".
   */
  public static final int collect_success_favorite_name_format = 0x7f110073;

  public static final int collection_account_manager = 0x7f110074;

  public static final int collection_activity_setting = 0x7f110075;

  public static final int collection_activity_setting_account = 0x7f110076;

  public static final int collection_activity_setting_my_card = 0x7f110077;

  public static final int collection_add_topic = 0x7f110078;

  public static final int collection_add_topic_pre = 0x7f110079;

  public static final int collection_common = 0x7f11007a;

  public static final int collection_common_setting = 0x7f11007b;

  /**
   * collection_favorites_add_top is immediately followed by collection_favorites_add_top_pre,
   * again by the prefix rule: 0x7f11007c then 0x7f11007d.
   */
  public static final int collection_favorites_add_top = 0x7f11007c;

  public static final int collection_favorites_add_top_pre = 0x7f11007d;

  public static final int collection_favorites_choose_cover = 0x7f11007e;

  public static final int collection_favorites_folder = 0x7f11007f;

  public static final int collection_favorites_folder_hint = 0x7f110080;

  public static final int collection_favorites_introduction = 0x7f110081;

  public static final int collection_favorites_new_folder_title = 0x7f110082;

  public static final int collection_favorites_new_folder_title_hint = 0x7f110083;

  public static final int collection_favorites_sort = 0x7f110084;

  public static final int collection_favorites_title = 0x7f110085;

  public static final int collection_new_folder_cancel = 0x7f110086;

  public static final int collection_new_folder_confirm = 0x7f110087;

  /**
   * collection_new_folder_set_private follows the cancel and confirm entries of the same prefix
   * because 's' comes after 'c'. Within "cancel" and "confirm", 'a' (97) comes before 'o' (111).
   */
  public static final int collection_new_folder_set_private = 0x7f110088;

  public static final int collection_participation_topic = 0x7f110089;

  public static final int collection_personal_info = 0x7f11008a;

  public static final int collection_select_favorites_folder = 0x7f11008b;

  public static final int collection_select_favorites_folder_new = 0x7f11008c;

  public static final int collection_setting_about = 0x7f11008d;

  public static final int collection_setting_about_ours = 0x7f11008e;

  public static final int collection_setting_not_interest_set = 0x7f11008f;

  public static final int collection_setting_privacy_security_set = 0x7f110090;

  public static final int collection_setting_suggest = 0x7f110091;

  public static final int collection_wow_assistant = 0x7f110092;

  /**
   * Index 147 (0x93). Like the other short single-word names, its place comes only from where
   * "complete" falls alphabetically among its neighbours.
   */
  public static final int complete = 0x7f110093;

  public static final int connect_server_fail_prompt_toast = 0x7f110094;

  public static final int contacts_online = 0x7f110095;

  public static final int cover = 0x7f110096;

  public static final int dialogue_group_details = 0x7f110097;

  public static final int discard = 0x7f110098;

  public static final int discard_edits = 0x7f110099;

  public static final int discard_edits_alert = 0x7f11009a;

  public static final int done = 0x7f11009b;

  public static final int download_not_permissions_hint = 0x7f11009c;

  public static final int dummy_button = 0x7f11009d;

  public static final int dummy_content = 0x7f11009e;

  public static final int enable = 0x7f11009f;

  public static final int error_icon_content_description = 0x7f1100a0;

  /**
   * The five errormsg_ names take indexes 161 to 165 in suffix order: client, http_statuserror,
   * network_timeout, network_unfind, ssl. The two network_ entries split on 't' versus 'u'.
   */
  public static final int errormsg_client = 0x7f1100a1;

  public static final int errormsg_http_statuserror = 0x7f1100a2;

  public static final int errormsg_network_timeout = 0x7f1100a3;

  public static final int errormsg_network_unfind = 0x7f1100a4;

  public static final int errormsg_ssl = 0x7f1100a5;

  public static final int exit = 0x7f1100a6;

  public static final int exposed_dropdown_menu_content_description = 0x7f1100a7;

  public static final int fab_transformation_scrim_behavior = 0x7f1100a8;

  public static final int fab_transformation_sheet_behavior = 0x7f1100a9;

  public static final int favorites_contain_num = 0x7f1100aa;

  public static final int first_fragment_label = 0x7f1100ab;

  public static final int followed = 0x7f1100ac;

  public static final int forward_confirm = 0x7f1100ad;

  public static final int forward_selectcount = 0x7f1100ae;

  public static final int fps = 0x7f1100af;

  public static final int fragment_tag_nickname = 0x7f1100b0;

  public static final int gallery = 0x7f1100b1;

  public static final int getting_message_fail_prompt_toast = 0x7f1100b2;

  /**
   * The three growingio_ entries sit at 0x7f1100b3 to 0x7f1100b5, ordered enable, project_id,
   * url_scheme by their first letters e < p < u.
   */
  public static final int growingio_enable = 0x7f1100b3;

  public static final int growingio_project_id = 0x7f1100b4;

  public static final int growingio_url_scheme = 0x7f1100b5;

  public static final int hello_first_fragment = 0x7f1100b6;

  public static final int hello_second_fragment = 0x7f1100b7;

  public static final int hello_world = 0x7f1100b8;

  public static final int hide_bottom_view_on_scroll_behavior = 0x7f1100b9;

  public static final int hint_phone_num = 0x7f1100ba;

  public static final int hint_verification_code = 0x7f1100bb;

  /**
   * The hms_ names fill 24 consecutive indexes, from 188 (0xbc) to 211 (0xd3). A new hms_ name
   * would shift every entry after its sorted position by one, including all the im_ and later
   * names.
   */
  public static final int hms_abort = 0x7f1100bc;

  public static final int hms_abort_message = 0x7f1100bd;

  public static final int hms_bindfaildlg_message = 0x7f1100be;

  public static final int hms_bindfaildlg_title = 0x7f1100bf;

  public static final int hms_cancel = 0x7f1100c0;

  public static final int hms_check_failure = 0x7f1100c1;

  /**
   * hms_check_failure and hms_check_no_update come before hms_checking. After "hms_check", '_'
   * (95) is below 'i' (105).
   */
  public static final int hms_check_no_update = 0x7f1100c2;

  public static final int hms_checking = 0x7f1100c3;

  public static final int hms_confirm = 0x7f1100c4;

  public static final int hms_download_failure = 0x7f1100c5;

  public static final int hms_download_no_space = 0x7f1100c6;

  public static final int hms_download_retry = 0x7f1100c7;

  /**
   * hms_downloading precedes hms_downloading_loading and hms_downloading_new by the prefix rule.
   * The two longer names then split on 'l' versus 'n'.
   */
  public static final int hms_downloading = 0x7f1100c8;

  public static final int hms_downloading_loading = 0x7f1100c9;

  public static final int hms_downloading_new = 0x7f1100ca;

  public static final int hms_gamebox_name = 0x7f1100cb;

  public static final int hms_install = 0x7f1100cc;

  public static final int hms_install_message = 0x7f1100cd;

  public static final int hms_push_channel = 0x7f1100ce;

  public static final int hms_retry = 0x7f1100cf;

  public static final int hms_update = 0x7f1100d0;

  public static final int hms_update_message = 0x7f1100d1;

  public static final int hms_update_message_new = 0x7f1100d2;

  public static final int hms_update_title = 0x7f1100d3;

  public static final int icon_content_description = 0x7f1100d4;

  public static final int ijkplayer_dummy = 0x7f1100d5;

  /**
   * The im_ names start here. They come after ijkplayer_dummy because 'm' (109) is above 'j' (106)
   * at the second character.
   */
  public static final int im_attention = 0x7f1100d6;

  public static final int im_comment = 0x7f1100d7;

  public static final int im_dynamic = 0x7f1100d8;

  public static final int im_establish_dialogue = 0x7f1100d9;

  public static final int im_favorites = 0x7f1100da;

  public static final int im_interactive = 0x7f1100db;

  /**
   * The five im_invite_ entries are ordered receive, received, refuse, refused, send_ed. Each bare
   * verb precedes its "d" form because it is a prefix of it.
   */
  public static final int im_invite_receive = 0x7f1100dc;

  public static final int im_invite_received = 0x7f1100dd;

  public static final int im_invite_refuse = 0x7f1100de;

  public static final int im_invite_refused = 0x7f1100df;

  public static final int im_invite_send_ed = 0x7f1100e0;

  public static final int im_news = 0x7f1100e1;

  public static final int im_news_un_connect = 0x7f1100e2;

  public static final int introduction_hint = 0x7f1100e3;

  public static final int introduction_hint_num = 0x7f1100e4;

  public static final int introduction_hint_server = 0x7f1100e5;

  public static final int item_view_role_description = 0x7f1100e6;

  public static final int load_cost = 0x7f1100e7;

  public static final int loading = 0x7f1100e8;

  public static final int login_wait = 0x7f1100e9;

  public static final int main_contact_title = 0x7f1100ea;

  public static final int main_me = 0x7f1100eb;

  public static final int main_message = 0x7f1100ec;

  public static final int main_message_title = 0x7f1100ed;

  public static final int main_nomsg = 0x7f1100ee;

  /**
   * material_slider_range_end precedes material_slider_range_start, since 'e' is below 's'. Their
   * indexes are 0x7f1100ef and 0x7f1100f0.
   */
  public static final int material_slider_range_end = 0x7f1100ef;

  public static final int material_slider_range_start = 0x7f1100f0;

  public static final int me_account = 0x7f1100f1;

  public static final int me_icon = 0x7f1100f2;

  public static final int me_nickname = 0x7f1100f3;

  public static final int me_nickname_notset = 0x7f1100f4;

  public static final int media_information = 0x7f1100f5;

  /**
   * The meteor_ names are the largest run in the table, 173 entries from index 246 (0xf6) to 418
   * (0x1a2). An insertion here shifts well over two hundred later values.
   */
  public static final int meteor_account_other_login = 0x7f1100f6;

  public static final int meteor_add_to = 0x7f1100f7;

  public static final int meteor_add_to_num = 0x7f1100f8;

  public static final int meteor_agreement = 0x7f1100f9;

  public static final int meteor_at_my_follow = 0x7f1100fa;

  public static final int meteor_back_confirm = 0x7f1100fb;

  public static final int meteor_batch = 0x7f1100fc;

  public static final int meteor_block = 0x7f1100fd;

  public static final int meteor_block_hint = 0x7f1100fe;

  /**
   * meteor_block_hint_Toast comes right after meteor_block_hint because the shorter name is its
   * prefix. meteor_block_success follows because '_' (95) is below... no, after "meteor_block_",
   * 's' (115) is above 'h' (104).
   */
  public static final int meteor_block_hint_Toast = 0x7f1100ff;

  public static final int meteor_block_success = 0x7f110100;

  public static final int meteor_block_title = 0x7f110101;

  /**
   * meteor_c_of_friend and meteor_c_of_qq precede meteor_cancel. After "meteor_c", '_' (95) is
   * below 'a' (97).
   */
  public static final int meteor_c_of_friend = 0x7f110102;

  public static final int meteor_c_of_qq = 0x7f110103;

  public static final int meteor_cancel = 0x7f110104;

  public static final int meteor_cancel_block = 0x7f110105;

  public static final int meteor_cancel_block_success = 0x7f110106;

  /**
   * meteor_cancel_publish precedes meteor_cancel_publish_hint by the prefix rule. Both follow the
   * two cancel_block names because 'p' is above 'b'.
   */
  public static final int meteor_cancel_publish = 0x7f110107;

  public static final int meteor_cancel_publish_hint = 0x7f110108;

  public static final int meteor_clear = 0x7f110109;

  public static final int meteor_clear_all_history = 0x7f11010a;

  public static final int meteor_clear_cache_title = 0x7f11010b;

  public static final int meteor_collect_selected = 0x7f11010c;

  public static final int meteor_collect_success = 0x7f11010d;

  public static final int meteor_comment_count = 0x7f11010e;

  public static final int meteor_comment_delete = 0x7f11010f;

  public static final int meteor_comment_delete_hint = 0x7f110110;

  public static final int meteor_comment_length_hit = 0x7f110111;

  public static final int meteor_comment_reply = 0x7f110112;

  public static final int meteor_complete = 0x7f110113;

  public static final int meteor_confirm = 0x7f110114;

  public static final int meteor_content_hint_num = 0x7f110115;

  public static final int meteor_cooperate_favorite_receiver_hint = 0x7f110116;

  public static final int meteor_cooperate_favorite_receiver_title_hint = 0x7f110117;

  public static final int meteor_cooperate_favorite_send_hint = 0x7f110118;

  public static final int meteor_cooperate_favorite_send_title_hint = 0x7f110119;

  public static final int meteor_cooperate_favorite_session_txt = 0x7f11011a;

  public static final int meteor_cooperate_friend_list = 0x7f11011b;

  public static final int meteor_cooperate_invite = 0x7f11011c;

  public static final int meteor_cooperate_invite_share = 0x7f11011d;

  public static final int meteor_copy = 0x7f11011e;

  public static final int meteor_copy_link = 0x7f11011f;

  public static final int meteor_create = 0x7f110120;

  public static final int meteor_daily = 0x7f110121;

  public static final int meteor_daily_empty = 0x7f110122;

  public static final int meteor_delete_title = 0x7f110123;

  public static final int meteor_determine = 0x7f110124;

  public static final int meteor_download = 0x7f110125;

  public static final int meteor_download_other_image_res = 0x7f110126;

  public static final int meteor_download_other_video_res = 0x7f110127;

  public static final int meteor_download_to_camera = 0x7f110128;

  public static final int meteor_dy_dimensionality_input = 0x7f110129;

  public static final int meteor_dynamic_title = 0x7f11012a;

  public static final int meteor_edit = 0x7f11012b;

  public static final int meteor_empty_block_hint = 0x7f11012c;

  public static final int meteor_empty_home_page = 0x7f11012d;

  public static final int meteor_empty_home_page_msg = 0x7f11012e;

  /**
   * The seven meteor_empty_im_ entries sort by suffix: comment, dynamic, favorite, follow, news.
   * The earlier meteor_empty_home_page pair comes before them because 'h' (104) is below 'i'
   * (105).
   */
  public static final int meteor_empty_im_comment = 0x7f11012f;

  public static final int meteor_empty_im_dynamic = 0x7f110130;

  public static final int meteor_empty_im_favorite = 0x7f110131;

  public static final int meteor_empty_im_follow = 0x7f110132;

  public static final int meteor_empty_im_news = 0x7f110133;

  public static final int meteor_empty_not_comment = 0x7f110134;

  public static final int meteor_empty_not_discover = 0x7f110135;

  public static final int meteor_empty_other_favorite = 0x7f110136;

  public static final int meteor_empty_other_relation_recommend = 0x7f110137;

  public static final int meteor_empty_self_content = 0x7f110138;

  public static final int meteor_empty_self_favorite = 0x7f110139;

  public static final int meteor_empty_similar_content = 0x7f11013a;

  public static final int meteor_empty_top_newly = 0x7f11013b;

  public static final int meteor_empty_top_recommend = 0x7f11013c;

  public static final int meteor_err_refresh = 0x7f11013d;

  public static final int meteor_exclusive_topic = 0x7f11013e;

  public static final int meteor_exit_confirm = 0x7f11013f;

  public static final int meteor_exit_cooperate_hint = 0x7f110140;

  public static final int meteor_fans_title = 0x7f110141;

  public static final int meteor_favorite_cooperate_full = 0x7f110142;

  public static final int meteor_favorites_title = 0x7f110143;

  public static final int meteor_feature_video = 0x7f110144;

  public static final int meteor_features_video_empty = 0x7f110145;

  public static final int meteor_fetch_app_config_err = 0x7f110146;

  public static final int meteor_fetch_data_err = 0x7f110147;

  public static final int meteor_follow_list_title = 0x7f110148;

  public static final int meteor_follow_title = 0x7f110149;

  public static final int meteor_group_create = 0x7f11014a;

  public static final int meteor_group_create_right = 0x7f11014b;

  public static final int meteor_group_mem_empty = 0x7f11014c;

  public static final int meteor_group_msg_empty_hint = 0x7f11014d;

  public static final int meteor_group_title = 0x7f11014e;

  public static final int meteor_im_net_error = 0x7f11014f;

  public static final int meteor_im_recall_msg = 0x7f110150;

  public static final int meteor_im_recall_msg_mark = 0x7f110151;

  public static final int meteor_im_recall_msg_nin = 0x7f110152;

  public static final int meteor_inner_friend = 0x7f110153;

  public static final int meteor_inner_friend_empty_hint = 0x7f110154;

  public static final int meteor_inner_friend_invite_empty_hint = 0x7f110155;

  public static final int meteor_inner_friend_max = 0x7f110156;

  public static final int meteor_inner_only_send = 0x7f110157;

  public static final int meteor_inspect = 0x7f110158;

  public static final int meteor_inspect_success = 0x7f110159;

  public static final int meteor_invite_cooperate_favorite = 0x7f11015a;

  public static final int meteor_invite_favorites = 0x7f11015b;

  public static final int meteor_look_picture_pattern = 0x7f11015c;

  public static final int meteor_lose_interest_in = 0x7f11015d;

  public static final int meteor_max_at_ten_user = 0x7f11015e;

  public static final int meteor_maximum_topics_hint = 0x7f11015f;

  public static final int meteor_media_count_format = 0x7f110160;

  public static final int meteor_meme_emo_ji_title = 0x7f110161;

  public static final int meteor_meme_emo_not_empty = 0x7f110162;

  public static final int meteor_meme_wa_ou_title = 0x7f110163;

  public static final int meteor_msg_not_support = 0x7f110164;

  public static final int meteor_my_attention = 0x7f110165;

  public static final int meteor_net_no_wifi = 0x7f110166;

  public static final int meteor_net_not = 0x7f110167;

  public static final int meteor_newly_member = 0x7f110168;

  public static final int meteor_newly_message = 0x7f110169;

  public static final int meteor_next = 0x7f11016a;

  public static final int meteor_no_add_topic = 0x7f11016b;

  public static final int meteor_not_fans = 0x7f11016c;

  public static final int meteor_not_follow_favorite = 0x7f11016d;

  public static final int meteor_not_follow_topic = 0x7f11016e;

  public static final int meteor_not_follow_user = 0x7f11016f;

  public static final int meteor_not_has_dynamic_detail_info = 0x7f110170;

  public static final int meteor_not_has_dynamic_info = 0x7f110171;

  public static final int meteor_not_interested = 0x7f110172;

  public static final int meteor_not_select_relation_res = 0x7f110173;

  public static final int meteor_not_show = 0x7f110174;

  public static final int meteor_novice_add_friend = 0x7f110175;

  public static final int meteor_novice_guide_click_hint = 0x7f110176;

  public static final int meteor_novice_guide_collect = 0x7f110177;

  public static final int meteor_novice_guide_left_slide = 0x7f110178;

  public static final int meteor_novice_guide_recommend = 0x7f110179;

  public static final int meteor_novice_similar_content = 0x7f11017a;

  public static final int meteor_num_views = 0x7f11017b;

  /**
   * meteor_one_blank precedes meteor_one_s_blank. After "meteor_one_", 'b' (98) is below 's'
   * (115).
   */
  public static final int meteor_one_blank = 0x7f11017c;

  public static final int meteor_one_s_blank = 0x7f11017d;

  public static final int meteor_open_local_image_hint = 0x7f11017e;

  public static final int meteor_pic_album_empty_res = 0x7f11017f;

  public static final int meteor_protect_rights = 0x7f110180;

  public static final int meteor_qq_friend = 0x7f110181;

  public static final int meteor_remove_cooperate_hint = 0x7f110182;

  public static final int meteor_repeat_topic = 0x7f110183;

  public static final int meteor_reply = 0x7f110184;

  public static final int meteor_reply_str = 0x7f110185;

  public static final int meteor_report = 0x7f110186;

  public static final int meteor_right_next = 0x7f110187;

  public static final int meteor_rights_protection = 0x7f110188;

  public static final int meteor_save = 0x7f110189;

  public static final int meteor_search_content_empty = 0x7f11018a;

  public static final int meteor_search_history = 0x7f11018b;

  public static final int meteor_select = 0x7f11018c;

  public static final int meteor_select_video_cover = 0x7f11018d;

  public static final int meteor_self_group = 0x7f11018e;

  public static final int meteor_send = 0x7f11018f;

  public static final int meteor_send_count = 0x7f110190;

  public static final int meteor_sex_man = 0x7f110191;

  public static final int meteor_sex_woman = 0x7f110192;

  public static final int meteor_share_to = 0x7f110193;

  public static final int meteor_show_num_reply = 0x7f110194;

  public static final int meteor_strive_load_data = 0x7f110195;

  public static final int meteor_topic_details_scheme_format = 0x7f110196;

  public static final int meteor_topic_prefix = 0x7f110197;

  public static final int meteor_topic_search_hint = 0x7f110198;

  public static final int meteor_topic_title = 0x7f110199;

  public static final int meteor_two_blank = 0x7f11019a;

  public static final int meteor_underline_format = 0x7f11019b;

  public static final int meteor_update = 0x7f11019c;

  public static final int meteor_uploading = 0x7f11019d;

  public static final int meteor_user_follow_title = 0x7f11019e;

  public static final int meteor_version_info = 0x7f11019f;

  public static final int meteor_version_name = 0x7f1101a0;

  public static final int meteor_wei_bo = 0x7f1101a1;

  public static final int meteor_wei_xin = 0x7f1101a2;

  /**
   * Index 419 (0x1a3). meter_delete comes after every meteor_ name: after "mete", 'r' (114) in
   * "meter" is above 'o' (111) in "meteo".
   */
  public static final int meter_delete = 0x7f1101a3;

  /**
   * Index 420 (0x1a4). The three mi__ names with a doubled underscore precede mi_bit_rate, because
   * the second '_' (95) is below 'b' (98).
   */
  public static final int mi__selected_audio_track = 0x7f1101a4;

  public static final int mi__selected_subtitle_track = 0x7f1101a5;

  public static final int mi__selected_video_track = 0x7f1101a6;

  public static final int mi_bit_rate = 0x7f1101a7;

  public static final int mi_channels = 0x7f1101a8;

  public static final int mi_codec = 0x7f1101a9;

  public static final int mi_frame_rate = 0x7f1101aa;

  public static final int mi_language = 0x7f1101ab;

  public static final int mi_length = 0x7f1101ac;

  public static final int mi_media = 0x7f1101ad;

  public static final int mi_pixel_format = 0x7f1101ae;

  public static final int mi_player = 0x7f1101af;

  public static final int mi_profile_level = 0x7f1101b0;

  public static final int mi_resolution = 0x7f1101b1;

  public static final int mi_sample_rate = 0x7f1101b2;

  /**
   * mi_stream_fmt1 sorts between mi_sample_rate and mi_type. After "mi_s", 't' (116) is above 'a'
   * (97), and 's' (115) is below 't' in "mi_type".
   */
  public static final int mi_stream_fmt1 = 0x7f1101b3;

  public static final int mi_type = 0x7f1101b4;

  public static final int msg_me_title = 0x7f1101b5;

  public static final int msg_title = 0x7f1101b6;

  /**
   * The mtrl_ names fill 35 indexes, 439 (0x1b7) through 473 (0x1d9). They sort after msg_ because
   * 't' (116) is above 's' (115) at the second character.
   */
  public static final int mtrl_badge_numberless_content_description = 0x7f1101b7;

  public static final int mtrl_chip_close_icon_content_description = 0x7f1101b8;

  public static final int mtrl_exceed_max_badge_number_content_description = 0x7f1101b9;

  public static final int mtrl_exceed_max_badge_number_suffix = 0x7f1101ba;

  public static final int mtrl_picker_a11y_next_month = 0x7f1101bb;

  public static final int mtrl_picker_a11y_prev_month = 0x7f1101bc;

  public static final int mtrl_picker_announce_current_selection = 0x7f1101bd;

  public static final int mtrl_picker_cancel = 0x7f1101be;

  public static final int mtrl_picker_confirm = 0x7f1101bf;

  public static final int mtrl_picker_date_header_selected = 0x7f1101c0;

  public static final int mtrl_picker_date_header_title = 0x7f1101c1;

  public static final int mtrl_picker_date_header_unselected = 0x7f1101c2;

  public static final int mtrl_picker_day_of_week_column_header = 0x7f1101c3;

  /**
   * The three mtrl_picker_invalid_format entries are ordered bare name, then _example, then _use:
   * prefix first, then 'e' before 'u'.
   */
  public static final int mtrl_picker_invalid_format = 0x7f1101c4;

  public static final int mtrl_picker_invalid_format_example = 0x7f1101c5;

  public static final int mtrl_picker_invalid_format_use = 0x7f1101c6;

  public static final int mtrl_picker_invalid_range = 0x7f1101c7;

  public static final int mtrl_picker_navigate_to_year_description = 0x7f1101c8;

  public static final int mtrl_picker_out_of_range = 0x7f1101c9;

  public static final int mtrl_picker_range_header_only_end_selected = 0x7f1101ca;

  public static final int mtrl_picker_range_header_only_start_selected = 0x7f1101cb;

  public static final int mtrl_picker_range_header_selected = 0x7f1101cc;

  public static final int mtrl_picker_range_header_title = 0x7f1101cd;

  public static final int mtrl_picker_range_header_unselected = 0x7f1101ce;

  public static final int mtrl_picker_save = 0x7f1101cf;

  public static final int mtrl_picker_text_input_date_hint = 0x7f1101d0;

  public static final int mtrl_picker_text_input_date_range_end_hint = 0x7f1101d1;

  public static final int mtrl_picker_text_input_date_range_start_hint = 0x7f1101d2;

  public static final int mtrl_picker_text_input_day_abbr = 0x7f1101d3;

  public static final int mtrl_picker_text_input_month_abbr = 0x7f1101d4;

  public static final int mtrl_picker_text_input_year_abbr = 0x7f1101d5;

  public static final int mtrl_picker_toggle_to_calendar_input_mode = 0x7f1101d6;

  public static final int mtrl_picker_toggle_to_day_selection = 0x7f1101d7;

  public static final int mtrl_picker_toggle_to_text_input_mode = 0x7f1101d8;

  public static final int mtrl_picker_toggle_to_year_selection = 0x7f1101d9;

  /**
   * next, next_alert and next_option take indexes 474 to 476 by the prefix rule, then 'a' before
   * 'o'.
   */
  public static final int next = 0x7f1101da;

  public static final int next_alert = 0x7f1101db;

  public static final int next_option = 0x7f1101dc;

  public static final int no_available_network_prompt_toast = 0x7f1101dd;

  public static final int not_followed = 0x7f1101de;

  /**
   * openString sorts after not_followed because 'o' follows 'n'. It is unrelated in index to
   * closeString, which sits 109 places earlier at index 114; its own index is 479 (0x1df).
   */
  public static final int openString = 0x7f1101df;

  public static final int password_toggle_content_description = 0x7f1101e0;

  /**
   * The four path_password_ entries are ordered eye, eye_mask_strike_through, eye_mask_visible,
   * strike_through. "eye" is a prefix, 's' is below 'v', and 'e' is below 's'.
   */
  public static final int path_password_eye = 0x7f1101e1;

  public static final int path_password_eye_mask_strike_through = 0x7f1101e2;

  public static final int path_password_eye_mask_visible = 0x7f1101e3;

  public static final int path_password_strike_through = 0x7f1101e4;

  public static final int photo = 0x7f1101e5;

  /**
   * The eight pickerview_ names occupy 0x7f1101e6 to 0x7f1101ed, sorted cancel, day, hours,
   * minutes, month, seconds, submit, year. "minutes" precedes "month" since 'i' is below 'o'.
   */
  public static final int pickerview_cancel = 0x7f1101e6;

  public static final int pickerview_day = 0x7f1101e7;

  public static final int pickerview_hours = 0x7f1101e8;

  public static final int pickerview_minutes = 0x7f1101e9;

  public static final int pickerview_month = 0x7f1101ea;

  public static final int pickerview_seconds = 0x7f1101eb;

  public static final int pickerview_submit = 0x7f1101ec;

  public static final int pickerview_year = 0x7f1101ed;

  /**
   * The picture_ names fill 62 indexes, from 494 (0x1ee) to 555 (0x22b), the second-largest run
   * after meteor_.
   */
  public static final int picture_all_audio = 0x7f1101ee;

  public static final int picture_audio = 0x7f1101ef;

  public static final int picture_audio_empty = 0x7f1101f0;

  public static final int picture_audio_error = 0x7f1101f1;

  public static final int picture_camera = 0x7f1101f2;

  public static final int picture_camera_roll = 0x7f1101f3;

  /**
   * picture_camera_roll_num follows picture_camera_roll by the prefix rule. Both follow
   * picture_camera because "picture_camera" is itself a prefix of them.
   */
  public static final int picture_camera_roll_num = 0x7f1101f4;

  public static final int picture_cancel = 0x7f1101f5;

  public static final int picture_choose_limit_seconds = 0x7f1101f6;

  public static final int picture_choose_max_seconds = 0x7f1101f7;

  public static final int picture_choose_min_seconds = 0x7f1101f8;

  public static final int picture_completed = 0x7f1101f9;

  public static final int picture_confirm = 0x7f1101fa;

  public static final int picture_data_exception = 0x7f1101fb;

  public static final int picture_data_null = 0x7f1101fc;

  public static final int picture_done = 0x7f1101fd;

  /**
   * picture_done_front_num comes after picture_done for the same prefix reason, at index 0x1fe,
   * one above picture_done at 0x1fd.
   */
  public static final int picture_done_front_num = 0x7f1101fe;

  public static final int picture_empty = 0x7f1101ff;

  public static final int picture_empty_audio_title = 0x7f110200;

  public static final int picture_empty_title = 0x7f110201;

  public static final int picture_error = 0x7f110202;

  public static final int picture_gif_tag = 0x7f110203;

  public static final int picture_go_setting = 0x7f110204;

  public static final int picture_jurisdiction = 0x7f110205;

  public static final int picture_know = 0x7f110206;

  public static final int picture_long_chart = 0x7f110207;

  public static final int picture_message_audio_max_num = 0x7f110208;

  public static final int picture_message_max_num = 0x7f110209;

  public static final int picture_message_res_max_num = 0x7f11020a;

  public static final int picture_message_video_max_num = 0x7f11020b;

  public static final int picture_min_img_num = 0x7f11020c;

  public static final int picture_min_video_num = 0x7f11020d;

  public static final int picture_not_crop_data = 0x7f11020e;

  public static final int picture_original_image = 0x7f11020f;

  public static final int picture_pause_audio = 0x7f110210;

  public static final int picture_photo_camera = 0x7f110211;

  public static final int picture_photo_pictures = 0x7f110212;

  public static final int picture_photo_recording = 0x7f110213;

  public static final int picture_photograph = 0x7f110214;

  public static final int picture_play_audio = 0x7f110215;

  /**
   * picture_please precedes picture_please_select by the prefix rule. picture_preview follows both
   * because 'r' (114) is above 'l' (108) at the third letter of the suffix.
   */
  public static final int picture_please = 0x7f110216;

  public static final int picture_please_select = 0x7f110217;

  public static final int picture_preview = 0x7f110218;

  public static final int picture_preview_image_num = 0x7f110219;

  public static final int picture_preview_num = 0x7f11021a;

  public static final int picture_prompt = 0x7f11021b;

  public static final int picture_prompt_content = 0x7f11021c;

  public static final int picture_quit_audio = 0x7f11021d;

  public static final int picture_record_video = 0x7f11021e;

  public static final int picture_recording_time_is_short = 0x7f11021f;

  public static final int picture_rule = 0x7f110220;

  public static final int picture_save_error = 0x7f110221;

  public static final int picture_save_success = 0x7f110222;

  public static final int picture_select = 0x7f110223;

  public static final int picture_send = 0x7f110224;

  public static final int picture_send_num = 0x7f110225;

  public static final int picture_stop_audio = 0x7f110226;

  public static final int picture_take_picture = 0x7f110227;

  public static final int picture_tape = 0x7f110228;

  public static final int picture_video_error = 0x7f110229;

  public static final int picture_video_toast = 0x7f11022a;

  public static final int picture_warning = 0x7f11022b;

  public static final int press_to_record = 0x7f11022c;

  public static final int previous = 0x7f11022d;

  public static final int recent = 0x7f11022e;

  /**
   * The seven regions_ entries run from 0x7f11022f to 0x7f110235. regions_current_location falls
   * between china and not_available because 'c' then 'h' versus 'c' then 'u' splits on 'h' (104)
   * below 'u' (117).
   */
  public static final int regions_china = 0x7f11022f;

  public static final int regions_current_location = 0x7f110230;

  public static final int regions_not_available = 0x7f110231;

  public static final int regions_other = 0x7f110232;

  public static final int regions_start_location = 0x7f110233;

  public static final int regions_str_point = 0x7f110234;

  public static final int regions_title_name = 0x7f110235;

  public static final int res_ram_max_size = 0x7f110236;

  public static final int res_ram_single_max_size = 0x7f110237;

  public static final int sample = 0x7f110238;

  public static final int search_empty_text = 0x7f110239;

  public static final int search_menu_title = 0x7f11023a;

  public static final int second_fragment_label = 0x7f11023b;

  /**
   * seek_cost precedes seek_load_cost because 'c' is below 'l'. Both follow second_fragment_label
   * because "see" is above "sec" at the third character.
   */
  public static final int seek_cost = 0x7f11023c;

  public static final int seek_load_cost = 0x7f11023d;

  public static final int send_forbid_err_hint = 0x7f11023e;

  public static final int session_delete = 0x7f11023f;

  public static final int session_delete_content = 0x7f110240;

  public static final int session_handle = 0x7f110241;

  public static final int settings = 0x7f110242;

  public static final int show_info = 0x7f110243;

  public static final int similar_favorites_num = 0x7f110244;

  /**
   * status_bar_notification_info_overflow precedes the str- names. At the third character, 'a'
   * (97) in "sta" is below 'r' (114) in "str".
   */
  public static final int status_bar_notification_info_overflow = 0x7f110245;

  /**
   * The str- entries are ordered by their uppercase second word: Network, Notification, Toast,
   * Upgrade. 'N' < 'T' < 'U', and "Ne" precedes "No".
   */
  public static final int strNetworkTipsCancelBtn = 0x7f110246;

  public static final int strNetworkTipsConfirmBtn = 0x7f110247;

  public static final int strNetworkTipsMessage = 0x7f110248;

  public static final int strNetworkTipsTitle = 0x7f110249;

  public static final int strNotificationClickToContinue = 0x7f11024a;

  public static final int strNotificationClickToInstall = 0x7f11024b;

  public static final int strNotificationClickToRetry = 0x7f11024c;

  public static final int strNotificationClickToView = 0x7f11024d;

  public static final int strNotificationDownloadError = 0x7f11024e;

  public static final int strNotificationDownloadSucc = 0x7f11024f;

  public static final int strNotificationDownloading = 0x7f110250;

  public static final int strNotificationHaveNewVersion = 0x7f110251;

  /**
   * strToastCheckUpgradeError precedes strToastCheckingUpgrade. After "strToastCheck", 'U' (85) is
   * below 'i' (105). Case again decides the order.
   */
  public static final int strToastCheckUpgradeError = 0x7f110252;

  public static final int strToastCheckingUpgrade = 0x7f110253;

  public static final int strToastYourAreTheLatestVersion = 0x7f110254;

  public static final int strUpgradeDialogCancelBtn = 0x7f110255;

  public static final int strUpgradeDialogContinueBtn = 0x7f110256;

  public static final int strUpgradeDialogFeatureLabel = 0x7f110257;

  public static final int strUpgradeDialogFileSizeLabel = 0x7f110258;

  public static final int strUpgradeDialogInstallBtn = 0x7f110259;

  public static final int strUpgradeDialogRetryBtn = 0x7f11025a;

  public static final int strUpgradeDialogUpdateTimeLabel = 0x7f11025b;

  public static final int strUpgradeDialogUpgradeBtn = 0x7f11025c;

  public static final int strUpgradeDialogVersionLabel = 0x7f11025d;

  /**
   * The ten superplayer_ names run from index 606 (0x25e) to 615 (0x267). They come after every
   * str- name because 'u' (117) is above 't' (116) at the second character.
   */
  public static final int superplayer_back_live = 0x7f11025e;

  public static final int superplayer_brightness = 0x7f11025f;

  /**
   * The uppercase 'A' in superplayer_hardware_Acceleration has no effect on its place. It sorts by
   * the earlier 'h', between brightness and mirror.
   */
  public static final int superplayer_hardware_Acceleration = 0x7f110260;

  public static final int superplayer_mirror = 0x7f110261;

  public static final int superplayer_multi_speed_playback = 0x7f110262;

  public static final int superplayer_original_picture = 0x7f110263;

  public static final int superplayer_sharpness = 0x7f110264;

  public static final int superplayer_small_video_special_effects_editing = 0x7f110265;

  public static final int superplayer_sound = 0x7f110266;

  public static final int superplayer_test_video = 0x7f110267;

  /**
   * tab_text_1 and tab_text_2 differ only in the last character, so '1' (49) below '2' (50) orders
   * them at 0x7f110268 and 0x7f110269.
   */
  public static final int tab_text_1 = 0x7f110268;

  public static final int tab_text_2 = 0x7f110269;

  public static final int tcp_speed = 0x7f11026a;

  public static final int third_app_dl_cancel_download_prompt_ex = 0x7f11026b;

  public static final int third_app_dl_install_failed = 0x7f11026c;

  public static final int third_app_dl_sure_cancel_download = 0x7f11026d;

  public static final int title_activity_comment_half = 0x7f11026e;

  public static final int title_activity_fullscreen = 0x7f11026f;

  public static final int title_activity_main = 0x7f110270;

  public static final int toggle_player = 0x7f110271;

  public static final int toggle_ratio = 0x7f110272;

  public static final int toggle_render = 0x7f110273;

  public static final int tracks = 0x7f110274;

  public static final int trim = 0x7f110275;

  /**
   * The nine ucrop_ names take indexes 630 (0x276) to 638 (0x27e). ucrop_label_edit_photo precedes
   * ucrop_label_original since 'e' is below 'o'.
   */
  public static final int ucrop_crop = 0x7f110276;

  public static final int ucrop_error_input_data_is_absent = 0x7f110277;

  public static final int ucrop_gif_tag = 0x7f110278;

  public static final int ucrop_label_edit_photo = 0x7f110279;

  public static final int ucrop_label_original = 0x7f11027a;

  public static final int ucrop_menu_crop = 0x7f11027b;

  public static final int ucrop_mutate_exception_hint = 0x7f11027c;

  public static final int ucrop_rotate = 0x7f11027d;

  public static final int ucrop_scale = 0x7f11027e;

  /**
   * The upsdk_ names fill 16 indexes, 639 (0x27f) through 654 (0x28e). upsdk_app_dl_installing
   * precedes upsdk_app_download_info_new because, after "upsdk_app_d", 'l' (108) is below 'o'
   * (111).
   */
  public static final int upsdk_app_dl_installing = 0x7f11027f;

  public static final int upsdk_app_download_info_new = 0x7f110280;

  public static final int upsdk_app_size = 0x7f110281;

  public static final int upsdk_app_version = 0x7f110282;

  public static final int upsdk_cancel = 0x7f110283;

  public static final int upsdk_checking_update_prompt = 0x7f110284;

  public static final int upsdk_choice_update = 0x7f110285;

  public static final int upsdk_detail = 0x7f110286;

  public static final int upsdk_install = 0x7f110287;

  public static final int upsdk_ota_app_name = 0x7f110288;

  /**
   * The four upsdk_ota_ entries after upsdk_ota_app_name are cancel, force_cancel_new,
   * notify_updatebtn and title, ordered by c < f < n < t.
   */
  public static final int upsdk_ota_cancel = 0x7f110289;

  public static final int upsdk_ota_force_cancel_new = 0x7f11028a;

  public static final int upsdk_ota_notify_updatebtn = 0x7f11028b;

  public static final int upsdk_ota_title = 0x7f11028c;

  public static final int upsdk_update_check_no_new_version = 0x7f11028d;

  public static final int upsdk_updating = 0x7f11028e;

  /**
   * user_protocol and user_protocol_str come before the userinfo_ names. After "user", '_' (95) is
   * below 'i' (105).
   */
  public static final int user_protocol = 0x7f11028f;

  public static final int user_protocol_str = 0x7f110290;

  public static final int userinfo_account = 0x7f110291;

  public static final int userinfo_get_failed = 0x7f110292;

  public static final int userinfo_nickname = 0x7f110293;

  public static final int userinfo_sendmsg = 0x7f110294;

  /**
   * v_cache precedes vdec because '_' (95) is below 'd' (100) at the second character, giving
   * indexes 661 and 662.
   */
  public static final int v_cache = 0x7f110295;

  public static final int vdec = 0x7f110296;

  /**
   * video precedes video_clip_failed and the two video_sound_ entries by the prefix rule.
   * video_sound_off comes before video_sound_on because 'f' (102) is below 'n' (110).
   */
  public static final int video = 0x7f110297;

  public static final int video_clip_failed = 0x7f110298;

  public static final int video_sound_off = 0x7f110299;

  /**
   * Index 666 (0x29a), the last and highest value, so the table holds 667 constants at indexes 0
   * through 666. A new name sorting after "video_sound_on" would take 0x7f11029b without changing
   * any existing value.
   */
  public static final int video_sound_on = 0x7f11029a;
}
