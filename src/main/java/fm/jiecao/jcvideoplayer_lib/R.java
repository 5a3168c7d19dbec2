package fm.jiecao.jcvideoplayer_lib;

public final class R
{
    public final static class layout
    {
        public final static int activity_fullscreen = 2130968612;
        public final static int video_control_view;

        static
        {
            video_control_view = 2130968719;
        }
    }

    public static final class id
    {
        public static final int back = 2131624207;
        public static final int bottom_control;
        public static final int bottom_progressbar;
        public static final int cover;
        public static final int current;
        public static final int fullscreen;
        public static final int jcvideoplayer;
        public static final int loading;
        public static final int parentview;
        public static final int progress;
        public static final int start = 2131624012;
        public static final int thumb;
        public static final int title = 2131624064;
        public static final int title_container;
        public static final int total;

        static
        {
            jcvideoplayer = 2131624154;
            cover = 2131624551;
            thumb = 2131624552;
            parentview = 2131624550;
            bottom_control = 2131624553;
            current = 2131624554;
            progress = 2131624555;
            total = 2131624556;
            fullscreen = 2131624557;
            bottom_progressbar = 2131624558;
            title_container = 2131624559;
            loading = 2131624560;
        }
    }

    public final static class string
    {
        public final static int app_name = 2131296319;
    }


    public static final class drawable
    {
        public static final int biz_video_expand = 2130837585;
        public static final int click_video_error_selector;
        public static final int click_video_pause_selector;
        public static final int click_video_play_selector;
        public static final int enlarge_video;
        public static final int ic_back_white = 2130837660;
        public static final int new_pause_video = 2130837713;
        public static final int new_pause_video_press = 2130837714;
        public static final int new_play_error = 2130837715;
        public static final int new_play_error_press = 2130837716;
        public static final int new_play_video = 2130837717;
        public static final int new_play_video_press = 2130837718;
        public static final int seek_progress = 2130837749;
        public static final int seek_thumb = 2130837750;
        public static final int seek_thumb_normal = 2130837751;
        public static final int seek_thumb_press = 2130837752;
        public static final int shrink_video;
        public static final int title_gradient_bg = 2130837831;

        static
        {
            click_video_error_selector = 2130837620;
            click_video_pause_selector = 2130837621;
            click_video_play_selector = 2130837622;
            enlarge_video = 2130837652;
            shrink_video = 2130837783;
        }

        public static final int video_loading;
        public static final int video_loading_icon;
        public static final int video_progress;

        static
        {
            video_loading = 2130837847;
            video_loading_icon = 2130837848;
            video_progress = 2130837849;
        }
    }

    public final static class dimen
    {
        public final static int activity_vertical_margin = 2131232066;
        public final static int media_controller_view_height;

        static {
            media_controller_view_height = 2131232111;
        }
    }

    public final static class color
    {
        public final static int biz_audio_progress_bg = 2131558422;
        public final static int biz_audio_progress_first = 2131558423;
        public final static int biz_audio_progress_second = 2131558424;
        public final static int black_a10_color = 2131558426;
        public final static int default_bg = 2131558455;
        public final static int white_fafaf8 = 2131558552;
    }
}
