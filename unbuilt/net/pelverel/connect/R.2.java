package net.pelverel.connect;

public final class R {
    private R(){}
    public static final class color {
        public static int bg             = 0x7f010000;
        public static int icon_bg        = 0x7f010001;
        public static int primary        = 0x7f010002;
        private color(){}
    }
    public static final class drawable {
        public static int ic_launcher_foreground = 0x7f020000;
        public static int ic_stat_cast   = 0x7f020001;
        private drawable(){}
    }
    public static final class mipmap {
        public static int ic_launcher    = 0x7f030000;
        public static int ic_launcher_round = 0x7f030001;
        private mipmap(){}
    }
    public static final class style {
        public static int AppTheme       = 0x7f040000;
        private style(){}
    }
}
