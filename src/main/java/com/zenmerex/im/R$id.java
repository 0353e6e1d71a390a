/*
 * Holds a flat table of named int constants, each set to its own literal, with no methods, no
 * instance state and no code that reads them. The lines run in ASCII order of name, so uppercase
 * letters sort before '_', and '_' sorts before lowercase letters. Each value is larger than the
 * one on the line above it, so no two names in this class share a value. Every field is public
 * static final with a literal initializer, which makes it a compile-time constant. Java copies
 * such constants into referencing classes when they are compiled, so a changed value reaches a
 * caller only after that caller is recompiled.
 */
package com.zenmerex.im;

/**
 * The class is final, so it cannot be subclassed, and every member is static, so callers read a
 * value as R$id.name without making an instance. No constructor is written, so Java supplies a
 * public no-argument one, but an instance would carry no state. The '$' is an ordinary identifier
 * character in Java, so the class name must be written exactly as shown.
 */
public final class R$id {
    /**
     * This field holds the smallest value in the class, 2131296257; the last field,
     * zero_corner_chip, holds the largest. The span is 2131297975 − 2131296257 = 1718, while the
     * class declares 1001 fields, so the values are not contiguous. A value therefore cannot be
     * worked out from a field's position in the list; it has to be read from its own line.
     */
    public static final int BOTTOM_END = 2131296257;
    /**
     * BOTTOM_END and BOTTOM_START are one apart (2131296257 and 2131296258), but the next pair
     * starts at TOP_END = 2131296264, a step of 6. Adding a fixed offset to one of these constants
     * does not reliably produce another.
     */
    public static final int BOTTOM_START = 2131296258;
    /**
     * The four uppercase names come before every lowercase name only because 'B' and 'T' sort
     * before 'a' in ASCII. Their values follow that same order.
     */
    public static final int TOP_END = 2131296264;
    public static final int TOP_START = 2131296265;
    public static final int accessibility_action_clickable_span = 2131296267;
    /**
     * The 32 fields accessibility_custom_action_0 to accessibility_custom_action_31 sort as text,
     * not as numbers, so _10 to _19 come between _1 and _2. Their values follow the text order, so
     * the number in the name cannot be added to the value of _0 to find another member.
     */
    public static final int accessibility_custom_action_0 = 2131296268;
    public static final int accessibility_custom_action_1 = 2131296269;
    /**
     * Because "_10" sorts right after "_1", this field is 2131296270, just one more than _1
     * (2131296269).
     */
    public static final int accessibility_custom_action_10 = 2131296270;
    public static final int accessibility_custom_action_11 = 2131296271;
    public static final int accessibility_custom_action_12 = 2131296272;
    public static final int accessibility_custom_action_13 = 2131296273;
    public static final int accessibility_custom_action_14 = 2131296274;
    public static final int accessibility_custom_action_15 = 2131296275;
    public static final int accessibility_custom_action_16 = 2131296276;
    public static final int accessibility_custom_action_17 = 2131296277;
    public static final int accessibility_custom_action_18 = 2131296278;
    public static final int accessibility_custom_action_19 = 2131296279;
    /**
     * Worked example: _0 is 2131296268, but _2 is 2131296280, 12 higher rather than 2, because the
     * ten fields _10 to _19 sort between them. Code that loops from _0 by adding an index would
     * land on the wrong constants.
     */
    public static final int accessibility_custom_action_2 = 2131296280;
    public static final int accessibility_custom_action_20 = 2131296281;
    public static final int accessibility_custom_action_21 = 2131296282;
    public static final int accessibility_custom_action_22 = 2131296283;
    public static final int accessibility_custom_action_23 = 2131296284;
    public static final int accessibility_custom_action_24 = 2131296285;
    public static final int accessibility_custom_action_25 = 2131296286;
    public static final int accessibility_custom_action_26 = 2131296287;
    public static final int accessibility_custom_action_27 = 2131296288;
    public static final int accessibility_custom_action_28 = 2131296289;
    public static final int accessibility_custom_action_29 = 2131296290;
    public static final int accessibility_custom_action_3 = 2131296291;
    public static final int accessibility_custom_action_30 = 2131296292;
    public static final int accessibility_custom_action_31 = 2131296293;
    /**
     * _4 (2131296294) follows _31 (2131296293) for the same text-order reason. The last member of
     * the run, _9, ends it at 2131296299.
     */
    public static final int accessibility_custom_action_4 = 2131296294;
    public static final int accessibility_custom_action_5 = 2131296295;
    public static final int accessibility_custom_action_6 = 2131296296;
    public static final int accessibility_custom_action_7 = 2131296297;
    public static final int accessibility_custom_action_8 = 2131296298;
    public static final int accessibility_custom_action_9 = 2131296299;
    /**
     * action and action0 differ only by a trailing digit, yet they are separate constants,
     * 2131296300 and 2131296301. Because each field is a compile-time constant with a distinct
     * value, any two of them can appear as case labels in the same switch without a
     * duplicate-label error.
     */
    public static final int action = 2131296300;
    public static final int action0 = 2131296301;
    public static final int action_bar = 2131296302;
    public static final int action_bar_activity_content = 2131296303;
    public static final int action_bar_container = 2131296304;
    public static final int action_bar_root = 2131296305;
    public static final int action_bar_spinner = 2131296306;
    public static final int action_bar_subtitle = 2131296307;
    public static final int action_bar_title = 2131296308;
    public static final int action_container = 2131296309;
    public static final int action_context_bar = 2131296310;
    public static final int action_divider = 2131296311;
    public static final int action_image = 2131296312;
    public static final int action_menu_divider = 2131296313;
    public static final int action_menu_presenter = 2131296314;
    public static final int action_mode_bar = 2131296315;
    public static final int action_mode_bar_stub = 2131296316;
    public static final int action_mode_close_button = 2131296317;
    public static final int action_text = 2131296318;
    public static final int actions = 2131296319;
    public static final int activity_chooser_view_content = 2131296320;
    public static final int activity_tag1_id = 2131296321;
    public static final int add = 2131296322;
    /**
     * The step from add (2131296322) to alertTitle (2131296327) is 5, not 1. The spacing between
     * neighbouring lines varies all through the class.
     */
    public static final int alertTitle = 2131296327;
    /**
     * always, never, on, off, gone, visible and invisible read like setting words, but here each
     * is just a distinct int. For example, off is 2131297102 and on is 2131297103, neither 0 nor
     * 1, so they cannot stand in for false and true.
     */
    public static final int always = 2131296330;
    public static final int and_video_view = 2131296331;
    public static final int animation_view = 2131296332;
    public static final int app_icon = 2131296334;
    public static final int appbar_id = 2131296335;
    public static final int appsize_textview = 2131296337;
    public static final int async = 2131296339;
    public static final int attention_num_tips_tv = 2131296347;
    public static final int attention_tips_iv = 2131296349;
    public static final int attention_unread_num_tv = 2131296352;
    public static final int auto = 2131296355;
    public static final int automatic = 2131296356;
    public static final int avatar = 2131296357;
    public static final int avatar_iv = 2131296358;
    public static final int back = 2131296362;
    public static final int back_btn = 2131296363;
    public static final int bannerContainer = 2131296364;
    public static final int bannerDefaultImage = 2131296365;
    public static final int bannerTitle = 2131296366;
    public static final int bannerViewPager = 2131296367;
    public static final int baseapdater_tag_item_data = 2131296373;
    public static final int baseapdater_tag_item_position = 2131296374;
    public static final int beginning = 2131296376;
    public static final int big_pic = 2131296377;
    public static final int bind_auth_container = 2131296378;
    public static final int bind_auth_tv = 2131296379;
    public static final int bind_phone_container = 2131296380;
    public static final int bind_phone_num_tv = 2131296381;
    public static final int bind_qq_container = 2131296382;
    public static final int bind_qq_tv = 2131296383;
    public static final int bind_tips_tv = 2131296384;
    public static final int bind_wechat_container = 2131296385;
    public static final int bind_wechat_tv = 2131296386;
    public static final int blocking = 2131296390;
    /**
     * bottom, bottomLine and bottom_line are three separate constants: 2131296391, 2131296392 and
     * 2131296394. Names that differ only in case or in an underscore never share a value here, so
     * a caller must use the exact spelling.
     */
    public static final int bottom = 2131296391;
    public static final int bottomLine = 2131296392;
    public static final int bottom_line = 2131296394;
    /**
     * The camelCase btn names sort before btn_cancel because 'C', 'O' and 'S' come before '_' in
     * ASCII.
     */
    public static final int btnCancel = 2131296396;
    public static final int btnCheck = 2131296397;
    public static final int btnOk = 2131296398;
    public static final int btnSubmit = 2131296399;
    /**
     * btn_cancel (2131296400), btnCancel (2131296396), cancel_btn (2131296407), cancel_button
     * (2131296408), iv_cancel (2131296857) and tv_cancel (2131297638) all mention cancel, yet each
     * has its own value. Swapping one for another compiles without complaint but refers to a
     * different id.
     */
    public static final int btn_cancel = 2131296400;
    public static final int btn_commit = 2131296401;
    public static final int button2 = 2131296402;
    public static final int buttonPanel = 2131296403;
    public static final int cameraView = 2131296404;
    public static final int cancel_action = 2131296405;
    public static final int cancel_bind_btn = 2131296406;
    public static final int cancel_btn = 2131296407;
    public static final int cancel_button = 2131296408;
    public static final int cancel_imageview = 2131296410;
    public static final int capture_layout = 2131296413;
    public static final int cb_artwork = 2131296416;
    public static final int cb_original = 2131296419;
    public static final int cd_multi_media = 2131296423;
    public static final int center = 2131296424;
    public static final int center_crop = 2131296425;
    public static final int center_inside = 2131296427;
    public static final int change_avatar_trigger_btn = 2131296431;
    public static final int change_background_tv = 2131296432;
    public static final int chat_input_edit_tag = 2131296433;
    public static final int chat_other_avatar_iv = 2131296434;
    public static final int chat_other_avatar_iv2 = 2131296435;
    /**
     * check, checkbox and checked share a prefix and sort by their next character, giving
     * 2131296437, 2131296438 and 2131296439. They happen to be consecutive, but that is not true
     * of prefixed groups in general.
     */
    public static final int check = 2131296437;
    public static final int checkbox = 2131296438;
    public static final int checked = 2131296439;
    public static final int chip = 2131296440;
    /**
     * chip, chip1, chip2 and chip3 run 2131296440 to 2131296443, and chip_group follows at
     * 2131296444 because '_' sorts after the digits.
     */
    public static final int chip1 = 2131296441;
    public static final int chip2 = 2131296442;
    public static final int chip3 = 2131296443;
    public static final int chip_group = 2131296444;
    public static final int chronometer = 2131296445;
    public static final int circleIndicator = 2131296446;
    public static final int circle_progress_dl_bar = 2131296448;
    public static final int clMsgRoot = 2131296449;
    public static final int cl_bottom = 2131296450;
    public static final int cl_content = 2131296453;
    public static final int cl_controller = 2131296454;
    public static final int cl_cover = 2131296455;
    public static final int cl_multi_content = 2131296458;
    public static final int cl_private = 2131296461;
    public static final int cl_title_bar = 2131296465;
    public static final int clear_input_phone_number_btn = 2131296466;
    public static final int clear_text = 2131296467;
    public static final int click_view_id = 2131296470;
    public static final int collapseActionView = 2131296481;
    public static final int collection_num_tips_tv = 2131296492;
    public static final int collection_tips_iv = 2131296499;
    public static final int collection_unread_num_tv = 2131296503;
    public static final int comment_num_tips_tv = 2131296513;
    public static final int comment_tips_iv = 2131296515;
    public static final int comment_unread_num_tv = 2131296517;
    public static final int confirm_bind_btn = 2131296519;
    public static final int confirm_btn = 2131296520;
    public static final int confirm_button = 2131296521;
    public static final int container = 2131296523;
    /**
     * content (2131296524), contentPanel (2131296525) and content_container (2131296527) are
     * distinct. Between content_container and content_layout (2131296536) the step is 9, another
     * uneven gap.
     */
    public static final int content = 2131296524;
    public static final int contentPanel = 2131296525;
    public static final int content_container = 2131296527;
    public static final int content_layout = 2131296536;
    public static final int content_textview = 2131296540;
    public static final int content_viewpage = 2131296544;
    public static final int controls_shadow = 2131296546;
    public static final int controls_wrapper = 2131296547;
    public static final int coordinator = 2131296548;
    public static final int could_btn = 2131296549;
    public static final int cur_avatar_iv = 2131296563;
    public static final int cur_join_time_tv = 2131296564;
    public static final int cur_name_tv = 2131296565;
    public static final int cur_user_container = 2131296567;
    public static final int custom = 2131296568;
    public static final int customPanel = 2131296569;
    public static final int cut = 2131296570;
    /**
     * dataBinding sorts before date_picker_actions because the fourth letters compare 'a' against
     * 'e'; the two values are 2131296571 and 2131296572.
     */
    public static final int dataBinding = 2131296571;
    public static final int date_picker_actions = 2131296572;
    public static final int day = 2131296573;
    public static final int decor_content_parent = 2131296574;
    public static final int default_activity_button = 2131296575;
    public static final int design_bottom_sheet = 2131296578;
    public static final int design_menu_item_action_area = 2131296579;
    public static final int design_menu_item_action_area_stub = 2131296580;
    public static final int design_menu_item_text = 2131296581;
    public static final int design_navigation_view = 2131296582;
    public static final int dialog_bottomsheet_rv_lists = 2131296584;
    public static final int dialog_button = 2131296585;
    public static final int disableHome = 2131296591;
    public static final int disturb_trigger_btn = 2131296599;
    public static final int divider = 2131296601;
    public static final int divider_at = 2131296602;
    public static final int divider_copy = 2131296603;
    public static final int divider_report = 2131296604;
    public static final int divider_revert = 2131296605;
    public static final int download_btn = 2131296609;
    public static final int download_info_progress = 2131296610;
    public static final int dropdown_menu = 2131296611;
    public static final int dynamic_num_tips_tv = 2131296614;
    public static final int dynamic_tips_iv = 2131296615;
    public static final int dynamic_unread_num_tv = 2131296618;
    /**
     * editTextNumber, editTextPhone and editTextTextPersonName sort ahead of edit_query because
     * 'T' comes before '_'. The values 2131296619, 2131296620 and 2131296624 show a gap of 4
     * inside that group.
     */
    public static final int editTextNumber = 2131296619;
    public static final int editTextPhone = 2131296620;
    public static final int editTextTextPersonName = 2131296624;
    public static final int edit_query = 2131296626;
    public static final int edit_text = 2131296628;
    /**
     * emoJiContainerFragment (2131296629) and emojiRoot (2131296630) differ only in the case of
     * one letter. Uppercase 'J' sorts first, so it takes the lower value.
     */
    public static final int emoJiContainerFragment = 2131296629;
    public static final int emojiRoot = 2131296630;
    public static final int emotion_at = 2131296631;
    public static final int emotion_btn = 2131296632;
    public static final int empty_view = 2131296633;
    public static final int end = 2131296634;
    public static final int end_padder = 2131296635;
    public static final int etInput = 2131296638;
    public static final int et_contacts_search = 2131296639;
    public static final int et_input_message = 2131296641;
    public static final int et_user_nike_name = 2131296644;
    public static final int expand_activities_button = 2131296647;
    public static final int expand_collapse = 2131296648;
    public static final int expandable_text = 2131296649;
    public static final int expanded_menu = 2131296650;
    public static final int fade = 2131296651;
    public static final int fake_status_bar_view = 2131296652;
    public static final int fetch_verify_code_btn = 2131296671;
    /**
     * fill, fillCenter, fillEnd, fillStart and filled run from 2131296672 to 2131296675, then jump
     * to 2131296678. filled sorts last because lowercase 'e' follows the uppercase letters.
     */
    public static final int fill = 2131296672;
    public static final int fillCenter = 2131296673;
    public static final int fillEnd = 2131296674;
    public static final int fillStart = 2131296675;
    public static final int filled = 2131296678;
    public static final int first_image = 2131296679;
    /**
     * fitCenter (2131296681) and fit_center (2131296685) are different constants, and so are
     * fitEnd/fit_end and fitStart/fit_start. Picking the underscore form where the camelCase form
     * is meant gives a value 4 higher.
     */
    public static final int fitCenter = 2131296681;
    public static final int fitEnd = 2131296682;
    public static final int fitStart = 2131296683;
    public static final int fit_center = 2131296685;
    public static final int fit_end = 2131296686;
    public static final int fit_start = 2131296687;
    public static final int fit_xy = 2131296688;
    public static final int fixed = 2131296689;
    /**
     * flMemberRoot sorts before fl_content_layout because 'M' comes before '_'. The values are
     * 2131296690 and 2131296691.
     */
    public static final int flMemberRoot = 2131296690;
    public static final int fl_content_layout = 2131296691;
    public static final int fl_meme_layout = 2131296694;
    public static final int fl_meme_recently_layout = 2131296695;
    public static final int fl_time = 2131296697;
    public static final int floating = 2131296701;
    public static final int flowTag = 2131296702;
    public static final int flow_state_Tag = 2131296703;
    public static final int folder_list = 2131296704;
    public static final int forever = 2131296707;
    public static final int fragment_container = 2131296710;
    public static final int fragment_container_view_tag = 2131296711;
    public static final int fragment_content = 2131296712;
    public static final int front = 2131296713;
    public static final int ghost_view = 2131296714;
    public static final int ghost_view_holder = 2131296715;
    public static final int glide_custom_view_target_tag = 2131296718;
    /**
     * The suffixes here are none, 2, 3 and 4, and the values are consecutive:
     * go_edit_group_name_btn is 2131296721 and go_edit_group_name_btn4 is 2131296724.
     */
    public static final int go_edit_group_avatar_btn = 2131296720;
    public static final int go_edit_group_name_btn = 2131296721;
    public static final int go_edit_group_name_btn2 = 2131296722;
    public static final int go_edit_group_name_btn3 = 2131296723;
    public static final int go_edit_group_name_btn4 = 2131296724;
    public static final int gone = 2131296725;
    public static final int goto_view = 2131296726;
    public static final int grip_view = 2131296730;
    public static final int group_at_root = 2131296741;
    public static final int group_avatar_iv = 2131296742;
    public static final int group_divider = 2131296743;
    public static final int group_name_tv = 2131296744;
    public static final int hardware = 2131296747;
    public static final int hms_message_text = 2131296753;
    public static final int hms_progress_bar = 2131296754;
    public static final int hms_progress_text = 2131296755;
    public static final int home = 2131296756;
    public static final int homeAsUp = 2131296757;
    public static final int hour = 2131296761;
    public static final int ib_delete = 2131296762;
    /**
     * ic_assistant is 2131296763 and ic_assistant_30003 is the next value, 2131296764. The digits
     * in a name have no arithmetic link to its value.
     */
    public static final int ic_assistant = 2131296763;
    public static final int ic_assistant_30003 = 2131296764;
    public static final int ic_chat_time = 2131296765;
    public static final int ic_content = 2131296766;
    public static final int ic_favorite = 2131296767;
    public static final int ic_favorite_cooperate_20006 = 2131296768;
    public static final int ic_multi_media = 2131296770;
    public static final int ic_topic = 2131296773;
    /**
     * icon follows the ic_ names because '_' sorts before 'o'. It is 2131296774, and icon_group
     * comes next at 2131296775.
     */
    public static final int icon = 2131296774;
    public static final int icon_group = 2131296775;
    public static final int id_recycler = 2131296777;
    public static final int ifRoom = 2131296778;
    public static final int im_root = 2131296779;
    public static final int im_title_bar = 2131296780;
    public static final int image = 2131296781;
    /**
     * imageView4 (2131296790) sorts before image_flash (2131296796) because 'V' comes before '_'.
     * The jump of 6 between them is another uneven gap.
     */
    public static final int imageView4 = 2131296790;
    public static final int image_flash = 2131296796;
    public static final int image_preview = 2131296800;
    public static final int image_preview_top_layout = 2131296801;
    public static final int image_preview_viewpager = 2131296802;
    public static final int image_switch = 2131296803;
    public static final int image_view_crop = 2131296804;
    public static final int image_view_logo = 2131296805;
    public static final int image_view_state_aspect_ratio = 2131296806;
    public static final int image_view_state_rotate = 2131296807;
    public static final int image_view_state_scale = 2131296808;
    public static final int include = 2131296809;
    public static final int include_view = 2131296812;
    public static final int indicate_tv = 2131296813;
    public static final int indicatorInside = 2131296814;
    public static final int info = 2131296815;
    public static final int input_desc_et = 2131296818;
    public static final int input_et = 2131296820;
    public static final int input_layout = 2131296821;
    public static final int input_pass_iv = 2131296822;
    public static final int input_text_limit_tv = 2131296823;
    public static final int invisible = 2131296824;
    public static final int is_owner_tv = 2131296826;
    public static final int italic = 2131296828;
    public static final int item_msg_llRoot = 2131296829;
    public static final int item_touch_helper_previous_elevation = 2131296831;
    /**
     * The camelCase iv names (ivArrow to ivWarn) come first, and iv_30003_icon follows at
     * 2131296848 because '_' sorts after every uppercase letter.
     */
    public static final int ivArrow = 2131296832;
    public static final int ivBan = 2131296833;
    public static final int ivDel = 2131296834;
    public static final int ivEmoJi = 2131296835;
    public static final int ivExtra = 2131296836;
    public static final int ivIcon = 2131296837;
    public static final int ivImage = 2131296838;
    public static final int ivLeft = 2131296839;
    /**
     * ivPic (2131296840), ivPicture (2131296841), iv_pic (2131296918) and iv_photo (2131296917)
     * are four separate ids. ivPic and iv_pic differ by 78 even though their spelling is close.
     */
    public static final int ivPic = 2131296840;
    public static final int ivPicture = 2131296841;
    public static final int ivPlay = 2131296842;
    public static final int ivRight = 2131296843;
    public static final int ivTip = 2131296844;
    public static final int ivTop = 2131296845;
    public static final int ivVoice = 2131296846;
    public static final int ivWarn = 2131296847;
    public static final int iv_30003_icon = 2131296848;
    public static final int iv_avatar = 2131296852;
    public static final int iv_avatar_f = 2131296853;
    public static final int iv_back_btn = 2131296856;
    public static final int iv_cancel = 2131296857;
    public static final int iv_close = 2131296859;
    public static final int iv_comment_item_icon = 2131296866;
    public static final int iv_comment_item_user_icon = 2131296867;
    public static final int iv_comment_like = 2131296868;
    public static final int iv_confirm = 2131296870;
    public static final int iv_content = 2131296871;
    public static final int iv_cover = 2131296872;
    public static final int iv_cover_1 = 2131296873;
    public static final int iv_cover_2 = 2131296874;
    public static final int iv_cover_3 = 2131296875;
    public static final int iv_delete_icon = 2131296878;
    public static final int iv_dot = 2131296880;
    public static final int iv_empty_icon = 2131296882;
    public static final int iv_favorites_item_icon = 2131296888;
    public static final int iv_favorites_item_one = 2131296889;
    public static final int iv_favorites_item_three = 2131296890;
    public static final int iv_favorites_item_two = 2131296891;
    public static final int iv_favorites_item_user_icon = 2131296892;
    public static final int iv_follow_item_icon = 2131296893;
    public static final int iv_follow_item_user_icon = 2131296894;
    public static final int iv_guide_top = 2131296896;
    public static final int iv_im_entrance = 2131296901;
    public static final int iv_mask = 2131296904;
    public static final int iv_meme = 2131296905;
    public static final int iv_meteor_wow = 2131296906;
    public static final int iv_multi_media_bg = 2131296908;
    public static final int iv_news_item_icon = 2131296913;
    public static final int iv_no_disturbing = 2131296914;
    public static final int iv_option_icon = 2131296916;
    public static final int iv_photo = 2131296917;
    public static final int iv_pic = 2131296918;
    public static final int iv_pic_30002 = 2131296919;
    public static final int iv_pic_play = 2131296920;
    public static final int iv_pic_play_30002 = 2131296921;
    public static final int iv_pic_play_30003 = 2131296922;
    public static final int iv_play = 2131296923;
    public static final int iv_rec = 2131296925;
    public static final int iv_rocket = 2131296928;
    public static final int iv_select = 2131296929;
    public static final int iv_send_msg = 2131296931;
    public static final int iv_type_flag = 2131296946;
    public static final int iv_user_avatar = 2131296947;
    public static final int iv_video = 2131296948;
    public static final int iv_wa_ou_official = 2131296950;
    public static final int labeled = 2131296954;
    public static final int largeLabel = 2131296955;
    public static final int layout_aspect_ratio = 2131296960;
    public static final int layout_rotate_wheel = 2131296961;
    public static final int layout_scale_wheel = 2131296962;
    public static final int left = 2131296963;
    public static final int left_back = 2131296964;
    public static final int line1 = 2131296974;
    public static final int line3 = 2131296975;
    public static final int linear_buttons = 2131296976;
    public static final int linear_icons = 2131296977;
    public static final int listMode = 2131296978;
    public static final int list_item = 2131296979;
    public static final int llExtra = 2131296980;
    public static final int llNoMsg = 2131296981;
    public static final int llPic = 2131296982;
    public static final int llRoot = 2131296983;
    public static final int llSysInfo = 2131296984;
    public static final int llTakePic = 2131296985;
    public static final int ll_center = 2131296987;
    public static final int loading = 2131297000;
    public static final int loading_view = 2131297001;
    public static final int local_btn = 2131297002;
    public static final int login_root_cl = 2131297004;
    public static final int login_tv = 2131297005;
    public static final int longImg = 2131297006;
    public static final int lottie_layer_name = 2131297008;
    public static final int masked = 2131297010;
    public static final int matrix = 2131297011;
    public static final int media_actions = 2131297014;
    /**
     * member_avatar through member_avatar6 hold six consecutive values, 2131297022 to 2131297027,
     * with no member_avatar1. The plain name plays the part of the first in the run.
     */
    public static final int member_avatar = 2131297022;
    public static final int member_avatar2 = 2131297023;
    public static final int member_avatar3 = 2131297024;
    public static final int member_avatar4 = 2131297025;
    public static final int member_avatar5 = 2131297026;
    public static final int member_avatar6 = 2131297027;
    public static final int member_count_tv = 2131297028;
    public static final int memeContainerFragment = 2131297029;
    public static final int menu_crop = 2131297030;
    public static final int menu_loader = 2131297031;
    public static final int message = 2131297032;
    public static final int meteor_media_flag = 2131297033;
    public static final int middle = 2131297034;
    public static final int min = 2131297035;
    public static final int mini = 2131297036;
    public static final int mixed = 2131297037;
    public static final int month = 2131297038;
    public static final int month_grid = 2131297039;
    public static final int month_navigation_bar = 2131297040;
    public static final int month_navigation_fragment_toggle = 2131297041;
    public static final int month_navigation_next = 2131297042;
    public static final int month_navigation_previous = 2131297043;
    public static final int month_title = 2131297044;
    /**
     * The 21 mtrl_ fields run consecutively from 2131297049 to 2131297069. The next field,
     * multiply, is 2131297071, one step further on.
     */
    public static final int mtrl_calendar_day_selector_frame = 2131297049;
    public static final int mtrl_calendar_days_of_week = 2131297050;
    public static final int mtrl_calendar_frame = 2131297051;
    public static final int mtrl_calendar_main_pane = 2131297052;
    public static final int mtrl_calendar_months = 2131297053;
    public static final int mtrl_calendar_selection_frame = 2131297054;
    public static final int mtrl_calendar_text_input_frame = 2131297055;
    public static final int mtrl_calendar_year_selector_frame = 2131297056;
    public static final int mtrl_card_checked_layer_id = 2131297057;
    public static final int mtrl_child_content_container = 2131297058;
    public static final int mtrl_internal_children_alpha_tag = 2131297059;
    public static final int mtrl_motion_snapshot_view = 2131297060;
    public static final int mtrl_picker_fullscreen = 2131297061;
    public static final int mtrl_picker_header = 2131297062;
    public static final int mtrl_picker_header_selection_text = 2131297063;
    public static final int mtrl_picker_header_title_and_selection = 2131297064;
    public static final int mtrl_picker_header_toggle = 2131297065;
    public static final int mtrl_picker_text_input_date = 2131297066;
    public static final int mtrl_picker_text_input_range_end = 2131297067;
    public static final int mtrl_picker_text_input_range_start = 2131297068;
    public static final int mtrl_picker_title_text = 2131297069;
    public static final int multiply = 2131297071;
    public static final int musicSeekBar = 2131297072;
    public static final int name = 2131297074;
    public static final int name_layout = 2131297077;
    public static final int name_textview = 2131297079;
    /**
     * name_tv, name_tv2, name_tv3, name_tv5 and name_tv7 hold consecutive values 2131297080 to
     * 2131297084. name_tv5 is only one more than name_tv3, so a suffix cannot be used as an
     * offset.
     */
    public static final int name_tv = 2131297080;
    public static final int name_tv2 = 2131297081;
    public static final int name_tv3 = 2131297082;
    public static final int name_tv5 = 2131297083;
    public static final int name_tv7 = 2131297084;
    public static final int navigation_header_container = 2131297085;
    public static final int never = 2131297087;
    public static final int none = 2131297090;
    public static final int normal = 2131297091;
    public static final int notification_background = 2131297092;
    public static final int notification_main_column = 2131297093;
    public static final int notification_main_column_container = 2131297094;
    /**
     * numIndicator and numIndicatorInside sort before number because 'I' comes before 'b'. Their
     * values are 2131297096 to 2131297098 in that order.
     */
    public static final int numIndicator = 2131297096;
    public static final int numIndicatorInside = 2131297097;
    public static final int number = 2131297098;
    public static final int numberPassword = 2131297099;
    public static final int number_from_tv = 2131297100;
    public static final int off = 2131297102;
    public static final int on = 2131297103;
    public static final int onAttachStateChangeListener = 2131297104;
    public static final int onDateChanged = 2131297105;
    public static final int one_key_login_btn = 2131297106;
    public static final int operator_tv = 2131297110;
    /**
     * options1, options2 and options3 are 2131297111 to 2131297113, and optionspicker follows at
     * 2131297114 because the digits sort before 'p'.
     */
    public static final int options1 = 2131297111;
    public static final int options2 = 2131297112;
    public static final int options3 = 2131297113;
    public static final int optionspicker = 2131297114;
    public static final int other_login_root_cl = 2131297119;
    /**
     * other_user_avatar and other_user_name to other_user_name3 run 2131297120 to 2131297123.
     */
    public static final int other_user_avatar = 2131297120;
    public static final int other_user_name = 2131297121;
    public static final int other_user_name2 = 2131297122;
    public static final int other_user_name3 = 2131297123;
    public static final int outline = 2131297124;
    public static final int outmost_container = 2131297125;
    public static final int owner_name_tv = 2131297127;
    public static final int packed = 2131297128;
    public static final int pagertabcontent = 2131297129;
    public static final int pand_content_container = 2131297130;
    public static final int parallax = 2131297131;
    public static final int parent = 2131297132;
    public static final int parentPanel = 2131297133;
    public static final int parent_matrix = 2131297134;
    public static final int password_toggle = 2131297136;
    public static final int pb_compress = 2131297137;
    public static final int pc_upload_progress = 2131297138;
    public static final int percent = 2131297140;
    /**
     * phone_num_clear_btn and phone_num_tv come before phone_number_tv because '_' (ASCII 95)
     * sorts before 'b' (98). Their values are 2131297142, 2131297143 and 2131297144.
     */
    public static final int phone_num_clear_btn = 2131297142;
    public static final int phone_num_tv = 2131297143;
    public static final int phone_number_tv = 2131297144;
    public static final int pictureLeftBack = 2131297145;
    public static final int picture_id_preview = 2131297149;
    public static final int picture_left = 2131297150;
    public static final int picture_loading_pc = 2131297151;
    public static final int picture_recycler = 2131297152;
    public static final int picture_right = 2131297153;
    public static final int picture_send = 2131297154;
    public static final int picture_title = 2131297155;
    public static final int picture_tvMediaNum = 2131297156;
    public static final int picture_tv_cancel = 2131297157;
    public static final int picture_tv_ok = 2131297158;
    public static final int picture_tv_photo = 2131297159;
    public static final int picture_tv_video = 2131297160;
    public static final int pin = 2131297161;
    public static final int preview_image = 2131297169;
    public static final int preview_pager = 2131297170;
    public static final int progress_circular = 2131297176;
    public static final int progress_horizontal = 2131297177;
    public static final int qq_login_btn = 2131297181;
    public static final int radio = 2131297182;
    public static final int recentlyContainerFragment = 2131297185;
    /**
     * recyclerView (2131297187) and recyclerview (2131297188) differ only in the case of one
     * letter and are one apart. A typo between them still compiles, so check the exact spelling.
     */
    public static final int recyclerView = 2131297187;
    public static final int recyclerview = 2131297188;
    public static final int refetch_verify_code_tv = 2131297189;
    public static final int refreshLayout = 2131297190;
    public static final int relativeLayout = 2131297191;
    public static final int reply_container_rl = 2131297194;
    public static final int report_content_tv = 2131297197;
    public static final int report_lv = 2131297198;
    public static final int restart = 2131297202;
    public static final int reverse = 2131297207;
    public static final int right = 2131297208;
    public static final int right_btn = 2131297209;
    public static final int right_icon = 2131297210;
    public static final int right_side = 2131297211;
    public static final int rlAlbum = 2131297212;
    public static final int rlSeekBar = 2131297213;
    public static final int rl_bottom = 2131297214;
    public static final int rl_check_item = 2131297215;
    public static final int rl_comment = 2131297216;
    public static final int rl_input_dlg_view = 2131297218;
    public static final int rl_outside_view = 2131297219;
    /**
     * rootView (2131297221) and rootViewBg (2131297222) are distinct from llRoot (2131296983) and
     * item_msg_llRoot (2131296829), even though all four names mention root.
     */
    public static final int rootView = 2131297221;
    public static final int rootViewBg = 2131297222;
    public static final int rotate_scroll_wheel = 2131297226;
    public static final int rounded = 2131297227;
    public static final int row_index_key = 2131297229;
    public static final int rv_gallery = 2131297237;
    public static final int rv_meteor_option = 2131297242;
    public static final int rv_option_list_one = 2131297244;
    public static final int rv_option_list_two = 2131297245;
    public static final int rv_topbar = 2131297251;
    /**
     * sIgnore and sTop come before save_non_transition_alpha because 'I' and 'T' sort ahead of
     * 'a'. The values are 2131297253, 2131297254 and 2131297255.
     */
    public static final int sIgnore = 2131297253;
    public static final int sTop = 2131297254;
    public static final int save_non_transition_alpha = 2131297255;
    public static final int save_overlay_view = 2131297256;
    public static final int scale = 2131297257;
    public static final int scale_picture_sSsi = 2131297264;
    public static final int scale_scroll_wheel = 2131297265;
    public static final int screen = 2131297272;
    /**
     * scrollIndicatorDown, scrollIndicatorUp and scrollView sort before scrollable because
     * uppercase letters come first. The values run 2131297274 to 2131297277.
     */
    public static final int scrollIndicatorDown = 2131297274;
    public static final int scrollIndicatorUp = 2131297275;
    public static final int scrollView = 2131297276;
    public static final int scrollable = 2131297277;
    public static final int sdl_custom = 2131297279;
    public static final int search_badge = 2131297280;
    public static final int search_bar = 2131297281;
    public static final int search_button = 2131297282;
    public static final int search_close_btn = 2131297284;
    public static final int search_edit_frame = 2131297285;
    public static final int search_go_btn = 2131297287;
    public static final int search_mag_icon = 2131297289;
    public static final int search_plate = 2131297290;
    public static final int search_src_text = 2131297292;
    public static final int search_voice_btn = 2131297294;
    public static final int second = 2131297295;
    public static final int section_desc = 2131297297;
    public static final int section_icon = 2131297298;
    public static final int section_title = 2131297299;
    public static final int select_bar_layout = 2131297304;
    public static final int select_dialog_listview = 2131297307;
    public static final int select_iv = 2131297311;
    public static final int selected = 2131297312;
    public static final int send_comment_btn1 = 2131297314;
    public static final int send_verity_code_btn = 2131297320;
    public static final int shortcut = 2131297325;
    public static final int showCustom = 2131297326;
    public static final int showHome = 2131297327;
    public static final int showTitle = 2131297328;
    public static final int size = 2131297332;
    public static final int size_layout = 2131297333;
    public static final int slide = 2131297336;
    /**
     * smallLabel, small_btn and smallicon show all three character classes in order: 'L' before
     * '_' before 'i'. The values are 2131297337 to 2131297339.
     */
    public static final int smallLabel = 2131297337;
    public static final int small_btn = 2131297338;
    public static final int smallicon = 2131297339;
    public static final int snackbar_action = 2131297340;
    public static final int snackbar_text = 2131297341;
    public static final int software = 2131297344;
    public static final int source_picture_iv = 2131297347;
    public static final int space = 2131297349;
    public static final int spacer = 2131297353;
    public static final int split_action_bar = 2131297355;
    public static final int spread = 2131297356;
    public static final int spread_inside = 2131297357;
    public static final int src_atop = 2131297358;
    public static final int src_in = 2131297359;
    public static final int src_over = 2131297360;
    public static final int start = 2131297362;
    public static final int state_aspect_ratio = 2131297364;
    public static final int state_rotate = 2131297365;
    public static final int state_scale = 2131297366;
    public static final int status_bar_latest_event_content = 2131297367;
    public static final int status_bar_view_id = 2131297368;
    public static final int stretch = 2131297369;
    public static final int submenuarrow = 2131297370;
    public static final int submit_area = 2131297371;
    public static final int subtitle = 2131297378;
    /**
     * The 54 fields starting superplayer_ hold consecutive values from 2131297379 to 2131297432.
     * That holds only while no new name sorts inside the run; adding one would need new values for
     * everything after it.
     */
    public static final int superplayer_cloud_video_view = 2131297379;
    public static final int superplayer_controller_float = 2131297380;
    public static final int superplayer_controller_large = 2131297381;
    public static final int superplayer_controller_small = 2131297382;
    public static final int superplayer_danmuku_view = 2131297383;
    public static final int superplayer_float_cloud_video_view = 2131297384;
    public static final int superplayer_gesture_progress = 2131297385;
    public static final int superplayer_iv = 2131297386;
    public static final int superplayer_iv_back = 2131297387;
    public static final int superplayer_iv_center = 2131297388;
    public static final int superplayer_iv_close = 2131297389;
    public static final int superplayer_iv_danmuku = 2131297390;
    public static final int superplayer_iv_fullscreen = 2131297391;
    public static final int superplayer_iv_lock = 2131297392;
    public static final int superplayer_iv_more = 2131297393;
    public static final int superplayer_iv_pause = 2131297394;
    public static final int superplayer_iv_progress_thumbnail = 2131297395;
    public static final int superplayer_iv_replay = 2131297396;
    public static final int superplayer_iv_snap = 2131297397;
    public static final int superplayer_iv_snapshot = 2131297398;
    public static final int superplayer_large_iv_water_mark = 2131297399;
    public static final int superplayer_large_tv_vtt_text = 2131297400;
    public static final int superplayer_ll_bottom = 2131297401;
    public static final int superplayer_ll_enable_accelerate = 2131297402;
    public static final int superplayer_ll_mirror = 2131297403;
    public static final int superplayer_ll_progress_head = 2131297404;
    public static final int superplayer_ll_replay = 2131297405;
    public static final int superplayer_ll_speed = 2131297406;
    public static final int superplayer_lv_quality = 2131297407;
    public static final int superplayer_pb_live = 2131297408;
    public static final int superplayer_pb_progress_bar = 2131297409;
    /**
     * superplayer_rb_speed1, _125, _15 and _2 sort as text, so _125 and _15 fall between _1 and
     * _2. Their values are 2131297410, 2131297411, 2131297412 and 2131297413, matching that text
     * order rather than numeric size.
     */
    public static final int superplayer_rb_speed1 = 2131297410;
    public static final int superplayer_rb_speed125 = 2131297411;
    public static final int superplayer_rb_speed15 = 2131297412;
    public static final int superplayer_rb_speed2 = 2131297413;
    public static final int superplayer_rg = 2131297414;
    public static final int superplayer_rl_top = 2131297415;
    public static final int superplayer_sb_audio = 2131297416;
    public static final int superplayer_sb_light = 2131297417;
    public static final int superplayer_seekbar_progress = 2131297418;
    public static final int superplayer_small_iv_background = 2131297419;
    public static final int superplayer_small_iv_water_mark = 2131297420;
    public static final int superplayer_switch_accelerate = 2131297421;
    public static final int superplayer_switch_mirror = 2131297422;
    public static final int superplayer_tv = 2131297423;
    public static final int superplayer_tv_back_to_live = 2131297424;
    public static final int superplayer_tv_current = 2131297425;
    public static final int superplayer_tv_duration = 2131297426;
    public static final int superplayer_tv_progress_time = 2131297427;
    public static final int superplayer_tv_quality = 2131297428;
    public static final int superplayer_tv_title = 2131297429;
    public static final int superplayer_video_progress_layout = 2131297430;
    public static final int superplayer_vod_more = 2131297431;
    public static final int superplayer_vod_quality = 2131297432;
    /**
     * surfaceView (2131297433) and surface_view (2131297434) are separate constants.
     * textureView/texture_view and title_bar/titleBar work the same way.
     */
    public static final int surfaceView = 2131297433;
    public static final int surface_view = 2131297434;
    public static final int swipeRefreshLayout = 2131297435;
    public static final int tabMode = 2131297437;
    public static final int tab_dot = 2131297441;
    public static final int tab_hint = 2131297442;
    public static final int tab_title = 2131297452;
    public static final int tab_title_scale_layout = 2131297453;
    public static final int tabcontent = 2131297454;
    public static final int tablayout_id = 2131297457;
    public static final int tabwidget = 2131297460;
    /**
     * The 13 tag_ fields run consecutively from 2131297461 to 2131297473, then the target_ names
     * begin at 2131297474.
     */
    public static final int tag_accessibility_actions = 2131297461;
    public static final int tag_accessibility_clickable_spans = 2131297462;
    public static final int tag_accessibility_heading = 2131297463;
    public static final int tag_accessibility_pane_title = 2131297464;
    public static final int tag_on_apply_window_listener = 2131297465;
    public static final int tag_on_receive_content_listener = 2131297466;
    public static final int tag_on_receive_content_mime_types = 2131297467;
    public static final int tag_screen_reader_focusable = 2131297468;
    public static final int tag_state_description = 2131297469;
    public static final int tag_transition_group = 2131297470;
    public static final int tag_unhandled_key_event_manager = 2131297471;
    public static final int tag_unhandled_key_listeners = 2131297472;
    public static final int tag_window_insets_animation_callback = 2131297473;
    public static final int target_avatar_iv = 2131297474;
    public static final int target_bind_tips_tv = 2131297475;
    public static final int target_iv = 2131297476;
    public static final int target_join_time_tv = 2131297477;
    public static final int target_name_tv = 2131297478;
    public static final int target_user_container = 2131297482;
    /**
     * The four test_ fields occupy 2131297487 to 2131297490; their names are as written and their
     * values follow the general ordering.
     */
    public static final int test_checkbox_android_button_tint = 2131297487;
    public static final int test_checkbox_app_button_tint = 2131297488;
    public static final int test_radiobutton_android_button_tint = 2131297489;
    public static final int test_radiobutton_app_button_tint = 2131297490;
    /**
     * text is 2131297491 and text2 is 2131297492, then textPassword is 2131297494. A digit sorts
     * before 'P', which puts text2 ahead of it.
     */
    public static final int text = 2131297491;
    public static final int text2 = 2131297492;
    public static final int textPassword = 2131297494;
    public static final int textSpacerNoButtons = 2131297495;
    public static final int textSpacerNoTitle = 2131297496;
    /**
     * textView (2131297500) is followed by textView12 (2131297505) before textView2 (2131297509),
     * because "1" sorts before "2". The numeric suffix does not track the value.
     */
    public static final int textView = 2131297500;
    public static final int textView12 = 2131297505;
    public static final int textView2 = 2131297509;
    public static final int textView3 = 2131297510;
    public static final int textView4 = 2131297511;
    public static final int textView5 = 2131297512;
    /**
     * textWatcher comes after the textView names ('V' before 'W') and before text_input_end_icon
     * ('W' before '_'), with values 2131297517 and 2131297518.
     */
    public static final int textWatcher = 2131297517;
    public static final int text_input_end_icon = 2131297518;
    public static final int text_input_start_icon = 2131297519;
    public static final int text_view_crop = 2131297520;
    public static final int text_view_rotate = 2131297521;
    public static final int text_view_scale = 2131297522;
    public static final int textinput_counter = 2131297523;
    public static final int textinput_error = 2131297524;
    public static final int textinput_helper_text = 2131297525;
    public static final int textinput_placeholder = 2131297526;
    public static final int textinput_prefix_text = 2131297527;
    public static final int textinput_suffix_text = 2131297528;
    /**
     * textureView (2131297530) and texture_view (2131297531) are adjacent but distinct;
     * referencing the wrong spelling reads a different id.
     */
    public static final int textureView = 2131297530;
    public static final int texture_view = 2131297531;
    public static final int third_app_dl_progress_text = 2131297532;
    public static final int third_app_dl_progressbar = 2131297533;
    public static final int third_app_warn_text = 2131297534;
    public static final int time = 2131297535;
    public static final int timepicker = 2131297536;
    public static final int timestamp = 2131297538;
    /**
     * title (2131297542), titleBar (2131297543) and title_bar (2131297549) are three separate
     * values. Between the two bar names sit titleDividerNoCustom, titleView and titleViewBg.
     */
    public static final int title = 2131297542;
    public static final int titleBar = 2131297543;
    public static final int titleDividerNoCustom = 2131297545;
    public static final int titleView = 2131297546;
    public static final int titleViewBg = 2131297547;
    public static final int title_bar = 2131297549;
    public static final int title_template = 2131297552;
    public static final int title_tv = 2131297553;
    public static final int title_tv2 = 2131297554;
    /**
     * toolbar (2131297555), toolbar_id (2131297557) and im_title_bar (2131296780) all mention a
     * bar or toolbar, but each is its own id.
     */
    public static final int toolbar = 2131297555;
    public static final int toolbar_back_btn = 2131297556;
    public static final int toolbar_id = 2131297557;
    public static final int toolbar_right_tv = 2131297561;
    public static final int toolbar_title = 2131297562;
    public static final int toolbar_title_tv = 2131297563;
    public static final int top = 2131297564;
    public static final int topPanel = 2131297565;
    public static final int top_line = 2131297567;
    public static final int touch_outside = 2131297578;
    public static final int transition_current_scene = 2131297579;
    public static final int transition_layout_save = 2131297580;
    public static final int transition_position = 2131297581;
    public static final int transition_scene_layoutid_cache = 2131297582;
    public static final int transition_transform = 2131297583;
    /**
     * The camelCase tv names (tvAt to tvVoice) all come before the tv_ names. So tvContent is
     * 2131297589 while tv_content is 2131297666, and tvTitle is 2131297611 while tv_title is
     * 2131297813.
     */
    public static final int tvAt = 2131297586;
    public static final int tvCamera = 2131297587;
    public static final int tvCheck = 2131297588;
    public static final int tvContent = 2131297589;
    public static final int tvCopy = 2131297590;
    public static final int tvDelete = 2131297591;
    public static final int tvDeleteContent = 2131297592;
    public static final int tvGroupMember = 2131297593;
    public static final int tvGroupName = 2131297594;
    public static final int tvLeft = 2131297595;
    public static final int tvMediaNum = 2131297596;
    public static final int tvMemberCount = 2131297597;
    public static final int tvMsgContent = 2131297598;
    /**
     * tvName (2131297599), tv_name (2131297749), name_tv (2131297080) and user_name_tv
     * (2131297858) are four distinct values despite similar names.
     */
    public static final int tvName = 2131297599;
    public static final int tvNickName = 2131297600;
    public static final int tvNotic = 2131297601;
    public static final int tvRelay = 2131297602;
    public static final int tvReport = 2131297603;
    public static final int tvRevert = 2131297604;
    public static final int tvSendMsg = 2131297605;
    public static final int tvSenderName = 2131297606;
    public static final int tvStatus = 2131297607;
    public static final int tvSysInfo = 2131297608;
    public static final int tvTime = 2131297609;
    public static final int tvTip = 2131297610;
    public static final int tvTitle = 2131297611;
    public static final int tvUnRead = 2131297612;
    public static final int tvVoice = 2131297613;
    /**
     * tv_30003_info is 2131297614, then tv_PlayPause, tv_Quit and tv_Stop follow. This matches
     * ASCII order: digits, then uppercase, then lowercase.
     */
    public static final int tv_30003_info = 2131297614;
    public static final int tv_PlayPause = 2131297615;
    public static final int tv_Quit = 2131297616;
    public static final int tv_Stop = 2131297617;
    /**
     * tv_about_device_tv starts the lowercase tv_ names at 2131297618. From here the tv_ run
     * climbs with uneven steps up to tv_version_environment at 2131297830.
     */
    public static final int tv_about_device_tv = 2131297618;
    public static final int tv_about_visit_official_website = 2131297619;
    public static final int tv_about_wb_official_website = 2131297620;
    public static final int tv_about_wx_official_website = 2131297621;
    public static final int tv_add = 2131297624;
    public static final int tv_add_introduction = 2131297625;
    public static final int tv_agreement_content = 2131297627;
    public static final int tv_app_version_info = 2131297630;
    public static final int tv_area_content = 2131297631;
    public static final int tv_artwork = 2131297632;
    public static final int tv_birthday_content = 2131297634;
    public static final int tv_block = 2131297635;
    public static final int tv_cache_size = 2131297637;
    public static final int tv_cancel = 2131297638;
    public static final int tv_check_update = 2131297639;
    public static final int tv_clear_cache = 2131297640;
    public static final int tv_clear_cache_cancel = 2131297641;
    public static final int tv_clear_cache_confirm = 2131297642;
    public static final int tv_clear_cache_title = 2131297643;
    public static final int tv_comment_content = 2131297649;
    public static final int tv_comment_item_content = 2131297653;
    public static final int tv_comment_item_user_info = 2131297654;
    public static final int tv_comment_item_user_nickname = 2131297655;
    public static final int tv_comment_item_user_time = 2131297656;
    public static final int tv_comment_reply = 2131297659;
    public static final int tv_commit_data = 2131297661;
    public static final int tv_common_custom = 2131297662;
    public static final int tv_confirm = 2131297665;
    public static final int tv_content = 2131297666;
    public static final int tv_content_30002 = 2131297667;
    /**
     * tv_count (2131297669) is a separate constant from view_count_tag (2131297914); the shared
     * word does not relate the values.
     */
    public static final int tv_count = 2131297669;
    public static final int tv_current_location = 2131297671;
    public static final int tv_debug_cold = 2131297673;
    public static final int tv_debug_cold2 = 2131297674;
    public static final int tv_debug_rn = 2131297675;
    public static final int tv_delete_cancel = 2131297676;
    public static final int tv_delete_confirm = 2131297677;
    public static final int tv_delete_title = 2131297678;
    public static final int tv_dialog_title = 2131297680;
    public static final int tv_download_hint = 2131297681;
    public static final int tv_duration = 2131297682;
    public static final int tv_edit_favorite = 2131297685;
    public static final int tv_emo_ji = 2131297686;
    public static final int tv_empty = 2131297687;
    public static final int tv_empty_info = 2131297688;
    public static final int tv_exit_account = 2131297689;
    public static final int tv_exit_group = 2131297690;
    public static final int tv_fans_type = 2131297692;
    public static final int tv_favorite_cooperate_title = 2131297693;
    public static final int tv_favorite_name = 2131297694;
    public static final int tv_favorites_item_user_info = 2131297699;
    public static final int tv_favorites_item_user_nickname = 2131297700;
    public static final int tv_favorites_item_user_time = 2131297701;
    public static final int tv_favorites_name = 2131297702;
    public static final int tv_finish = 2131297705;
    public static final int tv_folder_name = 2131297706;
    public static final int tv_follow_item_user_info = 2131297709;
    public static final int tv_follow_item_user_nickname = 2131297710;
    public static final int tv_follow_item_user_time = 2131297711;
    public static final int tv_follow_person = 2131297712;
    public static final int tv_follow_type = 2131297713;
    public static final int tv_gif = 2131297715;
    public static final int tv_guide_info = 2131297716;
    public static final int tv_h5_custom_action = 2131297717;
    public static final int tv_im_title = 2131297722;
    public static final int tv_info = 2131297724;
    public static final int tv_inner_send = 2131297725;
    public static final int tv_input_num = 2131297726;
    public static final int tv_introduction_hint = 2131297727;
    public static final int tv_invite_receive = 2131297728;
    public static final int tv_invite_refuse = 2131297729;
    public static final int tv_invite_status = 2131297730;
    public static final int tv_isGif = 2131297731;
    public static final int tv_item_content = 2131297732;
    public static final int tv_log_off_account = 2131297737;
    public static final int tv_long_chart = 2131297738;
    public static final int tv_look_over = 2131297739;
    public static final int tv_look_over_30002 = 2131297740;
    public static final int tv_media_type_flag = 2131297742;
    public static final int tv_meme_num = 2131297744;
    public static final int tv_meme_title = 2131297745;
    public static final int tv_musicStatus = 2131297746;
    public static final int tv_musicTime = 2131297747;
    public static final int tv_musicTotal = 2131297748;
    public static final int tv_name = 2131297749;
    public static final int tv_name_f = 2131297750;
    public static final int tv_net_error_hint = 2131297751;
    public static final int tv_news_item_invite_receive = 2131297756;
    public static final int tv_news_item_invite_refuse = 2131297757;
    public static final int tv_news_item_news_info = 2131297758;
    public static final int tv_news_item_unread_count = 2131297759;
    public static final int tv_news_item_user_nickname = 2131297760;
    public static final int tv_news_item_user_time = 2131297761;
    public static final int tv_not_show = 2131297762;
    public static final int tv_ok = 2131297766;
    public static final int tv_option_name = 2131297768;
    public static final int tv_privacy_policy = 2131297770;
    public static final int tv_private_hint = 2131297771;
    public static final int tv_private_invite_hint = 2131297772;
    public static final int tv_region_china = 2131297775;
    public static final int tv_region_code_start_with = 2131297776;
    public static final int tv_region_name = 2131297777;
    public static final int tv_region_not_available = 2131297778;
    public static final int tv_res_uploaded = 2131297780;
    public static final int tv_right = 2131297781;
    public static final int tv_select_time_title = 2131297784;
    public static final int tv_selected = 2131297785;
    public static final int tv_send = 2131297786;
    public static final int tv_setting_about = 2131297788;
    public static final int tv_setting_account_manager = 2131297789;
    public static final int tv_setting_cancel = 2131297790;
    public static final int tv_setting_p_s_setting = 2131297796;
    public static final int tv_sex_content = 2131297797;
    public static final int tv_show_age = 2131297798;
    public static final int tv_show_constellation = 2131297799;
    public static final int tv_show_local_image = 2131297800;
    public static final int tv_sign = 2131297801;
    public static final int tv_split_line = 2131297804;
    public static final int tv_split_line_one = 2131297805;
    public static final int tv_start_location = 2131297807;
    public static final int tv_target_info = 2131297809;
    public static final int tv_title = 2131297813;
    public static final int tv_title_30002 = 2131297814;
    public static final int tv_topic = 2131297816;
    public static final int tv_topic_info = 2131297818;
    public static final int tv_topic_info_2 = 2131297819;
    public static final int tv_user_agreement = 2131297827;
    public static final int tv_user_id = 2131297828;
    public static final int tv_user_name = 2131297829;
    public static final int tv_version_environment = 2131297830;
    public static final int ucrop = 2131297838;
    public static final int ucrop_frame = 2131297839;
    public static final int ucrop_photobox = 2131297840;
    public static final int unchecked = 2131297841;
    public static final int uniform = 2131297842;
    public static final int unlabeled = 2131297843;
    public static final int up = 2131297844;
    public static final int useLogo = 2131297848;
    public static final int user_avatar_iv = 2131297850;
    public static final int user_list_fg = 2131297857;
    public static final int user_name_tv = 2131297858;
    /**
     * username (2131297863) sorts after user_name_tv (2131297858) because '_' comes before 'n'.
     * The two spellings are different constants.
     */
    public static final int username = 2131297863;
    public static final int verificationCodeView = 2131297864;
    public static final int verify_code_login_btn = 2131297865;
    public static final int version = 2131297866;
    public static final int version_layout = 2131297867;
    public static final int version_textview = 2131297868;
    public static final int video = 2131297870;
    public static final int video_container_fl = 2131297873;
    public static final int video_controller_container = 2131297874;
    public static final int video_info_debug_checkbox = 2131297882;
    public static final int video_line = 2131297883;
    public static final int video_play_duration_tv = 2131297885;
    public static final int video_play_preview = 2131297886;
    public static final int video_play_progress_tv = 2131297887;
    public static final int video_process_view = 2131297888;
    public static final int video_trigger_btn = 2131297892;
    public static final int video_view = 2131297893;
    /**
     * view is 2131297894 and view1 is 2131297895, but view2 is 2131297897, a step of 2. From there
     * view3 to view7 are consecutive up to 2131297902, so the digit in the name cannot be added to
     * a base to find a value.
     */
    public static final int view = 2131297894;
    public static final int view1 = 2131297895;
    public static final int view2 = 2131297897;
    public static final int view3 = 2131297898;
    public static final int view4 = 2131297899;
    public static final int view5 = 2131297900;
    public static final int view6 = 2131297901;
    public static final int view7 = 2131297902;
    /**
     * viewBorder (2131297905) sorts after view7 and before view_attention_area (2131297907)
     * because digits sort before uppercase letters, which sort before '_'.
     */
    public static final int viewBorder = 2131297905;
    public static final int view_attention_area = 2131297907;
    public static final int view_click_view = 2131297911;
    public static final int view_collection_area = 2131297912;
    public static final int view_comment_area = 2131297913;
    public static final int view_count_tag = 2131297914;
    public static final int view_dynamic_area = 2131297916;
    public static final int view_edit_line = 2131297917;
    public static final int view_favorite_click_area = 2131297918;
    public static final int view_index_tag = 2131297921;
    public static final int view_line_one = 2131297928;
    public static final int view_line_two = 2131297929;
    public static final int view_look_over_line = 2131297930;
    public static final int view_look_over_line_30002 = 2131297931;
    public static final int view_model_child_stub = 2131297932;
    public static final int view_model_state_saving_id = 2131297933;
    public static final int view_offset_helper = 2131297934;
    public static final int view_overlay = 2131297935;
    public static final int view_pager_timer_id = 2131297936;
    public static final int view_tag = 2131297941;
    public static final int view_tree_view_model_store_owner = 2131297943;
    public static final int view_upload_bg = 2131297945;
    /**
     * visible (2131297946) and visible_removing_fragment_view_tag (2131297947) share a prefix, but
     * the longer name is a separate constant with its own value.
     */
    public static final int visible = 2131297946;
    public static final int visible_removing_fragment_view_tag = 2131297947;
    public static final int vsEmoJi = 2131297948;
    public static final int weixin_login_btn = 2131297954;
    /**
     * withText sorts before withinBounds because uppercase 'T' comes before lowercase 'i'; the
     * values are 2131297955 and 2131297956.
     */
    public static final int withText = 2131297955;
    public static final int withinBounds = 2131297956;
    /**
     * wrap (2131297965) and wrap_content (2131297966) come before wrapper_controls (2131297968)
     * because '_' sorts before 'p'.
     */
    public static final int wrap = 2131297965;
    public static final int wrap_content = 2131297966;
    public static final int wrapper_controls = 2131297968;
    public static final int wrapper_reset_rotate = 2131297969;
    public static final int wrapper_rotate_by_angle = 2131297970;
    public static final int wrapper_states = 2131297971;
    public static final int year = 2131297974;
    /**
     * This is the largest value, 2131297975. The int maximum is 2147483647, which leaves
     * 2147483647 − 2131297975 = 16185672 of headroom. A larger literal would not fit in an int and
     * would fail to compile.
     */
    public static final int zero_corner_chip = 2131297975;
}
