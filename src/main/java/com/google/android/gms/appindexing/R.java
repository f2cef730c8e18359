package com.google.android.gms.appindexing;

public final class R {

    public static final class attr {
        public static final int adSize = 2130903075;
        public static final int circleCrop = 2130903122;
        public static final int imageAspectRatio = 2130903211;
        public static final int imageAspectRatioAdjust = 2130903212;
    }

    public static final class color {
        public static final int common_action_bar_splitter = 2131034192;
        public static final int common_signin_btn_dark_text_default = 2131034193;
        public static final int common_signin_btn_dark_text_disabled = 2131034194;
        public static final int common_signin_btn_dark_text_focused = 2131034195;
        public static final int common_signin_btn_dark_text_pressed = 2131034196;
        public static final int common_signin_btn_default_background = 2131034197;
        public static final int common_signin_btn_light_text_default = 2131034198;
        public static final int common_signin_btn_light_text_disabled = 2131034199;
        public static final int common_signin_btn_light_text_focused = 2131034200;
        public static final int common_signin_btn_light_text_pressed = 2131034201;
        public static final int common_signin_btn_text_dark = 2131034202;
        public static final int common_signin_btn_text_light = 2131034203;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2131165345;
        public static final int common_ic_googleplayservices = 2131165346;
    }

    public static final class id {
        public static final int adjust_height = 2131230777;
        public static final int adjust_width = 2131230778;
        public static final int none = 2131231215;
        public static final int normal = 2131231216;
        public static final int wrap_content = 2131231501;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131296262;
    }

    public static final class string {
        public static final int auth_google_play_services_client_facebook_display_name = 2131624011;
        public static final int auth_google_play_services_client_google_display_name = 2131624012;
        public static final int common_android_wear_notification_needs_update_text = 2131624041;
        public static final int common_android_wear_update_text = 2131624042;
        public static final int common_android_wear_update_title = 2131624043;
        public static final int common_google_play_services_api_unavailable_text = 2131624044;
        public static final int common_google_play_services_enable_button = 2131624045;
        public static final int common_google_play_services_enable_text = 2131624046;
        public static final int common_google_play_services_enable_title = 2131624047;
        public static final int common_google_play_services_error_notification_requested_by_msg = 2131624048;
        public static final int common_google_play_services_install_button = 2131624049;
        public static final int common_google_play_services_install_text_phone = 2131624050;
        public static final int common_google_play_services_install_text_tablet = 2131624051;
        public static final int common_google_play_services_install_title = 2131624052;
        public static final int common_google_play_services_invalid_account_text = 2131624053;
        public static final int common_google_play_services_invalid_account_title = 2131624054;
        public static final int common_google_play_services_needs_enabling_title = 2131624055;
        public static final int common_google_play_services_network_error_text = 2131624056;
        public static final int common_google_play_services_network_error_title = 2131624057;
        public static final int common_google_play_services_notification_needs_update_title = 2131624058;
        public static final int common_google_play_services_notification_ticker = 2131624059;
        public static final int common_google_play_services_sign_in_failed_text = 2131624060;
        public static final int common_google_play_services_sign_in_failed_title = 2131624061;
        public static final int common_google_play_services_unknown_issue = 2131624062;
        public static final int common_google_play_services_unsupported_text = 2131624063;
        public static final int common_google_play_services_unsupported_title = 2131624064;
        public static final int common_google_play_services_update_button = 2131624065;
        public static final int common_google_play_services_update_text = 2131624066;
        public static final int common_google_play_services_update_title = 2131624067;
        public static final int common_google_play_services_updating_text = 2131624068;
        public static final int common_google_play_services_updating_title = 2131624069;
        public static final int common_open_on_phone = 2131624070;
    }

    public static final class styleable {
        public static final int[] LoadingImageView = {R.attr.circleCrop, R.attr.imageAspectRatio, R.attr.imageAspectRatioAdjust};
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
    }
}
