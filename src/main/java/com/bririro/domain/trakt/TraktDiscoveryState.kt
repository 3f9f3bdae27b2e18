/*
 * Immutable snapshot of discovery lists of ids, keyed by category, with load times and sets
 * flagging refreshing or failed categories.
 */
package com.bririro.domain.trakt

data class TraktDiscoveryState(
    val itemsByCategory: Map<TraktDiscoveryCategory, List<Long>> = emptyMap(),
    val loadedAtByCategory: Map<TraktDiscoveryCategory, Long> = emptyMap(),
    val refreshing: Set<TraktDiscoveryCategory> = emptySet(),
    val failed: Set<TraktDiscoveryCategory> = emptySet()
) {
    fun items(category: TraktDiscoveryCategory): List<Long> = itemsByCategory[category].orEmpty()

    /**
     * A category counts as loaded once it has a load time, even when its item list is empty.
     */
    fun isLoaded(category: TraktDiscoveryCategory): Boolean = category in loadedAtByCategory
}
