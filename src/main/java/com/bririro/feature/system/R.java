package com.bririro.feature.system;

public final class R {
    private R() {
    }

    public static final class string {
        public static int app_name = 2131820606;
        public static int download_delete = 2131820806;
        public static int download_folder_change = 2131820809;
        public static int download_folder_default = 2131820810;
        public static int download_resume = 2131820816;
        public static int downloads_delete_confirm_delete = 2131820819;
        public static int downloads_delete_confirm_msg = 2131820820;
        public static int downloads_delete_confirm_title = 2131820821;
        public static int downloads_deleted = 2131820822;
        public static int downloads_empty_hint = 2131820824;
        public static int downloads_empty_title = 2131820825;
        public static int downloads_item_title = 2131820826;
        public static int downloads_loading = 2131820827;
        public static int downloads_no_thumb = 2131820828;
        public static int downloads_resumed = 2131820829;
        public static int downloads_status_cancelled = 2131820830;
        public static int downloads_status_completed = 2131820831;
        public static int downloads_status_downloading = 2131820832;
        public static int downloads_status_failed = 2131820833;
        public static int downloads_status_paused = 2131820834;
        public static int downloads_status_pending = 2131820835;
        public static int nav_downloads = 2131821417;
        public static int settings_cancel = 2131821849;
        public static int sync_items_indexed_format = 2131822841;
        public static int sync_section_live = 2131822842;
        public static int sync_section_series = 2131822843;
        public static int sync_section_vod = 2131822844;
        public static int welcome_loading_subtitle = 2131822992;
        public static int welcome_loading_title = 2131822993;
        public static int welcome_setup_later = 2131822996;
        public static int welcome_setup_provider = 2131822997;
        public static int welcome_subtitle = 2131822998;
        public static int welcome_tagline = 2131822999;

        private string() {
        }
    }
}
