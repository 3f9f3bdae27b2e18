/*
 * Builds ordered, capped shelves by matching TMDB ids to catalog items. Each function indexes the
 * catalog by positive TMDB id, so items without one never appear. It then walks the source ids in
 * their given order, skips ids with no match, drops repeats by idOf and stops at limit. The
 * watchlist variant first keeps only identities of the requested type.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.trakt.TraktWatchlistIdentity
import com.bririro.domain.trakt.TraktWatchlistType

internal fun <T> orderedWatchlistItems(
    watchlistItems: Collection<TraktWatchlistIdentity>,
    type: TraktWatchlistType,
    catalogItems: List<T>,
    tmdbIdOf: (T) -> Long?,
    idOf: (T) -> Long,
    limit: Int
): List<T> {
    if (limit <= 0) return emptyList()
    // The first catalog item for a TMDB id wins.
    val catalogByTmdb = catalogItems
        .mapNotNull { item -> tmdbIdOf(item)?.takeIf { it > 0L }?.let { it to item } }
        .distinctBy { it.first }
        .toMap()
    // Dedupes on idOf, so a source list such as [5, 5] yields the matching item only once.
    val seen = HashSet<Long>()
    return buildList {
        watchlistItems
            .asSequence()
            .filter { it.type == type }
            .mapNotNull { identity -> catalogByTmdb[identity.tmdbId] }
            .forEach { item ->
                if (seen.add(idOf(item))) add(item)
                // Checked after every element, so with limit 2 the walk ends right after the
                // second distinct item is added.
                if (size == limit) return@buildList
            }
    }
}

internal fun <T> orderedDiscoveryItems(
    tmdbIds: List<Long>,
    catalogItems: List<T>,
    tmdbIdOf: (T) -> Long?,
    idOf: (T) -> Long,
    limit: Int
): List<T> {
    if (limit <= 0) return emptyList()
    // The first catalog item for a TMDB id wins.
    val catalogByTmdb = catalogItems
        .mapNotNull { item -> tmdbIdOf(item)?.takeIf { it > 0L }?.let { it to item } }
        .distinctBy { it.first }
        .toMap()
    val seen = HashSet<Long>()
    return buildList {
        tmdbIds
            .asSequence()
            .mapNotNull { tmdbId -> catalogByTmdb[tmdbId] }
            .forEach { item ->
                if (seen.add(idOf(item))) add(item)
                if (size == limit) return@buildList
            }
    }
}
