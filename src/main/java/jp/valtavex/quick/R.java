package jp.valtavex.quick;

public final class R {
    private R() {}

    public static final class array {
        public static int level1_カテゴリー_TOP = 2130903040;
        public static int shipping_methods = 2130903041;
        private array() {}
    }

    public static final class color {
        public static int black = 2131099681;
        public static int button_normal_color = 2131099690;
        public static int button_pressed_color = 2131099691;
        public static int colorPrimaryLight = 2131099698;
        public static int ic_launcher_background = 2131099758;
        public static int normal_color = 2131100383;
        public static int purple_200 = 2131100394;
        public static int purple_500 = 2131100395;
        public static int purple_700 = 2131100396;
        public static int teal_200 = 2131100409;
        public static int teal_700 = 2131100410;
        public static int white = 2131100413;
        private color() {}
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 2131165265;
        public static int activity_vertical_margin = 2131165266;
        private dimen() {}
    }

    public static final class drawable {
        public static int border_background = 2131230842;
        public static int ic_dashboard_black_24dp = 2131230886;
        public static int ic_home_black_24dp = 2131230887;
        public static int ic_launcher_background = 2131230889;
        public static int ic_launcher_foreground = 2131230890;
        public static int ic_m_background = 2131230894;
        public static int ic_m_foreground = 2131230895;
        public static int ic_r_background = 2131230900;
        public static int ic_r_foreground = 2131230901;
        public static int ic_sort = 2131230903;
        public static int ic_y_background = 2131230904;
        public static int ic_y_foreground = 2131230905;
        public static int icon_mercari = 2131230906;
        public static int icon_no_mercari = 2131230907;
        public static int icon_no_rakuma = 2131230908;
        public static int icon_rakuma = 2131230909;
        public static int item_bg_selector = 2131230910;
        public static int item_border = 2131230911;
        public static int paypayshop = 2131230985;
        public static int rakuma = 2131230986;
        private drawable() {}
    }

    public static final class id {
        public static int androididLabelView1 = 2131296334;
        public static int androididView1 = 2131296335;
        public static int btnDeleteLocal = 2131296359;
        public static int btnDetail = 2131296360;
        public static int btnOpenGuide = 2131296361;
        public static int btnOpenJson = 2131296362;
        public static int btnPrivacyPolicy = 2131296363;
        public static int btnPublishMercari = 2131296364;
        public static int btnPublishPaypay = 2131296365;
        public static int btnPublishRakuma = 2131296366;
        public static int btnRefresh = 2131296367;
        public static int btnSaveMercari = 2131296368;
        public static int btnSaveRakuma = 2131296369;
        public static int btnSearch = 2131296370;
        public static int btnSortPrice = 2131296371;
        public static int btnSortStatus = 2131296372;
        public static int btnSortTitle = 2131296373;
        public static int btnStartSubscription = 2131296374;
        public static int btnWarehouse = 2131296375;
        public static int buttonSavePaypayShopid = 2131296377;
        public static int buttonopenpaypay = 2131296378;
        public static int categoryLevel1 = 2131296383;
        public static int categoryLevel2 = 2131296384;
        public static int categoryLevel3 = 2131296385;
        public static int categoryLevel4 = 2131296386;
        public static int categoryLevel5 = 2131296387;
        public static int categoryLevel6 = 2131296388;
        public static int categoryRakumaLevel1 = 2131296389;
        public static int categoryRakumaLevel2 = 2131296390;
        public static int categoryRakumaLevel3 = 2131296391;
        public static int categoryRakumaLevel4 = 2131296392;
        public static int categoryRakumaLevel5 = 2131296393;
        public static int categoryRakumaLevel6 = 2131296394;
        public static int categoryTitleMercari = 2131296395;
        public static int categoryTitleRakuma = 2131296396;
        public static int categoryView = 2131296397;
        public static int categoryViewMercari = 2131296398;
        public static int container = 2131296420;
        public static int descriptionTextView = 2131296441;
        public static int expiresLabelView1 = 2131296480;
        public static int expiresView1 = 2131296481;
        public static int functionButtonLayout = 2131296499;
        public static int header_layout = 2131296508;
        public static int header_price = 2131296509;
        public static int header_shipping = 2131296510;
        public static int header_sold = 2131296511;
        public static int header_title = 2131296512;
        public static int image = 2131296525;
        public static int imageView = 2131296526;
        public static int image_count = 2131296527;
        public static int imagesContainer = 2131296528;
        public static int indexBar = 2131296532;
        public static int indextime = 2131296533;
        public static int itemImage1 = 2131296538;
        public static int itemImage10 = 2131296539;
        public static int itemImage2 = 2131296540;
        public static int itemImage3 = 2131296541;
        public static int itemImage4 = 2131296542;
        public static int itemImage5 = 2131296543;
        public static int itemImage6 = 2131296544;
        public static int itemImage7 = 2131296545;
        public static int itemImage8 = 2131296546;
        public static int itemImage9 = 2131296547;
        public static int itemImageView = 2131296548;
        public static int item_id = 2131296549;
        public static int jitandetailtextView1 = 2131296551;
        public static int linearLayout1 = 2131296563;
        public static int linearLayout2 = 2131296564;
        public static int linearLayoutPluginUpdate = 2131296565;
        public static int linearLayoutSubscriptionStatus = 2131296566;
        public static int linearLayoutshop = 2131296567;
        public static int mainContainer = 2131296573;
        public static int mercari = 2131296599;
        public static int mobile_navigation = 2131296603;
        public static int nav_host_fragment_activity_main = 2131296636;
        public static int nav_view = 2131296638;
        public static int navigation_paypayfleamarket = 2131296646;
        public static int navigation_setting = 2131296647;
        public static int navigation_warehouse = 2131296648;
        public static int photoUpdateButton = 2131296691;
        public static int photoUpdateTitle = 2131296692;
        public static int price = 2131296697;
        public static int pricelabel = 2131296698;
        public static int progressBar = 2131296699;
        public static int progressText = 2131296700;
        public static int rakuma = 2131296704;
        public static int recyclerView = 2131296707;
        public static int selectedOverlay = 2131296739;
        public static int shipView = 2131296743;
        public static int shipping = 2131296744;
        public static int shippingRakumaSpinner = 2131296745;
        public static int shippingSpinner = 2131296746;
        public static int shippingViewMercari = 2131296747;
        public static int shopiddetailTextView = 2131296748;
        public static int shopideditText = 2131296749;
        public static int shopidtitleTextView = 2131296750;
        public static int sortButtonLayout = 2131296765;
        public static int subscriptionStatusTitle = 2131296789;
        public static int text_dashboard = 2131296812;
        public static int title = 2131296823;
        public static int titleTextView = 2131296825;
        public static int tvGuideDescription = 2131296839;
        public static int zoomImageView = 2131296865;
        private id() {}
    }

    public static final class layout {
        public static int activity_main = 2131492892;
        public static int dialog_image_zoom = 2131492909;
        public static int dialog_progress = 2131492910;
        public static int fragment_detail = 2131492911;
        public static int fragment_paypayfleamarket = 2131492912;
        public static int fragment_setting = 2131492913;
        public static int fragment_warehouse = 2131492914;
        public static int item_paypay = 2131492917;
        public static int item_warehouse = 2131492918;
        public static int list_header = 2131492919;
        private layout() {}
    }

    public static final class menu {
        public static int bottom_nav_menu = 2131623936;
        private menu() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_foreground = 2131689473;
        public static int ic_launcher_round = 2131689474;
        public static int ic_m = 2131689475;
        public static int ic_m_round = 2131689476;
        public static int ic_r = 2131689477;
        public static int ic_r_round = 2131689478;
        public static int ic_y = 2131689479;
        public static int ic_y_round = 2131689480;
        private mipmap() {}
    }

    public static final class navigation {
        public static int mobile_navigation = 2131755008;
        private navigation() {}
    }

    public static final class string {
        public static int app_name = 2131951644;
        public static int title_mercari = 2131951804;
        public static int title_paypayfleamarket = 2131951805;
        public static int title_setting = 2131951806;
        public static int title_warehouse = 2131951807;
        private string() {}
    }

    public static final class style {
        public static int Theme_MyApplication = 2132017777;
        private style() {}
    }

    public static final class xml {
        public static int backup_rules = 2132148224;
        public static int categories = 2132148225;
        public static int categories1 = 2132148226;
        public static int data_extraction_rules = 2132148228;
        public static int file_paths = 2132148229;
        private xml() {}
    }
}
