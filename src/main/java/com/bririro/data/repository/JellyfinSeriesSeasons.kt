/*
 * Builds a Jellyfin series' seasons by reading the server at request time, without using stored
 * episodes. It reads every page of episodes from each "tvshows" library, keeps the episodes whose
 * series id maps through stableId to remoteSeriesId, and groups them into seasons in ascending
 * order.
 */
package com.bririro.data.repository

import com.bririro.data.remote.jellyfin.JellyfinItem
import com.bririro.data.sync.SyncManager
import com.bririro.data.sync.stableId
import com.bririro.domain.model.Episode
import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.model.Season

/**
 * A Jellyfin show's seasons: the episodes of the server's show libraries whose show has the
 * stable id the sync gave the series, by season and episode number.
 */
internal suspend fun jellyfinSeasons(syncManager: SyncManager, provider: LegacyProvider, remoteSeriesId: Long, seriesId: Long): List<Season> {
    val jellyfin = syncManager.jellyfinClient
    val session = syncManager.jellyfinSession(provider)
    // If reading the libraries fails, the list is empty, so the result has no seasons rather than
    // an error.
    val libraries = jellyfin.getLibraries(session).getOrNull().orEmpty().filter { it.collectionType == "tvshows" }
    val items = libraries.flatMap { library ->
        val episodes = ArrayList<JellyfinItem>()
        while (true) {
            // The number of episodes already read is the start offset for the next page. A failed
            // page ends reading for that library, keeping what was read so far.
            val page = jellyfin.getItems(session, library.id, "Episode", episodes.size).getOrNull() ?: break
            episodes += page.items
            // Reading stops on an empty page or once totalRecordCount is reached. With 250 records
            // and 100 items per page, pages start at offsets 0, 100 and 200.
            if (page.items.isEmpty() || episodes.size >= page.totalRecordCount) break
        }
        episodes
    }
    // A missing season or episode number becomes 0, so those episodes land in season 0, which
    // toSortedMap puts first.
    return items.filter { item -> item.seriesId?.let(::stableId) == remoteSeriesId }
        .map { item ->
            Episode(
                episodeId = stableId(item.id), seriesId = seriesId, providerId = provider.id, title = item.name,
                seasonNumber = item.parentIndexNumber ?: 0, episodeNumber = item.indexNumber ?: 0,
                streamUrl = jellyfin.streamUrl(session, item.id), containerExtension = item.container
            )
        }
        .groupBy { it.seasonNumber }.toSortedMap()
        .map { (number, episodes) -> Season(seasonNumber = number, episodes = episodes.sortedBy { it.episodeNumber }) }
}
