package com.bririro.feature.live;

public final class R {
  private R() {}

  public static final class string {
    public static int a11y_catch_up_available = 2131820544;

    public static int a11y_channel_with_number = 2131820545;

    public static int a11y_favorite = 2131820546;

    public static int a11y_locked = 2131820547;

    public static int a11y_now_playing = 2131820548;

    public static int action_cancel = 2131820578;

    public static int action_move = 2131820582;

    public static int action_save = 2131820583;

    public static int action_save_order = 2131820584;

    public static int action_split = 2131820587;

    public static int add_group_cancel = 2131820590;

    public static int add_group_name_hint = 2131820598;

    public static int add_group_rename = 2131820601;

    public static int badge_catch_up = 2131820608;

    public static int badge_moving = 2131820612;

    public static int badge_saved = 2131820614;

    public static int card_live_badge = 2131820624;

    public static int category_options_cancel = 2131820690;

    public static int category_options_clear_recent = 2131820691;

    public static int category_options_delete = 2131820692;

    public static int category_options_hide = 2131820693;

    public static int category_options_hide_from_live_tv = 2131820694;

    public static int category_options_lock = 2131820695;

    public static int category_options_pin = 2131820696;

    public static int category_options_rename = 2131820697;

    public static int category_options_reorder = 2131820698;

    public static int category_options_set_default = 2131820699;

    public static int category_options_unlock = 2131820700;

    public static int category_options_unpin = 2131820701;

    public static int category_pinned = 2131820703;

    public static int category_unpinned = 2131820706;

    public static int channel_number_name_format = 2131820708;

    public static int epg_archive_provider_hint = 2131820837;

    public static int epg_archive_ready_hint = 2131820838;

    public static int epg_archive_stale_hint = 2131820839;

    public static int epg_archive_unavailable_hint = 2131820840;

    public static int epg_clear_search = 2131820843;

    public static int epg_clear_search_close = 2131820844;

    public static int epg_day_selector_label = 2131820845;

    public static int epg_day_today = 2131820846;

    public static int epg_day_tomorrow = 2131820847;

    public static int epg_day_yesterday = 2131820848;

    public static int epg_density_cinematic = 2131820849;

    public static int epg_density_cinematic_hint = 2131820850;

    public static int epg_density_comfortable = 2131820851;

    public static int epg_density_comfortable_hint = 2131820852;

    public static int epg_density_compact = 2131820853;

    public static int epg_density_compact_hint = 2131820854;

    public static int epg_density_label = 2131820855;

    public static int epg_density_subtitle = 2131820856;

    public static int epg_error = 2131820857;

    public static int epg_favorite_badge = 2131820858;

    public static int epg_favorites_filter_all = 2131820859;

    public static int epg_favorites_filter_all_hint = 2131820860;

    public static int epg_favorites_filter_favorites = 2131820861;

    public static int epg_favorites_filter_favorites_hint = 2131820862;

    public static int epg_favorites_filter_subtitle = 2131820863;

    public static int epg_favorites_filter_title = 2131820864;

    public static int epg_filter_hint = 2131820865;

    public static int epg_filter_label = 2131820866;

    public static int epg_filter_short = 2131820867;

    public static int epg_hero_no_program_description = 2131820868;

    public static int epg_hero_no_schedule_hint = 2131820869;

    public static int epg_jump_back = 2131820871;

    public static int epg_jump_back_half_hour = 2131820872;

    public static int epg_jump_forward = 2131820873;

    public static int epg_jump_forward_half_hour = 2131820874;

    public static int epg_jump_now = 2131820875;

    public static int epg_jump_prime_time = 2131820876;

    public static int epg_jump_tomorrow = 2131820877;

    public static int epg_loading = 2131820878;

    public static int epg_mode_all = 2131820880;

    public static int epg_mode_all_hint = 2131820881;

    public static int epg_mode_anchored = 2131820882;

    public static int epg_mode_anchored_hint = 2131820883;

    public static int epg_mode_archive = 2131820884;

    public static int epg_mode_archive_hint = 2131820885;

    public static int epg_mode_label = 2131820886;

    public static int epg_mode_subtitle = 2131820887;

    public static int epg_next_day = 2131820888;

    public static int epg_no_channels_in_category = 2131820889;

    public static int epg_no_data = 2131820890;

    public static int epg_no_info = 2131820891;

    public static int epg_no_provider = 2131820892;

    public static int epg_no_schedule = 2131820893;

    public static int epg_no_schedule_short = 2131820894;

    public static int epg_no_scheduled_channels = 2131820895;

    public static int epg_no_search_results = 2131820896;

    public static int epg_options_short = 2131820898;

    public static int epg_override_clear = 2131820899;

    public static int epg_override_current_external = 2131820900;

    public static int epg_override_current_label = 2131820901;

    public static int epg_override_current_manual = 2131820902;

    public static int epg_override_current_none = 2131820903;

    public static int epg_override_current_provider = 2131820904;

    public static int epg_override_manage = 2131820905;

    public static int epg_override_no_candidates = 2131820906;

    public static int epg_override_no_search_results = 2131820907;

    public static int epg_override_search_placeholder = 2131820908;

    public static int epg_override_selected_badge = 2131820909;

    public static int epg_override_title = 2131820910;

    public static int epg_page_back = 2131820911;

    public static int epg_page_forward = 2131820912;

    public static int epg_previous_day = 2131820913;

    public static int epg_program_details_hide = 2131820915;

    public static int epg_program_details_show = 2131820916;

    public static int epg_program_reminder_cancel = 2131820922;

    public static int epg_program_reminder_loading = 2131820923;

    public static int epg_program_reminder_set = 2131820924;

    public static int epg_program_replay_partial = 2131820926;

    public static int epg_program_replay_ready = 2131820927;

    public static int epg_program_status_title = 2131820929;

    public static int epg_program_unknown_value = 2131820930;

    public static int epg_provider_troubleshooting_incomplete_metadata = 2131820931;

    public static int epg_provider_troubleshooting_m3u_best_effort = 2131820932;

    public static int epg_provider_troubleshooting_no_archive = 2131820935;

    public static int epg_provider_troubleshooting_ready = 2131820936;

    public static int epg_provider_troubleshooting_stale = 2131820937;

    public static int epg_provider_troubleshooting_stalker_ready = 2131820938;

    public static int epg_provider_troubleshooting_title = 2131820939;

    public static int epg_provider_troubleshooting_xtream_ready = 2131820940;

    public static int epg_recording_conflict_body = 2131820941;

    public static int epg_recording_conflict_cancel = 2131820942;

    public static int epg_recording_conflict_replace = 2131820943;

    public static int epg_recording_conflict_title = 2131820944;

    public static int epg_refresh_guide = 2131820945;

    public static int epg_retry = 2131820946;

    public static int epg_retry_hint = 2131820947;

    public static int epg_schedule_daily_recording = 2131820948;

    public static int epg_schedule_recording = 2131820949;

    public static int epg_schedule_summary_short = 2131820951;

    public static int epg_schedule_weekly_recording = 2131820952;

    public static int epg_scheduled_only_hint = 2131820953;

    public static int epg_search_apply = 2131820954;

    public static int epg_search_empty_hint = 2131820955;

    public static int epg_search_label = 2131820956;

    public static int epg_search_placeholder = 2131820957;

    public static int epg_show_app_navigation = 2131820959;

    public static int epg_stale_short = 2131820962;

    public static int epg_stale_warning = 2131820963;

    public static int epg_time_controls = 2131820964;

    public static int epg_title = 2131820967;

    public static int epg_view_options_label = 2131820972;

    public static int epg_view_scheduled_only_hint = 2131820973;

    public static int epg_view_scheduled_only_off = 2131820974;

    public static int epg_view_scheduled_only_on = 2131820975;

    public static int epg_watch_archive = 2131820976;

    public static int epg_watch_live = 2131820977;

    public static int guide_shell_subtitle = 2131821091;

    public static int hidden_categories_dialog_close = 2131821092;

    public static int hidden_categories_dialog_subtitle = 2131821093;

    public static int hidden_categories_dialog_title = 2131821094;

    public static int hidden_categories_dialog_unhide_all = 2131821095;

    public static int hidden_channels_dialog_close = 2131821096;

    public static int hidden_channels_dialog_subtitle = 2131821097;

    public static int hidden_channels_dialog_title = 2131821098;

    public static int hidden_channels_dialog_unhide_all = 2131821099;

    public static int home_add_favorites_hint = 2131821100;

    public static int home_add_first_provider = 2131821101;

    public static int home_add_first_provider_subtitle = 2131821102;

    public static int home_added_to_favorites = 2131821103;

    public static int home_all_channels = 2131821104;

    public static int home_categories_title = 2131821105;

    public static int home_delete_group_body = 2131821106;

    public static int home_delete_group_cancel = 2131821107;

    public static int home_delete_group_confirm = 2131821108;

    public static int home_delete_group_title = 2131821109;

    public static int home_error_load_failed = 2131821110;

    public static int home_group_created = 2131821111;

    public static int home_group_deleted = 2131821112;

    public static int home_group_name_duplicate = 2131821113;

    public static int home_group_name_invalid = 2131821114;

    public static int home_group_name_reserved = 2131821115;

    public static int home_group_renamed = 2131821116;

    public static int home_group_requires_provider_scope = 2131821117;

    public static int home_incorrect_pin = 2131821118;

    public static int home_loading_categories = 2131821124;

    public static int home_loading_channels = 2131821125;

    public static int home_locked_short = 2131821126;

    public static int home_no_channels_found = 2131821127;

    public static int home_no_channels_found_subtitle = 2131821128;

    public static int home_quick_filters_active = 2131821129;

    public static int home_quick_filters_add_action = 2131821130;

    public static int home_quick_filters_add_chip = 2131821131;

    public static int home_quick_filters_add_placeholder = 2131821132;

    public static int home_quick_filters_add_subtitle = 2131821133;

    public static int home_quick_filters_add_title = 2131821134;

    public static int home_quick_filters_all = 2131821135;

    public static int home_quick_filters_button = 2131821136;

    public static int home_quick_filters_empty = 2131821137;

    public static int home_quick_filters_hide = 2131821138;

    public static int home_quick_filters_manual_search = 2131821139;

    public static int home_quick_filters_show = 2131821140;

    public static int home_quick_filters_showing_all = 2131821141;

    public static int home_quick_filters_title = 2131821142;

    public static int home_recent_channels_hint = 2131821144;

    public static int home_removed_from_favorites = 2131821145;

    public static int home_reorder_channels = 2131821146;

    public static int home_search_categories = 2131821149;

    public static int home_search_channels = 2131821150;

    public static int home_show_categories = 2131821151;

    public static int label_colon_value_format = 2131821156;

    public static int label_no_schedule = 2131821160;

    public static int label_reordering = 2131821163;

    public static int label_selected = 2131821164;

    public static int label_slots_count_dynamic = 2131821166;

    public static int library_saved_manage_hint = 2131821188;

    public static int live_channel_results = 2131821198;

    public static int live_preview_failed = 2131821202;

    public static int live_preview_loading = 2131821203;

    public static int live_preview_no_epg = 2131821204;

    public static int live_preview_open_hint = 2131821205;

    public static int live_preview_placeholder_subtitle = 2131821206;

    public static int live_preview_placeholder_title = 2131821207;

    public static int live_preview_title = 2131821208;

    public static int live_quick_filter_hidden_categories = 2131821209;

    public static int live_quick_filter_hidden_channels = 2131821210;

    public static int live_reorder_subtitle = 2131821211;

    public static int live_shell_last_group = 2131821214;

    public static int live_source_unavailable_short = 2131821222;

    public static int m3u_category_rule_subtitle = 2131821280;

    public static int m3u_classify = 2131821282;

    public static int m3u_episode_number = 2131821283;

    public static int m3u_episode_unresolved = 2131821284;

    public static int m3u_keep_live = 2131821285;

    public static int m3u_move_to_movies = 2131821287;

    public static int m3u_move_to_series = 2131821288;

    public static int m3u_organize_items = 2131821289;

    public static int m3u_season_number = 2131821290;

    public static int m3u_series_name = 2131821291;

    public static int m3u_series_review_subtitle = 2131821292;

    public static int m3u_series_review_title = 2131821293;

    public static int nav_epg = 2131821418;

    public static int nav_live_tv = 2131821420;

    public static int notification_permission_recording_alert_required = 2131821428;

    public static int notification_permission_reminder_required = 2131821429;

    public static int pin_dialog_cancel = 2131821435;

    public static int pin_dialog_title = 2131821436;

    public static int player_archive_badge = 2131821453;

    public static int playlist_no_provider = 2131821673;

    public static int settings_cancel = 2131821849;

    public static int settings_live_tv_quick_filter_added = 2131822206;

    public static int settings_live_tv_quick_filter_blank = 2131822207;

    public static int settings_live_tv_quick_filter_duplicate = 2131822208;

    public static int settings_parental_control = 2131822311;

    public static int time_range_format = 2131822847;

    private string() {}

    public static int add_group_create_new = 2131824384;

    public static int add_group_custom_groups = 2131824385;

    public static int cd_close = 2131824386;

    public static int channel_action_details = 2131824387;

    public static int channel_action_lock = 2131824388;

    public static int channel_action_move = 2131824389;

    public static int close = 2131824390;

    public static int hidden_channels_unhide_all = 2131824391;

    public static int live_category_options = 2131824392;

  }
}
