package me.dm7.barcodescanner.core;

public final class R {
    public static final class dimen {
        public static final int frame_top_margin;

        static {
            frame_top_margin = 2131296492;
        }
    }

    public static final class id {
        public static final int camera_preview = 2131624602;
        public static final int view_finder_view = 2131624603;
    }

    public static final class layout {
        public static final int merge_camera_preview_view_finder = 2130903278;
    }

    public static final class color {
        public static final int viewfinder_border;
        public static final int viewfinder_laser;
        public static final int viewfinder_mask;

        static {
            viewfinder_border = 2131558825;
            viewfinder_laser = 2131558827;
            viewfinder_mask = 2131558828;
        }
    }

    public static final class integer {
        public static final int viewfinder_border_length;
        public static final int viewfinder_border_width;

        static {
            viewfinder_border_length = 2131361792;
            viewfinder_border_width = 2131361793;
        }
    }
}
