/*
 * Maps names to fixed Android resource id numbers as public static final int constants, so other
 * code can refer to an id by name instead of by its number. The class has no behaviour and no
 * mutable state; every field except the last two has a literal value, and those two take their
 * values from the R.id class. The literals fall into two runs that share one numbering: taken
 * together, the numbers rise as the names go in character-code order, and the second run fills
 * gaps left by the first. Code that uses the literal fields gets the numbers compiled into it.
 */
package app.resources;

/**
 * Holds only static final int fields, so there is nothing to initialise or synchronise. Fields
 * with literal values are Java constant variables: other classes copy the numbers into their own
 * compiled code and can use them as switch case labels, so a changed number reaches those classes
 * only when they are recompiled too.
 */
public final class ResourceIds {
  /**
   * The numbers in this first run rise with the names in character-code order, and uppercase
   * letters sort before the underscore. That puts actionButton (2131361832) ahead of
   * action_comments (2131361840), and bAction further down ahead of backgroundSheet in the second
   * run.
   */
  public static final int actionButton = 2131361832;
  /**
   * The numbers between actionButton and this field, 2131361833 through 2131361839, belong to
   * action_bar through action_bar_title in the second run. The two runs are therefore one
   * numbering split in two, not two separate ranges, and a number here can't be chosen without
   * checking both runs.
   */
  public static final int action_comments = 2131361840;
  public static final int action_favorite = 2131361844;
  public static final int action_filter_categories = 2131361845;
  public static final int action_go = 2131361846;
  public static final int action_logout = 2131361849;
  public static final int action_open_in_browser = 2131361855;
  public static final int action_search = 2131361856;
  public static final int action_share = 2131361857;
  public static final int action_submit_deal = 2131361858;
  public static final int action_toggle_view = 2131361860;
  /**
   * The b-prefixed button names take 2131361873 to 2131361899. They come before backgroundSheet
   * (2131361900) in the second run because 'A' to 'U' sort before lowercase 'a'. The jump from
   * bDismiss (2131361877) to bJumpScrollEnd (2131361879) skips 2131361878, which no field in this
   * class holds.
   */
  public static final int bAction = 2131361873;
  public static final int bAdd = 2131361874;
  public static final int bAttachImage = 2131361875;
  public static final int bCta = 2131361876;
  public static final int bDismiss = 2131361877;
  public static final int bJumpScrollEnd = 2131361879;
  public static final int bJumpScrollStart = 2131361880;
  public static final int bLogout = 2131361882;
  public static final int bMinus = 2131361883;
  public static final int bOk = 2131361885;
  public static final int bPlus = 2131361886;
  public static final int bPush = 2131361887;
  public static final int bRateNow = 2131361888;
  public static final int bRedeem = 2131361889;
  public static final int bRemoveImage = 2131361891;
  public static final int bRemoveReply = 2131361892;
  public static final int bReply = 2131361893;
  public static final int bRetry = 2131361894;
  public static final int bSelectImage = 2131361895;
  public static final int bSubmit = 2131361897;
  public static final int bToggleAnswers = 2131361898;
  public static final int bUser = 2131361899;
  /**
   * bottomNavigation (2131361907) sits between bottom (2131361906) from the second run and
   * bottomSheet (2131361908). A prefix that is a whole name, such as bottom, sorts before every
   * longer name that starts with it.
   */
  public static final int bottomNavigation = 2131361907;
  public static final int bottomSheet = 2131361908;
  public static final int bottomSheetPeek = 2131361909;
  /**
   * The cb names run from 2131361925 to 2131361928. The numbers just before and after them,
   * cancel_action (2131361924) and center (2131361929), come from the second run, so this group is
   * boxed in on both sides.
   */
  public static final int cbCategory = 2131361925;
  public static final int cbDisable = 2131361926;
  public static final int cbEnableExpirationDate = 2131361927;
  public static final int cbTag = 2131361928;
  public static final int cgKeywords = 2131361932;
  public static final int chKeyword = 2131361933;
  public static final int commentsFragment = 2131361945;
  public static final int commentsNavigationBarSheet = 2131361946;
  public static final int container = 2131361947;
  public static final int cvPost = 2131361955;
  /**
   * The et fields here (2131361977 to 2131361988) interleave with etEmail (2131361979), etPassword
   * (2131361983), etReferral (2131361986) and etUsername (2131361989) in the second run. A search
   * for all et names has to cover both runs.
   */
  public static final int etComment = 2131361977;
  public static final int etDescription = 2131361978;
  public static final int etExpirationDate = 2131361980;
  public static final int etKeyword = 2131361981;
  public static final int etMessage = 2131361982;
  public static final int etPrice = 2131361984;
  public static final int etPriceComparison = 2131361985;
  public static final int etTitle = 2131361987;
  public static final int etUrl = 2131361988;
  public static final int flDrawerHeaderBackground = 2131361999;
  public static final int flImageContainer = 2131362000;
  public static final int flTopDeals = 2131362002;
  /**
   * The underscore sorts after uppercase letters and before lowercase ones. So fl_loading
   * (2131362003) follows flTopDeals (2131362002) and precedes flex_end (2131362004) from the
   * second run.
   */
  public static final int fl_loading = 2131362003;
  /**
   * ic_group_count (2131362016) falls between homeAsUp (2131362015) and icon (2131362017) in the
   * second run, because "ic_" sorts before "ico" when '_' is compared with 'o'.
   */
  public static final int ic_group_count = 2131362016;
  public static final int ivAdminFlag = 2131362027;
  public static final int ivBackground = 2131362028;
  public static final int ivCommentsArrow = 2131362029;
  public static final int ivCommentsIcon = 2131362030;
  public static final int ivIcon = 2131362032;
  public static final int ivImage = 2131362033;
  public static final int ivPin = 2131362035;
  public static final int ivPushFlag = 2131362036;
  public static final int ivSource = 2131362038;
  public static final int ivStatus = 2131362039;
  public static final int ivToggle = 2131362040;
  public static final int ivUser = 2131362041;
  /**
   * lActionParent (2131362042) lands between ivUser (2131362041) above and labeled (2131362043) in
   * the second run, because 'A' sorts before 'a'.
   */
  public static final int lActionParent = 2131362042;
  public static final int llConditions = 2131362057;
  public static final int llContent = 2131362058;
  public static final int llDrawerHeader = 2131362059;
  public static final int llErrorOverlay = 2131362060;
  public static final int llExtras = 2131362062;
  public static final int llExtrasSection = 2131362063;
  public static final int llHelpfulFlag = 2131362064;
  public static final int llImageContainer = 2131362065;
  public static final int llIndicator = 2131362067;
  /**
   * llInstructions (2131362068) is followed directly by llMessage (2131362069) in the second run.
   * No number is left between them for any other ll name.
   */
  public static final int llInstructions = 2131362068;
  public static final int llPrice = 2131362071;
  public static final int llQuestions = 2131362072;
  public static final int llRating = 2131362073;
  public static final int llVoting = 2131362075;
  /**
   * The menu entries take one unbroken stretch, 2131362080 to 2131362107, with no second-run field
   * inside it. media_actions (2131362079) comes just before the stretch and message (2131362108)
   * just after.
   */
  public static final int menu_about = 2131362080;
  public static final int menu_account = 2131362081;
  public static final int menu_bonus_deals = 2131362082;
  public static final int menu_booking = 2131362083;
  public static final int menu_community = 2131362084;
  public static final int menu_consulting = 2131362085;
  public static final int menu_contact = 2131362086;
  public static final int menu_deals = 2131362087;
  public static final int menu_facebook = 2131362088;
  public static final int menu_favorites = 2131362089;
  public static final int menu_feed = 2131362090;
  public static final int menu_home = 2131362091;
  public static final int menu_imprint = 2131362092;
  public static final int menu_linked_app = 2131362093;
  public static final int menu_linked_site = 2131362094;
  public static final int menu_magazine = 2131362095;
  public static final int menu_my_bonus_deals = 2131362096;
  public static final int menu_privacy = 2131362097;
  public static final int menu_promotions = 2131362098;
  public static final int menu_push_results = 2131362099;
  public static final int menu_push_settings = 2131362100;
  public static final int menu_rate = 2131362101;
  public static final int menu_recommendations = 2131362102;
  public static final int menu_settings = 2131362103;
  public static final int menu_share = 2131362104;
  public static final int menu_shops = 2131362105;
  public static final int menu_top_deals = 2131362106;
  public static final int menu_user_deals = 2131362107;
  /**
   * The progress names are split across the runs. progress through progressPlus hold 2131362138 to
   * 2131362141, progress_circular and progress_horizontal in the second run hold 2131362142 and
   * 2131362143, and progress_parent returns here at 2131362144, before progressbar at 2131362145.
   */
  public static final int progress = 2131362138;
  public static final int progressBar = 2131362139;
  public static final int progressMinus = 2131362140;
  public static final int progressPlus = 2131362141;
  public static final int progress_parent = 2131362144;
  public static final int replyBox = 2131362148;
  public static final int rlContent = 2131362152;
  public static final int rv_chat_messages = 2131362157;
  public static final int sCategories = 2131362158;
  public static final int sFilter = 2131362159;
  public static final int sSpinner = 2131362160;
  public static final int searchView = 2131362171;
  /**
   * srl (2131362203) sorts between src_over (2131362202) and standard (2131362204) because 'c' <
   * 'l' < 't' at the third character.
   */
  public static final int srl = 2131362203;
  /**
   * sv (2131362210) follows submit_area (2131362209) and precedes tabMode (2131362211), both in
   * the second run.
   */
  public static final int sv = 2131362210;
  /**
   * tilDescription and tilExpirationDate (2131362230, 2131362231) come just before time
   * (2131362232) in the second run, since "til" sorts before "tim".
   */
  public static final int tilDescription = 2131362230;
  public static final int tilExpirationDate = 2131362231;
  /**
   * The tv fields here start at 2131362253, one above tvAccountHint (2131362252) in the second
   * run. From there to tvUser (2131362290) they interleave with other tv names in that run.
   */
  public static final int tvAuthored = 2131362253;
  public static final int tvCategoryIcon = 2131362254;
  public static final int tvCategoryTitle = 2131362255;
  public static final int tvComment = 2131362256;
  public static final int tvComments = 2131362257;
  public static final int tvCommentsCount = 2131362258;
  public static final int tvConditions = 2131362260;
  public static final int tvContent = 2131362261;
  public static final int tvDealFor = 2131362263;
  public static final int tvDescription = 2131362264;
  public static final int tvDisclaimer = 2131362265;
  public static final int tvEmail = 2131362266;
  public static final int tvErrorSubHeading = 2131362268;
  public static final int tvExpirationDate = 2131362269;
  public static final int tvFlagTag = 2131362270;
  public static final int tvFlagType = 2131362271;
  public static final int tvMessage = 2131362273;
  public static final int tvMisc = 2131362275;
  public static final int tvName = 2131362276;
  public static final int tvNewFlag = 2131362277;
  public static final int tvPrice = 2131362280;
  public static final int tvPriceComparison = 2131362281;
  public static final int tvPriceDiscount = 2131362282;
  public static final int tvQuestions = 2131362283;
  public static final int tvRating = 2131362284;
  public static final int tvShop = 2131362285;
  public static final int tvStatus = 2131362286;
  public static final int tvSubtitle = 2131362287;
  public static final int tvTime = 2131362288;
  public static final int tvTitle = 2131362289;
  public static final int tvUser = 2131362290;
  /**
   * vgBackground (2131362307) sits between vStatusBarBackground (2131362306) and
   * view_offset_helper (2131362308) in the second run: uppercase 'S' sorts before 'g', and 'g'
   * sorts before 'i'.
   */
  public static final int vDivider = 2131362298;
  public static final int vFlag = 2131362299;
  public static final int vFlagBackground = 2131362300;
  public static final int vOverlay = 2131362303;
  public static final int vSpacing = 2131362305;
  public static final int vgBackground = 2131362307;
  public static final int vp = 2131362310;
  /**
   * wv (2131362316) follows wrap_reverse (2131362315), the highest number in the second run.
   * wvQuestions (2131362319) is the highest literal in the class.
   */
  public static final int wv = 2131362316;
  public static final int wvConditions = 2131362317;
  public static final int wvInstructions = 2131362318;
  public static final int wvQuestions = 2131362319;

  /**
   * The second run starts at 2131361798, below the first run's lowest value, actionButton
   * (2131361832). From here to wrap_reverse it fills the numbers the first run leaves out, keeping
   * the same name order.
   */
  public static final int accessibility_action_clickable_span = 2131361798;
  /**
   * These names sort as text, not as numbers. accessibility_custom_action_10 (2131361801) follows
   * _1 (2131361800), and _2 comes only after _19, at 2131361811. The suffix is therefore not an
   * offset from _0: _2 minus _0 is 12, not 2.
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
  public static final int accessibility_custom_action_3 = 2131361822;
  public static final int accessibility_custom_action_30 = 2131361823;
  public static final int accessibility_custom_action_31 = 2131361824;
  public static final int accessibility_custom_action_4 = 2131361825;
  public static final int accessibility_custom_action_5 = 2131361826;
  public static final int accessibility_custom_action_6 = 2131361827;
  public static final int accessibility_custom_action_7 = 2131361828;
  public static final int accessibility_custom_action_8 = 2131361829;
  public static final int accessibility_custom_action_9 = 2131361830;
  /**
   * action0 (2131361831) is directly below actionButton (2131361832) in the first run, because the
   * digit '0' sorts before 'B'.
   */
  public static final int action0 = 2131361831;
  public static final int action_bar = 2131361833;
  public static final int action_bar_activity_content = 2131361834;
  public static final int action_bar_container = 2131361835;
  public static final int action_bar_root = 2131361836;
  public static final int action_bar_spinner = 2131361837;
  public static final int action_bar_subtitle = 2131361838;
  public static final int action_bar_title = 2131361839;
  public static final int action_container = 2131361841;
  public static final int action_context_bar = 2131361842;
  public static final int action_divider = 2131361843;
  public static final int action_help = 2131361847;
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
  /**
   * alertTitle (2131361866) and alphaSeekBar (2131361868) skip 2131361867, which no field here
   * holds. The numbering has holes, so an id can't be worked out by adding an offset to a
   * neighbouring field.
   */
  public static final int alertTitle = 2131361866;
  public static final int alphaSeekBar = 2131361868;
  public static final int always = 2131361869;
  public static final int appBarLayout = 2131361870;
  public static final int async = 2131361871;
  public static final int auto = 2131361872;
  /**
   * backgroundSheet (2131361900) and baseline (2131361902) leave 2131361901 without a field here,
   * another hole in the sequence.
   */
  public static final int backgroundSheet = 2131361900;
  public static final int baseline = 2131361902;
  public static final int beginning = 2131361903;
  public static final int blocking = 2131361904;
  public static final int blueSeekBar = 2131361905;
  public static final int bottom = 2131361906;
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
  public static final int column = 2131361943;
  public static final int column_reverse = 2131361944;
  public static final int content = 2131361948;
  public static final int contentPanel = 2131361949;
  public static final int coordinator = 2131361950;
  public static final int coordinatorLayout = 2131361951;
  public static final int copyrightNotices = 2131361952;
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
   * etEmail, etPassword, etReferral and etUsername are defined here, not beside the other et names
   * in the first run. They still take numbers in the same name order as those.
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
  public static final int flAuthored = 2131361998;
  public static final int flRedeem = 2131362001;
  public static final int flex_end = 2131362004;
  public static final int flex_start = 2131362005;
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
  public static final int iv = 2131362026;
  public static final int ivHelpfulFlag = 2131362031;
  public static final int ivNoEntries = 2131362034;
  public static final int labeled = 2131362043;
  public static final int largeLabel = 2131362044;
  public static final int left = 2131362045;
  public static final int license = 2131362046;
  public static final int licensesLayout = 2131362047;
  public static final int light = 2131362048;
  public static final int line1 = 2131362049;
  public static final int line3 = 2131362050;
  public static final int listMode = 2131362052;
  public static final int list_item = 2131362053;
  public static final int llCategories = 2131362054;
  public static final int llComment = 2131362055;
  public static final int llCommentBox = 2131362056;
  public static final int llExpirationDate = 2131362061;
  /**
   * llMessage takes 2131362069, one above llInstructions (2131362068) in the first run.
   * llKeywords, whose name sorts between those two, has no literal in either run and is defined
   * from R.id at the end of the class.
   */
  public static final int llMessage = 2131362069;
  public static final int llOnboardingFooter = 2131362070;
  public static final int llToggles = 2131362074;
  public static final int masked = 2131362076;
  public static final int masterContainer = 2131362077;
  public static final int masterDetailContainer = 2131362078;
  public static final int media_actions = 2131362079;
  public static final int message = 2131362108;
  public static final int middle = 2131362109;
  public static final int mini = 2131362110;
  public static final int mtrl_child_content_container = 2131362111;
  public static final int mtrl_internal_children_alpha_tag = 2131362112;
  public static final int multiply = 2131362113;
  public static final int name = 2131362114;
  public static final int navigationView = 2131362115;
  public static final int navigation_header_container = 2131362116;
  public static final int never = 2131362117;
  public static final int none = 2131362118;
  public static final int normal = 2131362119;
  public static final int notification_background = 2131362120;
  public static final int notification_main_column = 2131362121;
  public static final int notification_main_column_container = 2131362122;
  public static final int nowrap = 2131362123;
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
  public static final int pb_loading = 2131362134;
  public static final int percent = 2131362135;
  public static final int pin = 2131362136;
  public static final int primary_menu = 2131362137;
  public static final int progress_circular = 2131362142;
  public static final int progress_horizontal = 2131362143;
  public static final int progressbar = 2131362145;
  public static final int radio = 2131362146;
  public static final int redSeekBar = 2131362147;
  public static final int right = 2131362149;
  public static final int right_icon = 2131362150;
  public static final int right_side = 2131362151;
  public static final int rlInput = 2131362153;
  public static final int row = 2131362154;
  public static final int row_reverse = 2131362155;
  public static final int rv = 2131362156;
  public static final int save_image_matrix = 2131362161;
  public static final int save_non_transition_alpha = 2131362162;
  public static final int save_scale_type = 2131362163;
  public static final int sbRating = 2131362164;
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
  public static final int space_around = 2131362194;
  public static final int space_between = 2131362195;
  public static final int spacer = 2131362196;
  public static final int split_action_bar = 2131362197;
  public static final int spread = 2131362198;
  public static final int spread_inside = 2131362199;
  public static final int src_atop = 2131362200;
  public static final int src_in = 2131362201;
  public static final int src_over = 2131362202;
  public static final int standard = 2131362204;
  public static final int start = 2131362205;
  public static final int status_bar_latest_event_content = 2131362206;
  public static final int stretch = 2131362207;
  public static final int submenuarrow = 2131362208;
  public static final int submit_area = 2131362209;
  public static final int tabMode = 2131362211;
  /**
   * The tag_ names take the unbroken stretch 2131362212 to 2131362219, directly after tabMode
   * (2131362211) and before text (2131362220).
   */
  public static final int tag_accessibility_actions = 2131362212;
  public static final int tag_accessibility_clickable_spans = 2131362213;
  public static final int tag_accessibility_heading = 2131362214;
  public static final int tag_accessibility_pane_title = 2131362215;
  public static final int tag_screen_reader_focusable = 2131362216;
  public static final int tag_transition_group = 2131362217;
  public static final int tag_unhandled_key_event_manager = 2131362218;
  public static final int tag_unhandled_key_listeners = 2131362219;
  public static final int text = 2131362220;
  public static final int text2 = 2131362221;
  public static final int textSpacerNoButtons = 2131362222;
  public static final int textSpacerNoTitle = 2131362223;
  public static final int textView = 2131362225;
  public static final int text_input_password_toggle = 2131362226;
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
  public static final int tvAccountHint = 2131362252;
  public static final int tvCommentsLabel = 2131362259;
  public static final int tvCustomerType = 2131362262;
  public static final int tvErrorHeading = 2131362267;
  /**
   * tvHelpful (2131362272) is followed directly by tvMessage (2131362273) in the first run.
   * tvKeywordsLabel, which sorts between them, has no number in either run and is defined from
   * R.id at the end of the class.
   */
  public static final int tvHelpful = 2131362272;
  public static final int tvMinimumOrderValue = 2131362274;
  public static final int tvNoEntries = 2131362278;
  public static final int tvNoEntriesSub = 2131362279;
  public static final int unchecked = 2131362291;
  public static final int uniform = 2131362292;
  public static final int unlabeled = 2131362293;
  public static final int up = 2131362294;
  public static final int useLogo = 2131362295;
  public static final int vBackground = 2131362296;
  public static final int vBranding = 2131362297;
  public static final int vHeaderBackground = 2131362301;
  public static final int vMargin = 2131362302;
  public static final int vShadow = 2131362304;
  public static final int vStatusBarBackground = 2131362306;
  public static final int view_offset_helper = 2131362308;
  public static final int visible = 2131362309;
  public static final int wide = 2131362311;
  public static final int withText = 2131362312;
  public static final int wrap = 2131362313;
  public static final int wrap_content = 2131362314;
  /**
   * This is the highest number in the second run. Above it the first run continues with wv through
   * wvQuestions.
   */
  public static final int wrap_reverse = 2131362315;

  /** Not in the packaged table the numbers above come from: aapt numbers these. */
  public static final int llKeywords = de.calbezo.app.R.id.llKeywords;
  /**
   * Also taken from R.id. Its name would fall between tvHelpful (2131362272) and tvMessage
   * (2131362273), where the literal numbering has no free value.
   */
  public static final int tvKeywordsLabel = de.calbezo.app.R.id.tvKeywordsLabel;
}
