package org.dalmenix.raymanlegends;

public final class R {
    private R() {
    }

    public static final class color {
        public static int window_background = 2130771968;

        private color() {
        }
    }

    public static final class drawable {
        public static int btn_a = 2130837504;
        public static int btn_b = 2130837505;
        public static int btn_lb = 2130837506;
        public static int btn_rb = 2130837507;
        public static int btn_rt = 2130837508;
        public static int btn_start = 2130837509;
        public static int btn_x = 2130837510;
        public static int btn_y = 2130837511;
        public static int ic_launcher_full = 2130837512;
        public static int stick_l = 2130837513;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2130903040;
        public static int ic_launcher_round = 2130903041;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2130968576;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131034112;

        private style() {
        }
    }
}
