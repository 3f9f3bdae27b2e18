package com.bririro.core.ui;

public final class R {
    private R() { }

    public static final class font {
        public static int inter_bold      = 0x7f090000;
        public static int inter_medium    = 0x7f090001;
        public static int inter_regular   = 0x7f090002;
        public static int inter_semibold  = 0x7f090003;

        private font() { }
    }
}
