/*
 * Serves as the per-index content function of a lazy list. It reads the episode at the index and
 * fetches its Trakt entry only when a series is set. It then binds each callback to that episode
 * in an action object and renders EpisodeItem with the results.
 */
package com.bririro.feature.catalog.presentation.series

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.bririro.domain.model.Episode
import com.bririro.domain.model.Series
import com.bririro.domain.trakt.TraktCustomListItem

/**
 * Draws one EpisodeItem per list index with four remembered action handlers and optional Trakt
 * list data. Without a download or cast callback the episode offers no such action.
 */
class EpisodeItemContentLambda(
    private val items: List<Episode>,
    private val series: Series?,
    private val fallbackCover: String?,
    private val onEpisodeClick: (Episode) -> Unit,
    private val copyEpisodeUrl: (Episode) -> Unit,
    private val onDownloadEpisode: ((Episode) -> Unit)?,
    private val onCastEpisode: ((Episode) -> Unit)?,
    private val isCasting: Boolean
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        item: LazyItemScope,
        index: Int
    ) {
            val episode = items[index]
            val trakt: TraktCustomListItem? =
                if (series != null) traktEpisodeListItem(series, episode) else null
            // Every item gets the same fallbackCover, whatever the episode.
            val cover = fallbackCover

            // Keyed on callback and episode, so each action keeps one instance across
            // recompositions and is rebuilt when either changes.
            val onClick = remember(onEpisodeClick, episode) { EpisodeClickAction(onEpisodeClick, episode) }
            val onCopyUrl = remember(copyEpisodeUrl, episode) { CopyEpisodeUrlAction(copyEpisodeUrl, episode) }
            // A null callback yields a null handler, and keying on the callback rebuilds the
            // handler if the callback later becomes non-null.
            val onDownload = remember(onDownloadEpisode, episode) { onDownloadEpisode?.let { DownloadEpisodeAction(it, episode) } }
            val onCast = remember(onCastEpisode, episode) { onCastEpisode?.let { CastEpisodeAction(it, episode) } }

            EpisodeItem(
                episode,
                trakt,
                cover,
                onClick,
                onCopyUrl,
                onDownload,
                onCast,
                isCasting
            )
    }
}
