/*
 * Converts between a map of keys to timestamps and text holding one "key<TAB>timestamp" row per
 * line. Rows that are malformed, non-positive or expired are dropped, and only the newest entries
 * up to the cap are kept.
 */
@file:JvmName("EmptyGuideKeyCacheKt")

package com.bririro.data.preferences

internal fun decodeEmptyGuideKeys(
    encoded: String?,
    now: Long
): Map<String, Long> {
    return encoded.orEmpty()
        .lineSequence()
        .mapNotNull { line ->
            val separator = line.indexOf('\t')
            // A separator at index 0 means the key would be empty, so that row is rejected.
            if (separator <= 0) return@mapNotNull null
            val key = line.substring(0, separator).trim()
            val updatedAt = line.substring(separator + 1).trim().toLongOrNull()
            // A row aged a full day or more is dropped: with now=100000000 and updatedAt=13600000
            // the age is 86400000, exactly the TTL, so the row is excluded.
            if (key.isBlank() || updatedAt == null || updatedAt <= 0L || now - updatedAt >= EmptyGuideKeyCache.TTL_MILLIS) {
                null
            } else {
                key to updatedAt
            }
        }
        .sortedByDescending { it.second }
        .take(EmptyGuideKeyCache.MAX_ENTRIES)
        .toMap()
}

/**
 * Sorting newest first before take means the oldest entries are the ones lost when the map exceeds
 * the cap.
 */
internal fun encodeEmptyGuideKeys(values: Map<String, Long>): String {
    return values
        .filter { (key, updatedAt) -> key.isNotBlank() && updatedAt > 0L }
        .entries
        .sortedByDescending { it.value }
        .take(EmptyGuideKeyCache.MAX_ENTRIES)
        .joinToString("\n") { (key, updatedAt) -> "$key\t$updatedAt" }
}
