/*
 * Holds a flat table of named int constants and nothing else: no methods, no instance state and no
 * code that reads them. Each field is a static final int set from a literal, so Java treats it as
 * a compile-time constant. Any class that reads one gets the number copied into its own class file
 * when compiled, so changing a value here only reaches callers once they are recompiled. The
 * fields are declared in ASCII order of their names, and their values rise strictly in that same
 * order, from 2131361798 to 2131362316. Because no two fields share a value, any set of them can
 * serve as case labels in one switch.
 */
package app.res;

/**
 * Marked final and holding only static fields, so callers read values as ResourceIds2.name without
 * an instance. To keep values ascending, a new field has to go where its name falls in byte order
 * and take a number between its neighbours.
 */
public final class ResourceIds2 {
  /**
   * The smallest value in the table, 2131361798. The name sorts before the
   * accessibility_custom_action_ run because "action" < "custom" at the first differing letter.
   */
  public static final int accessibility_action_clickable_span = 2131361798;

  /**
   * The 32 accessibility_custom_action_ fields take the unbroken run 2131361799 to 2131361830.
   * That run follows string order of the suffixes (_0, _1, _10 … _19, _2, _20 … _29, _3, _30, _31,
   * _4 … _9), not numeric order. So the number in a name can't be added to the _0 value to reach
   * the field: _0 + 2 = 2131361801 is _10, not _2.
   */
  public static final int accessibility_custom_action_0 = 2131361799;

  public static final int accessibility_custom_action_1 = 2131361800;

  public static final int accessibility_custom_action_10 = 2131361801;

  public static final int accessibility_custom_action_11 = 2131361802;

  public static final int accessibility_custom_action_12 = 2131361803;

  public static final int accessibility_custom_action_13 = 2131361804;

  public static final int accessibility_custom_action_14 = 2131361805;

  public static final int accessibility_custom_action_15 = 2131361806;

  public static final int accessibility_custom_action_16 = 2131361807;

  public static final int accessibility_custom_action_17 = 2131361808;

  public static final int accessibility_custom_action_18 = 2131361809;

  public static final int accessibility_custom_action_19 = 2131361810;

  /**
   * Worked case of the string ordering: _2 is 2131361811, which is _0 (2131361799) plus 12,
   * because ten suffixes (_10 to _19) sort between _1 and _2.
   */
  public static final int accessibility_custom_action_2 = 2131361811;

  public static final int accessibility_custom_action_20 = 2131361812;

  public static final int accessibility_custom_action_21 = 2131361813;

  public static final int accessibility_custom_action_22 = 2131361814;

  public static final int accessibility_custom_action_23 = 2131361815;

  public static final int accessibility_custom_action_24 = 2131361816;

  public static final int accessibility_custom_action_25 = 2131361817;

  public static final int accessibility_custom_action_26 = 2131361818;

  public static final int accessibility_custom_action_27 = 2131361819;

  public static final int accessibility_custom_action_28 = 2131361820;

  public static final int accessibility_custom_action_29 = 2131361821;

  /**
   * _3 lands at 2131361822, directly after _29 (2131361821) and before _30, again following
   * character order rather than numeric order.
   */
  public static final int accessibility_custom_action_3 = 2131361822;

  public static final int accessibility_custom_action_30 = 2131361823;

  public static final int accessibility_custom_action_31 = 2131361824;

  public static final int accessibility_custom_action_4 = 2131361825;

  public static final int accessibility_custom_action_5 = 2131361826;

  public static final int accessibility_custom_action_6 = 2131361827;

  public static final int accessibility_custom_action_7 = 2131361828;

  public static final int accessibility_custom_action_8 = 2131361829;

  /**
   * Last of the custom-action run, at 2131361830. The next field, action0, takes 2131361831 with
   * no gap, so the run ends exactly here.
   */
  public static final int accessibility_custom_action_9 = 2131361830;

  /**
   * action0, actionButton and action_bar show the byte ordering used throughout: the digit '0'
   * (48) sorts before uppercase 'B' (66), which sorts before '_' (95). A case-insensitive sort
   * would place these three differently and break the ascending values.
   */
  public static final int action0 = 2131361831;

  public static final int actionButton = 2131361832;

  public static final int action_bar = 2131361833;

  public static final int action_bar_activity_content = 2131361834;

  public static final int action_bar_container = 2131361835;

  public static final int action_bar_root = 2131361836;

  public static final int action_bar_spinner = 2131361837;

  public static final int action_bar_subtitle = 2131361838;

  public static final int action_bar_title = 2131361839;

  /**
   * Jumps from 2131361839 (action_bar_title) to 2131361841. No field here holds 2131361840, so
   * values are unique but not contiguous, and adding one to a field's value does not always give
   * the next field.
   */
  public static final int action_container = 2131361841;

  public static final int action_context_bar = 2131361842;

  public static final int action_divider = 2131361843;

  public static final int action_image = 2131361848;

  public static final int action_menu_divider = 2131361850;

  public static final int action_menu_presenter = 2131361851;

  public static final int action_mode_bar = 2131361852;

  public static final int action_mode_bar_stub = 2131361853;

  public static final int action_mode_close_button = 2131361854;

  public static final int action_text = 2131361859;

  public static final int actions = 2131361861;

  public static final int activity_chooser_view_content = 2131361862;

  public static final int add = 2131361863;

  public static final int adjust_height = 2131361864;

  public static final int adjust_width = 2131361865;

  public static final int alertTitle = 2131361866;

  public static final int alphaSeekBar = 2131361868;

  public static final int always = 2131361869;

  public static final int appBarLayout = 2131361870;

  public static final int async = 2131361871;

  public static final int auto = 2131361872;

  /**
   * The b-prefixed fields with an uppercase second letter (bGoToLogin 2131361878 through bSkip
   * 2131361896) come before backgroundSheet at 2131361900, because uppercase letters sort below
   * lowercase 'a'. Their values are spaced by 3, 3, 6 and 6, not 1.
   */
  public static final int bGoToLogin = 2131361878;

  public static final int bLogin = 2131361881;

  public static final int bNext = 2131361884;

  public static final int bRegister = 2131361890;

  public static final int bSkip = 2131361896;

  public static final int backgroundSheet = 2131361900;

  public static final int beginning = 2131361903;

  public static final int blocking = 2131361904;

  public static final int blueSeekBar = 2131361905;

  public static final int bottom = 2131361906;

  public static final int bottomNavigation = 2131361907;

  public static final int bottom_navigation_container = 2131361910;

  public static final int bottom_navigation_item_icon = 2131361911;

  public static final int bottom_navigation_item_title = 2131361912;

  public static final int bottom_navigation_notification = 2131361913;

  public static final int bottom_navigation_small_container = 2131361914;

  public static final int bottom_navigation_small_item_icon = 2131361915;

  public static final int bottom_navigation_small_item_title = 2131361916;

  public static final int browser_actions_header_text = 2131361917;

  public static final int browser_actions_menu_item_icon = 2131361918;

  public static final int browser_actions_menu_item_text = 2131361919;

  public static final int browser_actions_menu_items = 2131361920;

  public static final int browser_actions_menu_view = 2131361921;

  public static final int btGoToSettings = 2131361922;

  public static final int buttonPanel = 2131361923;

  public static final int cancel_action = 2131361924;

  public static final int center = 2131361929;

  public static final int checkbox = 2131361935;

  public static final int checked = 2131361936;

  public static final int chronometer = 2131361937;

  public static final int collapseActionView = 2131361940;

  public static final int collapsingToolbarLayout = 2131361941;

  public static final int colorView = 2131361942;

  /**
   * container (2131361947) and content (2131361948) differ only from the fourth letter on, 't'
   * before 't' then 'a' < 'e', and hold adjacent values.
   */
  public static final int container = 2131361947;

  public static final int content = 2131361948;

  public static final int contentPanel = 2131361949;

  /**
   * coordinator (2131361950) and coordinatorLayout (2131361951) are separate fields. A name that
   * is a prefix of another always sorts, and here numbers, first.
   */
  public static final int coordinator = 2131361950;

  public static final int coordinatorLayout = 2131361951;

  public static final int custom = 2131361953;

  public static final int customPanel = 2131361954;

  public static final int dark = 2131361956;

  public static final int decor_content_parent = 2131361957;

  public static final int default_activity_button = 2131361958;

  public static final int design_bottom_sheet = 2131361959;

  public static final int design_menu_item_action_area = 2131361960;

  public static final int design_menu_item_action_area_stub = 2131361961;

  public static final int design_menu_item_text = 2131361962;

  public static final int design_navigation_view = 2131361963;

  public static final int detailContainer = 2131361964;

  public static final int detailShadowDivider = 2131361965;

  public static final int detailShadowToolbar = 2131361966;

  public static final int dialog_button = 2131361967;

  public static final int disableHome = 2131361970;

  public static final int drawerLayout = 2131361971;

  public static final int edit_query = 2131361972;

  public static final int end = 2131361973;

  public static final int end_padder = 2131361974;

  /**
   * The et-prefixed fields are spaced 2131361979, 2131361983, 2131361986, 2131361989. Gaps of 3 to
   * 4 mean values between them belong to no field in this table.
   */
  public static final int etEmail = 2131361979;

  public static final int etPassword = 2131361983;

  public static final int etReferral = 2131361986;

  public static final int etUsername = 2131361989;

  public static final int expand_activities_button = 2131361991;

  public static final int expanded_menu = 2131361992;

  public static final int fill = 2131361993;

  public static final int filled = 2131361996;

  public static final int fixed = 2131361997;

  public static final int flDrawerHeaderBackground = 2131361999;

  public static final int foregroundSheet = 2131362006;

  public static final int forever = 2131362007;

  public static final int ghost_view = 2131362008;

  public static final int gone = 2131362009;

  public static final int greenSeekBar = 2131362010;

  public static final int group_divider = 2131362011;

  public static final int hexCode = 2131362013;

  public static final int home = 2131362014;

  public static final int homeAsUp = 2131362015;

  public static final int icon = 2131362017;

  public static final int icon_group = 2131362018;

  public static final int icon_only = 2131362019;

  public static final int ifRoom = 2131362020;

  public static final int image = 2131362021;

  public static final int info = 2131362022;

  public static final int invisible = 2131362023;

  public static final int italic = 2131362024;

  public static final int item_touch_helper_previous_elevation = 2131362025;

  public static final int ivIcon = 2131362032;

  public static final int ivImage = 2131362033;

  public static final int ivUser = 2131362041;

  public static final int labeled = 2131362043;

  public static final int largeLabel = 2131362044;

  public static final int left = 2131362045;

  public static final int light = 2131362048;

  /**
   * line1 (2131362049) and line3 (2131362050) hold adjacent values. The digit inside a name
   * carries no relation to the spacing of its value.
   */
  public static final int line1 = 2131362049;

  public static final int line3 = 2131362050;

  public static final int listMode = 2131362052;

  public static final int list_item = 2131362053;

  public static final int llDrawerHeader = 2131362059;

  public static final int llIndicator = 2131362067;

  public static final int llOnboardingFooter = 2131362070;

  public static final int masked = 2131362076;

  public static final int masterContainer = 2131362077;

  public static final int masterDetailContainer = 2131362078;

  public static final int media_actions = 2131362079;

  /**
   * message at 2131362108 sits 29 above media_actions (2131362079). This is the widest gap between
   * neighbouring values anywhere in the table.
   */
  public static final int message = 2131362108;

  public static final int middle = 2131362109;

  public static final int mini = 2131362110;

  public static final int mtrl_child_content_container = 2131362111;

  public static final int mtrl_internal_children_alpha_tag = 2131362112;

  public static final int multiply = 2131362113;

  public static final int navigationView = 2131362115;

  public static final int navigation_header_container = 2131362116;

  public static final int never = 2131362117;

  public static final int none = 2131362118;

  public static final int normal = 2131362119;

  public static final int notification_background = 2131362120;

  public static final int notification_main_column = 2131362121;

  public static final int notification_main_column_container = 2131362122;

  public static final int off = 2131362124;

  public static final int okColorButton = 2131362125;

  public static final int on = 2131362126;

  public static final int outline = 2131362127;

  public static final int packed = 2131362128;

  public static final int padding = 2131362129;

  public static final int parallax = 2131362130;

  public static final int parent = 2131362131;

  public static final int parentPanel = 2131362132;

  public static final int parent_matrix = 2131362133;

  public static final int percent = 2131362135;

  public static final int pin = 2131362136;

  public static final int primary_menu = 2131362137;

  /**
   * progress, progressBar and progressbar are three distinct fields (2131362138, 2131362139,
   * 2131362145), since Java names are case-sensitive. Reading the wrong one still compiles but
   * yields a different number.
   */
  public static final int progress = 2131362138;

  public static final int progressBar = 2131362139;

  public static final int progress_circular = 2131362142;

  public static final int progress_horizontal = 2131362143;

  /**
   * progressbar sorts after progress_horizontal (2131362143) because lowercase 'b' (98) is above
   * '_' (95). Its uppercase twin progressBar instead sorts before progress_circular.
   */
  public static final int progressbar = 2131362145;

  public static final int radio = 2131362146;

  public static final int redSeekBar = 2131362147;

  public static final int right = 2131362149;

  public static final int right_icon = 2131362150;

  public static final int right_side = 2131362151;

  public static final int rv = 2131362156;

  public static final int save_image_matrix = 2131362161;

  public static final int save_non_transition_alpha = 2131362162;

  public static final int save_scale_type = 2131362163;

  public static final int screen = 2131362165;

  public static final int scrollIndicatorDown = 2131362167;

  public static final int scrollIndicatorUp = 2131362168;

  public static final int scrollView = 2131362169;

  public static final int scrollable = 2131362170;

  public static final int search_badge = 2131362172;

  public static final int search_bar = 2131362173;

  public static final int search_button = 2131362174;

  public static final int search_close_btn = 2131362175;

  public static final int search_edit_frame = 2131362176;

  public static final int search_go_btn = 2131362177;

  public static final int search_mag_icon = 2131362178;

  public static final int search_plate = 2131362179;

  public static final int search_src_text = 2131362180;

  public static final int search_voice_btn = 2131362181;

  public static final int secondary_menu = 2131362182;

  public static final int select_dialog_listview = 2131362183;

  public static final int selected = 2131362184;

  public static final int shortcut = 2131362185;

  public static final int showCustom = 2131362186;

  public static final int showHome = 2131362187;

  public static final int showTitle = 2131362188;

  public static final int smallLabel = 2131362189;

  public static final int snackbar_action = 2131362190;

  public static final int snackbar_text = 2131362191;

  public static final int spacer = 2131362196;

  public static final int split_action_bar = 2131362197;

  public static final int spread = 2131362198;

  public static final int spread_inside = 2131362199;

  public static final int src_atop = 2131362200;

  public static final int src_in = 2131362201;

  public static final int src_over = 2131362202;

  public static final int srl = 2131362203;

  public static final int standard = 2131362204;

  public static final int start = 2131362205;

  public static final int status_bar_latest_event_content = 2131362206;

  public static final int stretch = 2131362207;

  public static final int submenuarrow = 2131362208;

  public static final int submit_area = 2131362209;

  public static final int sv = 2131362210;

  public static final int tabMode = 2131362211;

  public static final int tag_accessibility_actions = 2131362212;

  public static final int tag_accessibility_clickable_spans = 2131362213;

  public static final int tag_accessibility_heading = 2131362214;

  public static final int tag_accessibility_pane_title = 2131362215;

  public static final int tag_screen_reader_focusable = 2131362216;

  public static final int tag_transition_group = 2131362217;

  public static final int tag_unhandled_key_event_manager = 2131362218;

  public static final int tag_unhandled_key_listeners = 2131362219;

  /**
   * text, text2, textSpacerNoButtons, textSpacerNoTitle, textView and text_input_password_toggle
   * run 2131362220 to 2131362226 with one gap at 2131362224. The order follows '2' < 'S' < 'V' <
   * '_'.
   */
  public static final int text = 2131362220;

  public static final int text2 = 2131362221;

  public static final int textSpacerNoButtons = 2131362222;

  public static final int textSpacerNoTitle = 2131362223;

  public static final int textView = 2131362225;

  public static final int text_input_password_toggle = 2131362226;

  /**
   * textinput_counter (2131362227) comes after text_input_password_toggle (2131362226) because '_'
   * (95) sorts below 'i' (105) at the fifth character.
   */
  public static final int textinput_counter = 2131362227;

  public static final int textinput_error = 2131362228;

  public static final int textinput_helper_text = 2131362229;

  public static final int time = 2131362232;

  public static final int title = 2131362233;

  public static final int titleDividerNoCustom = 2131362234;

  public static final int title_template = 2131362235;

  public static final int tl = 2131362236;

  public static final int toolbar = 2131362237;

  public static final int toolbarScrimBottom = 2131362238;

  public static final int toolbarScrimTop = 2131362239;

  public static final int top = 2131362240;

  public static final int topPanel = 2131362241;

  public static final int touch_outside = 2131362242;

  public static final int transition_current_scene = 2131362243;

  public static final int transition_layout_save = 2131362244;

  public static final int transition_position = 2131362245;

  public static final int transition_scene_layoutid_cache = 2131362246;

  public static final int transition_transform = 2131362247;

  /**
   * The tv-prefixed fields are spread unevenly: 2131362252, 2131362266, 2131362276, 2131362278,
   * 2131362279, 2131362289. The steps of 14, 10, 2, 1 and 10 again show values are ordered, not
   * packed.
   */
  public static final int tvAccountHint = 2131362252;

  public static final int tvEmail = 2131362266;

  public static final int tvName = 2131362276;

  public static final int tvNoEntries = 2131362278;

  public static final int tvNoEntriesSub = 2131362279;

  public static final int tvTitle = 2131362289;

  public static final int unchecked = 2131362291;

  public static final int uniform = 2131362292;

  public static final int unlabeled = 2131362293;

  public static final int up = 2131362294;

  public static final int useLogo = 2131362295;

  /**
   * vBranding (2131362297) precedes vgBackground (2131362307) because 'B' (66) sorts below 'g'
   * (103) at the second character. The ten-value step between them holds no field here.
   */
  public static final int vBranding = 2131362297;

  public static final int vgBackground = 2131362307;

  public static final int view_offset_helper = 2131362308;

  public static final int visible = 2131362309;

  public static final int vp = 2131362310;

  public static final int wide = 2131362311;

  public static final int withText = 2131362312;

  /**
   * wrap (2131362313) and wrap_content (2131362314) are adjacent, the shorter prefix name taking
   * the smaller value.
   */
  public static final int wrap = 2131362313;

  public static final int wrap_content = 2131362314;

  /**
   * The largest value, 2131362316, which is 518 above the first. It is 16121331 below
   * Integer.MAX_VALUE (2147483647), so adding more than that to any of these ints overflows to a
   * negative number.
   */
  public static final int wv = 2131362316;
}
