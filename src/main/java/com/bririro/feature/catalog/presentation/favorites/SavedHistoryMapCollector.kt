/*
 * Turns each emitted channel list into one SavedHistorySnapshot by pairing it with fixed
 * continue-watching and recent live history lists. Continue-watching entries become UI models
 * labelled by content type through localized strings. Live entries are kept only when a matching
 * channel exists, and they take that channel's name and identifiers.
 */
package com.bririro.feature.catalog.presentation.favorites

import com.bririro.domain.model.Channel
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.PlaybackHistory
import kotlinx.coroutines.flow.FlowCollector

internal class SavedHistoryMapCollector(
    private val collector: FlowCollector<SavedHistorySnapshot>,
    private val continueWatching: List<PlaybackHistory>,
    private val recentLiveHistory: List<PlaybackHistory>,
    private val viewModel: FavoritesViewModel
) : FlowCollector<List<Channel>> {
    override suspend fun emit(value: List<Channel>) {
        // The map is rebuilt on every emission, so the lookups below always see the latest channel
        // list.
        val channelMap = FavoritesViewModel.associateByProviderAndAnyRawId(value)
        collector.emit(
            SavedHistorySnapshot(
                continueWatching.map { history ->
                    SavedHistoryUiModel(
                        history,
                        history.title,
                        when (history.contentType) {
                            // MOVIE and VOD share the same label.
                            ContentType.MOVIE,
                            ContentType.VOD -> viewModel.appContext.getString(com.bririro.feature.catalog.R.string.nav_vod)
                            ContentType.SERIES -> viewModel.appContext.getString(com.bririro.feature.catalog.R.string.favorites_content_type_series)
                            ContentType.SERIES_EPISODE -> buildString {
                                val season = history.seasonNumber
                                val episode = history.episodeNumber
                                // When both numbers are present, the format string is used.
                                // Otherwise the generic label gets " S<season>" and/or
                                // "E<episode>" appended, so season 2 with no episode gives
                                // "<label> S2".
                                if (season != null && episode != null) {
                                    append(
                                        viewModel.appContext.getString(
                                            com.bririro.feature.catalog.R.string.favorites_content_type_episode_format,
                                            season,
                                            episode
                                        )
                                    )
                                } else {
                                    append(viewModel.appContext.getString(com.bririro.feature.catalog.R.string.favorites_content_type_episode))
                                    history.seasonNumber?.let { append(" S$it") }
                                    history.episodeNumber?.let { append("E$it") }
                                }
                            }
                            ContentType.LIVE -> viewModel.appContext.getString(com.bririro.feature.catalog.R.string.favorites_content_type_live)
                        },
                        history.providerId
                    )
                },
                recentLiveHistory.mapIndexedNotNull { index, history ->
                    val channel = channelMap[history.providerId to history.contentId] ?: return@mapIndexedNotNull null
                    // Entries whose (providerId, contentId) pair has no channel are dropped, but
                    // the label still uses the position in recentLiveHistory. If the second of
                    // three entries has no channel, the remaining two show "Channel 1" and
                    // "Channel 3".
                    SavedHistoryUiModel(
                        history,
                        channel.name,
                        "Channel ${index + 1}",
                        channel.providerId,
                        channel.categoryId,
                        channel.epgChannelId,
                        false
                    )
                }
            )
        )
    }
}
