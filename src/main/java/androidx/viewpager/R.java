package androidx.viewpager;

public final class R {

    private R() {
    }

    public static final class attr {

        private attr() {
        }

        public static int font = 0x7f0400d7;

        public static int alpha = 0x7f04002e;

        public static int fontProviderAuthority = 0x7f0400d9;

        public static int fontProviderCerts = 0x7f0400da;

        public static int fontProviderFetchStrategy = 0x7f0400dc;

        public static int fontProviderFetchTimeout = 0x7f0400dd;

        public static int fontProviderPackage = 0x7f0400de;

        public static int fontProviderQuery = 0x7f0400df;

        public static int fontStyle = 0x7f0400e1;

        public static int fontVariationSettings = 0x7f0400e2;

        public static int fontWeight = 0x7f0400e3;

        public static int ttcIndex = 0x7f0401cd;
    }

    public static final class color {

        private color() {
        }

        public static int notification_action_color_filter = 0x7f06007a;

        public static int notification_icon_bg_color = 0x7f06007b;

        public static int ripple_material_light = 0x7f060086;

        public static int secondary_text_default_material_light = 0x7f060088;
    }

    public static final class dimen {

        private dimen() {
        }

        public static int compat_button_inset_horizontal_material = 0x7f070075;

        public static int compat_button_inset_vertical_material = 0x7f070076;

        public static int compat_button_padding_horizontal_material = 0x7f070077;

        public static int compat_button_padding_vertical_material = 0x7f070078;

        public static int compat_control_corner_material = 0x7f070079;

        public static int compat_notification_large_icon_max_height = 0x7f07007a;

        public static int compat_notification_large_icon_max_width = 0x7f07007b;

        public static int notification_action_icon_size = 0x7f0700c2;

        public static int notification_action_text_size = 0x7f0700c3;

        public static int notification_big_circle_margin = 0x7f0700c4;

        public static int notification_content_margin_start = 0x7f0700c5;

        public static int notification_large_icon_height = 0x7f0700c6;

        public static int notification_large_icon_width = 0x7f0700c7;

        public static int notification_main_column_padding_top = 0x7f0700c8;

        public static int notification_media_narrow_margin = 0x7f0700c9;

        public static int notification_right_icon_size = 0x7f0700ca;

        public static int notification_right_side_padding_top = 0x7f0700cb;

        public static int notification_small_icon_background_padding = 0x7f0700cc;

        public static int notification_small_icon_size_as_large = 0x7f0700cd;

        public static int notification_subtext_size = 0x7f0700ce;

        public static int notification_top_pad = 0x7f0700cf;

        public static int notification_top_pad_large_text = 0x7f0700d0;
    }

    public static final class drawable {

        private drawable() {
        }

        public static int notification_action_background = 0x7f080220;

        public static int notification_bg = 0x7f080221;

        public static int notification_bg_low = 0x7f080222;

        public static int notification_bg_low_normal = 0x7f080223;

        public static int notification_bg_low_pressed = 0x7f080224;

        public static int notification_bg_normal = 0x7f080225;

        public static int notification_bg_normal_pressed = 0x7f080226;

        public static int notification_icon_background = 0x7f080227;

        public static int notification_template_icon_bg = 0x7f080229;

        public static int notification_template_icon_low_bg = 0x7f08022a;

        public static int notification_tile_bg = 0x7f08022b;

        public static int notify_panel_notification_icon_bg = 0x7f08022c;
    }

    public static final class id {

        private id() {
        }

        public static int action_container = 0x7f0a002f;

        public static int action_divider = 0x7f0a0031;

        public static int action_image = 0x7f0a0032;

        public static int action_text = 0x7f0a0038;

        public static int actions = 0x7f0a0039;

        public static int async = 0x7f0a004d;

        public static int blocking = 0x7f0a0054;

        public static int chronometer = 0x7f0a0072;

        public static int forever = 0x7f0a00c7;

        public static int icon = 0x7f0a00d1;

        public static int icon_group = 0x7f0a00d2;

        public static int info = 0x7f0a00d7;

        public static int italic = 0x7f0a00da;

        public static int line1 = 0x7f0a00de;

        public static int line3 = 0x7f0a00df;

        public static int normal = 0x7f0a012d;

        public static int notification_background = 0x7f0a012e;

        public static int notification_main_column = 0x7f0a012f;

        public static int notification_main_column_container = 0x7f0a0130;

        public static int right_icon = 0x7f0a013c;

        public static int right_side = 0x7f0a013d;

        public static int tag_transition_group = 0x7f0a0174;

        public static int tag_unhandled_key_event_manager = 0x7f0a0175;

        public static int tag_unhandled_key_listeners = 0x7f0a0176;

        public static int text = 0x7f0a0178;

        public static int text2 = 0x7f0a0179;

        public static int time = 0x7f0a017f;

        public static int title = 0x7f0a0180;
    }

    public static final class integer {

        private integer() {
        }

        public static int status_bar_notification_info_maxnum = 0x7f0b000e;
    }

    public static final class layout {

        private layout() {
        }

        public static int notification_action = 0x7f0d0046;

        public static int notification_action_tombstone = 0x7f0d0047;

        public static int notification_template_custom_big = 0x7f0d004e;

        public static int notification_template_icon_group = 0x7f0d004f;

        public static int notification_template_part_chronometer = 0x7f0d0053;

        public static int notification_template_part_time = 0x7f0d0054;
    }

    public static final class string {

        private string() {
        }

        public static int status_bar_notification_info_overflow = 0x7f1108f3;
    }

    public static final class style {

        private style() {
        }

        public static int TextAppearance_Compat_Notification = 0x7f12011a;

        public static int TextAppearance_Compat_Notification_Info = 0x7f12011b;

        public static int TextAppearance_Compat_Notification_Line2 = 0x7f12011d;

        public static int TextAppearance_Compat_Notification_Time = 0x7f120120;

        public static int TextAppearance_Compat_Notification_Title = 0x7f120122;

        public static int Widget_Compat_NotificationActionContainer = 0x7f1201a0;

        public static int Widget_Compat_NotificationActionText = 0x7f1201a1;
    }

    public static final class styleable {

        private styleable() {
        }

        public static int ColorStateListItem_alpha = 0x00000003;

        public static int ColorStateListItem_android_alpha = 0x00000001;

        public static int ColorStateListItem_android_color = 0x00000000;

        public static int ColorStateListItem_android_lStar = 0x00000002;

        public static int ColorStateListItem_lStar = 0x00000004;

        public static int[] ColorStateListItem = {
                0x010101a5, 0x0101031f, 0x01010647, 0x7f04002e, 0x7f0400fd
        };

        public static int FontFamilyFont_android_font = 0x00000000;

        public static int FontFamilyFont_android_fontStyle = 0x00000002;

        public static int FontFamilyFont_android_fontVariationSettings = 0x00000004;

        public static int FontFamilyFont_android_fontWeight = 0x00000001;

        public static int FontFamilyFont_android_ttcIndex = 0x00000003;

        public static int FontFamilyFont_font = 0x00000005;

        public static int FontFamilyFont_fontStyle = 0x00000006;

        public static int FontFamilyFont_fontVariationSettings = 0x00000007;

        public static int FontFamilyFont_fontWeight = 0x00000008;

        public static int FontFamilyFont_ttcIndex = 0x00000009;

        public static int[] FontFamilyFont = {
                0x1010532, 0x1010533, 0x101053f, 0x101056f, 0x1010570, 0x7f0400d7, 0x7f0400e1,
                0x7f0400e2, 0x7f0400e3, 0x7f0401cd
        };

        public static int FontFamily_fontProviderAuthority = 0x00000000;

        public static int FontFamily_fontProviderCerts = 0x00000001;

        public static int FontFamily_fontProviderFallbackQuery = 0x00000002;

        public static int FontFamily_fontProviderFetchStrategy = 0x00000003;

        public static int FontFamily_fontProviderFetchTimeout = 0x00000004;

        public static int FontFamily_fontProviderPackage = 0x00000005;

        public static int FontFamily_fontProviderQuery = 0x00000006;

        public static int FontFamily_fontProviderSystemFontFamily = 0x00000007;

        public static int[] FontFamily = {
                0x7f0400d9, 0x7f0400da, 0x7f0400db, 0x7f0400dc,
                0x7f0400dd, 0x7f0400de, 0x7f0400df, 0x7f0400e0
        };

        public static int GradientColorItem_android_color = 0x00000000;

        public static int GradientColorItem_android_offset = 0x00000001;

        public static int[] GradientColorItem = {
                0x010101a5, 0x01010514
        };

        public static int GradientColor_android_centerColor = 0x00000007;

        public static int GradientColor_android_centerX = 0x00000003;

        public static int GradientColor_android_centerY = 0x00000004;

        public static int GradientColor_android_endColor = 0x00000001;

        public static int GradientColor_android_endX = 0x0000000a;

        public static int GradientColor_android_endY = 0x0000000b;

        public static int GradientColor_android_gradientRadius = 0x00000005;

        public static int GradientColor_android_startColor = 0x00000000;

        public static int GradientColor_android_startX = 0x00000008;

        public static int GradientColor_android_startY = 0x00000009;

        public static int GradientColor_android_tileMode = 0x00000006;

        public static int GradientColor_android_type = 0x00000002;

        public static int[] GradientColor = {
                0x0101019d, 0x0101019e, 0x010101a1, 0x010101a2, 0x010101a3, 0x010101a4, 0x01010201,
                0x0101020b, 0x01010510, 0x01010511, 0x01010512, 0x01010513
        };
    }
}
