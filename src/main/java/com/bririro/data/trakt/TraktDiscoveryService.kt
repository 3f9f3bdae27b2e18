/*
 * Keeps a per-category cache of TMDb IDs from a discovery source and publishes it as a StateFlow.
 * Each refresh runs on the IO dispatcher under one mutex. It returns the cached count while the
 * entry is under 30 minutes old, unless forced. Otherwise it marks the category refreshing,
 * fetches page 1 and stores the filtered IDs, or marks the category failed.
 */
package com.bririro.data.trakt

import com.bririro.domain.trakt.TraktDiscovery
import com.bririro.domain.trakt.TraktDiscoveryCategory
import com.bririro.domain.trakt.TraktDiscoveryRefreshResult
import com.bririro.domain.trakt.TraktDiscoverySource
import com.bririro.domain.trakt.TraktDiscoveryState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton

/** Keeps discovered TMDb IDs per category in memory, refreshing a category once its cache entry is stale. */
@Singleton
class TraktDiscoveryService @Inject constructor(private val source: TraktDiscoverySource) : TraktDiscovery {
    /**
     * One lock for all categories, so a slow fetch for one category also holds back refreshes of
     * the others.
     */
    private val mutex = Mutex()
    private val mutableState = MutableStateFlow(TraktDiscoveryState())
    override val state: StateFlow<TraktDiscoveryState> = mutableState.asStateFlow()
    override suspend fun refresh(category: TraktDiscoveryCategory, force: Boolean): TraktDiscoveryRefreshResult = withContext(
        Dispatchers.IO) {
            mutex.withLock {
                val current = mutableState.value
                val loadedAt = current.loadedAtByCategory[category]
                // Example: loaded 10 minutes ago gives 600,000 < 1,800,000 ms, so the cached list
                // is returned without fetching.
                if (!force && loadedAt != null && System.currentTimeMillis() - loadedAt < CACHE_TTL_MS) {
                    mutableState.value = current.copy(failed = current.failed - category)
                    return@withLock TraktDiscoveryRefreshResult.Success(current.items(category).size)
                }
                mutableState.value = current.copy(refreshing = current.refreshing + category, failed = current.failed - category)
                try {
                    val page = source.discover(category, 1)
                    // Drops zero or negative IDs, keeps the first of each duplicate and caps at
                    // PAGE_SIZE; [5, 0, 5, 7] becomes [5, 7].
                    val recommendations = page.tmdbIds.asSequence().filter { it > 0L }.distinct().take(PAGE_SIZE).toList()
                    // Re-reads state so the copy keeps the refreshing mark set before the fetch
                    // rather than the older snapshot.
                    val latest = mutableState.value
                    mutableState.value = latest.copy(
                        itemsByCategory = latest.itemsByCategory + (category to recommendations),
                        loadedAtByCategory = latest.loadedAtByCategory + (category to System.currentTimeMillis()),
                        refreshing = latest.refreshing - category,
                        failed = latest.failed - category,
                    )
                    TraktDiscoveryRefreshResult.Success(recommendations.size, page.skippedItems)
                } catch (error: CancellationException) {
                    val latest = mutableState.value
                    mutableState.value = latest.copy(refreshing = latest.refreshing - category)
                    throw error
                } catch (_: Exception) {
                    val latest = mutableState.value
                    mutableState.value = latest.copy(refreshing = latest.refreshing - category, failed = latest.failed + category)
                    TraktDiscoveryRefreshResult.Failure
                }
            }
        }
    /**
     * 30 × 60 × 1,000 gives 1,800,000 ms.
     */
    private companion object { const val PAGE_SIZE = 100; const val CACHE_TTL_MS = 30 * 60 * 1_000L }
}
