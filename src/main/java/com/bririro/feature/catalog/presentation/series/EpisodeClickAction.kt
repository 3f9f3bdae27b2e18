/*
 * Binds one episode to a click callback as a no-argument handler.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.Episode

internal class EpisodeClickAction(
    private val onEpisodeClick: (Episode) -> Unit,
    private val episode: Episode
) : () -> Unit {
    override fun invoke() = onEpisodeClick(episode)
}
