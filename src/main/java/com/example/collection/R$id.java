/*
 * Declares a fixed table of 714 named int constants in one final class, with no methods and no
 * logic. Each constant is a compile-time constant, so the Java compiler copies its number into any
 * class that reads it, and code built against an older value keeps that old number until it is
 * rebuilt. The names are listed in Java string order, with uppercase letters before underscore and
 * underscore before lowercase letters, and the values climb in that same order, so no two
 * constants share a value. Every member is static and final, so there is no mutable state and no
 * call order to respect.
 */
package com.example.collection;

/**
 * The class is final, so it cannot be subclassed. It declares no constructor, so Java supplies a
 * public no-argument one, but an instance carries nothing because all fields are static. Each
 * initializer is a literal, which makes every field usable as a switch case label. Since no two
 * values are equal, any mix of these constants can share one switch without a duplicate-label
 * compile error. Editing a number here changes only classes compiled afterwards, because readers
 * hold inlined copies.
 */
public final class R$id {
    /**
     * The four all-uppercase names come first because uppercase letters sort below lowercase ones.
     * They also hold the four smallest values, starting at 0x7f090001. Neighbouring entries are
     * not always one apart: BOTTOM_START is 0x7f090002 but TOP_END is 0x7f090008. So code must not
     * derive one constant from another by adding or subtracting.
     */
    public static final int BOTTOM_END = 0x7f090001;
    public static final int BOTTOM_START = 0x7f090002;
    public static final int TOP_END = 0x7f090008;
    public static final int TOP_START = 0x7f090009;
    /**
     * Another spacing example: TOP_START is 0x7f090009, and this entry, the next in the listing,
     * is 0x7f09000b rather than 0x7f09000a. Any lookup should name the constant directly rather
     * than step through values.
     */
    public static final int accessibility_action_clickable_span = 0x7f09000b;
    /**
     * The thirty-two custom-action constants take the unbroken run 0x7f09000c through 0x7f09002b,
     * but they follow the text of their names, not the number at the end. So _10 comes right after
     * _1, and _2 is 0x7f090018. A loop that computes 0x7f09000c + 2 for action 2 gets 0x7f09000e,
     * which is _10. Mapping an index to its constant needs an explicit table or switch.
     */
    public static final int accessibility_custom_action_0 = 0x7f09000c;
    public static final int accessibility_custom_action_1 = 0x7f09000d;
    public static final int accessibility_custom_action_10 = 0x7f09000e;
    public static final int accessibility_custom_action_11 = 0x7f09000f;
    public static final int accessibility_custom_action_12 = 0x7f090010;
    public static final int accessibility_custom_action_13 = 0x7f090011;
    public static final int accessibility_custom_action_14 = 0x7f090012;
    public static final int accessibility_custom_action_15 = 0x7f090013;
    public static final int accessibility_custom_action_16 = 0x7f090014;
    public static final int accessibility_custom_action_17 = 0x7f090015;
    public static final int accessibility_custom_action_18 = 0x7f090016;
    public static final int accessibility_custom_action_19 = 0x7f090017;
    public static final int accessibility_custom_action_2 = 0x7f090018;
    public static final int accessibility_custom_action_20 = 0x7f090019;
    public static final int accessibility_custom_action_21 = 0x7f09001a;
    public static final int accessibility_custom_action_22 = 0x7f09001b;
    public static final int accessibility_custom_action_23 = 0x7f09001c;
    public static final int accessibility_custom_action_24 = 0x7f09001d;
    public static final int accessibility_custom_action_25 = 0x7f09001e;
    public static final int accessibility_custom_action_26 = 0x7f09001f;
    public static final int accessibility_custom_action_27 = 0x7f090020;
    public static final int accessibility_custom_action_28 = 0x7f090021;
    public static final int accessibility_custom_action_29 = 0x7f090022;
    public static final int accessibility_custom_action_3 = 0x7f090023;
    public static final int accessibility_custom_action_30 = 0x7f090024;
    public static final int accessibility_custom_action_31 = 0x7f090025;
    public static final int accessibility_custom_action_4 = 0x7f090026;
    public static final int accessibility_custom_action_5 = 0x7f090027;
    public static final int accessibility_custom_action_6 = 0x7f090028;
    public static final int accessibility_custom_action_7 = 0x7f090029;
    public static final int accessibility_custom_action_8 = 0x7f09002a;
    public static final int accessibility_custom_action_9 = 0x7f09002b;
    /**
     * Names beginning with action_ sit in one climbing block from 0x7f09002e to 0x7f09003e. The
     * plain name actions, at 0x7f09003f, comes after all of them because underscore (0x5F) sorts
     * below the letter s (0x73).
     */
    public static final int action_bar = 0x7f09002e;
    public static final int action_bar_activity_content = 0x7f09002f;
    public static final int action_bar_container = 0x7f090030;
    public static final int action_bar_root = 0x7f090031;
    public static final int action_bar_spinner = 0x7f090032;
    public static final int action_bar_subtitle = 0x7f090033;
    public static final int action_bar_title = 0x7f090034;
    public static final int action_container = 0x7f090035;
    public static final int action_context_bar = 0x7f090036;
    public static final int action_divider = 0x7f090037;
    public static final int action_image = 0x7f090038;
    public static final int action_menu_divider = 0x7f090039;
    public static final int action_menu_presenter = 0x7f09003a;
    public static final int action_mode_bar = 0x7f09003b;
    public static final int action_mode_bar_stub = 0x7f09003c;
    public static final int action_mode_close_button = 0x7f09003d;
    public static final int action_text = 0x7f09003e;
    public static final int actions = 0x7f09003f;
    public static final int activity_chooser_view_content = 0x7f090040;
    public static final int activity_tag1_id = 0x7f090041;
    /**
     * A name that is a prefix of another sorts first and gets the smaller value. Here add is
     * 0x7f090042 and add_btn is 0x7f090043.
     */
    public static final int add = 0x7f090042;
    public static final int add_btn = 0x7f090043;
    public static final int alertTitle = 0x7f090047;
    public static final int animation_view = 0x7f09004c;
    public static final int appbar_id = 0x7f09004f;
    public static final int arrange_btn = 0x7f090052;
    public static final int async = 0x7f090053;
    public static final int auto = 0x7f090063;
    public static final int automatic = 0x7f090064;
    public static final int avatar = 0x7f090065;
    public static final int back = 0x7f09006a;
    public static final int back_btn = 0x7f09006b;
    public static final int bannerContainer = 0x7f09006c;
    public static final int bannerDefaultImage = 0x7f09006d;
    public static final int bannerTitle = 0x7f09006e;
    public static final int bannerViewPager = 0x7f09006f;
    public static final int baseapdater_tag_item_data = 0x7f090075;
    public static final int baseapdater_tag_item_position = 0x7f090076;
    public static final int blocking = 0x7f090086;
    /**
     * bottom, bottomLine and bottom_line are three separate constants (0x7f090087, 0x7f090088,
     * 0x7f09008a). bottomLine precedes bottom_line because uppercase L sorts below underscore.
     * Choosing the wrong one of these similar names still compiles but yields a different number.
     */
    public static final int bottom = 0x7f090087;
    public static final int bottomLine = 0x7f090088;
    public static final int bottom_line = 0x7f09008a;
    /**
     * btnCancel (0x7f09008c) and btn_cancel (0x7f090090) differ only in case and underscore, yet
     * they hold distinct values. Equality tests between them are never true.
     */
    public static final int btnCancel = 0x7f09008c;
    public static final int btnCheck = 0x7f09008d;
    public static final int btnOk = 0x7f09008e;
    public static final int btnSubmit = 0x7f09008f;
    public static final int btn_cancel = 0x7f090090;
    public static final int btn_commit = 0x7f090091;
    public static final int buttonPanel = 0x7f090093;
    public static final int cameraView = 0x7f090094;
    /**
     * cancel_btn, cancel_button and the separately spelled cancle_btn are three distinct
     * constants, at 0x7f090097, 0x7f090098 and 0x7f09009c. A switch that handles one of them does
     * not handle the others.
     */
    public static final int cancel_btn = 0x7f090097;
    public static final int cancel_button = 0x7f090098;
    public static final int cancel_follow_btn = 0x7f090099;
    public static final int cancel_top_btn = 0x7f09009b;
    public static final int cancle_btn = 0x7f09009c;
    public static final int capture_layout = 0x7f09009d;
    public static final int cb_artwork = 0x7f0900a0;
    public static final int cb_new_folder_set_private = 0x7f0900a2;
    public static final int cb_original = 0x7f0900a3;
    public static final int cd_label = 0x7f0900a6;
    public static final int center = 0x7f0900a8;
    public static final int center_crop = 0x7f0900a9;
    public static final int center_inside = 0x7f0900ab;
    public static final int chat_input_edit_tag = 0x7f0900b1;
    public static final int check = 0x7f0900b5;
    public static final int checkbox = 0x7f0900b6;
    public static final int checked = 0x7f0900b7;
    /**
     * In this block the digit suffix happens to match the offset from the unsuffixed name: chip is
     * 0x7f0900b8 and chip3 is 0x7f0900bb, that is 0x7f0900b8 + 3. That holds only for these shown
     * values. Elsewhere in the table the digit gives no offset, so it should not be relied on.
     */
    public static final int chip = 0x7f0900b8;
    public static final int chip1 = 0x7f0900b9;
    public static final int chip2 = 0x7f0900ba;
    public static final int chip3 = 0x7f0900bb;
    public static final int chip_group = 0x7f0900bc;
    public static final int chronometer = 0x7f0900bd;
    public static final int circleIndicator = 0x7f0900be;
    public static final int circle_progress_dl_bar = 0x7f0900c0;
    public static final int cl_clean_up_guide = 0x7f0900c3;
    public static final int cl_content = 0x7f0900c5;
    public static final int cl_controller = 0x7f0900c6;
    public static final int clear_text = 0x7f0900d3;
    public static final int click_view_id = 0x7f0900d6;
    public static final int cmoplece_btn = 0x7f0900dd;
    public static final int collaborators_container = 0x7f0900df;
    /**
     * The collection_ entries form short climbing runs. The four imageview names take 0x7f0900e6
     * to 0x7f0900e9. The five textview names take 0x7f0900ee to 0x7f0900f2, with the unsuffixed
     * collection_textview holding the first value of its run.
     */
    public static final int collection_edittexttextpersonname = 0x7f0900e5;
    public static final int collection_imageview = 0x7f0900e6;
    public static final int collection_imageview2 = 0x7f0900e7;
    public static final int collection_imageview3 = 0x7f0900e8;
    public static final int collection_imageview4 = 0x7f0900e9;
    public static final int collection_name_edit = 0x7f0900ea;
    public static final int collection_textview = 0x7f0900ee;
    public static final int collection_textview2 = 0x7f0900ef;
    public static final int collection_textview3 = 0x7f0900f0;
    public static final int collection_textview4 = 0x7f0900f1;
    public static final int collection_textview5 = 0x7f0900f2;
    public static final int collection_view = 0x7f0900f8;
    public static final int collection_view2 = 0x7f0900f9;
    public static final int collection_view3 = 0x7f0900fa;
    public static final int confirm_btn = 0x7f090108;
    public static final int confirm_button = 0x7f090109;
    public static final int container = 0x7f09010b;
    /**
     * content (0x7f09010c) is followed by contentPanel (0x7f09010d) and then content_container
     * (0x7f09010f). This follows the rule that an uppercase letter sorts below underscore after a
     * shared prefix.
     */
    public static final int content = 0x7f09010c;
    public static final int contentPanel = 0x7f09010d;
    public static final int content_container = 0x7f09010f;
    public static final int content_container_fl = 0x7f090111;
    public static final int content_count_tv = 0x7f090113;
    public static final int content_cover = 0x7f090114;
    public static final int content_desc_tv = 0x7f090115;
    public static final int content_sort_fg = 0x7f09011a;
    public static final int content_tv = 0x7f09011d;
    public static final int controls_shadow = 0x7f090122;
    public static final int controls_wrapper = 0x7f090123;
    public static final int coordinator = 0x7f090124;
    public static final int could_btn = 0x7f090125;
    /**
     * The six cover image constants form one run from 0x7f090126 to 0x7f09012b. The unsuffixed
     * cover_iv holds the first value and cover_iv2 the next.
     */
    public static final int cover_iv = 0x7f090126;
    public static final int cover_iv2 = 0x7f090127;
    public static final int cover_iv3 = 0x7f090128;
    public static final int cover_iv4 = 0x7f090129;
    public static final int cover_iv5 = 0x7f09012a;
    public static final int cover_iv6 = 0x7f09012b;
    public static final int create_btn = 0x7f09012e;
    public static final int custom = 0x7f090138;
    public static final int customPanel = 0x7f090139;
    public static final int cut = 0x7f09013a;
    public static final int dataBinding = 0x7f09013b;
    public static final int date_picker_actions = 0x7f09013c;
    public static final int day = 0x7f09013d;
    public static final int decor_content_parent = 0x7f09013e;
    public static final int default_activity_button = 0x7f09013f;
    /**
     * The five design_ constants are consecutive, 0x7f090142 through 0x7f090146. A range check
     * such as value >= design_bottom_sheet && value <= design_navigation_view matches exactly
     * these five among the shown values.
     */
    public static final int design_bottom_sheet = 0x7f090142;
    public static final int design_menu_item_action_area = 0x7f090143;
    public static final int design_menu_item_action_area_stub = 0x7f090144;
    public static final int design_menu_item_text = 0x7f090145;
    public static final int design_navigation_view = 0x7f090146;
    public static final int detele_btn = 0x7f090147;
    public static final int dialog_bottomsheet_rv_lists = 0x7f090148;
    public static final int dialog_button = 0x7f090149;
    public static final int dropdown_menu = 0x7f090163;
    public static final int edit_btn = 0x7f090171;
    public static final int edit_query = 0x7f090172;
    public static final int edit_text = 0x7f090174;
    public static final int emotion_at = 0x7f090177;
    public static final int emotion_btn = 0x7f090178;
    public static final int empty_view = 0x7f090179;
    public static final int end = 0x7f09017a;
    public static final int et_folder_name = 0x7f090180;
    public static final int et_input_message = 0x7f090181;
    public static final int et_topic_search = 0x7f090183;
    public static final int examine_btn = 0x7f090185;
    public static final int expand_activities_button = 0x7f090187;
    public static final int expand_collapse = 0x7f090188;
    public static final int expandable_text = 0x7f090189;
    public static final int expanded_menu = 0x7f09018a;
    public static final int fade = 0x7f09018b;
    public static final int fake_status_bar_view = 0x7f09018c;
    public static final int favorite_cover_iv = 0x7f090191;
    public static final int favorite_name_edit = 0x7f090195;
    /**
     * fillCenter, fitCenter and fit_center are separate constants (0x7f0901a1, 0x7f0901a9,
     * 0x7f0901ad), and so are their End and Start counterparts. Constants spelled in camel case
     * and with underscores are never interchangeable.
     */
    public static final int fill = 0x7f0901a0;
    public static final int fillCenter = 0x7f0901a1;
    public static final int fillEnd = 0x7f0901a2;
    public static final int fillStart = 0x7f0901a3;
    public static final int filled = 0x7f0901a6;
    public static final int first_image = 0x7f0901a7;
    public static final int fitCenter = 0x7f0901a9;
    public static final int fitEnd = 0x7f0901aa;
    public static final int fitStart = 0x7f0901ab;
    public static final int fit_center = 0x7f0901ad;
    public static final int fit_end = 0x7f0901ae;
    public static final int fit_start = 0x7f0901af;
    public static final int fit_xy = 0x7f0901b0;
    public static final int fixed = 0x7f0901b1;
    public static final int fl_content_layout = 0x7f0901b3;
    public static final int fl_meme_layout = 0x7f0901b6;
    public static final int fl_meme_recently_layout = 0x7f0901b7;
    public static final int floating = 0x7f0901bd;
    /**
     * flowTag (0x7f0901be) and flow_state_Tag (0x7f0901bf) are adjacent here only because
     * uppercase T sorts below underscore. Their nearness in value carries no other relation.
     */
    public static final int flowTag = 0x7f0901be;
    public static final int flow_state_Tag = 0x7f0901bf;
    public static final int folder_list = 0x7f0901c0;
    public static final int follow_btn = 0x7f0901c1;
    public static final int forever = 0x7f0901c3;
    public static final int fragment2 = 0x7f0901c5;
    public static final int fragment_container_view_tag = 0x7f0901c7;
    public static final int fragment_content = 0x7f0901c8;
    public static final int front = 0x7f0901c9;
    public static final int ghost_view = 0x7f0901ca;
    public static final int ghost_view_holder = 0x7f0901cb;
    public static final int gif_mark_Tv = 0x7f0901cc;
    public static final int glide_custom_view_target_tag = 0x7f0901ce;
    public static final int gone = 0x7f0901d5;
    public static final int grip_view = 0x7f0901da;
    public static final int group_divider = 0x7f0901e7;
    public static final int hardware = 0x7f0901eb;
    public static final int home = 0x7f0901f4;
    public static final int hour = 0x7f0901f9;
    public static final int ib_delete = 0x7f0901fa;
    public static final int icon = 0x7f090206;
    public static final int icon_group = 0x7f090207;
    public static final int id_recycler = 0x7f090209;
    public static final int image = 0x7f09020d;
    /**
     * The numbered imageView names (2, 3, 7) hold 0x7f090214, 0x7f090215 and 0x7f090219. Their
     * suffixes do not match their offsets, unlike the chip block above.
     */
    public static final int imageView2 = 0x7f090214;
    public static final int imageView3 = 0x7f090215;
    public static final int imageView7 = 0x7f090219;
    public static final int image_flash = 0x7f09021c;
    public static final int image_preview = 0x7f090220;
    public static final int image_preview_top_layout = 0x7f090221;
    public static final int image_preview_viewpager = 0x7f090222;
    public static final int image_switch = 0x7f090223;
    public static final int image_view_crop = 0x7f090224;
    public static final int image_view_logo = 0x7f090225;
    public static final int image_view_state_aspect_ratio = 0x7f090226;
    public static final int image_view_state_rotate = 0x7f090227;
    public static final int image_view_state_scale = 0x7f090228;
    public static final int include_view = 0x7f09022c;
    public static final int indicatorInside = 0x7f09022e;
    public static final int info = 0x7f09022f;
    public static final int input_clear_btn = 0x7f090230;
    public static final int input_layout = 0x7f090235;
    public static final int invisible = 0x7f090238;
    public static final int invitation_switch = 0x7f090239;
    public static final int italic = 0x7f09023c;
    public static final int item_picture_iv = 0x7f09023e;
    public static final int item_touch_helper_previous_elevation = 0x7f09023f;
    /**
     * The camel-case iv names (ivArrow through ivPlay) come before every iv_ name because
     * uppercase letters sort below underscore. The iv_ block then climbs from 0x7f090254 to
     * 0x7f0902b4.
     */
    public static final int ivArrow = 0x7f090240;
    public static final int ivDel = 0x7f090242;
    public static final int ivImage = 0x7f090246;
    public static final int ivPicture = 0x7f090249;
    public static final int ivPlay = 0x7f09024a;
    public static final int iv_avatar = 0x7f090254;
    public static final int iv_close = 0x7f09025b;
    public static final int iv_collection_f_item_icon = 0x7f090260;
    public static final int iv_confirm = 0x7f090266;
    public static final int iv_cover = 0x7f090268;
    public static final int iv_delete_icon = 0x7f09026e;
    public static final int iv_dot = 0x7f090270;
    public static final int iv_empty_icon = 0x7f090272;
    public static final int iv_guide_top = 0x7f090280;
    public static final int iv_last_push = 0x7f090287;
    public static final int iv_mask = 0x7f090288;
    public static final int iv_meme = 0x7f090289;
    public static final int iv_meteor_wow = 0x7f09028a;
    public static final int iv_multi_media_bg = 0x7f09028c;
    public static final int iv_multiple_collaborators = 0x7f09028f;
    public static final int iv_option_icon = 0x7f090294;
    public static final int iv_photo = 0x7f090295;
    public static final int iv_play = 0x7f09029b;
    public static final int iv_private = 0x7f09029c;
    public static final int iv_rec = 0x7f09029d;
    public static final int iv_rocket = 0x7f0902a0;
    public static final int iv_select = 0x7f0902a1;
    public static final int iv_topic_close = 0x7f0902af;
    public static final int iv_video = 0x7f0902b4;
    public static final int labeled = 0x7f0902ba;
    public static final int largeLabel = 0x7f0902bb;
    public static final int last_mark_iv = 0x7f0902bd;
    public static final int lav_guide_animation = 0x7f0902be;
    public static final int layout_aspect_ratio = 0x7f0902c0;
    public static final int layout_rotate_wheel = 0x7f0902c1;
    public static final int layout_scale_wheel = 0x7f0902c2;
    public static final int left = 0x7f0902c3;
    public static final int left_back = 0x7f0902c4;
    public static final int line1 = 0x7f0902ce;
    public static final int line3 = 0x7f0902cf;
    public static final int listMode = 0x7f0902d2;
    public static final int list_item = 0x7f0902d3;
    public static final int loading = 0x7f0902e8;
    public static final int local_btn = 0x7f0902ea;
    public static final int longImg = 0x7f0902ee;
    public static final int lottie_layer_name = 0x7f0902f0;
    public static final int masked = 0x7f0902f2;
    public static final int matrix = 0x7f0902f3;
    public static final int memeContainerFragment = 0x7f090305;
    public static final int menu_crop = 0x7f090306;
    public static final int menu_loader = 0x7f090307;
    public static final int message = 0x7f090308;
    public static final int min = 0x7f09030b;
    public static final int mini = 0x7f09030c;
    public static final int mixed = 0x7f09030d;
    public static final int month = 0x7f09030e;
    public static final int month_grid = 0x7f09030f;
    public static final int month_navigation_bar = 0x7f090310;
    public static final int month_navigation_fragment_toggle = 0x7f090311;
    public static final int month_navigation_next = 0x7f090312;
    public static final int month_navigation_previous = 0x7f090313;
    public static final int month_title = 0x7f090314;
    public static final int move_btn = 0x7f090318;
    /**
     * The twenty-one mtrl_ constants fill the unbroken run 0x7f090319 to 0x7f09032d, ordered by
     * name text. For example, the picker header toggle at 0x7f090329 comes right after the header
     * title-and-selection entry.
     */
    public static final int mtrl_calendar_day_selector_frame = 0x7f090319;
    public static final int mtrl_calendar_days_of_week = 0x7f09031a;
    public static final int mtrl_calendar_frame = 0x7f09031b;
    public static final int mtrl_calendar_main_pane = 0x7f09031c;
    public static final int mtrl_calendar_months = 0x7f09031d;
    public static final int mtrl_calendar_selection_frame = 0x7f09031e;
    public static final int mtrl_calendar_text_input_frame = 0x7f09031f;
    public static final int mtrl_calendar_year_selector_frame = 0x7f090320;
    public static final int mtrl_card_checked_layer_id = 0x7f090321;
    public static final int mtrl_child_content_container = 0x7f090322;
    public static final int mtrl_internal_children_alpha_tag = 0x7f090323;
    public static final int mtrl_motion_snapshot_view = 0x7f090324;
    public static final int mtrl_picker_fullscreen = 0x7f090325;
    public static final int mtrl_picker_header = 0x7f090326;
    public static final int mtrl_picker_header_selection_text = 0x7f090327;
    public static final int mtrl_picker_header_title_and_selection = 0x7f090328;
    public static final int mtrl_picker_header_toggle = 0x7f090329;
    public static final int mtrl_picker_text_input_date = 0x7f09032a;
    public static final int mtrl_picker_text_input_range_end = 0x7f09032b;
    public static final int mtrl_picker_text_input_range_start = 0x7f09032c;
    public static final int mtrl_picker_title_text = 0x7f09032d;
    /**
     * multi_mark_iv (0x7f09032e) sorts before multiply (0x7f09032f) because underscore is below
     * the letter p. A purely alphabetical reading that ignores punctuation would reverse them.
     */
    public static final int multi_mark_iv = 0x7f09032e;
    public static final int multiply = 0x7f09032f;
    public static final int musicSeekBar = 0x7f090330;
    public static final int name_reveal_tv = 0x7f090336;
    public static final int name_tv = 0x7f090338;
    public static final int navigation_header_container = 0x7f09033d;
    public static final int none = 0x7f090342;
    public static final int normal = 0x7f090343;
    public static final int notification_background = 0x7f090344;
    public static final int notification_main_column = 0x7f090345;
    public static final int notification_main_column_container = 0x7f090346;
    public static final int numIndicator = 0x7f090348;
    public static final int numIndicatorInside = 0x7f090349;
    /**
     * number, numberPassword and nums are distinct constants at 0x7f09034a, 0x7f09034b and
     * 0x7f09034d. The shared prefix alone does not identify one of them.
     */
    public static final int number = 0x7f09034a;
    public static final int numberPassword = 0x7f09034b;
    public static final int nums_container_rl = 0x7f09034d;
    public static final int off = 0x7f09034e;
    public static final int on = 0x7f09034f;
    public static final int onAttachStateChangeListener = 0x7f090350;
    public static final int onDateChanged = 0x7f090351;
    public static final int options1 = 0x7f090357;
    public static final int options2 = 0x7f090358;
    public static final int options3 = 0x7f090359;
    public static final int optionspicker = 0x7f09035a;
    public static final int outline = 0x7f090364;
    public static final int outmost_container = 0x7f090365;
    public static final int packed = 0x7f090368;
    public static final int pagertabcontent = 0x7f090369;
    public static final int pand_content_container = 0x7f09036a;
    public static final int parallax = 0x7f09036b;
    public static final int parent = 0x7f09036c;
    public static final int parentPanel = 0x7f09036d;
    public static final int parent_matrix = 0x7f09036e;
    public static final int partner_container_ll = 0x7f09036f;
    public static final int password_toggle = 0x7f090370;
    public static final int pc_upload_progress = 0x7f090372;
    public static final int percent = 0x7f090374;
    public static final int pictureLeftBack = 0x7f090379;
    public static final int picture_id_preview = 0x7f09037d;
    public static final int picture_left = 0x7f09037e;
    public static final int picture_recycler = 0x7f090380;
    public static final int picture_right = 0x7f090381;
    public static final int picture_send = 0x7f090382;
    public static final int picture_title = 0x7f090383;
    public static final int picture_tvMediaNum = 0x7f090384;
    public static final int picture_tv_cancel = 0x7f090385;
    public static final int picture_tv_ok = 0x7f090386;
    public static final int picture_tv_photo = 0x7f090387;
    public static final int picture_tv_video = 0x7f090388;
    public static final int pin = 0x7f090389;
    public static final int preview_image = 0x7f090391;
    public static final int preview_pager = 0x7f090392;
    public static final int private_mark_iv = 0x7f090393;
    public static final int private_radiobutton = 0x7f090394;
    public static final int progress_circular = 0x7f090398;
    public static final int progress_horizontal = 0x7f090399;
    public static final int radio = 0x7f09039e;
    public static final int recentlyContainerFragment = 0x7f0903a1;
    /**
     * recyclerView (0x7f0903a3) and recyclerview (0x7f0903a4) differ only by one letter's case.
     * Java identifiers are case-sensitive, so each refers to its own value.
     */
    public static final int recyclerView = 0x7f0903a3;
    public static final int recyclerview = 0x7f0903a4;
    public static final int remove_btn = 0x7f0903a8;
    public static final int report_content_tv = 0x7f0903ad;
    public static final int report_lv = 0x7f0903ae;
    public static final int restart = 0x7f0903b2;
    public static final int reverse = 0x7f0903b7;
    public static final int right = 0x7f0903b8;
    public static final int right_icon = 0x7f0903ba;
    public static final int right_side = 0x7f0903bb;
    public static final int rlAlbum = 0x7f0903bc;
    public static final int rlSeekBar = 0x7f0903bd;
    public static final int rl_bottom = 0x7f0903be;
    public static final int rl_check_item = 0x7f0903bf;
    public static final int rl_comment = 0x7f0903c0;
    public static final int rl_input_dlg_view = 0x7f0903c2;
    public static final int rl_outside_view = 0x7f0903c3;
    public static final int rootView = 0x7f0903c5;
    public static final int rootViewBg = 0x7f0903c6;
    public static final int rotate_scroll_wheel = 0x7f0903ca;
    public static final int rounded = 0x7f0903cb;
    public static final int row_index_key = 0x7f0903cd;
    public static final int rv_gallery = 0x7f0903d5;
    public static final int rv_meteor_option = 0x7f0903da;
    public static final int rv_option_list_one = 0x7f0903dc;
    public static final int rv_option_list_two = 0x7f0903dd;
    public static final int rv_topbar = 0x7f0903e3;
    public static final int rv_topic_list = 0x7f0903e4;
    public static final int save_non_transition_alpha = 0x7f0903e7;
    public static final int save_overlay_view = 0x7f0903e8;
    public static final int scale = 0x7f0903e9;
    public static final int scale_scroll_wheel = 0x7f0903f1;
    public static final int screen = 0x7f0903f8;
    public static final int scrollIndicatorDown = 0x7f0903fa;
    public static final int scrollIndicatorUp = 0x7f0903fb;
    public static final int scrollView = 0x7f0903fc;
    public static final int scrollable = 0x7f0903fd;
    public static final int sdl_custom = 0x7f0903ff;
    public static final int search_badge = 0x7f090400;
    public static final int search_bar = 0x7f090401;
    public static final int search_button = 0x7f090402;
    public static final int search_close_btn = 0x7f090404;
    public static final int search_edit_frame = 0x7f090405;
    public static final int search_go_btn = 0x7f090407;
    public static final int search_mag_icon = 0x7f090409;
    public static final int search_plate = 0x7f09040a;
    public static final int search_src_text = 0x7f09040c;
    public static final int search_voice_btn = 0x7f09040e;
    public static final int second = 0x7f09040f;
    public static final int section_desc = 0x7f090411;
    public static final int section_icon = 0x7f090412;
    public static final int section_title = 0x7f090413;
    public static final int select_bar_layout = 0x7f090418;
    public static final int select_btn = 0x7f090419;
    public static final int select_cover_trigger_btn = 0x7f09041a;
    public static final int select_dialog_listview = 0x7f09041b;
    public static final int selected = 0x7f090420;
    public static final int send_comment_btn1 = 0x7f090422;
    public static final int shortcut = 0x7f09042d;
    public static final int slide = 0x7f090438;
    public static final int smallLabel = 0x7f090439;
    public static final int snackbar_action = 0x7f09043c;
    public static final int snackbar_text = 0x7f09043d;
    public static final int software = 0x7f090440;
    public static final int sort_btn = 0x7f090441;
    public static final int sortable_iv = 0x7f090442;
    public static final int spacer = 0x7f090449;
    public static final int split_action_bar = 0x7f09044b;
    public static final int spread = 0x7f09044c;
    public static final int spread_inside = 0x7f09044d;
    public static final int src_atop = 0x7f09044e;
    public static final int src_in = 0x7f09044f;
    public static final int src_over = 0x7f090450;
    public static final int start = 0x7f090452;
    public static final int state_aspect_ratio = 0x7f090454;
    public static final int state_rotate = 0x7f090455;
    public static final int state_scale = 0x7f090456;
    public static final int status_bar_view_id = 0x7f090458;
    public static final int stretch = 0x7f090459;
    public static final int submenuarrow = 0x7f09045a;
    public static final int submit_area = 0x7f09045b;
    public static final int subtitle = 0x7f090462;
    /**
     * All fifty-four superplayer_ constants occupy one unbroken run, 0x7f090463 through
     * 0x7f090498. Inside it the speed entries follow name text, not numeric speed: speed1,
     * speed125, speed15, speed2 take 0x7f090482 to 0x7f090485 in that order. So speed15 sorts
     * after speed125.
     */
    public static final int superplayer_cloud_video_view = 0x7f090463;
    public static final int superplayer_controller_float = 0x7f090464;
    public static final int superplayer_controller_large = 0x7f090465;
    public static final int superplayer_controller_small = 0x7f090466;
    public static final int superplayer_danmuku_view = 0x7f090467;
    public static final int superplayer_float_cloud_video_view = 0x7f090468;
    public static final int superplayer_gesture_progress = 0x7f090469;
    public static final int superplayer_iv = 0x7f09046a;
    public static final int superplayer_iv_back = 0x7f09046b;
    public static final int superplayer_iv_center = 0x7f09046c;
    public static final int superplayer_iv_close = 0x7f09046d;
    public static final int superplayer_iv_danmuku = 0x7f09046e;
    public static final int superplayer_iv_fullscreen = 0x7f09046f;
    public static final int superplayer_iv_lock = 0x7f090470;
    public static final int superplayer_iv_more = 0x7f090471;
    public static final int superplayer_iv_pause = 0x7f090472;
    public static final int superplayer_iv_progress_thumbnail = 0x7f090473;
    public static final int superplayer_iv_replay = 0x7f090474;
    public static final int superplayer_iv_snap = 0x7f090475;
    public static final int superplayer_iv_snapshot = 0x7f090476;
    public static final int superplayer_large_iv_water_mark = 0x7f090477;
    public static final int superplayer_large_tv_vtt_text = 0x7f090478;
    public static final int superplayer_ll_bottom = 0x7f090479;
    public static final int superplayer_ll_enable_accelerate = 0x7f09047a;
    public static final int superplayer_ll_mirror = 0x7f09047b;
    public static final int superplayer_ll_progress_head = 0x7f09047c;
    public static final int superplayer_ll_replay = 0x7f09047d;
    public static final int superplayer_ll_speed = 0x7f09047e;
    public static final int superplayer_lv_quality = 0x7f09047f;
    public static final int superplayer_pb_live = 0x7f090480;
    public static final int superplayer_pb_progress_bar = 0x7f090481;
    public static final int superplayer_rb_speed1 = 0x7f090482;
    public static final int superplayer_rb_speed125 = 0x7f090483;
    public static final int superplayer_rb_speed15 = 0x7f090484;
    public static final int superplayer_rb_speed2 = 0x7f090485;
    public static final int superplayer_rg = 0x7f090486;
    public static final int superplayer_rl_top = 0x7f090487;
    public static final int superplayer_sb_audio = 0x7f090488;
    public static final int superplayer_sb_light = 0x7f090489;
    public static final int superplayer_seekbar_progress = 0x7f09048a;
    public static final int superplayer_small_iv_background = 0x7f09048b;
    public static final int superplayer_small_iv_water_mark = 0x7f09048c;
    public static final int superplayer_switch_accelerate = 0x7f09048d;
    public static final int superplayer_switch_mirror = 0x7f09048e;
    public static final int superplayer_tv = 0x7f09048f;
    public static final int superplayer_tv_back_to_live = 0x7f090490;
    public static final int superplayer_tv_current = 0x7f090491;
    public static final int superplayer_tv_duration = 0x7f090492;
    public static final int superplayer_tv_progress_time = 0x7f090493;
    public static final int superplayer_tv_quality = 0x7f090494;
    public static final int superplayer_tv_title = 0x7f090495;
    public static final int superplayer_video_progress_layout = 0x7f090496;
    public static final int superplayer_vod_more = 0x7f090497;
    public static final int superplayer_vod_quality = 0x7f090498;
    /**
     * surfaceView (0x7f090499) and surface_view (0x7f09049a) are separate constants, as are
     * textureView and texture_view further down.
     */
    public static final int surfaceView = 0x7f090499;
    public static final int surface_view = 0x7f09049a;
    public static final int swipeRefreshLayout = 0x7f09049b;
    public static final int tabMode = 0x7f09049d;
    public static final int tab_dot = 0x7f0904a1;
    public static final int tab_hint = 0x7f0904a2;
    public static final int tab_title = 0x7f0904ac;
    public static final int tab_title_scale_layout = 0x7f0904ad;
    public static final int tabcontent = 0x7f0904ae;
    public static final int tablayout_id = 0x7f0904b1;
    public static final int tabwidget = 0x7f0904b4;
    /**
     * The thirteen tag_ constants take the unbroken run 0x7f0904b5 through 0x7f0904c1, in name
     * order.
     */
    public static final int tag_accessibility_actions = 0x7f0904b5;
    public static final int tag_accessibility_clickable_spans = 0x7f0904b6;
    public static final int tag_accessibility_heading = 0x7f0904b7;
    public static final int tag_accessibility_pane_title = 0x7f0904b8;
    public static final int tag_on_apply_window_listener = 0x7f0904b9;
    public static final int tag_on_receive_content_listener = 0x7f0904ba;
    public static final int tag_on_receive_content_mime_types = 0x7f0904bb;
    public static final int tag_screen_reader_focusable = 0x7f0904bc;
    public static final int tag_state_description = 0x7f0904bd;
    public static final int tag_transition_group = 0x7f0904be;
    public static final int tag_unhandled_key_event_manager = 0x7f0904bf;
    public static final int tag_unhandled_key_listeners = 0x7f0904c0;
    public static final int tag_window_insets_animation_callback = 0x7f0904c1;
    /**
     * The four test_ constants are consecutive, 0x7f0904cf to 0x7f0904d2. The android and app
     * variants of each alternate in name order.
     */
    public static final int test_checkbox_android_button_tint = 0x7f0904cf;
    public static final int test_checkbox_app_button_tint = 0x7f0904d0;
    public static final int test_radiobutton_android_button_tint = 0x7f0904d1;
    public static final int test_radiobutton_app_button_tint = 0x7f0904d2;
    public static final int text = 0x7f0904d3;
    public static final int text2 = 0x7f0904d4;
    public static final int textPassword = 0x7f0904d6;
    public static final int textSpacerNoButtons = 0x7f0904d7;
    public static final int textSpacerNoTitle = 0x7f0904d8;
    /**
     * textView (0x7f0904dc), textView7 (0x7f0904ea) and textView9 (0x7f0904ec) show that a digit
     * suffix is not an offset. Adding 7 to textView gives 0x7f0904e3, which is none of them.
     */
    public static final int textView = 0x7f0904dc;
    public static final int textView7 = 0x7f0904ea;
    public static final int textView9 = 0x7f0904ec;
    public static final int textWatcher = 0x7f0904ed;
    public static final int text_input_end_icon = 0x7f0904ee;
    public static final int text_input_start_icon = 0x7f0904ef;
    public static final int text_view_crop = 0x7f0904f0;
    public static final int text_view_rotate = 0x7f0904f1;
    public static final int text_view_scale = 0x7f0904f2;
    /**
     * The six textinput_ constants are consecutive, 0x7f0904f3 to 0x7f0904f8. They come after the
     * text_input_ pair because underscore sorts below the letter i.
     */
    public static final int textinput_counter = 0x7f0904f3;
    public static final int textinput_error = 0x7f0904f4;
    public static final int textinput_helper_text = 0x7f0904f5;
    public static final int textinput_placeholder = 0x7f0904f6;
    public static final int textinput_prefix_text = 0x7f0904f7;
    public static final int textinput_suffix_text = 0x7f0904f8;
    public static final int textureView = 0x7f0904fa;
    public static final int texture_view = 0x7f0904fb;
    public static final int time = 0x7f0904ff;
    public static final int timepicker = 0x7f090500;
    public static final int timestamp = 0x7f090502;
    public static final int title = 0x7f090506;
    public static final int titleDividerNoCustom = 0x7f090509;
    public static final int titleView = 0x7f09050a;
    public static final int titleViewBg = 0x7f09050b;
    public static final int title_template = 0x7f090510;
    public static final int title_tv = 0x7f090511;
    public static final int toolbar = 0x7f090513;
    public static final int toolbar_back_btn = 0x7f090514;
    public static final int toolbar_id = 0x7f090515;
    public static final int toolbar_layout = 0x7f090517;
    public static final int toolbar_right_tv = 0x7f090519;
    public static final int toolbar_title = 0x7f09051a;
    public static final int toolbar_title_tv = 0x7f09051b;
    public static final int top = 0x7f09051c;
    public static final int topPanel = 0x7f09051d;
    public static final int top_btn = 0x7f09051e;
    public static final int top_line = 0x7f09051f;
    public static final int top_tv = 0x7f090523;
    public static final int touch_outside = 0x7f09052a;
    /**
     * The five transition_ constants form the unbroken run 0x7f09052b through 0x7f09052f.
     */
    public static final int transition_current_scene = 0x7f09052b;
    public static final int transition_layout_save = 0x7f09052c;
    public static final int transition_position = 0x7f09052d;
    public static final int transition_scene_layoutid_cache = 0x7f09052e;
    public static final int transition_transform = 0x7f09052f;
    /**
     * The tv names with an uppercase letter straight after tv (tvCamera to tvTitle) precede
     * tv_PlayPause, tv_Quit and tv_Stop. Those three in turn precede tv_artwork and the rest,
     * again because uppercase sorts below both underscore and lowercase.
     */
    public static final int tvCamera = 0x7f090533;
    public static final int tvCheck = 0x7f090534;
    public static final int tvMediaNum = 0x7f09053c;
    public static final int tvTitle = 0x7f09054b;
    public static final int tv_PlayPause = 0x7f09054f;
    public static final int tv_Quit = 0x7f090550;
    public static final int tv_Stop = 0x7f090551;
    public static final int tv_artwork = 0x7f090560;
    public static final int tv_cancel = 0x7f090566;
    public static final int tv_clear_cache_cancel = 0x7f090569;
    public static final int tv_clear_cache_confirm = 0x7f09056a;
    public static final int tv_clear_cache_title = 0x7f09056b;
    public static final int tv_collection_f_item_name = 0x7f09056e;
    public static final int tv_common_custom = 0x7f09057e;
    public static final int tv_confirm = 0x7f090581;
    public static final int tv_content = 0x7f090582;
    public static final int tv_content_select_favorite = 0x7f090584;
    public static final int tv_count = 0x7f090585;
    public static final int tv_create = 0x7f090586;
    public static final int tv_delete_cancel = 0x7f09058c;
    public static final int tv_delete_confirm = 0x7f09058d;
    public static final int tv_delete_title = 0x7f09058e;
    public static final int tv_dialog_title = 0x7f090590;
    public static final int tv_download_hint = 0x7f090591;
    public static final int tv_duration = 0x7f090592;
    public static final int tv_edit_favorite = 0x7f090595;
    public static final int tv_emo_ji = 0x7f090596;
    public static final int tv_empty = 0x7f090597;
    public static final int tv_empty_info = 0x7f090598;
    public static final int tv_favorite_name = 0x7f09059e;
    public static final int tv_favorites_follow = 0x7f0905a2;
    public static final int tv_folder_name = 0x7f0905aa;
    public static final int tv_gif = 0x7f0905b3;
    public static final int tv_guide_info = 0x7f0905b4;
    public static final int tv_info = 0x7f0905bc;
    public static final int tv_inner_send = 0x7f0905bd;
    public static final int tv_isGif = 0x7f0905c3;
    public static final int tv_long_chart = 0x7f0905ca;
    public static final int tv_meme_num = 0x7f0905d0;
    public static final int tv_meme_title = 0x7f0905d1;
    public static final int tv_musicStatus = 0x7f0905d2;
    public static final int tv_musicTime = 0x7f0905d3;
    public static final int tv_musicTotal = 0x7f0905d4;
    public static final int tv_name = 0x7f0905d5;
    public static final int tv_new_folder_cancel = 0x7f0905d8;
    public static final int tv_new_folder_confirm = 0x7f0905d9;
    public static final int tv_new_folder_set_private_hint = 0x7f0905da;
    public static final int tv_new_folder_title = 0x7f0905db;
    public static final int tv_ok = 0x7f0905e6;
    public static final int tv_option_name = 0x7f0905e8;
    public static final int tv_res_uploaded = 0x7f0905f4;
    public static final int tv_selected = 0x7f0905f9;
    public static final int tv_send = 0x7f0905fa;
    public static final int tv_sign = 0x7f090609;
    public static final int tv_split_line = 0x7f09060c;
    public static final int tv_split_line_one = 0x7f09060d;
    public static final int tv_title = 0x7f090615;
    public static final int tv_topic_label = 0x7f09061c;
    public static final int tv_topic_name = 0x7f09061d;
    public static final int ucrop = 0x7f09062e;
    public static final int ucrop_frame = 0x7f09062f;
    public static final int ucrop_photobox = 0x7f090630;
    public static final int unchecked = 0x7f090631;
    public static final int uniform = 0x7f090632;
    public static final int unlabeled = 0x7f090633;
    public static final int up = 0x7f090634;
    public static final int user_cover_iv = 0x7f09063b;
    public static final int user_spec_reveal_tv = 0x7f090645;
    public static final int username = 0x7f090647;
    public static final int video = 0x7f09064e;
    public static final int video_container_fl = 0x7f090651;
    public static final int video_desc_tv = 0x7f090655;
    /**
     * video_duration_Tv (0x7f090656) and video_duration_tv (0x7f090657) differ only in the case of
     * one letter and hold different numbers.
     */
    public static final int video_duration_Tv = 0x7f090656;
    public static final int video_duration_tv = 0x7f090657;
    public static final int video_line = 0x7f09065b;
    public static final int video_play_preview = 0x7f09065e;
    public static final int video_time_tv = 0x7f090663;
    public static final int video_view = 0x7f090665;
    public static final int viewBorder = 0x7f090671;
    public static final int view_count_tag = 0x7f09067a;
    public static final int view_edit_line = 0x7f09067d;
    public static final int view_index_tag = 0x7f090681;
    public static final int view_model_child_stub = 0x7f09068c;
    public static final int view_model_state_saving_id = 0x7f09068d;
    public static final int view_offset_helper = 0x7f09068e;
    public static final int view_overlay = 0x7f09068f;
    public static final int view_pager_timer_id = 0x7f090690;
    public static final int view_tag = 0x7f090695;
    public static final int view_tree_view_model_store_owner = 0x7f090697;
    public static final int visible = 0x7f09069a;
    public static final int visible_removing_fragment_view_tag = 0x7f09069b;
    public static final int watch_iv = 0x7f09069f;
    public static final int watch_num_tv = 0x7f0906a0;
    public static final int withinBounds = 0x7f0906a4;
    public static final int wrap = 0x7f0906ad;
    public static final int wrap_content = 0x7f0906ae;
    /**
     * The four wrapper_ constants are consecutive, 0x7f0906b0 to 0x7f0906b3. wrapper_controls
     * holds the lowest value because it sorts first by name.
     */
    public static final int wrapper_controls = 0x7f0906b0;
    public static final int wrapper_reset_rotate = 0x7f0906b1;
    public static final int wrapper_rotate_by_angle = 0x7f0906b2;
    public static final int wrapper_states = 0x7f0906b3;
    public static final int year = 0x7f0906b6;
    /**
     * This is the largest value in the table, 0x7f0906b7. The smallest is BOTTOM_END at
     * 0x7f090001. Every value shares the upper hex digits 0x7f09 and is positive and nonzero, so
     * masking with 0xFFFF leaves the distinct lower part: 0x06b7 here and 0x0001 for BOTTOM_END.
     */
    public static final int zero_corner_chip = 0x7f0906b7;
}
