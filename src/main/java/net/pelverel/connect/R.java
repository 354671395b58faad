package net.pelverel.connect;

public final class R {
    private R() {}
    public static final class color {
        private color() {}
        public static int primary = 0x7f010002;
        public static int bg = 0x7f010000;
        public static int icon_bg = 0x7f010001;
    }
    public static final class drawable {
        private drawable() {}
        public static int ic_screen = 0x7f020006;
        public static int ic_hand = 0x7f020001;
        public static int ic_wifi = 0x7f020008;
        public static int ic_wifi_arcs = 0x7f020009;
        public static int ic_hotspot = 0x7f020002;
        public static int ic_chevron = 0x7f020000;
        public static int ic_logo_at = 0x7f020005;
        public static int ic_stat_cast = 0x7f020007;
        public static int ic_launcher_foreground = 0x7f020003;
        public static int ic_launcher_mono = 0x7f020004;
    }
    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f030000;
        public static int ic_launcher_round = 0x7f030001;
    }
    public static final class style {
        private style() {}
        public static int AppTheme = 0x7f040000;
    }
}
