package com.dh.test;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static final int a1 = 2131034210;
        public static final int a10 = 2131034211;
        public static final int a11 = 2131034212;
        public static final int a12 = 2131034213;
        public static final int a13 = 2131034214;
        public static final int a14 = 2131034215;
        public static final int a15 = 2131034216;
        public static final int a16 = 2131034217;
        public static final int a17 = 2131034218;
        public static final int a18 = 2131034219;
        public static final int a19 = 2131034220;
        public static final int a2 = 2131034221;
        public static final int a20 = 2131034222;
        public static final int a21 = 2131034223;
        public static final int a22 = 2131034224;
        public static final int a23 = 2131034225;
        public static final int a24 = 2131034226;
        public static final int a25 = 2131034227;
        public static final int a26 = 2131034228;
        public static final int a27 = 2131034229;
        public static final int a3 = 2131034230;
        public static final int a4 = 2131034231;
        public static final int a5 = 2131034232;
        public static final int a6 = 2131034233;
        public static final int a7 = 2131034234;
        public static final int a8 = 2131034235;
        public static final int a9 = 2131034236;
        public static final int nis_captcha_anim_loading = 2131034334;
    }

    public static final class id {
        private id() {}

        public static final int web_view = 2131099842;
        public static final int img_btn_close = 2131099846;
        public static final int iv_loading = 2131099847;
        public static final int tip_dialog_rl = 2131099848;
        public static final int tv_status = 2131099849;
    }

    public static final class layout {
        private layout() {}

        public static final int dailog_captcha = 2131230775;
        public static final int dialog_captcha_tip = 2131230821;
    }

    public static final class mipmap {
        private mipmap() {}

        public static final int ic_error = 2131296275;
        public static final int ico_close = 2131296276;
        public static final int rectangle = 2131296277;
    }

    public static final class string {
        private string() {}

        public static final int tip_close = 2131361958;
        public static final int tip_init_timeout = 2131361959;
        public static final int tip_load_failed = 2131361960;
        public static final int tip_loading = 2131361961;
        public static final int tip_no_network = 2131361962;
        public static final int tip_validate_timeout = 2131361963;
    }

    public static final class style {
        private style() {}

        public static final int CaptchaDialogStyle = 2131427358;
    }
}
