/*
 * Persists or clears the summary of the latest database maintenance run in the preferences being
 * edited. A non-null snapshot has each of its seventeen fields copied under its own key. Null
 * removes that same seventeen-key set, so this function leaves the summary either fully written or
 * fully absent, never partly filled. Both branches must name the same keys: a key added to only
 * one branch would either survive a clear or keep a stale value.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.MutablePreferences
import com.bririro.data.preferences.PreferencesRepository.PreferencesKeys

import com.bririro.domain.settings.DatabaseMaintenanceSnapshot

internal suspend fun MutablePreferences.setLastMaintenanceSnapshot(snapshot: DatabaseMaintenanceSnapshot?) {
    // Null means no maintenance summary should remain, so every key that the write branch below
    // sets is removed here.
    if (snapshot == null) {
        remove(PreferencesKeys.LAST_MAINTENANCE_AT)
        remove(PreferencesKeys.LAST_MAINTENANCE_DELETED_PROGRAMS)
        remove(PreferencesKeys.LAST_MAINTENANCE_DELETED_EXTERNAL_PROGRAMMES)
        remove(PreferencesKeys.LAST_MAINTENANCE_DELETED_ORPHAN_EPISODES)
        remove(PreferencesKeys.LAST_MAINTENANCE_DELETED_STALE_FAVORITES)
        remove(PreferencesKeys.LAST_MAINTENANCE_VACUUM_RAN)
        remove(PreferencesKeys.LAST_MAINTENANCE_MAIN_DB_BYTES)
        remove(PreferencesKeys.LAST_MAINTENANCE_WAL_BYTES)
        remove(PreferencesKeys.LAST_MAINTENANCE_RECLAIMABLE_BYTES)
        remove(PreferencesKeys.LAST_MAINTENANCE_CHANNEL_ROWS)
        remove(PreferencesKeys.LAST_MAINTENANCE_MOVIE_ROWS)
        remove(PreferencesKeys.LAST_MAINTENANCE_SERIES_ROWS)
        remove(PreferencesKeys.LAST_MAINTENANCE_EPISODE_ROWS)
        remove(PreferencesKeys.LAST_MAINTENANCE_PROGRAM_ROWS)
        remove(PreferencesKeys.LAST_MAINTENANCE_EPG_PROGRAMME_ROWS)
        remove(PreferencesKeys.LAST_MAINTENANCE_PLAYBACK_HISTORY_ROWS)
        remove(PreferencesKeys.LAST_MAINTENANCE_FAVORITE_ROWS)
        return
    }

    // Every field is written unconditionally, so a zero count is stored as zero rather than
    // removing its key, unlike the app update setters.
    this[PreferencesKeys.LAST_MAINTENANCE_AT] = snapshot.ranAt
    this[PreferencesKeys.LAST_MAINTENANCE_DELETED_PROGRAMS] = snapshot.deletedPrograms
    this[PreferencesKeys.LAST_MAINTENANCE_DELETED_EXTERNAL_PROGRAMMES] = snapshot.deletedExternalProgrammes
    this[PreferencesKeys.LAST_MAINTENANCE_DELETED_ORPHAN_EPISODES] = snapshot.deletedOrphanEpisodes
    this[PreferencesKeys.LAST_MAINTENANCE_DELETED_STALE_FAVORITES] = snapshot.deletedStaleFavorites
    // Written as the snapshot gives it, so a run without vacuum still overwrites an earlier true
    // value.
    this[PreferencesKeys.LAST_MAINTENANCE_VACUUM_RAN] = snapshot.vacuumRan
    this[PreferencesKeys.LAST_MAINTENANCE_MAIN_DB_BYTES] = snapshot.mainDbBytes
    this[PreferencesKeys.LAST_MAINTENANCE_WAL_BYTES] = snapshot.walBytes
    this[PreferencesKeys.LAST_MAINTENANCE_RECLAIMABLE_BYTES] = snapshot.reclaimableBytes
    this[PreferencesKeys.LAST_MAINTENANCE_CHANNEL_ROWS] = snapshot.channelRows
    this[PreferencesKeys.LAST_MAINTENANCE_MOVIE_ROWS] = snapshot.movieRows
    this[PreferencesKeys.LAST_MAINTENANCE_SERIES_ROWS] = snapshot.seriesRows
    this[PreferencesKeys.LAST_MAINTENANCE_EPISODE_ROWS] = snapshot.episodeRows
    this[PreferencesKeys.LAST_MAINTENANCE_PROGRAM_ROWS] = snapshot.programRows
    this[PreferencesKeys.LAST_MAINTENANCE_EPG_PROGRAMME_ROWS] = snapshot.epgProgrammeRows
    this[PreferencesKeys.LAST_MAINTENANCE_PLAYBACK_HISTORY_ROWS] = snapshot.playbackHistoryRows
    this[PreferencesKeys.LAST_MAINTENANCE_FAVORITE_ROWS] = snapshot.favoriteRows
}
