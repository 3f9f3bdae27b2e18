/*
 * Rebuilds a provider's Xtream movie and series index in a fixed order: stale-marking first, then
 * one sync client built from current preferences, then a shell sync and worker scheduling per
 * section. A failed shell sync does not stop the rebuild; it adds a warning and records the
 * failure on that section's index job.
 */
package com.bririro.data.sync

import android.util.Log
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.LegacyProvider
import kotlinx.coroutines.flow.first

/**
 * Marks the existing VOD/series index rows stale, queues the movie and series category shells
 * and schedules the background index workers for both.
 */
internal suspend fun SyncManager.rebuildXtreamIndexSteps(
    providerId: Long,
    onProgress: (String) -> Unit,
    provider: LegacyProvider,
    now: Long,
    warnings: MutableList<String>
) {
    progress(providerId, onProgress, "Marking existing index rows stale...")
    // This runs before the shell syncs, so rows those syncs write are not themselves marked stale.
    val markedRows = xtreamContentIndexDao.markVodAndSeriesRowsStaleForRebuild(providerId)
    Log.i("SyncManager", "Marked $markedRows Xtream VOD/series index rows STALE_REMOTE for provider $providerId rebuild.")
    // Both flags are read once through first(), so a single snapshot configures the client used
    // for both sections.
    val effectiveTextClassificationFix = preferencesRepository.useXtreamTextClassification.first()
    val base64TextCompatibility = preferencesRepository.xtreamBase64TextCompatibility.first()
    val api = createXtreamSyncProvider(
        provider,
        effectiveTextClassificationFix,
        base64TextCompatibility
    )
    xtreamCatalogSectionExecutor
        .syncCategoryShell(provider, api, ContentType.MOVIE, "Movies", now, onProgress)
        .onFailure {
            warnings.add("Movies index rebuild could not be queued.")
            // The failure is stored with a retry time of now and a sanitized message, and the
            // recovery policy picks the state from the throwable.
            upsertXtreamIndexJob(
                providerId = providerId,
                section = ContentType.MOVIE.name,
                state = XtreamIndexRecoveryPolicy.failureState(it),
                now = now,
                nextScheduledAt = now,
                lastError = sanitizeThrowableMessage(it)
            )
        }
    // The worker is scheduled whether or not the shell sync succeeded.
    scheduleXtreamIndexSync(providerId, ContentType.MOVIE, true)
    xtreamCatalogSectionExecutor
        .syncCategoryShell(provider, api, ContentType.SERIES, "Series", now, onProgress)
        .onFailure {
            warnings.add("Series index rebuild could not be queued.")
            upsertXtreamIndexJob(
                providerId = providerId,
                section = ContentType.SERIES.name,
                state = XtreamIndexRecoveryPolicy.failureState(it),
                now = now,
                nextScheduledAt = now,
                lastError = sanitizeThrowableMessage(it)
            )
        }
    scheduleXtreamIndexSync(providerId, ContentType.SERIES, true)
    syncStatusPublicationCoordinator.markMovieIndexRebuildAttempt(providerId, now)
}
