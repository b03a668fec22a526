package com.eltarel.magic_android.uc;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int dotline=0x7f020000;
        public static final int ic_launcher=0x7f020001;
        public static final int start=0x7f020002;
        public static final int uc=0x7f020003;
    }
    public static final class id {
        public static final int imageView1=0x7f050000;
    }
    public static final class layout {
        public static final int splashscreen=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
    }
}
