package com.bririro.data.sync

import com.bririro.data.local.entity.CategoryEntity
import com.bririro.data.remote.stalker.StalkerProvider
import com.bririro.domain.model.Channel
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.repository.ProviderSnapshotRepository
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.first
import java.util.concurrent.atomic.AtomicLong

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

private const val STALKER_EXECUTOR_TAG = "StalkerCatalogSync"
private const val STALKER_MAX_PARALLEL_CATEGORY_FETCHES = 2
private const val FALLBACK_STAGE_BATCH_SIZE = 500
private const val STALKER_BOOTSTRAP_LIVE_CHANNEL_CAP = 200
private const val LIVE_CATEGORY_SEQUENTIAL_MODE_WARNING =
    "Live category sync downgraded to sequential mode after provider stress signals."
private const val STALKER_BULK_LIVE_STALL_TIMEOUT_MILLIS = 30_000L
private const val STALKER_BULK_LIVE_STALL_CHECK_INTERVAL_MILLIS = 1_000L
private const val STALKER_BULK_LIVE_UNSUPPORTED_TTL_MILLIS = 6L * 60L * 60L * 1_000L

/**
 * Runs [block] and cancels it once it stops reporting progress for too long.
 * Returns null when the block was cancelled by the stall watchdog.
 */
private suspend fun <T> CoroutineScope.withBulkLiveStallTimeout(
    block: suspend (AtomicLong) -> T
): T? = coroutineScope {
    // The block must write the current time here whenever it makes progress. Starting at now gives
    // a full timeout before the first report.
    val progressAtMillis = AtomicLong(System.currentTimeMillis())
    val operation = async { block(progressAtMillis) }
    val watchdog = launch {
        while (isActive) {
            delay(STALKER_BULK_LIVE_STALL_CHECK_INTERVAL_MILLIS)
            val idleForMillis = System.currentTimeMillis() - progressAtMillis.get()
            if (idleForMillis >= STALKER_BULK_LIVE_STALL_TIMEOUT_MILLIS) {
                operation.cancel()
                break
            }
        }
    }
    try {
        operation.await()
    } catch (cancelled: CancellationException) {
        // If this scope is still active, the watchdog caused the cancellation, so return null.
        // Otherwise the cancellation came from outside and must propagate.
        if (!isActive) {
            throw cancelled
        }
        null
    } finally {
        // Cancelling the watchdog lets coroutineScope return, since its loop would otherwise keep
        // the scope waiting.
        watchdog.cancel()
        operation.cancel()
    }
}

/**
 * The Stalker catalog sync of one run: its live channels streamed from the portal and staged under
 * the run's session.
 */
internal class StalkerCatalogSyncExecutor(
    private val manager: SyncManager,
    val providerSnapshotRepository: ProviderSnapshotRepository?,
    val sessionId: Long
) {
    fun progress(providerId: Long, onProgress: (String) -> Unit, message: String) = manager.progress(providerId, onProgress, message)

    internal suspend fun stage(providerId: Long, sessionId: Long, channels: List<Channel>) =
        manager.catalogStore.stageChannels(providerId, sessionId, channels.map { it.toSyncEntity() })

    internal suspend fun clearVodCatalog(providerId: Long) {
        val emptySession = System.currentTimeMillis()
        manager.catalogStore.applyMovies(providerId, emptySession)
        manager.catalogStore.applySeries(providerId, emptySession)
    }
}

/**
 * Stages the batch's channels not seen yet in this run and empties the batch.
 */
internal suspend fun flushBatch(
    batch: ArrayList<Channel>,
    executor: StalkerCatalogSyncExecutor,
    provider: LegacyProvider,
    seenStreamIds: HashSet<Long>,
    fallbackCollector: FallbackCategoryCollector,
    stagedSessionId: Ref.ObjectRef<Long?>,
    acceptedCount: Ref.IntRef
) {
    if (batch.isEmpty()) return
    val sessionId = stagedSessionId.element ?: executor.sessionId.also { stagedSessionId.element = it }
    val fresh = batch.filter { seenStreamIds.add(it.streamId) }
    batch.clear()
    fresh.forEach { fallbackCollector.record(it.categoryId, it.categoryName, it.isAdult) }
    executor.stage(provider.id, sessionId, fresh)
    acceptedCount.element += fresh.size
}

/**
 * A changed catalog layout leaves the VOD rows of the old layout behind: they are cleared so the
 * next pass stores them as the new layout files them.
 */
internal suspend fun clearIncompatibleVodCatalog(
    catalogLayoutChanged: Boolean,
    executor: StalkerCatalogSyncExecutor,
    provider: LegacyProvider
) {
    if (catalogLayoutChanged) executor.clearVodCatalog(provider.id)
}

/**
 * The portal's live section: categories, then every channel streamed and staged in batches, less
 * the categories the user hid (unless a pending restore needs them); then applied.
 */
internal suspend fun SyncManager.syncStalkerLiveSection(
    provider: LegacyProvider,
    api: StalkerProvider,
    sessionId: Long,
    onProgress: (String) -> Unit
): Int {
    val executor = StalkerCatalogSyncExecutor(this, null, sessionId)
    progress(provider.id, onProgress, "Loading live categories...")
    val categories = api.getLiveCategories().getOrThrow("live categories").mapIndexed { index, category ->
        CategoryEntity(
            categoryId = category.id, name = category.name, type = ContentType.LIVE, providerId = provider.id,
            providerOrder = index, isAdult = category.isAdult
        )
    }
    progress(provider.id, onProgress, "Loading live channels...")
    val acceptedCount = Ref.IntRef()
    val batch = ArrayList<Channel>()
    val seenStreamIds = HashSet<Long>()
    val fallbackCollector = FallbackCategoryCollector(provider.id, ContentType.LIVE)
    val stagedSessionId = Ref.ObjectRef<Long?>()
    executor.streamLiveChannels(
        markBulkProgress = {},
        api = api,
        maxChannels = null,
        hiddenLiveCategoryIds = preferencesRepository.getHiddenCategoryIds(provider.id, ContentType.LIVE).first(),
        requiredHiddenLiveCategoryIds = pendingBackupRestoreCoordinator?.requiredHiddenCategoryIds(provider.id, ContentType.LIVE) ?: emptySet(),
        bulkRowsWithResolvedCategories = Ref.IntRef(),
        acceptedCount = acceptedCount,
        batch = batch,
        provider = provider,
        onProgress = onProgress,
        seenStreamIds = seenStreamIds,
        fallbackCollector = fallbackCollector,
        stagedSessionId = stagedSessionId
    ).getOrThrow("live channels")
    // The last batch, under 500 rows, is left to the caller.
    flushBatch(batch, executor, provider, seenStreamIds, fallbackCollector, stagedSessionId, acceptedCount)
    val known = categories.map { it.categoryId }.toSet()
    ApplyStagedLiveCatalogStep(categories + fallbackCollector.entities().filter { it.categoryId !in known }, catalogStore, provider.id, sessionId) {}()
    return acceptedCount.element
}
