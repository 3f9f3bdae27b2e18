/*
 * Binds one episode to a cast callback as a no-argument click handler.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.Episode

internal class CastEpisodeAction(
    private val onCastEpisode: (Episode) -> Unit,
    private val episode: Episode
) : () -> Unit {
    override fun invoke() = onCastEpisode(episode)
}
