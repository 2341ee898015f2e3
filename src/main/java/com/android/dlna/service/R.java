package com.android.dlna.service;

public final class R {

    public static final class attr {
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2130968576;
        public static final int activity_vertical_margin = 2130968577;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837504;
        public static final int status_bar_close = 2130837505;
        public static final int status_big = 2130837506;
        public static final int status_close_normal = 2130837507;
        public static final int status_close_press = 2130837508;
        public static final int status_small = 2130837509;
    }

    public static final class id {
        public static final int action_settings = 2131230736;
        public static final int icon = 2131230731;
        public static final int line_1 = 2131230733;
        public static final int line_2 = 2131230734;
        public static final int openupnp = 2131230721;
        public static final int pause = 2131230724;
        public static final int play = 2131230722;
        public static final int seekadd = 2131230729;
        public static final int seekminus = 2131230728;
        public static final int start = 2131230726;
        public static final int status_bar_layout = 2131230730;
        public static final int statusbar_btn_close = 2131230735;
        public static final int statusbar_info_content = 2131230732;
        public static final int stop = 2131230725;
        public static final int textView1 = 2131230720;
        public static final int volminus = 2131230727;
        public static final int volplus = 2131230723;
    }

    public static final class layout {
        public static final int activity_main = 2130903040;
        public static final int service_status_bar = 2130903041;
    }

    public static final class menu {
        public static final int main = 2131165184;
    }

    public static final class string {
        public static final int action_settings = 2131034113;
        public static final int app_name = 2131034112;
        public static final int details_hms = 2131034124;
        public static final int dlna_tips = 2131034126;
        public static final int empty = 2131034125;
        public static final int hello_world = 2131034114;
        public static final int openupnp = 2131034117;
        public static final int pause = 2131034120;
        public static final int play = 2131034115;
        public static final int seekadd = 2131034122;
        public static final int seekminus = 2131034123;
        public static final int start = 2131034121;
        public static final int stop = 2131034116;
        public static final int volminus = 2131034119;
        public static final int volplus = 2131034118;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131099648;
        public static final int AppTheme = 2131099649;
    }
}
