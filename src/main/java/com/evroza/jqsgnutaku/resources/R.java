package com.evroza.jqsgnutaku.resources;

public final class R {
    private R() {}

    public static final class array {
        public static final int uni_gm_img_pick_dlg_items = 2130837504;

        private array() {}
    }

    public static final class bool {
        public static final int unisdk_common_isTablet = 2130968579;

        private bool() {}
    }

    public static final class color {
        public static final int uni_gm_text_color = 2131034217;

        public static final int uni_gm_text_focus_color = 2131034218;

        public static final int unisdk_protocol_color_dark_green = 2131034219;

        public static final int unisdk_protocol_color_dark_red = 2131034220;

        public static final int unisdk_protocol_color_light_green = 2131034221;

        public static final int unisdk_protocol_color_light_red = 2131034222;

        public static final int unisdk_protocol_color_white = 2131034223;

        private color() {}
    }

    public static final class dimen {
        public static final int uni_gm_f_confirm_dialog_height = 2131099772;

        public static final int uni_gm_f_confirm_dialog_width = 2131099773;

        public static final int uni_gm_f_expand_item_line_height = 2131099774;

        public static final int uni_gm_f_expand_item_line_width = 2131099775;

        public static final int uni_gm_f_expand_item_margin = 2131099776;

        public static final int unisdk_protocol_view_bottom_height = 2131099777;

        public static final int unisdk_protocol_view_btn_width = 2131099778;

        public static final int unisdk_protocol_view_top_height = 2131099779;

        private dimen() {}
    }

    public static final class drawable {
        public static final int app_icon = 2131165270;

        public static final int netease_mpay__assistant_background = 2131165305;

        public static final int uni_gm_back = 2131165322;

        public static final int uni_gm_close = 2131165323;

        public static final int uni_gm_f_alert_dialog_bg = 2131165324;

        public static final int uni_gm_f_baoxiang = 2131165325;

        public static final int uni_gm_f_close = 2131165326;

        public static final int uni_gm_f_expand_bg = 2131165327;

        public static final int uni_gm_f_icon = 2131165328;

        public static final int uni_gm_f_icon_press = 2131165329;

        public static final int uni_gm_f_jingling = 2131165330;

        public static final int uni_gm_f_libao = 2131165331;

        public static final int uni_gm_f_luntan = 2131165332;

        public static final int uni_gm_f_red = 2131165333;

        public static final int uni_gm_f_xiaoxi = 2131165334;

        public static final int uni_gm_f_zhuanshu = 2131165335;

        public static final int unisdk_protocol_green_btn_selector = 2131165336;

        public static final int unisdk_protocol_left = 2131165337;

        public static final int unisdk_protocol_left_white = 2131165338;

        public static final int unisdk_protocol_line = 2131165339;

        public static final int unisdk_protocol_logo = 2131165340;

        public static final int unisdk_protocol_red_btn_selector = 2131165341;

        public static final int unisdk_protocol_right = 2131165342;

        public static final int unisdk_protocol_right_white = 2131165343;

        private drawable() {}
    }

    public static final class id {
        public static final int back = 2131230801;

        public static final int bottom_layout = 2131230808;

        public static final int cancel_tv = 2131230813;

        public static final int close = 2131230824;

        public static final int confirm1_tv = 2131230826;

        public static final int content_view = 2131230832;

        public static final int icon_iv = 2131230886;

        public static final int icon_red_iv = 2131230888;

        public static final int progressBar1 = 2131230939;

        public static final int protocol_agree_tv = 2131230942;

        public static final int protocol_center_layout = 2131230943;

        public static final int sure_tv = 2131230991;

        public static final int unisdk_protocol_accept_btn = 2131231018;

        public static final int unisdk_protocol_accept_ll = 2131231019;

        public static final int unisdk_protocol_botttom_layout = 2131231020;

        public static final int unisdk_protocol_confirm_btn = 2131231021;

        public static final int unisdk_protocol_confirm_ll = 2131231022;

        public static final int unisdk_protocol_left_btn = 2131231023;

        public static final int unisdk_protocol_logo_iv = 2131231024;

        public static final int unisdk_protocol_page_tv = 2131231025;

        public static final int unisdk_protocol_reject_btn = 2131231026;

        public static final int unisdk_protocol_reject_ll = 2131231027;

        public static final int unisdk_protocol_right_btn = 2131231028;

        public static final int unisdk_protocol_title_tv = 2131231029;

        public static final int unisdk_protocol_top_layout = 2131231030;

        public static final int unisdk_protocol_tv = 2131231031;

        public static final int web = 2131231038;

        private id() {}
    }

    public static final class layout {
        public static final int uni_gm_confirm_dialog = 2131427379;

        public static final int uni_gm_float_view = 2131427380;

        public static final int uni_gm_web_dialog_landscape = 2131427381;

        public static final int uni_gm_web_dialog_portrait = 2131427382;

        public static final int unisdk_protocol_view = 2131427383;

        public static final int unisdk_webview_progressdialog = 2131427384;

        private layout() {}
    }

    public static final class string {
        public static final int app_name = 2131558427;

        public static final int label = 2131558457;

        public static final int uni_gm_f_close = 2131558479;

        public static final int uni_gm_f_close_cancel = 2131558480;

        public static final int uni_gm_f_close_confirm1 = 2131558481;

        public static final int uni_gm_f_close_confirm2 = 2131558482;

        public static final int uni_gm_f_close_sure = 2131558483;

        public static final int uni_gm_f_msg = 2131558484;

        public static final int uni_gm_f_private = 2131558485;

        public static final int uni_gm_img_pick_dlg_title = 2131558486;

        public static final int unisdk_protocol_accept = 2131558487;

        public static final int unisdk_protocol_confirm = 2131558488;

        public static final int unisdk_protocol_reject = 2131558489;

        public static final int unisdk_protocol_title = 2131558490;

        private string() {}
    }

    public static final class style {
        public static final int uni_gm_dialog = 2131624296;

        public static final int unisdk_protocol_dialog = 2131624297;

        public static final int unisdk_webview_dialog = 2131624298;

        private style() {}
    }

    public static final class xml {
        public static final int provider_paths = 2131755009;

        private xml() {}
    }
}
