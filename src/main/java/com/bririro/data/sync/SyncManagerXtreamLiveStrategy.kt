/*
 * Syncs the live section of an Xtream provider. Categories are fetched and numbered in panel
 * order, then the full stream list is fetched once, buffered, mapped and staged in batches under
 * one session id. After that, the categories and any categories found only on rows are applied.
 * Rows are de-duplicated across batches through one shared set of stream ids, and the mapping
 * time, staging time, flush count and accepted count are summed into Ref holders that the caller
 * logs. A category-parallel path stages through a mutex because that set and those counters have
 * no other guard.
 */
package com.bririro.data.sync

import android.util.Log
import com.bririro.data.local.entity.CategoryEntity
import com.bririro.data.remote.dto.XtreamStream
import com.bririro.data.remote.xtream.XtreamApiService
import com.bririro.data.remote.xtream.XtreamProvider
import com.bririro.data.remote.xtream.XtreamUrlFactory
import com.bririro.data.util.AdultContentClassifier
import com.bririro.domain.model.Channel
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.LegacyProvider
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

private const val XTREAM_LIVE_STRATEGY_TAG = "SyncManager"

/**
 * How many raw rows the sync maps and stages at a time.
 */
internal data class CatalogSyncRuntimeProfile(val stageBatchSize: Int)

/**
 * The live section of an Xtream sync: the categories, then the whole stream list read once and
 * staged in batches under the sync's session.
 */
internal class SyncManagerXtreamLiveStrategy(
    val xtreamSupport: SyncManagerXtreamSupport,
    val xtreamCatalogApiService: XtreamApiService,
    val catalogStore: SyncCatalogStore,
    val sessionId: Long
) {
    /**
     * Maps a batch of raw rows and stages the channels not seen yet in this sync.
     */
    suspend fun flushRawBatch(
        rawBatch: ArrayList<XtreamStream>,
        mappingElapsedMs: Ref.LongRef,
        stagingElapsedMs: Ref.LongRef,
        stagedSessionId: Ref.ObjectRef<Long?>,
        acceptedCount: Ref.IntRef,
        flushCount: Ref.IntRef,
        provider: LegacyProvider,
        mapRawBatch: suspend (List<XtreamStream>) -> List<Channel>,
        seenStreamIds: HashSet<Long>,
        fallbackCollector: FallbackCategoryCollector,
    ) {
        // An empty batch is neither mapped nor staged and doesn't count as a flush, so the final
        // flush after streaming does nothing when the last row exactly filled a batch.
        if (rawBatch.isEmpty()) return
        val mappingStartedAt = System.currentTimeMillis()
        // Mapping gets a copy because the shared buffer is cleared on the next line and refilled
        // by later rows.
        val channels = mapRawBatch(rawBatch.toList())
        rawBatch.clear()
        mappingElapsedMs.element += System.currentTimeMillis() - mappingStartedAt
        val stagingStartedAt = System.currentTimeMillis()
        stageLiveChannels(this, provider, channels, seenStreamIds, fallbackCollector, stagedSessionId, acceptedCount)
        stagingElapsedMs.element += System.currentTimeMillis() - stagingStartedAt
        flushCount.element++
    }
}

/**
 * Stages the mapped channels whose stream ids this sync hasn't seen yet, records their categories
 * as fallbacks and adds their number to the accepted count.
 */
internal suspend fun stageLiveChannels(
    strategy: SyncManagerXtreamLiveStrategy,
    provider: LegacyProvider,
    channels: List<Channel>,
    seenStreamIds: HashSet<Long>,
    fallbackCollector: FallbackCategoryCollector,
    stagedSessionId: Ref.ObjectRef<Long?>,
    acceptedCount: Ref.IntRef,
) {
    // The first stage takes the session id from the strategy and stores it, and later stages reuse
    // the stored value, so every batch lands in the same session.
    val sessionId = stagedSessionId.element ?: strategy.sessionId.also { stagedSessionId.element = it }
    // HashSet.add returns false for an id that is already present, so only the first channel with
    // a given stream id is kept, across batches as well. Ids are added before staging runs.
    val fresh = channels.filter { seenStreamIds.add(it.streamId) }
    // Only new channels feed the fallback categories, so a duplicate row can't bring in a
    // category.
    fresh.forEach { fallbackCollector.record(it.categoryId, it.categoryName, it.isAdult) }
    strategy.catalogStore.stageChannels(provider.id, sessionId, fresh.map { it.toSyncEntity() })
    acceptedCount.element += fresh.size
}

/**
 * Adds one streamed row to the batch and flushes the batch once it reaches the profile's size.
 */
internal suspend fun ArrayList<XtreamStream>.liveFullStreamingItemBatch(
    item: XtreamStream,
    streamedRawCount: Ref.IntRef,
    runtimeProfile: CatalogSyncRuntimeProfile,
    mappingElapsedMs: Ref.LongRef,
    stagingElapsedMs: Ref.LongRef,
    stagedSessionId: Ref.ObjectRef<Long?>,
    acceptedCount: Ref.IntRef,
    flushCount: Ref.IntRef,
    strategy: SyncManagerXtreamLiveStrategy,
    provider: LegacyProvider,
    mapRawBatch: suspend (List<XtreamStream>) -> List<Channel>,
    seenStreamIds: HashSet<Long>,
    fallbackCollector: FallbackCategoryCollector,
) {
    // Each row is counted as soon as it is buffered, so this count includes rows that are later
    // dropped as duplicates.
    add(item)
    streamedRawCount.element++
    if (size >= runtimeProfile.stageBatchSize) {
        // The check uses >=, so a batch size of zero or less flushes after every row.
        strategy.flushRawBatch(
            this, mappingElapsedMs, stagingElapsedMs, stagedSessionId, acceptedCount, flushCount, provider,
            mapRawBatch, seenStreamIds, fallbackCollector
        )
    }
}

/**
 * Does the same steps as flushRawBatch, but for untyped rows, with the mapper taking the provider
 * and the strategy passed in explicitly.
 */
internal suspend fun loadXtreamLiveFullStreamingFlushRawBatch(
    rawBatch: ArrayList<Any?>,
    mappingElapsedMs: Ref.LongRef,
    stagingElapsedMs: Ref.LongRef,
    stagedSessionId: Ref.ObjectRef<Long?>,
    acceptedCount: Ref.IntRef,
    flushCount: Ref.IntRef,
    strategy: SyncManagerXtreamLiveStrategy,
    provider: LegacyProvider,
    mapRawBatch: Function2<List<Any?>, LegacyProvider, List<Channel>>,
    seenStreamIds: HashSet<Long>,
    fallbackCollector: FallbackCategoryCollector,
) {
    if (rawBatch.isEmpty()) return
    val mappingStartedAt = System.currentTimeMillis()
    val channels = mapRawBatch(rawBatch.toList(), provider)
    rawBatch.clear()
    mappingElapsedMs.element += System.currentTimeMillis() - mappingStartedAt
    val stagingStartedAt = System.currentTimeMillis()
    stageLiveChannels(strategy, provider, channels, seenStreamIds, fallbackCollector, stagedSessionId, acceptedCount)
    stagingElapsedMs.element += System.currentTimeMillis() - stagingStartedAt
    flushCount.element++
}

/**
 * Stages one category's mapped channels; categories load in parallel, so staging takes turns.
 */
internal suspend fun loadXtreamLiveByCategoryStageMappedBatch(
    stageMutex: Mutex,
    strategy: SyncManagerXtreamLiveStrategy,
    provider: LegacyProvider,
    seenStreamIds: HashSet<Long>,
    fallbackCollector: FallbackCategoryCollector,
    stagedSessionId: Ref.ObjectRef<Long?>,
    stagedAcceptedCount: Ref.IntRef,
    list: List<Channel>,
) = stageMutex.withLock {
    // The lock guards the shared id set and the Ref counters, which are not safe for concurrent
    // use.
    stageLiveChannels(strategy, provider, list, seenStreamIds, fallbackCollector, stagedSessionId, stagedAcceptedCount)
}

/**
 * The live section of an Xtream provider through the strategy: categories (lightweight), the whole
 * stream list (heavy) staged in batches, then applied; categories the list names but the category
 * list lacks come from the rows.
 */
internal suspend fun SyncManager.syncXtreamLiveSection(
    provider: LegacyProvider,
    api: XtreamProvider,
    sessionId: Long,
    onProgress: (String) -> Unit
): Int {
    // The strategy carries this sync's session id, and stageLiveChannels copies it into the
    // staged-session holder on first use.
    val strategy = SyncManagerXtreamLiveStrategy(xtreamSupport, xtreamApiService, catalogStore, sessionId)
    progress(provider.id, onProgress, "Loading live categories...")
    // Category ids that don't parse as numbers become 0, and providerOrder keeps the panel's
    // listing order, starting at 0.
    val categories = strategy.liveCategoriesAttempt(provider).mapIndexed { index, category ->
        CategoryEntity(
            categoryId = category.categoryId.toLongOrNull() ?: 0L, name = category.categoryName, type = ContentType.LIVE,
            providerId = provider.id, providerOrder = index, isAdult = AdultContentClassifier.isAdultCategoryName(category.categoryName)
        )
    }
    progress(provider.id, onProgress, "Loading live channels...")
    val accepted = Ref.IntRef()
    val mappingElapsedMs = Ref.LongRef()
    val stagingElapsedMs = Ref.LongRef()
    val flushCount = Ref.IntRef()
    val fallbackCollector = FallbackCategoryCollector(provider.id, ContentType.LIVE)
    val url = XtreamUrlFactory.buildPlayerApiUrl(provider.serverUrl, provider.username, provider.password, "get_live_streams")
    // streamItems fetches the whole list in one call, hands each row to the batcher and returns
    // the list size as the streamed count.
    val streamed = strategy.liveFullStreamingAttempt(
        streamItems = { onItem -> xtreamApiService.getLiveStreams(url).onEach { onItem(it) }.size },
        rawBatch = ArrayList(),
        streamedRawCount = Ref.IntRef(),
        runtimeProfile = CatalogSyncRuntimeProfile(LIVE_STAGE_BATCH_SIZE),
        mappingElapsedMs = mappingElapsedMs,
        stagingElapsedMs = stagingElapsedMs,
        stagedSessionId = Ref.ObjectRef(),
        acceptedCount = accepted,
        flushCount = flushCount,
        provider = provider,
        mapRawBatch = { batch -> api.mapLiveStreamsSequence(batch.asSequence()).toList() },
        seenStreamIds = HashSet(),
        fallbackCollector = fallbackCollector,
    )
    Log.i(
        XTREAM_LIVE_STRATEGY_TAG,
        "provider ${provider.id}: $streamed live rows, ${accepted.element} staged in ${flushCount.element} batches " +
            "(mapping ${mappingElapsedMs.element} ms, staging ${stagingElapsedMs.element} ms)"
    )
    // Fallback categories whose id is already in the panel's list are dropped, so the panel's name
    // and order win.
    val known = categories.map { it.categoryId }.toSet()
    val missing = fallbackCollector.entities().filter { it.categoryId !in known }
    // The merged list is passed with an empty trailing lambda, and the step is invoked at once.
    ApplyStagedLiveCatalogStep(categories + missing, catalogStore, provider.id, sessionId) {}()
    // Returns the number of unique channels staged, not the number of rows received.
    return accepted.element
}

/**
 * Rows per map-and-stage batch in the full-stream path.
 */
private const val LIVE_STAGE_BATCH_SIZE = 500
