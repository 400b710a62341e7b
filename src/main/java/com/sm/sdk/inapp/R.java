package com.sm.sdk.inapp;

public final class R {

    public static final class bool {
        public static final int ga_autoActivityTracking = 2131230726;
        public static final int ga_reportUncaughtExceptions = 2131230727;
    }

    public static final class color {
        public static final int choiluon_black = 2131296286;
        public static final int choiluon_white = 2131296287;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131361834;
        public static final int activity_vertical_margin = 2131361835;
    }

    public static final class drawable {
        public static final int choiluon_bg_white = 2130837574;
        public static final int choiluon_close = 2130837575;
        public static final int choiluon_fanpage = 2130837576;
        public static final int choiluon_giftcode = 2130837577;
        public static final int choiluon_lucky = 2130837578;
        public static final int choiluon_minigame = 2130837579;
        public static final int choiluon_moregame = 2130837580;
        public static final int choiluon_share = 2130837581;
        public static final int play_icon = 2130837701;
    }

    public static final class id {
        public static final int action_settings = 2131427622;
        public static final int choiluon_close = 2131427502;
        public static final int choiluon_fanpage = 2131427535;
        public static final int choiluon_gift = 2131427536;
        public static final int choiluon_lucky = 2131427537;
        public static final int choiluon_minigame = 2131427533;
        public static final int choiluon_moregames = 2131427534;
        public static final int choiluon_share = 2131427532;
        public static final int com_choiluon_close = 2131427543;
        public static final int com_choiluon_content = 2131427540;
        public static final int com_choiluon_game = 2131427542;
        public static final int com_choiluon_headimage = 2131427541;
        public static final int com_choiluon_image_notification = 2131427538;
        public static final int com_choiluon_loading = 2131427501;
        public static final int com_choiluon_title = 2131427539;
        public static final int com_choiluon_webview = 2131427500;
    }

    public static final class layout {
        public static final int activity_sm_webview = 2130903077;
        public static final int com_sm_dialog = 2130903097;
        public static final int com_sm_notification = 2130903098;
        public static final int com_sm_sdk_floating = 2130903099;
    }

    public static final class menu {
        public static final int menu_choi_luon_webview = 2131689476;
    }

    public static final class string {
        public static final int action_settings = 2131558419;
        public static final int app_id_appboost = 2131558422;
        public static final int choiluon_fanpage = 2131558431;
        public static final int choiluon_gift = 2131558432;
        public static final int choiluon_lucky = 2131558433;
        public static final int choiluon_minigame = 2131558434;
        public static final int choiluon_moregame = 2131558435;
        public static final int choiluon_share = 2131558436;
        public static final int ga_trackingId = 2131558525;
        public static final int hello_world = 2131558533;
        public static final int title_activity_choi_luon_webview = 2131558584;
        public static final int username_appboost = 2131558603;
    }

    public static final class style {
        public static final int ChoiLuon_ThemeTranslution = 2131624049;
        public static final int ChoiLuon_Theme_Dialog = 2131624048;
    }
}
