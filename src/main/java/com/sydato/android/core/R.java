package com.sydato.android.core;

public final class R {

    public static final class string {
        public static final int app_name = 2131165964;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130838134;
    }

    public static final class style {
        public static final int AppTheme = 2131427496;
    }
}
