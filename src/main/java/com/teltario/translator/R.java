package com.teltario.translator;

public final class R {
    public static final class anim {
        public static final int move_in = 0x7f050000;
        public static final int move_out = 0x7f050001;
    }
    public static final class attr {
        public static final int drawIdentifier = 0x7f010002;
        public static final int textColor = 0x7f010000;
        public static final int textSize = 0x7f010001;
    }
    public static final class bool {
        public static final int ga_autoActivityTracking = 0x7f070000;
        public static final int ga_reportUncaughtExceptions = 0x7f070001;
    }
    public static final class color {
        public static final int actionbar_background = 0x7f090004;
        public static final int crop_line_open = 0x7f090003;
        public static final int crop_line_stroke = 0x7f090002;
        public static final int remove_icon_hover_tint = 0x7f090001;
        public static final int transparent = 0x7f090000;
    }
    public static final class dimen {
        public static final int app_icon_size = 0x7f0a0000;
        public static final int button_size = 0x7f0a002c;
        public static final int content_size = 0x7f0a002b;
        public static final int copy_bottom_margin = 0x7f0a000e;
        public static final int cropper_bottom_padding = 0x7f0a0003;
        public static final int cropper_saver_picture_size = 0x7f0a0031;
        public static final int cropper_share_margin = 0x7f0a0001;
        public static final int cropper_top_padding = 0x7f0a0002;
        public static final int divide_bottom_margin = 0x7f0a0014;
        public static final int divide_top_margin = 0x7f0a0013;
        public static final int global_screenshot_bg_padding = 0x7f0a0032;
        public static final int icon_word_width = 0x7f0a001a;
        public static final int line_space = 0x7f0a0006;
        public static final int margin_between_copy_web = 0x7f0a0010;
        public static final int margin_between_line_spinder = 0x7f0a000c;
        public static final int margin_between_voice_text = 0x7f0a000b;
        public static final int my_asus_dic_out_lenth = 0x7f0a002d;
        public static final int my_dic_height = 0x7f0a0030;
        public static final int my_dic_width = 0x7f0a002f;
        public static final int my_y_move = 0x7f0a002e;
        public static final int name_size = 0x7f0a0029;
        public static final int nowifi_bottom_margin = 0x7f0a000d;
        public static final int resultview_height_large = 0x7f0a0017;
        public static final int resultview_height_small = 0x7f0a0016;
        public static final int resultview_width = 0x7f0a0018;
        public static final int sentence_size = 0x7f0a0005;
        public static final int text_right_margin = 0x7f0a000a;
        public static final int title_size = 0x7f0a002a;
        public static final int trans_nowifi_bottom_margin = 0x7f0a0015;
        public static final int tutorial_icon_word = 0x7f0a0019;
        public static final int tutorial_page1_content_margin_right = 0x7f0a001f;
        public static final int tutorial_page1_margin_bottom = 0x7f0a001b;
        public static final int tutorial_page1_margin_left = 0x7f0a001c;
        public static final int tutorial_page1_margin_left_button = 0x7f0a001d;
        public static final int tutorial_page1_margin_top = 0x7f0a001e;
        public static final int tutorial_page2_content_margin_right = 0x7f0a0028;
        public static final int tutorial_page2_margin_bottom = 0x7f0a0021;
        public static final int tutorial_page2_margin_imgtitle_bottom = 0x7f0a0025;
        public static final int tutorial_page2_margin_imgtitle_top = 0x7f0a0024;
        public static final int tutorial_page2_margin_left = 0x7f0a0022;
        public static final int tutorial_page2_margin_left_button = 0x7f0a0023;
        public static final int tutorial_page2_margin_pagedot = 0x7f0a0026;
        public static final int tutorial_page2_margin_prevnext = 0x7f0a0027;
        public static final int tutorial_page2_margin_top = 0x7f0a0020;
        public static final int voice_left_margin = 0x7f0a0008;
        public static final int voice_top_margin = 0x7f0a0009;
        public static final int web_right_margin = 0x7f0a000f;
        public static final int webview_left_margin = 0x7f0a0011;
        public static final int webview_line_space = 0x7f0a0012;
        public static final int webview_sentence_size = 0x7f0a0007;
        public static final int word_size = 0x7f0a0004;
    }
    public static final class drawable {
        public static final int asus_btn_default_disabled_dark = 0x7f020000;
        public static final int asus_btn_default_disabled_focused_dark = 0x7f020001;
        public static final int asus_btn_default_disabled_focused_light = 0x7f020002;
        public static final int asus_btn_default_disabled_light = 0x7f020003;
        public static final int asus_btn_default_focused_dark = 0x7f020004;
        public static final int asus_btn_default_focused_light = 0x7f020005;
        public static final int asus_btn_default_normal_dark = 0x7f020006;
        public static final int asus_btn_default_normal_light = 0x7f020007;
        public static final int asus_btn_default_pressed_dark = 0x7f020008;
        public static final int asus_btn_default_pressed_light = 0x7f020009;
        public static final int asus_dic_button_dark = 0x7f02000a;
        public static final int asus_dic_button_light = 0x7f02000b;
        public static final int asus_dic_cancel = 0x7f02000c;
        public static final int asus_dic_copy = 0x7f02000d;
        public static final int asus_dic_net = 0x7f02000e;
        public static final int asus_dic_voice = 0x7f02000f;
        public static final int asus_dic_voice_off = 0x7f020010;
        public static final int asus_ic_copy = 0x7f020011;
        public static final int asus_ic_copy_p = 0x7f020012;
        public static final int asus_ic_net = 0x7f020013;
        public static final int asus_ic_net_p = 0x7f020014;
        public static final int asus_ic_voice = 0x7f020015;
        public static final int asus_ic_voice_off = 0x7f020016;
        public static final int asus_ic_voice_off_p = 0x7f020017;
        public static final int asus_ic_voice_p = 0x7f020018;
        public static final int asus_instant_ic_middle_off = 0x7f020019;
        public static final int asus_instant_ic_middle_on = 0x7f02001a;
        public static final int asus_instant_ic_off = 0x7f02001b;
        public static final int asus_instant_ic_on = 0x7f02001c;
        public static final int asus_instant_ic_right_off = 0x7f02001d;
        public static final int asus_instant_ic_right_on = 0x7f02001e;
        public static final int asus_instant_ic_spinner = 0x7f02001f;
        public static final int asus_instant_ic_spinner2 = 0x7f020020;
        public static final int asus_instant_translate_bg = 0x7f020021;
        public static final int asus_instantdic_btn_bg_lft = 0x7f020022;
        public static final int asus_instantdic_btn_bg_lft_n = 0x7f020023;
        public static final int asus_instantdic_btn_bg_lft_o = 0x7f020024;
        public static final int asus_instantdic_btn_bg_lft_p = 0x7f020025;
        public static final int asus_instantdic_btn_bg_rit = 0x7f020026;
        public static final int asus_instantdic_btn_bg_rit_n = 0x7f020027;
        public static final int asus_instantdic_btn_bg_rit_o = 0x7f020028;
        public static final int asus_instantdic_btn_bg_rit_p = 0x7f020029;
        public static final int asus_instantdic_copy = 0x7f02002a;
        public static final int asus_instantdic_share = 0x7f02002b;
        public static final int asus_quick_setting_pic = 0x7f02002c;
        public static final int asus_quick_setting_pic1 = 0x7f02002d;
        public static final int asus_quick_setting_pic2 = 0x7f02002e;
        public static final int asus_quick_setting_pic3 = 0x7f02002f;
        public static final int asus_smartsel_delete_n = 0x7f020030;
        public static final int asus_smartsel_delete_o = 0x7f020031;
        public static final int asus_smartsel_delete_p = 0x7f020032;
        public static final int asus_ssel_open_bg = 0x7f020033;
        public static final int asus_text_select_handle_left = 0x7f020034;
        public static final int asus_text_select_handle_middle = 0x7f020035;
        public static final int asus_text_select_handle_right = 0x7f020036;
        public static final int asus_tutorial_indicator_dot = 0x7f020037;
        public static final int asus_tutorial_indicator_page = 0x7f020038;
        public static final int asus_tutorial_next = 0x7f020039;
        public static final int asus_tutorial_next_d = 0x7f02003a;
        public static final int asus_tutorial_next_n = 0x7f02003b;
        public static final int asus_tutorial_next_p = 0x7f02003c;
        public static final int asus_tutorial_previous = 0x7f02003d;
        public static final int asus_tutorial_previous_d = 0x7f02003e;
        public static final int asus_tutorial_previous_n = 0x7f02003f;
        public static final int asus_tutorial_previous_p = 0x7f020040;
        public static final int btn_cling_normal = 0x7f020041;
        public static final int btn_cling_pressed = 0x7f020042;
        public static final int cling_button_bg = 0x7f020043;
        public static final int ic_launcher_clear_active_holo = 0x7f020044;
        public static final int ic_launcher_clear_background_holo = 0x7f020045;
        public static final int ic_launcher_clear_normal_holo = 0x7f020046;
        public static final int stat_notify_image_error = 0x7f020047;
    }
    public static final class id {
        public static final int cancelCropView = 0x7f0d0008;
        public static final int copy_share = 0x7f0d0000;
        public static final int cropper_saver = 0x7f0d0009;
        public static final int cropper_saver_background = 0x7f0d0006;
        public static final int cropper_saver_flash = 0x7f0d000a;
        public static final int cropper_saver_gallery = 0x7f0d0004;
        public static final int screen_shot_layout = 0x7f0d0007;
        public static final int scrollitemsContainer = 0x7f0d0005;
        public static final int dic_switch = 0x7f0d003f;
        public static final int frameLayout = 0x7f0d0003;
        public static final int frag_tutorialfra_main = 0x7f0d0027;
        public static final int frag_tutorialfra_detail1 = 0x7f0d0028;
        public static final int next = 0x7f0d001c;
        public static final int prevoius = 0x7f0d001b;
        public static final int page_dote = 0x7f0d0017;
        public static final int indicator0 = 0x7f0d0018;
        public static final int indicator1 = 0x7f0d0019;
        public static final int image_display = 0x7f0d0016;
        public static final int image_content = 0x7f0d001d;
        public static final int image_didplay = 0x7f0d0025;
        public static final int title_display = 0x7f0d001e;
        public static final int title_didplay = 0x7f0d0026;
        public static final int line_img_1 = 0x7f0d001f;
        public static final int title1 = 0x7f0d0020;
        public static final int line_img_2 = 0x7f0d0021;
        public static final int textViewColorful = 0x7f0d000b;
        public static final int languages = 0x7f0d000c;
        public static final int select_lang = 0x7f0d000d;
        public static final int select_target_lang = 0x7f0d000e;
        public static final int btnSelectLang = 0x7f0d000f;
        public static final int remove_icon = 0x7f0d0029;
        public static final int remove_icon_text = 0x7f0d002a;
        public static final int title = 0x7f0d002b;
        public static final int title2 = 0x7f0d002c;
        public static final int indicator2 = 0x7f0d001a;
        public static final int remove_tutorial_ok_button = 0x7f0d002d;
        public static final int show_tutorial = 0x7f0d0010;
        public static final int ID_INSTANT = 0x7f0d0011;
        public static final int ID_QUICK_TIPS = 0x7f0d0012;
        public static final int ID_OK = 0x7f0d0013;
        public static final int ID_TIP_CONTENT = 0x7f0d0014;
        public static final int ID_TIP_TITLE = 0x7f0d0015;
        public static final int ID_DONE = 0x7f0d0024;
        public static final int ID_SKIP = 0x7f0d0023;
        public static final int ID_TIP_CONTENT1 = 0x7f0d0022;
        public static final int ID_STOP_SPEAK_VIEW = 0x7f0d0033;
        public static final int ID_TEXTVIEW = 0x7f0d0034;
        public static final int ID_TEXTVIEW_FULL = 0x7f0d0035;
        public static final int ID_SPEAKVIEW = 0x7f0d0032;
        public static final int ID_SPEAK = 0x7f0d0031;
        public static final int ID_SRC = 0x7f0d0030;
        public static final int trans_result = 0x7f0d002f;
        public static final int viewFlipper = 0x7f0d002e;
        public static final int ID_DEVIDE_LINE = 0x7f0d0036;
        public static final int ID_SPINNER = 0x7f0d0037;
        public static final int ID_SPINNER_2 = 0x7f0d0038;
        public static final int ID_BUTTONS = 0x7f0d0039;
        public static final int ID_LANGUAGEEXCHANGE = 0x7f0d003a;
        public static final int ID_COPYBUTTON_VIEW = 0x7f0d003b;
        public static final int ID_COPY_VIEW = 0x7f0d0001;
        public static final int ID_SHARE_VIEW = 0x7f0d0002;
        public static final int ID_TRANS = 0x7f0d003c;
        public static final int ID_Webview = 0x7f0d003d;
        public static final int ID_WebviewNoWIFI = 0x7f0d003e;
    }
    public static final class integer {
        public static final int ga_dispatchPeriod = 0x7f080000;
        public static final int cropper_share_iconnums = 0x7f080001;
    }
    public static final class layout {
        public static final int copy_share = 0x7f040000;
        public static final int cropper_gallery = 0x7f040001;
        public static final int cropper_saver = 0x7f040002;
        public static final int languagelist = 0x7f040003;
        public static final int languages = 0x7f040004;
        public static final int main = 0x7f040005;
        public static final int quicksetting_tutorial = 0x7f040006;
        public static final int quicksetting_tutorial1 = 0x7f040007;
        public static final int quicksettingtutorial = 0x7f040008;
        public static final int remove_icon = 0x7f040009;
        public static final int remove_tutorial = 0x7f04000a;
        public static final int translate_result1 = 0x7f04000b;
    }
    public static final class menu {
        public static final int menu = 0x7f0c0000;
    }
    public static final class mipmap {
        public static final int asus_ep_apic_dictionary = 0x7f030000;
    }
    public static final class string {
        public static final int app_name = 0x7f060010;
        public static final int cannot_retrieve_text_toast = 0x7f060021;
        public static final int cropping_image_saved_toast = 0x7f060022;
        public static final int delete_zone_label_workspace = 0x7f06001e;
        public static final int done = 0x7f06002d;
        public static final int dont_show_msg = 0x7f06001a;
        public static final int ga_trackingId = 0x7f060000;
        public static final int no_data = 0x7f060003;
        public static final int no_wifi = 0x7f060001;
        public static final int quick_tips = 0x7f060023;
        public static final int remove_tutorial_title = 0x7f06001f;
        public static final int remove_tutorial_title2 = 0x7f060020;
        public static final int screenshot_failed_text = 0x7f06001d;
        public static final int screenshot_failed_title = 0x7f06001c;
        public static final int search = 0x7f060002;
        public static final int select_target_lang = 0x7f060012;
        public static final int settings = 0x7f060011;
        public static final int show_tutorial_when_turn_on_device = 0x7f06001b;
        public static final int skip_this_tutorial = 0x7f060026;
        public static final int tip_content = 0x7f060024;
        public static final int tip_content1 = 0x7f060027;
        public static final int tip_content2 = 0x7f060029;
        public static final int tip_content3 = 0x7f06002b;
        public static final int tip_title = 0x7f060025;
        public static final int tip_title1 = 0x7f060028;
        public static final int tip_title2 = 0x7f06002a;
        public static final int tip_title3 = 0x7f06002c;
        public static final int turn_off_instant_dictionary = 0x7f06000b;
        public static final int turn_on_instant_dictionary = 0x7f060006;
        public static final int tutorial_btn_next = 0x7f06000d;
        public static final int tutorial_btn_ok = 0x7f06000a;
        public static final int tutorial_description = 0x7f060009;
        public static final int tutorial_description_1 = 0x7f06000c;
        public static final int tutorial_description_10 = 0x7f060019;
        public static final int tutorial_description_2 = 0x7f06000e;
        public static final int tutorial_description_3 = 0x7f06000f;
        public static final int tutorial_description_4 = 0x7f060013;
        public static final int tutorial_description_4_english_only = 0x7f060004;
        public static final int tutorial_description_5 = 0x7f060014;
        public static final int tutorial_description_5_english_only = 0x7f060005;
        public static final int tutorial_description_6 = 0x7f060015;
        public static final int tutorial_description_7 = 0x7f060016;
        public static final int tutorial_description_8 = 0x7f060017;
        public static final int tutorial_description_9 = 0x7f060018;
        public static final int tutorial_title = 0x7f060007;
        public static final int tutorial_title_base = 0x7f060008;
    }
    public static final class style {
        public static final int ActionBarStyle = 0x7f0b0006;
        public static final int AppBaseTheme = 0x7f0b0005;
        public static final int ClingButton = 0x7f0b0001;
        public static final int ClingText = 0x7f0b0003;
        public static final int ClingTitleText = 0x7f0b0002;
        public static final int RemoveIconButton = 0x7f0b0004;
        public static final int Transparent = 0x7f0b0000;
        public static final int TutorialTheme = 0x7f0b0007;
        public static final int TutorialTheme_ActionBar = 0x7f0b0008;
    }
    public static final class styleable {
        public static final int Cling_drawIdentifier = 0;
        public static final int[] Cling = {
            0x7f010002
        };
        public static final int FloatViewAttr_textColor = 0;
        public static final int FloatViewAttr_textSize = 1;
        public static final int[] FloatViewAttr = {
            0x7f010000, 0x7f010001
        };
    }
}
