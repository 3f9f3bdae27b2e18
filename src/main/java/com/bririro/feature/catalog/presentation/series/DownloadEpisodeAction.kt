/*
 * Binds one episode to a download callback as a no-argument click handler.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.Episode

internal class DownloadEpisodeAction(
    private val onDownloadEpisode: (Episode) -> Unit,
    private val episode: Episode
) : () -> Unit {
    override fun invoke() = onDownloadEpisode(episode)
}
