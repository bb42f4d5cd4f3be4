package com.velnebex.sugaredlistanimations;

public final class R {

    public static final class anim {
        public static final int slide_up_left = 2130968622;
        public static final int slide_up_right = 2130968623;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837748;
    }

    public static final class integer {
        public static final int config_slide_time = 2131099648;
    }

    public static final class string {
        public static final int app_name = 2131165184;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131230720;
        public static final int AppTheme = 2131230721;
    }
}
