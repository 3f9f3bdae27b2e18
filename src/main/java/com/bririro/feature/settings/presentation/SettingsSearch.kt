/*
 * Lets the user search the settings screen by words and records where the search was opened from.
 * A fixed private catalog maps each setting's id to a label resource, a category and a page.
 * searchSettings resolves the labels through the caller's resolve function and keeps the entries
 * whose label and page title together hold every query word. openSettingsSearch and
 * returnToSearchResults only write to the Compose state holders they are given, so the caller owns
 * that state and reads it back when the search closes or a result is chosen.
 */
package com.bririro.feature.settings.presentation

import androidx.annotation.StringRes
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.bririro.feature.settings.R

/**
 * One setting as the settings search lists it, its label already resolved.
 */
internal data class ResolvedSettingsCatalogEntry(
    val id: String,
    val label: String,
    val category: SettingsCategory,
    val page: SettingsPage?,
    val enabled: Boolean = true,
    val disabledExplanation: String? = null
)

/**
 * A catalog row before resolution: label is a string resource id, and page is never null here,
 * unlike in ResolvedSettingsCatalogEntry.
 */
private data class SettingsCatalogEntry(
    val id: String,
    @param:StringRes val label: Int,
    val category: SettingsCategory,
    val page: SettingsPage
)

/**
 * Search results keep this list's order because searchSettings only maps and filters it. Don't
 * derive a category from an id prefix: "sources.epg_add" sits under GUIDE and
 * "playback.speed_test" under NETWORK.
 */
private val SETTINGS_CATALOG = listOf(
    SettingsCatalogEntry("sources.add", R.string.settings_add_provider, SettingsCategory.SOURCES, SettingsPage.PROVIDERS),
    SettingsCatalogEntry("sources.active_provider", R.string.settings_set_active, SettingsCategory.SOURCES, SettingsPage.PROVIDERS),
    SettingsCatalogEntry("sources.sync", R.string.settings_sync_btn, SettingsCategory.SOURCES, SettingsPage.PROVIDERS),
    SettingsCatalogEntry("sources.category_controls", R.string.settings_provider_category_controls_action, SettingsCategory.SOURCES, SettingsPage.PROVIDERS),
    SettingsCatalogEntry("general.top_navigation", R.string.settings_top_navigation, SettingsCategory.GENERAL, SettingsPage.GENERAL),
    SettingsCatalogEntry("general.landing", R.string.settings_default_landing_screen, SettingsCategory.GENERAL, SettingsPage.GENERAL),
    SettingsCatalogEntry("playback.live_clock", R.string.settings_live_clock, SettingsCategory.PLAYBACK, SettingsPage.CONTROLS),
    SettingsCatalogEntry("playback.media_session", R.string.settings_media_session, SettingsCategory.PLAYBACK, SettingsPage.CONTROLS),
    SettingsCatalogEntry("playback.zap_auto_revert", R.string.settings_zap_auto_revert, SettingsCategory.PLAYBACK, SettingsPage.CONTROLS),
    SettingsCatalogEntry("playback.fast_retry", R.string.settings_fast_retry_on_transient_failures, SettingsCategory.PLAYBACK, SettingsPage.CONTROLS),
    SettingsCatalogEntry("playback.confirm_close", R.string.settings_confirm_close_playback, SettingsCategory.PLAYBACK, SettingsPage.CONTROLS),
    SettingsCatalogEntry("playback.auto_play_next", R.string.settings_auto_play_next_episode, SettingsCategory.PLAYBACK, SettingsPage.CONTROLS),
    SettingsCatalogEntry("playback.prevent_standby", R.string.settings_prevent_standby, SettingsCategory.PLAYBACK, SettingsPage.CONTROLS),
    SettingsCatalogEntry("playback.timeshift", R.string.settings_live_timeshift, SettingsCategory.PLAYBACK, SettingsPage.CONTROLS),
    SettingsCatalogEntry("playback.incognito", R.string.settings_incognito_mode, SettingsCategory.PLAYBACK, SettingsPage.CONTROLS),
    SettingsCatalogEntry("playback.subtitle_size", R.string.settings_subtitle_size, SettingsCategory.PLAYBACK, SettingsPage.SUBTITLES),
    SettingsCatalogEntry("playback.compatibility_memory", R.string.settings_ffmpeg_compatibility_memory, SettingsCategory.PLAYBACK, SettingsPage.COMPATIBILITY),
    SettingsCatalogEntry("playback.compatibility_clear", R.string.settings_ffmpeg_compatibility_clear, SettingsCategory.PLAYBACK, SettingsPage.COMPATIBILITY),
    SettingsCatalogEntry("privacy.parental_pin", R.string.settings_parental_pin, SettingsCategory.PRIVACY, SettingsPage.PARENTAL),
    SettingsCatalogEntry("backup.export", R.string.settings_backup_data, SettingsCategory.BACKUP, SettingsPage.LOCAL_BACKUP),
    SettingsCatalogEntry("backup.restore", R.string.settings_restore_data, SettingsCategory.BACKUP, SettingsPage.LOCAL_BACKUP),
    SettingsCatalogEntry("accounts.trakt", R.string.settings_trakt, SettingsCategory.ACCOUNTS, SettingsPage.TRAKT),
    SettingsCatalogEntry("sources.epg_add", R.string.settings_epg_add_source, SettingsCategory.GUIDE, SettingsPage.EPG_SOURCES),
    SettingsCatalogEntry("sources.epg_assignments", R.string.settings_epg_assignments_title, SettingsCategory.GUIDE, SettingsPage.EPG_SOURCES),
    SettingsCatalogEntry("playback.speed_test", R.string.settings_speed_test_title, SettingsCategory.NETWORK, SettingsPage.NETWORK),
    SettingsCatalogEntry("about.updates", R.string.settings_updates_title, SettingsCategory.ABOUT, SettingsPage.APP_INFO),
    SettingsCatalogEntry("about.crash_reports", R.string.settings_crash_reports_title, SettingsCategory.ABOUT, SettingsPage.APP_INFO)
)

/**
 * The settings whose label or page contains every word of the query, case ignored; a blank query
 * finds nothing.
 */
internal fun searchSettings(query: String, resolve: (Int) -> String): List<ResolvedSettingsCatalogEntry> {
    // The query is trimmed, lowercased and split on runs of whitespace, so "  Subtitle   SIZE "
    // gives ["subtitle", "size"]. The filter drops the empty pieces that a whitespace-only query
    // leaves.
    val words = query.trim().lowercase().split(Regex("\\s+")).filter { it.isNotEmpty() }
    if (words.isEmpty()) return emptyList()
    // Every catalog label is resolved on each call, before any filtering. The resolved entries
    // keep the defaults: enabled is true and there is no disabled explanation.
    return SETTINGS_CATALOG.map { entry ->
        ResolvedSettingsCatalogEntry(entry.id, resolve(entry.label), entry.category, entry.page)
    }.filter { entry ->
        val text = (entry.label + " " + resolve(entry.page!!.title)).lowercase()
        // This is a plain substring test on the label and the page title joined by a space, with
        // no word boundaries, so "sub" would match a label reading "Subtitle size". A word holds
        // no whitespace, so it can't match across the join. The page title is resolved here. The
        // page!! holds because every entry comes from the catalog, whose page is never null.
        words.all { it in text }
    }
}

/**
 * Opens the search over whatever the screen shows: remembers where it was opened from (the
 * current page's category and name, the compact pane) so that closing the search returns there,
 * closes the recording browser and starts without a result to return to.
 */
internal fun openSettingsSearch(
    dialogState: SettingsScreenDialogState,
    searchOriginCategoryId: MutableIntState,
    currentSettingsPage: MutableState<SettingsPage>,
    searchOriginPageName: MutableState<String?>,
    compactPane: MutableState<SettingsCompactPane>,
    searchOriginCompactPane: MutableState<SettingsCompactPane?>,
    searchButtonPlaced: MutableState<Boolean>,
    returnFocusToSearch: MutableState<Boolean>,
    searchReturnResultId: MutableState<String?>,
    searchVisible: MutableState<Boolean>,
) {
    // The recording browser dialog is closed every time the search opens.
    dialogState.showRecordingBrowserDialog = false
    // Stores the ordinal of the first category, in declaration order, whose pages contain the
    // current page. If no category does, first throws NoSuchElementException and no later line
    // runs. Reordering SettingsCategory changes what a stored ordinal means.
    searchOriginCategoryId.intValue = SettingsCategory.entries.first { currentSettingsPage.value in it.pages }.ordinal
    // The page is kept by its enum name, not as the value itself.
    searchOriginPageName.value = currentSettingsPage.value.name
    searchOriginCompactPane.value = compactPane.value
    // These two flags and the return-result id are reset on every open, so nothing from an earlier
    // search carries over.
    searchButtonPlaced.value = false
    returnFocusToSearch.value = false
    searchReturnResultId.value = null
    searchVisible.value = true
}

/**
 * Leaves the result that the search opened and shows the results again; the result list brings
 * focus back to the result that was chosen.
 */
internal fun returnToSearchResults(
    requestedDestination: MutableState<SettingsSearchTarget?>,
    searchVisible: MutableState<Boolean>,
) {
    // Clearing the requested destination drops the result the search opened. The same visibility
    // flag that openSettingsSearch sets then shows the search again, and the stored origin is left
    // as it was.
    requestedDestination.value = null
    searchVisible.value = true
}
