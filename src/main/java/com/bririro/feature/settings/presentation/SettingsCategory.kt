/*
 * Describes the settings screen's navigation as two enums. Each SettingsPage carries a title and a
 * description string resource, and each SettingsCategory carries its own title resource and the
 * ordered list of pages it opens. Categories refer to pages, and pages never refer back. Every
 * page appears in exactly one category's list. The declaration order of the categories, and of
 * each pages list, is the order that entries and ordinal report.
 */
package com.bririro.feature.settings.presentation

import androidx.annotation.StringRes
import com.bririro.feature.settings.R

/**
 * One page of settings inside a category.
 */
enum class SettingsPage(@param:StringRes val title: Int, @param:StringRes val descriptionRes: Int) {
    PROVIDERS(R.string.settings_providers, R.string.settings_page_providers_description),
    EPG_SOURCES(R.string.settings_epg_sources_title, R.string.settings_epg_sources_description),
    NETWORK(R.string.settings_page_network, R.string.settings_page_network_description),
    APP_INFO(R.string.settings_page_app_info, R.string.settings_page_app_info_description),
    GENERAL(R.string.settings_page_general, R.string.settings_page_general_description),
    CONTROLS(R.string.settings_page_controls, R.string.settings_page_controls_description),
    COMPATIBILITY(R.string.settings_page_compatibility, R.string.settings_page_compatibility_description),
    SUBTITLES(R.string.settings_page_subtitles, R.string.settings_page_subtitles_description),
    PARENTAL(R.string.settings_parental_pin, R.string.settings_privacy_description),
    LOCAL_BACKUP(R.string.settings_page_local_backup, R.string.settings_page_local_backup_description),
    DRIVE_BACKUP(R.string.settings_page_drive_backup, R.string.settings_page_drive_backup_description),
    RECORDING_STATUS(R.string.settings_page_recording_status, R.string.settings_page_recording_status_description),
    TRAKT(R.string.settings_trakt, R.string.settings_trakt_description)
}

/**
 * The categories of the settings list, in the order they are shown, each with its pages.
 */
enum class SettingsCategory(@param:StringRes val title: Int, val pages: List<SettingsPage>) {
    /**
     * A category's title may reuse a page's resource: SOURCES uses the same string as PROVIDERS,
     * GUIDE the same as EPG_SOURCES, and ACCOUNTS the same as TRAKT.
     */
    SOURCES(R.string.settings_providers, listOf(SettingsPage.PROVIDERS)),
    GENERAL(R.string.settings_page_general, listOf(SettingsPage.GENERAL)),
    GUIDE(R.string.settings_epg_sources_title, listOf(SettingsPage.EPG_SOURCES)),
    /**
     * PLAYBACK is the only category with more than one page, and its pages run subtitles,
     * controls, compatibility.
     */
    PLAYBACK(R.string.settings_playback, listOf(SettingsPage.SUBTITLES, SettingsPage.CONTROLS, SettingsPage.COMPATIBILITY)),
    PRIVACY(R.string.settings_privacy, listOf(SettingsPage.PARENTAL)),
    BACKUP(R.string.settings_page_local_backup, listOf(SettingsPage.LOCAL_BACKUP)),
    DRIVE(R.string.settings_page_drive_backup, listOf(SettingsPage.DRIVE_BACKUP)),
    RECORDINGS(R.string.settings_recording_title, listOf(SettingsPage.RECORDING_STATUS)),
    NETWORK(R.string.settings_page_network, listOf(SettingsPage.NETWORK)),
    ACCOUNTS(R.string.settings_trakt, listOf(SettingsPage.TRAKT)),
    ABOUT(R.string.settings_about, listOf(SettingsPage.APP_INFO))
}
