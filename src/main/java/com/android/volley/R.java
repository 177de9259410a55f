package com.android.volley;

public final class R {


    public static final class attr {
        public static final int animate_changes = 2130771968;
        public static final int default_image = 2130771969;
        public static final int error_image = 2130771971;
        public static final int in_animation = 2130771973;
        public static final int out_animation = 2130771975;
    }

    public static final class color {
        public static final int photo_crop_dim_color = 2131558534;
        public static final int photo_crop_highlight_color = 2131558535;
        public static final int solid_black = 2131558553;
    }

    public static final class dimen {
        public static final int photo_crop_stroke_width = 2131296371;
        public static final int photo_crop_width = 2131296372;
        public static final int photo_preview_size = 2131296373;
    }

    public static final class string {
        public static final int auth_failed = 2131165217;
        public static final int generic_error = 2131165234;
        public static final int generic_server_down = 2131165235;
        public static final int generic_server_timeout = 2131165236;
        public static final int no_internet = 2131165280;
        public static final int no_network_connection = 2131165281;
        public static final int parsing_failed = 2131165282;
    }

    public static final class styleable {
        public static final int[] AnimateImageView = {2130771968, 2130771973, 2130771975};
        public static final int AnimateImageView_animate_changes = 0;
        public static final int AnimateImageView_in_animation = 1;
        public static final int AnimateImageView_out_animation = 2;
        public static final int[] NetworkImageView = {2130771969, 2130771971};
        public static final int NetworkImageView_default_image = 0;
        public static final int NetworkImageView_error_image = 1;
    }
}
