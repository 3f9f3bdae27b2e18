/*
 * Binds one episode to a copy-URL callback as a no-argument click handler.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.Episode

internal class CopyEpisodeUrlAction(
    private val copyEpisodeUrl: (Episode) -> Unit,
    private val episode: Episode
) : () -> Unit {
    override fun invoke() = copyEpisodeUrl(episode)
}
