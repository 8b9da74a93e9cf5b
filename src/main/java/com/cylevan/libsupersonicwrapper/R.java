package com.cylevan.libsupersonicwrapper;

public final class R {
    public static final class drawable {
        public static final int ic_launcher = 0x7f020063;
    }
    public static final class string {
        public static final int app_name = 0x7f070011;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f08000e;
        /**
            Application theme.
         */
        public static final int AppTheme = 0x7f08000f;
    }
}
