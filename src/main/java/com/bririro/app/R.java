package com.bririro.app;

public final class R {
  private R() {}

  public static final class color {
    public static int ic_launcher_background = 2131099740;

    private color() {}
  }

  public static final class drawable {
    public static int app_banner = 2131230799;

    public static int ic_launcher_foreground = 2131231009;

    public static int ic_launcher_vault_art = 2131231010;

    public static int intro_logo = 2131231157;

    public static int welcome_bg = 2131231321;

    private drawable() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131623936;

    public static int ic_launcher_foreground = 2131623937;

    public static int ic_launcher_vault = 2131623938;

    private mipmap() {}
  }

  public static final class raw {
    public static int himanoon_intro = 2131755022;

    private raw() {}
  }

  public static final class string {
    public static int a11y_catch_up_available = 2131820544;

    public static int a11y_channel_with_number = 2131820545;

    public static int a11y_favorite = 2131820546;

    public static int a11y_locked = 2131820547;

    public static int a11y_now_playing = 2131820548;

    public static int action_clear = 2131820579;

    public static int action_delete = 2131820580;

    public static int action_done = 2131820581;

    public static int action_space = 2131820586;

    public static int add_group_add_btn = 2131820588;

    public static int add_group_add_favorites = 2131820589;

    public static int add_group_cancel = 2131820590;

    public static int add_group_close_cd = 2131820591;

    public static int add_group_create = 2131820592;

    public static int add_group_create_new_btn = 2131820593;

    public static int add_group_custom_groups_title = 2131820594;

    public static int add_group_manage_title = 2131820595;

    public static int add_group_move_down = 2131820596;

    public static int add_group_move_up = 2131820597;

    public static int add_group_name_hint = 2131820598;

    public static int add_group_remove_btn = 2131820599;

    public static int add_group_remove_favorites = 2131820600;

    public static int add_group_rename = 2131820601;

    public static int add_group_reorder_title = 2131820602;

    public static int app_name = 2131820606;

    public static int badge_catch_up = 2131820608;

    public static int badge_fav = 2131820610;

    public static int badge_moving = 2131820612;

    public static int badge_saved = 2131820614;

    public static int card_live_badge = 2131820624;

    public static int card_locked = 2131820625;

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

    public static int channel_action_hide = 2131820707;

    public static int channel_options_remove_from_recent = 2131820709;

    public static int dashboard_customize_home = 2131820736;

    public static int dashboard_customize_home_action = 2131820737;

    public static int dashboard_customize_home_subtitle = 2131820738;

    public static int download_cancelled = 2131820804;

    public static int download_completed = 2131820805;

    public static int download_failed = 2131820808;

    public static int download_in_progress = 2131820811;

    public static int download_notification_channel = 2131820812;

    public static int download_notification_channel_description = 2131820813;

    public static int download_play_local = 2131820814;

    public static int download_progress = 2131820815;

    public static int downloads_delete_confirm = 2131820818;

    public static int downloads_empty = 2131820823;

    public static int epg_hide_options = 2131820870;

    public static int epg_minutes_remaining = 2131820879;

    public static int epg_program_channel_label = 2131820914;

    public static int epg_program_language_label = 2131820917;

    public static int epg_program_progress_label = 2131820918;

    public static int epg_program_progress_value = 2131820919;

    public static int epg_program_provider_label = 2131820920;

    public static int epg_program_provider_type_label = 2131820921;

    public static int epg_program_replay_label = 2131820925;

    public static int epg_program_replay_unavailable = 2131820928;

    public static int epg_provider_troubleshooting_missing_stream_id = 2131820933;

    public static int epg_provider_troubleshooting_missing_template = 2131820934;

    public static int epg_schedule_summary = 2131820950;

    public static int epg_search_short = 2131820958;

    public static int epg_show_options = 2131820960;

    public static int epg_showing_channels = 2131820961;

    public static int epg_timeline_label = 2131820965;

    public static int epg_timeline_range_label = 2131820966;

    public static int epg_updated_minutes_ago = 2131820970;

    public static int epg_updated_now = 2131820971;

    public static int epg_window_label = 2131820978;

    public static int favorites_content_type_movie = 2131821055;

    public static int hidden_categories_dialog_close = 2131821092;

    public static int hidden_categories_dialog_subtitle = 2131821093;

    public static int hidden_categories_dialog_title = 2131821094;

    public static int hidden_categories_dialog_unhide_all = 2131821095;

    public static int hidden_channels_dialog_close = 2131821096;

    public static int hidden_channels_dialog_subtitle = 2131821097;

    public static int hidden_channels_dialog_title = 2131821098;

    public static int hidden_channels_dialog_unhide_all = 2131821099;

    public static int home_delete_group_body = 2131821106;

    public static int home_delete_group_cancel = 2131821107;

    public static int home_delete_group_confirm = 2131821108;

    public static int home_delete_group_title = 2131821109;

    public static int home_last_channel = 2131821119;

    public static int home_last_channel_label = 2131821120;

    public static int home_last_group_label = 2131821122;

    public static int home_loading = 2131821123;

    public static int home_locked_short = 2131821126;

    public static int home_recent_channels = 2131821143;

    public static int home_saved_empty_hint = 2131821147;

    public static int home_saved_subtitle = 2131821148;

    public static int label_episode = 2131821158;

    public static int label_episode_full = 2131821159;

    public static int label_no_schedule = 2131821160;

    public static int label_provider = 2131821161;

    public static int label_rating = 2131821162;

    public static int label_selected = 2131821164;

    public static int label_slots_count = 2131821165;

    public static int library_filter_results = 2131821171;

    public static int library_lens_title = 2131821180;

    public static int library_loaded_results = 2131821183;

    public static int library_saved_manage_hint = 2131821188;

    public static int library_saved_subtitle = 2131821190;

    public static int library_saved_title = 2131821191;

    public static int library_sort_az = 2131821192;

    public static int library_sort_library = 2131821193;

    public static int library_sort_rating = 2131821194;

    public static int library_sort_release = 2131821195;

    public static int library_sort_updated = 2131821197;

    public static int live_empty_hint_favorites = 2131821199;

    public static int live_empty_hint_recent = 2131821200;

    public static int live_manage_groups = 2131821201;

    public static int live_reorder_title = 2131821212;

    public static int live_shell_context = 2131821213;

    public static int live_shell_provider = 2131821215;

    public static int live_shell_split = 2131821216;

    public static int live_shell_subtitle = 2131821217;

    public static int live_source_empty_short = 2131821218;

    public static int live_source_filter_all = 2131821219;

    public static int live_source_filter_label = 2131821220;

    public static int live_source_label = 2131821221;

    public static int live_source_unavailable_short = 2131821222;

    public static int m3u_category_rule_subtitle = 2131821280;

    public static int m3u_classification_saved = 2131821281;

    public static int m3u_classify = 2131821282;

    public static int m3u_episode_number = 2131821283;

    public static int m3u_episode_unresolved = 2131821284;

    public static int m3u_keep_live = 2131821285;

    public static int m3u_move_back_to_live = 2131821286;

    public static int m3u_move_to_movies = 2131821287;

    public static int m3u_move_to_series = 2131821288;

    public static int m3u_organize_items = 2131821289;

    public static int m3u_season_number = 2131821290;

    public static int m3u_series_name = 2131821291;

    public static int m3u_series_review_subtitle = 2131821292;

    public static int m3u_series_review_title = 2131821293;

    public static int movies_all_categories = 2131821316;

    public static int movies_filter_subtitle = 2131821318;

    public static int movies_group_created = 2131821319;

    public static int movies_group_deleted = 2131821320;

    public static int movies_group_name_duplicate = 2131821321;

    public static int movies_group_name_invalid = 2131821322;

    public static int movies_group_name_reserved = 2131821323;

    public static int movies_group_renamed = 2131821324;

    public static int movies_reorder_title = 2131821331;

    public static int movies_saved_empty_hint = 2131821332;

    public static int movies_search_launch_subtitle = 2131821333;

    public static int movies_search_launch_title = 2131821334;

    public static int movies_shell_subtitle = 2131821336;

    public static int multiview_add_to_split = 2131821375;

    public static int multiview_queued = 2131821401;

    public static int nav_close_app = 2131821416;

    public static int nav_downloads = 2131821417;

    public static int nav_epg = 2131821418;

    public static int nav_home = 2131821419;

    public static int nav_live_tv = 2131821420;

    public static int nav_movies = 2131821421;

    public static int nav_plugins = 2131821422;

    public static int nav_series = 2131821423;

    public static int nav_settings = 2131821424;

    public static int nav_vod = 2131821425;

    public static int parental_group_search = 2131821432;

    public static int parental_group_shell_subtitle = 2131821433;

    public static int parental_group_title = 2131821434;

    public static int player_action_controls = 2131821438;

    public static int player_action_recent_short = 2131821447;

    public static int player_action_restart_short = 2131821448;

    public static int player_categories_label = 2131821481;

    public static int player_diagnostics_decoder = 2131821517;

    public static int player_diagnostics_policy_buffer = 2131821524;

    public static int player_diagnostics_policy_guard = 2131821525;

    public static int player_diagnostics_policy_known_bad = 2131821526;

    public static int player_diagnostics_policy_last_action = 2131821527;

    public static int player_diagnostics_policy_profile = 2131821528;

    public static int player_diagnostics_policy_recovery = 2131821529;

    public static int player_diagnostics_policy_render_path = 2131821530;

    public static int player_external_launch_failed = 2131821560;

    public static int player_full_epg = 2131821564;

    public static int player_live_timeshift_failed = 2131821583;

    public static int player_live_timeshift_ready = 2131821584;

    public static int player_next = 2131821590;

    public static int player_no_external_player = 2131821594;

    public static int player_recording_missing_context = 2131821613;

    public static int player_recording_scheduled = 2131821614;

    public static int player_recording_started = 2131821616;

    public static int player_recording_stopped = 2131821617;

    public static int player_unsafe_stream_url = 2131821667;

    public static int playlist_no_provider = 2131821673;

    public static int saved_preset_watch_next = 2131821697;

    public static int search_actions_pin_subtitle = 2131821711;

    public static int search_actions_title = 2131821713;

    public static int search_command_title = 2131821723;

    public static int search_hint = 2131821726;

    public static int search_title = 2131821743;

    public static int series_all_categories = 2131821746;

    public static int series_filter_subtitle = 2131821753;

    public static int series_group_created = 2131821754;

    public static int series_group_deleted = 2131821755;

    public static int series_group_name_duplicate = 2131821756;

    public static int series_group_name_invalid = 2131821757;

    public static int series_group_name_reserved = 2131821758;

    public static int series_group_renamed = 2131821759;

    public static int series_reorder_title = 2131821769;

    public static int series_saved_empty_hint = 2131821770;

    public static int series_search_launch_subtitle = 2131821771;

    public static int series_search_launch_title = 2131821772;

    public static int series_shell_subtitle = 2131821775;

    public static int settings_about_subtitle = 2131821779;

    public static int settings_backup_share_failed = 2131821833;

    public static int settings_buffer_5s = 2131821841;

    public static int settings_buffer_duration = 2131821842;

    public static int settings_cancel = 2131821849;

    public static int settings_catalog_count_pending = 2131821857;

    public static int settings_categories_subtitle = 2131821860;

    public static int settings_categories_title = 2131821861;

    public static int settings_category_sorting_subtitle = 2131821879;

    public static int settings_category_sorting_title = 2131821880;

    public static int settings_crash_report_missing = 2131821939;

    public static int settings_crash_report_share_failed = 2131821942;

    public static int settings_decoder_mode = 2131821960;

    public static int settings_diagnostic_items = 2131821972;

    public static int settings_diagnostic_never = 2131821984;

    public static int settings_drive_cancel_backup_choice_subtitle = 2131822005;

    public static int settings_hidden_categories_count = 2131822107;

    public static int settings_hidden_categories_empty = 2131822108;

    public static int settings_hidden_categories_none = 2131822109;

    public static int settings_hidden_categories_subtitle = 2131822110;

    public static int settings_hidden_categories_title = 2131822111;

    public static int settings_language = 2131822126;

    public static int settings_language_subtitle = 2131822127;

    public static int settings_live_timeshift_backend_value = 2131822184;

    public static int settings_parental_groups_action = 2131822312;

    public static int settings_parental_groups_hint = 2131822313;

    public static int settings_parental_groups_title = 2131822314;

    public static int settings_parental_subtitle = 2131822316;

    public static int settings_pc_btn = 2131822317;

    public static int settings_playback_subtitle = 2131822321;

    public static int settings_privacy_subtitle = 2131822335;

    public static int settings_recording_pattern_summary = 2131822387;

    public static int settings_recording_subtitle = 2131822430;

    public static int settings_select_decoder_mode = 2131822501;

    public static int settings_sync_option_all = 2131822586;

    public static int settings_sync_option_fast = 2131822589;

    public static int settings_syncing = 2131822598;

    public static int split_count_format = 2131822819;

    public static int tv_channel_continue_watching_description = 2131822945;

    public static int tv_channel_continue_watching_title = 2131822946;

    public static int tv_channel_fresh_series_description = 2131822947;

    public static int tv_channel_fresh_series_title = 2131822948;

    public static int tv_channel_recommended_movies_description = 2131822949;

    public static int tv_channel_recommended_movies_title = 2131822950;

    public static int tv_channel_top_movies_description = 2131822951;

    public static int tv_channel_top_movies_title = 2131822952;

    public static int tv_input_setup_error_body = 2131822953;

    public static int tv_input_setup_error_title = 2131822954;

    public static int tv_input_setup_idle_body = 2131822955;

    public static int tv_input_setup_idle_title = 2131822956;

    public static int tv_input_setup_no_provider_body = 2131822957;

    public static int tv_input_setup_no_provider_title = 2131822958;

    public static int tv_input_setup_open_setup = 2131822959;

    public static int tv_input_setup_retry_scan = 2131822960;

    public static int tv_input_setup_scanning_body = 2131822961;

    public static int tv_input_setup_scanning_title = 2131822962;

    public static int tv_input_setup_source_format = 2131822963;

    public static int tv_input_setup_success_body = 2131822964;

    public static int tv_input_setup_success_hint = 2131822965;

    public static int tv_input_setup_success_title = 2131822966;

    public static int tv_input_setup_try_scan_again = 2131822967;

    public static int vod_classic_categories_title = 2131822973;

    public static int welcome_enter_app = 2131822988;

    public static int welcome_feature_library = 2131822989;

    public static int welcome_feature_live = 2131822990;

    public static int welcome_feature_player = 2131822991;

    public static int welcome_manage_hint = 2131822994;

    public static int welcome_manage_providers = 2131822995;

    public static int welcome_version = 2131823000;

    private string() {}

    public static int add_group_create_new = 2131824384;

    public static int add_group_custom_groups = 2131824385;

    public static int cd_close = 2131824386;

    public static int channel_action_details = 2131824387;

    public static int channel_action_lock = 2131824388;

    public static int channel_action_move = 2131824389;

    public static int close = 2131824390;

    public static int hidden_channels_unhide_all = 2131824391;

    public static int tv_input_setup_add_source = 2131824512;

    public static int tv_input_setup_open_provider_settings = 2131824513;

    public static int tv_input_setup_open_live_tv = 2131824514;

    public static int tv_input_setup_channels_added = 2131824515;

  }

  public static final class style {
    public static int Theme_BririRo = 2131886410;

    public static int Theme_BririRo_CastChooser = 2131886411;

    private style() {}
  }

  public static final class xml {
    public static int file_paths = 2132017152;

    public static int network_security_config = 2132017153;

    public static int searchable = 2132017154;

    public static int tv_input_service = 2132017155;

    private xml() {}
  }
}
