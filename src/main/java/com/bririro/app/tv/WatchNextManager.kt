package com.bririro.app.tv

import android.content.ContentValues
import android.content.Context
import android.media.tv.TvContract
import android.util.Log
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.PlaybackHistory
import com.bririro.domain.model.PlaybackWatchedStatus
import com.bririro.domain.repository.PlaybackHistoryRepository
import com.bririro.domain.repository.ProviderRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/**
 * The launcher's Watch Next row: the active provider's movies and episodes that were started and
 * not finished, most recent first. Each refresh replaces the app's rows; in incognito mode, or
 * without an active provider, the row is emptied.
 */
@Singleton
class WatchNextManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val providerRepository: ProviderRepository,
    private val playbackHistoryRepository: PlaybackHistoryRepository
) {
    suspend fun refreshWatchNext() = withContext(Dispatchers.IO) {
        if (!context.hasTvLauncherSurfaces()) return@withContext
        val provider = providerRepository.getActiveProvider().first()
        val entries = if (provider == null || playbackHistoryRepository.isIncognitoModeEnabled()) {
            emptyList()
        } else {
            playbackHistoryRepository.getRecentlyWatchedByProvider(provider.id, HISTORY_LIMIT).first()
                .filter { it.isUnfinishedVod() }
                .take(MAX_ENTRIES)
        }
        try {
            val resolver = context.contentResolver
            // The TV provider deletes only the calling app's rows.
            resolver.delete(TvContract.WatchNextPrograms.CONTENT_URI, null, null)
            entries.forEach { resolver.insert(TvContract.WatchNextPrograms.CONTENT_URI, it.toWatchNextValues()) }
        } catch (error: RuntimeException) {
            // The provider refuses apps it does not trust (SecurityException) or rows it rejects.
            Log.w(TAG, "Watch Next refresh failed", error)
        }
    }

    private fun PlaybackHistory.isUnfinishedVod(): Boolean =
        (contentType == ContentType.MOVIE || contentType == ContentType.SERIES_EPISODE || contentType == ContentType.VOD) &&
            watchedStatus == PlaybackWatchedStatus.IN_PROGRESS &&
            resumePositionMs > 0 &&
            totalDurationMs > resumePositionMs

    private fun PlaybackHistory.toWatchNextValues(): ContentValues = ContentValues().apply {
        put(
            TvContract.WatchNextPrograms.COLUMN_TYPE,
            if (contentType == ContentType.SERIES_EPISODE) {
                TvContract.WatchNextPrograms.TYPE_TV_EPISODE
            } else {
                TvContract.WatchNextPrograms.TYPE_MOVIE
            }
        )
        put(TvContract.WatchNextPrograms.COLUMN_WATCH_NEXT_TYPE, TvContract.WatchNextPrograms.WATCH_NEXT_TYPE_CONTINUE)
        put(TvContract.WatchNextPrograms.COLUMN_TITLE, title)
        seasonNumber?.let { put(TvContract.WatchNextPrograms.COLUMN_SEASON_DISPLAY_NUMBER, it.toString()) }
        episodeNumber?.let { put(TvContract.WatchNextPrograms.COLUMN_EPISODE_DISPLAY_NUMBER, it.toString()) }
        put(TvContract.WatchNextPrograms.COLUMN_LAST_PLAYBACK_POSITION_MILLIS, resumePositionMs.toInt())
        put(TvContract.WatchNextPrograms.COLUMN_DURATION_MILLIS, totalDurationMs.toInt())
        put(TvContract.WatchNextPrograms.COLUMN_LAST_ENGAGEMENT_TIME_UTC_MILLIS, lastWatchedAt)
        put(TvContract.WatchNextPrograms.COLUMN_INTERNAL_PROVIDER_ID, "$providerId:${contentType.name}:$contentId")
        put(
            TvContract.WatchNextPrograms.COLUMN_INTENT_URI,
            playerLink(streamUrl, title, contentId, providerId, contentType).toString()
        )
    }

    private companion object {
        const val TAG = "WatchNext"
        const val HISTORY_LIMIT = 50
        const val MAX_ENTRIES = 20
    }
}
