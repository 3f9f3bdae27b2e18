/*
 * Zero-argument click action that passes its stored episode to onSelectEpisode.
 */
package com.bririro.feature.playback.player.overlay

import com.bririro.domain.model.Episode

internal class EpisodeSelectAction(
    val onSelectEpisode: (Episode) -> Unit,
    val episode: Episode
) : () -> Unit {
    override fun invoke() = onSelectEpisode(episode)
}
