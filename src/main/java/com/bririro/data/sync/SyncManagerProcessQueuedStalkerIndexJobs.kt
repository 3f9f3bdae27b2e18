/*
 * Runs one step of queued Stalker catalog indexing for a provider. It first defers if playback is
 * active, then asks the continuation coordinator for the next section and indexes that section's
 * summary. A failure is stored as an index job state and returned as an error whose exception type
 * marks it as transient or permanent. On success it schedules the next section and, when the
 * catalog is idle, EPG work. Every path that reaches the end goes through alsoApplyPendingRestore.
 */
package com.bririro.data.sync

import android.util.Log
import com.bririro.data.local.entity.ProviderEntity
import com.bririro.data.remote.stalker.StalkerTrafficCoordinator
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.ProviderType
import com.bririro.domain.model.Result
import java.io.IOException
import java.util.concurrent.CancellationException

internal suspend fun SyncManager.processQueuedStalkerIndexJobs(
    providerId: Long,
    force: Boolean,
    section: ContentType?,
    maxCategoriesPerSection: Int?,
    onProgress: (String) -> Unit
): Result<Unit> {
    // Active playback on this provider defers catalog work by a fixed two seconds.
    val playbackPriorityDelayMillis = if (StalkerTrafficCoordinator.isPlaybackActive(providerId)) 2_000L else 0L
    if (playbackPriorityDelayMillis > 0L) {
        Log.i(
            "SyncManager",
            "Deferring Stalker catalog work for provider $providerId because playback is active."
        )
        // The delay is rounded up to whole seconds, with a minimum of one: 2000 ms gives (2000 +
        // 999) / 1000 = 2. The deferred run still returns success.
        scheduleStalkerIndexSync(
            providerId = providerId,
            sectionName = section?.name,
            forceRefresh = force,
            initialDelayOverrideSeconds = ((playbackPriorityDelayMillis + 999L) / 1_000L).coerceAtLeast(1L)
        )
        return Result.success(Unit)
    }
    val providerEntity: ProviderEntity = providerDao.getById(providerId)
        ?: return Result.error("Provider $providerId not found")
    // Providers of any other type finish as success without doing any indexing work.
    if (providerEntity.type != ProviderType.STALKER_PORTAL) {
        return Result.success(Unit)
    }

    val provider = loadCompatibilityProvider(providerId)
        ?: return Result.error("Provider $providerId has no typed configuration")
    val stalkerProvider = createStalkerSyncProvider(provider)
    val continuationCoordinator = stalkerIndexContinuationCoordinator
    val selection = continuationCoordinator.chooseNextSection(
        provider,
        stalkerProvider,
        section,
        force,
        System.currentTimeMillis()
    )
    // A null content type means no section was chosen. A positive retry delay schedules a run with
    // no section and no forced refresh. Otherwise only idle-catalog EPG scheduling is tried.
    val contentType = selection.contentType
        ?: run {
            Log.i("SyncManager", "Stalker catalog worker skipped provider $providerId: ${selection.reason}")
            if (selection.retryDelaySeconds > 0L) {
                scheduleStalkerIndexSync(
                    providerId = providerId,
                    sectionName = null,
                    forceRefresh = false,
                    initialDelayOverrideSeconds = selection.retryDelaySeconds,
                    recordTrace = true
                )
            } else {
                stalkerIndexContinuationCoordinator.scheduleEpgIfCatalogIdle(provider)
            }
            return Result.success(Unit)
        }
    Log.i("SyncManager", "Stalker catalog worker selected ${contentType.name} for provider $providerId: ${selection.reason}")
    val errors = mutableListOf<String>()
    val throwables = mutableListOf<Throwable>()
    var hasTransientFailure = false
    // With no limit given, 32 is used. A given limit below one is raised to one, so 0 becomes 1.
    val categoryLimit = maxCategoriesPerSection?.coerceAtLeast(1) ?: 32

    try {
        stalkerIncrementalIndexExecutor.processSummary(
            provider = provider,
            stalkerProvider = stalkerProvider,
            contentType = contentType,
            highYieldBudget = categoryLimit,
            onProgress = onProgress
        )
    } catch (failure: Throwable) {
        // Cancellation is rethrown before any job state is written, so a cancelled run is not
        // stored as an indexing failure.
        if (failure is CancellationException) {
            throw failure
        }
        val now = System.currentTimeMillis()
        val failureState = StalkerIndexRecoveryPolicy.failureState(
            error = failure,
            isTransientSyncFailure = ::isTransientSyncFailure
        )
        // The failed section's job row records the classified state, the attempt time and the
        // sanitized message.
        upsertXtreamIndexJob(
            providerId = providerId,
            section = contentType.name,
            state = failureState,
            now = now,
            lastAttemptAt = now,
            lastError = sanitizeThrowableMessage(failure)
        )
        errors += "${contentType.name.lowercase().replaceFirstChar { it.titlecase() }} indexing failed: ${sanitizeThrowableMessage(failure)}"
        throwables += failure
        // Any failure state other than FAILED_PERMANENT counts as transient.
        hasTransientFailure = hasTransientFailure || failureState != "FAILED_PERMANENT"
    }

    val result = if (errors.isNotEmpty()) {
        val combined = errors.joinToString("; ")
        val cause = throwables.firstOrNull()
        // The result message is the first error. The exception carries all errors joined with "; "
        // and the first throwable as its cause. IOException marks transient failures and
        // IllegalStateException marks permanent ones.
        if (hasTransientFailure) {
            Result.error(errors.first(), IOException(combined, cause))
        } else {
            Result.error(errors.first(), IllegalStateException(combined, cause))
        }
    } else {
        continuationCoordinator.scheduleNextSection(provider = provider, stalkerProvider = stalkerProvider)
        stalkerIndexContinuationCoordinator.scheduleEpgIfCatalogIdle(provider)
        Result.success(Unit)
    }

    return alsoApplyPendingRestore(result, providerId)
}
