package com.cybefen.zelfiecam;

public final class R {
    public static final class array {
        public static final int androidcolors = 2131099651;
        public static final int preview_zombie_imgs = 2131099649;
        public static final int zombie_imgs = 2131099648;
        public static final int zombie_names = 2131099650;
    }
    public static final class attr {
        public static final int camera_id = 2130771969;
        public static final int show_fps = 2130771968;
    }
    public static final class bool {
        public static final int is_tablet = 2131296256;
    }
    public static final class color {
        public static final int darkblue = 2131165190;
        public static final int darkgreen = 2131165192;
        public static final int darkorange = 2131165193;
        public static final int darkpurple = 2131165191;
        public static final int darkred = 2131165194;
        public static final int orange = 2131165187;
        public static final int red = 2131165188;
        public static final int black = 2131165189;
        public static final int blue = 2131165184;
        public static final int purple = 2131165185;
        public static final int green = 2131165186;
        public static final int background_holo_dark = 2131165195;
        public static final int actionbar_bg_color = 2131165196;
        public static final int drawer_item_text_color = 2131165197;
        public static final int emphasis = 2131165198;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 2131230720;
        public static final int activity_vertical_margin = 2131230721;
        public static final int navigation_drawer_width = 2131230722;
        public static final int shoot_button_width = 2131230723;
        public static final int shoot_button_height = 2131230724;
        public static final int icon_max_width = 2131230725;
    }
    public static final class drawable {
        public static final int action_paint = 2130837504;
        public static final int one_eye = 2130837521;
        public static final int daysleeper = 2130837506;
        public static final int drawer_shadow = 2130837507;
        public static final int klein = 2130837520;
        public static final int ic_10_device_access_switch_camera = 2130837509;
        public static final int ic_5_content_picture = 2130837510;
        public static final int ic_6_social_share = 2130837511;
        public static final int ic_action_photo = 2130837512;
        public static final int ic_drawer = 2130837513;
        public static final int ic_launcher = 2130837514;
        public static final int icon = 2130837515;
        public static final int icon_smiley = 2130837516;
        public static final int icon_zombie = 2130837517;
        public static final int icon_zombie_2 = 2130837518;
        public static final int icon_zombie_4 = 2130837519;
        public static final int sad_clown = 2130837530;
        public static final int smile = 2130837531;
        public static final int preview_action_paint = 2130837522;
        public static final int preview_all_in_one = 2130837523;
        public static final int preview_classic = 2130837524;
        public static final int preview_daysleeper = 2130837525;
        public static final int preview_hipster = 2130837526;
        public static final int preview_one_eye = 2130837527;
        public static final int preview_sad_clown = 2130837528;
        public static final int preview_smile = 2130837529;
        public static final int classic = 2130837505;
        public static final int hipster = 2130837508;
    }
    public static final class id {
        public static final int front = 2131034114;
        public static final int back = 2131034113;
        public static final int any = 2131034112;
        public static final int container = 2131034116;
        public static final int drawer_layout = 2131034115;
        public static final int camera_view = 2131034122;
        public static final int fragment_help = 2131034119;
        public static final int selector_fragment = 2131034117;
        public static final int selector_list_view = 2131034125;
        public static final int textview_attributes = 2131034118;
        public static final int fragment_main = 2131034121;
        public static final int imgPoint = 2131034120;
        public static final int shoot_button = 2131034123;
        public static final int help_text = 2131034124;
        public static final int Thumbnail = 2131034126;
        public static final int FilePath = 2131034127;
        public static final int action_help_attributes = 2131034128;
        public static final int action_help_about = 2131034129;
        public static final int action_switch_camera = 2131034130;
        public static final int open_gallery = 2131034131;
        public static final int share = 2131034132;
        public static final int action_help = 2131034133;
    }
    public static final class layout {
        public static final int activity_main = 2130903040;
        public static final int fragment_attributes = 2130903041;
        public static final int fragment_help = 2130903042;
        public static final int fragment_main = 2130903043;
        public static final int fragment_main_landscape = 2130903044;
        public static final int fragment_selector = 2130903045;
        public static final int row = 2130903046;
    }
    public static final class menu {
        public static final int global = 2131492864;
        public static final int help_menu = 2131492865;
        public static final int main = 2131492866;
    }
    public static final class raw {
        public static final int lbpcascade_frontalface = 2130968576;
    }
    public static final class string {
        public static final int app_name = 2131361792;
        public static final int navigation_drawer_open = 2131361793;
        public static final int navigation_drawer_close = 2131361794;
        public static final int action_settings = 2131361795;
        public static final int action_share = 2131361796;
        public static final int action_gallery = 2131361797;
        public static final int action_switch_camera = 2131361798;
        public static final int no_file_found_msg = 2131361799;
        public static final int no_file_found_title = 2131361800;
        public static final int no_face_found_msg = 2131361801;
        public static final int no_face_found_title = 2131361802;
        public static final int no_face_found_help = 2131361803;
        public static final int cancel_text = 2131361804;
        public static final int share_text = 2131361805;
        public static final int about_title = 2131361806;
        public static final int about_msg = 2131361807;
        public static final int action_about = 2131361808;
        public static final int fragment_selector_title = 2131361809;
        public static final int help_become_text = 2131361810;
        public static final int help_change_text = 2131361811;
        public static final int help_become_title = 2131361812;
        public static final int help_change_title = 2131361813;
        public static final int action_help_about_title = 2131361814;
        public static final int action_help_attributes_title = 2131361815;
        public static final int attributes_text = 2131361816;
    }
    public static final class style {
        public static final int AppBaseTheme = 2131427328;
        public static final int AppTheme = 2131427329;
        public static final int TransparentTheme = 2131427330;
        public static final int ActionBarStyle_Transparent = 2131427331;
        public static final int ActionBarStyle_Transparent_TitleTextStyle = 2131427332;
        public static final int MyActionButtonStyle = 2131427333;
    }
    public static final class styleable {
        public static final int[] CameraBridgeViewBase = { 2130771968, 2130771969 };
        public static final int CameraBridgeViewBase_show_fps = 0;
        public static final int CameraBridgeViewBase_camera_id = 1;
    }
}
