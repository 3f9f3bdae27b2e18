/*
 * Holds private sync constants and a generic helper that fetches values for many ids in fixed-size
 * chunks and indexes the results by key.
 */
package com.bririro.data.sync

private const val TAG = "SyncManager"

private const val XTREAM_RECOVERY_ABORT_WARNING_SUFFIX =
    "recovery stopped early after repeated provider stress signals; keeping recovered results."

private const val XTREAM_SERIES_REQUEST_TIMEOUT_MILLIS = 60_000L

private const val XTREAM_MOVIE_REQUEST_TIMEOUT_MILLIS = 60_000L

private const val XTREAM_SQLITE_LOOKUP_CHUNK_SIZE = 900

private const val XTREAM_FALLBACK_STAGE_BATCH_SIZE = 500

private const val STALKER_INDEX_CATEGORY_SLICE_SIZE = 32

private const val LIVE_CATEGORY_SEQUENTIAL_MODE_WARNING =
    "Live category sync downgraded to sequential mode after provider stress signals."

/**
 * 6 × 60 × 60 × 1000 = 21,600,000 ms, which is six hours.
 */
private const val XTREAM_AVOID_FULL_CATALOG_COOLDOWN_MILLIS = 6L * 60L * 60L * 1000L

suspend fun <K, V : Any> chunkedLookupById(
    ids: List<K>,
    chunkSize: Int,
    fetch: suspend (List<K>) -> List<V>,
    keySelector: (V) -> K
): Map<K, V> {
    if (ids.isEmpty()) return emptyMap()
    // Duplicates are dropped before chunking, so 1,000 distinct ids with chunk size 900 make two
    // fetches, of 900 and 100 ids. If two values share a key, the later one wins.
    return ids.distinct()
        .chunked(chunkSize)
        .flatMap { chunk -> fetch(chunk) }
        .associateBy(keySelector)
}
